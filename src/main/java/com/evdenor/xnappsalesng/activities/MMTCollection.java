/*
 * Edits a single payment entry, an amount plus a reference number, in the shared static list
 * CollectionsActivity.payments. It either updates the entry of type 3 that is already in the list
 * or appends a new one. onCreate reads the payment type and the open balance from the intent, then
 * initialize finds any existing entry, computeTotalAmount picks the starting amount, and the
 * fields are filled. The amount is typed on an in-screen keypad provided by the base class instead
 * of the soft keyboard. The toolbar item calls btnAdd, which validates the input, writes the list
 * through updateEntry, and finishes with RESULT_OK.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;
import app.sales.SessionLoader;

import app.util.CommonUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class MMTCollection extends BaseNavigationActivity {
    /** Id of the field the keypad writes into. */
    public int selectedViewId;
    /**
     * Set only when initialize completes without an exception.
     */
    public boolean isInitialized;


    final static String LOG_SOURCE = "MMTCollectionActivity";

    /**
     * Working amount: computeTotalAmount sets it when the screen loads, and updateEntry reparses
     * it from the field just before saving.
     */
    public double amount;
    /**
     * Stays true unless initialize finds a payment of type 3, and decides whether saving appends
     * or updates.
     */
    public boolean isNewEntry;
    public String referenceNo;
    /**
     * Defaults to 3, then is replaced by the PAYMENT_TYPE_CODE extra (default 3) in onCreate.
     */
    public int paymentTypeCode;
    public double totalBalance = 0;
    /**
     * One-shot flag: the first computeTotalAmount call loads from the payments list, and later
     * calls read the input fields instead.
     */
    public boolean fetched = true;

    public EditText amountInput;
    public TextView balanceText;
    public LinearLayout balanceLayout;

    /**
     * Amount already held by the existing entry, added to the balance because saving replaces that
     * amount; with a balance of 100 and an existing 30, the screen shows 130 and accepts up to
     * 130.
     */
    public double pendingTotal = 0;

    /**
     * Holds a new entry only while addNewEntry builds it, and is null again afterward.
     */
    public CollectionsActivity.PaymentEntry _pendingEntry;

    /**
     * -1 means no existing entry was found.
     */
    public int selectedIndex;
    public EditText referenceInput;

    public MMTCollection() {
        isNewEntry = true;
        referenceNo = "";
        paymentTypeCode = 3;
        totalBalance = 0;
        fetched = true;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_mmt_collections;
    }

    public final void initialize() {

        try {
            keypadLayout = ((LinearLayout) findViewById(R.id.linKeypad));

            // The keypad stays hidden until the amount field is touched.
            keypadLayout.setVisibility(View.GONE);
            amount = 0.0;
            amountInput = (EditText) findViewById(R.id.etAmount);
            referenceInput = (EditText) findViewById(R.id.etReferenceNo);
            balanceText = (TextView) findViewById(R.id.tvBalAmount);
            balanceLayout = (LinearLayout) findViewById(R.id.llBal);
            selectedIndex = -1;


            // Rounds the balance to the session's decimal count; computeTotalAmount below then
            // replaces the amount.
            amount = totalBalance = CommonUtils.roundDecimal(totalBalance, SessionLoader.amountDecimals);
            try {
                // The loop has no break, so when several entries have type 3 the last one is
                // edited; it matches type 3 regardless of paymentTypeCode.
                for (int j = 0; j < CollectionsActivity.payments.size(); j++)
                    if (CollectionsActivity.payments.get(j).type == 3) {
                        isNewEntry = false;
                        selectedIndex = j;
                    }

            } catch (Exception ex) {
                AppLogger.logException("getRTCCDData", ex, LOG_SOURCE, true);

            }

            // Must run after selectedIndex is set, because on this first call it reads the
            // selected entry.
            computeTotalAmount();
            // In on-account mode the balance and amount start blank and the stored reference is
            // not filled in.
            if (CollectionsActivity.onAccount) {
                balanceText.setText("");
                amountInput.setText("");
            } else {

                balanceText.setText(CommonUtils.formatDouble(totalBalance + pendingTotal));
                amountInput.setText(CommonUtils.formatNumber(amount, SessionLoader.amountDecimals));
                referenceInput.setText(referenceNo);
            }
            selectedViewId = amountInput.getId();
            valueInput = amountInput;
            amountInput.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Runs on every touch event, so touching the field again discards the typed
                    // amount; returning true consumes the touch, which is why focus is requested
                    // and the soft keyboard hidden by hand.
                    amountInput.setText("0");
                    valueInput = (EditText) v;
                    valueInput.setSelection(valueInput.getText().length());
                    selectedViewId = amountInput.getId();
                    keypadLayout.setVisibility(View.VISIBLE);
                    floatingButton.setVisibility(View.GONE);
                    balanceLayout.setVisibility(View.GONE);

                    amountInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);

                    return true;
                }
            });
            amountInput
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Leaving the field hides the keypad and brings back the floating
                            // button and the balance row.
                            if (!hasFocus) {
                                keypadLayout.setVisibility(View.GONE);
                                floatingButton
                                        .setVisibility(View.VISIBLE);
                                balanceLayout.setVisibility(View.VISIBLE);
                            }

                        }
                    });

            referenceInput.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keypadLayout.setVisibility(View.GONE);
                    referenceInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(referenceInput, 1);
                    // Returning false lets the EditText handle the touch normally, so the
                    // reference is typed on the soft keyboard.
                    return false;
                }
            });
            isInitialized = true;

        } catch (Exception e) {
            AppLogger.logException("initialize", e, LOG_SOURCE, true);
        }
    }

    public final void updateEntry() {

        try {
            AppLogger.trace("updateRTCCD  mmt collection screen", LOG_SOURCE, 4, "NAV", false);
            // Parsed with the configured default locale; if the text cannot be parsed, the
            // exception is logged and nothing is saved.
            amount = NumberFormat.getInstance(new Locale(AppConfig.defaultLocale))
                    .parse(amountInput.getText().toString()).doubleValue();
            if (isNewEntry) {
                addNewEntry();
            } else {
                updateExistingEntry();
            }

        } catch (Exception ex) {
            AppLogger.logException("updateRTCCD", ex, LOG_SOURCE, true);
        }
    }

    public final void updateExistingEntry() {
        try {
            // selectedIndex comes from initialize, so this edits the entry that was found there.
            CollectionsActivity.payments.get(selectedIndex).amount = amount;
            CollectionsActivity.payments.get(selectedIndex).referenceNo = referenceInput.getText().toString();

        } catch (Exception ex) {
            AppLogger.logException("setEditCustomerData", ex, LOG_SOURCE, true);
        }
    }

    public final void addNewEntry() {
        try {
            AppLogger.trace("setNewRTCCDData in  mmt collection screen", LOG_SOURCE, 4, "NAV", false);

            // A zero or negative amount adds nothing, although btnAdd still finishes with
            // RESULT_OK.
            if (amount > 0) {
                new CollectionsActivity();
                _pendingEntry = new CollectionsActivity.PaymentEntry();
                _pendingEntry.type = paymentTypeCode;
                _pendingEntry.referenceNo = referenceInput.getText().toString();
                _pendingEntry.bankName = "";
                _pendingEntry.chequeNo = "";
                _pendingEntry.chequeDate = "";

                // Only type 3 gets the payment code 'M'; other types keep whatever default
                // PaymentEntry has.
                if (paymentTypeCode == 3) {
                    _pendingEntry.paymentCode = 'M';
                }

                _pendingEntry.updateIndicator = 0;
                _pendingEntry.amount = amount;
                _pendingEntry.remarks = "";
                CollectionsActivity.payments.add( _pendingEntry);

                _pendingEntry = null;
            }

        } catch (Exception ex) {
            AppLogger.logException("setNewRTCCDData", ex, LOG_SOURCE, true);
        }

    }

    public final void computeTotalAmount() {
        try {
            // On the first call, a positive amount in the existing entry is reloaded along with
            // its reference and becomes pendingTotal; otherwise the full balance is offered.
            // Example: balance 100 with no existing entry gives amount 100 and pendingTotal 0.
            amount = 0;
            if (fetched) {
                fetched = false;

                if (CollectionsActivity.payments.size() > 0
                        && selectedIndex >= 0) {
                    if (CollectionsActivity.payments.get(selectedIndex).amount > 0) {
                        amount = CollectionsActivity.payments.get(selectedIndex).amount;
                        referenceNo = CollectionsActivity.payments.get(selectedIndex).referenceNo;
                        pendingTotal = amount;
                    } else {
                        amount = totalBalance;
                    }

                } else {
                    pendingTotal = 0;
                    amount = totalBalance;
                }

            } else {
                amount = NumberFormat.getInstance(new Locale(AppConfig.defaultLocale))
                        .parse(amountInput.getText().toString()).doubleValue();
                referenceNo = String.valueOf(referenceInput.getText());
            }

        } catch (Exception ex) {
            AppLogger.logException("setTotalAmount", ex, LOG_SOURCE, true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int menuItemId){
        try {
            switch (menuItemId) {
                // 25 is the same value passed to setActionBar in onCreate.
                case 25:
                    btnAdd();
                    break;
                default:
                    super.onToolbarMenuItemSelected(menuItemId);
                    break;
            }

        } catch (Exception ex) {
            AppLogger.logException("onToolBarMenuItemSelected", ex, LOG_SOURCE,
                    true);
        }
    }
    @Override
    public void btnKeyPadOk(View v) {
        // Restores the views that were hidden when the keypad opened, before the base class
        // handles the OK press.
        floatingButton.setVisibility(View.VISIBLE);
        balanceLayout.setVisibility(View.VISIBLE);
        super.btnKeyPadOk(v);
    }

    @Override
    public final void onValueChanged(String value) {
        try {
            // selectedViewId is set only to the amount field's id in this class, so keypad input
            // always goes there.
            EditText editText = (EditText) findViewById(selectedViewId);
            editText.setText(value);
            editText.setSelection(editText.getText().length());
        } catch (Exception ex) {
            AppLogger.logException("setValue", ex, LOG_SOURCE, true);
        }
    }

    public final void btnAdd() {

        try {
            AppLogger.trace("btnAdd MMT collection screen", LOG_SOURCE, 4, "NAV", false);
            NumberFormat format = NumberFormat.getInstance(new Locale(AppConfig.defaultLocale));
            // If parsing fails, the value stays 0, which passes the balance check; an empty field
            // is then rejected by the check further down.
            Double mmtAmtPaid = 0.0;
            try {
                mmtAmtPaid = format.parse(amountInput.getText().toString()).doubleValue();
            } catch (Exception e) {
                AppLogger.logException("btnAdd - parse amount", e, LOG_SOURCE, true);
            }

            // Rejects amounts above the balance plus the existing entry's amount; with 100 and 30,
            // 131 is refused and 130 is accepted.
            if (mmtAmtPaid > totalBalance + pendingTotal) {
                AppLogger.trace("TotalAmt " + pendingTotal + "is greater than TotalBalanceAmountMMT " + totalBalance + " mmt collection screen", LOG_SOURCE, 4, "NAV", false);
                Toast.makeText(
                        this,
                        getString(R.string.Msg_AmtGreaterBalAmt),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (referenceInput.getText().toString().equalsIgnoreCase("")) {

                Toast.makeText(
                        this,
                        getString(R.string.Msg_MMTReferenceNo),
                        Toast.LENGTH_SHORT).show();

                return;
            }
            if (amountInput.getText().toString().equalsIgnoreCase("")) {

                Toast.makeText(this,
                        getString(R.string.Msg_AmtNotEmpty),
                        Toast.LENGTH_SHORT).show();

                return;
            }
            // Validation has passed, so the list is written before the caller is told RESULT_OK.
            updateEntry();
            setResult(RESULT_OK, new Intent());
            finish();

        } catch (Exception ex) {
            AppLogger.logException("btnAdd", ex, LOG_SOURCE, true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            String title = getResources().getString(R.string.TitleText_MMTCollection);
            setActionBar(null, title, 0, 25);
            // If the intent has no extras, getExtras() is null and this throws; the exception is
            // logged and initialize never runs.
            paymentTypeCode = getIntent().getExtras().getInt("PAYMENT_TYPE_CODE", 3);
            totalBalance = getIntent().getDoubleExtra("TotalBalanceAmount", 0);
            // Runs after the balance is read, because initialize rounds totalBalance and shows it.
            initialize();

        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, LOG_SOURCE, true);
        }
    }

}
