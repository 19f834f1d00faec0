package app.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.CashCollectionActivity;
import com.evdenor.xnappsalesng.activities.ChequeCollectionActivity;
import com.evdenor.xnappsalesng.activities.CollectionSummaryActivity;
import com.evdenor.xnappsalesng.activities.CollectionsActivity;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.TransactionReportsActivity;
import com.evdenor.xnappsalesng.khz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.fragments.ChequeCollectionFragment;
import app.fragments.CustomerHomeFragment;
import app.promotion.RouteRepository;
import app.sales.CustomerVisitDb;
import app.sync.LoggedInApp;
import app.visit.CustomerVisitTest;
import stubs.backend.BackendServer;

/**
 * A collection from the visit's Collection panel, from the app's start (login, first sync, the route
 * home's customer list, Start visit at customer 5): CollectionsActivity lists the customer's open
 * invoices 1001 (300.00 open) and 1002 (400.00 open of 500.00); invoice 1001 is ticked, cash
 * 100.00 is typed on the cash screen's keypad and a 150.00 cheque entered on the cheque screen;
 * the summary lists the cheque under its number, its Done and Yes save it; today's transactions
 * count each payment under its own total, and the print button of its row prints its receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionFlowTest {

    private LoggedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new LoggedInApp();
        CustomerVisitTest.serveVisitOfCustomer5(app);
        BackendServer.Table customers = app.server.tables.get("RtCustomer");
        customers.rows.get(0)[Arrays.asList(customers.columns).indexOf("PaymentType")] = 1; // the summary then has a cheque tab
        String invoice = "CustomerID,DivisionID,InvoicePrefix,InvoiceNumber,InvoiceDate,TotalInvoiceAmount,BalanceAmount,PaidAmount,"
                + "TransmitIndicator,LoyaltyPoints,DocumentType,DueDate,RouteNumber";
        app.server.tables.get("RtPendingInvoice").add(invoice, 5, 1, "INV", 1001, "2026-11-02", 300, 300, 0, 1, 0, 0, "", 31)
                .add(invoice, 5, 1, "INV", 1002, "2026-11-09", 500, 400, 100, 1, 0, 0, "", 31)
                .add(invoice, 6, 1, "INV", 1003, "2026-11-09", 200, 200, 0, 1, 0, 0, "", 31);
        app.server.tables.get("RtListSelection").add("ListIDCode,Description,ListTypeCode", 5, "City Bank", 28)
                .add("ListIDCode,Description,ListTypeCode", 6, "Main Branch", 29);
        app.server.tables.get("RtDocuments").add("DocumentName,DocumentNumber,DocumentPrefix,TransmitIndicator", "ARPrefix", 7, "AR", 0);
        app.login();
    }

    @After
    public void tearDown() {
        CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
        CollectionsActivity.invoices = null;
        CollectionsActivity.payments = null;
        DatabaseQueries.printer = null;
        CollectionSummaryActivity.cashTotalView = CollectionSummaryActivity.chequeTotalView = null;
        app.stop();
    }

    /**
     * Saved: receipt AR-8 for 250.00, one RtCCD row per payment, an RtARDetail row for 1001 with
     * 250.00, and 1001 set to balance 50 / paid 250, to be sent up again (1002, 1003 untouched).
     * Printed from today's transactions: the collection form with both payments, the invoice's
     * amount open before, paid and unpaid, and the total in words. Its Collection tab: the two
     * payments, cash 100.00, cheque 150.00, total 250.00.
     */
    @Test
    public void cashAndChequeCollectedAgainstTheInvoicesAndPrinted() {
        CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);
        home.findViewById(R.id.menu_collection).performClick();
        CollectionsActivity collections = start(home, CollectionsActivity.class);
        RecyclerView rows = collections.findViewById(R.id.rvCollection);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.llRoot).performClick();

        collections.onToolbarMenuItemSelected(44);
        CashCollectionActivity cash = start(collections, CashCollectionActivity.class);
        for (int key : new int[]{R.id.btnKeyPad1, R.id.btnKeyPad0, R.id.btnKeyPad0}) {
            cash.findViewById(key).performClick();
        }
        cash.findViewById(R.id.fabBtn).performClick();
        yes();
        returnTo(collections, cash);

        collections.onToolbarMenuItemSelected(45);
        ChequeCollectionActivity cheque = start(collections, ChequeCollectionActivity.class);
        ((EditText) cheque.findViewById(R.id.etAmountData)).setText("150");
        ((EditText) cheque.findViewById(R.id.etChequeNoData)).setText("445566");
        cheque.findViewById(R.id.btnDate).performClick();
        yes(); // today's date
        cheque.findViewById(R.id.fabBtn).performClick();
        yes();
        returnTo(collections, cheque);

        collections.findViewById(R.id.fabBtn).performClick();
        yes();
        CollectionSummaryActivity summary = start(collections, CollectionSummaryActivity.class);
        summary.tabPager.setCurrentItem(CollectionSummaryActivity.secondTabIndex); // the cheque tab
        ShadowLooper.idleMainLooper();
        RecyclerView cheques = ((ChequeCollectionFragment) summary.getSupportFragmentManager().getFragments()
                .get(CollectionSummaryActivity.secondTabIndex)).chequeList;
        cheques.measure(0, 0);
        cheques.layout(0, 0, 480, 800);
        assertEquals("445566", ((TextView) cheques.getChildAt(0).findViewById(R.id.tvChequeNo)).getText().toString());
        summary.findViewById(R.id.fabBtn).performClick();
        yes();

        assertEquals("1|3|AR|8|250|1", row("SELECT VisitKey, TransactionType, DocumentPrefix, DocumentNumber,"
                + " BalanceDueAmount, PaymentType FROM RtCstTrnHeader"));
        assertEquals("1:100.0:D,2:150.0:C:445566:City Bank", row("SELECT GROUP_CONCAT(TypeCode || ':' ||"
                + " Amount || ':' || PaymentIndicator || CASE TypeCode WHEN 2 THEN ':' || CheckNumber"
                + " || ':' || BankDetails ELSE '' END) FROM (SELECT * FROM RtCCD ORDER BY CCDID)"));
        assertEquals("1001:250.0", row("SELECT GROUP_CONCAT(InvoiceNumber || ':' || AmountPaid) FROM"
                + " (SELECT * FROM RtARDetail WHERE TransactionKey = 1 ORDER BY InvoiceNumber)"));
        assertEquals("1001:50.0:250.0:0,1002:400.0:100.0:1,1003:200.0:0.0:1", row("SELECT GROUP_CONCAT(InvoiceNumber"
                + " || ':' || BalanceAmount || ':' || PaidAmount || ':' || TransmitIndicator) FROM"
                + " (SELECT * FROM RtPendingInvoice ORDER BY InvoiceNumber)"));

        // The drawer's today's transactions: the collection is a row of the invoices and
        // collections tab, and its print button hands the collection receipt to the printer; the
        // Collection tab lists each payment and counts it under its own total.
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_todays_transaction, 0);
        Intent today = shadowOf(home).getNextStartedActivity();
        TransactionReportsActivity reports = Robolectric.buildActivity(TransactionReportsActivity.class, today).setup().get();
        reports.viewPager.setCurrentItem(TransactionReportsActivity.fourthTabIndex);
        ShadowLooper.idleMainLooper();
        RecyclerView list = ((CustomerHomeFragment) reports.getSupportFragmentManager().getFragments()
                .get(TransactionReportsActivity.fourthTabIndex)).recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.btnPrint).performClick();
        String receipt = DatabaseQueries.printer.pendingText;
        assertTrue(receipt, receipt.contains("CUSTOMER: C5 - Alpha Stores"));
        assertTrue(receipt, receipt.contains("RECEIPT NO: AR-8 "));
        assertTrue(receipt, receipt.contains("\r\nCASH" + " ".repeat(32) + "100\r\n"));
        assertTrue(receipt, receipt.contains("\r\nCUR CHQ  445566"));
        assertTrue(receipt, receipt.contains("150  City Bank"));
        assertTrue(receipt, receipt.contains("Received with thanks the sum of  250 "));
        assertTrue(receipt, receipt.contains("\r\n1001" + " ".repeat(10) + "02/11/20" + " ".repeat(11) + "300" + " ".repeat(7)
                + "250" + " ".repeat(7) + "50\r\n"));
        assertTrue(receipt, receipt.contains("Total: TWO HUNDRED FIFTY . "));
        ((ViewGroup) ((ViewGroup) reports.findViewById(R.id.sliding_tabs_layout_trans_reports)).getChildAt(0))
                .getChildAt(TransactionReportsActivity.thirdTabIndex).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView payments = reports.findViewById(R.id.rv_TransReportsCollList);
        assertEquals(2, payments.getAdapter().getItemCount());
        assertEquals("100.00|150.00|250.00", text(reports, R.id.tvCashCount) + "|" + text(reports, R.id.tvChequeCount)
                + "|" + text(reports, R.id.tvTotalCount));
    }

    /**
     * A receipt printed from its stored rows: invoices 1001 and 1002 paid 100.50 and 150.25, the
     * first with no remark. The total in words spells both cents digits of 250.75, and the second
     * invoice's remark prints.
     */
    @Test
    public void receiptSpellsEveryCentsDigitAndPrintsTheRemarks() {
        String paid = "INSERT INTO RtARDetail (RouteKey, VisitKey, TransactionKey, InvoicePrefix, InvoiceNumber, InvoiceDate,"
                + " AmountPaid, Comment) VALUES (?, 9, 9, 'INV', ?, '2026-11-02', ?, ?)";
        LoggedInApp.db().execSQL(paid, new Object[]{RouteRepository.routeKey, 1001, 100.50, null});
        LoggedInApp.db().execSQL(paid, new Object[]{RouteRepository.routeKey, 1002, 150.25, "Balance next week"});

        String receipt = new CollectionTextReport().generateTextReport(RuntimeEnvironment.getApplication(), 9, 9, 0);

        assertTrue(receipt, receipt.contains("Total: TWO HUNDRED FIFTY . SEVEN FIVE "));
        assertTrue(receipt, receipt.contains("Balance next week"));
    }

    /**
     * Invoice 1001 due on 1 December 2026, 1002 with no due date: the collection list's search
     * "1002" lists 1002 alone, with no due date.
     */
    @Test
    public void searchedInvoiceShowsNoOtherInvoicesDueDate() {
        CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);
        LoggedInApp.db().execSQL("UPDATE RtPendingInvoice SET DueDate = '2026-12-01' WHERE InvoiceNumber = 1001");
        home.findViewById(R.id.menu_collection).performClick();
        CollectionsActivity collections = start(home, CollectionsActivity.class);
        RecyclerView rows = collections.findViewById(R.id.rvCollection);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        assertEquals("01/12/2026", ((TextView) rows.getChildAt(0).findViewById(R.id.tvDueDate)).getText().toString());

        ((EditText) collections.findViewById(R.id.etSearch)).setText("1002");
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        assertEquals(1, rows.getChildCount());
        TextView number = rows.getChildAt(0).findViewById(R.id.tvInvoiceNumber), dueDate = rows.getChildAt(0).findViewById(R.id.tvDueDate);
        assertEquals("INV-1002|", number.getText() + "|" + dueDate.getText());
    }

    /** The screen the caller started for a result, as the app starts it. */
    private static <T extends Activity> T start(Activity caller, Class<T> type) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the buttons' double-tap guard
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen's result handed back to the caller for the request it was started with. */
    private static void returnTo(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /** Yes on the question the screen shows, when it asks one. */
    private static void yes() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (ask != null && ask.isShowing()) {
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private static String row(String sql) {
        try (Cursor c = LoggedInApp.db().rawQuery(sql, null)) {
            assertTrue(c.moveToFirst());
            String row = c.getString(0);
            for (int i = 1; i < c.getColumnCount(); i++) {
                row += "|" + c.getString(i);
            }
            return row;
        }
    }
}
