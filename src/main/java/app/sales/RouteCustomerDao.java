/*
 * Builds and runs SQL against the local database through the SyncState adapter. It lists a route's
 * customers, customers newly added on the route, and existing customers outside the route, and it
 * also appends selected customers to the route sequence, reads a customer's targets, sums an
 * order's debit sales and looks up an outlet type. Queries hold ?Name placeholders that are filled
 * from a LinkedHashMap of tokens, or they have values concatenated in. Route key, beat, route type
 * and settings come from static RouteRepository, RouteSettings and AppSettings fields, so that
 * state must be set before any call. The three customer lists tell their rows apart by
 * SequenceNumber: route order for sequenced customers, -2 for newly added ones and -1 for existing
 * customers outside the sequence.
 */
package app.sales;

import android.annotation.SuppressLint;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.logging.AppLogger;
import app.model2.CustomerRecord;
import app.model2.PanelHolder;
import app.promotion.RouteRepository;
import app.util.CommonUtils;
import app.util.SyncState;

/**
 * ================================================================================================
 * RouteCustomerDao is the data access layer for the route customer list queries.
 * ================================================================================================
 */
public final class RouteCustomerDao {
    /**
     * Taken from the SyncState singleton once, at construction, and read by the instance methods;
     * getCustomerIqData is static and fetches the singleton itself, so it needs no instance.
     */
    public final SyncState database;

    public RouteCustomerDao() {
        database = SyncState.getInstance();
    }

    /**
     * The lint Recycle warning is suppressed because the cursor is left open and returned, so the
     * caller must close it. When building or running the query throws, the exception is logged and
     * null is returned.
     */
    @SuppressLint("Recycle")
    public static Cursor getCustomerIqData(int customerID) {
        Cursor cursor = null;
        // The key escapes the question mark and names the same ?CustomerID text written in the
        // query; the map goes with the query to getRecordsWithParams.
        LinkedHashMap<String, String> queryToken = new LinkedHashMap<>();
        try {
            /*@formatter:off*/
			queryToken.put("\\?CustomerID", String.valueOf(customerID));
			 // Reads only targets with IncludeTargetForPerfectStore 1 and ScreenName 0 for this
			 // customer, in SequenceNumber order. Achievement is TargetAchieved plus
			 // DailyAchievement. Balance is what remains of MonthTarget, floored at 0: MonthTarget
			 // 200 with 150 + 20 achieved gives 30, and 150 + 60 gives 0. ThresholdBalance does
			 // the same against MonthTarget scaled by Threshold1 percent. The norm join is outer,
			 // so a KPI without a norm definition still appears, and DescriptionA falls back to
			 // Description.
			 final String query = " SELECT ND.Description AS Description, "
					 + " COALESCE(ND.DescriptionA,Description) AS DescriptionA, "
					 + "CT.MonthTarget AS MonthTarget, "
					 + "CT.MonthTarget AS Target, "
					 + "CT.TillDateTarget AS TillDateTarget, "
					 + "(CT.MonthTarget*(CT.Threshold1/100)) AS ThresholdMonthTarget,"
					 + "(CT.TargetAchieved + CT.DailyAchievement) AS TargetAchieved,"
					 + "((CT.TargetAchieved + CT.DailyAchievement)/CT.MonthTarget) * 100 AS PercentageAchievedMonth,"
					 + "((CT.TargetAchieved + CT.DailyAchievement)/CT.TillDateTarget) * 100 AS PercentageAchieved,"
					 + "CASE WHEN (CT.TargetAchieved+CT.DailyAchievement) > CT.MonthTarget THEN 0 ELSE CT.MonthTarget - (CT.TargetAchieved+CT.DailyAchievement) END AS Balance,"
					 + "CASE WHEN (CT.TargetAchieved+CT.DailyAchievement) > (CT.MonthTarget*(CT.Threshold1/100)) THEN 0 ELSE (CT.MonthTarget*(CT.Threshold1/100)) - (CT.TargetAchieved+CT.DailyAchievement) END AS ThresholdBalance,"
					 + "CT.Threshold1 AS Threshold1, "
					 + "CT.Threshold2 AS Threshold2, "
					 + "CT.DisplayIndicator AS DisplayIndicator "
					 + "FROM RtKPICalculationLogic AS KL "
					 + "LEFT OUTER JOIN RtNormDefinition AS ND ON ND.NormID = KL.NormID "
					 + "INNER JOIN RTCustomerTarget AS CT ON KL.KPIIndicator = CT.KPIIndicator "
					 + "WHERE CT.IncludeTargetForPerfectStore = 1 AND CT.ScreenName = 0 "
					 + "AND CT.CustomerID = ?CustomerID "
					 + "ORDER BY CT.SequenceNumber";
			/*@formatter:on*/
            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(query, queryToken);
        } catch (Exception e) {
            AppLogger.logException("getCustomerIqData", e, RouteCustomerDao.class.getSimpleName(), true);
        }
        return cursor;
    }

