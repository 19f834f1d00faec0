/*
 * Handles taps and print taps on rows of a customer's transaction list in CustomerHomeFragment,
 * reading each row from the passed cursor at the tapped position. In secondary mode a tap turns
 * the order into a PDF and returns the file path to the calling activity. Otherwise, when the
 * fragment's originalTransactionType equals UnitMeasureUtils.sequence, an order of the active
 * visit can be edited after several checks and a confirm dialog. An order from another visit opens
 * OrderSummaryActivity, and other transaction types open ReturnDamageSummaryActivity. onPrintClick
 * passes the row's keys to the fragment's data helper.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.customer.CustomerInfo;
import app.db2.DbCommon;
import listeners.CollectionListener;
import app.logging.AppLogger;
import app.sales.CustomerVisitDb;
import app.sales.OrderReportGenerator;
import app.settings.UnitMeasureUtils;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.ReturnDamageSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;
import java.io.File;

public final class TransactionItemListener implements CollectionListener {

    // Fields.
    public final CustomerHomeFragment fragment;
    /**
     * Used only when building the PDF in secondary mode.
     */
    public final CustomerInfo customerInfo;


    /**
     * Constructor.
     */
    public TransactionItemListener(@NonNull CustomerHomeFragment fragment, @NonNull CustomerInfo customerInfo) {
        this.fragment = fragment;
        this.customerInfo = customerInfo;
    }

    @Override
    public void onListUpdated() {
        // Nothing to do.
    }

    @Override
    public void onItemClick(int position, Cursor cursor) {
        // In secondary mode the tapped order becomes a PDF report, and its path is returned to the
        // caller in the "filePath" extra with RESULT_OK before the activity finishes. This branch
        // moves the cursor to position before reading it, and it sits outside
        // the try, so its errors reach the caller.
        if (CustomerHomeFragment.isSecondaryMode) {
            String folderName = AppConstants.appFolder;
            File directory = new File("Chat/Report");
            if (!directory.exists()) {
                directory.mkdir();
            }

            OrderReportGenerator orderReportHelper = new OrderReportGenerator();
            // A new PDF document is created for each tap and handed to the generator.
            PdfDocument pdf = new PdfDocument();

            cursor.moveToPosition(position);
            // getColumnIndexOrThrow throws when DocumentNumber is absent. The value is read as an
            // int and passed on as a string.
            String orderNumber = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("DocumentNumber")));
            // The output folder passed is the session's folderPath with "/PDF/" appended, and the
            // path the generator returns is what goes back to the caller.
            String reportPath = orderReportHelper.generateOrderReport(pdf, fragment.getActivity(), orderNumber, fragment.appSession.reportItems, 0.0, true, fragment.appSession.folderPath + "/PDF/", customerInfo);

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("filePath", reportPath);
            intent.putExtras(bundle);
            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
            fragment.getActivity().finish();
        } else if (cursor.moveToPosition(position)) {
            try {

                AppLogger.trace("onItemClick::", "CustomerHomeFragment", 2, "TRACE", false);

                // Only this branch can lead to editing; any other original transaction type goes
                // to the return and damage summary.
                if (fragment.originalTransactionType == UnitMeasureUtils.sequence) {
                    int visitKey = cursor.getInt(cursor.getColumnIndexOrThrow("VisitKey"));

                    // Check if the order can be edited only if the selected visit is the active visit too.
                    if (visitKey == CustomerVisitDb.visitKey) {
                        int transmitIndicator = cursor.getInt(cursor.getColumnIndexOrThrow("TransmitIndicator"));

                        // Any non-zero TransmitIndicator shows the cannot-edit dialog and stops
                        // there.
                        if (transmitIndicator != 0) {
                            CommonUtils.showStockCannotEditDialog(fragment.getActivity());

                        } else if (DbCommon.hasTransactionOtherDivision(
                                cursor.getInt(cursor.getColumnIndexOrThrow("TransactionKey")),
                                cursor.getInt(cursor.getColumnIndexOrThrow("DocumentNumber")))) {
                            fragment.showRestrictionDialog();

                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

                            // The fragment's own inflater, made once and reused by later taps.
                            LayoutInflater inflater = fragment.getLayoutInflater();
                            // Inflated without a parent because setView below places it in the
                            // dialog, and the lint warning for that is suppressed.
                            @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.custom_alert_dlg, null);

                            TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
                            TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
                            tvTitle.setText(fragment.getResources().getString(R.string.LblText_alert));
                            tvMessage.setText(fragment.getResources().getString(R.string.Msg_Edit_Visit_Customer));

                            Button btnOk = dialogLayout.findViewById(R.id.btnOK);
                            Button btnCancel = dialogLayout.findViewById(R.id.btnCancel);

                            btnOk.setText(fragment.getString(R.string.LblText_Edit));
                            btnCancel.setText(fragment.getString(R.string.Msg_No));

                            // The cast assumes the button background's current drawable is a
                            // GradientDrawable; any other type throws and is logged by the catch
                            // below. Both buttons get the same neutral color.
                            GradientDrawable gradientButtonOk = (GradientDrawable) btnOk.getBackground().getCurrent();
                            gradientButtonOk.setColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));

                            GradientDrawable gradientButtonCancel = (GradientDrawable) btnCancel.getBackground().getCurrent();
                            gradientButtonCancel.setColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));

                            builder.setView(dialogLayout);

                            btnOk.setOnClickListener(new OrderEditClickListener(this, cursor, position));
                            // The cancel button is wired to RestrictionDialogDismissClickListener, which
                            // dismisses fragment.restrictionDialog, so the dialog must be stored
                            // there before either button can be tapped.
                            btnCancel.setOnClickListener(new RestrictionDialogDismissClickListener(this));
                            fragment.restrictionDialog = builder.create();
                            fragment.restrictionDialog.show();
                        }

                    } else {
                        // An order from another visit is only shown, through the summary screen.
                        openOrderSummary(position, cursor);
                    }

                } else {
                    // documentno is -1 and request code 11 is shared with openOrderSummary, so the
                    // fragment sees both results under the same code.
                    Intent intent = new Intent(fragment.getActivity(), ReturnDamageSummaryActivity.class);
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromtransaction", true);
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.documentno", -1);
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.itemposition", position);
                    // Here orderNo comes from the integer DocumentNumber, while SapNo carries
                    // DocPrefixNumber; openOrderSummary uses DocPrefixNumber for both.
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.orderNo", String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("DocumentNumber"))));
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.SapNo", cursor.getString(cursor.getColumnIndexOrThrow("DocPrefixNumber")));

                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.iVisitKey", cursor.getInt(cursor.getColumnIndexOrThrow("VisitKey")));
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.transactionkey", cursor.getInt(cursor.getColumnIndexOrThrow("TransactionKey")));

                    String language = AppPreferences.language;
                    // A null, empty or English (matched case-insensitively) language picks
                    // CustomerName; any other language picks CustomerNameA.
                    if (language == null || language.length() == 0 ||
                            language.equalsIgnoreCase(fragment.getString(R.string.LblText_English)))
                    {
                        intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromordercustname", cursor.getString(cursor.getColumnIndexOrThrow("CustomerName")));
                    } else {
                        intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromordercustname", cursor.getString(cursor.getColumnIndexOrThrow("CustomerNameA")));
                    }
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromordercustcode", cursor.getString(cursor.getColumnIndexOrThrow("CustomerCode")));

                    fragment.startActivityForResult(intent, 11);
                }
            } catch (Exception ex) {
                // Covers the whole non-secondary branch: a missing column or a failed cast is
                // logged and the tap does nothing more.
                AppLogger.logException("initTransactionItemClick", ex, "CustomerHomeFragment", true);
            }
        }
    }

    @Override
    public void onPrintClick(int position, Cursor cursor) {
        // The result of moveToPosition is not checked, so an out-of-range position fails at the
        // first column read, outside any catch.
        cursor.moveToPosition(position);
        // The fragment's static print flag is cleared before the print request is made.
        CustomerHomeFragment.printInProgress = false;

        // A collection row prints the collection form; every other row the order form.
        int documentType = cursor.getInt(cursor.getColumnIndexOrThrow("TransactionType"));
        // A row with TransactionType 3 passes 3, and a row with any other type, such as 5, passes
        // UnitMeasureUtils.sequence. The host activity is cast to BaseNavigationActivity, which
        // throws if it is any other type.
        fragment.dataHelper.printDocument(
                documentType == 3 ? documentType : UnitMeasureUtils.sequence,
                cursor.getInt(cursor.getColumnIndexOrThrow("VisitKey")),
                cursor.getInt(cursor.getColumnIndexOrThrow("TransactionKey")),
                cursor.getString(cursor.getColumnIndexOrThrow("DocPrefixNumber")),
                (BaseNavigationActivity) fragment.getActivity());
    }


    /**
     * Open Order Details with order transactionKey
     */
    public void openOrderSummary(int position, Cursor cursor) {
        // The caller must have moved the cursor to the row already; onItemClick calls this only
        // after moveToPosition succeeded.
        Intent intent = new Intent(fragment.getActivity(), OrderSummaryActivity.class);

        // When reached from onItemClick, originalTransactionType always equals
        // UnitMeasureUtils.sequence, so this extra is false there.
        if (fragment.originalTransactionType != UnitMeasureUtils.sequence) {
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromreturnscreen", true);
        } else {
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromreturnscreen", false);
        }

        intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromtransaction", true);
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.documentno", -1);
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.itemposition", position);
        // Both orderNo and SapNo carry DocPrefixNumber here.
        String orderNo = cursor.getString(cursor.getColumnIndex("DocPrefixNumber"));
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.orderNo", orderNo);
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.SapNo", cursor.getString(cursor.getColumnIndex("DocPrefixNumber")));
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.iVisitKey", cursor.getInt(cursor.getColumnIndex("VisitKey")));
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.transactionkey", cursor.getInt(cursor.getColumnIndex("TransactionKey")));
        // Only this path sends the delivery date.
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.orderDeliveryDate", cursor.getString(cursor.getColumnIndex("OrderDeliveryDate")));

        String language = AppPreferences.language;
        if (language == null || language.length() == 0 ||
                language.equalsIgnoreCase(fragment.getString(R.string.LblText_English))) {
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromordercustname", cursor.getString(cursor.getColumnIndex("CustomerName")));
        } else {
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromordercustname", cursor.getString(cursor.getColumnIndex("CustomerNameA")));
        }
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromordercustcode", cursor.getString(cursor.getColumnIndex("CustomerCode")));

        // Uses the same request code 11 as the return and damage summary.
        fragment.startActivityForResult(intent, 11);
    }

}
