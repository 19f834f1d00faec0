/*
 * Receives FCM data messages, reads an integer pushSyncType plus type-specific fields, and
 * enqueues a one-time XnappPushSyncWorker with those fields as input data after a 500 ms delay.
 * Salesman-command pushes instead wake the sync thread through handleSalesmanCommand and return
 * without queuing work. Approval requests call XnappPushSyncWorker.requestApprovalStatus directly
 * and still queue a job. Messages with an empty data map are ignored. Any exception, such as a
 * non-numeric number field, is logged and the message is dropped. New tokens are stored in the
 * SyncState singleton.
 */
package com.evdenor.xnappsalesng.pushsync;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.logging.AppLogger;
import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.SyncState;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class XnappFirebaseMessagingService extends FirebaseMessagingService {
    static final String TAG = "FirebaseMessagingService";

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -onMessageReceived:", TAG, 1, "NAV", false);
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() == 0)
                return;

            // Stays -1 when the payload has no pushSyncType key.
            int pushSyncType = -1;
            if (remoteMessage.getData().containsKey("pushSyncType")) {
                // A non-numeric value throws NumberFormatException, which skips to the catch, so
                // no job is queued.
                pushSyncType = Integer.parseInt(remoteMessage.getData().get("pushSyncType"));
            }

            AppLogger.info("onMessageReceived:pushSyncType: " + pushSyncType, TAG);
            AppLogger.info("onMessageReceived:Message body : " + remoteMessage.getData().toString(), TAG);

            // Used only for the log line below; it stays "" for any type outside this chain.
            String pushSyncTypeMsg = "";

            if (pushSyncType == AppConstants.PUSHSYNC_TYPE_LOGOUT) {
                pushSyncTypeMsg = "PUSHSYNC_TYPE_LOGOUT";
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_DOWNLOAD_CHECK) {
                pushSyncTypeMsg = "PUSHSYNC_TYPE_DOWNLOAD_CHECK";
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_DOWNLOAD_STATUS) {
                pushSyncTypeMsg = "PUSHSYNC_TYPE_DOWNLOAD_STATUS";
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_UPLOADLOGS) {
                pushSyncTypeMsg = "PUSHSYNC_TYPE_UPLOADLOGS";
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_USER_NOTIFICATION) {
                pushSyncTypeMsg = "PUSHSYNC_TYPE_USER_NOTIFICATION";
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_ORDERSTATUS_UPDATE) {
                pushSyncTypeMsg = "PUSHSYNC_TYPE_ORDERSTATUS_UPDATE";
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_RESET_DATA) {
                pushSyncTypeMsg = "PUSHSYNC_TYPE_RESET_DATA";
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_SALESMAN_COMMAND) {
                pushSyncTypeMsg = "PUSHSYNC_TYPE_SALESMAN_COMMAND";
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_REQUEST_APPROVAL) {
                pushSyncTypeMsg = "PUSHSYNC_TYPE_REQUEST_APPROVAL";
            }

            AppLogger.info("onMessageReceived:Message Received: " + remoteMessage.getData().get("pushSyncType") + ":PushSyncTypeMessage : " + pushSyncTypeMsg, TAG);

            remoteMessage.getData().containsKey("pushSyncTransactionKey");

            // Values are limited to ints and Strings here, which are types WorkManager Data can
            // hold.
            HashMap<String, Object> inputData = new HashMap<>();
            inputData.put("PushSyncType", pushSyncType);
            // The change time that the download check compares with the last sync ("" when the push has none).
            inputData.put("modifiedDateTime", remoteMessage.getData().containsKey("modifiedDateTime")
                    ? remoteMessage.getData().get("modifiedDateTime") : "");

            // The early return means salesman commands never reach the enqueue below.
            if (pushSyncType == AppConstants.PUSHSYNC_TYPE_SALESMAN_COMMAND) {
                // handle salesman push sync command; no sync job is started for it
                handleSalesmanCommand();
                AppLogger.info("onMessageReceived:pushSyncType: " + pushSyncType + ": PushSyncTypeMsg : Push Sync Type Log Out Request", TAG);
                return;
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_USER_NOTIFICATION) {

            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_ORDERSTATUS_UPDATE) {
                // Fields missing from the payload are passed on as "" or 0.
                String documentNo = "";
                int orderStatus = 0;
                String customerCode = "";
                String modifiedDateTime = "";

                if (remoteMessage.getData().containsKey("documentNo"))
                    documentNo = remoteMessage.getData().get("documentNo");
                if (remoteMessage.getData().containsKey("orderStatus"))
                    orderStatus = Integer.parseInt(remoteMessage.getData().get("orderStatus"));

                int customerID = 0;
                if (remoteMessage.getData().containsKey("customerID"))
                    customerID = Integer.parseInt(remoteMessage.getData().get("customerID"));
                if (remoteMessage.getData().containsKey("customerCode"))
                    customerCode = remoteMessage.getData().get("customerCode");

                if (remoteMessage.getData().containsKey("modifiedDateTime"))
                    modifiedDateTime = remoteMessage.getData().get("modifiedDateTime");

                // These puts overwrite the earlier PushSyncType and modifiedDateTime entries with
                // the same values.
                inputData.put("PushSyncType", pushSyncType);
                inputData.put("documentNo", documentNo);
                inputData.put("orderStatus", orderStatus);
                inputData.put("customerCode", customerCode);
                inputData.put("customerID", customerID);
                inputData.put("modifiedDateTime", modifiedDateTime);

                AppLogger.info("onMessageReceived:pushSyncType: " + pushSyncType + ": PushSyncTypeMsg : Push Sync Order status Update" + ":onMessageReceived:DocumentNo :" + documentNo + ":" + " DistributorId :" + "0" + " :" + "OrderStatus :" + orderStatus, TAG);
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_CART_UPDATE) {
                String customerCode = "";

                int customerID = 0;
                if (remoteMessage.getData().containsKey("customerID"))
                    customerID = Integer.parseInt(remoteMessage.getData().get("customerID").toString());
                if (remoteMessage.getData().containsKey("customerCode"))
                    customerCode = remoteMessage.getData().get("customerCode");

                inputData.put("PushSyncType", pushSyncType);
                inputData.put("customerCode", customerCode);
                inputData.put("customerID", customerID);

                AppLogger.info("onMessageReceived:pushSyncType: " + pushSyncType + ": PushSyncTypeMsg : Push Sync Cart Update" + ":" + " DistributorId :" + "0", TAG);
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_UPLOADLOGS) {
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_RESET_DATA) {
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_REQUEST_APPROVAL) {
                AppLogger.info("onMessageReceived:pushSyncType: " + pushSyncType + ": " + "Request Approval", TAG);
                // Runs synchronously on the messaging callback thread, then execution continues to
                // queue a sync job as well.
                XnappPushSyncWorker.requestApprovalStatus(this);
            }

            // The timestamp has one-second resolution, so a random suffix keeps each message's
            // job name distinct.
            String jobName = "Sync_Job_" + CommonUtils.formatCurrentDate("ddMMyyyHHmmss") + "_" + UUID.randomUUID();
            Data workInputData = new Data(inputData);
            // The returned bytes are not kept; this call matters only for what it throws, which
            // lands in the catch below.
            Data.toByteArrayInternal(workInputData);

            OneTimeWorkRequest.Builder PSWorkRequestBuilder = new OneTimeWorkRequest.Builder(XnappPushSyncWorker.class);
            PSWorkRequestBuilder.setInputData(workInputData); // input data for the worker
            // The 500 ms delay holds the worker back briefly after the push arrives.
            PSWorkRequestBuilder.setInitialDelay(500L, TimeUnit.MILLISECONDS); // initial delay

            OneTimeWorkRequest pushSyncWorker = PSWorkRequestBuilder.build();
            WorkManager workManager = WorkManager.getInstance(this);
            // REPLACE acts only on a matching name, and because every name is unique, each message
            // adds a separate job.
            workManager.enqueueUniqueWork(jobName, ExistingWorkPolicy.REPLACE, Collections.singletonList(pushSyncWorker));

            AppLogger.info("onMessageReceived:Starting Job : " + jobName, TAG);
        } catch (Exception e) {
            // The exception is logged and not rethrown, so a bad payload drops only that message.
            AppLogger.logException("onMessageReceived", e, TAG, true);
        }
    }

    @Override
    public final void onNewToken(String token) {
        try {
            AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -onNewToken", "XnappFirebaseMessagingService", 1, "NAV", false);

            AppLogger.debug("New Firebase Token Updated");

            // The token is kept only in this in-memory field; nothing here sends it anywhere.
            SyncState.getInstance().firebaseToken = token;
        } catch (Exception e) {
            AppLogger.logException("onNewToken ", e, "XnappFirebaseInstanceIdService", true);
        }
    }

    public final void handleSalesmanCommand() {
        AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -handlePushSyncSalesmanCommand", TAG, 1, "NAV", false);

        // A non-null database adapter is taken as the app running. Otherwise the command is only
        // traced and nothing is woken.
        if (SyncState.getInstance().getXsdDbAdapter() != null) {
            // Wakes the sync thread, which then fetches and runs the pending salesman commands.
            SyncState.getInstance().cacheC.notifyWaiter();

            AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -handlePushSyncSalesmanCommand sync requested", TAG, 1, "NAV", false);
        } else {
            AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -handlePushSyncSalesmanCommand with app not running ", TAG, 1, "NAV", false);
        }
    }

    @Override
    public final void onCreate() {
        // Only delegates to FirebaseMessagingService.
        super.onCreate();
    }
}
