/*
 * Splits order checkout by tax: when the tax cursor from DivisionSettings has two or more rows, it
 * lists them through MultiTaxAdapter with MultiTaxItemClickListener. With fewer than two rows, it
 * finishes and opens OrderSummaryActivity directly. Every return from a summary with request code
 * 1 reloads the cursor. If one tax remains, a non-cancelable alert leads to that tax's summary,
 * and if none remain, the activity finishes. taxCursor is shared by the adapter, openOrderSummary
 * and the lifecycle methods, and is closed when it is replaced or the activity is destroyed.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.DivisionSettings;
import app.ui.listeners.MultiTaxItemClickListener;
import app.ui2.MultiTaxAdapter;

public class MultiTaxHandlingActivity extends BaseNavigationActivity {

    public RecyclerView taxList;
    /**
     * Read from the launching intent in initViews and passed on to the order summary.
     */
    public String sapNumber;
    /**
     * Replaced on each reload; openOrderSummary reads the TaxID from its current row.
     */
    public Cursor taxCursor;
    public MultiTaxItemClickListener taxSplitHandler;
    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_multi_tax_handling;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            registerInstanceReceiver("MultiTaxHandlingActivity");
            setActionBar(null, getString(R.string.title_CartSplitActivity), 0, 0);
            initViews();
            //Set event handler
            try {
                taxSplitHandler = new MultiTaxItemClickListener(this);
            } catch (Exception ex) {
                AppLogger.logException("setEventHandler", ex, "MultiTaxHandlingActivity", true);
            }

            //Check for multiple tax
            int taxCount = 0;
            // If loading the cursor throws, taxCount stays 0 and the direct summary path below is
            // taken.
            try {
                taxCursor = DivisionSettings.getTaxCursor();
                taxCount = taxCursor.getCount();
            } catch (Exception ex) {
                AppLogger.logException("loadPercentageData", ex, "MultiTaxHandlingActivity", true);
            }
            // For example, a count of 1 opens the summary without the TaxID or sapno extras that
            // openOrderSummary would add.
            if (taxCount < 2) {
                //Fewer than two taxes: finish and open the order summary directly
                finish();
                Intent intent = new Intent(this, OrderSummaryActivity.class);
                // Request code 1 is the only code onActivityResult reloads on.
                startActivityForResult(intent, 1);
            } else {
                //code to load multiple tax
                MultiTaxAdapter adapter = new MultiTaxAdapter(this, taxCursor, taxSplitHandler);
                taxList.setAdapter(adapter);
            }

        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "MultiTaxHandlingActivity", true);
        }
    }

    public final void initViews() {
        try {
            // Get UI control references
            taxList = findViewById(R.id.rvMultiTax);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            taxList.setLayoutManager(linearLayoutManager);

            if (getIntent().getExtras() != null) {
                sapNumber = getIntent().getExtras().getString("com.evdenor.xnappsalesng.intentdata.sapno", "");
            }
        } catch (Exception ex) {
            AppLogger.logException("initVariables", ex, "MultiTaxHandlingActivity", true);
        }
    }

    /**
     * Shows a non-cancelable prompt whose only action is Proceed, which dismisses the prompt and
     * opens the summary for the current tax row.
     */
    public final void showCartSplitAlert()
    {
        try{

            LayoutInflater inflater = LayoutInflater.from(this);
            View popUpView = inflater.inflate(R.layout.dialog_multi_order, null);
            AlertDialog ad = new AlertDialog.Builder(this).create();
            TextView tvDialogMessage = popUpView.findViewById(R.id.tvTitle);
            tvDialogMessage.setText(getString(R.string.Dlg_Msg_CartSplit));

            //Cancel button
            View btnCancel = popUpView.findViewById(R.id.btnCancel);
            // INVISIBLE rather than GONE keeps the button's space in the dialog layout.
            btnCancel.setVisibility(View.INVISIBLE);

            // Ok button
            Button btnOk = popUpView.findViewById(R.id.btnOK);
            btnOk.setText(getResources().getString(R.string.LblText_Proceed));
            btnOk.setBackgroundColor(themedResources.getColor(R.color.colorPrimary, null));

            btnOk.setOnClickListener(v -> {

                ad.dismiss();
                openOrderSummary(this);

            });

            ad.setView(popUpView);
            ad.setCancelable(false);
            ad.show();
        }
        catch (Exception ex){
            AppLogger.logException("showAlert",ex,"MultiTaxHandlingActivity",true);
        }
    }

    /**
     * Precondition: taxCursor must be positioned on a row, or reading TaxID throws. Using request
     * code 1 brings control back to onActivityResult for a reload.
     */
    public static void openOrderSummary(MultiTaxHandlingActivity context){
        Intent intent = new Intent(context, OrderSummaryActivity.class);
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.TaxID", context.taxCursor.getInt(context.taxCursor.getColumnIndex("TaxID")));
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.sapno", context.sapNumber);
        context.startActivityForResult(intent, 1);
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 1) {
            try {
                // The old cursor is kept until the new adapter is attached, so the list never
                // binds to a closed cursor.
                Cursor oldCursor = taxCursor;
                taxCursor = DivisionSettings.getTaxCursor();
                MultiTaxAdapter adapter = new MultiTaxAdapter(this, taxCursor, taxSplitHandler);
                taxList.setAdapter(adapter);
                // Closes the old cursor only if it is a different object that is still open.
                if (oldCursor != null && oldCursor != taxCursor && !oldCursor.isClosed())
                    oldCursor.close();

                //If exactly one tax bracket remains, show the alert
                if (taxCursor.getCount() > 0) {

                    if (taxCursor.getCount() == 1) {
                        showCartSplitAlert();
                    }

                } else {

                    //If no taxes available then finish the activity
                    finish();
                }
            } catch (Exception ex) {
                AppLogger.logException("onActivityResult", ex, "MultiTaxHandlingActivity", true);
            }
        }
        // Called for every request code, not only 1.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Releases whichever cursor is current at the time of destruction.
            if (taxCursor != null && !taxCursor.isClosed())
                taxCursor.close();
        } catch (Exception ex) {
            AppLogger.logException("onDestroyView", ex, "MultiTaxHandlingActivity", true);
        }
    }
}
