package com.evdenor.xnappsalesng.pushsync;

import androidx.work.Data;

import app.logging.AppLogger;
import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.SyncState;

import com.google.firebase.messaging.FirebaseMessagingService;

import d5.m_2;
import d5.r_2;

import e5.l0_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import o0.a_2;
import o0.h_2;

import oc.b_2;

public class XnappFirebaseMessagingService extends FirebaseMessagingService {
    static final String TAG = "FirebaseMessagingService";

    @Override
    public final void f(b_2 remoteMessage) {
        try {
            AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -onMessageReceived:", TAG, 1, "NAV", false);
            // Check if message contains a data payload.
            if (((h_2) remoteMessage.t()).m == 0)
                return;

            // Stays -1 when the key is absent. Such a message matches no type, yet a worker is
            // still scheduled with empty input.
            int pushSyncType = -1;
            if (((a_2) remoteMessage.t()).containsKey("pushSyncType")) {
                // A non-numeric value throws NumberFormatException, the outer catch logs it, and
                // nothing is scheduled for this message.
                pushSyncType = Integer.parseInt((String) ((a_2) remoteMessage.t()).get("pushSyncType"));
            }

            AppLogger.info("onMessageReceived:pushSyncType: " + pushSyncType, TAG);
            AppLogger.info("onMessageReceived:Message body : " + remoteMessage.t().toString(), TAG);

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

            AppLogger.info("onMessageReceived:Message Received: " + (String) ((a_2) remoteMessage.t()).get("pushSyncType") + ":PushSyncTypeMessage : " + pushSyncTypeMsg, TAG);

            ((a_2) remoteMessage.t()).containsKey("pushSyncTransactionKey");

            HashMap<String, Object> inputData = new HashMap<>();

            // Salesman commands are the only type that returns before a worker is scheduled.
            if (pushSyncType == AppConstants.PUSHSYNC_TYPE_SALESMAN_COMMAND) {
                // handle salesman push sync command; no sync job is started for it
                handleSalesmanCommand();
                AppLogger.info("onMessageReceived:pushSyncType: " + pushSyncType + ": PushSyncTypeMsg : Push Sync Type Log Out Request", TAG);
                return;
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_USER_NOTIFICATION) {

            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_ORDERSTATUS_UPDATE) {
                // Missing keys keep these defaults ("" or 0), so the worker always receives all
                // six entries.
                String documentNo = "";
                int orderStatus = 0;
                String customerCode = "";
                String modifiedDateTime = "";

                if (remoteMessage.t().containsKey("documentNo"))
                    documentNo = (String) ((a_2) remoteMessage.t()).get("documentNo");
                if (remoteMessage.t().containsKey("orderStatus"))
                    orderStatus = Integer.parseInt((String) ((a_2) remoteMessage.t()).get("orderStatus"));

                int customerID = 0;
                // A non-numeric customerID aborts the whole message through the outer catch.
                if (remoteMessage.t().containsKey("customerID"))
                    customerID = Integer.parseInt((String) ((a_2) remoteMessage.t()).get("customerID"));
                if (remoteMessage.t().containsKey("customerCode"))
                    customerCode = (String) ((a_2) remoteMessage.t()).get("customerCode");

                if (remoteMessage.t().containsKey("modifiedDateTime"))
                    modifiedDateTime = (String) ((a_2) remoteMessage.t()).get("modifiedDateTime");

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
                if (remoteMessage.t().containsKey("customerID"))
                    customerID = Integer.parseInt(((String) ((a_2) remoteMessage.t()).get("customerID")).toString());
                if (remoteMessage.t().containsKey("customerCode"))
                    customerCode = (String) ((a_2) remoteMessage.t()).get("customerCode");

                inputData.put("PushSyncType", pushSyncType);
                inputData.put("customerCode", customerCode);
                inputData.put("customerID", customerID);

                AppLogger.info("onMessageReceived:pushSyncType: " + pushSyncType + ": PushSyncTypeMsg : Push Sync Cart Update" + ":" + " DistributorId :" + "0", TAG);
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_UPLOADLOGS) {
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_RESET_DATA) {
            } else if (pushSyncType == AppConstants.PUSHSYNC_TYPE_REQUEST_APPROVAL) {
                AppLogger.info("onMessageReceived:pushSyncType: " + pushSyncType + ": " + "Request Approval", TAG);
                // After the approval request, a worker is still scheduled below.
                XnappPushSyncWorker.requestApprovalStatus(this);
            }

            // The name has one-second resolution, so two messages in the same second get the same
            // job name.
            String jobName = "Sync_Job_" + CommonUtils.formatCurrentDate("ddMMyyyHHmmss");
            Data inputData2 = new Data(inputData);
            Data.c(inputData2);

            r_2.a_2 PSWorkRequestBuilder = new m_2.a_2(XnappPushSyncWorker.class);
            PSWorkRequestBuilder.b.e = inputData2; // input data for the worker
            TimeUnit unit = TimeUnit.MILLISECONDS;
            // 500 milliseconds converted to milliseconds, so the value stays 500.
            PSWorkRequestBuilder.b.g = unit.toMillis(500L); // initial delay
            // Rejects a delay that would overflow a long when added to the current time in
            // milliseconds.
            if (Long.MAX_VALUE - System.currentTimeMillis() <= PSWorkRequestBuilder.b.g) {
                throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
            }

            m_2 pushSyncWorker = (m_2) PSWorkRequestBuilder.a();
            l0_2 workManager = l0_2.c(this);
            workManager.b(jobName, Collections.singletonList(pushSyncWorker));

            AppLogger.info("onMessageReceived:Starting Job : " + jobName, TAG);
        } catch (Exception e) {
            // Any failure is logged and this message is dropped. Nothing is retried here.
            AppLogger.logException("onMessageReceived", e, TAG, true);
        }
    }

    @Override
    public final void g(String s) {
        try {
            AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -onNewToken", "XnappFirebaseMessagingService", 1, "NAV", false);

            AppLogger.debug("New Firebase Token Updated");

            // The new token is only stored in shared sync state; nothing is sent from here.
            SyncState.getInstance().firebaseToken = s;
        } catch (Exception e) {
            AppLogger.logException("onNewToken ", e, "XnappFirebaseInstanceIdService", true);
        }
    }

    public final void handleSalesmanCommand() {
        AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -handlePushSyncSalesmanCommand", TAG, 1, "NAV", false);

        // A null database adapter is treated as the app not running. The command is then only
        // logged, not requested.
        if (SyncState.getInstance().getXsdDbAdapter() != null) {
            SyncState.getInstance().appRequestManager.requestForPushSyncSalesmanCommandMessage();

            AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -handlePushSyncSalesmanCommand sync requested", TAG, 1, "NAV", false);
        } else {
            AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -handlePushSyncSalesmanCommand with app not running ", TAG, 1, "NAV", false);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }
}
