/*
 * Handles a reason picked in the spinner of a return or damage row. It copies the reason onto the
 * row's holder and its TransactionItem, then saves the item. Each listener belongs to one adapter
 * row: the holder, the item and the reason list all come from the constructor. The save goes
 * through ApprovalRepository.updateReturnRecord and runs only when the CloudGateway singleton has
 * a client set; the singleton is created here on first use.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import app.approval.ApprovalRepository;
import app.logging.AppLogger;
import app.model2.ReasonEntry;
import app.model2.TransactionItem;
import app.features.CloudGateway;

import java.util.ArrayList;

/**
 * Listener for return damage items
 */
public final class ReturnDamageItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final ReturnDamageSummaryAdapter adapter;
    public final ReturnDamageSummaryAdapter.ReturnDamageViewHolder holder;
    public final TransactionItem returnItem;
    public final ArrayList<ReasonEntry> reasonItems;

    public ReturnDamageItemSelectedListener(ReturnDamageSummaryAdapter adapter, ReturnDamageSummaryAdapter.ReturnDamageViewHolder holder, TransactionItem returnItem, ArrayList<ReasonEntry> reasonItems) {
        this.adapter = adapter;
        this.holder = holder;
        this.returnItem = returnItem;
        this.reasonItems = reasonItems;
    }

    // pick up the selected reason from the spinner and add it to the return
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 maps to no reason. Positions 1 to size map to index position - 1 of this row's
        // reasons, so position 3 reads reasonItems entry 2.
        if (position > 0 && position <= reasonItems.size()) {
            ReasonEntry item = reasonItems.get(position - 1);
            // The code goes to commentText and the description to reasonText; both are then copied
            // onto returnItem as country and region.
            holder.commentText = item.code;
            holder.reasonText = item.description;
            TransactionItem returnItem = this.returnItem;
            try {
                AppLogger.trace("addDataToDbOnTextChanger ", "ReturnDamageAdapter", 2, "TRACE", false);
                returnItem.region = holder.reasonText;
                returnItem.country = holder.commentText;
                // Created on first use so that the client check below never reads a null instance.
                if (CloudGateway.instance == null) {
                    CloudGateway.instance = new CloudGateway();
                }
                Object host = CloudGateway.instance.client;
                // Only submit when the summary screen is registered
                if (host != null) {
                    try {
                        AppLogger.trace("onAddItemToReturnSubmit ::", "ReturnDamageSummaryActivity", 2, "TRACE", false);
                        ApprovalRepository.updateReturnRecord(returnItem);
                    } catch (Exception e) {
                        AppLogger.logException("onAddItemToReturnSummarySubmit", e, "ReturnDamageSummaryActivity", true);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException("ReturnDamageAdapter:addDataToDbOnTextChanger", e, "ReturnDamageAdapter", true);
            }
        }
    }

    /**
     * Clearing the selection leaves the previous reason on the holder and the item.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
