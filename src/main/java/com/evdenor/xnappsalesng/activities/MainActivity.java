/*
 * Runs the app's start-up and sync lifecycle as a broadcast-driven state machine. Once permissions
 * are granted, performAppInit opens the local database and then either sends the user to login or
 * calls processLoginSuccess, which starts a download sync. Each background task (DownloadSyncTask,
 * MediaDownloadTask, RestCallTask) is given an action string and reports back through
 * onBroadcastReceived, whose branches pick the next step: media downloads, then loadRouteHome,
 * then an optional report login, a sales-target fetch and a five-request dashboard chain, ending
 * in RouteHomeActivity or EmbeddedDashboardActivity. State is shared through sessionState,
 * AppConfig and the SyncState singleton. Request codes link launched screens to onActivityResult:
 * 1 login, 2 password change, 3 app settings, 12 route home or dashboard.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.util.DebouncedDialogClickListener;
import app.util.SyncState;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;

import app.sync.SyncThread;
import app.sync.DownloadSyncTask;
import app.sync.RestCallTask;

import com.google.android.material.snackbar.Snackbar;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.SalesDbAdapter;
import app.sales.AppConfig;
import app.sales.DailyReport;
import app.sales.RouteSettings;
import app.sales.SessionLoader;

import app.dialogs.AlertDialogFragment;
import app.dialogs.DownloadFailedFragment;

import app.db2.DbCommon;

import app.model2.AuthResult;

import app.async.MediaDownloadTask;

import app.promotion.LoginManager;

import app.features.RouteDataHelper;

import security.DeviceLockChecker;


import listeners.RetryListener;

import java.net.HttpURLConnection;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RetryListener so that a retry can rerun the sync, reopen login or open the date
 * settings. sessionState, intentFilter, baseReceiver, isBannerShowing and registerInstanceReceiver
 * are not declared here and come from BaseNavigationActivity.
 */
public class MainActivity extends BaseNavigationActivity implements RetryListener {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Created once in onCreate. It is used for logOut after an invalid session or a successful
     * logout call, and for clearData after a reset upload.
     */
    public LoginManager dataSyncHelper;
    /**
     * Horizontal 0–100 progress dialog built in onCreate and passed to each DownloadSyncTask and
     * MediaDownloadTask; this class does not show it itself.
     */
    public ProgressDialog downloadProgressDialog;
    /**
     * Spinner built in onCreate for the same tasks; the reportLogin branch dismisses it when the
     * report login fails.
     */
    public ProgressDialog syncProgressDialog;
    /**
     * -1 means nothing is pending. It is set to 104 when an invalid-session logout arrives while
     * no banner is showing, so that onResume shows the DownloadFailedFragment later and then
     * resets it.
     */
    public int pendingFailureCode = -1;
    /**
     * Spinner for report and dashboard requests. showProgressDialog replaces it, and it is
     * dismissed when the report flow hands over to RouteHomeActivity or when the dashboard chain
     * ends.
     */
    public ProgressDialog reportProgressDialog;

