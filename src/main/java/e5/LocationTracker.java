/*
 * Tracks the device's GPS position and queues each fix for upload. start() looks up the location
 * manager and registers this object for GPS fixes at least INTERVAL_MILLIS apart, with callbacks
 * delivered on the main thread. Each onLocationChanged call builds a JSON message from the fix and
 * the current salesman and route, then inserts it as a row with the tracking queue's routing key.
 * stop() unregisters the listener, so start() must have run for it to do anything.
 */
package e5;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;

import app.logging.AppLogger;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerQueries;
import app.util.CommonUtils;
import app.util.SyncState;

/**
 * The salesman's position while GPS tracking is on (RouteSettings.gpsTrackingMode): each fix is
 * queued as a tracking message in RTOUTGOINGMSG, which MessageSenderThread sends to the tracking
 * server and deletes once sent.
 */
public final class LocationTracker implements LocationListener {

    /** Time between two tracked positions. */
    public static final long INTERVAL_MILLIS = 60000L;

    public final Context context;
    /**
     * Stays null until start() reaches getSystemService.
     */
    public LocationManager locationManager;
    /** The listener the location manager reports to (this tracker). */
    public final LocationListener locationListener = this;

    public LocationTracker(Context context, boolean start) {
        this.context = context;
        if (start) {
            start();
        }
    }

    /**
     * Any failure here, such as a missing location permission, is logged rather than thrown, so
     * tracking silently stays off. A minimum distance of 0 means only the interval throttles
     * updates.
     */
    @SuppressLint("MissingPermission")
    public void start() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL_MILLIS, 0f, locationListener, Looper.getMainLooper());
        } catch (Exception e) {
            AppLogger.logException("startTracking", e, "LocationTracker", true);
        }
    }

    public void stop() {
        // Guards a stop() that comes before start() or after a start() that failed early.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            SyncState state = SyncState.getInstance();
            // If the outgoing table is missing, the fix is dropped, not kept for later.
            if (!new RouteRepository(context, 3).isRtOutgoingMsgTableExists()) {
                return;
            }
            JSONObject message = new JSONObject();
            message.put("SalesmanCode", CustomerQueries.salesmanCode);
            message.put("RouteKey", RouteRepository.routeKey);
            message.put("Latitude", location.getLatitude());
            message.put("Longitude", location.getLongitude());
            message.put("Accuracy", location.getAccuracy());
            // The timestamp is the time of insertion on the device, not the fix's own time.
            message.put("DateTime", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss"));
            ContentValues values = new ContentValues();
            values.put("OUTGOINGMSG", message.toString());
            values.put("ROUTINGKEY", AppConfig.trackingQueueName);
            state.getXsdDbAdapter().insertRecord(values, "RTOUTGOINGMSG");
        } catch (Exception e) {
            AppLogger.logException("trackLocation", e, "LocationTracker", true);
        }
    }

    /**
     * The LocationListener interface requires these callbacks; provider changes are ignored.
     */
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
