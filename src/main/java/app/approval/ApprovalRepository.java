package app.approval;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.db2.DbCommon;
import app.logging.AppLogger;
import app.model2.CartItemData;
import app.model2.ReasonEntry;
import app.model2.TransactionItem;
import app.sales.CustomerRepository;

/**
 * The return and damage cart of the customer being visited (RtHeldReturn, one row per item and
 * invoice line) and the requests sent for a supervisor's approval (RtApprovalRequest).
 */
public final class ApprovalRepository {

    /** The comment typed for the return being taken. */
    public static String noteText = "";

    private ApprovalRepository() {
    }

    // ---------------------------------------------------------------- the return cart

    /**
     * Puts a line in the return cart, or replaces the customer's line of the same item and
     * invoice line, and the item's line still waiting for its invoice line; a quantity of 0 takes
     * the line out.
     */
    public static void storeCartItem(CartItemData item) {
        SQLiteDatabase db = DbCommon.sqlite();
        if (db == null) {
            return;
        }
        try {
            db.execSQL("DELETE FROM RtHeldReturn WHERE CustomerID = ? AND ItemNumber = ? AND COALESCE(SalesLineID, 0) IN (?, 0)",
                    new Object[]{CustomerRepository.customerId, item.itemNumber, item.salesLineId});
            if (item.quantity <= 0 && item.itemQuantity <= 0) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("CustomerID", CustomerRepository.customerId);
            values.put("ItemNumber", item.itemNumber);
            values.put("ItemQuantity", item.quantity > 0 ? item.quantity : item.itemQuantity);
            values.put("ItemDisplayQty", item.displayQty);
            values.put("ItemDisplayQtyUOM", item.displayQtyUom);
            values.put("ItemMRP", item.price);
            values.put("ItemMonth", item.month);
            values.put("ItemYear", item.year);
            values.put("ReasonCode", item.reasonCode);
            values.put("ReasonDesc", item.reasonDesc.isEmpty() ? item.reasonDescription : item.reasonDesc);
            values.put("SalesLineID", item.salesLineId);
            values.put("TransactionType", item.transactionType);
            values.put("DocumentNumber", item.documentNumber);
            db.insertOrThrow("RtHeldReturn", null, values);
        } catch (Exception e) {
            AppLogger.logException("storeCartItem", e, "ApprovalRepository", true);
        }
    }

    public static void saveReturnItem(CartItemData item) {
        storeCartItem(item);
    }

    public static void addReturnItem(CartItemData item) {
        storeCartItem(item);
    }

    public static void updateReturnItem(CartItemData item) {
        storeCartItem(item);
    }

    /** Stores the reason chosen for a cart line (record: pageNumber the item, country the reason code, region its name). */
    public static void updateReturnRecord(TransactionItem record) {
        DbCommon.run("updateReturnRecord",
                "UPDATE RtHeldReturn SET ReasonCode = ?, ReasonDesc = ? WHERE CustomerID = ? AND ItemNumber = ?",
                record.country, record.region, CustomerRepository.customerId, record.pageNumber);
    }

    /** The lines in the customer's return cart. */
    public static long getReturnItemCount(int customerId) {
        return DbCommon.scalarLong("getReturnItemCount",
                "SELECT COUNT(*) FROM RtHeldReturn WHERE CustomerID = ? AND ItemQuantity > 0", customerId);
    }

    public static long countReturnItems(int customerId) {
        return getReturnItemCount(customerId);
    }

    /** The cart lines that return no invoice line. */
    public static long countItemsWithoutInvoiceReference(int customerId) {
        return DbCommon.scalarLong("countItemsWithoutInvoiceReference",
                "SELECT COUNT(*) FROM RtHeldReturn WHERE CustomerID = ? AND ItemQuantity > 0"
                        + " AND (DocumentNumber IS NULL OR DocumentNumber = '' OR DocumentNumber = '0')",
                customerId);
    }

    public static long countInvoiceReferences(int customerId) {
        return countItemsWithoutInvoiceReference(customerId);
    }

