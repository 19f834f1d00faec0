package app.promotion;

import android.content.Context;
import android.database.Cursor;

import app.logging.AppLogger;

import app.view.ViewInflater;

import app.util.AppSettings2;
import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import app.visit.RouteVisitRepository;

import app.model2.TripDraft;
import app.model2.KeyedValue;
import app.model2.Trip;
import app.model2.TripRecord;
import app.model2.CartLine;
import app.model2.Metrics2;
import app.model2.DiscountRule;
import app.model2.BonusItem;
import app.model2.RouteRecord;

import app.features.DatabaseQuery;

/**
 * The static lists are shared by every instance and every static method. Only allOffers is cleared
 * in this class, so the other lists carry their contents over between calls.
 */
public final class PromotionCalculation extends BaseTaxCalculator {

    public static final ArrayList<TripDraft> freeGoods = new ArrayList<>();

    public static final ArrayList<CartLine> allProducts = new ArrayList<>();
    public static final ArrayList<CartLine> allOffers = new ArrayList<>();
    public static final ArrayList<Metrics2> appliedPromotions = new ArrayList<>();

    public int appliedQuantity;
    public int amountLimit;
    public int couponMode;
    public final ArrayList<String> itemCodes = new ArrayList<>();
    public final ArrayList<KeyedValue> lineItems = new ArrayList<>();
    public final ArrayList<CartLine> cartItems = new ArrayList<>();
    public final ArrayList<DiscountRule> conditions = new ArrayList<>();
    public final ArrayList<CartLine> itemsByCategory = new ArrayList<>();
    public final ArrayList<Trip> assignments = new ArrayList<>();
    public final ArrayList<RouteRecord> cartItems2 = new ArrayList<>();
    public double totalDiscount = 0.0;


    public double totalAmount = 0.0;
    public final ArrayList<BonusItem> bonusItems = new ArrayList<>();
    public static final ArrayList<TripRecord> cartList = new ArrayList<>();
    public static String currentKey;

    public PromotionCalculation(Context context) {
        super(context, 0);
    }

