/*
 * Filters a PromotionsAdapter's promotions against a search string and hands the result back to
 * that adapter. performFiltering reads the adapter's full promotions list and produces either that
 * same list or a new list of matches. publishResults stores the result as the adapter's
 * displayedPromotions and redraws the list.
 */
package app.ui2;

import android.widget.Filter;

import app.logging.AppLogger;
import app.sales.TransactionRecord;

import java.util.ArrayList;

public final class CustomerPromotionFilter extends Filter {

    public final PromotionsAdapter owner;

    public CustomerPromotionFilter(PromotionsAdapter adapter) {
        super();
        this.owner = adapter;
    }

    @Override
    public final FilterResults performFiltering(CharSequence charSequence) {
        PromotionsAdapter adapter = owner;
        // If anything below throws, including on a null query, the current displayed list is
        // returned unchanged, so a failed filter leaves the view as it was.
        Object filtered = adapter.displayedPromotions;
        try {
            String lowerCase = charSequence.toString().toLowerCase();
            // An empty query shows the full list itself, the same reference, not a copy.
            if (lowerCase.isEmpty()) {
                filtered = adapter.promotions;
            } else {
                ArrayList<TransactionRecord> filteredList = new ArrayList<>();
                for (TransactionRecord record : adapter.promotions) {
                    // A record matches when any of these four fields contains the query, ignoring
                    // case; null fields are skipped. For example, the query "ml" matches a
                    // uomLabel of "500ML".
                    if ((record.productName != null && record.productName.toLowerCase().contains(lowerCase))
                            || (record.uomLabel != null && record.uomLabel.toLowerCase().contains(lowerCase))
                            || (record.productCode != null && record.productCode.toLowerCase().contains(lowerCase))
                            || (record.batchNumber != null && record.batchNumber.toLowerCase().contains(lowerCase))) {
                        filteredList.add(record);
                    }
                }
                filtered = filteredList;
            }
        } catch (Exception ex) {
            AppLogger.logException("performFiltering", ex, "CustomerPromotionList", true);
        }

        FilterResults results = new FilterResults();
        results.values = filtered;
        return results;
    }

    @Override
    public final void publishResults(CharSequence charSequence, FilterResults results) {
        try {
            PromotionsAdapter adapter = owner;
            // The cast relies on performFiltering storing a list of TransactionRecord in values.
            adapter.displayedPromotions = (ArrayList<TransactionRecord>) results.values;
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            AppLogger.logException("publishResults", ex, "CustomerPromotionList", true);
        }
    }
}