    /**
     * @param sequenceWeek    Sequence Week
     * @param sequenceDay     Sequence Day
     * @param beatWorkingDay  BeatWorkingDay
     * @param beatId          Beat ID
     * @param existingNewList Customer List
     * @return true if all selected customers were added, false on error
     */
    public final boolean addNewExistingCustomerInSequence(int sequenceWeek, int sequenceDay, int beatWorkingDay,
                                                     int beatId, ArrayList<CustomerRecord> existingNewList) {
        // Stays true unless an exception is caught; an empty list, or one with nothing selected,
        // returns true and writes nothing.
        boolean flag = true;
        final SyncState database = this.database;
        try {
            // Scope for the next sequence number: week and day normally, but the beat alone when
            // beatMode is non-zero, so in beat mode numbering runs across the whole beat whatever
            // the week and day.
            String whereClause = " SequenceWeek = " + sequenceWeek + " AND  SequenceDay = " + sequenceDay;
            if (RouteSettings.beatMode != 0) {
                whereClause = " BeatID = " + beatId;
            }

            String strWorkingDay = null;
            // A working day or beat id of zero or less is passed to toSqlString as null rather
            // than as a number.
            if (beatWorkingDay > 0) {
                strWorkingDay = Integer.toString(beatWorkingDay);
            }

            String strBeatId = null;
            if (beatId > 0) {
                strBeatId = Integer.toString(beatId);
            }

            for (int i = 0; i < existingNewList.size(); i++) {
                final CustomerRecord jobRecord = existingNewList.get(i);
                // Only records whose selected flag is set are inserted; the others are skipped
                // without any query.
                if (jobRecord.selected) {
                    String query = "SELECT COALESCE(MAX(SequenceNumber),0) + 1 AS SequenceNumber FROM RtRouteSequence "
                            + "WHERE " + whereClause;

                    // MAX is read again for each selected customer, after the previous insert, so
                    // new rows get consecutive numbers. With an existing maximum of 5, two
                    // selected customers get 6 and 7; with no rows in scope, COALESCE yields 0 and
                    // the first customer gets 1.
                    final int sequenceNumber = (int) database.getXsdDbAdapter().executeScalarLong(query);
                    // Values are concatenated into the SQL text. Each row is written with
                    // ServiceStatus 0, InRoutePlan -1 and TransmitIndicator 2, and it carries both
                    // week and day even in beat mode.
                    query = "INSERT INTO RtRouteSequence ( RouteKey, CustomerID, SequenceNumber, SequenceWeek, SequenceDay,"
                            + " ServiceStatus, WorkingDay, BeatID, InRoutePlan, TransmitIndicator ) VALUES" + " ("
                            + RouteRepository.routeKey + " , " + jobRecord.customerId + "," + sequenceNumber + "," + sequenceWeek
                            + "," + sequenceDay + ",0 ," + CommonUtils.toSqlString(strWorkingDay) + ","
                            + CommonUtils.toSqlString(strBeatId) + ",-1"
                            + ", 2)";
                    database.getXsdDbAdapter().executeNonQuery(query);
                }
            }
        } catch (Exception exception) {
            // The first failure ends the loop. Rows inserted before it are not removed by this
            // method, so false can mean a partial insert.
            flag = false;
            AppLogger.logException("addNewExistingCustomerInSequence", exception, RouteCustomerDao.class.getSimpleName(), true);
        }
        return flag;
    }

