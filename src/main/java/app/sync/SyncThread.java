/*
 * Runs a loop that, while background syncing is on, checks the connection, uploads pending data
 * and, when due, downloads from the server. It then waits on the shared cacheC.target monitor for
 * a delay chosen by the outcome, and a notify on that monitor ends the wait early. Status 104 from
 * the connection check is handled as a remote logout: it builds and logs the upload JSON, uploads
 * logs, turns background sync off and broadcasts a logout. threadCount acts as a UI mode: 6 and 7
 * with connected set raise user notifications, 7 forces a download, and a successful download sets
 * it to 8.
 */
package app.sync;

import app.logging.AppLogger;

import android.content.Context;
import android.content.Intent;

import app.db2.DbCommon;
import app.promotion.LoginManager;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.util.AppConstants;
import app.util.AppPreferences;
import core.AppSettings2;
import app.util.CommonUtils;
import app.util.LogUploader;

import com.evdenor.xnappsalesng.khz.R;

/**
 * Background sync orchestrator.  Polls the server on a configurable schedule
 * by delegating each attempt to a {@link SyncManager},
 * then waits for the configured interval before the next cycle.
 */
public final class SyncThread extends Thread {

    public static SyncThread instance;
    public final SyncManager syncClient;
    public final Context context;
    public final AppSettings2 appData;
    /**
     * Final and set to true, so the loop is never ended by its condition; every exception inside
     * is caught and the loop carries on.
     */
    public final boolean running;


    public SyncThread(Context context) {
        this.running = true;
        this.context = context;
        this.appData = AppSettings2.getInstance();
        this.syncClient = new SyncManager(context);

        this.appData.cacheC.notifyWaiter();
    }


    /**
     * Waits on cacheC.target for intervalMillis, or with no timeout when it is zero or less, until
     * the monitor is notified. An interrupt is logged and the method returns as if the wait had
     * ended, with the thread's interrupt flag cleared by wait.
     */
    public final void waitForInterval(String message, long intervalMillis) {

        try {
            AppLogger.info("waitThreadForInterval with " + intervalMillis + " with tag: " + message, "SyncThread");
            if (intervalMillis > 0L) {
                synchronized (this.appData.cacheC.target) {
                    this.appData.cacheC.target.wait(intervalMillis);
                }
            } else {
                synchronized (this.appData.cacheC.target) {
                    this.appData.cacheC.target.wait();
                }
            }
        } catch (InterruptedException ex) {
            AppLogger.logException("waitThreadForInterval ", ex, "SyncThread", true);
        }

    }

