package com.evdenor.xnappsalesng.pushsync;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.util.AppConstants;
import com.google.firebase.messaging.RemoteMessage;
import core.AppSettings2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushSyncTest {

    /** WorkManager lives in a static, so it may already stand from the manifest's provider or an earlier test. */
    private static WorkManager workManager() {
        Context context = RuntimeEnvironment.getApplication();
        // Android names the app's process after its package; Robolectric leaves it null once the manifest's
        // <application> has meta-data, and WorkManager then takes this for a secondary process and never runs work.
        context.getApplicationInfo().processName = context.getPackageName();
        if (!WorkManager.isInitialized())
            WorkManager.initialize(context, new Configuration.Builder().build());
        return WorkManager.getInstance(context);
    }

    private static List<WorkInfo> pushWorks() throws Exception {
        return workManager().getWorkInfosByTag(XnappPushSyncWorker.class.getName()).get();
    }

    private static void push(String pushSyncType) {
        Bundle data = new Bundle();
        data.putString("pushSyncType", pushSyncType);
        data.putString("modifiedDateTime", "2024-01-01 10:00:00");
        Robolectric.setupService(XnappFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /**
     * An order-status push reaches the worker through WorkManager, and the worker, with the app running,
     * starts a download sync (sync mode 8). (A download-check push carries no input, so its worker does nothing.)
     */
    @Test
    public void orderStatusPushRunsTheWorkerThatStartsASync() throws Exception {
        List<WorkInfo> before = pushWorks();
        AppSettings2.getInstance().xsdEnabled = true; // the app is running: handle as a sync, not a notification
        AppSettings2.getInstance().priority = 0;      // no download already running
        AppSettings2.getInstance().logger.syncMode = 0;

        push(String.valueOf(AppConstants.PUSHSYNC_TYPE_ORDERSTATUS_UPDATE));

        // Enqueueing and running happen on WorkManager's threads; the 500 ms initial delay waits on the
        // main looper, whose clock only moves when idled, so keep advancing it.
        List<WorkInfo> added = new ArrayList<>();
        for (int i = 0; i < 200 && (added.isEmpty() || !added.get(0).getState().isFinished()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            added = pushWorks();
            added.removeIf(w -> before.stream().anyMatch(b -> b.getId().equals(w.getId())));
        }
        assertEquals(1, added.size());
        assertEquals(WorkInfo.State.SUCCEEDED, added.get(0).getState());
        assertEquals(8, AppSettings2.getInstance().logger.syncMode);
    }

    /** Two order-status pushes in the same second each run their own worker: neither replaces the other. */
    @Test
    public void twoPushesInOneSecondBothRunTheirWorker() throws Exception {
        List<WorkInfo> before = pushWorks();
        AppSettings2.getInstance().xsdEnabled = true;
        AppSettings2.getInstance().priority = 0;

        push(String.valueOf(AppConstants.PUSHSYNC_TYPE_ORDERSTATUS_UPDATE));
        push(String.valueOf(AppConstants.PUSHSYNC_TYPE_ORDERSTATUS_UPDATE));

        List<WorkInfo> added = new ArrayList<>();
        for (int i = 0; i < 200 && (added.size() < 2 || !added.stream().allMatch(w -> w.getState().isFinished())); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            added = pushWorks();
            added.removeIf(w -> before.stream().anyMatch(b -> b.getId().equals(w.getId())));
        }
        assertEquals("[SUCCEEDED, SUCCEEDED]", added.stream().map(WorkInfo::getState).collect(Collectors.toList()).toString());
    }

    /** A salesman command is handled in the service; no worker is scheduled for it. */
    @Test
    public void salesmanCommandSchedulesNoWorker() throws Exception {
        int before = pushWorks().size();
        push(String.valueOf(AppConstants.PUSHSYNC_TYPE_SALESMAN_COMMAND));
        Thread.sleep(300); // an enqueue would land in WorkManager's database on its own thread
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(before, pushWorks().size());
    }
}
