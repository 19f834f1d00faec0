package app.sync;

import static app.sync.LoggedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.evdenor.xnappsalesng.activities.ConfigActivity;
import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.activities.SyncReportActivity;
import com.evdenor.xnappsalesng.activities.SyncStatusActivity;
import com.evdenor.xnappsalesng.khz.R;
import com.evdenor.xnappsalesng.pushsync.XnappFirebaseMessagingService;
import com.evdenor.xnappsalesng.pushsync.XnappPushSyncWorker;

import app.promotion.RouteRepository;
import app.sales.SessionLoader;
import app.util.CommonUtils;
import app.util.SyncState;

/**
 * The login and the syncs that the app itself starts, against the back-end stand-in: the first
 * sync brings the server's whole database, later ones what changed on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstAndDeltaSyncTest {

    private LoggedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new LoggedInApp();
        app.server.tables.get("RtCurrencyMaster").add("CurrencyID,CurrencyCode,CurrencySymbol", 1, "EUR", "E")
                .add("CurrencyID,CurrencyCode,CurrencySymbol", 2, "GBP", "L");
        app.server.tables.get("RtCustomer").add("CustomerID,CustomerCode,CustomerName", 501, "C501", "Corner Shop");
    }

    @After
    public void tearDown() {
        app.stop();
        RouteRepository.routeKey = 0;
    }

    /** After the login, MainActivity's sync replaces the empty database by the server's: its tables and rows. */
    @Test
    public void firstSyncAfterLoginBringsTheServersTablesAndRows() throws Exception {
        app.login();

        assertEquals("1|EUR|E;2|GBP|L;", rows("SELECT CurrencyID, CurrencyCode, CurrencySymbol FROM RtCurrencyMaster ORDER BY CurrencyID"));
        assertEquals("501|C501|Corner Shop;", rows("SELECT CustomerID, CustomerCode, CustomerName FROM RtCustomer"));
        // Every table of the server's schema, empty ones too, named in TableColumnDetails.
        assertEquals(app.server.tables.size() + ";", rows("SELECT COUNT(*) FROM TableColumnDetails"));
        assertEquals("0;", rows("SELECT COUNT(*) FROM RtCstTrnHeader"));
        // The next sync asks for what changed since this one.
        assertFalse(SyncState.getInstance().sessionId.isEmpty());
    }

    /**
     * A download-check push (type 2) reaches the worker, which asks the server for what changed
     * since the first sync: each changed table's rows replace the app's (both customers stay, one
     * with its new name).
     */
    @Test
    public void downloadCheckPushBringsWhatChangedSinceTheFirstSync() throws Exception {
        app.server.tables.get("RtCustomer").add("CustomerID,CustomerCode,CustomerName", 502, "C502", "Kiosk");
        app.login();
        app.server.tables.get("RtCurrencyMaster").rows.remove(0);
        app.server.tables.get("RtCurrencyMaster").add("CurrencyID,CurrencyCode,CurrencySymbol", 3, "USD", "D");
        app.server.tables.get("RtCustomer").rows.remove(0);
        app.server.tables.get("RtCustomer").add("CustomerID,CustomerCode,CustomerName", 501, "C501", "Corner Store");

        Bundle data = new Bundle();
        data.putString("pushSyncType", "2");
        Robolectric.setupService(XnappFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // The worker runs on WorkManager's thread after its 500 ms delay on the main looper's clock.
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        List<WorkInfo> done = List.of();
        for (int i = 0; i < 600 && (done.isEmpty() || !done.get(0).getState().isFinished()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            done = work.getWorkInfosByTag(XnappPushSyncWorker.class.getName()).get();
        }

        assertEquals(WorkInfo.State.SUCCEEDED, done.get(0).getState());
        assertEquals("2|GBP;3|USD;", rows("SELECT CurrencyID, CurrencyCode FROM RtCurrencyMaster ORDER BY CurrencyID"));
        assertEquals("501|Corner Store;502|Kiosk;", rows("SELECT CustomerID, CustomerName FROM RtCustomer ORDER BY CustomerID"));
    }

    /**
     * The configuration screen's Download Data wakes the app's sync thread, which uploads, then
     * downloads what changed on the server since the first sync, and tells the user so.
     */
    @Test
    public void downloadDataBringsWhatChangedAndSaysSo() throws Exception {
        // A new process: the sync thread that MainActivity starts is this app's, not an earlier test's.
        SyncThread.instance = null;
        app.login();
        app.server.tables.get("RtCustomer").rows.remove(0);
        app.server.tables.get("RtCustomer").add("CustomerID,CustomerCode,CustomerName", 501, "C501", "Corner Store");
        ConfigActivity config = openConfiguration();

        config.findViewById(R.id.llDownloadData).performClick();
        String done = config.getString(R.string.LblText_DownloadSuccess);
        for (int i = 0; i < 600 && !ShadowToast.showedToast(done); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertEquals("501|Corner Store;", rows("SELECT CustomerID, CustomerName FROM RtCustomer"));
    }

    /** The route home that the login started, then its drawer's Settings and Configuration. */
    private ConfigActivity openConfiguration() {
        RouteHomeActivity home = Robolectric.buildActivity(RouteHomeActivity.class,
                shadowOf(app.main).getNextStartedActivity()).setup().get();
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_config, 0);
        return Robolectric.buildActivity(ConfigActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * The drawer's Import database (under Settings) asks the server for the salesman's database
     * and unpacks what it downloads as XnappSalesNGDB_{salesman id}.s3db beside the app's files.
     */
    @Test
    public void importDatabaseBringsTheServedDatabase() throws Exception {
        app.login();
        app.server.tables.get("RtCustomer").add("CustomerID,CustomerCode,CustomerName", 502, "C502", "Kiosk");
        RouteHomeActivity home = Robolectric.buildActivity(RouteHomeActivity.class,
                shadowOf(app.main).getNextStartedActivity()).setup().get();

        home.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_import_db, 0);
        ShadowLooper.idleMainLooper();

        File file = new File(SyncState.getInstance().hostTitle, "XnappSalesNGDB_42.s3db");
        try (SQLiteDatabase imported = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = imported.rawQuery("SELECT group_concat(CustomerName, ';') FROM RtCustomer", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Corner Shop;Kiosk", c.getString(0));
        }
    }

    /** The configuration screen's Sync status shows the connection that the login's sync checked. */
    @Test
    public void syncStatusShowsTheServerConnected() throws Exception {
        app.login();
        ConfigActivity config = openConfiguration();

        config.findViewById(R.id.llSyncStatus).performClick();
        SyncStatusActivity status = Robolectric.buildActivity(SyncStatusActivity.class,
                shadowOf(config).getNextStartedActivity()).setup().get();

        assertEquals(status.getString(R.string.LblText_Yes),
                ((TextView) status.findViewById(R.id.tvConnectionStatus)).getText().toString());
    }

    /** After an image upload of the sync failed (the image still waits), Sync status shows pending images Yes. */
    @Test
    public void syncStatusShowsImagesLeftByAFailedUpload() throws Exception {
        app.login();
        SyncState.getInstance().mediaUploadFailed = true; // what SyncManager.handleMediaUpload leaves on a failed upload
        try {
            SyncStatusActivity status = Robolectric.buildActivity(SyncStatusActivity.class).setup().get();
            assertEquals(status.getString(R.string.LblText_Yes),
                    ((TextView) status.findViewById(R.id.tvPendingImages)).getText().toString());
        } finally {
            SyncState.getInstance().mediaUploadFailed = false;
        }
    }

    /** The sync report (the drawer's item) lists the route's transactions: document, amount, upload state. */
    @Test
    public void syncReportShowsEachDocumentWithItsAmount() throws Exception {
        app.server.tables.get("RtRouteControl").add("RouteKey,RouteNumber", 9, 31);
        String columns = "TransactionKey,RouteKey,CustomerID,TransactionType,DocumentPrefix,DocumentNumber,"
                + "TotalDebitSales,TotalCreditSales,TotalQuantity,TransmitIndicator,TransactionDateTime";
        app.server.tables.get("RtCstTrnHeader").add(columns, 77, 9, 501, 1, "SO", 12, 100.0, 25.5, 3.0, 1, "2024-05-01 10:00:00")
                .add(columns, 78, 8, 501, 1, "SO", 11, 40.0, 0.0, 1.0, 1, "2024-04-30 10:00:00");
        app.login();

        SyncReportActivity report = Robolectric.buildActivity(SyncReportActivity.class).setup().get();
        RecyclerView list = report.findViewById(R.id.rvTransList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);

        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(report.getString(R.string.LblText_Order) + "-SO-12", ((TextView) row.findViewById(R.id.tvDocumentNumber)).getText().toString());
        assertEquals(CommonUtils.formatNumber(125.5, SessionLoader.amountDecimals), ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals(report.getString(R.string.LblText_Synced), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
    }
}
