/*
 * Provides an on-screen keypad for activities that extend this class: numeric keys edit the number
 * in valueInput, letter keys type into the etSearchText field, and the multiply key either starts
 * an installed calculator app or records a multiplication. valueInput and keypadLayout are
 * assigned outside this class. initKeypadButtons chooses the mode, plus, minus and multiply views,
 * and must run before bindKeypadListeners, which colours plusButton. The digit, backspace, plus
 * and minus handlers, and the multiply handler when RouteSettings.param343 is not 1, all end in
 * applyKeypadValue. That method edits the text, applies the sign and length limits, keeps the
 * multiplication operands in shared fields, writes the result back and calls onValueChanged.
 * Letter keys go through applySearchValue, where a long press uppercases only the next character.
 */
package ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import navigation.BaseActivity;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.settings.UnitMeasureUtils;

/**
 * Registers itself as the touch listener of the digit and letter keys and as the long-click
 * listener of the letter keys. Both callbacks return false, so the keys' own click handling still
 * runs.
 */
public class KeypadActivity extends BaseActivity implements View.OnTouchListener, View.OnLongClickListener {

    /**
     * Never assigned in this class, yet btnKeyPadHide and btnKeyPadOk both hide it. It must be set
     * before either runs, and btnKeyPadHide has no guard against null.
     */
    public LinearLayout keypadLayout;
    /**
     * bindKeypadListeners fills these and initKeypadButtons sets modeButton. btnKeyPadNum relabels
     * the A to Z fields between letters and digits or symbols, so after a switch a field's name no
     * longer matches its text.
     */
    public Button mBtnKeyPad0, mBtnKeyPad1, mBtnKeyPad2, mBtnKeyPad3, mBtnKeyPad4, mBtnKeyPad5, mBtnKeyPad6,
            mBtnKeyPad7, mBtnKeyPad8, mBtnKeyPad9, mBtnKeyPadDecimal, modeButton, mBtnKeyPadA, mBtnKeyPadB, mBtnKeyPadC,
            mBtnKeyPadD, mBtnKeyPadE, mBtnKeyPadF, mBtnKeyPadG, mBtnKeyPadH, mBtnKeyPadI, mBtnKeyPadJ, mBtnKeyPadK,
            mBtnKeyPadL, mBtnKeyPadM, mBtnKeyPadN, mBtnKeyPadO, mBtnKeyPadP, mBtnKeyPadQ, mBtnKeyPadR, mBtnKeyPadS,
            mBtnKeyPadT, mBtnKeyPadU, mBtnKeyPadV, mBtnKeyPadW, mBtnKeyPadX, mBtnKeyPadY, mBtnKeyPadZ;

    /**
     * plusButton and mBtnKeyPadPlus are both looked up by the id btnKeyPadPlus, and minusButton
     * and mBtnKeyPadMinus by btnKeyPadMinus, so within one layout each pair points at the same
     * view.
     */
    public ImageButton plusButton, minusButton, multiplyButton, mBtnKeyPadOk, mBtnKeyPadMinus, mBtnKeyPadPlus, mBtnKeyPadBackSpace;

    /**
     * uppercaseNext is a one-shot flag: onLongClick sets it and every applySearchValue call clears
     * it at the end. mKeysBound starts true and the first bindKeypadListeners call sets it false,
     * so later calls do nothing.
     */
    public boolean uppercaseNext = false, mKeysBound = true;
    /**
     * Target of all numeric key input. While it is null, applyKeypadValue and setDisplayValue
     * return without changing anything on screen.
     */
    public EditText valueInput;
    /**
     * mKeyboardPage is 1 while the letter keys show a to z and 2 while they show digits and
     * symbols. btnKeyPadNum toggles it.
     */
    public int keypadCounter, mKeyboardPage = 1;
    public final double maxValue = -1;
    /**
     * Compared with the full text length, so the decimal point counts too: with 5, "99.99" is
     * accepted but a sixth character is rejected.
     */
    public double maxLength = 5;
    /**
     * Mirror of the text last written by setDisplayValue or applyKeypadValue.
     */
    public String displayedValue;
    /**
     * replaceOnNextDigit makes the next digit replace the shown value instead of appending to it;
     * the plus, minus and multiply branches and setDisplayValue set it. decimalMode enables the
     * decimal key and makes plus and minus step by 1 as a float rather than an int.
     */
    public boolean replaceOnNextDigit = false, decimalMode = false;
    /**
     * plusPending is true only while the last key handled was plus. A multiply arriving while it
     * is true sets replaceTotal.
     */
    public boolean plusPending = false, replaceTotal = false;

