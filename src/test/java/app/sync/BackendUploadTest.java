package app.sync;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.promotion.RouteRepository;
import app.sales.AppDatabaseRule;
import app.sales.RouteDayDetails;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;
import stubs.backend.BackendServer;

/** The upload sync against the back-end stand-in on this machine (the login's ServiceURL). */
@RunWith(RobolectricTestRunner.class)
public class BackendUploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendServer server;
    private SyncState state;
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0).start();
        Application app = RuntimeEnvironment.getApplication();
        CommonUtils.appContext = app;
        AppPreferences.appContext = app;
        state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        // After the login: its service address and connection.
        state.uploadPath = server.url();
        state.sqlConnectionName = "DIST-1";
        RouteRepository.routeKey = 5;
    }

    @After
    public void tearDown() {
        server.stop();
        RouteRepository.routeKey = 0;
    }

    /**
     * Route 5's start of day, saved as the start-day item does (TransmitIndicator 2, at 55.3/25.2),
     * goes up with the upload that the sync task starts: the server keeps its values under the
     * upload's key, and on the server's Status 1 the app marks the row sent (1) under that key and
     * clears the retry key. A second upload then has nothing to send (128) and posts nothing.
     */
    @Test
    public void uploadSyncSendsThePendingRowAndMarksItSent() throws Exception {
        RouteDayDetails day = new RouteDayDetails();
        day.startGeoCodeX = "55.3";
        day.startGeoCodeY = "25.2";
        day.insertOrUpdateStartDayDetails();
        String started = row("SELECT RouteStartDateTime FROM RtStartDay");

        SyncManager sync = new SyncManager(RuntimeEnvironment.getApplication());
        assertEquals(1, sync.handleUploadSync("", false));

        assertEquals(1, server.uploads.size());
        String key = server.uploads.keySet().iterator().next();
        JSONArray rows = server.uploads.get(key).getJSONArray("RtStartDay");
        assertEquals(1, rows.length());
        JSONObject sent = rows.getJSONObject(0);
        assertEquals("5|" + started + "|55.3|25.2", sent.getString("RouteKey") + "|" + sent.getString("RouteStartDateTime")
                + "|" + sent.getString("RoundStartGeoCodeX") + "|" + sent.getString("RoundStartGeoCodeY"));
        assertEquals("1|" + key, row("SELECT TransmitIndicator || '|' || TransmitKey FROM RtStartDay"));
        assertEquals("", AppPreferences.readStringPreference("DEVICETIMESYNCKEY"));

        assertEquals(128, sync.handleUploadSync("", false));
        assertEquals(1, server.uploads.size());
    }

    private String row(String sql) {
        try (Cursor c = database.db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