    /**
     * Permission list re-checked on return from the app settings screen (request code 3). It is
     * the required list without the two Bluetooth permissions.
     */
    public static String[] getSettingsPermissions() {
        try {
            // Android 13 (TIRAMISU) splits media access into the three READ_MEDIA permissions;
            // older releases use the external storage pair instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA
                };
            } else {
                return new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA
                };
            }
        } catch (Exception ex) {
            AppLogger.logException("permissionSettings", ex, MainActivity.class.getSimpleName(), true);
        }
        // Reached only if building the array throws; callers then get an empty array rather than
        // null.
        return new String[]{};
    }

    /**
     * Permission list that gates start-up in onCreate: the settings list plus BLUETOOTH_CONNECT
     * and BLUETOOTH_SCAN, on both SDK branches.
     */
    public static String[] getRequiredPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN
                };
            } else {
                return new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN
                };
            }
        } catch (Exception ex) {
            AppLogger.logException("permissions", ex, MainActivity.class.getSimpleName(), true);
        }
        return new String[]{};
    }

    /**
     * Replaces the route target summary with the rows of a JSON array response, calling
     * DailyReport.insertData once per element. Every exception here, including a bad status, an
     * empty body or a missing key, is caught, logged and rethrown as a new NullPointerException,
     * so callers must catch it. The returned AuthResult keeps the false process status set at the
     * start.
     */
    public static AuthResult processReportResponse(String syncJsonString, int syncStatusCode)
    {
        DailyReport report = new DailyReport();
        AuthResult result = new AuthResult();
        result.setProcessStatus(false);
        try {

            // The status is checked first, so a body is parsed only for HTTP 200. With a 200
            // status, a null body fails at isEmpty and takes the same catch-and-rethrow path as an
            // empty one.
            if (syncStatusCode != HttpURLConnection.HTTP_OK) {
                AppLogger.logInfo("Unable to connect to server. with response:" + syncStatusCode, MainActivity.class.getSimpleName());
                throw new NullPointerException();

            } else if (syncJsonString.isEmpty()) {
                AppLogger.logInfo("Unable to connect to server", MainActivity.class.getSimpleName());
                throw new NullPointerException();

            } else {
                // The body must be a JSON array; a JSON object or other text throws JSONException
                // here.
                JSONArray syncJsonObj = new JSONArray(syncJsonString);

                AppLogger.logInfo("response success" , MainActivity.class.getSimpleName());

                // Old rows are removed only when the array has at least one element, so an empty
                // array "[]" leaves the previous targets in place.
                if (syncJsonObj.length() > 0) {
                    try {
                        SalesDbAdapter DBAdapter = SyncState.getInstance().getXsdDbAdapter();
                        // A failed delete is only logged; the inserts below still run and add to
                        // whatever rows remain.
                        DBAdapter.executeNonQuery("delete  from  RtRouteTargetSummary");
                    } catch (Exception e) {
                        AppLogger.logException("deleteTables ", e, "", true);
                    }

                    for (int i=0;i<syncJsonObj.length();i++)
                    {
                        JSONObject jsonData= syncJsonObj.getJSONObject(i);
                        if(jsonData!=null)
                        {
                            // getString and getInt throw when a key is missing, which aborts the
                            // loop; inserts made for earlier elements are not undone here. The
                            // last three arguments use optString, which yields an empty string for
                            // a missing key.
                            DailyReport.insertData(jsonData.getString("route_code"),jsonData.getString("field_validity"),jsonData.getString("moc_id"),
                                                    jsonData.getString("field_code"),jsonData.getString("field_code"),
                                                    jsonData.getString("field_code"),jsonData.getInt("field_type"),
                                                    jsonData.getString("field_value"),jsonData.getString("modified_datetime"),
                                                    jsonData.optString("target"),jsonData.optString("field_value"),
                                                    jsonData.optString("field_code"));
                        }

                    }
                }
            }
        } catch(Exception ex){
                AppLogger.logException("processAuthenticateResult", ex, MainActivity.class.getSimpleName(), true);
                throw new NullPointerException();
            }

            return result;
        }

    /**
     * Decides whether media must be fetched before moving on. DbCommon.hasMissingMediaFiles covers
     * the media files, and the SQL count covers task and subtask images that still point at http
     * URLs. A positive type asks the user through showContinueMediaDownloadDialog; otherwise the
     * flow goes straight to loadRouteHome. It runs after a successful sync, either directly or
     * once the norm icons have downloaded.
     */
    public final void startMediaDownloadCheck()
    {
        try {
            int type = 0;
            try {
                boolean norms = DbCommon.hasMissingMediaFiles(getApplicationContext(), DbCommon.getMediaFiles());
                int taskImages;
                try {
                    // UNION drops duplicate rows, so two equal counts such as 2 and 2 give a
                    // single row and a sum of 2, not 4. Only whether the sum is above zero is used
                    // below. A failed query counts as zero images.
                    taskImages = SyncState.getInstance().getXsdDbAdapter().executeScalarInt("SELECT SUM(CNTTable.CNT) AS CNT FROM ( SELECT COUNT(ImageURL) AS CNT FROM xnTaskDefinition  WHERE ImageURL LIKE 'http%' AND isMediaDownloaded = 0 UNION SELECT COUNT(ImageURL) AS CNT FROM XnSubtaskDefinition WHERE ImageURL LIKE 'http%' AND isMediaDownloaded = 0) AS CNTTable");
                } catch (Exception ex) {
                    AppLogger.logException("getTaskImageCount", ex, DbCommon.class.getSimpleName(), true);
                    taskImages = 0;
                }

                if (norms && taskImages > 0) {
                    type = 1; // Media files and task images
                }
                else if (norms) {
                    type = 2; // Only media files
                } else if (taskImages > 0) {
                    type = 3; // Only task images
                }
            } catch (Exception ex) {
                AppLogger.logException("mediaDownloadValidation", ex, MainActivity.class.getSimpleName(), true);
            }

            // A failed validation leaves type at 0, so start-up continues to loadRouteHome rather
            // than stalling.
            if (type > 0) {
                showContinueMediaDownloadDialog(String.valueOf(type));
            } else {
                loadRouteHome();
            }

        } catch (Exception ex) {
            AppLogger.logException("downloadMediaFiles", ex, MainActivity.class.getSimpleName(), true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Posts one dashboard request. metricId chooses the endpoint path and the broadcast action the
     * response will arrive under; ids 2 and 3 both keep the initial sellout_by_category path and
     * differ only in action and metric_type. Nothing is sent unless sessionState.salesmanName,
     * which processReportLoginResult fills from the login token, and AppConfig.reportBaseUrl are
     * both non-empty.
     */
    public final void requestDashboardDetails(String metricType,int metricId) {
        try {
            String url = "/api/1.0/sellout_by_category_list_vis";
            String responseFilter = "";

            // Example: metricId 4 posts to reportBaseUrl + "/api/1.0/top_sell_outlet_list_vis"
            // under the top_sell_outlet action. An id outside 1–6 clears both values, so the
            // request targets the bare base URL with an empty action.
            switch (metricId)
            {
                case 1:
                    url = "/api/1.0/visit_dashboard_metrics";
                    responseFilter = "com.evdenor.xnappsalesng.intentdata.visit_dashboard_metrics";
                    break;
                case 2:
                    responseFilter = "com.evdenor.xnappsalesng.intentdata.sellout_by_category_list_vis";
                    break;
                case 3:
                    responseFilter = "com.evdenor.xnappsalesng.intentdata.top_20_sku_dashboard_metrics";
                    break;
                case 4:
                    url = "/api/1.0/top_sell_outlet_list_vis";
                    responseFilter = "com.evdenor.xnappsalesng.intentdata.top_sell_outlet_list_vis";
                    break;
                case 5:
                    url = "/api/1.0/salesman_leader_board_list_vis";
                    responseFilter = "com.evdenor.xnappsalesng.intentdata.salesman_leader_board_list_vis";
                    break;
                case 6:
                    url = "/api/1.0/not_purchased_sku_list_vis";
                    responseFilter = "com.evdenor.xnappsalesng.intentdata.not_purchased_sku_list_vis";
                    break;
                default:
                    url = "";
                    responseFilter = "";
                    break;
            }

            AppLogger.logInfo("getAllDashBoardDetails : " + metricId, MainActivity.class.getSimpleName());

            if (!sessionState.salesmanName.isEmpty() && !AppConfig.reportBaseUrl.isEmpty()) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("principle_code", RouteDataHelper.cachedBody);
                jsonObject.put("location_code", AppConfig.locationCode);
                jsonObject.put("route_code", RouteSettings.routeCode);
                // Only the leader board (5), sellout by category (2) and top-20 SKU (3) requests
                // carry metric_type; the others send just the three location keys.
                if(metricId==5 || metricId==2 || metricId==3) {
                    jsonObject.put("metric_type", metricType);
                }
                String jsonString = jsonObject.toString();
                AppLogger.logInfo("Request Json : " +  jsonString, MainActivity.class.getSimpleName());
                // Positional arguments for RestCallTask: full URL, an empty second element, the
                // HTTP method, the response action (one of those registered in onCreate) and the
                // JSON body.
                new RestCallTask(MainActivity.this, getResources().getString(R.string.MsgTxt_Download_Dashboard_Data_Wait), false).execute(new String[]{AppConfig.reportBaseUrl + url, "",
                        "POST", responseFilter, jsonString});
            }
   } catch (Exception ex) {
            AppLogger.logException("getAllDashBoardDetails Exception: ", ex, MainActivity.class.getSimpleName(), true);
        }
    }

    /**
     * Fetches sales targets. The answer comes back under the report action and is stored by
     * processReportResponse. It sends when both the report token and reportBaseUrl are set, or
     * whenever salesTargetUrl is set; otherwise it does nothing and shows no dialog.
     */
    public final void requestReportDetails() {
        try {
            if (!(sessionState.salesmanName.isEmpty() || AppConfig.reportBaseUrl.isEmpty()) || !AppConfig.salesTargetUrl.isEmpty()) {
                AppLogger.logInfo(AppConfig.reportBaseUrl.isEmpty()? "salesman target api url: " + AppConfig.salesTargetUrl : "direct sync url: " + AppConfig.reportBaseUrl, MainActivity.class.getSimpleName());

                // When dashboardMode is 2 this spinner stays up across the whole dashboard chain;
                // otherwise the report handler dismisses it.
                showProgressDialog(getResources().getString(R.string.MsgTxt_Sales_Target_Wait));

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("principle_code",RouteDataHelper.cachedBody);
                jsonObject.put("location_code", AppConfig.locationCode);
                jsonObject.put("route_code", RouteSettings.routeCode);
                String jsonString = jsonObject.toString();
                AppLogger.logInfo("Request Json : " +  jsonString, MainActivity.class.getSimpleName());
                // With reportBaseUrl empty, the request goes to salesTargetUrl; otherwise it goes
                // to reportBaseUrl + "/api/1.0/get_target_list". Example: token empty,
                // reportBaseUrl set, salesTargetUrl set. The condition passes only because of
                // salesTargetUrl, yet the request still uses the reportBaseUrl endpoint.
                new RestCallTask(MainActivity.this, getResources().getString(R.string.MsgTxt_Sales_Target_Wait), true).execute(new String[]{(AppConfig.reportBaseUrl.isEmpty()? AppConfig.salesTargetUrl : AppConfig.reportBaseUrl + "/api/1.0/get_target_list"), "",
                        "POST", "com.evdenor.xnappsalesng.intentdata.report", jsonString});
            }
    }catch (Exception ex) {
            AppLogger.logException("getReportDetails Exception: ", ex, MainActivity.class.getSimpleName(), true);
        }
    }

    /**
     * Handles a deep link. For an ACTION_VIEW intent whose URI contains AppConfig.deepLinkPrefix,
     * it stores the customer id and module 4 in preferences. It returns true only when it has also
     * finished this activity because it was not the task root, which tells onCreate to skip
     * initialisation.
     */
    public final boolean handleViewIntent(Intent intent) {
        boolean result = false;
        try {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri intentData = intent.getData();

                if (intentData != null) {
                    String uri = intentData.toString();
                    if (uri.contains(AppConfig.deepLinkPrefix)) {
                        Uri data = Uri.parse(uri);
                        Set<String> params = data.getQueryParameterNames();
                        int custId = 0;
                        // The customer id is passed as a numeric query parameter name
                        for (String param : params) {
                            // Example: a URI ending in "?1234" has the single parameter name
                            // "1234", so custId becomes 1234. With no all-digit name, custId stays
                            // 0 and is still written. A digit string beyond int range makes
                            // parseInt throw, and the outer catch logs it before any preference is
                            // written.
                            if (param.matches("\\d+")) {
                                custId = Integer.parseInt(param);
                                break;
                            }
                        }
                        AppPreferences.writeIntPreference("CurrentCustomerID", custId);
                        AppPreferences.writeIntPreference("CurrentAppModule", 4);
                        // As the task root, the activity stays open and returns false, so start-up
                        // continues with the stored customer id already in place.
                        if (!this.isTaskRoot()) {
                            this.finish();
                            result = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("handleIntent", ex, this.getClass().getSimpleName(), true);
        }
        return result;
    }

    /**
     * Routes each broadcast by its action, including the response actions registered in onCreate.
     * Each branch reads result extras from the finished task or REST call and starts the next step
     * of the flow.
     */
    @Override
    public final void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);

        // Result of the DownloadSyncTask started by processLoginSuccess or onRetry. A value of 1
        // leads on to media handling, 139 goes straight to loadRouteHome, and any other value is
        // examined through the syncresultid failure code.
        if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.downloadtaskcomplete")) {
            int resultStatus = intent.getExtras().getInt("com.evdenor.xnappsalesng.intentdata.result");
            if (resultStatus == 1) {
                try {
                    // Media bookkeeping is refreshed before counting. Norm icons still at http
                    // URLs are then downloaded first as type 5, and the norms.media.downloaded
                    // callback returns to startMediaDownloadCheck, so both paths end up there.
                    DbCommon.updateMediaFile(DbCommon.getMediaFiles(), DbCommon.getProductFileNames(getApplicationContext()));

                    int taskType = 0;

                    try {
                        int normImageCount;
                        try {
                            normImageCount = SyncState.getInstance().getXsdDbAdapter().executeScalarInt("SELECT COUNT(NormIconURL) AS CNT FROM xdNormDefinition  WHERE NormIconURL LIKE 'http%'");
                        } catch (Exception ex) {
                            AppLogger.logException("getNormImageCount", ex, DbCommon.class.getSimpleName(), true);
                            normImageCount = 0;
                        }

                        if (normImageCount > 0) {
                            taskType = 5; // Norms
                        }

                    } catch (Exception ex) {
                        AppLogger.logException("normsMediaDownloadValidation", ex, MainActivity.class.getSimpleName(), true);
                    }

                    // MediaDownloadTask takes its type as a string, the same way
                    // showContinueMediaDownloadDialog passes it.
                    if (taskType > 0) {
                        new MediaDownloadTask(MainActivity.this, downloadProgressDialog, syncProgressDialog,
                                "com.evdenor.xnappsalesng.intentaction.norms.media.downloaded").execute(new String[]{String.valueOf(taskType)});

                    } else {
                        startMediaDownloadCheck();
                    }
                } catch (Exception ex) {
                    AppLogger.logException("downloadNormsImage", ex, MainActivity.class.getSimpleName(), true);
                }
            } else if (resultStatus == 139) {
                loadRouteHome();
            } else {
                // Failure codes are tested in order, so 100, 104 and 138 are handled before the
                // elapsed-time test. An empty sessionId marks a first-time user, who gets a
                // failure dialog instead of going on to route home.
                int failureCode = intent.getExtras().getInt("com.evdenor.xnappsalesng.intentdata.restservice.syncresultid");
                String sessionId = this.sessionState.sessionId;
                boolean firstTimeUser = sessionId.isEmpty();
                // The dialog's mode 4 comes back through onAlertOk(4), which logs out when no
                // uploads are pending.
                if (failureCode == 100) {
                    FragmentManager fragmentManager1 = getSupportFragmentManager();
                    DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(this.getResources().getString(R.string.Msg_Text_Already_Supervisor_Downloaded), 4, false, true, false, getResources().getString(R.string.LblText_Ok), "");
                    alertDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    alertDialogFragment.show(fragmentManager1, "dialog");
                }  else if (failureCode == 104) {
                    AppLogger.logInfo("SYNCSTATUS_TOKENID_PUBLICKEY_ERROR", MainActivity.class.getSimpleName());
                    // Logout mode 3 is the value the msg.logout branch below treats as an
                    // invalid-session logout.
                    Intent msgLogout = new Intent("com.evdenor.xnappsalesng.intentaction.msg.logout");
                    msgLogout.putExtra("com.evdenor.xnappsalesng.intentdata.logoffmode", 3);
                    sendBroadcast(msgLogout);
                } else if (failureCode == 138) {
                    AppLogger.logInfo("SYNCSTATUS_WAIT_FOR_NEXT_SYNC", MainActivity.class.getSimpleName());
                    FragmentManager fragmentManager1 = getSupportFragmentManager();
                    DownloadFailedFragment.newInstance(5).show(fragmentManager1, "fragment_download_failed");
                } else if (failureCode == 103 || failureCode == 6 || failureCode == 7 || failureCode == 8
                        || failureCode == 9 || failureCode == 10
                        || (System.currentTimeMillis() - sessionState.lastSyncDateTime.getTime() > AppConfig.waitMandatoryFG)) {
                    // This branch also takes any other code when the last sync is older than
                    // AppConfig.waitMandatoryFG. Both sides of that test are in milliseconds, so a
                    // value of 86400000 means one day. Example: code 5 with a last sync two days
                    // old lands here.
                    AppLogger.logInfo("SYNC  Server Error" + failureCode, MainActivity.class.getSimpleName());
                    FragmentManager fragmentManager1 = getSupportFragmentManager();
                    DownloadFailedFragment.newInstanceWithModule(failureCode, 0).show(fragmentManager1, "fragment_download_failed");
                } else if (!firstTimeUser) {
                    // A returning user is let through with a toast: code 105 gets the
                    // network-availability message, any other code gets the generic sync error,
                    // and start-up continues.
                    Toast.makeText(this, (failureCode == 105) ? this.getResources().getString(R.string.Text_Msg_NetWorkAvailability) : getResources().getString(R.string.TextMsg_SyncError), Toast.LENGTH_LONG).show();
                    loadRouteHome();
                } else {
                    FragmentManager fragmentManager1 = getSupportFragmentManager();
                    DownloadFailedFragment.newInstanceWithModule(5, 0).show(fragmentManager1, "fragment_download_failed");
                }
            }
        } else if (intent.getAction().equals("com.evdenor.xnappsalesng.INTENT_ACTION_NOTIFICATION")) {
            String title = intent.getExtras().getString("com.evdenor.xnappsalesng.intentdata.notificationtitle");
            String message = intent.getExtras().getString("com.evdenor.xnappsalesng.intentdata.notificationmsg");
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.msg.reset")) {
            // Starts an upload-first sync whose completion arrives as the downloadtask.reset
            // action, handled below.
            this.sessionState.offline = true;
            AppLogger.logInfo("Msg Reset Intent Received. Starting Upload: isFirstTransmitAfterVisit:" + this.sessionState.offline, MainActivity.class.getSimpleName());
            DownloadSyncTask dlTask = new DownloadSyncTask(MainActivity.this, downloadProgressDialog, syncProgressDialog, "com.evdenor.xnappsalesng.intentaction.downloadtask.reset", 1, 2, 3);
            dlTask.execute();

        } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.msg.logout")) {
            try {
                // Background sync is turned off before either logout path. With no extras, the
                // mode defaults to 1, the user-action path.
                SyncState.getInstance().setBackgroundSync(false);
                int logOffMode = 1;
                if (intent.getExtras() != null) {
                    logOffMode = intent.getExtras().getInt("com.evdenor.xnappsalesng.intentdata.logoffmode", 1);
                }
                // Mode 3 logs out immediately with no upload task. If no banner is showing, the
                // failure dialog is parked in pendingFailureCode for onResume.
                if (logOffMode == 3) {
                    AppLogger.logEvent("LogOut due to Invalid Session", MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                    dataSyncHelper.logOut();
                    if (this.isBannerShowing) {
                        FragmentManager fragmentManager1 = getSupportFragmentManager();
                        DownloadFailedFragment.newInstance(104).show(fragmentManager1, "fragment_download_failed");
                    } else {
                        pendingFailureCode = 104;
                    }
                } else {
                    this.sessionState.offline = true;

                    AppLogger.logEvent("LogOut due to userAction. Starting Upload with isFirstTransmitAfterVisit:" + this.sessionState.offline, MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                    // A user logout uploads first; the downloadtask.logoff branch decides
                    // afterwards whether logging out is allowed.
                    DownloadSyncTask dlTask = new DownloadSyncTask(MainActivity.this, downloadProgressDialog, syncProgressDialog, "com.evdenor.xnappsalesng.intentaction.downloadtask.logoff", 1, 2, 9);
                    dlTask.execute();
                }
            } catch (Exception ex) {
                AppLogger.logException("INTENT_ACTION_MSG_LOG_OUT", ex, MainActivity.class.getSimpleName(), true);
            }
        } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.logout")) {
            try {
                String result = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                int resultCode = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");
                AppLogger.logInfo("Logout with Result: " + result + " StatusCode: " + resultCode, MainActivity.class.getSimpleName());
                // Only HTTP 200 with a non-empty body counts as success; anything else, including
                // a null body, offers the retry dialog.
                if (resultCode == HttpURLConnection.HTTP_OK && result != null) {
                    if (!result.isEmpty()) {
                        this.sessionState.dirty = false;
                        AppLogger.logEvent("LogOut API Response: " + result, MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                        dataSyncHelper.logOut();
                         // Login reopens under request code 1, so a later successful login resumes
                         // through onActivityResult and processLoginSuccess.
                         startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 1);
                        return;
                    }
                }
                showRetryDialog(getResources().getString(R.string.Msg_LogOut_failed));
            } catch (Exception ex) {
                AppLogger.logException("INTENT_ACTION_LOG_OUT", ex, MainActivity.class.getSimpleName(), true);
            }
        } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.downloadtask.logoff")) {
            int resultStatus = intent.getExtras().getInt("com.evdenor.xnappsalesng.intentdata.result");
            AppLogger.logEvent("LogOut due to userAction. Upload Request Status: " + resultStatus + " with isMediaUploadFailed: " + this.sessionState.loggedIn, MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);

            // Upload statuses 1, 128 and 104 are all accepted, but logout also needs no pending
            // transactions and sessionState.loggedIn false. Otherwise background sync resumes and
            // the user is sent to route home.
            if ((resultStatus == 1 || resultStatus == 128 || resultStatus == 104) && !(DbCommon.checkTransactionsPendingForUpload() || this.sessionState.loggedIn)) {
                LoginManager loginManager = new LoginManager(MainActivity.this);
                loginManager.logout(1, false);
            } else {
                SyncState.getInstance().setBackgroundSync(true);
                AppLogger.logInfo("Upload Pending:" + this.sessionState.queryDefinitions.size(), "OnToolbarClickListener");
                Toast.makeText(MainActivity.this, R.string.Msg_Text_Upload_Pending_LogOut_Not_Allowed, Toast.LENGTH_LONG).show();
                Intent routeHomeIntent = new Intent(MainActivity.this, RouteHomeActivity.class);
                startActivityForResult(routeHomeIntent, 12);
            }
        } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.downloadtask.reset")) {
            int resultStatus = intent.getExtras().getInt("com.evdenor.xnappsalesng.intentdata.result");
            AppLogger.logEvent("Reset. Upload Request Status: " + resultStatus, MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            // Unlike logout, reset accepts only status 1, and data is cleared only when nothing is
            // left to upload.
            if ((resultStatus == 1) && !(DbCommon.checkTransactionsPendingForUpload() || this.sessionState.loggedIn)) {
                dataSyncHelper.clearData(true);
                // The flag is cleared in memory and in preferences before
                // processLoginSuccess(true) runs, either directly or through onAlertOk(5). Left
                // set, processLoginSuccess could broadcast another reset.
                if (sessionState.resetRequested) {
                    sessionState.resetRequested = false;
                    AppPreferences.writeBooleanPreference("XS_KEY_RESET_REQUESTED", false);
                    AppLogger.logInfo("Remote Data Reset", "BaseNavigation");
                    String msg = this.getString(R.string.Msg_Text_Reset_Admin);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(msg, 5, true, true, false, getResources().getString(R.string.LblText_OK), "");
                    alertDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    alertDialogFragment.show(fragmentManager, "dialog");
                } else {
                    processLoginSuccess(true);
                }

            } else {
                SyncState.getInstance().setBackgroundSync(true);
                AppLogger.logInfo("Upload Pending: Reset Not Allowed " + this.sessionState.queryDefinitions.size(), "OnToolbarClickListener");
                Toast.makeText(MainActivity.this, R.string.Msg_Text_Upload_Pending_Reset_Not_Allowed, Toast.LENGTH_LONG).show();
                Intent routeHomeIntent = new Intent(MainActivity.this, RouteHomeActivity.class);
                startActivityForResult(routeHomeIntent, 12);
            }

        } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.media.downloaded")) {

            // The toast and loadRouteHome follow whatever the result is; only status 1 marks every
            // media, task and subtask row as downloaded.
            int result = intent.getExtras().getInt("com.evdenor.xnappsalesng.intentdata.result");

            String msg = this.getString(R.string.Msg_Media_Download_Failed);
            if (result == 1) {
                msg = this.getString(R.string.Msg_Media_Download_success);
                AppLogger.logInfo("Media downloaded successfully ", "MediaDownLoadAsync");
                try {
                    SyncState.getInstance().getXsdDbAdapter().executeNonQuery("UPDATE RTMediaMaster SET isMediaDownloaded = 1");
                    SyncState.getInstance().getXsdDbAdapter().executeNonQuery("UPDATE XnTaskDefinition SET isMediaDownloaded = 1");
                    SyncState.getInstance().getXsdDbAdapter().executeNonQuery("UPDATE XnSubtaskDefinition SET isMediaDownloaded = 1");

                } catch (Exception ex) {
                    AppLogger.logException("updateMediaFiles", ex, DbCommon.class.getSimpleName(), true);

                }
            }

            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

            loadRouteHome();
        } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.norms.media.downloaded")) {
            // Norm icons are done, so the remaining media check runs next.
            startMediaDownloadCheck();
        }  else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.report")) {
            try {
                String syncJsonString = null;
                int syncStatusCode = 0;
                AuthResult authenticateResult = null;

                if (intent.getExtras() != null) {
                    syncJsonString = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                }

                if (intent.getExtras() != null) {
                    syncStatusCode = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");
                }

                // Targets are stored only on HTTP 200, but the flow moves on either way. With
                // dashboardMode 2 it starts the dashboard chain while the report spinner is still
                // showing; otherwise the spinner is dismissed and route home opens.
                if (syncStatusCode == HttpURLConnection.HTTP_OK) {
                    authenticateResult = MainActivity.processReportResponse(syncJsonString, syncStatusCode);
                    AppLogger.logEvent("Report status " + authenticateResult.success, MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                }
                if(AppConfig.dashboardMode == 2)
                {
                    requestDashboardDetails("", 1);
                }
                else {
                    if (reportProgressDialog != null && reportProgressDialog.isShowing()) {
                        reportProgressDialog.dismiss();
                    }
                    Intent routeHomeIntent = new Intent(MainActivity.this, RouteHomeActivity.class);
                    startActivityForResult(routeHomeIntent, 12);
                }
            } catch (Exception ex) {
                AppLogger.logException("Reports broadcast receiver with Action:" + intent.getAction(), ex, MainActivity.class.getSimpleName(), true);

            }
        }
        else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.reportLogin")) {
            try {
                String syncJsonString = null;
                int syncStatusCode = 0;
                AuthResult authenticateResult = null;

                if (intent.getExtras() != null) {
                    syncJsonString = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                }

                if (intent.getExtras() != null) {
                    syncStatusCode = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");
                }

                // A non-200 report login abandons reports and dashboards: the sync spinner is
                // dismissed and route home opens. On 200, processReportLoginResult chooses the
                // next step.
                if (syncStatusCode == HttpURLConnection.HTTP_OK) {
                    authenticateResult = processReportLoginResult(syncJsonString, syncStatusCode);
                    AppLogger.logEvent("Report Login status " + authenticateResult.success, MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                }
                else
                {
                    if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
                        syncProgressDialog.dismiss();
                    }
                    AppLogger.logEvent("Report Login error ", MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                    Intent routeHomeIntent = new Intent(MainActivity.this, RouteHomeActivity.class);
                    startActivityForResult(routeHomeIntent, 12);
                }
            } catch (Exception ex) {
                AppLogger.logException("Reports Login broadcast receiver with Action:" + intent.getAction(), ex, MainActivity.class.getSimpleName(), true);

            }
        }
        else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.visit_dashboard_metrics")) {
            // The dashboard chain runs visit metrics (1), top-20 SKUs (3), sellout by category
            // (2), leader board (5) and top-selling outlets (4). Each step stores its response on
            // HTTP 200 and requests the next even if this one failed. In the first four steps, a
            // mode other than 2 stops the chain.
            if (AppConfig.dashboardMode != 2)
                return;
            String syncJsonString = null;
            int syncStatusCode = 0;

            if (intent.getExtras() != null) {
                syncJsonString = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
            }

            if (intent.getExtras() != null) {
                syncStatusCode = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");
            }

            if (syncStatusCode == HttpURLConnection.HTTP_OK) {
                AppLogger.logEvent( "VisitDashboardMetricsAPIResponse " + syncJsonString, MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                // The second argument matches the metricId that produced this response. The third
                // is -1 for every step except the leader board, which passes 1.
                DbCommon.insertEmbeddedDashboard(syncJsonString, 1, -1);
            }
            requestDashboardDetails("3", 3); // Request Top20 Skus.
        }
        else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.top_20_sku_dashboard_metrics")) {
            if (AppConfig.dashboardMode != 2)
                return;
            String syncJsonString = null;
            int syncStatusCode = 0;

            if (intent.getExtras() != null) {
                syncJsonString = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
            }

            if (intent.getExtras() != null) {
                syncStatusCode = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");
            }

            if (syncStatusCode == HttpURLConnection.HTTP_OK) {
                AppLogger.logEvent("SellOutDashboardMetricsResponse " + syncJsonString, MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                DbCommon.insertEmbeddedDashboard(syncJsonString, 3, -1);
            }
            requestDashboardDetails("1", 2); // Request SellOut By Category List.
        }
        else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.sellout_by_category_list_vis")) {
            if (AppConfig.dashboardMode != 2)
                return;
            String syncJsonString = null;
            int syncStatusCode = 0;

            if (intent.getExtras() != null) {
                syncJsonString = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
            }

            if (intent.getExtras() != null) {
                syncStatusCode = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");
            }

            if (syncStatusCode == HttpURLConnection.HTTP_OK) {
                AppLogger.logEvent("SellOutByCategoryListVisAPIResponse " + syncJsonString, MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                DbCommon.insertEmbeddedDashboard(syncJsonString, 2, -1);
            }
            requestDashboardDetails("Volume", 5); // Request Sales man leader board.
        }
        else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.salesman_leader_board_list_vis")) {
            if (AppConfig.dashboardMode != 2)
                return;
            String syncJsonString = null;
            int syncStatusCode = 0;

            if (intent.getExtras() != null) {
                syncJsonString = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
            }

            if (intent.getExtras() != null) {
                syncStatusCode = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");
            }

            if (syncStatusCode == HttpURLConnection.HTTP_OK) {
                AppLogger.logEvent("SalesmanLeaderBoardListVisAPIResponse " + syncJsonString, MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                DbCommon.insertEmbeddedDashboard(syncJsonString, 5, 1);
            }
            requestDashboardDetails("", 4); // Request Top selling Outlet list.
        }
        else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.top_sell_outlet_list_vis")) {
            // The last step has no dashboardMode check. It ends the chain by dismissing the report
            // spinner and opening the embedded dashboard under request code 12.
            String syncJsonString = null;
            int syncStatusCode = 0;

            if (intent.getExtras() != null) {
                syncJsonString = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
            }

            if (intent.getExtras() != null) {
                syncStatusCode = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS");
            }

            if (syncStatusCode == HttpURLConnection.HTTP_OK) {
                AppLogger.logEvent("SalesmanLeaderBoardListVisAPIResponse " + syncJsonString, MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                DbCommon.insertEmbeddedDashboard(syncJsonString, 4, -1);
            }
            // Display Embedded Dashboard.
            if (reportProgressDialog != null && reportProgressDialog.isShowing())
                reportProgressDialog.dismiss();

            Intent dashboardIntent = new Intent(MainActivity.this, EmbeddedDashboardActivity.class);
            startActivityForResult(dashboardIntent, 12);
        }
    }

    /**
     * Keeps at most one report spinner. A spinner that is showing is dismissed before the field is
     * replaced, since losing the reference would leave it on screen with nothing to close it. It
     * is not cancelable, so only the flow's own dismiss calls remove it.
     */
    public final void showProgressDialog(String alertMessage) {
        try {
            if (reportProgressDialog != null && reportProgressDialog.isShowing()) {
                reportProgressDialog.dismiss();
            }
            reportProgressDialog = new ProgressDialog(this);
            reportProgressDialog.setCancelable(false);

            reportProgressDialog.setMessage(alertMessage);
            reportProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            reportProgressDialog.setIndeterminate(true);
            Drawable customProgressBar = this.getResources().getDrawable(R.drawable.progressbar_spinner);
            reportProgressDialog.setIndeterminateDrawable(customProgressBar);
            reportProgressDialog.show();
        } catch (Exception ex) {
            AppLogger.logException("getReportDetails Exception: ", ex, MainActivity.class.getSimpleName(), true);
        }
    }

    /**
     * Last start-up step before route home. It applies schema changes, loads master data, enables
     * background sync and then chooses the report path. With dashboardMode 2 or salesTargetMode 1
     * and both report credentials set, it logs in to the report service, answered under
     * reportLogin. Otherwise a set salesTargetUrl fetches targets directly; if neither applies,
     * route home opens at once.
     */
    public final void loadRouteHome() {
        SessionLoader loader = new SessionLoader(MainActivity.this);
        try {
            SalesDbAdapter DBAdapter = SyncState.getInstance().getXsdDbAdapter();
            // SQLite has no ADD COLUMN IF NOT EXISTS, so once DivisionID exists this statement
            // throws on each call and is only logged.
            DBAdapter.executeNonQuery("ALTER TABLE RtHeldOrder ADD COLUMN DivisionID INTEGER NULL Default 0 ");
        } catch (Exception ex) {
            AppLogger.logException("addDivIDColumn", ex, DbCommon.class.getSimpleName(), true);
        }
        loader.loadMasterData();
        SyncState.getInstance().setBackgroundSync(true);

        try {
            // Log and database table changes run after master data has loaded; a failure is logged
            // and start-up continues.
            AppLogger.alterLogTables();
            DbCommon.alterDbTables();

        } catch (Exception ex) {
            AppLogger.logException("loadRouteHome altertables", ex, MainActivity.class.getSimpleName(), true);
        }

        // Background sync is enabled on both SyncState and sessionState.
        this.sessionState.setBackgroundSync(true);
        try {

            AppLogger.logInfo("salesTarget Login API: ", MainActivity.class.getSimpleName());

            if ((AppConfig.dashboardMode == 2 || AppConfig.salesTargetMode == 1) && !(AppConfig.reportUserName.isEmpty() || AppConfig.reportPassword.isEmpty())) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("principle_code",RouteDataHelper.cachedBody);
                jsonObject.put("user_name", AppConfig.reportUserName);
                jsonObject.put("password", AppConfig.reportPassword);
                String jsonString = jsonObject.toString();
                new RestCallTask(MainActivity.this, getResources().getString(R.string.MsgTxt_Sales_Target_Wait),
                        true).execute(new String[]{AppConfig.reportBaseUrl + "/api/1.0/auth", "", "POST", "com.evdenor.xnappsalesng.intentdata.reportLogin", jsonString});
            } else if (!AppConfig.salesTargetUrl.isEmpty()) {
                requestReportDetails();
            } else {
                Intent routeHomeIntent = new Intent(MainActivity.this, RouteHomeActivity.class);
                startActivityForResult(routeHomeIntent, 12);
            }

        } catch (Exception ex) {
            AppLogger.logException("getLoginApi Exception: ", ex, MainActivity.class.getSimpleName(), true);
        }
    }

    /**
     * Retry callback. Action 103 opens the system date settings and shows the failure dialog
     * again, so it is still there when the user returns. Action 104 reopens login under request 1.
     * Any other action reruns the download sync.
     */
    @Override
    public final void onRetry(int actionCode, int failureCode) {
        AppLogger.logEvent(CommonUtils.getDeviceRamDetails(this) + " -onReTry: " + actionCode, MainActivity.class.getSimpleName(), 1, "NAV", false);

        if (actionCode != 103) {
            if (actionCode != 104) {
                AppLogger.logEvent(" calling DownloadSyncTask from onReTry", MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
                // Same completion action and index as the normal post-login sync, so success
                // continues through the media checks.
                DownloadSyncTask dlTask = new DownloadSyncTask(MainActivity.this, downloadProgressDialog, syncProgressDialog, "com.evdenor.xnappsalesng.intentaction.downloadtaskcomplete", 0, 2, 2);
                dlTask.execute();
            } else {
                startActivityForResult(new Intent(this, LoginActivity.class), 1);
            }
        } else {
            AppLogger.logInfo("doDateChangeClick - DATE_SETTINGS", MainActivity.class.getSimpleName());
            // Request code 0 has no branch in onActivityResult; the failure dialog shown next is
            // what the user returns to.
            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
            FragmentManager fragmentManager = getSupportFragmentManager();
            DownloadFailedFragment.newInstanceWithModule(5, failureCode).show(fragmentManager, "fragment_download_failed");
        }
    }

    /**
     * Mode 2 marks the retry dialog; onAlertOk in this class handles only modes 4 and 5.
     */
    public final void showRetryDialog(String msg) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(msg, 2, false, true, false, getResources().getString(R.string.Lbl_Retry), "");
        alertDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        alertDialogFragment.show(fragmentManager, "dialog");
    }

    /**
     * The dialog is not cancelable, so the user must choose: Yes downloads the given media type
     * and reports back as media.downloaded, and No goes straight to loadRouteHome. The buttons are
     * recoloured after show() because AlertDialog.getButton returns null until the dialog has been
     * shown.
     */
    public final void showContinueMediaDownloadDialog(final String mediaType) {

        AlertDialog.Builder alertBox = new AlertDialog.Builder(MainActivity.this);
        alertBox.setIcon(android.R.drawable.ic_dialog_alert);
        alertBox.setTitle(R.string.Msg_Prompt);
        alertBox.setMessage(this.getString(R.string.Msg_Continue_Media_Download))
                .setCancelable(false);
        alertBox.setPositiveButton(this.getString(R.string.Msg_Yes),
                new DebouncedDialogClickListener() {
                    @Override
                    public void handleClick(DialogInterface dialog, int whichButton) {
                        new MediaDownloadTask(MainActivity.this, downloadProgressDialog, syncProgressDialog,
                                "com.evdenor.xnappsalesng.intentaction.media.downloaded").execute(new String[]{mediaType});
                    }
                });
        alertBox.setNegativeButton(this.getString(R.string.Msg_No),
                new DebouncedDialogClickListener() {
                    @Override
                    public void handleClick(DialogInterface dialog, int whichButton) {
                        loadRouteHome();
                    }

                });
        AlertDialog alert = alertBox.create();
        alert.show();

        TextView cancelButton = (TextView) alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        TextView okButton = (TextView) alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (cancelButton != null)
            cancelButton.setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
        if (okButton != null)
            okButton.setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
    }

    /**
     * Sets up process-wide state and chooses the entry screen. Static contexts, the encryption
     * key, preferences and the database adapter are prepared before the login decision. A user
     * counts as logged in only when SyncState is enabled, sessionState.currentDocument is
     * non-empty and consent has been accepted. Otherwise LoginActivity opens under request 1.
     */
    public final void performAppInit() {
        try {
            CommonUtils.appContext = MainActivity.this;
            AppPreferences.appContext = MainActivity.this;
            String hostTitle = getFilesDir().getAbsolutePath();
            SyncState.getInstance().hostTitle = hostTitle;
            SharedPreferences Pref = CommonUtils.appContext.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
            String key = Pref.getString("ENCRYPTIONKEY", "");
            // When no key is stored yet, CommonUtils.initEncryptionKey creates one before the
            // preferences and database are loaded.
            if (key == null || key.isEmpty()) {
                CommonUtils.initEncryptionKey();
            }

            AppPreferences.loadPreferences(MainActivity.this);
            SyncState.getInstance().xsdAdapter = new SalesDbAdapter(MainActivity.this);
            // The queries in this class reach this adapter through SyncState, so it is opened
            // before the flow below continues.
            SyncState.getInstance().getXsdDbAdapter().open();

            // The server address typed in advanced settings, else the shipped one.
            SyncState.getInstance().webServiceUrl = Pref.getString("WEBSERVICEURL", "https://sync.example/SyncRestAPI/");

            this.sessionState.exportPath = "1.31.1.20240916";

            this.sessionState.locked = new DeviceLockChecker(this).isLocked();
            if (SyncState.getInstance().enabled && !this.sessionState.currentDocument.isEmpty() &&
                    PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ConsentAcceptance", false)
            ) {

                SessionLoader sessionLoader = new SessionLoader(MainActivity.this);
                sessionLoader.loadMasterData();

                // A value of 1 forces ChangePasswordActivity under request 2, whose RESULT_OK
                // continues to processLoginSuccess(false).
                if (AppPreferences.readIntPreference(MainActivity.this, "ChangePwdOnNextLogon") == 1) {
                    startActivityForResult(new Intent(MainActivity.this, ChangePasswordActivity.class), 2);
                } else {
                    processLoginSuccess(false);
                }

            } else {
                AppLogger.logInfo("User Not Logged In Or Empty TokenId ", MainActivity.class.getSimpleName());
                startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 1);

            }
            // Runs whichever entry path was taken above.
            CommonUtils.fetchFirebaseToken();

        } catch (Exception ex) {
            AppLogger.logException("performAppInit", ex, AppConstants.logTag, true);
        }
    }

    /**
     * Starts the post-login sync, or a reset when one is requested and nothing needs uploading.
     * isPostResetDB is true after a reset and raises the sync index from 2 to 3. Completion
     * arrives as downloadtaskcomplete.
     */
    public final void processLoginSuccess(boolean isPostResetDB) {
        String lastSyncTimeValForLogging = "";
        boolean isSyncDoneToday = false;
        if (this.sessionState.lastSyncDateTime != null) {
            // The last sync time, when present, is used only for the log line below, formatted and
            // flagged for whether it falls today.
            lastSyncTimeValForLogging = CommonUtils.formatDate("yyyy-MM-dd HH:mm:ss", this.sessionState.lastSyncDateTime);
            isSyncDoneToday = CommonUtils.isToday(this.sessionState.lastSyncDateTime);
        }

        int newVersionCode = 64;
        int currentVersionCode = AppPreferences.readIntPreference(this, "CURRENT_VERSION_CODE");
        AppLogger.logEvent("processLoginSuccess LastSyncServerTime: " + this.sessionState.sessionId + ", lastSyncTime: "
                + lastSyncTimeValForLogging + " isPostResetDB:" + isPostResetDB + ",WaitMandatoryFG:" + AppConfig.waitMandatoryFG + ",WaitFailedFG:" +
                AppConfig.waitFailedFG + " currentVersionCode: " + currentVersionCode + " newVersionCode:" + newVersionCode + " isSynceDoneToday:" +
                isSyncDoneToday, MainActivity.class.getSimpleName(), 1, "NAV", false);

        // The stored version code is compared with the build's 64. Any difference, for example a
        // stored 63, clears the last sync time before syncing.
        if (currentVersionCode != newVersionCode) {
            AppLogger.logEvent("Setting lastSyncTime to empty. App Upgraded from versionCode: " + currentVersionCode + " to new version:"
                    + newVersionCode, DownloadSyncTask.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            this.sessionState.setLastSyncTime(null, true);
        }

        // A reset broadcast goes to the msg.reset branch, which uploads first; the
        // downloadtask.reset branch then clears data.
        if (this.sessionState.resetRequested && !this.sessionState.needsUpload) {
            Intent intent = new Intent("com.evdenor.xnappsalesng.intentaction.msg.reset");
            sendBroadcast(intent);
        } else {
            int syncIndex = 2;
            if (isPostResetDB) {
                syncIndex = 3;
            }
            DownloadSyncTask dlTask = new DownloadSyncTask(MainActivity.this, downloadProgressDialog, syncProgressDialog, "com.evdenor.xnappsalesng.intentaction.downloadtaskcomplete", 0, 2, syncIndex);
            dlTask.execute();
        }
    }

    /**
     * Handles the report-service login response. It stores the token in sessionState.salesmanName
     * and chooses the next step. salesTargetMode 1 takes priority over dashboardMode 2 and fetches
     * targets first; the report handler then starts the dashboard chain when dashboardMode is 2.
     * Failures, including a non-200 status or malformed JSON, are logged and rethrown as
     * NullPointerException, which the reportLogin branch only logs.
     */
    public final AuthResult processReportLoginResult(String syncJsonString, int syncStatusCode) {
        AuthResult result = new AuthResult();
        result.setProcessStatus(false);
        try {

            if (syncStatusCode != HttpURLConnection.HTTP_OK) {
                AppLogger.logInfo("Unable to connect to server. with response:" + syncStatusCode, MainActivity.class.getSimpleName());
                throw new NullPointerException();

            } else if (syncJsonString.isEmpty()) {
                AppLogger.logInfo("Unable to connect to server", MainActivity.class.getSimpleName());
                throw new NullPointerException();

            } else {
                result.setProcessStatus(true);
                JSONObject syncJsonObj = new JSONObject(syncJsonString);

                // optString yields an empty string when "token" is absent. The dashboard chain is
                // then skipped for the route home screen, and requestReportDetails sends only when
                // salesTargetUrl is set.
                sessionState.salesmanName = syncJsonObj.optString("token");

                AppLogger.logInfo("response success token received", MainActivity.class.getSimpleName());

                // An empty reportBaseUrl skips both targets and dashboards, even if salesTargetUrl
                // is set.
                if (sessionState.salesmanName == null || AppConfig.reportBaseUrl.isEmpty()) {
                    Intent routeHomeIntent = new Intent(MainActivity.this, RouteHomeActivity.class);
                    startActivityForResult(routeHomeIntent, 12);
                } else if (AppConfig.salesTargetMode == 1) {
                    requestReportDetails();
                } else if (AppConfig.dashboardMode == 2 && !sessionState.salesmanName.isEmpty()) {
                    showProgressDialog(getResources().getString(R.string.MsgTxt_Download_Dashboard_Data_Wait));
                    requestDashboardDetails("", 1); // Request Visit Dashboard Metrics
                } else {
                    Intent routeHomeIntent = new Intent(MainActivity.this, RouteHomeActivity.class);
                    startActivityForResult(routeHomeIntent, 12);
            }
          }
        } catch(Exception ex){
            AppLogger.logException("processReportLoginAuthenticateResult", ex, MainActivity.class.getSimpleName(), true);
            throw new NullPointerException();
        }
        return result;
    }

    /**
     * Receives the mode of the confirmed AlertDialogFragment. Mode 5 comes from the reset notice
     * and resyncs with the post-reset index. Mode 4 comes from the failure-100 notice and logs out
     * only when no transactions are waiting for upload.
     */
    @Override
    public final void onAlertOk(int logoffMod) {
        if (logoffMod == 5) {
            processLoginSuccess(true);

        } else if (logoffMod == 4) {
            if (!DbCommon.checkTransactionsPendingForUpload()) {
                sessionState.setBackgroundSync(false);

                LoginManager loginManager = new LoginManager(MainActivity.this);
                loginManager.logout(4, false);
            } else {
                AppLogger.logInfo("Upload Pending:" + this.sessionState.queryDefinitions.size(), "OnToolbarClickListener");
                Toast.makeText(MainActivity.this, R.string.Msg_Text_Upload_Pending_LogOut_Not_Allowed, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Request codes: 1 login, 2 password change, 3 return from app settings, 12 route home or
     * embedded dashboard.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // A successful login goes through the same password-change check as performAppInit;
            // cancelling login finishes this activity.
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    if (AppPreferences.readIntPreference(MainActivity.this, "ChangePwdOnNextLogon") == 1) {
                        startActivityForResult(new Intent(MainActivity.this, ChangePasswordActivity.class), 2);
                    } else {
                        processLoginSuccess(false);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }
            } else if (requestCode == 12) {

                // RESULT_OK from route home or the dashboard ends the app: the task is moved to
                // the back and the process is killed, so nothing after this runs.
                if (resultCode == Activity.RESULT_OK) {
                    moveTaskToBack(true);
                    Process.killProcess(Process.myPid());
                    System.exit(1);
                }
            } else if (requestCode == 2) {
                if (resultCode == Activity.RESULT_OK) {
                    processLoginSuccess(false);
                }

            } else if (requestCode == 3) {
                // Back from app settings, only the shorter settings list is re-checked, so missing
                // Bluetooth permissions do not block start-up here.
                if (CommonUtils.arePermissionsGranted(MainActivity.this, MainActivity.getSettingsPermissions(), 1)) {
                    performAppInit();
                } else {
                    AppLogger.logEvent(" Permission not given", this.getClass().getSimpleName(), 1, "APP", false);
                }

            }
            AppLogger.logInfo("MainMenu - ActivityResult", AppConstants.logTag);

        } catch(Exception ex){
            AppLogger.logException("onActivityResult", ex, AppConstants.logTag, true);
        }
    }

    /**
     * Registers the response actions, builds the shared progress dialogs, then starts the app only
     * if the required permissions are granted. Otherwise performAppInit runs later from
     * onRequestPermissionsResult or on return from settings. A deep link that finishes the
     * activity returns early and skips the version log, the SyncThread start and the xsdEnabled
     * flag.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Actions are added before registerInstanceReceiver so the filter is complete when it is
        // registered.
        this.intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.downloadtaskcomplete");
        this.intentFilter.addAction("com.evdenor.xnappsalesng.INTENT_ACTION_NOTIFICATION");
        this.intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.downloadtask.logoff");
        this.intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.downloadtask.reset");
        this.intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.media.downloaded");
        this.intentFilter.addAction("com.evdenor.xnappsalesng.intentdata.report");
        this.intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.norms.media.downloaded");
        this.intentFilter.addAction("com.evdenor.xnappsalesng.intentdata.reportLogin");
        this.intentFilter.addAction("com.evdenor.xnappsalesng.intentdata.visit_dashboard_metrics");
        this.intentFilter.addAction("com.evdenor.xnappsalesng.intentdata.top_20_sku_dashboard_metrics");
        this.intentFilter.addAction("com.evdenor.xnappsalesng.intentdata.sellout_by_category_list_vis");
        this.intentFilter.addAction("com.evdenor.xnappsalesng.intentdata.salesman_leader_board_list_vis");
        this.intentFilter.addAction("com.evdenor.xnappsalesng.intentdata.top_sell_outlet_list_vis");

        registerInstanceReceiver(MainActivity.class.getSimpleName());

        dataSyncHelper = new LoginManager(this);

        try {
            // With no version name, the version row is hidden instead of showing an empty label.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String appVersion = pInfo.versionName;
            if (appVersion != null && appVersion.length() > 0) {
                TextView versionView = (TextView) findViewById(R.id.tvVersion);
                versionView.setText(this.getString(R.string.LblText_Version) + " " + appVersion);
            } else {
                LinearLayout versionContainer = (LinearLayout) this.findViewById(R.id.llVersion);
                versionContainer.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            AppLogger.logException("setValues", ex, MainActivity.class.getSimpleName(), true);
        }

        Toolbar myToolbar = this.findViewById(R.id.toolbar);
        this.getDelegate().setSupportActionBar(myToolbar);

        try {
            // Built once for the sync and media tasks launched here, so they exist before
            // performAppInit can start a sync.
            downloadProgressDialog = new ProgressDialog(this);
            downloadProgressDialog.setCancelable(false);
            downloadProgressDialog.setMessage(this.getString(R.string.LblText_Downloading_File));
            downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadProgressDialog.setProgress(0);
            downloadProgressDialog.setMax(100);
            Drawable customProgressBar = this.getResources().getDrawable(R.drawable.custom_progressbar);

            downloadProgressDialog.setProgressDrawable(customProgressBar);

            syncProgressDialog = new ProgressDialog(this);
            syncProgressDialog.setCancelable(false);
            // An empty sessionId selects the first-sync wording; otherwise the refresh wording is
            // used.
            if (this.sessionState.sessionId.isEmpty())
                syncProgressDialog.setMessage(this.getString(R.string.LbTxt_sync));
            else
                syncProgressDialog.setMessage(this.getString(R.string.LbTxt_refresh_sync));
            syncProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            syncProgressDialog.setIndeterminate(true);
            Drawable syncProgressSpinner = this.getResources().getDrawable(R.drawable.progressbar_spinner);
            syncProgressDialog.setIndeterminateDrawable(syncProgressSpinner);

        } catch (Exception ex) {
            AppLogger.logException("initProgressDlg", ex, MainActivity.class.getSimpleName(), true);
        }

        try {
            // The 1 matches the only request code onRequestPermissionsResult acts on.
            if (CommonUtils.arePermissionsGranted(MainActivity.this, MainActivity.getRequiredPermissions(), 1)) {
                boolean isViewIntent = handleViewIntent(getIntent());
                if (isViewIntent) {
                    return;
                }
                performAppInit();
            }
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String appVersion = pInfo.versionName;
            AppLogger.logEvent("MainMenu - onCreate :BasicDetails :" + appVersion + ", Model :" + android.os.Build.MODEL + ", Brand :" +
                    android.os.Build.BRAND + ", OS Version :" + Build.VERSION.RELEASE + ", Build Number: 20240916", this.getClass().getSimpleName(), 1, "APP", false);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // SyncThread is one static instance shared across activity instances; it is created once
        // and started only when not already alive.
        if (SyncThread.instance == null) {
            SyncThread.instance = new SyncThread(MainActivity.this);
        }
        Thread favSyncThread = SyncThread.instance;
        if (!favSyncThread.isAlive()) {
            favSyncThread.start();
            AppLogger.logInfo("SyncThread and FavouriteSyncThread Started", MainActivity.class.getSimpleName());
        } else {
            AppLogger.logInfo("SyncThread IsAlive true", MainActivity.class.getSimpleName());
        }
        this.sessionState.xsdEnabled = true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * the call is wrapped in a try block.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(baseReceiver);
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, MainActivity.class.getSimpleName(), true);
        }
    }

    /**
     * A deep link delivered to the running activity stores its customer id the same way. The
     * return value is ignored, though the call may still finish the activity.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleViewIntent(intent);
    }

    /**
     * Continues start-up after the permission prompt for request code 1, calling performAppInit
     * only when every result is granted. An empty result array, as happens when the request is
     * interrupted, is ignored.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (grantResults.length > 0 && requestCode == 1) {
                boolean foundDisabled = false;
                for (int gr : grantResults) {
                    if (gr != PackageManager.PERMISSION_GRANTED) {
                        foundDisabled = true;
                        break;
                    }
                }
                if (!foundDisabled)
                    performAppInit();
                else {
                    // Any denial shows a persistent snackbar whose Settings action opens this
                    // app's details screen under request code 3, where onActivityResult re-checks
                    // the permissions.
                    View contentview = findViewById(android.R.id.content);
                    // The snackbar stays until its action is used (the permission prompt).
                    Snackbar snackbar = Snackbar.make(contentview, getString(R.string.Msg_ProvidPermissions),
                            Snackbar.LENGTH_INDEFINITE);
                    View snackbarContainer = snackbar.getView();
                    try {
                        String actionMessage = getString(R.string.LblMenu_item_Setting);
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 3);
                            }
                        };
                        // An empty action text hides the action button.
                        snackbar.setAction(actionMessage, listener);

                        TextView tv = snackbarContainer.findViewById(com.google.android.material.R.id.snackbar_text);
                        // Lets the permission message wrap to three lines instead of being cut
                        // short.
                        tv.setMaxLines(3);
                        snackbar.show();
                    } catch (Exception ex) {
                        AppLogger.logException("onRequestPermissionsResult", ex, AppConstants.logTag, true);
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onRequestPermissionsResult", ex, AppConstants.logTag, true);
        }
    }

    /**
     * Shows a failure dialog deferred by the invalid-session logout, then resets the field so it
     * appears only once.
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            AppLogger.logEvent("onResume", MainActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            if (pendingFailureCode != -1) {
                AppLogger.logInfo("DownloadFailedFragment: From OnResume ", MainActivity.class.getSimpleName());
                FragmentManager fragmentManager = getSupportFragmentManager();
                DownloadFailedFragment.newInstance(pendingFailureCode).show(fragmentManager, "fragment_download_failed");
                pendingFailureCode = -1;
            }
        } catch (Exception ex) {
            AppLogger.logException("onResume ", ex, MainActivity.class.getSimpleName(), true);
        }
    }
}
