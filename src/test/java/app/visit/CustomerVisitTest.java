package app.visit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.activities.NoSalesReasonSelection;
import com.evdenor.xnappsalesng.activities.VisitSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.model2.JobRecord2;
import app.promotion.RouteRepository;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.AppDatabaseRule;
import app.sync.LoggedInApp;
import app.util.SyncState;

/**
 * A customer visit: CustomerHomeActivity starts it (startVisit: RtCstOpControl row, visit key,
 * start GPS, RtRouteSequence service status), a visit without a sale asks NoSalesReasonSelection
 * for a reason (a type-4 RtCstTrnHeader row), and the reason's result ends it (endVisit). The home
 * opened from the beat's customer list shows the customer in its header.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerVisitTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;
    private SyncState state;

    @Before
    public void setUp() throws Exception {
        state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
        db.execSQL("INSERT INTO RtCstOpControl (VisitKey, RouteKey, CustomerID) VALUES (1, 3, 4)");
        db.execSQL("INSERT INTO RtRouteSequence (RouteKey, CustomerID, SequenceWeek, SequenceDay, BeatID, InRoutePlan,"
                + " ServiceStatus, TransmitIndicator, TransmitKey) VALUES (3, 5, 1, 2, 11, 1, 0, 0, 'K')");
        db.execSQL("INSERT INTO xdAppScreenTemplate (AppScreenTemplateID, ScreenType) VALUES (80, 8)");
        db.execSQL("INSERT INTO xdAppScreenBlock (AppScreenTemplateID, Status) VALUES (80, 1)");
        RouteRepository.routeKey = 3;
        RouteRepository.routeWeek = 1;
        RouteRepository.routeDay = 2;
    }

    @After
    public void tearDown() {
        state.requestQueue = null;
        state.customer = state.currentVisit = null;
        state.latitude = state.longitude = 0;
        state.offline = state.synced = false;
        state.threadCount = 0;
        RouteRepository.routeKey = RouteRepository.routeWeek = RouteRepository.routeDay = 0;
        CustomerRepository.customerId = 0;
        CustomerVisitDb.visitKey = CustomerVisitDb.visitLogKey = 0;
        CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
    }

    /**
     * Customer 5 at GPS (12.5 N, 77.25 E); an earlier visit holds key 1, so this one is key 2,
     * start geocode x = longitude 77.25, y = latitude 12.5; the day's sequence row turns 2
     * (in visit). No sale: the reason screen opens (request 3), reason 7 is a type-4 header of
     * visit 2. Its result ends the visit: end time stamped, no sale and geocode compliance 0 give
     * service status 2 and visit compliance 1 (sent: transmit 2), the key and status go back to 0
     * and the visit summary opens for visit 2.
     */
    @Test
    public void visitStartedThenEndedWithANoSaleReason() {
        CustomerHomeActivity home = startVisitOfCustomer5();

        assertEquals(2, CustomerVisitDb.visitKey);
        assertEquals(1, CustomerVisitDb.visitStatus);
        assertRow(new double[]{1, 2, 77.25, 12.5, 1, 1}, "SELECT COUNT(*), MAX(VisitKey), StartGeoCodeX,"
                + " StartGeoCodeY, VisitStartDateTime IS NOT NULL, InRoutePlan FROM RtCstOpControl WHERE CustomerID = 5");
        assertRow(new double[]{2}, "SELECT ServiceStatus FROM RtRouteSequence");

        home.checkForNoSalesWithBackView();
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NoSalesReasonSelection.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(3, ask.requestCode);
        NoSalesReasonSelection reasons = Robolectric.buildActivity(NoSalesReasonSelection.class, ask.intent)
                .setup().get();
        reasons.selectedReasonId = 7;
        NoSalesReasonSelection.onDoneClicked(reasons);
        assertRow(new double[]{1, 4, 2, 7}, "SELECT COUNT(*), TransactionType, VisitKey,"
                + " NoSaleReasonCode FROM RtCstTrnHeader WHERE CustomerID = 5");

        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, null);

        assertRow(new double[]{1, 0, 1, 2}, "SELECT VisitEndDateTime IS NOT NULL, TotalVisitTime,"
                + " VisitCompliance, TransmitIndicator FROM RtCstOpControl WHERE VisitKey = 2");
        assertRow(new double[]{2}, "SELECT ServiceStatus FROM RtRouteSequence");
        assertEquals(0, CustomerVisitDb.visitKey);
        assertEquals(0, CustomerVisitDb.visitStatus);
        Intent summary = shadowOf(home).getNextStartedActivity();
        assertEquals(VisitSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(2, summary.getIntExtra("VisitKey", 0));
        assertTrue(home.isFinishing());
    }

    /**
     * An order (type 2) in the visit: ending asks no reason, the no-sale header left from earlier
     * in the visit is dropped, and the sale makes service status 5 and visit compliance 2.
     */
    @Test
    public void visitWithASaleEndsWithoutAReasonAndDropsItsNoSale() {
        CustomerHomeActivity home = startVisitOfCustomer5();
        db.execSQL("INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, CustomerID, TransactionType, VoidIndicator)"
                + " VALUES (3, 2, 5, 4, 0), (3, 2, 5, 2, 0)");

        home.checkForNoSalesWithBackView();

        assertRow(new double[]{1, 2}, "SELECT COUNT(*), MAX(TransactionType) FROM RtCstTrnHeader");
        assertRow(new double[]{5}, "SELECT ServiceStatus FROM RtRouteSequence");
        assertRow(new double[]{1, 2}, "SELECT VisitEndDateTime IS NOT NULL, VisitCompliance FROM RtCstOpControl"
                + " WHERE VisitKey = 2");
        assertEquals(VisitSummaryActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, CustomerVisitDb.visitKey);
    }

    /**
     * Logged in and synced, the beat's customer list opens the tapped customer's home, whose header
     * shows the customer's name, code, address and phone as the sync brought them.
     */
    @Test
    public void customerHomeOpenedFromTheListShowsTheCustomersHeader() throws Exception {
        LoggedInApp app = new LoggedInApp();
        try {
            app.server.tables.get("RtCustomer").add("CustomerID,CustomerCode,CustomerName,CustomerStatus,LocationID,"
                    + "Address1,Address2,Address3,City,State,Zip,Phone", 7, "C7", "Alpha Stores", 1, 1, "12 Main St", "",
                    "", "Springfield", "", "62701", "555-0101");
            app.server.tables.get("RtRouteSequence").add("RouteKey,SequenceNumber,ServiceStatus,CustomerID,SequenceWeek,"
                    + "SequenceDay,BeatID", 3, 1, 0, 7, 1, 2, 11);
            // The customer home's screen template (type 1) with its header block (type 1).
            app.server.tables.get("xdAppScreenTemplate").add("AppScreenTemplateID,ScreenType", 10, 1);
            app.server.tables.get("xdAppScreenBlock").add("AppScreenBlockID,AppScreenTemplateID,AppScreenBlockType,"
                    + "AppScreenBlockDescription,SequenceNumber,ItemLimit,Status", 101, 10, 1, "Outlet", 1, 5, 1);
            app.login();

            CustomerHomeActivity home = openFromTheList(1, 2, 0);

            assertEquals("Alpha Stores|C7|12 Main St,Springfield,62701|555-0101", text(home, R.id.customer) + "|"
                    + text(home, R.id.custCode) + "|" + text(home, R.id.address) + "|" + text(home, R.id.phone));
        } finally {
            app.stop();
        }
    }

    /**
     * The beat's customer list as beat selection opens it (week, day, working day), its first row
     * tapped, and the customer home it starts for request 2.
     */
    public static CustomerHomeActivity openFromTheList(int week, int day, int workingDay) {
        CustomerSelectionActivity list = openList(week, day, workingDay);
        RecyclerView rows = list.findViewById(R.id.rv_unserviced);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent visit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(CustomerHomeActivity.class.getName(), visit.getComponent().getClassName());
        CustomerHomeActivity home = Robolectric.buildActivity(CustomerHomeActivity.class, visit).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The beat's customer list as beat selection opens it (week, day, working day). */
    public static CustomerSelectionActivity openList(int week, int day, int workingDay) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomerSelectionActivity.class)
                .putExtra("WeekNumber", week).putExtra("DayNumber", day).putExtra("WorkingDay", workingDay);
        CustomerSelectionActivity list = Robolectric.buildActivity(CustomerSelectionActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the rows' 1.5 s double-tap guard
        return list;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The home screen of customer 5 (as the customer list opens it) starts the visit at the GPS fix. */
    private CustomerHomeActivity startVisitOfCustomer5() {
        JobRecord2 customer = new JobRecord2();
        customer.customerId = 5;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerHomeActivity.class)
                .putExtra("com.evdenor.xnappresales.customer.data", customer);
        CustomerHomeActivity home = Robolectric.buildActivity(CustomerHomeActivity.class, intent).setup().get();
        CustomerRepository.customerId = 5; // what loadCustomerDetails reads from RtCustomer (no row here)
        state.latitude = 12.5;
        state.longitude = 77.25;
        home.startVisit();
        return home;
    }

    private void assertRow(double[] expected, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            assertTrue(c.moveToFirst());
            double[] values = new double[c.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = c.getDouble(i);
            }
            assertArrayEquals(expected, values, 1e-9);
        }
    }
}
