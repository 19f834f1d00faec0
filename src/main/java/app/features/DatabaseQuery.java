package app.features;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.db2.DbCommon;
import app.model2.BonusItem;
import app.model2.PromotionRecord;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.PromotionRepository;

/**
 * The promotion engine's reads: the promotions the customer may get (RtPromotionControl with
 * the customer's RtCustomerPromotion mapping), their product groups (RtProductGroup), slabs and
 * qualifications, prices and units of the items given, and the quotas each promotion draws on
 * (RtRoutePromotionQuota, xdLocationPromotionQuota, the customer's RtCustomerPromotion).
 */
public final class DatabaseQuery {

    /** The qualification keys of the promotion shown (comma separated). */
    public static StringBuilder qualificationKeys = new StringBuilder();

    private DatabaseQuery() {
    }

    // ---------------------------------------------------------------- promotions

    /** The customer's promotions in effect today, with their quotas, for the engine to apply. */
    public static Cursor getCustomerPromotions(int mode, String excludedPlans, boolean sharedTerritory) {
        String excluded = excludedPlans == null ? "" : excludedPlans;
        return DbCommon.select("getCustomerPromotions",
                "SELECT PC.*, COALESCE(CP.PromotionQuota, -1) AS PromotionQuota, COALESCE(CP.PromotionAchieved, 0) AS PromotionAchieved,"
                        + " CASE PC.PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item'"
                        + " WHEN 4 THEN 'Free goods (Exclusive)' WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice'"
                        + " WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' WHEN 11 THEN 'Percent off MRP line item' END AS PromotionType,"
                        + " CASE PC.RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' WHEN 3 THEN 'On Coupon' END AS Qualification,"
                        + " '' AS ExclusionCustomerCodes"
                        + " FROM RtPromotionControl AS PC INNER JOIN RtCustomerPromotion AS CP ON CP.PromotionPlanNumber = PC.PromotionPlanNumber"
                        + " WHERE (CP.CustomerID = ? OR CP.CustomerID IS NULL)"
                        + " AND DATE('now', 'localtime') BETWEEN DATE(PC.StartDate) AND DATE(PC.EndDate)"
                        + " AND (? = '' OR ',' || ? || ',' NOT LIKE '%,' || PC.PromotionPlanNumber || ',%')"
                        + " ORDER BY PC.SequenceNumber",
                CustomerRepository.customerId, excluded, excluded);
    }

    /** The promotion of a plan number, as its details screen shows it. */
    public static BonusItem getPromoByPlanNumber(int planNumber) {
        return readPlan(DbCommon.select("getPromoByPlanNumber",
                "SELECT C.*, I.QualificationUOM, I.AssignmentUOM FROM RtPromotionControl AS C LEFT JOIN xdPromotionControlImage AS I"
                        + " ON I.PromotionCode = C.PromotionCode WHERE C.PromotionPlanNumber = ?", planNumber));
    }

    /** The promotion of a quota code. */
    public static BonusItem getPromoByQuotaCode(String quotaCode) {
        return readPlan(DbCommon.select("getPromoByQuotaCode",
                "SELECT C.*, I.QualificationUOM, I.AssignmentUOM FROM RtPromotionControl AS C LEFT JOIN xdPromotionControlImage AS I"
                        + " ON I.PromotionCode = C.PromotionCode WHERE C.PromotionQuotaCode = ? LIMIT 1", quotaCode));
    }