    @Override
    public final void run() {
        int syncStatus;
        boolean isJourneyDateChanged;
        Intent intent;

        SyncManager syncClient = this.syncClient;
        AppSettings2 appData = this.appData;

        long backgroundSyncDelayMillis;

        String infoMessage;
        // Delay used when the upload returns 140, the case logged as Visit Started.
        long WAIT_FOR_INIT_INTERVAL_MILLIS = 60000L;

        while (running) {
            try {
                if (appData.backgroundSyncing) {

                    // 1 leads on to the upload; 104 is handled as a remote logout; any other value
                    // notifies where the mode asks for it and retries after 10 s.
                    syncStatus = syncClient.checkForConnectionStatus(true);
                    Context context = this.context;

                    // A 104 without enabled set is not 1, so it falls into the retry branch below
                    // instead of logging out.
                    if (syncStatus == 104 && appData.backgroundSyncing && appData.enabled) {
                        AppLogger.trace("SyncThread checkForConnectionStatus response: " + syncStatus + ". Remote logout", SyncThread.class.getSimpleName(), 2, "TRACE", false);
                        try {
                            // offline is set and the upload JSON is built from a new repository;
                            // here it is only written to the trace log, and the query definitions
                            // are cleared afterwards.
                            RouteRepository database = new RouteRepository(context, 1);
                            appData.offline = true;
                            String uploadData = database.fillFullUploadDataWithJson(RouteRepository.routeKey, "", false);
                            AppLogger.trace("Upload Json before logout: " + uploadData, SyncThread.class.getSimpleName(), 2, "TRACE", false);
                            appData.queryDefinitions.clear();
                        } catch (Exception ex) {
                            AppLogger.logException("Upload Json before logout Error: ", ex, "SyncThread", true);
                        }


                        new LogUploader().uploadLogs(0, AppConstants.LOG_UPLOAD_TARGET, 7);

                        // With background sync off, the next pass takes the Sync not enabled
                        // branch and waits a minute, unless something turns it back on.
                        appData.setBackgroundSync(false);
                        intent = new Intent("com.evdenor.xnappsalesng.intentaction.msg.logout");
                        intent.putExtra("com.evdenor.xnappsalesng.intentdata.logoffmode", 3);
                        context.sendBroadcast(intent);
                        continue;
                    } else if (syncStatus != 1) {

                        AppLogger.trace("SyncThread checkForConnectionStatus response: " + syncStatus, SyncThread.class.getSimpleName(), 2, "TRACE", false);
                        // The connection-error notice appears only in modes 6 and 7 while
                        // connected is set; connected is then cleared, so the notice is not
                        // repeated on later failures.
                        if ((appData.threadCount == 6
                                || appData.threadCount == 7) && appData.connected) {
                            intent = new Intent("com.evdenor.xnappsalesng.INTENT_ACTION_NOTIFICATION");
                            intent.putExtra("com.evdenor.xnappsalesng.intentdata.notificationtitle", "");
                            intent.putExtra("com.evdenor.xnappsalesng.intentdata.notificationmsg", context.getString(R.string.Msg_ConnectionError));
                            context.sendBroadcast(intent);

                            appData.setLastManualDeltaDownloadTime(false,
                                    AppPreferences.readLongPreference(context,
                                            "LASTMANUALDELTADOWNLOADTIME"));

                            appData.connected = false;
                        }

                        // Connection failures retry after a fixed 10 s, not the configured fail
                        // interval.
                        waitForInterval("checkForConnectionStatus Error", 10000L);
                        continue;
                    } else {

                        if (appData.backgroundSyncing) {
                            // debugMode is set only around the upload call; the catch at the
                            // bottom of the loop resets it if the upload throws.
                            appData.debugMode = true;
                            syncStatus = syncClient.handleUploadSync("", true);
                            appData.debugMode = false;
                        } else {
                            // 5 is neither 1 nor 128 nor 140, so a sync turned off between the two
                            // checks takes the fail wait interval as Upload Sync Failure.
                            syncStatus = 5;
                        }

                        // 1 and 128 both count as upload success and lead on to the download
                        // decision.
                        if (syncStatus != 1 && syncStatus != 128) {
                            if (syncStatus == 140) {
                                backgroundSyncDelayMillis = WAIT_FOR_INIT_INTERVAL_MILLIS;

                                infoMessage = "Visit Started";
                            } else {
                                backgroundSyncDelayMillis = AppConfig.backgroundSyncFailWaitInterval;
                                infoMessage = "Upload Sync Failure";
                            }
                        } else {
                            isJourneyDateChanged = CommonUtils.isDateDifferent();

                            if ((appData.threadCount == 7 ||
                                    appData.threadCount == 6) && appData.connected) {
                                intent = new Intent("com.evdenor.xnappsalesng.INTENT_ACTION_NOTIFICATION");
                                intent.putExtra("com.evdenor.xnappsalesng.intentdata.notificationtitle", "");
                                intent.putExtra("com.evdenor.xnappsalesng.intentdata.notificationmsg", context.getString(R.string.Msg_Upload_success));
                                context.sendBroadcast(intent);

                                // Mode 6 clears connected after the upload notice, while mode 7
                                // keeps it so that the download result can notify as well.
                                if (appData.threadCount == 6) {
                                    appData.connected = false;
                                }
                            }

                            AppLogger.info("Upload Success: " + syncStatus + " Starting download with: BGEnabled:" +
                                    appData.backgroundSyncing + ",ServerDBTime:" + appData.sessionId + ",LastSyncTime:" +
                                    appData.lastSyncTime + ",LastSyncStartTime:" + appData.lastSyncStartTime + " SyncUI:" + appData.threadCount +
                                    ",BGInterval:" + AppConfig.backgroundSyncInterval + ",BGStartUp Interval:" + AppConfig.backgroundSyncStartupInterval + " Wait BG Fail: "
                                    + AppConfig.backgroundSyncFailWaitInterval + " isJourneyDateChanged:" + isJourneyDateChanged, SyncThread.class.getSimpleName());

                            // needsUpload leads to a logout, refused while transactions are
                            // pending; in both cases continue skips the wait and starts the next
                            // pass at once, as the suspended case below also does.
                            if (appData.backgroundSyncing && appData.needsUpload) {
                                AppLogger.info("Logout due to remote command background sync: upload success:" + syncStatus, SyncThread.class.getSimpleName());
                                if (DbCommon.checkTransactionsPendingForUpload()) {
                                    AppLogger.trace("Logout Not allowed: Transactions pending ", SyncThread.class.getSimpleName(), 2, "TRACE", false);
                                } else {
                                    new LoginManager(context).logout(2, true);
                                }
                                continue;
                            } else if (appData.backgroundSyncing && appData.suspended)
                                continue;
                            else if (appData.backgroundSyncing && (isJourneyDateChanged == true ||
                                    appData.sessionId.isEmpty() || appData.lastSyncTime == null ||
                                    System.currentTimeMillis() - appData.lastSyncTime.getTime()
                                            > AppConfig.backgroundSyncInterval ||
                                    appData.threadCount == 7 ||
                                    appData.threadCount == 4 &&
                                            System.currentTimeMillis() - appData.lastSyncTime.getTime() > AppConfig.backgroundSyncStartupInterval)) {

                                // Reached when the journey date changed, the session id is empty,
                                // there is no last sync time, more than backgroundSyncInterval has
                                // passed, the mode is 7, or the mode is 4 past the startup
                                // interval. Because && binds before ||, the startup interval
                                // applies only to mode 4. For example, with the last sync 20
                                // minutes ago and a 15-minute interval, the download runs in any
                                // mode.
                                AppLogger.info("Background download sync: Starting with syncUIMode: " + appData.threadCount, SyncThread.class.getSimpleName());

                                // The pageSize field of the download result carries the status,
                                // and 1, 21 and 106 all count as success.
                                syncStatus = syncClient.processDownloadPushSyncForDistributor("", appData.threadCount).pageSize;
                                if (syncStatus == 1 || syncStatus == 21 || syncStatus == 106) {
                                    if (appData.threadCount == 7
                                            && appData.connected) {
                                        intent = new Intent("com.evdenor.xnappsalesng.INTENT_ACTION_NOTIFICATION");
                                        intent.putExtra("com.evdenor.xnappsalesng.intentdata.notificationtitle", "");
                                        intent.putExtra("com.evdenor.xnappsalesng.intentdata.notificationmsg", context.getString(R.string.LblText_DownloadSuccess));
                                        context.sendBroadcast(intent);
                                        appData.setLastManualDeltaDownloadTime(true, System.currentTimeMillis());
                                        appData.connected = false;
                                    }
                                    // After a successful download the mode is 8, so the mode 6 and
                                    // 7 notices and the forced mode 7 download no longer apply
                                    // until the mode is set again.
                                    appData.threadCount = 8;

                                    // When not logged in, the thread waits with no timeout until
                                    // the monitor is notified.
                                    if ((!appData.loggedIn)) {
                                        waitForInterval(" BackgroundSync Success", 0L);
                                        continue;
                                    }


                                    // A logged-in success still waits the fail interval before the
                                    // next pass.
                                    backgroundSyncDelayMillis = AppConfig.backgroundSyncFailWaitInterval;

                                    infoMessage = " BackgroundSync Success with image failure";

                                } else {
                                    if (appData.threadCount == 7
                                            && appData.connected) {
                                        intent = new Intent("com.evdenor.xnappsalesng.INTENT_ACTION_NOTIFICATION");
                                        intent.putExtra("com.evdenor.xnappsalesng.intentdata.notificationtitle", "");
                                        intent.putExtra("com.evdenor.xnappsalesng.intentdata.notificationmsg", context.getString(R.string.Text_Msg_Download_Failed));

                                        context.sendBroadcast(intent);

                                        // Stores a last manual download time moved back by the
                                        // manual interval and forward by the retry delay. For
                                        // example, with a 30-minute interval and a 5-minute delay,
                                        // it is stored as 25 minutes ago.
                                        appData.setLastManualDeltaDownloadTime(true,
                                                System.currentTimeMillis() - AppConfig.manualDeltaDownloadInterval + AppConfig.manualDeltaDownloadRetryDelay);
                                        appData.connected = false;
                                    }
                                    backgroundSyncDelayMillis = AppConfig.backgroundSyncFailWaitInterval;
                                    infoMessage = "Background Sync Failed";
                                }

                            } else {
                                // Not due yet, so the fail wait interval also serves as the
                                // polling period until the download is due.
                                backgroundSyncDelayMillis = AppConfig.backgroundSyncFailWaitInterval;
                                infoMessage = "Background Sync timer not elapsed";
                            }
                        }
                    }

                } else {
                    infoMessage = "Sync not enabled";
                    // Sync is off, so the thread checks again after one minute.
                    backgroundSyncDelayMillis = 60000L;
                }

                // Every branch that does not continue reaches this single wait, with the delay and
                // label it set.
                waitForInterval(infoMessage, backgroundSyncDelayMillis);
            } catch (Exception ex) {
                // Reset here because an exception in handleUploadSync skips the reset that follows
                // it; after a caught exception the loop runs again at once, without waiting.
                appData.debugMode = false;
                AppLogger.logException("run ", ex, "SyncThread", true);
            }

        }
        super.run();
    }


}
