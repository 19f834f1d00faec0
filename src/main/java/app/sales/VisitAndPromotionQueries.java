package app.sales;

/**
 * Queries of the route's visits and of a customer's promotions.
 */
public final class VisitAndPromotionQueries {
    /**
     * The end of the latest visit of the latest route, as "yyyy-MM-dd HH:mm:ss" (RouteDayDetails
     * reads the time from position 11).
     */
    public static final String LAST_VISIT_DATE_TIME_QUERY = "SELECT MAX(VisitEndDateTime) FROM RtCstOpControl"
            + " WHERE RouteKey = (SELECT MAX(RouteKey) FROM RtCstOpControl) AND VisitEndDateTime IS NOT NULL";

    /**
     * Remarks, validity and mechanics of plan ?promoPlanNo for customer ?CustomerID: its mapping
     * rows for the customer or for every customer, and its customer promotion rows.
     */
    public static final String morePromotionDetailsQuery = "SELECT PC.PromotionRemarks AS PromotionRemarks, CPM.StartDate AS StartDate,"
            + " CPM.EndDate AS EndDate, PC.PromotionMechanics AS PromotionMechanics FROM RtPromotionControl AS PC"
            + " INNER JOIN RtCustomerPromotionMapping AS CPM WHERE CPM.PromotionPlanNumber = PC.PromotionPlanNumber"
            + " AND CPM.PromotionPlanNumber = ?promoPlanNo AND (CPM.CustomerID = ?CustomerID OR CPM.CustomerID IS NULL)"
            + " UNION SELECT '' AS PromotionRemarks, CP.StartDate AS StartDate, CP.EndDate AS EndDate,"
            + " PC.PromotionMechanics AS PromotionMechanics FROM RtPromotionControl AS PC INNER JOIN RtCustomerPromotion AS CP"
            + " WHERE CP.PromotionPlanNumber = PC.PromotionPlanNumber AND CP.PromotionPlanNumber = ?promoPlanNo";
}
