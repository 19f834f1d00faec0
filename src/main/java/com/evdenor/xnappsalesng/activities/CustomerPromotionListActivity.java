/*
 * Builds a customer's promotions screen from several SQLite queries and shows the results as tabs
 * in a ViewPager. onCreate runs a fixed sequence: initViews, then refreshPromotions, then
 * loadPromotionBlock for ranks 0, 1 and 2, then distributePromotions. That order matters because
 * the tabs are chosen from whichever lists are non-empty when distributePromotions runs. Promotion
 * rows pass through loadPromotionsFromCursor, which copies columns into TransactionRecord fields
 * and calls loadRemainingQuota through the shared currentPromo and promoDao. Block rows pass
 * through bindCursorData into parBlocks, coupons or loyaltyVouchers. Customer identity and
 * category codes come from static CustomerRepository fields, and SyncState's fullSync flag removes
 * the customer conditions from the block queries and is reset in onDestroy.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.db2.DbCommon;
import app.model2.BannerItem;
import app.model2.OrderHomeBlock;
import app.model2.Summary;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;
import app.sales.PromotionRepository;
import app.sales.RouteSettings;
import app.sales.SalesDbAdapter;
import app.sales.TransactionRecord;
import app.ui2.PromoPagerAdapter;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;

import com.google.android.material.tabs.TabLayout;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import app.ui.listeners.CustomerPromotionTabListener;

/**
 * Relies on themedResources, setActionBar, registerInstanceReceiver and baseReceiver, which are
 * used here but not declared, so they come from BaseNavigationActivity.
 */
public class CustomerPromotionListActivity extends BaseNavigationActivity
{

    /**
     * Holds the promotion list cursor from refreshPromotions. loadPromotionsFromCursor closes it
     * after reading, and onDestroy closes it only if it is still open.
     */
    public Cursor cursor;
    /**
     * Created anew by each refreshPromotions call. loadRemainingQuota depends on it, so promotions
     * must be loaded through refreshPromotions before any quota lookup.
     */
    public PromotionRepository promoDao;
    // the list of promotions
    public final ArrayList<TransactionRecord> allPromotions = new ArrayList<>();

    // the type of promotions
    public final ArrayList<TransactionRecord> promotions = new ArrayList<>();
    /**
     * Holds promotions whose applicationType column was 2, filled only by distributePromotions
     * from allPromotions.
     */
    public final ArrayList<TransactionRecord> b2bPromotions = new ArrayList<>();

    /**
     * Replaced with a new adapter on every distributePromotions call, so any title or tab-key list
     * on it only reflects the latest split.
     */
    public PromoPagerAdapter pagerAdapter = null;
    /**
     * Filled by bindCursorData for block rank 2 during onCreate. A filter result does not reload
     * it.
     */
    public final ArrayList<BannerItem> parBlocks = new ArrayList<>();
    /**
     * Filled by bindCursorData for block rank 0 (CouponType 0) during onCreate only.
     */
    public final ArrayList<Summary> coupons = new ArrayList<>();
    /**
     * Filled by bindCursorData for block rank 1 (CouponType 1) during onCreate only.
     */
    public final ArrayList<Summary> loyaltyVouchers = new ArrayList<>();


    /**
     * Both views are looked up in initViews, which must run before distributePromotions attaches
     * the adapter to them.
     */
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Shared scratch record: loadPromotionsFromCursor creates it for each row, and
     * loadRemainingQuota writes the quota and achieved values into its price and discount fields.
     */
    public TransactionRecord currentPromo;

