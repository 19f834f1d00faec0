package app.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdenor.xnappsalesng.activities.CollectionSummaryActivity;
import com.evdenor.xnappsalesng.activities.CollectionsActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.model2.AgingRecord;
import app.order.OrderCounter;
import app.promotion.RouteRepository;
import app.sales.CustomerRepository;
import app.sales.DivisionSettings;
import app.sales.OrderTransaction;
import app.sales.AppDatabaseRule;
import app.sales.VisitSession;

/**
 * A collection as the summary screen saves it (Done, then Yes) and the receipt that the
 * transaction reports print for it. Two open invoices: 1001 (300.00, nothing paid) and 1002
 * (500.00, 100.00 paid, 400.00 open); 100.00 cash and a 250.00 current cheque are spread over
 * them first in, first out, as CollectionsActivity leaves them: 1001 gets 300.00, 1002 gets 50.00.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionReceiptTest {

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = database.db;
        db.execSQL("CREATE TABLE RtCstTrnHeader (TransactionKey INTEGER PRIMARY KEY AUTOINCREMENT, LocationID, RouteKey INTEGER, VisitKey"
                + " INTEGER, TransactionType, DocumentPrefix, DocumentNumber, DivisionID, RouteNumber, CustomerID, TransactionDateTime,"
                + " FiscalDate, DSDNumber, PresoldOrderPrefix, PresoldOrderNumber, OrderDeliveryDate, OrderDeliveryRoute, NoSaleReasonCode,"
                + " TotalQuantity, TotalDebitSales, TotalCreditSales, TotalOtherItems, TotalDamagedReturns, TotalTaxes, BalanceDueAmount,"
                + " PaymentType, CreditLimitExceeded, PriceChanged, VoidIndicator, TransmitIndicator, NetOffAmount, Purpose, LoyaltyPoints,"
                + " CostCenterID, ProfitCenterID, Priority, RequestStatus, PresoldOrderDate, HeaderDiscountTaxOffset, TotalLines, BeatID,"
                + " WeekNumber, DayNumber, ServicedByOutlet, WarehouseID, ShipToCode, TotalQuantityUOM1, OrderType, TradeLicenseExpired,"
                + " CreditDaysExceeded)");
        db.execSQL("CREATE TABLE RtARDetail (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, DivisionID,"
                + " InvoicePrefix TEXT, InvoiceNumber INTEGER, AmountPaid REAL, InvoiceDate, Comment)");
        db.execSQL("CREATE TABLE RtPendingInvoice (CustomerID, DivisionID, InvoicePrefix TEXT, InvoiceNumber INTEGER, InvoiceDate,"
                + " TotalInvoiceAmount REAL, BalanceAmount REAL, PaidAmount REAL, TransmitIndicator)");
        db.execSQL("INSERT INTO RtPendingInvoice VALUES (42, 1, 'INV', 1001, '2026-11-02', 300, 300, 0, 1),"
                + " (42, 1, 'INV', 1002, '2026-11-09', 500, 400, 100, 1)");
        db.execSQL("CREATE TABLE RtCCD (CCDID INTEGER PRIMARY KEY AUTOINCREMENT, RouteKey INTEGER, VisitKey INTEGER,"
                + " TransactionKey INTEGER, TypeCode, CheckNumber, CheckDate, BankDetails, BranchDetails, Amount REAL, PaymentIndicator,"
                + " UpdateIndicator, Comment, RefDocumentPath)");
        db.execSQL("CREATE TABLE RtCustomer (CustomerID INTEGER, CustomerCode, CustomerName, CustomerNameA, GSTNumber, Address1,"
                + " Address2, Address3, Phone, ContactPerson, PaymentType, PointsAccumulated)");
        db.execSQL("INSERT INTO RtCustomer VALUES (42, 'C042', 'Corner Store', '', '', 'Main St', '', '', '555', 'Ann', 1, 0)");
        RouteRepository.routeKey = 7;
        RouteRepository.beatId = DivisionSettings.divisionId = 1;
        VisitSession.visitKey = 3;
        CustomerRepository.customerId = 42;
        OrderCounter.arPrefix = "AR";
        OrderCounter.arDocumentNumber = 7;
        CollectionsActivity.invoices = new ArrayList<>();
        CollectionsActivity.invoices.add(invoice(1001, "2026-11-02", 300, 0, 0, 300));
        CollectionsActivity.invoices.add(invoice(1002, "2026-11-09", 500, 100, 350, 150));
        CollectionsActivity.payments = new ArrayList<>();
        CollectionsActivity.payments.add(payment(1, 'D', 100, null, "", ""));
        CollectionsActivity.payments.add(payment(2, 'C', 250, "445566", "2026-12-20", "City Bank"));
    }

    @After
    public void tearDown() {
        RouteRepository.routeKey = RouteRepository.beatId = VisitSession.visitKey = 0;
        CustomerRepository.customerId = DivisionSettings.divisionId = OrderCounter.arDocumentNumber = 0;
        OrderCounter.arPrefix = "";
        CollectionsActivity.invoices = null;
        CollectionsActivity.payments = null;
        OrderTransaction.transactionKey = 0;
        CollectionSummaryActivity.cashTotalView = CollectionSummaryActivity.chequeTotalView = null;
    }

    /**
     * Saved: receipt AR-8 for 350.00 (cash plus cheque), one RtCCD row per payment, one RtARDetail
     * row per invoice with what this collection paid (300.00 and 150.00 - 100.00 = 50.00), and the
     * open invoices set to balance 0 / paid 300 and balance 350 / paid 150, to be sent up again.
     * Printed: the cash and cheque lines, the 350 received, per invoice the amount open before
     * (0 + 300 and 350 + 50), paid and unpaid, the paid TOTAL and its words.
     */
    @Test
    public void savedCollectionAdjustsInvoicesAndPrintsItsReceipt() {
        CollectionSummaryActivity activity = Robolectric.buildActivity(CollectionSummaryActivity.class).setup().get();
        activity.showDoneConfirmation();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("3|3|AR|8|350|1", row("SELECT VisitKey, TransactionType, DocumentPrefix, DocumentNumber,"
                + " BalanceDueAmount, PaymentType FROM RtCstTrnHeader"));
        assertEquals("1:100.0:D,2:250.0:C:445566:2026-12-20:City Bank", row("SELECT GROUP_CONCAT(TypeCode || ':' ||"
                + " Amount || ':' || PaymentIndicator || CASE TypeCode WHEN 2 THEN ':' || CheckNumber || ':' || CheckDate"
                + " || ':' || BankDetails ELSE '' END) FROM (SELECT * FROM RtCCD ORDER BY CCDID)"));
        assertEquals("1001:300.0,1002:50.0", row("SELECT GROUP_CONCAT(InvoiceNumber || ':' || AmountPaid) FROM"
                + " (SELECT * FROM RtARDetail WHERE TransactionKey = 1 ORDER BY InvoiceNumber)"));
        assertEquals("1001:0.0:300.0:0,1002:350.0:150.0:0", row("SELECT GROUP_CONCAT(InvoiceNumber || ':' ||"
                + " BalanceAmount || ':' || PaidAmount || ':' || TransmitIndicator) FROM"
                + " (SELECT * FROM RtPendingInvoice ORDER BY InvoiceNumber)"));

        String receipt = new CollectionTextReport().generateTextReport(activity, 3, 1, 0);
        assertTrue(receipt, receipt.contains("CUSTOMER: C042 - Corner Store"));
        assertTrue(receipt, receipt.contains("RECEIPT NO: AR-8 "));
        assertTrue(receipt, receipt.contains("\r\nCASH" + " ".repeat(32) + "100\r\n"));
        assertTrue(receipt, receipt.contains("\r\nCUR CHQ  445566" + " ".repeat(9) + "20/12/2026     250  City Bank"));
        assertTrue(receipt, receipt.contains("Received with thanks the sum of  350 "));
        assertTrue(receipt, receipt.contains("\r\n1001" + " ".repeat(10) + "02/11/20" + " ".repeat(11) + "300" + " ".repeat(7)
                + "300" + " ".repeat(8) + "0\r\n"));
        assertTrue(receipt, receipt.contains("\r\n1002" + " ".repeat(10) + "09/11/20" + " ".repeat(11) + "400" + " ".repeat(8)
                + "50" + " ".repeat(6) + "350\r\n"));
        assertTrue(receipt, receipt.contains("TOTAL" + " ".repeat(22) + "350\r\n"));
        assertTrue(receipt, receipt.contains("Total: THREE HUNDRED FIFTY . "));
    }

    private static AgingRecord invoice(int number, String date, double total, double alreadyPaid, double balance, double paid) {
        AgingRecord record = new AgingRecord();
        record.invoicePrefix = "INV"; record.invoiceNumber = number; record.invoiceDate = date;
        record.totalInvoiceAmount = total; record.alreadyPaid = alreadyPaid; record.amountBal = total - alreadyPaid;
        record.balanceAmount = balance; record.paidAmount = paid; record.amountPaid = paid - alreadyPaid;
        return record;
    }

    private static CollectionsActivity.PaymentEntry payment(int type, char code, double amount, String chequeNo, String date, String bank) {
        CollectionsActivity.PaymentEntry entry = new CollectionsActivity.PaymentEntry();
        entry.type = type; entry.paymentCode = code; entry.amount = amount; entry.remarks = "";
        entry.referenceNo = chequeNo; entry.chequeDate = date; entry.bankName = bank;
        return entry;
    }

    /** The first row's columns joined with '|'. */
    private String row(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) {
                out.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            return out.toString();
        }
    }
}
