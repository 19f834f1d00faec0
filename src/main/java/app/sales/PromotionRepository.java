/*
 * Looks up promotion quotas, ranges, product groups, promotion lists, RtTPRDetails rows, warehouse
 * stock and order headers by building SQL text and running it through the adapter of the shared
 * SyncState, returning an Android Cursor. The parameterised methods fill a LinkedHashMap whose
 * keys are escaped ?Name placeholders, choose one query from their arguments and the
 * promotionAtHierarchyLevel flag, call getRecordsWithParams and clear the map in a finally block.
 * The list and search methods instead concatenate values into the text and call getRecordsByQuery.
 * Exceptions inside the query blocks are logged through AppLogger and turn into a null cursor, as
 * does a branch that selects no query. Both item searches take their OR-ed LIKE conditions from
 * buildMultipleSearchQuery, whose variant is fixed by the mode given at construction.
 */
package app.sales;

import android.database.Cursor;
import android.text.TextUtils;

import app.db2.DbCommon;
import app.logging.AppLogger;
import app.settings.UnitMeasureUtils;
import app.util.CommonUtils;
import app.util.SyncState;

import java.util.LinkedHashMap;

/**
 * Holds no state beyond its two final fields, so one instance can serve repeated lookups; every
 * call builds its own placeholder map and query text and keeps nothing between calls.
 */
public final class PromotionRepository {
    /**
     * Shared SyncState singleton; its getXsdDbAdapter() runs every query in this class, and its
     * promotionAtHierarchyLevel flag decides whether product groups are also matched by
     * hierarchy-code prefix and category codes.
     */
    public final SyncState database;
    /**
     * Selects the text-matching variant in buildMultipleSearchQuery: 0 picks the variant that
     * turns spaces into LIKE wildcards, and any other value falls to the default branch.
     */
    public final int mode;

    /**
     * The default mode of 1 sends every search built by this instance through the default branch
     * of buildMultipleSearchQuery.
     */
    public PromotionRepository() {
        this.mode = 1;
        this.database = SyncState.getInstance();
    }

    /**
     * Stores mode for buildMultipleSearchQuery; whatever the mode, the database is the shared
     * SyncState instance.
     */
    public PromotionRepository(int mode) {
        this.mode = mode;
        if (mode != 3) {
            this.database = SyncState.getInstance();
        } else {
            this.database = SyncState.getInstance();
        }
    }

