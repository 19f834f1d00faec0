/*
 * Loads return and damage data off the UI thread, then hands it to one of two screens. The
 * constructor used sets the mode. The item-list constructor leads to a query for return items plus
 * the reason list, which goes to ReturnDamageActivity.loadReturnAdapter. The summary constructor's
 * flags pick a summary load, a reload from a saved transaction, or a pending-save load.
 * onPostExecute then builds a ReturnDamageSummaryAdapter over AppState.returnProductList. A
 * spinner is shown in onPreExecute and dismissed in onPostExecute, and doInBackground also writes
 * the shared AppConstants.defaultDeliveryDate.
 */
package app.async;

import app.logging.AppLogger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.util.CommonUtils;

import com.evdenor.xnappsalesng.activities.AppState;
import com.evdenor.xnappsalesng.activities.ReturnDamageActivity;
import com.evdenor.xnappsalesng.activities.ReturnDamageSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.util.AppConstants;

import app.db2.DbCommon;

import java.util.ArrayList;
import java.util.Calendar;

import app.model2.ReasonEntry;

import app.business.ReturnTransactionBl;

import app.ui2.ReturnDamageSummaryAdapter;

import app.promotion.OrderCalculator;
import app.promotion.RouteRepository;

import app.approval.ApprovalRepository;

import app.sync.DividerDecoration;