    /**
     * Value to show before the next plus, minus or multiply key is applied. "0" means there is
     * none, and those handlers reset it to "0" afterwards.
     */
    public String pendingValue = "0";
    /**
     * 1 means plain entry. applyKeypadValue resets operationState to 1 at the start of every call,
     * and only its multiply branch raises it to 4. previousOperation carries the last raised state
     * across calls. weightMode records whether a multiplication adds (2) or subtracts (3).
     */
    public int operationState = 1, previousOperation = 1, weightMode = 1; // 2 = Add; 3 = Subtract; 4 = Multiply
    /**
     * factor and quantity are the two operands of a multiplication. quantity is captured when
     * multiply is pressed and factor is taken from the digits typed after it. A second multiply
     * folds factor into quantity and resets factor to 1.
     */
    public double runningTotal = 0, factor = 1, addedAmount = 0, subtractedAmount = 0, quantity = 1;
    /**
     * True when the value produced by the last applyKeypadValue call was one of the operator
     * symbols; it makes the next digit replace the value rather than append.
     */
    public boolean operatorChained = false;

    /**
     * Each entry maps "appName" to the app's label and "packageName" to its package name.
     * initKeypadButtons appends to the list and never clears it, and onBtnKeyPadMultiply launches
     * only the first entry.
     */
    public final ArrayList<HashMap<String, Object>> calculatorApps = new ArrayList<>();
    /**
     * Set only when initKeypadButtons runs with RouteSettings.param343 equal to 1.
     * onBtnKeyPadMultiply reads it only under the same setting and only when calculatorApps is
     * non-empty, which implies it was set.
     */
    public PackageManager packageManager = null;

