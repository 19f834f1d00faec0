/*
 * Builds and sends the salesman account requests: password and OTP login, OTP request, password
 * change, reset, forgot-password and logout. Each request is wrapped as {"data": {...}} and handed
 * to RestCallTask together with an intent action name. The one exception is background logout,
 * which posts through RestClient itself and broadcasts the outcome. processAuthenticateResult
 * turns the authenticate response into an AuthResult and, on success, writes the new identity into
 * the shared SyncState and into preferences. clearData wipes session fields and preferences and
 * deletes and reopens the local database. It runs before a successful login is recorded and during
 * local logOut.
 */
package app.promotion;

import app.logging.AppLogger;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import app.model2.AuthResult;
import app.model2.NamedEntry;
import app.sync.RestCallTask;
import app.sync.RestClient;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.LogUploader;
import app.util.SyncState;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public final class LoginManager extends RouteRepository {

    public LoginManager(Context ctx) {
        super(ctx, 0);
    }

    /**
     * Asks the server to send an OTP for userName. The result is routed under actionName. The
     * fresh archivePath made here is replaced again when login builds its own LoginKey.
     */
    public final void requestOtpLogin(final String userName, String actionName) {
        SyncState db = this.db;
        try {

            AppLogger.info("mPerformLoginWithOpt","LoginActivity");
            // 32 hex digits are left once the dashes are removed, and the first 10 are kept, for
            // example "3f2a9c1b7d".
            db.archivePath = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            JSONObject json = new JSONObject();
            json.put("user_name", userName);
            json.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
            JSONObject dataobj = new JSONObject();
            dataobj.put("data", json);
            String jsonString = dataobj.toString();
            RestCallTask task = new RestCallTask(context, context.getResources().getString(R.string.Msg_requestionOTP), true);
            // Arguments in order are base URL, endpoint, HTTP method, result action and JSON body.
            task.execute(db.webServiceUrl, "authenticate_salesman_viaotp", "POST", actionName, jsonString);

        } catch (Exception e) {
            // Failures are only logged, so the caller gets no result and no error for this
            // request.
            AppLogger.logException("mPerformLoginWithOpt", e,"LoginActivity", true);
        }
    }

    /**
     * Depends on a prior successful login. The token comes from currentDocument and the salesman
     * number from uploadCount, and processAuthenticateResult sets both. The number is sent as a
     * string, for example 12 becomes "12".
     */
    public final void changePassword(String currentPassword, String newPassword) {
        SyncState db = this.db;
        try {
            JSONObject json = new JSONObject();
            json.put("TokenId", db.currentDocument);
            json.put("SalesmanNumber", String.valueOf(db.uploadCount));
            json.put("OldPwd", currentPassword);
            json.put("NewPwd", newPassword);
            json.put("RequestTime", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
            JSONObject dataobj = new JSONObject();
            dataobj.put("data", json);
            dataobj.put("signature", "");
            String jsonString = dataobj.toString();
            AppLogger.info("performChangePassword with token_id : " + db.currentDocument,"ChangePasswordActivity");
            RestCallTask task = new RestCallTask(context, context.getResources().getString(R.string.MsgTxt_Please_Wait), true);
            task.execute(db.webServiceUrl, "ChangeSalesmanPassword", "POST", "com.evdenor.xnappsalesng.intent_action_reset_password", jsonString);
        } catch (Exception e) {
            AppLogger.logException("performChangePassword token_id:" + SyncState.getInstance().currentDocument, e,"LoginActivity", true);
        }
    }

    /**
     * Local logout with no server call. It first wipes data and deletes the database through
     * clearData(true). It then clears the logged-in flag, token, key preferences and importPath,
     * and records the logout time.
     */
    public final void logOut() {
        AppLogger.info("performLogOut","LoginActivity");
        clearData(true);
        SyncState db = this.db;
        db.enabled = false;
        AppPreferences.writeBooleanPreference("ISLOGGEDIN", false);
        db.currentDocument = "";
        AppPreferences.writeStringPreference("TOKENID", "");
        AppPreferences.writeStringPreference("PUBLICKEY", "");
        AppPreferences.writeStringPreference("PRIVATEKEYSTR", "");
        db.importPath = "";
        AppPreferences.writeStringPreference("LOGGED_OUT_TIME", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", false));
    }

    /**
     * Sends the full authenticate request. password holds either the password or the OTP,
     * depending on isOtp. actionName names where the result is delivered.
     */
    public final void login(String username, String password, boolean isOtp, String tempTokenId, String actionName) {
        Context ctx = this.context;
        SyncState db = this.db;
        try {
            AppLogger.debug("performLogin: Set CheckChangedTables false");
            // Each login attempt gets a new 10-character login key, sent below as LoginKey.
            db.archivePath = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            JSONObject json = new JSONObject();
            json.put("UserName", username);
            // The key changes with the mode. For example, isOtp true with "482913" gives
            // {"otp":"482913"}, and false gives {"Password":"482913"}.
            json.put(isOtp ? "otp" : "Password", password);
            json.put("SQLConnectionName", db.sqlConnectionName);
            json.put("LoginKey", db.archivePath);
            json.put("DeviceTokenId", db.authToken);
            json.put("RequestTime", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
            json.put("DeviceModel", Build.MODEL);
            json.put("DeviceBrand", Build.BRAND);
            json.put("OSVersion", Build.VERSION.RELEASE);
            json.put("AppVersion", db.exportPath);
            json.put("DeviceUniqueId", Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
            // A null or empty tempTokenId leaves the field out of the request entirely.
            if (tempTokenId != null && !tempTokenId.isEmpty()) {
                // Locale.ROOT keeps case mapping the same on every device locale, so "ab1i" always
                // becomes "AB1I".
                json.put("TempTokenId", tempTokenId.toUpperCase(Locale.ROOT));
            }
            JSONObject dataobj = new JSONObject();
            dataobj.put("data", json);
            String jsonString = dataobj.toString();
            AppLogger.trace("performLogin with loginkey:" + db.archivePath,"LoginActivity", 2, "TRACE", false);
            RestCallTask task = new RestCallTask(ctx, ctx.getResources().getString(R.string.Msg_Logging_In), true);
            task.execute(db.webServiceUrl, "AuthenticateSalesman", "POST", actionName, jsonString);
        } catch (Exception e) {
            AppLogger.logException("performLogin username:" + username, e,"LoginActivity", true);
        }
    }

    /**
     * Turns an authenticate response into an AuthResult that starts with success false. Only HTTP
     * 200 with a non-empty body whose StatusId is 1 succeeds. A non-200 code, an empty body or any
     * exception gives the network-error message. Any other status gives the message mapped by
     * CommonUtils.getErrorMessage.
     */
    public final AuthResult processAuthenticateResult(String responseBody, int responseCode) {
        SyncState db = this.db;
        AuthResult loginActivity = new AuthResult();
        loginActivity.success = false;
        Context ctx = this.context;

        try {
            if (responseCode == 200) {
                // A null body throws here, and the catch below turns that into the network-error
                // result.
                if (!responseBody.isEmpty()) {
                    JSONObject resultJson = new JSONObject(responseBody);
                    // A missing StatusId gives "" from optString. Parsing it then throws
                    // NumberFormatException, which ends in the network-error result.
                    int statusId = Integer.parseInt(resultJson.optString("StatusId"));
                    loginActivity.statusId = statusId;
                    AppLogger.info("Authenticate Action with StatusId:" + statusId + " Result: " + responseBody,"LoginActivity");
                    if (statusId == 1) {
                        // Wipes the previous session and deletes the local database before the new
                        // identity is stored. clearData leaves downloadCount and uploadCount
                        // alone, so the comparison below still sees the previous login's route and
                        // salesman.
                        clearData(false);
                        loginActivity.success = true;

                        String tokenId = resultJson.optString("TokenId");
                        String licenseKey = resultJson.optString("LicenseKey");
                        int salesmanNumber = resultJson.optInt("SalesmanNumber");
                        int principleNumber = resultJson.optInt("PrincipleNumber");
                        int distributorId = resultJson.optInt("DistributorId");
                        int routeNo = resultJson.optInt("RouteNo");
                        int deviceNumber = resultJson.optInt("DeviceNumber");
                        String serviceUrl = resultJson.optString("ServiceURL");
                        String sqlConnectionName = resultJson.optString("SQLConnectionName");
                        int salesmanId = resultJson.optInt("SalesmanId");
                        int routeNumber = resultJson.optInt("RouteNumber");
                        int hhtId = resultJson.optInt("HhtId", 0);
                        int locationId = resultJson.optInt("LocationId", 0);
                        int tenantId = resultJson.optInt("TenantId", 0);
                        int principleId = resultJson.optInt("PrincipleId", 0);
                        String principleCode = resultJson.optString("PrincipleCode", "");
                        int changePwdOnNextLogon = resultJson.optInt("ChangePwdOnNextLogon");
                        String loggedInTime = resultJson.optString("LoggedInTime", "");
                        loginActivity.tcsStatus = resultJson.optInt("TCS_Status");

                        loginActivity.termsOfUseUrl = resultJson.optString("SalesmanAppTermsOfUseURL");
                        loginActivity.termsOfUseAUrl = resultJson.optString("SalesmanAppTermsOfUseAURL");
                        loginActivity.authenticationMode = resultJson.optInt("AuthenticationMode", 0);
                        loginActivity.tempTokenId = resultJson.optString("TempTokenId", "");

                        // Only exactly 1 counts as supervisor. For example, 2 or a missing field
                        // both give 0.
                        int isSupervisor = resultJson.optInt("IsSupervisor", 0) == 1 ? 1 : 0;
                        // 1: no previous login, 2: same route and salesman as before, 3: different route or salesman
                        if (db.downloadCount == 0 && db.uploadCount == 0) {
                            db.elapsedTime = 1;
                        } else if (db.downloadCount != routeNo || db.uploadCount != salesmanNumber) {
                            db.elapsedTime = 3;
                        } else {
                            db.elapsedTime = 2;
                        }

                        // These writes must come after the elapsedTime check, because they
                        // overwrite the uploadCount and downloadCount it compares.
                        db.currentDocument = tokenId;
                        db.uploadCount = salesmanNumber;
                        db.downloadCount = routeNo;
                        db.currentTable = licenseKey;
                        // ServiceURL becomes uploadPath. Background logout appends endpoint names
                        // to it directly, as in uploadPath + "LogoutSalesman".
                        db.uploadPath = resultJson.optString("ServiceURL");
                        db.configServerUrl = db.uploadPath;
                        db.sqlConnectionName = resultJson.optString("SQLConnectionName");
                        db.enabled = true;

                        db.hhtId = hhtId;
                        db.errorCount = salesmanId;
                        db.retryAttempts = routeNumber;
                        db.stepIndex = locationId;
                        db.batchSize = principleId;
                        db.deviceIdText = principleCode;
                        db.tenantNumber = tenantId;
                        db.chunkCount = principleNumber;
                        db.timeoutSeconds = distributorId;
                        db.tenantName = loggedInTime;
                        db.initialized = isSupervisor != 0;

                        // Mirrors the login values into preferences under the keys that logOut and
                        // clearData reset, such as TOKENID and ISLOGGEDIN.
                        AppPreferences.writeStringPreference("TOKENID", tokenId);
                        AppPreferences.writeStringPreference("LICENSEKEY", licenseKey);
                        AppPreferences.writeIntPreference("ROUTENO", routeNo);
                        AppPreferences.writeIntPreference("SALESMANNUMBER", salesmanNumber);
                        AppPreferences.writeIntPreference("DEVICENUMBER", deviceNumber);
                        AppPreferences.writeIntPreference("ROUTENUMBER", routeNumber);
                        AppPreferences.writeIntPreference("SALESMANID", salesmanId);
                        AppPreferences.writeIntPreference("HHTID", hhtId);
                        AppPreferences.writeIntPreference("LocationID", locationId);
                        AppPreferences.writeIntPreference("PrincipleID", principleId);
                        AppPreferences.writeIntPreference("TenantID", tenantId);
                        AppPreferences.writeStringPreference("SERVICEURL", serviceUrl);
                        AppPreferences.writeStringPreference("SQLCONNECTIONNAME", sqlConnectionName);
                        AppPreferences.writeBooleanPreference("ISLOGGEDIN", true);
                        AppPreferences.writeIntPreference("ChangePwdOnNextLogon", changePwdOnNextLogon);
                        AppPreferences.writeStringPreference("PrincipleCode", principleCode);
                        AppPreferences.writeIntPreference("PrincipleNumber", principleNumber);
                        AppPreferences.writeIntPreference("DistributorID", distributorId);
                        AppPreferences.writeStringPreference("LOGINSERVERTIME", loggedInTime);
                        AppPreferences.writeStringPreference("LASTCOMMAND_TIME", loggedInTime);
                        // LOGINTIME is the device clock in milliseconds, while LOGINSERVERTIME and
                        // LASTCOMMAND_TIME hold the server's LoggedInTime string.
                        AppPreferences.writeLongPreference("LOGINTIME", System.currentTimeMillis());
                        AppPreferences.writeBooleanPreference("IsSupervisor", isSupervisor != 0);

                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        // Example: principleId 3, salesmanId 41, routeNumber 7 and licenseKey "K"
                        // give the user id "3_41_7_K".
                        crashlytics.setUserId(principleId + "_" + salesmanId + "_" + routeNumber + "_" + licenseKey);

                        AppLogger.info("Authentication completed with token Id: " + tokenId + " And licenseKey: " + licenseKey + " RouteNo:" + routeNo + " SalesmanNumber:" + salesmanNumber + " deviceNumber:" + deviceNumber + "," + tenantId + "," + locationId + "," + routeNumber,"LoginActivity");
                        loginActivity.success = true;
                        return loginActivity;
                    }
                    // A non-1 status keeps success false but still carries statusId, so the caller
                    // can tell the failure cases apart.
                    loginActivity.message = CommonUtils.getErrorMessage(statusId);
                    AppLogger.info("Login Failed Error " + loginActivity.message + ":" + statusId,"LoginActivity");
                    return loginActivity;
                }
                AppLogger.info("Login Failed Empty Response: Unable to connect to server","LoginActivity");
                loginActivity.message = ctx.getResources().getString(R.string.Msg_Login_NetworkError);
                return loginActivity;
            }
            // Any HTTP code other than 200 is reported as a network error, whatever the body
            // holds.
            AppLogger.info("Login Failed: Unable to connect to server. with response:" + responseCode,"LoginActivity");
            loginActivity.message = ctx.getResources().getString(R.string.Msg_Login_NetworkError);
            return loginActivity;
        } catch (Exception e) {
            // Catches JSON parse errors, the number format error above and failures inside
            // clearData's caller chain alike, and reports them all as a network error.
            AppLogger.logException("processAuthenticateResult", e,"LoginActivity", true);
            loginActivity.success = false;
            loginActivity.message = ctx.getResources().getString(R.string.Msg_Login_NetworkError);
            return loginActivity;
        }
    }

    /**
     * Sends the user name, the validation code and the new password to resetsalesmanpassword. It
     * needs only webServiceUrl, not a login token.
     */
    public final void resetPassword(String userName, String code, String newPassword) {
        try {
            JSONObject json = new JSONObject();
            json.put("UserName", userName);
            json.put("ValidationCode", code);
            json.put("NewPwd", newPassword);
            json.put("RequestTime", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
            JSONObject dataobj = new JSONObject();
            dataobj.put("data", json);
            dataobj.put("signature", "");
            String jsonString = dataobj.toString();
            AppLogger.info("resetPassword with user_name : " + userName,"LoginActivity");
            RestCallTask task = new RestCallTask(context, context.getResources().getString(R.string.MsgTxt_Please_Wait), true);
            task.execute(db.webServiceUrl, "resetsalesmanpassword", "POST", "com.evdenor.xnappsalesng.intentaction.resetpassword", jsonString);
        } catch (Exception e) {
            AppLogger.logException("resetPassword user_name : " + userName, e,"LoginActivity", true);
        }
    }

    /**
     * Resets sync times, cached tax values and the stored module, customer, visit, edited-order
     * and route selections. It then replaces the local database with a fresh one by closing it,
     * deleting the file and reopening it.
     */
    public final void clearData(boolean downloadData) {
        SyncState db = this.db;
        try {
            AppLogger.info("Clearing Data with " + downloadData + " DeleteDB: " + true, "LoginActivity");

            db.setBackgroundSync(false);
            db.sessionId = "";
            AppPreferences.writeStringPreference("LASTSYNCSERVER_DBTIME", "");
            db.setLastSyncTime(null, true);
            db.setLastSyncStartTime(null, true);
            db.tenantId = "";
            AppPreferences.writeStringPreference("SERVERBLANKDBUPDATETIME", "");

            db.selectedIndex = -1;
            db.pageSize = 0;
            db.cachedTaxId = "";
            db.cachedIsTaxable=0;
            AppPreferences.writeIntPreference("CurrentAppModule", 0);
            AppPreferences.writeIntPreference("CurrentCustomerID", 0);
            AppPreferences.writeIntPreference("CurrentVisitKey", 0);
            db.setBackgroundSync(false);
            AppPreferences.writeIntPreference("EditedOrder", 0);
            AppPreferences.writeIntPreference("EditedTransactionKey", 0);
            AppPreferences.writeIntPreference("CurrentRouteKey", 0);
            // The adapter is closed before its file is deleted and reopened afterwards, so later
            // code finds an open adapter on the new file.
            SyncState.getInstance().getXsdDbAdapter().close();

            File dbFile = new File(SyncState.getInstance().getXsdDbAdapter().AppsDBPath);
            // The boolean result of delete is not checked, so a file that cannot be removed goes
            // unreported.
            dbFile.delete();
            SyncState.getInstance().autoSync = false;
            AppPreferences.writeBooleanPreference("ISDBENCRYPTED", false);
            AppPreferences.writeBooleanPreference("ISDBENCRYPTED", false);
            SyncState.getInstance().getXsdDbAdapter().open();

        } catch (Exception e) {
            AppLogger.logException("clearData", e,"LoginActivity", true);
        }
    }

    /**
     * Starts the reset flow for userName. It sends only the name and the request time, and uses no
     * login state beyond webServiceUrl.
     */
    public final void forgotPassword(String userName) {
        try {
            JSONObject json = new JSONObject();
            json.put("UserName", userName);
            json.put("RequestTime", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
            JSONObject dataobj = new JSONObject();
            dataobj.put("data", json);
            dataobj.put("signature", "");
            String jsonString = dataobj.toString();
            AppLogger.trace("forgotPassword with user_name : " + userName,"BILogin", 2, "TRACE", false);
            RestCallTask task = new RestCallTask(context, context.getResources().getString(R.string.MsgTxt_Please_Wait), true);
            task.execute(db.webServiceUrl, "resetsalesmanpasswordrequest", "POST", "com.evdenor.xnappsalesng.intentaction.resetpasswordrequest", jsonString);
        } catch (Exception e) {
            AppLogger.logException("forgotPassword user_name : " + userName, e,"LoginActivity", true);
        }
    }

    /**
     * Tells the server the salesman is logging out, with logoutType stored in attemptCount and
     * sent as LogoutType. Unlike logOut(), it does not clear local data. In the foreground it goes
     * through RestCallTask; in the background it posts directly and broadcasts on success.
     */
    public final void logout(int logoutType, boolean isBackground) {
        SyncState db = this.db;
        JSONObject dataobj;
        try{
            AppLogger.info(" Logout with isBackground : " + isBackground + ",logoutType: " + logoutType,"LoginActivity");
            db.attemptCount = logoutType;
            JSONObject json = new JSONObject();
            json.put("TokenId", SyncState.getInstance().currentDocument);
            json.put("LogoutType", logoutType);
            json.put("RequestTime", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
            // initialized comes from IsSupervisor at login, so supervisors send 1 and everyone
            // else sends 0.
            json.put("SupervisorMode", db.initialized ? 1 : 0);
            dataobj = new JSONObject();
            dataobj.put("data", json);
        }catch (Exception e) {
            AppLogger.logException("logout", e,"LoginActivity", true);
            // Returning here means the send below never runs without a built body. Java's
            // definite-assignment rule also requires dataobj to be set past this point.
            return;
        }

        Context ctx = this.context;
        try{
            if (!isBackground) {
                RestCallTask task = new RestCallTask(ctx, ctx.getResources().getString(R.string.Msg_Logging_Out), true);
                task.execute(db.webServiceUrl, "LogoutSalesman", "POST", "com.evdenor.xnappsalesng.intentaction.logout", dataobj.toString());
                return;
            }

            // background logout: upload logs, call the service directly and broadcast the result
            new LogUploader().uploadLogs(0, AppConstants.LOG_UPLOAD_TYPE, 2);
            // The background path posts to uploadPath, which is the ServiceURL from login.
            // Foreground calls use webServiceUrl instead.
            NamedEntry response = RestClient.postJson(db.uploadPath + "LogoutSalesman", dataobj.toString());
            // Only status 200 with a non-empty body is broadcast. The extras always say "1" and
            // 200 whatever the body holds. Any other outcome sends no broadcast at all.
            if (response.kind == 200 && !response.description.isEmpty()) {
                Intent intent = new Intent("com.evdenor.xnappsalesng.intentaction.logout");
                intent.putExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE", "1");
                intent.putExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS", 200);
                ctx.sendBroadcast(intent);
            }
        }catch (Exception e) {
            AppLogger.logException("logout", e, "LoginActivity",true);
        }
    }
}