    /**
     * Returns the route's customers for one week and day, with customer info, competitor,
     * hierarchy, survey and last-sale columns joined in, or null after a logged failure; the
     * caller owns and must close the cursor. whereClause is appended verbatim after the generated
     * filter, so it must be empty or begin with a connector such as AND. The exception is the
     * pre-sold branch with rowLimit 1, where no WHERE is generated and the caller's text follows
     * the join directly.
     */
    public final Cursor getCustomerListCursor(int sequenceWeek, int sequenceDay, PanelHolder panelHolder, String whereClause) {

        Cursor cursor = null;
        String preSoldOrderFieldName;
        String innerJoinClause = "";
        String tempQuery;
        String orderBy = "";

        LinkedHashMap<String, String> queryToken = new LinkedHashMap<>();
        try {
            String strBeat = "";
            // The beat filter applies only when beatMode is exactly 1 and a beat is set; a beatId
            // of 0 lists every beat for the day.
            if (RouteSettings.beatMode == 1 && RouteRepository.beatId != 0) {
                strBeat = " AND A.BeatID = " + RouteRepository.beatId;
            }

            // pre-sold route
            if (RouteRepository.routeType == 6) {

                // With rowLimit 1, the inner join keeps only customers that have an order-control
                // row, and this branch adds no week, day or beat filter. Rows sort by the
                // order-control sequence, falling back to the route sequence when that is null.
                if (AppSettings.rowLimit == 1) {
                    innerJoinClause = " INNER JOIN RtCstOrderControl AS OC ON OC.CustomerID = B.CustomerID ";
                    orderBy = " COALESCE(OC.SequenceNumber, A.SequenceNumber) ";
                } else {
                    // Otherwise every route customer for the day is kept, joined to order-control
                    // rows only where Status is 0, and sorted by that Status before the route
                    // sequence.
                    innerJoinClause = " LEFT OUTER JOIN RtCstOrderControl AS OC ON OC.CustomerID = B.CustomerID AND OC"
                            + ".Status = 0 " + " WHERE A.SequenceWeek = " + sequenceWeek + " AND A.SequenceDay = "
                            + sequenceDay + strBeat;
                    orderBy = " OC.Status DESC, A.SequenceNumber ";
                }
                // Collapses a customer's order-control statuses into one value: if the smallest
                // Status is above 2 the result is 1 (statuses 3 and 5 give 1), otherwise the
                // grouped Status is used, and a customer with no order-control row gets -1.
                preSoldOrderFieldName = "COALESCE((SELECT CASE WHEN MIN(Status) > 2 THEN 1 "
                        + " ELSE Status END FROM RtCstOrderControl WHERE CustomerID = B.CustomerID "
                        + "GROUP BY CustomerID), -1) AS " + " PreSoldOrder";
            } else {
                // Routes that are not pre-sold filter on week, day and optional beat, report
                // PreSoldOrder as -1 for every row and keep plain route order.
                innerJoinClause = " WHERE A.SequenceWeek = " + sequenceWeek + " AND A.SequenceDay = " + sequenceDay
                        + strBeat;
                preSoldOrderFieldName = " -1 AS PreSoldOrder";
                orderBy = " A.SequenceNumber ";
            }

            // SurveyStatus is 0 when the customer has any HstSurveyResponse row and 1 otherwise,
            // because a matched non-zero CustomerID counts as true in the CASE. CustomerNameA
            // falls back to CustomerName when it is empty or null. TotalOSValue, OrderValue,
            // IsChecked and similar columns are constants here and only fill the row shape. After
            // the chosen sequence order, rows are finally ordered by customer name.
            tempQuery = "SELECT DISTINCT A.SequenceNumber AS SequenceNumber, CASE WHEN COALESCE(SurveyResponse.CustomerID,0) THEN 0 ELSE 1 END AS SurveyStatus, A.ServiceStatus AS ServiceStatus, "
                    + "B.CustomerID AS CustomerID, B.CustomerCode AS CustomerCode, B.BillToCustomer AS BillToCustomer, B.CustomerName AS CustomerName,  "
                    + "B.CategoryCode1 AS CategoryCode1, B.CategoryCode2 AS CategoryCode2, "
                    + "B.CategoryCode3 AS CategoryCode3, B.CategoryCode4 AS CategoryCode4, "
                    + "B.CategoryCode5 AS CategoryCode5, B.CategoryCode6 AS CategoryCode6, "
                    + "B.CategoryCode7 AS CategoryCode7, B.CategoryCode8 AS CategoryCode8,  "
                    + "B.CategoryCode9 AS CategoryCode9, B.CategoryCode10 AS CategoryCode10, "
                    + "B.HierarchyID1 AS HierarchyID1, B.HierarchyID2 AS HierarchyID2,  "
                    +

                    "CASE WHEN (B.CustomerNameA = '' OR B.CustomerNameA IS NULL) THEN B.CustomerName ELSE COALESCE(B.CustomerNameA, B.CustomerName) END AS CustomerNameA,  "
                    + "COALESCE(B.Address1,'') AS Address1, COALESCE(B.Address2,'') AS Address2, "
                    + "COALESCE(B.Address3,'') AS Address3, COALESCE(B.Address4,'') AS Address4, "
                    + "COALESCE(B.City,'') AS City, COALESCE(B.State,'') AS State, B.SalesMode, COALESCE(B.Zip,'') AS Zip, "
                    + "COALESCE(B.Phone,'') AS Phone, COALESCE(B.Fax,'') AS Fax, COALESCE(B.Email,'') AS Email, COALESCE(B.ContactPerson,'') AS ContactPerson, "
                    + "COALESCE(B.GeoCodeX, 0) AS GeoCodeX, " + "COALESCE(B.GeoCodeY, 0) AS GeoCodeY, "
                    + "B.CustomerStatus AS CustomerStatus, '' AS CategoryCode, '' AS Notes, "
                    + "0 AS NoOfTills, CAST(0 AS FLOAT) AS TotalOSBills, "
                    + "CAST(0 AS FLOAT) AS TotalOSValue, CAST(0 AS FLOAT) AS OrderValue, "
                    + "CAST(0 AS DATETIME) AS OldestDate, "
                    + "CAST(0 AS FLOAT) AS IsChecked," + "B.HierarchyCode AS HierarchyCode, "
                    + "COALESCE(C.LastInvoiceDate, '') AS LastInvoiceDate,"
                    + " COALESCE(D.ProductSectorCode1, '') AS ProductSectorCode1,"
                    + "COALESCE(D.ProductSectorCode2, '') AS ProductSectorCode2, "
                    + "COALESCE(D.ProductSectorCode3, '') AS ProductSectorCode3,"
                    + "COALESCE(E.CompetitorID1, '') AS CompetitorID1,"
                    + " COALESCE(E.CompetitorID2, '') AS CompetitorID2,"
                    + "COALESCE(E.CompetitorID3, '') AS CompetitorID3, COALESCE(F.Description, '') AS AreaType,"
                    + "COALESCE(D.Citadel, '') AS Citadel, COALESCE(E.CompetitorID4, '') AS CompetitorID4,"
                    + "COALESCE(E.CompetitorID5, '') AS CompetitorID5,"
                    + " PSS.DisplayIndicator AS DisplayIndicator, "
                    + " C.LastInvoiceAmount AS LastInvoiceAmount, "
                    + "C.LastReceiptDate AS LastReceiptDate, "
                    + "C.LastReceiptAmount AS LastReceiptAmount, "
                    + "C.LastVisitDate AS LastVisitDate, "
                    + "C.AverageSales AS AverageSales, "
                    + "C.MTDSales AS MTDSales, "
                    + " C.PerfectStatus AS PerfectStatus, "
                    + "C.PointsAccumulated AS PointsAccumulated, "
                    + "C.PointsExpiryDate AS PointsExpiryDate,"
                    + " C.SchemeCode AS SchemeCode,"
                    + " D.ICPerfectStore AS ICPerfectStore,"
                    + "D.PerfectStoreEnrollEligible AS PerfectStoreEnrollEligible, D.PerfectStoreEnrollStatus AS PerfectStoreEnrollStatus,  "
                    + "D.SPWEnrollEligible AS SPWEnrollEligible, D.SPWEnrollStatus AS SPWEnrollStatus, "
                    + "D.CategoryCode1 AS InfoCategoryCode1, D.CategoryCode2 AS InfoCategoryCode2, D.CategoryCode3 AS InfoCategoryCode3, "
                    + "D.CategoryCode4 AS InfoCategoryCode4, D.CategoryCode5 AS InfoCategoryCode5,  "
                    + "D.CategoryCode6 AS InfoCategoryCode6, D.CategoryCode7 AS InfoCategoryCode7, "
                    + "D.CategoryCode8 AS InfoCategoryCode8, D.CategoryCode9 AS InfoCategoryCode9, "
                    + "D.ScanAllCabinetFlag AS ScanAllCabinetFlag, D.ScanWaiveFlag AS ScanWaiveFlag, D.AssetOwnershipStatus AS AssetOwnershipStatus, D.BusinessType AS BusinessType, D.StateID AS StateID, "
                    + "D.TINNumber AS TINNumber,"
                    + "D.IsTeleSalesOutlet AS IsTeleSalesOutlet, COALESCE(BT.ShowIcon,0) AS ShowIcon, "
                    + "B.EANNumber AS EANNumber,"
                    + "COALESCE(RC.CustomerID, 0) As RetailerCustomerID, CH.Hierarchy_Name AS Hierarchy_Name, CH.Hierarchy_NameA AS Hierarchy_NameA, ?PreSoldOrder, "
                    + "COALESCE(D.PANCardNumber,'') AS PANCardNumber, "
                    + "COALESCE(D.GSTNumber,'') AS GSTNumber, COALESCE(D.IsOutletVerified, -1) AS IsOutletVerified, "
                    + "COALESCE(D.DisablePromotionCalculation, -1) AS DisablePromotionCalculation,  SH.DocumentDate AS HistoryDocumentDate, B.LocationID AS LocationID "
                    + " FROM RtRouteSequence AS A " + " INNER JOIN RtCustomer AS B ON A.CustomerID = B.CustomerID "
                    + " LEFT OUTER JOIN xdCustomerHierarchy AS CH ON B.HierarchyCode LIKE CH.Parent_Hierarchy ||'%'"
                    + " AND Hierarchy_Level = " + "?Hierarchy_Level"
                    + " LEFT OUTER JOIN RptCustomerInformation AS C ON A.CustomerID = C.CustomerID" + " AND C"
                    + ".DivisionID = (SELECT DivisionID FROM RtDivisions LIMIT 1) "
                    + " LEFT OUTER JOIN RtPerfectStoreStatus AS PSS ON A.CustomerID = PSS.CustomerID"
                    + " LEFT OUTER JOIN RtCustomerInfo AS D ON A.CustomerID = D.CustomerID"
                    + " LEFT OUTER JOIN RtCompetitorMapping AS E ON A.CustomerID = E.CustomerID AND E.DivisionID " +
                    " = (SELECT DivisionID FROM RtDivisions LIMIT 1)" + " LEFT OUTER JOIN RtListSelection AS F ON F"
                    + ".ListIDCode = D.AreaType " + " LEFT OUTER JOIN xoRetailerInfo AS RC " + " ON B.CustomerID = RC"
                    + ".CustomerID " + " LEFT OUTER JOIN (SELECT CustomerID FROM HstSurveyResponse GROUP BY CustomerID)" +
                    " AS SurveyResponse ON SurveyResponse.CustomerID = A.CustomerID " + " LEFT OUTER JOIN RtBusinessTypeInfo AS BT ON D.BusinessType = BT.BusinessType "
                    + " LEFT OUTER JOIN (SELECT MAX(DocumentDate), * FROM xdSalesHeader GROUP BY CustomerID) AS SH ON SH.CustomerID = B.CustomerID "
                    + " ?WhereClause" + " ORDER BY ?OrderBy, B.CustomerName";


            queryToken.put("\\?WhereClause", innerJoinClause + whereClause);
            queryToken.put("\\?PreSoldOrder", preSoldOrderFieldName);
            // The hierarchy join matches rows whose Parent_Hierarchy is a prefix of the customer's
            // HierarchyCode at this configured level, so a customer can match more than one
            // hierarchy row; DISTINCT drops only rows that are exact duplicates.
            queryToken.put("\\?Hierarchy_Level", String.valueOf(AppSettings.hierarchyLevel));
            queryToken.put("\\?OrderBy", orderBy);
            queryToken.put("\\?Table", AppSettings.surveyTableFlag == 1 ? "xdSurveyResponse" : "RtSurveyResponse");

            // A rowCount of 0 still appends LIMIT 0 and returns no rows, while a null holder or a
            // negative count leaves the list unbounded. LIMIT is appended to the text after ORDER
            // BY, which is where SQL expects it.
            if (panelHolder != null && panelHolder.rowCount >= 0) {
                tempQuery += (" LIMIT " + panelHolder.rowCount);
            }
            cursor = database.getXsdDbAdapter().getRecordsWithParams(tempQuery, queryToken);
        } catch (Exception e) {
            AppLogger.logException("customerListCursor", e, RouteCustomerDao.class.getSimpleName(), true);
        } finally {
            queryToken.clear();
        }
        return cursor;
    }

