package app.db2;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.model2.TransactionItem;
import app.promotion.RouteRepository;
import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;
import app.sales.AppDatabaseRule;
import app.sales.VisitSession;

/**
 * An order and a return are both saved as RtCstTrnHeader of type 1; the return has a negative
 * BalanceDueAmount and lines of type 2 (return) and 3 (damage). The lists must tell them apart.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionListsTest {

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        db = database.db;
        db.execSQL("INSERT INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerNameA)"
                + " VALUES (5, 'C5', 'Shop', NULL)");
        CustomerRepository.customerId = 5;
        RouteRepository.routeKey = 3;
        VisitSession.visitKey = 9;
        // The headers as saveOrderHeader writes them (type 1 for both); the return is saved later.
        db.execSQL("INSERT INTO RtCstTrnHeader (TransactionKey, RouteKey, VisitKey, TransactionType,"
                + " DocumentPrefix, DocumentNumber, CustomerID, TransactionDateTime, TotalQuantity,"
                + " TotalDebitSales, TotalCreditSales, BalanceDueAmount, VoidIndicator)"
                + " VALUES (10, 3, 9, 1, 'ORD', 41, 5, '2026-01-05 10:00:00', 2, 24.5, 0, 24.5, 0),"
                + " (11, 3, 9, 1, 'ORD', 42, 5, '2026-01-05 10:05:00', 4, 0, 6, -6, 0)");
        DbOrderTransaction.saveOrderDetails(10, null, lines(7, 2, 1));
        DbOrderTransaction.saveOrderItems(11, null, lines(8, 1, 2, 9, 3, 3));
    }

    @After
    public void tearDown() {
        CustomerRepository.customerId = 0;
        RouteRepository.routeKey = 0;
        VisitSession.visitKey = 0;
    }

    /** The returns report lists only key 11; the order report and the last-order header only key 10. */
    @Test
    public void reportsListOrdersAndReturnsApart() {
        assertEquals("[11]", rows(DbCommon.getTransReturnsReports(), 1));
        assertEquals("[10]", rows(DbCommon.getOrderReportCursor(-1), 1));
        assertEquals("[10]", rows(DbOrderTransaction.getOrderHistoryHeader(5, null, false), 1));
    }

    /** Copying the last order takes item 7 x2; copying returns takes item 8 x1 as return, 9 x3 as damage. */
    @Test
    public void cartCopiesTakeTheOrderAndTheReturnLines() {
        DbOrderTransaction.copyAllSalesOrders(null, null);
        DbOrderTransaction.copyAllReturnOrders(null);

        assertEquals("[7|2]", rows(db.rawQuery("SELECT ItemNumber, CAST(ItemQuantity AS INTEGER) FROM RtHeldOrder", null), 2));
        assertEquals("[8|1|2, 9|3|3]", rows(db.rawQuery("SELECT ItemNumber, CAST(ItemQuantity AS INTEGER), TransactionType"
                + " FROM RtHeldReturn ORDER BY ItemNumber", null), 3));
    }

    /** Lines given as item, quantity, line type, item, ... */
    private static ArrayList<TransactionItem> lines(int... values) {
        ArrayList<TransactionItem> lines = new ArrayList<>();
        for (int i = 0; i < values.length; i += 3) {
            TransactionItem line = new TransactionItem();
            line.pageNumber = values[i];
            line.heading = values[i + 1];
            line.category = values[i + 2];
            lines.add(line);
        }
        return lines;
    }

    /** The rows' first columns; a header's first is its TransactionKey. */
    private static String rows(Cursor cursor, int columns) {
        ArrayList<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            String row = cursor.getString(Math.max(cursor.getColumnIndex("TransactionKey"), 0));
            for (int i = 1; i < columns; i++) {
                row += "|" + cursor.getString(i);
            }
            rows.add(row);
        }
        cursor.close();
        return rows.toString();
    }
}