    private static BonusItem readPlan(Cursor cursor) {
        BonusItem plan = new BonusItem();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                plan.promotionId = DbCommon.getIntFromCursor(cursor, "PromotionPlanNumber");
                plan.description = DbCommon.getStringFromCursor(cursor, "PromotionDescription");
                plan.promotionType = DbCommon.getIntFromCursor(cursor, "PromotionTypeCode");
                plan.quantityType = DbCommon.getIntFromCursor(cursor, "RangeBasis");
                plan.amountType = plan.promotionType;
                // The slab text's <QUOM> and <AUOM>: the units of the qualification and the assignment.
                plan.quantityUom = DbCommon.getStringFromCursor(cursor, "QualificationUOM");
                plan.amountUom = DbCommon.getStringFromCursor(cursor, "AssignmentUOM");
                plan.promotionDate = DbCommon.getStringFromCursor(cursor, "EndDate");
                plan.qualificationId = DbCommon.getIntFromCursor(cursor, "QualificationGroup");
                plan.assignmentId = DbCommon.getIntFromCursor(cursor, "AssignmentGroup");
                plan.cappingEnabled = DbCommon.getIntFromCursor(cursor, "AllowCapQuota");
            }
        } finally {
            DbCommon.close(cursor);
        }
        return plan;
    }

    /** The slabs (ranges and amounts) of a promotion: its RtPromotionAssignment rows. */
    public static Cursor getPromoSlabs(int planNumber) {
        return new PromotionRepository().getPromoAssignment(planNumber);
    }

    public static Cursor getSlabCursor(Context context, int planNumber) {
        return getPromoSlabs(planNumber);
    }

    /**
     * The products of a product group (the group's items and quantities), with their image, unit
     * names (RtUOM, as UnitMeasureUtils reads them) and warehouse stock.
     */
    public static Cursor queryProductGroups(int groupNumber, boolean all) {
        return DbCommon.select("queryProductGroups",
                "SELECT A.GroupNumber AS GroupNumber, B.ItemNumber AS ItemNumber, B.ItemCode AS ItemCode, B.ItemDescription AS ItemDescription,"
                        + " B.ItemDescriptionA AS ItemDescriptionA, B.UnitsOfMeasure AS UnitsOfMeasure, A.Quantity AS Quantity, B.*, A.*, B.Weight AS ItemWeight,"
                        + " E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, E.ModifiedDateTime AS ModifiedDateTime, E.Packsize AS PackSize,"
                        + " COALESCE(NULLIF(U.UnitsOfMeasure, ''), B.UnitsOfMeasure) AS FriendlyUOM,"
                        + " COALESCE(NULLIF(U.UnitsOfMeasureA, ''), B.UnitsOfMeasure) AS FriendlyUOMA,"
                        + " COALESCE(WH.Quantity, 0) AS Qty, COALESCE(WH.SOQuantity, 0) AS SOQuantity,"
                        // The category and cart columns that the order product query (SalesQueries) gives its rows.
                        + " PUD.HierarchyCode1 AS CategoryId, PUD.HierarchyName1 AS CategoryName, PUD.HierarchyNameA1 AS CategoryNameA,"
                        + " PUD.HierarchyCode2 AS SubCategoryId, PUD.HierarchyName2 AS SubCategoryName, PUD.HierarchyNameA2 AS SubCategoryNameA,"
                        + " E.ProductImageURL AS ProductImageURL, E.SearchTags AS SearchTags,"
                        + " (SELECT PromotionDescription FROM RtPromotionControl WHERE QualificationGroup = A.GroupNumber) AS ItemPromotionDesc,"
                        + " COALESCE(HO.ItemQuantity, 0) AS OrderQuantity"
                        + " FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber"
                        + " LEFT OUTER JOIN xdproductImage AS E ON E.ItemCode = B.ItemCode"
                        + " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = B.ItemCode"
                        + " LEFT OUTER JOIN RtHeldOrder AS HO ON HO.ItemNumber = B.ItemNumber AND HO.CustomerID = ?"
                        + " LEFT OUTER JOIN RtUOM AS U ON UPPER(U.UnitsOfMeasure) = UPPER(B.UnitsOfMeasure)"
                        + " LEFT OUTER JOIN RtWarehouseInventory AS WH ON WH.ItemNumber = B.ItemNumber"
                        + " WHERE (? = 1 OR ? = 0 OR A.GroupNumber = ?) ORDER BY A.GroupNumber",
                CustomerRepository.customerId, all ? 1 : 0, groupNumber, groupNumber);
    }

    /** The qualifying products of a plan's qualification group. */
    public static Cursor getQualificationByPlan(int qualificationGroup, boolean withProducts) {
        return queryProductGroups(qualificationGroup, false);
    }

    /** The qualifying products of the promotions of a quota code. */
    public static Cursor getPromoQualificationByQuota(String quotaCode) {
        return DbCommon.select("getPromoQualificationByQuota",
                "SELECT A.GroupNumber AS GroupNumber, B.ItemNumber AS ItemNumber, B.ItemCode AS ItemCode, B.ItemDescription AS ItemDescription,"
                        + " B.ItemDescriptionA AS ItemDescriptionA, B.UnitsOfMeasure AS UnitsOfMeasure, A.Quantity AS Quantity"
                        + " FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber"
                        + " INNER JOIN RtPromotionControl AS PC ON PC.QualificationGroup = A.GroupNumber WHERE PC.PromotionQuotaCode = ?",
                quotaCode);
    }

    /** The products a plan gives (its assignment group). */
    public static Cursor getPromoItems(int planNumber) {
        return DbCommon.select("getPromoItems",
                "SELECT B.* , A.Quantity AS Quantity FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber"
                        + " INNER JOIN RtPromotionControl AS PC ON PC.AssignmentGroup = A.GroupNumber WHERE PC.PromotionPlanNumber = ?",
                planNumber);
    }

    /** The free goods of a group (when all, every free goods group). */
    public static Cursor getFreeGoodItems(Integer group, boolean all) {
        return queryProductGroups(group == null ? 0 : group, all);
    }

    /** The free quantity a group gives. */
    public static double getFreeQuantity(int groupNumber) {
        return DbCommon.scalarDouble("getFreeQuantity",
                "SELECT COALESCE(SUM(Quantity), 0) FROM RtProductGroup WHERE GroupNumber = ?", groupNumber);
    }

    /** The plans' slabs (RtPromotionAssignment), highest first: the promotion takes the first one reached. */
    public static Cursor getPromotionAssignmentCursor() {
        return DbCommon.select("getPromotionAssignmentCursor", "SELECT * FROM RtPromotionAssignment ORDER BY RangeLow DESC");
    }

    /** The message formats of the quantity and amount types of a slab. */
    public static Cursor getMessageFormats(int quantityType, int amountType) {
        return DbCommon.select("getMessageFormats",
                "SELECT *, Description AS MessageFormat FROM RtListSelection WHERE ListTypeCode IN (?, ?) ORDER BY ListTypeCode",
                quantityType, amountType);
    }

    /** The product promotions of a day, to be stored per product for the order screens. */
    public static Cursor getItemWisePromotionDetails(String date, boolean fullDownload) {
        return DbCommon.select("getItemWisePromotionDetails",
                "SELECT CP.CustomerID, P.ItemCode, PC.PromotionPlanNumber, PC.PromotionCode, PC.PromotionTypeCode, PD.Qualification, PD.PromotionAmount,"
                        + " PC.RangeBasis, PC.AmountBasis, PD.QualificationUOM, PD.QualificationUOMA, PD.AssignmentUOM, PD.AssignmentUOMA,"
                        + " PD.ForEach, PD.RangeHigh, PC.ProRata, PC.StartDate, PC.EndDate, PC.PromotionDescription, PC.PromotionDescriptionA"
                        + " FROM RtPromotionControl AS PC INNER JOIN RtPromoDetail AS PD ON PD.PromotionPlanNumber = PC.PromotionPlanNumber"
                        + " INNER JOIN RtProductGroup AS G ON G.GroupNumber = PC.QualificationGroup INNER JOIN RtProduct AS P ON P.ItemNumber = G.ItemNumber"
                        + " LEFT OUTER JOIN RtCustomerPromotion AS CP ON CP.PromotionPlanNumber = PC.PromotionPlanNumber"
                        + " WHERE DATE(?) BETWEEN DATE(PC.StartDate) AND DATE(PC.EndDate)",
                date);
    }

    /** True when the customer is mapped to any promotion. */
    public static boolean isCustomerEligible(int customerId) {
        return DbCommon.scalarLong("isCustomerEligible",
                "SELECT COUNT(*) FROM RtCustomerPromotion WHERE CustomerID = ? OR CustomerID IS NULL", customerId) > 0;
    }

    /** Marks a plan as applied in the visit (its code joins the qualification keys). */
    public static void applyPromotionCode(int planNumber) {
        if (qualificationKeys.length() > 0) {
            qualificationKeys.append(',');
        }
        qualificationKeys.append(planNumber);
    }

    /** The customer's QPS (quantity per store) promotions with their achievement. */
    public static ArrayList<PromotionRecord> getQpsPromotions(int promotionKey, int customerId) {
        return readTrips(DbCommon.select("getQpsPromotions",
                "SELECT PC.PromotionPlanNumber, PC.PromotionCode, PC.PromotionDescription, PC.PromotionTypeCode, PC.PromotionQuotaCode,"
                        + " COALESCE(CP.PromotionQuota, 0) AS PromotionQuota, COALESCE(CP.PromotionAchieved, 0) AS PromotionAchieved"
                        + " FROM RtPromotionControl AS PC LEFT OUTER JOIN RtCustomerPromotion AS CP ON CP.PromotionPlanNumber = PC.PromotionPlanNumber"
                        + " WHERE COALESCE(PC.QPSMode, 0) <> 0 AND (CP.CustomerID = ? OR ? = -1)",
                customerId, customerId));
    }

    /** The QPS promotions achieved by one customer (customerId, -1 all), the first limit of them (0: all). */
    public static ArrayList<PromotionRecord> getAchievements(int customerId, int limit) {
        return readTrips(DbCommon.select("getAchievements",
                "SELECT PC.PromotionPlanNumber, PC.PromotionCode, PC.PromotionDescription, PC.PromotionTypeCode, PC.PromotionQuotaCode,"
                        + " COALESCE(CP.PromotionQuota, 0) AS PromotionQuota, COALESCE(CP.PromotionAchieved, 0) AS PromotionAchieved"
                        + " FROM RtPromotionControl AS PC INNER JOIN RtCustomerPromotion AS CP ON CP.PromotionPlanNumber = PC.PromotionPlanNumber"
                        + " WHERE COALESCE(PC.QPSMode, 0) <> 0 AND (CP.CustomerID = ? OR ? = -1) LIMIT ?",
                customerId, customerId, limit > 0 ? limit : -1));
    }

    private static ArrayList<PromotionRecord> readTrips(Cursor cursor) {
        ArrayList<PromotionRecord> trips = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PromotionRecord trip = new PromotionRecord();
                    trip.promotionPlanNumber = cursor.getInt(0);
                    trip.promotionCode = cursor.getString(1);
                    trip.promotionDescription = cursor.getString(2);
                    trip.promotionTypeCode = cursor.getInt(3);
                    trip.promotionQuotaCode = cursor.getString(4);
                    trip.promotionQuota = cursor.getDouble(5);
                    trip.promotionAchieved = cursor.getDouble(6);
                    trips.add(trip);
                } while (cursor.moveToNext());
            }
        } finally {
            DbCommon.close(cursor);
        }
        return trips;
    }

    // ---------------------------------------------------------------- items

    /** The customer's price of the item in a unit (0: its own unit). */
    public static double getItemPrice(int itemNumber, int unitId) {
        return DbCommon.scalarDouble("getItemPrice",
                "SELECT COALESCE(DefaultDebitPrice, 0) FROM RtPricingDetail WHERE ItemNumber = ? AND PricingKey = ?",
                itemNumber, CustomerRepository.customerPricingKey);
    }

    /** The item's product group. */
    public static int getItemGroup(int itemNumber) {
        return DbCommon.scalarInt("getItemGroup", "SELECT GroupNumber FROM RtProductGroup WHERE ItemNumber = ? LIMIT 1", itemNumber);
    }

    /** The item number of an item code in a unit (its RtProduct row of that type). */
    public static int findItemId(String itemCode, int itemTypeCode) {
        return DbCommon.scalarInt("findItemId",
                "SELECT ItemNumber FROM RtProduct WHERE ItemCode = ? ORDER BY (ItemTypeCode = ?) DESC, IsBUOM DESC LIMIT 1",
                itemCode, itemTypeCode);
    }

    /** The unit of an item. */
    public static String getItemUnit(int itemNumber) {
        return DbCommon.scalarString("getItemUnit", "SELECT UnitsOfMeasure FROM RtProduct WHERE ItemNumber = ?", itemNumber);
    }

    /** The item numbers of an item code's units (larger units first). */
    public static String[] getUomIdsForItem(String itemCode, int itemTypeCode) {
        return DbCommon.column("getUomIdsForItem",
                "SELECT ItemNumber FROM RtProduct WHERE ItemCode = ? ORDER BY Numerator DESC", itemCode).toArray(new String[0]);
    }

    /** How many base units a group's unit holds. */
    public static double getUnitFactor(int itemNumber, int unitId) {
        double factor = DbCommon.scalarDouble("getUnitFactor",
                "SELECT P.Numerator * 1.0 / COALESCE(NULLIF(P.Denominator, 0), 1) FROM RtProduct AS P WHERE P.ItemNumber = ? LIMIT 1",
                itemNumber);
        return factor == 0 ? 1 : factor;
    }

    // ---------------------------------------------------------------- quotas

    /** What the route may still give of the promotion's quota (-1: no route quota). */
    public static double getPendingRouteQuota(PromotionRecord promotion) {
        Cursor cursor = DbCommon.select("getPendingRouteQuota",
                "SELECT SUM(PromotionQuota), SUM(PromotionAchieved) FROM RtRoutePromotionQuota WHERE PromotionQuotaCode = ?",
                promotion.promotionQuotaCode);
        return left(cursor);
    }

    /** What the location may still give of the promotion's quota (-1: none). */
    public static double getPendingLocationQuota(PromotionRecord promotion) {
        Cursor cursor = DbCommon.select("getPendingLocationQuota",
                "SELECT SUM(PromotionQuota), SUM(PromotionAchieved) FROM xdLocationPromotionQuota WHERE PromotionQuotaCode = ?",
                promotion.promotionQuotaCode);
        return left(cursor);
    }

    /** What the customer may still get of the promotion (-1: no customer quota). */
    public static double getPendingCustomerQuota(PromotionRecord promotion) {
        Cursor cursor = DbCommon.select("getPendingCustomerQuota",
                "SELECT SUM(PromotionQuota), SUM(PromotionAchieved) FROM RtCustomerPromotion WHERE PromotionPlanNumber = ? AND CustomerID = ?",
                promotion.promotionPlanNumber, CustomerRepository.customerId);
        return left(cursor);
    }

    /** The cap quota left of the promotion (its own quota less what was achieved; -1: none). */
    public static double getCapQuota(PromotionRecord promotion) {
        return promotion.promotionQuota <= 0 ? -1 : Math.max(0, promotion.promotionQuota - promotion.promotionAchieved);
    }

    public static double getQuotaBudget(PromotionRecord promotion) {
        return getPendingRouteQuota(promotion);
    }

    /** The value of the order lines the promotion counts (its achieved value). */
    public static double getOrderValue(PromotionRecord promotion) {
        return promotion.actualPromoValue;
    }

    public static double getTotalValue(PromotionRecord promotion) {
        return promotion.actualPromoValue + promotion.requestedValue;
    }

    /** quota less achieved, -1 when no quota row exists. */
    private static double left(Cursor cursor) {
        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return Math.max(0, cursor.getDouble(0) - cursor.getDouble(1));
            }
            return -1;
        } finally {
            DbCommon.close(cursor);
        }
    }
}
