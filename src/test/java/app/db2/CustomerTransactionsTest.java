package app.db2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.OrderHistoryFilterActivity;
import com.evdenor.xnappsalesng.activities.OrderHistoryListActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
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
import app.model2.ItemViewHolder;
import app.sales.AppDatabaseRule;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sync.LoggedInApp;
import app.visit.CustomerVisitTest;

/**
 * The customer home's transaction tile (CustomerHomeClickListener, tile 4) opens
 * TransactionsActivity: the orders of the customer being visited, newest first, each with its
 * printed copies; a tap on an order of an earlier visit opens its summary with its lines.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTransactionsTest {

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        CustomerRepository.customerId = 0;
        CustomerVisitDb.visitKey = 0;
    }

    /**
     * Customer 5 has orders 41 (visit 8, printed twice) and 42 (this visit 9) and a return; customer
     * 6 has order 43. The list shows 42 then 41, labelled as orders; tapping 41 opens its summary.
     */
    @Test
    public void visitListsItsCustomersOrdersAndOpensThem() throws Exception {
        SQLiteDatabase db = database.db;
        db.execSQL("INSERT INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerNameA)"
                + " VALUES (5, 'C5', 'Shop', NULL), (6, 'C6', 'Kiosk', NULL)");
        db.execSQL("INSERT INTO RtCstTrnHeader (TransactionKey, RouteKey, VisitKey, TransactionType,"
                + " DocumentPrefix, DocumentNumber, CustomerID, TransactionDateTime, OrderDeliveryDate,"
                + " TotalQuantity, TotalDebitSales, TotalCreditSales, BalanceDueAmount, VoidIndicator,"
                + " TransmitIndicator)"
                + " VALUES (10, 3, 8, 1, 'ORD', 41, 5, '2026-12-15 10:00:00', '2026-12-16', 2, 24.5, 0, 24.5, 0, 1),"
                + " (11, 3, 9, 1, 'ORD', 42, 5, '2026-12-16 10:00:00', '2026-12-17', 3, 30, 0, 30, 0, 0),"
                + " (12, 3, 9, 1, 'ORD', 44, 5, '2026-12-16 10:05:00', '', 1, 0, 6, -6, 0, 0),"
                + " (13, 3, 7, 1, 'ORD', 43, 6, '2026-12-16 09:00:00', '', 1, 5, 0, 5, 0, 0)");
        db.execSQL("INSERT INTO RtCstTrnDetail (TransactionKey, ItemNumber, ItemQuantity, DefaultUOMQuantity)"
                + " VALUES (10, 7, 2, 2), (11, 7, 1, 1), (11, 8, 2, 2)");
        db.execSQL("UPDATE RtCstTrnDetail SET ItemPrice = 12.5");
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, IsBUOM, IsActive, Numerator, Denominator)"
                + " VALUES (7, 'A7', 'Biscuit', 1, 1, 1, 1), (8, 'A8', 'Tea', 1, 1, 1, 1)");
        db.execSQL("INSERT INTO RtPrintLog (DocumentNumber, NoofCopies) VALUES (41, '2')");
        CustomerRepository.customerId = 5;
        CustomerVisitDb.visitKey = 9;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionsActivity.class);
        TransactionsActivity list = Robolectric.buildActivity(TransactionsActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvTransList);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);

        assertEquals(2, rows.getAdapter().getItemCount());
        View newest = rows.getChildAt(0), older = rows.getChildAt(1);
        String order = list.getString(R.string.LblText_Order);
        assertEquals(order + "-42|2|" + View.VISIBLE, text(newest, R.id.tvHeading) + "|" + text(newest, R.id.tvItems)
                + "|" + newest.findViewById(R.id.ivEdit).getVisibility());
        assertEquals(order + "-41|2|" + View.GONE, text(older, R.id.tvHeading) + "|" + text(older, R.id.tvPrintCopy)
                + "|" + older.findViewById(R.id.ivEdit).getVisibility());

        older.performClick();
        Intent summary = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals("41|ORD-41|10|Shop", summary.getStringExtra("com.evdenor.xnappsalesng.intentdata.orderNo") + "|"
                + summary.getStringExtra("com.evdenor.xnappsalesng.intentdata.SapNo") + "|"
                + summary.getIntExtra("com.evdenor.xnappsalesng.intentdata.transactionkey", 0) + "|"
                + summary.getStringExtra("com.evdenor.xnappsalesng.intentdata.fromordercustname"));

        // The summary shows order 41's own line: Biscuit, 2 at 12.50.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RecyclerView lines = summaryLines(summary);
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("Biscuit|25", text(lines.getChildAt(0), R.id.tvItemDescription).trim() + "|"
                + text(lines.getChildAt(0), R.id.tvTotalLineGross).trim());
    }

    /** The order summary that intent starts: it stays open, its lines laid out. */
    private static RecyclerView summaryLines(Intent intent) {
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(false, summary.isFinishing());
        RecyclerView lines = summary.findViewById(R.id.rvOrderSummary);
        lines.measure(0, 0);
        lines.layout(0, 0, 480, 1600);
        return lines;
    }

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
        CustomerRepository.customerId = 5;
        OrderHistoryListActivity empty = openOrderHistory();
        // The toolbar's items, right to left: filter (1), then sort (46).
        android.view.ViewGroup items = empty.findViewById(R.id.toolbarLayout);
        items.getChildAt(items.getChildCount() - 2).performClick();
        Intent toFilter = shadowOf(empty).getNextStartedActivity();
        OrderHistoryFilterActivity filter = Robolectric.buildActivity(OrderHistoryFilterActivity.class, toFilter).setup().get();
        filter.findViewById(R.id.btnDone).performClick();
        shadowOf(empty).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recycler_view_order_hist_list)).getAdapter().getItemCount());

        database.db.execSQL("INSERT INTO xdSOHeader (CustomerID, DocumentNumber, DocumentDate, DocumentAmount, InternalDocumentNo)"
                + " VALUES (5, 41, '2026-12-15 10:00:00', 30, 1), (5, 42, '2026-12-14 10:00:00', 50, 2)");
        OrderHistoryListActivity history = openOrderHistory();
        android.view.ViewGroup toolbar = history.findViewById(R.id.toolbarLayout);
        toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SortDialogFragment sort = (SortDialogFragment) history.getSupportFragmentManager().findFragmentByTag("");
        ((android.widget.RadioButton) sort.getView().findViewById(R.id.rbDescendingOrderValue)).setChecked(true);
        sort.getView().findViewById(R.id.btnApply).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        RecyclerView rows = history.findViewById(R.id.recycler_view_order_hist_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        assertEquals("42|41", text(rows.getChildAt(0), R.id.tv_orderno) + "|" + text(rows.getChildAt(1), R.id.tv_orderno));
    }

    /**
     * From the app's start: the server's order history holds order 40 of customer 5 (SAP 9001:
     * Biscuit 2 at 12.50 and Tea 3 at 4.00, due 39.90). The customer's home lists it in its order
     * history block (8), and a tap on its row opens its summary with its two lines and balance.
     */
    @Test
    public void orderHistoryBlockOpensTheOrdersSummaryWithItsLines() throws Exception {
        LoggedInApp app = new LoggedInApp();
        try {
            CustomerVisitTest.serveVisitOfCustomer5(app);
            app.server.tables.get("xdAppScreenBlock").add("AppScreenTemplateID,AppScreenBlockType,AppScreenBlockDescription,Status,"
                    + "SequenceNumber,ItemLimit", 90, 8, "Order history", 1, 2, 5);
            String product = "ItemNumber,ItemCode,ItemDescription,UnitsOfMeasure,IsBUOM,isActive,Numerator,Denominator";
            app.server.tables.get("RtProduct").add(product, 7, "A7", "Biscuit", "EA", 1, 1, 1, 1).add(product, 8, "A8", "Tea", "EA", 1, 1, 1, 1);
            app.server.tables.get("xdSOHeader").add("CustomerID,DocumentNumber,DocumentDate,DocumentAmount,InternalDocumentNo", 5, 40,
                    "2026-12-10 10:00:00", 39.9, 1);
            String line = "CustomerID,HHTOrderNo,SAPNo,InternalDocumentNo,DocumentNumber,ItemNumber,ItemCode,ItemQuantity,ItemPrice,"
                    + "BalanceDueAmount,TotalTaxes,DiscountAmount,ORDERSTATUS,TransactionDateTime,ModifiedDateTime";
            app.server.tables.get("RtorderHistory").add(line, 5, 40, 9001, 1, 40, 7, "A7", 2, 12.5, 39.9, 1.9, 0, 1, "2026-12-10 10:00:00",
                    "2026-12-10 10:00:00").add(line, 5, 40, 9001, 1, 40, 8, "A8", 3, 4, 39.9, 1.9, 0, 1, "2026-12-10 10:00:00",
                    "2026-12-10 10:00:00");
            app.server.tables.get("RtStatusEnum").add("StatusID,Description", 1, "Confirmed");
            app.login();
            CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);

            ItemViewHolder history = null;
            for (ItemViewHolder block : home.blocks) {
                history = block.blockType == 8 ? block : history;
            }
            RecyclerView orders = history.category.recyclerView;
            orders.measure(0, 0);
            orders.layout(0, 0, 480, 1600);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            orders.getChildAt(0).performClick();
            RecyclerView lines = summaryLines(shadowOf(home).getNextStartedActivity());
            assertEquals(2, lines.getAdapter().getItemCount());
            assertEquals("Biscuit|25|Tea|12", text(lines.getChildAt(0), R.id.tvItemDescription).trim() + "|"
                    + text(lines.getChildAt(0), R.id.tvTotalLineGross).trim() + "|" + text(lines.getChildAt(1), R.id.tvItemDescription).trim()
                    + "|" + text(lines.getChildAt(1), R.id.tvTotalLineGross).trim());
            assertEquals("5|39.9", text(lines.getRootView(), R.id.tvTotalQuantity).trim() + "|"
                    + text(lines.getRootView(), R.id.tvTotalValue).replace(":", "").trim());
        } finally {
            app.stop();
            CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
        }
    }

    private static OrderHistoryListActivity openOrderHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderHistoryListActivity.class)
                .putExtra("com.evdenor.xnappsalesng.intentdata.fromorderhistory", true);
        OrderHistoryListActivity history = Robolectric.buildActivity(OrderHistoryListActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return history;
    }
}
