/*
 * Shows a list comparing each held-order item's normal price with its current price for the
 * customer in CustomerRepository. onCreate first sets up the action bar and the RecyclerView. It
 * then fills queryParams from AppConfig switches and runs a single SQL query through the SyncState
 * database adapter. The resulting cursor feeds a SpecialRateAdapter and stays open in a field
 * until onDestroy closes it. If the view setup fails, onCreate returns early, so the query, the
 * adapter and the receiver registration are all skipped.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.ui2.SpecialRateAdapter;
import app.util.CommonUtils;
import app.util.SyncState;

import java.util.LinkedHashMap;

public class SpecialRateComparisonActivity extends BaseNavigationActivity {

    public RecyclerView recyclerView;
    public SyncState dataManager;
    public Cursor cursor = null;
    /**
     * Insertion order is kept, and putting a key again replaces its value in place, so the second
     * ?itemPrice put overwrites the empty default rather than adding an entry. The keys hold a
     * backslash before the ?, while the SQL text writes the placeholders as plain ?Name.
     */
    public final LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_special_rate_comparison;
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This block only prepares the screen, and its catch returns. That way the query below
        // never runs with an unset recyclerView or dataManager.
        try {
            dataManager = SyncState.getInstance();
            AppLogger.trace("onCreate ", "SpecialRateComparisonActivity", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.title_activity_Special_Rate_Details),
                    0, 0);
            recyclerView = findViewById(R.id.rvspecialRateList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            getIntent().getIntExtra("TRANSACTIONTYPE", 0);
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "SpecialRateComparisonActivity", true);
            return;
        }
        try {
            // The same customer id fills two places in the SQL: the sales-history subquery and the
            // RtHeldOrder join.
            queryParams.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
            // This chooses how RtProductNormDetails rows match the customer. With the hierarchy
            // flag at 1, rows need a non-empty CustomerHierarchyCode equal to
            // CustomerRepository.hierarchyCode. Any other flag value matches on CustomerID alone.
            queryParams.put("\\?LoadRouteBookByCustomer",
                    (AppConfig.loadRouteBookByCustomerHierarchy == 1 ? " PND.CustomerHierarchyCode <> '' AND PND.CustomerHierarchyCode = " +
                            CommonUtils.toSqlString(CustomerRepository.hierarchyCode)
                            : " PND.CustomerID = " + CustomerRepository.customerId));

            // This is the product side of the same norm join. With the flag at 1, it matches on
            // non-empty hierarchy codes; otherwise it matches on ItemNumber.
            queryParams.put("\\?LoadRouteBookByProduct",
                    (AppConfig.loadRouteBookByProductHierarchy == 1 ? " PND.ProductHierarchyCode = P.HierarchyCode AND P.HierarchyCode <> '' " : "PND.ItemNumber = P.ItemNumber"));
            // The empty default makes ?itemPrice vanish from the WHERE clause unless zero-priced
            // items are excluded just below.
            queryParams.put("\\?itemPrice", ""
            );
            if (AppConfig.excludeZeroPricedItems == 1) {
                queryParams.put("\\?itemPrice", " AND P.ItemPrice > 0 "
                );

            }
            // Item types 1 and 2 are always allowed, and the mode appends more. For example, mode
            // 3 yields " AND P.ItemTypeCode IN (1,2,3,5) ", while mode 0 or any unlisted mode
            // leaves just IN (1,2).
            String ItemTypeCode = "";
            switch (AppConfig.itemTypeFilterMode) {
                case 1:
                    ItemTypeCode = ",3,4,5";
                    break;
                case 2:
                    ItemTypeCode = ",5";
                    break;
                case 3:
                    ItemTypeCode = ",3,5";
                    break;
                default:
                    break;
            }

            queryParams.put("\\?ItemTypeCode", " AND P.ItemTypeCode IN (1,2" + ItemTypeCode + ") ");
            // No caller hands a tax to compare within, so ?TaxID filters nothing.
            queryParams.put("\\?TaxID", "");


            // The inner join on RtHeldOrder keeps only products this customer holds with
            // ItemQuantity > 0. Sales history is summed per item over documents that fall inside
            // an RtMonthlyCycle range, with free goods excluded. When no norm row matches,
            // SoOrder, MinOrderQty and MaxOrderQty fall back to -1. Many columns are constant
            // zeros or flags cast to FLOAT, so every row has the same shape. Grouping by ItemCode
            // COLLATE NOCASE folds codes that differ only in letter case into one row.
            cursor = dataManager.getXsdDbAdapter().getRecordsWithParams(
                    "SELECT DISTINCT  P.ItemNumber AS _id,P.DefaultDebitPrice AS NormalItemPrice, COALESCE(HO.ItemQuantity, 0) AS ItemQuantity, COALESCE(HO.ItemDisplayQty, '') AS ItemDisplayQty, " +
                            "COALESCE((PND.SuggestedOrder - PND.TargetAchieved), -1) AS SoOrder, PND.TargetAchieved AS TargetAchieved, COALESCE(HO.ItemDisplayQtyUOM, '') AS ItemDisplayQtyUOM, COALESCE(HO.ItemDisplayQtyUOMA, '') AS ItemDisplayQtyUOMA, " +
                            " P.ItemNumber AS ItemNumber, P.Volume AS Volume, P.ItemCode AS ItemCode, P.ItemTypeCode AS ItemTypeCode, P.EANNumber AS EANNumber, " +
                            " CASE WHEN (E.ItemDescription = '' OR E.ItemDescription IS NULL) THEN P.ItemDescription ELSE E.ItemDescription END AS ItemDescription, " +
                            " CASE WHEN (E.ItemDescriptionA = '' OR E.ItemDescriptionA IS NULL) THEN CASE WHEN (P.ItemDescriptionA = '') THEN P.ItemDescription ELSE COALESCE(P.ItemDescriptionA, P.ItemDescription) END ELSE E.ItemDescriptionA END AS ItemDescriptionA," +
                            "P.CategoryCode1 AS CategoryCode1, P.CategoryCode2 AS CategoryCode2, " +
                            " P.CategoryCode3 AS CategoryCode3, P.CategoryCode4 AS CategoryCode4, P.CategoryCode5 AS CategoryCode5, P.CategoryCode6 AS CategoryCode6, P.CategoryCode7 AS CategoryCode7, P.CategoryCode8 AS CategoryCode8, " +
                            " P.CategoryCode9 AS CategoryCode9,P.CategoryCode10 AS CategoryCode10, P.IsBUOM AS IsBUOM, P.UnitsOfMeasure AS UnitsOfMeasure, P.Numerator AS Numerator, P.Denominator AS Denominator, P.TaxID AS TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, " +
                            "PND.SuggestedOrder AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty,  P.ItemPrice AS ItemPrice, P.MRP AS MRP, P.UseAlternativeUOM AS UseAlternativeUOM, P.ChangeLimit AS ChangeLimit, " +
                            " P.ItemPrice AS OriginalPrice, " +
                            " COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, " +
                            "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription,P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, " +
                            "CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) , 0 AS IsFreeGood, CAST(0 AS FLOAT) AS ldtcQtywrtUOM, " +
                            " CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode " +
                            " AS HierarchyCode,COALESCE(E.ProductImageURL, '') AS ProductImageURL, E.Thumbnail_ProductImageURL AS Thumbnail_ProductImageURL, E.ModifiedDateTime AS ModifiedDateTime, P.DisplayItemPrice AS DisplayItemPrice," +
                            "HO.FirebaseSearchBlockCode AS FirebaseSearchBlockCode,P.TaxGroupCode AS TaxGroupCode, " +
                            " COALESCE(E.DietType,0) AS DietType , COALESCE(E.VideoURL, '') AS VideoURL, E.Packsize AS Packsize,E.EnableForRetailer AS EnableForRetailer, " +
                            " COALESCE(HO.ItemTransactionType, 1) AS TransactionType, COALESCE(HO.DefaultUOMQuantity, 0) AS DefaultUOMQuantity, COALESCE(HO.ItemQuantityUOM1, 0) AS  ItemQuantityUOM1 , P.BaseUOM AS BaseUOM, COALESCE(P.Conversion1, 1) AS Conversion1, COALESCE(PND.MinOrderQty, -1) AS MinOrderQty, " +
                            "COALESCE(PND.MaxOrderQty, -1) AS MaxOrderQty, COALESCE(SalesHeader.DocumentDate,'') AS HistoryDocumentDate, COALESCE(SalesHeader.ItemQuantity, 0) AS HistoryItemQuantity FROM RtProduct AS P" +
                            " LEFT JOIN RtPricingDetail AS PD ON P.ItemNumber = PD.ItemNumber" +
                            " LEFT OUTER JOIN xdproductImage AS E ON P.ItemCode = E.ItemCode " +
                            " LEFT OUTER JOIN (SELECT SH.CustomerID AS CustomerID,SH.DocumentDate AS DocumentDate,SD.ItemNumber "
                            + "AS ItemNumber, SUM(SD.ItemQuantity) AS ItemQuantity FROM xdSalesHeader AS SH INNER JOIN xdSalesDetail AS SD " +
                            " ON SH.DocumentNumber = SD.DocumentNumber AND SD.IsFreeGood = 0 INNER JOIN RtMonthlyCycle AS MC ON SH.DocumentDate  "
                            + "BETWEEN MC.StartDate AND MC.EndDate  WHERE SH.CustomerID = " +
                            "?CustomerID GROUP BY SD.ItemNumber ) " +
                            " AS SalesHeader ON P.ItemNumber = SalesHeader.ItemNumber" +
                            " LEFT OUTER JOIN RtProductNormDetails AS PND ON (?LoadRouteBookByCustomer)" +
                            " AND (?LoadRouteBookByProduct)" +
                            " INNER JOIN RtHeldOrder As HO ON HO.ItemNumber = P.ItemNumber  AND HO.CustomerID = ?CustomerID" +
                            " WHERE P.MobileStatus = 1  AND P.IsBUOM = 1" +
                            " ?ItemTypeCode ?TaxID AND HO.ItemQuantity > 0" +
                            "" +
                            " ?itemPrice GROUP BY P.ItemCode COLLATE NOCASE",
                    queryParams);

            // When the adapter returns a null cursor, the list is left without an adapter and
            // appears empty.
            if (cursor != null) {
                // The adapter reads the same cursor object that onDestroy later closes.
                SpecialRateAdapter adapter = new SpecialRateAdapter(this, cursor);
                recyclerView.setAdapter(adapter);
            }
            // This registration is reached only when the query and adapter steps throw no
            // exception.
            super.registerInstanceReceiver("SpecialRateComparisonActivity");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "SpecialRateComparisonActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The cursor may never have been opened if onCreate failed early, so both null and
        // already-closed cases are checked before closing it.
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "SpecialRateComparisonActivity", true);
        }
    }
}
