/*
 * Reads product unit-of-measure rows and runs a barcode product lookup against the local database.
 * getUomDetailsByItemCode turns unit rows for one item into ItemUnit objects, keeps those allowed
 * by the AppConfig.S1 setting, and falls back to the base unit when the setting keeps none.
 * getProductItemBarcode builds one SQL query containing ?Name markers and a map of texts for those
 * markers. The join and filter choices come from AppConfig flags and the current customer and
 * division values. The first method closes its own cursor, while the second hands an open cursor,
 * or null, to its caller.
 */
package app.promotion;

import app.logging.AppLogger;

import android.database.Cursor;

import app.db2.DbCommon;
import app.sales.AppConfig;

import app.model2.ItemUnit;

import app.settings.UnitMeasureUtils;

import app.sales.CustomerRepository;
import app.sales.DivisionSettings;
import app.util.CommonUtils;
import app.util.DatabaseManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ProductCatalog extends RouteRepository {
    /**
     * Collects every unit row for itemCode into ItemUnit objects, taking each name from the column
     * named by uomColumn and passing isBuom unchanged to UnitMeasureUtils. The returned list is
     * never null. It is empty when no rows come back, and if reading throws, the error is logged
     * and any units added before the failure are returned.
     */
    public static ArrayList getUomDetailsByItemCode(String itemCode, int isBuom, String uomColumn) {
        Cursor cursor = null;
        ItemUnit uomToReturn = null;
        ArrayList uomList = new ArrayList();

        try {
            cursor = UnitMeasureUtils.getUnitDetailsByItemCode(itemCode, isBuom);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ItemUnit uom = new ItemUnit();
                    // ItemUnit fields hold unit columns here: order is ItemNumber, flags
                    // IsBUOM, latitude Numerator, longitude Denominator.
                    uom.order = DbCommon.getIntFromCursor(cursor,"ItemNumber");
                    uom.flags = DbCommon.getIntFromCursor(cursor,"IsBUOM");
                    uom.numerator = DbCommon.getIntFromCursor(cursor,"Numerator");
                    uom.denominator = DbCommon.getIntFromCursor(cursor,"Denominator");
                    uom.name = DbCommon.getStringFromCursor(cursor,uomColumn);
                    uom.note = DbCommon.getStringFromCursor(cursor,"MinQtyUOM");
                    
                    // Remembers the base unit (IsBUOM 1); if several rows carry the flag, the last
                    // one read wins.
                    if (uom.flags == 1)
                    {
                        uomToReturn = uom;
                    }
                    // S1: 0 lists only non-base units, 2 only base units, any other value lists all
                    if (AppConfig.S1 == 0 && uom.flags == 0)
                    {
                        uomList.add(uom);
                    }
                    else if(AppConfig.S1 != 0 && (AppConfig.S1 != 2 || uom.flags == 1))
                    {
                        uomList.add(uom);
                    }
                } while (cursor.moveToNext());
            }
                
            // Keeps the filter from hiding every unit when a base unit exists. For example, with
            // S1 = 0 and an item whose only row is its base unit, the loop adds nothing, so this
            // step returns a one-element list holding that base unit.
            if (uomList.isEmpty() && uomToReturn != null) {
                uomList.add(uomToReturn);
            }
        } catch (Exception e) {
            AppLogger.logException("getUOMDetailsByItemCode", e, ProductCatalog.class.getSimpleName(), true);
        } finally {
            // Runs on both the normal and the exception path, so the cursor opened here is
            // released before returning.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return uomList;
    }

    /**
     * Looks up products whose EANNumber equals barcode and returns the open cursor, which the
     * caller owns and must close. The result is null when building or running the query throws,
     * because the exception is logged while cursor is still unset. The AppConfig flags and the
     * customer and division values are read at call time.
     */
    public final Cursor getProductItemBarcode(String barcode) {
        Cursor cursor = null;
        try {
            // Each key is a ?Name marker from the query text with its '?' escaped by a backslash,
            // and the map value is the text for that marker.
            LinkedHashMap params = new LinkedHashMap();

            // The barcode is placed inside a quoted SQL literal, so single quotes are escaped.
            params.put("\\?EANNumber", barcode == null ? null : barcode.replace("'", "''"));
            // With barcodeNormByCustomerHierarchy == 1 norm rows match by customer hierarchy code, skipping blank codes;
            // otherwise by customer id.
            params.put("\\?LoadRouteBookByCustomer", AppConfig.barcodeNormByCustomerHierarchy == 1 ? " PND.CustomerHierarchyCode <> \'\' AND PND.CustomerHierarchyCode = " + CommonUtils.toSqlString(CustomerRepository.hierarchyCode): " PND.CustomerID" + " = " + CustomerRepository.customerId);
            // With barcodeNormByProductHierarchy == 1 norm rows match by product hierarchy code; otherwise by item number.
            params.put("\\?LoadRouteBookByProduct", AppConfig.barcodeNormByProductHierarchy == 1 ? " PND.ProductHierarchyCode = P.HierarchyCode AND P.HierarchyCode <> \'\' " : "PND.ItemNumber = P.ItemNumber");

            // SoOrder is -1 when no norm row matched. MAX without GROUP BY folds all joined rows
            // into one result row. OutOfStock falls back to 1 when the stock ratio is NULL, as
            // with no warehouse rows or no threshold.
            String query = " SELECT P.ItemNumber AS _id, 0 AS IsPromoEnabled, COALESCE(HO.ItemQuantity, 0) AS ItemQuantity, P.ItemNumber AS ItemNumber,PPD.PromotionPlanNumber AS PromotionPlanNumber, PPD.PromotionTypeCode AS PromotionTypeCode, P.ItemCode AS ItemCode, P.ItemTypeCode AS ItemTypeCode,COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, PND.TargetAchieved AS TargetAchieved, P.EANNumber AS EANNumber, CASE WHEN (E.ItemDescription = \'\' OR E.ItemDescription IS NULL) THEN P.ItemDescription ELSE E.ItemDescription END AS ItemDescriptions,  CASE WHEN (E.ItemDescriptionA = \'\' OR E.ItemDescriptionA IS NULL) THEN CASE WHEN (P.ItemDescriptionA = \'\') THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END ELSE E.ItemDescriptionA END AS ItemDescriptionAs,  " + " E.Packsize AS Packsize, E.ModifiedDateTime AS ModifiedDateTime, E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, E.ProductImageURL AS ProductImageURL, COALESCE(E.VideoURL, '') AS VideoURL," + "P.ItemPrice AS ItemPrice," + "  P.HierarchyCode " + "  AS HierarchyCode, P.DisplayItemPrice AS DisplayItemPrice,CASE WHEN WH.ItemNumber > 0 THEN E.OOSIndex ELSE 0 END AS OOSIndex, CASE WHEN WH.ItemNumber > 0 THEN COALESCE(IT.InventoryThreshold, P.InventoryThreshold) ELSE 0 END AS InventoryThreshold,  MAX(WH.Quantity) AS InventoryStock, COALESCE(((MAX(WH.Quantity)/COALESCE(IT.InventoryThreshold, P.InventoryThreshold)) > E.OOSIndex),1) AS OutOfStock, PUD.HierarchyCode1 AS CategoryId, PUD.HierarchyName1 AS CategoryName, PUD.HierarchyNameA1 AS CategoryNameA, PUD.HierarchyCode2 AS SubCategoryId , PUD.HierarchyName2 AS SubCategoryName , PUD.HierarchyNameA2 AS SubCategoryNameA, E.SearchTags AS SearchTags, PPD.PromotionDescription AS ItemPromotionDesc , P.BaseUOM AS BaseUOM, COALESCE(P.Conversion1, 1) AS Conversion1 " + " FROM RtProduct AS P" + " LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " + " LEFT OUTER JOIN XoHeldOrder As HO ON HO.ItemNumber = P.ItemNumber " + " LEFT OUTER JOIN (SELECT ItemNumber, SUM(Quantity) AS Quantity FROM RtWarehouseInventory GROUP BY ItemNumber) AS WH ON P.ItemNumber = WH.ItemNumber " + " LEFT OUTER JOIN xoInventoryThreshold AS IT ON " + " P.ItemNumber = IT.ItemNumber " + "LEFT OUTER JOIN RtProductPromotionDetails AS PPD ON P.ItemCode = PPD.ItemCode " + "LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " + "LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer)" + " AND (?LoadRouteBookByProduct) WHERE P.ItemTypeCode IN (1,2) AND P.EANNumber = \'?EANNumber\'";

            // The priced-only variant repeats the whole query and differs only by the trailing
            // P.ItemPrice > 0 condition, so any change to the select list or joins must be made in
            // both strings.
            if (AppConfig.barcodePricedItemsOnly == 1) {
                query = " SELECT P.ItemNumber AS _id, 0 AS IsPromoEnabled, COALESCE(HO.ItemQuantity, 0) AS ItemQuantity, P.ItemNumber AS ItemNumber,PPD.PromotionPlanNumber AS PromotionPlanNumber, PPD.PromotionTypeCode AS PromotionTypeCode, P.ItemCode AS ItemCode, P.ItemTypeCode AS ItemTypeCode,COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, PND.TargetAchieved AS TargetAchieved, P.EANNumber AS EANNumber, CASE WHEN (E.ItemDescription = \'\' OR E.ItemDescription IS NULL) THEN P.ItemDescription ELSE E.ItemDescription END AS ItemDescriptions,  CASE WHEN (E.ItemDescriptionA = \'\' OR E.ItemDescriptionA IS NULL) THEN CASE WHEN (P.ItemDescriptionA = \'\') THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END ELSE E.ItemDescriptionA END AS ItemDescriptionAs,  " + " E.Packsize AS Packsize, E.ModifiedDateTime AS ModifiedDateTime, E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, E.ProductImageURL AS ProductImageURL, COALESCE(E.VideoURL, '') AS VideoURL," + "P.ItemPrice AS ItemPrice," + "  P.HierarchyCode " + "  AS HierarchyCode, P.DisplayItemPrice AS DisplayItemPrice,CASE WHEN WH.ItemNumber > 0 THEN E.OOSIndex ELSE 0 END AS OOSIndex, CASE WHEN WH.ItemNumber > 0 THEN COALESCE(IT.InventoryThreshold, P.InventoryThreshold) ELSE 0 END AS InventoryThreshold,  MAX(WH.Quantity) AS InventoryStock, COALESCE(((MAX(WH.Quantity)/COALESCE(IT.InventoryThreshold, P.InventoryThreshold)) > E.OOSIndex),1) AS OutOfStock, PUD.HierarchyCode1 AS CategoryId, PUD.HierarchyName1 AS CategoryName, PUD.HierarchyNameA1 AS CategoryNameA, PUD.HierarchyCode2 AS SubCategoryId , PUD.HierarchyName2 AS SubCategoryName , PUD.HierarchyNameA2 AS SubCategoryNameA, E.SearchTags AS SearchTags, PPD.PromotionDescription AS ItemPromotionDesc , P.BaseUOM AS BaseUOM, COALESCE(P.Conversion1, 1) AS Conversion1 " + " FROM RtProduct AS P" + " LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " + " LEFT OUTER JOIN XoHeldOrder As HO ON HO.ItemNumber = P.ItemNumber " + " LEFT OUTER JOIN (SELECT ItemNumber, SUM(Quantity) AS Quantity FROM RtWarehouseInventory GROUP BY ItemNumber) AS WH ON P.ItemNumber = WH.ItemNumber " + " LEFT OUTER JOIN xoInventoryThreshold AS IT ON " + " P.ItemNumber = IT.ItemNumber " + "LEFT OUTER JOIN RtProductPromotionDetails AS PPD ON P.ItemCode = PPD.ItemCode " + "LEFT OUTER JOIN RtProductUOMDetails AS PUD ON PUD.ItemCode = P.ItemCode " + "LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer)" + " AND (?LoadRouteBookByProduct) WHERE P.ItemTypeCode IN (1,2) AND P.EANNumber = \'?EANNumber\' AND P.ItemPrice > 0 ";
            }
            if (AppConfig.barcodeDivisionFilterEnabled == 1) {
                // The division filter is skipped only when n0 is non-blank and officeAccount is
                // not 1. Both query variants end inside their WHERE clause, so the appended
                // condition is ANDed with the barcode match. A null n0 throws on trim, and the
                // catch below logs it, so the method returns null.
                if ((!AppConfig.n0.trim().equals("") && CustomerRepository.officeAccount == 1) || AppConfig.n0.trim().equals("")) {
                    query += " AND (P.DivisionID = " + DivisionSettings.divisionId + ")";
                }
            }
            // The ?Name markers are still in the query text at this point and go to the adapter
            // together with params.
            cursor = DatabaseManager.getInstance().getXsdDbAdapter().getRecordsWithParams(query, params);
        } catch (Exception e) {
            AppLogger.logException("getProductItemBarcode", e, ProductCatalog.class.getSimpleName(), true);
        }

        return cursor;
    }
}
