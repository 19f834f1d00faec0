package app.sales;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;

import com.evdenor.xnappsalesng.activities.FreeGoodsAdjustmentActivity;
import com.evdenor.xnappsalesng.activities.MultiTaxHandlingActivity;
import com.evdenor.xnappsalesng.activities.OrderHomeActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.ProductFilterActivity;
import com.evdenor.xnappsalesng.activities.PromotionSelectionActivityV1;
import com.evdenor.xnappsalesng.khz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.customer.CustomerInfo;
import app.promotion.RouteRepository;
import app.util.SyncState;

/**
 * Order taking's rules past the plain order (OrderPrintFlowTest takes that from the app's start):
 * free goods, a cart split by tax, a promotion chosen on the summary (OrderTakenTask,
 * OrderCalculator) and saved (SaveOrderTask).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderEntryTest {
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
        // The summary's OrderTakenTask runs its background work at once, on the starting thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ShortDescription, UnitsOfMeasure, ItemPrice,"
                + " IsBUOM, TaxID, Numerator, Denominator, SequenceNumber, IsActive, MobileStatus, ItemTypeCode) VALUES"
                + " (7, 'A7', 'Biscuit', 'Bisc', 'EA', 12.5, 1, 1, 1, 1, 1, 1, 1, 1), (8, 'A8', 'Tea', 'Tea', 'EA', 4, 1, 1, 1, 1, 2, 1, 1, 1)");
        db.execSQL("INSERT INTO RtTAXMaster (TaxID, TaxDescription, TaxPercentage) VALUES (1, 'VAT', 5)");
        db.execSQL("INSERT INTO RtDocuments (DocumentName, DocumentNumber, DocumentPrefix, TransmitIndicator)"
                + " VALUES ('OrderPrefix', 41, 'ORD', 0)");
        CustomerRepository.isTaxable = 1;
        RouteSettings.param220 = 1;
        CustomerRepository.taxId = "";
        CustomerRepository.customerId = 5;
        RouteRepository.routeKey = 3;
        CustomerInfo customer = new CustomerInfo();
        customer.customerId = 5;
        customer.visitStatus = 1;
        state.customer = customer;
        CustomerVisitDb.visitKey = 9;
        CustomerVisitDb.visitStatus = 1;
        VisitSession.visitKey = 9;
        app.order.OrderCounter.initialize();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        state.customer = null;
        CustomerRepository.customerId = 0;
        RouteRepository.routeKey = 0;
        CustomerVisitDb.visitKey = 0;
        CustomerVisitDb.visitStatus = 0;
        VisitSession.visitKey = 0;
        CustomerRepository.isTaxable = 0;
        RouteSettings.param220 = 0;
        AppSettings.multiTaxHandling = 0;
        RouteSettings.param310 = 0;
        RouteSettings.param347 = 0;
        app.promotion.OrderCalculator.resetTotals();
        state.orderLines.clear();
        app.order.OrderCounter.counter = app.order.OrderCounter.orderCount = 0;
        app.order.OrderCounter.orderPrefix = "";
    }

    /**
     * Plan 9 gives one free unit of group 2 (Biscuit or Tea) on an order of 50 or more (range
     * basis 0: value). 6 Biscuits (75) reach it: the summary opens the free goods adjustment with
     * the two products, 1 typed for Biscuit and Proceed add a free line, the summary prices the
     * kept lines again (75 + 3.75 tax, counted once) and Done saves the free good, whose
     * promotion takes its whole price.
     */
    @Test
    public void freeGoodsProposedAndSavedAsFreeLines() throws Exception {
        db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionCode, PromotionDescription, PromotionTypeCode,"
                + " QualificationGroup, AssignmentGroup, RangeBasis, AmountBasis, PromotionIndicator, ActiveIndicator, StartDate, EndDate)"
                + " VALUES (9, 'FG9', 'Order 50, get 1 free', 4, 1, 2, 0, 1, 1, 1, '2000-01-01', '2999-12-31')");
        db.execSQL("INSERT INTO RtCustomerPromotion (PromotionPlanNumber, CustomerID) VALUES (9, 5)");
        db.execSQL("INSERT INTO RtPromotionAssignment (PromotionPlanNumber, RangeLow, RangeHigh, PromotionAmount, ForEach,"
                + " RepeatingRange) VALUES (9, 50, 0, 1, 0, 0)");
        db.execSQL("INSERT INTO RtProductGroup (GroupNumber, ItemNumber, Quantity) VALUES (1, 7, 1), (2, 7, 1), (2, 8, 1)");
        OrderHomeActivity home = typeOrder("A7", R.id.btnKeyPad6);
        home.findViewById(R.id.fabBtn).performClick();
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent adjust = shadowOf(summary).getNextStartedActivity();
        FreeGoodsAdjustmentActivity free = Robolectric.buildActivity(FreeGoodsAdjustmentActivity.class, adjust).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = free.findViewById(R.id.rv_promoDetails);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(0).findViewById(R.id.edtqty).performClick();
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        free.findViewById(R.id.btnKeyPad1).performClick();
        free.findViewById(R.id.btnNextPromtion).performClick();
        assertTrue(free.isFinishing());
        shadowOf(summary).receiveResult(adjust, shadowOf(free).getResultCode(), shadowOf(free).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        save(summary);
        assertRow(new double[]{6, 78.75, 3.75, 78.75, 2}, "SELECT TotalQuantity, TotalDebitSales, TotalTaxes, BalanceDueAmount,"
                + " TotalLines FROM RtCstTrnHeader");
        assertRow(new double[]{7, 1, 12.5, 12.5}, "SELECT ItemNumber, ItemQuantity, ItemPrice, ItemTotalPromotion FROM RtCstTrnDetail"
                + " WHERE IsFreeGood = 1");
        assertRow(new double[]{1}, "SELECT COUNT(*) FROM RtCstTrnDetail WHERE IsFreeGood = 0 AND ItemQuantity = 6");
    }

    /**
     * Tea (10% tax) joins the cart of 3 Biscuits (5%): the cart button opens the tax split, which
     * lists the two groups with a line each; the 5% group's summary saves Biscuit alone and leaves
     * Tea in the cart.
     */
    @Test
    public void multiTaxCartSplitsByTaxGroup() throws Exception {
        AppSettings.multiTaxHandling = 1;
        db.execSQL("INSERT INTO RtTAXMaster (TaxID, TaxDescription, TaxPercentage) VALUES (2, 'Levy', 10)");
        db.execSQL("UPDATE RtProduct SET TaxID = 2 WHERE ItemNumber = 8");
        OrderHomeActivity home = typeOrder("A", R.id.btnKeyPad3, R.id.btnKeyPad2);
        home.findViewById(R.id.fabBtn).performClick();
        MultiTaxHandlingActivity split = Robolectric.buildActivity(MultiTaxHandlingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView groups = split.findViewById(R.id.rvMultiTax);
        groups.measure(0, 0);
        groups.layout(0, 0, 1000, 3000);
        assertEquals(2, groups.getChildCount());
        assertEquals("1", text(groups.getChildAt(0), R.id.tvCartCount));
        groups.getChildAt(0).performClick();
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class,
                shadowOf(split).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(summary);
        assertRow(new double[]{7, 3, 39.38}, "SELECT ItemNumber, ItemQuantity, BalanceDueAmount FROM RtCstTrnDetail, RtCstTrnHeader");
        assertRow(new double[]{1, 8}, "SELECT COUNT(*), ItemNumber FROM RtHeldOrder");
    }

    /**
     * Plan 7 takes 5 off an order of 40 to 99.99 (gross), 15 from 100; with promotion selection
     * on (param310 1) the summary first prices it and plan 8 (2 off from 40) and offers both;
     * plan 7 ticked, plan 8 left unticked and Continue, the summary prices plan 7 alone
     * (45.50 + 2.275 tax - 5 = 42.78) and Done saves it; the 5 counts to plan 7's quota Q7 (10 to 15).
     */
    @Test
    public void promotionChosenOnTheSummaryIsAppliedAndSaved() throws Exception {
        RouteSettings.param310 = 1;
        db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionCode, PromotionDescription, PromotionTypeCode,"
                + " QualificationGroup, AmountBasis, PromotionIndicator, ActiveIndicator, StartDate, EndDate)"
                + " VALUES (7, 'P7', '5 off an order of 40', 5, 3, 1, 1, 1, '2000-01-01', '2999-12-31'),"
                + " (8, 'P8', '2 off an order of 40', 5, 3, 1, 1, 1, '2000-01-01', '2999-12-31')");
        db.execSQL("UPDATE RtPromotionControl SET PromotionQuotaCode = 'Q7' WHERE PromotionPlanNumber = 7");
        db.execSQL("INSERT INTO RtRoutePromotionQuota (PromotionPlanNumber, PromotionQuotaCode, PromotionQuota, PromotionAchieved,"
                + " RouteNumber) VALUES (7, 'Q7', 100, 10, 31)");
        db.execSQL("INSERT INTO RtCustomerPromotion (PromotionPlanNumber, CustomerID) VALUES (7, 5), (8, 5)");
        db.execSQL("INSERT INTO RtPromotionAssignment (PromotionPlanNumber, RangeLow, RangeHigh, PromotionAmount, ForEach,"
                + " RepeatingRange) VALUES (7, 40, 99.99, 5, 0, 0), (7, 100, 0, 15, 0, 0), (8, 40, 0, 2, 0, 0)");
        OrderHomeActivity home = typeOrder("A", R.id.btnKeyPad3, R.id.btnKeyPad2);
        home.findViewById(R.id.fabBtn).performClick();
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent choose = shadowOf(summary).getNextStartedActivity();
        PromotionSelectionActivityV1 promotions = Robolectric.buildActivity(PromotionSelectionActivityV1.class, choose).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView offered = promotions.findViewById(R.id.rvCustomerPromotion);
        offered.measure(0, 0);
        offered.layout(0, 0, 1000, 3000);
        assertEquals(2, offered.getChildCount());
        assertEquals("5 off an order of 40", text(offered.getChildAt(0), R.id.tvPromoDescription));
        // A row and Continue ignore a tap within 1.5 s of the last (DebouncedViewClickListener,
        // whose first tap counts from 0 on the test's clock).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        offered.getChildAt(0).performClick();
        promotions.findViewById(R.id.btnContinue).performClick();
        shadowOf(summary).receiveResult(choose, shadowOf(promotions).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        View screen = summary.getWindow().getDecorView();
        assertEquals("5", text(screen, R.id.tvDiscount));
        assertEquals(":\t 42.78", text(screen, R.id.tvTotalValue));
        save(summary);
        assertRow(new double[]{47.775, 2.275, 5, 42.78}, "SELECT TotalDebitSales, TotalTaxes, NetOffAmount, BalanceDueAmount"
                + " FROM RtCstTrnHeader");
        assertRow(new double[]{15}, "SELECT PromotionAchieved FROM RtRoutePromotionQuota WHERE PromotionQuotaCode = 'Q7'");
    }

    /**
     * Plan 10 takes 10% off an order of 50 or more, beside plan 9's free unit: 6 Biscuits (75)
     * reach both. Back from the free goods adjustment (1 Biscuit), the summary takes the 10% once:
     * 7.50 off 75, and the order is saved with 75 + 3.75 tax - 7.50 = 71.25 due.
     */
    @Test
    public void percentagePromotionIsTakenOnceAfterTheFreeGoodsAdjustment() throws Exception {
        db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionCode, PromotionDescription, PromotionTypeCode,"
                + " QualificationGroup, AssignmentGroup, RangeBasis, AmountBasis, PromotionIndicator, ActiveIndicator, StartDate, EndDate)"
                + " VALUES (9, 'FG9', 'Order 50, get 1 free', 4, 1, 2, 0, 1, 1, 1, '2000-01-01', '2999-12-31'),"
                + " (10, 'P10', '10% off an order of 50', 6, 3, NULL, NULL, 1, 1, 1, '2000-01-01', '2999-12-31')");
        db.execSQL("INSERT INTO RtCustomerPromotion (PromotionPlanNumber, CustomerID) VALUES (9, 5), (10, 5)");
        db.execSQL("INSERT INTO RtPromotionAssignment (PromotionPlanNumber, RangeLow, RangeHigh, PromotionAmount, ForEach,"
                + " RepeatingRange) VALUES (9, 50, 0, 1, 0, 0), (10, 50, 0, 10, 0, 0)");
        db.execSQL("INSERT INTO RtProductGroup (GroupNumber, ItemNumber, Quantity) VALUES (1, 7, 1), (2, 7, 1), (2, 8, 1)");
        OrderHomeActivity home = typeOrder("A7", R.id.btnKeyPad6);
        home.findViewById(R.id.fabBtn).performClick();
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent adjust = shadowOf(summary).getNextStartedActivity();
        FreeGoodsAdjustmentActivity free = Robolectric.buildActivity(FreeGoodsAdjustmentActivity.class, adjust).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = typeFreeQty(free, R.id.btnKeyPad1);
        free.findViewById(R.id.btnNextPromtion).performClick();
        shadowOf(summary).receiveResult(adjust, shadowOf(free).getResultCode(), shadowOf(free).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        View screen = summary.getWindow().getDecorView();
        assertEquals("7.5", text(screen, R.id.tvDiscount));
        save(summary);
        assertRow(new double[]{7.5, 71.25, 2}, "SELECT NetOffAmount, BalanceDueAmount, TotalLines FROM RtCstTrnHeader");
    }

    /**
     * The order home's search blocks, a block of type 21 ("Picks") ahead of a product block (type
     * 2, "All items"): with no user text the home leaves out Picks and still shows All items, with
     * Biscuit and Tea, after it.
     */
    @Test
    public void searchBlockAfterAnEmptyType21BlockIsShown() {
        db.execSQL("INSERT INTO xdSearchBlock (SequenceNumber, SearchBlockType, SearchBlockDescription, Status)"
                + " VALUES (1, 21, 'Picks', 1), (2, 2, 'All items', 1)");
        OrderHomeActivity home = Robolectric.buildActivity(OrderHomeActivity.class).setup().get();
        ArrayList<View> titles = new ArrayList<>();
        home.findViewById(R.id.llOrderHomeCustomFrag).findViewsWithText(titles, "All items", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
    }

    /**
     * Plans 9 and 11 each give one free unit on the order of 6 Biscuits, 9 from group 2 (Biscuit or
     * Tea), 11 from group 3 (Tea or Coffee). 2 Biscuits typed on plan 9's page are too many: on plan
     * 11's page Proceed is refused, and the page still lists plan 11's rows, Tea first.
     */
    @Test
    public void refusedFreeGoodsKeepTheShownPromotionsRows() throws Exception {
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ShortDescription, UnitsOfMeasure, ItemPrice,"
                + " IsBUOM, TaxID, Numerator, Denominator, SequenceNumber, IsActive, MobileStatus, ItemTypeCode) VALUES"
                + " (9, 'A9', 'Coffee', 'Cof', 'EA', 6, 1, 1, 1, 1, 3, 1, 1, 1)");
        db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionCode, PromotionDescription, PromotionTypeCode,"
                + " QualificationGroup, AssignmentGroup, RangeBasis, AmountBasis, PromotionIndicator, ActiveIndicator, StartDate, EndDate)"
                + " VALUES (9, 'FG9', 'Order 50, get 1 free', 4, 1, 2, 0, 1, 1, 1, '2000-01-01', '2999-12-31'),"
                + " (11, 'FG11', 'Order 50, get 1 drink', 4, 1, 3, 0, 1, 1, 1, '2000-01-01', '2999-12-31')");
        db.execSQL("INSERT INTO RtCustomerPromotion (PromotionPlanNumber, CustomerID) VALUES (9, 5), (11, 5)");
        db.execSQL("INSERT INTO RtPromotionAssignment (PromotionPlanNumber, RangeLow, RangeHigh, PromotionAmount, ForEach,"
                + " RepeatingRange) VALUES (9, 50, 0, 1, 0, 0), (11, 50, 0, 1, 0, 0)");
        db.execSQL("INSERT INTO RtProductGroup (GroupNumber, ItemNumber, Quantity) VALUES (1, 7, 1), (2, 7, 1), (2, 8, 1),"
                + " (3, 8, 1), (3, 9, 1)");
        OrderHomeActivity home = typeOrder("A7", R.id.btnKeyPad6);
        home.findViewById(R.id.fabBtn).performClick();
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FreeGoodsAdjustmentActivity free = Robolectric.buildActivity(FreeGoodsAdjustmentActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = typeFreeQty(free, R.id.btnKeyPad2);
        free.findViewById(R.id.btnNextPromtion).performClick();
        free.findViewById(R.id.btnNextPromtion).performClick();
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        assertFalse(free.isFinishing());
        assertEquals("Order 50, get 1 drink: Tea", text(free.getWindow().getDecorView(), R.id.tvPromDescription) + ": "
                + text(rows.getChildAt(0), R.id.tv_freegood_promo_desc));
    }

    /**
     * The order home's filter with the route's cap quota chip (parameter 347) and no norms: Cap
     * Quota checked and Done keep Biscuit and Tea listed.
     */
    @Test
    public void capQuotaFilterKeepsTheProductsListed() throws Exception {
        RouteSettings.param347 = 1;
        ActivityController<OrderHomeActivity> screen = Robolectric.buildActivity(OrderHomeActivity.class).setup();
        OrderHomeActivity home = screen.get();
        home.onToolbarMenuItemSelected(OrderHomeActivity.MENU_ITEM_FILTER);
        Intent open = shadowOf(home).getNextStartedActivity();
        ProductFilterActivity filter = Robolectric.buildActivity(ProductFilterActivity.class, open).setup().get();
        ViewGroup chips = filter.findViewById(R.id.cgCustomerFilter4);
        for (int i = 0; i < 50 && chips.getChildCount() == 0; i++) { // the chips load on their own thread
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<View> capQuota = new ArrayList<>();
        chips.findViewsWithText(capQuota, "Cap Quota", View.FIND_VIEWS_WITH_TEXT);
        capQuota.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        filter.findViewById(R.id.btnDone).performClick();
        shadowOf(home).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.allProductFragment.getView().findViewById(R.id.rvOrderHomeDefault);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals(2, list.getChildCount());
        screen.destroy();
    }

    /** Taps the free goods page's first row quantity and types the key; returns the page's rows. */
    static RecyclerView typeFreeQty(FreeGoodsAdjustmentActivity free, int key) {
        RecyclerView rows = free.findViewById(R.id.rv_promoDetails);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        rows.getChildAt(0).findViewById(R.id.edtqty).performClick();
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        free.findViewById(key).performClick();
        return rows;
    }

    /** The order home as the visit opens it, a search typed, and each key typed in its row's unit input then OK. */
    static OrderHomeActivity typeOrder(String search, int... keys) {
        return typeOrder(Robolectric.buildActivity(OrderHomeActivity.class).setup().get(), search, keys);
    }

    /** On the given order home, a search typed, and each key typed in its row's unit input then OK. */
    public static OrderHomeActivity typeOrder(OrderHomeActivity home, String search, int... keys) {
        ((EditText) home.findViewById(R.id.etProductSearch)).setText(search);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.allProductFragment.getView().findViewById(R.id.rvOrderHomeDefault);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int row = 0; row < keys.length; row++) {
            long t = SystemClock.uptimeMillis();
            list.getChildAt(row).findViewById(R.id.etQuantity)
                    .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            home.findViewById(keys[row]).performClick();
            home.findViewById(R.id.btnKeyPadOk).performClick();
        }
        return home;
    }

    /** Done on the summary, confirmed; the save runs on its own thread and closes the summary. */
    public static void save(OrderSummaryActivity summary) throws InterruptedException {
        summary.findViewById(R.id.fabBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && !summary.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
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