    /**
     * initialize the all the variables
     */
    public void initViews() {
        // If any lookup throws, the exception is logged and the lookups after it are skipped,
        // leaving those fields null.
        try {
            tabLayout = findViewById(R.id.tlPromo);
            viewPager = findViewById(R.id.vpPromo);
            LinearLayout llProductSearchStatus = findViewById(R.id.llCustPromoSearch);
            // Tints the search strip with the same theme colour that distributePromotions later
            // uses for the tab indicator.
            llProductSearchStatus.setBackgroundColor(themedResources.getColor(R.color.ul_theme_background,null));
        } catch (Exception e) {
            AppLogger.logException("initVariable", e, "CustomerPromotionList", true);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_xnapp_cust_promo;    }

    /**
     * Get the list of banner coupon banner details
     *
     * @param blockDetails routecard
     */
    public void loadPromotionBlock(OrderHomeBlock blockDetails) {
        // Stays null if the query fails or returns no cursor. bindCursorData checks for null, so a
        // failed block simply adds no items.
        Cursor cursor = null;
        String whereClause = "";
        // Rank 2 selects the promotion-banner query. Any other rank is used directly as the
        // CouponType in the coupon query. onCreate passes 0, 1 and 2.
        int forType = blockDetails.rank;
        if (forType == 2) {
            String WHERE_CLAUSE_RTPROMOTIONCONTROL = DbOrderTransaction.defaultQuery;
            LinkedHashMap<String, String> dynamicTokensMap = new LinkedHashMap<>();
            // Each map key names a ?placeholder in the SQL text, and the same map is used both to
            // resolve the query and to log it.
            try {
                // The block-sequence and thumbnail placeholders are blanked, so they drop out of
                // the SELECT list and the WHERE clause.
                dynamicTokensMap.put("\\?blockSequence", "");
                // Today's date is SQL-quoted. The query compares only the strftime('%Y-%m-%d')
                // part, so a mapping starting or ending today counts as active all day.
                dynamicTokensMap.put("\\?SalesDate", CommonUtils.toSqlString(CommonUtils.formatCalendar(Calendar.getInstance(), false)));
                dynamicTokensMap.put("\\?thumbnailCondition", "");
                // Fills both RouteNumber placeholders, restricting quota rows to this route in the
                // join and in its LIMIT 1 subquery.
                dynamicTokensMap.put("\\?RouteNumber", String.valueOf(RouteSettings.routeNumber));
                // Only promotions flagged to apply as coupons become banners here.
                // distributePromotions keeps those same promotions (returnReason 1) out of the
                // promotion tabs, so they appear only under the coupons tab.
                dynamicTokensMap.put("\\?ApplyPromotionAsCoupon"," B.ApplyPromotionAsCoupon = 1");
                // Outside a full sync, each mapping column either matches the customer or is NULL,
                // and a NULL acts as a wildcard. The hierarchy test is a prefix match: a mapping
                // code "01-02" against a customer code "01-02-07" gives SUBSTR = "01-02", which
                // LIKE accepts. A segment mapping applies when it is one of the customer's
                // RtCustomerSegment rows, NULL or 0.
                if (!SyncState.getInstance().fullSync)
                    dynamicTokensMap.put("\\?WhereClause", "" +
                            " AND (CPM.CustomerID = " + CustomerRepository.customerId + " OR CPM.CustomerID IS NULL) " +
                            " AND (TRIM(CPM.CustomerHierarchyCode) LIKE SUBSTR(" + CommonUtils.toSqlString(CustomerRepository.hierarchyCode) + ", 1, length(TRIM(CPM.CustomerHierarchyCode))) OR CPM.CustomerHierarchyCode IS NULL)" +
                            " AND (CPM.CategoryCode1 = " + CustomerRepository.categoryCode1 + " OR CPM.CategoryCode1 IS NULL) " +
                            " AND (CPM.CategoryCode2 = " + CustomerRepository.categoryCode2 + " OR CPM.CategoryCode2 IS NULL) " +
                            " AND (CPM.CategoryCode3 = " + CustomerRepository.categoryCode3 + " OR CPM.CategoryCode3 IS NULL) " +
                            " AND (CPM.CategoryCode4 = " + CustomerRepository.categoryCode4 + " OR CPM.CategoryCode4 IS NULL) " +
                            " AND (CPM.CategoryCode5 = " + CustomerRepository.categoryCode5 + " OR CPM.CategoryCode5 IS NULL) " +
                            " AND (CPM.CategoryCode6 = " + CustomerRepository.categoryCode6 + " OR CPM.CategoryCode6 IS NULL) " +
                            " AND (CPM.CategoryCode7 = " + CustomerRepository.categoryCode7 + " OR CPM.CategoryCode7 IS NULL) " +
                            " AND (CPM.CategoryCode8 = " + CustomerRepository.categoryCode8 + " OR CPM.CategoryCode8 IS NULL) " +
                            " AND (CPM.CategoryCode9 = " + CustomerRepository.categoryCode9 + " OR CPM.CategoryCode9 IS NULL)" +
                            " AND (CPM.SegmentID IN (SELECT SegmentID FROM RtCustomerSegment WHERE CustomerID = " + CustomerRepository.customerId + ") OR CPM.SegmentID IS NULL OR CPM.SegmentID = 0) ");
                else // if fullSync is true then only the common banner will be there.
                    dynamicTokensMap.put("\\?WhereClause", "");
                // Quota mode 0 ties images to promotions by PromotionCode. Mode 1 ties them to the
                // quota code instead.
                if (AppConfig.promotionQuotaMode == 0) {
                    // QuotaRemaining is quota minus achieved, and PromotionQuota falls back to -1
                    // when no quota row joins. The final filter drops a row only when its quota is
                    // exactly 0 and its ConditionType is 'DT'. For example, quota 0 with type 'DT'
                    // is excluded, while no quota row gives -1 and is kept.
                    WHERE_CLAUSE_RTPROMOTIONCONTROL = "SELECT DISTINCT B.PromotionPlanNumber AS PromotionPlanNumber, ?blockSequence A.ModifiedDateTime AS ModifiedDateTime, A.PromotionCode AS PromotionCode, " +
                            "CASE WHEN (A.PromotionDescription = '' OR A.PromotionDescription IS NULL) THEN COALESCE(B.PromotionDescription, '') ELSE A.PromotionDescription END AS PromotionDescription, '' AS PromotionDescriptionA, " +
                            "A.promotionImageURL AS promotionImageURL,B.PromotionTypeCode AS PromotionTypeCode, CASE WHEN (A.Thumbnail_promotionImageURL = '' OR " +
                            "A.Thumbnail_promotionImageURL IS NULL) THEN COALESCE(A.PromotionImageURL, '') ELSE A.Thumbnail_promotionImageURL END AS Thumbnail_promotionImageURL, " +
                            " '' AS PromotionQuotaCode, " +
                            "COALESCE(Q.PromotionQuota - Q.PromotionAchieved, 0) AS QuotaRemaining, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, " +
                            " COALESCE(A.QuotaThresholdLevel1,0) AS Threshold1, " +
                            " COALESCE(A.QuotaThresholdLevel2,0) AS Threshold2, B.AllowPromotionQuota AS AllowPromotionQuota, '' AS SearchTagCode " +
                            ", A.SequenceNumber AS SequenceNumber, 0 AS CouponNumber, COALESCE(B.ConditionType, '' ) AS ConditionType, " +
                            " B.RangeBasis AS RangeBasis, COALESCE(PPD.EndDate, CPM.EndDate) AS EndDate, COALESCE(A.QualificationUOM, '') AS QualificationUOM, COALESCE(A.QualificationUOMA, '') AS QualificationUOMA, COALESCE(A.AssignmentUOM, '') AS AssignmentUOM, COALESCE(A.AssignmentUOMA, '') AS AssignmentUOMA, " +
                            " COALESCE(A.Qualification, PA.RangeLow) AS QualificationValue, COALESCE(A.PromotionAmount, PA.PromotionAmount) AS PromotionAmount, COALESCE(PPD.ForEach, PA.ForEach) AS ForEach , COALESCE(PPD.RangeHigh, PA.RangeHigh)" +
                            "AS RangeHigh, COALESCE(PPD.ProRata, '') AS ProRata, B.QualificationGroup AS QualificationGroup , " +
                            " COALESCE(A.QualificationCount,0) AS QualificationCount, COALESCE(A.ProductAvailability ,0) AS ProductAvailability, " +
                            " A.AutoBannerImg AS AutoBannerImg, A.AutoBannerDesc AS AutoBannerDesc, A.AutoBannerColorCode AS AutoBannerColorCode, A.AutoBannerAssignDesc AS AutoBannerAssignDesc, A.AutoBannerDateTime AS AutoBannerDateTime " +
                            " FROM xdPromotionControlImage AS A INNER JOIN RtPromotionControl AS B ON A.PromotionCode = B.PromotionCode " +
                            " LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = B.PromotionPlanNumber OR Q.PromotionQuotaCode = B.PromotionQuotaCode) AND Q.RouteNumber = ?RouteNumber " +
                            " AND Q.PromotionQuota = (SELECT PromotionQuota FROM RtRoutePromotionQuota AS Q1 WHERE (Q1.PromotionPlanNumber = B.PromotionPlanNumber OR Q1.PromotionQuotaCode = B.PromotionQuotaCode) AND Q1.RouteNumber = ?RouteNumber LIMIT 1) " +
                            "LEFT OUTER JOIN RtProductPromotionDetails AS PPD ON B.PromotionPlanNumber = PPD.PromotionPlanNumber " +
                            " LEFT OUTER JOIN RtPromotionAssignment AS PA ON B.PromotionPlanNumber = PA.PromotionPlanNumber " +
                            " LEFT JOIN RtCustomerPromotionMapping AS CPM ON CPM.PromotionPlanNumber = B.PromotionPlanNumber " +
                            " WHERE (strftime('%Y-%m-%d', CPM.StartDate) <= strftime('%Y-%m-%d', ?SalesDate) AND strftime('%Y-%m-%d', CPM.EndDate) >= strftime('%Y-%m-%d', ?SalesDate)) " +
                            " AND (COALESCE(Q.PromotionQuota, -1) != 0 OR B.ConditionType != 'DT') ?WhereClause AND ?ApplyPromotionAsCoupon " + " ?thumbnailCondition";
                    SyncState.getInstance().getDbAdapter();
                    // Tokens are resolved before GROUP BY is appended. Grouping by plan number
                    // collapses the duplicate rows produced by the detail, assignment and mapping
                    // joins into one banner per plan.
                    whereClause = SalesDbAdapter.replaceTokensQuoted(WHERE_CLAUSE_RTPROMOTIONCONTROL, dynamicTokensMap) + " GROUP BY B.PromotionPlanNumber ";
                } else if (AppConfig.promotionQuotaMode == 1) {
                    // Differs from mode 0 in three ways: it joins the image on
                    // B.PromotionQuotaCode, requires a non-empty quota code and
                    // A.IsPromotionQuotaCode = 1, and selects the real PromotionQuotaCode instead
                    // of ''.
                    WHERE_CLAUSE_RTPROMOTIONCONTROL = "SELECT DISTINCT B.PromotionPlanNumber AS PromotionPlanNumber, ?blockSequence A.ModifiedDateTime AS ModifiedDateTime, A.PromotionCode AS PromotionCode, " +
                            "CASE WHEN (A.PromotionDescription = '' OR A.PromotionDescription IS NULL) THEN COALESCE(B.PromotionDescription, '') ELSE A.PromotionDescription END AS PromotionDescription, '' AS PromotionDescriptionA, " +
                            " A.promotionImageURL AS promotionImageURL,B.PromotionTypeCode AS PromotionTypeCode, CASE WHEN (A.Thumbnail_promotionImageURL = '' OR A.Thumbnail_promotionImageURL IS NULL) THEN COALESCE(A.PromotionImageURL, '') ELSE A.Thumbnail_promotionImageURL END AS Thumbnail_promotionImageURL, " +
                            " B.PromotionQuotaCode AS PromotionQuotaCode, COALESCE(Q.PromotionQuota - Q.PromotionAchieved, 0) AS QuotaRemaining, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota,  COALESCE(A.QuotaThresholdLevel1,0) AS Threshold1, " +
                            " COALESCE(A.QuotaThresholdLevel2,0) AS Threshold2, B.AllowPromotionQuota AS AllowPromotionQuota, '' AS SearchTagCode , A.SequenceNumber AS SequenceNumber, " +
                            "  0 AS CouponNumber, COALESCE(B.ConditionType, '' ) AS ConditionType, " +
                            " B.RangeBasis AS RangeBasis, COALESCE(PPD.EndDate, CPM.EndDate) AS EndDate, COALESCE(A.QualificationUOM, '') AS QualificationUOM, COALESCE(A.QualificationUOMA, '') AS QualificationUOMA, COALESCE(A.AssignmentUOM, '') AS AssignmentUOM, COALESCE(A.AssignmentUOMA, '') AS AssignmentUOMA, " +
                            " COALESCE(A.Qualification, PA.RangeLow) AS QualificationValue, COALESCE(A.PromotionAmount, PA.PromotionAmount) AS PromotionAmount, " +
                            "COALESCE(PPD.ForEach, PA.ForEach) AS ForEach , COALESCE(PPD.RangeHigh, PA.RangeHigh)AS RangeHigh, COALESCE(PPD.ProRata, '') AS ProRata, B.QualificationGroup AS QualificationGroup , " +
                            " COALESCE(A.QualificationCount,0) AS QualificationCount, COALESCE(A.ProductAvailability ,0) AS ProductAvailability, " +
                            " A.AutoBannerImg AS AutoBannerImg, A.AutoBannerDesc AS AutoBannerDesc, A.AutoBannerColorCode AS AutoBannerColorCode, A.AutoBannerAssignDesc AS AutoBannerAssignDesc, A.AutoBannerDateTime AS AutoBannerDateTime " +
                            " FROM xdPromotionControlImage AS A INNER JOIN RtPromotionControl AS B ON A.PromotionCode = B.PromotionQuotaCode " +
                            " LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = B.PromotionPlanNumber OR Q.PromotionQuotaCode = B.PromotionQuotaCode) AND Q.RouteNumber = ?RouteNumber " +
                            " AND Q.PromotionQuota = (SELECT PromotionQuota FROM RtRoutePromotionQuota AS Q1 WHERE (Q1.PromotionPlanNumber = B.PromotionPlanNumber OR Q1.PromotionQuotaCode = B.PromotionQuotaCode) AND Q1.RouteNumber = ?RouteNumber LIMIT 1) " +
                            "LEFT OUTER JOIN RtProductPromotionDetails AS PPD ON B.PromotionPlanNumber = PPD.PromotionPlanNumber " +
                            " LEFT OUTER JOIN RtPromotionAssignment AS PA ON B.PromotionPlanNumber = PA.PromotionPlanNumber " +
                            " LEFT JOIN RtCustomerPromotionMapping AS CPM ON CPM.PromotionPlanNumber = B.PromotionPlanNumber " +
                            " WHERE (strftime('%Y-%m-%d', CPM.StartDate) <= strftime('%Y-%m-%d', ?SalesDate) AND strftime('%Y-%m-%d', CPM.EndDate) >= strftime('%Y-%m-%d', ?SalesDate)) " +
                            " AND B.PromotionQuotaCode != ''  AND  A.IsPromotionQuotaCode = 1 AND (COALESCE(Q.PromotionQuota, -1) != 0 OR B.ConditionType != 'DT') ?WhereClause AND ?ApplyPromotionAsCoupon " + "?thumbnailCondition";
                    SyncState.getInstance().getDbAdapter();
                    // Grouping by quota code gives one banner per quota code, so several plans
                    // sharing a code appear once.
                    whereClause = SalesDbAdapter.replaceTokensQuoted(WHERE_CLAUSE_RTPROMOTIONCONTROL, dynamicTokensMap) + " GROUP BY B.PromotionQuotaCode ";
                }
                // Appended after the GROUP BY because SQL needs ORDER BY last. Banners follow the
                // image table's SequenceNumber.
                whereClause = whereClause + " ORDER BY A.SequenceNumber ";
                // The query text is already resolved here, and the token map is passed along with
                // it.
                cursor = SyncState.getInstance().getDbAdapter().getRecordsWithParams(whereClause, dynamicTokensMap);
                SyncState.getInstance().getDbAdapter();
                // Logs the fully resolved SQL so the exact statement can be rerun when results
                // look wrong.
                AppLogger.info("getPromoCouponDetails() ", SalesDbAdapter.replaceTokensQuoted(whereClause, dynamicTokensMap));
            } catch (Exception e) {
                // On any failure the cursor may still be null, and bindCursorData then adds no
                // banners.
                AppLogger.logException("getPromotionBannerImageDetails ", e, "DbOrderTransaction", true);
            } finally {
                dynamicTokensMap.clear();
            }
        }
        // for coupon and loyalty voucher
        else {
            // Unlike the banner query, coupon validity is compared to the second, so the current
            // time of day is included.
            String today = CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true);
            String WHERE_CLAUSE_RTCOUPONCONTROL = DbOrderTransaction.defaultQuery;
            LinkedHashMap<String, String> dynamicTokensMap = new LinkedHashMap<>();
            try {
                dynamicTokensMap.clear();
                dynamicTokensMap.put("\\?SalesDate", CommonUtils.toSqlString(today));
                // Restricts rows to the coupon type equal to the rank: onCreate uses 0 for the
                // coupons title and 1 for loyalty vouchers. A NULL CouponType counts as 0.
                dynamicTokensMap.put("\\?Condition", " AND COALESCE(CM.CouponType, 0) = " + blockDetails.rank + "");
                // Applies the same customer, hierarchy-prefix and category rules as the banner
                // query, against the coupon mapping table, but without the segment condition.
                if (!SyncState.getInstance().fullSync)
                    dynamicTokensMap.put("\\?WhereClause", "" +
                            " AND (RCM.CustomerID = " + CustomerRepository.customerId + " OR RCM.CustomerID IS NULL) " +
                            " AND (TRIM(RCM.CustomerHierarchyCode) LIKE SUBSTR(" + CommonUtils.toSqlString(CustomerRepository.hierarchyCode) + ", 1, length(TRIM(RCM.CustomerHierarchyCode))) OR RCM.CustomerHierarchyCode IS NULL)" +
                            " AND (RCM.CategoryCode1 = " + CustomerRepository.categoryCode1 + " OR RCM.CategoryCode1 IS NULL) " +
                            " AND (RCM.CategoryCode2 = " + CustomerRepository.categoryCode2 + " OR RCM.CategoryCode2 IS NULL) " +
                            " AND (RCM.CategoryCode3 = " + CustomerRepository.categoryCode3 + " OR RCM.CategoryCode3 IS NULL) " +
                            " AND (RCM.CategoryCode4 = " + CustomerRepository.categoryCode4 + " OR RCM.CategoryCode4 IS NULL) " +
                            " AND (RCM.CategoryCode5 = " + CustomerRepository.categoryCode5 + " OR RCM.CategoryCode5 IS NULL) " +
                            " AND (RCM.CategoryCode6 = " + CustomerRepository.categoryCode6 + " OR RCM.CategoryCode6 IS NULL) " +
                            " AND (RCM.CategoryCode7 = " + CustomerRepository.categoryCode7 + " OR RCM.CategoryCode7 IS NULL) " +
                            " AND (RCM.CategoryCode8 = " + CustomerRepository.categoryCode8 + " OR RCM.CategoryCode8 IS NULL) " +
                            " AND (RCM.CategoryCode9 = " + CustomerRepository.categoryCode9 + " OR RCM.CategoryCode9 IS NULL ) ");
                else // if fullSync is true then only the common Coupon or voucher will be there.
                    dynamicTokensMap.put("\\?WhereClause", "");
                // A coupon qualifies when its mapping is active now, and when its count and value
                // quotas are unset, zero or not yet reached. It must also have no applied status,
                // or only a voided one with no non-voided applied row. The last condition also
                // requires achieved value below quota value unless CouponType is 1. So a type 0
                // coupon with no quota row (0 < 0 fails) is excluded, while a type 1 coupon is
                // not.
                WHERE_CLAUSE_RTCOUPONCONTROL = "SELECT DISTINCT CM.CouponNumber AS _id, CM.CouponNumber AS CouponNumber, CM.CouponTypeCode AS CouponTypeCode, CM.CouponCode AS CouponCode, " +
                        "CM.CouponAmount AS CouponAmount,CM.CouponBannerURL AS CouponBannerURL, CM.CouponDescription AS CouponDescription,  " +
                        "CM.TermsAndConditions AS TermsAndConditions, CM.QualificationValue AS QualificationValue, CM.MaxCouponAmount AS MaxCouponAmount, COALESCE(CM.CouponType, 0) AS CouponType," +
                        "COALESCE(CQ.QuotaCountAchieved, 0) AS QuotaCountAchieved, COALESCE(CQ.QuotaValueAchieved, 0) AS QuotaValueAchieved, " +
                        "COALESCE(CQ.CouponQuotaCount, 0) AS CouponQuotaCount, COALESCE(CQ.CouponQuotaValue, 0) AS CouponQuotaValue, " +
                        "CM.ModifiedDateTime AS ModifiedDateTime, RCM.EndDate AS EndDate, CM.AmountBasis AS AmountBasis, " +
                        "COALESCE(CQ.CouponQuotaValue, 0) - COALESCE(CQ.QuotaValueAchieved, 0) AS Balance " +
                        "FROM RtCouponMaster AS CM " +
                        "INNER JOIN RtCustomerCouponMapping AS RCM ON RCM.CouponNumber = CM.CouponNumber " +
                        "LEFT OUTER JOIN RtCouponQuota AS CQ ON CQ.CouponNumber = CM.CouponNumber " +
                        "LEFT OUTER JOIN RtCustomerCouponStatus AS CCS ON CM.CouponNumber = CCS.CouponNumber " +
                        "WHERE (strftime('%Y-%m-%d %H:%M:%S', RCM.StartDate) <= strftime('%Y-%m-%d %H:%M:%S', ?SalesDate) AND strftime('%Y-%m-%d %H:%M:%S', RCM.EndDate) >= strftime('%Y-%m-%d %H:%M:%S', ?SalesDate)) " +
                        "AND (CQ.CouponQuotaCount IS NULL OR CQ.CouponQuotaCount = 0 OR COALESCE(CQ.CouponQuotaCount, 0) > COALESCE(CQ.QuotaCountAchieved, 0)) " +
                        "AND (CQ.CouponQuotaValue IS NULL OR CQ.CouponQuotaValue = 0 OR COALESCE(CQ.CouponQuotaValue, 0) > COALESCE(CQ.QuotaValueAchieved, 0)) " +
                        "AND (CCS.AppliedCouponAmount IS NULL OR (CCS.AppliedCouponAmount IS NOT NULL " +
                        " AND CCS.VoidIndicator = 1 AND (SELECT COUNT(*) FROM RtCustomerCouponStatus WHERE CouponNumber = CCS.CouponNumber " +
                        "AND VoidIndicator = 0 AND AppliedCouponAmount IS NOT NULL) = 0)) " +
                        "AND (COALESCE(CQ.QuotaValueAchieved, 0) < COALESCE(CQ.CouponQuotaValue, 0) OR COALESCE(CM.CouponType, 0) = 1) ?WhereClause ?Condition ORDER BY COALESCE(CM.CouponType, 0) ";
                Cursor couponCursor = SyncState.getInstance().getDbAdapter().getRecordsWithParams(WHERE_CLAUSE_RTCOUPONCONTROL, dynamicTokensMap);
                SyncState.getInstance().getDbAdapter();
                AppLogger.info("getAllCoupons() ", SalesDbAdapter.replaceTokensQuoted(WHERE_CLAUSE_RTCOUPONCONTROL, dynamicTokensMap));
                // Only a non-null result replaces the outer cursor, so the binding step always
                // sees either a real cursor or null.
                if (couponCursor != null) {
                    cursor = couponCursor;
                }
            } catch (Exception e) {
                AppLogger.logException("getAllCoupons", e, "CouponsList", true);
            }
        }
        try {
            // Binding runs in try/finally so the cursor is closed even if reading a column throws.
            // The exception still reaches the caller, where onCreate logs it and stops loading
            // further blocks.
            bindCursorData(forType, cursor);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * get the list of promotions
     *
     * @param data cursor
     */
    public void loadPromotionsFromCursor(Cursor data) {
        try {
            AppLogger.trace("loadCustPromoList", "CustomerPromotionList", 2, "TRACE", false);
            // A null or empty cursor adds nothing, but the finally block still closes a non-null
            // cursor.
            if (data != null && data.moveToFirst()) {
                do {
                    String promoCustomerCodes = "";
                    int exclusionCustomerCodesIndex = -1;
                    // The exclusion column holds a text list of customer codes. A promotion is
                    // skipped when that text contains this customer's code as a substring.
                    exclusionCustomerCodesIndex = data.getColumnIndexOrThrow("ExclusionCustomerCodes");
                    if (exclusionCustomerCodesIndex != -1) {
                        promoCustomerCodes = data.getString(data.getColumnIndexOrThrow("ExclusionCustomerCodes"));
                    }
                    if (promoCustomerCodes == null || promoCustomerCodes.equals("") ||
                            (!promoCustomerCodes.equals("") && !promoCustomerCodes.contains(CustomerRepository.customerCode))) {
                        // TransactionRecord fields carry promotion columns here. recordId is the
                        // plan number, productName the description, unitOfMeasure the
                        // PromotionType, freeQuantity the type code, packSize the RangeBasis,
                        // batchNumber the Qualification, quantity the AssignmentGroup, productCode
                        // the PromotionCode, taxRate the EndDate and remark the image URL.
                        currentPromo = new TransactionRecord();
                        currentPromo.recordId = data.getInt(data.getColumnIndexOrThrow("PromotionPlanNumber"));
                        currentPromo.productName = data.getString(data.getColumnIndexOrThrow("PromotionDescription"));
                        data.getString(data.getColumnIndexOrThrow("ConditionType"));
                        currentPromo.unitOfMeasure = data.getString(data.getColumnIndexOrThrow("PromotionType"));
                        currentPromo.freeQuantity = data.getInt(data.getColumnIndexOrThrow("PromotionTypeCode"));
                        currentPromo.packSize = data.getInt(data.getColumnIndexOrThrow("RangeBasis"));
                        currentPromo.batchNumber = data.getString(data.getColumnIndexOrThrow("Qualification"));
                        data.getInt(data.getColumnIndexOrThrow("QualificationGroup"));
                        currentPromo.quantity = data.getInt(data.getColumnIndexOrThrow("AssignmentGroup"));
                        currentPromo.productCode = data.getString(data.getColumnIndexOrThrow("PromotionCode"));
                        currentPromo.taxRate = data.getString(data.getColumnIndexOrThrow("EndDate"));
                        currentPromo.remark = data.getString(data.getColumnIndexOrThrow("PromotionImageURL"));

                        // These columns may be missing from the cursor. If one throws, the fields
                        // after it keep whatever values a new record starts with, and the
                        // promotion is still processed. focFlag holds AllowPromotionQuota,
                        // uomLabel the quota code, taxType the display type, lineNumber the
                        // applicationType and returnReason the applyPromotionAsCoupon flag.
                        try {
                            currentPromo.uomLabel = data.getString(data.getColumnIndexOrThrow("PromotionQuotaCode"));
                            currentPromo.focFlag = data.getInt(data.getColumnIndexOrThrow("AllowPromotionQuota")); // AllowPromotionQuota
                            currentPromo.taxType = data.getInt(data.getColumnIndexOrThrow("DisplayType")); // DisplayType
                            data.getInt(data.getColumnIndexOrThrow("MinimumSKU")); // MinimumSKU
                            data.getString(data.getColumnIndexOrThrow("PromotionMechanics")); // PromotionMechanics
                            currentPromo.lineNumber = data.getInt(data.getColumnIndexOrThrow("applicationType")); // ApplicationType
                            currentPromo.returnReason = data.getInt(data.getColumnIndexOrThrow("applyPromotionAsCoupon"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Promotions that allow a quota are listed only when DbCommon accepts the
                        // quota (price) and achieved (discount) values just loaded into
                        // currentPromo. All other promotions are always listed.
                        if (currentPromo.focFlag != 0) {
                            // Must run after currentPromo is assigned, because it writes its
                            // results into that shared field rather than returning them.
                            loadRemainingQuota(currentPromo.uomLabel, currentPromo.recordId, currentPromo.taxType);
                            // only promotions with a valid route quota are listed
                            if(DbCommon.isValidRoutePromotionQuota(currentPromo.price,
                                    currentPromo.discount,
                                    currentPromo.recordId,
                                    currentPromo.uomLabel))
                                allPromotions.add(currentPromo);
                        } else
                            allPromotions.add(currentPromo);
                    }
                } while (data.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("loadCustPromoList", e, "CustomerPromotionList", true);
        } finally {
            // Closes the cursor that refreshPromotions also stored in the field, so onDestroy
            // finds it already closed.
            if (data != null && !data.isClosed()) {
                data.close();
            }
        }
    }

    /**
     * refresh the derived promotions based on a search filter
     *
     * @param searchTag search tag
     */
    public void refreshPromotions(String searchTag) {
        try {
            // Cleared first so a filter result replaces the earlier list instead of appending to
            // it.
            allPromotions.clear();
            // create the instance of transaction dao
            promoDao = new PromotionRepository(0);
            // A full sync passes customer id 0 in place of the real customer. The segment comes
            // from the launching intent's "customer_segment_id" extra, defaulting to 0, and
            // onCreate passes an empty search tag.
            cursor = promoDao.getPromotionList((!core.AppSettings2.getInstance().fullSync ? CustomerRepository.customerId : 0), -1, getIntent().getIntExtra("customer_segment_id", 0), searchTag);
            loadPromotionsFromCursor(cursor);
        } catch (Exception e) {
            AppLogger.logException("refreshViews", e, "CustomerPromotionList", true);
        }
    }

    /**
     * split the promotions into regular and B2B ones and set up the tabs
     */
    public void distributePromotions() {
        try {
            // Both lists are rebuilt from allPromotions on every call, so repeated calls do not
            // duplicate entries.
            b2bPromotions.clear();
            promotions.clear();
            for (int i = 0; i < allPromotions.size(); i++) {
                // A promotion with applicationType 2 goes to B2B and everything else to the
                // regular list, but any promotion with applyPromotionAsCoupon 1 goes to neither.
                // For example, lineNumber 2 with returnReason 0 is B2B, lineNumber 1 with
                // returnReason 0 is regular, and any record with returnReason 1 is dropped from
                // both.
                if(allPromotions.get(i).lineNumber==2 && allPromotions.get(i).returnReason != 1)
                    b2bPromotions.add(allPromotions.get(i));
                else {
                    if(allPromotions.get(i).returnReason != 1)
                        promotions.add(allPromotions.get(i));
                }
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            getApplicationContext();

            // The adapter receives the live list objects, so its pages read whatever the lists
            // hold when they are built.
            pagerAdapter = new PromoPagerAdapter(fragmentManager, promotions,b2bPromotions, parBlocks, coupons, loyaltyVouchers);
            // Counts the tabs added, so it ends equal to the number of tabs and one past the last
            // tab's index.
            int tabIndex = 0;
            // Each tab is added only when its lists are non-empty, so the tab order is promotions,
            // B2B, coupons minus any empty ones. Each title is paired with a key at the same
            // position.
            if (promotions.size() > 0) {
                tabIndex++;
                //Your Promotions
                String itemText = getResources().getString(R.string.LblText_Promotions);
                pagerAdapter.titles.add(itemText);
                pagerAdapter.tabKeys.add("PROMOTIONS");
            }
            if (b2bPromotions.size() > 0) {
                tabIndex++;
                String itemText = getResources().getString(R.string.b2b);
                pagerAdapter.titles.add(itemText);
                pagerAdapter.tabKeys.add("B2B");
            }
            // The single coupons tab covers banners, coupons and loyalty vouchers together.
            if (parBlocks.size() > 0 || coupons.size() > 0 || loyaltyVouchers.size() > 0) {
                tabIndex++;
                String itemText = getResources().getString(R.string.lblTextCoupons);
                pagerAdapter.titles.add(itemText);
                pagerAdapter.tabKeys.add("COUPONS");
            }
            // Must follow the title and key setup, since setupWithViewPager reads the adapter's
            // page titles when it creates the tabs.
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setSelectedTabIndicatorColor(themedResources.getColor(R.color.ul_theme_background,null));
            // When the intent asks for the coupon screen, the page position passed is the tab
            // count; otherwise the first tab is shown.
            if (getIntent().hasExtra("isOpenCouponScreen") && getIntent().getBooleanExtra("isOpenCouponScreen", false))
                viewPager.setCurrentItem(tabIndex);
            else
                viewPager.setCurrentItem(0);
        } catch (Exception e) {
            AppLogger.logException("loadPromoList ", e, "CustomerPromotionList", true);
        }
    }

    /**
     * derive the promo details and load the remaining quota
     *
     * @param promoQuotaUnit promoquotaunit
     */
    public void loadRemainingQuota(String promoQuotaUnit, int recordId, int taxType) {
        try {
            // Looks up quota rows by quota code, plan number and display type, using promoDao,
            // which refreshPromotions must have created.
            Cursor remQuotaCursor = promoDao.getRemQuota(promoQuotaUnit, recordId, taxType);
            try {
                if (remQuotaCursor != null) {
                    if (remQuotaCursor.moveToFirst()) {
                        do {
                            // Every row overwrites the same two fields, so with several rows the
                            // last row's quota and achieved values are kept.
                            currentPromo.price = remQuotaCursor.getDouble(remQuotaCursor.getColumnIndex("PromotionQuota")); // Quota
                            currentPromo.discount = remQuotaCursor.getDouble(remQuotaCursor.getColumnIndex("PromotionAchieved")); // Achieved
                        } while (remQuotaCursor.moveToNext());
                    }
                    // No quota row sets the quota to -1, and a null cursor does the same.
                    if (remQuotaCursor.getCount() == 0) {
                        currentPromo.price = -1;
                    }
                    remQuotaCursor.close();
                } else {
                    currentPromo.price = -1;
                } Cursor cursor = promoDao.getPromoProductGroup(currentPromo.quantity, false);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        cursor.getString(6);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            AppLogger.logException("loadRemQuota", e, "CustomerPromotionList", true);
        }
    }

    /**
     * Bind cursor data to the variable
     */
    public void bindCursorData(int blockType, Cursor cursor) {
        // Banner
        if (blockType == 2) {
            try {
                // A null or empty cursor adds no banners. An exception mid-way is logged and ends
                // the loop, keeping the banners already added.
                if (cursor != null && cursor.moveToFirst())
                    do {
                        BannerItem bannerItem = new BannerItem();
                        bannerItem.k = (cursor.getString(cursor.getColumnIndex("Thumbnail_promotionImageURL")));
                        bannerItem.p = (cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber")));
                        // Only quota mode 1 selects a real quota code. In mode 0 the query returns
                        // '' for it, and the code stores an empty string.
                        if (AppConfig.promotionQuotaMode == 1) {
                            bannerItem.v = (cursor.getString(cursor.getColumnIndex("PromotionQuotaCode")));
                        } else if (AppConfig.promotionQuotaMode == 0) {
                            bannerItem.v = "";
                        }
                        bannerItem.l = (cursor.getString(cursor.getColumnIndex("ModifiedDateTime")));
                        bannerItem.q = (cursor.getString(cursor.getColumnIndex("PromotionCode")));
                        bannerItem.o = (cursor.getString(cursor.getColumnIndex("PromotionDescription")));
                        double threshold1 = cursor.getDouble(cursor.getColumnIndex("Threshold1")); // Thresold Quantity 1
                        double quotaRemaining = cursor.getDouble(cursor.getColumnIndex("QuotaRemaining")); // Quota Remaining
                        double threshold2 = cursor.getDouble(cursor.getColumnIndex("Threshold2")); // Thresold Quantity 2
                        double promotionQuota = cursor.getDouble(cursor.getColumnIndex("PromotionQuota"));
                        bannerItem.s = (cursor.getInt(cursor.getColumnIndex("PromotionTypeCode")));
                        bannerItem.t = (cursor.getString(cursor.getColumnIndex("EndDate")));
                        bannerItem.u = (cursor.getInt(cursor.getColumnIndex("QualificationCount")));
                        int rangeBasis = cursor.getInt(cursor.getColumnIndex("RangeBasis"));
                        double forEach = cursor.getDouble(cursor.getColumnIndex("ForEach"));
                        String proRata = cursor.getString(cursor.getColumnIndex("ProRata"));
                        double promotionAmount = cursor.getDouble(cursor.getColumnIndex("PromotionAmount"));
                        double rangeHigh = cursor.getDouble(cursor.getColumnIndex("RangeHigh"));
                        double qualificationValue = cursor.getDouble(cursor.getColumnIndex("QualificationValue"));
                        String qualificationUOM;
                        String assignmentUOM;
                        // Any language setting other than empty or "English" switches to the
                        // alternate-language UOM and description columns, replacing the
                        // description read earlier.
                        if (AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase("English")) {
                            qualificationUOM = cursor.getString(cursor.getColumnIndex("QualificationUOMA"));
                            assignmentUOM = cursor.getString(cursor.getColumnIndex("AssignmentUOMA"));
                            bannerItem.o = (cursor.getString(cursor.getColumnIndex("PromotionDescriptionA")));

                        } else {
                            qualificationUOM = cursor.getString(cursor.getColumnIndex("QualificationUOM"));
                            assignmentUOM = cursor.getString(cursor.getColumnIndex("AssignmentUOM"));
                            bannerItem.o = (cursor.getString(cursor.getColumnIndex("PromotionDescription")));
                        }
                        int qualification = cursor.getInt(cursor.getColumnIndex("QualificationGroup"));
                        int allowPromoQuota = cursor.getInt(cursor.getColumnIndex("AllowPromotionQuota"));
                        bannerItem.w = (cursor.getString(cursor.getColumnIndex("promotionImageURL")));
                        // Banners are appended in cursor order, which the query sorts by
                        // SequenceNumber.
                        parBlocks.add(bannerItem);
                    } while (cursor.moveToNext());
            } catch (Exception e) {
                AppLogger.logException("setupDataAsParBlockType ", e, "CustomerPromotionList", true);
            }
        }
        // Coupon
        else {
            // This branch has no catch of its own, so a column error propagates to
            // loadPromotionBlock, which still closes the cursor.
            if (cursor != null && cursor.moveToFirst())
                do {
                    Summary summaryItem = new Summary();
                    summaryItem.id = (cursor.getInt(cursor.getColumnIndex("CouponNumber")));
                    summaryItem.label = (cursor.getString(cursor.getColumnIndex("CouponCode")));
                    summaryItem.name = (cursor.getString(cursor.getColumnIndex("CouponDescription")));
                    summaryItem.code = (cursor.getString(cursor.getColumnIndex("CouponBannerURL")));
                    summaryItem.count = (cursor.getInt(cursor.getColumnIndex("CouponTypeCode")));
                    String termsAndConditions = cursor.getString(cursor.getColumnIndex("TermsAndConditions"));// TermsAndConditions

                    summaryItem.status = (cursor.getString(cursor.getColumnIndex("ModifiedDateTime"))); // ModifiedDateTime
                    summaryItem.note = (cursor.getString(cursor.getColumnIndex("EndDate"))); // EndDate
                    summaryItem.level = (cursor.getInt(cursor.getColumnIndex("CouponType"))); // CouponType
                    // Amounts are formatted to AppConfig.amountDecimals places. The formatted
                    // results held in locals are not stored on the item.
                    String qualificationValue = CommonUtils.getFormattedDecimalValueV2(cursor.getDouble(cursor.getColumnIndex("QualificationValue")), AppConfig.amountDecimals);
                    String maxCouponAmount = CommonUtils.getFormattedDecimalValueV2(cursor.getDouble(cursor.getColumnIndex("MaxCouponAmount"))
                            , AppConfig.amountDecimals);
                    int amountBasis = cursor.getInt(cursor.getColumnIndex("AmountBasis")); // AmountBasis
                    String quotaValueAchieved = CommonUtils.getFormattedDecimalValueV2(cursor.getDouble(cursor.getColumnIndex("QuotaValueAchieved")), AppConfig.amountDecimals);
                    String couponQuotaCount = CommonUtils.getFormattedDecimalValueV2(cursor.getDouble(cursor.getColumnIndex("QuotaCountAchieved")), AppConfig.amountDecimals);
                    double balance = cursor.getDouble(cursor.getColumnIndex("Balance")); // CouponQuotaValue -AchievedValue
                    // CouponAmount is formatted to amountDecimals places and parsed back, so the
                    // stored score carries only that precision.
                    summaryItem.score = CommonUtils.stringToDouble(CommonUtils.getFormattedDecimalValueV2(cursor.getDouble(cursor.getColumnIndex("CouponAmount")), AppConfig.amountDecimals)); // CouponAmount
                    // The existing rule applies only to CouponType 0. For example, type code 1
                    // with amount 50 and balance 30 is skipped, and type code 2 with a
                    // MaxCouponAmount of 0 is skipped.
                    if (summaryItem.level == 0) {
                        // For compulsory coupons: with type code 1 skip when the coupon amount exceeds the balance, otherwise skip when there is no max coupon amount
                        if (summaryItem.count == 1
                                ? cursor.getDouble(cursor.getColumnIndex("CouponAmount")) > cursor.getDouble(cursor.getColumnIndex("Balance"))
                                : cursor.getDouble(cursor.getColumnIndex("MaxCouponAmount")) == 0) {
                            // Inside do-while, continue jumps to the moveToNext condition, so the
                            // loop moves to the next row without adding this coupon.
                            continue;
                        }
                    }

                    // Block type 0 fills coupons and any other non-banner type fills
                    // loyaltyVouchers. onCreate only passes 1 here.
                    if (blockType == 0)
                        coupons.add(summaryItem);
                    else
                        loyaltyVouchers.add(summaryItem);


                } while (cursor.moveToNext());
        }
    }

    @Override
    public void onToolbarMenuItemSelected(int scannedItemViewId) {
        try {
            AppLogger.trace("onToolBarMenuItemSelected clicked", "OrderHomeActivity", 2, "TRACE", false);
            // Item id 1 is the only menu item onCreate adds. It opens the filter screen under
            // request code 100, which onActivityResult matches.
            switch (scannedItemViewId) {
                case 1:
                    AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_FILTER clicked", "OrderHomeActivity", 2, "TRACE", false);
                    Intent filterIntent = new Intent(this, PromotionFilterActivity.class);
                    startActivityForResult(filterIntent, 100);
                    break;
                default:
                    super.onToolbarMenuItemSelected(scannedItemViewId);
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException("onToolBarMenuItemSelected", e, "CustomerPromotionList", true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            AppLogger.trace("onActivityResult:", "CustomerPromotionList", 2, "TRACE", false);
            switch (requestCode) {
                // Only a successful filter result with request code 100 is handled, and other
                // results are ignored.
                case 100:
                    if (resultCode == RESULT_OK) {

                        // Reads the selected filter text, falling back to "" when the extra is
                        // absent.
                        String filterString = data.getExtras().getString("com.evdenor.xnappsalesng.intentdata.filterSELECTED", "");
                        if (filterString != null) {
                            // Reloads and re-splits only the promotion lists. The banner, coupon
                            // and voucher lists filled in onCreate are reused as they are.
                            refreshPromotions(filterString);
                            distributePromotions();
                            // distributePromotions has just installed a new adapter, so this
                            // refreshes that new adapter.
                            viewPager.getAdapter().notifyDataSetChanged();
                        }
                    }
            }
        } catch (Exception e) {
            AppLogger.logException("onActivityResult", e, "CustomerPromotionList", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "CustomerPromotionList", 2, "TRACE", false);
            // update the list of menu items in the action bar
            ArrayList<Integer> menuItemsList = new ArrayList<>();
            try {
                // The id added here is the one onToolbarMenuItemSelected treats as the filter
                // action.
                menuItemsList.add(1);
            } catch (Exception e) {
                AppLogger.logException("initOptionMenuItems", e, "BaseNavigation", true);
            }
            setActionBar(menuItemsList, getResources().getString(R.string.TitleText_Promotions), 0, 0);
            initViews();
            refreshPromotions("");
            // Ranks 0, 1 and 2 load coupons, loyalty vouchers and banners, each with its own
            // title. The first exception is logged and breaks the loop, so later blocks are not
            // loaded.
            for(int i=0;i<3;i++)
            {
                try {
                    int forType = i;
                    OrderHomeBlock routeCard=new OrderHomeBlock();
                    routeCard.rank=forType;
                    String titleCoupons = forType == 0 ? getResources().getString(R.string.LblTitle_Coupons1)
                            : forType==1 ? getResources().getString(R.string.LBTxt_Loyalty_Vouchers) : getResources().getString(R.string.LblTitle_Coupons2);
                    routeCard.title=titleCoupons;
                    routeCard.count=5;
                    loadPromotionBlock(routeCard);
                } catch (Exception e) {
                    AppLogger.logException("getSearchBlockDetails", e, "CouponFragment", true);
                    break;
                }

            }
            // Runs only after all lists are loaded, because it decides which tabs exist from their
            // sizes.
            distributePromotions();
            // The two listeners keep the tab selection and the pager page in step in both
            // directions, with tab selections also passed to CustomerPromotionTabListener.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new CustomerPromotionTabListener(this));
            // The receiver registered here is the baseReceiver that onDestroy unregisters.
            registerInstanceReceiver("CustomerPromotionList");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "CustomerPromotionList", true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver, closes the promotion cursor if still open, empties
        // PromotionFilterActivity's static promotion types, and resets the shared fullSync flag
        // that loadPromotionBlock reads. If unregistering throws, the later steps are skipped.
        try {
            //Release any resource
            unregisterReceiver(this.baseReceiver);
            if ((cursor != null) && !cursor.isClosed())
                cursor.close();
            PromotionFilterActivity.promotionTypes.clear();
            SyncState.getInstance().fullSync = false;
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "CustomerPromotionList", true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Only the first back event finishes the screen; repeats are consumed.
                    if (event.getRepeatCount() == 0) {
                        finish();
                        return true;
                    }
                    // A repeated back event breaks out of the switch and reaches the final return,
                    // so it is consumed without finishing.
                    break;
                default:
                    // Keys other than back go to the base activity, which decides whether they are
                    // handled.
                    return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            AppLogger.logException("onKeyDown", e, "CustomerPromotionList", true);
        }
        // Also reached when an exception is caught, so any key that fails here is reported as
        // handled.
        return true;
    }
}
