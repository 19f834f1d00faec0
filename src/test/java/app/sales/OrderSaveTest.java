package app.sales;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.SaveOrderTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.order.OrderCounter;
import app.promotion.OrderCalculator;
import app.promotion.RouteRepository;
import app.util.SyncState;

/**
 * Order taking's save: the summary screen prices the cart with OrderCalculator, and its Done
 * button runs SaveOrderTask, which writes the header (DbOrderTransaction.saveOrderHeader), the
 * lines (saveOrderDetails) and advances the order number in RtDocuments.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderSaveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;
    private SyncState state;

    @Before
    public void setUp() {
        state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
        table("RtCstTrnHeader", "LocationID RouteKey VisitKey"
                + " TransactionType DocumentPrefix DocumentNumber DivisionID RouteNumber CustomerID TransactionDateTime"
                + " FiscalDate DSDNumber PresoldOrderPrefix PresoldOrderNumber OrderDeliveryDate OrderDeliveryRoute"
                + " NoSaleReasonCode TotalQuantity TotalDebitSales TotalCreditSales TotalOtherItems TotalDamagedReturns"
                + " TotalTaxes BalanceDueAmount PaymentType CreditLimitExceeded PriceChanged VoidIndicator"
                + " TransmitIndicator NetOffAmount Purpose LoyaltyPoints CostCenterID ProfitCenterID Priority"
                + " RequestStatus PresoldOrderDate HeaderDiscountTaxOffset TotalLines BeatID WeekNumber DayNumber"
                + " ServicedByOutlet WarehouseID ShipToCode TotalQuantityUOM1 OrderType TradeLicenseExpired"
                + " CreditDaysExceeded");
        table("RtCstTrnDetail", "RouteKey VisitKey TransactionKey TransactionType ItemNumber ItemQuantity ItemPrice"
                + " ItemTotalPromotion IsFreeGood DisplayItemQuantity TransmitIndicator");
        table("RtDocuments", "DocumentName DocumentNumber DocumentPrefix TransmitIndicator");
        table("RtPrintLog", "RouteKey CustomerID DocumentNumber DocumentType NoofCopies SavedDocument");
        db.execSQL("CREATE TABLE RtHeldOrder (CustomerID INTEGER, ItemNumber, ItemQuantity, ItemDisplayQty,"
                + " ItemTransactionType, DefaultUOMQuantity)");
        table("RtProduct", "ItemNumber ItemCode ItemDescription ItemDescriptionA UnitsOfMeasure ItemPrice IsBUOM TaxID"
                + " TaxGroupCode HierarchyCode CategoryCode1 CategoryCode2 CategoryCode3 CategoryCode4 CategoryCode5"
                + " CategoryCode6 CategoryCode7 CategoryCode8 CategoryCode9 CategoryCode10");
        db.execSQL("INSERT INTO RtDocuments VALUES ('OrderPrefix', 41, 'ORD', 0)");
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, ItemPrice, IsBUOM) VALUES (7, 'A7', 12.49, 1),"
                + " (8, 'A8', 7.25, 1), (9, 'A9', 3.00, 1)");
        db.execSQL("INSERT INTO RtHeldOrder (CustomerID, ItemNumber, ItemQuantity, ItemTransactionType)"
                + " VALUES (5, 7, 3, 1), (5, 8, 2, NULL), (6, 9, 4, 1)");
        CustomerRepository.customerId = 5;
        RouteRepository.routeKey = 3;
        VisitSession.visitKey = 9;
        AppConfig.roundingUnit = 0.05;
        AppConfig.roundOffMode = 1;
        OrderCalculator.resetTotals();
    }

    @After
    public void tearDown() {
        OrderCalculator.resetTotals();
        OrderCalculator.promotionLines.clear();
        state.queryList.clear();
        CustomerRepository.customerId = 0;
        RouteRepository.routeKey = 0;
        VisitSession.visitKey = 0;
        AppConfig.roundingUnit = 0.0;
        AppConfig.roundOffMode = 0;
        OrderCounter.counter = OrderCounter.orderCount = 0;
        OrderCounter.orderPrefix = "";
    }

    private void table(String name, String columns) {
        String key = name.equals("RtCstTrnHeader") ? "TransactionKey INTEGER PRIMARY KEY, " : "";
        db.execSQL("CREATE TABLE " + name + " (" + key + columns.replace(" ", ", ") + ")");
    }

    /**
     * The summary loads customer 5's cart (not customer 6's) at the products' prices: item 7,
     * 3 at 12.49 = 37.47; item 8, 2 at 7.25 = 14.50 (no line type: a sale). The order is 5 units,
     * 51.97, rounded up to the 0.05 unit: 52.00 due. Counter 41: order 42.
     */
    @Test
    public void savedOrderWritesHeaderLinesAndTakesTheNextNumber() {
        OrderSummaryActivity activity = Robolectric.buildActivity(OrderSummaryActivity.class).get();
        activity.syncState = state;
        OrderCounter.initialize();
        new OrderCalculator(activity).loadShoppingCart(VisitSession.visitKey, false, false);

        new SaveOrderTask(activity, new ProgressDialog(activity)).run();

        assertArrayEquals(new double[]{1, 1, 42, 5, 9, 5, 51.97, 0, 52.00}, row("SELECT COUNT(*), TransactionType,"
                + " DocumentNumber, CustomerID, VisitKey, TotalQuantity, TotalDebitSales, NetOffAmount, BalanceDueAmount"
                + " FROM RtCstTrnHeader WHERE DocumentPrefix = 'ORD'"), 1e-9);
        String line = "SELECT COUNT(*), ItemQuantity, ItemPrice, ItemQuantity * (ItemPrice - ItemTotalPromotion),"
                + " D.TransactionType FROM RtCstTrnDetail AS D INNER JOIN RtCstTrnHeader AS H USING (TransactionKey)"
                + " WHERE D.ItemNumber = ";
        assertArrayEquals(new double[]{1, 3, 12.49, 37.47, 1}, row(line + 7), 1e-9);
        assertArrayEquals(new double[]{1, 2, 7.25, 14.50, 1}, row(line + 8), 1e-9);
        assertArrayEquals(new double[]{42, 2}, row("SELECT DocumentNumber, TransmitIndicator FROM RtDocuments"), 0);
        assertEquals(42, OrderCounter.counter);
        assertArrayEquals(new double[]{0}, row("SELECT COUNT(*) FROM RtHeldOrder WHERE CustomerID = 5"), 0);
        assertTrue(activity.isFinishing());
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
}
