package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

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
import app.sales.SalesDbAdapter;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;
import stubs.backend.BackendServer;

/**
 * The login screen against the back-end stand-in on this machine: the app's server setting
 * (webServiceUrl) points at it, and the login hands on its ServiceURL for the sync
 * (FirstAndDeltaSyncTest goes on to the syncs).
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
        state.webServiceUrl = server.url();
        // The request task's background work runs at once, on the starting thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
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
        assertEquals(server.url(), state.configServerUrl);
        assertEquals("DIST-1", state.sqlConnectionName);
        // The stand-in gives no licence key; the app keeps the empty one.
        assertEquals("", state.currentTable);
        assertTrue(state.enabled);
    }
}
