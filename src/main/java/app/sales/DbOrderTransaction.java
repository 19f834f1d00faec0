package app.sales;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.constants.TransactionTypes;
import app.db2.DbCommon;
import app.logging.AppLogger;
import app.model2.CartItem;
import app.model2.HierarchyItem;
import app.model2.OrderStatusStep;
import app.model2.OrderHomeBlock;
import app.model2.TransactionItem;
import app.model2.ItemUnit;
import app.order.OrderCounter;
import app.promotion.OrderCalculator;
import app.promotion.RouteRepository;
import app.util.CommonUtils;
import app.util.SyncState;

import com.evdenor.xnappsalesng.khz.R;

/**
 * The order being taken and the orders taken: the customer's cart (RtHeldOrder, one row per
 * product) and its returns (RtHeldReturn), the transactions saved from it (RtCstTrnHeader with
 * its lines in RtCstTrnDetail and comments in RtOrderComments), the order home's blocks and the
 * promotion quota keys used by the order being priced.
 */
public final class DbOrderTransaction {

    /** The ship-to address chosen for the visit (the screens read it under both names). */
    public static String shipToCode = "";
    public static String selectedShipToCode = "";
    /** The delivery date of the order being taken. */
    public static String deliveryDate = "";
    /**
     * The promotion banners of the order home, to be completed by token replacement:
     * ?blockSequence, ?thumbnailCondition (extra select terms), ?ApplyPromotionAsCoupon,
     * ?SalesDate, ?RouteNumber, ?WhereClause.
     */
    public static String defaultQuery = "SELECT B.PromotionPlanNumber AS PromotionPlanNumber, B.PromotionCode AS PromotionCode,"
            + " B.PromotionDescription AS PromotionDescription, B.PromotionDescriptionA AS PromotionDescriptionA,"
            + " B.PromotionTypeCode AS PromotionTypeCode, COALESCE(B.PromotionQuotaCode, '') AS PromotionQuotaCode, B.EndDate AS EndDate,"
            + " COALESCE(B.QualificationCount, 0) AS QualificationCount ?blockSequence ?thumbnailCondition, A.ModifiedDateTime AS ModifiedDateTime,"
            + " A.promotionImageURL AS promotionImageURL, A.Thumbnail_promotionImageURL AS Thumbnail_promotionImageURL"
            + " FROM xdPromotionControlImage AS A INNER JOIN RtPromotionControl AS B ON A.PromotionCode = B.PromotionCode"
            + " LEFT OUTER JOIN RtCustomerPromotionMapping AS CPM ON CPM.PromotionPlanNumber = B.PromotionPlanNumber"
            + " WHERE ?ApplyPromotionAsCoupon AND DATE(B.StartDate) <= DATE(?SalesDate) AND DATE(B.EndDate) >= DATE(?SalesDate)"
            + " AND (B.RouteNumber = ?RouteNumber OR B.RouteNumber IS NULL) ?WhereClause";

    private static String capQuotaKeys = "";
    private static String routeQuotaKeys = "";
    private static String customerQuotaKeys = "";
    private static String locationQuotaKeys = "";

