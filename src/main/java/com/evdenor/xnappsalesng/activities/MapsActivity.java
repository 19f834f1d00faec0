/*
 * Shows a Google map with the user's position and the outlets from the customer visit records,
 * joined by route lines in cursor order, and hands a chosen outlet back to the caller. onCreate
 * requests the map asynchronously and runs setupLocationServices, which reads the map mode, picks
 * a location provider and registers the outlet-selected receiver. onResume creates the fused
 * location client, and onMapReady uses it for the last known fix and for updates every 30 seconds.
 * Each fix is stored in currentLocation and redraws the single user marker through
 * setCurrentLocation. An OUTLET_SELECTED_IN_MAP broadcast stores the outlet ID and closes the
 * screen with RESULT_OK, and onDestroy stops the updates.
 */
package com.evdenor.xnappsalesng.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.Time;
import android.view.KeyEvent;


import navigation.BaseActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.util.SyncState;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.evdenor.xnappsalesng.khz.R;


import app.sales.CustomerVisitDb;




import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.logging.AppLogger;



import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;



import app.ui.listeners.MapLoader;

import app.util.AppConstants;
import app.util.CommonUtils;

public class MapsActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Set in onMapReady and null until then; addOutletMarkers and setCurrentLocation draw nothing
     * while it is null.
     */
    public GoogleMap googleMap;
    /**
     * Best enabled fine-accuracy provider, refreshed in onResume; setCurrentLocation reads it only
     * when currentLocation is null, and a null value skips that fallback.
     */
    public String locationProvider;
    /**
     * Created in onResume only while developer options are off; onMapReady calls it without a null
     * check, so it relies on onResume having run first, otherwise the exception is logged and no
     * updates start.
     */
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Latest fix from the fused client; the last-location task can leave it null, which
     * setCurrentLocation covers with the LocationManager fallback.
     */
    public Location currentLocation = null;
    /**
     * The one user marker on the map; setCurrentLocation removes it before adding its replacement.
     */
    public Marker currentMarker;
    public LocationManager locationManager;
    public Criteria criteria;
    /**
     * Developer-options dialog built in setupLocationServices; onResume shows or dismisses it, so
     * it must exist before onResume runs.
     */
    public AlertDialog gpsDialog;
    /**
     * Taken from the MAP_ACTIVITY extra, 0 when absent, and passed to MapLoader.
     */
    public int mapMode;
    /**
     * Kept in a field so onDestroy can remove the same callback instance that was registered.
     */
    public LocationCallback mLocationCallback;
    /**
     * A missing bundle or extra yields outlet ID 0. The ID is stored in
     * SyncState.getInstance().version before setResult and finish, so it is already set when the
     * result is delivered.
     */
    public final BroadcastReceiver outletSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity srcActivity = MapsActivity.this;
            try {
                // Actions are compared case-insensitively; a null action or any other action is
                // ignored.
                if (intent.getAction() != null) {
                    String action = intent.getAction();
                    if (action.equalsIgnoreCase("com.evdenor.xnappsalesng.OUTLET_SELECTED_IN_MAP")) {

                        Bundle bundle = intent.getExtras();
                        int outletID = 0;
                        if (bundle != null) {
                            outletID = bundle.getInt("INTENT_DATA_OUTLET_ID", 0);
                        }
                        SyncState.getInstance().version = outletID;

                        srcActivity.setResult(RESULT_OK);
                        finish();

                    }
                }
            } catch (Exception ex) {
                AppLogger.logException("receiver", ex, getClass().getSimpleName(), true);
            }
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            this.googleMap = googleMap;
            // The map's own controls are switched on (the zoom buttons).
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            // High accuracy with a 30000 ms (30 second) interval; the request is built to wait for
            // an accurate fix rather than accept early rough ones.
            LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 30000L)
                    .setWaitForAccurateLocation(true)
                    .build();
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    try {

                        // A batch can carry several fixes; each one redraws the marker in turn, so
                        // the last fix in the batch is the one left on the map.
                        for (Location location : locationResult.getLocations()) {
                            if (location != null) {
                                currentLocation = location;
                                AppLogger.trace("locationCallback : location changed " + currentLocation.getLatitude(), getClass().getSimpleName(), 2, "NAV", false);
                                setCurrentLocation();
                            }
                        }

                    } catch (Exception ex) {
                        AppLogger.logException("locationCallback:onLocationResult", ex, getClass().getSimpleName(), true);
                    }
                }
            };

            // A successful task may still return null when no fix is cached; setCurrentLocation
            // then falls back to the LocationManager, and the camera moves to zoom 12 only for a
            // non-null fix.
            fusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {

                @Override
                public void onComplete(Task<Location> task) {
                    try {
                        if (task.isSuccessful()) {
                            currentLocation = task.getResult();
                            setCurrentLocation();
                            if (currentLocation != null) {
                                MapsActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 12.0F));
                            }
                        }
                    } catch (Exception ex) {
                        AppLogger.logException("addOnCompleteListener:onComplete", ex, getClass().getSimpleName(), true);
                    }
                }
            });

            if (this.googleMap != null) {
                // Info window clicks are taken with no action.
                GoogleMap.OnInfoWindowClickListener inInfowindowClick = new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                    }
                };
                this.googleMap.setOnInfoWindowClickListener(inInfowindowClick);
            }
            // Outlets are drawn before updates start, so the first update redraws only the user
            // marker.
            addOutletMarkers();
            // Updates are delivered on the main looper, so the callback can change the map
            // directly.
            fusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.getMainLooper());
        } catch (Exception ex) {
            AppLogger.logException("onMapReady", ex, getClass().getSimpleName(), true);
        }
    }

    public void addOutletMarkers() {
        LatLng defaultLatLang = null;
        Cursor cursor = null;
        try {
            if (googleMap != null) {

                Drawable myIcon = getResources().getDrawable(R.drawable.map_user);
                Drawable customerDrawable = getResources().getDrawable(R.drawable.map_customer);
                // MapLoader gets the map mode, this activity and the map; it draws each outlet
                // marker and handles outlet marker taps.
                MapLoader loader = new MapLoader(mapMode, this);
                loader.setMap(googleMap);

                // The cursor is closed in the finally block, even when drawing fails.
                cursor = CustomerVisitDb.getCustomerVisitDetails();

                // A marker whose tag is non-null with non-empty text is cast to Integer and handed
                // to loader.onMarkerSelected. Any other marker shows its title and snippet in a
                // dialog.
                GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        Activity srcActivity = MapsActivity.this;
                        try {
                            // The user marker's tag is set to null in setCurrentLocation, so
                            // tapping it opens the dialog with its timestamp title and address
                            // snippet.
                            if (marker.getTag() != null && !marker.getTag().toString().isEmpty()) {
                                loader.onMarkerSelected((Integer) marker.getTag());
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(srcActivity);
                                builder.setTitle(marker.getTitle());
                                builder.setMessage(marker.getSnippet());
                                builder.show();
                            }
                        } catch (NumberFormatException ex) {
                            AppLogger.logException("onMarkerClick", ex, getClass().getSimpleName(), true);
                        }
                        // The click is handled here, so the map shows no info window of its own.
                        return true;
                    }
                };
                googleMap.setOnMarkerClickListener(markerClickListener);

                // A null or empty cursor draws no outlets, but the user marker is still drawn
                // below.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    boolean isFirstLocation = true;
                    int indexCounter = 0;
                    do {
                        // GEOCODEX holds the longitude and GEOCODEY the latitude.
                        double locationLongitude = cursor.getDouble(cursor.getColumnIndex("GEOCODEX"));
                        double locationLatitude = cursor.getDouble(cursor.getColumnIndex("GEOCODEY"));

                        // A row with either coordinate exactly 0 counts as having no location; it
                        // gets no marker or line, but indexCounter still advances, so marker
                        // indices stay equal to cursor row positions.
                        if (locationLatitude != 0 && locationLongitude != 0) {
                            loader.addOutletMarker(googleMap, indexCounter);
                            // On the first located row the previous point is set to the row
                            // itself, so the first line has zero length. Example: rows A (no
                            // coordinates), B, C give markers with indices 1 and 2 and lines B to
                            // B, then B to C.
                            if (isFirstLocation) {
                                defaultLatLang = new LatLng(locationLatitude, locationLongitude);
                                isFirstLocation = false;
                            }
                            LatLng nextLatLang = new LatLng(locationLatitude, locationLongitude);
                            // route line from the previous outlet to this one
                            PolylineOptions routeOptions = new PolylineOptions();
                            routeOptions.geodesic(false);
                            routeOptions.width(2.0F);
                            routeOptions.color(Color.BLUE);
                            routeOptions.addAll(Arrays.asList(defaultLatLang, nextLatLang));
                            googleMap.addPolyline(routeOptions);
                            // This point becomes the start of the next line, so the lines link the
                            // outlets in cursor order.
                            defaultLatLang = nextLatLang;
                        }
                        indexCounter += 1;
                    }
                    while (cursor.moveToNext());
                }
                // Draws the user marker as the map loads, from the stored fix or the last known
                // one, before any update arrives.
                setCurrentLocation();
            }
        } catch (Exception ex) {
            AppLogger.logException("getLocationDetails", ex, getClass().getSimpleName(), true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public void setCurrentLocation() {
        try {

            // Uses a local copy so the LocationManager fallback does not overwrite
            // currentLocation.
            Location currentLocationValue = currentLocation;
            if (currentLocationValue == null && locationProvider != null) {
                currentLocationValue = locationManager.getLastKnownLocation(locationProvider);
            }
            if (currentLocationValue != null) {
                Drawable myIcon = getResources().getDrawable(R.drawable.map_user);
                String locationAddress = "";
                // With accuracy known, the snippet is the address lines, each ending in a newline,
                // followed by for example "Accuracy :12.5m"; when the address lookup fails, only
                // the accuracy text remains.
                if (currentLocationValue.hasAccuracy()) {
                    locationAddress = getAddress(currentLocationValue) + "Accuracy :" + currentLocationValue.getAccuracy() + "m";
                } else {
                    locationAddress = getAddress(currentLocationValue);
                }
                // The fix time in milliseconds is shown in the device time zone as
                // day/month/four-digit year and 24-hour time.
                Time timeInTime = new Time();
                timeInTime.set(currentLocationValue.getTime());
                Drawable drawable = myIcon;
                Bitmap icon = ((BitmapDrawable) drawable).getBitmap();
                if (googleMap != null) {
                    // The previous marker is removed first so exactly one user marker is on the
                    // map.
                    if (currentMarker != null) {
                        currentMarker.remove();
                    }
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(currentLocationValue.getLatitude(), currentLocationValue.getLongitude()));
                    BitmapDescriptor iconDescriptor = BitmapDescriptorFactory.fromBitmap(icon);
                    markerOptions.icon(iconDescriptor);
                    markerOptions.title(timeInTime.format("%d/%m/%Y %H:%M:%S"));
                    markerOptions.snippet(locationAddress);
                    currentMarker = googleMap.addMarker(markerOptions);
                    currentMarker.setTag(null);
                    AppLogger.trace("setCurrentLocation : my Location set " + currentLocationValue.getLatitude(), getClass().getSimpleName(), 2, "NAV", false);
                }
            }
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("setCurrentLocation", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Reverse-geocodes one result and joins its address lines, each followed by a newline; an
     * empty result or any exception from the lookup returns an empty string.
     */
    public String getAddress(Location location) {
        Geocoder geocoder;
        String addressLineValue = "";
        try {
            geocoder = new Geocoder(this, Locale.getDefault());
            try {
                final List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addressList.size() > 0) {
                    // getMaxAddressLineIndex() is the last used index, so it is included
                    for (int i = 0; i <= addressList.get(0).getMaxAddressLineIndex(); i++) {
                        addressLineValue = addressLineValue + addressList.get(0).getAddressLine(i) + "\n";
                    }
                }
            } catch (IOException e) {
                AppLogger.logException("getAddress", e, getClass().getSimpleName(), false);
            }
        } catch (Exception ex) {
            AppLogger.logException("getAddress", ex, getClass().getSimpleName(), false);
        }

        return addressLineValue;
    }

    public void setupLocationServices() {
        try {
            // The mode is read here, before onMapReady builds the MapLoader that uses it.
            mapMode = getIntent().getIntExtra("MAP_ACTIVITY", 0);
            //display dialog to check if developer option enabled
            gpsDialog = CommonUtils.showDeveloperOptionDisabledDialog(this);
            if (CommonUtils.isDeveloperOptionEnabled(this)) {
                if (!gpsDialog.isShowing()) {
                    gpsDialog.show();
                }
            }

            // Creating an empty criteria object
            criteria = new Criteria();
            // Setting Criteria for selecting the location provider.
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are considered, so the name can be null; setCurrentLocation
            // checks for that.
            locationProvider = locationManager.getBestProvider(criteria, true);
            IntentFilter filter = new IntentFilter("com.evdenor.xnappsalesng.OUTLET_SELECTED_IN_MAP");
            String receiverPermission = AppConstants.localReceiverPermission;
            // Exported, with a required permission: only broadcasts from senders holding
            // AppConstants.localReceiverPermission are delivered to the receiver.
            registerReceiver(outletSelectedReceiver, filter, receiverPermission, null, RECEIVER_EXPORTED);
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, getClass().getSimpleName(), true);
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        try {
            setContentView(R.layout.activity_maps);
            // onMapReady runs later, once the map is loaded.
            SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            mapFragment.getMapAsync(this);
            setupLocationServices();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, getClass().getSimpleName(), true);
        }
    }

    //on back pressed
    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        try {
            // Other keys and repeated back events return false without reaching super.
            boolean xReturn = false;
            //return to previous activity after back pressed
            if ((paramInt == KeyEvent.KEYCODE_BACK) && (paramKeyEvent.getRepeatCount() == 0)) {
                finish();
                xReturn = true;
            }

            return xReturn;
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, getClass().getSimpleName(), true);
        }
        return false;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // While developer options are on, the dialog stays up and the fused client, provider
            // and location refresh are all skipped.
            if (CommonUtils.isDeveloperOptionEnabled(this)) {
                if (!gpsDialog.isShowing())
                    gpsDialog.show();
            } else {
                gpsDialog.dismiss();
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

                // Getting the name of the best provider
                locationProvider = locationManager.getBestProvider(criteria, true);

                // Redraws the user marker with the cached fix each time the screen returns; a null
                // result falls through to the LocationManager fallback.
                fusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {

                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful()) {
                            Location location = task.getResult();
                            currentLocation = location;
                            setCurrentLocation();
                        }
                    }
                });

            }
        } catch (Exception e) {
            // Exceptions here are only printed, not sent to AppLogger.
            e.printStackTrace();
        }
    }

    /**
     * Stops the location updates that onMapReady requested, so they end with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either can be null when the map never became ready or onResume skipped creating the
        // client.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }
}
