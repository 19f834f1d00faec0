/*
 * Loads the order for an order summary screen on a background thread behind a blocking spinner,
 * then decides which screen comes next. doInBackground clears shared static order state in
 * OrderCalculator and SyncState. It then loads a held order, a transaction, or the shopping cart
 * through its own OrderCalculator. onPostExecute reads SyncState.orderLines and the
 * PromotionCalculation lists. From these it either opens free-goods adjustment or promotion
 * selection for a result, or refreshes the summary with an optional quota alert, or closes the
 * screen when there are no lines.
 */
package app.async;

import app.logging.AppLogger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import app.promotion.OrderCalculator;
import app.promotion.PromotionCalculation;
import app.promotion.RouteRepository;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;
import app.util.CommonUtils;
import app.util.SyncState;

import com.evdenor.xnappsalesng.activities.FreeGoodsAdjustmentActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.PromotionAppliedDetailsActivity;
import com.evdenor.xnappsalesng.activities.PromotionSelectionActivityV1;
import com.evdenor.xnappsalesng.khz.R;

import navigation.BaseActivity;

public final class OrderTakenTask extends AsyncTask { 
    public final ProgressDialog progressDialog;
    public final OrderCalculator orderManager;    
    public final OrderSummaryActivity activity;

    /**
     * forceSync is passed to refreshSummary. checkQuota gates the quota alert. promoApplied,
     * skipPromotions and actionType steer both cart loading and the routing in onPostExecute.
     */
    public final boolean forceSync;
    public final boolean checkQuota;
    public final int actionType;
    public final boolean promoApplied, skipPromotions;
           
    
    public OrderTakenTask(OrderSummaryActivity activity, boolean forceSync, boolean checkForQuota, boolean promoApplied, boolean skipPromotions, int actionType) {       
        progressDialog = new ProgressDialog(activity);
        orderManager = new OrderCalculator(activity);
        this.activity = activity;
        this.forceSync = forceSync;
        this.checkQuota = checkForQuota;
        this.promoApplied = promoApplied;
        this.skipPromotions = skipPromotions;
        this.actionType = actionType;
    }



    @Override
    public final Object doInBackground(Object[] params) {
        OrderSummaryActivity summaryActivity = activity;
        try {
            SyncState syncState = SyncState.getInstance();
            // The reference fields, the pending flag and the SyncState database fields are cleared
            // before any load, so values from an earlier order do not carry over.
            OrderCalculator.storedRefName = "";
            OrderCalculator.storedRefCode = "";
            OrderCalculator.storedRefValue = "";
            OrderCalculator.pendingFlag = -1;
            syncState.dbName = "";
            syncState.dbUser = "";
            syncState.dbHost = "";
            syncState.principalId = "";
            
            // The route's default delivery date is set first. A held order replaces it with
            // OrderCalculator.scheduledDeliveryDate, read only after loadOrderDetails has run.
            DbOrderTransaction.deliveryDate = RouteRepository.defaultDeliveryDate;
            boolean isHeld = summaryActivity.isHeldOrder;
            if (isHeld) {
                String orderNo = summaryActivity.orderNo;
                orderManager.loadOrderDetails(summaryActivity.orderKey, orderNo, true);
                DbOrderTransaction.deliveryDate = OrderCalculator.scheduledDeliveryDate;
            } else if (summaryActivity.isFromTransaction) {
                // The transaction path clears the previous promotion and the totals before
                // loading, so the new summary starts from zero.
                orderManager.clearPreviousPromotion();
                OrderCalculator.resetTotals();
                String orderNo = summaryActivity.orderNo;
                orderManager.loadSummaryFromTransaction(summaryActivity.orderKey, summaryActivity.sourceVisitKey, summaryActivity.sourceTransactionKey, orderNo);
            } else {
                // After a promotion was chosen the lines are kept and priced with the chosen ones.
                orderManager.loadShoppingCart(actionType, promoApplied, skipPromotions);
            }
        } catch (Exception e) {
            // After a failure onPostExecute still runs, but it only dismisses the progress
            // dialog.
            AppLogger.logException("doInBackground", e, "OrderSummaryActivity", true);
            // The exception itself is returned as the result, and onPostExecute detects it with
            // instanceof; a normal load returns null.
            return e;
        }
        return null;
    }


