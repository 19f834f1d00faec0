/*
 * Records one cheque payment and stores it in the shared CollectionsActivity.payments list, either
 * as a new type-2 entry or by overwriting the entry being edited. onCreate calls initViews, which
 * reads the balances from the intent and fills the bank and branch spinners from
 * DbCommon.getReasons(28) and getReasons(29). When the intent carries ChequeEditState 1,
 * loadChequeForEdit then finds the matching cheque and fills the form. Saving goes btnAdd, then
 * validateInput, then optional prompts comparing the amount with the balance, then
 * finishWithCheque. That last step checks the date window and duplicates, calls addNewCheque or
 * updateEditedCheque, and finishes with RESULT_OK.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.sales.AppSettings;
import core.AppSettings2;
import app.sales.CollectionsDb;
import app.sales.CustomerRepository;
import app.sales.RouteSettings;

import app.db2.DbCommon;

import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Form state lives in public fields shared by the view setup, the edit loader, the dialog
 * callbacks and the save path, so the order in which those run matters.
 */
public class ChequeCollectionActivity extends BaseNavigationActivity {
    public EditText remarksField;
    public EditText chequeNoField;
    public EditText amountField;
    public Button dateButton;
    public EditText bankNameField;
    public EditText branchNameField;
    public TextView balanceText;
    public Button bankButton;
    public Button branchButton;
    public Spinner bankSpinner;
    public Spinner branchSpinner;

    public ArrayList<BankItem> bankList = new ArrayList<>();
    public ArrayList<BankItem> branchList = new ArrayList<>();
    /**
     * Number of days after today a cheque may be dated and still be coded 'C'. Later dates are
     * coded 'P' and go through the post-dated checks in finishWithCheque. Copied from
     * AppSettings.chequeDays in initViews.
     */
    public int allowedDays;
    /**
     * Balance shown on screen: totalChecked when param201 is 2, otherwise totalBalance. It is
     * rounded to amountDecimals only after it is displayed.
     */
    public double balanceAmount;
    /**
     * Position in CollectionsActivity.payments of the cheque being edited, or -1 for a new cheque.
     * updateEditedCheque writes straight to this index.
     */
    public int editIndex;
    /**
     * 0 adds a new cheque and 1 edits an existing one. finishWithCheque switches on it and does
     * nothing for any other value.
     */
    public int editState;
    /**
     * Today's date as yyyy-MM-dd, fixed when the activity is created.
     * It is passed as "today" to every getDateDifference call.
     */
    public final String today = CommonUtils.formatCurrentDate("yyyy-MM-dd");
    /**
     * Id of the view that opened the date picker, so dateSetListener can find the button to label.
     */
    public int dateButtonId;
    public double totalBalance;
    /**
     * Ceiling that btnAdd compares the entered amount against. When editing with param201 other
     * than 2, the cheque's own amount is added back: a balance of 300 and a cheque of 200 give a
     * limit of 500.
     */
    public double balanceLimit;
    /**
     * Built by addNewCheque and set back to null once it is stored in the payments list.
     */
    public CollectionsActivity.PaymentEntry currentEntry;
    /**
     * Set by dateSetListener or copied from the edited entry. Every date-window check in this
     * class compares it with today.
     */
    public String chequeDate;
    /**
     * Number of the cheque being edited, from the intent. finishWithCheque compares the typed
     * number with it to tell whether the number was changed.
     */
    public int chequeNumber;
    /**
     * Read from the intent only when param201 is 2, where it replaces totalBalance and locks the
     * amount.
     */
    public double totalPaid = 0.00;
    /**
     * Read only when param201 is 2, where it becomes the displayed balance and the balance limit.
     */
    public double totalChecked = 0.00;
    /**
     * Document path returned by ImageViewer for request 14. Only addNewCheque attaches it, and
     * only when it is non-empty.
     */
    public String pdfPath = "";
    /**
     * Bank captured when Add is pressed, kept in a field so the Yes callbacks of the prompts can
     * pass it to finishWithCheque after btnAdd has returned.
     */
    public String selectedBank = "";

