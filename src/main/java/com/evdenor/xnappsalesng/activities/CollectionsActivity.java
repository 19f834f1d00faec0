/*
 * Runs the collection screen for one customer and division. It loads pending documents into
 * AgingRecord rows, lets the user key amounts per row or record payments through cash, cheque and
 * mobile-money child screens, and spreads those payments over the rows before handing off to the
 * summary screen. The row lists, the payment list, the mode flags and the denomination arrays are
 * static, so the static total helpers read them without an instance. onCreate must run
 * initializeViews, which creates the lists and opens the cursor, before loadInvoices reads that
 * cursor. Child screens report back through onActivityResult, which reapplies the payments to the
 * rows and rebuilds the adapter.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;
import app.sales.CollectionsDb;
import app.sales.CustomerRepository;
import app.sales.DivisionSettings;
import app.sales.RouteSettings;
import app.sales.SessionLoader;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;
import app.util.SyncState;

import app.model2.AgingRecord;

import app.ui.listeners.BackNoClickListener;
import app.ui.listeners.BackYesClickListener;
import app.ui.listeners.CollectionsClearListener;
import app.ui.listeners.CollectionsSearchWatcher;

import app.ui2.CollectionsAdapter;

import app.db.TaskQueryHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Rows in invoices and filteredInvoices are matched by invoiceNumber plus invoicePrefix. Every
 * method that spreads or clears payments on the filtered list copies the same values to the
 * matching row of invoices, which keeps the two lists in step.
 */
public class CollectionsActivity extends BaseNavigationActivity {
    /**
     * Each payment entry point sets this back to -1 when param201 is 0 or 2, just before onAccount
     * is recomputed from the checked rows.
     */
    public int selectedIndex = -1;
    /**
     * Position in keyPadInvoices of the row the keypad is editing. It is also the view id used to
     * find that row's amount view. -1 means no row is being edited, and the OK and back-key
     * handlers only commit a row when this is 0 or more.
     */
    public int keyPadIndex = -1;
    /**
     * Taken from the ALLOCATION intent extra in onCreate. When param202 is not 0, it switches the
     * invoice query to type 4. It also turns on the allocation rules in onAllocateClicked,
     * updateReturnsBalance and updateRemainingInvoiceBalance.
     */
    public static boolean allocationMode;
    /**
     * With param201 at 0 or 2, each payment entry point recomputes this from the checked rows: it
     * is true when no row is checked. The dialog's on-account button forces it true.
     * onActivityResult clears it again when no payment entry has a positive amount.
     */
    public static boolean onAccount;
    /**
     * Decides which spreading method onActivityResult uses: applyPaymentsToPendingInvoices when
     * set, applyPaymentsToInvoices otherwise. It also makes getTotalBalanceAmount sum every row
     * instead of only the checked ones.
     */
    public static boolean fifoSelected;
    /**
     * Filled by loadDenominations; the counts and values arrays below are created with the same
     * length.
     */
    public static double[] denominations;
    public static int[] denominationCounts;
    public static double[] denominationValues;
    /**
     * Taken from the OVERDUE intent extra in onCreate and false when that extra is absent.
     */
    public static boolean overdueOnly;
    /**
     * Opened by initializeViews. It is closed either by loadInvoices after its rows are copied, or
     * by onCreate when the screen stops early for lack of pending invoices.
     */
    public Cursor cursor;
    public RecyclerView collectionList;
    public CollectionsAdapter adapter;
    /**
     * The full row list, rebuilt from the cursor by loadInvoices. It is the list the static total
     * helpers sum and the fallback whenever filteredInvoices is empty.
     */
    public static ArrayList<AgingRecord> invoices;
    /**
     * Payment entries whose amounts are totalled and spread over the rows after a child screen
     * returns. onValueChanged and btnKeyPadBackSpace clear it, so keying a row amount discards any
     * entries already collected.
     */
    public static ArrayList<PaymentEntry> payments;
    public TextView balanceText;
    public TextView paidText;
    public EditText searchEdit;
    public ImageButton clearTextButton;
    public String searchText = "";
    /**
     * Sum of the keyed amounts on checked documentType 2 rows, recomputed by updateReturnsBalance.
     * It is sent to the summary screen as INVOICE_AMOUNT.
     */
    public double invoiceAmount = 0;
    /**
     * The list every keypad handler indexes with keyPadIndex. Being final, the reference never
     * changes, so any update must change its contents rather than replace it.
     */
    public final ArrayList<AgingRecord> keyPadInvoices = new ArrayList<>();
    /**
     * When non-empty, this list takes precedence over invoices in the spreading, clearing and
     * adapter code. An empty list means the full list is used. Only rows inside a non-empty filter
     * are changed; rows outside it keep their values.
     */
    public ArrayList<AgingRecord> filteredInvoices;

    /**
     * One payment captured for the current collection. Of its fields, this class reads only type
     * (for the one-mode check), amount (for spreading) and paymentCode (for hasCashPayment).
     */
    public static final class PaymentEntry {
        /** 1 cash, 2 cheque, 3 mobile money transfer (TypeCode). */
        public int type;
        public String chequeDate;
        public String referenceNo;
        public String bankCode;
        public String bankName;
        public double amount;
        public char paymentCode;
        public int sequence;
        public String branchCode;
        public String remarks;
        /** Cheque number of a cash or transfer entry (empty for those), branch name of a cheque. */
        public String chequeNo, branchName;
        /** UpdateIndicator of the collection detail row. */
        public int updateIndicator;
        /** The scanned cheque document (RefDocumentPath). */
        public String refDocumentPath;
    }

