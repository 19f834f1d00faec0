package app.visit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.NoSalesReasonSelection;
import com.evdenor.xnappsalesng.activities.VisitSummaryActivity;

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

import app.model2.JobRecord2;
import app.promotion.RouteRepository;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.AppDatabaseRule;
import app.util.SyncState;

/**
 * A customer visit: CustomerHomeActivity starts it (startVisit: RtCstOpControl row, visit key,
 * start GPS, RtRouteSequence service status), a visit without a sale asks NoSalesReasonSelection
 * for a reason (a type-4 RtCstTrnHeader row), and the reason's result ends it (endVisit).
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
     * Customer 5 buys at price level 2 of price list 7: its home prices the list's item at the
     * level's price (12.5), not at the list's default (10).
     */
    @Test
    public void customerHomePricesItemsAtTheCustomersPriceLevel() {
        db.execSQL("INSERT INTO RtCustomer (CustomerID, CustomerPriceLevel, CustomerPricingKey) VALUES (5, 2, 7)");
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, Numerator, Denominator) VALUES (9, 'A9', 1, 1)");
        db.execSQL("INSERT INTO RtPricingDetail (PricingKey, ItemNumber, DefaultDebitPrice, PriceLevel2, PromotionAmount)"
                + " VALUES (7, 9, 10, 12.5, 0), (8, 9, 11, 13, 0)");

        startVisitOfCustomer5();

        assertRow(new double[]{12.5}, "SELECT ItemPrice FROM RtProduct");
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