    /**
     * This method is used to get the newly added customers in sequence from the customer add/change details.
     *
     * @return Cursor
     */
    public final Cursor getNewCustomerInSequence() {
        String query;
        Cursor cursor = null;
        LinkedHashMap<String, String> queryToken = new LinkedHashMap<String, String>();
        try {
            queryToken.put("\\?RouteKey", RouteRepository.routeKey + "");
            // Reads customers added on this route from the add/change detail table, with TypeCode
            // 1 only, and shapes them like the route list. SequenceNumber -2 and ServiceStatus 3
            // mark these rows, CstID serves as CustomerID, and columns with no source here, such
            // as CategoryCode6 to 10 and the hierarchy ids, are filled with 0 or NULL. The survey
            // and last-sale joins match on A.CustomerID, not CstID.
            query = "SELECT -2 AS SequenceNumber, CASE WHEN COALESCE(SurveyResponse.CustomerID,0) THEN 0 ELSE 1 END AS SurveyStatus, 3 AS ServiceStatus, A.LocationID AS LocationID, A.CstID AS CustomerID, A.CustomerCode AS CustomerCode, "
                    + "NULL AS BillToCustomer, A.CustomerName AS CustomerName, COALESCE(A.CategoryCode1,0) AS CategoryCode1, "
                    + "COALESCE(A.CategoryCode2,0) AS CategoryCode2, A.PANCardNumber, A.GSTNumber, COALESCE(A.CategoryCode3,0) AS CategoryCode3,  COALESCE(A.CategoryCode4,0) AS " +
                    "CategoryCode4,"
                    + "COALESCE(A.CategoryCode5,0) AS CategoryCode5, 0 AS CategoryCode6, 0 AS CategoryCode7, 0 AS CategoryCode8,  "
                    + "0 AS CategoryCode9, 0 AS CategoryCode10, 0 AS HierarchyID1, 0 AS HierarchyID2, A.CustomerName AS CustomerNameA, "
                    + "COALESCE(A.Address1,'') AS Address1, COALESCE(A.Address2,'') AS Address2, "
                    + "COALESCE(A.Address3,'') AS Address3, COALESCE(A.Address4,'') AS Address4,"
                    + "COALESCE(A.City,'') AS City, COALESCE(A.State,'') AS State, "
                    + "0 AS SalesMode, COALESCE(A.Zip,'') AS Zip, "
                    + "COALESCE(A.Phone,'') AS Phone, COALESCE(A.Fax,'') AS Fax, "
                    + "COALESCE(A.Email,'') AS Email, COALESCE(A.ContactPerson,'') AS ContactPerson, "
                    + "COALESCE(A.GeoCodeX, 0) AS GeoCodeX, COALESCE(A.GeoCodeY, 0) AS GeoCodeY, A.CustomerStatus AS CustomerStatus, "
                    + "'' AS CategoryCode, COALESCE(A.Notes,'') AS Notes, COALESCE(A.NoOfTills,0) AS NoOfTills, "
                    + "CAST(0 AS FLOAT) AS TotalOSBills, CAST(0 AS FLOAT) AS TotalOSValue, "
                    + "CAST(0 AS FLOAT) AS OrderValue, CAST(0 AS DATETIME) AS OldestDate, "
                    + "CAST(0 AS FLOAT) AS IsChecked, '' AS HierarchyCode , "
                    + "COALESCE(A.IDNumber,'') AS OwnerId, COALESCE(A.HierarchyCode,'') AS OutletSubType, COALESCE(A.DateOfBirth,'') AS DateOfBirth, "
                    + "COALESCE(A.ApplyConditionalDiscount,'') AS ApplyConditionalDiscount, COALESCE(A.AreaType,'') AS AreaType, A.CstID AS CstID, NULL AS EANNumber, "
                    + "A.OutletPhotoURL AS OutletPhotoURL, A.OutletDocumentURL AS OutletDocumentURL , -1 AS IsOutletVerified, -1 AS DisablePromotionCalculation,  SH.DocumentDate AS " +
                    "HistoryDocumentDate "
                    + " FROM RtCstAddChgDetail AS A " + " LEFT OUTER JOIN (SELECT CustomerID FROM HstSurveyResponse GROUP BY CustomerID) AS SurveyResponse ON SurveyResponse.CustomerID = A.CustomerID "
                    + " LEFT OUTER JOIN (SELECT MAX(DocumentDate), * FROM xdSalesHeader GROUP BY CustomerID) AS SH ON SH.CustomerID = A.CustomerID "
                    + " WHERE A.TypeCode = 1 AND A.RouteKey = ?RouteKey ";
            // Returns null after a logged failure; otherwise the caller must close the cursor.
            cursor = database.getXsdDbAdapter().getRecordsWithParams(query, queryToken);
        } catch (Exception e) {
            AppLogger.logException("getNewCustomerInSequence", e, RouteCustomerDao.class.getSimpleName(), true);
        }
        return cursor;
    }

