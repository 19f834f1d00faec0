package app.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.logging.AppLogger;
import app.sales.CustomerVisitDb;
import app.util.SyncState;
import app.visit.RouteVisitRepository;

/**
 * Takes one GPS fix and keeps it in the session (SyncState latitude/longitude).
 * With a handler, the result goes to it as a message: 0 a fix was taken, 2 the capture ended
 * (auto capture: the best fix of the time allowed, read from the session, 0/0 when none came),
 * 1 the time ran out without a fix. Without a handler, the fix is the geocode of the customer's
 * current visit (its start, or its end with endVisit) and its distance to the customer's master
 * geocode is checked.
 */
public final class GpsCapture implements LocationListener {

    /** How long a capture waits for a fix. */
    public static final long TIMEOUT_MILLIS = 60000L;

    public final Context context;
    public final Handler handler;
    public final boolean autoCapture;
    public final int customerId;
    public final boolean endVisit;
    public final boolean rejectAutoLocation;
    public LocationManager locationManager;
    public Location bestLocation;
    public boolean finished;
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    public GpsCapture(Context context, Handler handler, boolean autoCapture, int customerId, boolean rejectAutoLocation) {
        this.context = context;
        this.handler = handler;
        this.autoCapture = autoCapture;
        this.customerId = customerId;
        this.endVisit = false;
        this.rejectAutoLocation = rejectAutoLocation;
    }

    public GpsCapture(Context context, int customerId, boolean endVisit) {
        this.context = context;
        this.handler = null;
        this.autoCapture = false;
        this.customerId = customerId;
        this.endVisit = endVisit;
        this.rejectAutoLocation = false;
    }

    /** Starts listening to the GPS provider; the caller checked the permission and that GPS is on. */
    @SuppressLint("MissingPermission")
    public void startGps() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper());
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTimeout();
                }
            }, TIMEOUT_MILLIS);
        } catch (Exception e) {
            AppLogger.logException("startGps", e, "GpsCapture", true);
            finish(1);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (finished || location == null) {
            return;
        }
        // Auto capture keeps the most accurate fix until the time is up; otherwise the first fix
        // ends the capture.
        if (bestLocation == null || !bestLocation.hasAccuracy()
                || (location.hasAccuracy() && location.getAccuracy() < bestLocation.getAccuracy())) {
            bestLocation = location;
        }
        if (!autoCapture) {
            store(bestLocation);
            finish(0);
        }
    }

    public void onTimeout() {
        if (finished) {
            return;
        }
        if (bestLocation != null) {
            store(bestLocation);
            finish(2);
        } else {
            if (autoCapture) {
                SyncState state = SyncState.getInstance();
                state.latitude = 0;
                state.longitude = 0;
            }
            finish(autoCapture ? 2 : 1);
        }
    }

    public void store(Location location) {
        SyncState state = SyncState.getInstance();
        state.latitude = location.getLatitude();
        state.longitude = location.getLongitude();
        if (handler == null && customerId > 0) {
            try {
                RouteVisitRepository visits = new RouteVisitRepository(context);
                int visitKey = visits.getMaxVisitKeyByCustomer(customerId);
                // GeoCodeX holds the longitude and GeoCodeY the latitude.
                CustomerVisitDb.updateGeoCode(location.getLongitude(), location.getLatitude(), customerId, visitKey, endVisit);
                visits.updateGeoCodeMatch(context, customerId, endVisit, location.getLatitude(), location.getLongitude());
            } catch (Exception e) {
                AppLogger.logException("storeVisitGeoCode", e, "GpsCapture", true);
            }
        }
    }

    public void finish(int what) {
        finished = true;
        timeoutHandler.removeCallbacksAndMessages(null);
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        } catch (Exception e) {
            AppLogger.logException("stopGps", e, "GpsCapture", true);
        }
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
