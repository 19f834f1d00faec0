/*
 * Tapping a promotion row opens the promotion details screen. The intent carries the row's plan
 * number, the quota code when quotas are enabled, and a quick-buy flag that is true when the
 * fragment's data manager reports no full sync. The row is read from selectedItems by position as
 * a TransactionRecord, and any exception, such as a bad cast or an out-of-range index, is logged
 * rather than thrown.
 */
package app.fragments;

import android.content.Intent;

import com.evdenor.xnappsalesng.activities.CustomerPromotionDetailsActivity;

import app.logging.AppLogger;
import app.sales.AppConfig;
import app.sales.TransactionRecord;
import app.listeners.PromotionRowClickListener;

import java.util.ArrayList;

public final class PromotionItemClickListener implements PromotionRowClickListener {
    public final PreSalesPromotionListFragment fragment;

    public PromotionItemClickListener(final PreSalesPromotionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final int position, final ArrayList selectedItems) {
        try {
            Intent intent = new Intent(this.fragment.getContext(), CustomerPromotionDetailsActivity.class);
            if (AppConfig.quotaEnabled == 1) {
                // On this record, the uomLabel field is what carries the quota code.
                intent.putExtra("com.evdenor.xnappsalesng.intentdata.QuotaCode", ((TransactionRecord) selectedItems.get(position)).uomLabel);
            }
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.PromoPlanNumber", ((TransactionRecord) selectedItems.get(position)).recordId);
            // The flag is the negation of fullSync, so a fully synced session opens the details
            // screen with quick buy set to false.
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.LoadQuickBuy", !this.fragment.dataManager.fullSync);
            this.fragment.startActivity(intent);
            AppLogger.trace("onItemClick:Promotion plan number :" + ((TransactionRecord) selectedItems.get(position)).recordId, "PreSalesPromotionListFragment", 2, "TRACE", false);
        } catch (Exception exception) {
            AppLogger.logException("rvListenerItemClick", exception, "PreSalesPromotionListFragment", true);
        }
    }
}
