/*
 * Keeps the SQL text used by the sales screen as string constants, plus two methods that build
 * checklist queries. Fields that splice in RouteRepository, AppSettings or UnitMeasureUtils values
 * read them once, when the class is initialised, so later changes to those values never reach the
 * stored text, while the two methods read the route key again on each call. Most strings also hold
 * ?Name tokens that the caller must replace before running, some standing for a value and some for
 * a whole SQL fragment such as ?NormWhere or ?Condition. The static block calls
 * InstanceHolder.getInstance() during that initialisation, after the fields declared above it are
 * assigned.
 */
package app.sales;

import app.promotion.RouteRepository;
import app.settings.UnitMeasureUtils;
import app.util.CommonUtils;
import app.util.InstanceHolder;

/** 
 * This is a base queries for sales screen.
 *
 *
 */
 public final class SalesQueries {

    // Counts the open sales transactions of the route and the sales orders of the journey date.
    public static final String totalSalesOrderCountQuery =
            "SELECT COUNT(*) AS TotalSalesOrder FROM " +
                    " (SELECT TransactionKey AS Trans FROM RtCstTrnHeader AS CTH" +
                    " WHERE CTH.BalanceDueAmount > 0" +
                    " AND CTH.TransactionType IN (1,2)" +
                    " AND CTH.VoidIndicator = 0" +
                    " AND CTH.RouteKey= ?RouteKey" +
                    " UNION SELECT InternalDocumentNo AS Trans FROM xdSOHeader AS XOH" +
                    " LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = XOH.DocumentPrefix || XOH.DocumentNumber" +
                    " WHERE OH.ORDERSTATUS IN (0,1,3,5)" +
                    " AND XOH.BalanceDueAmount > 0" +
                    " AND XOH.TransactionType = 11" +
                    " AND SUBSTR(XOH.TransactionDateTime,0,11)  = SUBSTR('" + RouteRepository.journeyDate + "',0,11))";

    /**
     * Counts distinct item numbers (TLSD) from two sources: lines of the route's non-void type 1
     * or 2 transactions with positive, non-free quantity, and positive non-free lines of the
     * journey date's type 11 orders. UNION removes duplicates, so an item sold on two invoices and
     * also ordered counts once. For example, invoice items 10, 10 and 20 plus ordered item 10 give
     * 2. The RtCustomer joins drop lines whose customer row is missing. Only orders with a history
     * row whose ORDERSTATUS is in the listed set take part, because the WHERE tests
     * OH.ORDERSTATUS. ?RouteKey must be replaced before use.
     */
    public static final String tlsdCountQuery =
            " SELECT COALESCE(COUNT(TLSD),0) AS TLSD FROM " +
                    " (SELECT CTD.ItemNumber AS TLSD FROM  RtCstTrnHeader AS CTH" +
                    " INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND  CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey" +
                    " INNER JOIN RtCustomer AS C ON C.CustomerID  = CTH.CustomerID " +
                    " WHERE (CTH.TransactionType IN (1,2))" +
                    " AND (CTD.TransactionType = 1)" +
                    " AND (CTH.VoidIndicator = 0)" +
                    " AND (CTD.ItemQuantity > 0)" +
                    " AND (CTD.IsFreeGood = 0)" +
                    " AND CTH.RouteKey= ?RouteKey" +
                    " UNION " +
                    " SELECT XOD.ItemNumber AS TLSD FROM  xdSOHeader AS XOH" +
                    " INNER JOIN xdSODetail AS XOD ON  XOH.InternalDocumentNo = XOD.InternalDocumentNo" +
                    " INNER JOIN  RtCustomer AS C ON C.CustomerID = XOH.CustomerID" +
                    " LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = XOH.DocumentPrefix || XOH.DocumentNumber" +
                    " WHERE OH.ORDERSTATUS IN (0,1,3,5)" +
                    " AND (XOH.TransactionType = 11)" +
                    " AND (XOD.ItemQuantity > 0)" +
                    " AND (XOD.IsFreeGood = 0)" +
                    " AND  SUBSTR(XOH.TransactionDateTime,0,11)  = SUBSTR('" + RouteRepository.journeyDate + "',0,11))";

    /**
     * Returns one row per journey-date type 11 order holding the header's BalanceDueAmount, and
     * callers add the rows to get a total. The detail join only filters: an order appears when at
     * least one of its lines has positive, non-free quantity. Grouping by document collapses those
     * lines, so the header amount is not repeated once per line; an order with three qualifying
     * lines and a balance of 150 gives a single row of 150. The journey date is compared on its
     * first ten characters, because SQLite's SUBSTR from position 0 with length 11 yields
     * characters one to ten.
     */
    public static final String salesOrderAmountQuery =
            " SELECT XOH.BalanceDueAmount AS Amount FROM  xdSOHeader AS XOH" +
                    " INNER JOIN xdSODetail AS XOD ON  XOH.InternalDocumentNo = XOD.InternalDocumentNo " +
                    " INNER JOIN RtCustomer AS C ON C.CustomerID = XOH.CustomerID" +
                    " LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = XOH.DocumentPrefix || XOH.DocumentNumber" +
                    " WHERE OH.ORDERSTATUS IN (0,1,3,5) " +
                    " AND (XOH.TransactionType = 11)" +
                    " AND (XOD.ItemQuantity > 0)" +
                    " AND (XOD.IsFreeGood = 0) " +
                    " AND SUBSTR(XOH.TransactionDateTime,0,11)  = SUBSTR('" + RouteRepository.journeyDate + "',0,11)" +
                    " GROUP BY XOH.InternalDocumentNo, C.CustomerName, C.CustomerNameA, XOH.BalanceDueAmount ";

    /**
     * Gives one net-off row per journey-date type 11 order. The value is the sum of quantity times
     * ItemTotalPromotion over the order's positive, non-free lines, plus the header's
     * DiscountAmount. For example, lines of 2 × 1.5 and 3 × 0.5 with a discount of 1 give 3 + 1.5
     * + 1 = 5.5. COALESCE wraps the whole addition, so a null DiscountAmount makes that order's
     * row 0 rather than the line sum. As with the other order queries, only orders with a history
     * row in the listed ORDERSTATUS set are included.
     */
    public static final String salesOrderNetOffQuery =
            " SELECT COALESCE(SUM(XOD.ItemQuantity * XOD.ItemTotalPromotion) + XOH.DiscountAmount,0) AS NetOffAmount FROM  xdSOHeader AS XOH" +
                    " INNER JOIN xdSODetail AS XOD ON XOH.InternalDocumentNo = XOD.InternalDocumentNo" +
                    " LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = XOH.DocumentPrefix || XOH.DocumentNumber" +
                    " WHERE  OH.ORDERSTATUS IN (0,1,3,5)" +
                    " AND (XOH.TransactionType = 11)" +
                    " AND (XOD.ItemQuantity > 0)" +
                    " AND (XOD.IsFreeGood = 0) " +
                    " AND SUBSTR(XOH.TransactionDateTime,0,11)  = SUBSTR('" + RouteRepository.journeyDate + "',0,11)" +
                    " GROUP BY XOH.InternalDocumentNo";

    /**
     * Counts the distinct item numbers carried as free goods (IsFreeGood = 1) with positive
     * quantity in each journey-date type 11 order. Grouping yields one row per order, not a single
     * total, so the caller must combine the rows. An order with free lines for items 5, 5 and 7
     * gives 2. Orders without a free line produce no row at all, so an empty result means no
     * included order of the journey date had free goods. The journey date text is fixed when the
     * class is initialised.
     */
    public static final String freeGoodsCountQuery =
            " SELECT COUNT(DISTINCT XOD.ItemNumber) AS FreeGoodsCount FROM  xdSOHeader AS XOH" +
                    " INNER JOIN xdSODetail AS XOD ON   XOH.InternalDocumentNo = XOD.InternalDocumentNo" +
                    " LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = XOH.DocumentPrefix || XOH.DocumentNumber" +
                    " WHERE  OH.ORDERSTATUS IN (0,1,3,5)" +
                    " AND (XOH.TransactionType = 11)" +
                    " AND (XOD.ItemQuantity > 0)" +
                    " AND (XOD.IsFreeGood = 1) " +
                    " AND SUBSTR(XOH.TransactionDateTime,0,11)  = SUBSTR('" + RouteRepository.journeyDate + "',0,11)" +
                    " GROUP BY XOH.InternalDocumentNo";

    /**
     * Sums free-good quantities per journey-date type 11 order, one row per order; free lines of 4
     * and 6 units in one order give a row of 10. Unlike freeGoodsCountQuery, repeated items add up
     * instead of counting once. Orders lacking a history row in the listed ORDERSTATUS set are
     * left out because the WHERE reads OH.ORDERSTATUS. Orders with no positive free line produce
     * no row, so every row returned sums at least one positive quantity and is never null.
     */
    public static final String totalFreeGoodsQuery =
            " SELECT SUM(XOD.ItemQuantity) AS TotalFreeGoods FROM  xdSOHeader AS XOH" +
                    " INNER JOIN xdSODetail AS XOD ON XOH.InternalDocumentNo = XOD.InternalDocumentNo" +
                    " LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = XOH.DocumentPrefix || XOH.DocumentNumber" +
                    " WHERE OH.ORDERSTATUS IN (0,1,3,5) " +
                    " AND (XOH.TransactionType = 11)" +
                    " AND (XOD.ItemQuantity > 0)" +
                    " AND (XOD.IsFreeGood = 1) " +
                    " AND SUBSTR(XOH.TransactionDateTime,0,11)  = SUBSTR('" + RouteRepository.journeyDate + "',0,11) " +
                    " GROUP BY XOH.InternalDocumentNo";

    // Sum of the 'LP' promotion amounts of the journey date's orders and of the route.
    public static final String promotionAmountQuery =
            " SELECT COALESCE(SUM(PromotionAmount),0) AS PromotionAmount FROM " +
                    " (SELECT COALESCE(SUM(PromotionAmount),0) AS PromotionAmount FROM xdSOPromoDetail AS XOP" +
                    " INNER JOIN xdSOHeader AS XOH  ON XOP.InternalDocumentNo = XOH.InternalDocumentNo" +
                    " LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = XOH.DocumentPrefix || XOH.DocumentNumber" +
                    " WHERE OH.ORDERSTATUS IN (0,1,3,5)" +
                    " AND XOP.ConditionType = 'LP'" +
                    " AND SUBSTR(XOH.TransactionDateTime,0,11)  = SUBSTR('" + RouteRepository.journeyDate + "',0,11) " +
                    " UNION ALL " +
                    " SELECT COALESCE(SUM(PromotionAmount),0) AS PromotionAmount FROM RtPromoDetail AS PD" +
                    " INNER JOIN RtPromotionControl AS PC ON  PC.PromotionPlanNumber = PD.PromotionPlanNumber" +
                    " WHERE PC.ConditionType = 'LP' AND PD.RouteKey= ?RouteKey)";

    /**
     * Totals the payment amounts of the route's non-void type 3 transactions, one row per
     * PaymentIndicator; two RtCCD rows of 40 and 60 with the same indicator give one row of 100.
     * RtCCD rows join headers on the full RouteKey, VisitKey and TransactionKey triple, the same
     * key ccdByTransactionQuery filters on. The route key is appended as a number when the class
     * is initialised, so there is no token to fill, and the string keeps the route key held at
     * that moment. An indicator with no payments gives no row.
     */
    public static final String paymentAmountByIndicatorQuery =
            "SELECT CCD.PaymentIndicator AS PaymentIndicator , SUM(CCD.Amount) AS Amount FROM RtCstTrnHeader CTH" +
                    " INNER JOIN RtCCD CCD ON CCD.RouteKey = CTH.RouteKey AND CCD.VisitKey = CTH.VisitKey AND CCD.TransactionKey = CTH.TransactionKey" +
                    " WHERE (CTH.TransactionType = 3)" +
                    " AND (CTH.VoidIndicator = 0)" +
                    " AND CTH.RouteKey = " + RouteRepository.routeKey +
                    " GROUP BY CCD.PaymentIndicator";

    // Promotion details of a plan that apply to the current customer by mapping or by customer key.
    public static final String customerPromotionDetailQuery =
            "SELECT PC.PromotionRemarks AS PromotionRemarks, CPM.StartDate AS StartDate, CPM.EndDate AS EndDate, PC.PromotionMechanics AS PromotionMechanics " +
                    " FROM RtPromotionControl AS PC INNER JOIN RtCustomerPromotionMapping AS CPM" +
                    " WHERE CPM.PromotionPlanNumber = PC.PromotionPlanNumber AND CPM.PromotionPlanNumber = ?promoPlanNo" +
                    " AND (CPM.CustomerID = ?CustomerID OR CPM.CustomerID IS NULL)" +
                    " AND (CPM.CustomerHierarchyCode LIKE SUBSTR(?CustomerHierarchyCode, 1, length(CPM.CustomerHierarchyCode)) OR CPM.CustomerHierarchyCode IS NULL)" +
                    " AND (CPM.CategoryCode1 = ?CategoryCode1 OR CPM.CategoryCode1 IS NULL)" +
                    " AND (CPM.CategoryCode2 = ?CategoryCode2 OR CPM.CategoryCode2 IS NULL)" +
                    " AND (CPM.CategoryCode3 = ?CategoryCode3 OR CPM.CategoryCode3 IS NULL)" +
                    " AND (CPM.CategoryCode4 = ?CategoryCode4 OR CPM.CategoryCode4 IS NULL)" +
                    " AND (CPM.CategoryCode5 = ?CategoryCode5 OR CPM.CategoryCode5 IS NULL)" +
                    " AND (CPM.CategoryCode6 = ?CategoryCode6 OR CPM.CategoryCode6 IS NULL)" +
                    " AND (CPM.CategoryCode7 = ?CategoryCode7 OR CPM.CategoryCode7 IS NULL)" +
                    " AND (CPM.CategoryCode8 = ?CategoryCode8 OR CPM.CategoryCode8 IS NULL)" +
                    " AND (CPM.CategoryCode9 = ?CategoryCode9 OR CPM.CategoryCode9 IS NULL)" +
                    " AND (CPM.SegmentID IN (SELECT SegmentID FROM RtCustomerSegment WHERE CustomerID = ?CustomerID) OR CPM.SegmentID IS NULL OR CPM.SegmentID = 0)" +
                    " UNION SELECT '' AS PromotionRemarks, CPM.StartDate AS StartDate, CPM.EndDate AS EndDate, PC.PromotionMechanics AS PromotionMechanics " +
                    " FROM RtPromotionControl AS PC INNER JOIN RtCustomerPromotion AS CP" +
                    " WHERE  CP.PromotionPlanNumber = PC.PromotionPlanNumber AND CP.PromotionPlanNumber = ?promoPlanNo AND CP.CustomerKey = ?CustomerKey";

    // Product list of the order screen with held order, stock, promotion, norm and history details.
    public static final String orderProductQuery =
            " SELECT DISTINCT P.TaxGroupCode AS TaxGroupCode, P.ItemNumber AS _id, COALESCE(HO.ItemQuantity, 0) AS ItemQuantity, " +
                    " WH.Quantity AS Qty, COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder," +
                    " CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 THEN -2 ELSE COALESCE((PND.SuggestedOrder " +
                    " - PND.TargetAchieved), -1) END AS SortSoOrder, PND.TargetAchieved AS TargetAchieved, CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber AS ItemNumber, P.Volume AS Volume, " +
                    " PPD.PromotionPlanNumber AS PromotionPlanNumber, PPD.Qualification AS Qualification, PPD.PromotionTypeCode AS PromotionTypeCode, PPD.PromotionAmount AS PromotionAmount, " +
                    " PPD.RangeBasis AS RangeBasis, PPD.AmountBasis AS AmountBasis, P.ItemCode AS ItemCode, P.ItemTypeCode AS ItemTypeCode, P.EANNumber AS EANNumber,COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                    " CASE WHEN (E.ItemDescription = '' OR E.ItemDescription IS NULL) THEN P.ItemDescription ELSE E.ItemDescription END AS ItemDescriptions, " +
                    " CASE WHEN (E.ItemDescriptionA = '' OR E.ItemDescriptionA IS NULL) THEN CASE WHEN (P.ItemDescriptionA = '') THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END ELSE E.ItemDescriptionA END AS ItemDescriptionAs, " +
                    "  CASE WHEN (COALESCE(E.ItemDescriptionAUpper, E.ItemDescriptionA) = '' OR COALESCE(E.ItemDescriptionAUpper, E.ItemDescriptionA) IS NULL) THEN " +
                    " CASE WHEN (COALESCE(E.ItemDescriptionA,'') = '') THEN " +
                    " CASE WHEN (P.ItemDescriptionA = '') THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END " +
                    " ELSE E.ItemDescriptionA END " +
                    " ELSE COALESCE(E.ItemDescriptionAUpper, E.ItemDescriptionA) END AS ItemDescAUpper, " +
                    "  E.Packsize AS Packsize, E.ModifiedDateTime AS ModifiedDateTime, E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, E.ProductImageURL AS ProductImageURL, COALESCE(E.VideoURL, '') AS VideoURL,COALESCE(HO.ItemDisplayQty, '') AS ItemDisplayQty, " +
                    " COALESCE(HO.ItemDisplayQtyUOM, '') AS ItemDisplayQtyUOM, COALESCE(HO.ItemDisplayQtyUOMA, '') AS ItemDisplayQtyUOMA, P.CategoryCode1 AS CategoryCode1, P.CategoryCode2 AS CategoryCode2, " +
                    " P.CategoryCode3 AS CategoryCode3, P.CategoryCode4 AS CategoryCode4, P.CategoryCode5 AS CategoryCode5, P.CategoryCode6 AS CategoryCode6, " +
                    " P.CategoryCode7 AS CategoryCode7, P.CategoryCode8 AS CategoryCode8, P.CategoryCode9 AS CategoryCode9,P.IsBUOM AS IsBUOM, P.UnitsOfMeasure AS UnitsOfMeasure, P.Numerator AS Numerator, P.Denominator AS Denominator, P.TaxID AS TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, " +
                    " PND.SuggestedOrder AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, P.ItemPrice AS ItemPrice, " +
                    " P.UseAlternativeUOM AS UseAlternativeUOM, P.ChangeLimit AS ChangeLimit, P.DefaultDebitPrice AS OriginalPrice, COALESCE(P.PriceLevel1, P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, " +
                    " COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion AS UseFixedConversion, " +
                    " CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) , 0 AS IsFreeGood, " +
                    " CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged, " +
                    "  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode AS HierarchyCode, P.DisplayItemPrice AS DisplayItemPrice, CASE WHEN WH.ItemNumber > 0 THEN E.OOSIndex ELSE 0 END AS OOSIndex, CPS.LastSalesQuantity AS LastSalesQuantity, P.MRP AS MRP,  " +
                    " CASE WHEN WH.Quantity IS NULL THEN 0 ELSE WH.Quantity END AS InventoryStock, " +
                    " COALESCE(HO.FirebaseSearchBlockCode,'') AS FirebaseSearchBlockCode,COALESCE(CP.TrendIndicator,0) AS TrendIndicator, COALESCE(A.AllowPromotionQuota,0) AS AllowPromotionQuota, COALESCE(RQ.PromotionQuota, -1) AS PromotionQuota, RQ.PromotionAchieved AS PromotionAchieved , " +
                    " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, COALESCE(PUD.UnitsOfMeasure1, '') AS UnitsOfMeasure1, COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, PUD.Numerator1 AS Numerator1, PUD.Denominator1 AS Denominator1, " +
                    " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, PUD.Numerator2 AS Numerator2, PUD.Denominator2 AS Denominator2, " +
                    " COALESCE(PUD.ItemNumber3, 0) AS ItemNumber3, COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, PUD.Numerator3 AS Numerator3, PUD.Denominator3 AS Denominator3, " +
                    " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, PUD.Numerator4 AS Numerator4, PUD.Denominator4 AS Denominator4, " +
                    " COALESCE(PCI.QualificationUOM, '') AS QualificationUOM, COALESCE(PCI.QualificationUOMA, '') AS QualificationUOMA, COALESCE(PCI.AssignmentUOM, '') AS AssignmentUOM, COALESCE(PCI.AssignmentUOMA, '') AS AssignmentUOMA, " +
                    " COALESCE(RQ.QuotaRemaining, 0) AS QuotaRemaining, COALESCE(PCI.QuotaThresholdLevel1,0) AS Threshold1, COALESCE(PCI.QuotaThresholdLevel2,0) AS Threshold2, " +
                    " A.QualificationGroup AS QualificationGroup, COALESCE(PPD.Qualification, PA.RangeLow) AS QualificationValue, COALESCE(PPD.ProRata, '') AS ProRata, " +
                    " PUD.HierarchyCode1 AS CategoryId, PUD.HierarchyName1 AS CategoryName, PUD.HierarchyNameA1 AS CategoryNameA, PUD.HierarchyCode2 AS SubCategoryId , PUD.HierarchyName2 AS SubCategoryName , PUD.HierarchyNameA2 AS SubCategoryNameA, E.SearchTags AS SearchTags, PPD.PromotionDescription AS ItemPromotionDesc, COALESCE(XHO.ItemQuantity,0) AS RoItemQuantity,COALESCE(XHO.ItemDisplayQty, '') AS RoItemDisplayQty, COALESCE(TempSOD.ItemQuantity,0) AS OHItemQuantity,TempSOD.DocumentDate AS DocumentDate,TempSOD.SourceOfData AS SourceOfData, COALESCE(?HierarchyLevelLagDaysCal,TempSOD.LagDays) AS LagDays," +
                    " COALESCE(CI.ShelfStockCase,COALESCE(HCI.ShelfStockCase,0)) AS ShelfStockCase, COALESCE(CI.QtyLoc1Case,COALESCE(HCI.QtyLoc1Case,0)) AS QtyLoc1Case , COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) AS QtyLoc2Case, COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) AS QtyLoc3Case, E.EnableForRetailer AS EnableForRetailer, COALESCE(PND.BuildToQty,0) AS BuildToQty," +
                    "PND.Norm0 AS Norm0,PND.Norm1 AS Norm1,PND.Norm2 AS Norm2,PND.Norm3 AS Norm3,PND.Norm4 AS Norm4,PND.Norm5 AS Norm5," +
                    "PND.Norm6 AS Norm6,PND.Norm7 AS Norm7,PND.Norm8 AS Norm8,PND.Norm9 AS Norm9,PND.Norm10 AS Norm10,PND.Norm11 AS Norm11," +
                    " PND.Norm12 AS Norm12,PND.Norm13 AS Norm13,PND.Norm14 AS Norm14,PND.Norm15 AS Norm15," +
                    " COALESCE(PND.MinOrderQty, -1) AS MinOrderQty, COALESCE(PND.MaxOrderQty, -1) AS MaxOrderQty, " +
                    " (COALESCE(CI.QtyLoc1Case,COALESCE(HCI.QtyLoc1Case,0)) + COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) + COALESCE(CI.QtyLoc3Case, COALESCE(HCI.QtyLoc3Case,0)) + COALESCE(CI.ShelfStockCase,COALESCE(HCI.ShelfStockCase,0))) AS CSQ, P.BaseUOM AS BaseUOM, COALESCE(P.Conversion1, 1) AS Conversion1, COALESCE(WH.SOQuantity, 0) AS SOQuantity, PUD.AverageSales AS AverageSales, " +
                    " COALESCE(SalesHeader.DocumentDate,'') AS HistoryDocumentDate, COALESCE(SalesHeader.ItemQuantity, 0) AS HistoryItemQuantity, COALESCE(RCP.ItemNotes, P.Notes,'') AS Notes " +
                    " FROM RtProduct AS P ?AuthorizedItemList" +
                    " LEFT OUTER JOIN RtCustomerProductMapping AS RCP ON RCP.ItemNumber = P.ItemNumber AND (RCP.CustomerID = ?CustomerID OR RCP.CustomerID is Null) AND (RCP.CategoryCode1 = ?CategoryCode1 OR RCP.CategoryCode1 IS NULL) " +
                    " AND (RCP.CategoryCode2 = ?CategoryCode2 OR RCP.CategoryCode2 IS NULL) " +
                    " AND (RCP.CategoryCode3 = ?CategoryCode3 OR RCP.CategoryCode3 IS NULL) " +
                    " AND (RCP.CategoryCode4 = ?CategoryCode4 OR RCP.CategoryCode4 IS NULL) " +
                    " AND (RCP.CategoryCode5 = ?CategoryCode5 OR RCP.CategoryCode5 IS NULL) " +
                    " AND (RCP.CategoryCode6 = ?CategoryCode6 OR RCP.CategoryCode6 IS NULL) " +
                    " AND (RCP.CategoryCode7 = ?CategoryCode7 OR RCP.CategoryCode7 IS NULL) " +
                    " AND (RCP.CategoryCode8 = ?CategoryCode8 OR RCP.CategoryCode8 IS NULL) " +
                    " AND (RCP.CategoryCode9 = ?CategoryCode9 OR RCP.CategoryCode9 IS NULL)" +
                    " AND (RCP.CustomerHierarchyCode LIKE SUBSTR(?CustomerHierarchyCode, 1, length(RCP.CustomerHierarchyCode)) OR RCP.CustomerHierarchyCode IS NULL)" +
                    " LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                    " LEFT OUTER JOIN RtHeldOrder As HO ON HO.ItemNumber = P.ItemNumber AND HO.CustomerID = ?CustomerID " +
                    " ?RetailerCart " +
                    " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber " +
                    " LEFT OUTER JOIN RptCustomerPurchasesSKU AS CPS ON P.ItemNumber = CPS.ItemNumber " +
                    " AND CPS.CustomerID = ?CustomerID  " +
                    " LEFT OUTER JOIN RptCustomerPurchases AS CP ON CP.CustomerID = ?CustomerID AND CP.ProductHierarchyCode = P.HierarchyCode " +
                    " LEFT OUTER JOIN RtProductPromotionDetails AS PPD ON P.ItemCode = PPD.ItemCode " +
                    " AND PPD.CustomerID = ?CustomerID " +
                    " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) ?NormWhere " +
                    " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                    " LEFT OUTER JOIN RtPromotionControl AS A ON A.PromotionPlanNumber = PPD.PromotionPlanNumber" +
                    " LEFT OUTER JOIN xdPromotionControlImage AS PCI ON A.PromotionCode = PCI.PromotionCode " +
                    " LEFT OUTER JOIN RtPromotionAssignment AS PA ON A.PromotionPlanNumber = PA.PromotionPlanNumber " +
                    " LEFT OUTER JOIN (SELECT SH.CustomerID AS CustomerID,SH.DocumentDate AS DocumentDate,SD.ItemNumber AS ItemNumber, SUM(SD.ItemQuantity) AS ItemQuantity FROM xdSalesHeader AS SH" +
                    " INNER JOIN xdSalesDetail AS SD  ON SH.DocumentNumber = SD.DocumentNumber AND SD.IsFreeGood = 0" +
                    " INNER JOIN RtMonthlyCycle AS MC ON SH.DocumentDate  BETWEEN MC.StartDate AND MC.EndDate " +
                    " WHERE SH.CustomerID = ?CustomerID GROUP BY SD.ItemNumber ) " +
                    " AS SalesHeader ON P.ItemNumber = SalesHeader.ItemNumber " +
                    " LEFT JOIN RtCustomerInventory AS CI ON CI.ItemNumber = P.ItemNumber AND CI.VisitKey IN (SELECT VisitKey FROM " +
                    " RtCstOpControl WHERE CustomerID = ?CustomerID AND RouteKey = " + CommonUtils.toSqlString(Integer.toString(RouteRepository.routeKey)) +
                    " ORDER BY VisitStartDateTime DESC LIMIT 1 ) " +
                    " LEFT JOIN HstCustomerInventory AS HCI ON HCI.CustomerID = ?CustomerID AND HCI.ItemNumber = P.ItemNumber " +
                    " ?HierarchyLevelLagDays " +
                    " LEFT OUTER JOIN (Select SOD.ItemNumber, SOD.ItemQuantity , " +
                    " SOH.DocumentDate, SOH.SourceOfData, CAST (julianday('now') - julianday(SOH.DocumentDate) AS Integer) AS LagDays From xdSOHeader AS SOH INNER JOIN xdSODetail AS SOD ON SOD.InternalDocumentNo = SOH.InternalDocumentNo " +
                    " INNER JOIN (Select ItemNumber, MAX(A.InternalDocumentNo)  As InternalDocumentNo  From xdSOHeader AS A INNER JOIN xdSODetail AS B ON A.InternalDocumentNo = B.InternalDocumentNo WHERE A.CustomerID = ?CustomerID " +
                    " AND julianday('now') - julianday(DocumentDate) < ?OrderScreenHistoryDisplayInterval " +
                    " Group By ItemNumber) " +
                    " AS SOHD ON SOHD.ItemNumber = SOD.ItemNumber " +
                    " AND SOH.InternalDocumentNo = SOHD.InternalDocumentNo AND SOH.CustomerID = ?CustomerID ) AS TempSOD ON TempSOD.ItemNumber = P.ItemNumber " +
                    " LEFT JOIN ( SELECT A.PromotionPlanNumber,A.PromotionQuotaCode, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota,Q.PromotionAchieved AS PromotionAchieved,COALESCE(Q.PromotionQuota - Q.PromotionAchieved, 0) AS QuotaRemaining FROM RtRoutePromotionQuota AS Q " +
                    " INNER JOIN RtPromotionControl AS A ON Q.PromotionPlanNumber = A.PromotionPlanNumber AND Q.RouteNumber = ?RouteNumber " +
                    " UNION SELECT A.PromotionPlanNumber,A.PromotionQuotaCode, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved,COALESCE(Q.PromotionQuota - Q.PromotionAchieved, 0) AS QuotaRemaining FROM RtRoutePromotionQuota AS Q " +
                    " INNER JOIN RtPromotionControl AS A ON Q.PromotionQuotaCode = A.PromotionQuotaCode AND Q.RouteNumber = ?RouteNumber ) AS RQ ON RQ.PromotionPlanNumber =  PPD.PromotionPlanNumber " +
                    " WHERE P.IsActive = 1 AND P.MobileStatus = 1 " +
                    " AND P.IsBUOM = 1 ?ItemTypeCode ?NormWhere ";

     static {
         // Touch the shared instance so that it is created during class initialisation.
         InstanceHolder.getInstance();
     }

     /**
      * Counts RtPromoDetail rows joined to promotion control whose plan number equals
      * ?PromotionPlanNumber, or whose control row carries ?PromoQuotaCode, and keeps only rows
      * with TransactionKey -1. Because of the OR, detail rows of every plan sharing the given
      * quota code are counted together with those of the plan itself. Both tokens must be replaced
      * before running. The string is built only from literals, so it is a compile-time constant
      * and depends on no route state or settings.
      */
     public static final String availablePromotionCount = "SELECT COUNT(A.PromotionPlanNumber) AS Available FROM RtPromoDetail AS A INNER JOIN RtPromotionControl AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber WHERE (B.PromotionPlanNumber = ?PromotionPlanNumber OR B.PromotionQuotaCode = ?PromoQuotaCode) AND TransactionKey = -1";

    /* Transactions of the given type on the route */
    public static final String transactionListByType =
            "SELECT CTH.TransactionKey AS TransactionKey, CTH.VisitKey AS VisitKey, C.CustomerName AS CustomerName, CASE WHEN (C.CustomerNameA = '' OR C.CustomerNameA IS NULL) THEN C.CustomerName ELSE C.CustomerNameA END AS CustomerNameA , C.CustomerCode AS CustomerCode, COALESCE(SUM(CTD.ItemQuantity),0) AS TotalQty, COALESCE(COUNT(CTD.ItemNumber),0) AS TLSD, CTH.BalanceDueAmount AS Amount, COALESCE(SUM(CTD.ItemQuantity * CTD.ItemTotalPromotion) + CTH.NetOffAmount,0) AS NetOffAmount, CTD.DefaultUOMQuantity AS DefaultUOMQuantity,CTH.DocumentNumber AS DocumentNumber ,(CTH.DocumentPrefix ||'-'|| CTH.DocumentNumber) AS DocPrefixNumber, CTH.OrderType AS OrderType" +
            " FROM  RtCstTrnHeader AS CTH" +
            " INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey" +
            " INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID" +
            " WHERE (CTH.TransactionType = ?TransactionType )" +
            " AND (CTD.TransactionType IN (2,3))" +
            " AND (CTH.VoidIndicator = 0)" +
            " AND (CTD.ItemQuantity > 0) " +
            " AND CTH.RouteKey = ?RouteKey" +
            " GROUP BY CTH.TransactionKey, CTH.VisitKey,C.CustomerName, C.CustomerNameA, CTH.BalanceDueAmount, CTH.NetOffAmount" +
            " ORDER BY CTH.VisitKey";

    /* Transactions of the given type on the route, without free goods */
    public static final String transactionListByRoute =
            "SELECT CTH.TransactionKey AS TransactionKey, CTH.VisitKey AS VisitKey, " +
                    " C.CustomerName AS CustomerName, CASE WHEN (C.CustomerNameA = '' OR C.CustomerNameA IS NULL) THEN C.CustomerName ELSE C.CustomerNameA END AS CustomerNameA , COALESCE(SUM(CTD.ItemQuantity),0) AS TotalQty," +
                    " COALESCE(COUNT(CTD.ItemNumber),0) AS TLSD, CTH.BalanceDueAmount  AS Amount," +
                    " COALESCE(SUM(CTD.ItemQuantity * CTD.ItemTotalPromotion) + CTH.NetOffAmount,0) AS NetOffAmount, COALESCE(SUM(CTD.DefaultUOMQuantity),0) AS DefaultUOMQuantity " +
                    " FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey" +
                    " INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID " +
                    " WHERE CTH.TransactionType = ?TransactionType" +
                    " AND CTH.RouteKey = ?RouteKey " +
                    " AND CTD.TransactionType = 1" +
                    " AND CTH.VoidIndicator = 0" +
                    " AND CTD.ItemQuantity > 0" +
                    " AND CTD.IsFreeGood = 0" +
                    " GROUP BY CTH.TransactionKey, CTH. Visitkey, C.CustomerName,C.CustomerNameA,CTH.BalanceDueAmount, CTH.NetOffAmount" +
                    " ORDER BY CTH.VisitKey";

    /* Sales order transactions of the journey date */
    public static final String orderTransactionList =
            " SELECT XOH.TransactionKey AS TransactionKey,XSD.InternalDocumentNo AS InternalDocumentNo, C.CustomerName AS CustomerName, CASE WHEN (C.CustomerNameA = '' OR C.CustomerNameA IS NULL) THEN C.CustomerName ELSE C.CustomerNameA END AS CustomerNameA , COALESCE(SUM(XSD.ItemQuantity),0) AS TotalQty," +
                    " COALESCE(COUNT(XSD.ItemNumber),0) AS TLSD, XOH.BalanceDueAmount  AS Amount" +
                    " FROM xdSOHeader AS XOH INNER JOIN xdSODetail AS XSD ON   XOH.InternalDocumentNo = XSD.InternalDocumentNo" +
                    " INNER JOIN RtCustomer AS C ON C.CustomerID = XOH.CustomerID  LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = XOH.DocumentPrefix || XOH.DocumentNumber" +
                    " where OH.ORDERSTATUS IN (0,1,3,5) " +
                    " AND XOH.TransactionType IN (11) " +
                    " AND XSD.ItemQuantity > 0" +
                    " AND XSD.IsFreeGood = 0" +
                    " AND substr(XOH.TransactionDateTime,0,11) = substr('" + RouteRepository.journeyDate + "',0,11)" +
                    " GROUP BY XOH.TransactionKey, C.CustomerName, C.CustomerNameA, XOH.BalanceDueAmount " +
                    " ORDER BY XOH.TransactionKey";

    /* Earliest and latest sales order document dates of a customer */
    public final static String orderDateRange = "SELECT MAX(XOH.DocumentDate) AS EndDate, MIN(XOH.DocumentDate) AS StartDate FROM xdSOHeader AS XOH " +
            "LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo =  REPLACE (XOH.DocumentNumber,'-', '') " +
            "AND OH.CustomerID = XOH.CustomerID " +
            "LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = OH.SAPNo AND SH.CustomerID = XOH.CustomerID " +
            "WHERE XOH.CustomerID = ?CustomerID" ;

    /**
     * Lists products with MobileStatus 1, IsBUOM 1 and ItemTypeCode 1, joined to the customer's
     * RtHeldReturn lines. When nothing is held, quantity, MRP, month, year and reason come back as
     * 0, -1 or ''. Return and damage prices fall back from the ?PricingKey pricing detail to the
     * product's default credit or damage price, then to DefaultDebitPrice. SortSoOrder maps a zero
     * suggested-minus-achieved to -2 and a missing norm row to -1: suggested 5 and achieved 5 give
     * -2, while suggested 8 and achieved 3 give 5. ?ShortDescription follows the last WHERE
     * condition, so it must be empty or start with AND.
     */
    public final static String routeProductQuery =
            "SELECT DISTINCT HR.DocumentNumber AS DocumentNumber,HR.SalesLineID AS SalesLineID,P.ItemNumber AS _id, COALESCE(HR.ItemQuantity, 0) AS ItemQuantity, " +
                    " COALESCE(HR.ItemMRP, 0) AS ItemMRP, COALESCE(HR.ItemMonth, 0) AS ItemMonth, COALESCE(HR.ItemYear, 0) AS ItemYear, COALESCE(HR.ReasonCode, -1) AS ReasonCode," +
                    " COALESCE(HR.ReasonDesc, '') AS ReasonDesc, WH.Quantity AS Qty, COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder," +
                    " CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 THEN -2 ELSE COALESCE((PND.SuggestedOrder " +
                    " - PND.TargetAchieved), -1) END AS SortSoOrder, PND.TargetAchieved AS TargetAchieved, HR.TransactionType AS TransactionType, P.ItemNumber AS ItemNumber, P.Volume AS Volume, " +
                    " PPD.RangeBasis AS RangeBasis, PPD.AmountBasis AS AmountBasis, P.ItemCode AS ItemCode, P.ItemTypeCode AS ItemTypeCode, P.EANNumber AS EANNumber, P.ShortDescription AS ShortDescription, " +
                    " CASE WHEN (E.ItemDescription = '' OR E.ItemDescription IS NULL) THEN P.ItemDescription ELSE E.ItemDescription END AS ItemDescriptions, " +
                    " CASE WHEN (E.ItemDescriptionA = '' OR E.ItemDescriptionA IS NULL) THEN CASE WHEN (P.ItemDescriptionA = '') THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END ELSE E.ItemDescriptionA END AS ItemDescriptionAs, " +
                    "  CASE WHEN (COALESCE(E.ItemDescriptionAUpper, E.ItemDescriptionA) = '' OR COALESCE(E.ItemDescriptionAUpper, E.ItemDescriptionA) IS NULL) THEN " +
                    " CASE WHEN (COALESCE(E.ItemDescriptionA,'') = '') THEN " +
                    " CASE WHEN (P.ItemDescriptionA = '') THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END " +
                    " ELSE E.ItemDescriptionA END " +
                    " ELSE COALESCE(E.ItemDescriptionAUpper, E.ItemDescriptionA) END AS ItemDescAUpper, " +
                    "  E.Packsize AS Packsize, E.ModifiedDateTime AS ModifiedDateTime, E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, E.ProductImageURL AS ProductImageURL, COALESCE(E.VideoURL, '') AS VideoURL,COALESCE(HR.ItemDisplayQty, '') AS ItemDisplayQty, " +
                    " COALESCE(HR.ItemDisplayQtyUOM, '') AS ItemDisplayQtyUOM, COALESCE(HR.ItemDisplayQtyUOMA, '') AS ItemDisplayQtyUOMA, P.CategoryCode1 AS CategoryCode1, P.CategoryCode2 AS CategoryCode2, " +
                    " P.CategoryCode3 AS CategoryCode3, P.CategoryCode4 AS CategoryCode4, P.CategoryCode5 AS CategoryCode5, P.CategoryCode6 AS CategoryCode6, " +
                    " P.CategoryCode7 AS CategoryCode7, P.CategoryCode8 AS CategoryCode8, " +
                    " P.CategoryCode9 AS CategoryCode9,P.IsBUOM AS IsBUOM, P.UnitsOfMeasure AS UnitsOfMeasure, P.Numerator AS Numerator, P.Denominator AS Denominator, P.TaxID AS TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, " +
                    " PND.SuggestedOrder AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, P.ItemPrice AS ItemPrice, COALESCE(PD.CreditPrice, P.DEFAULTCREDITPRICE, P.DefaultDebitPrice) AS ItemReturnsPrice, " +
                    "  COALESCE(PD.DamagePrice,P.DEFAULTDAMAGEPRICE,P.DefaultDebitPrice) AS ItemDamagePrice, " +
                    " P.UseAlternativeUOM AS UseAlternativeUOM, P.ChangeLimit AS ChangeLimit, P.DefaultDebitPrice AS OriginalPrice, COALESCE(P.PriceLevel1, P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, " +
                    " COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, " +
                    " CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) , 0 AS IsFreeGood, " +
                    " CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged, " +
                    "  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode " +
                    "  AS HierarchyCode, P.DisplayItemPrice AS DisplayItemPrice, CASE WHEN WH.ItemNumber > 0 THEN E.OOSIndex ELSE 0 END AS OOSIndex, CPS.LastSalesQuantity AS LastSalesQuantity, P.MRP AS MRP,  " +
                    " CASE WHEN WH.Quantity IS NULL THEN 0 ELSE WH.Quantity END AS InventoryStock, " +
                    " COALESCE(A.AllowPromotionQuota,0) AS AllowPromotionQuota, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved , " +
                    " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, COALESCE(PUD.UnitsOfMeasure1, '') AS UnitsOfMeasure1, COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, PUD.Numerator1, PUD.Denominator1, " +
                    " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, PUD.Numerator2, PUD.Denominator2, " +
                    " COALESCE(PUD.ItemNumber3, 0) AS ItemNumber3, COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, PUD.Numerator3, PUD.Denominator3, " +
                    " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, PUD.Numerator4, PUD.Denominator4, " +
                    " COALESCE(PCI.QualificationUOM, '') AS QualificationUOM, COALESCE(PCI.QualificationUOMA, '') AS QualificationUOMA, COALESCE(PCI.AssignmentUOM, '') AS AssignmentUOM, COALESCE(PCI.AssignmentUOMA, '') AS AssignmentUOMA, " +
                    " COALESCE(Q.PromotionQuota - Q.PromotionAchieved, 0) AS QuotaRemaining, COALESCE(PCI.QuotaThresholdLevel1,0) AS Threshold1, COALESCE(PCI.QuotaThresholdLevel2,0) AS Threshold2, " +

                    " PUD.HierarchyCode1 AS CategoryId, PUD.HierarchyName1 AS CategoryName, PUD.HierarchyNameA1 AS CategoryNameA, PUD.HierarchyCode2 AS SubCategoryId , PUD.HierarchyName2 AS SubCategoryName , PUD.HierarchyNameA2 AS SubCategoryNameA, E.SearchTags AS SearchTags, " +
                    " COALESCE(CI.ShelfStockCase,COALESCE(HCI.ShelfStockCase,0)) AS ShelfStockCase, COALESCE(CI.QtyLoc1Case,COALESCE(HCI.QtyLoc1Case,0)) AS QtyLoc1Case , COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) AS QtyLoc2Case, COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) AS QtyLoc3Case, E.EnableForRetailer AS EnableForRetailer ," +
                    "PND.Norm0 AS Norm0,PND.Norm1 AS Norm1,PND.Norm2 AS Norm2,PND.Norm3 AS Norm3,PND.Norm4 AS Norm4,PND.Norm5 AS Norm5," +
                    "PND.Norm6 AS Norm6,PND.Norm7 AS Norm7,PND.Norm8 AS Norm8,PND.Norm9 AS Norm9,PND.Norm10 AS Norm10,PND.Norm11 AS Norm11," +
                    "PND.Norm12 AS Norm12,PND.Norm13 AS Norm13,PND.Norm14 AS Norm14,PND.Norm15 AS Norm15 , P.BaseUOM AS BaseUOM, COALESCE(P.Conversion1, 1) AS Conversion1, PUD.AverageSales AS AverageSales" +
                    " FROM RtProduct AS P " +
                    " LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +// for image selection
                    " LEFT OUTER JOIN RtHeldReturn As HR ON HR.ItemNumber = P.ItemNumber AND HR.CustomerID = ?CustomerID " +
                    " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber " +
                    " LEFT OUTER JOIN RptCustomerPurchasesSKU AS CPS ON P.ItemNumber = CPS.ItemNumber " +
                    " AND CPS.CustomerID = ?CustomerID  " +// Last order qty
                    " LEFT OUTER JOIN RtProductPromotionDetails AS PPD ON P.ItemCode = PPD.ItemCode  " +
                    " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) ?NormWhere " +
                    " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                    " LEFT OUTER JOIN RtPromotionControl AS A ON A.PromotionPlanNumber = PPD.PromotionPlanNumber" +
                    " LEFT OUTER JOIN RtPricingDetail AS PD ON PD.ItemNumber = P.ItemNumber AND PD.PricingKey = ?PricingKey " +
                    " LEFT OUTER JOIN xdPromotionControlImage AS PCI ON A.PromotionCode = PCI.PromotionCode " +
                    " LEFT OUTER JOIN RtPromotionAssignment AS PA ON A.PromotionPlanNumber = PA.PromotionPlanNumber " +
                    " LEFT JOIN RtCustomerInventory AS CI ON CI.ItemNumber = P.ItemNumber AND CI.VisitKey" +
                    " IN (SELECT VisitKey FROM " +
                    " RtCstOpControl WHERE CustomerID = ?CustomerID AND RouteKey = " + CommonUtils.toSqlString(Integer.toString(RouteRepository.routeKey)) + "  ORDER BY VisitStartDateTime DESC LIMIT 1 ) " +
                    " LEFT JOIN HstCustomerInventory AS HCI ON HCI.CustomerID = ?CustomerID AND HCI.ItemNumber = P.ItemNumber " +
                    " LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR (Q.PromotionQuotaCode <> '' AND Q.PromotionQuotaCode = A.PromotionQuotaCode)) AND Q.RouteNumber = ?RouteNumber " +
                    " AND Q.PromotionQuota = (SELECT PromotionQuota FROM RtRoutePromotionQuota AS Q1 WHERE (Q1.PromotionPlanNumber = A.PromotionPlanNumber OR (Q1.PromotionQuotaCode <> '' AND Q1.PromotionQuotaCode = A.PromotionQuotaCode))" +
                    " AND Q1.RouteNumber = ?RouteNumber LIMIT 1)" +
                    " WHERE P.MobileStatus = 1 " +
                    " AND P.IsBUOM = 1" +
                    " AND P.ItemTypeCode = 1 ?ShortDescription ";

    /**
     * Reads the descriptions and indicator of each KPI logic row whose KPIIndicator is in
     * AppSettings.kpiIndicators, restricted to AppSettings.tenantId. The indicator text is placed
     * inside IN ( ) as it stands, so it must already be a comma-separated SQL list such as 1,2,3.
     * The tenant id is appended without quotes, so it is compared as written. Both settings are
     * read once, at class initialisation, and later changes to them do not alter this string.
     */
    public final static String kpiNormQuery = " SELECT ND.Description AS Description, ND.DescriptionA AS DescriptionA, KPI.KPIIndicator AS KPIIndicator FROM  RtKPICalculationLogic AS KPI " +
            " INNER JOIN RtNormDefinition AS ND ON  ND.NormID = KPI.NormID  WHERE KPI.KPIIndicator IN (" + AppSettings.kpiIndicators + ")" +
            " AND KPI.TenantId = " + AppSettings.tenantId;


    /**
     * Summarises the route's non-void transactions of header type 1 or 12, one row per transaction
     * ordered by visit. Only detail lines of type 1 with positive, non-free quantity are counted.
     * TLSD here counts those lines, not distinct items. NetOffAmount adds the header's
     * NetOffAmount to the sum of quantity times ItemTotalPromotion: lines of 2 × 0.5 and 4 × 0.25
     * with a header value of 3 give 5. A transaction with no qualifying line has no row. The route
     * key is fixed at class initialisation, whereas orderTransactionsQuery selects the same rows
     * through a ?RouteKey token filled on each use.
     */
    public static final String transactionSummaryQuery =
            "SELECT CTH.TransactionKey AS TransactionKey, CTH.VisitKey AS VisitKey," +
                    " CTH.TransactionDateTime AS TransactionDateTime, C.CustomerName AS CustomerName, CASE WHEN (C.CustomerNameA = '' OR C.CustomerNameA IS NULL) THEN C.CustomerName ELSE C.CustomerNameA END AS CustomerNameA , C.CustomerCode AS CustomerCode, COALESCE(SUM(CTD.ItemQuantity), 0) AS TotalQty," +
                    " COALESCE(COUNT(CTD.ItemNumber), 0) AS TLSD, CTH.BalanceDueAmount AS Amount, COALESCE(SUM(CTD.ItemQuantity * CTD.ItemTotalPromotion) + CTH.NetOffAmount, 0) AS NetOffAmount, COALESCE(SUM(CTD.DefaultUOMQuantity), 0) AS DefaultUOMQuantity" +
                    " FROM RtCstTrnHeader AS CTH" +
                    " INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey" +
                    " INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID" +
                    " WHERE CTH.TransactionType IN (1,12)" +
                    " AND CTD.TransactionType = 1" +
                    " AND CTH.VoidIndicator = 0" +
                    " AND CTD.ItemQuantity > 0" +
                    " AND CTD.IsFreeGood = 0" +
                    " AND CTH.RouteKey = " + RouteRepository.routeKey +
                    " GROUP BY CTH.TransactionKey, CTH.VisitKey, C.CustomerName, C.CustomerNameA, CTH.BalanceDueAmount, CTH.NetOffAmount" +
                    " ORDER BY CTH.VisitKey";

    // Beat ids of the route sequence for the route's week and day
    public static final String beatIdQuery = "SELECT DISTINCT B.BeatID AS BeatID " +
            " FROM RtRouteSequence AS A" +
            " LEFT OUTER JOIN RtBeatMaster AS B ON B.BeatID = A.BeatID" +
            " WHERE SequenceWeek = " + RouteRepository.routeWeek +
            " AND SequenceDay  = " + RouteRepository.routeDay +
            " AND B.BeatID NOT NULL";

    /* Customers of the route sequence with their class, beat and target figures */
    public static final String customerSummaryQuery = "SELECT DISTINCT C.CustomerID AS CustomerID, C.CustomerCode AS CustomerCode," +
            " C.CustomerName AS CustomerName, COALESCE(C.CustomerNameA,'') AS CustomerNameA, COALESCE(CC.CategoryDescription,'') AS Class," +
            " BM.BeatName AS BeatName, COALESCE(CT.TargetAchieved,0) AS TargetAchieved ,COALESCE(CT.MonthTarget,0) AS MonthTarget ,COALESCE(CT.Threshold1,0) AS Threshold1 ," +
            " COALESCE(CT.MonthTarget - CT.TargetAchieved , 0) AS UnbilledSKU  FROM RtRouteSequence AS RS " +
            " INNER JOIN RtCustomer AS C ON RS.CustomerID = C.CustomerID " +
            " LEFT OUTER JOIN RtCustomerCategory AS CC ON  C.CategoryCode" + AppSettings.customerCategoryLevel + " = CC.CategoryNumber " +
            " LEFT OUTER JOIN RtCustomerTarget CT ON CT.CustomerID = C.CustomerID " +
            " LEFT OUTER JOIN RtBeatMaster AS BM ON BM.BeatID = RS.BeatID ";


    // -----------------------------------------------------------------------------------------------------------------------------------------------------------//
    //         Below are the static queries for the KPI Norm calculations                                                                                        //
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------//
    public static final String normCountQuery = "SELECT COALESCE(Count(P.ItemNumber), 0) AS TotalCount FROM RtRouteBook AS RB " +
            " INNER JOIN RtNormDefinition AS ND" +
            " ON SUBSTR(RB.NormBinaryValues, ND.BinaryPosition + 1, 1) = '1' " +
            " INNER JOIN RTProduct AS P ON RB.ItemNumber = P.ItemNumber" +
            " OR RB.ProductHierarchyCode = P.HierarchyCode " +
            " INNER JOIN RtAuthorizedItemDetail AS AI ON P.ItemNumber = AI.ItemNumber" +
            " WHERE AI.AuthorizedItemListKey = ?AuthorizedItemListKey" +
            " AND P.IsBUOM = 1 " +
            " AND P.IsActive = 1 AND P.MobileStatus = 1 AND P.ItemTypeCode = 1 " +
            "  AND RB.CustomerID = ?CustomerID AND ND.NormID = ?NormID";

    /**
     * Counts the distinct product hierarchy codes reached through the customer's route book for
     * one norm. Only products on the authorized item list ?AuthorizedItemListKey that are active,
     * mobile, base-unit and of item type 1 count. A route-book row carries the norm when the
     * character of NormBinaryValues at BinaryPosition + 1 is '1'; position 2 reads the third
     * character, so 0010 matches and 0100 does not. Route-book rows join products only by
     * ProductHierarchyCode. ?Condition follows the last predicate, so it must be empty or begin
     * with AND.
     */
    public static final String distinctHierarchyCountQuery = "SELECT COALESCE(Count(DISTINCT P.HierarchyCode), 0) AS TotalCount " +
            "FROM RtRouteBook AS RB " +
            "INNER JOIN RtNormDefinition AS ND ON SUBSTR(RB.NormBinaryValues, ND.BinaryPosition + 1, 1) = '1' " +
            "INNER JOIN RTProduct AS P ON RB.ProductHierarchyCode = P.HierarchyCode " +
            "INNER JOIN RtAuthorizedItemDetail AS AI ON P.ItemNumber = AI.ItemNumber " +
            " WHERE AI.AuthorizedItemListKey = ?AuthorizedItemListKey AND P.IsBUOM = 1 " +
            " AND P.IsActive = 1 AND P.MobileStatus = 1 AND P.ItemTypeCode = 1 " +
            "AND RB.CustomerID = ?CustomerID AND ND.NormID = ?NormID ?Condition";

    /**
     * Counts products matched through the customer's route book for ?NormID, without the
     * authorized-list filter that normCountQuery applies. A product joins when the route-book row
     * names either its item number or its hierarchy code. COUNT counts joined rows, so a product
     * reached by two route-book rows, one by item and one by hierarchy, adds 2. The same SUBSTR
     * test on NormBinaryValues decides which route-book rows carry the norm. The product must be
     * active, mobile, base-unit and of item type 1.
     */
    public static final String normItemCountQuery = "SELECT COALESCE(Count(P.ItemNumber), 0) AS TotalCount " +
            "FROM RtRouteBook AS RB " +
            "INNER JOIN RtNormDefinition AS ND ON SUBSTR(RB.NormBinaryValues, ND.BinaryPosition + 1, 1) = '1' " +
            "INNER JOIN RTProduct AS P ON RB.ItemNumber = P.ItemNumber OR RB.ProductHierarchyCode = P.HierarchyCode WHERE P.IsBUOM = 1 " +
            "AND P.IsActive = 1 AND P.MobileStatus = 1 AND P.ItemTypeCode = 1 AND RB.CustomerID = ?CustomerID AND ND.NormID = ?NormID";


    /**
     * Counts distinct hierarchy codes for ?NormID and ?CustomerID in the same way as
     * distinctHierarchyCountQuery, but with no authorized item list, so products outside any list
     * still count. Route-book rows join products only by ProductHierarchyCode, so a route-book row
     * that identifies a product only by item number contributes nothing. ?Condition is appended
     * after the last predicate and must be empty or start with AND.
     */
    public static final String normHierarchyCountWithCondition = "SELECT COALESCE(Count(DISTINCT P.HierarchyCode), 0) AS TotalCount " +
            "FROM RtRouteBook AS A " +
            "INNER JOIN RtNormDefinition AS B ON SUBSTR(A.NormBinaryValues, B.BinaryPosition + 1, 1) = '1' " +
            "INNER JOIN RTProduct AS P ON A.ProductHierarchyCode = P.HierarchyCode WHERE P.IsBUOM = 1 " +
            " AND P.IsActive = 1 AND P.MobileStatus = 1 AND P.ItemTypeCode = 1 " +
            " AND A.CustomerID = ?CustomerID AND B.NormID = ?NormID ?Condition";

    /**
     * Returns only the NormID of each KPI logic row flagged IncludeInAssortment = 1. Unlike
     * kpiNormQuery it has no tenant filter and no spliced setting, so it is a plain literal whose
     * text never varies. An empty result means no norm is marked for the assortment.
     */
    public static final String assortmentNormQuery = "SELECT NormID FROM RtKPICalculationLogic WHERE IncludeInAssortment = 1"; // NormID

    /**
     * Finds the customer's sales lines for ?ItemCode whose remaining quantity, converted with the
     * product's Numerator and Denominator, is at least ?ItemQuantity. The remaining quantity is
     * ItemQuantity minus ReturnedQuantity, multiplied before dividing: 10 sold, 4 returned,
     * numerator 12 and denominator 1 give 72. If the columns hold integers, SQLite divides as
     * integers and truncates, so 6 × 1 / 4 gives 1. The expression appears in both SELECT and
     * WHERE, so the two copies must change together. The token is ?CustomerId with a lower-case d,
     * so any replacement step must match that exact spelling.
     */
    public static final String availableSalesQtyQuery = "SELECT SD.ItemNumber, P.ItemTypeCode, ((SD.ItemQuantity - SD.ReturnedQuantity) * P.Numerator / P.Denominator) AS AvailableQty" +
            " FROM xdSalesDetail AS SD INNER JOIN xdSalesHeader AS SH ON SD.InternalDocumentNo = SH.InternalDocumentNo" +
            " INNER JOIN RtProduct AS P ON P.ItemNumber = SD.ItemNumber" +
            " WHERE SH.CustomerID = ?CustomerId AND SD.ItemCode = ?ItemCode AND ((SD.ItemQuantity - SD.ReturnedQuantity) * P.Numerator / P.Denominator) >= ?ItemQuantity ";

    /**
     * Reads the AR detail lines of one transaction, identified by ?RouteKey, ?VisitKey and
     * ?TransactionKey, together with the pending invoice each line refers to, matched on both
     * InvoicePrefix and InvoiceNumber. The LEFT join keeps AR lines that have no pending invoice.
     * For those lines, TotalInvoiceAmount, BalanceAmount, InvoicePrefix and PI.PaidAmount come
     * back null, while AmountPaid, InvoiceDate, Comment and InvoiceNumber still come from the AR
     * line. The unqualified PaidAmount is returned a second time under the name AlreadyPaid.
     */
    public static final String invoicePaymentQuery = "SELECT PI.PaidAmount AS PaidAmount, PaidAmount AS AlreadyPaid , PI.TotalInvoiceAmount AS TotalInvoiceAmount, ARD.AmountPaid AS AmountPaid, ARD.InvoiceDate AS InvoiceDate, PI.BalanceAmount AS BalanceAmount, " +
            "ARD.Comment AS Comment, PI.InvoicePrefix AS InvoicePrefix, ARD.InvoiceNumber AS InvoiceNumber " +
            "FROM RtARDetail AS ARD LEFT OUTER JOIN RtPendingInvoice AS PI " +
            "ON ARD.InvoicePrefix = PI.InvoicePrefix AND ARD.InvoiceNumber = PI.InvoiceNumber WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND TransactionKey = ?TransactionKey";

    /**
     * Fetches every RtCCD column for one transaction. The key is the ?RouteKey, ?VisitKey and
     * ?TransactionKey triple, the same three columns paymentAmountByIndicatorQuery joins on, so
     * all three tokens must be filled. SELECT * returns whatever columns the table has, so adding
     * or renaming a column changes what callers receive.
     */
    public static final String ccdByTransactionQuery = "SELECT * FROM RtCCD WHERE RouteKey = ?RouteKey " +
            " AND VisitKey = ?VisitKey AND TransactionKey = ?TransactionKey";

    /**
     * Sets one norm flag column to 1 in RtProductNormDetails. ?normPosition is pasted directly
     * after the word Norm, so it builds the column name: replacing it with 3 gives SET Norm3 = 1,
     * and orderProductQuery and routeProductQuery read Norm0 to Norm15. ?whereClues carries the
     * whole filter including the WHERE keyword, since the template has none. Replacing it with an
     * empty string updates every row of the table.
     */
    public static final String normUpdateQuery = "UPDATE RtProductNormDetails SET Norm?normPosition = 1 ?whereClues ";

    /**
     * Returns the ten response columns for every checklist row of the current route key.
     */
    public static String checklistResponseQuery() {
        // The route key is appended as a number each time this method runs, so unlike the static
        // strings it follows the current RouteRepository.routeKey. There is no ORDER BY, so rows
        // come back in whatever order SQLite produces. A route with no checklist responses gives
        // an empty result.
        return "SELECT Response1, Response2, Response3, Response4, Response5, Response6, Response7, Response8, Response9, Response10 FROM RtSalesmanChecklistResponse WHERE RouteKey = " + RouteRepository.routeKey;
    }

    /**
     * Counts the same rows the response query reads; both use the current route key.
     */
    public static String checklistCountQuery() {
        // The count column has no alias, so callers must read it by position. COUNT(*) always
        // returns one row, giving 0 for a route without responses where checklistResponseQuery
        // returns no rows. If RouteRepository.routeKey changes between building the two queries,
        // they describe different routes.
        return "SELECT COUNT(*) FROM RtSalesmanChecklistResponse WHERE RouteKey = " + RouteRepository.routeKey;
    }

    // To get the Parent_Hierarchy_Code from xdCustomerHierarchy table using Parent_Hierarchy
    public static final String parentHierarchyQuery = "SELECT COALESCE(Parent_Hierarchy_Code,'') AS Parent_Hierarchy_Code FROM xdCustomerHierarchy " +
            "WHERE Parent_Hierarchy = '?Parent_Hierarchy' AND Hierarchy_Level = '" + AppSettings.parentHierarchyLevel + "'";

    // To get the Parent_Hierarchy_Code from xdCustomerHierarchy table using Hierarchy_Code
    public static final String parentHierarchyCodeQuery = "SELECT COALESCE(Parent_Hierarchy_Code,'') AS Parent_Hierarchy_Code FROM xdCustomerHierarchy " +
            "WHERE Hierarchy_Code = '?Parent_Hierarchy' AND Hierarchy_Level = '" + AppSettings.customerCategoryLevel + "'";

    // To get the VisitEndDateTime from RtCstOpControl table using RouteKey
    public static final String lastVisitEndQuery = "SELECT COALESCE(VisitEndDateTime,'') AS VisitEndDateTime FROM RtCstOpControl WHERE " +
            "Routekey = " + RouteRepository.routeKey + " ORDER BY VisitKey DESC LIMIT 1";

    // To get the DivisionId from RtDivisions table using divisionCode
    public static final String divisionIdQuery = "SELECT DivisionID FROM RtDivisions WHERE DivisionCode = '" + AppSettings.divisionCode + "'";

    // To get the Average Sales per SKU
    public static final String averageSalesQuery = "SELECT ItemNumber, AVG(ItemQuantity) AS AverageSales " +
            "FROM (SELECT ItemNumber, InternalDocumentNo, DocumentNumber, ItemQuantity, RANK() OVER(PARTITION BY ItemNumber " +
            "ORDER BY InternalDocumentNo DESC) Rank FROM xdSalesDetail AS B WHERE IsFreeGood = 0) C WHERE C.Rank <= " +
            AppSettings.averageSalesDocumentCount + " GROUP BY ItemNumber";

    // To get transaction count based on DocumentNumber and CustomerID
    public static final String transactionCountQuery = "SELECT COUNT(*) FROM RtCstTrnHeader WHERE TransactionType = " + UnitMeasureUtils.sequence +
            " AND CustomerID = ?CustomerID AND " +
            " RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND TransactionKey = ?TransactionKey AND DocumentNumber = ?DocumentNumber AND " +
            "(TransmitIndicator = 1 OR TransmitIndicator = 2) ";

    // The first and last document dates of the current customer's order history (the order tab of
    // the order history filter), one row even when there are no orders.
    public static final String orderHistoryStartEndDate = "SELECT MAX(XOH.DocumentDate) AS EndDate, MIN(XOH.DocumentDate) AS StartDate FROM xdSOHeader AS XOH"
            + " LEFT OUTER JOIN RtorderHistory AS OH ON OH.HHTOrderNo = XOH.DocumentPrefix || XOH.DocumentNumber WHERE XOH.CustomerID = ?CustomerID";

    /**
     * The route's order lines (?RouteKey), one row per order: customer, quantities, line count
     * (TLSD) and amounts (the B2B order report).
     */
    public static final String orderTransactionsQuery = "SELECT CTH.TransactionKey AS TransactionKey, CTH.VisitKey AS VisitKey, C.CustomerName AS CustomerName, C.CustomerID AS CustomerID, CTH.OrderDeliveryDate AS OrderDeliveryDate, CASE WHEN (C.CustomerNameA = '' OR C.CustomerNameA IS NULL) THEN C.CustomerName ELSE C.CustomerNameA END AS CustomerNameA , C.CustomerCode AS CustomerCode, COALESCE(SUM(CTD.ItemQuantity),0) AS TotalQty, COALESCE(COUNT(CTD.ItemNumber),0) AS TLSD, CTH.BalanceDueAmount  AS Amount, COALESCE(SUM(CTD.ItemQuantity * CTD.ItemTotalPromotion) + CTH.NetOffAmount,0) AS NetOffAmount, COALESCE(SUM(CTD.DefaultUOMQuantity),0) AS DefaultUOMQuantity, CTH.DocumentNumber AS DocumentNumber, (CTH.DocumentPrefix ||'-'|| CTH.DocumentNumber) AS DocPrefixNumber, CTH.BalanceDueAmount AS BalanceDueAmount, CTH.TotalTaxes AS TotalTaxes, CTH.OrderType AS OrderType FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID WHERE CTH.TransactionType IN (1,12) AND CTD.TransactionType = 1 AND CTH.VoidIndicator = 0 AND CTD.ItemQuantity > 0  AND CTH.RouteKey = ?RouteKey AND CTD.IsFreeGood = 0 GROUP BY CTH.TransactionKey, CTH.VisitKey, C.CustomerName, C.CustomerNameA, CTH.BalanceDueAmount, CTH.NetOffAmount ORDER BY CTH.VisitKey ";
}