    @Override
    public final void onPostExecute(Object p) {
        super.onPostExecute(p);
        // The spinner is dismissed before the failure check, so it closes whether or not loading
        // succeeded.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (p instanceof Exception)
            return;

        SyncState sync = SyncState.getInstance();
        int queryListSize = sync.orderLines.size();
        OrderSummaryActivity summaryActivity = activity;
        // An empty orderLines returns -1, Activity.RESULT_OK, and closes the summary.
        if (queryListSize > 0) {
            int requestCode;
            Intent intent;
            // Free-goods adjustment, request code 2, opens when param310 is 0 or a promotion was
            // already applied, free goods exist, and promotions are not skipped. For example, with
            // param310 at 1, promoApplied false, a non-empty cartList and isLoaded true, promotion
            // selection opens with code 3 instead.
            if ((RouteSettings.param310 == 0 || promoApplied) && PromotionCalculation.freeGoods.size() > 0 && !skipPromotions) {
                intent = new Intent(summaryActivity, FreeGoodsAdjustmentActivity.class);
                requestCode = 2;
            } else if ((RouteSettings.param310 != 0 && !promoApplied) && PromotionCalculation.cartList.size() > 0  && !skipPromotions && PromotionSelectionActivityV1.isLoaded) {
                intent = new Intent(summaryActivity, PromotionSelectionActivityV1.class);
                requestCode = 3;
            } else {
                // If neither screen applies, the summary is refreshed in place, and the return
                // below skips startActivityForResult.
                summaryActivity.refreshSummary(forceSync);
                if (checkQuota) {
                    try {
                        AppLogger.trace("alertQuotaValidation ", "OrderSummaryActivity", 2, "TRACE", false);
                        // The alert is raised only when the activity's syncState has a non-empty
                        // dbName or dbHost.
                        if (!summaryActivity.syncState.dbName.isEmpty() || !summaryActivity.syncState.dbHost.isEmpty()) {
                            intent = new Intent(summaryActivity, PromotionAppliedDetailsActivity.class);
                            String atno;
                            // A document number of 0 shows the store code alone. Otherwise the
                            // number is appended, so store "S01" with document 42 gives "S01-42".
                            if (summaryActivity.orderCalculator.documentNumber == 0) 
                                atno = summaryActivity.orderCalculator.storeCode;
                            else 
                                atno = summaryActivity.orderCalculator.storeCode + "-" + summaryActivity.orderCalculator.documentNumber;
                            summaryActivity.displayedOrderNo = atno;
                            intent.putExtra("com.evdenor.xnappsalesng.intentdata.orderNo", atno);
                            
                            String formattedDate = CommonUtils.formatDate("dd MMM yyyy", OrderCalculator.transactionDate);
                            intent.putExtra("com.evdenor.xnappsalesng.intentdata.orderDate", formattedDate);
                            // The prepared intent goes to displayQuotaAlert rather than being
                            // started here.
                            CommonUtils.displayQuotaAlert(summaryActivity, summaryActivity.syncState.dbName, summaryActivity.syncState.dbHost, intent);
                        }
                    } catch (Exception e) {
                        AppLogger.logException("alertQuotaValidation", e, "OrderSummaryActivity", true);
                    }
                }
                return;
            }
            // The chosen screen reports back through onActivityResult with request code 2 or 3.
            summaryActivity.startActivityForResult(intent, requestCode);
        } else {
            summaryActivity.setResult(Activity.RESULT_OK);
            summaryActivity.finish();
        }
    }


    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        AppLogger.trace("OrderTakenAsyncTask - onPreExecute", "OrderSummaryActivity", 2, "NAV", false);
        // A non-cancelable indeterminate spinner keeps the user out
        // until loading finishes.
        progressDialog.setCancelable(false);
        // The loading message and spinner drawable come from the activity's resources.
        BaseActivity baseActivity = activity;
        progressDialog.setMessage(baseActivity.getResources().getString(R.string.Msg_Loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setIndeterminateDrawable(baseActivity.getResources().getDrawable(R.drawable.progressbar_spinner));
        progressDialog.show();
    }
}
