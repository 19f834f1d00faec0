package app.sync;

import app.model2.ItemUnit;

import java.util.Comparator;

/**
 * {@link java.util.Comparator} that orders {@link ItemUnit} records
 * from highest to lowest latitude.
 */
public final class DescendingRecordComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        int latValue1 = (int) ((ItemUnit) o1).numerator;
        int latValue2 = (int) ((ItemUnit) o2).numerator;

        if (latValue1 > latValue2) {
            return -1;
        } else if (latValue1 < latValue2) {
            return 1;
        }

        return 0;
    }
}
