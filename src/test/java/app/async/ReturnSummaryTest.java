package app.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.evdenor.xnappsalesng.activities.AppState;
import com.evdenor.xnappsalesng.activities.ReturnDamageSummaryActivity;

import app.order.OrderCounter;
import app.promotion.OrderCalculator;
import app.promotion.RouteRepository;
import app.sales.CustomerRepository;
import app.sales.AppDatabaseRule;
import app.sales.VisitSession;
import app.util.AppConstants;
import app.util.SyncState;

/**
 * The return summary as the app runs it: the screen's ReturnDamageTask loads the visited
 * customer's held return lines (ReturnTransactionBl) and prices them, and Done saves the return
 * (header, lines, exchange rows) and empties the held return.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnSummaryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        SyncState state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CustomerRepository.customerId = 5;
        CustomerRepository.customerPricingKey = 7;
        RouteRepository.routeType = 4;
        RouteRepository.routeKey = 3;
        VisitSession.visitKey = 9;
        OrderCalculator.resetTotals();

        db.execSQL("CREATE TABLE RtCstTrnHeader (TransactionKey INTEGER PRIMARY KEY, LocationID, RouteKey, VisitKey,"
                + " TransactionType, DocumentPrefix, DocumentNumber, DivisionID, RouteNumber, CustomerID, TransactionDateTime,"
                + " FiscalDate, DSDNumber, PresoldOrderPrefix, PresoldOrderNumber, OrderDeliveryDate, OrderDeliveryRoute,"
                + " NoSaleReasonCode, TotalQuantity, TotalDebitSales, TotalCreditSales, TotalOtherItems, TotalDamagedReturns,"
                + " TotalTaxes, BalanceDueAmount, PaymentType, CreditLimitExceeded, PriceChanged, VoidIndicator,"
                + " TransmitIndicator, NetOffAmount, Purpose, LoyaltyPoints, CostCenterID, ProfitCenterID, Priority,"
                + " RequestStatus, PresoldOrderDate, HeaderDiscountTaxOffset, TotalLines, BeatID, WeekNumber, DayNumber,"
                + " ServicedByOutlet, WarehouseID, ShipToCode, TotalQuantityUOM1, OrderType, TradeLicenseExpired,"
                + " CreditDaysExceeded)");
        db.execSQL("CREATE TABLE RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber,"
                + " ItemQuantity, ItemPrice, IsFreeGood, DisplayItemQuantity, TransmitIndicator)");
        table("RtReturnExchange", "RouteKey VisitKey TransactionKey ItemTransactionType ItemNumber ReasonCode ItemQuantity");
        db.execSQL("CREATE TABLE RtDocuments (DocumentName, DocumentNumber, DocumentPrefix, TransmitIndicator)");
        db.execSQL("INSERT INTO RtDocuments VALUES ('OrderPrefix', 41, 'ORD', 0)");
        table("RtListSelection", "ListTypeCode ListIDCode Description");
        db.execSQL("INSERT INTO RtListSelection VALUES (8, 'D1', 'Damaged'), (51, 'R9', 'Recall')");
        table("RtProduct", "ItemNumber ItemCode ItemDescription ItemDescriptionA DefaultDebitPrice DefaultCreditPrice"
                + " DefaultDamagePrice");
        db.execSQL("INSERT INTO RtProduct VALUES (1, 'SOAP', 'Soap', '', 3, 2, NULL), (2, 'TEA', 'Tea', '', 3, 2, 1.5)");
        table("RtPricingDetail", "ItemNumber PricingKey CreditPrice DamagePrice");
        db.execSQL("INSERT INTO RtPricingDetail VALUES (1, 7, 2.5, NULL), (2, 8, 9, 9)");
        table("RtHeldReturn", "CustomerID ItemNumber ItemQuantity ItemDisplayQty ItemDisplayQtyUOM ItemDisplayQtyUOMA"
                + " ReasonCode ReasonDesc TransactionType");
        db.execSQL("INSERT INTO RtHeldReturn VALUES (5, 1, 4, '4', 'PC', '', 'D1', 'Damaged', 2),"
                + " (5, 2, 2, '2', 'PC', '', 'R9', 'Recall', 3), (9, 1, 7, '7', 'PC', '', 'D1', 'Damaged', 2)");
        OrderCounter.initialize();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        SyncState.getInstance().queryList = new ArrayList<>();
        AppState.returnProductList = new ArrayList<>();
        CustomerRepository.customerId = CustomerRepository.customerPricingKey = 0;
        RouteRepository.routeType = RouteRepository.routeKey = 0;
        VisitSession.visitKey = 0;
        OrderCalculator.resetTotals();
        OrderCounter.counter = OrderCounter.orderCount = OrderCounter.orderSequence = 0;
        OrderCounter.orderSuffix = OrderCounter.documentNumber = 0;
        OrderCounter.orderPrefix = "";
        AppConstants.defaultText = "";
    }

    /**
     * Customer 5 returns 4 Soap at the customer's credit price 2.50 (10.00, reason D1) and
     * damages 2 Tea at the product's damage price 1.50 (3.00, reason R9); customer 9's line stays
     * out. Saved as an order-type document: quantity -6, credit 10, damage 3, balance -13; lines
     * typed 2 and 3 with their prices; exchange rows with the reasons; numbered 42 after order 41.
     */
    @Test
    public void summaryLoadsHeldReturnAndDoneSavesIt() {
        ReturnDamageSummaryActivity activity = Robolectric.buildActivity(ReturnDamageSummaryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(2, AppState.returnProductList.size());
        assertEquals(2, activity.presenter.getItemCount());
        assertEquals("Soap", AppState.returnProductList.get(0).format);
        assertEquals("D1", AppState.returnProductList.get(0).country);
        assertEquals(-13, OrderCalculator.balanceDueAmount, 1e-9);

        activity.onToolbarMenuItemSelected(27);

        assertArrayEquals(new double[]{1, 1, 42, 5, -6, 0, 10, 3, -13}, row("SELECT COUNT(*), TransactionType, DocumentNumber,"
                + " CustomerID, TotalQuantity, TotalDebitSales, TotalCreditSales, TotalOtherItems, BalanceDueAmount"
                + " FROM RtCstTrnHeader WHERE DocumentPrefix = 'ORD'"), 1e-9);
        assertArrayEquals(new double[]{1, 2, 4, 2.5, 4, 0}, row("SELECT ItemNumber, TransactionType, ItemQuantity, ItemPrice,"
                + " DisplayItemQuantity, IsFreeGood FROM RtCstTrnDetail WHERE TransactionKey = 1 ORDER BY ItemNumber"), 1e-9);
        assertArrayEquals(new double[]{2, 3, 2, 1.5}, row("SELECT ItemNumber, TransactionType, ItemQuantity, ItemPrice"
                + " FROM RtCstTrnDetail WHERE TransactionKey = 1 ORDER BY ItemNumber DESC"), 1e-9);
        assertEquals("1:2:D1:4 2:3:R9:2", text("SELECT GROUP_CONCAT(ItemNumber || ':' || ItemTransactionType || ':'"
                + " || ReasonCode || ':' || ItemQuantity, ' ') FROM (SELECT * FROM RtReturnExchange WHERE TransactionKey = 1"
                + " ORDER BY ItemNumber)"));
        assertArrayEquals(new double[]{42, 1}, row("SELECT (SELECT DocumentNumber FROM RtDocuments),"
                + " (SELECT COUNT(*) FROM RtHeldReturn)"), 0);
        assertTrue(activity.isFinishing());
    }

    /** Columns of numeric affinity, as sync types them. */
    private void table(String name, String columns) {
        db.execSQL("CREATE TABLE " + name + " (" + columns.replace(" ", " NUMERIC, ") + " NUMERIC)");
    }

    private double[] row(String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            assertTrue(c.moveToFirst());
            double[] values = new double[c.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = c.getDouble(i);
            }
            return values;
        } finally {
            c.close();
        }
    }

    private String text(String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }
}
