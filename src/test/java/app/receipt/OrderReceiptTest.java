/*
 * Fills the in-memory database with one saved order: its header, detail lines, products, customer
 * and HSN codes. It then prints that order and checks the text left pending on the line printer,
 * line by line and column by column. Static route, salesman and printer fields are set for each
 * test and cleared afterwards, so no test sees another's state.
 */
package app.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.constants.TransactionTypes;
import app.promotion.RouteRepository;
import app.sales.CustomerQueries;
import app.sales.AppDatabaseRule;
import com.evdenor.xnappsalesng.activities.MessageActivity;

/**
 * The print button of a saved order (TransactionItemListener.onPrintClick) prints through
 * DatabaseQueries.printDocument: ReceiptBuilder's 48-column receipt of the order's header, lines
 * and customer, handed to the line printer. No printer is paired here, so the test stops at the
 * text the printer gets.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderReceiptTest {

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // Cleared first so that any printer text read later was produced inside this test.
        resetStatics();
        RouteRepository.routeKey = 5;
        CustomerQueries.salesmanName = "Ravi Kumar";
        db = database.db;
        // Route 5, visit 3, transaction 9 are the keys printDocument is called with; the due
        // amount 34 equals the printed total.
        db.execSQL("INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, CustomerID, DocumentNumber,"
                + " DocumentPrefix, TransactionDateTime, BalanceDueAmount, DivisionID, NetOffAmount, PaymentType,"
                + " TotalQuantity, TotalTaxes)"
                + " VALUES (5, 3, 9, 77, 41, 'ORD', '2026-12-16', 34, 1, 0, 0, 5, 1)");
        // Per unit: price 10, promotion 1, excise 0.5; a second line without either; a line of another visit.
        db.execSQL("INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber,"
                + " ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit, ItemTotalPromotion,"
                + " ItemExciseTax, IsFreeGood, ItemTaxAmount1, DisplayItemQuantity)"
                + " VALUES (5, 3, 9, 1, 100, 2, 0, 8, 10, 0, 1, 0.5, 0, 0, '2'),"
                + " (5, 3, 9, 1, 200, 3, 0, 4, 5, 0, 0, 0, 0, 0, '3'), (5, 4, 9, 1, 200, 7, 0, 4, 5, 0, 0, 0, 0, 0, '7')");
        // ShortDescription is the printed item name and MRP the printed rate, so "Biscuit 100g"
        // shows 12.00 and "Tea" shows 6.00.
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA,"
                + " ShortDescription, UnitsOfMeasure, MRP, TaxID, HSNID, EANNumber, Conversion1, TaxGroupCode)"
                + " VALUES (100, 'A100', 'Biscuit', '', 'Biscuit 100g', 'EA', 12, 1, 1, '', 1, 'G5'),"
                + " (200, 'B200', 'Tea', '', 'Tea', 'EA', 6, 1, 2, '', 1, 'G5')");
        db.execSQL("INSERT INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerNameA, GSTNumber,"
                + " Address1, Address2, Address3, Phone, ContactPerson, PaymentType)"
                + " VALUES (77, 'C077', 'Sri Lakshmi General Stores and Provisions Wholesale',"
                + " '', '29XYZ', '12 Market Road', 'Near Bus Stand', '', '', '', 0)");
        // HSNID 1 and 2 on the products resolve to the codes printed on each item's second line.
        db.execSQL("INSERT INTO RtHSNMaster (HSNID, HSNCode) VALUES (1, '1905'), (2, '0902')");
    }

    @After
    public void tearDown() {
        resetStatics();
    }

    private static void resetStatics() {
        RouteRepository.routeKey = 0;
        CustomerQueries.salesmanName = null;
        DatabaseQueries.bluetoothPrinter = null;
    }

    /**
     * Line 1: 2 x 10 = 20, discount 2 x 1 = 2, tax 2 x 0.5 = 1, net 20 - 2 + 1 = 19; line 2: 3 x 5
     * = 15 net. Total 34, the invoice value rounded to whole rupees 34. The other visit's line is
     * not printed; the customer line wraps at a space within 48 columns.
     */
    @Test
    public void printingAnOrderHandsItsReceiptToThePrinter() {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).get();

        // Visit 3 and transaction 9 pick the two lines of this order, so the visit-4 line of
        // quantity 7 is left out.
        new DatabaseQueries().printDocument(TransactionTypes.order, 3, 9, "ORD-41", activity);

        String receipt = DatabaseQueries.bluetoothPrinter.pendingText;
        // A limit of -1 keeps trailing empty strings, so the final empty piece after the last CRLF
        // is width-checked too.
        List<String> lines = Arrays.asList(receipt.split("\r\n", -1));
        // 17 characters of number, 11 spaces, 14 of date and 6 spaces make exactly 48. The number
        // carries no hyphen although "ORD-41" was passed in.
        assertTrue(receipt, lines.contains("ORDER NO:   ORD41" + pad(11) + "Dt: 2026-12-16" + pad(6)));
        // The first customer line is 47 characters; adding " Provisions" would pass 48, so the
        // break falls at that space.
        assertTrue(receipt, receipt.contains("Customer: C077 - Sri Lakshmi General Stores and\r\n"
                + "Provisions Wholesale\r\nAddress: 12 Market Road,Near Bus Stand\r\n"));
        assertTrue(receipt, lines.contains("GST No : 29XYZ" + pad(31)));
        // Each item takes three lines. The first is 12+1+8+1+8+1+8+1+8 = 48 wide, the second holds
        // HSN and discount in 12+1+8+1+3+1+13+1+8 = 48, and the third right-aligns the tax to
        // column 39.
        String item = "%-12s %8s %8s %8s %8s\r\n%-12s %8s %3s %13s %8s\r\n%26s%13s\r\n";
        // The total row is 24 spaces plus a 24-character label and amount, filling 48 columns.
        assertTrue(receipt, receipt.contains(
                String.format(item, "Biscuit 100g", "2.0", "12.00", "20.00", "19.00", "1905", "", "", "2.00", "", "", "1.00")
                + String.format(item, "Tea", "3.0", "6.00", "15.00", "15.00", "0902", "", "", "0.00", "", "", "0.00")
                + "------------------------------------------------\r\n"
                + pad(24) + "Total Amt :        34.00\r\n"));
        assertTrue(receipt, lines.contains("Total Savings: 2.00" + pad(29)));
        // The 39-character text plus 9 spaces fills all 48 columns.
        assertTrue(receipt, lines.contains("Total Invoice Value (In Rupees) : 34.00" + pad(9)));
        for (String line : lines) {
            assertTrue(line, line.length() <= 48);
        }
    }

    /** A 94-character customer line whose first break comes early takes a third line, none over 48. */
    @Test
    public void longCustomerLineWrapsWithinTheReceiptWidth() {
        db.execSQL("UPDATE RtCustomer SET CustomerName = 'Sri Lakshmi General Supermarkets and Wholesale Provisions Stores of Bangalore'");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).get();

        new DatabaseQueries().printDocument(TransactionTypes.order, 3, 9, "ORD-41", activity);

        String receipt = DatabaseQueries.bluetoothPrinter.pendingText;
        // "Customer: C077 - Sri Lakshmi General" is 36 characters; " Supermarkets" would make 49,
        // so the break comes early. The second line reaches 47, which leaves "Bangalore" for a
        // third.
        assertTrue(receipt, receipt.contains("Customer: C077 - Sri Lakshmi General\r\n"
                + "Supermarkets and Wholesale Provisions Stores of\r\nBangalore\r\n"));
    }

    private static String pad(int spaces) {
        // A width-only %s over the empty string yields exactly that many spaces.
        return String.format("%" + spaces + "s", "");
    }
}
