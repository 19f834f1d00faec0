// Stand-in for Play services location's service binding (shrunk name r8.u_2), which no served jar
// names: its client (a) and the service (a()) whose P(tag)/n() give the last known location, here
// read from the platform's LocationManager.
package r8;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class u_2 {

    public final n_2 a;
    private final Context context;

    public u_2(n_2 client, Context context) {
        this.a = client;
        this.context = context;
    }

    public LocationService a() {
        return new LocationService((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /** The location service: the newest last known fix of the enabled providers, or null. */
    public static final class LocationService {

        private final LocationManager manager;

        LocationService(LocationManager manager) {
            this.manager = manager;
        }

        public Location P(String attributionTag) {
            return n();
        }

        public Location n() {
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }
    }
}