    public final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // Below logic is for getting the selected date in 2 digit format
            String selectedMonth;
            // monthOfYear is 0-based, so the test is < 9: index 8 becomes "09" while index 9
            // becomes "10". The day is 1-based, so its test is <= 9, turning 7 into "07".
            if (monthOfYear < 9)
                selectedMonth = "0" + (String.valueOf(monthOfYear + 1));
            else
                selectedMonth = String.valueOf(monthOfYear + 1);

            String selectedDay;
            if (dayOfMonth <= 9)
                selectedDay = "0" + (String.valueOf(dayOfMonth));
            else
                selectedDay = String.valueOf(dayOfMonth);

            // Result is not used
            Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
            // The button is found through the id saved by getDateDialog, so any button wired to
            // getDateDialog gets the chosen date.
            Button btnDate = findViewById(dateButtonId);
            btnDate.setText(selectedDay + "/" + selectedMonth + "/" + year);
            // chequeDate is kept as yyyy-MM-dd to match today for getDateDifference; the
            // button shows dd/MM/yyyy only for display.
            chequeDate = year + "-" + selectedMonth + "-" + selectedDay;
        }
    };

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_cheque_collections;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Item 65 is handled in onToolbarMenuItemSelected, where it opens ImageViewer to attach a
        // document.
        ArrayList<Integer> optionMenuItems = new ArrayList<Integer>();
        try {
            optionMenuItems.add(65);
        } catch (Exception ex) {
            AppLogger.logException("initOptionMenuItems", ex, "BaseNavigation", true);
        }

        this.setActionBar(optionMenuItems, getResources().getString(R.string.TitleText_ChequeCollection), 0, 25);

        try {
            // The result starts as cancelled so that backing out, or any failure before saving,
            // reports no change. Only finishWithCheque replaces it with RESULT_OK.
            setResult(RESULT_CANCELED, new Intent());
            // initViews has to run before loadChequeForEdit, because the edit loader fills widgets
            // and spinners found there and adjusts the balanceLimit set there.
            initViews();
            editState = getIntent().getIntExtra("ChequeEditState", 0);
            if (editState == 1) {
                chequeNumber = getIntent().getIntExtra("ChequeNumber", 0);
                loadChequeForEdit(chequeNumber);
            }
            AppPreferences.writeStringPreference("current_screen", "ChequeCollectionActivity");

        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "ChequeCollectionActivity", true);
        }
    }

    /**
     * Binds the widgets and derives the amounts. When param201 is 2, totalBalance is replaced by
     * the rounded totalPaid, the amount field is locked to it, and the shown balance becomes
     * totalChecked. Any exception is logged and leaves the remaining setup undone.
     */
    public final void initViews() {
        try {
            allowedDays = AppSettings.chequeDays;
            editIndex = -1;
            totalBalance = getIntent().getDoubleExtra("TotalBalanceAmount", 0.00);
            if(RouteSettings.param201 == 2)
            {
                totalPaid = getIntent().getDoubleExtra("TotalPaidAmount", 0.00);
                totalChecked = getIntent().getDoubleExtra("TotalCheckedAmount", 0.00);
                totalPaid = CommonUtils.roundDecimal(totalPaid, app.sales.SessionLoader.amountDecimals);
                totalChecked = CommonUtils.roundDecimal(totalChecked, app.sales.SessionLoader.amountDecimals);

                totalBalance = totalPaid;
            }
            remarksField = findViewById(R.id.etRemarksData);

            chequeNoField = findViewById(R.id.etChequeNoData);

            amountField = findViewById(R.id.etAmountData);

            dateButton = findViewById(R.id.btnDate);

            bankNameField = findViewById(R.id.etBank);

            branchNameField = findViewById(R.id.etBranch);

            //balance amount
            balanceText = findViewById(R.id.tvBalAmount);

            TextView balanceAmountLabel = findViewById(R.id.textView2);

            // btnAdd skips every balance comparison for on-account collections, so the balance and
            // its label are hidden there.
            if (CollectionsActivity.onAccount) {
                balanceText.setVisibility(View.INVISIBLE);
                balanceAmountLabel.setVisibility(View.INVISIBLE);
            }

            //If param201 is 2 the user may not edit the amount; it is set from the total paid amount
            if (RouteSettings.param201 == 2 && !CollectionsActivity.onAccount) {
                // Turning off focus, touch focus and long-press blocks typing and pasting, so the
                // total filled in below cannot be changed.
                amountField.setFocusable(false);
                amountField.setFocusableInTouchMode(false); // user touches widget on phone with touch screen
                amountField.setLongClickable(false);
                amountField.setText(CommonUtils.formatDouble(totalBalance));
            }

            // With param270 at 0 the amount starts at the full balance, so the user only has to
            // confirm it.
            if (RouteSettings.param270 == 0 && !CollectionsActivity.onAccount) {
                amountField.setText(CommonUtils.formatDouble(totalBalance));
            }

            bankButton = findViewById(R.id.btnSpinnerBank);
            branchButton = findViewById(R.id.btnSpinnerBranch);


            // Reason type 28 supplies the banks and type 29 the branches; both are read in the
            // same way.
            loadBankAndBranchData(DbCommon.getReasons(28), DbCommon.getReasons(29));

            if (RouteSettings.param201 == 2) {
                balanceAmount = totalChecked;
            } else {
                balanceAmount = totalBalance;
            }
            // The unrounded value is displayed, then stored rounded, so btnAdd compares against a
            // value with the same decimals as the rounded entered amount.
            balanceText.setText(CommonUtils.formatDouble(balanceAmount));
            balanceAmount = CommonUtils.roundDecimal(balanceAmount, app.sales.SessionLoader.amountDecimals);
            balanceLimit = balanceAmount;

            if (RouteSettings.param304 == 1 && RouteSettings.param270 == 0 && !CollectionsActivity.onAccount)
                amountField.setText(CommonUtils.formatDouble(totalBalance));

            // With no cheque-number format set, input is capped at 13 characters. Otherwise
            // validateInput requires the length to match the format exactly.
            if (AppSettings.chequeNoFormat.length() == 0) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(13);
                chequeNoField.setFilters(filterArray);
            }

        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, "ChequeCollectionActivity", true);
        }
    }

    /**
     * Each cursor row gives an integer id from column 0 and a display name from column 3. The
     * adapter and the list are filled in the same order, so a spinner position also indexes
     * bankList or branchList. An empty cursor hides the picker button and shows a free-text field,
     * and later code reads whichever one is visible.
     */
    public final void loadBankAndBranchData(Cursor bankCursor, Cursor branchCursor) {
        try {
            //set data to spinner
            bankSpinner = findViewById(R.id.spinnerBank);
            bankList = new ArrayList<>();
            ArrayAdapter<String> bankAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (bankCursor.moveToFirst()) {
                do {
                    BankItem bank = new BankItem();
                    // Non-numeric text in column 0 throws NumberFormatException. The outer catch
                    // logs it, and the remaining bank and branch setup is skipped.
                    bank.bankId = Integer.valueOf(bankCursor.getString(0));
                    bank.bankName = bankCursor.getString(3);
                    bankAdapter.add(bankCursor.getString(3));
                    bankList.add(bank);
                }
                while (bankCursor.moveToNext());
                bankCursor.close();
            }

            // With no banks the picker button is hidden, and updateEditedCheque, addNewCheque and
            // btnAdd read the typed bank name instead.
            if (bankList.size() == 0) {
                bankButton.setVisibility(View.GONE);
                bankNameField.setVisibility(View.VISIBLE);
            } else {
                bankSpinner.setAdapter(bankAdapter);

                // Copies the spinner's current text onto the button, which serves as the visible
                // picker and opens the spinner through spinnerBankClick.
                bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // On selecting a spinner item
                        int selectedId = bankList.get(bankSpinner.getSelectedItemPosition()).bankId;

                        Button btn = findViewById(R.id.btnSpinnerBank);
                        btn.setText(bankSpinner.getItemAtPosition(position).toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
            //set data to spinner
            branchSpinner = findViewById(R.id.spinnerBranch);
            branchList = new ArrayList<>();
            ArrayAdapter<String> branchAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (branchCursor.moveToFirst()) {
                do {
                    BankItem branch = new BankItem();
                    branch.bankId = Integer.valueOf(branchCursor.getString(0));
                    branch.bankName = branchCursor.getString(3);
                    branchAdapter.add(branchCursor.getString(3));
                    branchList.add(branch);
                }
                while (branchCursor.moveToNext());
                branchCursor.close();
            }

            // No branches means the typed branch name is used when saving.
            if (branchList.size() == 0) {
                branchButton.setVisibility(View.GONE);
                branchNameField.setVisibility(View.VISIBLE);
            } else {
                branchSpinner.setAdapter(branchAdapter);

                // Keeps the branch button's text in step with the spinner, as for banks.
                branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // On selecting a spinner item
                        int selectedId = branchList.get(branchSpinner.getSelectedItemPosition()).bankId;

                        Button btn = findViewById(R.id.btnSpinnerBranch);
                        btn.setText(branchSpinner.getItemAtPosition(position).toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

        } catch (Exception ex) {
            AppLogger.logException("loadBankData", ex, "ChequeCollectionActivity", true);
        }
    }

    /**
     * Scans the payments for a type-2 entry whose referenceNo parses to chequeNumber and fills the
     * form from the first match. A non-numeric referenceNo met before the match throws, and the
     * catch ends the scan. With no match, editIndex stays -1.
     */
    public final void loadChequeForEdit(int chequeNumber) {
        try {
            for (int index = 0; index < CollectionsActivity.payments.size(); index++) {
                CollectionsActivity.PaymentEntry entry = CollectionsActivity.payments.get(index);
                if (entry.type == 2) {
                    if (Integer.valueOf(entry.referenceNo) == chequeNumber) {
                        editIndex = index;
                        remarksField.setText(entry.remarks);
                        chequeNoField.setText(String.valueOf(chequeNumber));
                        amountField.setText(CommonUtils.formatDouble(entry.amount));
                        // In the locked param201 mode the limit stays at the displayed balance.
                        // Otherwise the cheque's own amount is added back, since saving will
                        // replace it rather than add to it.
                        if (RouteSettings.param201 == 2) {
                            balanceLimit = balanceAmount;
                        } else {
                            balanceLimit = balanceAmount + entry.amount;
                        }

                        // A stored name that is not among the spinner items is put into the
                        // free-text field instead.
                        int bankPos = getBankNamePosition(entry.bankName);
                        if (bankPos != -1) {
                            bankSpinner.setSelection(bankPos);
                        } else {
                            bankNameField.setText(entry.bankName);
                        }

                        int branchPos = getBranchNamePosition(entry.branchName);
                        if (branchPos != -1) {
                            branchSpinner.setSelection(branchPos);
                        } else {
                            branchNameField.setText(entry.branchName);
                        }

                        dateButton.setText(entry.chequeDate);
                        chequeDate = entry.chequeDate;

                        editState = 1;

                        break;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("loadChequeDetails", ex, "ChequeCollectionActivity", true);
        }
    }

    /**
     * Duplicate test against cheques already collected in this session. Numbers are compared as
     * longs, so "00123" matches "123", while bank names must match exactly, case included. A
     * number that does not parse is logged, and the method returns false.
     */
    public static boolean chequeExistsInList(String chequeNo, String bankName){
        try {
            for (int index = 0; index < CollectionsActivity.payments.size(); index++) {
                CollectionsActivity.PaymentEntry entry = CollectionsActivity.payments.get(index);
                if (entry.type == 2) {
                    if (Long.parseLong(entry.referenceNo) == Long.parseLong(chequeNo) && entry.bankName.equals(bankName)) {
                        return true;
                    }
                }
            }
        }
        catch (Exception ex) {
            AppLogger.logException("chequeNoExists", ex, "ChequeCollectionActivity", true);
        }
        return false;
    }


    /**
     * Returns the first index whose name equals bankName, or -1 if none does. The index matches
     * the spinner position because both were filled together.
     */
    private int getBankNamePosition(String bankName) {
        int Position = -1;
        try {
            for (int index = 0; index < bankList.size(); index++) {
                if (bankList.get(index).bankName.equals(bankName)) {
                    Position = index;
                    break;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getBankNamePosition", ex, "ChequeCollectionActivity", true);
        }

        return Position;
    }

    /**
     * Same search over branchList, which also holds BankItem objects.
     */
    private int getBranchNamePosition(String branchName) {
        int Position = -1;
        try {
            for (int index = 0; index < branchList.size(); index++) {
                if (branchList.get(index).bankName.equals(branchName)) {
                    Position = index;
                    break;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getBranchNamePosition", ex, "ChequeCollectionActivity", true);
        }
        return Position;
    }

    /**
     * Overwrites the entry at editIndex in place. Bank and branch come from the spinner when its
     * button is visible, otherwise from the text field. Commas are stripped from the amount, so
     * "1,250.50" becomes 1250.5. If editIndex is still -1, the list lookup throws and the catch
     * only logs it.
     */
    public final void updateEditedCheque() {
        try {
            CollectionsActivity.payments.get(editIndex).referenceNo = chequeNoField.getText().toString();
            CollectionsActivity.payments.get(editIndex).chequeDate = chequeDate;
            if (bankButton.getVisibility() == View.VISIBLE)
                CollectionsActivity.payments.get(editIndex).bankName = bankSpinner.getSelectedItem().toString();
            else
                CollectionsActivity.payments.get(editIndex).bankName = bankNameField.getText().toString();
            if (branchButton.getVisibility() == View.VISIBLE)
                CollectionsActivity.payments.get(editIndex).branchName = branchSpinner.getSelectedItem().toString();
            else
                CollectionsActivity.payments.get(editIndex).branchName = branchNameField.getText().toString();
            CollectionsActivity.payments.get(editIndex).amount = Double.valueOf(amountField.getText().toString().replace(",",""));
            CollectionsActivity.payments.get(editIndex).remarks = CommonUtils.replaceInvalidChars(remarksField.getText().toString());

            // The code is 'P' when the cheque date is more than allowedDays after today. For
            // example, with allowedDays 3, a cheque dated 5 days ahead gets 'P' and one dated 3
            // days ahead gets 'C'.
            if (CommonUtils.getDateDifference(chequeDate, today) > allowedDays)
                CollectionsActivity.payments.get(editIndex).paymentCode = 'P';
            else
                CollectionsActivity.payments.get(editIndex).paymentCode = 'C';


        } catch (Exception ex) {
            AppLogger.logException("setEditCustomerData", ex, "ChequeCollectionActivity", true);
        }
    }

    /**
     * Builds a new type-2 entry from the form, using the same bank, branch, amount and 'P'/'C'
     * rules as updateEditedCheque, and stores it with updateIndicator 0.
     */
    public final void addNewCheque() {
        try {
            // Instance is not used
            new CollectionsActivity();
            currentEntry = new CollectionsActivity.PaymentEntry();
            currentEntry.type = 2;
            currentEntry.referenceNo = chequeNoField.getText().toString();
            currentEntry.chequeDate = chequeDate;

            if (bankButton.getVisibility() == View.VISIBLE)
                currentEntry.bankName = bankSpinner.getSelectedItem().toString();
            else
                currentEntry.bankName = bankNameField.getText().toString();

            if (branchButton.getVisibility() == View.VISIBLE)
                currentEntry.branchName = branchSpinner.getSelectedItem().toString();
            else
                currentEntry.branchName = branchNameField.getText().toString();

            if (CommonUtils.getDateDifference(chequeDate, today) > allowedDays)
                currentEntry.paymentCode = 'P';
            else
                currentEntry.paymentCode = 'C';

            currentEntry.updateIndicator = 0;
            currentEntry.amount = Double.valueOf(amountField.getText().toString().replace(",", ""));
            currentEntry.remarks = CommonUtils.replaceInvalidChars(remarksField.getText().toString());

            // A document path is attached only when ImageViewer returned one.
            if (!(pdfPath == null || pdfPath.isEmpty()))
                currentEntry.refDocumentPath = pdfPath;

            // In param201 mode 2 the list is cleared first, so this cheque becomes the only
            // payment.
            if (RouteSettings.param201 != 2){
                CollectionsActivity.payments.add(currentEntry);
            }
            else{
                CollectionsActivity.payments.clear();
                CollectionsActivity.payments.add(currentEntry);
            }
            currentEntry = null;
        } catch (Exception ex) {
            AppLogger.logException("setNewRTCCDData", ex, "ChequeCollectionActivity", true);
        }
    }

    /**
     * Linked to the date button, it remembers which view opened the picker and asks the activity
     * to show a dialog keyed by that view's id.
     */
    public void getDateDialog(View view) {
        dateButtonId = view.getId();
        showDialog(view.getId());
    }

    /**
     * Ignores the id and returns a date picker that opens on the current date. Activity.showDialog
     * caches the created dialog per id, so later openings reuse it.
     */
    @Override
    public final Dialog onCreateDialog(int id) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(ChequeCollectionActivity.this, dateSetListener, year, month, day);
    }

    /**
     * Shows a toast and returns false at the first failing check. An exception thrown during the
     * checks is logged, and the method then returns true.
     */
    public final boolean validateInput() {
        try {
            // Empty text is rejected here. Text that will not parse becomes 0 below and is
            // rejected by the positive-amount check.
            if (amountField.getText().toString().equals("") && !amountField.getText().toString().equals("0")) {
                Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_AmtNotEmpty), Toast.LENGTH_SHORT).show();
                return false;
            }

            double amount = 0.0;
            try {
                amount = Double.valueOf(amountField.getText().toString().replace(",", ""));
            } catch (Exception exc) {
                amount = 0.0;
            }

            if (amount <= 0.0) {
                Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_CollectAmtShouldNotZero), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (chequeNoField.getText().toString().equals("")) {
                Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_ChqNoNotEmpty), Toast.LENGTH_SHORT).show();
                return false;
            }

            // Checks the button label, which is blank until a date is picked or loaded for
            // editing.
            if (dateButton.getText().toString().equals("")) {
                Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_ChqDateNotEmpty), Toast.LENGTH_SHORT).show();
                return false;
            }

            // Fails only when all four bank and branch sources are empty, so one filled source is
            // enough.
            if (bankSpinner.getSelectedItem() == null && branchSpinner.getSelectedItem() == null && bankNameField.getText().toString().equals("") && branchNameField.getText().toString().equals("")) {
                Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_BankNotEmpty), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (AppSettings.remarksMandatory == 1) {
                if (TextUtils.isEmpty(remarksField.getText().toString())) {
                    Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_CollectRemarkMandetory), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // A cheque dated before today is rejected outright when previousDateLimit is 0 or
            // less. Otherwise the days back must not exceed the limit: a limit of 7 accepts 7 days
            // back and rejects 8.
            if (CommonUtils.getDateDifference(chequeDate, today) < 0) {
                if (AppSettings.previousDateLimit <= 0) {
                    Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_NotAllowPreviousDate), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (CommonUtils.getDateDifference(today, chequeDate) > AppSettings.previousDateLimit) {
                    Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_NotAllowPreviousDate), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // The format string is used only for its length, compared with the trimmed number.
            if (AppSettings.chequeNoFormat.length() != 0) {
                if (chequeNoField.getText().toString().trim().length() != AppSettings.chequeNoFormat.length()) {
                    Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_ChequeNoFormatNotMatch), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("validateData", ex, "ChequeCollectionActivity", true);
        }
        return true;
    }

    /**
     * After validation, on-account collections go straight to finishWithCheque. Otherwise the
     * rounded amount is compared with balanceLimit. Above the limit, a prompt is shown when
     * param300 is 1, otherwise a toast and no save. An equal amount saves at once. Below the
     * limit, a prompt is shown. Prompt paths return here and save only from the Yes callback.
     */
    public void btnAdd(View view) {
        try {
            if (validateInput()) {
                if (bankButton.getVisibility() == View.VISIBLE)
                    selectedBank = bankSpinner.getSelectedItem().toString();
                else
                    selectedBank = bankNameField.getText().toString();

                if (!CollectionsActivity.onAccount) {
                    // Commas are removed and the amount is rounded to amountDecimals before
                    // comparison, matching how balanceLimit was rounded in initViews.
                    double enteredAmount = CommonUtils.stringToDouble(amountField.getText().toString().replace(",", ""));
                    enteredAmount = CommonUtils.getRoundedValue(enteredAmount, app.sales.SessionLoader.amountDecimals);
                    if (enteredAmount == 0) {
                        amountField.setText(CommonUtils.formatDouble(enteredAmount));
                        Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_CollectAmtShouldNotZero), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // For example, with a limit of 500, an entry of 600 goes to the confirm or
                    // reject branch and an entry of 450 goes to the less-than prompt.
                    if (enteredAmount > balanceLimit) {
                        if (RouteSettings.param300 == 1) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt));
                            alertDialogBuilder
                                    .setMessage(getString(R.string.Msg_AmtGreaterBalAmt) + "." + getString(R.string.Msg_DoUWantToContinue))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            finishWithCheque(selectedBank);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.Msg_No), new DismissDialogListener());

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            return;
                        } else if (RouteSettings.param270 == 1 && CollectionsActivity.onAccount) {
                            //No Alert save entry.
                        } else {
                            Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_AmtGreaterBalAmt), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (enteredAmount == balanceLimit) {
                        //Amount is equal to balance amount, no prompt.
                    } else {
                        if (amountField.getText().toString().length() != 0) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setTitle(getString(R.string.Msg_Prompt));
                            alertDialogBuilder
                                    .setMessage(getString(R.string.Msg_AmtLessBalAmt) + "." + getString(R.string.Msg_DoUWantToContinue))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            finishWithCheque(selectedBank);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.Msg_No), new DismissAmountDialogListener());

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            return;
                        }
                    }
                }

                // Reached for on-account collections, for an amount equal to the limit, and for
                // the on-account case inside the greater-than branch.
                finishWithCheque(selectedBank);
            }
        } catch (Exception ex) {
            AppLogger.logException("btnAdd", ex, "ChequeCollectionActivity", true);
        }
    }

    /**
     * A cheque dated more than allowedDays ahead is refused when salesMode and param301 are both
     * 0. It is also refused when customerParameter101 or currentDateCheque is 0. After that,
     * duplicate checks depend on editState, and the activity finishes only when the cheque is
     * stored.
     */
    public final void finishWithCheque(String bankName)
    {
        try
        {
            if (CommonUtils.getDateDifference(chequeDate, today) > allowedDays) {
                if (CustomerRepository.salesMode == 0 && RouteSettings.param301 == 0) {
                    Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_CurrentDateChq), Toast.LENGTH_SHORT).show();
                    return;
                } else if (CustomerRepository.customerParameter101 == 0 || AppSettings.currentDateCheque == 0) {
                    Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_CurrentDateChq), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            CollectionsDb db = new CollectionsDb(ChequeCollectionActivity.this);
            switch (editState) {
                case 0:
                    // A new cheque is rejected if the same number and bank already exist in
                    // CollectionsDb or in the session list.
                    if (!db.checkCcdExists(chequeNoField.getText().toString(), bankName)) {
                        if(chequeExistsInList(chequeNoField.getText().toString(), bankName)) {
                            Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_ChequeNoExists), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            addNewCheque();
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                    } else {
                        Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_ChequeNoExists), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // When editing, duplicates are checked only if the number text differs from
                    // the original chequeNumber. Keeping the same number therefore passes, even
                    // though the list still holds the entry being edited.
                    if ((!String.valueOf(this.chequeNumber).equals(chequeNoField.getText().toString()) && chequeExistsInList(chequeNoField.getText().toString(), bankName)) || (!String.valueOf(this.chequeNumber).equals(chequeNoField.getText().toString()) && db.checkCcdExists(chequeNoField.getText().toString(), bankName))) {
                        Toast.makeText(ChequeCollectionActivity.this, getString(R.string.Msg_ChequeNoExists), Toast.LENGTH_SHORT).show();
                    } else {
                        // RESULT_OK replaces the cancelled result set in onCreate, telling the
                        // caller that the payments list changed.
                        updateEditedCheque();
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception ex) {
            AppLogger.logException("checkChequeDetails", ex, getClass().getSimpleName(), true);
        }
    }

    /**
     * Opens the bank spinner's dropdown from its picker button. The choice comes back through the
     * selection listener set in loadBankAndBranchData.
     */
    public void spinnerBankClick(View view) {
        bankSpinner.performClick();
    }

    /**
     * Opens the branch spinner's dropdown in the same way.
     */
    public void spinnerBranchClick(View view) {
        branchSpinner.performClick();
    }



    /**
     * Request 14 is the ImageViewer launched from menu item 65. On RESULT_OK the returned path is
     * kept in pdfPath for addNewCheque.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            AppLogger.trace("OnActivityResult req:" + requestCode + ",res:" + resultCode, getClass().getSimpleName(), 4, "NAV", false);
            if (requestCode == 14) {
                if (resultCode == RESULT_OK) {
                    String resultList = data.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_PDF");
                    pdfPath = resultList;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onActivityResult", ex, getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Item 65 attaches a document through ImageViewer, and item 25 saves by calling btnAdd with a
     * null view, which btnAdd never reads. Any other id goes to the base class.
     */
    @Override
    public final void onToolbarMenuItemSelected(int id) {
        switch (id) {
            case 65:
                try {
                    Intent imageActivity = new Intent(this, ImageViewer.class);
                    startActivityForResult(imageActivity, 14);
                } catch (Exception ex) {
                    AppLogger.logException("Add Documents Click : ", ex, getClass().getSimpleName(), true);
                }
                break;
            case 25:
                try {
                    AppLogger.trace("fab:: setOnClickListener", "CollectionsActivity", 2, "TRACE", false);
                    btnAdd(null);
                } catch (Exception ex) {
                    AppLogger.logException("setEventHandlers", ex, "CollectionsActivity", true);
                }
                break;
            default:
                super.onToolbarMenuItemSelected(id);
        }
    }

    /**
     * Used for both banks and branches: the id comes from cursor column 0 and the name from column
     * 3.
     */
    public final class BankItem {
        public Integer bankId;
        public String bankName;
    }
}
