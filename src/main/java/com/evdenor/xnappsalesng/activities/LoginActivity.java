/*
 * Runs the sign-in screen. It reads a username and password, runs pre-checks (free storage, a
 * retry wait window and empty fields), then asks LoginManager to authenticate. Answers come back
 * as broadcasts to authReceiver: password results go to handleAuthResult, and OTP-request results
 * open LoginWithOptActivity, whose result returns through onActivityResult into handleAuthResult
 * too. The fields loginStatus, tempTokenId, otpPending, useOtpLogin and otpPasswordPrompted carry
 * the OTP state between these callbacks. onCreate must register the receiver before any request is
 * sent, and onDestroy unregisters it.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.util.AppPreferences;
import app.util.CommonUtils;

import app.sales.AppConfig;
import app.sales.RouteSettings;

import androidx.core.graphics.drawable.DrawableCompat;

import app.dialogs.AckConsentPageDlgFragment;
import app.dialogs.AlertDialogFragment;

import app.model2.AuthResult;

import app.promotion.LoginManager;
import app.promotion.RouteRepository;

import app.ui.listeners.ShareLogClickListener;
import app.ui.listeners.LoginClickListener;
import app.ui.listeners.OtpLoginClickListener;
import app.ui.listeners.LoginDismissClickListener;
import app.ui.listeners.LoginExitClickListener;
import app.ui.listeners.LoginPasswordEnterListener;
import app.ui.listeners.ForgotPasswordClickListener;
import app.ui.listeners.PasswordToggleTouchListener;
import app.ui.listeners.PasswordTextWatcher;

import com.google.android.material.textfield.TextInputEditText;
import com.evdenor.xnappsalesng.khz.R;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseNavigationActivity  {
    /**
     * Created in onCreate before any click listener is attached, so it is null until then.
     */
    public LoginManager loginService;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public Button loginButton;
    public TextView shareLogView;
    public TextView recoverPasswordView;
    /**
     * Set true when the OTP screen is launched. It is cleared on cancel or on any failed
     * authentication except status 107.
     */
    public boolean otpPending = false;
    /**
     * Copied from AuthResult.authenticationMode. A value of 1 together with a non-empty
     * tempTokenId selects the OTP path in both handleAuthResult and checkPrerequisites.
     */
    public int loginStatus = 0;
    /**
     * Starts empty and is replaced by each successful result. It is sent back with every password
     * login and handed to the OTP screen.
     */
    public String tempTokenId = "";
    /**
     * Status used when the OTP screen's result intent carries no status extra.
     */
    public static final int NO_RESULT_CODE = 0;
    /**
     * Turned on the first time handleAuthResult takes the OTP path. From then on, while
     * loginStatus is 1 and a token exists, checkPrerequisites calls loginWithOtp instead of
     * attemptLogin.
     */
    public boolean useOtpLogin = false;
    /**
     * Makes the "request password login" toast appear at most once per activity instance. Later
     * OTP-required successes go straight to loginWithOtp.
     */
    public boolean otpPasswordPrompted = false;

    public TextView loginWithOtpView;
    public boolean unusedFlag;
    /**
     * Username captured when the OTP request is sent, so the receiver forwards that value even if
     * the field is edited meanwhile.
     */
    public String otpUserName;
    /**
     * Holds the exit confirmation dialog; onKeyDown builds a new one on every back press.
     */
    public AlertDialog exitDialog;


    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Entry point for a login attempt, taking the activity explicitly. The storage check comes
     * first and blocks everything else. Otherwise the OTP conditions pick loginWithOtp, and any
     * other state falls back to the normal password attempt. Any exception is logged and the
     * attempt silently ends.
     */
    public static void checkPrerequisites(final LoginActivity mContext) {
        try {
            // The free-space size is queried again for the log line, so the logged figure may
            // differ slightly from the one compared.
            if (AppConfig.deviceMinimumStorage > CommonUtils
                    .getAvailableInternalMemorySize()) {
                AppLogger.info("DeviceMinimumStorage: " + AppConfig.deviceMinimumStorage
                        + ":: Available Storage : "
                        + CommonUtils.getAvailableInternalMemorySize(), "LoginActivity");

                CommonUtils.showAlertDialog(mContext, mContext.getString(R.string.Msg_LowMemory), mContext.getString(R.string.Msg_Display_AlertLowMemory));

            } else if (mContext.loginStatus == 1 && mContext.tempTokenId != null && !mContext.tempTokenId.isEmpty() && mContext.useOtpLogin) {
                // Reached only when all of these hold: loginStatus is 1, the token is non-null and
                // non-empty, and OTP mode was switched on earlier.
                mContext.loginWithOtp();
            } else {
                mContext.attemptLogin();
            }

        } catch (Exception ioe) {
            AppLogger.logException("checkLegacyApp", ioe, "LoginActivity", true);
        }
    }


    // Validates the input and sends the login request
    public final void attemptLogin() {
        try {
            // The last transmit time is formatted as a Date for the trace only; a value of 0
            // prints the epoch.
            AppLogger.trace("AttemptLogin with getLastFullDownloadSyncTime:" + new Date(sessionState.lastTransmitTime) + ",WaitSuccessFG:" + AppConfig.waitSuccessFgTime, "LoginActivity", 2, "TRACE", false);
            // Refuses to log in too soon after the last transmit. A time of 0 means nothing was
            // sent yet and skips the check. Both values are in milliseconds, since the elapsed
            // time comes from currentTimeMillis.
            if (sessionState.lastTransmitTime != 0 && System.currentTimeMillis() - sessionState.lastTransmitTime <= AppConfig.waitSuccessFgTime) {
                // Integer division drops partial seconds. Example: a 300000 ms window with 70000
                // ms elapsed gives 230 s, which splits into 3 minutes and 50 seconds and builds "3
                // Min  : 50 Sec".
                int diffWaitSeconds = (int) ((AppConfig.waitSuccessFgTime
                        - (System.currentTimeMillis() - sessionState.lastTransmitTime)) / 1000);
                int minutes = (int) (diffWaitSeconds / 60);
                int seconds = diffWaitSeconds % 60;
                String remainingTime = "";
                // Zero parts are omitted. If fewer than one whole second remains, the inserted
                // text is empty.
                if (minutes > 0)
                    remainingTime = minutes + " Min ";
                if (seconds > 0) {
                    if (minutes > 0)
                        remainingTime += " : ";
                    remainingTime += seconds + " Sec";
                }
                // The remaining-time text is placed into the localized retry message's format
                // slot.
                remainingTime = String.format(
                        getString(R.string.Msg_Text_Retry_After_Seconds),
                        remainingTime);

                FragmentManager fm = getSupportFragmentManager();
                DialogFragment alertDialog = AlertDialogFragment
                        .newInstance(
                                remainingTime,
                                3,
                                true, true, true,
                                getResources()
                                        .getString(
                                                R.string.LblText_OK),
                                "");
                alertDialog.setStyle(
                        DialogFragment.STYLE_NO_TITLE,
                        0);
                alertDialog.show(fm, "dialog");

                // Returns without validating or sending anything while the wait window is open.
                return;
            }

            // Reset errors.
            usernameInput.setError(null);
            passwordInput.setError(null);

            // Store values at the time of the login attempt.
            String username = usernameInput.getText().toString().trim();
            // The password is trimmed too, so leading or trailing spaces are never sent.
            String password = passwordInput.getText().toString().trim();
            AppLogger.trace("AttemptLogin with username:" + username, "LoginActivity", 2, "TRACE", false);

            // validateInputData marks empty fields itself, so nothing more is needed here on
            // failure.
            if (validateInputData(username, password)) {
                // The reply arrives asynchronously as a broadcast with this action, handled by
                // authReceiver, which calls handleAuthResult.
                loginService.login(String.valueOf(username), password, false, tempTokenId, "com.evdenor.xnappsalesng.INTENT_ACTION_AUTHENTICATE");
                // Reset only after a request has actually been sent.
                AppPreferences.counter = 0;
            }
        } catch (Exception ex) {
            AppLogger.logException("attemptLogin ", ex, "LoginActivity", true);
        }
    }

    /**
     * Central handler for authentication replies, reached from both the password broadcast and the
     * OTP screen's result. On success it either completes the login, shows the consent dialog, or
     * continues into the OTP step. On failure it shows a dialog or toast and clears the
     * pending-OTP flag.
     */
    public final void handleAuthResult(String response, int status) {


        try {
            // LoginManager turns the raw response body and HTTP status into an AuthResult.
            AuthResult aResult = loginService.processAuthenticateResult(response, status);
            AppLogger.trace("Login status " + aResult.message + " user:null", "LoginActivity", 2, "TRACE", false);


            if (aResult.success) {// Success

                // Both values are stored before branching, because later calls to
                // checkPrerequisites and loginWithOtp read them.
                loginStatus = aResult.authenticationMode;
                tempTokenId = aResult.tempTokenId;
                // No OTP step required: complete the login
                if (loginStatus != 1 || tempTokenId == null || tempTokenId.isEmpty()) {

                    // Login is complete when loginStatus is not 1 or no temporary token came back.
                    // The trimmed username is saved and an analytics event is logged.
                    AppPreferences.writeStringPreference("LOGGEDINUSERNAME", usernameInput.getText().toString().trim());
                    HashMap<String, String> hashmap = new HashMap<>();
                    hashmap.put("method", "Android App");
                    CommonUtils.logAnalyticsEvent("login", hashmap);
                    AppLogger.trace("User Loggedin ", "LoginActivity", 2, "TRACE", false);
                    // With status 1, consent is recorded in the default preferences; commit writes
                    // synchronously before continuing.
                    if (aResult.tcsStatus == 1) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                        CommonUtils.prefsEditor = preferences.edit();
                        CommonUtils.prefsEditor.putBoolean("ConsentAcceptance", true);
                        CommonUtils.prefsEditor.commit();
                    }
                    // With status 0 the consent dialog is shown with both terms URLs and the
                    // activity stays open. Any other status, including 1, sets RESULT_OK and
                    // closes the screen.
                    if (aResult.tcsStatus == 0) {

                        FragmentManager fm = getSupportFragmentManager();
                        String page = aResult.termsOfUseUrl;
                        String pageA = aResult.termsOfUseAUrl;
                        AckConsentPageDlgFragment mDialog = new AckConsentPageDlgFragment();
                        mDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentStyle);

                        Bundle bundle = new Bundle();
                        bundle.putString("userTermsAndConditionUrl", page);
                        bundle.putString("userTermsAndConditionAUrl", pageA);
                        mDialog.setArguments(bundle);
                        mDialog.show(fm, "fragment_ack_consent_page");
                    } else {
                        setResult(Activity.RESULT_OK);
                        AppLogger.info("Login - RouteKey:" + RouteRepository.routeKey + ",RouteCode:" + RouteSettings.routeCode + ",TenantCode:" + AppConfig.tenantCode, "LoginActivity");
                        finish();
                    }
                } else {
                    // OTP step. On the first OTP-required success nothing is pending, so OTP mode
                    // is enabled and an OTP is requested. If an OTP screen already returned and
                    // asks for OTP again, the toast is shown once; the next time after that, a new
                    // OTP is requested.
                    if (otpPending && !otpPasswordPrompted) {
                        otpPasswordPrompted = true;
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.Msg_requestPasswordLogin), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        useOtpLogin = true;
                        loginWithOtp();
                    }
                }
            } else {// Failure
                // Status 107 shows a blocking dialog and returns, leaving otpPending unchanged.
                if (aResult.statusId == 107) {
                    AppLogger.info("Another User Already Loggedin", "BaseNavigation");
                    String anotheruserLoggedInMsg = getString(R.string.Msg_Text_Already_LoggedIn);

                    FragmentManager fm = getSupportFragmentManager();
                    DialogFragment alertDialog = AlertDialogFragment.newInstance(anotheruserLoggedInMsg, 3,
                            true, true, true, getResources().getString(R.string.LblText_OK), "");
                    alertDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    alertDialog.show(fm, "dialog");
                    return;
                } else if (aResult.statusId == 26) {
                    // Status 26 clears the pending flag so a new OTP can be requested, and shows
                    // the invalid-OTP toast.
                    if (otpPending) otpPending = false;
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.labl_txtInvalidOtp), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }


                // Every other failure also clears the pending flag and shows the server's own
                // message text.
                if (otpPending) otpPending = false;

                Toast.makeText(this, aResult.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            AppLogger.logException("authenticateResult", e, "LoginActivity", true);
        }
    }

    /**
     * Asks the server to send an OTP for the trimmed username; the reply arrives as the
     * AUTHENTICATE_WITH_OTP broadcast. An empty username only sets a field error and sends
     * nothing.
     */
    public final void loginWithOtp() {
        try {
            AppLogger.trace("mLoginWithOpt", "LoginActivity", 2, "TRACE", false);
            // Reset errors.
            usernameInput.setError(null);
            passwordInput.setError(null);

            // Store values at the time of the login attempt.
            otpUserName = usernameInput.getText().toString().trim();

            if (!otpUserName.isEmpty()) {
                loginService.requestOtpLogin(otpUserName, "com.evdenor.xnappsalesng.INTENT_ACTION_AUTHENTICATE_WITH_OTP");
            } else {
                usernameInput.setError(getString(R.string.error_field_usernmae_required));
            }
        } catch (Exception ex) {
            AppLogger.logException("mLoginWithOpt", ex, "LoginActivity", true);
        }

    }


    /**
     * Registered in onCreate as not exported, for two actions. Password replies are handed to
     * handleAuthResult, and OTP-request replies are handled here directly.
     */
    public final BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String would throw, so intents without an action are dropped
            // first.
            if (intent.getAction() == null) return;
            final String action = intent.getAction();
            switch (action) {
                case "com.evdenor.xnappsalesng.INTENT_ACTION_AUTHENTICATE":
                    // Missing extras give a null body and status 0, which handleAuthResult treats
                    // as ordinary input.
                    String result = intent.getExtras() != null
                            ? intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") : null;
                    int statusCode = intent.getExtras() != null
                            ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;

                    handleAuthResult(result, statusCode);
                    break;

                case "com.evdenor.xnappsalesng.INTENT_ACTION_AUTHENTICATE_WITH_OTP":
                    try {
                        // This local name hides the int field of the same name and holds the raw
                        // response body.
                        String loginStatus = intent.getExtras() != null ? intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") : null;
                        AppLogger.trace("Login status ::INTENT_ACTION_AUTHENTICATE_WITH_OTP", "LoginActivity", 2, "TRACE", false);

                        int servicestatus = intent.getExtras() != null
                                ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
                        // Only HTTP 200 is parsed. Any other status shows a generic error toast,
                        // while an empty 200 body is only logged.
                        if (servicestatus == HttpURLConnection.HTTP_OK) {
                            if (loginStatus == null || loginStatus.isEmpty()) {
                                AppLogger.info("Login Failed Empty Response: Unable to connect to server", "LoginActivity");
                            } else {
                                JSONObject jObject = new JSONObject(loginStatus);
                                AppLogger.trace(" ::INTENT_ACTION_AUTHENTICATE_WITH_OTP::strAuthenticateResult - >" + loginStatus, "LoginActivity", 2, "TRACE", false);

                                // StatusId is read as text and parsed; a missing or non-numeric
                                // value throws NumberFormatException, which the catch below logs.
                                int APIStatusID = Integer.parseInt(jObject.optString("StatusId"));


                                Toast message;
                                // Status 1 opens the OTP screen with the username and token, and
                                // marks the OTP as pending. Request code 1000 is matched in
                                // onActivityResult.
                                if (APIStatusID == 1) {
                                    Intent loginIntent = new Intent(LoginActivity.this, LoginWithOptActivity.class);
                                    loginIntent.putExtra("GenerateOTPUserName", otpUserName);
                                    loginIntent.putExtra("GenerateOTPTempTokenId", tempTokenId);
                                    loginIntent.putExtra("GenerateOTPStatus", 0);
                                    otpPending = true;
                                    startActivityForResult(loginIntent, 1000);
                                    return;
                                } else if (APIStatusID == 12) {
                                    message = Toast.makeText(LoginActivity.this, getString(R.string.TextMsg_ErrorInvalidUsername), Toast.LENGTH_LONG);
                                } else if (APIStatusID == 7) {
                                    message = Toast.makeText(LoginActivity.this, getString(R.string.TextMsg_ErrorInvalidRoute), Toast.LENGTH_LONG);
                                } else if (APIStatusID == 130) {
                                    message = Toast.makeText(LoginActivity.this, getString(R.string.TextMsg_ErrorMobEmailNotReg), Toast.LENGTH_LONG);
                                } else {
                                    // Unmapped status ids show the server's StatusCode text as is.
                                    message = Toast.makeText(LoginActivity.this, jObject.optString("StatusCode"), Toast.LENGTH_LONG);
                                }
                                message.show();
                                return;
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.TextMsg_Error), Toast.LENGTH_SHORT)
                                    .show();
                        }


                    } catch (Exception ex) {
                        AppLogger.logException("broadcast receiver with Action:INTENT_ACTION_AUTHENTICATE_WITH_OTP" + intent.getAction()
                                , ex, "LoginActivity", true);
                    }
                    break;
            }
        }
    };

    // Method to Check Valid Data or Not
    public final boolean validateInputData(String strUserName, String strPin) {
        // Both checks always run, so both fields can show errors at once. Focus goes to the last
        // failing field, which is the password when both are empty.
        boolean valid = true;
        try {
            View focusView = null;

            // Check for a valid Username.
            if (TextUtils.isEmpty(strUserName)) {
                usernameInput.setError(getString(R.string.error_field_required));
                focusView = usernameInput;
                valid = false;
            }

            // Check for a valid Pin.
            if (!isPasswordValid(strPin)) {
                passwordInput.setError(getString(R.string.error_field_required));
                focusView = passwordInput;
                valid = false;
            }

            if (!valid) {
                // There was an error; don't attempt Further.
                focusView.requestFocus();
            }
            // Returns true only when the username is non-empty and the password check passes.
            return valid;
        } catch (Exception ex) {
            AppLogger.logException("validateInputData", ex, "LoginActivity", true);
            return valid;
        }
    }

    // Method to Check Valid Password or Not
    private boolean isPasswordValid(String password) {
        try {
            // Any non-empty string passes. A null value throws inside the try and is reported as
            // invalid.
            return password.length() > 0;
        } catch (Exception ex) {
            AppLogger.logException("isPasswordValid", ex, "LoginActivity", true);
            return false;
        }
    }

    /**
     * The base alert callbacks are left empty, so confirming or cancelling an alert here triggers
     * nothing further.
     */
    @Override
    public final void onAlertOk(int requestType) {

    }

    @Override
    public final void onAlertCancel() {

    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The three setup blocks have separate try blocks, so a failure in one, such as a missing
        // view, does not skip the next ones.
        super.onCreate(savedInstanceState);

        AppLogger.trace("onCreate with logoutType: " + sessionState.attemptCount, "LoginActivity", 2, "TRACE", false);

        try {
            // Initialize Variables
            usernameInput = findViewById(R.id.etUsername);
            passwordInput = findViewById(R.id.etPassword);
            loginButton = findViewById(R.id.btnLogin);
            shareLogView = findViewById(R.id.tvShareLog);
            // Created before the listeners below, since their click handlers lead to login calls.
            loginService = new LoginManager(this);
            recoverPasswordView = findViewById(R.id.tvRecoverPwd);
            loginWithOtpView = findViewById(R.id.tvLoginWithOtp);
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.evdenor.xnappsalesng.INTENT_ACTION_AUTHENTICATE");
            intentFilter.addAction("com.evdenor.xnappsalesng.INTENT_ACTION_AUTHENTICATE_WITH_OTP");

            // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to this
            // receiver.
            registerReceiver(authReceiver, intentFilter, null, null, Context.RECEIVER_NOT_EXPORTED);

            loginWithOtpView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            AppLogger.logException("initVariables", ex, "LoginActivity", true);
        }
        try {

            // Set Event Handlers to the elements
            passwordInput.setOnKeyListener(new LoginPasswordEnterListener(LoginActivity.this));
            loginButton.setOnClickListener(new LoginClickListener(LoginActivity.this));
            recoverPasswordView.setOnClickListener(new ForgotPasswordClickListener(LoginActivity.this));
            passwordInput.setOnTouchListener(new PasswordToggleTouchListener(LoginActivity.this));
            passwordInput.addTextChangedListener(new PasswordTextWatcher(LoginActivity.this));
            loginWithOtpView.setOnClickListener(new OtpLoginClickListener(LoginActivity.this));
            shareLogView.setOnClickListener(new ShareLogClickListener(LoginActivity.this));
        } catch (Exception ex) {
            AppLogger.logException("setEventHandlers", ex, "LoginActivity", true);
        }
        try {
            // Set values to Elements
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            // Shows the version label when a version name exists; otherwise the whole version row
            // is hidden.
            if (versionName != null && versionName.length() > 0) {
                ((TextView) findViewById(R.id.tvVersion))
                        .setText(getString(R.string.LblText_Version) + " " + versionName);
            } else {
                ((LinearLayout) findViewById(R.id.llVersion)).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppLogger.logException("setValues", ex, "LoginActivity", true);
        }

        // Shows a forced-logout notice when an upload flag is set or attemptCount is 6 or 2. The
        // flags and the preference are reset first, so the notice appears only once. Count 6
        // selects the date-change message; the other cases use the admin message.
        if (sessionState.needsUpload || sessionState.attemptCount == 6 || sessionState.attemptCount == 2) {
            sessionState.needsUpload = false;
            AppPreferences.writeBooleanPreference("XS_KEY_LOGOUT_REQUESTED", false);
            AppLogger.info("Logout request recieved and performed logout " + sessionState.attemptCount, "BaseNavigation");

            String displayMessage = getString(R.string.Msg_Text_LoggedOff_Admin);
            if (sessionState.attemptCount == 6)
                displayMessage = getString(R.string.Msg_Text_LoggedOff_DateChange);

            sessionState.attemptCount = 0;

            FragmentManager fm = getSupportFragmentManager();
            DialogFragment alertDialog = AlertDialogFragment.newInstance(displayMessage, 3,
                    true, true, true, getResources().getString(R.string.LblText_OK), "");
            alertDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            alertDialog.show(fm, "dialog");
        }
        // Registers the base activity's instance receiver under this screen's name after the local
        // setup is done.
        registerInstanceReceiver("LoginActivity");

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                int status = data.getIntExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS", NO_RESULT_CODE);
                String result = data.getStringExtra("com.evdenor.xnappsalesng.intentdata.result");
                handleAuthResult(result, status);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                otpPending = false;
            }
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // Both receivers are unregistered in one try; super.onDestroy runs either way.
            unregisterReceiver(authReceiver);
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "LoginActivity", true);
        }
        super.onDestroy();
    }


    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            try {

                AppLogger.info("Exit the Application", "BaseNavigation");


                // Builds a dialog from the custom alert layout rather than the default alert
                // style.
                AlertDialog.Builder popupDialog = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(
                        R.layout.custom_alert_dlg, null);

                TextView tvTitle = dialogLayout
                        .findViewById(R.id.tvTitle);
                TextView tvMessage = dialogLayout
                        .findViewById(R.id.tvMessage);

                tvTitle.setText(getResources().getString(R.string.LblText_alert));
                tvMessage.setText(getResources().getString(
                        R.string.MsgText_application_exit_message));

                Button yesBtn = dialogLayout
                        .findViewById(R.id.btnOK);

                Button noBtn = dialogLayout
                        .findViewById(R.id.btnCancel);

                // mutate gives each button its own drawable state, so the tint does not spread to
                // other views that share that background.
                DrawableCompat.setTint(noBtn.getBackground().mutate(), themedResources.getColor(
                        R.color.NeutralBtnColor, null));
                DrawableCompat.setTint(yesBtn.getBackground().mutate(), themedResources.getColor(
                        R.color.NeutralBtnColor, null));

                popupDialog.setView(dialogLayout);

                // Both buttons get listeners that receive this activity.
                yesBtn.setOnClickListener(new LoginExitClickListener(LoginActivity.this));
                noBtn.setOnClickListener(new LoginDismissClickListener(LoginActivity.this));
                exitDialog = popupDialog.create();
                exitDialog.show();
            } catch (Exception e) {
                AppLogger.logException("exitTheApplication", e, "RouteHomeActivity", true);
            }

            return true;
        }

        return false;
    }


}
