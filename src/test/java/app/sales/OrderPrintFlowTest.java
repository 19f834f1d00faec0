package app.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.OrderHomeActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;
import com.evdenor.xnappsalesng.activities.TransactionReportsActivity;
import com.evdenor.xnappsalesng.khz.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.dialogs.AlertDialogFragment;
import app.model2.CustomerRecord;
import app.printer.BluetoothPrinter;
import app.receipt.DatabaseQueries;
import app.settings.SettingsJobsTest;
import app.sync.LoggedInApp;
import app.visit.CustomerVisitTest;

/**
 * An order from the app's start to the printer: login and first sync, the printer picked on the
 * settings screen, the customer's home, Start visit, the Order panel, two lines typed and saved,
 * then the drawer's today's transactions, whose Order tab lists the order and prints it; and a
 * summary line changed on the details screen that its tap opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPrintFlowTest {

    private LoggedInApp app;

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        if (DatabaseQueries.bluetoothPrinter != null) {
            DatabaseQueries.bluetoothPrinter.closeConnection();
            DatabaseQueries.bluetoothPrinter = null;
        }
        RouteSettings.param387 = 0;
        CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
        app.stop();
    }

    /**
     * Biscuit 4 at 12.50 with 5% VAT and Tea 2 at 4.00 with a 10% levy: order ORD-42 of 61.30 is
     * saved, listed in today's transactions, and its print button sends its receipt to the chosen
     * printer, each line with its tax (2.50 and 0.80) and the saved order's balance as its total.
     */
    @Test
    public void orderSavedInAVisitIsListedInTodaysTransactionsAndPrinted() throws Exception {
        app = new LoggedInApp();
        app.server.tables.get("RtRouteControl").add("RouteKey,RouteNumber,SalesmanID,RouteType", 3, 31, 42, 1);
        app.server.tables.get("RtSalesmanDetails").add("SalesmanID,SalesmanCode,SalesmanName", 42, "S042", "Ravi Kumar");
        app.server.tables.get("RtCustomer").add("CustomerID,CustomerCode,CustomerName,IsTaxable,CustomerStatus", 5, "C5", "Shop", 1, 1);
        app.server.tables.get("RtTAXMaster").add("TaxID,TaxDescription,TaxPercentage", 1, "VAT", 5)
                .add("TaxID,TaxDescription,TaxPercentage", 2, "Levy", 10);
        app.server.tables.get("RtProduct").add("ItemNumber,ItemCode,ItemDescription,ShortDescription,UnitsOfMeasure,ItemPrice,"
                + "IsBUOM,TaxID,Numerator,Denominator,SequenceNumber,isActive,MobileStatus,ItemTypeCode", 7, "A7", "Biscuit", "Bisc",
                "EA", 12.5, 1, 1, 1, 1, 1, 1, 1, 1);
        app.server.tables.get("RtProduct").add("ItemNumber,ItemCode,ItemDescription,ShortDescription,UnitsOfMeasure,ItemPrice,"
                + "IsBUOM,TaxID,Numerator,Denominator,SequenceNumber,isActive,MobileStatus,ItemTypeCode", 8, "A8", "Tea", "Tea",
                "EA", 4, 1, 2, 1, 1, 2, 1, 1, 1);
        app.server.tables.get("RtDocuments").add("DocumentName,DocumentNumber,DocumentPrefix,TransmitIndicator", "OrderPrefix", 41, "ORD", 0);
        app.server.tables.get("RtDivisions").add("DivisionID,DivisionCode,DivisionDescription", 1, "D1", "Foods");
        app.server.tables.get("RtDivisions").add("DivisionID,DivisionCode,DivisionDescription", 2, "D2", "Drinks");
        app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 387, "1");
        app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 220, "1");
        // The salesman marked attendance earlier today.
        app.server.tables.get("RtSalesmanAttendance").add("RouteKey,AttendanceType,StartDate", 3, 1,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        app.login();
        SettingsJobsTest.choosePrinter("66:77:88:99:AA:BB");

        CustomerRecord customer = new CustomerRecord();
        customer.customerId = 5;
        CustomerHomeActivity home = Robolectric.buildActivity(CustomerHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerHomeActivity.class)
                        .putExtra("com.evdenor.xnappresales.customer.data", customer)).setup().get();
        idle();
        home.findViewById(R.id.fabBtn).performClick();
        idle();
        assertTrue(CustomerVisitDb.visitKey > 0);
        home.findViewById(R.id.menu_order).performClick();
        OrderHomeActivity order = Robolectric.buildActivity(OrderHomeActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        OrderEntryTest.typeOrder(order, "A", R.id.btnKeyPad4, R.id.btnKeyPad2);
        order.findViewById(R.id.fabBtn).performClick();
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class,
                shadowOf(order).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("3.3|61.3", ((TextView) summary.findViewById(R.id.tvTax)).getText().toString().trim() + "|"
                + ((TextView) summary.findViewById(R.id.tvNetAmt)).getText().toString().trim());
        OrderEntryTest.save(summary);
        assertEquals("ORD|42|61.3;", LoggedInApp.rows("SELECT DocumentPrefix, DocumentNumber, BalanceDueAmount FROM RtCstTrnHeader"));

        home.navigationView.getMenu().performIdentifierAction(R.id.nav_todays_transaction, 0);
        Intent todays = shadowOf(home).getNextStartedActivity();
        assertEquals(1, todays.getIntExtra("com.evdenor.xnappsalesng.intent_transaction_type", 0));
        TransactionReportsActivity reports = Robolectric.buildActivity(TransactionReportsActivity.class, todays).setup().get();
        idle();
        RecyclerView orders = reports.findViewById(R.id.rvOrderHomeDefault);
        orders.measure(0, 0);
        orders.layout(0, 0, 480, 1600);
        assertEquals(1, orders.getAdapter().getItemCount());
        orders.getChildAt(0).findViewById(R.id.btnPrint).performClick();

        BluetoothPrinter printer = DatabaseQueries.bluetoothPrinter;
        for (int i = 0; i < 100 && printer.status != 2; i++) {
            Thread.sleep(50);
        }
        idle();
        assertTrue(ShadowToast.showedToast("connecting to Zebra 6(66:77:88:99:AA:BB)..."));
        String printed = read(shadowOf(printer.connection.connectedThread.socket).getOutputStreamSink(),
                6 + printer.pendingText.getBytes().length);
        assertEquals("\r\n\r\n\r\n" + printer.pendingText, printed);
        assertTrue(printed, printed.contains("ORDER NO:   ORD42") && printed.contains("Customer: C5 - Shop")
                && printed.contains("Bisc              4.0") && printed.contains("Tea               2.0"));
        String line = "%-12s %8s %8s %8s %8s\r\n%-12s %8s %3s %13s %8s\r\n%26s%13s\r\n";
        assertTrue(printed, printed.contains(String.format(line, "Bisc", "4.0", "0.00", "50.00", "52.50", "", "", "", "0.00", "", "", "2.50")
                + String.format(line, "Tea", "2.0", "0.00", "8.00", "8.80", "", "", "", "0.00", "", "", "0.80")));
        assertTrue(printed, printed.contains("Total Amt :        61.30\r\n"));
    }

    /**
     * Rice 8 at 2.50 and Sugar 3 held in customer 5's visit (the server's route book row for him
     * gives the Order panel an overflow button and two icons): the panel's bar and, back on the
     * home, its bar show the count 2 within the Toolbar, which ends where the icons that their
     * menus add begin, and the home's cart opens the summary; a tap on Rice's line of the summary
     * opens its details at 2.50 with the summary's extras, 5 typed on its keypad and kept (Take
     * order without cart: Yes) bring the summary back with Rice 5, and the order saves Rice 5 and
     * Sugar 3 as sales lines.
     */
    @Test
    public void summaryLineChangedOnItsDetailsScreenIsSaved() throws Exception {
        app = new LoggedInApp();
        CustomerVisitTest.serveVisitOfCustomer5(app);
        String product = "ItemNumber,ItemCode,ItemDescription,UnitsOfMeasure,ItemPrice,DisplayItemPrice,IsBUOM,Numerator,Denominator,"
                + "SequenceNumber,isActive,MobileStatus,ItemTypeCode";
        app.server.tables.get("RtProduct").add(product, 7, "A7", "Rice", "EA", 2.5, 2.5, 1, 1, 1, 1, 1, 1, 1)
                .add(product, 8, "A8", "Sugar", "EA", 4, 4, 1, 1, 1, 2, 1, 1, 1);
        app.server.tables.get("RtDocuments").add("DocumentName,DocumentNumber,DocumentPrefix,TransmitIndicator", "OrderPrefix", 41, "ORD", 0);
        app.server.tables.get("RtRouteBook").add("CustomerID,ItemNumber", 5, 7); // the Order panel offers actions 23, 1 and 24
        app.login();
        CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);
        home.findViewById(R.id.menu_order).performClick();
        Intent toOrder = shadowOf(home).getNextStartedActivityForResult().intent;
        OrderHomeActivity order = Robolectric.buildActivity(OrderHomeActivity.class, toOrder).setup().get();
        OrderEntryTest.typeOrder(order, "A", R.id.btnKeyPad8, R.id.btnKeyPad3);
        TextView cartCount = order.findViewById(R.id.text_count); // the visit's floating button is the cart, with its count
        assertEquals("26|" + R.drawable.ic_menu_cart_empty + "|2|" + View.VISIBLE, order.fabActionId + "|"
                + shadowOf(((ImageView) order.findViewById(R.id.fabBtn)).getDrawable()).getCreatedFromResId() + "|"
                + cartCount.getText() + "|" + cartCount.getVisibility());
        idle();
        assertCountWithinToolbar(order.findViewById(R.id.toolbarLayout));
        order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the search cleared
        order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the product list closed (no filter)
        assertFalse(order.isFinishing());
        order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back on the home
        assertTrue(order.isFinishing());
        shadowOf(home).receiveResult(toOrder, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home); // its bar, rebuilt, keeps the count
        idle();
        TextView homeCount = home.findViewById(R.id.text_count);
        assertEquals(View.VISIBLE + "|2", homeCount.getVisibility() + "|" + homeCount.getText());
        assertCountWithinToolbar(home.findViewById(R.id.toolbarLayout));
        home.findViewById(R.id.fabBtn).performClick(); // the home's cart, too, opens the summary of the held lines
        Intent toSummary = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(OrderSummaryActivity.class.getName(), toSummary.getComponent().getClassName());
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class, toSummary).setup().get();
        idle();
        RecyclerView lines = summary.findViewById(R.id.rvOrderSummary);
        lines.measure(0, 0);
        lines.layout(0, 0, 1000, 3000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the row's 1.5 s double-tap guard
        lines.getChildAt(0).performClick();

        Intent toDetails = shadowOf(summary).getNextStartedActivityForResult().intent;
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, toDetails).setup().get();
        assertEquals("Rice|2.5", OrderEntryTest.text(details.getWindow().getDecorView(), R.id.tvProductDescription) + "|"
                + OrderEntryTest.text(details.getWindow().getDecorView(), R.id.tvItemPrice));
        long t = SystemClock.uptimeMillis();
        details.findViewById(R.id.etQuantity).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(ShadowToast.showedToast(details.getString(R.string.Msg_Start_Visit))); // the keypad's, not the start-visit toast
        details.findViewById(R.id.btnKeyPadBackSpace).performClick();
        details.findViewById(R.id.btnKeyPad5).performClick();
        details.findViewById(R.id.btnKeyPadOk).performClick();
        idle();
        ((AlertDialogFragment) details.getSupportFragmentManager().findFragmentByTag("dialog")).getView()
                .findViewById(R.id.btnOK).performClick();
        assertTrue(details.isFinishing());
        shadowOf(summary).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        idle();
        assertEquals("8", OrderEntryTest.text(summary.getWindow().getDecorView(), R.id.tvTotalQuantity));

        OrderEntryTest.save(summary);
        assertEquals("7|5|1;8|3|1;", LoggedInApp.rows("SELECT ItemNumber, ItemQuantity, TransactionType FROM RtCstTrnDetail"
                + " ORDER BY ItemNumber"));
        assertEquals("8|24.5;", LoggedInApp.rows("SELECT TotalQuantity, BalanceDueAmount FROM RtCstTrnHeader"));
    }

    /**
     * bar is a laid-out toolbarLayout: the Toolbar, then the overflow button, its 0x0 menu view and
     * two icons that refreshToolbarMenu added. The Toolbar ends at or before the leftmost icon's
     * start, and the count, with a width, lies within the Toolbar (both in bar's coordinates).
     * Behind the icons the bar itself is drawn in the Toolbar's colour.
     */
    private static void assertCountWithinToolbar(ViewGroup bar) {
        View toolbar = bar.getChildAt(0), count = bar.findViewById(R.id.text_count);
        Rect inBar = new Rect(0, 0, count.getWidth(), count.getHeight());
        bar.offsetDescendantRectToMyCoords(count, inBar);
        int firstIcon = bar.getWidth();
        for (int i = 1; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getWidth() > 0) {
                firstIcon = Math.min(firstIcon, bar.getChildAt(i).getLeft());
            }
        }
        Rect toolbarRect = new Rect(toolbar.getLeft(), toolbar.getTop(), toolbar.getRight(), toolbar.getBottom());
        assertTrue("count " + inBar + " in " + toolbarRect + ", first icon at " + firstIcon + " (" + bar.getChildCount() + " children)",
                bar.getChildCount() == 5 && inBar.width() > 0 && toolbarRect.right <= firstIcon && toolbarRect.contains(inBar));
        int toolbarColor = ((ColorDrawable) toolbar.getBackground()).getColor();
        assertEquals("the bar behind the icons", Integer.toHexString(toolbarColor), bar.getBackground() instanceof ColorDrawable
                ? Integer.toHexString(((ColorDrawable) bar.getBackground()).getColor()) : String.valueOf(bar.getBackground()));
    }

    private static String read(InputStream sink, int length) throws Exception {
        byte[] bytes = new byte[length];
        int read = 0;
        while (read < length) {
            read += sink.read(bytes, read, length - read);
        }
        return new String(bytes);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