    /**
     * Pools the line-level promotions of the quota's plan and spreads the pool back across the
     * lines in proportion to their gross value. It changes the lines' promoAmount and the shared
     * appliedPromotions list. An exception is logged and skips the remaining steps, which can
     * leave the lines partly adjusted.
     */
    public static void distributeQuotaValue(int transactionKey, TripRecord quota, ArrayList<RouteRecord> line, double baseQuota) {
        try {
            AppSettings2.getInstance().dbUser = "";
            double quotaAmount = 0;
            for (RouteRecord tran : line) {
                for (Metrics2 promo : appliedPromotions) {
                    if ((tran.itemNumber == promo.itemNumber) && (promo.promotionPlanNumber == quota.promotionPlanNumber)) {
                        quotaAmount += (promo.promotionAmount * tran.quantity);
                        // promoAmount is held per unit. The per-unit line promotion is backed out
                        // here, and the redistributed per-unit share is added back below.
                        tran.promoAmount -= promo.promotionAmount;
                    }
                }
            }

            // Drop the line promotions already applied for this plan
            int planNumber = quota.promotionPlanNumber;
            // Removal must come after the summing loop, which reads these records. It must also
            // come before the inserts below, which add records with this same plan number and
            // would otherwise be deleted too.
            if (appliedPromotions != null) {
                try {
                    if (appliedPromotions.size() > 0) {
                        Iterator<Metrics2> promoIterator = appliedPromotions.iterator();
                        while (promoIterator.hasNext()) {
                            if (promoIterator.next().promotionPlanNumber == planNumber) {
                                promoIterator.remove();
                            }
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logException("removeAppliedLinePromo", ex, PromotionCalculation.class.getSimpleName(), true);
                }
            }

            for (RouteRecord tran : line) {
                for (CartLine product : allProducts) {
                    if (tran.itemCode.equals(product.itemCode)) {
                        // Each line's share is its gross value (unit price plus charge, times
                        // quantity) divided by baseQuota, times the pooled amount. For example,
                        // price 10, charge 0 and quantity 3 give 30. With baseQuota 100 and a pool
                        // of 20, the line gets 6, or 2 per unit. baseQuota must be non-zero.
                        // Double division does not throw, so a zero here yields Infinity or NaN
                        // instead of reaching the catch.
                        double orderDiscountValue = (((tran.unitPrice + tran.unitCharge) * tran.quantity) / baseQuota) * quotaAmount;
                        double proportionalDiscount = orderDiscountValue / tran.quantity;
                        tran.promoAmount += proportionalDiscount;
                        // With promoChangeInd 0 a new record is always appended. The per-unit
                        // share becomes its promotionAmount, and adjustmentAmount is 0.
                        insertPromoDetail(transactionKey, tran.itemNumber, tran.itemCode, tran.quantity, proportionalDiscount, 0, 0.0, tran.originalValue, quota, product.itemTypeCode);
                        // A line takes at most one share, even if several products carry its item
                        // code. Lines whose code is not in allProducts get nothing, so the whole
                        // pool is spent only when baseQuota equals the gross value of the matched
                        // lines.
                        break;
                    }
                }

            }
        } catch (Exception ex) {
            AppLogger.logException("distributedQuotaValueToLine", ex, PromotionCalculation.class.getSimpleName(), true);
        }
    }

    /**
     * Type 5 amounts are summed as they are, and type 6 amounts go through
     * ViewInflater.addPercentage with vatRate and 100.0. Every other type is ignored, and an empty
     * list gives 0.
     */
    public static double getAppliedPromotionNetAmount(double vatRate) {
        double netAmount = 0;
        try {
            for (Metrics2 pd : appliedPromotions) {
                switch (pd.promotionTypeCode) {
                    case 5:
                        netAmount = netAmount + pd.promotionAmount;
                        break;
                    case 6:
                        double baseAmt = pd.promotionAmount;
                        netAmount = ViewInflater.addPercentage(baseAmt, vatRate, 100.0, netAmount);
                        break;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getAppliedPromotionNetAmount", ex, PromotionCalculation.class.getSimpleName(), true);
        }
        return netAmount;
    }

    /**
     * Records one promotion detail in appliedPromotions, copying plan, codes and display settings
     * from quota.
     */
    public static void insertPromoDetail(int transactionKey, int itemNumber, String itemCode, double quantity, double actualValue, int promoChangeInd, double promotionAmount, double originalValue, TripRecord quota, int itemTypeCode) {
        try {
            AppLogger.trace("insertPromoDetail : - alter table for Actual Promo Value.", PromotionCalculation.class.getSimpleName(), 2, "NAV", false);
            boolean isUpdate = false;
            // With promoChangeInd 1, the first record whose transactionType equals transactionKey,
            // with the same item and plan and type both 0, is changed in place. Only its amount
            // and indicator are refreshed; its other fields and its tax stay as they were. If none
            // matches, a new record is appended.
            if (promoChangeInd == 1) {
                for (Metrics2 promo : appliedPromotions) {
                    if (promo.transactionType == transactionKey && promo.itemNumber == itemNumber && promo.promotionPlanNumber == 0 && promo.promotionTypeCode == 0) {
                        Metrics2 updatePromo = promo;
                        updatePromo.promotionAmount = actualValue;
                        updatePromo.promoChangeIndicator = promoChangeInd;
                        isUpdate = true;
                        break;
                    }
                }
            }
            if (!isUpdate) {
                Metrics2 promoDetail = new Metrics2();

                promoDetail.transactionType = transactionKey;
                promoDetail.itemNumber = itemNumber;
                promoDetail.itemCode = itemCode;
                promoDetail.promotionTypeCode = quota.promotionTypeCode;
                promoDetail.promotionAmount = actualValue;

                promoDetail.promotionQuantity = quantity;
                promoDetail.promotionPlanNumber = quota.promotionPlanNumber;
                promoDetail.promotionIndicator = quota.promotionIndicator;
                promoDetail.promoChangeIndicator = promoChangeInd;
                promoDetail.promotionQuotaCode = quota.promotionQuotaCode;
                promoDetail.conditionType = quota.conditionType;
                promoDetail.promotionCode = quota.promotionCode;
                promoDetail.promotionDescription = quota.promotionDescription;
                promoDetail.adjustmentAmount = promotionAmount;
                promoDetail.displayType = quota.displayType;
                promoDetail.originalValue = originalValue;
                promoDetail.amountBasis = quota.amountBasis;

                promoDetail.itemTypeCode = itemTypeCode;
                promoDetail.headerToLineMode = quota.headerToLineMode;
                promoDetail.actualPromoValue = quota.actualPromoValue;

                promoDetail.actualPromoQuantity = quota.actualPromoQuantity;

                promoDetail.appliedItemNumbers = quota.appliedItemNumbers;


                AppSettings2 mAppSettings= AppSettings2.getInstance();
                ArrayList<RouteRecord> listOfTransactionLines = new ArrayList<>();
                RouteVisitRepository mSfaRepository = RouteVisitRepository.getInstance();

                // Tax is computed on actualValue, which is stored as promotionAmount. The
                // promotionAmount parameter only becomes adjustmentAmount.
                double taxAmount = TaxCalculator.getDisplayTax(actualValue, quota.taxId, quota.taxId1, itemNumber, 0.0, false);
                promoDetail.taxAmount = taxAmount;
                promoDetail.isDiscretionary = quota.isDiscretionary;
                promoDetail.discretionaryMode = quota.discretionaryMode;

                // Appending is the last step, so a failure in the tax lookup or earlier adds no
                // half-filled record.
                appliedPromotions.add(promoDetail);
            }
        } catch (Exception ex) {
            AppLogger.logException("insertPromoDetail", ex, PromotionCalculation.class.getSimpleName(), true);
        }
    }

    /**
     * A group whose ten category codes are all zero matches nothing. Otherwise a zero code accepts
     * any value at that level, and every non-zero code must equal the detail's. For example, codes
     * 5,0,...,0 match any detail whose categoryCode1 is 5.
     */
    public static boolean isProductGroupCategory(CartLine matchParams, RouteRecord detail) {
        try {
            if (matchParams.categoryCode1 == 0
                    && matchParams.categoryCode2 == 0
                    && matchParams.categoryCode3 == 0
                    && matchParams.categoryCode4 == 0
                    && matchParams.categoryCode5 == 0
                    && matchParams.categoryCode6 == 0
                    && matchParams.categoryCode7 == 0
                    && matchParams.categoryCode8 == 0
                    && matchParams.categoryCode9 == 0
                    && matchParams.categoryCode10 == 0) {
                return false;
            }
            if ((matchParams.categoryCode1 == 0 || matchParams.categoryCode1 == detail.categoryCode1) && (matchParams.categoryCode2 == 0 || matchParams.categoryCode2 == detail.categoryCode2) && (matchParams.categoryCode3 == 0 || matchParams.categoryCode3 == detail.categoryCode3) && (matchParams.categoryCode4 == 0 || matchParams.categoryCode4 == detail.categoryCode4) && (matchParams.categoryCode5 == 0 || matchParams.categoryCode5 == detail.categoryCode5) && (matchParams.categoryCode6 == 0 || matchParams.categoryCode6 == detail.categoryCode6) && (matchParams.categoryCode7 == 0 || matchParams.categoryCode7 == detail.categoryCode7) && (matchParams.categoryCode8 == 0 || matchParams.categoryCode8 == detail.categoryCode8) && (matchParams.categoryCode9 == 0 || matchParams.categoryCode9 == detail.categoryCode9) && (matchParams.categoryCode10 == 0 || matchParams.categoryCode10 == detail.categoryCode10)) {
                return true;
            }
        } catch (Exception ex) {
            AppLogger.logException("isProductGrpCategory", ex, PromotionCalculation.class.getSimpleName(), true);
        }
        return false;
    }

    /**
     * Rebuilds the static allOffers list from the product group rows. The cursor is closed in
     * finally on every path.
     */
    public static void loadProductGroup() {
        Cursor cursor = null;
        try {
            // The query runs before allOffers is cleared, so if it throws, the previous offers
            // stay. Once the list is cleared, an empty cursor leaves it empty.
            cursor = DatabaseQuery.queryProductGroups(0, false);
            allOffers.clear();
            String method;
            String desc;
            String uom;
            // A null, empty or English language reads the primary description and FriendlyUOM. Any
            // other language swaps description and alternate description and reads FriendlyUOMA.
            if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase("English")) {
                method = "ItemDescription";
                desc = "ItemDescriptionA";
                uom = "FriendlyUOM";
            } else {
                method = "ItemDescriptionA";
                desc = "ItemDescription";
                uom = "FriendlyUOMA";
            }
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    CartLine productGroup = new CartLine();
                    // Columns read outside the inner try are required. A missing one throws out of
                    // the loop, which keeps the products already added and drops the rest.
                    productGroup.groupNumber = cursor.getInt(cursor.getColumnIndexOrThrow("GroupNumber"));
                    productGroup.itemNumber = cursor.getInt(cursor.getColumnIndexOrThrow("ItemNumber"));
                    productGroup.itemCode = cursor.getString(cursor.getColumnIndexOrThrow("ItemCode"));
                    productGroup.description = cursor.getString(cursor.getColumnIndexOrThrow(method));
                    productGroup.altDescription = cursor.getString(cursor.getColumnIndexOrThrow(desc));
                    cursor.getDouble(cursor.getColumnIndexOrThrow("ItemPrice"));
                    productGroup.isBaseUom = cursor.getInt(cursor.getColumnIndexOrThrow("IsBUOM"));
                    productGroup.itemWeight = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemWeight"));
                    productGroup.useFixedConversion = cursor.getInt(cursor.getColumnIndexOrThrow("UseFixedConversion"));
                    productGroup.useAlternativeUom = cursor.getInt(cursor.getColumnIndexOrThrow("UseAlternativeUOM"));
                    productGroup.numerator = cursor.getInt(cursor.getColumnIndexOrThrow("Numerator"));
                    productGroup.denominator = cursor.getInt(cursor.getColumnIndexOrThrow("Denominator"));
                    productGroup.useInOr = cursor.getInt(cursor.getColumnIndexOrThrow("UseInOr"));
                    productGroup.qualificationQuantity = cursor.getDouble(cursor.getColumnIndexOrThrow("QualificationQuantity"));
                    productGroup.taxId = cursor.getInt(cursor.getColumnIndexOrThrow("TaxID"));
                    productGroup.taxId1 = cursor.getInt(cursor.getColumnIndexOrThrow("TaxID1"));
                    productGroup.mrp = cursor.getDouble(cursor.getColumnIndexOrThrow("MRP"));
                    int itemTrackingCode = cursor.getInt(cursor.getColumnIndexOrThrow("IsBatchManaged"));
                    itemTrackingCode = cursor.getInt(cursor.getColumnIndexOrThrow("IsBatchManaged"));
                    productGroup.thumbnailUrl = cursor.getString(cursor.getColumnIndexOrThrow("Thumbnail_ProductImageURL"));
                    productGroup.modifiedDateTime = cursor.getString(cursor.getColumnIndexOrThrow("ModifiedDateTime"));
                    // A missing column here skips the remaining ones but keeps the product
                    try {
                        productGroup.hierarchyCode = cursor.getString(cursor.getColumnIndexOrThrow("HierarchyCode"));
                        productGroup.itemTypeCode = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTypeCode"));
                        productGroup.friendlyUom = cursor.getString(cursor.getColumnIndexOrThrow(uom));
                        productGroup.productCategoryLevel = cursor.getInt(cursor.getColumnIndexOrThrow("ProductCategoryLevel"));
                        productGroup.productCategoryNumber = cursor.getInt(cursor.getColumnIndexOrThrow("ProductCategoryNumber"));
                        productGroup.baseUom = cursor.getString(cursor.getColumnIndexOrThrow("BaseUOM"));
                        productGroup.conversion1 = cursor.getInt(cursor.getColumnIndexOrThrow("Conversion1"));
                        productGroup.productGroupUom = cursor.getString(cursor.getColumnIndexOrThrow("ProductGroupUOM"));
                        productGroup.categoryCode1 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode1"));
                        productGroup.categoryCode2 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode2"));
                        productGroup.categoryCode3 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode3"));
                        productGroup.categoryCode4 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode4"));
                        productGroup.categoryCode5 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode5"));
                        productGroup.categoryCode6 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode6"));
                        productGroup.categoryCode7 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode7"));
                        productGroup.categoryCode8 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode8"));
                        productGroup.categoryCode9 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode9"));
                        productGroup.categoryCode10 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode10"));
                    } catch (Exception ignored) {}
                    allOffers.add(productGroup);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("loadProductGroup", ex, "PromotionCalculation", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Appends the saved promotion details for this visit and transaction to appliedPromotions
     * without clearing it, so loading the same keys twice duplicates the records. A failed query
     * is logged and loads nothing.
     */
    public static void loadPromoFromHistory(int visitKey, int transactionKey) {
        try {
            Cursor promoCursor = null;
            LinkedHashMap<String, String> selectionArgsList = new LinkedHashMap<>();
            try {
                // The keys must match the ?VisitKey and ?TransactionKey tokens in the SQL text,
                // with the ? escaped by a backslash.
                selectionArgsList.put("\\?VisitKey", String.valueOf(visitKey));
                selectionArgsList.put("\\?TransactionKey", String.valueOf(transactionKey));
                StringBuilder sBuilder = new StringBuilder();
                sBuilder.append("SELECT CTH.TransactionType AS TransactionType,");
                sBuilder.append("CTH.TotalQuantity AS TotalQuantity,");
                sBuilder.append("PD.PromotionQuantity AS PromotionQuantity,");
                sBuilder.append("PD.PromotionTypeCode AS PromotionTypeCode,");
                sBuilder.append("PD.ActualPromoValue AS ActualPromoValue,");
                sBuilder.append("PD.PromotionPlanNumber AS PromotionPlanNumber,");
                sBuilder.append("PD.PromotionIndicator AS PromotionIndicator,");
                sBuilder.append("PD.PromoChgIndicator AS PromoChgIndicator,");
                sBuilder.append("PD.ItemNumber AS ItemNumber,");
                sBuilder.append("PD.PromotionAmount AS PromotionAmount,");
                sBuilder.append("P.ItemCode AS ItemCode,");
                sBuilder.append("P.ItemTypeCode AS ItemTypeCode,");
                sBuilder.append("PC.PromotionQuotaCode AS PromotionQuotaCode, ");
                sBuilder.append("PC.ConditionType AS ConditionType,");
                sBuilder.append("PC.PromotionCode AS PromotionCode,");
                sBuilder.append("PC.PromotionDescription AS PromotionDescription,");
                sBuilder.append("PC.AllowPromotionQuota AS AllowPromotionQuota,");
                sBuilder.append("PC.DisplayType AS DisplayType,");
                sBuilder.append("PC.AmountBasis AS AmountBasis,");
                sBuilder.append("PC.HeaderPromoToLineLevelMode AS HeaderPromoToLineLevelMode, ");
                // COALESCE reads a missing discretionary flag as 0.
                sBuilder.append(" COALESCE(PC.IsDiscretionaryPromotion,0) AS IsDiscretionaryPromotion FROM ");
                // The product join is LEFT, so details whose item has no product row are still
                // loaded. The control and header joins are inner, so details without a matching
                // plan or header row are dropped.
                sBuilder.append("RtPromoDetail AS PD LEFT JOIN RtProduct AS P ON P.ItemNumber = PD.ItemNumber ");
                sBuilder.append("INNER JOIN RtPromotionControl AS PC");
                sBuilder.append(" ON PD.PromotionPlanNumber = PC.PromotionPlanNumber INNER JOIN RtCstTrnHeader AS CTH ");
                sBuilder.append(" ON PD.VisitKey = CTH.VisitKey AND PD.TransactionKey = CTH.TransactionKey WHERE ");
                sBuilder.append("PD.VisitKey = ?VisitKey AND PD.TransactionKey = ?TransactionKey");
                promoCursor = AppSettings2.getInstance().getXsdDbAdapter().rawQuery(sBuilder.toString(), selectionArgsList);
            } catch (Exception ex) {
                AppLogger.logException("getPromoFromTranHistory", ex, DatabaseQuery.class.getSimpleName(), true);
            }

            if (promoCursor != null && promoCursor.moveToFirst()) {
                do {
                    Metrics2 pd = new Metrics2();
                    // Here transactionType comes from the header row, not from the transaction
                    // key.
                    pd.transactionType = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("TransactionType"));
                    pd.itemNumber = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("ItemNumber"));
                    pd.itemCode = promoCursor.getString(promoCursor.getColumnIndexOrThrow("ItemCode"));
                    pd.promotionTypeCode = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("PromotionTypeCode"));
                    pd.promotionAmount = promoCursor.getDouble(promoCursor.getColumnIndexOrThrow("PromotionAmount"));
                    double netAmt = promoCursor.getDouble(promoCursor.getColumnIndexOrThrow("PromotionAmount"));
                    pd.promotionQuantity = promoCursor.getDouble(promoCursor.getColumnIndexOrThrow("PromotionQuantity"));
                    pd.promotionPlanNumber = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("PromotionPlanNumber"));
                    pd.promotionIndicator = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("PromotionIndicator"));
                    pd.promoChangeIndicator = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("PromoChgIndicator"));
                    pd.promotionQuotaCode = promoCursor.getString(promoCursor.getColumnIndexOrThrow("PromotionQuotaCode"));
                    pd.conditionType = promoCursor.getString(promoCursor.getColumnIndexOrThrow("ConditionType"));
                    pd.promotionCode = promoCursor.getString(promoCursor.getColumnIndexOrThrow("PromotionCode"));
                    pd.promotionDescription = promoCursor.getString(promoCursor.getColumnIndexOrThrow("PromotionDescription"));
                    int allowPromotionQuota = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("AllowPromotionQuota"));
                    // The query does not select an adjustment amount, so it restarts at 0.
                    pd.adjustmentAmount = 0;
                    pd.displayType = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("DisplayType"));
                    pd.amountBasis = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("AmountBasis"));
                    pd.itemTypeCode = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("ItemTypeCode"));
                    pd.headerToLineMode = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("HeaderPromoToLineLevelMode"));
                    pd.actualPromoValue = promoCursor.getDouble(promoCursor.getColumnIndexOrThrow("ActualPromoValue"));
                    // actualPromoQuantity is read from the same PromotionQuantity column as
                    // promotionQuantity.
                    pd.actualPromoQuantity = promoCursor.getDouble(promoCursor.getColumnIndexOrThrow("PromotionQuantity"));
                    double netAmt_leg = promoCursor.getDouble(promoCursor.getColumnIndexOrThrow("ActualPromoValue"));
                    pd.isDiscretionary = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("IsDiscretionaryPromotion"));
                    appliedPromotions.add(pd);
                } while (promoCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("loadPromoFromHistory", ex, PromotionCalculation.class.getSimpleName(), true);
        }
    }

    /**
     * Adds itemNumber to the comma-separated appliedItemNumbers, and a null or empty value starts
     * with the number alone. For example, "12" plus 15 gives "12,15". Duplicates are not checked,
     * so adding 12 again gives "12,12".
     */
    public static void appendToKeyList(int itemNumber, TripRecord promo) {
        String keyList = promo.appliedItemNumbers;
        if (keyList == null || keyList.length() <= 0) {
            promo.appliedItemNumbers = String.valueOf(itemNumber);
        } else {
            promo.appliedItemNumbers += "," + itemNumber;
        }
    }

}
