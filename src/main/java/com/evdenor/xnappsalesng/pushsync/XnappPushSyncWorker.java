/*
 * Background WorkManager job that reacts to a push-sync message: doWork reads the integer
 * PushSyncType from the input data, builds a text label for logging, and calls handlePushSync with
 * showNotification set when AppSettings2.xsdEnabled is false. handlePushSync then either calls
 * CommonUtils.showOrderNotification or, when notifications are off, runs handleDownloadCheck,
 * which starts a distributor download through SyncManager unless AppSettings2.priority is 1.
 * Approval requests also send a status query through requestApprovalStatus. The branches read the
 * input keys documentNo, orderStatus, customerCode and modifiedDateTime as needed, and
 * AppSettings2 is the shared singleton state.
 */
package com.evdenor.xnappsalesng.pushsync;

import app.logging.AppLogger;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.sync.RestCallTask;
import app.sync.SyncManager;

import app.util.AppConstants;
import core.AppSettings2;
import app.util.CommonUtils;

import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;

import app.approval.ApprovalRepository;

public class XnappPushSyncWorker extends Worker {
    /**
     * Context given to the constructor; used for string resources and as the fallback whenever
     * CommonUtils.appContext is null.
     */
    public final Context appContext;
    /**
     * Kept so the handlers can read the job's input data after construction.
     */
    public final WorkerParameters workerParams;

    /**
     * Dispatches one push-sync type through two separate if-chains: the first covers user
     * notification, order status and cart update, the second covers download check, log upload and
     * approval request. With showNotification true the branches show a message; with false they
     * fall back to handleDownloadCheck. Any exception is logged and not rethrown.
     */
    public final void handlePushSync(int iPushSyncType, String strPushSyncType, boolean showNotification) {
        String strTitle = "";
        String strMessage = "";
        try {
            AppSettings2 objAppSettings = AppSettings2.getInstance();
            // User notifications are only logged; nothing is shown or downloaded.
            if (iPushSyncType == AppConstants.PUSHSYNC_TYPE_USER_NOTIFICATION) {
                AppLogger.info("onRunJob: push sync User Notification :Title: Message :  PushSyncTypeMsg :" + strPushSyncType
                        + ": iPushSyncType :" + iPushSyncType, "FbJobService");
            } else if (iPushSyncType == AppConstants.PUSHSYNC_TYPE_ORDERSTATUS_UPDATE) {
                String strDocumentNumber = workerParams.getInputData().getString("documentNo");
                // A missing or non-integer order status counts as 0
                Object objOrderStatus = workerParams.getInputData().getKeyValueMap().get("orderStatus");
                int orderStatus = objOrderStatus instanceof Integer ? (Integer) objOrderStatus : 0;
                String customerCode = workerParams.getInputData().getString("customerCode");
                AppLogger.info("onRunJob: strDocumentNumber " + strDocumentNumber + ":" + orderStatus, "FbJobService");
                // Example: customerCode C1, document 42 and status 3 give "C1:" plus the order
                // menu text, " 42 " and the description for status 3; a missing customer or
                // document prints as null.
                strMessage = customerCode + ":" + appContext.getString(R.string.MenuBtnText_Order) + " " + strDocumentNumber + " "
                        + DbCommon.getOrderStatusDescription(orderStatus);
                if (showNotification) {
                    strTitle = appContext.getString(R.string.Msg_Order_Status_Updated);
                    // Prefers the process-wide CommonUtils.appContext when it is set, otherwise
                    // the worker's own context.
                    Context notifContext = CommonUtils.appContext != null ? CommonUtils.appContext : appContext;
                    CommonUtils.showOrderNotification(notifContext, strTitle, strMessage, showNotification);
                    AppLogger.info("onRunJob: showNotification: " + strMessage, "FbJobService");
                } else {
                    handleDownloadCheck();
                    AppLogger.info("onRunJob: handlePushSyncDownloadCheck: ", "FbJobService");
                }
                AppLogger.info("onRunJob: push sync Order Status Update : Title : " + strTitle +
                        " Message : " + strMessage + ": iPushSyncType:" + iPushSyncType + ": strDocumentNumber :" + strDocumentNumber, "FbJobService");
            } else if (iPushSyncType == AppConstants.PUSHSYNC_TYPE_CART_UPDATE) {
                AppLogger.info("onRunJob: Cart Update ", "FbJobService");
                if (showNotification) {
                    strTitle = appContext.getString(R.string.Msg_Customer_Cart_Update_Title);
                    strMessage = appContext.getString(R.string.Msg_Customer_Cart_Update_Message);
                    Context notifContext = CommonUtils.appContext != null ? CommonUtils.appContext : appContext;
                    CommonUtils.showOrderNotification(notifContext, strTitle, strMessage, showNotification);
                    AppLogger.info("onRunJob: showNotification: " + strMessage, "FbJobService");
                } else {
                    handleDownloadCheck();
                    AppLogger.info("onRunJob: handlePushSyncDownloadCheck: ", "FbJobService");
                }
                AppLogger.info("onRunJob: push sync Cart Update : Title : " + strTitle + " Message : " +
                        strMessage + ": iPushSyncType:" + iPushSyncType, "FbJobService");
            }
            // Second chain: a download check runs only when notifications are off, and does
            // nothing when showNotification is true.
            if (iPushSyncType == AppConstants.PUSHSYNC_TYPE_DOWNLOAD_CHECK) {
                if (!showNotification) {
                    AppLogger.info("onRunJob: push sync download check : PushSyncTypeMsg :" + strPushSyncType
                            + ": iPushSyncType:" + iPushSyncType, "FbJobService");
                    handleDownloadCheck();
                }
            } else if (iPushSyncType == AppConstants.PUSHSYNC_TYPE_UPLOADLOGS) {
            } else if (iPushSyncType == AppConstants.PUSHSYNC_TYPE_REQUEST_APPROVAL) {
                AppLogger.info("onRunJob: Request Approval ", "FbJobService");
                if (showNotification) {
                    strTitle = appContext.getString(R.string.Msg_Request_Approval);
                    Context notifContext = CommonUtils.appContext != null ? CommonUtils.appContext : appContext;
                    // strMessage is still empty on this path, so only the title carries text.
                    CommonUtils.showOrderNotification(notifContext, strTitle, strMessage, showNotification);
                    AppLogger.info("onRunJob: showNotification: " + strMessage, "FbJobService");
                } else {
                    handleDownloadCheck();
                    AppLogger.info("onRunJob: Request Approval  ", "FbJobService");
                }
                AppLogger.info("onRunJob: Request Approval  : Title : " + strTitle +
                        " Message : " + strMessage + ": iPushSyncType:" + iPushSyncType, "FbJobService");
                // Runs in both cases, after the notification or the download check.
                requestApprovalStatus(appContext);
            }
        } catch (Exception e) {
            // An exception skips the remaining steps but is swallowed, so doWork still reports
            // success.
            AppLogger.logException("handlePushSyncJobMsg:", e, "FbJobService", true);
        }
    }

