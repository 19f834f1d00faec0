package app.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.OrderHierarchyListActivity;
import com.evdenor.xnappsalesng.activities.OrderHomeActivity;
import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;
import com.evdenor.xnappsalesng.activities.ProductListViewPagerActivity;
import com.evdenor.xnappsalesng.adapter.ClickableViewPager;
import com.evdenor.xnappsalesng.khz.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model2.HierarchyItem;
import app.model2.TransactionItem;
import app.sales.AppDatabaseRule;
import app.sales.CustomerRepository;
import app.sales.PromotionRepository;
import app.sales.SyncRepository;
import app.ui2.PromoBannerPagerAdapter;
import app.util.SyncState;

/** The order screens' project-written queries on the server's tables, read by their screens and the promotion engine. */
@RunWith(RobolectricTestRunner.class)
public class OrderQueriesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        SyncState.getInstance().hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
        CustomerRepository.customerId = 42;
    }

    @After
    public void tearDown() {
        CustomerRepository.customerId = 0;
        CustomerRepository.authorizedItemListKey = 0;
        SyncState.getInstance().orderLines.clear();
        PromotionCalculation.appliedPromotions.clear();
        PromotionCalculation.cartList.clear();
        OrderCalculator.resetTotals();
        OrderCalculator.promotionLines.clear();
    }

    /**
     * The order's category list (the drawer's order entry) shows All, then the level's entries with
     * the customer's held lines under each; a tap opens the product list filtered by that entry's code.
     */
    @Test
    public void hierarchyListShowsEntriesAndOpensProductsOfTheTappedOne() {
        db.execSQL("INSERT INTO xdProductHierarchy (Hierarchy_Code, Hierarchy_Level, Hierarchy_Name) VALUES ('B', 0, 'Beverages'), ('S', 0, 'Snacks')");
        db.execSQL("INSERT INTO RtProduct (ItemNumber, HierarchyCode) VALUES (1, 'B01'), (2, 'B02'), (3, 'S01')");
        db.execSQL("INSERT INTO RtHeldOrder (CustomerID, ItemNumber, ItemQuantity) VALUES (42, 1, 2), (42, 2, 1), (7, 3, 1)");
        OrderHierarchyListActivity list = Robolectric.buildActivity(OrderHierarchyListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderHierarchyListActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);

        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tvHierarchyDescription);
            TextView count = rows.getChildAt(i).findViewById(R.id.tvHierarchyQty);
            shown.append(name.getText()).append(count.getVisibility() == 0 ? " " + count.getText() : "").append(';');
        }
        assertEquals(list.getString(R.string.LbTxt_All) + " 2;Beverages 2;Snacks;", shown.toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the rows' taps wait 1.5 s
        rows.getChildAt(1).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductListViewPagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("B", ((HierarchyItem) open.getSerializableExtra("com.evdenor.xnappresales.orderlist.product")).code);
    }

    /**
     * A held cart loads the customer's promotion from the server's RtPromotionControl and
     * RtCustomerPromotion and applies it: 4 x 60 = 240 reaches the 200 slab: 15 off.
     */
    @Test
    public void heldCartAppliesPromotionFromServerTables() {
        db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionCode, PromotionTypeCode, QualificationGroup, AmountBasis,"
                + " PromotionIndicator, ActiveIndicator, StartDate, EndDate) VALUES (7, 'P7', 5, 3, 1, 1, 1, '2000-01-01', '2999-12-31')");
        db.execSQL("INSERT INTO RtCustomerPromotion (PromotionPlanNumber, CustomerID) VALUES (7, 42)");
        db.execSQL("INSERT INTO RtPromotionAssignment (PromotionPlanNumber, RangeLow, RangeHigh, PromotionAmount, ForEach, RepeatingRange)"
                + " VALUES (7, 100, 199.99, 5, 0, 0), (7, 200, 299.99, 15, 0, 0), (7, 300, 0, 30, 0, 0)");
        TransactionItem line = new TransactionItem();
        line.summary = "A";
        line.distance = 60;
        line.heading = 4;
        SyncState.getInstance().orderLines.add(line);

        OrderCalculator cart = new OrderCalculator(RuntimeEnvironment.getApplication());
        // The customer's promotions are loaded first; the held cart keeps them and prices its lines with them.
        cart.promotionStore.loadCustomerPromotionList(app.settings.UnitMeasureUtils.sequence, false);
        cart.loadShoppingCart(1, true, false);

        assertEquals(1, PromotionCalculation.appliedPromotions.size());
        assertEquals(7, PromotionCalculation.appliedPromotions.get(0).promotionPlanNumber);
        assertEquals(15.0, PromotionCalculation.appliedPromotions.get(0).promotionAmount, 1e-9);
    }

    /**
     * The order home builds its blocks from the server's xdSearchBlock (active ones, in their
     * order); a hierarchy block (17) shows the icons of its hierarchy entries by name.
     */
    @Test
    public void orderHomeShowsConfiguredBlocksAndCategoryIcons() {
        db.execSQL("INSERT INTO xdSearchBlock (SequenceNumber, SearchBlockType, SearchBlockDescription, Orientation, ProductHierarchyCodes, ItemLimit, Status)"
                + " VALUES (2, 10, 'Old', 0, '', 5, 0), (1, 17, 'Categories', 0, 'B,S', 5, 1)");
        db.execSQL("INSERT INTO xdProductHierarchy (Hierarchy_Code, Hierarchy_Level, Hierarchy_Name) VALUES ('B', 1, 'Beverages'), ('S', 1, 'Snacks'), ('T', 1, 'Tea')");
        OrderHomeActivity home = Robolectric.buildActivity(OrderHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderHomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, home.searchBlocks.size());
        assertEquals("Categories", home.searchBlocks.get(0).title);
        RecyclerView icons = home.findViewById(R.id.rvSelectedHierarchy);
        icons.measure(0, 0);
        icons.layout(0, 0, 480, 800);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < icons.getChildCount(); i++) {
            shown.append(((TextView) icons.getChildAt(i).findViewById(R.id.tvCategory)).getText()).append(';');
        }
        assertEquals("Beverages;Snacks;", shown.toString());
    }

    /**
     * A product's details (an order line's tap) show its weekly sales block (xdProductBlock rank
     * 10): the customer's quantities of this week and of the week before.
     */
    @Test
    public void productDetailsShowWeeklySales() {
        db.execSQL("INSERT INTO xdProductBlock (SequenceNumber, ProductBlockType, ProductBlockDescription) VALUES (1, 10, 'Weekly sales')");
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, UnitsOfMeasure, IsBUOM, Numerator, Denominator) VALUES (5, 'A5', 'EA', 1, 1, 1)");
        db.execSQL("INSERT INTO RtCustomerSalesHistory (CustomerID, ItemNumber, ItemQuantity, SalesDate) VALUES"
                + " (42, 5, 3, DATE('now', 'localtime')), (42, 5, 4, DATE('now', 'localtime', '-8 days')),"
                + " (42, 5, 6, DATE('now', 'localtime', '-9 days')), (7, 5, 50, DATE('now', 'localtime'))");
        ProductDetailsActivity details = openDetailsOfA5();

        assertEquals("3", ((TextView) details.findViewById(R.id.tvWeek1)).getText().toString());
        assertEquals("10", ((TextView) details.findViewById(R.id.tvWeek2)).getText().toString());
        assertEquals("0", ((TextView) details.findViewById(R.id.tvWeek3)).getText().toString());
    }

    /**
     * A product's details show a banner for each promotion that includes the item (xdProductBlock
     * rank 1): of plan 9 (item A5) and plan 10 (item A6), A5's details show one banner, plan 9's.
     */
    @Test
    public void productDetailsShowTheItemsPromotionBanner() {
        db.execSQL("INSERT INTO xdProductBlock (SequenceNumber, ProductBlockType, ProductBlockDescription) VALUES (1, 1, 'Offers')");
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, UnitsOfMeasure, IsBUOM, Numerator, Denominator) VALUES"
                + " (5, 'A5', 'EA', 1, 1, 1), (6, 'A6', 'EA', 1, 1, 1)");
        db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionCode, PromotionDescription, PromotionTypeCode) VALUES"
                + " (9, 'P9', 'Buy 3 get 1', 1), (10, 'P10', 'Half price', 1)");
        db.execSQL("INSERT INTO RtProductPromotionDetails (PromotionPlanNumber, ItemNumber) VALUES (9, 5), (10, 6)");
        ProductDetailsActivity details = openDetailsOfA5();

        PromoBannerPagerAdapter banners = (PromoBannerPagerAdapter) ((ClickableViewPager) details.findViewById(R.id.bannerViewPager)).getAdapter();
        assertEquals(1, banners.getCount());
        assertEquals("P9", banners.promoItems.get(0).code);
    }

    /**
     * A quota of rule type 2 sums the route's quota rows of every plan under its quota code (Q7:
     * plans 1 and 2), the other types read the plan's own row.
     */
    @Test
    public void remainingQuotaOfACodeSumsItsPlans() {
        db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionQuotaCode) VALUES (1, 'Q7'), (2, 'Q7'), (3, 'Q8')");
        db.execSQL("INSERT INTO RtRoutePromotionQuota (PromotionPlanNumber, PromotionQuota, PromotionAchieved) VALUES"
                + " (1, 100, 10), (2, 50, 5), (3, 70, 7)");

        try (Cursor byCode = new PromotionRepository().getRemQuota("Q7", 1, 2);
             Cursor byPlan = new PromotionRepository().getRemQuota("", 3, 1)) {
            assertTrue(byCode.moveToFirst());
            assertEquals(150, byCode.getDouble(0), 1e-9);
            assertEquals(15, byCode.getDouble(1), 1e-9);
            assertTrue(byPlan.moveToFirst());
            assertEquals(70, byPlan.getDouble(byPlan.getColumnIndex("PromotionQuota")), 1e-9);
        }
    }

    /**
     * A norm's item count reads the visited customer's own authorized list: customer 42's (list 1)
     * allows items 1 and 2 of the norm, then customer 43's (list 2) item 3 alone.
     */
    @Test
    public void normItemCountFollowsEachCustomersAuthorizedList() {
        db.execSQL("INSERT INTO RtNormDefinition (NormID, BinaryPosition) VALUES (5, 0)");
        db.execSQL("INSERT INTO RtProduct (ItemNumber, IsBUOM, IsActive, MobileStatus, ItemTypeCode) VALUES (1, 1, 1, 1, 1), (2, 1, 1, 1, 1), (3, 1, 1, 1, 1)");
        db.execSQL("INSERT INTO RtRouteBook (CustomerID, ItemNumber, NormBinaryValues) VALUES (42, 1, 1), (42, 2, 1), (42, 3, 1), (43, 1, 1), (43, 2, 1), (43, 3, 1)");
        db.execSQL("INSERT INTO RtAuthorizedItemDetail (AuthorizedItemListKey, ItemNumber) VALUES (1, 1), (1, 2), (2, 3)");
        SyncRepository norms = new SyncRepository(RuntimeEnvironment.getApplication(), 0);

        CustomerRepository.authorizedItemListKey = 1;
        assertEquals(2, norms.getTotalItemsByNorm(42, 5));
        CustomerRepository.authorizedItemListKey = 2;
        assertEquals(1, norms.getTotalItemsByNorm(43, 5));
    }

    /** A scanned barcode's item (A5, in two promotions) reads its warehouse stock once: 10, not once a promotion. */
    @Test
    public void barcodeItemReadsItsWarehouseStockOnce() {
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, EANNumber, ItemTypeCode) VALUES (5, 'A5', '8901', 1)");
        db.execSQL("INSERT INTO RtWarehouseInventory (ItemNumber, Quantity) VALUES (5, 10)");
        db.execSQL("INSERT INTO RtProductPromotionDetails (PromotionPlanNumber, ItemCode) VALUES (9, 'A5'), (10, 'A5')");

        try (Cursor item = new ProductCatalog().getProductItemBarcode("8901")) {
            assertTrue(item.moveToFirst());
            assertEquals(10, item.getDouble(item.getColumnIndex("InventoryStock")), 1e-9);
        }
    }

    /** The product details of item A5 (number 5), as an order line opens them. */
    private static ProductDetailsActivity openDetailsOfA5() {
        TransactionItem line = new TransactionItem();
        line.summary = "A5";
        line.pageNumber = 5;
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                        .putExtra("com.evdenor.xnappsalesng.intentdata.inputqty", line)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }
}