    /**
     * This method is used to get existing customers from Customer master other than beat customers.
     *
     * @param customerFilter Filter Condition for SQL.
     * @return Cursor
     */
    public final Cursor getExistingCustomer(String customerFilter, int weekCode, int dayCode) {
        Cursor cursor = null;
        String query;
        final LinkedHashMap<String, String> queryToken = new LinkedHashMap<String, String>();

        try {
            // Excludes customers already sequenced on this week and day. When beatMode is 1 the
            // exclusion is narrowed to the current beat, so a customer sequenced on the same day
            // under another beat can still be offered.
            String strWhereClause = " SequenceWeek = " + weekCode + " AND SequenceDay = " + dayCode;
            if (RouteSettings.beatMode == 1) {
                strWhereClause = " BeatID = " + RouteRepository.beatId + " AND SequenceWeek = " + weekCode
                        + " AND SequenceDay = " + dayCode;
            }

            queryToken.put("\\?WhereClause", strWhereClause);
            // customerFilter is appended raw after the NOT IN condition, so it must be empty or
            // begin with a connector such as AND.
            queryToken.put("\\?FilterCondition", customerFilter);
            queryToken.put("\\?Hierarchy_Level", String.valueOf(AppSettings.hierarchyLevel));

            // Every row gets SequenceNumber -1 and ServiceStatus 0, which sets these customers
            // apart from route rows and from the -2 rows of newly added customers. CustomerNameA
            // falls back to CustomerName only when it is null, not when it is empty.
            query = "SELECT -1 AS SequenceNumber, 0 AS ServiceStatus, B.CustomerID AS CustomerID, "
                    + "B.CustomerCode AS CustomerCode, B.BillToCustomer AS BillToCustomer, B.CustomerName AS CustomerName, "
                    + "B.CategoryCode1 AS CategoryCode1, B.CategoryCode2 AS CategoryCode2, B.CategoryCode3 AS CategoryCode3,  "
                    + "B.CategoryCode4 AS CategoryCode4, B.CategoryCode5 AS CategoryCode5, B.CategoryCode6 AS CategoryCode6, B.CategoryCode7 AS CategoryCode7, "
                    + "B.CategoryCode8 AS CategoryCode8,  "
                    + "B.CategoryCode9 AS CategoryCode9,  "
                    + "B.HierarchyID1 AS HierarchyID1, B.HierarchyID2 AS HierarchyID2, B.EANNumber AS EANNumber, "
                    + "COALESCE(B.CustomerNameA,B.CustomerName) AS CustomerNameA, "
                    + "COALESCE(B.Address1,'') AS Address1, COALESCE(B.Address2,'') AS Address2, "
                    + "COALESCE(B.Address3,'') AS Address3, COALESCE(B.City,'') AS City,"
                    + " COALESCE(B.State,'') AS State, B.SalesMode AS SalesMode, "
                    + "COALESCE(B.Zip,'') AS Zip,  COALESCE(B.Phone,'') AS Phone, "
                    + "COALESCE(B.Fax,'') AS Fax, COALESCE(B.Email,'') AS Email, "
                    + "COALESCE(B.ContactPerson,'') AS ContactPerson, "
                    + "COALESCE(B.GeoCodeX, 0) AS GeoCodeX, COALESCE(B.GeoCodeY, 0) AS GeoCodeY, B.CustomerStatus, "
                    + "0 AS CategoryCode, '' AS Notes, 0 AS NoOfTills,  "
                    + "CAST(0 AS FLOAT) AS TotalOSBills, CAST(0 AS FLOAT) AS TotalOSValue, CAST(0 AS FLOAT) AS OrderValue, CAST(0 AS DATETIME) AS OldestDate,  "
                    + "CAST(0 AS FLOAT) AS IsChecked,B.HierarchyCode AS HierarchyCode, "
                    + "D.BusinessType AS BusinessType, D.StateID AS StateID, COALESCE(C.LastInvoiceDate, '') AS LastInvoiceDate, "
                    + "COALESCE(RC.CustomerID, 0) As RetailerCustomerID, CH.Hierarchy_Name AS Hierarchy_Name, CH.Hierarchy_NameA AS Hierarchy_NameA, "
                    + "COALESCE(D.PANCardNumber,'') AS PANCardNumber, "
                    + "COALESCE(D.GSTNumber,'') AS GSTNumber, COALESCE(D.IsOutletVerified, -1) AS IsOutletVerified, "
                    + "COALESCE(D.DisablePromotionCalculation, -1) AS DisablePromotionCalculation,  SH.DocumentDate AS HistoryDocumentDate, D.ICPerfectStore AS ICPerfectStore "
                    + " FROM RtCustomer AS B "
                    + " LEFT OUTER JOIN xdCustomerHierarchy AS CH ON B.HierarchyCode LIKE CH.Parent_Hierarchy||'%' AND Hierarchy_Level = ?Hierarchy_Level"
                    + " LEFT OUTER JOIN RtCustomerInfo AS D ON D.CustomerID = B.CustomerID"
                    + " LEFT OUTER JOIN RptCustomerInformation AS C ON C.CustomerID = B.CustomerID "
                    + " LEFT OUTER JOIN xoRetailerInfo AS RC "
                    + " ON B.CustomerID = RC.CustomerID "
                    + " LEFT OUTER JOIN (SELECT MAX(DocumentDate), * FROM xdSalesHeader GROUP BY CustomerID) AS SH ON SH.CustomerID = B.CustomerID "
                    + " WHERE B.CustomerID NOT IN ( SELECT DISTINCT CustomerID FROM RtRouteSequence WHERE ?WhereClause ) "
                    + " ?FilterCondition";
            cursor = database.getXsdDbAdapter().getRecordsWithParams(query, queryToken);
        } catch (Exception e) {
            AppLogger.logException("getExistingCustomer", e, RouteCustomerDao.class.getSimpleName(), true);
        }
        return cursor;
    }

