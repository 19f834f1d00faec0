/*
 * Reads and writes a customer's stock count for the current route and visit in the local database.
 * updateCustomerInventory copies every RtHeldStock row into maps keyed by item number. It then
 * clears the visit's unsent RtCustomerInventory rows with deleteUnsentInventory and inserts the
 * maps again through saveCustomerInventory. checkMandatoryItems and queryCustomerInventoryItems
 * build the same family of six product queries. Each query is chosen by whether a visit key is
 * given and by RouteSettings.param327, and joins held stock, history, UOM, norm and hierarchy
 * tables. hasVisitInventory and isStockTakeAvailable answer yes/no questions with COUNT queries,
 * and the write paths read the static route and visit keys at call time.
 */
package app.sales;

import android.content.Context;
import android.database.Cursor;

import app.db2.DbCommon;
import app.errors.ErrorReporter;
import app.logging.AppLogger;
import app.promotion.RouteRepository;
import app.util.CommonUtils;
import app.util.SyncState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Final class whose only instance state is the two final fields below. Every method works through
 * database.getXsdDbAdapter() and reads static keys and flags held in other classes, such as
 * RouteRepository, CustomerVisitDb, CustomerRepository, RouteSettings and AppConfig. Results
 * therefore depend on those values at the moment of the call, not on anything stored in the
 * manager.
 */
public final class CustomerInventoryManager {

    /**
     * Static, so a single value is shared by every instance and by any code that names the class.
     */
    public static boolean inventoryUpdated;

    /**
     * Kept for updateCustomerInventory, which passes it to its logging calls and on to
     * deleteUnsentInventory and saveCustomerInventory. The other public methods either take their
     * own Context argument or log by class name.
     */
    public final Context context;

    /**
     * The SyncState singleton captured at construction. Every query in this class goes through its
     * getXsdDbAdapter(), except the RtHeldStock purge in updateCustomerInventory, which calls
     * SyncState.getInstance() again.
     */
    public final SyncState database;


    /**
     * Stores the context and fetches SyncState.getInstance() once, so a manager keeps the same
     * database handle for its whole lifetime.
     */
    public CustomerInventoryManager(Context context) {
        this.context = context;
        this.database = SyncState.getInstance();
    }

    /**
     * Inserts one RtCustomerInventory row per map entry and returns true only when every insert
     * ran without an exception. An empty map inserts nothing and returns true. Route and visit
     * keys come from RouteRepository.routeKey and CustomerVisitDb.visitKey at call time, not from
     * the map. No transaction is opened here, so if the fifth of ten items fails, the first four
     * rows stay inserted while the result is false. HashMap key order is unspecified, so rows go
     * in in no particular item order.
     */
    public final boolean saveCustomerInventory(Context context, HashMap<Integer, HashMap<String, String>> customerInventoryItems) {
        LinkedHashMap<Object, Object> customerInventoryParams = new LinkedHashMap<>();
        // Starts true so that an empty map, which skips the loop, reports success; only the catch
        // below ever sets it to false.
        boolean result = true;
        try {

            // Each key becomes the ItemNumber column. Its value map supplies the remaining columns
            // through exact column-name keys such as "QtyLoc1Case", the same names
            // updateCustomerInventory uses when it fills the map.
            for (Integer itemNumber : customerInventoryItems.keySet()) {
                HashMap<String, String> customerInventoryItem = customerInventoryItems.get(itemNumber);

                // The column list and the values list each hold 21 entries in the same order. That
                // order is RouteKey, VisitKey, ItemNumber, four location counts, OldestCode,
                // ExchangeQty, Available, four display quantities, DisplayTotalQty, ExpiryDate,
                // four alternate-UOM counts and ProductHierarchyCode. Adding or moving a column
                // means changing both lists in step. The first sixteen map values go straight to
                // CommonUtils.toSqlString, while the last five call toString() first. A missing
                // key among those five therefore throws NullPointerException, and the catch turns
                // it into a false result.
                String insertStatement = "INSERT INTO RtCustomerInventory " +
                        "(RouteKey,VisitKey,ItemNumber,QtyLoc1Case,QtyLoc2Case,QtyLoc3Case,ShelfStockCase,OldestCode,ExchangeQty,Available, " +
                        "DisplayItemQuantity1, DisplayItemQuantity2, DisplayItemQuantity3, DisplayItemQuantity4, DisplayTotalQty, ExpiryDate," +
                        "QtyLoc1AltUOM,QtyLoc2AltUOM,QtyLoc3AltUOM,QtyShelfAltUOM,ProductHierarchyCode) " +
                        "VALUES " +
                        "(" +
                        CommonUtils.toSqlString(Integer.toString(RouteRepository.routeKey)) +
                        "," +
                        CommonUtils.toSqlString(Integer.toString(CustomerVisitDb.visitKey)) +
                        "," +
                        CommonUtils.toSqlString(Integer.toString(itemNumber)) +
                        "," +
                        CommonUtils.toSqlString(customerInventoryItem.get("QtyLoc1Case")) +
                        "," +
                        CommonUtils.toSqlString(customerInventoryItem.get("QtyLoc2Case")) +
                        "," +
                        CommonUtils.toSqlString(customerInventoryItem.get("QtyLoc3Case")) +
                        "," +
                        CommonUtils.toSqlString(customerInventoryItem.get("ShelfStockCase")) +
                        "," +
                        CommonUtils.toSqlString(customerInventoryItem.get("OldestCode")) +
                        "," +
                        CommonUtils.toSqlString(customerInventoryItem.get("ExchangeQty")) +
                        "," +
                        CommonUtils.toSqlString(customerInventoryItem.get("Available")) +
                        "," +
                        CommonUtils.toSqlString(customerInventoryItem.get("DisplayItemQuantity1")) +
                        "," +
                        CommonUtils.toSqlString(customerInventoryItem.get("DisplayItemQuantity2")) +
                        "," +
                        CommonUtils.toSqlString(customerInventoryItem.get("DisplayItemQuantity3")) +
                        "," +
                        CommonUtils.toSqlString(customerInventoryItem.get("DisplayItemQuantity4")) +
                        "," +
                        CommonUtils.toSqlString(customerInventoryItem.get("DisplayTotalQty")) +
                        "," +
                        CommonUtils.toSqlString(customerInventoryItem.get("ExpiryDate")) +
                        "," +
                        CommonUtils.toSqlString((customerInventoryItem.get("QtyLoc1AltUOM")).toString()) +
                        "," +
                        CommonUtils.toSqlString((customerInventoryItem.get("QtyLoc2AltUOM")).toString()) +
                        "," +
                        CommonUtils.toSqlString((customerInventoryItem.get("QtyLoc3AltUOM")).toString()) +
                        "," +
                        CommonUtils.toSqlString((customerInventoryItem.get("QtyShelfAltUOM")).toString()) +
                        "," +
                        CommonUtils.toSqlString((customerInventoryItem.get("ProductHierarchyCode")).toString()) +
                        ")";

                // One statement per item. A failure here jumps straight out of the loop, so later
                // items in the map are never attempted.
                database.getXsdDbAdapter().executeNonQuery(insertStatement);
                customerInventoryParams.clear();
            }

        } catch (Exception e) {
            // Any exception, whether from building the SQL or from running it, makes the whole
            // call report false even when earlier inserts in the loop succeeded.
            result = false;
            // Logged with the tag addOrUpdateCustomerInventory and the caller's context class
            // name, so search logs for that tag rather than for this method's name.
            AppLogger.logException("addOrUpdateCustomerInventory", e, (context).getClass().getSimpleName(), true);
        } finally {

            customerInventoryParams.clear();
        }

        return result;
    }

