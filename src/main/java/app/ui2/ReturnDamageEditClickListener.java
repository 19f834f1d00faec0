/*
 * Handles debounced taps on the edit control of a return or damage summary row, and does nothing
 * unless RouteSettings.itemEditRestriction is 0. While the activity's reason panel is visible, a
 * tap flips the row item's locked flag and redraws that row. Unless the activity was opened from a
 * transaction, the same tap then copies fields of the row item into the shared
 * TransactionItem.current. It then opens ProductDetailsActivity for a result. Both steps can run
 * on one tap.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;

import app.callbacks.OnReturnItemListener;
import app.logging.AppLogger;
import app.model2.TransactionItem;
import app.sales.RouteSettings;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;
import com.evdenor.xnappsalesng.activities.ReturnDamageSummaryActivity;
import app.ui.listeners.ReturnDamageSummaryItemListener;

import java.util.ArrayList;

public final class ReturnDamageEditClickListener extends DebouncedViewClickListener {
    public final OnReturnItemListener holder;
    public final ArrayList list;
    public final int position;

    public ReturnDamageEditClickListener(OnReturnItemListener holder, ArrayList list, int position) {
        this.holder = holder;
        this.list = list;
        this.position = position;
    }

    @Override
    public final void handleClick(View v) {
        // Any nonzero restriction value makes the tap a no-op.
        if (RouteSettings.itemEditRestriction == 0) {
            ReturnDamageSummaryItemListener itemHolder = (ReturnDamageSummaryItemListener) this.holder;
            ReturnDamageSummaryActivity activity = itemHolder.activity;
            ArrayList list = this.list;
            int position = this.position;
            try {
                if (activity.reasonPanelVisible) {
                    // Toggles the flag on the list's own item, so the change is visible to the
                    // adapter that holds the same list.
                    if (((TransactionItem) list.get(position)).locked) {
                        ((TransactionItem) list.get(position)).locked = false;
                    } else {
                        ((TransactionItem) list.get(position)).locked = true;
                    }
                    for (TransactionItem record : (ArrayList<TransactionItem>) list) {
                        boolean locked = record.locked;
                    }
                    ReturnDamageSummaryAdapter summaryAdapter = activity.presenter;
                    // Redraws only the tapped row so it shows the new locked state.
                    summaryAdapter.notifyItemChanged(position);
                }
                if (!activity.fromTransaction) {
                    Intent intent = new Intent(activity, ProductDetailsActivity.class);
                    // Shared instance reused to pass the selected item to the details screen
                    if (TransactionItem.current == null) {
                        TransactionItem.current = new TransactionItem();
                    }
                    // The static instance is reused across taps, so any field not assigned below
                    // keeps the value from the previously opened item.
                    TransactionItem detail = TransactionItem.current;
                    detail.key = ((TransactionItem) list.get(position)).key;
                    detail.summary = ((TransactionItem) list.get(position)).summary;
                    // The row's rank is passed on as level.
                    detail.level = ((TransactionItem) list.get(position)).rank;
                    detail.owner = ((TransactionItem) list.get(position)).owner;
                    detail.code = ((TransactionItem) list.get(position)).code;
                    detail.format = ((TransactionItem) list.get(position)).format;
                    detail.length = ((TransactionItem) list.get(position)).length;
                    detail.heading = ((TransactionItem) list.get(position)).heading;
                    // Derived, not copied: heading times length, rounded through
                    // CommonUtils.roundDecimal to 2 places. For example, heading 1.5 and length 4
                    // give 6.0.
                    detail.altitude = CommonUtils.roundDecimal(((TransactionItem) list.get(position)).heading * ((TransactionItem) list.get(position)).length, 2);
                    detail.pageNumber = ((TransactionItem) list.get(position)).pageNumber;
                    detail.prefix = ((TransactionItem) list.get(position)).prefix;
                    detail.drift = ((TransactionItem) list.get(position)).drift;
                    // The row's message is passed on in the sourceUrl field.
                    detail.sourceUrl = ((TransactionItem) list.get(position)).message;
                    detail.category = ((TransactionItem) list.get(position)).category;
                    detail.country = ((TransactionItem) list.get(position)).country;
                    detail.region = ((TransactionItem) list.get(position)).region;
                    detail.title = ((TransactionItem) list.get(position)).title;
                    detail.offsetX = ((TransactionItem) list.get(position)).offsetX;
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.inputqty", detail);
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.callingclass", "ReturnDamageSummaryActivity");
                    // The result comes back to the activity with request code 111, which is how it
                    // tells this screen's result apart.
                    activity.startActivityForResult(intent, 111);
                    AppLogger.trace(new StringBuilder("onItemEditClick:").append(detail.format).toString(),
                            "ReturnDamageSummaryActivity", 2, "TRACE", false);
                }
            } catch (Exception e) {
                // An exception in either step is logged, and the rest of that tap's work is
                // skipped.
                AppLogger.logException("setOnItemClickListener", e, "ReturnDamageSummaryActivity", true);
            }
        }
    }
}
