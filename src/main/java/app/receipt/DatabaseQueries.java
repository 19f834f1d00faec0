package app.receipt;

import android.database.Cursor;

import app.constants.TransactionTypes;
import app.db2.DbCommon;
import app.logging.AppLogger;
import app.printer.BluetoothPrinter;
import app.promotion.RouteRepository;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;

/**
 * The rows printed documents are built from: a transaction's header, its lines, its cheque and
 * cash payments, the invoices a collection paid, and the customer. A document is named by its
 * visit and transaction keys on the route. The printer connection in use is kept here, so that
 * a screen can close it when it goes.
 */
public final class DatabaseQueries {

    public static BluetoothPrinter printer;
    public static BluetoothPrinter bluetoothPrinter;

    /** The header of the transaction (RtCstTrnHeader). */
    public static Cursor getHeaderRow(int visitKey, int transactionKey, int divisionId) {
        return DbCommon.select("getHeaderRow",
                "SELECT CustomerID, DocumentNumber, DocumentPrefix, TransactionDateTime, BalanceDueAmount, DivisionID, NetOffAmount,"
                        + " PaymentType, TotalQuantity, TotalTaxes FROM RtCstTrnHeader WHERE RouteKey = ? AND VisitKey = ? AND TransactionKey = ?",
                RouteRepository.routeKey, visitKey, transactionKey);
    }

    /** The transaction's lines with their products. */
    public static Cursor getTransactionRows(int visitKey, int transactionKey) {
        return DbCommon.select("getTransactionRows",
                "SELECT D.*, P.ItemCode, P.ItemDescription, P.ItemDescriptionA, P.ShortDescription, P.UnitsOfMeasure, P.MRP,"
                        + " P.TaxID, P.HSNID, P.EANNumber, P.Conversion1, P.TaxGroupCode FROM RtCstTrnDetail AS D"
                        + " INNER JOIN RtProduct AS P ON P.ItemNumber = D.ItemNumber"
                        + " WHERE D.RouteKey = ? AND D.VisitKey = ? AND D.TransactionKey = ? ORDER BY D.IsFreeGood, P.ItemCode",
                RouteRepository.routeKey, visitKey, transactionKey);
    }

    /** The cheques and cash of a collection (RtCCD). */
    public static Cursor getCheckDetailRows(int visitKey, int transactionKey) {
        return DbCommon.select("getCheckDetailRows",
                "SELECT TypeCode, Amount, PaymentIndicator, CheckNumber, BankDetails, CheckDate, Comment FROM RtCCD"
                        + " WHERE RouteKey = ? AND VisitKey = ? AND TransactionKey = ?",
                RouteRepository.routeKey, visitKey, transactionKey);
    }

    /** The invoices a collection paid (RtARDetail) with their totals and what was paid before. */
    public static Cursor getArDetailRows(int visitKey, int transactionKey) {
        return DbCommon.select("getArDetailRows",
                "SELECT A.InvoicePrefix, A.InvoiceNumber, A.InvoiceDate, A.AmountPaid, A.Comment,"
                        + " COALESCE(P.TotalInvoiceAmount, 0) AS TotalInvoiceAmount, COALESCE(P.BalanceAmount, 0) AS BalanceAmount,"
                        + " COALESCE(P.PaidAmount, 0) AS AlreadyPaid FROM RtARDetail AS A"
                        + " LEFT OUTER JOIN RtPendingInvoice AS P ON P.InvoicePrefix = A.InvoicePrefix AND P.InvoiceNumber = A.InvoiceNumber"
                        + " WHERE A.RouteKey = ? AND A.VisitKey = ? AND A.TransactionKey = ?",
                RouteRepository.routeKey, visitKey, transactionKey);
    }

    /** The customer's printed details. */
    public static Cursor getCustomerRecord(int customerId) {
        return DbCommon.select("getCustomerRecord",
                "SELECT CustomerCode, CustomerName, CustomerNameA, GSTNumber, Address1, Address2, Address3, Phone, ContactPerson, PaymentType"
                        + " FROM RtCustomer WHERE CustomerID = ?",
                customerId);
    }

    /**
     * Prints a document on the paired printer: type 1 is an order (ReceiptBuilder's receipt), type
     * 3 a collection receipt, each named by its visit and transaction keys. The printer reports
     * the result by broadcast.
     */
    public void printDocument(int documentType, int visitKey, int transactionKey, String documentPrefix, BaseNavigationActivity activity) {
        try {
            if (documentType == TransactionTypes.order) {
                String receipt = new ReceiptBuilder().generateOrderReport(activity, visitKey, transactionKey, documentType);
                if (bluetoothPrinter != null) {
                    bluetoothPrinter.closeConnection();
                }
                bluetoothPrinter = new BluetoothPrinter(activity);
                bluetoothPrinter.printReport("", receipt, documentPrefix);
                return;
            }
            if (documentType != 3) {
                AppLogger.info("printDocument: no form for document type " + documentType, "DatabaseQueries");
                return;
            }
            String text = new CollectionTextReport().generateTextReport(activity, visitKey, transactionKey, 0);
            if (printer != null) {
                printer.closeConnection();
            }
            printer = new BluetoothPrinter(activity);
            printer.printReport("", text, documentPrefix);
        } catch (Exception e) {
            AppLogger.logException("printDocument", e, "DatabaseQueries", true);
        }
    }
}