    /**
     * whichKeyPad picks the mode and multiply buttons. 2 uses the quantity/weight pair and
     * UnitMeasureUtils.sequence (1) uses the price pair. Any other value sets only the stock
     * multiply key and leaves modeButton as it was, though applyKeypadValue reads modeButton's
     * text when totals are shown.
     */
    public final void initKeypadButtons(int whichKeyPad) {

        // An exception anywhere below is logged and ends the method, leaving the fields that were
        // assigned up to that point.
        try {
            plusButton = findViewById(R.id.btnKeyPadPlus);
            minusButton = findViewById(R.id.btnKeyPadMinus);

            if (whichKeyPad == 2) {
                modeButton = findViewById(R.id.btnKeyPadQtyWeight);
                multiplyButton = findViewById(R.id.btnSaleKeyPadMultiply);
            } else if (whichKeyPad == UnitMeasureUtils.sequence) {
                modeButton = findViewById(R.id.btnKeyPadPrice);
                multiplyButton = findViewById(R.id.btnKeyPadDetail);
            } else
                multiplyButton = findViewById(R.id.btnStkKeyPadMultiply);

            // When enabled, the multiply key opens an installed calculator app
            if (RouteSettings.param343 == 1) {
                try {
                    // The icon is set first, so a null multiplyButton throws here and the inner
                    // catch logs it before any app is recorded.
                    multiplyButton.setImageResource(R.drawable.calculator);
                    packageManager = getPackageManager();
                    // Flag 0 asks only for basic package info. Each package whose lower-cased name
                    // contains "calcul" is recorded in the order the package manager returns them.
                    List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
                    HashMap<String, Object> temp;
                    for (PackageInfo packageInfo : packageList) {
                        if (packageInfo.packageName.toString().toLowerCase().contains("calcul")) {
                            temp = new HashMap<>();
                            // loadLabel returns a CharSequence, so appName is not necessarily a
                            // String; only packageName is later cast to String.
                            temp.put("appName", packageInfo.applicationInfo.loadLabel(packageManager));
                            temp.put("packageName", packageInfo.packageName);
                            calculatorApps.add(temp);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException("initKeypad", e, this.getClass().getSimpleName(), true);
                }
            } else {
                // Skips the icon when no multiply view was found for the chosen layout.
                if (multiplyButton != null) {
                    multiplyButton.setImageResource(R.drawable.key_pad_detail);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("initKeypad", e, this.getClass().getSimpleName(), true);
        }
    }

    /**
     * Sends the pressed button's label text to applyKeypadValue, so the label itself is the input.
     * A digit or "." is edited into the value, while a "+", "-" or "x" label takes the matching
     * operator branch.
     */
    public void btnKeyPad(View view) {
        applyKeypadValue(((Button) view).getText().toString());
    }

    /**
     * "-1" is the value that applyKeypadValue treats as backspace.
     */
    public void btnKeyPadBackSpace(View view) {
        applyKeypadValue("-1");
    }

    /**
     * Hides the keypad without applying anything; keypadLayout must be non-null here.
     */
    public void btnKeyPadHide(View v) {
        keypadLayout.setVisibility(View.GONE);
    }

    /**
     * Shows any pending value first so that applyKeypadValue reads it as the previous value, then
     * decrements by 1. For example, a pending "7" is shown and the result is 6.
     */
    public void btnKeyPadMinus(View view) {
        if (!pendingValue.equalsIgnoreCase("0"))
            setDisplayValue(pendingValue);
        applyKeypadValue("-");
        pendingValue = "0";
    }

    /**
     * Needs the letter fields set by bindKeypadListeners. Any page value other than 1 or 2 leaves
     * the labels unchanged. btnKeyPadSearch sends a button's current text, so relabelling changes
     * what such a key types.
     */
    public void btnKeyPadNum(View view) {
        if (mKeyboardPage == 1) {
            mKeyboardPage = 2;
            mBtnKeyPadA.setText("1");
            mBtnKeyPadB.setText("2");
            mBtnKeyPadC.setText("3");
            mBtnKeyPadD.setText("4");
            mBtnKeyPadE.setText("5");
            mBtnKeyPadF.setText("6");
            mBtnKeyPadG.setText("7");
            mBtnKeyPadH.setText("8");
            mBtnKeyPadI.setText("9");
            mBtnKeyPadJ.setText("0");
            mBtnKeyPadK.setText("!");
            mBtnKeyPadL.setText("@");
            mBtnKeyPadM.setText("#");
            mBtnKeyPadN.setText("%");
            mBtnKeyPadO.setText("^");
            mBtnKeyPadP.setText("&");
            mBtnKeyPadQ.setText("*");
            mBtnKeyPadR.setText("(");
            mBtnKeyPadS.setText(")");
            mBtnKeyPadT.setText("=");
            mBtnKeyPadU.setText(",");
            mBtnKeyPadV.setText(".");
            mBtnKeyPadW.setText("/");
            mBtnKeyPadX.setText("\\");
            mBtnKeyPadY.setText("-");
            mBtnKeyPadZ.setText("_");
        } else if (mKeyboardPage == 2) {
            mKeyboardPage = 1;
            mBtnKeyPadA.setText("a");
            mBtnKeyPadB.setText("b");
            mBtnKeyPadC.setText("c");
            mBtnKeyPadD.setText("d");
            mBtnKeyPadE.setText("e");
            mBtnKeyPadF.setText("f");
            mBtnKeyPadG.setText("g");
            mBtnKeyPadH.setText("h");
            mBtnKeyPadI.setText("i");
            mBtnKeyPadJ.setText("j");
            mBtnKeyPadK.setText("k");
            mBtnKeyPadL.setText("l");
            mBtnKeyPadM.setText("m");
            mBtnKeyPadN.setText("n");
            mBtnKeyPadO.setText("o");
            mBtnKeyPadP.setText("p");
            mBtnKeyPadQ.setText("q");
            mBtnKeyPadR.setText("r");
            mBtnKeyPadS.setText("s");
            mBtnKeyPadT.setText("t");
            mBtnKeyPadU.setText("u");
            mBtnKeyPadV.setText("v");
            mBtnKeyPadW.setText("w");
            mBtnKeyPadX.setText("x");
            mBtnKeyPadY.setText("y");
            mBtnKeyPadZ.setText("z");
        }
    }

    /**
     * Hides the keypad, then returns the window to full screen by adding FLAG_FULLSCREEN and
     * clearing FLAG_FORCE_NOT_FULLSCREEN. A null keypadLayout is logged rather than thrown, and in
     * that case the window flags stay unchanged.
     */
    public void btnKeyPadOk(View view) {

        try {
            keypadLayout.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } catch (Exception e) {
            AppLogger.logException("btnKeyPadOk", e, this.getClass().getSimpleName(), true);
        }
    }

    /**
     * Same order as btnKeyPadMinus: pending value first, then the increment, then the pending
     * value is cleared. With "4" shown and nothing pending, the result is "5" in integer mode or
     * "5.0" in decimal mode.
     */
    public void btnKeyPadPlus(View view) {

        if (!pendingValue.equalsIgnoreCase("0"))
            setDisplayValue(pendingValue);
        applyKeypadValue("+");
        pendingValue = "0";
    }

    /**
     * Types the button's current label, which btnKeyPadNum may have switched to a digit or symbol.
     */
    public void btnKeyPadSearch(View view) {
        applySearchValue(((Button) view).getText().toString());
    }

    /**
     * Uses the same "-1" backspace value as the numeric keypad.
     */
    public void btnKeyPadSearchBackSpace(View view) {
        applySearchValue("-1");
    }

    public void btnKeyPadSpace(View view) {
        applySearchValue(" ");
    }

    /**
     * Shows a value that did not come from a key press, and sets replaceOnNextDigit so the next
     * digit starts a new value instead of extending this one. Unlike applyKeypadValue, it does no
     * length or sign check and does not call onValueChanged.
     */
    public final void setDisplayValue(String pValue) {
        if (valueInput != null) {
            valueInput.setText(pValue);
            valueInput.setSelection(valueInput
                    .getText().length());
            displayedValue = pValue;
            replaceOnNextDigit = true;
        }
    }

    /**
     * Empty here; subclasses override it to react to the final value, which applyKeypadValue
     * passes only after the limits have been applied.
     */
    public void onValueChanged(String newValue) {
        // Hook called after the keypad has updated the value
    }

    // This method will reset all calculation states.
    public final void resetCalculation() {
        // Reset all calculation related variables to their initial state
        replaceOnNextDigit = true;
        // Leaves weightMode, plusPending, replaceTotal, operatorChained and pendingValue as they
        // are.
        operationState = 1;
        previousOperation = 1;
        runningTotal = 0;
        factor = 1;
        addedAmount = 0;
        subtractedAmount = 0;
        quantity = 1;

        // Reset any UI elements related to the calculation
        plusButton.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
        // minusButton and multiplyButton, like plusButton above, are set by initKeypadButtons. It
        // must run first, because nothing here catches a null.
        minusButton.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
        multiplyButton.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
    }

    /**
     * One-shot: looks up every key once and attaches this activity as listener. The numeric group
     * and the letter group are each skipped when their first key is absent from the layout, which
     * assumes the rest of that group is present too.
     */
    public final void bindKeypadListeners() {

        if (mKeysBound) {

            mKeysBound = false;

            mBtnKeyPad0 = findViewById(R.id.btnKeyPad0);
            mBtnKeyPad1 = findViewById(R.id.btnKeyPad1);
            mBtnKeyPad2 = findViewById(R.id.btnKeyPad2);
            mBtnKeyPad3 = findViewById(R.id.btnKeyPad3);
            mBtnKeyPad4 = findViewById(R.id.btnKeyPad4);
            mBtnKeyPad5 = findViewById(R.id.btnKeyPad5);
            mBtnKeyPad6 = findViewById(R.id.btnKeyPad6);
            mBtnKeyPad7 = findViewById(R.id.btnKeyPad7);
            mBtnKeyPad8 = findViewById(R.id.btnKeyPad8);
            mBtnKeyPad9 = findViewById(R.id.btnKeyPad9);
            mBtnKeyPadDecimal = findViewById(R.id.btnKeyPadDecimal);
            mBtnKeyPadOk = findViewById(R.id.btnKeyPadOk);
            mBtnKeyPadMinus = findViewById(R.id.btnKeyPadMinus);
            mBtnKeyPadPlus = findViewById(R.id.btnKeyPadPlus);
            mBtnKeyPadBackSpace = findViewById(R.id.btnKeyPadBackSpace);
            mBtnKeyPadA = findViewById(R.id.btnKeyPadA);
            mBtnKeyPadB = findViewById(R.id.btnKeyPadB);
            mBtnKeyPadC = findViewById(R.id.btnKeyPadC);
            mBtnKeyPadD = findViewById(R.id.btnKeyPadD);
            mBtnKeyPadE = findViewById(R.id.btnKeyPadE);
            mBtnKeyPadF = findViewById(R.id.btnKeyPadF);
            mBtnKeyPadG = findViewById(R.id.btnKeyPadG);
            mBtnKeyPadH = findViewById(R.id.btnKeyPadH);
            mBtnKeyPadI = findViewById(R.id.btnKeyPadI);
            mBtnKeyPadJ = findViewById(R.id.btnKeyPadJ);
            mBtnKeyPadK = findViewById(R.id.btnKeyPadK);
            mBtnKeyPadL = findViewById(R.id.btnKeyPadL);
            mBtnKeyPadM = findViewById(R.id.btnKeyPadM);
            mBtnKeyPadN = findViewById(R.id.btnKeyPadN);
            mBtnKeyPadO = findViewById(R.id.btnKeyPadO);
            mBtnKeyPadP = findViewById(R.id.btnKeyPadP);
            mBtnKeyPadQ = findViewById(R.id.btnKeyPadQ);
            mBtnKeyPadR = findViewById(R.id.btnKeyPadR);
            mBtnKeyPadS = findViewById(R.id.btnKeyPadS);
            mBtnKeyPadT = findViewById(R.id.btnKeyPadT);
            mBtnKeyPadU = findViewById(R.id.btnKeyPadU);
            mBtnKeyPadV = findViewById(R.id.btnKeyPadV);
            mBtnKeyPadW = findViewById(R.id.btnKeyPadW);
            mBtnKeyPadX = findViewById(R.id.btnKeyPadX);
            mBtnKeyPadY = findViewById(R.id.btnKeyPadY);
            mBtnKeyPadZ = findViewById(R.id.btnKeyPadZ);

            // Only the digit keys get the touch listener; the OK, plus, minus, backspace and
            // decimal keys are only recoloured. plusButton comes from initKeypadButtons, so that
            // must run before this block or it throws uncaught.
            if (mBtnKeyPad0 != null) {

                mBtnKeyPad0.setOnTouchListener(this);
                mBtnKeyPad1.setOnTouchListener(this);
                mBtnKeyPad2.setOnTouchListener(this);
                mBtnKeyPad3.setOnTouchListener(this);
                mBtnKeyPad4.setOnTouchListener(this);
                mBtnKeyPad5.setOnTouchListener(this);
                mBtnKeyPad6.setOnTouchListener(this);
                mBtnKeyPad7.setOnTouchListener(this);
                mBtnKeyPad8.setOnTouchListener(this);
                mBtnKeyPad9.setOnTouchListener(this);

                mBtnKeyPad0.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPad1.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPad2.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPad3.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPad4.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPad5.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPad6.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPad7.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPad8.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPad9.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadOk.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadMinus.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadPlus.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadBackSpace.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));

                // The decimal key is optional here, unlike the other keys of this group.
                if(mBtnKeyPadDecimal != null)
                    mBtnKeyPadDecimal.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));

                plusButton.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));

            }

