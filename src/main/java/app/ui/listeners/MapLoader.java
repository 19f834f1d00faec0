package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evdenor.xnappsalesng.khz.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.logging.AppLogger;
import app.promotion.RouteRepository;
import app.util.SyncState;

/**
 * Puts the route's outlets on a map: one marker per visited outlet, coloured by its service
 * status and tagged with its customer id, so that a tap on it can select the outlet (the map
 * screen then returns the id to the customer list).
 */
public final class MapLoader {

    /** The map screen's mode (2 customers of the route, 3 prospects), or a customer's service status. */
    public final int mode;
    public final Boolean showAll;
    public final Context context;
    public GoogleMap map;
    /** The visited outlets in the order of CustomerVisitDb.getCustomerVisitDetails (last visit first). */
    public final ArrayList<Object[]> outlets = new ArrayList<>();

    public MapLoader(int mode, Context context) {
        this(mode, Boolean.TRUE, context);
    }

    public MapLoader(int mode, Boolean showAll, Context context) {
        this.mode = mode;
        this.showAll = showAll;
        this.context = context;
    }

    /**
     * Keeps the map and reads the route's visited outlets (id, name, address, service status), in
     * the row order the map screen walks when it calls addOutletMarker.
     */
    public MapLoader setMap(GoogleMap googleMap) {
        this.map = googleMap;
        outlets.clear();
        Cursor cursor = null;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(
                    "SELECT B.CUSTOMERID AS CUSTOMERID, B.CUSTOMERNAME AS CUSTOMERNAME, COALESCE(B.ADDRESS1, '') AS ADDRESS,"
                            + " COALESCE((SELECT MAX(S.ServiceStatus) FROM RtRouteSequence AS S WHERE S.CustomerID = A.CUSTOMERID"
                            + " AND S.RouteKey = A.RouteKey), 0) AS SERVICESTATUS, COALESCE(B.GEOCODEX, 0) AS GEOCODEX,"
                            + " COALESCE(B.GEOCODEY, 0) AS GEOCODEY FROM RTCSTOPCONTROL AS A INNER JOIN RTCUSTOMER AS B"
                            + " ON A.CUSTOMERID = B.CUSTOMERID WHERE A.RouteKey = ?RouteKey ORDER BY A.VISITKEY DESC", params);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    outlets.add(new Object[]{cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                            cursor.getDouble(4), cursor.getDouble(5)});
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("setMap", ex, "MapLoader", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return this;
    }

    /**
     * Clears what the map shows, before the caller draws the customer's own marker on it.
     */
    public void drawOnMap(GoogleMap googleMap) {
        this.map = googleMap;
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    /** The marker of the index-th visited outlet (GEOCODEX is the longitude, GEOCODEY the latitude). */
    public Marker addOutletMarker(GoogleMap googleMap, int index) {
        if (googleMap == null || index < 0 || index >= outlets.size()) {
            return null;
        }
        Object[] outlet = outlets.get(index);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng((Double) outlet[5], (Double) outlet[4]))
                .title((String) outlet[1])
                .snippet((String) outlet[2])
                .icon(BitmapDescriptorFactory.fromResource(getMarkerIcon((Integer) outlet[3])));
        Marker marker = googleMap.addMarker(markerOptions);
        if (marker != null) {
            marker.setTag(outlet[0]);
        }
        return marker;
    }

    /** The marker colour of a service status: 1 sale, 2 no sale off the outlet's place, 4 no sale, 5 sale off its place. */
    public static int getMarkerIcon(int serviceStatus) {
        switch (serviceStatus) {
            case 1:
                return R.drawable.map_marker_sale;
            case 2:
                return R.drawable.map_marker_nosale_gps_mismatch;
            case 4:
                return R.drawable.map_marker_nosale;
            case 5:
                return R.drawable.map_marker_sale_gps_mismatch;
            default:
                return R.drawable.map_marker;
        }
    }

    /**
     * Selects the tapped outlet: the map screen's receiver takes the id and returns it.
     */
    public void onMarkerSelected(Integer outletId) {
        Intent intent = new Intent("com.evdenor.xnappsalesng.OUTLET_SELECTED_IN_MAP");
        intent.putExtra("INTENT_DATA_OUTLET_ID", outletId == null ? 0 : outletId);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
