/*
 * Checks the order-taking tax arithmetic against a three-row tax master and one product, seeded
 * per test in the rule's database. The code under test is OrderCalculator.calculateTaxAmount on
 * the header base less the header discount, app.sales.TaxCalculator.calculateTax driven by the
 * customer's taxId flag string, the item-level calculateAllTaxes of this package's TaxCalculator,
 * and the product rate from getItemTaxTotal. Results are read from OrderCalculator's static totals
 * and its appliedPromos list, and from fields of the TransactionItem placed in SyncState's
 * orderLines. setUp and tearDown both call resetStatics, since those statics outlive a test and
 * would carry one test's taxes, lines and flags into the next.
 */
package app.promotion;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model2.AppliedTax;
import app.model2.TransactionItem;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerSalesStats;
import app.sales.RouteSettings;
import app.sales.AppDatabaseRule;
import app.util.SyncState;

/**
 * The tax rules order taking rests on: the outlet (header) tax of app.sales.TaxCalculator that
 * OrderCalculator.calculateTaxAmount applies to the order total, the item taxes of
 * calculateAllTaxes, and the product tax rate that free goods use. Tax master: 1 = 5%, 2 = 10%
 * on the previous taxes too, 3 = 4% of TaxType 5 that unregistered outlets skip.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxCalculatorTest {

    /**
     * Supplies the database that the tax master and product rows go into; setUp reads db from it.
     */
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // Runs before the inserts and flags below, so leftovers from an earlier test cannot change
        // the first calculation.
        resetStatics();
        db = database.db;
        // Tax 2 has IncludePreviousTax set, so it is charged on the amount plus the taxes worked
        // before it. Tax 3 has TaxType 5 and ApplyTaxIfOutletNotTaxRegsitered 1.
        db.execSQL("INSERT INTO RtTAXMaster (TaxID, TaxDescription, TaxPercentage, FixedAmount, IncludePreviousTax,"
                + " ApplyTaxOn, TaxType, TaxOnFreeGoods, ApplyTaxIfOutletNotTaxRegsitered)"
                + " VALUES (1, 'VAT', 5, 0, 0, 0, 0, 0, 0),"
                + " (2, 'Levy', 10, 0, 1, 0, 0, 0, 0), (3, 'Cess', 4, 0, 0, 0, 5, 0, 1)");
        // Product 7 carries taxes 1 and 3 in its two tax columns.
        db.execSQL("INSERT INTO RtProduct (ItemNumber, TaxID, TaxID1) VALUES (7, 1, 3)");
        // The customer is taxable and param220 is on;
        // flagsChooseTheTaxesAndUntaxedCustomersPayNone shows that turning either to 0 gives no
        // tax.
        CustomerRepository.isTaxable = 1;
        RouteSettings.param220 = 1;
    }

    @After
    public void tearDown() {
        resetStatics();
    }

    private static void resetStatics() {
        OrderCalculator.resetTotals();
        SyncState.getInstance().orderLines.clear();
        CustomerRepository.taxId = "";
        CustomerRepository.isTaxable = 0;
        RouteSettings.param220 = 0;
        AppConfig.taxMode = 0;
        AppConfig.disableTax = 0;
        AppConfig.roundingMode = 0;
        AppConfig.taxableAmountMode = 0;
        CustomerSalesStats.gstRegistrationType = 0;
    }

    /**
     * Reads the AppliedTax row at index from OrderCalculator.appliedPromos, which the tax calls
     * fill in the order the taxes are worked.
     */
    private static void assertApplied(int index, int taxId, double taxable, double tax) {
        AppliedTax row = OrderCalculator.appliedPromos.get(index);
        assertEquals(taxId, row.taxId);
        assertEquals(taxable, row.taxableAmount, 1e-9);
        assertEquals(tax, row.taxAmount, 1e-9);
    }

    /** Taxable 120 - 20 = 100; flags "11": 5% of 100 = 5, then 10% of 105 = 10.5; tax 3 lies past the flags. */
    @Test
    public void orderTaxCompoundsAnIncludingTaxOnTheEarlierOne() {
        // One flag per tax, in master order: "11" turns on taxes 1 and 2, and tax 3 has no flag.
        CustomerRepository.taxId = "11";
        OrderCalculator.headerDiscountBase = 120.0;
        OrderCalculator.headerDiscountAmount = 20.0;

        OrderCalculator.calculateTaxAmount(false);

        assertEquals(15.5, OrderCalculator.totalTaxAmount, 1e-9);
        assertEquals(2, OrderCalculator.appliedPromos.size());
        assertApplied(0, 1, 100.0, 5.0);
        assertApplied(1, 2, 105.0, 10.5);
    }

    /** "011" on 100: 10% (nothing earlier to include) + 4% = 14; each exit gives 0. */
    @Test
    public void flagsChooseTheTaxesAndUntaxedCustomersPayNone() {
        app.sales.TaxCalculator calculator = new app.sales.TaxCalculator();
        CustomerRepository.taxId = "011";
        // With "011", tax 2 is the first tax applied, so including previous taxes adds nothing: 10
        // + 4 = 14.
        assertEquals(14.0, calculator.calculateTax(100.0), 1e-9);

        // Each call below turns off one condition and expects 0: no flag set, customer not
        // taxable, param220 off, or taxMode 2.
        CustomerRepository.taxId = "00000";
        assertEquals(0.0, calculator.calculateTax(100.0), 0.0);
        CustomerRepository.taxId = "1";
        CustomerRepository.isTaxable = 0;
        assertEquals(0.0, calculator.calculateTax(100.0), 0.0);
        CustomerRepository.isTaxable = 1;
        RouteSettings.param220 = 0;
        assertEquals(0.0, calculator.calculateTax(100.0), 0.0);
        RouteSettings.param220 = 1;
        AppConfig.taxMode = 2;
        assertEquals(0.0, calculator.calculateTax(100.0), 0.0);
        // The count is still 2, so the four zero-tax calls add no rows.
        assertEquals(2, OrderCalculator.appliedPromos.size());
    }

    /**
     * Price 100 less discount 10 = 90 taxable: 5% = 4.5, then 10% of 94.5 = 9.45; area 13.95,
     * order tax 13.95 * 2 = 27.9, lineTotal (100 - 10 + 13.95) * 2 = 207.9.
     */
    @Test
    public void itemTaxesChainInIncludePreviousTaxOrder() {
        // Product 7 goes in pageNumber. zoomLevel 100 and windHint 10 give the 90 taxable, and
        // heading and height at 2 give the factor of 2 in the order tax and lineTotal.
        TransactionItem item = new TransactionItem();
        item.summary = "P7";
        item.pageNumber = 7;
        item.index = 1;
        item.anchor = 2;
        item.zoomLevel = 100.0;
        item.windHint = 10.0;
        item.heading = 2.0;
        item.height = 2.0;
        SyncState.getInstance().orderLines.add(item);
        TaxCalculator calculator = new TaxCalculator();

        // The returned order tax is the line's tax in area times 2.
        assertEquals(27.9, calculator.calculateAllTaxes(), 1e-9);

        assertEquals(13.95, item.area, 1e-9);
        // ratio holds 9.45, which is tax 2's amount on its own.
        assertEquals(9.45, item.ratio, 1e-9);
        assertEquals(207.9, item.lineTotal, 1e-9);
        assertEquals(2, OrderCalculator.appliedPromos.size());
        assertApplied(0, 1, 90.0, 4.5);
        assertApplied(1, 2, 94.5, 9.45);
    }

    /** Run again on the same order, as each header recalculation does: 5 + 10.5 = 15.5 again, not added on. */
    @Test
    public void itemTaxIsWorkedOutAfreshOnASecondRun() {
        // One unit with no discount: taxable 100, so each run gives 5 + 10.5.
        TransactionItem item = new TransactionItem();
        item.pageNumber = 7;
        item.index = 1;
        item.anchor = 2;
        item.zoomLevel = 100.0;
        item.heading = 1.0;
        SyncState.getInstance().orderLines.add(item);
        TaxCalculator calculator = new TaxCalculator();
        calculator.calculateAllTaxes();

        // The second call must rebuild area rather than add to it; a carried total would give 31.
        calculator.calculateAllTaxes();

        assertEquals(15.5, item.area, 1e-9);
    }

    /** Product 7 has taxes 1 and 3: 5 + 4 = 9, or 5 when tax 3 (TaxType 5) is skipped; unknown: 0. */
    @Test
    public void productTaxRateSkipsTaxType5ForUnregisteredOutlets() {
        assertEquals(9.0, TaxCalculator.getItemTaxTotal(7), 1e-9);
        // Type 1 drops tax 3, which has TaxType 5, leaving only tax 1's 5.
        CustomerSalesStats.gstRegistrationType = 1;
        assertEquals(5.0, TaxCalculator.getItemTaxTotal(7), 1e-9);
        assertEquals(0.0, TaxCalculator.getItemTaxTotal(99), 0.0);
    }
}