            // Letter keys also get the long-click listener, whose onLongClick sets uppercaseNext
            // for the next typed character.
            if (mBtnKeyPadA != null) {
                mBtnKeyPadA.setOnTouchListener(this);
                mBtnKeyPadA.setOnLongClickListener(this);
                mBtnKeyPadB.setOnTouchListener(this);
                mBtnKeyPadB.setOnLongClickListener(this);
                mBtnKeyPadC.setOnTouchListener(this);
                mBtnKeyPadC.setOnLongClickListener(this);
                mBtnKeyPadD.setOnTouchListener(this);
                mBtnKeyPadD.setOnLongClickListener(this);
                mBtnKeyPadE.setOnTouchListener(this);
                mBtnKeyPadE.setOnLongClickListener(this);
                mBtnKeyPadF.setOnTouchListener(this);
                mBtnKeyPadF.setOnLongClickListener(this);
                mBtnKeyPadG.setOnTouchListener(this);
                mBtnKeyPadG.setOnLongClickListener(this);
                mBtnKeyPadH.setOnTouchListener(this);
                mBtnKeyPadH.setOnLongClickListener(this);
                mBtnKeyPadI.setOnTouchListener(this);
                mBtnKeyPadI.setOnLongClickListener(this);
                mBtnKeyPadJ.setOnTouchListener(this);
                mBtnKeyPadJ.setOnLongClickListener(this);
                mBtnKeyPadK.setOnTouchListener(this);
                mBtnKeyPadK.setOnLongClickListener(this);
                mBtnKeyPadL.setOnTouchListener(this);
                mBtnKeyPadL.setOnLongClickListener(this);
                mBtnKeyPadM.setOnTouchListener(this);
                mBtnKeyPadM.setOnLongClickListener(this);
                mBtnKeyPadN.setOnTouchListener(this);
                mBtnKeyPadN.setOnLongClickListener(this);
                mBtnKeyPadO.setOnTouchListener(this);
                mBtnKeyPadO.setOnLongClickListener(this);
                mBtnKeyPadP.setOnTouchListener(this);
                mBtnKeyPadP.setOnLongClickListener(this);
                mBtnKeyPadQ.setOnTouchListener(this);
                mBtnKeyPadQ.setOnLongClickListener(this);
                mBtnKeyPadR.setOnTouchListener(this);
                mBtnKeyPadR.setOnLongClickListener(this);
                mBtnKeyPadS.setOnTouchListener(this);
                mBtnKeyPadS.setOnLongClickListener(this);
                mBtnKeyPadT.setOnTouchListener(this);
                mBtnKeyPadT.setOnLongClickListener(this);
                mBtnKeyPadU.setOnTouchListener(this);
                mBtnKeyPadU.setOnLongClickListener(this);
                mBtnKeyPadV.setOnTouchListener(this);
                mBtnKeyPadV.setOnLongClickListener(this);
                mBtnKeyPadW.setOnTouchListener(this);
                mBtnKeyPadW.setOnLongClickListener(this);
                mBtnKeyPadX.setOnTouchListener(this);
                mBtnKeyPadX.setOnLongClickListener(this);
                mBtnKeyPadY.setOnTouchListener(this);
                mBtnKeyPadY.setOnLongClickListener(this);
                mBtnKeyPadZ.setOnTouchListener(this);
                mBtnKeyPadZ.setOnLongClickListener(this);

                mBtnKeyPadA.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadB.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadC.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));

                mBtnKeyPadD.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadE.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadF.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));

                mBtnKeyPadG.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadH.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadI.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));

                mBtnKeyPadJ.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadK.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadL.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));

                mBtnKeyPadM.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadN.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadO.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));

                mBtnKeyPadP.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadQ.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadR.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));

                mBtnKeyPadS.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadT.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadU.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));

                mBtnKeyPadV.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadW.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadX.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));

                mBtnKeyPadY.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                mBtnKeyPadZ.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));

            }
        }
    }

    /**
     * Central edit step for the numeric field. It reads the current text, builds the new text from
     * the key, and rejects the result if it is negative or too long. It then updates the
     * multiplication operands, writes the text back and calls onValueChanged. Any exception, such
     * as parsing a non-number, is logged and leaves the text as it was. Flags already changed
     * earlier in the call stay changed.
     */
    public final void applyKeypadValue(String pValue) {

        try {
            String previousValue;
            // Plain entry unless the multiply branch below raises it to 4. It is reset on every
            // call, including ones that return early.
            operationState = 1;

            // The decimal key is ignored entirely outside decimalMode.
            if (!decimalMode && pValue.equals("."))
                return;

            if (valueInput == null)
                return;

            previousValue = valueInput.getText().toString();

            // Tracks a plus that is immediately followed by multiply; see replaceTotal.
            if (pValue.equalsIgnoreCase("+"))
                plusPending = true;
            else {
                if (pValue.equalsIgnoreCase("x") && plusPending)
                    replaceTotal = true;
                plusPending = false;
            }

            // Backspace on an empty field throws in substring, and the catch logs it with nothing
            // changed. A value left ending in a dot loses the dot: "3.5" becomes "3." and then
            // "3". Backspace also clears runningTotal and the plus key's highlight.
            if (pValue.equals("-1")) // BS
            {
                // Remove one character for every backspace click
                pValue = previousValue.substring(0, previousValue.length() - 1);
                if (pValue.length() == 0)
                    pValue = "0";
                else if (pValue.endsWith("."))
                    pValue = pValue.replace(
                            ".", " ").trim();
                operationState = 1;
                plusButton.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                runningTotal = 0.0;

            } else if (pValue.equals("+")) {

                // Increments the shown value by 1, counting an empty field as 0. In integer mode,
                // a value with a decimal point fails Integer.valueOf and is logged instead. Float
                // results print with a fraction, so "2" becomes "3.0" in decimal mode.
                replaceOnNextDigit = true;
                String res;
                if (decimalMode) {
                    float resultAsFloat = Float.valueOf(previousValue.isEmpty() ? "0" : previousValue)
                            + 1;
                    res = String.valueOf(resultAsFloat);
                } else {
                    int resultAsInt = Integer.valueOf(previousValue.isEmpty() ? "0" : previousValue)
                            + 1;
                    res = String.valueOf(resultAsInt);
                }
                pValue = res;

            } else if (pValue.equals("-")) {
                // Decrements by 1 with no empty-field guard, so an empty field fails to parse and
                // is logged. The sign check further down turns a result below zero back into the
                // previous value, so "0" stays "0"; that check is skipped only when the text
                // contains AppConfig.getPathSeparator().
                replaceOnNextDigit = true;
                String res;
                if (decimalMode) {
                    float resultAsFloat = Float.valueOf(previousValue)
                            - 1;
                    res = String.valueOf(resultAsFloat);
                } else {
                    int resultAsInt = Integer.valueOf(previousValue)
                            - 1;
                    res = String.valueOf(resultAsInt);
                }

                pValue = res;

            } else if (pValue.equals("x")) {
                // Multiply leaves the shown value unchanged and only records state. weightMode
                // becomes 3 when the previous operation was a subtraction and 2 otherwise,
                // operationState becomes 4, and the multiply key is highlighted.
                replaceOnNextDigit = true;
                if (previousOperation == 2) {
                    weightMode = 2;
                    plusButton.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                } else if (previousOperation == 3) {
                    minusButton
                            .setBackgroundResource(R.drawable.keypad_keys_v2);
                    weightMode = 3;
                } else {
                    weightMode = 2;
                    plusButton.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                }

                operationState = 4;
                multiplyButton.setBackgroundColor(getResources()
                        .getColor(R.color.keypad_key_selected));
                pValue = previousValue;
            } else {
                // Digit or decimal point. On a zero or empty field, a digit replaces the zero ("0"
                // then "7" gives "7"), except that "0.0" is extended ("0.0" then "5" gives
                // "0.05"). A decimal point there gives "0.".
                if (previousValue.length() == 0 || previousValue.equals("0") || previousValue.equals("0.0")) {

                    if (pValue.equals(".")) {
                        pValue = "0.";
                    } else {
                        replaceOnNextDigit = false;

                        if (previousValue.equals("0.0"))
                            pValue = String.valueOf(previousValue + pValue);
                    }

                } else if (pValue.equals(".")) {

                    // A second decimal point is ignored, so the value never holds more than one.
                    if (previousValue.contains(".")) {
                        pValue = previousValue;
                    } else {
                        pValue = String.valueOf(previousValue + pValue);
                    }
                } else if (replaceOnNextDigit || operatorChained == true) {
                    replaceOnNextDigit = false;
                } else {
                    // Normal typing appends: "12" then "3" gives "123".
                    pValue = String.valueOf(previousValue + pValue);
                }
            }

            // pValue here is the rewritten result, not the key, so this matches only when the
            // resulting text is itself one of these symbols. Every other result clears the flag
            // and drops any pending value.
            if (pValue.equalsIgnoreCase("+"))
                operatorChained = true;
            else if (pValue.equalsIgnoreCase("x"))
                operatorChained = true;
            else if (pValue.equalsIgnoreCase("-"))
                operatorChained = true;
            else {
                operatorChained = false;
                pendingValue = "0";
            }

            // The limits apply unless the text contains AppConfig.getPathSeparator(). A rejected
            // value falls back to the text from before this key, so the key has no visible effect.
            if (!pValue.contains(AppConfig.getPathSeparator()))
            {
                if (maxValue != -1
                        && Float.valueOf(pValue) > maxValue)
                    pValue = previousValue;

                // Float.valueOf throws on non-numeric text, which the catch logs.
                if (Float.valueOf(pValue) < 0)
                    pValue = previousValue;

                // Values longer than the allowed length keep the previous value
                if (pValue.length() > maxLength)
                    pValue = previousValue;
            }

            // With operationState 1, the typed value is stored as the operand of the last
            // operation. Only unsigned numbers such as "4" or "2.5" match the pattern; "0." or an
            // empty value keeps the old operand.
            if (operationState == 1) {
                if (previousOperation == 2) {
                    addedAmount = !pValue.isEmpty() && pValue.matches("\\d+(?:\\.\\d+)?")
                            ? Double.parseDouble(pValue)
                            : addedAmount;
                    plusButton.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.num_keyPad_clr, null));
                } else if (previousOperation == 3) {
                    subtractedAmount = !pValue.isEmpty() && pValue.matches("\\d+(?:\\.\\d+)?")
                            ? Double.parseDouble(pValue)
                            : subtractedAmount;
                    minusButton
                            .setBackgroundResource(R.drawable.keypad_keys_v2_prev_sel);
                } else if (previousOperation == 4) {
                    // After a multiply, each digit updates factor with the value typed so far and
                    // marks the multiply key as previously selected.
                    factor = !pValue.isEmpty() && pValue.matches("\\d+(?:\\.\\d+)?")
                            ? Double.parseDouble(pValue)
                            : factor;
                    multiplyButton
                            .setBackgroundResource(R.drawable.keypad_keys_v2_prev_sel);
                }
            } else if (operationState == 4) {
                // A second consecutive multiply folds the typed factor into quantity, while a
                // first one takes the shown value as quantity. Example: with "3" shown, multiply
                // sets quantity to 3; typing "4" sets factor to 4; multiply again makes quantity
                // 12 and resets factor to 1, while the field still shows "4".
                if (previousOperation == 4) {
                    quantity = quantity * factor;
                    factor = 1;
                } else {
                    quantity = !pValue.isEmpty() && pValue.matches("\\d+(?:\\.\\d+)?")
                            ? Double.parseDouble(pValue)
                            : quantity;
                }
                previousOperation = operationState;
            } else if (operationState == 2 || operationState == 3) {
                if (previousOperation == 2) {
                    if (!pValue.isEmpty() && pValue.matches("\\d+(?:\\.\\d+)?")) {
                        runningTotal = runningTotal + addedAmount;
                        pValue = modeButton
                                .getText()
                                .toString()
                                .equals(getResources().getString(R.string.AdvList_Price))
                                ? Double.toString(runningTotal)
                                : Integer.toString((int) runningTotal);
                        addedAmount = 0;
                    }
                } else if (previousOperation == 3) {
                    if (!pValue.isEmpty() && pValue.matches("\\d+(?:\\.\\d+)?")) {
                        runningTotal = runningTotal - subtractedAmount;
                        pValue = modeButton
                                .getText()
                                .toString()
                                .equals(getResources().getString(R.string.AdvList_Price))
                                ? Double.toString(runningTotal)
                                : Integer.toString((int) runningTotal);
                        subtractedAmount = 0;
                    }
                } else if (previousOperation == 4) {
                    if (weightMode == 2) {
                        if (replaceTotal == true)
                            runningTotal = factor * quantity;
                        else
                            runningTotal = runningTotal + factor * quantity;
                        pValue = modeButton
                                .getText()
                                .toString()
                                .equals(getResources()
                                        .getString(R.string.AdvList_Price))
                                ? Double.toString(runningTotal)
                                : Integer.toString((int) runningTotal);
                        addedAmount = 0;
                        factor = 1;
                        quantity = 1;
                        replaceTotal = false;
                    } else if (weightMode == 3) {
                        runningTotal = runningTotal - factor * quantity;
                        pValue = modeButton
                                .getText()
                                .toString()
                                .equals(getResources()
                                        .getString(R.string.AdvList_Price))
                                ? Double.toString(runningTotal)
                                : Integer.toString((int) runningTotal);
                        subtractedAmount = 0;
                        factor = 1;
                        quantity = 1;
                    }
                } else if (previousOperation == 1) {
                    runningTotal = !pValue.isEmpty() && pValue.matches("\\d+(?:\\.\\d+)?")
                            ? Double.parseDouble(pValue)
                            : runningTotal;
                }
                previousOperation = operationState;
            }


            // Writes the accepted value and moves the cursor to the end, and only then notifies
            // onValueChanged, so the hook sees the field already updated.
            valueInput
                    .setText(pValue);
            valueInput.setSelection(valueInput
                    .getText().length());
            displayedValue = pValue;

            onValueChanged(pValue);
        } catch (Exception e) {
            AppLogger.logException("setKeypadValue", e, this.getClass()
                    .getSimpleName(), true);
        }
    }

    /**
     * Edits the etSearchText field, which is looked up on every call. If the layout has none, the
     * key does nothing apart from clearing uppercaseNext.
     */
    public final void applySearchValue(String pValue) {

        try {

            EditText mEtSearchControl = findViewById(R.id.etSearchText);

            if (mEtSearchControl != null) {

                String previousValue = mEtSearchControl.getText().toString();
                String newValue;

                // Backspace on empty text throws in substring and is logged. Unlike the numeric
                // field, there is no "0" fallback here.
                if (pValue.equals("-1")) // BS
                {
                    newValue = previousValue.substring(0, previousValue.length() - 1);

                } else {

                    // A long press set uppercaseNext, so this character is uppercased; digits and
                    // symbols are unaffected by toUpperCase.
                    String value = uppercaseNext ? pValue.toUpperCase() : pValue;

                    newValue = String.valueOf(previousValue + value);
                }

                mEtSearchControl.setText(newValue);
            }

        } catch (Exception e) {
            AppLogger.logException("setSearchValue", e, this.getClass()
                    .getSimpleName(), true);
        }

        // Sits outside the try, so the uppercase flag lasts exactly one call, whether that call
        // typed, failed or found no field.
        uppercaseNext = false;
    }

    // Opens the first installed calculator app when enabled, otherwise applies the multiply operation
    public void onBtnKeyPadMultiply(View v) {

        // The calculator path needs initKeypadButtons to have run under the same setting;
        // otherwise calculatorApps is empty and only the toast appears. A package without a launch
        // intent is skipped without a message.
        if (RouteSettings.param343 == 1) {
            try {
                if (calculatorApps.size() >= 1) {
                    String packageName = (String) calculatorApps.get(0).get("packageName");
                    Intent app = packageManager.getLaunchIntentForPackage(packageName);
                    if (app != null) {
                        startActivity(app);
                    }
                } else
                    Toast.makeText(this, getString(R.string.LblText_CalculatorNotAvailable), Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                AppLogger.logException("onBtnKeyPadMultiply", e, this.getClass()
                        .getSimpleName(), true);
            }
        } else {
            // Same pending-value handling as plus and minus before the multiplication is recorded.
            if (!pendingValue.equalsIgnoreCase("0"))
                setDisplayValue(pendingValue);
            applyKeypadValue("x");
            pendingValue = "0";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returning false leaves the touch unconsumed, so the key's normal press and click handling
     * still run.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Sets uppercaseNext and returns false. That leaves the long press unconsumed, so the
     * framework still delivers the key's click when the finger lifts, and that click types an
     * uppercase character.
     */
    @Override
    public final boolean onLongClick(View view) {
        uppercaseNext = true;
        return false;
    }
}