    /**
     * This method is used to get the Order Value for an order.
     *
     * @param dsdNumber DSD number of the order
     * @return total debit sales of the order, or "0" if none
     */
    public final String getOrderValue(String dsdNumber) {
        String query = null;
        LinkedHashMap<String, String> queryTokens = new LinkedHashMap<>();
        String orderValue = "0";
        final SyncState database = this.database;
        try {
            queryTokens.put("\\?RouteKey", RouteRepository.routeKey + "");
            // Single quotes are doubled because the value sits inside the quoted DSDNumber
            // literal; for example, O'12 becomes O''12.
            queryTokens.put("\\?DSDNumber", dsdNumber != null ? dsdNumber.replace("'", "''") : null);

            query = "SELECT SUM(TotalDebitSales) AS TotalDebitSales FROM RtCstTrnHeader WHERE TransactionType NOT IN (4, 6) AND VoidIndicator = 0 AND RouteKey = ?RouteKey  AND DSDNumber='?DSDNumber'";

            // Tokens are substituted into the text here rather than by the adapter's query call,
            // because the result is run as a scalar query.
            query = database.getXsdDbAdapter().replaceTokens(query, queryTokens);

            // If substitution yields null or an empty string, no query runs and the default "0"
            // stays.
            if (query != null && !query.equals("")) {
                orderValue = database.getXsdDbAdapter().executeScalarString(query);
            }
        } catch (Exception e) {
            AppLogger.logException("getOrderValue", e, RouteCustomerDao.class.getSimpleName(), true);
        } finally {
            queryTokens.clear();
        }
        // A null scalar result is reported as "0", so callers always get a string, whether a sum
        // was found or the query failed.
        return (orderValue != null ? orderValue : "0");
    }