    /**
     * Stops at the first entry whose paymentCode is 'P'; an empty payments list gives false. Its
     * only caller here is the param201 == 2 path of applyPaymentsToInvoices.
     */
    public static boolean hasCashPayment() {
        boolean retVal = false;
        for (int index = 0; index < payments.size(); index++) {
            PaymentEntry entry = payments.get(index);
            if (entry.paymentCode == 'P') {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Counts checked rows in the full list, not the filtered one. A result of 0 is what makes the
     * payment entry points switch to on-account mode when param201 is 0 or 2.
     */
    public static int countCheckedInvoices() {
        int count = 0;
        for (int loopCounter = 0; loopCounter < invoices.size(); loopCounter++) {
            AgingRecord dataRecord = invoices.get(loopCounter);
            if (dataRecord.checked) {
                count++;
            }
        }
        return count;
    }

    /**
     * True as soon as any entry has a positive amount; zero and negative amounts are ignored. For
     * example, amounts {0, -5} give false and {0, 12.5} give true. A false result makes
     * onActivityResult clear both mode flags.
     */
    public static boolean hasPaymentAmount() {
        boolean retVal = false;
        for (int index = 0; index < payments.size(); index++) {
            PaymentEntry paymentEntry = payments.get(index);
            if (0 != paymentEntry.amount) {
                if (paymentEntry.amount > 0) {
                    retVal = true;
                }
            }
        }
        return retVal;
    }

    /**
     * Sums amountBal over the checked rows. The spreading methods never change amountBal, unlike
     * the balanceAmount summed by getTotalBalanceAmount. If an exception occurs it is logged and
     * the partial sum reached so far is returned.
     */
    public static double getCheckedBalanceAmount() {
        double totalBalAmount = 0;
        try {
            for (int index = 0; index < invoices.size(); index++) {
                AgingRecord record = invoices.get(index);
                if (record.checked) {
                    totalBalAmount += record.amountBal;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getCheckedBalanceAmt", ex, "CollectionsActivity", true);
        }
        return totalBalAmount;
    }

    /**
     * In on-account or FIFO mode every row counts; otherwise only checked rows do. Example: rows
     * with balanceAmount 100 (checked) and 50 (unchecked) give 150 with fifoSelected set and 100
     * with both flags clear. It reads balanceAmount, the value the spreading methods overwrite, so
     * the result reflects what is left after payments.
     */
    public static double getTotalBalanceAmount() {
        double totalBalAmount = 0;
        try {
            if (CollectionsActivity.onAccount || CollectionsActivity.fifoSelected) {
                for (int index = 0; index < invoices.size(); index++) {
                    totalBalAmount += invoices.get(index).balanceAmount;
                }
            } else {
                for (int index = 0; index < invoices.size(); index++) {
                    AgingRecord record = invoices.get(index);
                    if (record.checked) {
                        totalBalAmount += record.balanceAmount;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getTotalBalanceAmt", ex, "CollectionsActivity", true);
        }
        return totalBalAmount;
    }

    /**
     * Sums enteredAmount, the amount keyed on the keypad, over the checked rows. Entries in the
     * payments list are not part of this total.
     */
    public static double getTotalPaidAmount() {
        double paidAmount = 0;
        try {
            for (int index = 0; index < invoices.size(); index++) {
                AgingRecord record = invoices.get(index);
                if (record.checked) {
                    paidAmount += record.enteredAmount;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getTotalPaidAmt", ex, "CollectionsActivity", true);
        }
        return paidAmount;
    }

    /**
     * Copies the first denominations.length values from the AppConstants arrays into new arrays,
     * so those arrays must be at least that long. If they are shorter, the index exception is
     * logged and the new arrays stay partly filled.
     */
    public static void loadDenominations() {
        try {
            denominations = AppConfig.getDenominations();
            denominationCounts = new int[denominations.length];
            denominationValues = new double[denominations.length];
            for (int index = 0; index < denominations.length; index++) {
                denominationCounts[index] = AppConstants.denominationCounts[index];
                denominationValues[index] = AppConstants.denominationValues[index];
            }
        } catch (Exception ex) {
            AppLogger.logException("setDenomination", ex, "CollectionsActivity", true);
        }
    }

    /**
     * Works through BigDecimal.valueOf, which uses the shortest decimal text of each double. So
     * 0.3 minus 0.1 gives 0.2, not the 0.19999999999999998 that plain double subtraction gives. A
     * NaN or infinite input makes BigDecimal throw; the error is logged and 0 is returned.
     */
    public static double subtractAmounts(double first, double second) {
        double result=0;
        try {
           result = (BigDecimal.valueOf(first).subtract(BigDecimal.valueOf(second))).doubleValue();
        } catch (Exception e) {
            AppLogger.logException("subtractTwoDoubleValues", e, "CollectionsActivity", true);
        }
        return  result;
    }

    /**
     * Adds through BigDecimal the same way, so 0.1 plus 0.2 gives 0.3 rather than
     * 0.30000000000000004. A NaN or infinite input is logged and yields 0.
     */
    public static double sumAmounts(double first, double second) {
        double result =0;
        try {
             result = (BigDecimal.valueOf(first).add(BigDecimal.valueOf(second))).doubleValue();
        } catch (Exception e) {
            AppLogger.logException("sumTwoDoubleValues", e, "CollectionsActivity", true);
        }
        return  result;
    }

    /**
     * Does nothing when checkOtherPaymentModes finds an entry of type 1. Otherwise it settles
     * on-account mode, then starts the cheque screen with request code 2 and the three totals as
     * extras. When param270 is 0 and no row is checked, it instead shows a prompt and clears
     * onAccount.
     */
    public final void openChequeCollection() {
        if (!checkOtherPaymentModes(1)) {
            // With param201 at 0 or 2, the mode comes from the checked rows: no checked row means
            // the payment is on account. With param201 at 1, onAccount keeps the value the
            // FIFO/on-account dialog gave it.
            if ((RouteSettings.param201 == 0) || (RouteSettings.param201 == 2)) {
                selectedIndex = -1;
                onAccount = (countCheckedInvoices() <= 0);
            }

            if ((onAccount) && (RouteSettings.param270 == 1)) {
                Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_OnAccount), Toast.LENGTH_SHORT).show();
            }

            Intent intent = new Intent(CollectionsActivity.this, ChequeCollectionActivity.class);
            // Equivalent to !onAccount || param270 == 1, so an on-account cheque is only opened
            // when param270 is 1. Other param270 values besides 0 and 1 fall through both branches
            // and do nothing.
            if (((RouteSettings.param270 == 1) && onAccount) || !onAccount) {
                intent.putExtra("ChequeEditState", 0);
                intent.putExtra("TotalBalanceAmount", getTotalBalanceAmount());
                intent.putExtra("TotalPaidAmount", getTotalPaidAmount());
                intent.putExtra("TotalCheckedAmount", getCheckedBalanceAmount());
                // Request code 2 routes the child's result to the cheque branch of
                // onActivityResult, which then spreads the payments over the rows.
                startActivityForResult(intent, 2);
            } else if (RouteSettings.param270 == 0) {
                Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_SelectInvoiceForChq), Toast.LENGTH_SHORT).show();
                CollectionsActivity.onAccount = false;
            }
        }
    }

    /**
     * Runs the same one-mode check and on-account decision as the other entry points but starts no
     * screen. It only updates onAccount and may show the on-account notice.
     */
    public final void prepareOnAccountPayment() {
        if (!checkOtherPaymentModes(2)) {
            if ((RouteSettings.param201 == 0) || (RouteSettings.param201 == 2)) {
                selectedIndex = -1;
                onAccount = (countCheckedInvoices() <= 0);
            }
            if ((RouteSettings.param270 == 1) && onAccount) {
                Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_OnAccount), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only enforced when param305 is 1. In that case any existing entry with the given type code
     * makes it return true, with a toast shown for each matching entry. With param305 at any other
     * value it returns false without looking at the list.
     */
    public final boolean checkOtherPaymentModes(int paymentTypeCode) {
        boolean found = false;
        if (RouteSettings.param305 == 1) {
            for (int index = 0; index < payments.size(); index++) {
                PaymentEntry paymentEntry = payments.get(index);
                if (paymentEntry.type == paymentTypeCode) {
                    Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_OneModeOfPayment), Toast.LENGTH_SHORT).show();
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Used by onActivityResult when FIFO is off. With param201 at 2 it only refreshes the paid and
     * balance labels from the keyed row amounts. Otherwise it totals all payment entries and
     * spreads that pool over checked rows in list order, each row taking up to its amountBal.
     * Checked rows reached after the pool is exactly used up are reset and unchecked.
     */
    public final void applyPaymentsToInvoices() {
        try {
            double remainingPaymentAmount; //entered amount
            if (RouteSettings.param201 == 2) {
                // When hasCashPayment finds a 'P' entry, the checked keypad rows get balanceAmount
                // set back to the loaded originalBalance before the labels are computed.
                if (hasCashPayment()) {
                    for (int x = 0; x < keyPadInvoices.size(); x++) {
                        if (keyPadInvoices.get(x).checked) {
                            keyPadInvoices.get(x).balanceAmount = keyPadInvoices.get(x).originalBalance;
                        }
                    }
                }
                double balAmt = CommonUtils.getRoundedValue(getTotalPaidAmount(), SessionLoader.amountDecimals);
                double paidAmt = CommonUtils.getRoundedValue(getCheckedBalanceAmount(), SessionLoader.amountDecimals);
                paidText.setText(CommonUtils.formatDouble(getTotalPaidAmount()));
                // The balance label shows the checked rows' amountBal sum. Without a 'P' entry the
                // keyed total is subtracted. Example: checked amountBal 300 and keyed total 120
                // show 180, or 300 when a 'P' entry exists.
                if (hasCashPayment()) {
                    balanceText.setText(CommonUtils.formatDouble(paidAmt));
                } else {
                    balanceText.setText(CommonUtils.formatDouble(paidAmt - balAmt));
                }
            } else {
                remainingPaymentAmount = 0;
                // Every entry's amount goes into the pool to distribute; a negative entry lowers
                // it.
                for (int index = 0; index < payments.size(); index++) {
                    CollectionsActivity.PaymentEntry paymentEntry = payments.get(index);
                    if (!CommonUtils.nullToEmpty(String.valueOf(paymentEntry.amount)).equals("")) {
                        remainingPaymentAmount += paymentEntry.amount;
                    }
                }
                // In on-account mode the paid label gets the on-account caption prefix. The method
                // then returns before any row is touched, so no per-invoice values change.
                if (onAccount) {
                    String formatDouble = getString(R.string.LblText__OnAccount_Paid);
                    paidText.setText((formatDouble + " : " + CommonUtils.formatDouble(remainingPaymentAmount)));
                } else
                    paidText.setText(CommonUtils.formatDouble(remainingPaymentAmount));

                if (onAccount)
                    return;

                if (filteredInvoices.size() > 0) {
                    for (int loopCounter = 0; loopCounter < filteredInvoices.size(); loopCounter++) {
                        AgingRecord dataRecord = filteredInvoices.get(loopCounter);
                        // Checked rows take money while the pool is positive. Example: pool 150
                        // over checked rows with amountBal 100 and 80. The first gets 100 and
                        // balance 0; the second gets 50 and balance 30; the pool ends at 0.
                        if (dataRecord.checked && (remainingPaymentAmount > 0)) {
                            double invoiceBalanceAmount = dataRecord.amountBal;
                            double appliedAmount;
                            double balanceAfterPayment;
                            double nextRemaining;
                            // A row whose balance fits inside the pool is paid in full. Otherwise
                            // it takes the whole pool and keeps the difference as its balance.
                            if (invoiceBalanceAmount <= remainingPaymentAmount) {
                                balanceAfterPayment = 0;
                                nextRemaining = remainingPaymentAmount - invoiceBalanceAmount;
                                appliedAmount = invoiceBalanceAmount;
                            } else {
                                balanceAfterPayment = invoiceBalanceAmount - remainingPaymentAmount;
                                nextRemaining = 0;
                                appliedAmount = remainingPaymentAmount;
                            }
                            // Balances and paid values are rounded to SessionLoader.amountDecimals
                            // and stored as float. Commas are stripped from the formatted amount
                            // so the text can be read back with stringToDouble, as
                            // btnKeyPadBackSpace does.
                            filteredInvoices.get(loopCounter).balanceAmount = (float) CommonUtils.roundDecimal(balanceAfterPayment, SessionLoader.amountDecimals);
                            filteredInvoices.get(loopCounter).amountText = CommonUtils.formatDouble(CommonUtils.roundDecimal(appliedAmount, SessionLoader.amountDecimals)).replace(",", "");
                            // paidAmount adds this collection to what was already paid; with
                            // alreadyPaid at 0, the rounded applied amount stands alone. Example:
                            // alreadyPaid 40 and applied 60 give 100.
                            if (dataRecord.alreadyPaid != 0)
                                filteredInvoices.get(loopCounter).paidAmount = (float) (dataRecord.alreadyPaid + appliedAmount);
                            else
                                filteredInvoices.get(loopCounter).paidAmount = (float) CommonUtils.roundDecimal(appliedAmount, SessionLoader.amountDecimals);
                            filteredInvoices.get(loopCounter).amountPaid = (float) appliedAmount;
                            // Copies the same values to the invoices row with equal invoiceNumber
                            // and invoicePrefix. The first match ends the search, so only the
                            // first of any duplicate keys is updated.
                            for (int sub = 0; sub < invoices.size(); sub++) {
                                if ((filteredInvoices.get(loopCounter).invoiceNumber == invoices.get(sub).invoiceNumber) && (filteredInvoices.get(loopCounter).invoicePrefix.equals(invoices.get(sub).invoicePrefix))) {
                                    invoices.get(sub).balanceAmount = (float) CommonUtils.roundDecimal(balanceAfterPayment, SessionLoader.amountDecimals);
                                    invoices.get(sub).amountText = CommonUtils.formatDouble(CommonUtils.roundDecimal(appliedAmount, SessionLoader.amountDecimals)).replace(",", "");
                                    if (dataRecord.alreadyPaid != 0)
                                        invoices.get(sub).paidAmount = (float) (dataRecord.alreadyPaid + appliedAmount);
                                    else
                                        invoices.get(sub).paidAmount = (float) CommonUtils.roundDecimal(appliedAmount, SessionLoader.amountDecimals);
                                    invoices.get(sub).amountPaid = (float) appliedAmount;
                                    break;
                                }
                            }
                            remainingPaymentAmount = nextRemaining;
                        } else if (dataRecord.checked && (remainingPaymentAmount == 0)) {
                            filteredInvoices.get(loopCounter).balanceAmount = dataRecord.amountBal;
                            filteredInvoices.get(loopCounter).amountPaid = 0;
                            filteredInvoices.get(loopCounter).paidAmount = dataRecord.alreadyPaid;
                            filteredInvoices.get(loopCounter).amountText = "0";
                            filteredInvoices.get(loopCounter).checked = false;
                            for (int sub = 0; sub < invoices.size(); sub++) {
                                if ((filteredInvoices.get(loopCounter).invoiceNumber == invoices.get(sub).invoiceNumber) && (filteredInvoices.get(loopCounter).invoicePrefix.equals(invoices.get(sub).invoicePrefix))) {
                                    invoices.get(sub).balanceAmount = dataRecord.amountBal;
                                    invoices.get(sub).amountPaid = 0;
                                    invoices.get(sub).amountText = "0";
                                    invoices.get(sub).paidAmount = dataRecord.alreadyPaid;
                                    invoices.get(sub).checked = false;
                                }
                            }
                        }
                    }
                } else {
                    // No filter is active, so the same spreading runs directly on invoices and
                    // there is no second list to mirror.
                    for (int loopCounter = 0; loopCounter < invoices.size(); loopCounter++) {
                        AgingRecord dataRecord = invoices.get(loopCounter);
                        if (dataRecord.checked && (remainingPaymentAmount > 0)) {
                            double invoiceBalanceAmount = dataRecord.amountBal;
                            double appliedAmount;
                            double balanceAfterPayment;
                            double nextRemaining;
                            if (invoiceBalanceAmount <= remainingPaymentAmount) {
                                nextRemaining = remainingPaymentAmount - invoiceBalanceAmount;
                                appliedAmount = invoiceBalanceAmount;
                                balanceAfterPayment = 0;
                            } else {
                                balanceAfterPayment = invoiceBalanceAmount - remainingPaymentAmount;
                                nextRemaining = 0;
                                appliedAmount = remainingPaymentAmount;
                            }
                            invoices.get(loopCounter).balanceAmount = (float) CommonUtils.roundDecimal(balanceAfterPayment, SessionLoader.amountDecimals);
                            invoices.get(loopCounter).amountText = CommonUtils.formatDouble(CommonUtils.roundDecimal(appliedAmount, SessionLoader.amountDecimals)).replace(",", "");
                            if (dataRecord.alreadyPaid != 0)
                                invoices.get(loopCounter).paidAmount = (float) (dataRecord.alreadyPaid + appliedAmount);
                            else
                                invoices.get(loopCounter).paidAmount = (float) CommonUtils.roundDecimal(appliedAmount, SessionLoader.amountDecimals);
                            invoices.get(loopCounter).amountPaid = (float) appliedAmount;
                            remainingPaymentAmount = nextRemaining;
                        } else if (dataRecord.checked && (remainingPaymentAmount == 0)) {
                            invoices.get(loopCounter).balanceAmount = dataRecord.amountBal;
                            invoices.get(loopCounter).amountPaid = 0;
                            invoices.get(loopCounter).paidAmount = dataRecord.alreadyPaid;
                            invoices.get(loopCounter).amountText = "0";
                            invoices.get(loopCounter).checked = false;
                        }
                    }
                }

                // The balance label shows the remaining balance after the spread, as summed by
                // getTotalBalanceAmount.
                balanceText.setText(CommonUtils.formatDouble(getTotalBalanceAmount()));
            }
        } catch (Exception ex) {
            AppLogger.logException("applyCollectionsOnInvoices", ex, "CollectionsActivity", true);
        }
    }

    /**
     * FIFO counterpart of applyPaymentsToInvoices. Rows take money in list order whether or not
     * they are checked. With param201 at 0 or 2 it only refreshes the two labels from the keyed
     * amounts. Unlike the non-FIFO version it does not return early in on-account mode, so rows
     * are updated then too.
     */
    public final void applyPaymentsToPendingInvoices() {
        try {

            double remainingPaymentAmount; //entered amount

            if ((RouteSettings.param201 == 0) || (RouteSettings.param201 == 2)) {
                paidText.setText(CommonUtils.formatDouble(getTotalPaidAmount()));
                balanceText.setText(CommonUtils.formatDouble(getCheckedBalanceAmount()));
            } else {
                remainingPaymentAmount = 0;
                for (int index = 0; index < payments.size(); index++) {
                    CollectionsActivity.PaymentEntry paymentEntry = payments.get(index);
                    if (!CommonUtils.nullToEmpty(String.valueOf(paymentEntry.amount)).equals("")) {
                        remainingPaymentAmount += paymentEntry.amount;
                    }
                }
                if (onAccount) {
                    String formatDouble = getString(R.string.LblText__OnAccount_Paid);
                    paidText.setText((formatDouble + " : " + CommonUtils.formatDouble(remainingPaymentAmount)));
                } else
                    paidText.setText(CommonUtils.formatDouble(remainingPaymentAmount));

                if (filteredInvoices.size() > 0) {
                    for (int loopCounter = 0; loopCounter < filteredInvoices.size(); loopCounter++) {
                        AgingRecord dataRecord = filteredInvoices.get(loopCounter);
                        // Every row is eligible here. Example: pool 120 over rows with amountBal
                        // 50, 100 and 30. The first two get 50 and 70, leaving balances 0 and 30.
                        // The third is reached with the pool at 0, so it is reset and unchecked.
                        if (remainingPaymentAmount > 0) {
                            double invoiceBalanceAmount = dataRecord.amountBal;
                            double appliedAmount;
                            double balanceAfterPayment;
                            double nextRemaining;
                            if (invoiceBalanceAmount <= remainingPaymentAmount) {
                                balanceAfterPayment = 0;
                                nextRemaining = remainingPaymentAmount - invoiceBalanceAmount;
                                appliedAmount = invoiceBalanceAmount;
                            } else {
                                balanceAfterPayment = invoiceBalanceAmount - remainingPaymentAmount;
                                nextRemaining = 0;
                                appliedAmount = remainingPaymentAmount;
                            }
                            filteredInvoices.get(loopCounter).balanceAmount = (float) CommonUtils.roundDecimal(balanceAfterPayment, SessionLoader.amountDecimals);
                            filteredInvoices.get(loopCounter).amountText = CommonUtils.formatDouble(CommonUtils.roundDecimal(appliedAmount, SessionLoader.amountDecimals)).replace(",", "");
                            if (dataRecord.alreadyPaid != 0)
                                filteredInvoices.get(loopCounter).paidAmount = (float) (dataRecord.alreadyPaid + appliedAmount);
                            else
                                filteredInvoices.get(loopCounter).paidAmount = (float) CommonUtils.roundDecimal(appliedAmount, SessionLoader.amountDecimals);
                            filteredInvoices.get(loopCounter).amountPaid = (float) appliedAmount;

                            for(int sub = 0; sub < invoices.size(); sub++) {
                                if((filteredInvoices.get(loopCounter).invoiceNumber == invoices.get(sub).invoiceNumber) && (filteredInvoices.get(loopCounter).invoicePrefix.equals(invoices.get(sub).invoicePrefix))) {
                                    invoices.get(sub).balanceAmount = (float) CommonUtils.roundDecimal(balanceAfterPayment, SessionLoader.amountDecimals);
                                    invoices.get(sub).amountText = CommonUtils.formatDouble(CommonUtils.roundDecimal(appliedAmount, SessionLoader.amountDecimals)).replace(",", "");
                                    if (dataRecord.alreadyPaid != 0)
                                        invoices.get(sub).paidAmount = (float) (dataRecord.alreadyPaid + appliedAmount);
                                    else
                                        invoices.get(sub).paidAmount = (float) CommonUtils.roundDecimal(appliedAmount, SessionLoader.amountDecimals);
                                    invoices.get(sub).amountPaid = (float) appliedAmount;
                                    break;
                                }
                            }
                            remainingPaymentAmount = nextRemaining;
                        } else if (remainingPaymentAmount == 0) {
                            filteredInvoices.get(loopCounter).balanceAmount = dataRecord.amountBal;
                            filteredInvoices.get(loopCounter).amountPaid = 0;
                            filteredInvoices.get(loopCounter).amountText = "0";
                            filteredInvoices.get(loopCounter).paidAmount = dataRecord.alreadyPaid;
                            filteredInvoices.get(loopCounter).checked = false;
                            for(int sub = 0; sub < invoices.size(); sub++) {
                                if((filteredInvoices.get(loopCounter).invoiceNumber == invoices.get(sub).invoiceNumber) && (filteredInvoices.get(loopCounter).invoicePrefix.equals(invoices.get(sub).invoicePrefix))) {
                                    invoices.get(sub).balanceAmount = dataRecord.amountBal;
                                    invoices.get(sub).amountPaid = 0;
                                    invoices.get(sub).amountText = "0";
                                    invoices.get(sub).paidAmount = dataRecord.alreadyPaid;
                                    invoices.get(sub).checked = false;
                                }
                            }
                        }
                    }
                } else {
                    // No filter is active, so the FIFO spread runs over invoices directly.
                    for (int loopCounter = 0; loopCounter < invoices.size(); loopCounter++) {
                        AgingRecord dataRecord = invoices.get(loopCounter);
                        if (remainingPaymentAmount > 0) {
                            double invoiceBalanceAmount = dataRecord.amountBal;
                            double appliedAmount;
                            double balanceAfterPayment;
                            double nextRemaining;
                            if (invoiceBalanceAmount <= remainingPaymentAmount) {
                                nextRemaining = remainingPaymentAmount - invoiceBalanceAmount;
                                appliedAmount = invoiceBalanceAmount;
                                balanceAfterPayment = 0;
                            } else {
                                balanceAfterPayment = invoiceBalanceAmount - remainingPaymentAmount;
                                nextRemaining = 0;
                                appliedAmount = remainingPaymentAmount;
                            }
                            invoices.get(loopCounter).balanceAmount = (float) CommonUtils.roundDecimal(balanceAfterPayment, SessionLoader.amountDecimals);
                            invoices.get(loopCounter).amountText = CommonUtils.formatDouble(CommonUtils.roundDecimal(appliedAmount, SessionLoader.amountDecimals)).replace(",", "");
                            if (dataRecord.alreadyPaid != 0)
                                invoices.get(loopCounter).paidAmount = (float) (dataRecord.alreadyPaid + appliedAmount);
                            else
                                invoices.get(loopCounter).paidAmount = (float) CommonUtils.roundDecimal(appliedAmount, SessionLoader.amountDecimals);
                            invoices.get(loopCounter).amountPaid = (float) appliedAmount;
                            remainingPaymentAmount = nextRemaining;
                        } else if (remainingPaymentAmount == 0) {
                            invoices.get(loopCounter).balanceAmount = dataRecord.amountBal;
                            invoices.get(loopCounter).amountPaid = 0;
                            invoices.get(loopCounter).amountText = "0";
                            invoices.get(loopCounter).paidAmount = dataRecord.alreadyPaid;
                            invoices.get(loopCounter).checked = false;
                        }
                    }
                }
                // Through onActivityResult this path runs only with fifoSelected set, so
                // getTotalBalanceAmount sums every row's updated balanceAmount.
                balanceText.setText(CommonUtils.formatDouble(getTotalBalanceAmount()));
            }
        } catch (Exception ex) {
            AppLogger.logException("applyCollectionsOnInvoices", ex, "CollectionsActivity", true);
        }
    }

    /**
     * Handler for the allocate action. Outside allocation mode, or with param202 at 0, it only
     * needs some payment entry before confirming a plain collection. With param202 at 1 it checks
     * keyed row amounts and may spread a negative amount before confirming allocation. Any other
     * param202 value pairs checked documentType 2 rows with checked documentType 1 or 3 rows,
     * rewriting their paid and balance values before confirming.
     */
    public final void onAllocateClicked() {
        try {
            String noPendingAmountMsg = getString(R.string.Msg_No_Collection_entry);
            // showAllocationConfirm(false) sends ALLOCATION false to the summary screen; an empty
            // payment list shows the no-entry message instead.
            if ((RouteSettings.param202 == 0) || !allocationMode) {
                if (payments.size() != 0) {
                    showAllocationConfirm(false);
                } else {
                    Toast.makeText(CollectionsActivity.this, noPendingAmountMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (RouteSettings.param202 == 1) {
                    // invDsbld notes a negative keyed amount. returnsDsble notes a positive keyed
                    // amount on a checked documentType 2 row. invoiceProcessed notes a row that
                    // has both a paid amount and a keyed amount.
                    boolean invoiceProcessed = false, invDsbld = false;
                    boolean returnsDsble = false;
                    double amount = 0;
                    double  totalUnallocationAmount=0;
                    int checkFlag = 0;
                    for (AgingRecord agingRecord : invoices) {
                        // checkFlag counts negative rows and amount keeps the last negative value.
                        // The total adds every keyed amount, rounded to
                        // SessionLoader.amountDecimals. Example: rows keyed -80, 50 and 30 give
                        // checkFlag 1, amount -80 and total 0.
                        double allocatableAmount = agingRecord.enteredAmount;
                        if (allocatableAmount < 0) {
                            checkFlag = checkFlag + 1;
                            amount = allocatableAmount;
                            invDsbld = true;
                        }
                        if (agingRecord.paidAmount != 0 && allocatableAmount != 0)
                            invoiceProcessed = true;
                        if (allocatableAmount > 0 && agingRecord.documentType == 2 && agingRecord.checked == true) {
                            returnsDsble = true;
                        }
                        totalUnallocationAmount = sumAmounts(totalUnallocationAmount, CommonUtils.getRoundedValue(allocatableAmount, SessionLoader.amountDecimals));
                    }
                    // When some row already has a paid amount, the keyed amounts must net to 0 and
                    // exactly one row may be negative. If either rule fails, a message names it
                    // and nothing is sent.
                    if (invoiceProcessed == true) {
                        if (totalUnallocationAmount != 0) {
                            Toast.makeText(this, getString(R.string.Msg_Amount_Zero_For_Allocation), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (checkFlag != 1) {
                            Toast.makeText(this, getString(R.string.Msg_One_NegativeInvoice_Allocation), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showAllocationConfirm(true);
                    } else if (invDsbld && returnsDsble ) {
                        if (totalUnallocationAmount != 0) {
                            double invDue = 0;
                            double paid = 0;
                            double BalAmt = 0;
                            for (AgingRecord agingRecord : invoices) {
                                // For a positive net, each positive row that has a paid amount
                                // receives the absolute negative amount on top of alreadyPaid,
                                // capped at totalInvoiceAmount. Any excess carries to the next
                                // such row through amount. Example: amount -80, alreadyPaid 30,
                                // total 100 give invDue 110, paid 100 and balance 0, with 10
                                // carried on.
                                if (totalUnallocationAmount > 0 && agingRecord.enteredAmount > 0 && agingRecord.paidAmount != 0) {
                                    amount = Math.abs(amount);
                                    invDue = sumAmounts(amount, CommonUtils.getRoundedValue(agingRecord.alreadyPaid, SessionLoader.amountDecimals));

                                    if ((invDue) > agingRecord.totalInvoiceAmount) {
                                        BalAmt = subtractAmounts(invDue, CommonUtils.getRoundedValue(agingRecord.totalInvoiceAmount, SessionLoader.amountDecimals));
                                        paid = agingRecord.totalInvoiceAmount;
                                    } else {
                                        paid = invDue;
                                        BalAmt = 0;
                                    }
                                    agingRecord.paidAmount = paid;
                                    agingRecord.balanceAmount = subtractAmounts(CommonUtils.getRoundedValue(agingRecord.totalInvoiceAmount, SessionLoader.amountDecimals), CommonUtils.getRoundedValue(agingRecord.paidAmount, SessionLoader.amountDecimals));
                                    amount = BalAmt;
                                } else if (totalUnallocationAmount < 0 && agingRecord.enteredAmount < 0) {
                                    agingRecord.paidAmount = subtractAmounts(CommonUtils.getRoundedValue(agingRecord.totalInvoiceAmount, SessionLoader.amountDecimals), totalUnallocationAmount);
                                    agingRecord.balanceAmount = totalUnallocationAmount;
                                }
                            }
                        }
                        showAllocationConfirm(true);
                    } else if (!invDsbld && returnsDsble == true) {
                        Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_One_NegativeInvoice_Allocation), Toast.LENGTH_SHORT).show();
                    } else if (invDsbld == true && !returnsDsble) {
                        Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_One_Invoice_ForAllocation), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_No_Allocation_Entry), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For other param202 values, both a checked documentType 2 row and a checked
                    // documentType 1 or 3 row are required. The two flags record which kinds are
                    // present, and each missing combination gets its own prompt.
                    boolean invBox = false;
                    boolean returnsBox = false;
                    for (AgingRecord agingRecord : invoices) {
                        if (agingRecord.documentType == 2 && agingRecord.checked) {
                            invBox = true;
                        }
                    }
                    for (AgingRecord agingRecord : invoices) {
                        if ((agingRecord.documentType == 3 || agingRecord.documentType == 1) && agingRecord.checked) {
                            returnsBox = true;
                        }
                    }
                    if (invBox == false && returnsBox == true) {
                        Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_One_Invoice_ForAllocation), Toast.LENGTH_SHORT).show();
                    } else if (invBox == true && returnsBox == false) {
                        Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_One_NegativeInvoice_Allocation), Toast.LENGTH_SHORT).show();
                    } else if (invBox == false && returnsBox == false) {
                        Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_No_Allocation_Entry), Toast.LENGTH_SHORT).show();
                    } else {
                        // Both kinds are present. Every row with a positive keyed amount is
                        // rewritten. Rows with a negative amount take it as their paid amount and
                        // have their balance sign flipped.
                        for (AgingRecord agingRecord : invoices) {
                            if ((agingRecord.enteredAmount) > 0) {
                                // For documentType 1 or 3 rows, paid becomes the absolute
                                // difference between the keyed amount and alreadyPaid, and the
                                // balance sign flips. Example: keyed 70 and alreadyPaid 100 give
                                // -30, stored as 30.
                                if (agingRecord.documentType == 3 ||
                                        agingRecord.documentType == 1) {
                                    double paidAmt = subtractAmounts(Math.abs(agingRecord.enteredAmount), CommonUtils.getRoundedValue(agingRecord.alreadyPaid, SessionLoader.amountDecimals));
                                    if (!(paidAmt > 0)) {
                                        paidAmt = paidAmt * -1;
                                    }
                                    agingRecord.paidAmount = paidAmt;
                                    agingRecord.balanceAmount = agingRecord.balanceAmount * -1;
                                } else {
                                    // Other rows get the keyed amount plus alreadyPaid, capped at
                                    // totalInvoiceAmount, with balance equal to total minus paid.
                                    // Example: keyed 60, alreadyPaid 50, total 100: 110 is capped
                                    // to 100 and the balance is 0.
                                    double paidAmt = sumAmounts(Math.abs(agingRecord.enteredAmount), CommonUtils.getRoundedValue(agingRecord.alreadyPaid, SessionLoader.amountDecimals));
                                    if (paidAmt > agingRecord.totalInvoiceAmount) {
                                        agingRecord.paidAmount = agingRecord.totalInvoiceAmount;
                                    } else {
                                        agingRecord.paidAmount = paidAmt;
                                    }
                                    agingRecord.balanceAmount = subtractAmounts(CommonUtils.getRoundedValue(agingRecord.totalInvoiceAmount, SessionLoader.amountDecimals), CommonUtils.getRoundedValue(agingRecord.paidAmount, SessionLoader.amountDecimals));
                                }
                            } else if (agingRecord.enteredAmount < 0) {
                                agingRecord.paidAmount = agingRecord.enteredAmount;
                                agingRecord.balanceAmount = agingRecord.balanceAmount * -1;
                            }
                        }
                        showAllocationConfirm(true);
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("btnAdd", ex, "CollectionsActivity", true);
        }
    }

    /**
     * Follows openChequeCollection, except that an existing type 2 entry blocks it, the screen
     * starts with request code 1, and CCDId 0 is sent in place of the cheque edit state.
     */
    public final void openCashCollection() {
        if (!checkOtherPaymentModes(2)) {
            if ((RouteSettings.param201 == 0) || (RouteSettings.param201 == 2)) {
                selectedIndex = -1;
                onAccount = (countCheckedInvoices() <= 0);
            }

            if ((onAccount) && (RouteSettings.param270 == 1)) {
                Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_OnAccount), Toast.LENGTH_SHORT).show();
            }

            Intent intent = new Intent(CollectionsActivity.this, CashCollectionActivity.class);
            if (((RouteSettings.param270 == 1) && onAccount) || !onAccount) {
                intent.putExtra("TotalBalanceAmount", getTotalBalanceAmount());
                intent.putExtra("TotalPaidAmount", getTotalPaidAmount());
                intent.putExtra("TotalCheckedAmount", getCheckedBalanceAmount());
                intent.putExtra("CCDId", 0);
                startActivityForResult(intent, 1);
            } else if (RouteSettings.param270 == 0) {
                Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_SelectInvoiceForCash), Toast.LENGTH_SHORT).show();
                CollectionsActivity.onAccount = false;
            }
        }
    }

    /**
     * Shares the type 2 check and request code 1 with the cash flow. It passes paymentTypeCode as
     * PAYMENT_TYPE_CODE, so codes 3 and 5 reach the same screen, and it sends only the total
     * balance with CCDId 0.
     */
    public final void openMmtCollection(int paymentTypeCode) {
        if (!checkOtherPaymentModes(2)) {
            if ((RouteSettings.param201 == 0) || (RouteSettings.param201 == 2)) {
                selectedIndex = -1;
                onAccount = (countCheckedInvoices() <= 0);
            }

            if ((onAccount) && (RouteSettings.param270 == 1)) {
                Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_OnAccount), Toast.LENGTH_SHORT).show();
            }

            Intent intent = new Intent(CollectionsActivity.this, MMTCollection.class);
            intent.putExtra("PAYMENT_TYPE_CODE", paymentTypeCode);

            if ((RouteSettings.param270 == 1 && onAccount) || !onAccount) {
                intent.putExtra("TotalBalanceAmount", getTotalBalanceAmount());
                intent.putExtra("CCDId", 0);
                startActivityForResult(intent, 1);
            } else if (RouteSettings.param270 == 0) {
                Toast.makeText(CollectionsActivity.this, getString(R.string.Msg_SelectInvoiceForMMT), Toast.LENGTH_SHORT).show();
                CollectionsActivity.onAccount = false;
            }
        }
    }

    /**
     * Maps toolbar ids to actions: 25 to onAllocateClicked, and 44, 45 and 78 to
     * showPaymentTypeDialog with codes 1, 2 and 3. Any other id goes to the base class. Each
     * branch logs an exception instead of letting it propagate.
     */
    @Override
    public final void onToolbarMenuItemSelected(int menuItemId) {

        switch (menuItemId) {
            case 25: {
                try {
                    AppLogger.trace("fab:: setOnClickListener",  "CollectionsActivity", 2, "TRACE", false);

                    onAllocateClicked();
                } catch (Exception e) {
                    AppLogger.logException("setEventHandlers", e, "CollectionsActivity", true);
                }
                break;
            }
            case 78: {
                try {
                    AppLogger.trace("fab:: setOnClickListener",  "CollectionsActivity", 2, "TRACE", false);

                    try {
                        showPaymentTypeDialog(3);
                    } catch (Exception e) {
                        AppLogger.logException("btnMMT", e, "CollectionsActivity", true);
                    }
                } catch (Exception e) {
                    AppLogger.logException("setEventHandlers", e, "CollectionsActivity", true);
                }
                break;
            }
            case 44: {
                try {
                    AppLogger.trace("fab:: setOnClickListener",  "CollectionsActivity", 2, "TRACE", false);

                    try {
                        showPaymentTypeDialog(1);
                    } catch (Exception e) {
                        AppLogger.logException("btncash", e, "CollectionsActivity", true);
                    }
                } catch (Exception e) {
                    AppLogger.logException("setEventHandlers", e, "CollectionsActivity", true);
                }
                break;
            }
            case 45: {
                try {
                    AppLogger.trace("fab:: setOnClickListener",  "CollectionsActivity", 2, "TRACE", false);

                    try {
                        showPaymentTypeDialog(2);
                    } catch (Exception e) {
                        AppLogger.logException("btncheque", e, "CollectionsActivity", true);
                    }
                } catch (Exception e) {
                    AppLogger.logException("setEventHandlers", e, "CollectionsActivity", true);
                }
                break;
            }
            default: {
                super.onToolbarMenuItemSelected(menuItemId);
                break;
            }

        }
    }

    // paymentType: 1 cash, 2 cheque, 3 mobile money, 4 on account, 5 credit card
    public final void showPaymentTypeDialog(final int paymentType) {
        // With param201 and param270 both at 1 and no mode chosen yet, the user must pick FIFO or
        // on account first. Each button sets its flag, disables itself, then runs the same
        // dispatch as the direct path below. Once a mode flag is set, later calls skip the dialog.
        if (((RouteSettings.param201 == 1) && (RouteSettings.param270 == 1)) && !onAccount && !fifoSelected) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.TitleText_Collections))
                    .setMessage(getString(R.string.Msg_FIFOOrOnAccountPayment))
                    .setPositiveButton((getString(R.string.Msg_FIFO)), new DebouncedDialogClickListener() {
                        @Override
                        public void handleClick(DialogInterface dialog, int which) {
                            AppLogger.trace("Account payment - FIFO clicked",  "CollectionsActivity", 3, "NAV", false);
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            // With this set, the child's result goes through
                            // applyPaymentsToPendingInvoices.
                            fifoSelected = true;
                            switch (paymentType) {
                                case 1: {
                                    openCashCollection();
                                    break;
                                }
                                case 2: {
                                    openChequeCollection();
                                    break;
                                }
                                case 3: {
                                    openMmtCollection(3);
                                    break;
                                }
                                case 4:
                                    prepareOnAccountPayment();
                                    break;
                                case 5: {
                                    openMmtCollection(5);
                                    break;
                                }
                            }
                        }
                    })
                    .setNegativeButton((getString(R.string.Msg_OnAccount)), new DebouncedDialogClickListener() {
                        @Override
                        public void handleClick(DialogInterface dialog, int which) {
                            AppLogger.trace("Account payment - OnAccount clicked",  "CollectionsActivity", 3, "NAV", false);
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                            // This forced value persists because, with param201 at 1, the entry
                            // points do not recompute onAccount from the checked rows.
                            onAccount = true;
                            switch (paymentType) {
                                case 1: {
                                    openCashCollection();
                                    break;
                                }
                                case 2: {
                                    openChequeCollection();
                                    break;
                                }
                                case 3: {
                                    openMmtCollection(3);
                                    break;
                                }
                                case 4:
                                    prepareOnAccountPayment();
                                    break;
                                case 5: {
                                    openMmtCollection(5);
                                    break;
                                }
                            }
                        }
                    })
                    .show();
        } else {
            // Here param201 at 1 means the dialog was skipped, so FIFO is assumed. A paymentType
            // outside 1 to 5 matches no case and does nothing.
            if (RouteSettings.param201 == 1)
                fifoSelected = true;
            switch (paymentType) {
                case 1: {
                    openCashCollection();
                    break;
                }
                case 2: {
                    openChequeCollection();
                    break;
                }
                case 3: {
                    openMmtCollection(3);
                    break;
                }
                case 4:
                    prepareOnAccountPayment();
                    break;
                case 5: {
                    openMmtCollection(5);
                    break;
                }
            }
        }
    }

    /**
     * Unchecks every checked row, restores balanceAmount from amountBal and paidAmount from
     * alreadyPaid, and zeroes the keyed amounts. Filtered rows are mirrored into invoices by
     * invoiceNumber and invoicePrefix. Rows outside a non-empty filter are left as they are.
     */
    public final void clearPendingInvoiceEntries() {
        try {
            if (filteredInvoices.size() > 0) {
                for (int loopCounter = 0; loopCounter < filteredInvoices.size(); loopCounter++) {
                    if (filteredInvoices.get(loopCounter).checked) {
                        filteredInvoices.get(loopCounter).checked = false;
                        filteredInvoices.get(loopCounter).balanceAmount = filteredInvoices.get(loopCounter).amountBal;
                        filteredInvoices.get(loopCounter).paidAmount = filteredInvoices.get(loopCounter).alreadyPaid;
                        filteredInvoices.get(loopCounter).amountPaid = 0;
                        filteredInvoices.get(loopCounter).amountText = "0";
                        for (int sub = 0; sub < invoices.size(); sub++) {
                            if ((filteredInvoices.get(loopCounter).invoiceNumber == invoices.get(sub).invoiceNumber) && (filteredInvoices.get(loopCounter).invoicePrefix.equals(invoices.get(sub).invoicePrefix))) {
                                invoices.get(sub).checked = false;
                                invoices.get(sub).balanceAmount = invoices.get(sub).amountBal;
                                invoices.get(sub).paidAmount = invoices.get(sub).alreadyPaid;
                                invoices.get(sub).amountText = "0";
                                invoices.get(sub).amountPaid = 0;
                                break;
                            }
                        }
                    }
                }
            } else {
                for (int loopCounter = 0; loopCounter < invoices.size(); loopCounter++) {
                    AgingRecord dataRecord = invoices.get(loopCounter);
                    if (dataRecord.checked) {
                        invoices.get(loopCounter).checked = false;
                        invoices.get(loopCounter).balanceAmount = dataRecord.amountBal;
                        invoices.get(loopCounter).paidAmount = dataRecord.alreadyPaid;
                        invoices.get(loopCounter).amountText = "0";
                        invoices.get(loopCounter).amountPaid = 0;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("clearPaymentEntryForPendingInvoice", ex, "CollectionsActivity", true);
        }
    }

    /**
     * Produces the same reset as clearPendingInvoiceEntries; only the logged method name differs.
     */
    public final void clearPendingInvoiceEntriesOnHeaderCheck() {
        try {
            if (filteredInvoices.size() > 0) {
                for (int loopCounter = 0; loopCounter < filteredInvoices.size(); loopCounter++) {
                    if (filteredInvoices.get(loopCounter).checked) {
                        filteredInvoices.get(loopCounter).checked = false;
                        filteredInvoices.get(loopCounter).balanceAmount = filteredInvoices.get(loopCounter).amountBal;
                        filteredInvoices.get(loopCounter).paidAmount = filteredInvoices.get(loopCounter).alreadyPaid;
                        filteredInvoices.get(loopCounter).amountPaid = 0;
                        filteredInvoices.get(loopCounter).amountText = "0";
                        for (int sub = 0; sub < invoices.size(); sub++) {
                            if ((filteredInvoices.get(loopCounter).invoiceNumber == invoices.get(sub).invoiceNumber) && (filteredInvoices.get(loopCounter).invoicePrefix.equals(invoices.get(sub).invoicePrefix))) {
                                invoices.get(sub).checked = false;
                                invoices.get(sub).balanceAmount = invoices.get(sub).amountBal;
                                invoices.get(sub).paidAmount = invoices.get(sub).alreadyPaid;
                                invoices.get(sub).amountPaid = 0;
                                invoices.get(sub).amountText = "0";
                                break;
                            }
                        }
                    }
                }
            } else {
                for (int loopCounter = 0; loopCounter < invoices.size(); loopCounter++) {
                    AgingRecord dataRecord = invoices.get(loopCounter);
                    if (dataRecord.checked) {
                        invoices.get(loopCounter).checked = false;
                        invoices.get(loopCounter).balanceAmount = dataRecord.amountBal;
                        invoices.get(loopCounter).paidAmount = dataRecord.alreadyPaid;
                        invoices.get(loopCounter).amountPaid = 0;
                        invoices.get(loopCounter).amountText = "0";
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("clearPaymentEntryForPendingInvoiceOnHeaderChkBox", ex, "CollectionsActivity", true);
        }
    }

    /**
     * Clears both mode flags, replaces the three row and payment lists with new empty ones, binds
     * the views, then opens the pending-invoice cursor and loads denominations. It must run before
     * loadInvoices, which clears invoices and reads the cursor.
     */
    public final void initializeViews() {
        try {
            fifoSelected = false;
            onAccount = false;

            invoices = new ArrayList<>();
            payments = new ArrayList<>();
            filteredInvoices = new ArrayList<>();

            collectionList = (RecyclerView) findViewById(R.id.rvCollection);
            collectionList.addItemDecoration(new DividerItemDecoration(CollectionsActivity.this, DividerItemDecoration.VERTICAL));
            balanceText = (TextView) findViewById(R.id.tvBalance);
            paidText = (TextView) findViewById(R.id.tvPaid);
            LinearLayout linearLayout = findViewById(R.id.llSearchBar);
            linearLayout.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
            searchEdit = (EditText) findViewById(R.id.etSearch);
            clearTextButton = (ImageButton) findViewById(R.id.btnClrText);

            SyncState.getInstance();
            // The query mode must be set before getPendingInvoices runs: 0 for plain collection, 4
            // for allocation (the queries that select what loadInvoices reads).
            if ((RouteSettings.param202 == 0) || !allocationMode)
                CollectionsDb.queryType = 0;
            else
                CollectionsDb.queryType = 4;
            // The cursor stays open until loadInvoices copies it or onCreate closes it on an early
            // return.
            cursor = CollectionsDb.getPendingInvoices(0);

            // One catch covers the whole method, so a failure in the view lookups above also skips
            // the denominations.
            loadDenominations();
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, "CollectionsActivity", true);
        }
    }
	
    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_collections;
    }
	
    /**
     * Counts this customer's invoices in this division whose BalanceAmount is above 0. When the
     * count is 0 and param270 is 0, it shows a non-cancelable prompt whose OK button finishes the
     * activity with RESULT_OK, and returns true so onCreate stops before loading rows. A failed
     * query is logged and treated as 0 pending rows.
     */
    public final boolean hasNoPendingInvoices() {
        SyncState syncState = SyncState.getInstance();
        LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();
        // Values are passed as strings, keyed by the placeholder names that appear in the SQL
        // below.
        queryParams.put("\\?CustomerID", Integer.toString(CustomerRepository.customerId));
        queryParams.put("\\?DivisionID", Integer.toString(DivisionSettings.divisionId));
        int pendingRecords;
        try {
            // The LEFT JOIN keeps pending invoices that have no matching order-history row, so
            // only the WHERE filters exclude rows from the count.
            pendingRecords = (int) syncState.getDatabase()
                    .executeScalarLongWithParams("SELECT Count(A.InvoiceNumber) FROM RtPendingInvoice As A LEFT JOIN RtOrderHistory As B ON B.SAPNo = A.InvoicePrefix || A.InvoiceNumber WHERE A.CustomerID = ?CustomerID AND A.DivisionID = ?DivisionID  AND A.BalanceAmount > 0 ",
                            queryParams);
        } catch (Exception ex) {
            AppLogger.logException("checkingPendingInvoiceForOnlyCollection", ex, "DbCollections", true);
            pendingRecords = 0;
        } finally {
            // The map is cleared whether or not the query succeeded.
            queryParams.clear();
        }

        // With param270 not 0, the screen opens even when no pending invoice exists.
        if ((pendingRecords == 0) && (RouteSettings.param270 == 0)) {
            AlertDialog alertDialog = new AlertDialog.Builder(CollectionsActivity.this).create();
            alertDialog.setTitle(getString(R.string.Msg_Prompt));
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.Msg_No_Pending_Invoice));
            alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppLogger.trace("No pending invoice - Ok clicked",  "NoPendingInvoiceListener", 3, "NAV", false);
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    CollectionsActivity.this.setResult(Activity.RESULT_OK);
                    CollectionsActivity.this.finish();
                }
            });
            alertDialog.show();
            // AlertDialog creates its buttons during show, so the text color can only be set after
            // show has run.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies each cursor row into a new unchecked AgingRecord with a zero keyed amount, closes the
     * cursor, then binds the full list. balanceAmount and originalBalance both start from the
     * BalanceAmount column. The spreading code overwrites balanceAmount; the keypad code restores
     * from originalBalance. A null cursor leaves the list empty but still sets the adapter.
     */
    public final void loadInvoices() {
        try {
            invoices.clear();
            if (cursor != null) {
                // moveToFirst guards the do-while, so an empty result set adds no rows.
                if (cursor.moveToFirst()) {
                    do {
                        AgingRecord dataRecord = new AgingRecord();
                        int customerId = cursor.getInt(cursor.getColumnIndex("CustomerID"));
                        dataRecord.invoiceNumber = cursor.getInt(cursor.getColumnIndex("InvoiceNumber"));
                        dataRecord.invoicePrefix = cursor.getString(cursor.getColumnIndex("InvoicePrefix"));
                        dataRecord.invoiceDate = cursor.getString(cursor.getColumnIndex("InvoiceDate"));
                        dataRecord.totalInvoiceAmount = cursor.getDouble(cursor.getColumnIndex("TotalInvoiceAmount"));
                        dataRecord.balanceAmount = cursor.getDouble(cursor.getColumnIndex("BalanceAmount"));
                        dataRecord.originalBalance = cursor.getDouble(cursor.getColumnIndex("BalanceAmount"));
                        dataRecord.paidAmount = cursor.getDouble(cursor.getColumnIndex("PaidAmount"));
                        double paidAmt = cursor.getDouble(cursor.getColumnIndex("PaidAmount"));
                        dataRecord.alreadyPaid = cursor.getDouble(cursor.getColumnIndex("AlreadyPaid"));
                        dataRecord.amountPaid = cursor.getDouble(cursor.getColumnIndex("AmountPaid"));
                        dataRecord.sapNo = cursor.getString(cursor.getColumnIndex("SAPNo"));
                        int divisionId = cursor.getInt(cursor.getColumnIndex("DivisionID"));
                        dataRecord.loyaltyPoints = cursor.getInt(cursor.getColumnIndex("LoyaltyPoints"));
                        dataRecord.amountBal = cursor.getDouble(cursor.getColumnIndex("AmountBal"));
                        dataRecord.amountText = "0";
                        dataRecord.enteredAmount = 0;
                        String orderStatus = cursor.getString(cursor.getColumnIndex("OrderStatus"));
                        int docSrc = cursor.getInt(cursor.getColumnIndex("DocumentSource"));
                        // DueDate and DocumentType may be missing from the query. getColumnIndex
                        // then returns -1, so dueDate falls back to empty text and documentType is
                        // left unset.
                        int dueDateIndex = cursor.getColumnIndex("DueDate");
                        dataRecord.dueDate = (dueDateIndex != -1) ? cursor.getString(dueDateIndex) : "";
                        int documentTypeIndex = cursor.getColumnIndex("DocumentType");
                        if (documentTypeIndex != -1) {
                            int documentType = cursor.getInt(documentTypeIndex);
                            dataRecord.documentType = documentType;
                            switch (documentType) {
                                case 0:
                                case 2:
                                    getString(R.string.LblText_DocType_Invoice);
                                    break;
                                case 1:
                                    getString(R.string.LblText_DocType_Payment);
                                    break;
                                case 3:
                                    getString(R.string.LblText_DocType_SalesReturn);
                                    break;
                                case 4:
                                    getString(R.string.LblText_DocType_DebitNotes);
                                    break;
                                case 5:
                                    getString(R.string.LblText_DocType_CreditNotes);
                                    break;
                            }
                        }
                        dataRecord.checked = false;
                        invoices.add(dataRecord);
                    } while (cursor.moveToNext());
                }
                // Closed here once all rows are copied; onCreate closes it instead when it returns
                // before this method runs.
                cursor.close();
            }
            setInvoiceAdapter(invoices);
        } catch (Exception ex) {
            AppLogger.logException("loadInvoiceData", ex, "CollectionsActivity", true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Request codes 1 (cash and MMT) and 2 (cheque) run the same steps. They spread the payment
     * entries by the FIFO or checked-row method, rebind the adapter, clear both modes if no entry
     * is positive, and hide the balance label in on-account mode. Code 3, from the summary screen,
     * reloads the task list index and closes this screen. Any other result only clears the modes
     * when nothing positive was recorded.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if ((requestCode == 2) && (resultCode == RESULT_OK)) {
                if (fifoSelected) {
                    applyPaymentsToPendingInvoices();
                }
                else {
                    applyPaymentsToInvoices();
                }

                // The filtered list is shown when it is in use, so the display stays within the
                // current search.
                ArrayList<AgingRecord> dataSource = filteredInvoices.size() > 0 ? filteredInvoices : invoices;
                setInvoiceAdapter(dataSource);
                // With no positive amount left, both mode flags are cleared, so the next payment
                // asks for a mode again when the dialog's settings apply.
                if (!hasPaymentAmount()) {
                    onAccount = false;
                    fifoSelected = false;
                }
                if (onAccount) {
                    balanceText.setVisibility(View.GONE);
                }
            } else if ((requestCode == 1) && (resultCode == RESULT_OK)) {
                if (fifoSelected) {
                    applyPaymentsToPendingInvoices();
                }
                else {
                    applyPaymentsToInvoices();
                }

                ArrayList<AgingRecord> dataSource = filteredInvoices.size() > 0 ? filteredInvoices : invoices;
                setInvoiceAdapter(dataSource);
                if (!hasPaymentAmount()) {
                    onAccount = false;
                    fifoSelected = false;
                }
                if (onAccount) {
                    balanceText.setVisibility(View.GONE);
                }
            } else if ((requestCode == 3) && (resultCode == RESULT_OK)) {
                new TaskQueryHelper(CollectionsActivity.this);
                TaskQueryHelper.loadTaskListIndex();
                CollectionsActivity.this.finish();
            } else {
                if (!hasPaymentAmount()) {
                    onAccount = false;
                    fifoSelected = false;
                }
            }
            // Each handled result writes CurrentAppModule as 8, the same value onCreate stores.
            AppPreferences.writeIntPreference("CurrentAppModule", 8);
        } catch (Exception ex) {
            AppLogger.logException("onActivityResult", ex, "CollectionsActivity", true);
        }
    }
	
    /**
     * Creates a new single-column vertical StaggeredGridLayoutManager and a new CollectionsAdapter
     * on every call. Callers switch between invoices and filteredInvoices by passing the list to
     * show.
     */
    public final void setInvoiceAdapter(ArrayList<AgingRecord> dataSource) {
        try {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            collectionList.setLayoutManager(layoutManager);
            adapter = new CollectionsAdapter(this, dataSource);
            collectionList.setAdapter(adapter);
        } catch (Exception ex) {
            AppLogger.logException("setAdapter", ex, "CollectionsActivity", true);
        }
    }

    /**
     * Reads the allocation and overdue flags and builds the toolbar, passing 25, the id handled as
     * the allocate action. It then initialises the views and stops early when hasNoPendingInvoices
     * has shown its prompt. Otherwise it loads the rows, attaches the search handlers and sets the
     * starting labels.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Both extras default to false when absent, which opens an ordinary collection.
            allocationMode = getIntent().getBooleanExtra("ALLOCATION" ,false);
            overdueOnly = getIntent().getBooleanExtra("OVERDUE",false);
            final ArrayList<Integer> topMenuItems = new ArrayList<>();
            try {
                topMenuItems.add(44);
                topMenuItems.add(45);
                // Menu item 78 (MMT) is offered only when param303 is 1, as the summary's MMT tab.
                if (RouteSettings.param303 == 1)
                    topMenuItems.add(78);
            } catch (Exception ex) {
                AppLogger.logException("initOptionMenuItems", ex, "BaseNavigation", true);
            }
            setActionBar(topMenuItems, getResources().getString(R.string.LblText_Collection), 0, 25);

            initializeViews();
            // On an early return, the cursor is closed here because loadInvoices, which normally
            // closes it, is skipped. In that case the search handlers and labels are never set up.
            if (hasNoPendingInvoices()) {
                if (cursor != null)
                    cursor.close();
                return;
            }
            loadInvoices();
            try {
                // Both handlers receive this activity and are attached only after the rows are
                // loaded.
                searchEdit.addTextChangedListener(new CollectionsSearchWatcher(this));
                clearTextButton.setOnClickListener(new CollectionsClearListener(this));
            } catch (Exception ex) {
                AppLogger.logException("setEventHandlerSearch", ex, "CollectionsActivity", true);
            }
            // maxLength caps the number of characters the keypad accepts per entry.
            maxLength = 10;
            // Right after loading, no row is checked and both mode flags are clear, so
            // getTotalBalanceAmount sums nothing and the label shows a formatted 0.
            balanceText.setText(CommonUtils.formatDouble(getTotalBalanceAmount()));
            paidText.setText("0");
            SyncState.getInstance();
            // loadInvoices has already bound the adapter; this binds it again only when rows
            // exist.
            if (invoices.size() > 0) {
                setInvoiceAdapter(invoices);
            }
            currentActivityName = "CollectionsActivity";
            AppPreferences.writeIntPreference("CurrentAppModule", 8);
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "CollectionsActivity", true);
        }
    }

    /**
     * The first back press while the keypad is visible hides it, commits the edited row as
     * btnKeyPadOk does, and restores fullscreen. Otherwise an exit confirmation opens, and its
     * wording and button labels depend on AppConfig.collectionDone. Other keys and repeated back
     * events return false.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keypadLayout != null && keypadLayout.getVisibility() == View.VISIBLE) {
                AppLogger.trace("onKeyDown - keypadLayout hide", "CollectionsActivity", 4, "NAV", false);
                keypadLayout.setVisibility(View.GONE);
                // The row is committed only when keyPadIndex is set; keyPadIndex is then
                // cleared.
                if (keyPadIndex >= 0) {
                    // The order matters. recalculateInvoice sets the edited row's checked state
                    // and amount. updateRemainingInvoiceBalance then reads those to rebalance the
                    // other rows. updateReturnsBalance last sums the rebalanced amounts for the
                    // label.
                    recalculateInvoice(keyPadInvoices.get(keyPadIndex), keyPadIndex);
                    updateRemainingInvoiceBalance(keyPadIndex);
                    updateReturnsBalance();
                    keyPadIndex = -1;
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                return true;
            }
            // With collectionDone at 1, the buttons read Yes and No; otherwise OK and Cancel. The
            // listeners decide what each button does.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.LblText_Exit));
            builder.setMessage(getString(AppConfig.collectionDone == 1 ? R.string.Msg_CollectionDone
                    : R.string.Msg_DoUWantGoBack)).setCancelable(false)
                    .setPositiveButton(getString(AppConfig.collectionDone == 1 ? R.string.Msg_Yes
                    : R.string.LblText_Ok), new BackYesClickListener(this))
                    .setNegativeButton(getString(AppConfig.collectionDone == 1 ? R.string.Msg_No
                    : R.string.Msg_Cancel), new BackNoClickListener());
            builder.create().show();
            return true;
        }
        return false;
    }

    /**
     * Drops the last character of the row's amount text, falling back to "0" when none remain.
     * Example: "125" becomes "12" and "5" becomes "0". The text goes to the row's view, the row
     * and the keypad display, then the rows are rebalanced. An empty amountText or a keyPadIndex
     * of -1 throws, and the error is only logged.
     */
    @Override
    public void btnKeyPadBackSpace(View view) {
        try {
            // Payment entries are discarded first, as in onValueChanged.
            payments.clear();
            AgingRecord agingRecord = keyPadInvoices.get(keyPadIndex);
            String backSpace = agingRecord.amountText;
            String newRemain = backSpace.substring(0, backSpace.length() - 1);
            if (newRemain.length() == 0) {
                newRemain = "0";
            }
            // The row's amount view is found by the id keyPadIndex. If no view has that id,
            // findViewById returns null, setText throws, and the catch logs it.
            TextView clickedView = findViewById(keyPadIndex);
            clickedView.setText(newRemain);
            agingRecord.amountText = newRemain;
            agingRecord.enteredAmount = CommonUtils.stringToDouble(newRemain);
            setDisplayValue(agingRecord.amountText);
            updateRemainingInvoiceBalance(keyPadIndex);
            updateReturnsBalance();
        } catch (Exception ex) {
            AppLogger.logException("btnKeyPadBackSpace", ex, "CollectionsActivity", true);
        }
    }

    /**
     * The base handler runs first. The edited row is then committed the same way the back key does
     * it, and keyPadIndex is cleared so a second OK changes nothing.
     */
    @Override
    public void btnKeyPadOk(View view) {
        try {
            super.btnKeyPadOk(view);

            if (keypadLayout != null) {
                keypadLayout.getVisibility();
            }

            if (keyPadIndex >= 0) {
                AgingRecord agingRecord;
                agingRecord = keyPadInvoices.get(keyPadIndex);
                recalculateInvoice(agingRecord, keyPadIndex);
                updateRemainingInvoiceBalance(keyPadIndex);
                updateReturnsBalance();
                keyPadIndex = -1;
            }
        } catch (Exception ex) {
            AppLogger.logException("btnKeyPadOk", ex, "CollectionsActivity", true);
        }
    }

    /**
     * Sets a keyed row's paid and balance values from its entered amount, rounded to
     * SessionLoader.amountDecimals. With param202 at 2 the per-row values are left untouched here,
     * and updateRemainingInvoiceBalance sets them instead.
     */
    public final void recalculateInvoice(AgingRecord agingRecord, int keyPadIndex) {
        try {
            // entering an amount on a non-invoice row resets every other return/payment row
            for (int j = 0; j < keyPadInvoices.size(); j++) {
                if(!(keyPadInvoices.get(keyPadIndex).documentType  == 2)) {
                    if((j != keyPadIndex) && (keyPadInvoices.get(j).documentType  == 3 ||
                            keyPadInvoices.get(j).documentType  == 1)) {
                        keyPadInvoices.get(j).enteredAmount = 0;
                        keyPadInvoices.get(j).checked = false;
                        keyPadInvoices.get(j).balanceAmount = keyPadInvoices.get(j).originalBalance;
                        keyPadInvoices.get(j).amountText = "0";
                        keyPadInvoices.get(j).paidAmount = keyPadInvoices.get(j).alreadyPaid;
                    }
                }
            }

            if (RouteSettings.param202 != 2) {
                double paymentAmount = CommonUtils.getRoundedValue(agingRecord.enteredAmount, SessionLoader.amountDecimals);

                double invoiceBalanceAmount;
                // A negative balance is rounded on its absolute value and then negated back, so
                // negative and positive balances are rounded on the same magnitude.
                if(agingRecord.originalBalance < 0) {
                    invoiceBalanceAmount = CommonUtils.getRoundedValue((agingRecord.originalBalance * -1), SessionLoader.amountDecimals);
                    invoiceBalanceAmount = invoiceBalanceAmount * -1;
                }
                else
                    invoiceBalanceAmount = CommonUtils.getRoundedValue(agingRecord.originalBalance, SessionLoader.amountDecimals);

                // An amount above the balance changes nothing, and the row keeps its previous
                // values. Zero unchecks the row and restores its loaded balance and paid amount.
                // Example: balance 200, alreadyPaid 50, keyed 80 give paid 130, balance 120, and
                // the row checked.
                if (paymentAmount != 0) {
                    if (paymentAmount <= invoiceBalanceAmount) {
                        agingRecord.paidAmount = agingRecord.alreadyPaid + paymentAmount;
                        agingRecord.balanceAmount = invoiceBalanceAmount - paymentAmount;
                        agingRecord.amountText = CommonUtils.formatDoubleDecimals(paymentAmount);
                        agingRecord.checked = true;
                    }
                } else {
                    agingRecord.checked = false;
                    agingRecord.balanceAmount = agingRecord.originalBalance;
                    agingRecord.amountText = "0";
                    agingRecord.paidAmount = agingRecord.alreadyPaid;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("setBalCalculation", ex, "CollectionsActivity", true);
        }
    }

    /**
     * Acts only in allocation mode. The balance label shows how much of the checked documentType 1
     * or 3 amount is left after the checked documentType 2 amounts, floored at 0. Only the last
     * checked 1 or 3 row counts, since returnsAmt is assigned rather than added. Example: return
     * keyed -150 and invoices keyed 100 and 20 show 30.
     */
    public final void updateReturnsBalance() {
        try {
            // Reset before the mode check, so outside allocation mode invoiceAmount is 0 after any
            // keypad commit.
            invoiceAmount = 0;
            if (allocationMode) {
                double returnsAmt = 0;
                double balance = 0;
                for (AgingRecord agingRecord : keyPadInvoices) {
                    if (agingRecord.documentType == 3 ||
                            agingRecord.documentType == 1 ) {
                        if (agingRecord.checked) {
                            returnsAmt = (agingRecord.enteredAmount) * -1;
                        }
                    }
                    else if (agingRecord.documentType == 2) {
                        if (agingRecord.checked) {
                            invoiceAmount = invoiceAmount + agingRecord.enteredAmount;
                        }
                    }
                }
                balance = returnsAmt - invoiceAmount;
                balance = (balance < 0) ? 0 : balance;
                balanceText.setText(CommonUtils.formatDouble(balance));
            }
        } catch (Exception ex) {
            AppLogger.logException("distributeReturnsToInvoice", ex, "CollectionsActivity", true);
        }
    }

    /**
     * Acts only in allocation mode. It takes the checked documentType 1 or 3 row's open and keyed
     * amounts, negated, and the keyed sum of checked documentType 2 rows, then spreads the return
     * across the invoice rows. Nothing happens when that keyed amount is zero. With param202 at 2
     * each invoice is capped at what remains of the return; otherwise balances are recomputed
     * walking the list in order.
     */
    public final void updateRemainingInvoiceBalance(int position) {
        try {
            if (!allocationMode)
                return;

            boolean usedStatus = false;
            double invoiceAmount = 0;
            double balanceAmount = 0;
            double paymentTotal = 0;
            for (AgingRecord object : keyPadInvoices) {
                if (object.documentType == 3 ||
                        object.documentType == 1) {
                    if (object.checked) {
                        // Both values are negated, so negative stored figures become positive
                        // amounts. Example: total -300, alreadyPaid 0 and keyed -300 give 300 and
                        // 300. If several such rows are checked, the last one wins.
                        invoiceAmount = (object.totalInvoiceAmount - object.alreadyPaid) * -1;
                        paymentTotal = object.enteredAmount * -1;
                    }
                }
                else if (object.documentType == 2) {
                    if (object.checked) {
                        balanceAmount = balanceAmount + object.enteredAmount;
                    }
                }
            }
            if (paymentTotal != 0) {
                // Each checked invoice row takes at most what remains of the open amount. Example:
                // open 300 and checked invoice rows keyed 200 then 150. The first keeps 200,
                // leaving 100. The second is cut to 100 with balance 50, and any later checked row
                // is unchecked and zeroed. Unchecked invoice rows are zeroed as well.
                if (RouteSettings.param202 == 2) {
                    double totAmt = 0.0;
                    double diff = 0.0;
                    double balAmt = 0.0;
                    for (AgingRecord object : keyPadInvoices) {
                        if (object.documentType == 2) {
                            if (object.checked) {
                                if (invoiceAmount > 0) {
                                    double enteredAmt = object.enteredAmount;
                                    if (invoiceAmount >= enteredAmt) {
                                        diff = invoiceAmount - enteredAmt;
                                        if(diff > 0 )
                                            balAmt = object.originalBalance - enteredAmt;

                                        invoiceAmount = enteredAmt;
                                    } else {
                                        diff = invoiceAmount - enteredAmt;
                                        if (diff < 0) {
                                            balAmt = diff * -1;
                                        }
                                    }
                                    object.balanceAmount = balAmt;
                                    object.enteredAmount = invoiceAmount;
                                    object.amountText = CommonUtils.formatDoubleDecimals(invoiceAmount);
                                    totAmt = invoiceAmount;
                                    usedStatus = true;
                                    invoiceAmount = diff;
                                } else {
                                    object.checked = false;
                                    object.balanceAmount = 0;
                                    object.enteredAmount = 0;
                                    object.amountText = CommonUtils.formatDoubleDecimals(0);
                                    usedStatus = true;
                                }
                            } else {
                                object.balanceAmount = 0;
                                object.enteredAmount = 0;
                                object.amountText = CommonUtils.formatDoubleDecimals(0);
                            }
                        }
                    }
                    // When the return was not used up, the checked 1 or 3 row takes the keyed
                    // invoice sum, or the last applied amount when that sum is 0, and keeps the
                    // leftover as balance. Otherwise it takes its own totalInvoiceAmount with
                    // balance 0. Unchecked 1 or 3 rows return to their loaded balance.
                    if (usedStatus) {
                        for (AgingRecord object : keyPadInvoices) {
                            if (object.documentType == 3 ||
                                    object.documentType == 1) {
                                if (object.checked) {
                                    if (diff > 0) {
                                        object.balanceAmount = diff;
                                        object.enteredAmount = balanceAmount != 0 ? balanceAmount : totAmt;
                                        object.amountText = CommonUtils.formatDoubleDecimals(balanceAmount != 0 ? balanceAmount : totAmt);
                                    } else {
                                        object.balanceAmount = 0;
                                        object.enteredAmount = object.totalInvoiceAmount;
                                        object.amountText = CommonUtils.formatDoubleDecimals(object.enteredAmount);
                                    }
                                } else {
                                    object.balanceAmount = object.originalBalance;
                                    object.enteredAmount = 0;
                                    object.amountText = CommonUtils.formatDoubleDecimals(0);
                                }
                            }
                        }
                    }
                }

                else {
                    // Walks the rows in order, subtracting each checked invoice row's keyed amount
                    // from paymentTotal. Once the remainder has gone negative, that row and every
                    // later checked invoice row get their loaded balance back. The edited row is
                    // handled by the first branch only when it is itself documentType 2.
                    for (int j = 0; j < keyPadInvoices.size(); j++) {
                        if (j == position && keyPadInvoices.get(position).documentType == 2)  {
                            if (keyPadInvoices.get(j).checked) {
                                if (paymentTotal < 0) {
                                    usedStatus = true;
                                }
                                if (usedStatus) {
                                    keyPadInvoices.get(j).balanceAmount = keyPadInvoices.get(j).originalBalance;
                                } else {
                                    // Example: totalInvoiceAmount 500, alreadyPaid 100 and 300 of
                                    // return left give a balance of 500 - 400 = 100.
                                    if (keyPadInvoices.get(j).totalInvoiceAmount > paymentTotal) {
                                        balanceAmount = paymentTotal + keyPadInvoices.get(j).alreadyPaid;
                                        balanceAmount = keyPadInvoices.get(j).totalInvoiceAmount - balanceAmount;
                                        keyPadInvoices.get(j).balanceAmount = balanceAmount;
                                    } else {
                                        balanceAmount = paymentTotal - keyPadInvoices.get(j).enteredAmount;
                                        if (balanceAmount < 0)
                                            balanceAmount = balanceAmount * -1;
                                        if (keyPadInvoices.get(j).enteredAmount > paymentTotal) {
                                            keyPadInvoices.get(j).balanceAmount = balanceAmount;
                                        } else {
                                            keyPadInvoices.get(j).balanceAmount = 0;
                                        }
                                    }
                                }
                                paymentTotal = paymentTotal - keyPadInvoices.get(j).enteredAmount;
                            }
                        } else if ((j != position) && keyPadInvoices.get(j).documentType == 2) {
                            if (keyPadInvoices.get(j).checked) {
                                if (paymentTotal < 0) {
                                    usedStatus = true;
                                }
                                if (usedStatus) {
                                    keyPadInvoices.get(j).balanceAmount = keyPadInvoices.get(j).originalBalance;
                                } else {
                                    // The balance is the distance between the remaining return and
                                    // the loaded balance when the keyed amount reaches the
                                    // remainder, else 0. Example: remainder 100, loaded 250, keyed
                                    // 150 give balance 150.
                                    balanceAmount = paymentTotal - keyPadInvoices.get(j).originalBalance;
                                    if (balanceAmount < 0)
                                        balanceAmount = balanceAmount * -1;
                                    if (keyPadInvoices.get(j).enteredAmount >= paymentTotal && !usedStatus)
                                        keyPadInvoices.get(j).balanceAmount = balanceAmount;
                                    else
                                        keyPadInvoices.get(j).balanceAmount = 0;
                                }
                                paymentTotal = paymentTotal - keyPadInvoices.get(j).enteredAmount;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("setRemaingInvoiceBal", ex, "CollectionsActivity", true);
        }
    }
    /**
     * Handles keypad text for the edited row. An amount above the row's rounded loaded balance is
     * replaced by that balance with a warning, so 95 typed on a balance of 80 becomes 80. The
     * text, numeric amount and paid amount are then stored and shown. Checked state and balance
     * wait for recalculateInvoice on OK or back. Null text changes nothing.
     */
    @Override
    public final void onValueChanged(String text) {
        try {
            AppLogger.trace("setValue - " + text,  "CollectionsActivity", 2, "NAV", false);

            AgingRecord agingRecord = keyPadInvoices.get(keyPadIndex);
            if (text != null) {
                double amount = CommonUtils.stringToDouble(text);
                double invoiceBalanceAmount = CommonUtils.getRoundedValue(agingRecord.originalBalance, SessionLoader.amountDecimals);
                if (amount > invoiceBalanceAmount) {
                    Toast.makeText(this, getString(R.string.Msg_GreaterThanCollectionAmount), Toast.LENGTH_SHORT).show();
                    text = CommonUtils.formatDoubleDecimals(invoiceBalanceAmount);
                }
                agingRecord.amountText = text;
                agingRecord.enteredAmount = CommonUtils.stringToDouble(text);
                agingRecord.paidAmount = agingRecord.alreadyPaid + agingRecord.enteredAmount;
                setDisplayValue(agingRecord.amountText);
                replaceOnNextDigit = false;
                TextView clickedView = findViewById(keyPadIndex);
                clickedView.setText(text);
                payments.clear();
            }
        }
        catch (Exception ex) {
            AppLogger.logException("setValue", ex, "CollectionsActivity", true);
        }
    }

    /**
     * Moves the edit to the previous row only when that row is not documentType 1 or 3, and never
     * above row 0. The display is reset to 0 even when the index stays, and the current row is not
     * committed.
     */
    public void onBtnKeyPadUp(View view) {
        try {
            if (keyPadIndex > 0) {
                if (!(keyPadInvoices.get(keyPadIndex - 1).documentType  == 3 ||
                        keyPadInvoices.get(keyPadIndex - 1).documentType  == 1)) {
                    keyPadIndex = keyPadIndex - 1;
                }
            }
            setDisplayValue("0");
        } catch (Exception ex) {
            AppLogger.logException("onBtnKeyPadUp", ex, "CollectionsActivity", true);
        }
    }

    /**
     * Asks for confirmation, then opens the summary screen with request code 3. It passes INVOICE
     * false, the allocation flag and invoiceAmount as last set by updateReturnsBalance. The
     * positive button disables itself before starting the screen. When request code 3 comes back
     * with RESULT_OK, onActivityResult closes this activity.
     */
    public final void showAllocationConfirm(final boolean allocation) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Msg_Prompt));
        builder.setMessage(getString(R.string.Msg_DoUWantToContinue))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                    @Override
                    public void handleClick(DialogInterface dialog, int id) {
                        AppLogger.trace("Do you want to continue - Yes clicked",  "CollectionsActivity", 3, "NAV", false);
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                        Intent intent = new Intent(CollectionsActivity.this, CollectionSummaryActivity.class);
                        int firstTabIndex = CollectionSummaryActivity.firstTabIndex;
                        intent.putExtra("INVOICE",false);
                        intent.putExtra("ALLOCATION", allocation );
                        intent.putExtra("INVOICE_AMOUNT",invoiceAmount);
                        startActivityForResult(intent, 3);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.Msg_Cancel), new NoClickListener());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
