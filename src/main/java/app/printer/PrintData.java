/*
 * Reads the data a printed document needs from the local database into one shared object.
 * getInstance lazily creates that object. loadHeaderData, loadTransactionItems, loadPaymentDetails
 * and loadArDetails each run one DatabaseQueries call, copy the cursor rows into header fields or
 * a list, log any exception instead of throwing it, and close the cursor. Because the object is
 * reused, anything a load does not overwrite keeps its value from the previous document.
 * loadCustomerDetails is static and returns a fresh CustomerInfo instead of touching shared state.
 */
package app.printer;

import app.logging.AppLogger;

import android.database.Cursor;

import app.customer.CustomerInfo;
import app.model2.ArDetail;
import app.model2.TransactionItem;
import app.model2.PaymentDetail;
import app.promotion.RouteRepository;
import app.receipt.DatabaseQueries;
import app.sales.AppConfig;
import app.sales.CustomerQueries;
import app.sales.RouteSettings;
import app.settings.UnitMeasureUtils;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PrintData {

    public static PrintData instance;
    /**
     * These finals copy the AppConfig and RouteSettings values at construction, and the instance
     * is created once, so later changes to those statics don't show here.
     */
    public final String appTitle = AppConfig.appTitle;
    public final String baseCurrencyCode = AppConfig.baseCurrencyCode;
    public final String baseCurrencySymbol = AppConfig.baseCurrencySymbol;
    /**
     * customerId and divisionId start at -1 and documentNumber at 0 until loadHeaderData finds a
     * row.
     */
    public int customerId;
    public int documentNumber;
    public double balanceDueAmount;
    public String transactionDate;
    public String documentPrefix;
    public int paymentType;
    public double netOffAmount;
    public final String routeText = RouteSettings.routeText;
    public int divisionId;
    public double totalTaxes;

    public final ArrayList<TransactionItem> transactionItems;
    public final ArrayList<PaymentDetail> paymentDetails;
    public final ArrayList<ArDetail> arDetails;

    public final String salesmanName;
    public final String salesmanCodeText;
    public final String salesmanCode;

    public PrintData() {
        String routeNumber = String.valueOf(RouteRepository.routeNumber);
        // Resolved once when the shared instance is built, not per document.
        this.salesmanName = CustomerQueries.resolveSalesmanName();

        String salesmanCode = CustomerQueries.salesmanCode;
        // A null CustomerQueries.salesmanCode becomes "" in salesmanCodeText; salesmanCode keeps
        // the null.
        this.salesmanCodeText = salesmanCode == null ? "" : salesmanCode;
        this.salesmanCode = CustomerQueries.salesmanCode;
        this.customerId = -1;

        this.documentNumber = 0;
        this.balanceDueAmount = 0.0;
        this.transactionDate = "";
        this.documentPrefix = "";
        this.divisionId = -1;
        this.transactionItems = new ArrayList<>();
        new HashMap<>();
        new HashMap<>();
        this.paymentDetails = new ArrayList<>();
        this.arDetails = new ArrayList<>();
    }

    /**
     * Creates the object on the first call and returns the same one afterwards, so loaded fields
     * and lists carry over between documents.
     */
    public static PrintData getInstance() {
        if (instance == null) {
            instance = new PrintData();
        }
        return instance;
    }

    /**
     * Copies the first row only. When the cursor is null or empty, the fields keep earlier values.
     * A missing column makes getColumnIndex return -1 and the getter throw; the exception is
     * logged, fields read before it are updated and the rest stay unchanged.
     */
    public void loadHeaderData(int documentId, int customerId, int divisionId) {
        Cursor cursor = null;
        try {
            AppLogger.info("getHeaderData" + RouteSettings.logSuffix, "Print_Common");
            cursor = DatabaseQueries.getHeaderRow(documentId, customerId, divisionId);
            if (cursor != null && cursor.moveToFirst()) {
                this.customerId = cursor.getInt(cursor.getColumnIndex("CustomerID"));
                this.documentNumber = cursor.getInt(cursor.getColumnIndex("DocumentNumber"));
                this.documentPrefix = cursor.getString(cursor.getColumnIndex("DocumentPrefix"));
                this.transactionDate = cursor.getString(cursor.getColumnIndex("TransactionDateTime"));
                this.balanceDueAmount = cursor.getDouble(cursor.getColumnIndex("BalanceDueAmount"));
                this.divisionId = cursor.getInt(cursor.getColumnIndex("DivisionID"));
                this.netOffAmount = cursor.getDouble(cursor.getColumnIndex("NetOffAmount"));

                this.paymentType = cursor.getInt(cursor.getColumnIndex("PaymentType"));
                double totalQuantity = cursor.getDouble(cursor.getColumnIndex("TotalQuantity"));
                this.divisionId = cursor.getInt(cursor.getColumnIndex("DivisionID"));
                this.totalTaxes = cursor.getDouble(cursor.getColumnIndex("TotalTaxes"));
            }
        } catch (Exception e) {
            AppLogger.logException("getHeaderData", e, "Print_Common", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * The list is cleared before the query, so a failed or empty query leaves no items, and a
     * failure partway keeps the rows added before it.
     */
    public void loadTransactionItems(int documentId, int customerId) {
        this.transactionItems.clear();
        Cursor cursor = null;
        try {
            AppLogger.info("getTransactionDetailsData" + RouteSettings.logSuffix, "Print_Common");
            cursor = DatabaseQueries.getTransactionRows(documentId, customerId);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    TransactionItem item = new TransactionItem();
                    // Item fields take columns whose names differ from theirs: sequence holds
                    // IsFreeGood, summary ItemCode, heading ItemQuantity, distance ItemPrice, and
                    // so on; go by the column names when reading these items elsewhere.
                    item.sequence = cursor.getInt(cursor.getColumnIndex("IsFreeGood"));

                    item.summary = cursor.getString(cursor.getColumnIndex("ItemCode"));

                    item.perimeter = cursor.getDouble(cursor.getColumnIndex("ItemDeposit"));
                    item.format = cursor.getString(cursor.getColumnIndex("ItemDescription"));
                    item.legend = cursor.getString(cursor.getColumnIndex("ItemDescriptionA"));
                    item.distance = cursor.getDouble(cursor.getColumnIndex("ItemPrice"));
                    item.heading = cursor.getDouble(cursor.getColumnIndex("ItemQuantity"));
                    item.width = cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion"));
                    item.category = cursor.getInt(cursor.getColumnIndex("TransactionType"));

                    item.name = cursor.getString(cursor.getColumnIndex("UnitsOfMeasure"));
                    item.longitude = cursor.getDouble(cursor.getColumnIndex("AlternativeQty"));
                    item.index = cursor.getInt(cursor.getColumnIndex("TaxID"));
                    item.extra = cursor.getString(cursor.getColumnIndex("TaxGroupCode"));

                    item.ratio = cursor.getDouble(cursor.getColumnIndex("ItemTaxAmount1"));

                    item.area = cursor.getDouble(cursor.getColumnIndex("ItemExciseTax"));
                    item.suffix = cursor.getString(cursor.getColumnIndex("DisplayItemQuantity"));
                    item.tolerance = cursor.getDouble(cursor.getColumnIndex("MRP"));
                    item.density = cursor.getDouble(cursor.getColumnIndex("UnitCost"));
                    item.unit = cursor.getString(cursor.getColumnIndex("ShortDescription"));
                    item.maxCount = cursor.getInt(cursor.getColumnIndex("VisitKey"));
                    item.avgCount = cursor.getInt(cursor.getColumnIndex("TransactionKey"));
                    item.pageNumber = cursor.getInt(cursor.getColumnIndex("ItemNumber"));
                    item.minCount = cursor.getInt(cursor.getColumnIndex("HSNID"));

                    item.caption = cursor.getString(cursor.getColumnIndex("EANNumber"));
                    item.offsetX = cursor.getDouble(cursor.getColumnIndex("Conversion1"));
                    // abbrev is the formatted product of ItemExciseTax and ItemQuantity: area 0.2
                    // and heading 3 give 0.6000000000000001 as a double before formatDouble.
                    item.abbrev = CommonUtils.formatDouble(item.area * item.heading);

                    // The quantity is multiplied as is, fractions included. For example, heading
                    // 2.7, distance 10, perimeter 1, width 0.5 and area 0.2 give 2.7 × 10.7 = 28.89.
                    item.amount = (item.heading * (((item.distance + item.perimeter) - item.width) + item.area));
                    String temp = item.summary;
                    item.prompt = UnitMeasureUtils.getDisplayQtyUom(item.rank, temp, false);

                    this.transactionItems.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getTransactionDetailsData", e, "Print_Common", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Unlike the other list loaders, this list is cleared only after the query returns, so if
     * getCheckDetailRows throws, the previous document's payments stay in place.
     */
    public void loadPaymentDetails(int documentId, int customerId) {
        Cursor cursor = null;
        try {
            cursor = DatabaseQueries.getCheckDetailRows(documentId, customerId);
            this.paymentDetails.clear();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PaymentDetail detail = new PaymentDetail();
                    detail.index = cursor.getInt(cursor.getColumnIndex("TypeCode"));
                    detail.weight = cursor.getDouble(cursor.getColumnIndex("Amount"));
                    // charAt(0) keeps only the first character. An empty or null PaymentIndicator
                    // throws and the exception is logged; rows after it are not loaded, while
                    // earlier ones stay.
                    detail.grade = cursor.getString(cursor.getColumnIndex("PaymentIndicator")).charAt(0);
                    detail.name = cursor.getString(cursor.getColumnIndex("CheckNumber"));
                    detail.label = cursor.getString(cursor.getColumnIndex("BankDetails"));
                    detail.code = cursor.getString(cursor.getColumnIndex("CheckDate"));
                    detail.note = cursor.getString(cursor.getColumnIndex("Comment"));
                    this.paymentDetails.add(detail);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getRTCCD", e, "Print_Common", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public void loadArDetails(int customerId, int divisionId) {
        Cursor cursor = null;
        // Cleared before the query, so a failure leaves the list empty or holding only the rows
        // read before it.
        this.arDetails.clear();
        try {
            cursor = DatabaseQueries.getArDetailRows(customerId, divisionId);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ArDetail detail = new ArDetail();
                    // Amounts are stored as strings via String.valueOf(double): 1500 becomes
                    // "1500.0", and values of ten million or more switch to exponent form, such as
                    // "1.0E7".
                    detail.amountPaid = String.valueOf(cursor.getDouble(cursor.getColumnIndex("AmountPaid")));
                    detail.alreadyPaid = String.valueOf(cursor.getDouble(cursor.getColumnIndex("AlreadyPaid")));
                    detail.totalInvoiceAmount = String.valueOf(cursor.getDouble(cursor.getColumnIndex("TotalInvoiceAmount")));
                    detail.invoiceDate = cursor.getString(cursor.getColumnIndex("InvoiceDate"));
                    detail.balanceAmount = String.valueOf(cursor.getDouble(cursor.getColumnIndex("BalanceAmount")));
                    detail.invoicePrefix = cursor.getString(cursor.getColumnIndex("InvoicePrefix"));
                    detail.invoiceNumber = cursor.getString(cursor.getColumnIndex("InvoiceNumber"));
                    // Joins prefix and number with a dash: "INV" and "42" give "INV-42"; a null
                    // part appears as the text "null".
                    detail.invoiceReference = cursor.getString(cursor.getColumnIndex("InvoicePrefix")) + "-" + cursor.getString(cursor.getColumnIndex("InvoiceNumber"));
                    detail.comment = cursor.getString(cursor.getColumnIndex("Comment"));
                    this.arDetails.add(detail);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getARDetails", e, "Print_Common", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns a new CustomerInfo even when the query fails or finds no row, in which case its
     * fields keep the defaults CustomerInfo gives them.
     */
    public static CustomerInfo loadCustomerDetails(int customerId) {
        Cursor cursor = null;
        CustomerInfo info = new CustomerInfo();
        try {
            AppLogger.info("getCustomerDetails" + RouteSettings.logSuffix, "Print_Common");
            cursor = DatabaseQueries.getCustomerRecord(customerId);
            if (cursor != null && cursor.moveToFirst()) {
                info.customerCode = cursor.getString(cursor.getColumnIndex("CustomerCode"));
                info.customerName = cursor.getString(cursor.getColumnIndex("CustomerName"));
                info.gstNumber = cursor.getString(cursor.getColumnIndex("GSTNumber"));
                info.address1 = cursor.getString(cursor.getColumnIndex("Address1"));
                info.address2 = cursor.getString(cursor.getColumnIndex("Address2"));
                info.address3 = cursor.getString(cursor.getColumnIndex("Address3"));
                info.phone = cursor.getString(cursor.getColumnIndex("Phone"));
                info.contactPerson = cursor.getString(cursor.getColumnIndex("ContactPerson"));
                info.customerNameAlt = cursor.getString(cursor.getColumnIndex("CustomerNameA"));
                info.paymentType = cursor.getInt(cursor.getColumnIndex("PaymentType"));
                // customerNumber and contactName repeat the code and contact person read above.
                info.customerNumber = info.customerCode;
                info.contactName = info.contactPerson;
            }
        } catch (Exception e) {
            AppLogger.logException("getCustomerDetails", e, "Print_Common", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return info;
    }
}