    /**
     * Returns route quota and achievement for a promotion, or null when quotas are not allowed, no
     * query applies or the lookup fails. When allowed, a non-empty quota code picks either a
     * summed inline query across all plans sharing the code (quotaLevel 2) or the named by-code
     * query; a null or empty code uses the named clsInformation_GetPromoQuotaRoute query. Example:
     * (plan 12, allow 3, level 2, code "Q7") sums RtRoutePromotionQuota over every plan whose
     * control row carries Q7.
     */
    public final Cursor getPromoQuota(int promotionPlanNumber, int allowPromotionQuota, int quotaLevel, String promotionQuotaCode) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        try {
            try {
                AppLogger.trace("getPromoQuota", "QPSAchievementList", 2, "TRACE", false);
                // Only 1 and 3 count as allowed; for 0, 2 or any other value the query stays empty
                // and the method returns null without running anything on the database.
                boolean quotaAllowed = allowPromotionQuota == 1 || allowPromotionQuota == 3;
                // Both placeholders are bound on every path, so whichever query is chosen can
                // refer to either one; the code passes through CommonUtils.toSqlString before it
                // enters the map.
                linkedHashMap.put("\\?PromotionPlanNumber", Integer.toString(promotionPlanNumber));
                linkedHashMap.put("\\?PromotionQuotaCode", CommonUtils.toSqlString(promotionQuotaCode));
                SyncState syncState = this.database;
                String query;
                if (quotaAllowed) {
                    if (promotionQuotaCode != null && !promotionQuotaCode.equals("")) {
                        // Level 2 sums quota and achievement over all plans linked to the code
                        // through RtPromotionControl; an aggregate without GROUP BY yields a
                        // single 'Route' row.
                        if (quotaLevel == 2) {
                            query = "SELECT 'Route' AS Type, SUM (RPQ.PromotionQuota) AS PromotionQuota, SUM(RPQ.PromotionAchieved) AS PromotionAchieved FROM RtRoutePromotionQuota AS RPQ INNER JOIN RtPromotionControl AS PC ON PC.PromotionPlanNumber = RPQ.PromotionPlanNumber WHERE PC.PromotionQuotaCode = ?PromotionQuotaCode ";
                        } else {
                            query = syncState.getXsdDbAdapter().replaceTokens("clsInformation_GetPromoQuotaRoute_ByCode", linkedHashMap);
                        }
                    } else {
                        query = syncState.getXsdDbAdapter().replaceTokens("clsInformation_GetPromoQuotaRoute", linkedHashMap);
                    }
                } else {
                    query = "";
                }
                // An empty query marks the disallowed case and skips the database call.
                if (!query.equals("")) {
                    return syncState.getXsdDbAdapter().getRecordsWithParams(query, linkedHashMap);
                }
            } catch (Exception e) {
                AppLogger.logException("getPromoQuota", e, PromotionRepository.class.getSimpleName(), true);
            }
            // Reached after a logged exception or when no query was chosen; a caller cannot tell
            // these two cases apart from the null alone.
            return null;
        } finally {
            // The finally block runs after the return expression has been evaluated, so the cursor
            // is already built from the filled map when it is cleared.
            linkedHashMap.clear();
        }
    }

    /**
     * Returns quota and achievement rows for remaining-quota checks. Levels other than 2 read
     * RtRoutePromotionQuota rows directly, filtered by quota code when one is given and by plan
     * number otherwise; level 2 sums across every plan tied to the code through
     * RtPromotionControl. Every branch assigns non-empty SQL, so null comes back only after a
     * logged exception.
     */
    public final Cursor getRemQuota(String promotionQuotaCode, int promotionPlanNumber, int quotaLevel) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        try {
            try {
                String query;
                linkedHashMap.put("\\?PromotionPlanNumber", Integer.toString(promotionPlanNumber));
                linkedHashMap.put("\\?PromotionQuotaCode", CommonUtils.toSqlString(promotionQuotaCode));
                if (quotaLevel != 2) {
                    // A null or empty code falls back to the plan-number filter; for example ("",
                    // 12, 1) returns the route rows of plan 12.
                    if (promotionQuotaCode != null && !promotionQuotaCode.equals("")) {
                        query = "SELECT 'Route' AS Type,PromotionQuota,PromotionAchieved FROM RtRoutePromotionQuota WHERE PromotionQuotaCode = ?PromotionQuotaCode";
                    } else {
                        query = "SELECT 'Route' AS Type,PromotionQuota,PromotionAchieved FROM RtRoutePromotionQuota WHERE PromotionPlanNumber = ?PromotionPlanNumber";
                    }
                } else {
                    // COALESCE turns the sums of an empty match into 0, and an aggregate without
                    // GROUP BY yields exactly one row, so callers get 0 and 0 rather than an empty
                    // cursor when no plan carries the code. Unlike the other two branches this row
                    // has no Type column.
                    query = "SELECT COALESCE(SUM(RPQ.PromotionQuota), 0) AS PromotionQuota, COALESCE(SUM(RPQ.PromotionAchieved), 0) AS PromotionAchieved FROM RtRoutePromotionQuota AS RPQ INNER JOIN RtPromotionControl AS PC ON RPQ.PromotionPlanNumber = PC.PromotionPlanNumber \tWHERE PC.PromotionQuotaCode = ?PromotionQuotaCode";
                }
                if (!query.equals("")) {
                    return this.database.getXsdDbAdapter().getRecordsWithParams(query, linkedHashMap);
                }
            } catch (Exception e) {
                AppLogger.logException("getRemQuota", e, "CustomerPromotionList", true);
            }
            return null;
        } finally {
            linkedHashMap.clear();
        }
    }

    /**
     * Lists base-unit products that fall under a category through a product group. With a
     * non-empty quota code the groups are the qualification groups of every plan carrying that
     * code and only active products are kept; without a code the single groupNumber is used, and
     * groupNumber 0 yields null. promoQuotaCode must not be null: equals is called on it inside
     * the try, so a null is logged and null is returned.
     */
    public final Cursor getCategoryQualificationProductGroup(int groupNumber, int categoryNumber, String promoQuotaCode) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        try {
            try {
                linkedHashMap.put("\\?ProGroup", String.valueOf(groupNumber));
                linkedHashMap.put("\\?CategoryNumber", String.valueOf(categoryNumber));
                linkedHashMap.put("\\?PromoQuotaCode", CommonUtils.toSqlString(promoQuotaCode));
                String query;
                if (!promoQuotaCode.equals("")) {
                    // Group rows qualify only when they name no item (ItemNumber NULL or 0); a
                    // product joins when any of its nine category codes equals the group's
                    // category, it is the base unit of measure and its ItemTypeCode is 1. DISTINCT
                    // removes a product reached through several group rows, and results are sorted
                    // by ItemNumber.
                    query = "SELECT DISTINCT PG.GroupNumber AS GroupNumber, P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription, P.ItemDescriptionA AS ItemDescriptionA, P.UnitsOfMeasure AS UnitsOfMeasure, PG.Quantity AS Quantity, P.ProductCategoryNumber AS ProductCategoryNumber  FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON ((PG.ItemNumber IS NULL OR PG.ItemNumber = 0) AND (PG.ProductCategoryNumber = P.CategoryCode1  OR PG.ProductCategoryNumber = P.CategoryCode2 OR PG.ProductCategoryNumber = P.CategoryCode3 OR PG.ProductCategoryNumber = P.CategoryCode4 OR PG.ProductCategoryNumber = P.CategoryCode5  OR PG.ProductCategoryNumber = P.CategoryCode6 OR PG.ProductCategoryNumber = P.CategoryCode7 OR PG.ProductCategoryNumber = P.CategoryCode8 OR PG.ProductCategoryNumber = P.CategoryCode9)  AND P.IsBUOM = 1 AND ItemTypeCode = 1) WHERE P.isActive = 1 AND PG.ProductCategoryNumber = ?CategoryNumber  AND PG.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionQuotaCode = ?PromoQuotaCode)  Order by ItemNumber ";
                } else if (groupNumber != 0) {
                    // This branch has no P.isActive test and no DISTINCT, so it returns inactive
                    // products of the group as well and can repeat a product matched by several
                    // group rows.
                    query = "SELECT P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription, P.ItemDescriptionA AS ItemDescriptionA, P.UnitsOfMeasure AS UnitsOfMeasure, PG.Quantity AS Quantity, PG.ProductCategoryNumber AS ProductCategoryNumber  FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON ((PG.ItemNumber IS NULL OR PG.ItemNumber = 0) AND (PG.ProductCategoryNumber = P.CategoryCode1  OR PG.ProductCategoryNumber = P.CategoryCode2 OR PG.ProductCategoryNumber = P.CategoryCode3 OR PG.ProductCategoryNumber = P.CategoryCode4 OR PG.ProductCategoryNumber = P.CategoryCode5  OR PG.ProductCategoryNumber = P.CategoryCode6 OR PG.ProductCategoryNumber = P.CategoryCode7 OR PG.ProductCategoryNumber = P.CategoryCode8 OR PG.ProductCategoryNumber = P.CategoryCode9)  AND P.IsBUOM = 1 AND ItemTypeCode = 1) WHERE PG.GroupNumber = ?ProGroup  AND PG.ProductCategoryNumber = ?CategoryNumber  Order by ItemNumber ";
                } else {
                    query = "";
                }
                if (!query.equals("")) {
                    return this.database.getXsdDbAdapter().getRecordsWithParams(query, linkedHashMap);
                }
            } catch (Exception e) {
                AppLogger.logException("getCategoryQualificationProductGroup", e, PromotionRepository.class.getSimpleName(), true);
            }
            return null;
        } finally {
            linkedHashMap.clear();
        }
    }

    /**
     * Lists the products of one product group with their group quantity. Direct item rows match on
     * ItemNumber; when promotionAtHierarchyLevel is set, rows matched by hierarchy-code prefix or
     * by any of nine category codes are added through UNION. withHierarchy adds hierarchy name
     * columns and sorting by ProductHierarchyCode.
     */
    public final Cursor getPromoProductGroup(int groupNumber, boolean withHierarchy) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        try {
            try {
                linkedHashMap.put("\\?GroupNumber", Integer.toString(groupNumber));
                // ?itemPrice is bound on every call, empty unless only priced items should show;
                // putting the key again overwrites the value and a LinkedHashMap keeps its
                // original position.
                linkedHashMap.put("\\?itemPrice", "");
                // With showPricedItemsOnly equal to 1 each SELECT of the chosen query gains ' AND
                // ItemPrice > 0 ' right after its group filter.
                if (AppSettings.showPricedItemsOnly == 1) {
                    linkedHashMap.put("\\?itemPrice", " AND ItemPrice > 0 ");
                }
                SyncState syncState = this.database;
                String query;
                if (withHierarchy) {
                    // The hierarchy form unions direct items, whose hierarchy columns are NULL,
                    // with prefix or category matches joined to xdProductHierarchy for names. The
                    // prefix test compares the first LENGTH(group code) characters of the product
                    // HierarchyCode with the group code, e.g. group '0102' matches product
                    // '010245'. concat applies to the result of the whole conditional, so both
                    // forms get the ORDER BY, and with NULLs sorting first the direct items lead.
                    query = (syncState.promotionAtHierarchyLevel ? "SELECT PG.GroupNumber AS GroupNumber, PG.ProductCategoryNumber AS ProductCategoryNumber, P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription, P.ItemDescriptionA AS ItemDescriptionA, P.UnitsOfMeasure AS UnitsOfMeasure,PG.Quantity AS Quantity, NULL AS ProductHierarchyCode, NULL AS HierarchyName, NULL AS HierarchyNameA FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE PG.GroupNumber = ?GroupNumber ?itemPrice UNION SELECT DISTINCT PG.GroupNumber AS GroupNumber, PG.ProductCategoryNumber AS ProductCategoryNumber, P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription,P.ItemDescriptionA AS ItemDescriptionA, P.UnitsOfMeasure AS UnitsOfMeasure, PG.Quantity AS Quantity, PG.ProductHierarchyCode AS ProductHierarchyCode, PH.Hierarchy_Name AS HierarchyName, PH.Hierarchy_NameA AS HierarchyNameA FROM RtProductGroup AS PG INNER JOIN RtProduct AS P  ON ((PG.ProductHierarchyCode  = SUBSTR(P.HierarchyCode, 1, LENGTH(PG.ProductHierarchyCode)) OR PG.ProductCategoryNumber = P.CategoryCode1  OR PG.ProductCategoryNumber = P.CategoryCode2 OR PG.ProductCategoryNumber = P.CategoryCode3 OR PG.ProductCategoryNumber = P.CategoryCode4 OR PG.ProductCategoryNumber = P.CategoryCode5  OR PG.ProductCategoryNumber = P.CategoryCode6 OR PG.ProductCategoryNumber = P.CategoryCode7 OR PG.ProductCategoryNumber = P.CategoryCode8 OR PG.ProductCategoryNumber = P.CategoryCode9)  AND P.IsBUOM = 1 AND ItemTypeCode = 1) INNER JOIN xdProductHierarchy PH ON PH.ParenT_Hierarchy = SUBSTR(P.HierarchyCode , 1, LENGTH(PG.ProductHierarchyCode)) WHERE PG.GroupNumber = ?GroupNumber ?itemPrice" : "SELECT PG.GroupNumber AS GroupNumber, PG.ProductCategoryNumber AS ProductCategoryNumber, P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription, P.ItemDescriptionA AS ItemDescriptionA, P.UnitsOfMeasure AS UnitsOfMeasure,PG.Quantity AS Quantity, NULL AS ProductHierarchyCode, NULL AS HierarchyName, NULL AS HierarchyNameA FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE PG.GroupNumber = ?GroupNumber ?itemPrice").concat(" Order by ProductHierarchyCode");
                } else {
                    // The plain form keeps only exact item matches; the hierarchy flag widens it
                    // with prefix or category matches restricted to base-unit products of
                    // ItemTypeCode 1, 3 or 4. UNION collapses a product found both ways with
                    // identical values.
                    query = "SELECT PG.GroupNumber AS GroupNumber, PG.ProductCategoryNumber,P.ItemNumber AS ItemNumber,P.ItemCode AS ItemCode,P.ItemDescription AS ItemDescription,P.ItemDescriptionA AS ItemDescriptionA,P.UnitsOfMeasure AS UnitsOfMeasure,PG.Quantity AS Quantity FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE PG.GroupNumber = ?GroupNumber ?itemPrice";
                    if (syncState.promotionAtHierarchyLevel) {
                        query = "SELECT PG.GroupNumber AS GroupNumber, PG.ProductCategoryNumber,P.ItemNumber AS ItemNumber,P.ItemCode AS ItemCode,P.ItemDescription AS ItemDescription,P.ItemDescriptionA AS ItemDescriptionA,P.UnitsOfMeasure AS UnitsOfMeasure,PG.Quantity AS Quantity FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE PG.GroupNumber = ?GroupNumber ?itemPrice UNION SELECT PG.GroupNumber AS GroupNumber, PG.ProductCategoryNumber AS ProductCategoryNumber, P.ItemNumber AS ItemNumber,P.ItemCode AS ItemCode,P.ItemDescription AS ItemDescription,P.ItemDescriptionA AS ItemDescriptionA,P.UnitsOfMeasure AS UnitsOfMeasure,PG.Quantity AS Quantity FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON (PG.ProductHierarchyCode = SUBSTR(P.HierarchyCode, 1, LENGTH(PG.ProductHierarchyCode)) OR PG.ProductCategoryNumber = P.CategoryCode1  OR PG.ProductCategoryNumber = P.CategoryCode2 OR PG.ProductCategoryNumber = P.CategoryCode3 OR PG.ProductCategoryNumber = P.CategoryCode4 OR PG.ProductCategoryNumber = P.CategoryCode5  OR PG.ProductCategoryNumber = P.CategoryCode6 OR PG.ProductCategoryNumber = P.CategoryCode7 OR PG.ProductCategoryNumber = P.CategoryCode8 OR PG.ProductCategoryNumber = P.CategoryCode9) AND P.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)  WHERE PG.GroupNumber = ?GroupNumber ?itemPrice ";
                    }
                }
                if (!query.equals("")) {
                    return syncState.getXsdDbAdapter().getRecordsWithParams(query, linkedHashMap);
                }
            } catch (Exception e) {
                AppLogger.logException("getPromoProductGroup", e, "CustomerPromotionList", true);
            }
            return null;
        } finally {
            linkedHashMap.clear();
        }
    }

    /**
     * Same shape as getPromoProductGroup, but the groups come from RtPromotionControl rows
     * carrying the quota code and only active products are kept. The withHierarchy form reads the
     * qualification groups while the plain form reads the assignment groups, so the flag switches
     * which side of the promotion is listed, not only the columns.
     */
    public final Cursor getPromoProductGroupByQuotaCode(String promoQuotaCode, boolean withHierarchy) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        try {
            try {
                linkedHashMap.put("\\?PromoQuotaCode", CommonUtils.toSqlString(promoQuotaCode));
                SyncState syncState = this.database;
                String query;
                if (withHierarchy) {
                    // In the hierarchy form the second SELECT matches only by hierarchy-code
                    // prefix, with base unit and ItemTypeCode 1, while the first keeps exact item
                    // matches with NULL hierarchy columns; ORDER BY ProductHierarchyCode is
                    // appended to whichever form is chosen.
                    query = (syncState.promotionAtHierarchyLevel ? "SELECT PG.GroupNumber AS GroupNumber, P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription, P.ItemDescriptionA AS ItemDescriptionA,P.UnitsOfMeasure AS UnitsOfMeasure,PG.Quantity AS Quantity, NULL AS ProductHierarchyCode,  NULL AS HierarchyName, NULL AS HierarchyNameA, NULL AS ProductCategoryNumber FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE P.isActive = 1 AND PG.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionQuotaCode = ?PromoQuotaCode) UNION SELECT DISTINCT PG.GroupNumber AS GroupNumber, P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription,P.ItemDescriptionA AS ItemDescriptionA, P.UnitsOfMeasure AS UnitsOfMeasure,PG.Quantity AS Quantity, PG.ProductHierarchyCode AS ProductHierarchyCode, PH.Hierarchy_Name AS HierarchyName, PH.Hierarchy_NameA AS HierarchyNameA, COALESCE(A.ProductCategoryNumber,0) AS ProductCategoryNumber,  PC.CategoryCode AS CategoryCode,PC.CategoryDescription AS CategoryDescription FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON (PG.ProductHierarchyCode = SUBSTR(P.HierarchyCode, 1, LENGTH(PG.ProductHierarchyCode))  AND P.IsBUOM = 1 AND ItemTypeCode = 1) INNER JOIN xdProductHierarchy PH ON PH.ParenT_Hierarchy  = SUBSTR(P.HierarchyCode , 1, LENGTH(PG.ProductHierarchyCode)) WHERE P.isActive = 1 AND PG.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionQuotaCode = ?PromoQuotaCode)" : "SELECT PG.GroupNumber AS GroupNumber, P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription, P.ItemDescriptionA AS ItemDescriptionA,P.UnitsOfMeasure AS UnitsOfMeasure,PG.Quantity AS Quantity, NULL AS ProductHierarchyCode,  NULL AS HierarchyName, NULL AS HierarchyNameA, NULL AS ProductCategoryNumber FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE P.isActive = 1 AND PG.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionQuotaCode = ?PromoQuotaCode)").concat(" Order by ProductHierarchyCode");
                } else {
                    // The hierarchy flag adds prefix matches of ItemTypeCode 1, 3 or 4 and orders
                    // by group number; the plain form has no ORDER BY, so its row order is left to
                    // the database.
                    query = "SELECT PG.GroupNumber AS GroupNumber,P.ItemNumber AS ItemNumber,P.ItemCode AS ItemCode,P.ItemDescription AS ItemDescription,P.ItemDescriptionA AS ItemDescriptionA,P.UnitsOfMeasure AS UnitsOfMeasure,PG.Quantity AS Quantity FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE P.isActive = 1 AND PG.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl WHERE PromotionQuotaCode = ?PromoQuotaCode)";
                    if (syncState.promotionAtHierarchyLevel) {
                        query = "SELECT PG.GroupNumber AS GroupNumber,P.ItemNumber AS ItemNumber,P.ItemCode AS ItemCode,P.ItemDescription AS ItemDescription,P.ItemDescriptionA AS ItemDescriptionA,P.UnitsOfMeasure AS UnitsOfMeasure,PG.Quantity AS Quantity FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE P.isActive = 1 AND PG.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl WHERE PromotionQuotaCode = ?PromoQuotaCode) UNION SELECT PG.GroupNumber AS GroupNumber,P.ItemNumber AS ItemNumber,P.ItemCode AS ItemCode,P.ItemDescription AS ItemDescription,P.ItemDescriptionA AS ItemDescriptionA,P.UnitsOfMeasure AS UnitsOfMeasure,PG.Quantity AS Quantity FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON (PG.ProductHierarchyCode = SUBSTR(P.HierarchyCode, 1, LENGTH(PG.ProductHierarchyCode))  AND P.IsBUOM = 1 AND ItemTypeCode IN (1,3,4))  WHERE P.isActive = 1 AND PG.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl WHERE PromotionQuotaCode = ?PromoQuotaCode) ORDER BY PG.GroupNumber";
                    }
                }
                if (!query.equals("")) {
                    return syncState.getXsdDbAdapter().getRecordsWithParams(query, linkedHashMap);
                }
            } catch (Exception e) {
                AppLogger.logException("getPromoProductGroup", e, PromotionRepository.class.getSimpleName(), true);
            }
            return null;
        } finally {
            linkedHashMap.clear();
        }
    }

    /**
     * Returns the assignment ranges (low, high, repeating flag, amount) of every plan sharing the
     * quota code, together with exclusion option, range basis and promotion type from
     * RtPromotionControl. Four correlated subqueries add the unit of measure and numerator of each
     * plan's qualification group and assignment group. Rows are sorted by QualificationNumerator
     * and then RangeLow, so ranges with the same numerator ascend by their lower bound.
     */
    public final Cursor getPromoRangeWithQuotaCode(String promoQuotaCode) {
        SyncState syncState = this.database;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // The map is filled before the try, so an exception thrown by toSqlString leaves this
        // method by exception instead of being logged and returning null.
        linkedHashMap.put("\\?PromoQuotaCode", CommonUtils.toSqlString(promoQuotaCode));
        try {
            AppLogger.trace("getPromoRangeWithQuotaCode", "QPSAchievementList", 2, "TRACE", false);
            // In the hierarchy form each subquery joins a product either by exact item number or
            // by hierarchy prefix; AND binds tighter than OR, so the base-unit and ItemTypeCode 1,
            // 3, 4 limits apply only to the prefix match. Each subquery is scalar, so if a group
            // spans several units SQLite takes the first value the DISTINCT subquery produces.
            String query = (syncState.promotionAtHierarchyLevel ? "SELECT PA.PromotionPlanNumber AS PromotionPlanNumber, PA.RangeLow AS RangeLow, PA.RangeHigh AS RangeHigh, PA.RepeatingRange AS RepeatingRange, PA.PromotionAmount AS PromotionAmount, PC.ExclusionOption AS ExclusionOption, (SELECT DISTINCT P.UnitsOfMeasure AS UnitsOfMeasure FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON (PG.ItemNumber = P.ItemNumber OR PG.ProductHierarchyCode = SUBSTR(P.HierarchyCode, 1, LENGTH(PG.ProductHierarchyCode)) AND P.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) WHERE PG.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = PA.PromotionPlanNumber)) AS QualificationUOM, (SELECT DISTINCT P.Numerator AS Numerator FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON (PG.ItemNumber = P.ItemNumber OR PG.ProductHierarchyCode = SUBSTR(P.HierarchyCode, 1, LENGTH(PG.ProductHierarchyCode)) AND P.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) WHERE PG.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = PA.PromotionPlanNumber)) AS QualificationNumerator, (SELECT DISTINCT P.UnitsOfMeasure AS UnitsOfMeasure FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON (PG.ItemNumber = P.ItemNumber OR PG.ProductHierarchyCode = SUBSTR(P.HierarchyCode, 1, LENGTH(PG.ProductHierarchyCode)) AND P.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) WHERE PG.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl WHERE PromotionPlanNumber = PA.PromotionPlanNumber)) AS AssignmentUOM, (SELECT DISTINCT P.Numerator AS Numerator FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON (PG.ItemNumber = P.ItemNumber OR PG.ProductHierarchyCode = SUBSTR(P.HierarchyCode, 1, LENGTH(PG.ProductHierarchyCode)) AND P.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) WHERE PG.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl WHERE PromotionPlanNumber = PA.PromotionPlanNumber)) AS AssignmentNumerator, PC.RangeBasis AS RangeBasis, PC.PromotionTypeCode AS PromotionTypeCode FROM RtPromotionAssignment PA JOIN RtPromotionControl PC ON PA.PromotionPlanNumber = PC.PromotionPlanNumber WHERE PC.PromotionQuotaCode = ?PromoQuotaCode" : "SELECT PA.PromotionPlanNumber AS PromotionPlanNumber, PA.RangeLow AS RangeLow, PA.RangeHigh AS RangeHigh,PA.RepeatingRange AS RepeatingRange, PA.PromotionAmount AS PromotionAmount, PC.ExclusionOption AS ExclusionOption, (SELECT DISTINCT P.UnitsOfMeasure AS UnitsOfMeasure FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE PG.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = PA.PromotionPlanNumber)) AS QualificationUOM, (SELECT DISTINCT P.Numerator AS Numerator FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE PG.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = PA.PromotionPlanNumber)) AS QualificationNumerator, (SELECT DISTINCT P.UnitsOfMeasure AS UnitsOfMeasure FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE PG.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl WHERE PromotionPlanNumber = PA.PromotionPlanNumber)) AS AssignmentUOM, (SELECT DISTINCT P.Numerator AS Numerator FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE PG.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl WHERE PromotionPlanNumber = PA.PromotionPlanNumber)) AS AssignmentNumerator, PC.RangeBasis AS RangeBasis, PC.PromotionTypeCode AS PromotionTypeCode FROM RtPromotionAssignment PA JOIN RtPromotionControl PC ON PA.PromotionPlanNumber = PC.PromotionPlanNumber WHERE PC.PromotionQuotaCode = ?PromoQuotaCode").concat("  ORDER BY QualificationNumerator, RangeLow ");
            return syncState.getXsdDbAdapter().getRecordsWithParams(query, linkedHashMap);
        } catch (Exception e) {
            AppLogger.logException("getPromoRangeWithQuotaCode", e, PromotionRepository.class.getSimpleName(), true);
        } finally {
            linkedHashMap.clear();
        }
        // Reached only after a logged exception; the finally block has already cleared the map.
        return null;
    }

    /**
     * Loads the ranges of one plan with the same columns and ordering as
     * getPromoRangeWithQuotaCode, but always with hierarchy-aware product matching regardless of
     * promotionAtHierarchyLevel. Inside the subqueries the aliases A and B are reused for
     * RtProductGroup and RtProduct and shadow the outer assignment and control aliases, so
     * B.UnitsOfMeasure there refers to the product while the outer B.ExclusionOption refers to the
     * control row.
     */
    public final Cursor getPromoAssignment(int promoPlanNumber) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        try {
            try {
                AppLogger.trace("getPromoAssignment", "QPSAchievementList", 2, "TRACE", false);
                // The single placeholder appears five times: in the outer WHERE and in each of the
                // four subqueries.
                linkedHashMap.put("\\?PromoPlanNumber", String.valueOf(promoPlanNumber));
                return this.database.getXsdDbAdapter().getRecordsWithParams("SELECT A.PromotionPlanNumber AS PromotionPlanNumber,A.RangeLow AS RangeLow,A.RangeHigh AS RangeHigh,A.RepeatingRange AS RepeatingRange,A.PromotionAmount AS PromotionAmount, B.ExclusionOption AS ExclusionOption,(SELECT DISTINCT B.UnitsOfMeasure AS UnitsOfMeasure FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromoPlanNumber)) AS QualificationUOM, (SELECT DISTINCT B.Numerator AS Numerator FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromoPlanNumber)) AS QualificationNumerator, (SELECT DISTINCT B.UnitsOfMeasure AS UnitsOfMeasure FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) WHERE A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromoPlanNumber)) AS AssignmentUOM, (SELECT DISTINCT B.Numerator AS Numerator FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) WHERE A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromoPlanNumber)) AS AssignmentNumerator, B.RangeBasis AS RangeBasis, B.PromotionTypeCode AS PromotionTypeCode FROM RtPromotionAssignment  A JOIN RtPromotionControl B ON A.PromotionPlanNumber = B.PromotionPlanNumber WHERE A.PromotionPlanNumber= ?PromoPlanNumber  ORDER BY QualificationNumerator, RangeLow ", linkedHashMap);
            } catch (Exception e) {
                AppLogger.logException("getPromoAssignment", e, PromotionRepository.class.getSimpleName(), true);
                // The inner catch returns null directly; the outer finally still clears the map
                // afterwards.
                return null;
            }
        } finally {
            linkedHashMap.clear();
        }
    }

    /**
     * Returns at most one range row for the plan, the one with the smallest QualificationNumerator
     * and then the lowest RangeLow, with its qualification unit and numerator. Example: ranges
     * (numerator 1, low 10) and (numerator 1, low 5) yield the low-5 row.
     */
    public final Cursor getMinPromotions(int promotionPlanNumber) {
        SyncState syncState = this.database;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        try {
            try {
                linkedHashMap.put("\\?PromotionPlanNumber", String.valueOf(promotionPlanNumber));
                // The plain form resolves the qualification unit and numerator only through exact
                // item numbers in the plan's qualification group.
                String query = "SELECT PromotionPlanNumber,RangeLow,PromotionAmount ,(SELECT DISTINCT B.UnitsOfMeasure AS UnitsOfMeasure FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromotionPlanNumber)) AS QualificationUOM, (SELECT DISTINCT B.Numerator AS Numerator FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromotionPlanNumber)) AS QualificationNumerator FROM RtPromotionAssignment WHERE PromotionPlanNumber= ?PromotionPlanNumber AND QualificationUOM IS NOT NULL";
                if (syncState.promotionAtHierarchyLevel) {
                    // The hierarchy form adds a second SELECT whose subqueries find the unit and
                    // numerator through hierarchy-prefix matches of base-unit products of types 1,
                    // 3 or 4; UNION drops rows that come out identical from both parts.
                    query = "SELECT PromotionPlanNumber,RangeLow,PromotionAmount ,(SELECT DISTINCT B.UnitsOfMeasure AS UnitsOfMeasure FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromotionPlanNumber)) AS QualificationUOM, (SELECT DISTINCT B.Numerator AS Numerator FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromotionPlanNumber)) AS QualificationNumerator FROM RtPromotionAssignment WHERE PromotionPlanNumber= ?PromotionPlanNumber AND QualificationUOM IS NOT NULL UNION SELECT PromotionPlanNumber,RangeLow,PromotionAmount , (SELECT DISTINCT B.UnitsOfMeasure AS UnitsOfMeasure FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON (A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromotionPlanNumber)) AS QualificationUOM, (SELECT DISTINCT B.Numerator AS Numerator FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON (A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4)) WHERE A.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromotionPlanNumber)) AS QualificationNumerator FROM RtPromotionAssignment WHERE PromotionPlanNumber= ?PromotionPlanNumber  AND QualificationUOM IS NOT NULL ";
                }
                if (!query.equals("")) {
                    // ORDER BY and LIMIT 1 are appended after the whole statement, so in the UNION
                    // case they sort and cut the combined result rather than only the second
                    // SELECT. Both branches assign SQL, so the emptiness check always passes.
                    return syncState.getXsdDbAdapter().getRecordsWithParams(query.concat(" ORDER BY QualificationNumerator, RangeLow LIMIT 1"), linkedHashMap);
                }
            } catch (Exception e) {
                AppLogger.logException("getMinPromotions", e, PromotionRepository.class.getSimpleName(), true);
            }
            return null;
        } finally {
            linkedHashMap.clear();
        }
    }

    /**
     * Builds the promotion list for a customer, a segment or, with customerId 0, no customer at
     * all. Up to three SELECTs are combined: mapped promotions without a quota code, mapped
     * promotions with a quota code grouped per code, and promotions assigned directly to the
     * customer. filter is raw SQL added with AND (or WHERE for the direct part), a negative limit
     * means no LIMIT, and failures are logged and give null.
     */
    public final Cursor getPromotionList(int customerId, int limit, int segmentId, String filter) {
        // The current date is formatted once and embedded as a SQL literal on both sides of the
        // date window below.
        String currentDateFormatted = CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", false);
        // Conditions for a known customer, compared on the date part only through
        // strftime('%Y-%m-%d'), so a mapping counts on both its start and end days. Each criterion
        // matches when the mapping column equals the customer's value or is NULL, and segment 0
        // also means any segment. The hierarchy test keeps mappings whose trimmed code is a prefix
        // of the customer's: mapping '01' with customer '0105' compares '01' LIKE '01'.
        String customerCondition = "AND (strftime('%Y-%m-%d', CPM.StartDate) <= strftime('%Y-%m-%d', " + CommonUtils.toSqlString(currentDateFormatted) + ") AND strftime('%Y-%m-%d', CPM.EndDate) >= strftime('%Y-%m-%d', " + CommonUtils.toSqlString(currentDateFormatted) + ")) AND (CPM.CustomerID = " + customerId + " OR CPM.CustomerID IS NULL)  AND (TRIM(CPM.CustomerHierarchyCode) LIKE SUBSTR(" + CommonUtils.toSqlString(CustomerState.customerHierarchyCode) + ", 1, length(TRIM(CPM.CustomerHierarchyCode))) OR CPM.CustomerHierarchyCode IS NULL) AND (CPM.CategoryCode1 = " + CustomerState.categoryCode1 + " OR CPM.CategoryCode1 IS NULL)  AND (CPM.CategoryCode2 = " + CustomerState.categoryCode2 + " OR CPM.CategoryCode2 IS NULL)  AND (CPM.CategoryCode3 = " + CustomerState.categoryCode3 + " OR CPM.CategoryCode3 IS NULL)  AND (CPM.CategoryCode4 = " + CustomerState.categoryCode4 + " OR CPM.CategoryCode4 IS NULL)  AND (CPM.CategoryCode5 = " + CustomerState.categoryCode5 + " OR CPM.CategoryCode5 IS NULL)  AND (CPM.CategoryCode6 = " + CustomerState.categoryCode6 + " OR CPM.CategoryCode6 IS NULL)  AND (CPM.CategoryCode7 = " + CustomerState.categoryCode7 + " OR CPM.CategoryCode7 IS NULL)  AND (CPM.CategoryCode8 = " + CustomerState.categoryCode8 + " OR CPM.CategoryCode8 IS NULL)  AND (CPM.CategoryCode9 = " + CustomerState.categoryCode9 + " OR CPM.CategoryCode9 IS NULL) AND (CPM.SegmentID IN (SELECT SegmentID FROM RtCustomerSegment WHERE CustomerID = " + customerId + ") OR CPM.SegmentID IS NULL OR CPM.SegmentID = 0) ";
        Cursor recordsByQuery = null;
        try {
            // 1: promotion images keyed by quota code, 0: keyed by promotion code
            int imageKeyType = AppSettings.promotionImageKeyType;
            String mappedPromotionsQuery;
            String mappedQuotaPromotionsQuery;
            String customerPromotionsQuery;
            // Type 1 joins images on PromotionQuotaCode with IsPromotionQuotaCode = 1, so all
            // plans sharing a quota code get the same image and plans without a code get none;
            // type 0 joins on PromotionCode with the flag 0.
            if (imageKeyType == 1) {
                // Every variant decodes PromotionTypeCode and RangeBasis into display labels with
                // CASE, leaving NULL for codes without an arm such as 9, maps NULL groups and
                // criteria key to 0, and exposes the same column order so the parts can be
                // combined with UNION.
                mappedPromotionsQuery = "SELECT DISTINCT PC.PromotionPlanNumber AS PromotionPlanNumber, PC.PromotionCode AS PromotionCode, PC.PromotionDescription AS PromotionDescription, PC.PromotionTypeCode AS PromotionTypeCode, PC.PromotionQuotaCode AS PromotionQuotaCode, PC.AllowPromotionQuota AS AllowPromotionQuota, CASE PC.PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' WHEN 11 THEN 'Percent off MRP line item' END AS PromotionType, PC.RangeBasis AS RangeBasis, CASE PC.RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' WHEN 3 THEN 'On Coupon' END AS Qualification, COALESCE(PC.QualificationGroup, 0) AS QualificationGroup, COALESCE(PC.AssignmentGroup, 0) AS AssignmentGroup, PCI.PromotionImageURL AS PromotionImageURL, PCI.ModifiedDateTime AS ModifiedDateTime, COALESCE(PC.PerformCriteriaKey, 0) AS PerformCriteriaKey, PC.ExclusionOption AS ExclusionOption, PC.PromotionRemarks AS PromotionRemarks, CPM.StartDate AS StartDate, CPM.EndDate AS EndDate, PC.ConditionType AS ConditionType, PC.DisplayType AS DisplayType, PC.MinimumSKU AS MinimumSKU, PC.PromotionMechanics AS PromotionMechanics, PC.ApplicationType as applicationType, PC.ApplyPromotionAsCoupon as applyPromotionAsCoupon, CPM.ExclusionCustomerCodes AS ExclusionCustomerCodes  FROM RtPromotionControl AS PC INNER JOIN RtCustomerPromotionMapping AS CPM ON CPM.PromotionPlanNumber = PC.PromotionPlanNumber LEFT OUTER JOIN xdPromotionControlImage AS PCI ON PC.PromotionQuotaCode = PCI.PromotionCode AND PCI.IsPromotionQuotaCode = 1 WHERE PC.PromotionQuotaCode IS NULL";
                mappedQuotaPromotionsQuery = "SELECT DISTINCT PC.PromotionPlanNumber AS PromotionPlanNumber, PC.PromotionCode AS PromotionCode, PC.PromotionDescription AS PromotionDescription, PC.PromotionTypeCode AS PromotionTypeCode, PC.PromotionQuotaCode AS PromotionQuotaCode, PC.AllowPromotionQuota AS AllowPromotionQuota, CASE PC.PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' WHEN 11 THEN 'Percent off MRP line item' END AS PromotionType, PC.RangeBasis AS RangeBasis, CASE PC.RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount'  WHEN 3 THEN 'On Coupon' END AS Qualification, COALESCE(PC.QualificationGroup, 0) AS QualificationGroup, COALESCE(PC.AssignmentGroup, 0) AS AssignmentGroup, PCI.PromotionImageURL AS PromotionImageURL, PCI.ModifiedDateTime AS ModifiedDateTime, COALESCE(PC.PerformCriteriaKey, 0) AS PerformCriteriaKey, PC.ExclusionOption AS ExclusionOption, PC.PromotionRemarks AS PromotionRemarks, CPM.StartDate AS StartDate, CPM.EndDate AS EndDate, PC.ConditionType AS ConditionType, PC.DisplayType AS DisplayType, PC.MinimumSKU AS MinimumSKU, PC.PromotionMechanics AS PromotionMechanics, PC.ApplicationType as applicationType, PC.ApplyPromotionAsCoupon as applyPromotionAsCoupon, CPM.ExclusionCustomerCodes AS ExclusionCustomerCodes   FROM RtPromotionControl AS PC INNER JOIN RtCustomerPromotionMapping AS CPM ON CPM.PromotionPlanNumber = PC.PromotionPlanNumber LEFT OUTER JOIN xdPromotionControlImage AS PCI ON PC.PromotionQuotaCode = PCI.PromotionCode AND PCI.IsPromotionQuotaCode = 1 WHERE PC.PromotionQuotaCode IS NOT NULL";
                // The direct-customer SELECT takes its dates from RtCustomerPromotion, returns an
                // empty ExclusionCustomerCodes and ends without a WHERE; the branches below supply
                // it.
                customerPromotionsQuery = "SELECT DISTINCT PC.PromotionPlanNumber AS PromotionPlanNumber, PC.PromotionCode AS PromotionCode, PC.PromotionDescription AS PromotionDescription, PC.PromotionTypeCode AS PromotionTypeCode, PC.PromotionQuotaCode AS PromotionQuotaCode, PC.AllowPromotionQuota AS AllowPromotionQuota, CASE PC.PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' WHEN 11 THEN 'Percent off MRP line item' END AS PromotionType, PC.RangeBasis AS RangeBasis, CASE PC.RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' WHEN 3 THEN 'On Coupon' END AS Qualification, COALESCE(PC.QualificationGroup, 0) AS QualificationGroup, COALESCE(PC.AssignmentGroup, 0) AS AssignmentGroup, PCI.PromotionImageURL AS PromotionImageURL, PCI.ModifiedDateTime AS ModifiedDateTime,COALESCE(PC.PerformCriteriaKey, 0) AS PerformCriteriaKey, PC.ExclusionOption AS ExclusionOption, PC.PromotionRemarks AS PromotionRemarks,CP.StartDate AS StartDate, CP.EndDate AS EndDate,PC.ConditionType AS ConditionType, PC.DisplayType AS DisplayType, PC.MinimumSKU AS MinimumSKU, PC.PromotionMechanics AS PromotionMechanics, PC.ApplicationType as applicationType, PC.ApplyPromotionAsCoupon as applyPromotionAsCoupon, '' AS ExclusionCustomerCodes   FROM RtPromotionControl AS PC INNER JOIN RtCustomerPromotion AS CP ON CP.PromotionPlanNumber = PC.PromotionPlanNumber LEFT OUTER JOIN xdPromotionControlImage AS PCI ON PC.PromotionQuotaCode = PCI.PromotionCode AND PCI.IsPromotionQuotaCode = 1 ";
            } else if (imageKeyType == 0) {
                mappedPromotionsQuery = "SELECT DISTINCT PC.PromotionPlanNumber AS PromotionPlanNumber, PC.PromotionCode AS PromotionCode, PC.PromotionDescription AS PromotionDescription, PC.PromotionTypeCode AS PromotionTypeCode, PC.PromotionQuotaCode AS PromotionQuotaCode, PC.AllowPromotionQuota AS AllowPromotionQuota, CASE PC.PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' WHEN 11 THEN 'Percent off MRP line item' END AS PromotionType, PC.RangeBasis AS RangeBasis, CASE PC.RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' WHEN 3 THEN 'On Coupon' END AS Qualification, COALESCE(PC.QualificationGroup, 0) AS QualificationGroup, COALESCE(PC.AssignmentGroup, 0) AS AssignmentGroup, PCI.PromotionImageURL AS PromotionImageURL, PCI.ModifiedDateTime AS ModifiedDateTime, COALESCE(PC.PerformCriteriaKey, 0) AS PerformCriteriaKey, PC.ExclusionOption AS ExclusionOption, PC.PromotionRemarks AS PromotionRemarks, CPM.StartDate AS StartDate, CPM.EndDate AS EndDate, PC.ConditionType AS ConditionType, PC.DisplayType AS DisplayType, PC.MinimumSKU AS MinimumSKU, PC.PromotionMechanics AS PromotionMechanics, PC.ApplicationType as applicationType, PC.ApplyPromotionAsCoupon as applyPromotionAsCoupon, CPM.ExclusionCustomerCodes AS ExclusionCustomerCodes   FROM RtPromotionControl AS PC INNER JOIN RtCustomerPromotionMapping AS CPM ON CPM.PromotionPlanNumber = PC.PromotionPlanNumber LEFT OUTER JOIN xdPromotionControlImage AS PCI ON PC.PromotionCode = PCI.PromotionCode AND PCI.IsPromotionQuotaCode = 0 WHERE PC.PromotionQuotaCode IS NULL";
                mappedQuotaPromotionsQuery = "SELECT DISTINCT PC.PromotionPlanNumber AS PromotionPlanNumber, PC.PromotionCode AS PromotionCode, PC.PromotionDescription AS PromotionDescription, PC.PromotionTypeCode AS PromotionTypeCode, PC.PromotionQuotaCode AS PromotionQuotaCode, PC.AllowPromotionQuota AS AllowPromotionQuota, CASE PC.PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' WHEN 11 THEN 'Percent off MRP line item' END AS PromotionType, PC.RangeBasis AS RangeBasis, CASE PC.RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount'  WHEN 3 THEN 'On Coupon' END AS Qualification, COALESCE(PC.QualificationGroup, 0) AS QualificationGroup, COALESCE(PC.AssignmentGroup, 0) AS AssignmentGroup, PCI.PromotionImageURL AS PromotionImageURL, PCI.ModifiedDateTime AS ModifiedDateTime, COALESCE(PC.PerformCriteriaKey, 0) AS PerformCriteriaKey, PC.ExclusionOption AS ExclusionOption, PC.PromotionRemarks AS PromotionRemarks, CPM.StartDate AS StartDate, CPM.EndDate AS EndDate, PC.ConditionType AS ConditionType, PC.DisplayType AS DisplayType, PC.MinimumSKU AS MinimumSKU, PC.PromotionMechanics AS PromotionMechanics, PC.ApplicationType as applicationType, PC.ApplyPromotionAsCoupon as applyPromotionAsCoupon, CPM.ExclusionCustomerCodes AS ExclusionCustomerCodes   FROM RtPromotionControl AS PC INNER JOIN RtCustomerPromotionMapping AS CPM ON CPM.PromotionPlanNumber = PC.PromotionPlanNumber LEFT OUTER JOIN xdPromotionControlImage AS PCI ON PC.PromotionCode = PCI.PromotionCode  AND PCI.IsPromotionQuotaCode = 0 WHERE PC.PromotionQuotaCode IS NOT NULL";
                customerPromotionsQuery = "SELECT DISTINCT PC.PromotionPlanNumber AS PromotionPlanNumber, PC.PromotionCode AS PromotionCode, PC.PromotionDescription AS PromotionDescription, PC.PromotionTypeCode AS PromotionTypeCode, PC.PromotionQuotaCode AS PromotionQuotaCode, PC.AllowPromotionQuota AS AllowPromotionQuota, CASE PC.PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' WHEN 11 THEN 'Percent off MRP line item' END AS PromotionType, PC.RangeBasis AS RangeBasis, CASE PC.RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' WHEN 3 THEN 'On Coupon' END AS Qualification, COALESCE(PC.QualificationGroup, 0) AS QualificationGroup, COALESCE(PC.AssignmentGroup, 0) AS AssignmentGroup, PCI.PromotionImageURL AS PromotionImageURL, PCI.ModifiedDateTime AS ModifiedDateTime,COALESCE(PC.PerformCriteriaKey, 0) AS PerformCriteriaKey, PC.ExclusionOption AS ExclusionOption, PC.PromotionRemarks AS PromotionRemarks,CP.StartDate AS StartDate, CP.EndDate AS EndDate,PC.ConditionType AS ConditionType, PC.DisplayType AS DisplayType, PC.MinimumSKU AS MinimumSKU, PC.PromotionMechanics AS PromotionMechanics, PC.ApplicationType as applicationType, PC.ApplyPromotionAsCoupon as applyPromotionAsCoupon, '' AS ExclusionCustomerCodes   FROM RtPromotionControl AS PC INNER JOIN RtCustomerPromotion AS CP ON CP.PromotionPlanNumber = PC.PromotionPlanNumber LEFT OUTER JOIN xdPromotionControlImage AS PCI ON PC.PromotionCode = PCI.PromotionCode AND PCI.IsPromotionQuotaCode = 0 ";
            } else {
                // For any other image key type the three texts stay null, and Java string
                // concatenation below inserts the word "null" in their place.
                mappedPromotionsQuery = null;
                mappedQuotaPromotionsQuery = null;
                customerPromotionsQuery = null;
            }
            // A null or empty filter adds nothing; otherwise it is inserted as raw SQL, so it must
            // be a condition valid against the aliases PC and CPM, and in the direct part against
            // PC and CP.
            String andFilter = (filter != null && !filter.isEmpty()) ? " AND ".concat(filter) : "";
            String query;
            String groupBy;
            // A positive segmentId restricts the list to mapped promotions of that segment;
            // directly assigned promotions and the customer conditions are left out.
            if (segmentId > 0) {
                query = mappedPromotionsQuery + " AND CPM.SegmentID = " + segmentId + andFilter + " UNION " + mappedQuotaPromotionsQuery + " AND CPM.SegmentID = " + segmentId + andFilter;
                // In a compound SELECT a trailing GROUP BY belongs to its last member, so here it
                // groups the quota-code part by quota code and description.
                groupBy = " GROUP BY PC.PromotionQuotaCode, PC.PromotionDescription";
            } else {
                // In the other two shapes the trailing GROUP BY lands on the direct-customer
                // SELECT, grouping it by promotion code and description, while the quota part
                // carries its own GROUP BY in the middle of the statement.
                groupBy = " GROUP BY PC.PromotionCode, PC.PromotionDescription";
                if (customerId == 0) {
                    // Without a customer no date window or customer criteria apply; the direct
                    // part has no WHERE of its own, so the filter is attached there with WHERE
                    // instead of AND.
                    query = mappedPromotionsQuery + andFilter + " UNION " + mappedQuotaPromotionsQuery + andFilter + " GROUP BY PC.PromotionQuotaCode, PC.PromotionDescription UNION " + customerPromotionsQuery + (andFilter.isEmpty() ? "" : " WHERE " + filter);
                } else {
                    // For a customer both mapped parts get the date window and criteria, and the
                    // direct part is limited to CustomerState.customerKey before the filter is
                    // added.
                    query = mappedPromotionsQuery + " " + customerCondition + andFilter + " UNION " + mappedQuotaPromotionsQuery + " " + customerCondition + andFilter + " GROUP BY PC.PromotionQuotaCode, PC.PromotionDescription   UNION " + customerPromotionsQuery + " WHERE CP.CustomerKey = " + CustomerState.customerKey + andFilter;
                }
            }
            String groupedQuery = query + groupBy;
            if (!groupedQuery.equals("")) {
                // The LIMIT applies to the whole compound result: limit 20 appends ' LIMIT 20',
                // while limit -1 returns every row.
                String limitedQuery = limit >= 0 ? groupedQuery + " LIMIT " + limit : groupedQuery;
                recordsByQuery = this.database.getXsdDbAdapter().getRecordsByQuery(limitedQuery);
            }
        } catch (Exception e) {
            AppLogger.logException("getPromotionList", e, "CustomerPromotionList", true);
        }
        return recordsByQuery;
    }

    /**
     * Lists RtTPRDetails rows joined to active base-unit products and their warehouse inventory,
     * labelling type 1 as 'Amount' and 2 as 'Percentage'. filter is appended directly after
     * 'IsBUOM = 1', so it must begin with its own keyword such as ' AND ' or ' GROUP BY '; a null
     * filter throws inside the try and yields null. Because the SELECT contains
     * SUM(PromotionAmount), without a GROUP BY in filter the result collapses into one row.
     */
    public final Cursor getTprPromoList(String filter) {
        try {
            String query = !filter.isEmpty() ? "SELECT '' AS AverageSales, '' AS SuggestedOrder, '' AS SortSoOrder, P.ItemCode, ItemDescription, COALESCE(ItemDescriptionA, '') AS ItemDescriptionA,  CASE WHEN PromotionTypeCode = 1 THEN 'Amount' WHEN PromotionTypeCode = 2 THEN 'Percentage' ELSE '' END AS PromotionDescription,  PromotionAmount,SUM(PromotionAmount) AS TotalPromo, CategoryCode1,CategoryCode2,CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9,HierarchyID1,HierarchyID2, HierarchyCode FROM RtTPRDetails AS TPR INNER JOIN RtProduct AS P ON TPR.ItemNumber = P.ItemNumber  LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber  WHERE IsActive = 1 AND IsBUOM = 1".concat(filter) : "SELECT '' AS AverageSales, '' AS SuggestedOrder, '' AS SortSoOrder, P.ItemCode, ItemDescription, COALESCE(ItemDescriptionA, '') AS ItemDescriptionA,  CASE WHEN PromotionTypeCode = 1 THEN 'Amount' WHEN PromotionTypeCode = 2 THEN 'Percentage' ELSE '' END AS PromotionDescription,  PromotionAmount,SUM(PromotionAmount) AS TotalPromo, CategoryCode1,CategoryCode2,CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9,HierarchyID1,HierarchyID2, HierarchyCode FROM RtTPRDetails AS TPR INNER JOIN RtProduct AS P ON TPR.ItemNumber = P.ItemNumber  LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber  WHERE IsActive = 1 AND IsBUOM = 1";
            // The ORDER BY keyword is added here and its column list comes from
            // DbCommon.getOrderByClause(), which has to return at least one column for the
            // statement to be valid.
            return this.database.getXsdDbAdapter().getRecordsByQuery((query + " ORDER BY ") + " " + DbCommon.getOrderByClause());
        } catch (Exception e) {
            AppLogger.logException("getTPRPromoList", e, "CustomerPromotionList", true);
            return null;
        }
    }

    /**
     * Same RtTPRDetails listing without the SUM column, narrowed by free text. The text is
     * upper-cased and trimmed, turned into OR-ed LIKE tests by buildMultipleSearchQuery and
     * wrapped in 'AND ( ... )', so its ORs cannot widen the active and base-unit limits.
     * descriptionSuffix is raw SQL placed before ORDER BY; both arguments must be non-null, since
     * isEmpty is called on them inside the try and a null ends in a logged null result.
     */
    public final Cursor getTprPromoListBySearch(String searchText, String descriptionSuffix) {
        if (!TextUtils.isEmpty(searchText)) {
            AppLogger.trace("getWareHouseStockListmatching-" + searchText, PromotionRepository.class.getSimpleName(), 1, "TRACE", false);
        }
        try {
            String query = "SELECT '' AS AverageSales, '' AS SuggestedOrder, '' AS SortSoOrder, P.ItemCode, P.ItemDescription, COALESCE(ItemDescriptionA, '') AS ItemDescriptionA,  CASE WHEN PromotionTypeCode = 1 THEN 'Amount' WHEN PromotionTypeCode = 2 THEN 'Percentage' ELSE '' END AS PromotionDescription,  PromotionAmount, CategoryCode1,CategoryCode2,CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9,HierarchyID1,HierarchyID2, HierarchyCode FROM RtTPRDetails AS TPR INNER JOIN RtProduct AS P ON TPR.ItemNumber = P.ItemNumber  LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber  WHERE IsActive = 1 AND IsBUOM = 1";
            if (!searchText.isEmpty()) {
                // Example with the default mode: 'cola 330' adds tests such as P.ItemCode like
                // '%COLA 330%' and P.ItemDescription like '%330%' inside the parentheses.
                String buildMultipleSearchQuery = "SELECT '' AS AverageSales, '' AS SuggestedOrder, '' AS SortSoOrder, P.ItemCode, P.ItemDescription, COALESCE(ItemDescriptionA, '') AS ItemDescriptionA,  CASE WHEN PromotionTypeCode = 1 THEN 'Amount' WHEN PromotionTypeCode = 2 THEN 'Percentage' ELSE '' END AS PromotionDescription,  PromotionAmount, CategoryCode1,CategoryCode2,CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9,HierarchyID1,HierarchyID2, HierarchyCode FROM RtTPRDetails AS TPR INNER JOIN RtProduct AS P ON TPR.ItemNumber = P.ItemNumber  LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber  WHERE IsActive = 1 AND IsBUOM = 1 AND (" + buildMultipleSearchQuery(searchText.toUpperCase().trim());
                query = buildMultipleSearchQuery + ")";
            }
            String orderedQuery = (!descriptionSuffix.isEmpty() ? query + descriptionSuffix : query) + " ORDER BY ";
            return this.database.getXsdDbAdapter().getRecordsByQuery(orderedQuery + " " + DbCommon.getOrderByClause());
        } catch (Exception e) {
            AppLogger.logException("getTPRPromoList", e, "CustomerPromotionList", true);
            return null;
        }
    }

    /**
     * Lists warehouse stock of active base-unit products with thumbnail data, optionally narrowed
     * by the same free-text tests; unlike the RtTPRDetails search the text is passed as typed, not
     * upper-cased or trimmed. ItemNumber is also exposed as _id, the column Android's
     * CursorAdapter requires. Rows are grouped by item code and both descriptions, so several
     * inventory or image rows of one item show once, then sorted by item number.
     */
    public final Cursor getWareHouseInventory(String searchText) {
        Cursor recordsByQuery;
        if (!TextUtils.isEmpty(searchText)) {
            AppLogger.trace("getWareHouseStockListmatching-" + searchText, PromotionRepository.class.getSimpleName(), 1, "TRACE", false);
        }
        try {
            // ItemDescriptionA falls back to ItemDescription when it is NULL or empty, so the
            // secondary description is blank only when the primary one is.
            String query = "SELECT P.ItemNumber AS _id, P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription, CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA, P.UnitsOfMeasure AS UnitsOfMeasure, WHI.Quantity AS Quantity, WHI.ExpiringQty AS ExpiringQty, P.HierarchyCode AS HierarchyCode,  P.CategoryCode1 AS CategoryCode1,P.CategoryCode2 AS CategoryCode2,P.CategoryCode3 AS CategoryCode3,P.CategoryCode4 AS CategoryCode4,P.CategoryCode5 AS CategoryCode5,P.CategoryCode6 AS CategoryCode6,P.CategoryCode7 AS CategoryCode7,P.CategoryCode8 AS CategoryCode8,P.CategoryCode9 AS CategoryCode9,  P.ItemTypeCode AS ItemTypeCode, E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, E.ModifiedDateTime AS ModifiedDateTime FROM RtWarehouseInventory AS WHI INNER JOIN RtProduct AS P ON WHI.ItemNumber = P.ItemNumber  LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode WHERE P.IsActive = 1 AND P.IsBUOM = 1";
            if (!searchText.isEmpty()) {
                String buildMultipleSearchQuery = "SELECT P.ItemNumber AS _id, P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription, CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA, P.UnitsOfMeasure AS UnitsOfMeasure, WHI.Quantity AS Quantity, WHI.ExpiringQty AS ExpiringQty, P.HierarchyCode AS HierarchyCode,  P.CategoryCode1 AS CategoryCode1,P.CategoryCode2 AS CategoryCode2,P.CategoryCode3 AS CategoryCode3,P.CategoryCode4 AS CategoryCode4,P.CategoryCode5 AS CategoryCode5,P.CategoryCode6 AS CategoryCode6,P.CategoryCode7 AS CategoryCode7,P.CategoryCode8 AS CategoryCode8,P.CategoryCode9 AS CategoryCode9,  P.ItemTypeCode AS ItemTypeCode, E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, E.ModifiedDateTime AS ModifiedDateTime FROM RtWarehouseInventory AS WHI INNER JOIN RtProduct AS P ON WHI.ItemNumber = P.ItemNumber  LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode WHERE P.IsActive = 1 AND P.IsBUOM = 1 AND (" + buildMultipleSearchQuery(searchText);
                query = buildMultipleSearchQuery + ")";
            }
            String groupedQuery = query + " GROUP BY P.ItemCode,P.ItemDescription,P.ItemDescriptionA ";
            recordsByQuery = this.database.getXsdDbAdapter().getRecordsByQuery(groupedQuery + " ORDER BY P.ItemNumber, P.ItemDescription,P.ItemDescriptionA ");
        } catch (Exception e) {
            AppLogger.logException("getWareHouseInventory", e, PromotionRepository.class.getSimpleName(), true);
            recordsByQuery = null;
        }
        return recordsByQuery;
    }

    /**
     * Finds transaction headers of customers whose code contains customerCode anywhere, limited to
     * TransactionType 9 or the value of UnitMeasureUtils.sequence and excluding RequestStatus 6.
     * String.valueOf turns a null code into the text 'null', which then becomes the search term,
     * and an empty code gives '%%', which matches every non-null customer code.
     */
    public final Cursor getOrderStatusDetails(String customerCode) {
        Cursor recordsByQuery;
        try {
            // Quotes are doubled so the search text stays inside the SQL literal
            String query = "SELECT A.CustomerID,B.CustomerCode,B.CustomerName,   COALESCE(B.CustomerNameA,B.CustomerName) AS CustomerNameA, DocumentPrefix,DocumentNumber,TransactionType,  TransactionKey,RequestStatus, VoidIndicator, TransactionDateTime, BalanceDueAmount, TotalLines FROM RtCstTrnHeader AS A INNER JOIN RtCustomer AS B ON B.CustomerID  = A.CustomerID WHERE TransactionType IN (" + UnitMeasureUtils.sequence + ",9)  AND RequestStatus NOT IN(6) AND B.CustomerCode like '%" + String.valueOf(customerCode).replace("'", "''") + "%'";
            recordsByQuery = this.database.getXsdDbAdapter().getRecordsByQuery(query);
        } catch (Exception e) {
            AppLogger.logException("getOrderStatusDetails", e, PromotionRepository.class.getSimpleName(), true);
            recordsByQuery = null;
        }
        return recordsByQuery;
    }

    /**
     * Returns remarks, dates and mechanics of one plan. customerId 0 unions the mapping rows with
     * the directly assigned rows of the plan, whose remarks are blank; any other id runs
     * VisitAndPromotionQueries.morePromotionDetailsQuery with both placeholders bound. The joins
     * here carry their condition in WHERE, which for an inner join filters the same rows as an ON
     * clause.
     */
    public final Cursor getMorePromotionDetails(int promoPlanNo, int customerId) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        try {
            try {
                linkedHashMap.put("\\?promoPlanNo", String.valueOf(promoPlanNo));
                linkedHashMap.put("\\?CustomerID", String.valueOf(customerId));
                String query;
                if (customerId == 0) {
                    query = "SELECT PC.PromotionRemarks AS PromotionRemarks, CPM.StartDate AS StartDate, CPM.EndDate AS EndDate,PC.PromotionMechanics AS PromotionMechanics FROM RtPromotionControl AS PC INNER JOIN RtCustomerPromotionMapping AS CPM WHERE CPM.PromotionPlanNumber = PC.PromotionPlanNumber AND CPM.PromotionPlanNumber = ?promoPlanNo UNION  SELECT '' AS PromotionRemarks, CP.StartDate AS StartDate, CP.EndDate AS EndDate,PC.PromotionMechanics AS PromotionMechanics FROM RtPromotionControl AS PC INNER JOIN RtCustomerPromotion AS CP WHERE  CP.PromotionPlanNumber = PC.PromotionPlanNumber AND CP.PromotionPlanNumber = ?promoPlanNo";
                } else {
                    query = VisitAndPromotionQueries.morePromotionDetailsQuery;
                }
                if (!query.equals("")) {
                    return this.database.getXsdDbAdapter().getRecordsWithParams(query, linkedHashMap);
                }
            } catch (Exception e) {
                AppLogger.logException("getMorePromotionDetails", e, "CustomerPromotionList", true);
            }
            return null;
        } finally {
            linkedHashMap.clear();
        }
    }

    // Builds the LIKE conditions on item code and descriptions for a free-text item search.
    public final String buildMultipleSearchQuery(String searchText) {
        // Holds the text built so far; if an exception interrupts either branch, this partial text
        // is returned after logging. The result is a chain of OR-ed LIKE tests without outer
        // parentheses, so callers wrap it in 'AND ( ... )'.
        String condition = "";
        // Mode 0 turns spaces into % wildcards and names the description columns without the P.
        // alias; every other mode uses the default branch, which keeps the spaces of multi-word
        // text in its first block and qualifies every column with P.
        switch (this.mode) {
            case 0:
                try {
                    // Quotes are doubled so the search text stays inside the SQL literals
                    searchText = searchText.replace("'", "''");
                    // split drops trailing empty strings, so 'cola ' counts as a single word and
                    // takes the single-word branch, while a leading space produces an empty first
                    // element and two entries.
                    String[] split = searchText.split(" ");
                    if (split.length > 1) {
                        String secondWord = split[1];
                        String firstWord = split[0];
                        for (int i = 2; i < split.length - 2; i++) {
                            String word = split[i];
                        }
                        // lastIndexOf returns -1 when there is no space, so adding 1 makes the
                        // substring start at 0 and the whole text becomes the last word.
                        String lastWord = searchText.substring(searchText.lastIndexOf(" ") + 1);
                        // A last word containing anything besides letters, such as '330' in 'cola
                        // 330', opens a parenthesis around the first block, which is closed after
                        // the ItemDescriptionA test.
                        if (!CommonUtils.isAlphabetic(lastWord)) {
                            condition = "(";
                        } else {
                            condition = "";
                        }
                        // Example: 'cola 330' gives P.ItemCode like '%cola%330%', so the words
                        // must appear in order with anything between them.
                        condition = condition + " P.ItemCode like '%" + searchText.trim().replace(" ", "%") + "%' ";
                        condition = condition + " OR ItemDescription like '%" + searchText.trim().replace(" ", "%") + "%' ";
                        condition = condition + " OR ItemDescriptionA like '%" + searchText.trim().replace(" ", "%");
                        if (CommonUtils.isAlphabetic(lastWord)) {
                            condition = condition + "%' ";
                        } else {
                            condition = condition + "%') ";
                        }
                    } else {
                        condition = " P.ItemCode like '%" + searchText.trim().replace(" ", "%") + "%' ";
                        condition = condition + " OR ItemDescription like '%" + searchText.trim().replace(" ", "%") + "%' ";
                        condition = condition + " OR ItemDescriptionA like '%" + searchText.trim().replace(" ", "%") + "%' ";
                    }
                    // The tests appended below are shared by both branches: the full text against
                    // the item code, the words before the last against the descriptions, and the
                    // last word alone against the descriptions.
                    condition = condition + " OR ";
                    String lastWord = searchText.substring(searchText.lastIndexOf(" ") + 1);
                    // replace removes every occurrence of the last word, not only the final one:
                    // 'pack 6 x6' loses both 6s and leaves 'pack  x', which becomes 'pack%%x'
                    // after trim and wildcard replacement.
                    String remainder = searchText.replace(lastWord, "");
                    // For a single word the remainder is empty, so the whole text is tested
                    // against all three columns again.
                    if (remainder.length() > 0) {
                        condition = condition + " ( P.ItemCode like '%" + searchText.trim().replace(" ", "%") + "%' ) ";
                        condition = condition + " OR ( ItemDescription like '%" + remainder.trim().replace(" ", "%") + "%') ";
                        condition = condition + " OR ( ItemDescriptionA like '%" + remainder.trim().replace(" ", "%") + "%') ";
                    } else {
                        condition = condition + " ( P.ItemCode like '%" + searchText.trim().replace(" ", "%") + "%' ) ";
                        condition = condition + " OR ( ItemDescription like '%" + searchText.trim().replace(" ", "%") + "%' ) ";
                        condition = condition + "OR ( ItemDescriptionA like '%" + searchText.trim().replace(" ", "%") + "%' ) ";
                    }
                    // Example for 'cola 330' in this mode: the tail adds ItemCode '%cola%330%' and
                    // both descriptions '%330%'.
                    condition = condition + " OR ( P.ItemCode like '%" + searchText.trim().replace(" ", "%") + "%' ) ";
                    condition = condition + " OR (ItemDescription like '%" + lastWord.trim().replace(" ", "%") + "%' ) ";
                    return condition + " OR (ItemDescriptionA like '%" + lastWord.trim().replace(" ", "%") + "%' ) ";
                } catch (Exception e) {
                    AppLogger.logException("multipleSearchStringsQuery", e, "WareHouseStockActivity", true);
                    return condition;
                }
            default:
                try {
                    // Quotes are doubled so the search text stays inside the SQL literals
                    searchText = searchText.replace("'", "''");
                    String[] split = searchText.split(" ");
                    if (split.length > 1) {
                        String secondWord = split[1];
                        String firstWord = split[0];
                        for (int i = 2; i < split.length - 2; i++) {
                            String word = split[i];
                        }
                        String lastWord = searchText.substring(searchText.lastIndexOf(" ") + 1);
                        // A trailing space after two words leaves lastWord empty; that case, and
                        // any last word containing non-letters, opens a parenthesis.
                        if (lastWord.equals("") || !lastWord.matches("^[a-zA-Z]*$")) {
                            condition = "(";
                        } else {
                            condition = "";
                        }
                        // Unlike mode 0 the multi-word text keeps its spaces here, so it matches
                        // only as one contiguous phrase.
                        condition = condition + " P.ItemCode like '%" + searchText + "%' ";
                        condition = condition + " OR P.ItemDescription like '%" + searchText + "%' ";
                        // The closing parenthesis is decided from condition as it was before this
                        // assignment, which starts with '(' exactly when one was opened above.
                        // Example: 'cola 330' gives '( P.ItemCode like '%cola 330%' ... OR
                        // P.ItemDescriptionA like '%cola 330%' ) '.
                        condition = condition + " OR P.ItemDescriptionA like '%" + searchText + "%' " + (condition.startsWith("(") ? ") " : "");
                    } else {
                        condition = " P.ItemCode like '%" + searchText.trim().replace(" ", "%") + "%' ";
                        condition = condition + " OR P.ItemDescription like '%" + searchText.trim().replace(" ", "%") + "%' ";
                        condition = condition + " OR P.ItemDescriptionA like '%" + searchText.trim().replace(" ", "%") + "%' ";
                    }
                    condition = condition + " OR ";
                    String lastWord = searchText.substring(searchText.lastIndexOf(" ") + 1);
                    // Example: 'cola 330' leaves remainder 'cola ', so the descriptions are also
                    // tested with '%cola %'; a single word leaves an empty remainder and the full
                    // text is used instead.
                    String remainder = searchText.replace(lastWord, "");
                    if (remainder.length() > 0) {
                        condition = condition + " ( P.ItemCode like '%" + searchText + "%' ) ";
                        condition = condition + " OR ( P.ItemDescription like '%" + remainder + "%') ";
                        condition = condition + " OR ( P.ItemDescriptionA like '%" + remainder + "%') ";
                    } else {
                        condition = condition + " ( P.ItemCode like '%" + searchText + "%' ) ";
                        condition = condition + " OR ( P.ItemDescription like '%" + searchText + "%' ) ";
                        condition = condition + "OR ( P.ItemDescriptionA like '%" + searchText + "%' ) ";
                    }
                    // The final three tests repeat the item-code test and match the last word
                    // alone in both descriptions, e.g. '%330%' for 'cola 330'.
                    condition = condition + " OR ( P.ItemCode like '%" + searchText + "%' ) ";
                    condition = condition + " OR (P.ItemDescription like '%" + lastWord.trim().replace(" ", "%") + "%' ) ";
                    return condition + " OR (P.ItemDescriptionA like '%" + lastWord.trim().replace(" ", "%") + "%' ) ";
                } catch (Exception e) {
                    AppLogger.logException("multipleSearchStringsQuery", e, "WareHouseStockActivity", true);
                    return condition;
                }
        }
    }
}
