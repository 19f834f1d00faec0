/*
 * Lets the user change their password and reports the server's answer. onCreate sets the toolbar
 * and calls initViews, which binds the three password fields and registers resetPasswordReceiver
 * for the reset-password broadcast. onDestroy unregisters that receiver together with the base
 * receiver. Tapping toolbar item 27 clears old errors and runs validatePasswords; only if
 * validation passes are the trimmed old and new passwords passed to LoginManager.changePassword.
 * The receiver shows a message chosen by the reply's StatusId, and on success it clears the
 * ChangePwdOnNextLogon preference and finishes. While that preference is 1, both back-key paths
 * keep the user on this screen.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import app.promotion.LoginManager;
import app.util.AppConstants;
import app.util.AppPreferences;

import com.google.android.material.textfield.TextInputLayout;
import com.evdenor.xnappsalesng.khz.R;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseNavigationActivity {

    /**
     * These fields are bound in initViews and stay null until it runs, so validatePasswords and
     * the toolbar handler depend on onCreate having called it. The old password is read straight
     * from this field, while the new and confirm fields are passed in as arguments.
     */
    public EditText oldPasswordField;
    public EditText newPasswordField;
    public EditText confirmPasswordField;
    // Receives the password reset response from the REST service
    public final BroadcastReceiver resetPasswordReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each matching broadcast. Inside the try, every branch shows
        // a toast, writes a log line, or both. Any exception there, such as invalid JSON or a
        // non-numeric StatusId, is logged instead of crashing the screen.
        @Override
        public void onReceive(Context context, Intent intent) {
            String logMsg;

            if (intent.getAction().equals("com.evdenor.xnappsalesng.intent_action_reset_password")) {
                try {
                    // Bundle.getInt returns 0 when the status extra is missing, so such a
                    // broadcast takes the non-200 branch below.
                    String serviceResponse = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                    int serviceResponseStatus = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");

                    if(serviceResponseStatus == 200) {
                        // A 200 status with no body shows nothing to the user; it only sets the
                        // log text that is written after the if/else.
                        if (serviceResponse == null || serviceResponse.isEmpty()) {
                            logMsg = "Login Failed Empty Response: Unable to connect to server";
                        }
                        else {
                            JSONObject jRes = new JSONObject(serviceResponse);
                            // optString returns an empty string when StatusId is missing, which
                            // makes parseInt throw; the catch below logs it and no toast appears.
                            int statusId = Integer.parseInt(jRes.optString("StatusId"));
                            AppLogger.info("Receiver with action change password and statusId:" + statusId, "ChangePasswordActivity");
                            switch (statusId) {
                                case 5:
                                    Toast.makeText(ChangePasswordActivity.this,getString(R.string.error_incorrect_password),
                                            Toast.LENGTH_LONG).show();
                                    break;
                                case 27:
                                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.Msg_RegistrationKeyNULL),
                                            Toast.LENGTH_LONG).show();
                                    break;
                                // Success path. The result is set to RESULT_OK only when this
                                // change was the mandatory one flagged by ChangePwdOnNextLogon, so
                                // a caller waiting for a result can tell that case apart. The
                                // screen closes either way.
                                case 1:
                                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.Msg_PasswordChangeSuccess),
                                            Toast.LENGTH_LONG).show();
                                    // Change flag to 0 to indicate the mandatory password change is completed.
                                    if (AppPreferences.readIntPreference(ChangePasswordActivity.this, "ChangePwdOnNextLogon") == 1) {
                                        AppPreferences.writeIntPreference("ChangePwdOnNextLogon", 0);
                                        ChangePasswordActivity.this.setResult(Activity.RESULT_OK);
                                    }
                                    finish();
                                    break;
                                // Any other StatusId shows the server's StatusCode text as it is.
                                default:
                                    Toast.makeText(ChangePasswordActivity.this, jRes.optString("StatusCode"),
                                            Toast.LENGTH_LONG).show();
                                    break;

                            }
                            // Returning here skips the shared log line, which is why logMsg needs
                            // a value only on the empty-response and non-200 paths.
                            return;
                        }
                    }
                    else {
                        // Every non-200 status, including 0 from a missing extra, shows the same
                        // generic error.
                        Toast.makeText(ChangePasswordActivity.this, getString(R.string.error_API_not_exists),
                                Toast.LENGTH_LONG).show();
                        logMsg = "Login Failed: Unable to connect to server. with response:" + serviceResponseStatus;
                    }

                     AppLogger.info(logMsg, "ChangePasswordActivity");

                } catch (Exception e) {
                    AppLogger.logException("broadcast receiver with action:com.evdenor.xnappsalesng.intent_action_reset_password", e,
                            "ChangePasswordActivity", true);
                }
            }
        }
    };

    /**
     * Pairs with onDestroy, which unregisters the receiver registered here.
     */
    public final void initViews() {
        try {

            oldPasswordField = findViewById(R.id.edtOldPassword);
            newPasswordField = findViewById(R.id.edtNewPwd);
            confirmPasswordField = findViewById(R.id.edtConfirmPwd);
            TextInputLayout oldPwdTxtInputLayout = findViewById(R.id.txtInputOldPassword);

            // Uses the same action string that onReceive checks. Senders must also hold
            // AppConstants.RECEIVER_PERMISSION for their broadcasts to be delivered to this
            // receiver.
            IntentFilter resetPasswordFilter = new IntentFilter("com.evdenor.xnappsalesng.intent_action_reset_password");
            String receiverPermission = AppConstants.RECEIVER_PERMISSION;
            // Flag 2 registers the receiver as exported
            registerReceiver(resetPasswordReceiver, resetPasswordFilter, receiverPermission, null, 2);

        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "ChangePasswordActivity", true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_change_password;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets the error text and the
     * focus. The order is: old password present, new present, confirm present, new at least 8
     * characters, new has an uppercase letter, a lowercase letter and a digit, then confirm equals
     * new. Example: new 'abcdefg1' passes the length check but has no uppercase, so the format
     * error shows; 'Abcdefg1' with confirm 'Abcdefg2' reaches the last check and shows the
     * mismatch error.
     */
    public final boolean validatePasswords(EditText passwordEditText, EditText confPWDEditText) {

        // Check if user has entered passwords or not otherwise display respective error messages
        // and shift focus to corresponding field.
        String password = passwordEditText.getText().toString().trim();
        String confPWD = confPWDEditText.getText().toString().trim();

        // The old password is read from the field, not from a parameter, and is only checked for
        // being non-empty.
        if (TextUtils.isEmpty(oldPasswordField.getText().toString().trim())) {
            oldPasswordField.setError(getString(R.string.error_field_required));
            oldPasswordField.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.error_field_required));
            passwordEditText.requestFocus();
            return false;
        }

        // Check for confirm password not empty
        if (TextUtils.isEmpty(confPWD)) {
            confPWDEditText.setError(getString(R.string.error_field_required));
            confPWDEditText.requestFocus();
            return false;
        }

        // Check for password length
        if (password.length() < 8) {
            passwordEditText.setError(getString(R.string.error_password_length));
            passwordEditText.requestFocus();
            return false;
        }

        // Validate password pattern: it has to contain at least one uppercase letter,
        // one lowercase letter and one digit.
        // On failing above patterns display password format error
        if (!TextUtils.isEmpty(password) &&
                (!(password.length() >= 8 && password.matches(".*[A-Z].*") &&
                        password.matches(".*[a-z].*") &&
                        password.matches(".*\\d.*")))) {

            passwordEditText.setError(getString(R.string.error_password_format));
            passwordEditText.requestFocus();
            return false;
        }

        // Compares trimmed strings, so leading or trailing spaces in either field do not cause a
        // mismatch.
        if (!TextUtils.isEmpty(confPWD) && !password.equals(confPWD)) {
            confPWDEditText.setError(getString(R.string.error_password_mismatch));
            confPWDEditText.requestFocus();
            return false;
        }
        return true;
    }

    //region OptionMenu Item Listeners

    @Override
    public final void onToolbarMenuItemSelected(int menuItemId) {
        // Id 27 is the value passed to setActionBar in onCreate; every other id goes to the base
        // class.
        switch (menuItemId) {
            case 27:

                try {
                    AppLogger.trace("onToolBarMenuItemSelected -MENU_ITEM_DONE ", "ChangePasswordActivity",
                            2, "TRACE", false);

                    // Clear old error if any
                    oldPasswordField.setError(null);
                    // Errors from an earlier attempt are cleared first, so only the field that
                    // fails this attempt shows an error.
                    newPasswordField.setError(null);
                    confirmPasswordField.setError(null);

                    boolean validationStatus = validatePasswords(newPasswordField, confirmPasswordField);
                    if (validationStatus) {
                        AppLogger.info("NewPassword: validated", "ChangePasswordActivity");

                        // Send the change password request.
                        LoginManager loginManager = new LoginManager(ChangePasswordActivity.this);
                        // No result comes back from this call; the outcome arrives later through
                        // resetPasswordReceiver. Any exception during validation or sending is
                        // only logged, and the user sees nothing.
                        loginManager.changePassword(oldPasswordField.getText().toString().trim(), newPasswordField.getText().toString().trim());
                    }
                } catch (Exception e) {
                    AppLogger.info("Exception in btnDone :" + e.getMessage(), "ChangePasswordActivity");
                }
                break;

            default:
                super.onToolbarMenuItemSelected(menuItemId);
                break;

        }
    }

    //endregion

    @Override
    public final void onBackPressed() {
        try {
            // While the mandatory flag is 1, back only shows a reminder; otherwise the normal back
            // behaviour runs.
            if (AppPreferences.readIntPreference(this, "ChangePwdOnNextLogon") == 1)
                Toast.makeText(this, getString(R.string.Msg_Password_Change_Mandatory), Toast.LENGTH_SHORT).show();
            else
                super.onBackPressed();

        } catch (Exception e) {
            AppLogger.logException("onBackPressed", e, "ChangePasswordActivity", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ", "ChangePasswordActivity",
                    2, "TRACE", false);

            // No option-menu list is passed; the final 27 is the item id that
            // onToolbarMenuItemSelected handles.
            setActionBar(null, getResources().getString(R.string.LblMenu_item_Change_Password),
                    0,
                    27);

            initViews();

            registerInstanceReceiver("ChangePasswordActivity");

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "ChangePasswordActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Both receivers are released here; resetPasswordReceiver was registered in initViews.
            unregisterReceiver(baseReceiver);
            unregisterReceiver(resetPasswordReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "ChangePasswordActivity", true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        try {
            // Only the back key is handled. For back, super runs first, then the method returns
            // false while the mandatory flag is 1 and true otherwise. Other keys return false
            // without reaching super.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    super.onKeyDown(keyCode, event);

                    if (AppPreferences.readIntPreference(this, "ChangePwdOnNextLogon") == 1) {
                        Toast.makeText(this, getString(R.string.Msg_Password_Change_Mandatory), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;
            }
        } catch (Exception e) {
            AppLogger.logException("onKeyDown", e, "ChangePasswordActivity", true);
        }
        return false;
    }
}