    private DbOrderTransaction() {
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---------------------------------------------------------------- quantity rule

    /**
     * Checks the quantity entered for an item against its order limits: a minimum or maximum of
     * 0 does not apply, and 0 or less is not checked. A quantity out of its limits is shown to
     * the user and returns true (the screen stays on the item).
     */
    public static boolean checkOrderQuantity(Context context, double quantity, double maxQuantity, double minQuantity,
                                             String description, String baseUom) {
        int message = quantityMessage(quantity, maxQuantity, minQuantity);
        if (message == 0) {
            return false;
        }
        try {
            double limit = message == R.string.Msg_MinimumOQ ? minQuantity : maxQuantity;
            new AlertDialog.Builder(context)
                    .setMessage(context.getString(message, (int) limit, baseUom == null ? "" : baseUom, description == null ? "" : description))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (Exception e) {
            AppLogger.logException("checkOrderQuantity", e, "DbOrderTransaction", true);
        }
        return true;
    }

    /** The message of a quantity out of its limits (the minimum is checked first), 0 when it is within them. */
    public static int quantityMessage(double quantity, double maxQuantity, double minQuantity) {
        if (quantity <= 0) {
            return 0;
        }
        if (minQuantity > 0 && quantity < minQuantity) {
            return R.string.Msg_MinimumOQ;
        }
        if (maxQuantity > 0 && quantity > maxQuantity) {
            return R.string.Msg_MaxOQ;
        }
        return 0;
    }

    // ---------------------------------------------------------------- the cart

    /** Puts the item in the customer's cart, replacing its line; a quantity of 0 takes it out. */
    public static void updateHeldOrderItem(CartItem item) {
        SQLiteDatabase db = DbCommon.sqlite();
        if (db == null) {
            return;
        }
        try {
            db.execSQL("DELETE FROM RtHeldOrder WHERE CustomerID = ? AND ItemNumber = ?",
                    new Object[]{CustomerRepository.customerId, item.itemNumber});
            double quantity = item.totalQty > 0 ? item.totalQty : item.quantity;
            if (quantity <= 0) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("CustomerID", CustomerRepository.customerId);
            values.put("ItemNumber", item.itemNumber);
            values.put("ItemQuantity", quantity);
            values.put("ItemQuantityUOM1", item.quantityUom1);
            values.put("ItemDisplayQty", item.displayQty);
            values.put("ItemDisplayQtyUOM", item.displayQtyUom);
            values.put("ItemTransactionType", item.entryMode);
            values.put("DivisionID", DivisionSettings.divisionId);
            db.insertOrThrow("RtHeldOrder", null, values);
        } catch (Exception e) {
            AppLogger.logException("updateHeldOrderItem", e, "DbOrderTransaction", true);
        }
    }

    /** Empties the customer's cart. */
    public static void clearHeldOrder(int customerId, int heldOrderKey) {
        DbCommon.run("clearHeldOrder", "DELETE FROM RtHeldOrder WHERE CustomerID = ?", customerId);
    }

    /** Takes a saved order's lines out of the cart: with a tax filter, only that tax group's lines. */
    public static void clearSavedHeldOrder(int customerId) {
        DbCommon.run("clearSavedHeldOrder", "DELETE FROM RtHeldOrder WHERE CustomerID = ?"
                + " AND (? = 0 OR ItemNumber IN (SELECT ItemNumber FROM RtProduct WHERE TaxID = ?))", customerId, taxFilter, taxFilter);
    }

    /** Empties the customer's return cart. */
    public static void clearHeldReturn(int customerId) {
        DbCommon.run("clearHeldReturn", "DELETE FROM RtHeldReturn WHERE CustomerID = ?", customerId);
    }

    /** Fills the cart from a cursor of products with ItemNumber and ItemQuantity. */
    public static void insertHeldOrders(Context context, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            do {
                CartItem item = new CartItem();
                item.itemNumber = cursor.getInt(cursor.getColumnIndexOrThrow("ItemNumber"));
                item.quantity = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemQuantity"));
                // A sales line, as the order panel's adapter (OrderHomeDefaultAdapter) enters it.
                item.entryMode = 1;
                updateHeldOrderItem(item);
            } while (cursor.moveToNext());
        } finally {
            DbCommon.close(cursor);
        }
    }

    /** Fills the cart with the products of the customer's recommended order (RtorderHistory of type RO). */
    public static void copyRoToHeldOrders(Context context) {
        insertHeldOrders(context, DbCommon.select("copyRoToHeldOrders",
                "SELECT ItemNumber, SUM(ItemQuantity) AS ItemQuantity FROM RtOrderHistory WHERE CustomerID = ? AND OrderType = 'RO' GROUP BY ItemNumber",
                CustomerRepository.customerId));
    }

    /**
     * Fills the cart with the products the customer bought last (the latest sales order); blockRows,
     * the rows of the block that lists that order, are read again from the order itself.
     */
    public static void copyAllSalesOrders(Context context, Cursor blockRows) {
        insertHeldOrders(context, DbCommon.select("copyAllSalesOrders",
                "SELECT D.ItemNumber, SUM(D.ItemQuantity) AS ItemQuantity FROM RtCstTrnDetail AS D INNER JOIN RtCstTrnHeader AS H"
                        + " ON H.RouteKey = D.RouteKey AND H.VisitKey = D.VisitKey AND H.TransactionKey = D.TransactionKey"
                        + " WHERE H.CustomerID = ? AND H.TransactionType = 1 AND H.VoidIndicator = 0"
                        + " AND H.TransactionKey = (SELECT MAX(TransactionKey) FROM RtCstTrnHeader WHERE CustomerID = ? AND TransactionType = 1 AND VoidIndicator = 0 AND BalanceDueAmount >= ?)"
                        + " GROUP BY D.ItemNumber",
                CustomerRepository.customerId, CustomerRepository.customerId, 0));
    }

    /** Fills the return cart with the items the customer returned last. */
    public static void copyAllReturnOrders(Context context) {
        DbCommon.run("copyAllReturnOrders",
                "INSERT INTO RtHeldReturn (CustomerID, ItemNumber, ItemQuantity, TransactionType) SELECT H.CustomerID, D.ItemNumber,"
                        + " SUM(D.ItemQuantity), D.TransactionType FROM RtCstTrnDetail AS D INNER JOIN RtCstTrnHeader AS H"
                        + " ON H.RouteKey = D.RouteKey AND H.VisitKey = D.VisitKey AND H.TransactionKey = D.TransactionKey"
                        + " WHERE H.CustomerID = ? AND H.TransactionType = ? AND D.TransactionType IN (?, ?) AND H.VoidIndicator = 0"
                        + " AND D.ItemNumber NOT IN (SELECT ItemNumber FROM RtHeldReturn WHERE CustomerID = ?) GROUP BY D.ItemNumber",
                CustomerRepository.customerId, TransactionTypes.order, 2, 3, CustomerRepository.customerId);
    }

    /** Puts the lines of a saved order back into the cart, to be edited. */
    public static void loadOrderForEdit(Context context, int transactionKey) {
        clearHeldOrder(CustomerRepository.customerId, 0);
        insertHeldOrders(context, DbCommon.select("loadOrderForEdit",
                "SELECT ItemNumber, SUM(ItemQuantity) AS ItemQuantity FROM RtCstTrnDetail WHERE TransactionKey = ? AND COALESCE(IsFreeGood, 0) = 0 GROUP BY ItemNumber",
                transactionKey));
    }

    public static void replaceCartData(Context context, int transactionKey) {
        loadOrderForEdit(context, transactionKey);
    }

    /**
     * The cart's lines with their products: the order being taken in the visit, priced at the
     * product's price for the customer (RtProduct.ItemPrice, set from RtPricingDetail when the
     * customer is chosen). Each line carries what the order calculator reads, as the first
     * commit's loaders fill it: distance the price, length the price shown (DisplayItemPrice, which a
     * line's details screen shows), category the line type (1 a sale), columns
     * IsBUOM, index TaxID, extra TaxGroupCode, prefix HierarchyCode, slot1 to slot10 the category
     * codes, pitch the default-unit quantity, density the unit price shown; height, baseQuantity,
     * zoomLevel and lineTotal start from the quantity and price before promotions.
     */
    public static ArrayList<TransactionItem> loadOrderTakenList(int visitKey, Context context, String descriptionColumn, String languageColumn) {
        ArrayList<TransactionItem> lines = new ArrayList<>();
        Cursor cursor = DbCommon.select("loadOrderTakenList",
                "SELECT P.ItemNumber, P.ItemCode, P." + column(descriptionColumn) + " AS Description, P." + column(languageColumn) + " AS DescriptionA,"
                        + " P.UnitsOfMeasure, HO.ItemQuantity, COALESCE(HO.ItemDisplayQty, '') AS ItemDisplayQty, P.ItemPrice,"
                        + " COALESCE(HO.ItemTransactionType, 1) AS TransactionType, P.IsBUOM, P.TaxID, P.TaxGroupCode,"
                        + " COALESCE(P.HierarchyCode, '') AS HierarchyCode, COALESCE(HO.DefaultUOMQuantity, 0) AS DefaultUOMQuantity,"
                        + " P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6,"
                        + " P.CategoryCode7, P.CategoryCode8, P.CategoryCode9, P.CategoryCode10, P.DisplayItemPrice FROM RtHeldOrder AS HO"
                        + " INNER JOIN RtProduct AS P ON P.ItemNumber = HO.ItemNumber WHERE HO.CustomerID = ? AND (? = 0 OR P.TaxID = ?)"
                        + " ORDER BY P.ItemCode",
                CustomerRepository.customerId, taxFilter, taxFilter);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    TransactionItem line = new TransactionItem();
                    line.pageNumber = cursor.getInt(0);
                    line.summary = cursor.getString(1);
                    line.format = cursor.getString(2);
                    line.legend = cursor.getString(3);
                    line.name = cursor.getString(4);
                    line.heading = cursor.getDouble(5);
                    line.suffix = cursor.getString(6).isEmpty() ? CommonUtils.formatDouble(line.heading) : cursor.getString(6);
                    line.distance = cursor.getDouble(7);
                    line.category = cursor.getInt(8);
                    line.columns = cursor.getInt(9);
                    line.index = cursor.getInt(10);
                    line.extra = cursor.getString(11);
                    line.prefix = cursor.getString(12);
                    line.pitch = cursor.getDouble(13);
                    line.slot1 = cursor.getInt(14);
                    line.slot2 = cursor.getInt(15);
                    line.slot3 = cursor.getInt(16);
                    line.slot4 = cursor.getInt(17);
                    line.slot5 = cursor.getInt(18);
                    line.slot6 = cursor.getInt(19);
                    line.slot7 = cursor.getInt(20);
                    line.slot8 = cursor.getInt(21);
                    line.slot9 = cursor.getInt(22);
                    line.slot10 = cursor.getInt(23);
                    line.length = cursor.getDouble(24);
                    line.height = line.baseQuantity = line.heading;
                    line.zoomLevel = line.distance;
                    line.radius = line.distance * line.height;
                    OrderCalculator.calculateLineTotal(line);
                    line.density = getDefaultUOMUnitPrice(context, line);
                    lines.add(line);
                } while (cursor.moveToNext());
            }
        } finally {
            DbCommon.close(cursor);
        }
        return lines;
    }

    private static String column(String name) {
        if (name == null || !name.matches("[A-Za-z0-9_]+")) {
            return "ItemDescription";
        }
        return name;
    }

    // ---------------------------------------------------------------- saving transactions

    /** The tax group (TaxID) that the order summary takes from a cart split by tax; 0 for the whole cart. */
    public static int taxFilter;

    /** The key of the last transaction saved, 0 when none. */
    public static int getLastTransactionKey() {
        return DbCommon.scalarInt("getLastTransactionKey", "SELECT COALESCE(MAX(TransactionKey), 0) FROM RtCstTrnHeader");
    }

    /**
     * Saves the header of an order numbered orderNo, or of a return when isReturn, for the customer
     * in the visit. Both are order documents (TransactionTypes.order); a return's credit (category 2)
     * and damage (category 3) lines leave its balance below zero, which is how returns are read back.
     */
    public static void saveOrderHeader(int orderNo, boolean isReturn) {
        OrderTransaction transaction = new OrderTransaction();
        transaction.transactionType = TransactionTypes.order;
        transaction.tx_documentNumber = orderNo;
        // The totals of the order or return priced on the summary screen (OrderCalculator).
        transaction.tx_totalQuantity = OrderCalculator.totalOrderQty;
        transaction.tx_totalDebitSales = OrderCalculator.headerDiscountBase;
        transaction.tx_totalCreditSales = OrderCalculator.secondaryDiscountBase;
        transaction.tx_totalOtherItems = OrderCalculator.thirdDiscountBase;
        transaction.tx_netOffAmount = OrderCalculator.headerDiscountAmount;
        transaction.tx_total_taxes = OrderCalculator.itemTaxAmount + OrderCalculator.totalTaxAmount;
        for (TransactionItem line : SyncState.getInstance().orderLines) {
            transaction.tx_total_Lines += line.heading > 0 ? 1 : 0;
        }
        transaction.tx_BalanceDueAmount = OrderCalculator.balanceDueAmount;
        transaction.tx_documentPrefix = OrderCounter.orderPrefix;
        if (isReturn) {
            // A return takes the next number of the counter the summary advances once it is saved.
            String counter = AppConfig.srPrefixSetting == 1 && OrderCounter.hasSrPrefix() ? "SRPrefix" : "OrderPrefix";
            transaction.tx_documentNumber = OrderCounter.currentNumber(counter) + 1;
            transaction.tx_documentPrefix = counter.equals("SRPrefix") ? OrderCounter.srPrefix : OrderCounter.orderPrefix;
        }
        transaction.tx_divisionId = DivisionSettings.divisionId;
        transaction.tx_orderDeliveryDate = deliveryDate;
        transaction.shipToCode = selectedShipToCode == null || selectedShipToCode.isEmpty() ? shipToCode : selectedShipToCode;
        transaction.tx_insertTransactionHeader(CustomerRepository.customerId);
        transaction.tx_insertOrderComment();
    }

    public static void saveNewOrderHeader(int orderNo) {
        saveOrderHeader(orderNo, false);
    }

    /**
     * Saves the lines of the last transaction from the order lines (pageNumber the item, heading the
     * quantity, suffix its display quantity, distance the price, width the promotion per unit, area
     * the item's tax per unit and ratio the part of it under another tax, as calculateAllTaxes
     * leaves them), then the promotions applied to the order (RtPromoDetail).
     */
    public static void saveOrderDetails(ArrayList<TransactionItem> lines) {
        saveOrderDetails(getLastTransactionKey(), null, lines);
    }

    public static void saveOrderDetails(int transactionKey, Context context, ArrayList<TransactionItem> lines) {
        SQLiteDatabase db = DbCommon.sqlite();
        if (db == null || lines == null) {
            return;
        }
        int type = DbCommon.scalarInt("saveOrderDetails", "SELECT TransactionType FROM RtCstTrnHeader WHERE TransactionKey = ?", transactionKey);
        for (TransactionItem line : lines) {
            if (line.heading <= 0) {
                continue;
            }
            ContentValues values = detailValues(transactionKey, type, line.pageNumber, line.heading, line.distance);
            values.put("ItemTotalPromotion", line.width);
            values.put("ItemExciseTax", line.area);
            values.put("ItemTaxAmount1", line.ratio);
            values.put("DisplayItemQuantity", line.suffix);
            values.put("IsFreeGood", line.sequence == 1 ? 1 : 0);
            insertDetail(db, values);
        }
        savePromotionDetails(transactionKey, type);
    }

    /** Records each promotion applied to the order, one row per promotion and line (PromotionCalculation.appliedPromotions). */
    private static void savePromotionDetails(int transactionKey, int type) {
        for (app.model2.AppliedPromotion promotion : app.promotion.PromotionCalculation.appliedPromotions) {
            DbCommon.run("savePromotionDetails",
                    "INSERT INTO RtPromoDetail (RouteKey, VisitKey, TransactionKey, ItemTransactionType, ItemNumber, PromotionTypeCode,"
                            + " PromotionAmount, PromotionQuantity, PromotionPlanNumber, PromoChgIndicator, PromotionIndicator,"
                            + " ItemPromotionAmountWithTax, PromotionCode, PromotionDescription, ActualPromoValue)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    RouteRepository.routeKey, VisitSession.visitKey, transactionKey, type, promotion.itemNumber,
                    promotion.promotionTypeCode, promotion.promotionAmount, promotion.promotionQuantity, promotion.promotionPlanNumber,
                    promotion.promoChangeIndicator, promotion.promotionIndicator, promotion.taxAmount, nz(promotion.promotionCode),
                    nz(promotion.promotionDescription), promotion.actualPromoValue);
        }
    }

    /**
     * Saves the lines of a return under the transaction (line: pageNumber the item, heading the
     * quantity, hint its display quantity, distance the price, category the line type: 2 return,
     * 3 damage).
     */
    public static void saveOrderItems(int transactionKey, Context context, ArrayList<TransactionItem> lines) {
        SQLiteDatabase db = DbCommon.sqlite();
        if (db == null || lines == null) {
            return;
        }
        for (TransactionItem line : lines) {
            if (line.heading <= 0) {
                continue;
            }
            ContentValues values = detailValues(transactionKey, line.category, line.pageNumber, line.heading, line.distance);
            values.put("DisplayItemQuantity", line.hint);
            values.put("IsFreeGood", 0);
            insertDetail(db, values);
        }
    }

    /**
     * Records each line a return takes back with its type (2 return, 3 damage), reason code
     * (country) and the invoice it was sold on (reference).
     */
    public static void saveReturnExchange(int transactionKey, Context context, ArrayList<TransactionItem> lines) {
        if (lines == null) {
            return;
        }
        for (TransactionItem line : lines) {
            if (line.heading <= 0) {
                continue;
            }
            DbCommon.run("saveReturnExchange",
                    "INSERT INTO RtReturnExchange (RouteKey, VisitKey, TransactionKey, ItemTransactionType, ItemNumber, ReasonCode, ItemQuantity,"
                            + " SalesDocumentNo) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    RouteRepository.routeKey, VisitSession.visitKey, transactionKey, line.category, line.pageNumber, line.country, line.heading,
                    line.reference);
        }
    }

    private static ContentValues detailValues(int transactionKey, int type, int itemNumber, double quantity, double price) {
        ContentValues values = new ContentValues();
        values.put("RouteKey", RouteRepository.routeKey);
        values.put("VisitKey", VisitSession.visitKey);
        values.put("TransactionKey", transactionKey);
        values.put("TransactionType", type);
        values.put("ItemNumber", itemNumber);
        values.put("ItemQuantity", quantity);
        values.put("ItemPrice", price);
        values.put("TransmitIndicator", 2);
        return values;
    }

    private static void insertDetail(SQLiteDatabase db, ContentValues values) {
        try {
            db.insertOrThrow("RtCstTrnDetail", null, values);
        } catch (Exception e) {
            AppLogger.logException("insertDetail", e, "DbOrderTransaction", true);
        }
    }

    /** Voids a saved transaction (edited orders are saved again under a new key). */
    public static boolean deleteDocument(int transactionKey, int documentNumber) {
        return DbCommon.run("deleteDocument",
                "UPDATE RtCstTrnHeader SET VoidIndicator = 1, TransmitIndicator = 2 WHERE TransactionKey = ? AND DocumentNumber = ?",
                transactionKey, documentNumber);
    }

    /** Removes an unsent transaction and its lines. */
    public static void deleteTransactions(int transactionKey) {
        DbCommon.run("deleteTransactions", "DELETE FROM RtCstTrnDetail WHERE TransactionKey = ?", transactionKey);
        DbCommon.run("deleteTransactions", "DELETE FROM RtOrderComments WHERE TransactionKey = ?", transactionKey);
        DbCommon.run("deleteTransactions", "DELETE FROM RtPromoDetail WHERE TransactionKey = ?", transactionKey);
        DbCommon.run("deleteTransactions", "DELETE FROM RtCstTrnHeader WHERE TransactionKey = ?", transactionKey);
    }

    /** Records that the order numbered orderNo was printed. */
    public static void insertPrintLog(int orderNo) {
        DbCommon.run("insertPrintLog",
                "INSERT INTO RtPrintLog (RouteKey, CustomerID, DocumentNumber, DocumentType, NoofCopies, SavedDocument) VALUES (?, ?, ?, 5, 0, 0)",
                RouteRepository.routeKey, CustomerRepository.customerId, String.valueOf(orderNo));
    }

    /** The comments row (file and URL columns) of an order. */
    public static Cursor getOrderComments(int transactionKey) {
        return DbCommon.select("getOrderComments", "SELECT * FROM RtOrderComments WHERE TransactionKey = ?", transactionKey);
    }

    /** Adds today's ordered value to the beat's target achievement. */
    public static void updateBeatTarget(int routeWeek, int routeDay) {
        DbCommon.run("updateBeatTarget",
                "UPDATE RtBeatTarget SET Achievement = (SELECT COALESCE(SUM(H.TotalDebitSales + H.TotalCreditSales), 0) FROM RtCstTrnHeader AS H"
                        + " WHERE H.CustomerID IN (SELECT RS.CustomerID FROM RtRouteSequence AS RS WHERE RS.BeatID = RtBeatTarget.BeatID"
                        + " AND RS.SequenceWeek = ? AND RS.SequenceDay = ?) AND H.RouteKey = ? AND H.VoidIndicator = 0 AND H.TransactionType IN (1, 2, 3))",
                routeWeek, routeDay, RouteRepository.routeKey);
    }

    // ---------------------------------------------------------------- order history and pricing

    /**
     * The lines of the customer's order (its SAP number when fromHistory, else the cart). A saved
     * transaction opened from a list comes by its DocPrefixNumber (TransactionItemClickListener):
     * its own lines, with their products and header.
     */
    public static Cursor getItemsCursor(int customerKey, String sapNo, boolean fromHistory) {
        if (fromHistory) {
            Cursor saved = DbCommon.select("getItemsCursor",
                    "SELECT P.*, D.*, P.isActive AS IsActive, D.ItemQuantity AS ConfirmedOrderQuantity, E.Thumbnail_ProductImageURL, E.ModifiedDateTime,"
                            + " E.Packsize AS PackSize, E.EnableForRetailer, H.Priority, H.PresoldOrderPrefix, H.PresoldOrderDate, H.CustomerID"
                            + " FROM RtCstTrnHeader AS H INNER JOIN RtCstTrnDetail AS D ON D.TransactionKey = H.TransactionKey"
                            + " INNER JOIN RtProduct AS P ON P.ItemNumber = D.ItemNumber LEFT OUTER JOIN xdproductImage AS E ON E.ItemCode = P.ItemCode"
                            + " WHERE H.DocumentPrefix || '-' || H.DocumentNumber = ?", sapNo);
            if (saved != null && saved.getCount() > 0) {
                return saved;
            }
            DbCommon.close(saved);
            return DbCommon.select("getItemsCursor",
                    "SELECT P.*, P.isActive AS IsActive, OH.ItemQuantity AS ItemQuantity, OH.ItemQuantity AS ConfirmedOrderQuantity,"
                            + " OH.ItemPrice AS ItemPrice, 0 AS ItemExciseTax, 0 AS ItemTotalPromotion, 0 AS IsFreeGood, 1 AS TransactionType,"
                            + " E.Thumbnail_ProductImageURL, E.ModifiedDateTime, E.Packsize AS PackSize, E.EnableForRetailer FROM RtOrderHistory AS OH"
                            + " INNER JOIN RtProduct AS P ON P.ItemNumber = OH.ItemNumber LEFT OUTER JOIN xdproductImage AS E ON E.ItemCode = P.ItemCode"
                            + " WHERE OH.SAPNo = ?",
                    sapNo);
        }
        return DbCommon.select("getItemsCursor",
                "SELECT P.*, HO.ItemQuantity AS ConfirmedOrderQuantity FROM RtHeldOrder AS HO"
                        + " INNER JOIN RtProduct AS P ON P.ItemNumber = HO.ItemNumber WHERE HO.CustomerID = ?",
                customerKey);
    }

    /**
     * The header of the customer's order in the history (or of its last saved order); a saved
     * transaction's by its DocPrefixNumber, as getItemsCursor.
     */
    public static Cursor getOrderHistoryHeader(int customerKey, String sapNo, boolean fromHistory) {
        if (fromHistory) {
            Cursor saved = DbCommon.select("getOrderHistoryHeader", "SELECT *, NetOffAmount AS DiscountAmount,"
                    + " OrderDeliveryDate AS ScheduledDeliveryDate FROM RtCstTrnHeader WHERE DocumentPrefix || '-' || DocumentNumber = ?", sapNo);
            if (saved != null && saved.getCount() > 0) {
                return saved;
            }
            DbCommon.close(saved);
            return DbCommon.select("getOrderHistoryHeader", "SELECT * FROM RtOrderHistory WHERE SAPNo = ? LIMIT 1", sapNo);
        }
        return DbCommon.select("getOrderHistoryHeader",
                "SELECT * FROM RtCstTrnHeader WHERE CustomerID = ? AND TransactionType = 1 AND BalanceDueAmount >= ? ORDER BY TransactionKey DESC LIMIT 1", customerKey, 0);
    }

    /** The status steps of an order (RtOrderHistory rows of the document): statusName the status, modifiedDateTime its date. */
    public static ArrayList<OrderStatusStep> loadOrderHistoryLog(int internalDocumentNo, int listMode, String orderDate) {
        ArrayList<OrderStatusStep> steps = new ArrayList<>();
        Cursor cursor = DbCommon.select("loadOrderHistoryLog",
                "SELECT OrderStatus, ModifiedDateTime FROM RtOrderHistory WHERE InternalDocumentNo = ? ORDER BY ModifiedDateTime",
                internalDocumentNo);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    OrderStatusStep step = new OrderStatusStep();
                    step.status = cursor.getInt(0);
                    step.statusName = DbCommon.getOrderStatusDescription(step.status);
                    step.modifiedDateTime = cursor.getString(1);
                    steps.add(step);
                } while (cursor.moveToNext());
            }
        } finally {
            DbCommon.close(cursor);
        }
        return steps;
    }

    /** Loads the promotions applied to an order of the history. */
    public static Cursor loadPromotionDetails(String sapNo, int documentNo) {
        return DbCommon.select("loadPromotionDetails", "SELECT * FROM RtPromoDetail WHERE TransactionKey IN"
                + " (SELECT TransactionKey FROM RtCstTrnHeader WHERE DocumentNumber = ?)", documentNo);
    }

    /** The date the current order is for (its delivery date, else today). */
    public static String getOrderDate() {
        return deliveryDate == null || deliveryDate.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) : deliveryDate;
    }

    /** The customer's average quantity of the item over its sales history. */
    public static double getAverageSalesQuantity(int itemNumber) {
        return DbCommon.scalarDouble("getAverageSalesQuantity",
                "SELECT COALESCE(AVG(ItemQuantity), 0) FROM RtCustomerSalesHistory WHERE CustomerID = ? AND ItemNumber = ?",
                CustomerRepository.customerId, itemNumber);
    }

    /** The price of the line's item in its default unit (pageNumber the item). */
    public static double getDefaultUOMUnitPrice(Context context, TransactionItem line) {
        return DbCommon.scalarDouble("getDefaultUOMUnitPrice",
                "SELECT COALESCE(DefaultDebitPrice, 0) FROM RtPricingDetail WHERE ItemNumber = ? AND PricingKey = ?",
                line.pageNumber, CustomerRepository.customerPricingKey);
    }

    /**
     * The prices of a price list with the products' units; priceColumn names the price read
     * (DefaultDebitPrice, or PriceLevelN for the customer's price level), returned as
     * DefaultDebitPrice.
     */
    public static Cursor getItemPriceDetails(String priceColumn, int pricingKey, String sellingUom) {
        String column = priceColumn != null && priceColumn.matches("[A-Za-z0-9_]+") ? priceColumn : "DefaultDebitPrice";
        return DbCommon.select("getItemPriceDetails",
                "SELECT P.ItemNumber, P.Numerator, P.Denominator, P.TaxID, COALESCE(PD." + column + ", PD.DefaultDebitPrice) AS DefaultDebitPrice,"
                        + " PD.PromotionTypeCode, PD.PromotionAmount"
                        + " FROM RtPricingDetail AS PD INNER JOIN RtProduct AS P ON P.ItemNumber = PD.ItemNumber WHERE PD.PricingKey = ?",
                pricingKey);
    }

    /**
     * The customer's sales of the item in each of the last eight weeks (SalesQuantity1 the week up
     * to today, SalesQuantity8 the eighth back), from its sales history; no row without history.
     */
    public static Cursor getCustomerItemSalesCursor(String customerId, int itemNumber, String prefix) {
        StringBuilder weeks = new StringBuilder();
        for (int week = 1; week <= 8; week++) {
            weeks.append(week == 1 ? "" : ", ").append("COALESCE(SUM(CASE WHEN W = ").append(week - 1)
                    .append(" THEN ItemQuantity END), 0) AS SalesQuantity").append(week);
        }
        return DbCommon.select("getCustomerItemSalesCursor",
                "SELECT * FROM (SELECT " + weeks + ", COUNT(*) AS Sales FROM (SELECT ItemQuantity,"
                        + " CAST((JULIANDAY(DATE('now', 'localtime')) - JULIANDAY(DATE(SalesDate))) / 7 AS INTEGER) AS W"
                        + " FROM RtCustomerSalesHistory WHERE CustomerID = ? AND ItemNumber = ?)) WHERE Sales > 0",
                customerId, itemNumber);
    }

    /** The units the item sells in, largest first: name the unit, latitude/longitude its size, flags 1 the base unit. */
    public static ArrayList<ItemUnit> getUomDetails(String itemCode, int unitId, String unitColumn) {
        ArrayList<ItemUnit> units = new ArrayList<>();
        Cursor cursor = DbCommon.getUomByItemCode(itemCode, 0, 0);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ItemUnit unit = new ItemUnit();
                    unit.order = cursor.getInt(cursor.getColumnIndexOrThrow("ItemNumber"));
                    unit.flags = cursor.getInt(cursor.getColumnIndexOrThrow("IsBUOM"));
                    unit.numerator = cursor.getDouble(cursor.getColumnIndexOrThrow("Numerator"));
                    unit.denominator = cursor.getDouble(cursor.getColumnIndexOrThrow("Denominator"));
                    int nameIndex = cursor.getColumnIndex(unitColumn == null ? "UnitsOfMeasure" : unitColumn);
                    unit.name = cursor.getString(nameIndex >= 0 ? nameIndex : cursor.getColumnIndexOrThrow("UnitsOfMeasure"));
                    units.add(unit);
                } while (cursor.moveToNext());
            }
        } finally {
            DbCommon.close(cursor);
        }
        return units;
    }

    // ---------------------------------------------------------------- order home blocks

    /**
     * The blocks of the order home (xdSearchBlock: SearchBlockType, SearchBlockDescription(A),
     * Orientation, the promotion, item, norm, tag and hierarchy lists it shows, ItemLimit,
     * Status), in their order.
     */
    public static Cursor getSearchBlocks() {
        return DbCommon.select("getSearchBlocks", "SELECT * FROM xdSearchBlock ORDER BY SequenceNumber");
    }

    /** The blocks of the product details screen (xdProductBlock: ProductBlockType, ProductBlockDescription(A)). */
    public static Cursor getProductBlocks() {
        return DbCommon.select("getProductBlocks", "SELECT * FROM xdProductBlock ORDER BY SequenceNumber");
    }

    /** The tabs of a product details block: title, its text column, rank its content kind. */
    public static ArrayList<OrderHomeBlock> getTabBlockDetails(OrderHomeBlock block) {
        ArrayList<OrderHomeBlock> tabs = new ArrayList<>();
        Cursor cursor = getProductBlocks();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    OrderHomeBlock tab = new OrderHomeBlock();
                    tab.rank = DbCommon.getIntFromCursor(cursor, "ProductBlockType");
                    tab.title = DbCommon.getStringFromCursor(cursor, "ProductBlockDescription");
                    tab.subtitle = DbCommon.getStringFromCursor(cursor, "ProductBlockDescriptionA");
                    tabs.add(tab);
                } while (cursor.moveToNext());
            }
        } finally {
            DbCommon.close(cursor);
        }
        return tabs;
    }

    /** The promotion banners of the block's promotion codes (block.address, comma separated). */
    public static Cursor getBannerCursor(OrderHomeBlock block) {
        return DbCommon.select("getBannerCursor",
                "SELECT B.PromotionPlanNumber, B.PromotionCode, B.PromotionDescription, B.PromotionDescriptionA, B.PromotionTypeCode,"
                        + " COALESCE(B.PromotionQuotaCode, '') AS PromotionQuotaCode, B.EndDate, COALESCE(B.QualificationCount, 0) AS QualificationCount,"
                        + " A.ModifiedDateTime, A.promotionImageURL, A.Thumbnail_promotionImageURL"
                        + " FROM xdPromotionControlImage AS A INNER JOIN RtPromotionControl AS B ON A.PromotionCode = B.PromotionCode"
                        + " WHERE (? = '' OR ',' || ? || ',' LIKE '%,' || B.PromotionCode || ',%')"
                        + " AND DATE('now', 'localtime') BETWEEN DATE(B.StartDate) AND DATE(B.EndDate)",
                nz(block.address), nz(block.address));
    }

    public static Cursor getMergeBannerImageDetails(OrderHomeBlock block) {
        return getBannerCursor(block);
    }

    /** The promotion videos of the block. */
    public static Cursor getPromotionVideoUrl(OrderHomeBlock block) {
        return DbCommon.select("getPromotionVideoUrl",
                "SELECT PromotionCode, VideoURL, ModifiedDateTime FROM xdPromotionControlImage WHERE VideoURL IS NOT NULL AND VideoURL <> ''"
                        + " AND (? = '' OR ',' || ? || ',' LIKE '%,' || PromotionCode || ',%')",
                nz(block.address), nz(block.address));
    }

    /** The videos of the block's product hierarchy entries (block.website). */
    public static Cursor getHierarchyVideoUrl(OrderHomeBlock block) {
        return DbCommon.select("getHierarchyVideoUrl",
                "SELECT Hierarchy_Code, VideoURL, ModifiedDateTime FROM xdProductHierarchyImage WHERE VideoURL IS NOT NULL AND VideoURL <> ''"
                        + " AND (? = '' OR ',' || ? || ',' LIKE '%,' || Hierarchy_Code || ',%')",
                nz(block.website), nz(block.website));
    }

    /** The images of the product hierarchy entries of the block, with their names as the icons show them. */
    public static Cursor getCategoryIconList(OrderHomeBlock block) {
        return DbCommon.select("getCategoryIconList",
                "SELECT H.Hierarchy_Code, H.Hierarchy_Name, H.Hierarchy_NameA, I.ImageURL, I.ImageURL AS HierarchyImageURL,"
                        + " H.Hierarchy_Name AS HierarchyNameDescription, COALESCE(H.Hierarchy_NameA, H.Hierarchy_Name) AS HierarchyNameDescriptionA"
                        + " FROM xdProductHierarchy AS H"
                        + " LEFT OUTER JOIN xdProductHierarchyImage AS I ON I.Hierarchy_Code = H.Hierarchy_Code"
                        + " WHERE (? = '' OR ',' || ? || ',' LIKE '%,' || H.Hierarchy_Code || ',%') ORDER BY H.Hierarchy_Name",
                nz(block.website), nz(block.website));
    }

    /** The category carousel (rank 10): "All", then the hierarchy entries of the category level. */
    public static Cursor getCategoryCarouselCursor() {
        return getHierarchyList(AppConfig.getCategoryLevel(), "", "");
    }

    /** The search tag banners of the block's tags (its filter text). */
    public static Cursor getSearchTagGroup(String tagFilter, OrderHomeBlock block) {
        return DbCommon.select("getSearchTagGroup",
                "SELECT DISTINCT E.SearchTags AS SearchTagCode, E.ImageURL AS SearchTagBannerImage FROM xdproductImage AS E"
                        + " WHERE E.SearchTags IS NOT NULL AND (? = '' OR E.SearchTags LIKE '%' || ? || '%')",
                nz(tagFilter), nz(tagFilter));
    }

    /**
     * The products of an order home block (SalesQueries.orderProductQuery for the customer),
     * filtered by hierarchy, search text, the block's lists and the filter clause, which names
     * the query's own columns (e.g. " AND ( Qty > 0 ) ").
     */
    public static Cursor queryProductItems(OrderHomeBlock block, String hierarchyCode, String searchText, String itemList, int filterMode,
                                           String filterClause, String searchKeyword, boolean filtersApplied, int fragmentType, int binaryPosition) {
        String hierarchy = nz(hierarchyCode);
        String search = nz(searchText).isEmpty() ? nz(searchKeyword) : searchText;
        String items = block != null && block.phone != null && !block.phone.isEmpty() ? block.phone : nz(itemList);
        if (filterMode == -2) {
            // A promotion's details list the products of its qualification groups (newInstanceForItemList).
            items = DbCommon.scalarString("queryProductItems", "SELECT COALESCE(GROUP_CONCAT(ItemNumber), '0') FROM RtProductGroup"
                    + " WHERE ',' || ? || ',' LIKE '%,' || GroupNumber || ',%'", items);
        }
        java.util.LinkedHashMap<String, String> tokens = new java.util.LinkedHashMap<>();
        tokens.put("\\?HierarchyLevelLagDaysCal", "NULL");
        tokens.put("\\?HierarchyLevelLagDays", "");
        tokens.put("\\?AuthorizedItemList", "");
        tokens.put("\\?RetailerCart", "LEFT OUTER JOIN xoHeldOrder AS XHO ON XHO.ItemNumber = P.ItemNumber AND XHO.CustomerID = ?CustomerID");
        tokens.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
        tokens.put("\\?CustomerHierarchyCode", CommonUtils.toSqlString(nz(CustomerRepository.hierarchyCode)));
        int[] categories = {CustomerRepository.categoryCode1, CustomerRepository.categoryCode2, CustomerRepository.categoryCode3,
                CustomerRepository.categoryCode4, CustomerRepository.categoryCode5, CustomerRepository.categoryCode6,
                CustomerRepository.categoryCode7, CustomerRepository.categoryCode8, CustomerRepository.categoryCode9};
        for (int i = 0; i < categories.length; i++) {
            tokens.put("\\?CategoryCode" + (i + 1), String.valueOf(categories[i]));
        }
        tokens.put("\\?LoadRouteBookByCustomer", AppConfig.loadRouteBookByCustomerHierarchy == 1
                ? "PND.CustomerHierarchyCode <> '' AND PND.CustomerHierarchyCode = " + CommonUtils.toSqlString(nz(CustomerRepository.hierarchyCode))
                : "PND.CustomerID = " + CustomerRepository.customerId);
        tokens.put("\\?LoadRouteBookByProduct", AppConfig.loadRouteBookByProductHierarchy == 1
                ? "PND.ProductHierarchyCode = P.HierarchyCode AND P.HierarchyCode <> ''" : "PND.ItemNumber = P.ItemNumber");
        tokens.put("\\?NormWhere", "");
        tokens.put("\\?ItemTypeCode", "");
        tokens.put("\\?OrderScreenHistoryDisplayInterval", "30");
        tokens.put("\\?RouteNumber", String.valueOf(RouteRepository.routeNumber));
        return DbCommon.select("queryProductItems",
                "SELECT * FROM (" + SalesDbAdapter.replaceTokensQuoted(SalesQueries.orderProductQuery, tokens) + ")"
                        + " WHERE (? = '' OR HierarchyCode LIKE ? || '%')"
                        + " AND (? = '' OR ItemCode LIKE '%' || ? || '%' OR ItemDescriptions LIKE '%' || ? || '%')"
                        + " AND (? = '' OR ',' || ? || ',' LIKE '%,' || ItemCode || ',%' OR ',' || ? || ',' LIKE '%,' || ItemNumber || ',%')"
                        + nz(filterClause) + " ORDER BY SequenceNumber, ItemDescriptions",
                hierarchy, hierarchy, search, search, search, items, items, items);
    }

    /**
     * The product hierarchy entries of a level below parent (its code or, as the brand screen
     * passes it, its name), matching the search text, after a first All row: with their image and
     * the count of the customer's held order lines under them (ItemCount).
     */
    public static Cursor getHierarchyList(int level, String parentCode, String search) {
        return DbCommon.select("getHierarchyList",
                "SELECT '' AS _id, '' AS Hierarchy_Code, '' AS Selected_Hierarchy_Code, 'All' AS Hierarchy_Name, 'All' AS Hierarchy_NameA,"
                        + " '' AS Parent_Hierarchy, '' AS ImageURL, '' AS ModifiedDateTime,"
                        + " (SELECT COUNT(*) FROM RtHeldOrder WHERE CustomerID = ?) AS ItemCount, 0 AS SortOrder"
                        + " UNION ALL SELECT H.Hierarchy_Code, H.Hierarchy_Code, H.Hierarchy_Code, H.Hierarchy_Name, H.Hierarchy_NameA,"
                        + " H.Parent_Hierarchy, COALESCE(I.ImageURL, ''), COALESCE(I.ModifiedDateTime, ''),"
                        + " (SELECT COUNT(*) FROM RtHeldOrder AS HO INNER JOIN RtProduct AS P ON P.ItemNumber = HO.ItemNumber"
                        + " WHERE HO.CustomerID = ? AND P.HierarchyCode LIKE H.Hierarchy_Code || '%'), 1"
                        + " FROM xdProductHierarchy AS H LEFT OUTER JOIN xdProductHierarchyImage AS I ON I.Hierarchy_Code = H.Hierarchy_Code"
                        + " WHERE H.Hierarchy_Level = ? AND (? = '' OR H.Parent_Hierarchy = ? OR H.Parent_Hierarchy IN"
                        + " (SELECT Hierarchy_Code FROM xdProductHierarchy WHERE Hierarchy_Name = ? OR Hierarchy_NameA = ?))"
                        + " AND (? = '' OR H.Hierarchy_Name LIKE '%' || ? || '%' OR H.Hierarchy_NameA LIKE '%' || ? || '%')"
                        + " ORDER BY SortOrder, Hierarchy_Name",
                CustomerRepository.customerId, CustomerRepository.customerId, level, nz(parentCode), nz(parentCode), nz(parentCode),
                nz(parentCode), nz(search), nz(search), nz(search));
    }

    /** The product hierarchy entries of a level matching the search text: code, name, parentCode. */
    public static ArrayList<HierarchyItem> getHierarchyListByLevel(int level, String search) {
        ArrayList<HierarchyItem> items = new ArrayList<>();
        Cursor cursor = getHierarchyList(level, "", search);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    HierarchyItem item = new HierarchyItem();
                    item.code = cursor.getString(cursor.getColumnIndexOrThrow("Hierarchy_Code"));
                    item.name = cursor.getString(cursor.getColumnIndexOrThrow("Hierarchy_Name"));
                    item.parentCode = cursor.getString(cursor.getColumnIndexOrThrow("Parent_Hierarchy"));
                    items.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            DbCommon.close(cursor);
        }
        return items;
    }

    /** The product's rich descriptions (RtProductRichDescription rows: title to text). */
    public static HashMap<String, String> getProductRichDescriptions(String itemCode) {
        HashMap<String, String> result = new HashMap<>();
        Cursor cursor = DbCommon.select("getProductRichDescriptions",
                "SELECT DescriptionTitle, DescriptionText FROM RtProductRichDescription WHERE ItemCode = ?", itemCode);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.put(cursor.getString(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } finally {
            DbCommon.close(cursor);
        }
        return result;
    }

    /** The promotions that include the item, with the quota, thresholds and ranges that its banner reads. */
    public static Cursor getPromotionDetailsByItem(String itemCode) {
        return DbCommon.select("getPromotionDetailsByItem",
                "SELECT DISTINCT B.PromotionPlanNumber, B.PromotionCode, B.PromotionDescription, B.PromotionDescriptionA, B.PromotionTypeCode,"
                        + " B.EndDate, A.promotionImageURL, A.Thumbnail_promotionImageURL, A.ModifiedDateTime,"
                        + " B.PromotionQuotaCode, COALESCE(B.ConditionType, '') AS ConditionType, B.RangeBasis, B.QualificationGroup,"
                        + " COALESCE(Q.PromotionQuota - Q.PromotionAchieved, 0) AS QuotaRemaining, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota,"
                        + " COALESCE(A.QuotaThresholdLevel1, 0) AS Threshold1, COALESCE(A.QuotaThresholdLevel2, 0) AS Threshold2,"
                        + " COALESCE(A.QualificationCount, 0) AS QualificationCount, COALESCE(A.Qualification, PPD.Qualification) AS QualificationValue,"
                        + " COALESCE(A.PromotionAmount, PPD.PromotionAmount) AS PromotionAmount, PPD.ForEach, PPD.RangeHigh, COALESCE(PPD.ProRata, '') AS ProRata,"
                        + " COALESCE(A.QualificationUOM, PPD.QualificationUOM, '') AS QualificationUOM, COALESCE(A.QualificationUOMA, PPD.QualificationUOMA, '') AS QualificationUOMA,"
                        + " COALESCE(A.AssignmentUOM, PPD.AssignmentUOM, '') AS AssignmentUOM, COALESCE(A.AssignmentUOMA, PPD.AssignmentUOMA, '') AS AssignmentUOMA,"
                        + " A.AutoBannerImg, A.AutoBannerDesc, A.AutoBannerColorCode, A.AutoBannerAssignDesc, A.AutoBannerDateTime"
                        + " FROM RtProductPromotionDetails AS PPD INNER JOIN RtPromotionControl AS B ON B.PromotionPlanNumber = PPD.PromotionPlanNumber"
                        + " INNER JOIN RtProduct AS P ON P.ItemNumber = PPD.ItemNumber"
                        + " LEFT OUTER JOIN xdPromotionControlImage AS A ON A.PromotionCode = B.PromotionCode"
                        + " LEFT OUTER JOIN RtRoutePromotionQuota AS Q ON Q.PromotionPlanNumber = B.PromotionPlanNumber AND Q.RouteNumber = ?"
                        + " WHERE P.ItemCode = ?",
                RouteRepository.routeNumber, itemCode);
    }

    // ---------------------------------------------------------------- coupons

    /** The coupon of a code and number. */
    public static Cursor getCouponByCouponNumber(String couponCode, int couponNumber) {
        return DbCommon.select("getCouponByCouponNumber",
                "SELECT * FROM RtCouponMaster WHERE CouponCode = ? AND CouponNumber = ?", couponCode, couponNumber);
    }

    /** The coupon applied to the customer's order being taken: CouponCode, CouponDiscountAmount. */
    public static Cursor getCouponDetail() {
        return DbCommon.select("getCouponDetail",
                "SELECT CouponCode, CouponDiscountAmount FROM RtCustomerCouponStatus WHERE CustomerID = ? ORDER BY ModifiedDateTime DESC LIMIT 1",
                CustomerRepository.customerId);
    }

    /** The coupons the customer can use. */
    public static Cursor getUsableCoupons() {
        return DbCommon.select("getMergeCouponDetails2",
                "SELECT CM.* FROM RtCouponMaster AS CM LEFT OUTER JOIN RtCustomerCouponMapping AS RCM ON RCM.CouponCode = CM.CouponCode"
                        + " WHERE (RCM.CustomerID = ? OR RCM.CustomerID IS NULL)"
                        + " AND DATE('now', 'localtime') BETWEEN DATE(CM.StartDate) AND DATE(CM.EndDate)",
                CustomerRepository.customerId);
    }

    // ---------------------------------------------------------------- norms

    /** The norm items of a category with the quantity of each in the order (heading). */
    public static ArrayList<TransactionItem> getNormsForCategory(int categoryId, Context context, ArrayList<TransactionItem> lines) {
        ArrayList<TransactionItem> norms = new ArrayList<>();
        Cursor cursor = DbCommon.select("getNormsForCategory",
                "SELECT ItemNumber FROM RtProductNormDetails WHERE NormID = ?", categoryId);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    TransactionItem norm = new TransactionItem();
                    norm.pageNumber = cursor.getInt(0);
                    if (lines != null) {
                        for (TransactionItem line : lines) {
                            if (line.pageNumber == norm.pageNumber) {
                                norm.heading += line.heading;
                            }
                        }
                    }
                    norms.add(norm);
                } while (cursor.moveToNext());
            }
        } finally {
            DbCommon.close(cursor);
        }
        return norms;
    }

    /** The norm items of a category that the order contains. */
    public static int countIQAchievements(Integer categoryId, Context context, ArrayList<TransactionItem> lines) {
        int count = 0;
        for (TransactionItem norm : getNormsForCategory(categoryId, context, lines)) {
            if (norm.heading > 0) {
                count++;
            }
        }
        return count;
    }

    /** Stores, per norm, whether the saved order achieved it (RtCustomerInventory achievement). */
    public static void updateIQAchievement(int transactionKey, Context context, ArrayList<TransactionItem> lines) {
        Cursor cursor = DbCommon.select("updateIQAchievement", "SELECT NormID FROM RtNormDefinition");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int normId = cursor.getInt(0);
                    DbCommon.run("updateIQAchievement",
                            "UPDATE RtProductNormDetails SET Achieved = ? WHERE NormID = ?",
                            countIQAchievements(normId, context, lines), normId);
                } while (cursor.moveToNext());
            }
        } finally {
            DbCommon.close(cursor);
        }
    }

    // ---------------------------------------------------------------- promotion quota keys

    /** The quota codes (comma separated) used by the order being priced, one list per quota level. */
    public static String getCapQuotaKeys() {
        return capQuotaKeys;
    }

    public static void setCapQuotaKeys(String keys) {
        capQuotaKeys = keys == null ? "" : keys;
    }

    public static String getRouteQuotaKeys() {
        return routeQuotaKeys;
    }

    public static void setRouteQuotaKeys(String keys) {
        routeQuotaKeys = keys == null ? "" : keys;
    }

    public static String getCustomerQuotaKeys() {
        return customerQuotaKeys;
    }

    public static void setCustomerQuotaKeys(String keys) {
        customerQuotaKeys = keys == null ? "" : keys;
    }

    public static String getLocationQuotaKeys() {
        return locationQuotaKeys;
    }

    public static void setLocationQuotaKeys(String keys) {
        locationQuotaKeys = keys == null ? "" : keys;
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }
}
