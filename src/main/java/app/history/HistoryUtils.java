package app.history;

import java.util.List;

/**
 * Order-history checks for the order list rows.
 */
public final class HistoryUtils {

    /**
     * True when the item was sold in the current monthly cycle (MOC): the row's history quantity
     * (HistoryItemQuantity, summed over the cycle's sales) is above zero and the item has a unit of
     * measure to have been sold in.
     */
    public static boolean hasMocHistory(List units, double historyQuantity) {
        return units != null && !units.isEmpty() && historyQuantity > 0.0;
    }
}
