/*
 * Robolectric tests over an AppDatabaseRule database for several order-area features: the overdue
 * filter on pending invoices, the hierarchy search with a quote, the category carousel, slab unit
 * names and the qualifying products of a promotion. Each test seeds the tables it needs and sets
 * static selectors where needed. It then queries directly or builds the activity and counts or
 * reads RecyclerView rows. tearDown resets those static selectors because they outlive each test.
 */
package app.promotion;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.CollectionsActivity;
import com.evdenor.xnappsalesng.activities.CustomerPromotionDetailsActivity;
import com.evdenor.xnappsalesng.activities.OrderHierarchyListActivity;
import com.evdenor.xnappsalesng.activities.OrderHomeActivity;
import com.evdenor.xnappsalesng.khz.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.sales.AppConfig;
import app.sales.AppDatabaseRule;
import app.sales.CollectionsDb;
import app.sales.CustomerState;
import app.sales.DivisionSettings;

/** Order-area jobs mended after the order screens: the customer home's overdue invoices, the hierarchy search and carousel, the slab units. */
@RunWith(RobolectricTestRunner.class)
public class OrderLeftoversTest {
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    @After
    public void tearDown() {
        CollectionsDb.queryType = 0;
        CollectionsActivity.overdueOnly = false;
        AppConfig.slabsEnabled = 0;
        // The chained assignment zeroes the customer, the division and the credit days in one
        // statement.
        CustomerState.customerId = DivisionSettings.divisionId = DivisionSettings.creditDays = 0;
    }

