/*
 * Shows a one-time-code entry screen that either logs the user in or confirms a new customer,
 * depending on the GenerateOTPStatus extra. A countdown keeps the resend button disabled until it
 * ends, and the login button is enabled only while the code field holds text. The click listeners
 * get this activity, and the server replies arrive as broadcasts handled by otpReceiver. A resend
 * reply that succeeds restarts the countdown. A validation reply whose StatusId is not 26 is
 * handed back to the caller with RESULT_OK, and the Back key hands back RESULT_CANCELED. onCreate
 * registers the receiver and starts the timer, and onDestroy cancels the timer and unregisters the
 * receiver.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnappsalesng.khz.R;

import app.ui.listeners.ResendOtpClickListener;
import app.ui.listeners.ValidateOtpClickListener;

import app.promotion.LoginManager;

import org.json.JSONObject;

public class LoginWithOptActivity extends BaseNavigationActivity {
    public LoginManager requestHelper;
    public Button resendButton;
    public Button loginButton;
    /**
     * Remaining countdown in milliseconds, overwritten on every tick, so clearing the code field
     * restarts the timer from the time left rather than from 60 seconds.
     */
    public long timeLeft = 60000;
    public String userName;
    /**
     * Read from the GenerateOTPStatus extra: 0 selects the login title and login button text, and
     * any other value selects the add-customer title and the submit text.
     */
    public int otpStatus;
    public TextView otpInput;
    public static final int defaultIndex = 0;
    public String tempTokenId = "";
    /**
     * Read from an extra at the very end of onCreate, so it stays null if any earlier step there
     * throws.
     */
    public String fromOrderCustName;
    /**
     * Only one timer runs at a time, because startTimer cancels the previous one before it creates
     * a new one.
     */
    private CountDownTimer countDownTimer;
    public LoginWithOptActivity() {
        super();
    }

    /**
     * Handles two actions: the resend reply, which can restart the countdown, and the validation
     * reply, which can close the screen with a result; any other action falls through the switch
     * and is ignored.
     */
    public final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null)
                return;

            switch (intent.getAction()) {
                case "com.evdenor.xnappsalesng.INTENT_ACTION_RESEND_OTP":

                    try {
                        String strAuthenticateResult = null;

                        if (intent.getExtras() != null)
                            strAuthenticateResult = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                        // Without extras the status becomes 0, which leads to the generic error
                        // toast below.
                        Integer status = (intent.getExtras() != null) ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
                        AppLogger.trace("Login status ::INTENT_ACTION_AUTHENTICATE_WITH_OTP", "LoginWithOtpActivity", 2, "TRACE", false);
                        // Only HTTP 200 with a non-empty body is parsed; a 200 with an empty body
                        // is only logged, and any other status shows the error toast.
                        if (status == 200) {
                            if (strAuthenticateResult != null && !strAuthenticateResult.isEmpty()) {
                                JSONObject jsonObj = new JSONObject(strAuthenticateResult);

                                AppLogger.trace(" ::INTENT_ACTION_AUTHENTICATE_WITH_OTP::strAuthenticateResult - >" + strAuthenticateResult, "LoginActivity", 2, "TRACE", false);
                                // optString returns "" when StatusId is absent, and parsing ""
                                // throws NumberFormatException, which is caught and logged below.
                                int statusId = Integer.parseInt(jsonObj.optString("StatusId"));
                                // StatusId 1 means a new code was sent, so the full 60-second wait
                                // starts again and resend is disabled.
                                if (statusId == 1) {
                                    startTimer(60000);
                                    resendButton.setEnabled(false);
                                    resendButton.setBackground(getResources().getDrawable(R.drawable.bg_disabled_border_radius));
                                }

                            } else {
                                AppLogger.info("Login Failed Empty Response: Unable to connect to server", "LoginWithOtpActivity");
                            }
                        } else {
                            Toast.makeText(LoginWithOptActivity.this, getResources().getString(R.string.TextMsg_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        AppLogger.logException("broadcast receiver with Action:INTENT_ACTION_AUTHENTICATE_WITH_OTP" + intent.getAction(), e, "LoginWithOtpActivity", true);
                    }

                    break;

                case "com.evdenor.xnappsalesng.INTENT_ACTION_AUTHENTICATE_OTP":
                    try {
                        String strResendOtpResult = null;

                        if (intent.getExtras() != null)
                            strResendOtpResult = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                        // No HTTP status check is made here; if the response is missing or not
                        // JSON, parsing throws, the exception is logged, and the screen stays
                        // open.
                        JSONObject jsonObject = new JSONObject(strResendOtpResult);
                        JSONObject json = jsonObject;

                        int statusId = Integer.parseInt(json.optString("StatusId"));
                        int status = (intent.getExtras() != null) ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
                        // StatusId 26 keeps the user on the screen with an invalid-code message;
                        // every other StatusId returns the reply to the caller.
                        if (statusId == 26) {
                            Toast.makeText(LoginWithOptActivity.this, getResources().getString(R.string.labl_txtInvalidOtp), Toast.LENGTH_SHORT).show();
                        } else {
                                Intent returnIntent = new Intent();
                                // The caller receives a false resend flag, the raw reply, the HTTP
                                // status and the code that was typed.
                                returnIntent.putExtra("com.evdenor.xnappsalesng.intentdata.isresend_otp", false);
                                returnIntent.putExtra("com.evdenor.xnappsalesng.intentdata.result", strResendOtpResult);
                                returnIntent.putExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS", status);
                                returnIntent.putExtra("com.evdenor.xnappsalesng.intentdata.otp", otpInput.getText().toString());
                                LoginWithOptActivity.this.setResult(RESULT_OK, returnIntent);
                                finish();

                        }

                    } catch (Exception e) {
                        AppLogger.logException("broadcast receiver with Action:" + intent.getAction(), e, "LoginWithOtpActivity", true);
                    }
                    break;
            }
        }
    };


    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_login_with_opt;
    }

    /**
     * Must run after otpStatus has been read in onCreate, because the login button label depends
     * on it.
     */
    public final void initViews() {
        try {
            resendButton = (Button) findViewById(R.id.btnResentOpt);
            loginButton = (Button) findViewById(R.id.btnLogin);
            otpInput = (TextView) findViewById(R.id.etEnterOTP);
            if (otpStatus == 0) {
                loginButton.setText(getResources().getString(R.string.login));
            } else {
                loginButton.setText(getResources().getString(R.string.Text_submit));
            }


        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "LoginWithOtpActivity", true);
        }
    }

    /**
     * Counts down millisInFuture milliseconds in 1-second ticks and shows the remaining whole seconds on the
     * resend button, e.g. 59500 ms shows 59. When it finishes, resend is enabled.
     */
    public final void startTimer(long millisInFuture) {
        try {
            AppLogger.trace("startTimer", "LoginWithOtpActivity", 2, "TRACE", false);
            // Without the cancel, two timers would both write to the resend button, and the older
            // one's onFinish could enable resend too early.
            if (countDownTimer != null)
                countDownTimer.cancel();
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    timeLeft = millisUntilFinished;
                    resendButton.setText(getResources().getString(R.string.MsgTxt_Please_Wait) + "  " + millisUntilFinished / 1000);

                }

                @Override
                public void onFinish() {
                    // When the countdown ends, resend becomes available again.
                    setFieldVisibility();
                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            AppLogger.logException("startTimer", e, "LoginWithOtpActivity", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            requestHelper = new LoginManager(this);
            // Assumes the launching intent carries extras; if getExtras() is null this throws, the
            // exception is logged, and the views are never set up.
            userName = getIntent().getExtras().getString("GenerateOTPUserName");
            tempTokenId = getIntent().getExtras().getString("GenerateOTPTempTokenId");
            AppLogger.trace("onCreate", "LoginWithOtpActivity", 2, "TRACE", false);
            registerInstanceReceiver("LoginWithOtpActivity");
            // Read before initViews so that the button label and title match the mode.
            otpStatus = getIntent().getExtras().getInt("GenerateOTPStatus");
            String title = otpStatus == 0 ? getResources().getString(R.string.LblTxt_LoginWithOtp) :
                    getResources().getString(R.string.LblTxt_AddNewCustomerWithOtp);
            setActionBar(null, title, 0, 27);
            initViews();
            // Both buttons start disabled while the first countdown runs from timeLeft (60000 ms).
            resendButton.setEnabled(false);
            loginButton.setEnabled(false);
            resendButton.setBackground(getResources().getDrawable(R.drawable.bg_disabled_border_radius));
            loginButton.setBackground(getResources().getDrawable(R.drawable.bg_disabled_border_radius));
            startTimer(timeLeft);


            otpInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any text enables login and keeps resend disabled, even after the countdown
                    // has finished.
                    if (!otpInput.getText().toString().matches("")) {
                        resendButton.setEnabled(false);
                        loginButton.setEnabled(true);
                        loginButton.setBackground(getResources().getDrawable(R.drawable.border_radius));
                        resendButton.setBackground(getResources().getDrawable(R.drawable.bg_disabled_border_radius));
                    } else {
                        // Clearing the field restarts the countdown from the last remaining time;
                        // for example, clearing it with 42 s left restarts at about 42000 ms.
                        startTimer(timeLeft);
                        resendButton.setEnabled(false);
                        loginButton.setEnabled(false);
                        resendButton.setBackground(getResources().getDrawable(R.drawable.bg_disabled_border_radius));
                        loginButton.setBackground(getResources().getDrawable(R.drawable.bg_disabled_border_radius));
                    }
                }
            });

            intentFilter = new IntentFilter();
            intentFilter.addAction("com.evdenor.xnappsalesng.INTENT_ACTION_AUTHENTICATE_OTP");
            intentFilter.addAction("com.evdenor.xnappsalesng.INTENT_ACTION_RESEND_OTP");

            // Not exported, so only broadcasts sent from within this app reach the receiver;
            // registration happens after the views are bound, so the handlers can use the buttons.
            registerReceiver(otpReceiver, intentFilter, null, null, Context.RECEIVER_NOT_EXPORTED);
            try {
                AppLogger.trace("setOnClickListener", "LoginWithOtpActivity", 2, "TRACE", false);
                resendButton.setOnClickListener(new ResendOtpClickListener(this));
                loginButton.setOnClickListener(new ValidateOtpClickListener(this));

            } catch (Exception e) {
                AppLogger.logException("setOnClickListener", e, "LoginWithOtpActivity", true);
            }

            fromOrderCustName = getIntent().getExtras().getString("com.evdenor.xnappsalesng.intentdata.fromordercustname");

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "LoginWithOtpActivity", true);
        }
    }


    /**
     * Called from the timer's onFinish: it enables resend and restores its label, and enables
     * login only if a code has already been typed.
     */
    private void setFieldVisibility() {
        try {
            AppLogger.trace("setFieldVisibility", "LoginWithOtpActivity", 2, "TRACE", false);
            boolean hasCode = otpInput.getText().length() > 0;
            resendButton.setEnabled(true);
            loginButton.setEnabled(hasCode);
            this.resendButton.setText(getResources().getString(R.string.Text_ResendOtp));
            this.resendButton.setBackground(getResources().getDrawable(R.drawable.border_radius));
            this.loginButton.setBackground(getResources().getDrawable(hasCode ? R.drawable.border_radius : R.drawable.bg_disabled_border_radius));

        } catch (Exception e) {
            AppLogger.logException("setFieldVisibility", e, "LoginWithOtpActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        // The timer is cancelled first so that no tick updates the views of a destroyed activity.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // An exception from either unregister call is logged, so super.onDestroy still runs.
        try {
            unregisterReceiver(otpReceiver);
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "LoginWithOtpActivity", true);
        }
        super.onDestroy();

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes with RESULT_CANCELED so the caller can tell a cancelled entry from a
        // validated one; other keys are reported as unhandled without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;

        }
        return false;
    }

}