public final class ReturnDamageTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used only to read the loading message and spinner drawable in onPreExecute.
     */
    private final Context context;

    /**
     * Built in each constructor against the passed activity, so it is tied to that screen's
     * window.
     */
    private final ProgressDialog progressDialog;

    /**
     * Checked before isSubmit and isSavePending in doInBackground, so it wins when several flags
     * are true.
     */
    private final boolean isSummaryScreen;

    /**
     * Set only by the summary constructor; the summary branch of doInBackground reads it.
     */
    private ReturnTransactionBl returnTransaction;

    /**
     * Set only by the summary constructor; used by the submit and pending-save branches.
     */
    private OrderCalculator returnManager;

    /**
     * Set only by the summary constructor; onPostExecute reads it whenever any of the three flags
     * is true.
     */
    private ReturnDamageSummaryActivity summaryActivity;

    /**
     * Set only by the item-list constructor; receives the cursor and reasons when all flags are
     * false.
     */
    private ReturnDamageActivity activity;

    /**
     * Filled only in item-list mode and passed on to the activity; this class does not close it
     * afterwards.
     */
    private Cursor cursor;

    /**
     * loadReasonList writes this field itself as well as returning it, so both paths end with the
     * same list object.
     */
    private ArrayList<ReasonEntry> reasonList;

    private boolean isSubmit;

    /**
     * The item-list constructor sets a single space, which is passed as the search argument of the
     * item query.
     */
    private String searchText = "";

    private String itemCode = "";

    private String description = "";

    private boolean isSavePending = false;

    /**
     * Item-list mode: the three flags stay false, so doInBackground takes the cursor-query branch
     * and onPostExecute calls loadReturnAdapter.
     */
    public ReturnDamageTask(ReturnDamageActivity activity, Context context, String itemCode, String description) {
        this.activity = activity;
        this.isSummaryScreen = false;
        this.context = context;
        this.searchText = " ";
        this.itemCode = itemCode;
        this.description = description;
        this.progressDialog = new ProgressDialog(activity);
        if (cursor != null && !cursor.isClosed())
            cursor.close();

    }

    /**
     * Summary mode: the flags choose the load, in the order isSummaryScreen, then isSubmit, then
     * isSavePending.
     */
    public ReturnDamageTask(ReturnDamageSummaryActivity activity, Context context,
                            boolean isSummaryScreen, boolean isSubmit, boolean isSavePending) {
        this.summaryActivity = activity;
        this.isSummaryScreen = isSummaryScreen;
        this.context = context;
        this.progressDialog = new ProgressDialog(activity);
        this.returnTransaction = new ReturnTransactionBl(activity);
        this.returnManager = new OrderCalculator(activity);
        this.isSubmit = isSubmit;
        this.isSavePending = isSavePending;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A failure while setting up the dialog is only logged; the background work still runs.
        try {
            AppLogger.trace("ReturnAsyncTask - onPreExecute:: isSummaryScreen"
                    + " ->" + isSummaryScreen, ReturnDamageActivity.class.getSimpleName(),
                    2, "NAV", false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getResources().getString(R.string.Msg_Loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);

            progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar_spinner));
            progressDialog.show();
        } catch (Exception ex) {
            AppLogger.logException("onPreExecute::ReturnAsyncTask", ex, ReturnDamageActivity.class.getSimpleName(), true);
        }


    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            AppLogger.trace("ReturnAsyncTask - doInBackground :: isSummaryScreen->" + isSummaryScreen
                    , ReturnDamageActivity.class.getSimpleName(),
                    2, "NAV", false);
            // Sets the shared AppConstants.defaultDeliveryDate before any loading runs. A null or empty
            // route delivery date falls back to today's date in yyyy-MM-dd form.
            if (RouteRepository.defaultDeliveryDate == null || RouteRepository.defaultDeliveryDate.isEmpty()) {
                AppConstants.defaultDeliveryDate = CommonUtils.formatDate("yyyy-MM-dd", Calendar.getInstance().getTime());
            } else {
                AppConstants.defaultDeliveryDate = RouteRepository.defaultDeliveryDate;
            }

            // Summary load: reasons first, then the return transactions are loaded through the
            // transaction's own context and calculator.
            if (isSummaryScreen) {
                reasonList = loadReasonList();
                ReturnTransactionBl transaction = returnTransaction;
                OrderCalculator calculator = (OrderCalculator) transaction.calculator;
                // The inner catch keeps a loading failure from discarding the reason list already
                // loaded above.
                try {
                    AppLogger.info("processReturnSummary ::", "BlReturnTransaction");
                    transaction.loadReturnTransactions((Context) transaction.context);
                    // Header properties are set before updateCartDisplayValues, so display values
                    // are computed from the updated header.
                    calculator.setHeaderProperties(false, true);
                    calculator.updateCartDisplayValues();
                } catch (Exception ex) {
                    AppLogger.logException("processReturnSummary", ex, "BlReturnTransaction", true);
                }
            } else {
                // Submit mode rebuilds the summary from the saved transaction that the summary
                // activity identifies by document, visit, transaction and SAP numbers.
                if (isSubmit) {
                    reasonList = loadReasonList();
                    returnManager.loadSummaryFromTransaction(summaryActivity.documentNo, summaryActivity.visitKey, summaryActivity.transactionKey, summaryActivity.sapNo);
                } else if (isSavePending) {
                    reasonList = loadReasonList();
                    returnManager.loadOrderDetails(summaryActivity.documentNo, summaryActivity.sapNo, false);
                } else {
                    // Item-list mode: the first argument is empty, and the item code and
                    // description come from the constructor.
                    cursor = ApprovalRepository.queryReturnItems("", searchText, itemCode,description);
                    reasonList = loadReasonList();
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and leaves whatever fields were already set; onPostExecute
            // still runs with them.
            AppLogger.logException("doInBackground::ReturnAsyncTask", ex, ReturnDamageActivity.class.getSimpleName(), true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        AppLogger.trace("ReturnAsyncTask - onPostExecute:: isSummaryScreen"
                + " ->" + isSummaryScreen, ReturnDamageActivity.class.getSimpleName(),
                2, "NAV", false);
        try {
            // If dismissing fails, the method returns before any adapter is attached.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ex) {
            AppLogger.logException("onPostExecute::ReturnAsyncTask", ex, ReturnDamageActivity.class.getSimpleName(), true);
            return;
        }

        try {
            // Any of the three flags means the summary screen is showing; otherwise the item-list
            // activity is updated.
            if (isSummaryScreen || isSubmit || isSavePending) {
                try {
                    summaryActivity.populateOrderHeaderDetails();
                    // The reasons are stored on the activity as well as passed to the adapter.
                    summaryActivity.returnReasonItems = reasonList;
                    AppLogger.trace("setReturnDamageAdapter ", ReturnDamageSummaryActivity.class.getSimpleName(),
                            2, "TRACE", false);
                    // The adapter is also kept as the activity's presenter; its flag argument is
                    // true when the screen came from order history or from a transaction.
                    ReturnDamageSummaryAdapter adapter = summaryActivity.presenter = new ReturnDamageSummaryAdapter(summaryActivity,
                            AppState.returnProductList, summaryActivity.eventHandler, summaryActivity.fromOrderHistory || summaryActivity.fromTransaction,
                            reasonList, summaryActivity.returnType);
                    summaryActivity.itemsRecyclerView.setAdapter(adapter);
                    // Scans the existing decorations so that repeated runs on the same list add
                    // only one DividerDecoration.
                    boolean hasDivider = false;
                    for (int i = 0; i < summaryActivity.itemsRecyclerView.getItemDecorationCount(); i++) {
                        if (summaryActivity.itemsRecyclerView.getItemDecorationAt(i) instanceof DividerDecoration)
                            hasDivider = true;
                    }
                    if (!hasDivider)
                        summaryActivity.itemsRecyclerView.addItemDecoration(new DividerDecoration(summaryActivity,
                                summaryActivity.getResources().getDrawable(R.drawable.divider_grey)));
                    // nothing left to show: close the summary screen
                    if (AppState.returnProductList.size() == 0) {
                        // RESULT_OK is set before finishing so the calling screen receives it.
                        summaryActivity.setResult(Activity.RESULT_OK);
                        summaryActivity.finish();
                    }
                } catch (Exception ex) {
                    AppLogger.logException("setReturnDamageAdapter", ex, ReturnDamageSummaryActivity.class.getSimpleName(), true);
                }
            } else {
                activity.loadReturnAdapter(cursor, reasonList);
            }
        } catch (Exception ex) {
            AppLogger.logException("onPostExecute::ReturnAsyncTask", ex, ReturnDamageActivity.class.getSimpleName(), true);
        }
    }

    /**
     * Builds the reason choices: a blank entry first, then type-8 reasons, then type-51 reasons.
     * For example, 3 type-8 rows and 2 type-51 rows give 6 entries, with index 0 blank. If an
     * exception occurs, the entries added before it are returned.
     */
    private ArrayList<ReasonEntry> loadReasonList() {
        try {
            AppLogger.trace("ReturnAsyncTask - loadReasonList::->" + isSummaryScreen, ReturnDamageActivity.class.getSimpleName(),
                    2, "NAV", false);
            reasonList = new ArrayList<>();
            Cursor cursor = DbCommon.getReasons(8);
            // blank first entry
            ReasonEntry oReason = new ReasonEntry();
            oReason.code = "";
            // A listTypeCode of -1 marks the blank entry apart from the database rows.
            oReason.listTypeCode = -1;
            reasonList.add(oReason);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ReasonEntry reason = new ReasonEntry();
                        int retailerId = cursor.getInt(cursor.getColumnIndex("ListIDCode"));
                        String description = cursor.getString(cursor.getColumnIndex("Description"));
                        String listIdCode = cursor.getString(cursor.getColumnIndex("ListIDCode"));
                        int listTypeCode = cursor.getInt(cursor.getColumnIndex("ListTypeCode"));
                        reason.description = description;
                        // For type-8 rows the code comes from the ListIDCode column.
                        reason.code = listIdCode;
                        reason.listTypeCode = listTypeCode;
                        reasonList.add(reason);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            Cursor recallCursor = DbCommon.getReasons(51);
            if (recallCursor != null) {
                if (recallCursor.moveToFirst()) {
                    do {
                        ReasonEntry reason = new ReasonEntry();
                        int retailerId = recallCursor.getInt(recallCursor.getColumnIndex("ListIDCode"));
                        String description = recallCursor.getString(recallCursor.getColumnIndex("Description"));
                        // Type-51 rows take their code from the Code column, not ListIDCode.
                        String listIdCode = recallCursor.getString(recallCursor.getColumnIndex("Code"));
                        int listTypeCode = recallCursor.getInt(recallCursor.getColumnIndex("ListTypeCode"));
                        reason.description = description;
                        reason.code = listIdCode;
                        reason.listTypeCode = listTypeCode;
                        reasonList.add(reason);
                    } while (recallCursor.moveToNext());
                }
                recallCursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("loadReasonList::ReturnAsyncTask", ex, ReturnDamageActivity.class.getSimpleName(), true);
        }
        return reasonList;
    }
}
