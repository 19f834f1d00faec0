/*
 * Lets the user enter a cash collection either as one typed amount or as counts per denomination,
 * shows the running total beside the balance, and on save writes it as a type 1 entry into
 * CollectionsActivity.payments. onCreate reads the balance extras, then initialize draws the
 * screen and seeds the totals. Entered values arrive through onValueChanged, which recomputes
 * collectedAmount via calculateTotalAmount. Toolbar item 25 checks that total against
 * balanceAmount, may ask for confirmation, then saveAndFinish creates or updates the entry and
 * finishes with RESULT_OK. Counts and values live in static arrays of CollectionsActivity, so they
 * outlive this screen unless reset.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.evdenor.xnappsalesng.khz.R;

import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;

import app.sales.AppConfig;
import app.sales.SessionLoader;
import app.sales.RouteSettings;

import java.text.DecimalFormat;

import app.ui2.DenominationAdapter;

public class CashCollectionActivity extends BaseNavigationActivity {
    /** Id of the field the keypad writes into. */
    public int focusedViewId;
    public int keypadTextSize;
    /** True once the entry screen has been filled. */
    public boolean initialized;
    /**
     * Face value of each denomination row; index i lines up with
     * CollectionsActivity.denominationCounts[i] and denominationValues[i], and its length bounds
     * both loops over those arrays.
     */
    public static double[] denominations;
    /**
     * Both patterns give two fixed decimals, so 5 shows as 5.00 and 7.5 as 7.50.
     */
    public final DecimalFormat totalFormat = new DecimalFormat("0.00");
    public final DecimalFormat displayFormat = new DecimalFormat("0.00");
    /**
     * Index in CollectionsActivity.payments of the existing cash entry being edited; -1 when there
     * is none.
     */
    public int selectedIndex;
    /**
     * Limit the entered total is compared against on save: the passed-in balance plus any amount
     * already stored in the edited entry, or the checked amount when RouteSettings.param201 is 2.
     */
    public double balanceAmount;
    /**
     * Balance from the intent, rounded to SessionLoader.amountDecimals in onCreate.
     */
    public double totalBalance = 0;
    public EditText amountEditText;
    public TextView totalAmountView;
    public EditText remarksEditText;
    public RecyclerView denominationList;

    /**
     * Total currently entered, from the typed amount or the denomination sum; this is the amount
     * that gets saved.
     */
    public double collectedAmount = 0;

    /**
     * From the CCDId extra, default 0; an existing cash entry is picked for editing only when it
     * is 0.
     */
    public int ccdId;

    /**
     * Cleared by loadRtccdData when payments already holds a type 1 entry; chooses between
     * createRtccdData and updateRtccdData.
     */
    public boolean isNewRecord = true;
    /**
     * While true, the next calculateTotalAmount call seeds the total from the stored entry instead
     * of reading the inputs.
     */
    public boolean isFirstLoad = true;
    /**
     * Row whose count is being entered; -1 means none, and counts entered then change nothing.
     */
    public int selectedDenomIndex = -1;
    /**
     * Id of the TextView showing the selected row's amount; rewritten after each count.
     */
    public int denominationAmountViewId;

    /**
     * Zeroes the shared count and value at each denomination index so the next entry starts from
     * nothing; a null or too-short array throws, which is logged rather than passed on.
     */
    public static void resetDenominations() {
        try {
            for (int i = 0; i < denominations.length; i++) {
                CollectionsActivity.denominationCounts[i] = 0;
                CollectionsActivity.denominationValues[i] = 0;
            }

        } catch (Exception ex) {
            AppLogger.logException("resetDenomination", ex, "CashCollectionActivity", true);
        }

    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_cash_collections;
    }

    /**
     * Scans payments for cash entries (type 1); finding one marks the screen as an edit. When
     * ccdId is 0, selectedIndex takes the index of the last such entry, so with cash at indexes 1
     * and 3 it becomes 3.
     */
    public final void loadRtccdData() {
        try {
            Intent intent = getIntent();
            ccdId = intent.getIntExtra("CCDId", 0);
            for (int i = 0; i < CollectionsActivity.payments.size(); i++) {
                if (CollectionsActivity.payments.get(i).type == 1) {
                    isNewRecord = false;
                    boolean onAccount = CollectionsActivity.onAccount;
                    if (ccdId == 0) {
                        selectedIndex = i;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getRTCCDData", ex, "CashCollectionActivity", true);
        }
    }

    /**
     * Binds the views and touch handlers, then seeds balance and total in one of two modes chosen
     * by RouteSettings.param201. Must run after onCreate has set totalBalance and collectedAmount,
     * which it displays.
     */
    public final void initialize() {
        try {

            keypadTextSize = 14;
            keypadLayout = findViewById(R.id.linKeypad);
            keypadLayout.setVisibility(View.GONE);
            // Reset before loadRtccdData so no entry is selected unless one is found.
            selectedIndex = -1;

            totalAmountView = findViewById(R.id.tvTotalAmountCash);
            TextView balanceAmountView = findViewById(R.id.tvAmountCash);
            LinearLayout titleLayout = findViewById(R.id.llTitle);

            if (CollectionsActivity.onAccount)
                titleLayout.setVisibility(View.GONE);

            amountEditText = findViewById(R.id.etAmount);
            amountEditText.requestFocus();
            remarksEditText = findViewById(R.id.etRemarks);
            denominationList = findViewById(R.id.rvDenomination);
            denominationList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            focusedViewId = amountEditText.getId();
            keypadLayout.setVisibility(View.VISIBLE);
            floatingButton.setVisibility(View.GONE);
            valueInput = amountEditText;
            // Touching the amount field routes keypad input to it and hides the system keyboard.
            // Returning true consumes the touch, so when param201 is 2 and the collection is not
            // on account the field cannot be edited at all.
            valueInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (RouteSettings.param201 != 2 || CollectionsActivity.onAccount) {
                        valueInput = (EditText) view;
                        valueInput.setSelection(valueInput.getText().length());
                        focusedViewId = amountEditText.getId();
                        keypadLayout.setVisibility(View.VISIBLE);
                        floatingButton.setVisibility(View.GONE);
                        amountEditText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    return true;
                }
            });
            // Remarks use the system keyboard (flag 1 is SHOW_IMPLICIT) instead of the keypad;
            // returning false lets the field handle the touch as usual.
            remarksEditText.setOnTouchListener((view, motionEvent) -> {
                keypadLayout.setVisibility(View.GONE);
                remarksEditText.requestFocus();
                floatingButton.setVisibility(View.VISIBLE);
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(remarksEditText, 1);

                return false;
            });

            try {
                balanceAmountView.setText(displayFormat.format(totalBalance));
                // One span with orientation 1 (VERTICAL), so rows stack as a plain list.
                StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, 1);
                denominationList.setLayoutManager(gridLayoutManager);
                DenominationAdapter adaptor = new DenominationAdapter(this, CollectionsActivity.denominations);
                denominationList.setAdapter(adaptor);
                // In this mode the totals come straight from the intent. loadRtccdData is not
                // called, so isNewRecord stays true and saving adds a new entry.
                if (RouteSettings.param201 == 2) {
                    if (!CollectionsActivity.onAccount) {
                        amountEditText.setFocusable(false);
                        amountEditText.setFocusableInTouchMode(false);

                    }
                    amountEditText.setText(CommonUtils.formatDouble(collectedAmount));
                    totalAmountView.setText(CommonUtils.formatDouble(collectedAmount));
                    balanceAmountView.setText(displayFormat.format(totalBalance));
                    keypadLayout.setVisibility(View.GONE);
                    findViewById(R.id.llTitle).setVisibility(View.GONE);
                    // No stored amount is added back here, so the limit equals the checked amount.
                    balanceAmount = totalBalance;
                    // Cleared so later calculateTotalAmount calls read the inputs.
                    isFirstLoad = false;
                } else {
                    if (RouteSettings.param302 == 0)
                        findViewById(R.id.llTitle).setVisibility(View.GONE);

                    // Must precede calculateTotalAmount so selectedIndex is set; on this first
                    // call the total is taken from the stored entry.
                    loadRtccdData();
                    calculateTotalAmount(false);

                    // The stored amount is added back because saving replaces it: a balance of 100
                    // with 30 already stored shows and allows 130.
                    balanceAmountView.setText(CommonUtils.formatDouble(collectedAmount + totalBalance));
                    balanceAmount = CommonUtils.getRoundedValue(totalBalance + collectedAmount, SessionLoader.amountDecimals);
                }
                // Prefills the full balance; string concatenation uses Double.toString, so 100
                // shows as 100.0.
                if (RouteSettings.param304 == 1 && RouteSettings.param270 == 0 && !CollectionsActivity.onAccount) {
                    amountEditText.setText(totalBalance + "");
                    collectedAmount = totalBalance;
                }
                totalAmountView.setText(totalFormat.format(collectedAmount));

                initialized = true;
            } catch (Exception ex) {
                AppLogger.logException("initialize", ex, "CashCollectionActivity", true);
            }
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, "CashCollectionActivity", true);
        }
    }

    /**
     * Overwrites amount (narrowed to float) and remarks of the entry at selectedIndex. An index
     * outside the list throws, which is logged, and the caller still finishes the screen.
     */
    public final void updateRtccdData() {
        try {
            CollectionsActivity.payments.get(selectedIndex).amount = (float) collectedAmount;
            CollectionsActivity.payments.get(selectedIndex).remarks = remarksEditText.getText().toString();

        } catch (Exception ex) {
            AppLogger.logException("setEditRTCCDData", ex, "CashCollectionActivity", true);
        }
    }

    /**
     * Builds a cash entry (type 1, payment code 'D', empty bank and cheque fields, sequence 0)
     * from the entered amount and cleaned remarks, and appends it to payments.
     */
    public final void createRtccdData() {
        try {
            new CollectionsActivity();
            CollectionsActivity.PaymentEntry paymentEntry = new CollectionsActivity.PaymentEntry();

            // Build the cash payment entry
            paymentEntry.type = 1;
            paymentEntry.bankCode = "";
            paymentEntry.chequeNo = "";
            paymentEntry.chequeDate = "";
            paymentEntry.bankName = "";
            paymentEntry.paymentCode = 'D';
            paymentEntry.sequence = 0;
            paymentEntry.amount = (float) collectedAmount;
            paymentEntry.remarks = CommonUtils.replaceInvalidChars(remarksEditText.getText().toString());
            // When param201 is 2 the new cash entry replaces every existing payment instead of
            // joining them.
            if (RouteSettings.param201 == 2) {
                CollectionsActivity.payments.clear();
            }
            CollectionsActivity.payments.add(paymentEntry); // Add the payment entry in the collections transaction

        } catch (Exception ex) {
            AppLogger.logException("setNewRTCCDData", ex, "CashCollectionActivity", true);
        }
    }

    /**
     * Recomputes collectedAmount from scratch. The first call after setup takes the stored entry's
     * amount when selectedIndex points at one with a positive amount; later calls parse the amount
     * field when byAmount is true, otherwise add the denomination values, e.g. 2 × 50 plus 3 × 10
     * gives 100 + 30 = 130.
     */
    public final void calculateTotalAmount(boolean byAmount) {
        try {
            // Starting at 0 means a failed parse, such as an empty field throwing
            // NumberFormatException, leaves the total at 0 once the exception is logged.
            collectedAmount = 0;

            if (isFirstLoad) {
                isFirstLoad = false;

                if (CollectionsActivity.payments.size() > 0) {
                    if (selectedIndex >= 0) {
                        if (CollectionsActivity.payments.get(selectedIndex).amount > 0)
                            collectedAmount = CollectionsActivity.payments.get(selectedIndex).amount;
                    }
                    collectedAmount = collectedAmount - 0;
                }
            } else {
                if (byAmount)
                    collectedAmount = Double.valueOf(amountEditText.getText().toString());
                else {
                    for (int i = 0; i < denominations.length; i++) {
                        collectedAmount = collectedAmount + CollectionsActivity.denominationValues[i];
                    }
                }
                if (CollectionsActivity.onAccount) {

                    if (ccdId != 0) {
                        collectedAmount = collectedAmount + 0;
                    }
                }

            }
        } catch (Exception ex) {
            AppLogger.logException("setTotalAmount", ex, "CashCollectionActivity", true);
        }
    }


    @Override
    public final void onToolbarMenuItemSelected(final int btnId) {
        // Item 25 (also passed to setActionBar in onCreate) saves. The rounded total must be
        // positive; on account it is saved with no comparison. Otherwise, with balanceAmount 130:
        // 150 either asks for confirmation (param300 is 1) or is refused with a message, 100 asks
        // whether to continue with less, and 130 saves directly. Any other item goes to the base
        // class.
        if (btnId == 25) {
            try {

                AppLogger.trace("fab:: setOnClickListener", "CashCollectionActivity", 2, "TRACE", false);
                try {
                    // Rounded first so the comparisons with balanceAmount use the same precision.
                    collectedAmount = CommonUtils.getRoundedValue(collectedAmount, SessionLoader.amountDecimals);
                    if (collectedAmount > 0 && collectedAmount != 0) {
                        boolean onAccount = CollectionsActivity.onAccount;
                        if (!onAccount) {
                            if (collectedAmount > balanceAmount) {
                                if (RouteSettings.param300 == 1) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                                    alert.setTitle(getString(R.string.Msg_Prompt));
                                    alert.setMessage(getString(R.string.Msg_AmtGreaterBalAmt) + "." + getString(R.string.Msg_DoUWantToContinue)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // A confirmed overpayment saves without clearing the
                                            // denomination arrays.
                                            saveAndFinish(false);

                                        }
                                    }).setNegativeButton(getString(R.string.Msg_No),new DismissOnClickListener());
                                    AlertDialog alertDialog = alert.create();
                                    alertDialog.show();
                                } else {
                                    if (RouteSettings.param270 != 1 || !onAccount) {
                                        Toast.makeText(this, getString(R.string.Msg_AmtGreaterBalAmt), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    saveAndFinish(false);
                                }
                            } else if (collectedAmount != balanceAmount && amountEditText.getText().toString().length() != 0) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                                alert.setTitle(getString(R.string.Msg_Prompt));
                                alert.setMessage(getString(R.string.Msg_AmtLessBalAmt) + "." + getString(R.string.Msg_DoUWantToContinue)).setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // An accepted short payment saves and clears the
                                        // denomination arrays.
                                        saveAndFinish(true);

                                    }
                                }).setNegativeButton(getString(R.string.Msg_No),new DismissAmountClickListener());
                                AlertDialog alertDialog = alert.create();
                                alertDialog.show();
                            } else {
                                saveAndFinish(false);
                            }
                        } else {
                            // On-account collections are not checked against the balance.
                            saveAndFinish(true);
                        }
                    } else {
                        // A zero or negative total is written back to the field and refused.
                        amountEditText.setText(CommonUtils.formatDouble(collectedAmount));
                        Toast.makeText(this, getString(R.string.Msg_CollectAmtShouldNotZero), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    AppLogger.logException("btnAdd", ex, "CashCollectionActivity", true);
                }
            } catch (Exception ex) {
                AppLogger.logException("setEventHandlers", ex, "CashCollectionActivity", true);
            }
        } else {
            super.onToolbarMenuItemSelected(btnId);
        }
    }

    /**
     * Saves only when remarks are present or not required by AppConfig.remarkMandatory; otherwise
     * it shows a message and the screen stays open. It then creates or updates the payment entry,
     * returns RESULT_OK with an empty intent, clears the denomination arrays when reset is true,
     * and finishes.
     */
    public final void saveAndFinish(boolean reset) {
        boolean validated = true;
        if (AppConfig.remarkMandatory == 1) {
            if (TextUtils.isEmpty(remarksEditText.getText().toString())) {
                Toast.makeText(this, getString(R.string.Msg_CollectRemarkMandetory), Toast.LENGTH_SHORT).show();
                validated = false;
            }
        }
        if (validated) {
            try {
                if (isNewRecord)
                    createRtccdData();
                else
                    updateRtccdData();
            } catch (Exception ex) {
                AppLogger.logException("updateRTCCD", ex, "CashCollectionActivity", true);
            }
            Intent mIntent = new Intent();
            setResult(RESULT_OK, mIntent);
            if (reset) {
                resetDenominations();
            }
            finish();
        }
    }

    @Override
    public void btnKeyPadOk(View view) {
        // The floating button is hidden while the keypad is up and shown again when the keypad OK
        // button is pressed.
        floatingButton.setVisibility(View.VISIBLE);
        super.btnKeyPadOk(view);
    }

    /**
     * Writes the value into the field whose id is focusedViewId and updates the total. Typed
     * amount and denomination counts exclude each other: a positive amount clears all counts, and
     * a positive count sets the amount field to 0.
     */
    @Override
    public final void onValueChanged(String value) {
        try {
            EditText editText = findViewById(focusedViewId);

            if (editText != null) {
                editText.setText(value);
                editText.setSelection(editText.getText().length());
                if (focusedViewId == amountEditText.getId()) {
                    // An empty value counts as 0; zero or less sets the total to 0 without
                    // touching the counts.
                    double amount = !value.equals("") ? Double.valueOf(value) : 0;
                    if (amount > 0) {
                        resetDenominations();
                        calculateTotalAmount(true);
                        totalAmountView.setText(totalFormat.format(collectedAmount));
                    } else {
                        collectedAmount = 0;
                        totalAmountView.setText("0");
                    }

                } else {
                    // Count field: a non-number or empty value throws and is logged, and negative
                    // counts are ignored.
                    int count = Integer.valueOf(value);
                    if (count > 0 && selectedDenomIndex != -1) {
                        amountEditText.setText("0");
                        CollectionsActivity.denominationCounts[selectedDenomIndex] = count;
                        // Row value is face value times count, e.g. 20 × 4 = 80, before the sum is
                        // redone.
                        CollectionsActivity.denominationValues[selectedDenomIndex] = denominations[selectedDenomIndex] * count;
                        ((TextView) findViewById(denominationAmountViewId)).setText(CommonUtils.formatDouble(CollectionsActivity.denominationValues[selectedDenomIndex]));
                        calculateTotalAmount(false);
                        totalAmountView.setText(totalFormat.format(collectedAmount));
                    } else if (count == 0 && selectedDenomIndex != -1) {
                        // A count of 0 clears the row's value and recomputes the sum.
                        CollectionsActivity.denominationCounts[selectedDenomIndex] = count;
                        CollectionsActivity.denominationValues[selectedDenomIndex] = denominations[selectedDenomIndex] * count;
                        ((TextView) findViewById(denominationAmountViewId)).setText(CommonUtils.formatDouble(CollectionsActivity.denominationValues[selectedDenomIndex]));
                        calculateTotalAmount(false);
                        totalAmountView.setText(CommonUtils.formatDouble(collectedAmount));
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("setValue", ex, "CashCollectionActivity", true);

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setActionBar(null, getResources().getString(R.string.TitleText_Cash_Collection), 0, 25);

            // Missing extras default to 0; every amount is rounded to SessionLoader.amountDecimals
            // before use.
            Intent intent = getIntent();
            double balance = intent.getDoubleExtra("TotalBalanceAmount", 0);
            totalBalance = CommonUtils.roundDecimal(balance, SessionLoader.amountDecimals);
            // Here the paid amount becomes the starting total and the checked amount replaces the
            // balance.
            if (RouteSettings.param201 == 2) {
                double paidAmt = intent.getDoubleExtra("TotalPaidAmount", 0);
                double totalCheckedAmt = intent.getDoubleExtra("TotalCheckedAmount", 0);
                paidAmt = CommonUtils.roundDecimal(paidAmt, SessionLoader.amountDecimals);
                totalCheckedAmt = CommonUtils.roundDecimal(totalCheckedAmt, SessionLoader.amountDecimals);
                collectedAmount = paidAmt;
                totalBalance = totalCheckedAmt;

            }
            initialize();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "CashCollectionActivity", true);
        }
        // Runs even if the setup above threw, since it sits outside the try.
        registerInstanceReceiver("CashCollectionActivity");
    }

    /**
     * A first Back press closes the keypad if it is open; otherwise it clears the denomination
     * arrays and finishes without setting a result. Back is consumed in every case, repeats
     * included; other keys go to the base class.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (keypadLayout.getVisibility() == View.VISIBLE) {
                    keypadLayout.setVisibility(View.GONE);
                    floatingButton.setVisibility(View.VISIBLE);
                } else {

                    resetDenominations();
                    finish();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, "CashCollectionActivity", true);
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    @Override
    public final void onResume() {
        super.onResume();
    }

}
