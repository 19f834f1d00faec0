package app.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.AppState;
import com.evdenor.xnappsalesng.activities.InvoiceReferenceDetailsActivity;
import com.evdenor.xnappsalesng.activities.ReturnDamageActivity;
import com.evdenor.xnappsalesng.activities.ReturnDamageSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.customer.CustomerInfo;
import app.model2.JobRecord2;
import app.order.OrderCounter;
import app.promotion.OrderCalculator;
import app.promotion.RouteRepository;
import app.sales.AppDatabaseRule;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.OrderEntryTest;
import app.sales.RouteSettings;
import app.sales.VisitSession;
import app.util.SyncState;

/**
 * Return entry from the visit: the return screen lists the products (SalesQueries.routeProductQuery
 * through ApprovalRepository.queryReturnItems), a quantity typed on the keypad and a reason picked
 * go into the held return, and the return summary saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnEntryTest {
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
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, UnitsOfMeasure, ItemPrice, DefaultDebitPrice,"
                + " DefaultCreditPrice, DefaultDamagePrice, IsBUOM, Numerator, Denominator, SequenceNumber, MobileStatus,"
                + " ItemTypeCode) VALUES (1, 'SOAP', 'Soap', 'PC', 3, 3, 2, NULL, 1, 1, 1, 1, 1, 1),"
                + " (2, 'TEA', 'Tea', 'PC', 3, 3, 2, 1.5, 1, 1, 1, 2, 1, 1)");
        db.execSQL("INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description)"
                + " VALUES (8, 'D1', 'Damaged'), (51, 'R9', 'Recall')");
        db.execSQL("INSERT INTO RtDocuments (DocumentName, DocumentNumber, DocumentPrefix, TransmitIndicator)"
                + " VALUES ('OrderPrefix', 41, 'ORD', 0)");
        CustomerRepository.customerId = 5;
        RouteRepository.routeKey = 3;
        RouteRepository.routeType = 4;
        CustomerInfo customer = new CustomerInfo();
        customer.customerId = 5;
        customer.visitStatus = 1;
        state.customer = customer;
        JobRecord2 visited = new JobRecord2();
        visited.customerId = 5;
        visited.visitFlag = 2;
        state.requestQueue = visited;
        AppState.FieldConstants = visited;
        CustomerVisitDb.visitKey = 9;
        CustomerVisitDb.visitStatus = 1;
        VisitSession.visitKey = 9;
        OrderCounter.initialize();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        state.customer = null;
        state.requestQueue = null;
        AppState.FieldConstants = null;
        CustomerRepository.customerId = 0;
        RouteRepository.routeKey = RouteRepository.routeType = 0;
        RouteSettings.param359 = RouteSettings.param357 = 0;
        CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = 0;
        VisitSession.visitKey = 0;
        OrderCalculator.resetTotals();
        OrderCounter.counter = OrderCounter.orderCount = 0;
        OrderCounter.orderPrefix = "";
    }

    /**
     * Soap 4 and Tea 2 typed on the keypad, each with reason D1 (Damaged, type 8), go into the held
     * return; Done opens the summary, whose Done saves them as damage lines (type 3) at the damage
     * prices 3 (Soap's debit price, it has none) and 1.50: quantity -6, damage 15, balance -15,
     * number 42 of two lines; the held return is emptied.
     */
    @Test
    public void twoReturnLinesTypedAreSaved() {
        ReturnDamageActivity screen = Robolectric.buildActivity(ReturnDamageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rvReturnDamage);
        for (int row = 0; row < 2; row++) {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 3000);
            long t = SystemClock.uptimeMillis();
            list.getChildAt(row).findViewById(R.id.etQuantity)
                    .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            screen.findViewById(row == 0 ? R.id.btnKeyPad4 : R.id.btnKeyPad2).performClick();
            screen.findViewById(R.id.btnKeyPadOk).performClick();
            ((Spinner) list.getChildAt(row).findViewById(R.id.selectReasonSpinner)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertRow(new double[]{2, 6}, "SELECT COUNT(*), SUM(ItemQuantity) FROM RtHeldReturn WHERE ReasonCode = 'D1'");

        screen.findViewById(R.id.fabBtn).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        ReturnDamageSummaryActivity summary = Robolectric.buildActivity(ReturnDamageSummaryActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        summary.findViewById(R.id.fabBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertRow(new double[]{1, 42, -6, 15, -15, 2}, "SELECT COUNT(*), DocumentNumber, TotalQuantity, TotalOtherItems,"
                + " BalanceDueAmount, TotalLines FROM RtCstTrnHeader WHERE CustomerID = 5");
        assertRow(new double[]{2, 3, 15}, "SELECT COUNT(*), MAX(TransactionType), SUM(ItemQuantity * ItemPrice) FROM RtCstTrnDetail");
        assertRow(new double[]{0}, "SELECT COUNT(*) FROM RtHeldReturn");
        assertTrue(summary.isFinishing());
    }

    /**
     * With an invoice per return line (param359 1): 4 Soap typed, the row's return button lists
     * the customer's invoices holding Soap (after the "Others" row); INV-7's line 3 chosen
     * replaces the line waiting for its invoice, and the saved return records it against INV-7.
     */
    @Test
    public void invoiceReferencedReturnLineChosenAndSaved() {
        RouteSettings.param359 = 1;
        RouteSettings.param357 = 3;
        db.execSQL("INSERT INTO xdSalesHeader (InternalDocumentNo, CustomerID, DocumentDate, DocumentNumber,"
                + " DocumentAmount) VALUES (70, 5, '2026-12-01', 'INV-7', 28)");
        db.execSQL("INSERT INTO xdSalesDetail (SalesLineID, InternalDocumentNo, DocumentNumber, ItemNumber, ItemCode,"
                + " ItemQuantity, ItemPrice, IsFreeGood, ItemExciseTax, ItemTotalPromotion, ReturnedQuantity, SequenceNumber)"
                + " VALUES (3, 70, 'INV-7', 1, 'SOAP', 10, 2.8, 0, 0, 0, 0, 1)");
        ReturnDamageActivity screen = Robolectric.buildActivity(ReturnDamageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rvReturnDamage);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        long t = SystemClock.uptimeMillis();
        list.getChildAt(0).findViewById(R.id.etQuantity)
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        screen.findViewById(R.id.btnKeyPad4).performClick();
        screen.findViewById(R.id.btnKeyPadOk).performClick();
        ((Spinner) list.getChildAt(0).findViewById(R.id.selectReasonSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.getChildAt(0).findViewById(R.id.btnReturn).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        InvoiceReferenceDetailsActivity invoices = Robolectric.buildActivity(InvoiceReferenceDetailsActivity.class, ask).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = invoices.findViewById(R.id.rvReturnInvoiceReference);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        rows.getChildAt(1).findViewById(R.id.rlLayout).performClick();
        assertRow(new double[]{1, 4, 3}, "SELECT COUNT(*), ItemQuantity, SalesLineID FROM RtHeldReturn WHERE DocumentNumber = 'INV-7'");
        assertTrue(invoices.isFinishing());

        shadowOf(screen).receiveResult(ask, 5, new Intent());
        screen.findViewById(R.id.fabBtn).performClick();
        ReturnDamageSummaryActivity summary = Robolectric.buildActivity(ReturnDamageSummaryActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        summary.findViewById(R.id.fabBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertRow(new double[]{1, 1, 4}, "SELECT COUNT(*), ItemNumber, ItemQuantity FROM RtReturnExchange"
                + " WHERE SalesDocumentNo = 'INV-7'");
        assertRow(new double[]{-12, 0}, "SELECT BalanceDueAmount, (SELECT COUNT(*) FROM RtHeldReturn) FROM RtCstTrnHeader");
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
