/*
 * Lists order transactions in a vertical RecyclerView and provides a static one-button alert
 * dialog. onCreate sets the toolbar title, stores the list view, creates the item click listener,
 * then loads a cursor from DbCommon.getOrderReportCursor(0) and binds it through
 * TransactionAdapter. It also registers a receiver. The cursor stays open while the list shows it;
 * onDestroy unregisters the receiver and closes the cursor.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.constants.TransactionTypes;
import app.db2.DbCommon;

import app.ui.listeners.DialogDismissClickListener;
import app.ui.listeners.TransactionItemClickListener;


import app.ui2.TransactionAdapter;

public class TransactionsActivity extends BaseNavigationActivity {

    public Context context;

    public RecyclerView recyclerView;
    public TransactionItemClickListener transactionClickListener;

    /**
     * Kept open for the adapter to read from and closed in onDestroy.
     */
    public Cursor transactionCursor;

    /**
     * Inflates custom_alert_dlg, hides Cancel and sets OK to dismiss the dialog through
     * DialogDismissClickListener. The activity supplies the inflater, the strings and the dialog
     * context. Failures are logged and no dialog is shown.
     */
    public static void showTransactionRestrictionDialog(TransactionsActivity transactionsActivity) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(transactionsActivity);
            LayoutInflater customAlertDlgInflater = transactionsActivity.getLayoutInflater();
            View dialogView = customAlertDlgInflater.inflate(R.layout.custom_alert_dlg, null);
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
            tvTitle.setText(transactionsActivity.getResources().getString(R.string.LblText_alert));
            tvMessage.setText(transactionsActivity.getResources().getString(R.string.MsgTxt_Item_With_Different_Divison));
            Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
            Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
            btnOK.setText(transactionsActivity.getString(R.string.LblText_OK));
            btnCancel.setVisibility(View.GONE);
            GradientDrawable gradientDrawable = (GradientDrawable) btnOK.getBackground().getCurrent();
            alertDialogBuilder.setView(dialogView);
            final AlertDialog dialog = alertDialogBuilder.create();
            btnOK.setOnClickListener(new DialogDismissClickListener(dialog));
            dialog.show();
        } catch (Exception e) {
            AppLogger.logException("dialogForEditTransactionRestriction", e, "CustomerOrderHistList", true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_transactions;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "TransactionActivity", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.title_activity_route_transaction), 0, 0);
            // Order matters: the RecyclerView and the click listener have to exist before
            // loadTransactionList, because setTransactionAdapter uses both.
            initVariables();
            initTransactionItemClick();
            loadTransactionList();
            registerInstanceReceiver("TransactionActivity");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "TransactionActivity", true);
        }
    }

    private void initVariables() {
        try {
            context = this.getApplicationContext();
            recyclerView = (RecyclerView) findViewById(R.id.rvTransList);
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "TransactionActivity", true);
        }
    }

    private void initTransactionItemClick() {
        try {
            AppLogger.info("initTransactionItemClick", "TransactionActivity");
            transactionClickListener = new TransactionItemClickListener(this);
        } catch (Exception e) {
            AppLogger.logException("initTransactionItemClick", e, "TransactionActivity", true);
        }
    }

    public final void loadTransactionList() {
        try {
            AppLogger.trace("getTransactionListCursor", "MessageActivity", 2, "TRACE", false);
            // The cursor goes into the field and is not closed here, because the adapter keeps
            // reading rows from it.
            transactionCursor = DbCommon.getOrderReportCursor(0);
            setTransactionAdapter(transactionCursor);

        } catch (Exception e) {
            AppLogger.logException("getTransactionList", e, "TransactionActivity", true);
        }
    }

    /**
     * Builds a new layout manager and adapter on each call, passing the cursor, the click listener
     * and the order transaction type. It has no catch of its own, so errors are logged by
     * loadTransactionList.
     */
    private void setTransactionAdapter(Cursor transactionCursor) {
        AppLogger.info("setTransactionAdapter", "BeatSelectionActivity");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        TransactionAdapter adapter = new TransactionAdapter(this, transactionCursor, 1, transactionClickListener, TransactionTypes.order);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(baseReceiver);
            // The cursor is closed only if it exists and is still open, which avoids closing it
            // twice.
            if (transactionCursor != null) {
                if (!transactionCursor.isClosed()) {
                    transactionCursor.close();
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "TransactionActivity", true);
        }
    }
}
