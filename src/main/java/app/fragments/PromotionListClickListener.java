/*
 * Starts the promotion details screen for a tapped row of the promotion list, passing that row's
 * plan number and, in quota mode, its quota code.
 */
package app.fragments;

import android.content.Intent;
import android.util.Log;

import com.evdenor.xnappsalesng.activities.CustomerPromotionDetailsActivity;

import java.util.ArrayList;

import app.listeners.PromotionRowClickListener;
import app.logging.AppLogger;
import app.sales.AppConfig;
import app.sales.TransactionRecord;

/**
 * Implements click listener for promotions item view.
 */
public final class PromotionListClickListener implements PromotionRowClickListener {

    public final PromotionListFragment fragment;

    public PromotionListClickListener(PromotionListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The raw list must hold TransactionRecord items; another element type or an out-of-range
     * position throws, and the catch only logs it.
     */
    @Override
    public void onItemClick(int position, ArrayList transactionRecordList) {
        PromotionListFragment fragment = this.fragment;

        try {
            Intent promotionIntent = new Intent(fragment.getActivity(), CustomerPromotionDetailsActivity.class);
            if (AppConfig.quotaMode == 1) {
                // The quota code is sent only when quotaMode is 1, and comes from the row's
                // uomLabel.
                promotionIntent.putExtra("com.evdenor.xnappsalesng.intentdata.QuotaCode", ((TransactionRecord) transactionRecordList.get(position)).uomLabel);
            }
            promotionIntent.putExtra("com.evdenor.xnappsalesng.intentdata.PromoPlanNumber", ((TransactionRecord) transactionRecordList.get(position)).recordId);
            // Quick buy is requested exactly when the shared sync state is not a full sync.
            promotionIntent.putExtra("com.evdenor.xnappsalesng.intentdata.LoadQuickBuy", !fragment.syncState.fullSync);
            // Tells the details screen which list opened it.
            promotionIntent.putExtra("comingFrom", PromotionListFragment.class.getSimpleName());
            fragment.startActivity(promotionIntent);
            AppLogger.trace("onItemClick:Promotion plan number :" + ((TransactionRecord) transactionRecordList.get(position)).recordId, "BtoBPromotionListFragment", Log.VERBOSE, "TRACE", false);
        } catch (Exception e) {
            AppLogger.logException("rvListenerItemClick", e, "BtoBPromotionListFragment", true);
        }

    }
}