    /**
     * The position in reasons (by ReasonEntry.code) of the reason stored for the item's cart line
     * of that month and year; 0 when none is stored.
     */
    public static int getSelectionIndex(ArrayList<ReasonEntry> reasons, int month, int year, int itemNumber) {
        String code = DbCommon.scalarString("getSelectionIndex",
                "SELECT ReasonCode FROM RtHeldReturn WHERE CustomerID = ? AND ItemNumber = ?"
                        + " AND COALESCE(ItemMonth, 0) = ? AND COALESCE(ItemYear, 0) = ?",
                CustomerRepository.customerId, itemNumber, month, year);
        for (int i = 0; i < reasons.size(); i++) {
            if (code.equals(reasons.get(i).code)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The return list again (queryReturnItems, the columns its rows read), limited to those whose
     * code or description contains text and to the screen's short description (key).
     */
    public static Cursor getFilteredCursor(String text, String label, String key, String value) {
        return queryReturnItems(label, text, "", key);
    }

    /**
     * The products to return (SalesQueries.routeProductQuery with the customer's held return
     * lines), by code, short description or search text (each "" or blank for any).
     */
    public static Cursor queryReturnItems(String filter, String search, String itemCode, String description) {
        String text = search == null ? "" : search.trim();
        String code = itemCode == null ? "" : itemCode;
        String desc = description == null ? "" : description;
        java.util.LinkedHashMap<String, String> tokens = new java.util.LinkedHashMap<>();
        tokens.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
        tokens.put("\\?LoadRouteBookByCustomer", "PND.CustomerID = " + CustomerRepository.customerId);
        tokens.put("\\?LoadRouteBookByProduct", "PND.ItemNumber = P.ItemNumber");
        tokens.put("\\?NormWhere", "");
        tokens.put("\\?PricingKey", String.valueOf(CustomerRepository.customerPricingKey));
        tokens.put("\\?RouteNumber", String.valueOf(app.promotion.RouteRepository.routeNumber));
        tokens.put("\\?ShortDescription", desc.isEmpty() ? "" : "AND P.ShortDescription = " + app.util.CommonUtils.toSqlString(desc));
        return DbCommon.select("queryReturnItems",
                "SELECT * FROM (" + app.sales.SalesDbAdapter.replaceTokensQuoted(app.sales.SalesQueries.routeProductQuery, tokens) + ")"
                        + " WHERE (? = '' OR ItemCode LIKE '%' || ? || '%' OR ItemDescriptions LIKE '%' || ? || '%')"
                        + " AND (? = '' OR ItemCode = ?) ORDER BY SequenceNumber, ItemDescriptions",
                text, text, text, code, code);
    }

    // ---------------------------------------------------------------- approval requests

    /** Records a request sent for approval; it waits (RequestStatus 0) until the answer comes. */
    public static void insertApprovalRequest(String requestId, int routeKey, int routeNumber, String reason, String comments) {
        DbCommon.run("insertApprovalRequest",
                "INSERT INTO RtApprovalRequest (RequestID, RouteKey, RouteNumber, RequestType, RequestReason, RequestComments,"
                        + " RequestStatus, RequestDateTime) VALUES (?, ?, ?, 1, ?, ?, 0, DATETIME('now', 'localtime'))",
                requestId, routeKey, routeNumber, reason, comments);
    }

    /** Stores the approver's answer to a request. */
    public static void updateApprovalStatus(String requestId, int status, String comments, String dateTime) {
        DbCommon.run("updateApprovalStatus",
                "UPDATE RtApprovalRequest SET RequestStatus = ?, ApprovalComments = ?, ApprovalDateTime = ? WHERE RequestID = ?",
                status, comments, dateTime, requestId);
    }

    /** The id of the latest request sent, "" when none. */
    public static String getRequestId() {
        return DbCommon.scalarString("getRequestId",
                "SELECT RequestID FROM RtApprovalRequest ORDER BY RequestDateTime DESC LIMIT 1");
    }

    public static String generateRequestId() {
        return getRequestId();
    }
}