    /**
     * Returns true when a mandatory product passes the held-stock checks below, and false when
     * none does or when anything throws. Mandatory means ItemTypeCode 1 with a disInvCheckFlag of
     * 2. It builds the same product query that queryCustomerInventoryItems uses for the given
     * visit and appends the mandatory filter. With param326 == 0 it decides by row count.
     * Otherwise it groups rows per product hierarchy and tests each group's summed held-stock
     * quantity and availability. inventoryCustomerId fills the ?CustomerId token, while the
     * norm-table join uses CustomerRepository's static fields instead.
     */
    public final boolean checkMandatoryItems(int visitKey, int inventoryCustomerId) {
        // Declared outside the try so the finally block can close it on whichever path the method
        // leaves by, including the early returns.
        Cursor customerInventoryItems = null;
        LinkedHashMap<Object, Object> customerInventoryParams = new LinkedHashMap<>();
        // Keys are regex-style patterns, where "\\?" is an escaped question mark, that match the
        // ?CustomerId, ?LoadRouteBookByCustomer and similar tokens written in the SQL below.
        // Values are the text meant for each token. ?CustomerId is
        // String.valueOf(inventoryCustomerId), so customer 1042 gives 1042. It appears in the
        // RtHeldStock, HstCustomerInventory and RtRouteBook join conditions.
        customerInventoryParams.put("\\?CustomerId", String.valueOf(inventoryCustomerId));
        customerInventoryParams.put("\\?CustomerHierarchy", CommonUtils.toSqlString(CustomerRepository.hierarchyCode));
        // Chooses how RtProductNormDetails rows match the customer. With the hierarchy setting at
        // 1, PND.CustomerHierarchyCode must be non-empty and equal
        // CustomerRepository.hierarchyCode. Otherwise PND.CustomerID must equal
        // CustomerRepository.customerId. Both options read static repository values, not
        // inventoryCustomerId, so the norm columns follow the customer loaded there even when a
        // different id is passed in.
        customerInventoryParams.put("\\?LoadRouteBookByCustomer", ((AppConfig.loadRouteBookByCustomerHierarchy == 1) ? " PND.CustomerHierarchyCode <> ''" + " AND PND.CustomerHierarchyCode = " + CommonUtils.toSqlString(CustomerRepository.hierarchyCode) : " PND.CustomerID = " + CustomerRepository.customerId));
        // Second half of the PND join condition. With the product setting at 1, a norm row applies
        // to every product whose non-empty HierarchyCode equals PND.ProductHierarchyCode, so one
        // norm row can attach to many products. Otherwise the norm row must name the product's
        // exact ItemNumber.
        customerInventoryParams.put("\\?LoadRouteBookByProduct", ((AppConfig.loadRouteBookByProductHierarchy == 1) ? " PND.ProductHierarchyCode = P.HierarchyCode AND P.HierarchyCode <> '' " : "PND.ItemNumber = P.ItemNumber"));

        // Everything from query building to the group test runs inside one try. Any failure lands
        // in the single catch and the method ends with false.
        try {
            // Stays null when param327 is not 0, 1 or 2, because no branch below assigns it for
            // other values.
            String query = null;

            // A visitKey of 0 selects the three queries with no RtCustomerInventory (B) join.
            // Counts then come only from HstCustomerInventory history and held stock. The
            // visit-only columns are constants: OldestCode '', ExchangeQty 0, TransmitIndicator 0,
            // StockTakeFlag 0 and the four AltUOM counts 0.
            if (visitKey == 0) {


                // param327 picks the product set in both visit branches. A value of 0 keeps
                // products whose StockTake is not 0. A value of 1 adds a RtRouteBook join and
                // keeps products whose route-book InvCheckFlag is not 0 or whose StockTake is 1. A
                // value of 2 keeps every active base-UOM product. All three also require IsActive
                // = 1 and ISBUOM = 1.
                if (RouteSettings.param327 == 0) {

                    // SoOrder is SuggestedOrder minus TargetAchieved, or -1 when no norm row
                    // matched. SortSoOrder is the same, except that an exact 0 becomes -2.
                    // Example: 10 and 4 give 6 and 6, 10 and 10 give 0 and -2, and no PND row
                    // gives -1 and -1. Location counts come from history with 0 for missing rows.
                    // disAvailable is HCI.ItemNumber or -1, and disInvCheckFlag is P.StockTake.
                    // ItemDescriptionA falls back to ItemDescription when it is null or empty.
                    query = database.getXsdDbAdapter().replaceTokensQuoted("SELECT DISTINCT PUD.AverageSales AS AverageSales, PND.SuggestedOrder AS SuggestedOrder, " +
                            "COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, " +
                            "CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 THEN -2 " +
                            "ELSE COALESCE((PND.SuggestedOrder  - PND.TargetAchieved), -1) END AS SortSoOrder, " +
                            "P.ItemNumber AS _id, " +
                            "P.ItemNumber AS ItemNumber, " +
                            "P.ItemCode AS ItemCode, " +
                            "P.ItemDescription AS ItemDescription, " +
                            "P.ItemPrice AS ItemPrice, " +
                            "P.IsBUOM AS IsBUOM, " +
                            "P.Numerator AS Numerator, " +
                            "P.Denominator AS Denominator, " +
                            "P.CategoryCode1 AS CategoryCode1, " +
                            "P.CategoryCode2 AS CategoryCode2, " +
                            "P.CategoryCode3 AS CategoryCode3, " +
                            "P.CategoryCode4 AS CategoryCode4, " +
                            "P.CategoryCode5 AS CategoryCode5, " +
                            "P.CategoryCode6 AS CategoryCode6, " +
                            "P.CategoryCode7 AS CategoryCode7, " +
                            "P.CategoryCode8 AS CategoryCode8, " +
                            " P.CategoryCode9 AS CategoryCode9, " +
                            " P.HierarchyID1 AS HierarchyID1, " +
                            "P.HierarchyID2 AS HierarchyID2, " +
                            "CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA, " +
                            "P.UnitsOfMeasure AS UnitsOfMeasure, " +
                            "COALESCE(P.EANNumber,'') AS EANNumber, " +
                            "COALESCE(P.ItemShelfLife,0) AS ItemShelfLife, " +
                            "P.CodeDateFormat AS CodeDateFormat, " +
                            "COALESCE(HCI.QtyLoc1Case, 0) AS QtyLoc1Case, " +
                            "COALESCE(HCI.QtyLoc2Case, 0) AS QtyLoc2Case, " +
                            " COALESCE(HCI.QtyLoc3Case, 0) AS QtyLoc3Case, " +
                            "COALESCE(HCI.ShelfStockCase, 0) AS ShelfStockCase, " +
                            "'' AS OldestCode, " +
                            "COALESCE(HCI.TotalQuantity,0) AS Qty, " +
                            "CAST(0 AS FLOAT) AS  ExchangeQty, " +
                            "CAST(0 AS FLOAT) AS PriceToConsumer, " +
                            "COALESCE(HCI.ItemNumber, -1) AS disAvailable, " +
                            "P.StockTake AS disInvCheckFlag, " +
                            " P.SequenceNumber AS SequenceNumber , " +
                            "P.HierarchyCode AS HierarchyCode, " +
                            "P.StockTake AS StockTake, " +
                            "P.Volume AS Volume, " +
                            "0 AS TransmitIndicator, " +
                            "0 AS StockTakeFlag, " +
                            " COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                            " COALESCE(HS.ExpiryDate, '') AS ExpiryDate, " +
                            " E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, " +
                            "  " +
                            " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, " +
                            " COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, " +
                            " COALESCE(PUD.UnitsOfMeasure1, '')  AS UnitsOfMeasure1, " +
                            " COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, " +
                            " PUD.Numerator1 AS Numerator1, " +
                            " PUD.Denominator1 AS Denominator1, " +
                            " " +
                            " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, " +
                            " COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, " +
                            " COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, " +
                            " PUD.Numerator2 AS Numerator2, " +
                            " PUD.Denominator2 AS Denominator2, " +
                            " " +
                            " COALESCE(PUD.ItemNumber3, 0)  AS ItemNumber3, " +
                            " COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, " +
                            " COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, " +
                            " PUD.Numerator3 AS Numerator3, " +
                            " PUD.Denominator3 AS Denominator3, " +
                            " " +
                            " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, " +
                            " COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, " +
                            " COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, " +
                            " PUD.Numerator4 AS Numerator4, " +
                            " PUD.Denominator4 AS Denominator4 " +
                            ",COALESCE(HS.DisplayTotalQty, '') AS DisplayTotalQty  , COALESCE(HS.DisplayItemQuantity1, '') AS DisplayItemQuantity1, COALESCE(HS.DisplayItemQuantity2, '') AS DisplayItemQuantity2, COALESCE(HS.DisplayItemQuantity3, '') AS DisplayItemQuantity3, COALESCE(HS.DisplayItemQuantity4, '') AS DisplayItemQuantity4, COALESCE(HS.TotalQuantity, 0.0) AS TotalQuantity, COALESCE(HS.Available, -1) AS StockAvailable " +
                            " ,PND.Norm0 AS Norm0,PND.Norm1 AS Norm1,PND.Norm2 AS Norm2,PND.Norm3 AS Norm3,PND.Norm4 AS Norm4,PND.Norm5 AS Norm5,PND.Norm6 AS Norm6,PND.Norm7 AS Norm7,PND.Norm8 AS Norm8,PND.Norm9 AS Norm9,PND.Norm10 AS Norm10,PND.Norm11 AS Norm11,PND.Norm12 AS Norm12,PND.Norm13 AS Norm13,PND.Norm14 AS Norm14,PND.Norm15 AS Norm15" +
                            ",  0 AS QtyLoc1AltUOM,0 AS QtyLoc2AltUOM,0 AS QtyLoc3AltUOM,0 AS QtyShelfAltUOM,COALESCE(PH.Hierarchy_Name,'') AS Hierarchy_Name,COALESCE(PH.Hierarchy_NameA,'') AS Hierarchy_NameA FROM RtProduct AS P " +
                            " LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                            " LEFT OUTER JOIN RtHeldStock As HS ON HS.ItemNumber = P.ItemNumber AND HS.CustomerID = ?CustomerId " +
                            " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = P.ItemNumber AND (HCI.CustomerID = ?CustomerId ) " +
                            " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                            "  " +
                            " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) " +
                            " LEFT OUTER JOIN xdProductHierarchy PH ON P.HierarchyCode = PH.Parent_Hierarchy " +
                            " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber " +
                            " WHERE (P.StockTake IS NOT 0) AND P.IsActive = 1 AND P.ISBUOM = 1 ", customerInventoryParams);

                } else if (RouteSettings.param327 == 1) {

                    // Same columns as the param327 == 0 query, except that disInvCheckFlag is
                    // RB.InvCheckFlag, then P.StockTake, then 0. The RtRouteBook join matches the
                    // customer's rows either by item number or by the product's HierarchyCode, so
                    // one product can meet several route-book rows. DISTINCT removes only rows
                    // that are identical in every selected column.
                    query = database.getXsdDbAdapter().replaceTokensQuoted("SELECT " +
                            "DISTINCT PUD.AverageSales AS AverageSales," +
                            " PND.SuggestedOrder AS SuggestedOrder, " +
                            "COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, " +
                            "CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 THEN -2 ELSE COALESCE((PND.SuggestedOrder  - PND.TargetAchieved), -1) END AS SortSoOrder, " +
                            "P.ItemNumber AS _id, " +
                            "P.ItemNumber AS ItemNumber, " +
                            "P.ItemCode AS ItemCode, " +
                            "P.ItemDescription AS ItemDescription, " +
                            "P.ItemPrice AS ItemPrice, " +
                            "P.IsBUOM AS IsBUOM, " +
                            "P.Numerator AS Numerator, " +
                            "P.Denominator AS Denominator, " +
                            "P.CategoryCode1 AS CategoryCode1, " +
                            "P.CategoryCode2 AS CategoryCode2, " +
                            " P.CategoryCode3 AS CategoryCode3, " +
                            "P.CategoryCode4 AS CategoryCode4, " +
                            "P.CategoryCode5 AS CategoryCode5, " +
                            "P.CategoryCode6 AS CategoryCode6, " +
                            "P.CategoryCode7 AS CategoryCode7, " +
                            "P.CategoryCode8 AS CategoryCode8, " +
                            " P.CategoryCode9 AS CategoryCode9, " +
                            " P.HierarchyID1 AS HierarchyID1, " +
                            "P.HierarchyID2 AS HierarchyID2, " +
                            " CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA, " +
                            "P.UnitsOfMeasure AS UnitsOfMeasure, " +
                            "COALESCE(P.EANNumber,'') AS EANNumber, " +
                            "COALESCE(P.ItemShelfLife,0) AS ItemShelfLife, " +
                            "P.CodeDateFormat AS CodeDateFormat, " +
                            "COALESCE(HCI.QtyLoc1Case, 0) AS QtyLoc1Case, " +
                            "COALESCE(HCI.QtyLoc2Case, 0) AS QtyLoc2Case, " +
                            " COALESCE(HCI.QtyLoc3Case, 0) AS QtyLoc3Case, " +
                            "COALESCE(HCI.ShelfStockCase, 0) AS ShelfStockCase, " +
                            "'' AS OldestCode, " +
                            "COALESCE(HCI.TotalQuantity,0) AS Qty, " +
                            "CAST(0 AS FLOAT) AS  ExchangeQty, " +
                            "CAST(0 AS FLOAT) AS PriceToConsumer, " +
                            "COALESCE(HCI.ItemNumber, -1) AS disAvailable, " +

                            "COALESCE(RB.InvCheckFlag,COALESCE(P.StockTake,0)) AS disInvCheckFlag, " +

                            "P.SequenceNumber AS SequenceNumber , " +
                            "P.HierarchyCode AS HierarchyCode, " +
                            "P.StockTake AS StockTake, " +
                            "P.Volume AS Volume, " +
                            "0 AS TransmitIndicator, " +
                            "0 AS StockTakeFlag, " +
                            "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                            " COALESCE(HS.ExpiryDate, '') AS ExpiryDate, " +
                            " E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, " +
                            "  " +
                            " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, " +
                            " COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, " +
                            " COALESCE(PUD.UnitsOfMeasure1, '')  AS UnitsOfMeasure1, " +
                            " COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, " +
                            " PUD.Numerator1 AS Numerator1, " +
                            " PUD.Denominator1 AS Denominator1, " +
                            " " +
                            " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, " +
                            " COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, " +
                            " COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, " +
                            " PUD.Numerator2 AS Numerator2, " +
                            " PUD.Denominator2 AS Denominator2, " +

                            "COALESCE(PUD.ItemNumber3, 0)  AS ItemNumber3, " +
                            " COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, " +
                            " COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, " +
                            " PUD.Numerator3 AS Numerator3, " +
                            " PUD.Denominator3 AS Denominator3, " +
                            " " +
                            " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, " +
                            " COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, " +
                            " COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, " +
                            " PUD.Numerator4 AS Numerator4, " +
                            " PUD.Denominator4 AS Denominator4 " +
                            ",COALESCE(HS.DisplayTotalQty, '') AS DisplayTotalQty  , COALESCE(HS.DisplayItemQuantity1, '') AS DisplayItemQuantity1, COALESCE(HS.DisplayItemQuantity2, '') AS DisplayItemQuantity2, COALESCE(HS.DisplayItemQuantity3, '') AS DisplayItemQuantity3, COALESCE(HS.DisplayItemQuantity4, '') AS DisplayItemQuantity4, COALESCE(HS.TotalQuantity, 0.0) AS TotalQuantity, COALESCE(HS.Available, -1) AS StockAvailable " +

                            " ,PND.Norm0 AS Norm0,PND.Norm1 AS Norm1,PND.Norm2 AS Norm2,PND.Norm3 AS Norm3,PND.Norm4 AS Norm4,PND.Norm5 AS Norm5,PND.Norm6 AS Norm6,PND.Norm7 AS Norm7,PND.Norm8 AS Norm8,PND.Norm9 AS Norm9,PND.Norm10 AS Norm10,PND.Norm11 AS Norm11,PND.Norm12 AS Norm12,PND.Norm13 AS Norm13,PND.Norm14 AS Norm14,PND.Norm15 AS Norm15" +
                            ",  0 AS QtyLoc1AltUOM,0 AS QtyLoc2AltUOM,0 AS QtyLoc3AltUOM,0 AS QtyShelfAltUOM,COALESCE(PH.Hierarchy_Name,'') AS Hierarchy_Name,COALESCE(PH.Hierarchy_NameA,'') AS Hierarchy_NameA FROM RtProduct AS P " +
                            " LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                            " LEFT OUTER JOIN RtHeldStock As HS ON HS.ItemNumber = P.ItemNumber AND HS.CustomerID = ?CustomerId " +
                            " LEFT OUTER JOIN RtRouteBook AS RB ON (P.ItemNumber = RB.ItemNumber OR RB.ProductHierarchyCode = P.HierarchyCode) AND (RB.CustomerID = ?CustomerId ) " +
                            " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = P.ItemNumber AND (HCI.CustomerID = ?CustomerId ) " +
                            " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                            " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) " +
                            " LEFT OUTER JOIN xdProductHierarchy PH ON P.HierarchyCode = PH.Parent_Hierarchy " +
                            " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber " +
                            " WHERE (RB.InvCheckFlag <> 0 OR P.StockTake = 1) AND P.IsActive = 1 AND P.ISBUOM = 1 ", customerInventoryParams);
                } else if (RouteSettings.param327 == 2) {

                    // No StockTake or route-book filter, so every active base-UOM product is
                    // returned, with P.StockTake as disInvCheckFlag as in the 0 branch. The image
                    // URL column sits near the end of the select list here rather than after
                    // ExpiryDate. That placement matters only to code that reads columns by
                    // position instead of by name.
                    query = database.getXsdDbAdapter().replaceTokensQuoted("SELECT DISTINCT PUD.AverageSales AS AverageSales, " +
                            "PND.SuggestedOrder AS SuggestedOrder, " +
                            "COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, " +
                            "CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 THEN -2 ELSE COALESCE((PND.SuggestedOrder  - PND.TargetAchieved), -1) END AS SortSoOrder, " +
                            "P.ItemNumber AS _id, " +
                            "P.ItemNumber AS ItemNumber, " +
                            "P.ItemCode AS ItemCode, " +
                            "P.ItemDescription AS ItemDescription, " +
                            "P.ItemPrice AS ItemPrice, " +
                            "P.IsBUOM AS IsBUOM, " +
                            "P.Numerator AS Numerator, " +
                            "P.Denominator AS Denominator, " +
                            "P.CategoryCode1 AS CategoryCode1, " +
                            "P.CategoryCode2 AS CategoryCode2, " +
                            " P.CategoryCode3 AS CategoryCode3, " +
                            "P.CategoryCode4 AS CategoryCode4, " +
                            "P.CategoryCode5 AS CategoryCode5, " +
                            "P.CategoryCode6 AS CategoryCode6, " +
                            "P.CategoryCode7 AS CategoryCode7, " +
                            "P.CategoryCode8 AS CategoryCode8, " +
                            " P.CategoryCode9 AS CategoryCode9, " +
                            " P.HierarchyID1 AS HierarchyID1, " +
                            "P.HierarchyID2 AS HierarchyID2, " +
                            " CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA, " +
                            "P.UnitsOfMeasure AS UnitsOfMeasure, " +
                            "COALESCE(P.EANNumber,'') AS EANNumber, " +
                            " COALESCE(P.ItemShelfLife,0) AS ItemShelfLife, " +
                            "P.CodeDateFormat AS CodeDateFormat, " +
                            "COALESCE(HCI.QtyLoc1Case, 0) AS QtyLoc1Case, " +
                            "COALESCE(HCI.QtyLoc2Case, 0) AS QtyLoc2Case, " +
                            " COALESCE(HCI.QtyLoc3Case, 0) AS QtyLoc3Case, " +
                            "COALESCE(HCI.ShelfStockCase, 0) AS ShelfStockCase, " +
                            " '' AS OldestCode, " +
                            "COALESCE(HCI.TotalQuantity,0) AS Qty, " +
                            "CAST(0 AS FLOAT) AS  ExchangeQty, " +
                            "CAST(0 AS FLOAT) AS PriceToConsumer, " +
                            "COALESCE(HCI.ItemNumber, -1) AS disAvailable, " +
                            "P.StockTake AS disInvCheckFlag, " +
                            " P.SequenceNumber AS SequenceNumber , " +
                            "P.HierarchyCode AS HierarchyCode, " +
                            "P.StockTake AS StockTake, " +
                            "P.Volume AS Volume, " +
                            "0 AS TransmitIndicator, " +
                            "0 AS StockTakeFlag, " +
                            "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                            " COALESCE(HS.ExpiryDate, '') AS ExpiryDate ," +
                            " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, " +
                            " COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, " +
                            " COALESCE(PUD.UnitsOfMeasure1, '')  AS UnitsOfMeasure1, " +
                            " COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, " +
                            " PUD.Numerator1 AS Numerator1, " +
                            " PUD.Denominator1 AS Denominator1, " +
                            " " +
                            " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, " +
                            " COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, " +
                            " COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, " +
                            " PUD.Numerator2 AS Numerator2, " +
                            " PUD.Denominator2 AS Denominator2, " +
                            " " +
                            " COALESCE(PUD.ItemNumber3, 0)  AS ItemNumber3, " +
                            " COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, " +
                            " COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, " +
                            " PUD.Numerator3 AS Numerator3, " +
                            " PUD.Denominator3 AS Denominator3, " +
                            " " +
                            " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, " +
                            " COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, " +
                            " COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, " +
                            " PUD.Numerator4 AS Numerator4, " +
                            " PUD.Denominator4 AS Denominator4 " +
                            ",COALESCE(HS.DisplayTotalQty, '') AS DisplayTotalQty  , COALESCE(HS.DisplayItemQuantity1, '') AS DisplayItemQuantity1, COALESCE(HS.DisplayItemQuantity2, '') AS DisplayItemQuantity2, COALESCE(HS.DisplayItemQuantity3, '') AS DisplayItemQuantity3, COALESCE(HS.DisplayItemQuantity4, '') AS DisplayItemQuantity4, COALESCE(HS.TotalQuantity, 0.0) AS TotalQuantity, COALESCE(HS.Available, -1) AS StockAvailable " +
                            " , PND.Norm0 AS Norm0, PND.Norm1 AS Norm1, PND.Norm2 AS Norm2, PND.Norm3 AS Norm3, PND.Norm4 AS Norm4, PND.Norm5 AS Norm5, PND.Norm6 AS Norm6, PND.Norm7 AS Norm7, PND.Norm8 AS Norm8, PND.Norm9 AS Norm9,PND.Norm10 AS Norm10, PND.Norm11 AS Norm11,PND.Norm12 AS Norm12, PND.Norm13 AS Norm13, PND.Norm14 AS Norm14, PND.Norm15 AS Norm15 " +
                            ", E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, 0 AS QtyLoc1AltUOM,0 AS QtyLoc2AltUOM,0 AS QtyLoc3AltUOM,0 AS QtyShelfAltUOM,COALESCE(PH.Hierarchy_Name,'') AS Hierarchy_Name,COALESCE(PH.Hierarchy_NameA,'') " +
                            " AS Hierarchy_NameA FROM RtProduct AS P  LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                            " LEFT OUTER JOIN RtHeldStock As HS ON HS.ItemNumber = P.ItemNumber AND HS.CustomerID = ?CustomerId " +
                            " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = P.ItemNumber AND (HCI.CustomerID = ?CustomerId ) " +
                            " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                            " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) " +
                            " LEFT OUTER JOIN xdProductHierarchy PH ON P.HierarchyCode = PH.Parent_Hierarchy " +
                            " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber " +
                            " WHERE P.IsActive = 1 AND P.ISBUOM = 1 ", customerInventoryParams);

                }
            } else {

                // Only the visit branch adds ?VisitKey, because only its queries join
                // RtCustomerInventory (B). That join uses B.VisitKey = ?VisitKey OR B.VisitKey IS
                // NULL, so rows with no visit key also join.
                customerInventoryParams.put("\\?VisitKey", String.valueOf(visitKey));

                if (RouteSettings.param327 == 0) {

                    // This visit's counts in B take priority: each location count is B's value,
                    // then the history value, then 0. Qty is the sum of B's four counts when that
                    // sum is positive. Otherwise Qty is 0 if the availability value (B.Available,
                    // else HCI.ItemNumber, else -1) equals 0, and HCI.TotalQuantity or 0 if not.
                    // Example: B counts 2, 0, 1, 0 give Qty 3. With no B row and an HCI row for
                    // item 57 holding 8, availability is 57 and Qty is 8. StockTakeFlag is
                    // B.VisitKey, null without a B row.
                    query = database.getXsdDbAdapter().replaceTokensQuoted("SELECT DISTINCT PUD.AverageSales AS AverageSales, PND.SuggestedOrder AS SuggestedOrder, COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 THEN -2 ELSE COALESCE((PND.SuggestedOrder  - PND.TargetAchieved), -1) END AS SortSoOrder, P.ItemNumber AS _id,P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription,P.ItemPrice AS ItemPrice, P.IsBUOM AS IsBUOM, P.Numerator AS Numerator, P.Denominator AS Denominator, P.CategoryCode1 AS CategoryCode1, P.CategoryCode2 AS CategoryCode2, " +
                            " P.CategoryCode3 AS CategoryCode3,  P.CategoryCode4 AS CategoryCode4, P.CategoryCode5 AS CategoryCode5, P.CategoryCode6 AS CategoryCode6, P.CategoryCode7 AS CategoryCode7, P.CategoryCode8 AS CategoryCode8, " +
                            " P.CategoryCode9 AS CategoryCode9, P.HierarchyID1 AS HierarchyID1, P.HierarchyID2 AS HierarchyID2, CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA, P.UnitsOfMeasure AS UnitsOfMeasure, COALESCE(P.EANNumber,'') AS EANNumber, COALESCE(P.ItemShelfLife,0) AS ItemShelfLife, " +
                            " P.CodeDateFormat AS CodeDateFormat, COALESCE(B.QtyLoc1Case, COALESCE(HCI.QtyLoc1Case, 0)) AS QtyLoc1Case, COALESCE(B.QtyLoc2Case, COALESCE(HCI.QtyLoc2Case, 0)) AS QtyLoc2Case, COALESCE(B.QtyLoc3Case,  COALESCE(HCI.QtyLoc3Case, 0)) AS QtyLoc3Case, COALESCE(B.ShelfStockCase, COALESCE(HCI.ShelfStockCase, 0)) AS ShelfStockCase, B.OldestCode AS OldestCode, " +
                            " (CASE WHEN ((COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) > 0)  " +
                            " THEN (COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) ELSE  " +
                            "(CASE WHEN ((COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1))) == 0) THEN (0) ELSE  (COALESCE(HCI.TotalQuantity, 0)) END) END) as Qty, COALESCE(B.ExchangeQty,0) AS ExchangeQty, " +
                            "COALESCE(B.PriceToConsumer,0) AS PriceToConsumer, COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1)) AS disAvailable, P.StockTake AS disInvCheckFlag ,P.SequenceNumber AS SequenceNumber , P.HierarchyCode AS HierarchyCode, B.DisplayItemQuantity1 AS DisplayItemQuantity1, B.DisplayItemQuantity2 AS DisplayItemQuantity2, B.DisplayItemQuantity3 AS DisplayItemQuantity3,  B.DisplayItemQuantity4 AS DisplayItemQuantity4, B.DisplayTotalQty AS DisplayTotalQty, P.StockTake AS StockTake, P.Volume AS Volume, B.TransmitIndicator AS TransmitIndicator, B.VisitKey AS StockTakeFlag , " +
                            " COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, COALESCE(B.ExpiryDate, HS.ExpiryDate) AS ExpiryDate, "
                            + "  E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, " +
                            " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, " +
                            " COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, " +
                            " COALESCE(PUD.UnitsOfMeasure1, '')  AS UnitsOfMeasure1, " +
                            " COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, " +
                            " PUD.Numerator1 AS Numerator1, " +
                            " PUD.Denominator1 AS Denominator1, " +
                            " " +
                            " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, " +
                            " COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, " +
                            " COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, " +
                            " PUD.Numerator2 AS Numerator2, " +
                            " PUD.Denominator2 AS Denominator2, " +
                            " COALESCE(PUD.ItemNumber3, 0)  AS ItemNumber3, " +
                            " COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, " +
                            " COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, " +
                            " PUD.Numerator3 AS Numerator3, " +
                            " PUD.Denominator3 AS Denominator3, " +
                            " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, " +
                            " COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, " +
                            " COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, " +
                            " PUD.Numerator4 AS Numerator4, " +
                            " PUD.Denominator4 AS Denominator4 " +
                            ",COALESCE(HS.DisplayTotalQty, '') AS DisplayTotalQty  , COALESCE(HS.DisplayItemQuantity1, '') AS DisplayItemQuantity1, COALESCE(HS.DisplayItemQuantity2, '') AS DisplayItemQuantity2, COALESCE(HS.DisplayItemQuantity3, '') AS DisplayItemQuantity3, COALESCE(HS.DisplayItemQuantity4, '') AS DisplayItemQuantity4, COALESCE(HS.TotalQuantity, 0.0) AS TotalQuantity, COALESCE(HS.Available, -1) AS StockAvailable " +
                            " ,  PND.Norm0 AS Norm0, PND.Norm1 AS Norm1, PND.Norm2 AS Norm2, PND.Norm3 AS Norm3, PND.Norm4 AS Norm4, PND.Norm5 AS Norm5, PND.Norm6 AS Norm6, PND.Norm7 AS Norm7, PND.Norm8 AS Norm8, PND.Norm9 AS Norm9, PND.Norm10 AS Norm10,PND.Norm11 AS Norm11,PND.Norm12 AS Norm12,PND.Norm13 AS Norm13,PND.Norm14 AS Norm14,PND.Norm15 AS Norm15 " +
                            ", COALESCE(B.QtyLoc1AltUOM, 0) AS QtyLoc1AltUOM,COALESCE(B.QtyLoc2AltUOM, 0) AS QtyLoc2AltUOM,COALESCE(B.QtyLoc3AltUOM, 0) AS QtyLoc3AltUOM,COALESCE(B.QtyShelfAltUOM, 0) AS QtyShelfAltUOM,  COALESCE(PH.Hierarchy_Name,'') AS Hierarchy_Name,COALESCE(PH.Hierarchy_NameA,'') AS Hierarchy_NameA " +
                            " FROM RtProduct AS P " +
                            " LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                            "  LEFT OUTER JOIN RtHeldStock As HS ON HS.ItemNumber = P.ItemNumber AND HS.CustomerID = ?CustomerId " +
                            "  LEFT OUTER JOIN RtCustomerInventory AS B ON B.ItemNumber = P.ItemNumber AND (B.VisitKey = ?VisitKey OR B.VisitKey IS NULL ) " +
                            " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = P.ItemNumber AND (HCI.CustomerID = ?CustomerId) " +
                            " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                            " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) " +
                            " LEFT OUTER JOIN xdProductHierarchy PH ON P.HierarchyCode = PH.Parent_Hierarchy " +
                            " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber "
                            + " WHERE (P.StockTake IS NOT 0) AND P.IsActive = 1"
                            + " AND P.ISBUOM = 1 ", customerInventoryParams);

                } else if (RouteSettings.param327 == 1) {
                    // Visit version of the route-book query. Counts and Qty are B-first as in the
                    // 0 branch. disInvCheckFlag comes from RB.InvCheckFlag, with P.StockTake and
                    // then 0 as fallbacks. The WHERE clause keeps the same route-book-or-StockTake
                    // = 1 filter.
                    query = database.getXsdDbAdapter().replaceTokensQuoted("SELECT DISTINCT PUD.AverageSales AS AverageSales, PND.SuggestedOrder AS SuggestedOrder, COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 THEN -2 ELSE COALESCE((PND.SuggestedOrder  - PND.TargetAchieved), -1) END AS SortSoOrder, " +
                            "P.ItemNumber AS _id," +
                            "P.ItemNumber AS ItemNumber," +
                            " P.ItemCode AS ItemCode, " +
                            "P.ItemDescription AS ItemDescription," +
                            " P.ItemPrice AS ItemPrice, " +
                            "P.IsBUOM AS IsBUOM," +
                            " P.Numerator AS Numerator," +
                            " P.Denominator AS Denominator," +
                            " P.CategoryCode1 AS CategoryCode1," +
                            " P.CategoryCode2 AS CategoryCode2, " +
                            "P.CategoryCode3 AS CategoryCode3, " +
                            "P.CategoryCode4 AS CategoryCode4," +
                            " P.CategoryCode5 AS CategoryCode5," +
                            " P.CategoryCode6 AS CategoryCode6," +
                            " P.CategoryCode7 AS CategoryCode7," +
                            " P.CategoryCode8 AS CategoryCode8, " +
                            "P.CategoryCode9 AS CategoryCode9," +
                            " P.HierarchyID1 AS HierarchyID1," +
                            " P.HierarchyID2 AS HierarchyID2, " +
                            "CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA," +
                            " P.UnitsOfMeasure AS UnitsOfMeasure," +
                            " COALESCE(P.EANNumber,'') AS EANNumber," +
                            " COALESCE(P.ItemShelfLife,0) AS ItemShelfLife," +
                            " P.CodeDateFormat AS CodeDateFormat, " +
                            "COALESCE(B.QtyLoc1Case, COALESCE(HCI.QtyLoc1Case, 0)) AS QtyLoc1Case, COALESCE(B.QtyLoc2Case, COALESCE(HCI.QtyLoc2Case, 0)) AS QtyLoc2Case, " +
                            "COALESCE(B.QtyLoc3Case,  COALESCE(HCI.QtyLoc3Case, 0)) AS QtyLoc3Case, " +
                            "COALESCE(B.ShelfStockCase, COALESCE(HCI.ShelfStockCase, 0)) AS ShelfStockCase, " +
                            "B.OldestCode AS OldestCode, " +
                            " (CASE WHEN ((COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) > 0) " +
                            " THEN (COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) ELSE " +
                            " (CASE WHEN ((COALESCE(B.Available,  COALESCE(HCI.ItemNumber, -1))) == 0) THEN (0) ELSE  (COALESCE(HCI.TotalQuantity, 0)) END) END) as Qty," +
                            " COALESCE(B.ExchangeQty,0) AS ExchangeQty, " +
                            "COALESCE(B.PriceToConsumer,0) AS PriceToConsumer," +
                            " COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1)) AS disAvailable, " +
                            " COALESCE(RB.InvCheckFlag, COALESCE(P.StockTake,0)) AS disInvCheckFlag ," +

                            "P.SequenceNumber AS SequenceNumber , " +
                            "P.HierarchyCode AS HierarchyCode, " +
                            "B.DisplayItemQuantity1 AS DisplayItemQuantity1, " +
                            "B.DisplayItemQuantity2 AS DisplayItemQuantity2, " +
                            "B.DisplayItemQuantity3 AS DisplayItemQuantity3, " +
                            "B.DisplayItemQuantity4 AS DisplayItemQuantity4, " +
                            "B.DisplayTotalQty AS DisplayTotalQty, " +
                            "P.StockTake AS StockTake, P.Volume AS Volume, " +
                            "B.TransmitIndicator AS TransmitIndicator, " +
                            "B.VisitKey AS StockTakeFlag , " +
                            "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                            " COALESCE(B.ExpiryDate, HS.ExpiryDate) AS ExpiryDate, " +
                            " E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL , " +
                            " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, " +
                            " COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, " +
                            " COALESCE(PUD.UnitsOfMeasure1, '')  AS UnitsOfMeasure1, " +
                            " COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, " +
                            " PUD.Numerator1 AS Numerator1, " +
                            " PUD.Denominator1 AS Denominator1, " +
                            " " +
                            " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, " +
                            " COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, " +
                            " COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, " +
                            " PUD.Numerator2 AS Numerator2, " +
                            " PUD.Denominator2 AS Denominator2, " +
                            " " +
                            " COALESCE(PUD.ItemNumber3, 0)  AS ItemNumber3, " +
                            " COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, " +
                            " COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, " +
                            " PUD.Numerator3 AS Numerator3, " +
                            " PUD.Denominator3 AS Denominator3, " +
                            " " +
                            " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, " +
                            " COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, " +
                            " COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, " +
                            " PUD.Numerator4 AS Numerator4, " +
                            " PUD.Denominator4 AS Denominator4 " +

                            ",COALESCE(HS.DisplayTotalQty, '') AS DisplayTotalQty  " +
                            ", COALESCE(HS.DisplayItemQuantity1, '') AS DisplayItemQuantity1, " +
                            "COALESCE(HS.DisplayItemQuantity2, '') AS DisplayItemQuantity2, " +
                            "COALESCE(HS.DisplayItemQuantity3, '') AS DisplayItemQuantity3, " +
                            "COALESCE(HS.DisplayItemQuantity4, '') AS DisplayItemQuantity4, " +
                            "COALESCE(HS.TotalQuantity, 0.0) AS TotalQuantity, " +
                            "COALESCE(HS.Available, -1) AS StockAvailable " +
                            " ,PND.Norm0 AS Norm0,PND.Norm1 AS Norm1,PND.Norm2 AS Norm2,PND.Norm3 AS Norm3,PND.Norm4 AS Norm4,PND.Norm5 AS Norm5,PND.Norm6 AS Norm6,PND.Norm7 AS Norm7,PND.Norm8 AS Norm8,PND.Norm9 AS Norm9,PND.Norm10 AS Norm10,PND.Norm11 AS Norm11,PND.Norm12 AS Norm12,PND.Norm13 AS Norm13,PND.Norm14 AS Norm14,PND.Norm15 AS Norm15 " +
                            ", COALESCE(B.QtyLoc1AltUOM, 0) AS QtyLoc1AltUOM,COALESCE(B.QtyLoc2AltUOM, 0) AS QtyLoc2AltUOM,COALESCE(B.QtyLoc3AltUOM, 0) AS QtyLoc3AltUOM,COALESCE(B.QtyShelfAltUOM, 0) AS QtyShelfAltUOM,  COALESCE(PH.Hierarchy_Name,'') AS Hierarchy_Name,COALESCE(PH.Hierarchy_NameA,'') AS Hierarchy_NameA " +
                            " FROM RtProduct AS P " +
                            " LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                            " LEFT OUTER JOIN RtHeldStock As HS ON HS.ItemNumber = P.ItemNumber AND HS.CustomerID = ?CustomerId " +
                            " LEFT OUTER JOIN RtRouteBook AS RB ON (P.ItemNumber = RB.ItemNumber OR RB.ProductHierarchyCode = P.HierarchyCode) AND (RB.CustomerID = ?CustomerId ) " +
                            " LEFT OUTER JOIN RtCustomerInventory AS B ON B.ItemNumber = P.ItemNumber AND (B.VisitKey = ?VisitKey OR B.VisitKey IS NULL) " +
                            " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = P.ItemNumber AND (HCI.CustomerID = ?CustomerId ) " +
                            " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                            " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) " +
                            " LEFT OUTER JOIN xdProductHierarchy PH ON P.HierarchyCode = PH.Parent_Hierarchy " +
                            " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber "

                            + " WHERE (RB.InvCheckFlag <> 0 OR P.StockTake = 1) "
                            + "AND P.IsActive = 1 AND P.ISBUOM = 1 ", customerInventoryParams);
                } else if (RouteSettings.param327 == 2) {
                    // Visit version of the unfiltered query, but xdproductImage is joined with
                    // INNER JOIN here. Products that have no image row are left out of the result,
                    // while the no-visit query for this setting keeps them.
                    query = database.getXsdDbAdapter().replaceTokensQuoted("SELECT DISTINCT PUD.AverageSales AS AverageSales, " +
                            "PND.SuggestedOrder AS SuggestedOrder, " +
                            "COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, " +
                            "CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 THEN -2 ELSE COALESCE((PND.SuggestedOrder  - PND.TargetAchieved), -1) END AS SortSoOrder, " +
                            "P.ItemNumber AS _id," +
                            "P.ItemNumber AS ItemNumber," +
                            "P.ItemCode AS ItemCode, " +
                            "P.ItemDescription AS ItemDescription," +
                            " P.ItemPrice AS ItemPrice, " +
                            "P.IsBUOM AS IsBUOM," +
                            " P.Numerator AS Numerator," +
                            " P.Denominator AS Denominator," +
                            " P.CategoryCode1 AS CategoryCode1," +
                            " P.CategoryCode2 AS CategoryCode2, " +
                            "P.CategoryCode3 AS CategoryCode3," +
                            " P.CategoryCode4 AS CategoryCode4," +
                            " P.CategoryCode5 AS CategoryCode5," +
                            " P.CategoryCode6 AS CategoryCode6," +
                            " P.CategoryCode7 AS CategoryCode7," +
                            "P.CategoryCode8 AS CategoryCode8," +
                            " P.CategoryCode9 AS CategoryCode9," +
                            " P.HierarchyID1 AS HierarchyID1, " +
                            " P.HierarchyID2 AS HierarchyID2, " +
                            " CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA, " +
                            " P.UnitsOfMeasure AS UnitsOfMeasure," +
                            " COALESCE(P.EANNumber,'') AS EANNumber," +
                            " COALESCE(P.ItemShelfLife,0) AS ItemShelfLife," +
                            " P.CodeDateFormat AS CodeDateFormat, " +
                            "  COALESCE(B.QtyLoc1Case,  COALESCE(HCI.QtyLoc1Case, 0)) AS QtyLoc1Case, COALESCE(B.QtyLoc2Case, COALESCE(HCI.QtyLoc2Case, 0)) AS QtyLoc2Case, " +
                            "COALESCE(B.QtyLoc3Case,  COALESCE(HCI.QtyLoc3Case, 0)) AS QtyLoc3Case, " +
                            "COALESCE(B.ShelfStockCase, COALESCE(HCI.ShelfStockCase, 0)) AS ShelfStockCase, " +
                            " B.OldestCode AS OldestCode, " +
                            " (CASE WHEN ((COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) > 0) " +
                            "THEN (COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) " +
                            "ELSE (CASE WHEN ((COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1))) == 0) THEN (0) ELSE  (COALESCE(HCI.TotalQuantity, 0)) END) END) as Qty, " +
                            "COALESCE(B.ExchangeQty,0)  AS ExchangeQty, " +
                            "COALESCE(B.PriceToConsumer,0) AS PriceToConsumer, " +
                            "COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1)) AS disAvailable, P.StockTake AS disInvCheckFlag ," +

                            "P.SequenceNumber AS SequenceNumber , " +
                            "P.HierarchyCode AS HierarchyCode, " +
                            "B.DisplayItemQuantity1 AS DisplayItemQuantity1, B.DisplayItemQuantity2 AS DisplayItemQuantity2, B.DisplayItemQuantity3 AS DisplayItemQuantity3, B.DisplayItemQuantity4 AS DisplayItemQuantity4, B.DisplayTotalQty AS DisplayTotalQty, P.StockTake AS StockTake, P.Volume AS Volume, B.TransmitIndicator AS TransmitIndicator, B.VisitKey AS StockTakeFlag , " +
                            "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                            " COALESCE(B.ExpiryDate, HS.ExpiryDate) AS ExpiryDate," +
                            " E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL , " +
                            " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, " +
                            " COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, " +
                            " COALESCE(PUD.UnitsOfMeasure1, '')  AS UnitsOfMeasure1, " +
                            " COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, " +
                            " PUD.Numerator1 AS Numerator1, " +
                            " PUD.Denominator1 AS Denominator1, " +
                            " " +
                            " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, " +
                            " COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, " +
                            " COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, " +
                            " PUD.Numerator2 AS Numerator2, " +
                            " PUD.Denominator2 AS Denominator2, " +
                            " " +
                            " COALESCE(PUD.ItemNumber3, 0)  AS ItemNumber3, " +
                            " COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, " +
                            " COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, " +
                            " PUD.Numerator3 AS Numerator3, " +
                            " PUD.Denominator3 AS Denominator3, " +
                            " " +
                            " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, " +
                            " COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, " +
                            " COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, " +
                            " PUD.Numerator4 AS Numerator4, " +
                            " PUD.Denominator4 AS Denominator4 " +
                            ",COALESCE(HS.DisplayTotalQty, '') AS DisplayTotalQty  , COALESCE(HS.DisplayItemQuantity1, '') AS DisplayItemQuantity1, COALESCE(HS.DisplayItemQuantity2, '') AS DisplayItemQuantity2, COALESCE(HS.DisplayItemQuantity3, '') AS DisplayItemQuantity3, COALESCE(HS.DisplayItemQuantity4, '') AS DisplayItemQuantity4, COALESCE(HS.TotalQuantity, 0.0) AS TotalQuantity, COALESCE(HS.Available, -1) AS StockAvailable " +
                            "  ,PND.Norm0 AS Norm0,PND.Norm1 AS Norm1,PND.Norm2 AS Norm2,PND.Norm3 AS Norm3,PND.Norm4 AS Norm4,PND.Norm5 AS Norm5,PND.Norm6 AS Norm6,PND.Norm7 AS Norm7,PND.Norm8 AS Norm8,PND.Norm9 AS Norm9,PND.Norm10 AS Norm10,PND.Norm11 AS Norm11,PND.Norm12 AS Norm12,PND.Norm13 AS Norm13,PND.Norm14 AS Norm14,PND.Norm15 AS Norm15 " +
                            ", COALESCE(B.QtyLoc1AltUOM, 0) AS QtyLoc1AltUOM,COALESCE(B.QtyLoc2AltUOM, 0) AS QtyLoc2AltUOM,COALESCE(B.QtyLoc3AltUOM, 0) AS QtyLoc3AltUOM,COALESCE(B.QtyShelfAltUOM, 0) AS QtyShelfAltUOM,  COALESCE(PH.Hierarchy_Name,'') AS Hierarchy_Name,COALESCE(PH.Hierarchy_NameA,'') AS Hierarchy_NameA " +
                            "  FROM RtProduct AS P  " +
                            " INNER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                            " LEFT OUTER JOIN RtHeldStock As HS ON HS.ItemNumber = P.ItemNumber AND HS.CustomerID = ?CustomerId " +
                            " LEFT OUTER JOIN RtCustomerInventory AS B ON B.ItemNumber = P.ItemNumber AND (B.VisitKey = ?VisitKey OR B.VisitKey IS NULL ) " +
                            " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = P.ItemNumber AND (HCI.CustomerID = ?CustomerId) " +
                            " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                            " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) " +
                            " LEFT OUTER JOIN xdProductHierarchy PH ON P.HierarchyCode = PH.Parent_Hierarchy " +
                            " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber "
                            + " WHERE P.IsActive = 1 AND P.ISBUOM = 1  ", customerInventoryParams);

                }

            }

            // Appended after the variant's WHERE clause, so only ItemTypeCode 1 products whose
            // disInvCheckFlag is 2 are considered. For param327 0 and 2 that means P.StockTake =
            // 2. For 1 it means the route-book flag is 2, or StockTake is 2 when no route-book row
            // matched. If query is still null, Java concatenation turns it into the literal text
            // null.
            String mandatoryQuery = query + " AND P.ItemTypeCode = 1 AND disInvCheckFlag = 2";
            // The same param326 switch decides both the extra SQL filter here and which of the two
            // decision paths below is taken.
            if (RouteSettings.param326 == 0) {
                // With param326 == 0, a product qualifies only when it has no RtHeldStock row for
                // the customer, which makes StockAvailable fall back to -1. Its disAvailable must
                // also not be 3. disAvailable is the B.Available or HCI.ItemNumber value built by
                // the query, or -1.
                mandatoryQuery = mandatoryQuery + " AND COALESCE(HS.Available, -1) = -1 AND disAvailable <> 3";
            }
            // The cursor is closed in the finally block on every path, including the early returns
            // below.
            customerInventoryItems = database.getXsdDbAdapter().getRecordsByQuery(mandatoryQuery);

            if (RouteSettings.param326 == 0) {
                // Any surviving row is enough, so a single mandatory product without held stock
                // makes the result true.
                if (customerInventoryItems != null && customerInventoryItems.getCount() > 0) {
                    return true;
                }
            } else if (customerInventoryItems != null && customerInventoryItems.moveToFirst()) {
                // Held stock summed per product hierarchy
                ArrayList<HashMap<String, String>> hCIHAshMap = new ArrayList<>();

                // moveToFirst succeeded, so at least one row exists and the do-while reads it
                // before advancing. Each group map uses the keys Hierarchycode (with a lowercase
                // c), StockQty and OOS. All three are stored as strings and parsed back when read,
                // so the spellings must match everywhere in this method.
                do {
                    // getColumnIndex returns -1 for an unknown name. All six query variants
                    // produce the three aliases read here, so renaming StockAvailable,
                    // HierarchyCode or TotalQuantity in any of them affects this loop.
                    int availableInt = customerInventoryItems.getInt(customerInventoryItems.getColumnIndex("StockAvailable"));
                    String hierarchyCode = customerInventoryItems.getString(customerInventoryItems.getColumnIndex("HierarchyCode"));
                    // TotalQuantity is COALESCE(HS.TotalQuantity, 0.0), so a product without held
                    // stock adds 0 to its group's sum.
                    double quantity = customerInventoryItems.getDouble(customerInventoryItems.getColumnIndex("TotalQuantity"));

                    // Rows whose product has a null HierarchyCode are skipped entirely and cannot
                    // make the result true.
                    if (hierarchyCode != null) {
                        if (hCIHAshMap.size() != 0) {
                            // Reset for every row; it becomes true once this row's hierarchy is
                            // found among the groups already built.
                            boolean isDuplicate = false;
                            // Linear search of the groups collected so far. With n rows and g
                            // groups, the loop makes up to n times g comparisons.
                            for (int i = 0; i < hCIHAshMap.size(); i++) {
                                if (hCIHAshMap.get(i).get("Hierarchycode") != null && hCIHAshMap.get(i).get("Hierarchycode").toString().equals(hierarchyCode)) {
                                    isDuplicate = true;
                                    // Quantities are summed across products in the same hierarchy.
                                    // Example: rows (H1, available -1, qty 0) then (H1, available
                                    // 1, qty 2.0) give one H1 group with StockQty "2.0" and OOS
                                    // "1". The second row's availability replaces the -1 left by
                                    // the first.
                                    double qty = Double.valueOf(hCIHAshMap.get(i).get("StockQty").toString());
                                    hCIHAshMap.get(i).put("StockQty", String.valueOf(qty + quantity));
                                    // OOS keeps the first availability other than -1 seen for the
                                    // group. Once set, later rows never change it, whatever their
                                    // own value.
                                    if (Integer.parseInt(hCIHAshMap.get(i).get("OOS").toString()) == -1 && availableInt != -1)
                                        hCIHAshMap.get(i).put("OOS", String.valueOf(availableInt));

                                    // Group keys are unique, so the first match is the only one
                                    // and the search can stop.
                                    break;
                                }

                            }

                            // A hierarchy not yet seen starts a new group, seeded with this row's
                            // quantity and availability as strings, e.g. "0.0" and "-1".
                            if (!isDuplicate) {
                                HashMap<String, String> ashMap = new HashMap<>();
                                ashMap.put("Hierarchycode", hierarchyCode);
                                ashMap.put("StockQty", String.valueOf(quantity));
                                ashMap.put("OOS", String.valueOf(availableInt));
                                hCIHAshMap.add(ashMap);
                            }

                        } else {
                            // The first row that has a hierarchy code starts the list, with the
                            // same three keys as the not-duplicate case above.
                            HashMap<String, String> ashMap = new HashMap<>();
                            ashMap.put("Hierarchycode", hierarchyCode);
                            ashMap.put("StockQty", String.valueOf(quantity));
                            ashMap.put("OOS", String.valueOf(availableInt));
                            hCIHAshMap.add(ashMap);
                        }
                    }

                } while (customerInventoryItems.moveToNext());

                // Groups are checked in first-seen order, and the method returns at the first
                // group that passes. If none passes, control falls through to the cleanup and
                // return false.
                for (int i = 0; i < hCIHAshMap.size(); i++) {


                    // With param355 == 1, no product in the group may have had a held-stock
                    // availability (OOS still -1), and the summed quantity must be exactly 0. The
                    // != 3 test adds nothing once OOS is -1. Example: group (H2, OOS -1, StockQty
                    // 0.0) returns true, while (H1, OOS 1, StockQty 2.0) does not.
                    if (RouteSettings.param355 == 1) {
                        if (Integer.parseInt(hCIHAshMap.get(i).get("OOS").toString()) == -1 &&
                                Double.valueOf(hCIHAshMap.get(i).get("StockQty").toString()) == 0 &&
                                Integer.parseInt(hCIHAshMap.get(i).get("OOS").toString()) != 3) {
                            return true;
                        }
                    } else {
                        // Otherwise any availability except 0 and 3, including -1, counts, still
                        // with a summed quantity of exactly 0. Example: (H3, OOS 5, StockQty 0.0)
                        // returns true here but not under param355 == 1. (H4, OOS 0, StockQty 0.0)
                        // returns false under both settings.
                        if (Integer.parseInt(hCIHAshMap.get(i).get("OOS").toString()) != 0 &&
                                Double.valueOf(hCIHAshMap.get(i).get("StockQty").toString()) == 0 &&
                                Integer.parseInt(hCIHAshMap.get(i).get("OOS").toString()) != 3) {
                            return true;
                        }
                    }
                }
            }

            // Reached only when no early return fired, i.e. nothing qualified or the cursor was
            // null or empty.
            customerInventoryParams.clear();

        } catch (Exception e) {
            // Any exception is logged and the method falls through to false. A failed check
            // therefore looks the same to the caller as finding no mandatory item.
            AppLogger.logException("checkMandatoryItems", e, CustomerInventoryManager.class.getSimpleName(), true);
        } finally {
            // Runs after the early true returns as well, so callers never receive this cursor and
            // never need to close it.
            if (customerInventoryItems != null && !(customerInventoryItems.isClosed())) {
                customerInventoryItems.close();
            }
        }

        // Reached when no product or group qualified, when the cursor was null or empty, or after
        // an exception.
        return false;
    }

    /**
     * Removes this route and visit's RtCustomerInventory rows whose TransmitIndicator is 0, and
     * keeps rows with any other TransmitIndicator. Both keys come from the static
     * RouteRepository.routeKey and CustomerVisitDb.visitKey. Failures go to ErrorReporter with the
     * given context under the tag deleteCustomerInventory, not to AppLogger. They are not
     * rethrown, so the caller cannot tell whether the delete ran.
     */
    public final void deleteUnsentInventory(Context context) {
        try {

            // Both keys pass through Integer.toString and CommonUtils.toSqlString, the same
            // conversion saveCustomerInventory uses when inserting these columns. The delete
            // therefore compares against values written the same way.
            String deleteStatement = "DELETE FROM RtCustomerInventory WHERE TransmitIndicator = 0" +
                    " AND RouteKey = " + CommonUtils.toSqlString(Integer.toString(RouteRepository.routeKey)) +
                    " AND VisitKey = " + CommonUtils.toSqlString(Integer.toString(CustomerVisitDb.visitKey));

            // A single statement that returns no row count, so this method cannot distinguish zero
            // deleted rows from many.
            database.getXsdDbAdapter().executeNonQuery(deleteStatement);

        } catch (Exception e) {
            // Swallowed after reporting, so updateCustomerInventory still goes on to insert even
            // when this delete failed. In that case older unsent rows can remain beside the new
            // ones.
            ErrorReporter.reportException(context, "deleteCustomerInventory", e, true);
        }
    }

    /**
     * Returns an open cursor over the product list, or null when anything throws. It builds one of
     * six queries (visitKey 0 or not, times param327 0, 1 or 2). It adds a LIKE search when
     * searchText is not empty, then appends either orderByFlag or the ItemTypeCode = 1 filter. It
     * may group by hierarchy, and it orders by DbCommon.getOrderByClause(). The caller owns the
     * returned cursor and must close it. searchText and orderByFlag must not be null: isEmpty() on
     * null throws and the method returns null.
     */
    public final Cursor queryCustomerInventoryItems(int visitKey, int inventoryCustomerId, String searchText,
                                                    String orderByFlag) {
        // Stays null unless the final query call succeeds.
        Cursor customerInventoryItems = null;
        LinkedHashMap<Object, Object> customerInventoryParams = new LinkedHashMap<>();
        customerInventoryParams.put("\\?CustomerId", String.valueOf(inventoryCustomerId));
        customerInventoryParams.put("\\?CustomerHierarchy", CommonUtils.toSqlString(CustomerRepository.hierarchyCode));
        // Matches norm rows to the customer by hierarchy code or by CustomerRepository.customerId,
        // exactly as checkMandatoryItems does. inventoryCustomerId takes no part in this choice.
        customerInventoryParams.put("\\?LoadRouteBookByCustomer",
                ((AppConfig.loadRouteBookByCustomerHierarchy == 1) ? " PND.CustomerHierarchyCode <> ''"
                        + " AND PND.CustomerHierarchyCode = "
                        + CommonUtils
                        .toSqlString(CustomerRepository.hierarchyCode)
                        : " PND.CustomerID = " + CustomerRepository.customerId));
        // Matches norm rows to products by hierarchy code or by item number. This text is the same
        // as in checkMandatoryItems, so both methods attach identical norm data to a product.
        customerInventoryParams.put(
                "\\?LoadRouteBookByProduct",
                ((AppConfig.loadRouteBookByProductHierarchy == 1) ? " PND.ProductHierarchyCode = P.HierarchyCode AND P.HierarchyCode <> '' "
                        : "PND.ItemNumber = P.ItemNumber"));

        // One try covers building, filtering and running the query. On any exception the method
        // logs it and returns null rather than throwing.
        try {
            // Null until a branch assigns it. param327 values other than 0, 1 and 2 leave it null,
            // and the search and filter steps below then append to the literal text null.
            String query = null;

            // The visitKey == 0 queries have no RtCustomerInventory join, so the list shows counts
            // from held stock and history only.
            if (visitKey == 0) {


                if (RouteSettings.param327 == 0) {
                    // Unlike the matching query in checkMandatoryItems, the four location counts
                    // here prefer held stock: COALESCE of the HS count, then the HCI count, then
                    // 0. Example: held stock 4 and history 7 show 4. No held-stock row with
                    // history 7 shows 7, and neither shows 0. Qty still comes from
                    // HCI.TotalQuantity, and the remaining columns match checkMandatoryItems'
                    // version.
                    query = database.getXsdDbAdapter().replaceTokensQuoted("SELECT DISTINCT PUD.AverageSales AS AverageSales, PND.SuggestedOrder AS SuggestedOrder, " +
                            "COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, " +
                            "CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 THEN -2 " +
                            "ELSE COALESCE((PND.SuggestedOrder  - PND.TargetAchieved), -1) END AS SortSoOrder, " +
                            "P.ItemNumber AS _id, " +
                            "P.ItemNumber AS ItemNumber, " +
                            "P.ItemCode AS ItemCode, " +
                            "P.ItemDescription AS ItemDescription, " +
                            "P.ItemPrice AS ItemPrice, " +
                            "P.IsBUOM AS IsBUOM, " +
                            "P.Numerator AS Numerator, " +
                            "P.Denominator AS Denominator, " +
                            "P.CategoryCode1 AS CategoryCode1, " +
                            "P.CategoryCode2 AS CategoryCode2, " +
                            "P.CategoryCode3 AS CategoryCode3, " +
                            "P.CategoryCode4 AS CategoryCode4, " +
                            "P.CategoryCode5 AS CategoryCode5, " +
                            "P.CategoryCode6 AS CategoryCode6, " +
                            "P.CategoryCode7 AS CategoryCode7, " +
                            "P.CategoryCode8 AS CategoryCode8, " +
                            " P.CategoryCode9 AS CategoryCode9, " +
                            " P.HierarchyID1 AS HierarchyID1, " +
                            "P.HierarchyID2 AS HierarchyID2, " +
                            "CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA, " +
                            "P.UnitsOfMeasure AS UnitsOfMeasure, " +
                            "COALESCE(P.EANNumber,'') AS EANNumber, " +
                            "COALESCE(P.ItemShelfLife,0) AS ItemShelfLife, " +
                            "P.CodeDateFormat AS CodeDateFormat, " +
                            "COALESCE(HS.QtyLoc1Case, HCI.QtyLoc1Case, 0) AS QtyLoc1Case, " +
                            "COALESCE(HS.QtyLoc2Case, HCI.QtyLoc2Case, 0) AS QtyLoc2Case, " +
                            " COALESCE(HS.QtyLoc3Case, HCI.QtyLoc3Case, 0) AS QtyLoc3Case, " +
                            "COALESCE(HS.ShelfStockCase, HCI.ShelfStockCase, 0) AS ShelfStockCase, " +
                            "'' AS OldestCode, " +
                            "COALESCE(HCI.TotalQuantity,0) AS Qty, " +
                            "CAST(0 AS FLOAT) AS  ExchangeQty, " +
                            "CAST(0 AS FLOAT) AS PriceToConsumer, " +
                            "COALESCE(HCI.ItemNumber, -1) AS disAvailable, " +
                            "P.StockTake AS disInvCheckFlag, " +
                            " P.SequenceNumber AS SequenceNumber , " +
                            "P.HierarchyCode AS HierarchyCode, " +
                            "P.StockTake AS StockTake, " +
                            "P.Volume AS Volume, " +
                            "0 AS TransmitIndicator, " +
                            "0 AS StockTakeFlag, " +
                            " COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                            " COALESCE(HS.ExpiryDate, '') AS ExpiryDate, " +
                            " E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, " +
                            "  " +
                            " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, " +
                            " COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, " +
                            " COALESCE(PUD.UnitsOfMeasure1, '')  AS UnitsOfMeasure1, " +
                            " COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, " +
                            " PUD.Numerator1 AS Numerator1, " +
                            " PUD.Denominator1 AS Denominator1, " +
                            " " +
                            " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, " +
                            " COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, " +
                            " COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, " +
                            " PUD.Numerator2 AS Numerator2, " +
                            " PUD.Denominator2 AS Denominator2, " +
                            " " +
                            " COALESCE(PUD.ItemNumber3, 0)  AS ItemNumber3, " +
                            " COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, " +
                            " COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, " +
                            " PUD.Numerator3 AS Numerator3, " +
                            " PUD.Denominator3 AS Denominator3, " +
                            " " +
                            " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, " +
                            " COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, " +
                            " COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, " +
                            " PUD.Numerator4 AS Numerator4, " +
                            " PUD.Denominator4 AS Denominator4 " +
                            ",COALESCE(HS.DisplayTotalQty, '') AS DisplayTotalQty  , COALESCE(HS.DisplayItemQuantity1, '') AS DisplayItemQuantity1, COALESCE(HS.DisplayItemQuantity2, '') AS DisplayItemQuantity2, COALESCE(HS.DisplayItemQuantity3, '') AS DisplayItemQuantity3, COALESCE(HS.DisplayItemQuantity4, '') AS DisplayItemQuantity4, COALESCE(HS.TotalQuantity, 0.0) AS TotalQuantity, COALESCE(HS.Available, -1) AS StockAvailable " +
                            " ,PND.Norm0 AS Norm0,PND.Norm1 AS Norm1,PND.Norm2 AS Norm2,PND.Norm3 AS Norm3,PND.Norm4 AS Norm4,PND.Norm5 AS Norm5,PND.Norm6 AS Norm6,PND.Norm7 AS Norm7,PND.Norm8 AS Norm8,PND.Norm9 AS Norm9,PND.Norm10 AS Norm10,PND.Norm11 AS Norm11,PND.Norm12 AS Norm12,PND.Norm13 AS Norm13,PND.Norm14 AS Norm14,PND.Norm15 AS Norm15" +
                            ",  0 AS QtyLoc1AltUOM,0 AS QtyLoc2AltUOM,0 AS QtyLoc3AltUOM,0 AS QtyShelfAltUOM,COALESCE(PH.Hierarchy_Name,'') AS Hierarchy_Name,COALESCE(PH.Hierarchy_NameA,'') AS Hierarchy_NameA FROM RtProduct AS P " +
                            " LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                            "  LEFT OUTER JOIN RtHeldStock As HS ON HS.ItemNumber = P.ItemNumber AND HS.CustomerID = ?CustomerId " +
                            "  LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = P.ItemNumber AND (HCI.CustomerID = ?CustomerId ) " +
                            " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                            " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) " +
                            " LEFT OUTER JOIN xdProductHierarchy PH ON P.HierarchyCode = PH.Parent_Hierarchy " +
                            " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber " +
                            " WHERE (P.StockTake IS NOT 0) AND P.IsActive = 1 AND P.ISBUOM = 1 ", customerInventoryParams);

                } else if (RouteSettings.param327 == 1) {

                    // Route-book variant without a visit. Counts come from history only,
                    // disInvCheckFlag comes from RB.InvCheckFlag, then StockTake, then 0. Products
                    // are kept when the route-book flag is not 0 or StockTake is 1.
                    query = database.getXsdDbAdapter().replaceTokensQuoted("SELECT " +
                            "DISTINCT PUD.AverageSales AS AverageSales," +
                            " PND.SuggestedOrder AS SuggestedOrder, " +
                            "COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, " +
                            "CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 THEN -2 ELSE COALESCE((PND.SuggestedOrder  - PND.TargetAchieved), -1) END AS SortSoOrder, " +
                            "P.ItemNumber AS _id, " +
                            "P.ItemNumber AS ItemNumber, " +
                            "P.ItemCode AS ItemCode, " +
                            "P.ItemDescription AS ItemDescription, " +
                            "P.ItemPrice AS ItemPrice, " +
                            "P.IsBUOM AS IsBUOM, " +
                            "P.Numerator AS Numerator, " +
                            "P.Denominator AS Denominator, " +
                            "P.CategoryCode1 AS CategoryCode1, " +
                            "P.CategoryCode2 AS CategoryCode2, " +
                            " P.CategoryCode3 AS CategoryCode3, " +
                            "P.CategoryCode4 AS CategoryCode4, " +
                            "P.CategoryCode5 AS CategoryCode5, " +
                            "P.CategoryCode6 AS CategoryCode6, " +
                            "P.CategoryCode7 AS CategoryCode7, " +
                            "P.CategoryCode8 AS CategoryCode8, " +
                            " P.CategoryCode9 AS CategoryCode9, " +
                            " P.HierarchyID1 AS HierarchyID1, " +
                            "P.HierarchyID2 AS HierarchyID2, " +
                            " CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA, " +
                            "P.UnitsOfMeasure AS UnitsOfMeasure, " +
                            "COALESCE(P.EANNumber,'') AS EANNumber, " +
                            "COALESCE(P.ItemShelfLife,0) AS ItemShelfLife, " +
                            "P.CodeDateFormat AS CodeDateFormat, " +
                            "COALESCE(HCI.QtyLoc1Case, 0) AS QtyLoc1Case, " +
                            "COALESCE(HCI.QtyLoc2Case, 0) AS QtyLoc2Case, " +
                            " COALESCE(HCI.QtyLoc3Case, 0) AS QtyLoc3Case, " +
                            "COALESCE(HCI.ShelfStockCase, 0) AS ShelfStockCase, " +
                            "'' AS OldestCode, " +
                            "COALESCE(HCI.TotalQuantity,0) AS Qty, " +
                            "CAST(0 AS FLOAT) AS  ExchangeQty, " +
                            "CAST(0 AS FLOAT) AS PriceToConsumer, " +
                            "COALESCE(HCI.ItemNumber, -1) AS disAvailable, " +

                            "COALESCE(RB.InvCheckFlag,COALESCE(P.StockTake,0)) AS disInvCheckFlag, " +

                            "P.SequenceNumber AS SequenceNumber , " +
                            "P.HierarchyCode AS HierarchyCode, " +
                            "P.StockTake AS StockTake, " +
                            "P.Volume AS Volume, " +
                            "0 AS TransmitIndicator, " +
                            "0 AS StockTakeFlag, " +
                            "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                            " COALESCE(HS.ExpiryDate, '') AS ExpiryDate, " +
                            " E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, " +
                            "  " +
                            " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, " +
                            " COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, " +
                            " COALESCE(PUD.UnitsOfMeasure1, '')  AS UnitsOfMeasure1, " +
                            " COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, " +
                            " PUD.Numerator1 AS Numerator1, " +
                            " PUD.Denominator1 AS Denominator1, " +
                            " " +
                            " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, " +
                            " COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, " +
                            " COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, " +
                            " PUD.Numerator2 AS Numerator2, " +
                            " PUD.Denominator2 AS Denominator2, " +

                            "COALESCE(PUD.ItemNumber3, 0)  AS ItemNumber3, " +
                            " COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, " +
                            " COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, " +
                            " PUD.Numerator3 AS Numerator3, " +
                            " PUD.Denominator3 AS Denominator3, " +
                            " " +
                            " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, " +
                            " COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, " +
                            " COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, " +
                            " PUD.Numerator4 AS Numerator4, " +
                            " PUD.Denominator4 AS Denominator4 " +
                            ",COALESCE(HS.DisplayTotalQty, '') AS DisplayTotalQty  , COALESCE(HS.DisplayItemQuantity1, '') AS DisplayItemQuantity1, COALESCE(HS.DisplayItemQuantity2, '') AS DisplayItemQuantity2, COALESCE(HS.DisplayItemQuantity3, '') AS DisplayItemQuantity3, COALESCE(HS.DisplayItemQuantity4, '') AS DisplayItemQuantity4, COALESCE(HS.TotalQuantity, 0.0) AS TotalQuantity, COALESCE(HS.Available, -1) AS StockAvailable " +

                            " ,PND.Norm0 AS Norm0,PND.Norm1 AS Norm1,PND.Norm2 AS Norm2,PND.Norm3 AS Norm3,PND.Norm4 AS Norm4,PND.Norm5 AS Norm5,PND.Norm6 AS Norm6,PND.Norm7 AS Norm7,PND.Norm8 AS Norm8,PND.Norm9 AS Norm9,PND.Norm10 AS Norm10,PND.Norm11 AS Norm11,PND.Norm12 AS Norm12,PND.Norm13 AS Norm13,PND.Norm14 AS Norm14,PND.Norm15 AS Norm15" +
                            ",  0 AS QtyLoc1AltUOM,0 AS QtyLoc2AltUOM,0 AS QtyLoc3AltUOM,0 AS QtyShelfAltUOM,COALESCE(PH.Hierarchy_Name,'') AS Hierarchy_Name,COALESCE(PH.Hierarchy_NameA,'') AS Hierarchy_NameA FROM RtProduct AS P " +
                            " LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                            " LEFT OUTER JOIN RtHeldStock As HS ON HS.ItemNumber = P.ItemNumber AND HS.CustomerID = ?CustomerId " +
                            " LEFT OUTER JOIN RtRouteBook AS RB ON (P.ItemNumber = RB.ItemNumber OR RB.ProductHierarchyCode = P.HierarchyCode) AND (RB.CustomerID = ?CustomerId ) " +
                            " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = P.ItemNumber AND (HCI.CustomerID = ?CustomerId ) " +
                            " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                            " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) " +
                            " LEFT OUTER JOIN xdProductHierarchy PH ON P.HierarchyCode = PH.Parent_Hierarchy " +
                            " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber " +
                            " WHERE (RB.InvCheckFlag <> 0 OR P.StockTake = 1) AND P.IsActive = 1 AND P.ISBUOM = 1 ", customerInventoryParams);



                } else if (RouteSettings.param327 == 2) {

                    // Every active base-UOM product, with history counts and P.StockTake as
                    // disInvCheckFlag. The image is a LEFT OUTER JOIN here, so products without an
                    // image row still appear.
                    query = database.getXsdDbAdapter().replaceTokensQuoted("SELECT DISTINCT PUD.AverageSales AS AverageSales, " +
                            "PND.SuggestedOrder AS SuggestedOrder, " +
                            "COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, " +
                            "CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 THEN -2 ELSE COALESCE((PND.SuggestedOrder  - PND.TargetAchieved), -1) END AS SortSoOrder, " +
                            "P.ItemNumber AS _id, " +
                            "P.ItemNumber AS ItemNumber, " +
                            "P.ItemCode AS ItemCode, " +
                            "P.ItemDescription AS ItemDescription, " +
                            "P.ItemPrice AS ItemPrice, " +
                            "P.IsBUOM AS IsBUOM, " +
                            "P.Numerator AS Numerator, " +
                            "P.Denominator AS Denominator, " +
                            "P.CategoryCode1 AS CategoryCode1, " +
                            "P.CategoryCode2 AS CategoryCode2, " +
                            " P.CategoryCode3 AS CategoryCode3, " +
                            "P.CategoryCode4 AS CategoryCode4, " +
                            "P.CategoryCode5 AS CategoryCode5, " +
                            "P.CategoryCode6 AS CategoryCode6, " +
                            "P.CategoryCode7 AS CategoryCode7, " +
                            "P.CategoryCode8 AS CategoryCode8, " +
                            " P.CategoryCode9 AS CategoryCode9, " +
                            " P.HierarchyID1 AS HierarchyID1, " +
                            "P.HierarchyID2 AS HierarchyID2, " +
                            " CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA, " +
                            "P.UnitsOfMeasure AS UnitsOfMeasure, " +
                            "COALESCE(P.EANNumber,'') AS EANNumber, " +
                            " COALESCE(P.ItemShelfLife,0) AS ItemShelfLife, " +
                            "P.CodeDateFormat AS CodeDateFormat, " +
                            "COALESCE(HCI.QtyLoc1Case, 0) AS QtyLoc1Case, " +
                            "COALESCE(HCI.QtyLoc2Case, 0) AS QtyLoc2Case, " +
                            " COALESCE(HCI.QtyLoc3Case, 0) AS QtyLoc3Case, " +
                            "COALESCE(HCI.ShelfStockCase, 0) AS ShelfStockCase, " +
                            " '' AS OldestCode, " +
                            "COALESCE(HCI.TotalQuantity,0) AS Qty, " +
                            "CAST(0 AS FLOAT) AS  ExchangeQty, " +
                            "CAST(0 AS FLOAT) AS PriceToConsumer, " +
                            "COALESCE(HCI.ItemNumber, -1) AS disAvailable, " +
                            "P.StockTake AS disInvCheckFlag, " +
                            " P.SequenceNumber AS SequenceNumber , " +
                            "P.HierarchyCode AS HierarchyCode, " +
                            "P.StockTake AS StockTake, " +
                            "P.Volume AS Volume, " +
                            "0 AS TransmitIndicator, " +
                            "0 AS StockTakeFlag, " +
                            "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                            " COALESCE(HS.ExpiryDate, '') AS ExpiryDate ," +
                            " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, " +
                            " COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, " +
                            " COALESCE(PUD.UnitsOfMeasure1, '')  AS UnitsOfMeasure1, " +
                            " COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, " +
                            " PUD.Numerator1 AS Numerator1, " +
                            " PUD.Denominator1 AS Denominator1, " +
                            " " +
                            " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, " +
                            " COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, " +
                            " COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, " +
                            " PUD.Numerator2 AS Numerator2, " +
                            " PUD.Denominator2 AS Denominator2, " +
                            " " +
                            " COALESCE(PUD.ItemNumber3, 0)  AS ItemNumber3, " +
                            " COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, " +
                            " COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, " +
                            " PUD.Numerator3 AS Numerator3, " +
                            " PUD.Denominator3 AS Denominator3, " +
                            " " +
                            " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, " +
                            " COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, " +
                            " COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, " +
                            " PUD.Numerator4 AS Numerator4, " +
                            " PUD.Denominator4 AS Denominator4 " +
                            ",COALESCE(HS.DisplayTotalQty, '') AS DisplayTotalQty  , COALESCE(HS.DisplayItemQuantity1, '') AS DisplayItemQuantity1, COALESCE(HS.DisplayItemQuantity2, '') AS DisplayItemQuantity2, COALESCE(HS.DisplayItemQuantity3, '') AS DisplayItemQuantity3, COALESCE(HS.DisplayItemQuantity4, '') AS DisplayItemQuantity4, COALESCE(HS.TotalQuantity, 0.0) AS TotalQuantity, COALESCE(HS.Available, -1) AS StockAvailable " +
                            " , PND.Norm0 AS Norm0, PND.Norm1 AS Norm1, PND.Norm2 AS Norm2, PND.Norm3 AS Norm3, PND.Norm4 AS Norm4, PND.Norm5 AS Norm5, PND.Norm6 AS Norm6, PND.Norm7 AS Norm7, PND.Norm8 AS Norm8, PND.Norm9 AS Norm9,PND.Norm10 AS Norm10, PND.Norm11 AS Norm11,PND.Norm12 AS Norm12, PND.Norm13 AS Norm13, PND.Norm14 AS Norm14, PND.Norm15 AS Norm15 " +
                            ", E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, 0 AS QtyLoc1AltUOM,0 AS QtyLoc2AltUOM,0 AS QtyLoc3AltUOM,0 AS QtyShelfAltUOM,COALESCE(PH.Hierarchy_Name,'') AS Hierarchy_Name,COALESCE(PH.Hierarchy_NameA,'') " +
                            " AS Hierarchy_NameA FROM RtProduct AS P  LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                            " LEFT OUTER JOIN RtHeldStock As HS ON HS.ItemNumber = P.ItemNumber AND HS.CustomerID = ?CustomerId " +
                            " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = P.ItemNumber AND (HCI.CustomerID = ?CustomerId ) " +
                            " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                            " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) " +
                            " LEFT OUTER JOIN xdProductHierarchy PH ON P.HierarchyCode = PH.Parent_Hierarchy " +
                            " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber " +
                            " WHERE P.IsActive = 1 AND P.ISBUOM = 1 ", customerInventoryParams);

                }
            } else {

                // Supplies the visit key used by the B join in the three visit queries below. The
                // no-visit branch never sets this token because its queries contain none.
                customerInventoryParams.put("\\?VisitKey", String.valueOf(visitKey));

                if (RouteSettings.param327 == 0) {
                    // Visit query with the StockTake filter. Counts prefer this visit's
                    // RtCustomerInventory values, then history, then 0. Qty follows the same
                    // three-way rule as the visit queries in checkMandatoryItems. Example: B
                    // counts 0, 0, 0, 0 with B.Available 0 give Qty 0, even when history holds 8.
                    query = database.getXsdDbAdapter().replaceTokensQuoted("SELECT DISTINCT PUD.AverageSales AS AverageSales, PND.SuggestedOrder AS SuggestedOrder, COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 THEN -2 ELSE COALESCE((PND.SuggestedOrder  - PND.TargetAchieved), -1) END AS SortSoOrder, P.ItemNumber AS _id,P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription,P.ItemPrice AS ItemPrice, P.IsBUOM AS IsBUOM, P.Numerator AS Numerator, P.Denominator AS Denominator, P.CategoryCode1 AS CategoryCode1, P.CategoryCode2 AS CategoryCode2, " +
                            " P.CategoryCode3 AS CategoryCode3,  P.CategoryCode4 AS CategoryCode4, P.CategoryCode5 AS CategoryCode5, P.CategoryCode6 AS CategoryCode6, P.CategoryCode7 AS CategoryCode7, P.CategoryCode8 AS CategoryCode8, " +
                            " P.CategoryCode9 AS CategoryCode9, P.HierarchyID1 AS HierarchyID1, P.HierarchyID2 AS HierarchyID2, CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA, P.UnitsOfMeasure AS UnitsOfMeasure, COALESCE(P.EANNumber,'') AS EANNumber, COALESCE(P.ItemShelfLife,0) AS ItemShelfLife, " +
                            " P.CodeDateFormat AS CodeDateFormat, COALESCE(B.QtyLoc1Case, COALESCE(HCI.QtyLoc1Case, 0)) AS QtyLoc1Case, COALESCE(B.QtyLoc2Case, COALESCE(HCI.QtyLoc2Case, 0)) AS QtyLoc2Case, COALESCE(B.QtyLoc3Case,  COALESCE(HCI.QtyLoc3Case, 0)) AS QtyLoc3Case, COALESCE(B.ShelfStockCase, COALESCE(HCI.ShelfStockCase, 0)) AS ShelfStockCase, B.OldestCode AS OldestCode, " +
                            " (CASE WHEN ((COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) > 0)  " +
                            " THEN (COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) ELSE  " +
                            "(CASE WHEN ((COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1))) == 0) THEN (0) ELSE  (COALESCE(HCI.TotalQuantity, 0)) END) END) as Qty, COALESCE(B.ExchangeQty,0) AS ExchangeQty, " +
                            "COALESCE(B.PriceToConsumer,0) AS PriceToConsumer, COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1)) AS disAvailable, P.StockTake AS disInvCheckFlag ,P.SequenceNumber AS SequenceNumber , P.HierarchyCode AS HierarchyCode, B.DisplayItemQuantity1 AS DisplayItemQuantity1, B.DisplayItemQuantity2 AS DisplayItemQuantity2, B.DisplayItemQuantity3 AS DisplayItemQuantity3,  B.DisplayItemQuantity4 AS DisplayItemQuantity4, B.DisplayTotalQty AS DisplayTotalQty, P.StockTake AS StockTake, P.Volume AS Volume, B.TransmitIndicator AS TransmitIndicator, B.VisitKey AS StockTakeFlag , " +
                            " COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, COALESCE(B.ExpiryDate, HS.ExpiryDate) AS ExpiryDate, "
                            + "  E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, " +
                            " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, " +
                            " COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, " +
                            " COALESCE(PUD.UnitsOfMeasure1, '')  AS UnitsOfMeasure1, " +
                            " COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, " +
                            " PUD.Numerator1 AS Numerator1, " +
                            " PUD.Denominator1 AS Denominator1, " +
                            " " +
                            " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, " +
                            " COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, " +
                            " COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, " +
                            " PUD.Numerator2 AS Numerator2, " +
                            " PUD.Denominator2 AS Denominator2, " +
                            " COALESCE(PUD.ItemNumber3, 0)  AS ItemNumber3, " +
                            " COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, " +
                            " COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, " +
                            " PUD.Numerator3 AS Numerator3, " +
                            " PUD.Denominator3 AS Denominator3, " +
                            " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, " +
                            " COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, " +
                            " COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, " +
                            " PUD.Numerator4 AS Numerator4, " +
                            " PUD.Denominator4 AS Denominator4 " +
                            ",COALESCE(HS.DisplayTotalQty, '') AS DisplayTotalQty  , COALESCE(HS.DisplayItemQuantity1, '') AS DisplayItemQuantity1, COALESCE(HS.DisplayItemQuantity2, '') AS DisplayItemQuantity2, COALESCE(HS.DisplayItemQuantity3, '') AS DisplayItemQuantity3, COALESCE(HS.DisplayItemQuantity4, '') AS DisplayItemQuantity4, COALESCE(HS.TotalQuantity, 0.0) AS TotalQuantity, COALESCE(HS.Available, -1) AS StockAvailable " +
                            " ,  PND.Norm0 AS Norm0, PND.Norm1 AS Norm1, PND.Norm2 AS Norm2, PND.Norm3 AS Norm3, PND.Norm4 AS Norm4, PND.Norm5 AS Norm5, PND.Norm6 AS Norm6, PND.Norm7 AS Norm7, PND.Norm8 AS Norm8, PND.Norm9 AS Norm9, PND.Norm10 AS Norm10,PND.Norm11 AS Norm11,PND.Norm12 AS Norm12,PND.Norm13 AS Norm13,PND.Norm14 AS Norm14,PND.Norm15 AS Norm15 " +
                            ", COALESCE(B.QtyLoc1AltUOM, 0) AS QtyLoc1AltUOM,COALESCE(B.QtyLoc2AltUOM, 0) AS QtyLoc2AltUOM,COALESCE(B.QtyLoc3AltUOM, 0) AS QtyLoc3AltUOM,COALESCE(B.QtyShelfAltUOM, 0) AS QtyShelfAltUOM,  COALESCE(PH.Hierarchy_Name,'') AS Hierarchy_Name,COALESCE(PH.Hierarchy_NameA,'') AS Hierarchy_NameA " +
                            " FROM RtProduct AS P " +
                            " LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                            "  LEFT OUTER JOIN RtHeldStock As HS ON HS.ItemNumber = P.ItemNumber AND HS.CustomerID = ?CustomerId " +
                            "  LEFT OUTER JOIN RtCustomerInventory AS B ON B.ItemNumber = P.ItemNumber AND (B.VisitKey = ?VisitKey OR B.VisitKey IS NULL ) " +
                            " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = P.ItemNumber AND (HCI.CustomerID = ?CustomerId) " +
                            " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                            " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) " +
                            " LEFT OUTER JOIN xdProductHierarchy PH ON P.HierarchyCode = PH.Parent_Hierarchy " +
                            " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber " +
                            " WHERE (P.StockTake IS NOT 0) AND P.IsActive = 1 AND P.ISBUOM = 1  ", customerInventoryParams);

                } else if (RouteSettings.param327 == 1) {

                    // Visit query restricted by RtRouteBook. It has the same B-first columns, with
                    // disInvCheckFlag taken from the route book and the route-book-or-StockTake =
                    // 1 filter in the WHERE clause.
                    query = database.getXsdDbAdapter().replaceTokensQuoted("SELECT DISTINCT PUD.AverageSales AS AverageSales," +
                            " PND.SuggestedOrder AS SuggestedOrder, " +
                            "COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, " +
                            "CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 THEN -2 ELSE COALESCE((PND.SuggestedOrder  - PND.TargetAchieved), -1) END AS SortSoOrder, " +
                            "P.ItemNumber AS _id," +
                            "P.ItemNumber AS ItemNumber," +
                            " P.ItemCode AS ItemCode, " +
                            "P.ItemDescription AS ItemDescription," +
                            " P.ItemPrice AS ItemPrice, " +
                            "P.IsBUOM AS IsBUOM," +
                            " P.Numerator AS Numerator," +
                            " P.Denominator AS Denominator," +
                            " P.CategoryCode1 AS CategoryCode1," +
                            " P.CategoryCode2 AS CategoryCode2, " +
                            "P.CategoryCode3 AS CategoryCode3," +
                            " P.CategoryCode4 AS CategoryCode4," +
                            " P.CategoryCode5 AS CategoryCode5," +
                            " P.CategoryCode6 AS CategoryCode6," +
                            " P.CategoryCode7 AS CategoryCode7," +
                            "P.CategoryCode8 AS CategoryCode8," +
                            " P.CategoryCode9 AS CategoryCode9," +
                            " P.HierarchyID1 AS HierarchyID1, " +
                            " P.HierarchyID2 AS HierarchyID2, " +
                            " CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA, " +
                            "P.UnitsOfMeasure AS UnitsOfMeasure," +
                            " COALESCE(P.EANNumber,'') AS EANNumber," +
                            " COALESCE(P.ItemShelfLife,0) AS ItemShelfLife, " +
                            "P.CodeDateFormat AS CodeDateFormat, COALESCE(B.QtyLoc1Case,  COALESCE(HCI.QtyLoc1Case, 0)) AS QtyLoc1Case, COALESCE(B.QtyLoc2Case, COALESCE(HCI.QtyLoc2Case, 0)) AS QtyLoc2Case, " +
                            "COALESCE(B.QtyLoc3Case,  COALESCE(HCI.QtyLoc3Case, 0)) AS QtyLoc3Case, " +
                            "COALESCE(B.ShelfStockCase, COALESCE(HCI.ShelfStockCase, 0)) AS ShelfStockCase,  B.OldestCode AS OldestCode, " +
                            "(CASE WHEN ((COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) > 0) THEN (COALESCE(B.QtyLoc1Case,0) +" +
                            " COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) ELSE " +
                            "(CASE WHEN ((COALESCE(B.Available,  COALESCE(HCI.ItemNumber, -1))) == 0) THEN (0) ELSE  (COALESCE(HCI.TotalQuantity, 0)) END) END) as Qty, COALESCE(B.ExchangeQty,0) AS ExchangeQty, " +
                            "COALESCE(B.PriceToConsumer,0) AS PriceToConsumer, COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1)) AS disAvailable, " +
                            "COALESCE(RB.InvCheckFlag, COALESCE(P.StockTake,0)) AS disInvCheckFlag ,P.SequenceNumber AS SequenceNumber , P.HierarchyCode AS HierarchyCode, " +
                            "B.DisplayItemQuantity1 AS DisplayItemQuantity1, B.DisplayItemQuantity2 AS DisplayItemQuantity2, B.DisplayItemQuantity3 AS DisplayItemQuantity3, " +
                            "B.DisplayItemQuantity4 AS DisplayItemQuantity4, B.DisplayTotalQty AS DisplayTotalQty, P.StockTake AS StockTake, P.Volume AS Volume, " +
                            "B.TransmitIndicator AS TransmitIndicator, B.VisitKey AS StockTakeFlag , " +
                            "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                            " COALESCE(B.ExpiryDate, HS.ExpiryDate) AS ExpiryDate," +
                            " E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL , " +
                            " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, " +
                            " COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, " +
                            " COALESCE(PUD.UnitsOfMeasure1, '')  AS UnitsOfMeasure1, " +
                            " COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, " +
                            " PUD.Numerator1 AS Numerator1, " +
                            " PUD.Denominator1 AS Denominator1, " +
                            " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, " +
                            " COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, " +
                            " COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, " +
                            " PUD.Numerator2 AS Numerator2, " +
                            " PUD.Denominator2 AS Denominator2, " +
                            "COALESCE(PUD.ItemNumber3, 0)  AS ItemNumber3, " +
                            " COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, " +
                            " COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, " +
                            " PUD.Numerator3 AS Numerator3, " +
                            " PUD.Denominator3 AS Denominator3, " +
                            " " +
                            " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, " +
                            " COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, " +
                            " COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, " +
                            " PUD.Numerator4 AS Numerator4, " +
                            " PUD.Denominator4 AS Denominator4 " +
                            ",COALESCE(HS.DisplayTotalQty, '') AS DisplayTotalQty  , " +
                            "COALESCE(HS.DisplayItemQuantity1, '') AS DisplayItemQuantity1, " +
                            "COALESCE(HS.DisplayItemQuantity2, '') AS DisplayItemQuantity2, " +
                            "COALESCE(HS.DisplayItemQuantity3, '') AS DisplayItemQuantity3, " +
                            "COALESCE(HS.DisplayItemQuantity4, '') AS DisplayItemQuantity4, " +
                            "COALESCE(HS.TotalQuantity, 0.0) AS TotalQuantity, " +
                            "COALESCE(HS.Available, -1) AS StockAvailable " +
                            " ,PND.Norm0 AS Norm0,PND.Norm1 AS Norm1,PND.Norm2 AS Norm2,PND.Norm3 AS Norm3,PND.Norm4 AS Norm4,PND.Norm5 AS Norm5,PND.Norm6 AS Norm6,PND.Norm7 AS Norm7,PND.Norm8 AS Norm8,PND.Norm9 AS Norm9,PND.Norm10 AS Norm10,PND.Norm11 AS Norm11,PND.Norm12 AS Norm12,PND.Norm13 AS Norm13,PND.Norm14 AS Norm14,PND.Norm15 AS Norm15" +
                            ", COALESCE(B.QtyLoc1AltUOM, 0) AS QtyLoc1AltUOM,COALESCE(B.QtyLoc2AltUOM, 0) AS QtyLoc2AltUOM,COALESCE(B.QtyLoc3AltUOM, 0) AS QtyLoc3AltUOM,COALESCE(B.QtyShelfAltUOM, 0) AS QtyShelfAltUOM,  COALESCE(PH.Hierarchy_Name,'') AS Hierarchy_Name,COALESCE(PH.Hierarchy_NameA,'') AS Hierarchy_NameA FROM RtProduct AS P  LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                            " LEFT OUTER JOIN RtHeldStock As HS ON HS.ItemNumber = P.ItemNumber AND HS.CustomerID = ?CustomerId " +

                            " LEFT OUTER JOIN RtRouteBook AS RB ON (P.ItemNumber = RB.ItemNumber OR RB.ProductHierarchyCode = P.HierarchyCode) AND (RB.CustomerID = ?CustomerId ) " +
                            " LEFT OUTER JOIN RtCustomerInventory AS B ON B.ItemNumber = P.ItemNumber AND (B.VisitKey = ?VisitKey OR B.VisitKey IS NULL) " +
                            " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = P.ItemNumber AND (HCI.CustomerID = ?CustomerId ) " +
                            " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                            " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) " +
                            " LEFT OUTER JOIN xdProductHierarchy PH ON P.HierarchyCode = PH.Parent_Hierarchy " +
                            " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber " +

                            " WHERE (RB.InvCheckFlag <> 0 OR P.StockTake = 1) AND P.IsActive = 1 AND P.ISBUOM = 1 ", customerInventoryParams);

                } else if (RouteSettings.param327 == 2) {
                    // Visit query for all active base-UOM products. xdproductImage is an INNER
                    // JOIN here, so only products with an image row are listed, unlike the
                    // no-visit param327 == 2 query above.
                    query = database.getXsdDbAdapter().replaceTokensQuoted("SELECT DISTINCT PUD.AverageSales AS AverageSales, PND.SuggestedOrder AS SuggestedOrder, " +
                            "COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, CASE WHEN COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) = 0 " +
                            "THEN -2 ELSE COALESCE((PND.SuggestedOrder  - PND.TargetAchieved), -1) END AS SortSoOrder, " +
                            "P.ItemNumber AS _id,P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription, P.ItemPrice AS ItemPrice, P.IsBUOM AS IsBUOM, P.Numerator AS Numerator, P.Denominator AS Denominator, P.CategoryCode1 AS CategoryCode1, P.CategoryCode2 AS CategoryCode2, P.CategoryCode3 AS CategoryCode3, P.CategoryCode4 AS CategoryCode4, P.CategoryCode5 AS CategoryCode5, P.CategoryCode6 AS CategoryCode6, P.CategoryCode7 AS CategoryCode7, P.CategoryCode8 AS CategoryCode8," +
                            "  P.CategoryCode9 AS CategoryCode9, P.HierarchyID1 AS HierarchyID1, P.HierarchyID2 AS HierarchyID2, CASE WHEN (P.ItemDescriptionA = '' OR P.ItemDescriptionA IS NULL) THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END AS ItemDescriptionA,  P.UnitsOfMeasure AS UnitsOfMeasure, COALESCE(P.EANNumber,'') AS EANNumber, COALESCE(P.ItemShelfLife,0) AS ItemShelfLife, P.CodeDateFormat AS CodeDateFormat, COALESCE(B.QtyLoc1Case,  COALESCE(HCI.QtyLoc1Case, 0)) AS QtyLoc1Case, COALESCE(B.QtyLoc2Case, COALESCE(HCI.QtyLoc2Case, 0)) AS QtyLoc2Case, COALESCE(B.QtyLoc3Case,  COALESCE(HCI.QtyLoc3Case, 0)) AS QtyLoc3Case, COALESCE(B.ShelfStockCase, COALESCE(HCI.ShelfStockCase, 0)) AS ShelfStockCase, B.OldestCode AS OldestCode," +
                            " (CASE WHEN ((COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) > 0) THEN (COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0))  ELSE (CASE WHEN ((COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1))) == 0) THEN (0) ELSE  (COALESCE(HCI.TotalQuantity, 0)) END) END) as Qty, COALESCE(B.ExchangeQty,0)  AS ExchangeQty, COALESCE(B.PriceToConsumer,0) AS PriceToConsumer, COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1)) AS disAvailable, P.StockTake AS disInvCheckFlag ,  P.SequenceNumber AS SequenceNumber , P.HierarchyCode AS HierarchyCode, B.DisplayItemQuantity1 AS DisplayItemQuantity1, B.DisplayItemQuantity2 AS DisplayItemQuantity2, B.DisplayItemQuantity3 AS DisplayItemQuantity3, B.DisplayItemQuantity4 AS DisplayItemQuantity4, B.DisplayTotalQty AS DisplayTotalQty,  P.StockTake AS StockTake, P.Volume AS Volume, B.TransmitIndicator AS TransmitIndicator, B.VisitKey AS StockTakeFlag ,  COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, COALESCE(B.ExpiryDate, HS.ExpiryDate) AS ExpiryDate," +
                            " E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL , " +
                            " COALESCE(PUD.BUOMItemNumber, 0) AS BUOMItemNumber, " +
                            " COALESCE(PUD.ItemNumber1, 0) AS ItemNumber1, " +
                            " COALESCE(PUD.UnitsOfMeasure1, '')  AS UnitsOfMeasure1, " +
                            " COALESCE(PUD.UnitsOfMeasureA1, '') AS UnitsOfMeasureA1, " +
                            " PUD.Numerator1 AS Numerator1, " +
                            " PUD.Denominator1 AS Denominator1, " +
                            " " +
                            " COALESCE(PUD.ItemNumber2, 0) AS ItemNumber2, " +
                            " COALESCE(PUD.UnitsOfMeasure2, '') AS UnitsOfMeasure2, " +
                            " COALESCE(PUD.UnitsOfMeasureA2, '') AS UnitsOfMeasureA2, " +
                            " PUD.Numerator2 AS Numerator2, " +
                            " PUD.Denominator2 AS Denominator2, " +
                            " " +
                            " COALESCE(PUD.ItemNumber3, 0)  AS ItemNumber3, " +
                            " COALESCE(PUD.UnitsOfMeasure3, '') AS UnitsOfMeasure3, " +
                            " COALESCE(PUD.UnitsOfMeasureA3, '') AS UnitsOfMeasureA3, " +
                            " PUD.Numerator3 AS Numerator3, " +
                            " PUD.Denominator3 AS Denominator3, " +
                            " " +
                            " COALESCE(PUD.ItemNumber4, 0) AS ItemNumber4, " +
                            " COALESCE(PUD.UnitsOfMeasure4, '') AS UnitsOfMeasure4, " +
                            " COALESCE(PUD.UnitsOfMeasureA4, '') AS UnitsOfMeasureA4, " +
                            " PUD.Numerator4 AS Numerator4, " +
                            " PUD.Denominator4 AS Denominator4 " +
                            ",COALESCE(HS.DisplayTotalQty, '') AS DisplayTotalQty  , COALESCE(HS.DisplayItemQuantity1, '') AS DisplayItemQuantity1, COALESCE(HS.DisplayItemQuantity2, '') AS DisplayItemQuantity2, COALESCE(HS.DisplayItemQuantity3, '') AS DisplayItemQuantity3, COALESCE(HS.DisplayItemQuantity4, '') AS DisplayItemQuantity4, COALESCE(HS.TotalQuantity, 0.0) AS TotalQuantity, COALESCE(HS.Available, -1) AS StockAvailable  ,PND.Norm0 AS Norm0,PND.Norm1 AS Norm1,PND.Norm2 AS Norm2,PND.Norm3 AS Norm3,PND.Norm4 AS Norm4,PND.Norm5 AS Norm5,PND.Norm6 AS Norm6,PND.Norm7 AS Norm7,PND.Norm8 AS Norm8,PND.Norm9 AS Norm9,PND.Norm10 AS Norm10,PND.Norm11 AS Norm11,PND.Norm12 AS Norm12,PND.Norm13 AS Norm13,PND.Norm14 AS Norm14,PND.Norm15 AS Norm15 " +
                            ", COALESCE(B.QtyLoc1AltUOM, 0) AS QtyLoc1AltUOM,COALESCE(B.QtyLoc2AltUOM, 0) AS QtyLoc2AltUOM,COALESCE(B.QtyLoc3AltUOM, 0) AS QtyLoc3AltUOM,COALESCE(B.QtyShelfAltUOM, 0) AS QtyShelfAltUOM,  COALESCE(PH.Hierarchy_Name,'') AS Hierarchy_Name,COALESCE(PH.Hierarchy_NameA,'') AS Hierarchy_NameA " +
                            " FROM RtProduct AS P   " +

                            " INNER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                            " LEFT OUTER JOIN RtHeldStock As HS ON HS.ItemNumber = P.ItemNumber AND HS.CustomerID = ?CustomerId " +
                            " LEFT OUTER JOIN RtCustomerInventory AS B ON B.ItemNumber = P.ItemNumber AND (B.VisitKey = ?VisitKey OR B.VisitKey IS NULL ) " +
                            " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = P.ItemNumber AND (HCI.CustomerID = ?CustomerId) " +
                            " LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " +
                            " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer) AND (?LoadRouteBookByProduct) " +
                            " LEFT OUTER JOIN xdProductHierarchy PH ON P.HierarchyCode = PH.Parent_Hierarchy " +
                            " LEFT OUTER JOIN RtWarehouseInventory AS WH ON P.ItemNumber = WH.ItemNumber " +
                            " WHERE P.IsActive = 1 AND P.ISBUOM = 1  ", customerInventoryParams);
                }
            }

            // Search is a substring match on ItemDescription, ItemDescriptionA or ItemCode. Single
            // quotes are doubled so the text stays inside the SQL literal, e.g. O'Neil becomes
            // O''Neil. % and _ are left as typed, so they act as LIKE wildcards.
            if (!searchText.isEmpty()) {
                String escapedSearchText = searchText.replace("'", "''");
                String where = " AND (P.ItemDescription like '%" + escapedSearchText + "%'"
                        + " OR P.ItemDescriptionA like  '%" + escapedSearchText + "%' " +
                        " OR P.ItemCode like '%" + escapedSearchText + "%' )";
                // Appended as AND after the variant's WHERE clause, so the search narrows that
                // variant's product set rather than replacing it.
                query = query + where;
            }
            String whereAdded;
            // A non-empty orderByFlag is appended verbatim in place of the ItemTypeCode = 1
            // filter. It must therefore be SQL that fits after the WHERE conditions, and it lands
            // before the GROUP BY and ORDER BY added below.
            if (!orderByFlag.isEmpty()) {
                whereAdded = query + orderByFlag;
            } else {
                // Without a flag only ItemTypeCode 1 products are listed, the same type filter
                // that checkMandatoryItems always applies.
                whereAdded = query + " AND P.ItemTypeCode = 1";
            }

            if (((whereAdded != null) && (!whereAdded.equals("")))) {
                // When AppConfig.groupByHierarchyCode is 1, rows are grouped by P.HierarchyCode,
                // so the cursor has one row per distinct hierarchy code instead of one per
                // product.
                if (AppConfig.groupByHierarchyCode == 1)
                    whereAdded += " GROUP BY P.HierarchyCode ";

                // ORDER BY goes last, after any GROUP BY, which is the clause order SQL requires.
                // Anything appended after this point would end up inside the ORDER BY list.
                whereAdded += " ORDER BY ";

                // Sort columns come from DbCommon.getOrderByClause(). ORDER BY is always written,
                // so that method has to return a non-empty column list for the statement to be
                // complete.
                whereAdded += " " + DbCommon.getOrderByClause();

                // The cursor is returned open; nothing in this method closes it.
                customerInventoryItems = database.getXsdDbAdapter().getRecordsByQuery(whereAdded);
            }

            customerInventoryParams.clear();

        } catch (Exception e) {

            // The query call is the last step that can throw, so on any exception
            // customerInventoryItems is still null, and null is returned.
            AppLogger.logException("getCustomerInventoryItems", e, CustomerInventoryManager.class.getSimpleName(), true);

        }

        return customerInventoryItems;
    }

    /**
     * True when RtCustomerInventory holds at least one row for CustomerVisitDb.visitKey, whatever
     * its route or TransmitIndicator. Any exception leaves the result false. That includes a null
     * or non-numeric scalar that Integer.parseInt rejects with NumberFormatException.
     */
    public final boolean hasVisitInventory() {
        // Starts false so that every failure path answers that the visit has no inventory.
        boolean result = false;
        LinkedHashMap<Object, Object> customerInventoryParams = new LinkedHashMap<>();
        try {
            // The visit key is read at call time from CustomerVisitDb, so it must already hold the
            // visit being asked about.
            customerInventoryParams.put("\\?VisitKey", Integer.toString(CustomerVisitDb.visitKey));

            // COUNT(VisitKey) skips rows whose VisitKey is NULL, which cannot equal ?VisitKey
            // anyway. Any count of 1 or more gives true.
            result = Integer.parseInt((database.getXsdDbAdapter().executeScalarStringWithParams("SELECT  COUNT(VisitKey) AS TotalVisit FROM RtCustomerInventory WHERE VisitKey = ?VisitKey", customerInventoryParams))) > 0;

        } catch (Exception e) {
            AppLogger.logException("getCustomerInventoryStatus", e, CustomerInventoryManager.class.getSimpleName(), true);
        } finally {

            customerInventoryParams.clear();
        }

        return result;
    }

    /**
     * Answers whether any product is eligible for a stock take under the current param327 rule.
     * When AppConfig.stockTakeEnabled is not 1, it returns true without querying. Otherwise it
     * counts matching active, base-UOM, ItemTypeCode 1 products. It returns false for a zero
     * count, for a param327 value other than 0, 1 or 2, or on any exception.
     */
    public final boolean isStockTakeAvailable(int customerId) {
        boolean result = true;
        try {

            // Any value other than 1 skips the count and leaves the result true, so stock take is
            // reported as available whenever this switch is off.
            if (AppConfig.stockTakeEnabled == 1) {

                // Stays empty for param327 values other than 0, 1 and 2, which the check below
                // turns into false.
                String query = "";
                if (RouteSettings.param327 == 0) {
                    // Same product rule as the param327 == 0 list queries, plus ItemTypeCode = 1.
                    query = "SELECT COUNT(A.ItemNumber) AS Count FROM RtProduct AS A WHERE A.StockTake != 0 AND A.IsActive = 1 AND A.ISBUOM = 1 AND A.ItemTypeCode = 1";
                } else if (RouteSettings.param327 == 1) {
                    // customerId is concatenated directly as an int. The filter here is only
                    // RB.InvCheckFlag != 0, without the StockTake = 1 alternative used by the list
                    // queries. A product with StockTake 1 but no qualifying route-book row is
                    // therefore not counted. A product matching several route-book rows is counted
                    // several times, which does not change the outcome because only a count above
                    // zero is tested.
                    query = "SELECT COUNT(A.ItemNumber) AS Count FROM RtProduct AS A INNER JOIN RtRouteBook AS RB ON (A.ItemNumber = RB.ItemNumber OR RB.ProductHierarchyCode = A.HierarchyCode) AND (RB.CustomerID = " + customerId + ")" + "WHERE RB.InvCheckFlag != 0 AND A.IsActive = 1 AND A.ISBUOM = 1 AND A.ItemTypeCode = 1";
                } else if (RouteSettings.param327 == 2) {
                    // Counts every active base-UOM product of type 1, matching the unfiltered list
                    // queries apart from the type filter.
                    query = "SELECT COUNT(A.ItemNumber) AS Count FROM RtProduct AS A WHERE A.IsActive = 1 AND A.ISBUOM = 1 AND A.ItemTypeCode = 1";
                }

                // An empty query gives false without a database call, and so does a count of 0 or
                // less. A null or non-numeric scalar makes parseInt throw, which the catch also
                // turns into false.
                if (query.isEmpty() || (Integer.parseInt((database.getXsdDbAdapter().executeScalarString(query))) <= 0)) {
                    result = false;
                }

            }

        } catch (Exception e) {
            // Failure counts as no stock take available, the opposite of the default true used
            // when the feature is off.
            result = false;
            AppLogger.logException("isStockTakeAvailable", e, CustomerInventoryManager.class.getSimpleName(), true);
        }

        return result;
    }

    /**
     * Rebuilds the current visit's unsent RtCustomerInventory rows from RtHeldStock and returns a
     * status code. The code is 1 when held-stock rows were copied, 0 when the save failed or
     * anything threw, and 2 when RtHeldStock had no rows to copy; in that last case unsent rows
     * are still deleted. The steps run in order: purge empty held-stock rows, read every remaining
     * row into a map keyed by ItemNumber, delete the visit's unsent inventory, then insert the map
     * through saveCustomerInventory.
     */
    public final int updateCustomerInventory() {

        // Shadows the field so that the helper calls and log lines below receive the constructor's
        // context.
        Context context = this.context;

        // Stays 0 unless a branch below sets 1 or 2, so any exception before that point ends with
        // 0.
        int result = 0;
        HashMap<Integer, HashMap<String, String>> customerInventoryItems;

        Cursor customerInventoryRecords = null;

        try {


            customerInventoryItems = new HashMap<Integer, HashMap<String, String>>();

            try {
                // Drops held-stock rows that have both TotalQuantity 0 and Available -1 before
                // copying, so they never reach RtCustomerInventory. It has its own try, so a
                // failed purge is only logged and the copy still runs.
                SyncState.getInstance().getXsdDbAdapter().executeNonQuery("DELETE FROM RtHeldStock WHERE TotalQuantity = 0 AND Available = -1");
            } catch (Exception e) {
                // Logged under the tag deleteExpiryDateStockInventory with the context's class
                // name, and the method carries on to the read.
                AppLogger.logException("deleteExpiryDateStockInventory", e,
                        context.getClass().getSimpleName(), true);
            }


            // Reads all RtHeldStock rows with no customer, route or visit filter, so the whole
            // table is copied into the current visit. getColumnIndexOrThrow is used for every
            // column. A column dropped from this SELECT therefore throws IllegalArgumentException,
            // and the whole update returns 0.
            customerInventoryRecords = database.getXsdDbAdapter().getRecordsByQuery("SELECT Available, QtyLoc1Case, QtyLoc2Case, QtyLoc3Case, ShelfStockCase, " +
                    "OldestCode, ExchangeQty, Available, DisplayItemQuantity1, DisplayItemQuantity2, DisplayItemQuantity3, DisplayItemQuantity4, DisplayTotalQty, ItemNumber, ExpiryDate, " +
                    " QtyLoc1AltUOM,QtyLoc2AltUOM,QtyLoc3AltUOM,QtyShelfAltUOM,ProductHierarchyCode" +
                    " FROM RtHeldStock");
            // A null cursor is treated like an empty table and leads to the result 2 branch.
            if (customerInventoryRecords != null) {
                // An empty table leaves the map empty, and the method ends in the result 2 branch.
                if (customerInventoryRecords.moveToFirst()) {
                    do {
                        // Read as an int, so Available is stored as, for example, "1" or "-1". The
                        // quantity columns below are read as doubles.
                        int availableStock = customerInventoryRecords.getInt(customerInventoryRecords.getColumnIndexOrThrow("Available"));

                        HashMap<String, String> customerInventoryItem = new HashMap<String, String>();

                        // String.valueOf on a double yields a decimal form such as "3.0" for a
                        // stored 3. saveCustomerInventory inserts these strings as they are.
                        customerInventoryItem.put("QtyLoc1Case",
                                String.valueOf(customerInventoryRecords
                                        .getDouble(customerInventoryRecords
                                                .getColumnIndexOrThrow("QtyLoc1Case"))));
                        customerInventoryItem.put("QtyLoc2Case",
                                String.valueOf(customerInventoryRecords
                                        .getDouble(customerInventoryRecords
                                                .getColumnIndexOrThrow("QtyLoc2Case"))));
                        customerInventoryItem.put("QtyLoc3Case",
                                String.valueOf(customerInventoryRecords
                                        .getDouble(customerInventoryRecords
                                                .getColumnIndexOrThrow("QtyLoc3Case"))));
                        customerInventoryItem.put("ShelfStockCase",
                                String.valueOf(customerInventoryRecords
                                        .getDouble(customerInventoryRecords
                                                .getColumnIndexOrThrow("ShelfStockCase"))));
                        // OldestCode is copied exactly as getString returns it, without the
                        // nullToEmpty step applied to the display columns.
                        customerInventoryItem.put("OldestCode",
                                customerInventoryRecords.getString(customerInventoryRecords
                                        .getColumnIndexOrThrow("OldestCode")));
                        customerInventoryItem.put("ExchangeQty",
                                String.valueOf(customerInventoryRecords
                                        .getDouble(customerInventoryRecords
                                                .getColumnIndexOrThrow("ExchangeQty"))));
                        // Reuses the int read at the top of the loop, so Available carries no
                        // decimal part, e.g. "-1" rather than "-1.0".
                        customerInventoryItem.put("Available", String.valueOf(availableStock));


                        // The display quantities pass through CommonUtils.nullToEmpty before going
                        // into the map, unlike OldestCode and ProductHierarchyCode.
                        customerInventoryItem.put("DisplayItemQuantity1", CommonUtils.nullToEmpty(customerInventoryRecords.getString(customerInventoryRecords
                                .getColumnIndexOrThrow("DisplayItemQuantity1"))));
                        customerInventoryItem.put("DisplayItemQuantity2", CommonUtils.nullToEmpty(customerInventoryRecords.getString(customerInventoryRecords
                                .getColumnIndexOrThrow("DisplayItemQuantity2"))));
                        customerInventoryItem.put("DisplayItemQuantity3", CommonUtils.nullToEmpty(customerInventoryRecords.getString(customerInventoryRecords
                                .getColumnIndexOrThrow("DisplayItemQuantity3"))));
                        customerInventoryItem.put("DisplayItemQuantity4", CommonUtils.nullToEmpty(customerInventoryRecords.getString(customerInventoryRecords
                                .getColumnIndexOrThrow("DisplayItemQuantity4"))));
                        customerInventoryItem.put("DisplayTotalQty", CommonUtils.nullToEmpty(customerInventoryRecords.getString(customerInventoryRecords
                                .getColumnIndexOrThrow("DisplayTotalQty"))));


                        // Alternate-UOM counts are read as doubles like the case counts.
                        // saveCustomerInventory calls toString() on these four keys, and this loop
                        // always puts all four.
                        customerInventoryItem.put("QtyLoc1AltUOM",
                                String.valueOf(customerInventoryRecords
                                        .getDouble(customerInventoryRecords
                                                .getColumnIndexOrThrow("QtyLoc1AltUOM"))));

                        customerInventoryItem.put("QtyLoc2AltUOM",
                                String.valueOf(customerInventoryRecords
                                        .getDouble(customerInventoryRecords
                                                .getColumnIndexOrThrow("QtyLoc2AltUOM"))));

                        customerInventoryItem.put("QtyLoc3AltUOM",
                                String.valueOf(customerInventoryRecords
                                        .getDouble(customerInventoryRecords
                                                .getColumnIndexOrThrow("QtyLoc3AltUOM"))));

                        customerInventoryItem.put("QtyShelfAltUOM",
                                String.valueOf(customerInventoryRecords
                                        .getDouble(customerInventoryRecords
                                                .getColumnIndexOrThrow("QtyShelfAltUOM"))));

                        // Stored without nullToEmpty. saveCustomerInventory calls toString() on
                        // this value, so a row where getString yields null makes the save throw,
                        // and this method then returns 0.
                        customerInventoryItem.put("ProductHierarchyCode", customerInventoryRecords.getString(customerInventoryRecords
                                .getColumnIndexOrThrow("ProductHierarchyCode")));


                        // ExpiryDate passes through CommonUtils.nullToEmpty like the display
                        // quantities.
                        customerInventoryItem.put("ExpiryDate", CommonUtils.nullToEmpty(customerInventoryRecords.getString(customerInventoryRecords.getColumnIndexOrThrow("ExpiryDate"))));

                        // Keyed by ItemNumber. If RtHeldStock holds two rows for one item, the
                        // later row in cursor order replaces the earlier one, so one
                        // RtCustomerInventory row per item is inserted.
                        customerInventoryItems.put(customerInventoryRecords.getInt(customerInventoryRecords.getColumnIndexOrThrow("ItemNumber")), customerInventoryItem);
                    } while (customerInventoryRecords.moveToNext());
                }

                // Closed once every row is in the map, before the writes below touch the database.
                customerInventoryRecords.close();
            }

            // Both branches clear the visit's unsent rows first. With data, the map is then
            // inserted, so a rerun for the same route and visit first removes the
            // TransmitIndicator 0 rows left by an earlier run.
            if (customerInventoryItems.size() > 0) {
                // Must run before saveCustomerInventory. Reversing the order would delete the rows
                // just inserted whenever they carry TransmitIndicator 0.
                deleteUnsentInventory(context);
                // saveCustomerInventory logs its own errors and reports them only through its
                // boolean, which is mapped here to 1 or 0.
                if (saveCustomerInventory(context, customerInventoryItems)) {

                    result = 1;
                } else {

                    result = 0;
                }

            } else {
                // Nothing to copy, but the visit's unsent rows are still cleared, so the visit is
                // left without unsent inventory rows.
                deleteUnsentInventory(context);

                // 2 tells the caller that held stock was empty, as distinct from a failed save (0)
                // or a successful copy (1).
                result = 2;
            }

        } catch (Exception e) {
            // Any exception from reading the cursor or building the map ends with 0. Deletes and
            // inserts that already ran are not undone here.
            result = 0;
            AppLogger.logException("updateCustomerInventory", e, CustomerInventoryManager.class.getSimpleName(), true);
        }

        return result;
    }
}
