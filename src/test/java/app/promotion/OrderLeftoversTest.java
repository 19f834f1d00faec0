package app.promotion;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.evdenor.xnappsalesng.activities.CollectionsActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.AppDatabaseRule;
import app.sales.CollectionsDb;
import app.sales.CustomerState;
import app.sales.DivisionSettings;

/** Order-area jobs mended after the order screens: the customer home's overdue invoices. */
@RunWith(RobolectricTestRunner.class)
public class OrderLeftoversTest {
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    @After
    public void tearDown() {
        CollectionsDb.queryType = 0;
        CollectionsActivity.overdueOnly = false;
        CustomerState.customerId = DivisionSettings.divisionId = DivisionSettings.creditDays = 0;
    }

    /**
     * The customer home's overdue block (query 3, as CustomerHomeFragment sets it) with 30 credit
     * days: of two invoices past their due date, the one of 40 days ago is overdue, the one of 10
     * days ago is not yet.
     */
    @Test
    public void overdueInvoicesAreThoseOlderThanTheCreditDays() throws Exception {
        database.createServerTables();
        database.db.execSQL("INSERT INTO RtPendingInvoice (CustomerID, DivisionID, InvoiceNumber, InvoicePrefix, InvoiceDate,"
                + " DueDate, TotalInvoiceAmount, BalanceAmount) VALUES (5, 1, 41, 'INV', date('now', '-40 day'), '2000-01-01', 80, 80),"
                + " (5, 1, 42, 'INV', date('now', '-10 day'), '2000-01-01', 60, 60)");
        CustomerState.customerId = 5;
        DivisionSettings.divisionId = 1;
        DivisionSettings.creditDays = 30;
        CollectionsDb.queryType = 3;
        CollectionsActivity.overdueOnly = true;
        try (Cursor invoices = CollectionsDb.getPendingInvoices(5)) {
            assertEquals(1, invoices.getCount());
            invoices.moveToFirst();
            assertEquals(41, invoices.getInt(invoices.getColumnIndexOrThrow("InvoiceNumber")));
        }
    }
}
