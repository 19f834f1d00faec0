/*
 * Robolectric tests that seed the database from AppDatabaseRule with rows shaped like the server's
 * tables, set static route and sync fields, then open a screen or run an upload and check what it
 * shows, writes or sends. The filter test drives the customer list into its filter screen and
 * reads the chips. The beat review test reads the achievement that the screen writes back into
 * RtBeatTarget. The upload test starts a stub BackendServer and reads the JSON it received. Static
 * fields outlive each test in the same JVM, so tearDown resets the ones the tests set.
 */
package app.db2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

import com.evdenor.xnappsalesng.activities.BeatReviewActivity;
import com.evdenor.xnappsalesng.activities.CustomerFilterActivity;
import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.khz.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.promotion.RouteRepository;
import app.sales.AppDatabaseRule;
import app.sync.SyncManager;
import app.util.CommonUtils;
import app.util.SyncState;
import stubs.backend.BackendServer;

/** Query methods that the project wrote, through the screens that read them, on the server's tables. */
@RunWith(RobolectricTestRunner.class)
public class ProjectQueriesTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards; the tests point
     * SyncState.hostTitle at it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    @After
    public void tearDown() {
        // Screens read these statics, so they go back to 0 and a later test does not start on
        // route 5, week 1, day 2.
        RouteRepository.routeKey = RouteRepository.routeWeek = RouteRepository.routeDay = 0;
        // The upload test leaves uploadPath at the stopped server's URL, so it is cleared along
        // with the connection name.
        SyncState.getInstance().uploadPath = SyncState.getInstance().sqlConnectionName = "";
        // The filter's static chip lists would otherwise carry items from one test into the next.
        CustomerFilterActivity.segmentFilterItems.clear();
        CustomerFilterActivity.brandFilterItems.clear();
    }

    /** The customer list's filter (toolbar item 41) shows the customer segments (category type 3) as chips. */
    @Test
    public void customerFilterListsTheSegments() throws Exception {
        // Set before any screen is built, so screens see this test's folder.
        SyncState.getInstance().hostTitle = folder.getRoot().getAbsolutePath();
        SQLiteDatabase db = database.db;
        // One sequence row ties customer 7 to route 5, week 1, day 2 and beat 11, matching the
        // statics and intent extras set below.
        db.execSQL("INSERT INTO RtRouteSequence (RouteKey, SequenceNumber, ServiceStatus, CustomerID, SequenceWeek, SequenceDay, BeatID)"
                + " VALUES (5, 1, 0, 7, 1, 2, 11)");
        db.execSQL("INSERT INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerStatus) VALUES (7, 'C7', 'Alpha Stores', 1)");
        // Two categories of type 3 and one of type 1, so the expected chips (Retail and Wholesale,
        // without Urban) show the type filter at work.
        db.execSQL("INSERT INTO RtCustomerCategory (CategoryNumber, CategoryDescription, CategoryType)"
                + " VALUES (1, 'Retail', 3), (2, 'Wholesale', 3), (3, 'Urban', 1)");
        RouteRepository.routeKey = 5;
        RouteRepository.routeWeek = 1;
        RouteRepository.routeDay = 2;
        CustomerSelectionActivity list = Robolectric.buildActivity(CustomerSelectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerSelectionActivity.class)
                        .putExtra("WeekNumber", 1).putExtra("DayNumber", 2).putExtra("WorkingDay", 0)).setup().get();

        // Item 41 starts the filter for a result; its intent builds the filter screen as the list
        // would open it.
        list.onToolbarMenuItemSelected(41);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        CustomerFilterActivity filter = Robolectric.buildActivity(CustomerFilterActivity.class, open).setup().get();
        ChipGroup segments = filter.findViewById(R.id.cgCustomerFilter4);
        // Polls at most 100 times, 20 ms apart (about 2 s), stopping once a chip appears.
        for (int i = 0; i < 100 && segments.getChildCount() == 0; i++) {
            Thread.sleep(20); // the screen's loader thread, then its post to the main looper
            ShadowLooper.idleMainLooper();
        }

        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < segments.getChildCount(); i++) {
            shown.append(((Chip) segments.getChildAt(i)).getText()).append(';');
        }
        // Chip texts in child order, each followed by a semicolon.
        assertEquals("Retail;Wholesale;", shown.toString());
    }

    /**
     * The beat review recomputes beat 11's target (KPI 1): customer 7 sits in the beat on two days
     * of the sequence; today's route (5) holds his order of 25, an earlier route (4) one of 40. The
     * achievement is today's 25, counted once.
     */
    @Test
    public void beatReviewCountsTodaysOrdersOnce() throws Exception {
        SyncState.getInstance().hostTitle = folder.getRoot().getAbsolutePath();
        SQLiteDatabase db = database.db;
        // Two sequence rows differ only in SequenceDay (2 and 4), so an achievement summed once
        // per row would read 50 rather than 25.
        db.execSQL("INSERT INTO RtRouteSequence (RouteKey, SequenceNumber, CustomerID, SequenceWeek, SequenceDay, BeatID)"
                + " VALUES (5, 1, 7, 1, 2, 11), (5, 1, 7, 1, 4, 11)");
        // Route 4's order of 40 is outside route 5, so counting it would give 65; VoidIndicator 0
        // keeps both orders live.
        db.execSQL("INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, CustomerID, TotalDebitSales,"
                + " TotalCreditSales, VoidIndicator) VALUES (5, 1, 9, 1, 7, 25, 0, 0), (4, 1, 8, 1, 7, 40, 0, 0)");
        db.execSQL("INSERT INTO RtBeatTarget (BeatID, KPIIndicator, TargetValue) VALUES (11, 1, 100)");
        // Only routeKey is set; week and day stay 0 from tearDown.
        RouteRepository.routeKey = 5;

        Robolectric.buildActivity(BeatReviewActivity.class).setup();

        assertEquals(25.0, DbCommon.scalarDouble("achievement", "SELECT Achievement FROM RtBeatTarget WHERE BeatID = 11"), 1e-9);
    }

    /**
     * An order saved for upload (its header at TransmitIndicator 2) goes up with its two lines: the
     * lines' upload query reads the columns that the server's RtCstTrnDetail holds.
     */
    @Test
    public void uploadSendsTheOrdersLines() throws Exception {
        // Stopped in finally, so a failed assertion does not leave it running.
        BackendServer server = new BackendServer(0).start();
        try {
            SyncState state = SyncState.getInstance();
            state.hostTitle = folder.getRoot().getAbsolutePath();
            CommonUtils.appContext = RuntimeEnvironment.getApplication();
            state.uploadPath = server.url();
            state.sqlConnectionName = "DIST-1";
            RouteRepository.routeKey = 5;
            // TransmitIndicator 2 marks the header as saved for upload; both detail rows share its
            // route, visit, transaction key and type.
            database.db.execSQL("INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, CustomerID, TransmitIndicator)"
                    + " VALUES (5, 1, 9, 1, 7, 2)");
            database.db.execSQL("INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice)"
                    + " VALUES (5, 1, 9, 1, 101, 2, 12.5), (5, 1, 9, 1, 102, 3, 4)");

            // Expects handleUploadSync, called with an empty string and false, to return 1.
            assertEquals(1, new SyncManager(RuntimeEnvironment.getApplication()).handleUploadSync("", false));

            // Takes the first upload the server recorded and expects its lines in insertion order:
            // item 101 with quantity 2, then 102 with 3.
            JSONArray lines = server.uploads.values().iterator().next().getJSONArray("RtCstTrnDetail");
            assertEquals("101x2 102x3", lines.getJSONObject(0).getString("ItemNumber") + "x" + lines.getJSONObject(0).getString("ItemQuantity")
                    + " " + lines.getJSONObject(1).getString("ItemNumber") + "x" + lines.getJSONObject(1).getString("ItemQuantity"));
        } finally {
            server.stop();
        }
    }
}
