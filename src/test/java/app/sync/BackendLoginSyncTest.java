package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.evdenor.xnappsalesng.activities.LoginActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.model2.AuthResult;
import app.sales.AppConfig;
import app.sales.SalesDbAdapter;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;
import stubs.backend.BackendServer;

/**
 * The login screen and the download sync against the back-end stand-in on this machine: the app's
 * server setting (currentStage) points at it, and the login hands on its ServiceURL for the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendLoginSyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendServer server;
    private SyncState state;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0).start();
        Application app = RuntimeEnvironment.getApplication();
        // What the app's start (MainActivity.performAppInit) sets up before the login screen.
        CommonUtils.appContext = app;
        AppPreferences.appContext = app;
        state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        state.xsdAdapter = new SalesDbAdapter(app);
        state.getXsdDbAdapter().open();
        state.currentStage = server.url();
        // The request task's background work runs at once, on the starting thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.maxSyncWaitTime = 0L;
        state.getXsdDbAdapter().close();
        state.xsdAdapter = null;
    }

    private static void tapLogin(LoginActivity activity, String user, String password) {
        activity.usernameInput.setText(user);
        activity.passwordInput.setText(password);
        // The button drops taps within 1.5 s of the last one.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.loginButton.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginScreenSignsInByTheServersAnswerAndKeepsWhatItParses() {
        BackendServer.Salesman salesman = server.addSalesman("S042", "secret");
        salesman.salesmanId = 42;
        salesman.salesmanNumber = 7;
        salesman.routeNo = 3;
        salesman.routeNumber = 31;
        salesman.connectionName = "DIST-1";
        state.currentDocument = "";
        state.uploadPath = "";
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A wrong password: the server answers StatusId 12, the screen stays and says so.
        tapLogin(activity, "S042", "wrong");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.Msg_Invalid_User_NamePassword), ShadowToast.getTextOfLatestToast());
        assertEquals("", state.currentDocument);
        assertTrue(server.sessions.isEmpty());

        tapLogin(activity, "S042", "secret");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // The session the server opened, and the ids, service address and connection it named.
        assertEquals("S042", server.sessions.get(state.currentDocument));
        assertEquals(state.currentDocument, AppPreferences.readStringPreference("TOKENID"));
        assertEquals(42, state.errorCount);
        assertEquals(7, state.uploadCount);
        assertEquals(3, state.downloadCount);
        assertEquals(31, state.retryAttempts);
        assertEquals(server.url(), state.uploadPath);
        assertEquals("DIST-1", state.downloadPath);
        // The stand-in gives no licence key; the app keeps the empty one.
        assertEquals("", state.currentTable);
        assertTrue(state.enabled);
    }

    @Test
    public void downloadSyncLandsTheServersRowsInTheAppDatabase() {
        server.addSalesman("S042", "secret").connectionName = "DIST-1";
        BackendServer.Table currencies = server.addTable("RtCurrencyMaster", "CurrencyCode,Rate", "S,D", 1);
        currencies.rows.add(new Object[] {"EUR", 0.95});
        currencies.rows.add(new Object[] {"GBP", 0.8});
        // The app after its login and an earlier download: the login's service address and
        // connection, the server time of the last download, and the table it made.
        state.uploadPath = server.url();
        state.downloadPath = "DIST-1";
        state.sessionId = "2024-01-01 10:00:00";
        AppConfig.maxSyncWaitTime = 60000L;
        SQLiteDatabase db = state.getXsdDbAdapter().database;
        db.execSQL("CREATE TABLE RtCurrencyMaster (CurrencyCode TEXT PRIMARY KEY, Rate REAL)");
        db.execSQL("INSERT INTO RtCurrencyMaster VALUES ('USD', 1.5), ('EUR', 0.9)");

        // As the sync task and the push worker start it.
        SyncManager sync = new SyncManager(RuntimeEnvironment.getApplication());
        assertEquals(1, sync.processDownloadPushSyncForDistributor("", 2).pageSize);

        StringBuilder rows = new StringBuilder();
        Cursor c = db.rawQuery("SELECT CurrencyCode, Rate FROM RtCurrencyMaster ORDER BY CurrencyCode", null);
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append('|').append(c.getDouble(1)).append(';');
        }
        c.close();
        assertEquals("EUR|0.95;GBP|0.8;USD|1.5;", rows.toString());
        // The next download asks for what changed since this one.
        assertFalse(state.sessionId.equals("2024-01-01 10:00:00"));
        assertEquals(0, sync.failureCount);
    }
}