    /**
     * Builds a body {"data":{connection_name, request_id, supervisor_mode, request_time}} and
     * hands it to RestCallTask to POST to the getapprovalstatus endpoint under uploadPath. Being
     * static, it depends only on the given context and the AppSettings2 singleton.
     */
    public static void requestApprovalStatus(Context context) {
        try {
            AppLogger.trace("getApprovalStatus", "FbJobService", 2, "NAV", false);
            AppSettings2 appSettings2 = AppSettings2.getInstance();
            org.json.JSONObject jsonData = new org.json.JSONObject();

            jsonData.put("connection_name", appSettings2.sqlConnectionName);
            String strRequestId = ApprovalRepository.getRequestId();
            jsonData.put("request_id", strRequestId);
            // supervisor_mode is 1 when AppSettings2.initialized is true, else 0.
            jsonData.put("supervisor_mode", appSettings2.initialized ? 1 : 0);
            String strCurrentDateTime = CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true);

            jsonData.put("request_time", strCurrentDateTime);
            org.json.JSONObject jsonRequest = new org.json.JSONObject();
            jsonRequest.put("data", jsonData);
            String strJsonAuthenticate = jsonRequest.toString();
            AppLogger.trace("getApprovalStatus strJsonAuthenticate" + strJsonAuthenticate, "BeatSelectionActivity", 2, "NAV", false);

            RestCallTask task = new RestCallTask(context, context.getResources().getString(R.string.MsgTxt_Please_Wait), true);
            // Arguments in order: base path, endpoint name, HTTP method, an identifier string, and
            // the JSON body.
            task.execute(new String[]{appSettings2.uploadPath, "getapprovalstatus", "POST", "com.evdenor.xnappsalesng.intentdata.getApprovalStatus", strJsonAuthenticate});

        } catch (Exception e) {
            // Failures, such as a JSONException while building the body, are logged and dropped.
            AppLogger.logException("getApprovalStatus", e, "FbJobService", true);
        }

    }

    /**
     * Starts a push-triggered distributor download unless one is flagged as running;
     * modifiedDateTime from the input data is passed through and is null when the key is absent.
     */
    public final void handleDownloadCheck() {
        SyncManager syncManager;
        String strModifiedDateTime;
        AppLogger.trace(CommonUtils.getDeviceRamDetails(appContext) + " -handlePushSyncDownloadCheck", "FbJobService", 1, "NAV", false);

        // priority 1 is taken as a download already in progress, so no second one is started.
        if (AppSettings2.getInstance().priority == 1) {
            AppLogger.trace(" handlePushSyncDownloadCheck: Download Already Started", "FbJobService", 1, "NAV", false);
        } else {
            strModifiedDateTime = workerParams.getInputData().getString("modifiedDateTime");
            syncManager = new SyncManager(CommonUtils.appContext != null ? CommonUtils.appContext : this.appContext);
            // Resets the shared sync logger before stamping start time and mode, so values from an
            // earlier sync are not reported with this one.
            AppSettings2.getInstance().logger.reset();
            AppSettings2.getInstance().logger.startTime = System.currentTimeMillis();
            AppSettings2.getInstance().logger.syncMode = 8;

            java.util.HashMap<String, Object> params = new java.util.HashMap<>();
            // The same sync mode, 8, goes to the analytics event and to processDownloadPushSyncForDistributor.
            // Change both together.
            params.put("app_sync_mode", AppSettings2.getInstance().logger.syncMode);
            CommonUtils.logAnalyticsEvent("app_sync_start", params);
            syncManager.processDownloadPushSyncForDistributor(strModifiedDateTime, 8);
        }
    }

    @Override
    public final Result doWork() {
        try {
            AppLogger.trace(CommonUtils.getDeviceRamDetails(this.appContext) + " -onRunJob", "FbJobService", 1, "NAV", false);
            AppSettings2 objAppSettings = AppSettings2.getInstance();
            // A missing or non-integer push sync type counts as 0
            Object objPushSyncType = workerParams.getInputData().getKeyValueMap().get("PushSyncType");
            int iPushSyncType = objPushSyncType instanceof Integer ? (Integer) objPushSyncType : 0;
            String strPushSyncType = "";
            // The label only feeds logging and handlePushSync's log lines; cart update is not
            // listed and keeps an empty label, while logout and download status get a label but
            // have no branch in handlePushSync, so they are only logged.
            if (iPushSyncType == AppConstants.PUSHSYNC_TYPE_LOGOUT) {
                strPushSyncType = "PUSHSYNC_TYPE_LOGOUT";
            } else if (iPushSyncType == AppConstants.PUSHSYNC_TYPE_DOWNLOAD_CHECK) {
                strPushSyncType = "PUSHSYNC_TYPE_DOWNLOAD_CHECK";
            } else if (iPushSyncType == AppConstants.PUSHSYNC_TYPE_DOWNLOAD_STATUS) {
                strPushSyncType = "PUSHSYNC_TYPE_DOWNLOAD_STATUS";
            } else if (iPushSyncType == AppConstants.PUSHSYNC_TYPE_UPLOADLOGS) {
                strPushSyncType = "PUSHSYNC_TYPE_UPLOADLOGS";
            } else if (iPushSyncType == AppConstants.PUSHSYNC_TYPE_USER_NOTIFICATION) {
                strPushSyncType = "PUSHSYNC_TYPE_USER_NOTIFICATION";
            } else if (iPushSyncType == AppConstants.PUSHSYNC_TYPE_ORDERSTATUS_UPDATE) {
                strPushSyncType = "PUSHSYNC_TYPE_ORDERSTATUS_UPDATE";
            } else if (iPushSyncType == AppConstants.PUSHSYNC_TYPE_REQUEST_APPROVAL) {
                strPushSyncType = "PUSHSYNC_TYPE_REQUEST_APPROVAL";
            }
            AppLogger.info("onRunJob:iPushSyncType : " + iPushSyncType + ":PushSyncTypeMsg:" + strPushSyncType, "FbJobService");
            // When xsdEnabled is false the log reports the app as not running and notifications
            // are shown; otherwise the download path runs instead.
            if (!objAppSettings.xsdEnabled) {
                AppLogger.info("onRunJob: App not Running", "FbJobService");
                handlePushSync(iPushSyncType, strPushSyncType, true);
            } else {
                handlePushSync(iPushSyncType, strPushSyncType, false);
            }
        } catch (Exception ex) {
            AppLogger.logException("onRunJob", ex, "FbJobService", true);
        }
        return Result.success();
    }

    /**
     * WorkManager builds the worker with these two arguments; both are stored for the handlers.
     */
    public XnappPushSyncWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.workerParams = params;
        this.appContext = context;
    }
}