    /**
     * This method is used to get the outlet type for the given parent hierarchy.
     *
     * @param customerCode    Customer Code
     * @param isCustomerCode  is Customer Code
     * @return String
     */
    public final String getOutletType(String customerCode, boolean isCustomerCode) {
        Cursor cursor = null;
        String outletSubType = "";
        String query;
        LinkedHashMap<String, String> queryTokens = new LinkedHashMap<>();
        try {
            queryTokens.put("\\?Parent_Hierarchy", customerCode);

            // The flag picks which of the two stored hierarchy queries receives customerCode as
            // ?Parent_Hierarchy.
            if (isCustomerCode) {
                query = SalesQueries.parentHierarchyQuery;
            } else {
                query = SalesQueries.parentHierarchyCodeQuery;
            }
            cursor = database.getXsdDbAdapter().getRecordsWithParams(query, queryTokens);

            // Only the first column of the first row is used; no row, a null cursor or a failed
            // query leaves the empty string.
            if (cursor != null && cursor.moveToFirst()) {
                outletSubType = cursor.getString(0);
            }
        } catch (Exception e) {
            AppLogger.logException("getOutletType", e, RouteCustomerDao.class.getSimpleName(), true);
        } finally {
            // Unlike the cursor-returning methods, this method owns its cursor and closes it on
            // every path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return outletSubType;
    }
}
