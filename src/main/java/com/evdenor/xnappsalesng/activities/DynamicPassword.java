/*
 * Shows a random token and accepts the user only when the entered password matches one derived
 * from that token. onCreate first calls initialize to look up the views and read the PasswordType
 * extra, then calls generateToken to set and display tokenNumber, and only then wires the OK
 * button to verifyPassword. verifyPassword recomputes the expected value with generatePassword
 * from tokenNumber and the current UTC date. On a match it sets the static passwordStatus to 2,
 * returns RESULT_OK and finishes; otherwise it shows an error dialog.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;

import com.evdenor.xnappsalesng.khz.R;

import java.util.Calendar;
import java.util.Random;

import app.ui.listeners.PasswordDialogOkListener;

public class DynamicPassword extends BaseNavigationActivity {

    public EditText passwordInput;
    public TextView tokenLabel;
    public View okButton;

    /**
     * -1, the default when the extra is missing, is the only type that verifyPassword can accept.
     */
    public int passwordType = -1;
    /**
     * Written by generateToken and read by generatePassword, so a new token changes the expected
     * password.
     */
    public String tokenNumber = "";
    /**
     * Static, so it is shared across instances; initialize resets it to 0 each time the screen is
     * created.
     */
    public static int passwordStatus = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setActionBar(null, getResources().getString(R.string.TitleText_GetPassword), 0, 27);
            initialize();
            // generateToken must run after initialize, because it writes to tokenLabel, which
            // initialize looks up.
            generateToken();
            okButton.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.trace("moveToNext", DynamicPassword.this.getClass().getSimpleName(), 2, "TRACE", false);
                        verifyPassword();
                    } catch (Exception ex) {
                        AppLogger.logException("moveToNext", ex, DynamicPassword.this.getClass().getSimpleName(), true);
                    }
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "CustomerHomeActivity", true);
        }
    }

    public final void initialize() {
        try {
            tokenLabel = findViewById(R.id.txtPassword);
            passwordInput = findViewById(R.id.edtPassword);
            okButton = findViewById(R.id.btnOK);
            passwordType = this.getIntent().getIntExtra("PasswordType", -1);
            passwordStatus = 0;
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, getClass().getSimpleName(), true);
        }
    }

    public final void verifyPassword() {
        try {
            String enteredPwd = passwordInput.getText().toString();
            if (passwordType == -1) { //Dynamic Password
                if (enteredPwd.equals(generatePassword())) {
                    DynamicPassword.passwordStatus = 2;
                }
                if (DynamicPassword.passwordStatus == 2 || DynamicPassword.passwordStatus == 3) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }
            }
            // Reached both for a wrong password and for any PasswordType other than -1.
            showIncorrectPasswordDialog();
        } catch (Exception ex) {
            AppLogger.logException("comparepassword", ex, this.getClass().getSimpleName(), true);
        }
    }

    @Override
    public final int getContentLayoutId()
    {
        return R.layout.activity_dynamic_password;
    }

    // Weighted sum of the token's prefixes plus today's date, written in reverse
    public final String generatePassword() {

        String password = "";
        try {
            // The appended 0 adds one more prefix, the token times ten, weighted by the full
            // length. Example: token 1234 gives 1*1 + 12*2 + 123*3 + 1234*4 + 12340*5 = 67030
            // before the date is added.
            String str = this.tokenNumber + "0";
            int sumOfDigits = 0;
            for (int i = 1; i <= str.length(); i++) {
                sumOfDigits += (CommonUtils.stringToInt(str.substring(0, i))) * i;
            }
            // The UTC date read as a yyMMdd number, so the same token yields a different password
            // once the UTC day changes.
            int extact10 = CommonUtils.stringToInt(CommonUtils.getCurrentUtcDateTime("yyMMdd"));
            sumOfDigits += extact10;
            // Reversing keeps trailing zeros as leading digits, so a sum of 67030 would give
            // "03076".
            password = new StringBuffer(String.valueOf(sumOfDigits)).reverse().toString();
        } catch (Exception ex) {
            AppLogger.logException("generatePassword", ex, this.getClass().getSimpleName(), true);
        }
        return password;
    }

    public final void generateToken() {
        try {
            long hours;
            long minutes;
            long seconds;
            long millis;
            Random rnd = new Random();
            // nextInt(8999) returns 0 to 8998, so n ranges from 1000 to 9998.
            int n = 1000 + rnd.nextInt(8999);

            Calendar calendar = Calendar.getInstance();

            hours =  calendar.get(Calendar.HOUR_OF_DAY);
            minutes = calendar.get(Calendar.MINUTE);
            seconds = calendar.get(Calendar.SECOND);
            millis = calendar.get(Calendar.MILLISECOND);

            // Adds the four clock fields as plain numbers, at most 23 + 59 + 59 + 999 = 1140, so
            // the token ranges from 1000 to 11138.
            long totalMillis = (hours + minutes + seconds + millis);
            this.tokenNumber = String.valueOf(totalMillis + n);
            tokenLabel.setText(this.getString(R.string.LblText_PwdTokenNo) + " : " + tokenNumber);
        } catch (Exception ex) {
            AppLogger.logException("setPasswordLabel", ex, getClass().getSimpleName(), true);
        }
    }

    public final void showIncorrectPasswordDialog() {
        try {
            final String message=this.getString(R.string.Msg_IncorrectPWD);
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(this.getString(R.string.app_name))
                    .setMessage(message)
                    .setPositiveButton(this.getString(R.string.Msg_Ok), new PasswordDialogOkListener() )
                    .show();

        } catch (Exception ex) {
            AppLogger.logException("showMessageDialog", ex, this.getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

}
