package app.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.activities.NoSalesReasonSelection;
import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.activities.VisitSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.model2.PanelHolder;
import app.sales.CustomerVisitDb;
import app.sync.LoggedInApp;
import app.sync.SyncManager;
import app.util.SyncState;

/**
 * A customer visit from the app's start (login, first sync, the route home's customer list, the
 * customer home): Start visit writes the RtCstOpControl row at the device's position and the
 * visit key, a visit without a sale asks NoSalesReasonSelection for a reason (a type-4
 * RtCstTrnHeader row), and the reason's result ends it (endVisit). The home opened from the beat's
 * customer list shows the customer in its header.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerVisitTest {

    private LoggedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new LoggedInApp();
        serveVisitOfCustomer5(app);
        app.server.tables.get("RtCstOpControl").add("VisitKey,RouteKey,CustomerID", 1, 3, 4); // an earlier visit
        app.login();
    }

    @After
    public void tearDown() {
        CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
        app.stop();
    }

    /**
     * What the server sends for a visit of customer 5 (Alpha Stores) on route 3 (of type 4): the customer at
     * its master position (25.2 N, 55.3 E) with a pre-sold order waiting, its sequence row on the
     * route's day (week and day 0 under the default calendar), two divisions, today's attendance,
     * the route home's customer block and the customer home's screen template.
     */
    public static void serveVisitOfCustomer5(LoggedInApp app) {
        app.server.tables.get("RtRouteControl").add("LocationID,RouteKey,RouteNumber,SalesmanID,RouteType,RouteWeekNumber,"
                + "RouteDayNumber", 1, 3, 31, 42, 4, 0, 0);
        app.server.tables.get("RtCstOrderControl").add("CustomerID,Status", 5, 0); // a pre-sold order waits: the visit's panels show
        app.server.tables.get("RtCustomer").add("CustomerID,CustomerCode,CustomerName,CustomerStatus,LocationID,GeoCodeX,GeoCodeY,"
                + "Address1,City,Zip,Phone", 5, "C5", "Alpha Stores", 1, 1, "55.3", "25.2", "12 Main St", "Springfield", "62701", "555-0101");
        app.server.tables.get("RtRouteSequence").add("RouteKey,SequenceNumber,ServiceStatus,CustomerID,SequenceWeek,SequenceDay,"
                + "BeatID,InRoutePlan,TransmitIndicator,TransmitKey", 3, 1, 0, 5, 0, 0, 11, "1", 0, 0);
        app.server.tables.get("RtDivisions").add("DivisionID,DivisionCode,DivisionDescription", 1, "D1", "Food")
                .add("DivisionID,DivisionCode,DivisionDescription", 2, "D2", "Home");
        app.server.tables.get("RtSalesmanAttendance").add("RouteKey,AttendanceType,StartDate", 3, 1,
                new SimpleDateFormat("yyyy-MM-dd 08:00", Locale.ENGLISH).format(new Date()));
        app.server.tables.get("xdAppScreenTemplate").add("AppScreenTemplateID,ScreenType", 70, 0)
                .add("AppScreenTemplateID,ScreenType", 80, 8).add("AppScreenTemplateID,ScreenType", 90, 1);
        app.server.tables.get("xdAppScreenBlock").add("AppScreenTemplateID,AppScreenBlockType,AppScreenBlockDescription,Status,"
                + "SequenceNumber", 70, 3, "Customers", 1, 1).add("AppScreenTemplateID,Status", 80, 1)
                .add("AppScreenTemplateID,AppScreenBlockType,AppScreenBlockDescription,Status,SequenceNumber", 90, 1, "Outlet", 1, 1);
    }

    /**
     * The route home that the launcher opens after the sync, its customer block's link to the
     * beat's list, a tap on customer 5, its home from the list's intent, and Start visit (the
     * home's button) with the device at 25.2 N, 55.3 E.
     */
    public static CustomerHomeActivity startVisitOfCustomer5(LoggedInApp app) {
        Intent next;
        do {
            next = shadowOf(app.main).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(RouteHomeActivity.class.getName()));
        RouteHomeActivity route = Robolectric.buildActivity(RouteHomeActivity.class, next).setup().get();
        for (PanelHolder block : route.blockList) {
            if (block.rank == 3) {
                block.label.performClick();
            }
        }
        Intent open = shadowOf(route).getNextStartedActivityForResult().intent;
        CustomerSelectionActivity list = Robolectric.buildActivity(CustomerSelectionActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the rows' 1.5 s double-tap guard
        RecyclerView rows = list.findViewById(R.id.rv_unserviced);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent visit = shadowOf(list).getNextStartedActivityForResult().intent;
        CustomerHomeActivity home = Robolectric.buildActivity(CustomerHomeActivity.class, visit).setup().get();
        SyncState.getInstance().latitude = 25.2; // the device's position, as its location updates set it
        SyncState.getInstance().longitude = 55.3;
        home.findViewById(R.id.fabBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * An earlier visit holds key 1, so this one is key 2; the start geocode stays at the device's
     * position (x = longitude 55.3, y = latitude 25.2), 0 m from the customer's; the day's
     * sequence row turns 2 (in visit). No sale: the reason screen opens (request 3), reason 7 is
     * a type-4 header of visit 2. Its result ends the visit: end time stamped, no sale gives
     * service status 2 (sent: transmit 2), the key and status go back to 0 and the visit summary
     * opens for visit 2.
     */
    @Test
    public void visitStartedThenEndedWithANoSaleReason() {
        CustomerHomeActivity home = startVisitOfCustomer5(app);

        assertEquals("Alpha Stores|C5|12 Main St,Springfield,62701|555-0101", text(home, R.id.customer) + "|"
                + text(home, R.id.custCode) + "|" + text(home, R.id.address) + "|" + text(home, R.id.phone)); // the header
        assertEquals(2, CustomerVisitDb.visitKey);
        assertEquals(1, CustomerVisitDb.visitStatus);
        assertEquals("1|2|55.3|25.2|0|1|1;", LoggedInApp.rows("SELECT COUNT(*), MAX(VisitKey), StartGeoCodeX, StartGeoCodeY,"
                + " CAST(GPSDistance AS INTEGER), VisitStartDateTime IS NOT NULL, InRoutePlan FROM RtCstOpControl WHERE CustomerID = 5"));
        assertEquals("2;", LoggedInApp.rows("SELECT ServiceStatus FROM RtRouteSequence"));

        home.checkForNoSalesWithBackView();
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NoSalesReasonSelection.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(3, ask.requestCode);
        NoSalesReasonSelection reasons = Robolectric.buildActivity(NoSalesReasonSelection.class, ask.intent)
                .setup().get();
        reasons.selectedReasonId = 7;
        NoSalesReasonSelection.onDoneClicked(reasons);
        assertEquals("1|4|2|7;", LoggedInApp.rows("SELECT COUNT(*), TransactionType, VisitKey,"
                + " NoSaleReasonCode FROM RtCstTrnHeader WHERE CustomerID = 5"));

        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, null);

        assertEquals("1|2;", LoggedInApp.rows("SELECT VisitEndDateTime IS NOT NULL, TransmitIndicator FROM RtCstOpControl"
                + " WHERE VisitKey = 2"));
        assertEquals("2;", LoggedInApp.rows("SELECT ServiceStatus FROM RtRouteSequence"));
        assertEquals(0, CustomerVisitDb.visitKey);
        assertEquals(0, CustomerVisitDb.visitStatus);
        Intent summary = shadowOf(home).getNextStartedActivity();
        assertEquals(VisitSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(2, summary.getIntExtra("VisitKey", 0));
        assertTrue(home.isFinishing());
    }

    /**
     * Customer 5 buys at price level 2 of price list 7: its home prices the list's item at the
     * level's price (12.5), not at the list's default (10).
     */
    @Test
    public void customerHomePricesItemsAtTheCustomersPriceLevel() {
        LoggedInApp.db().execSQL("UPDATE RtCustomer SET CustomerPriceLevel = 2, CustomerPricingKey = 7 WHERE CustomerID = 5");
        LoggedInApp.db().execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, Numerator, Denominator) VALUES (9, 'A9', 1, 1)");
        LoggedInApp.db().execSQL("INSERT INTO RtPricingDetail (PricingKey, ItemNumber, DefaultDebitPrice, PriceLevel2,"
                + " PromotionAmount) VALUES (7, 9, 10, 12.5, 0), (8, 9, 11, 13, 0)");

        startVisitOfCustomer5(app);

        assertEquals("12.5;", LoggedInApp.rows("SELECT ItemPrice FROM RtProduct"));
    }

    /**
     * The home's profile block (type 7) with a row of code 41 (the no-sale flag) then the RtCustomer
     * column Phone, joined by a comma: the row shows the flag, then the customer's phone.
     */
    @Test
    public void profileRowShowsACodeThenAColumnOfTheCustomer() {
        LoggedInApp.db().execSQL("INSERT INTO xdAppScreenBlock (AppScreenTemplateID, AppScreenBlockType,"
                + " AppScreenBlockDescription, FormCode, Status, SequenceNumber, ItemLimit)"
                + " VALUES (90, 7, 'Contact', 'CONTACT', 1, 2, 5)");
        LoggedInApp.db().execSQL("INSERT INTO XdMobileUIFieldConfig (FormCode, FieldCode, FieldRowNumber, FieldColumnNumber,"
                + " FieldLayoutNumber, FieldType, HasTextLabel, FieldValueType, DBFieldTableName, FieldSeparator, IsEnabled)"
                + " VALUES ('CONTACT', 'SALE_PHONE', 1, 1, 1, 0, 0, '41:Phone', 'RtCustomer', '1', 1)");

        CustomerHomeActivity home = startVisitOfCustomer5(app);

        ArrayList<View> rows = new ArrayList<>();
        home.profileContainer.findViewsWithText(rows, "555-0101", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());
        assertEquals("Yes,555-0101", ((TextView) rows.get(0)).getText().toString());
    }

    /**
     * An order (type 1 on a route of type 4) in the visit: ending asks no reason, the no-sale header left from earlier
     * in the visit is dropped, and the sale makes service status 5 and visit compliance 2.
     */
    @Test
    public void visitWithASaleEndsWithoutAReasonAndDropsItsNoSale() {
        CustomerHomeActivity home = startVisitOfCustomer5(app);
        LoggedInApp.db().execSQL("INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, CustomerID, TransactionType, VoidIndicator)"
                + " VALUES (3, 2, 5, 4, 0), (3, 2, 5, 1, 0)");

        home.checkForNoSalesWithBackView();

        assertEquals("1|1;", LoggedInApp.rows("SELECT COUNT(*), MAX(TransactionType) FROM RtCstTrnHeader"));
        assertEquals("5;", LoggedInApp.rows("SELECT ServiceStatus FROM RtRouteSequence"));
        assertEquals("1|2;", LoggedInApp.rows("SELECT VisitEndDateTime IS NOT NULL, VisitCompliance FROM RtCstOpControl"
                + " WHERE VisitKey = 2"));
        assertEquals(VisitSummaryActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, CustomerVisitDb.visitKey);
    }

    /**
     * End visit (the home's menu item 73 and its prompt's OK) with no sale, so reason 7 first; then
     * the upload that End visit wakes the sync thread for (its first after a visit, which also
     * takes the visit's rows not yet sent); the thread, where it runs, may send them as well.
     */
    public static void endVisitWithoutSaleAndUpload(CustomerHomeActivity home) {
        home.onToolbarMenuItemSelected(73);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        NoSalesReasonSelection reasons = Robolectric.buildActivity(NoSalesReasonSelection.class, ask.intent).setup().get();
        reasons.selectedReasonId = 7;
        NoSalesReasonSelection.onDoneClicked(reasons);
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, null);
        new SyncManager(RuntimeEnvironment.getApplication()).handleUploadSync("", true);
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
}
