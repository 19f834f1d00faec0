/*
 * Drives the app's transaction and order-history screens under Robolectric and checks what their
 * lists show. Three tests load a stub back end through LoggedInApp, log in and start a visit of
 * customer 5, so the screens read the rows that the login sync brought down. The two list-only
 * order-history tests insert xdSOHeader rows straight into the AppDatabaseRule database instead.
 * The helpers headings, text and summaryLines measure and lay out a RecyclerView at a fixed size,
 * because it creates no row views until then, and read the rows' TextViews. Static state that the
 * tests set is reset to zero in tearDown or in each test's finally block.
 */
package app.db2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.OrderHistoryFilterActivity;
import com.evdenor.xnappsalesng.activities.OrderHistoryListActivity;
import com.evdenor.xnappsalesng.activities.OrderHomeActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.TransactionReportsActivity;
import com.evdenor.xnappsalesng.activities.TransactionsActivity;
import com.evdenor.xnappsalesng.khz.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

import app.dialogs.SortDialogFragment;
import app.fragments.CustomerHomeFragment;
import app.model2.ItemViewHolder;
import app.sales.AppDatabaseRule;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.OrderEntryTest;
import app.sales.RouteSettings;
import app.sync.LoggedInApp;
import app.util.CommonUtils;
import app.visit.CustomerVisitTest;
import stubs.backend.BackendServer;

