/*
 * Runs a two-step password recovery screen. The user name is handed to
 * LoginManager.forgotPassword; then a validation code and new password are handed to
 * LoginManager.resetPassword. Replies are expected as broadcasts on two actions, which
 * resetReceiver handles. The submit button's Integer tag holds the current step: 0 requests a
 * code, 1 submits the code and new password, and 2 closes the screen. The receiver moves the step
 * forward and toggles forgotPanel and resetPanel. onCreate must run initViews before
 * setupPasswordToggles and before any broadcast can arrive, because both read the view fields that
 * initViews assigns.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.promotion.LoginManager;

import com.evdenor.xnappsalesng.khz.R;

import org.json.JSONObject;

/**
 * The view fields stay null until initViews runs. The click listener, the touch and text
 * listeners, and resetReceiver all read them.
 */
public class ForgotPasswordActivity extends BaseNavigationActivity {

    //views
    public View forgotPanel;
    public View resetPanel;
    public EditText validationCodeEdit;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;
    public EditText userNameEdit;
    public TextView infoText;
    public Button submitButton;
    /**
     * One receiver serves both actions. For each, it reads the body string and the integer status
     * from the extras. Only status 200 with a non-empty body is parsed as JSON for its StatusId. A
     * missing StatusId makes optString return an empty string, so Integer.parseInt throws and the
     * catch block handles it.
     */
    public final BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // This is the reply to the step 0 request for a validation code.
            if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.resetpasswordrequest")) {
                try {
                    String response = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                    int respCode = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");
                    if (respCode == 200) {
                        if (response != null && !response.isEmpty()) {
                            final JSONObject jsonObj = new JSONObject(response);
                            final int statusID = Integer.parseInt(jsonObj.optString("StatusId"));
                            AppLogger.trace("Receiver with action forgot password and statusId:"+ statusID,"ForgotPasswordActivity", 2,"TRACE",false);
                            // On StatusId 1 the screen moves to step 1. The button tag becomes 1,
                            // so the next click runs the reset validation instead of requesting
                            // another code.
                            if (statusID==1) {
                                Toast.makeText(ForgotPasswordActivity.this, getString(R.string.Msg_ResetPassword), Toast.LENGTH_LONG).show();
                                submitButton.setText(getString(R.string.LblTxt_Update));
                                submitButton.setTag(1);
                                forgotPanel.setVisibility(View.GONE);
                                resetPanel.setVisibility(View.VISIBLE);
                                infoText.setText(getString(R.string.Msg_ForgetResetPassword));
                            } else {
                                // Only 5, 12, 27 and 30 show a message. Any other StatusId shows
                                // nothing and leaves the tag at 0, so the user can submit the name
                                // again.
                                if (statusID==5) {
                                    //request failed.
                                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.error_request_failed), Toast.LENGTH_LONG).show();
                                }else if(statusID==12){
                                    //user does not exist.
                                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.error_user_not_exists), Toast.LENGTH_LONG).show();
                                }else if(statusID==27){
                                    //empty request parameters.
                                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.Msg_Empty_Param), Toast.LENGTH_LONG).show();
                                }else if (statusID==30){
                                    //request expired
                                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.error_Request_expired), Toast.LENGTH_LONG).show();
                                }
                            }

                        } else {
                            // An empty body with status 200 leaves the step unchanged; it only
                            // logs and shows a toast.
                            AppLogger.info("Login Failed Empty Response: Unable to connect to server","ForgotPasswordActivity");
                            Toast.makeText(ForgotPasswordActivity.this, getString(R.string.Msg_ResetPasswordEmptyResponse), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //api failure
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.error_API_not_exists), Toast.LENGTH_LONG).show();
                        // Any status other than 200 keeps the tag at 0, so the same click retries
                        // the request.
                        AppLogger.info("Login Failed: Unable to connect to server. with response:"+respCode,"ForgotPasswordActivity");
                    }

                } catch (Exception exe) {
                    // The toast has its own try so that a failure while showing it still reaches
                    // the logging call below.
                    try {
                        //api failure
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.error_API_not_exists), Toast.LENGTH_LONG).show();
                    }catch (Exception e){}
                    AppLogger.logException("broadcast receiver with action:com.evdenor.xnappsalesng.intentaction.resetpasswordrequest", exe, "ForgotPasswordActivity",true);
                }
            } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.resetpassword")) {
                try {
                    String response = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                    int respCode = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");
                    if (respCode == 200) {

                        if (response != null && !response.isEmpty()) {
                            final JSONObject jsonObj = new JSONObject(response);
                            final int statusID = Integer.parseInt(jsonObj.optString("StatusId"));
                            AppLogger.trace("Receiver with action reset password and statusId:"+ statusID,"ResetPassword", 2,"TRACE",false);
                            // On success the reset panel is hidden and the tag becomes 2, so the
                            // next click finishes the activity.
                            if (statusID==1) {
                                resetPanel.setVisibility(View.GONE);
                                infoText.setText(getString(R.string.Msg_PwdResetSucessfull));
                                submitButton.setText(getString(R.string.LblText_Continue));
                                submitButton.setTag(2);

                            } else {
                                // Failures here are written to infoText, not shown as toasts. The
                                // tag stays 1, so the user can correct the fields and press the
                                // button again. A StatusId other than 26, 27 or 30 leaves the text
                                // unchanged.
                                if (statusID==26) {
                                    infoText.setText(getString(R.string.error_validationCode_mismatch));
                                } else if (statusID==27) {
                                    infoText.setText(getString(R.string.Msg_Empty_Param));
                                } else if (statusID==30) {
                                    infoText.setText(getString(R.string.error_Request_expired));
                                }
                            }

                        } else {
                            // Here the empty-body case is only logged; nothing on screen changes.
                            AppLogger.info("Login Failed Empty Response: Unable to connect to server","ForgotPasswordActivity");
                        }
                    } else {
                        //api failure
                        infoText.setText(getString(R.string.error_API_not_exists));
                        // A non-200 status sets the tag to 2. The next click closes the screen
                        // instead of retrying.
                        submitButton.setText(getString(R.string.LblText_Continue));
                        submitButton.setTag(2);
                        AppLogger.info("Login Failed: Unable to connect to server. with response:"+respCode,"ForgotPasswordActivity");
                    }

                } catch (Exception exp) {
                    // Unlike the first branch, an exception here is only logged and no message is
                    // shown.
                    AppLogger.logException("broadcast receiver with action:com.evdenor.xnappsalesng.intentaction.resetpassword", exp, "ForgotPasswordActivity",true);
                }
            }
        }
    };

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_forgot_password;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            AppLogger.trace("onCreate ", "ForgotPasswordActivity", 2, "TRACE", false);

            // Set Navigation bar title
            String screenTitle = getResources().getString(R.string.LblTxt_ForgotPwd);
            setActionBar(null, screenTitle, 0, 27);
            // Must run before setupPasswordToggles. That method reads newPasswordEdit and
            // confirmPasswordEdit; if they were still null it would throw, and its own catch would
            // leave the toggles unset.
            initViews();
            setupPasswordToggles();

            IntentFilter intentFilter = new IntentFilter("com.evdenor.xnappsalesng.intentaction.resetpasswordrequest");
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
            registerReceiver(resetReceiver, intentFilter, null, null, Context.RECEIVER_NOT_EXPORTED);
            intentFilter = new IntentFilter("com.evdenor.xnappsalesng.intentaction.resetpassword");
            // The same receiver object is registered a second time with the other action. A single
            // unregisterReceiver in onDestroy removes both registrations.
            registerReceiver(resetReceiver, intentFilter, null, null, Context.RECEIVER_NOT_EXPORTED);
            registerInstanceReceiver("ForgotPasswordActivity");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "ForgotPasswordActivity",true);
        }

    }

    public final void initViews() {
        try {
            forgotPanel = findViewById(R.id.llForgotPassword);
            resetPanel = findViewById(R.id.llResetPassword);
            validationCodeEdit = findViewById(R.id.edtValidationCode);
            newPasswordEdit = findViewById(R.id.edtNewPwd);
            confirmPasswordEdit = findViewById(R.id.edtConfirmPwd);
            userNameEdit = findViewById(R.id.etUserName);
            infoText = findViewById(R.id.tvInfo);
            submitButton = findViewById(R.id.btnOK);
            // Step 0 is the starting state. onClick casts this tag to Integer, so any tag set on
            // this button must be an Integer.
            submitButton.setTag(0);
            submitButton.setBackgroundColor(themedResources.getColor(R.color.btn_bg_footer, null));
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        int btnTag=(Integer) v.getTag();
                        switch (btnTag) {
                            case 0:
                                try {
                                    // This break leaves the switch, so an empty user name never
                                    // reaches LoginManager.
                                    if (TextUtils.isEmpty(userNameEdit.getText())) {
                                        userNameEdit.setError(getString(R.string.error_field_required));
                                        userNameEdit.requestFocus();
                                        break;
                                    }
                                    LoginManager loginManager=new LoginManager(ForgotPasswordActivity.this);
                                    // The name is trimmed before it is sent. The outcome arrives
                                    // later through resetReceiver, not from this call.
                                    loginManager.forgotPassword(userNameEdit.getText() .toString().trim());
                                } catch (Exception e) {
                                    AppLogger.trace("btnOK-onClick", "ForgotPasswordActivity", 2, "NAV", false);
                                }
                                break;
                            case 1:
                                try {
                                    // Old errors are cleared first, so after validation only the
                                    // field that failed this time shows an error.
                                    validationCodeEdit.setError(null);
                                    newPasswordEdit.setError(null);
                                    confirmPasswordEdit.setError(null);

                                    // If validation fails, the tag stays 1 and no request is sent.
                                    if (validateResetForm(ForgotPasswordActivity.this,validationCodeEdit, newPasswordEdit, confirmPasswordEdit)) {
                                        AppLogger.trace("btnOK - ResetPassword","ResetPassword",2, "NAV",false);
                                        LoginManager loginManager = new LoginManager(ForgotPasswordActivity.this);
                                        // userNameEdit is read again here. It still holds the name
                                        // entered in step 0, because that step only hides its
                                        // panel.
                                        loginManager.resetPassword(userNameEdit.getText().toString().trim(), validationCodeEdit.getText().toString().trim(), newPasswordEdit.getText().toString().trim());
                                    }
                                } catch (Exception e) {
                                    AppLogger.trace("btnOK-onClick", "ForgotPasswordActivity", 2, "NAV", false);
                                }
                                break;
                            case 2:
                                try {
                                    // Step 2 is reached only through resetReceiver, after a
                                    // successful reset or a non-200 reply to it.
                                    ForgotPasswordActivity.this.finish();
                                } catch (Exception e) {
                                    AppLogger.trace("btnOK-onClick", "ForgotPasswordActivity", 2, "NAV", false);
                                }

                                break;
                        }
                    } catch (Exception e) {
                        // The outer catch covers failures outside the per-case blocks, such as the
                        // Integer cast on the tag.
                        AppLogger.trace("btnOK-onClick", "ForgotPasswordActivity", 2, "NAV", false);
                    }
                }
            });

        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "ForgotPasswordActivity",true);
        }

    }

    /**
     * The checks run in order, and the first one that fails sets an error on its field, focuses it
     * and returns false. For example, code "123" with new password "abc" fails on length.
     * "abcdefgh" is 8 characters but has no uppercase letter or digit, so it fails on format.
     * "Abcdefg1" with confirmation "Abcdefg2" fails on mismatch. "Abcdefg1" with an empty
     * confirmation returns true.
     */
    public static boolean validateResetForm(final ForgotPasswordActivity activityContext,
                                            final EditText edtValidationCode,
                                            final EditText edtNewPwd,
                                            final EditText edtConfirmPwd) {
        String validationCode = edtValidationCode.getText().toString().trim();
        String newPassword = edtNewPwd.getText().toString().trim();
        String confirmPassword = edtConfirmPwd.getText().toString().trim();
        // Because && binds tighter than ||, this whole test is true exactly when the trimmed
        // validation code is empty.
        if ((TextUtils.isEmpty(validationCode))
                && (TextUtils.isEmpty(newPassword))
                && (TextUtils.isEmpty(confirmPassword))
                || (TextUtils.isEmpty(validationCode))) {
            //validation code is empty.
            edtValidationCode.setError(activityContext.getString(R.string.error_field_required));
            edtValidationCode.requestFocus();
            return false;
        } else if ((newPassword.length()<8)) {
            // pass length error.
            edtNewPwd.setError(activityContext.getString(R.string.error_password_length));
            edtNewPwd.requestFocus();
            return false;
        } else if ((TextUtils.isEmpty(newPassword) || ((newPassword.length() >= 8)
                && newPassword.matches(".*[A-Z].*") && newPassword.matches(".*[a-z].*") && newPassword.matches(".*\\d.*")))) {
            // The confirmation is compared only when it is non-empty. An empty confirmation
            // passes.
            if ((!TextUtils.isEmpty(confirmPassword))) {
                if (!newPassword.equals(confirmPassword)) {
                    //new password and confirm password are not matched
                    edtConfirmPwd.setError(activityContext.getString(R.string.error_password_mismatch));
                    edtConfirmPwd.requestFocus();
                    return false;
                }
            }
        } else {
            // pass format is not accepted.
            edtNewPwd.setError(activityContext.getString(R.string.error_password_format));
            edtNewPwd.requestFocus();
            return false;
        }
        // A true result lets the step 1 click send the trimmed code and new password.
        return true;
    }

    /**
     * Each password field shows its text only while a finger is held on its right-hand icon. The
     * icon is kept in place by the text watchers below.
     */
    public final void setupPasswordToggles() {
        try {
            newPasswordEdit.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // A tap counts as on the icon when its raw X reaches at least the
                            // field's right edge minus the width of the end drawable. For example,
                            // with a right edge of 1000 and a 60 px icon, that means X of 940 or
                            // more. If the field has no end drawable, index 2 is null, the
                            // exception is logged, and the event is not consumed.
                            if (event.getRawX() >= newPasswordEdit.getRight() - newPasswordEdit.getCompoundDrawables()[2].getBounds().width()) {
                                // Release on the icon masks the text again. Returning true
                                // consumes the event so the field does not also process it.
                                newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());return true;
                            }
                        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                            if (event.getRawX() >= newPasswordEdit.getRight() - newPasswordEdit.getCompoundDrawables()[2].getBounds().width()) {
                                // Press on the icon shows the text unmasked until the matching
                                // release.
                                newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());return true;
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException("edtNewPwd", e, "LoginActivity",true);
                    }
                    // Touches outside the icon return false, so normal editing and cursor
                    // placement still work.
                    return false;
                }
            });

            newPasswordEdit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                // An end drawable is set for both empty and non-empty text: the eye icon when
                // there is text, the password icon when there is none. This keeps
                // getCompoundDrawables()[2] non-null for the touch listener once any text change
                // has occurred.
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        try {
                            int len = s.toString().length();
                            if (len > 0) {
                                newPasswordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye, 0);
                            } else {
                                newPasswordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_password, 0);
                            }
                        } catch (Exception e) {
                            AppLogger.logException("edtNewPwd", e, "LoginActivity",true);
                        }
                    }
                }
            });

            // This mirrors the new-password toggle for the confirmation field.
            confirmPasswordEdit.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (event.getRawX() >= confirmPasswordEdit.getRight() - confirmPasswordEdit.getCompoundDrawables()[2].getBounds().width()) {
                                confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());return true;
                            }
                        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                            if (event.getRawX() >= confirmPasswordEdit.getRight() - confirmPasswordEdit.getCompoundDrawables()[2].getBounds().width()) {
                                confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());return true;
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException("edtConfirmPwd", e, "LoginActivity",true);
                    }
                    return false;
                }
            });

            confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                // This mirrors the new-password icon swap for the confirmation field.
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        try {
                            int len = s.toString().length();
                            if (len > 0) {
                                confirmPasswordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye, 0);
                            } else {
                                confirmPasswordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_password, 0);
                            }
                        } catch (Exception e) {
                            AppLogger.logException("edtConfirmPwd", e, "LoginActivity",true);
                        }
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException("mShowAndHidePwd", e, "LoginActivity",true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Each unregister has its own try, so a failure on baseReceiver still lets resetReceiver
        // be unregistered.
        try {
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "ForgotPasswordActivity",true);
        }
        try {
            // Removes both action registrations made in onCreate. After this, no reply can reach
            // views of the destroyed activity.
            unregisterReceiver(resetReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "ForgotPasswordActivity",true);
        }
    }

}
