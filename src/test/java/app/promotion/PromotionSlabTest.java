package app.promotion;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evdenor.xnappsalesng.activities.PromotionSelectionActivityV1;

import app.model2.CartLine;
import app.model2.AppliedPromotion;
import app.model2.TransactionItem;
import app.model2.PromotionRecord;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.AppDatabaseRule;
import app.sales.SessionLoader;
import app.util.SyncState;

/**
 * Promotion slabs: promotionCalculation reads them from RtPromotionAssignment (stored lowest
 * first, as downloaded), getPromotionAmount picks the slab for the order lines in orderLines;
 * the order job gets there through OrderCalculator.loadShoppingCart and loadCustomerPromotionList.
 * Plan 7 gives 5 from 100, 15 from 200, 30 from 300; plan 8 gives 2.5 for each full 100.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionSlabTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;
    private PromotionCalculation calc;

    @Before
    public void setUp() throws Exception {
        SyncState state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
        state.orderLines.clear();
        PromotionCalculation.cartList.clear();
        PromotionCalculation.appliedPromotions.clear();
        AppConfig.priceMode = 0;
        SessionLoader.amountDecimals = 2;
        db.execSQL("INSERT INTO RtPromotionAssignment (PromotionPlanNumber, RangeLow, RangeHigh, PromotionAmount, ForEach,"
                + " RepeatingRange) VALUES (7, 100, 199.99, 5, 0, 0),"
                + " (7, 200, 299.99, 15, 0, 0), (7, 300, 0, 30, 0, 0), (8, 100, 0, 2.5, 0, 1)");
        calc = new PromotionCalculation(RuntimeEnvironment.getApplication());
        calc.promotionCalculation(0, 0);
    }

    @After
    public void tearDown() {
        SyncState state = SyncState.getInstance();
        state.orderLines.clear();
        PromotionCalculation.appliedPromotions.clear();
        PromotionCalculation.cartList.clear();
        CustomerRepository.customerId = 0;
        OrderCalculator.resetTotals();
        OrderCalculator.promotionLines.clear();
        PromotionSelectionActivityV1.promoList.clear();
        AppConfig.priceMode = 0;
        AppConfig.taxOnDiscount = 0;
        OrderCalculator.newPromotionDetails.clear();
        SessionLoader.amountDecimals = 2;
    }

    /** An order line: unit price, tax and unit discount per unit, quantity. */
    private static void line(String code, double price, double tax, double discount, double qty) {
        TransactionItem r = new TransactionItem();
        r.summary = code;
        r.distance = price;
        r.taxAmount = tax;
        r.unitDiscount = discount;
        r.heading = qty;
        SyncState.getInstance().orderLines.add(r);
    }

    /** A promotion off the whole order (type 5, no qualifying lines), priced gross or net. */
    private static PromotionRecord orderPromotion(int plan, int amountBasis) {
        PromotionRecord p = new PromotionRecord();
        p.promotionPlanNumber = plan;
        p.promotionTypeCode = 5;
        p.amountBasis = amountBasis;
        p.qualificationGroup = 3;
        return p;
    }

    /**
     * A held order's cart: loadShoppingCart loads customer 42's promotion (plan 7, type 5: an
     * amount off the order, gross) and applies it: 5 x (40 + 10 tax) = 250 reaches 200, not 300: 15.
     */
    @Test
    public void heldCartAppliesCustomersOrderPromotionAtSlabReached() {
        db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionTypeCode, QualificationGroup,"
                + " AmountBasis, PromotionIndicator, ActiveIndicator, StartDate, EndDate)"
                + " VALUES (7, 5, 3, 1, 1, 1, '2000-01-01', '2999-12-31')");
        db.execSQL("INSERT INTO RtCustomerPromotion (PromotionPlanNumber, CustomerID) VALUES (7, 42)");
        CustomerRepository.customerId = 42;
        line("A", 40, 10, 0, 5);
        OrderCalculator cart = new OrderCalculator(RuntimeEnvironment.getApplication());
        // The customer's promotions are loaded first; the held cart keeps them and prices its lines with them.
        cart.promotionStore.loadCustomerPromotionList(app.settings.UnitMeasureUtils.sequence, false);
        cart.loadShoppingCart(1, true, false);
        assertEquals(1, PromotionCalculation.appliedPromotions.size());
        AppliedPromotion applied = PromotionCalculation.appliedPromotions.get(0);
        assertEquals(7, applied.promotionPlanNumber);
        assertEquals(15.0, applied.promotionAmount, 1e-9);
    }

    /**
     * A value-based order promotion of 50 (type 5, header mode 2) with tax on discount, on a line
     * of 3 x 10 that is priced with tax: the line takes 30 of it, 10 off each unit.
     */
    @Test
    public void valueBasedOrderPromotionTakesTheLinesShareOffEachUnit() {
        AppConfig.taxOnDiscount = 1;
        line("A", 10, 0, 0, 3);
        TransactionItem r = SyncState.getInstance().orderLines.get(0);
        r.zoomLevel = 10;
        r.height = 3;
        r.enabled = true;
        AppliedPromotion promotion = new AppliedPromotion();
        promotion.promotionPlanNumber = 7;
        promotion.promotionTypeCode = 5;
        promotion.promotionAmount = 50;
        promotion.headerToLineMode = 2;

        OrderCalculator.distributeHeaderPromoToItems(SyncState.getInstance().orderLines, promotion, 2, 0, false);

        assertEquals(10.0, r.width, 1e-9);
    }

    /** 5 x 70 = 350 holds 3 full 100s: 3 x 2.5 = 7.5, applied 3 times; 1.4 x 70 = 98 holds none: -1. */
    @Test
    public void repeatingSlabMultipliesPerFullThreshold() {
        line("A", 70, 0, 0, 5);
        assertEquals(7.5, calc.getPromotionAmount(orderPromotion(8, 1), 0), 1e-9);
        assertEquals(3, calc.amountLimit);
        SyncState.getInstance().orderLines.get(0).heading = 1.4;
        assertEquals(-1.0, calc.getPromotionAmount(orderPromotion(8, 1), 0), 1e-9);
    }

    /** Net basis: 5 x (50 - 8) = 210, less 20 already given off the order = 190: slab 100, 5. */
    @Test
    public void netBasisDeductsUnitDiscountAndOrderPromotionsGiven() {
        line("A", 50, 0, 8, 5);
        AppliedPromotion given = new AppliedPromotion();
        given.promotionTypeCode = 5;
        given.promotionAmount = 20;
        PromotionCalculation.appliedPromotions.add(given);
        assertEquals(5.0, calc.getPromotionAmount(orderPromotion(7, 2), 0), 1e-9);
    }

    /**
     * A line promotion by quantity then value (range basis 2) needing 2 of item A: 5 x 50 = 250
     * gets 15; 1 x 250 is worth as much but falls short of the quantity: none (-1).
     */
    @Test
    public void linePromotionNeedsTheLineQuantityBeforeAnySlab() {
        CartLine need = new CartLine();
        need.planNumber = 4;
        need.itemCode = "A";
        need.qualificationQuantity = 2;
        calc.cartItems.add(need);
        PromotionRecord promo = orderPromotion(7, 1);
        promo.promotionTypeCode = 1;
        promo.rangeBasis = 2;
        promo.qualificationGroup = 4;
        line("A", 50, 0, 0, 5);
        assertEquals(15.0, calc.getPromotionAmount(promo, 0), 1e-9);
        TransactionItem only = SyncState.getInstance().orderLines.get(0);
        only.distance = 250;
        only.heading = 1;
        assertEquals(-1.0, calc.getPromotionAmount(promo, 0), 1e-9);
    }
}