    /**
     * The customer home's overdue block (query 3, as CustomerHomeFragment sets it) with 30 credit
     * days: of two invoices past their due date, the one of 40 days ago is overdue, the one of 10
     * days ago is not yet.
     */
    @Test
    public void overdueInvoicesAreThoseOlderThanTheCreditDays() throws Exception {
        // Invoice dates are relative to today so the ages hold on any run, while both due dates
        // lie far in the past. With 30 credit days, the invoice of 40 days ago counts as overdue
        // and the one of 10 days ago does not.
        database.db.execSQL("INSERT INTO RtPendingInvoice (CustomerID, DivisionID, InvoiceNumber, InvoicePrefix, InvoiceDate,"
                + " DueDate, TotalInvoiceAmount, BalanceAmount) VALUES (5, 1, 41, 'INV', date('now', '-40 day'), '2000-01-01', 80, 80),"
                + " (5, 1, 42, 'INV', date('now', '-10 day'), '2000-01-01', 60, 60)");
        CustomerState.customerId = 5;
        DivisionSettings.divisionId = 1;
        DivisionSettings.creditDays = 30;
        // Query type 3 and the overdue-only flag are both set before the query, matching how the
        // customer home prepares it.
        CollectionsDb.queryType = 3;
        CollectionsActivity.overdueOnly = true;
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor invoices = CollectionsDb.getPendingInvoices(5)) {
            assertEquals(1, invoices.getCount());
            invoices.moveToFirst();
            assertEquals(41, invoices.getInt(invoices.getColumnIndexOrThrow("InvoiceNumber")));
        }
    }

    /** The order hierarchy list searched for "Kid's" finds the entry of that name ("All" heads the list). */
    @Test
    public void hierarchySearchWithAQuoteFindsItsEntry() throws Exception {
        // The doubled quote is SQL's escape for one apostrophe, so the stored name is Kid's wear,
        // while the search text typed below holds a raw apostrophe.
        database.db.execSQL("INSERT INTO xdProductHierarchy (Hierarchy_Code, Hierarchy_Level, Hierarchy_Name)"
                + " VALUES ('H1', 0, 'Kid''s wear'), ('H2', 0, 'Tea')");
        OrderHierarchyListActivity list = Robolectric.buildActivity(OrderHierarchyListActivity.class).setup().get();
        ((EditText) list.findViewById(R.id.etSearch)).setText("Kid's");
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Two rows means the "All" head plus the one match; Tea is filtered out.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    /** The order home's category carousel (block type 10) lists "All" and the two categories. */
    @Test
    public void categoryCarouselListsTheHierarchyEntries() throws Exception {
        // Only a block of type 10 with Status 1 is inserted, so the carousel is the single block
        // the home builds.
        database.db.execSQL("INSERT INTO xdSearchBlock (SearchBlockType, SearchBlockDescription, Status, SequenceNumber)"
                + " VALUES (10, 'Categories', 1, 1)");
        database.db.execSQL("INSERT INTO xdProductHierarchy (Hierarchy_Code, Hierarchy_Level, Hierarchy_Name)"
                + " VALUES ('H1', 0, 'Snacks'), ('H2', 0, 'Tea')");
        OrderHomeActivity home = Robolectric.buildActivity(OrderHomeActivity.class).setup().get();
        // Idling the main looper runs the work the activity posted, so the adapter is filled
        // before it is counted.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView carousel = home.getWindow().getDecorView().findViewById(R.id.rvCarousel);
        // Three items: "All", Snacks and Tea.
        assertEquals(3, carousel.getAdapter().getItemCount());
    }

    /** A promotion's slab on its details screen names the units of its qualification and assignment. */
    @Test
    public void promotionSlabNamesItsUnits() throws Exception {
        database.db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionCode, PromotionTypeCode, RangeBasis)"
                + " VALUES (7, 'P7', 1, 1)");
        database.db.execSQL("INSERT INTO xdPromotionControlImage (PromotionCode, QualificationUOM, AssignmentUOM) VALUES ('P7', 'CS', 'EA')");
        // The insert gives no column names, so its six values follow the table's column order.
        database.db.execSQL("INSERT INTO RtPromotionAssignment VALUES (0, 2, 7, 0, 10, 0)");
        // The list type 5 and 7 descriptions hold placeholders such as <QUOM> and <AUOM>, which
        // the slab text must fill with the units CS and EA.
        database.db.execSQL("INSERT INTO RtListSelection (Description, ListTypeCode) VALUES ('buy <QFN> <QUOM>', 5), ('get <ASN> <AUOM>', 7)");
        AppConfig.slabsEnabled = 1;
        CustomerPromotionDetailsActivity details = Robolectric.buildActivity(CustomerPromotionDetailsActivity.class,
                new android.content.Intent().putExtra("com.evdenor.xnappsalesng.intentdata.PromoPlanNumber", 7)).setup().get();
        RecyclerView slabs = details.findViewById(R.id.rvPromoSlabs);
        // A RecyclerView creates its child views only after measure and layout; without these
        // calls getChildAt(0) would be null.
        slabs.measure(0, 0);
        slabs.layout(0, 0, 1000, 2000);
        String text = ((android.widget.TextView) slabs.getChildAt(0).findViewById(R.id.tvPromoSlabDesc)).getText().toString();
        assertEquals(true, text.contains("CS") && text.contains("EA"));
    }

    /**
     * A promotion banner's details (plan 9, quick buy, as OrderHomeBannerClickListener opens them):
     * its qualification group 3 holds Biscuit and Tea, which the qualifying products list.
     */
    @Test
    public void promotionDetailsListTheQualifyingProducts() throws Exception {
        // QualificationGroup 3 ties plan 9 to the RtProductGroup rows with GroupNumber 3.
        database.db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionCode, PromotionTypeCode, RangeBasis,"
                + " QualificationGroup) VALUES (9, 'P9', 1, 1, 3)");
        database.db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemPrice, Numerator, Denominator, IsBUOM,"
                + " ItemTypeCode, IsActive, MobileStatus) VALUES (7, 'A7', 'Biscuit', 12.5, 1, 1, 1, 1, 1, 1), (8, 'A8', 'Tea', 4, 1, 1, 1, 1, 1, 1),"
                + " (6, 'A6', 'Soap', 2, 1, 1, 1, 1, 1, 1)");
        // Soap sits in group 4 so that it must not show among plan 9's qualifying products.
        database.db.execSQL("INSERT INTO RtProductGroup (GroupNumber, ItemNumber, QualificationQuantity) VALUES (3, 7, 2), (3, 8, 1), (4, 6, 1)");
        CustomerPromotionDetailsActivity details = Robolectric.buildActivity(CustomerPromotionDetailsActivity.class,
                new android.content.Intent().putExtra("com.evdenor.xnappsalesng.intentdata.PromoPlanNumber", 9)
                        .putExtra("com.evdenor.xnappsalesng.intentdata.LoadQuickBuy", true)).setup().get();
        String products = "";
        for (app.model2.QualificationItem product : details.qualificationItems) {
            // qualificationQty prints as 2.0, so the expected string depends on it being a
            // floating-point field.
            products += product.itemDescription + " " + product.qualificationQty + ";";
        }
        assertEquals("Biscuit 2.0;Tea 1.0;", products);
        // The looper is idled before the fragment's view is read, so its list has been built.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = details.qualificationFragment.getView().findViewById(R.id.rvOrderHomeDefault);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
