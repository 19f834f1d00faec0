/*
 * Shows a full-screen dialog with a map for picking a location into a NewCustomerStore. When fine
 * or coarse location permission is granted, onCreateView starts high-accuracy location updates.
 * The first delivered fix stops the updates, writes its longitude to geoCodeX and its latitude to
 * geoCodeY, and asks the child map fragment for its map. onMapReady then centres the camera on
 * that fix and drops a draggable marker; when a drag ends, the marker's position overwrites both
 * coordinates. onDestroyView removes the updates again, and onResume stretches the dialog window
 * to match its parent.
 */
package app.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.sales.NewCustomerStore;
import app.logging.AppLogger;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdenor.xnappsalesng.khz.R;

import java.util.Locale;

public final class MapDialogFragment extends DialogFragment
        implements OnMapReadyCallback
{
    /**
     * Created once per instance so that the same object can be passed both to
     * requestLocationUpdates and to removeLocationUpdates.
     */
    public final LocationCallback locationCallback;
    /**
     * Store that receives the chosen coordinates. It is null when the no-argument constructor is
     * used, and in that case the writes in the callbacks throw and are logged.
     */
    public final NewCustomerStore dialogData;

    public GoogleMap googleMap;

    /**
     * Set by the location callback before getMapAsync is called; onMapReady reads it, so the map
     * is set up only after a fix has arrived.
     */
    public Location lastLocation;
    public LatLng lastLatLng;

    public FusedLocationProviderClient locationClient;
    public View rootView;

    /**
     * Receives batches of locations and turns the first usable fix into stored coordinates and a
     * request for the map.
     */
    private final class LastLocationCallback extends LocationCallback
    {
        LastLocationCallback(){ }

        @Override
        public final void onLocationResult(LocationResult locationResult)
        {
            if (locationResult == null)
            {
                return;
            }

            NewCustomerStore data = dialogData;
            // Every non-null location in a batch repeats the steps below, so when a batch holds
            // several, the last one is what ends up in lastLocation and in the store.
            for (Location loc : locationResult.getLocations())
            {
                if (loc != null)
                {
                    try
                    {
                        // one fix is enough, stop further updates
                        locationClient.removeLocationUpdates(locationCallback);

                        AppLogger.trace("loadLastLocation ", "MapDialogFragment", 2, "NAV", false);

                        // lastLocation must be assigned before getMapAsync is called below,
                        // because onMapReady builds lastLatLng from it.
                        lastLocation = loc;
                        // Longitude goes into geoCodeX and latitude into geoCodeY, the same
                        // mapping that onMarkerDragEnd uses.
                        data.geoCodeX = String.valueOf(lastLocation.getLongitude());
                        data.geoCodeY = String.valueOf(lastLocation.getLatitude());

                        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(MapDialogFragment.this);
                    }
                    catch (Exception e)
                    {
                        AppLogger.logException("loadLastLocation", e, "MapDialogFragment", true);
                    }
                }
            }
        }
    }

    /**
     * The framework uses this constructor when it recreates the fragment; it leaves dialogData
     * null.
     */
    public MapDialogFragment()
    {
        this(null);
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
        // The client is kept in a field so that both the callback and onDestroyView can remove the
        // updates.
        this.locationClient = LocationServices.getFusedLocationProviderClient(activity);

        Geocoder gec = new Geocoder(getActivity(), Locale.getDefault());
        try
        {
            // Updates are requested when at least one of fine or coarse location is granted. With
            // neither, only a trace is written and the map is never set up, because only the
            // location callback requests it.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                AppLogger.trace("fetchLastLocation : location permission missing", "MapDialogFragment", 2, "NAV", false);
            }
            else
            {
                AppLogger.trace("fetchLastLocation", "MapDialogFragment", 2, "NAV", false);

                // Updates every minute, at most every 5 seconds, at high accuracy.
                LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 60000L)
                        .setWaitForAccurateLocation(true)
                        .setMinUpdateIntervalMillis(5000L)
                        .build();

                // Looper.myLooper() delivers the callback on the thread running onCreateView,
                // which is the main thread, so the callback can work with fragments directly.
                this.locationClient.requestLocationUpdates(request, locationCallback, Looper.myLooper());
            }
        }
        catch (Exception e)
        {
            AppLogger.logException("fetchLastLocation", e, "MapDialogFragment", true);
        }

        return rootView;
    }

    @Override
    public final void onMapReady(GoogleMap mappy)
    {
        try
        {
            AppLogger.trace("onMapReady", "MapDialogFragment", 2, "NAV", false);

            // In the normal flow lastLocation is non-null here, since only the location callback
            // requests the map and it sets the field first.
            lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

            this.googleMap = mappy;

            // Targets zoom 15.5 while keeping the map's current tilt and bearing; the moveCamera
            // call below then jumps straight to zoom 15.0 on the same point.
            CameraPosition cp = new CameraPosition(lastLatLng, 15.5F,
                    googleMap.getCameraPosition().tilt, googleMap.getCameraPosition().bearing);

            // animate the camera to the last location
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), null);

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 15.0F));// center the marker

            GoogleMap.OnMarkerDragListener dragListener = new GoogleMap.OnMarkerDragListener()
            {
                @Override
                public final void onMarkerDragStart(Marker paramMarker)
                {

                }

                @Override
                public final void onMarkerDragEnd(Marker paramMarker)
                {
                    try
                    {
                        // The final drag position replaces the coordinates from the location fix,
                        // with longitude going to geoCodeX and latitude to geoCodeY.
                        double lat = paramMarker.getPosition().latitude;
                        double lng = paramMarker.getPosition().longitude;
                        dialogData.geoCodeX = String.valueOf(lng);
                        dialogData.geoCodeY = String.valueOf(lat);
                    }
                    catch (Exception e)
                    {
                        AppLogger.logException("onMarkerDragEnd", e, "MapDialogFragment", true);
                    }

                    // follow the dragged marker with the camera
                    GoogleMap map = googleMap;
                    LatLng markerPosition = paramMarker.getPosition();
                    map.moveCamera(CameraUpdateFactory.newLatLng(markerPosition));
                }

                @Override
                public final void onMarkerDrag(Marker paramMarker)
                {

                }
            };
            googleMap.setOnMarkerDragListener(dragListener);

            // draggable marker at the last location
            MarkerOptions markerOptions = new MarkerOptions();
            // Each onMapReady call adds one marker at the fix, and its drags are handled by the
            // listener registered above.
            markerOptions.position(lastLatLng);
            markerOptions.draggable(true);
            googleMap.addMarker(markerOptions);
        }
        catch (Exception e)
        {
            AppLogger.logException("onMapReady", e, "MapDialogFragment", true);
        }
    }

    @Override
    public final void onDestroyView()
    {
        // locationClient is null if onCreateView never ran; removing with the same callback object
        // stops any updates that are still active.
        if (this.locationClient != null)
        {
            this.locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();

        try
        {
            // The attributes object is edited in place and then passed back through setAttributes,
            // which applies the full width and height to the window.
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
