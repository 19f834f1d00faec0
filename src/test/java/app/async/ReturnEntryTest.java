package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.InvoiceReferenceDetailsActivity;
import com.evdenor.xnappsalesng.activities.ReturnDamageActivity;
import com.evdenor.xnappsalesng.activities.ReturnDamageSummaryActivity;
import com.evdenor.xnappsalesng.activities.ReturnDescriptionActivity;
import com.evdenor.xnappsalesng.khz.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.cart.ReturnCartBus;
import app.sales.AppConfig;
import app.sales.CustomerVisitDb;
import app.sales.RouteSettings;
import app.sync.LoggedInApp;
import app.visit.CustomerVisitTest;

/**
 * Return entry from the visit, from the app's start: login and first sync through the stand-in,
 * the route home's customer list, the customer home, Start visit and its Return panel. A quantity
 * typed on the keypad and a reason picked go into the held return, and the return summary saves
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnEntryTest {

    private LoggedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new LoggedInApp();
        CustomerVisitTest.serveVisitOfCustomer5(app);
        app.server.tables.get("RtProduct").add("ItemNumber,ItemCode,ItemDescription,ShortDescription,UnitsOfMeasure,ItemPrice,"
                + "DefaultDebitPrice,DEFAULTCREDITPRICE,DEFAULTDAMAGEPRICE,IsBUOM,Numerator,Denominator,SequenceNumber,MobileStatus,"
                + "ItemTypeCode,isActive,StockTake", 1, "SOAP", "Soap", "Bar", "PC", 3, 3, 2, null, 1, 1, 1, 1, 1, 1, 1, 1)
                .add("ItemNumber,ItemCode,ItemDescription,ShortDescription,UnitsOfMeasure,ItemPrice,DefaultDebitPrice,"
                        + "DEFAULTCREDITPRICE,DEFAULTDAMAGEPRICE,IsBUOM,Numerator,Denominator,SequenceNumber,MobileStatus,ItemTypeCode,"
                        + "isActive,StockTake", 2, "TEA", "Tea", "Leaf", "PC", 3, 3, 2, 1.5, 1, 1, 1, 2, 1, 1, 1, 1);
        app.server.tables.get("RtListSelection").add("ListTypeCode,ListIDCode,Description", 8, "R1", "Expired")
                .add("ListTypeCode,ListIDCode,Description", 8, "R2", "Torn")
                .add("ListTypeCode,ListIDCode,Description", 51, "D1", "Damaged");
        app.server.tables.get("RtDocuments").add("DocumentName,DocumentNumber,DocumentPrefix,TransmitIndicator",
                "OrderPrefix", 41, "ORD", 0);
    }

    @After
    public void tearDown() {
        RouteSettings.param359 = RouteSettings.param357 = 0;
        AppConfig.inventoryReturnStyle = 0;
        CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
        app.stop();
    }

    /** The Return panel of the visit's bottom bar: the screen it opens. */
    static Intent openReturnPanel(CustomerHomeActivity home) {
        home.findViewById(R.id.menu_return).performClick();
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    /**
     * Soap 4 and Tea 2 typed on the keypad, each with reason R1 (Expired, type 8, a return), go
     * into the held return with the typed quantity and unit; the screen left (back) and opened
     * again from the Return panel shows 4 and 2, and Soap's reason changed to R2 (Torn) keeps its
     * line. Done (the return screen's floating button) opens the summary, whose Done saves them as
     * return lines (type 2) at the credit price 2: quantity -6, balance -12, number 42 of two lines,
     * in the visit's header; the held return is emptied.
     */
    @Test
    public void twoReturnLinesTypedFromTheVisitAreSaved() throws Exception {
        app.login();
        CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);
        Intent returns = openReturnPanel(home);
        assertEquals(ReturnDamageActivity.class.getName(), returns.getComponent().getClassName());
        ReturnDamageActivity screen = Robolectric.buildActivity(ReturnDamageActivity.class, returns).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        typeReturn(screen, 0, R.id.btnKeyPad4);
        typeReturn(screen, 1, R.id.btnKeyPad2);
        assertEquals("1|4|4|PC|R1;2|2|2|PC|R1;", LoggedInApp.rows("SELECT ItemNumber, ItemQuantity, ItemDisplayQty,"
                + " ItemDisplayQtyUOM, ReasonCode FROM RtHeldReturn ORDER BY ItemNumber"));

        screen.onBackPressed();
        screen = Robolectric.buildActivity(ReturnDamageActivity.class, openReturnPanel(home)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rvReturnDamage);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals("4", ((TextView) list.getChildAt(0).findViewById(R.id.etQuantity)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.etQuantity)).getText().toString());
        ((Spinner) list.getChildAt(0).findViewById(R.id.selectReasonSpinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 1000, 3000);
        assertEquals("1|4|R2;2|2|R1;", LoggedInApp.rows("SELECT ItemNumber, ItemQuantity, ReasonCode FROM RtHeldReturn"
                + " ORDER BY ItemNumber"));

        save(screen);
        assertEquals("1|42|-6|-12|2|1;", LoggedInApp.rows("SELECT COUNT(*), DocumentNumber, TotalQuantity, BalanceDueAmount,"
                + " TotalLines, VisitKey FROM RtCstTrnHeader WHERE CustomerID = 5"));
        assertEquals("2|2|12;", LoggedInApp.rows("SELECT COUNT(*), MAX(TransactionType), SUM(ItemQuantity * ItemPrice)"
                + " FROM RtCstTrnDetail"));
        assertEquals("0;", LoggedInApp.rows("SELECT COUNT(*) FROM RtHeldReturn"));
    }

    /**
     * With an invoice per return line (the route's parameter 359 at 1): Tea 41 typed over the 4 that INV-7 sold is
     * refused on the keypad's OK, and the OK of both dialogs clears it (an empty field is no quantity), so no Tea
     * line is held and Done is not held back. 4 Soap typed as a return, the row's return button lists the
     * customer's invoices holding Soap (after the "Others" row); INV-7's line 3 chosen replaces the line waiting
     * for its invoice as a return (type 2), the list binds again on the invoice screen's result, and the saved
     * return records it against INV-7.
     */
    @Test
    public void invoiceReferencedReturnIsSavedAsAReturn() throws Exception {
        serveInvoice7();
        ReturnDamageActivity screen = invoiceReturnScreen();
        shadowOf(Looper.getMainLooper()).idle();
        typeKeys(screen, 1, R.id.btnKeyPad4, R.id.btnKeyPad1);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.Msg_ReturnNotMorethanInputQty), shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.Msg_ClearQty), ((TextView) clear.findViewById(R.id.tvMessage)).getText().toString());
        clear.findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0;", LoggedInApp.rows("SELECT COUNT(*) FROM RtHeldReturn"));

        RecyclerView list = typeReturn(screen, 0, R.id.btnKeyPad4);
        list.getChildAt(0).findViewById(R.id.btnReturn).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        InvoiceReferenceDetailsActivity invoices = Robolectric.buildActivity(InvoiceReferenceDetailsActivity.class, ask).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = invoices.findViewById(R.id.rvReturnInvoiceReference);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        rows.getChildAt(1).findViewById(R.id.rlLayout).performClick();
        assertEquals("1|4|3|2;", LoggedInApp.rows("SELECT COUNT(*), ItemQuantity, SalesLineID, TransactionType FROM RtHeldReturn"
                + " WHERE DocumentNumber = 'INV-7'"));
        assertTrue(invoices.isFinishing());

        shadowOf(screen).receiveResult(ask, 5, new Intent());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals(2, list.getChildCount());
        save(screen);
        assertEquals("1|1|4;", LoggedInApp.rows("SELECT COUNT(*), ItemNumber, ItemQuantity FROM RtReturnExchange"
                + " WHERE SalesDocumentNo = 'INV-7'"));
        assertEquals("2|-8|0;", LoggedInApp.rows("SELECT D.TransactionType, H.BalanceDueAmount, (SELECT COUNT(*) FROM RtHeldReturn)"
                + " FROM RtCstTrnDetail AS D, RtCstTrnHeader AS H"));
    }

    /**
     * With the invoice chosen first (the route's parameter 359 at 2): the Return panel lists INV-7, whose value shows as
     * its lines' prices summed, 2.8 + 3; INV-7 chosen and its return screen left (cancelled), the list loads again and
     * the value and the quantities stay as they were.
     */
    @Test
    public void invoiceValueIsItsLinesSumAndStaysOnReload() throws Exception {
        serveInvoice7();
        app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 359, "2");
        app.login();
        InvoiceReferenceDetailsActivity invoices = Robolectric.buildActivity(InvoiceReferenceDetailsActivity.class,
                openReturnPanel(CustomerVisitTest.startVisitOfCustomer5(app))).setup().get();
        TextView total = invoices.findViewById(R.id.tvtotalVale);
        TextView balance = invoices.findViewById(R.id.tvSoBalance);
        String quantities = balance.getText().toString();
        assertEquals(AppConfig.currencySymbol + " 5.8", total.getText().toString());

        RecyclerView rows = invoices.findViewById(R.id.rvReturnInvoiceReference);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        rows.getChildAt(0).findViewById(R.id.rlLayout).performClick();
        shadowOf(invoices).receiveResult(shadowOf(invoices).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
        assertEquals(AppConfig.currencySymbol + " 5.8|" + quantities, total.getText() + "|" + balance.getText());
    }

    /**
     * Return by description (return style 2): the Return panel lists the products by short
     * description; Soap's "Bar" chosen lists Soap alone, whose 3 typed are saved as a return.
     */
    @Test
    public void returnByDescriptionListsAndSavesItsItem() throws Exception {
        app.login();
        AppConfig.inventoryReturnStyle = 2; // a choice between two return screens that no setting loads
        Intent open = openReturnPanel(CustomerVisitTest.startVisitOfCustomer5(app));
        ReturnDescriptionActivity descriptions = Robolectric.buildActivity(ReturnDescriptionActivity.class, open).setup().get();
        RecyclerView names = descriptions.findViewById(R.id.listViewShortDescription);
        names.measure(0, 0);
        names.layout(0, 0, 1000, 3000);
        assertEquals(2, names.getChildCount());
        names.getChildAt(0).performClick();
        ReturnDamageActivity screen = Robolectric.buildActivity(ReturnDamageActivity.class,
                shadowOf(descriptions).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = typeReturn(screen, 0, R.id.btnKeyPad3);
        assertEquals(1, list.getChildCount());

        save(screen);
        assertEquals("1|1|3|2;", LoggedInApp.rows("SELECT COUNT(*), ItemNumber, ItemQuantity, TransactionType FROM RtCstTrnDetail"));
    }

    /** The return screen left with back and destroyed: the return cart bus no longer holds it. */
    @Test
    public void returnScreenLeftIsReleasedByTheCartBus() throws Exception {
        app.login();
        ActivityController<ReturnDamageActivity> screen = Robolectric.buildActivity(ReturnDamageActivity.class,
                openReturnPanel(CustomerVisitTest.startVisitOfCustomer5(app))).setup();
        screen.get().onBackPressed();
        screen.pause().stop().destroy();

        assertNull(ReturnCartBus.getInstance().listener);
    }

    /**
     * Soap 4 typed as a return (R1, Expired) and Tea 2 as a damage (the keypad's type button
     * turned from Returns to Damages): on the summary that Done opens, each line offers and keeps
     * its own type's reasons; Tea's Damaged (D1) picked there, the held return keeps R1 and D1.
     */
    @Test
    public void returnAndDamageLinesKeepTheirReasonsOnTheSummary() throws Exception {
        app.login();
        ReturnDamageActivity screen = Robolectric.buildActivity(ReturnDamageActivity.class,
                openReturnPanel(CustomerVisitTest.startVisitOfCustomer5(app))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        typeReturn(screen, 0, R.id.btnKeyPad4);
        typeKeys(screen, 1, R.id.btnKeyPadAvailable, R.id.btnKeyPadAvailable, R.id.btnKeyPad2);
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.fabBtn).performClick();
        ReturnDamageSummaryActivity summary = Robolectric.buildActivity(ReturnDamageSummaryActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = summary.findViewById(R.id.rvReturnDamageSummary);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner soap = rows.getChildAt(0).findViewById(R.id.selectReasonSpinner);
        Spinner tea = rows.getChildAt(1).findViewById(R.id.selectReasonSpinner);
        tea.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Expired|Damaged", soap.getSelectedItem() + "|" + tea.getSelectedItem());
        assertEquals("1|2|R1;2|3|D1;", LoggedInApp.rows("SELECT ItemNumber, TransactionType, ReasonCode FROM RtHeldReturn"
                + " ORDER BY ItemNumber"));
    }

    /**
     * Tea 2 typed as a return and Soap 4 as a damage (D1); the screen opened again binds Soap, then
     * Tea, and Soap's quantity edited there stays a damage line (type 3).
     */
    @Test
    public void damageLineEditedAfterAReturnRowWasBoundStaysADamage() throws Exception {
        app.login();
        CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);
        ReturnDamageActivity screen = Robolectric.buildActivity(ReturnDamageActivity.class, openReturnPanel(home)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        typeReturn(screen, 1, R.id.btnKeyPad2);
        typeKeys(screen, 0, R.id.btnKeyPadAvailable, R.id.btnKeyPadAvailable, R.id.btnKeyPad4);
        ((Spinner) ((RecyclerView) screen.findViewById(R.id.rvReturnDamage)).getChildAt(0)
                .findViewById(R.id.selectReasonSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1|3|D1;2|2|R1;", LoggedInApp.rows("SELECT ItemNumber, TransactionType, ReasonCode FROM RtHeldReturn"
                + " ORDER BY ItemNumber"));

        screen.onBackPressed();
        screen = Robolectric.buildActivity(ReturnDamageActivity.class, openReturnPanel(home)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        typeKeys(screen, 0, R.id.btnKeyPad5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1|3|D1;2|2|R1;", LoggedInApp.rows("SELECT ItemNumber, TransactionType, ReasonCode FROM RtHeldReturn"
                + " ORDER BY ItemNumber"));
    }

    /** Soap's row set to Damages, then Tea's to Returns: Soap's invoice button still opens the invoices as a damage. */
    @Test
    public void invoicesOfADamageRowOpenAsADamageAfterAReturnRowWasSet() throws Exception {
        ReturnDamageActivity screen = invoiceReturnScreen();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = typeKeys(screen, 0, R.id.btnKeyPadAvailable, R.id.btnKeyPadAvailable);
        typeKeys(screen, 1, R.id.btnKeyPadAvailable);
        assertEquals("Damages|Returns", ((TextView) list.getChildAt(0).findViewById(R.id.tvType)).getText() + "|"
                + ((TextView) list.getChildAt(1).findViewById(R.id.tvType)).getText());

        list.getChildAt(0).findViewById(R.id.btnReturn).performClick();
        assertEquals(screen.getString(R.string.Keypad_Damages),
                shadowOf(screen).getNextStartedActivity().getStringExtra("ITEM_TRANSACTION_TYPE"));
    }

    /** The route's returns by invoice (parameters 357 at 3, 359 at 1): login, the visit of customer 5 and its return screen. */
    private ReturnDamageActivity invoiceReturnScreen() throws Exception {
        app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 357, "3")
                .add("ParameterID,ParameterValue", 359, "1");
        app.login();
        ReturnDamageActivity screen = Robolectric.buildActivity(ReturnDamageActivity.class,
                openReturnPanel(CustomerVisitTest.startVisitOfCustomer5(app))).setup().get();
        return screen;
    }

    /** Invoice INV-7 of customer 5: 10 Soap at 2.8 (sales line 3) and 4 Tea at 3 (sales line 4). */
    private void serveInvoice7() {
        app.server.tables.get("xdSalesHeader").add("InternalDocumentNo,CustomerID,DocumentDate,DocumentNumber,DocumentAmount",
                70, 5, "2026-12-01", "INV-7", 28);
        app.server.tables.get("xdSalesDetail").add("SalesLineID,InternalDocumentNo,DocumentNumber,ItemNumber,ItemCode,ItemQuantity,"
                + "ItemPrice,IsFreeGood,ItemExciseTax,ItemTotalPromotion,ReturnedQuantity,SequenceNumber",
                3, 70, "INV-7", 1, "SOAP", 10, 2.8, 0, 0, 0, 0, 1)
                .add("SalesLineID,InternalDocumentNo,DocumentNumber,ItemNumber,ItemCode,ItemQuantity,ItemPrice,IsFreeGood,"
                        + "ItemExciseTax,ItemTotalPromotion,ReturnedQuantity,SequenceNumber", 4, 70, "INV-7", 2, "TEA", 4, 3, 0, 0, 0, 0, 2);
    }

    /** Taps the row's quantity, types the key and OK, and picks the row's first reason. */
    static RecyclerView typeReturn(ReturnDamageActivity screen, int row, int key) {
        RecyclerView list = typeKeys(screen, row, key);
        ((Spinner) list.getChildAt(row).findViewById(R.id.selectReasonSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** Taps the row's quantity, types the keys and OK. */
    static RecyclerView typeKeys(ReturnDamageActivity screen, int row, int... keys) {
        RecyclerView list = screen.findViewById(R.id.rvReturnDamage);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        long t = SystemClock.uptimeMillis();
        list.getChildAt(row).findViewById(R.id.etQuantity)
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int key : keys) {
            screen.findViewById(key).performClick();
        }
        screen.findViewById(R.id.btnKeyPadOk).performClick();
        return list;
    }

    /** Done on the return screen (its floating button), then Done on the summary it opens. */
    static void save(ReturnDamageActivity screen) {
        assertEquals("27|" + R.drawable.ic_menu_done, screen.fabActionId + "|" // Done, in the started visit
                + shadowOf(((ImageView) screen.findViewById(R.id.fabBtn)).getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.fabBtn).performClick();
        Intent done = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReturnDamageSummaryActivity.class.getName(), done.getComponent().getClassName());
        ReturnDamageSummaryActivity summary = Robolectric.buildActivity(ReturnDamageSummaryActivity.class, done).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        summary.findViewById(R.id.fabBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(summary.isFinishing());
    }
}
