package app.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.sales.NewCustomerStore;
import app.logging.AppLogger;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.evdenor.xnappsalesng.khz.R;

import java.util.Locale;

public final class MapDialogFragment extends DialogFragment
        implements v8.c_2
{
    public final u8.b_2 locationCallback;
    public final NewCustomerStore dialogData;

    public v8.a_2 googleMap;

    public Location lastLocation;
    public LatLng lastLatLng;

    public u8.a_2 locationClient;
    public View rootView;

    private final class LastLocationCallback extends u8.b_2
    {
        LastLocationCallback(){ }

        @Override
        public final void a(LocationResult locationResult)
        {
            if (locationResult == null)
            {
                return;
            }

            NewCustomerStore data = dialogData;
            for (Location loc : locationResult.k)
            {
                if (loc != null)
                {
                    try
                    {
                        // one fix is enough, stop further updates
                        locationClient.d(locationCallback);

                        AppLogger.trace("loadLastLocation ", "MapDialogFragment", 2, "NAV", false);

                        lastLocation = loc;
                        data.geoCodeX = String.valueOf(lastLocation.getLongitude());
                        data.geoCodeY = String.valueOf(lastLocation.getLatitude());

                        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).d0(MapDialogFragment.this);
                    }
                    catch (Exception e)
                    {
                        AppLogger.logException("loadLastLocation", e, "MapDialogFragment", true);
                    }
                }
            }
        }
    }

    public MapDialogFragment(NewCustomerStore dialogData)
    {
        super();

        this.locationCallback = new LastLocationCallback();
        this.dialogData = dialogData;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.activity_maps, container, false);

        FragmentActivity activity = getActivity();
        // reading the location API makes sure its class is initialised
        b8.a_2<b8.a_2.c_2.c_3> locationApi = u8.c_2.a;
        this.locationClient = new u8.a_2(activity);

        Geocoder gec = new Geocoder(getActivity(), Locale.getDefault());
        try
        {
            if (b1.a_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                b1.a_2.a(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                AppLogger.trace("fetchLastLocation : location permission missing", "MapDialogFragment", 2, "NAV", false);
            }
            else
            {
                AppLogger.trace("fetchLastLocation", "MapDialogFragment", 2, "NAV", false);

                LocationRequest request = new LocationRequest();
                request.s = true;
                request.t(60000L);
                LocationRequest.y(5000L);
                request.n = true;
                request.m = 5000L;
                // 100 is the high accuracy priority
                request.k = 100;

                this.locationClient.e(request, locationCallback, Looper.myLooper());
            }
        }
        catch (Exception e)
        {
            AppLogger.logException("fetchLastLocation", e, "MapDialogFragment", true);
        }

        return rootView;
    }

    @Override
    public final void F(v8.a_2 mappy)
    {
        try
        {
            AppLogger.trace("onMapReady", "MapDialogFragment", 2, "NAV", false);

            lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

            this.googleMap = mappy;

            CameraPosition cp = new CameraPosition(lastLatLng, 15.5F,
                    googleMap.d().m, googleMap.d().n);

            // animate the camera to the last location
            l8.b_2 positionUpdate;
            try
            {
                w8.a_2 updateFactory = wa.a_2.u;
                d8.o_2.j(updateFactory, "CameraUpdateFactory is not initialized");
                positionUpdate = updateFactory.setCancelable(cp);
                d8.o_2.i(positionUpdate);
            }
            catch (RemoteException e)
            {
                throw new x8.g_2(e);
            }
            try
            {
                googleMap.a.q0(positionUpdate, null);
            }
            catch (RemoteException e)
            {
                throw new x8.g_2(e);
            }

            googleMap.c(wa.a_2.b0(lastLatLng, 15.0F));// center the marker

            v8.a_2.b_2 dragListener = new v8.a_2.b_2()
            {
                @Override
                public final void a()
                {

                }

                @Override
                public final void b(x8.c_2 paramMarker)
                {
                    try
                    {
                        double lat = paramMarker.a().k;
                        double lng = paramMarker.a().l;
                    }
                    catch (Exception e)
                    {
                        AppLogger.logException("onMarkerDragEnd", e, "MapDialogFragment", true);
                    }

                    // follow the dragged marker with the camera
                    v8.a_2 map = googleMap;
                    LatLng markerPosition = paramMarker.a();
                    l8.b_2 markerUpdate;
                    try
                    {
                        w8.a_2 updateFactory = wa.a_2.u;
                        d8.o_2.j(updateFactory, "CameraUpdateFactory is not initialized");
                        markerUpdate = updateFactory.H(markerPosition);
                        d8.o_2.i(markerUpdate);
                    }
                    catch (RemoteException e)
                    {
                        throw new x8.g_2(e);
                    }
                    try
                    {
                        map.a.L(markerUpdate);
                    }
                    catch (RemoteException e)
                    {
                        throw new x8.g_2(e);
                    }
                }

                @Override
                public final void c()
                {

                }
            };
            try
            {
                googleMap.a.c0(new v8.f_2(dragListener));
            }
            catch (RemoteException e)
            {
                throw new x8.g_2(e);
            }

            // draggable marker at the last location
            x8.d_2 markerOptions = new x8.d_2();
            markerOptions.t(lastLatLng);
            markerOptions.q = true;
            googleMap.a(markerOptions);
        }
        catch (Exception e)
        {
            AppLogger.logException("onMapReady", e, "MapDialogFragment", true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        try
        {
            getDialog().getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;

            getDialog().getWindow().setAttributes(getDialog().getWindow().getAttributes());
        }
        catch (Exception e)
        {
            AppLogger.logException("onResume", e, "MapDialogFragment", true);
        }
    }
}
