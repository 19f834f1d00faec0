package app.sync;

import app.model2.RouteWaypoint;

import java.util.Comparator;

/**
 * {@link java.util.Comparator} that orders {@link RouteWaypoint} records
 * from highest to lowest latitude.
 */
public final class DescendingRecordComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        int latValue1 = (int) ((RouteWaypoint) o1).latitude;
        int latValue2 = (int) ((RouteWaypoint) o2).latitude;

        if (latValue1 > latValue2) {
            return -1;
        } else if (latValue1 < latValue2) {
            return 1;
        }

        return 0;
    }
}
