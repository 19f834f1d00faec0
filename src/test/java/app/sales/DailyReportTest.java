package app.sales;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.DailyReportActivity;
import com.evdenor.xnappsalesng.activities.RouteSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.model2.TransactionItem;
import app.promotion.RouteRepository;

/**
 * The day-end route summary (RouteSummaryActivity, opened when the day is ended) over the day's
 * saved transactions on route 3: an order (type 1, 51.97 due, lines 3 + 2), a voided order, a
 * return (type 1, -13 due, a return line of 4 and a damage line of 2) and a collection (type 3,
 * 350: 100 cash and 250 cheque in RtCCD, settling 300 + 50 of pending invoices).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        db = database.db;
        db.execSQL("INSERT INTO xdAppScreenTemplate (AppScreenTemplateID, ScreenType) VALUES (4, 8), (5, 7)");
        db.execSQL("INSERT INTO xdAppScreenBlock (AppScreenTemplateID, AppScreenBlockType, AppScreenBlockDescription,"
                + " AppScreenBlockDescriptionA, Status, FormCode, SequenceNumber)"
                + " VALUES (5, 21, 'Orders', '', 1, NULL, 1), (5, 23, 'Returns', '', 1, NULL, 2),"
                + " (5, 24, 'Collections', '', 1, NULL, 3), (5, 22, 'Invoices', '', 0, NULL, 4), (4, 21, 'Visit', '', 1, NULL, 1)");
        RouteRepository.routeKey = 3;
        VisitSession.visitKey = 9;
        // Headers as the order, return and collection saves leave them; the lines through the app's own savers.
        db.execSQL("INSERT INTO RtCstTrnHeader (TransactionKey, RouteKey, VisitKey, TransactionType, CustomerID,"
                + " BalanceDueAmount, VoidIndicator, NetOffAmount)"
                + " VALUES (10, 3, 9, 1, 5, 51.97, 0, 0), (11, 3, 9, 1, 5, -13, 0, 0),"
                + " (12, 3, 10, 3, 6, 350, 0, 0), (13, 3, 10, 1, 6, 20, 1, 0)");
        DbOrderTransaction.saveOrderDetails(10, null, lines(7, 3, 1, 8, 2, 1));
        DbOrderTransaction.saveOrderItems(11, null, lines(1, 4, 2, 2, 2, 3));
        DbOrderTransaction.saveOrderDetails(13, null, lines(9, 8, 1));
        db.execSQL("INSERT INTO RtCCD (RouteKey, VisitKey, TransactionKey, TypeCode, Amount, PaymentIndicator)"
                + " VALUES (3, 10, 12, 1, 100, 'D'), (3, 10, 12, 2, 250, 'C')");
        db.execSQL("INSERT INTO RtPendingInvoice (CustomerID, InvoicePrefix, InvoiceNumber, BalanceAmount)"
                + " VALUES (6, 'INV', 1001, 0), (6, 'INV', 1002, 350)");
        db.execSQL("INSERT INTO RtARDetail (RouteKey, VisitKey, TransactionKey, InvoicePrefix, InvoiceNumber, AmountPaid)"
                + " VALUES (3, 10, 12, 'INV', 1001, 300), (3, 10, 12, 'INV', 1002, 50)");
        // Today (week 2, day 3) both customers are planned and visited; the daily report's other sources stay empty.
        RouteRepository.routeWeek = 2;
        RouteRepository.routeDay = 3;
        db.execSQL("INSERT INTO RtCustomer (CustomerID, CustomerName, CustomerNameA, CustomerStatus)"
                + " VALUES (5, 'Shop', '', 1), (6, 'Kiosk', '', 1)");
        db.execSQL("INSERT INTO RtRouteSequence (RouteKey, CustomerID, SequenceWeek, SequenceDay, InRoutePlan, ServiceStatus,"
                + " BeatID, TransmitIndicator, TransmitKey) VALUES (3, 5, 2, 3, 1, 1, 1, 0, ''), (3, 6, 2, 3, 1, 1, 1, 0, '')");
        db.execSQL("INSERT INTO RtCstOpControl (RouteKey, CustomerID, VisitKey, InRoutePlan, TotalVisitTime, GeoCodeCompliance,"
                + " VisitStartDateTime, VisitEndDateTime) VALUES (3, 5, 9, 1, 12, 2, NULL, NULL), (3, 6, 10, 1, 6, 0, NULL, NULL)");
    }

    @After
    public void tearDown() {
        RouteRepository.routeKey = RouteRepository.routeWeek = RouteRepository.routeDay = 0;
        VisitSession.visitKey = 0;
        DailyReportActivity.firstTabIndex = DailyReportActivity.secondTabIndex = DailyReportActivity.thirdTabIndex = 0;
    }

    /**
     * Rows in block order (the inactive invoice block and screen 8's block left out). Orders: 3 + 2 = 5
     * units, 1 document, 51.97 (the voided order stays out). Returns: 4 + 2 = 6 units, 1 document,
     * -13. Collections: 350 in total, 100 cash and 250 cheque, 300 + 50 = 350 of pending invoices settled.
     */
    @Test
    public void routeSummaryShowsOrdersReturnsAndCollections() {
        RouteSummaryActivity activity = Robolectric.buildActivity(RouteSummaryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.visitRecyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        assertEquals(3, list.getAdapter().getItemCount());
        int[] row = {R.id.moduleName, R.id.qtyValueTextview, R.id.linesValueTextview, R.id.amountValueTextview};
        assertEquals("Orders|5|1|51.97", texts(list.getChildAt(0), row));
        assertEquals("Returns|6|1|-13", texts(list.getChildAt(1), row));
        assertEquals("Collections|350|350", texts(list.getChildAt(2), R.id.moduleName, R.id.qtyValueTextview, R.id.amountValueTextview));
        LinearLayout modes = list.getChildAt(2).findViewById(R.id.collectionCash);
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < modes.getChildCount(); i++) {
            LinearLayout mode = (LinearLayout) modes.getChildAt(i);
            if (mode.getVisibility() == View.VISIBLE) {
                shown.add(((TextView) mode.getChildAt(1)).getText().toString());
            }
        }
        Collections.sort(shown);
        assertEquals("[100, 250]", shown.toString());
    }

    /** The two pending invoices settled 175 each: both payments count, 350 settled. */
    @Test
    public void equalPaymentsOfTwoInvoicesBothCount() {
        db.execSQL("UPDATE RtARDetail SET AmountPaid = 175");
        RouteSummaryActivity activity = Robolectric.buildActivity(RouteSummaryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.visitRecyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        assertEquals("Collections|350|350", texts(list.getChildAt(2), R.id.moduleName, R.id.qtyValueTextview, R.id.amountValueTextview));
    }

    /**
     * The daily report screen's default page (no report fields configured), by DailyReport: 2 of 2
     * planned outlets visited; 1 order (the return, collection and voided order are none) of 2 SKU
     * lines, 2 per order, 51.97 sold; 1 of 2 planned customers bought: 50%; 3 + 2 = 5 units ordered;
     * customer 6's open invoice: 350.0 in 1.0 invoice; volume 5.0 units (no return lines); 1 outlet ordered.
     */
    @Test
    public void dailyReportShowsTheDaysOrdersAndCalls() {
        DailyReportActivity activity = Robolectric.buildActivity(DailyReportActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("2/2|1|2|2|51.97|50%|5|350.0|1.0|5.0|1", texts(activity.findViewById(android.R.id.content),
                R.id.tvValueOutletvisit, R.id.tvValueSalesOrder, R.id.tvValueSKUs, R.id.tvValueAvgSKU, R.id.tvTotalSalesAmount,
                R.id.tvValueProductivity, R.id.tvValueTotalOrderQty, R.id.tvOutstandingValue, R.id.tvOutstandingCount,
                R.id.tvVolumeEc, R.id.tvOrderedOutlet));
    }

    /** The texts of the given views under root, joined with '|'. */
    private static String texts(View root, int... ids) {
        ArrayList<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(((TextView) root.findViewById(id)).getText().toString());
        }
        return String.join("|", out);
    }

    /** Lines given as item, quantity, line type; the display quantity is the quantity. */
    private static ArrayList<TransactionItem> lines(int... values) {
        ArrayList<TransactionItem> lines = new ArrayList<>();
        for (int i = 0; i < values.length; i += 3) {
            TransactionItem line = new TransactionItem();
            line.pageNumber = values[i];
            line.heading = values[i + 1];
            line.category = values[i + 2];
            line.suffix = line.hint = String.valueOf(values[i + 1]);
            lines.add(line);
        }
        return lines;
    }
}