/**
 * The customer home's transaction tile (CustomerHomeClickListener, tile 4) opens
 * TransactionsActivity: the orders of the customer being visited, newest first, each with its
 * printed copies; a tap on an order of an earlier visit opens its summary with its lines.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTransactionsTest {

    /**
     * Supplies the database for each test; the order-history tests write to its db directly with
     * execSQL.
     */
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    /**
     * Runs after every test. It clears queued paused AsyncTasks and zeroes the static customer and
     * visit keys, so values set here cannot leak into the next test.
     */
    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        CustomerRepository.customerId = 0;
        CustomerVisitDb.visitKey = 0;
    }

    /**
     * From the app's start: customer 5 has orders 41 to 44 on the server (41 printed twice, of
     * Biscuit 2 at 12.50), customer 6 the newer 45. Customer 5's home lists his latest three in its
     * Transactions block (4, item limit 3), its View all all four, newest first, and a tap on 41
     * opens its summary with its line; the drawer's today's transactions (Order tab: 387 at 1) all five.
     */
    @Test
    public void transactionsBlockListsTheCustomersLatestOrders() throws Exception {
        // stop in the finally block shuts the stub back end down even when an assertion fails.
        LoggedInApp app = new LoggedInApp();
        try {
            CustomerVisitTest.serveVisitOfCustomer5(app);
            app.server.tables.get("xdAppScreenBlock").add("AppScreenTemplateID,AppScreenBlockType,AppScreenBlockDescription,Status,"
                    + "SequenceNumber,ItemLimit", 90, 4, "Transactions", 1, 2, 3);
            // Column list shared by the five header rows; the values passed to add follow this
            // order.
            String header = "TransactionKey,RouteKey,VisitKey,TransactionType,DocumentPrefix,DocumentNumber,CustomerID,"
                    + "TransactionDateTime,TotalQuantity,TotalDebitSales,BalanceDueAmount,VoidIndicator";
            // Builds orders 41 to 45 with TransactionKey = number − 30 (11 to 15), route 3, visit
            // 8, type 1 and prefix ORD. Each timestamp's day is number − 30, so a higher number is
            // newer. Customer is 6 only for 45, otherwise 5, and quantity, debit sales and balance
            // are 2, 25, 25.
            for (int number = 41; number <= 45; number++) {
                app.server.tables.get("RtCstTrnHeader").add(header, number - 30, 3, 8, 1, "ORD", number, number == 45 ? 6 : 5,
                        "2026-12-" + (number - 30) + " 10:00:00", 2, 25, 25, 0);
            }
            // A single detail line with TransactionKey 11, which is order 41: item 7, quantity 2
            // at 12.50. Its line gross of 25 (2 × 12.5) is asserted on the summary.
            app.server.tables.get("RtCstTrnDetail").add("TransactionKey,RouteKey,VisitKey,TransactionType,ItemNumber,ItemQuantity,"
                    + "DefaultUOMQuantity,ItemPrice", 11, 3, 8, 1, 7, 2, 2, 12.5);
            app.server.tables.get("RtProduct").add("ItemNumber,ItemCode,ItemDescription,UnitsOfMeasure,IsBUOM,isActive,Numerator,"
                    + "Denominator", 7, "A7", "Biscuit", "EA", 1, 1, 1, 1);
            // Order 41 is logged as printed in 2 copies, which its row later shows in tvPrintCopy.
            app.server.tables.get("RtPrintLog").add("DocumentNumber,NoofCopies", 41, "2");
            app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 387, "1");
            app.login();
            CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);

            // Keeps the last block of type 4. If there is none it stays null, and the next
            // assertion throws NullPointerException.
            ItemViewHolder transactions = null;
            for (ItemViewHolder block : home.blocks) {
                transactions = block.blockType == 4 ? block : transactions;
            }
            String order = home.getString(R.string.LblText_Order);
            // Customer 5 has four orders, newest first. The block's ItemLimit of 3 drops 41, and
            // 45 is absent because it belongs to customer 6.
            assertEquals(order + "-44|" + order + "-43|" + order + "-42|", headings(transactions.category.recyclerView));
            // Advancing the paused main looper's clock by two seconds runs tasks posted with
            // delays up to then, before the row is clicked.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            transactions.moreView.performClick();
            // Robolectric only records the started intent, so the test replays it into a real
            // TransactionsActivity.
            TransactionsActivity list = Robolectric.buildActivity(TransactionsActivity.class, shadowOf(home).getNextStartedActivity())
                    .setup().get();
            RecyclerView rows = list.findViewById(R.id.rvTransList);
            assertEquals(order + "-44|" + order + "-43|" + order + "-42|" + order + "-41|", headings(rows));
            // Index 3 is the fourth and oldest row, order 41, the one with 2 copies in the print
            // log.
            View oldest = rows.getChildAt(3);
            assertEquals("2", text(oldest, R.id.tvPrintCopy));

            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            oldest.performClick();
            // Builds the summary from the captured intent; summaryLines also asserts that it did
            // not finish.
            RecyclerView lines = summaryLines(shadowOf(list).getNextStartedActivity());
            assertEquals(1, lines.getAdapter().getItemCount());
            // 25 comes from 2 × 12.50 on the detail line; trim drops the padding around the shown
            // values.
            assertEquals("Biscuit|25", text(lines.getChildAt(0), R.id.tvItemDescription).trim() + "|"
                    + text(lines.getChildAt(0), R.id.tvTotalLineGross).trim());

            // Fires the drawer menu item directly, without opening the drawer.
            home.navigationView.getMenu().performIdentifierAction(R.id.nav_todays_transaction, 0);
            TransactionReportsActivity report = Robolectric.buildActivity(TransactionReportsActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            // Idles the main looper so work posted during setup, such as loading the list,
            // completes before the rows are read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // All five orders appear, including customer 6's 45, so this report is not limited to
            // the visited customer.
            assertEquals(order + "-45|" + order + "-44|" + order + "-43|" + order + "-42|" + order + "-41|",
                    headings(report.findViewById(R.id.rvOrderHomeDefault)));
        } finally {
            app.stop();
            // visitStatus and visitState are zeroed here rather than in tearDown. param387 is
            // static and is reset so this test's value cannot carry over.
            CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
            RouteSettings.param387 = 0;
        }
    }

    /**
     * Today's transactions (the drawer's item: type 1, its Order tab at 387 1) list order 44; once
     * it is printed (the printer's result, status 2) the tab reloads its list, whose row now shows
     * the copies that the print log holds.
     */
    @Test
    public void printedOrderShowsItsCopyInTodaysTransactions() throws Exception {
        LoggedInApp app = new LoggedInApp();
        try {
            CustomerVisitTest.serveVisitOfCustomer5(app);
            app.server.tables.get("RtCstTrnHeader").add("TransactionKey,RouteKey,VisitKey,TransactionType,DocumentPrefix,DocumentNumber,"
                    + "CustomerID,TransactionDateTime,TotalQuantity,TotalDebitSales,BalanceDueAmount,VoidIndicator", 14, 3, 8, 1, "ORD", 44, 5,
                    "2026-12-14 10:00:00", 2, 25, 25, 0);
            app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 387, "1");
            app.login();
            // Opens type 1 (today's transactions) straight from an intent, not through the drawer.
            TransactionReportsActivity report = openTransactionReports(1);
            shadowOf(android.os.Looper.getMainLooper()).idle();

            // The static flag is reset before the print result is sent, because it is shared with
            // other tests.
            CustomerHomeFragment.printInProgress = false;
            // Sends print status 2 for document "44" with the report as context; the reload it
            // triggers runs when the main looper is idled next.
            CommonUtils.sendPrintResultBroadcast(2, report, "44");
            shadowOf(android.os.Looper.getMainLooper()).idle();

            RecyclerView rows = report.findViewById(R.id.rvOrderHomeDefault);
            assertEquals(report.getString(R.string.LblText_Order) + "-44|", headings(rows));
            // The expected copy count is read from RtPrintLog itself through DbCommon.scalarLong,
            // so the row must match whatever the print result stored. If no log row exists, that
            // call decides the outcome.
            assertEquals(String.valueOf(DbCommon.scalarLong("copies", "SELECT NoofCopies FROM RtPrintLog WHERE DocumentNumber = ?", "44")),
                    text(rows.getChildAt(0), R.id.tvPrintCopy));
        } finally {
            app.stop();
            RouteSettings.param387 = 0;
        }
    }

    /** The drawer's transaction reports (type 2): the Return tab's row of return 42 shows its document number. */
    @Test
    public void transactionReportsReturnRowShowsItsDocumentNumber() throws Exception {
        LoggedInApp app = new LoggedInApp();
        try {
            CustomerVisitTest.serveVisitOfCustomer5(app);
            // Uses TotalCreditSales 6 with balance −6 and quantity 3 under the ORD prefix, type 1.
            app.server.tables.get("RtCstTrnHeader").add("TransactionKey,RouteKey,VisitKey,TransactionType,DocumentPrefix,DocumentNumber,"
                    + "CustomerID,TransactionDateTime,TotalQuantity,TotalCreditSales,BalanceDueAmount,VoidIndicator", 12, 3, 8, 1, "ORD", 42, 5,
                    "2026-12-12 10:00:00", 3, 6, -6, 0);
            app.login();
            TransactionReportsActivity report = openTransactionReports(2);
            // Switches the pager to the fourth tab and idles, so that tab's fragment is created
            // and loads its rows.
            report.viewPager.setCurrentItem(TransactionReportsActivity.fourthTabIndex);
            shadowOf(android.os.Looper.getMainLooper()).idle();

            // Takes the fragment at fourthTabIndex in the manager's list, which relies on
            // fragments having been added in tab order.
            RecyclerView rows = ((CustomerHomeFragment) report.getSupportFragmentManager().getFragments()
                    .get(TransactionReportsActivity.fourthTabIndex)).recyclerView;
            // Called only to measure and lay out the rows; the returned string is discarded.
            headings(rows);
            // The shown number is the Returns label, a dash and 42, even though the header's
            // prefix is ORD.
            assertEquals(report.getString(R.string.MenuBtnText_Returns) + "-42", text(rows.getChildAt(0), R.id.tvDocumentNumber));
        } finally {
            app.stop();
        }
    }

    /** The headings of a list's rows, laid out, each ended by '|'. */
    private static String headings(RecyclerView rows) {
        // measure(0, 0) uses unspecified specs; layout at 480×1600 then creates the visible rows.
        // Rows past that height would be missing. Three rows give, for example, "X-44|X-43|X-42|",
        // and an empty list gives "".
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        // Each heading is followed by '|', including the last one, which the expected strings
        // repeat.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.append(text(rows.getChildAt(i), R.id.tvHeading)).append('|');
        }
        return out.toString();
    }

    /** The order summary that intent starts: it stays open, its lines laid out. */
    private static RecyclerView summaryLines(Intent intent) {
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Fails if the summary finished itself while it was being set up.
        assertEquals(false, summary.isFinishing());
        RecyclerView lines = summary.findViewById(R.id.rvOrderSummary);
        lines.measure(0, 0);
        lines.layout(0, 0, 480, 1600);
        return lines;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
     * lacks that view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Order history (the customer home's tile 8) with orders 41 (30.00) and 42 (50.00): the
     * toolbar.s second item opens the sort, and amount descending lists the older 42 first. With no history
     * rows, the filter's Done leaves an empty list.
     */
    @Test
    public void orderHistorySortsByAmountAndFiltersAnEmptyHistory() throws Exception {
        // Set directly because this test starts no visit.
        CustomerRepository.customerId = 5;
        OrderHistoryListActivity empty = openOrderHistory();
        // The toolbar's items, right to left: filter (1), then sort (46).
        android.view.ViewGroup items = empty.findViewById(R.id.toolbarLayout);
        items.getChildAt(items.getChildCount() - 2).performClick();
        // The child second from the end started OrderHistoryFilterActivity; its intent is captured
        // here so the activity can be built.
        Intent toFilter = shadowOf(empty).getNextStartedActivity();
        OrderHistoryFilterActivity filter = Robolectric.buildActivity(OrderHistoryFilterActivity.class, toFilter).setup().get();
        filter.findViewById(R.id.btnDone).performClick();
        // Robolectric does not deliver results between built activities, so the filter's code and
        // intent are passed back through receiveResult, matched by the same intent.
        shadowOf(empty).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // No xdSOHeader rows have been inserted yet, so Done leaves zero items.
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recycler_view_order_hist_list)).getAdapter().getItemCount());

        // Order 41 is newer but 30, and order 42 is older but 50. Descending by amount puts 42
        // first, which proves the sort uses the amount rather than the date.
        database.db.execSQL("INSERT INTO xdSOHeader (CustomerID, DocumentNumber, DocumentDate, DocumentAmount, InternalDocumentNo)"
                + " VALUES (5, 41, '2026-12-15 10:00:00', 30, 1), (5, 42, '2026-12-14 10:00:00', 50, 2)");
        // A new list activity, so it loads the two rows just inserted.
        OrderHistoryListActivity history = openOrderHistory();
        android.view.ViewGroup toolbar = history.findViewById(R.id.toolbarLayout);
        toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The sort dialog is looked up by the empty tag it is shown under; a different tag would
        // make this null.
        SortDialogFragment sort = (SortDialogFragment) history.getSupportFragmentManager().findFragmentByTag("");
        ((android.widget.RadioButton) sort.getView().findViewById(R.id.rbDescendingOrderValue)).setChecked(true);
        sort.getView().findViewById(R.id.btnApply).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        RecyclerView rows = history.findViewById(R.id.recycler_view_order_hist_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        // Expected result is 50 before 30, giving "42|41".
        assertEquals("42|41", text(rows.getChildAt(0), R.id.tv_orderno) + "|" + text(rows.getChildAt(1), R.id.tv_orderno));
    }

    /**
     * Order history with order 41 of customer 5 that has no status log yet (no RtorderHistory
     * row): a tap on its row opens its summary.
     */
    @Test
    public void orderHistoryRowWithoutStatusLogOpensItsSummary() throws Exception {
        CustomerRepository.customerId = 5;
        // InternalDocumentNo 7 differs from DocumentNumber 41, so the next assertion can tell
        // which one the row passes on.
        database.db.execSQL("INSERT INTO xdSOHeader (CustomerID, DocumentNumber, DocumentDate, DocumentAmount, InternalDocumentNo)"
                + " VALUES (5, 41, '2026-12-15 10:00:00', 30, 7)");
        OrderHistoryListActivity history = openOrderHistory();
        RecyclerView rows = history.findViewById(R.id.recycler_view_order_hist_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        // Same two-second looper advance as before the other row clicks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(history).getNextStartedActivity();
        // The intent must target OrderSummaryActivity and carry InternalDocumentNo 7 as the
        // document-number extra. A missing extra reads as 0 and fails.
        assertEquals(OrderSummaryActivity.class.getName() + "|7", opened.getComponent().getClassName() + "|"
                + opened.getIntExtra("com.evdenor.xnappsalesng.intentdata.documentno", 0));
    }

    /**
     * From the app's start: the server's order history holds order 40 of customer 5 (SAP 9001:
     * Biscuit 2 at 12.50 and Tea 3 at 4.00, tax 1.90, due 39.90). In the visit an order of Biscuit 2
     * is taken with 5% VAT (taxable customer, 220 at 1); then the customer's home lists order 40 in
     * its order history block (8), and a tap on its row opens its summary with its two lines, its
     * own tax and its balance.
     */
    @Test
    public void orderHistoryBlockOpensTheOrdersSummaryWithItsLines() throws Exception {
        LoggedInApp app = new LoggedInApp();
        try {
            CustomerVisitTest.serveVisitOfCustomer5(app);
            app.server.tables.get("xdAppScreenBlock").add("AppScreenTemplateID,AppScreenBlockType,AppScreenBlockDescription,Status,"
                    + "SequenceNumber,ItemLimit", 90, 8, "Order history", 1, 2, 5);
            String product = "ItemNumber,ItemCode,ItemDescription,ShortDescription,UnitsOfMeasure,ItemPrice,IsBUOM,TaxID,isActive,"
                    + "MobileStatus,ItemTypeCode,Numerator,Denominator,SequenceNumber";
            // Both products use TaxID 1; Biscuit costs 12.50 and Tea 4.00, with sequence numbers 1
            // and 2.
            app.server.tables.get("RtProduct").add(product, 7, "A7", "Biscuit", "Bisc", "EA", 12.5, 1, 1, 1, 1, 1, 1, 1, 1)
                    .add(product, 8, "A8", "Tea", "Tea", "EA", 4, 1, 1, 1, 1, 1, 1, 1, 2);
            BackendServer.Table customers = app.server.tables.get("RtCustomer");
            // Makes the served customer taxable by writing 1 into the IsTaxable column of the
            // first RtCustomer row, found by the column's name.
            customers.rows.get(0)[java.util.Arrays.asList(customers.columns).indexOf("IsTaxable")] = 1;
            app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 220, "1");
            app.server.tables.get("RtTAXMaster").add("TaxID,TaxDescription,TaxPercentage", 1, "VAT", 5);
            app.server.tables.get("RtDocuments").add("DocumentName,DocumentNumber,DocumentPrefix,TransmitIndicator", "OrderPrefix", 41, "ORD", 0);
            app.server.tables.get("xdSOHeader").add("CustomerID,DocumentNumber,DocumentDate,DocumentAmount,InternalDocumentNo", 5, 40,
                    "2026-12-10 10:00:00", 39.9, 1);
            String line = "CustomerID,HHTOrderNo,SAPNo,InternalDocumentNo,DocumentNumber,ItemNumber,ItemCode,ItemQuantity,ItemPrice,"
                    + "BalanceDueAmount,TotalTaxes,DiscountAmount,ORDERSTATUS,TransactionDateTime,ModifiedDateTime";
            // Two history lines of order 40 carry the same balance 39.9 and tax 1.9. Their gross
            // values are 2 × 12.5 = 25 and 3 × 4 = 12.
            app.server.tables.get("RtorderHistory").add(line, 5, 40, 9001, 1, 40, 7, "A7", 2, 12.5, 39.9, 1.9, 0, 1, "2026-12-10 10:00:00",
                    "2026-12-10 10:00:00").add(line, 5, 40, 9001, 1, 40, 8, "A8", 3, 4, 39.9, 1.9, 0, 1, "2026-12-10 10:00:00",
                    "2026-12-10 10:00:00");
            app.server.tables.get("RtStatusEnum").add("StatusID,Description", 1, "Confirmed");
            app.login();
            CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);
            home.findViewById(R.id.menu_order).performClick();
            // The order is typed through OrderEntryTest's helper before Next opens its summary.
            OrderHomeActivity taken = OrderEntryTest.typeOrder(Robolectric.buildActivity(OrderHomeActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get(), "A", R.id.btnKeyPad2);
            taken.findViewById(R.id.fabBtn).performClick();
            OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class,
                    shadowOf(taken).getNextStartedActivity()).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // 1.25 is 5% of 25 (2 × 12.50), so the taxable flag, parameter 220 and the VAT rate
            // all apply to the new order.
            assertEquals("1.25", text(summary.getWindow().getDecorView(), R.id.tvTax).trim());
            OrderEntryTest.save(summary);

            // Same last-match pick as above, here for block type 8.
            ItemViewHolder history = null;
            for (ItemViewHolder block : home.blocks) {
                history = block.blockType == 8 ? block : history;
            }
            RecyclerView orders = history.category.recyclerView;
            orders.measure(0, 0);
            orders.layout(0, 0, 480, 1600);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            orders.getChildAt(0).performClick();
            // The history block sits in the home, so the summary intent is taken from the home's
            // shadow.
            RecyclerView lines = summaryLines(shadowOf(home).getNextStartedActivity());
            assertEquals(2, lines.getAdapter().getItemCount());
            // 25 and 12 are quantity × price of the two history lines.
            assertEquals("Biscuit|25|Tea|12", text(lines.getChildAt(0), R.id.tvItemDescription).trim() + "|"
                    + text(lines.getChildAt(0), R.id.tvTotalLineGross).trim() + "|" + text(lines.getChildAt(1), R.id.tvItemDescription).trim()
                    + "|" + text(lines.getChildAt(1), R.id.tvTotalLineGross).trim());
            // Quantity 5 = 2 + 3. Tax and total show the history's own TotalTaxes 1.9 and balance
            // 39.9, not values recomputed at 5%. The colon is stripped from the total's text.
            assertEquals("5|1.9|39.9", text(lines.getRootView(), R.id.tvTotalQuantity).trim() + "|"
                    + text(lines.getRootView(), R.id.tvTax).trim() + "|" + text(lines.getRootView(), R.id.tvTotalValue).replace(":", "").trim());
        } finally {
            app.stop();
            CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
            // The taxable flag and parameter 220 are static and are reset so the next test starts
            // untaxed.
            RouteSettings.param220 = CustomerRepository.isTaxable = 0;
        }
    }

    /** The drawer's transaction reports of that type (1 today's transactions, 2 transaction reports). */
    private static TransactionReportsActivity openTransactionReports(int type) {
        // The extra selects which report the activity shows: 1 for today's transactions, 2 for
        // transaction reports.
        return Robolectric.buildActivity(TransactionReportsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TransactionReportsActivity.class).putExtra("com.evdenor.xnappsalesng.intent_transaction_type", type)).setup().get();
    }

    private static OrderHistoryListActivity openOrderHistory() {
        // The extra marks the list as opened as order history.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderHistoryListActivity.class)
                .putExtra("com.evdenor.xnappsalesng.intentdata.fromorderhistory", true);
        OrderHistoryListActivity history = Robolectric.buildActivity(OrderHistoryListActivity.class, intent).setup().get();
        // Idles the main looper so the list's loading finishes before the activity is returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return history;
    }
}
