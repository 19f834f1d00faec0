package app.promotion;
import android.database.Cursor;

import com.evdenor.xnappsalesng.activities.PromotionSelectionActivityV1;

import app.sales.CustomerRepository;
import app.sales.RouteSettings;
import app.sales.SessionLoader;

import app.features.DatabaseQuery;

import app.db2.DbCommon;

import java.util.ArrayList;

import app.logging.AppLogger;

import app.model2.CartLine;
import app.model2.DiscountRule;
import app.model2.KeyedValue;
import app.model2.Metrics2;
import app.model2.RouteRecord;
import app.model2.Trip;
import app.model2.TripDraft;
import app.model2.TripRecord;

import app.util.CommonUtils;

/**
 * Promotion state for the current customer. The static lists are shared by every instance, so
 * loading or clearing through one instance changes what all the others see.
 */
public final class PromotionCalculation extends BaseTaxCalculator {

    public static final ArrayList<TripDraft> freeGoods = new ArrayList<>();

    public static final ArrayList<CartLine> allProducts = new ArrayList<>();

    public static final ArrayList<CartLine> allOffers = new ArrayList<>();

    public static final ArrayList<Metrics2> appliedPromotions = new ArrayList<>();

    /**
     * Current Customer Promotion List
     */
    public static final ArrayList<TripRecord> cartList = new ArrayList<>();

    public static String currentKey;
    public final ArrayList<String> itemCodes = new ArrayList<>();

    public final ArrayList<KeyedValue> lineItems = new ArrayList<>();
    public final ArrayList<CartLine> cartItems = new ArrayList<>();
    public final ArrayList<DiscountRule> conditions = new ArrayList<>();
    public final ArrayList<Trip> assignments = new ArrayList<>();
    public double totalDiscount = 0;
    public double totalAmount = 0;
    public int couponMode;
    public int amountLimit;
    public int appliedQuantity;

    /**
     * Returns true when summary, prefix or any of slot1 to slot10 is in itemCodes. Any exception
     * is logged and returns false.
     */
    public final boolean isExcluded(RouteRecord productRecord) {
        try {
            if (itemCodes.contains(productRecord.summary)) {
                return true;
            }
            if (itemCodes.contains(productRecord.prefix)) {
                return true;
            }
            return itemCodes.contains(productRecord.slot1) || itemCodes.contains(productRecord.slot2) || itemCodes.contains(productRecord.slot3) || itemCodes.contains(productRecord.slot4) ||
                    itemCodes.contains(productRecord.slot5) || itemCodes.contains(productRecord.slot6) || itemCodes.contains(productRecord.slot7) || itemCodes.contains(productRecord.slot8) ||
                    itemCodes.contains(productRecord.slot9) || itemCodes.contains(productRecord.slot10);
        } catch (Exception ex) {
            AppLogger.logException("isExcluded", ex, PromotionCalculation.class.getSimpleName(), true);
        }
        return false;
    }

    public final void loadCustomerPromotionList(int branchId, boolean sharedTerritory) {

        // This is the shared static cartList, not a copy. Clearing and adding here changes the
        // list every caller reads.
        ArrayList<TripRecord> promotionList = cartList;

        Cursor reader = null;

        try {
            promotionList.clear();
            // The selection screen's lists are emptied together with cartList so that no promo
            // left from an earlier customer stays selected.
            PromotionSelectionActivityV1.promoList.clear();
            PromotionSelectionActivityV1.selectedPromos.clear();
            String promotionExcluded = getCustPromotionItemList(branchId);
            // When pendingSyncCount is 1 no query runs. The list then stays empty, but the detail
            // load below still runs.
            if (CustomerRepository.pendingSyncCount != 1)
                reader = DatabaseQuery.getCustomerPromotions(branchId, promotionExcluded, sharedTerritory);
            if (reader != null && reader.moveToFirst()) {
                do {
                    String customerExclusion;
                    if (reader.getColumnIndexOrThrow("ExclusionCustomerCodes") != -1) {
                        customerExclusion = reader.getString(reader.getColumnIndexOrThrow("ExclusionCustomerCodes"));
                    } else customerExclusion = "";

                    // Skip promotions that exclude the current customer
                    if (customerExclusion != null) {
                        // A customer is skipped when its code occurs anywhere in the
                        // ExclusionCustomerCodes text. A null or empty value excludes no one.
                        if (!customerExclusion.equals("") && customerExclusion.contains(CustomerRepository.customerCode))
                            continue;
                    }

                    TripRecord promotion = new TripRecord();
                    promotion.promotionPlanNumber = reader.getInt(reader.getColumnIndexOrThrow("PromotionPlanNumber"));
                    promotion.promotionCode = reader.getString(reader.getColumnIndexOrThrow("PromotionCode"));
                    promotion.promotionDescription = reader.getString(reader.getColumnIndexOrThrow("PromotionDescription"));
                    promotion.promotionTypeCode = reader.getInt(reader.getColumnIndexOrThrow("PromotionTypeCode"));
                    promotion.promotionType = reader.getString(reader.getColumnIndexOrThrow("PromotionType"));
                    promotion.qualification = reader.getString(reader.getColumnIndexOrThrow("Qualification"));
                    promotion.qualificationGroup = reader.getInt(reader.getColumnIndexOrThrow("QualificationGroup"));
                    promotion.assignmentGroup = reader.getInt(reader.getColumnIndexOrThrow("AssignmentGroup"));
                    promotion.performCriteriaKey = reader.getString(reader.getColumnIndexOrThrow("PerformCriteriaKey"));
                    promotion.rangeBasis = reader.getInt(reader.getColumnIndexOrThrow("RangeBasis"));
                    promotion.amountBasis = reader.getInt(reader.getColumnIndexOrThrow("AmountBasis"));
                    promotion.promotionIndicator = reader.getInt(reader.getColumnIndexOrThrow("PromotionIndicator"));

                    promotion.exclusionOption = reader.getString(reader.getColumnIndexOrThrow("ExclusionOption"));

                    promotion.allowPromotionQuota = reader.getInt(reader.getColumnIndexOrThrow("AllowPromotionQuota"));

                    // Each optional column group has its own try. A read failure skips the rest of
                    // that group only, leaves those fields at their defaults and keeps the row.
                    try {
                        promotion.conditionType = reader.getString(reader.getColumnIndexOrThrow("ConditionType"));
                        promotion.displayType = reader.getInt(reader.getColumnIndexOrThrow("DisplayType"));
                        promotion.promotionMechanics = reader.getString(reader.getColumnIndexOrThrow("PromotionMechanics"));
                        promotion.allowLocationQuota = reader.getInt(reader.getColumnIndexOrThrow("AllowLocationQuota"));
                        promotion.allowCapQuota = reader.getInt(reader.getColumnIndexOrThrow("AllowCapQuota"));
                        promotion.qpsMode = reader.getInt(reader.getColumnIndexOrThrow("QPSMode"));
                        promotion.isDiscretionaryPromotion = reader.getInt(reader.getColumnIndexOrThrow("IsDiscretionaryPromotion"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        promotion.minimumSku = reader.getInt(reader.getColumnIndexOrThrow("MinimumSKU"));
                        promotion.minSkuMode = reader.getInt(reader.getColumnIndexOrThrow("MinSKUMode"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // ProRata falls back to "Y" when the value is null or cannot be read.
                    try {
                        if (reader.getString(reader.getColumnIndexOrThrow("ProRata")) != null) {
                            promotion.proRata = reader.getString(reader.getColumnIndexOrThrow("ProRata"));
                        } else promotion.proRata = "Y";
                    } catch (Exception ignored) {
                        promotion.proRata = "Y";
                    }

                    try {
                        promotion.promotionQuotaCode = reader.getString(reader.getColumnIndexOrThrow("PromotionQuotaCode"));
                        promotion.hasQualifyProducts = reader.getInt(reader.getColumnIndexOrThrow("HasQualifyProducts"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int headerToLine;
                    int index = reader.getColumnIndexOrThrow("HeaderPromoToLineLevelMode");
                    if (index != -1) {
                        headerToLine = reader.getInt(reader.getColumnIndexOrThrow("HeaderPromoToLineLevelMode"));
                        promotion.headerPromoToLineLevelMode = headerToLine;
                    }
                    promotion.activeIndicator = reader.getInt(reader.getColumnIndexOrThrow("ActiveIndicator"));
                    reader.getInt(reader.getColumnIndexOrThrow("SequenceNumber"));
                    reader.getInt(reader.getColumnIndexOrThrow("TransactionType"));
                    reader.getInt(reader.getColumnIndexOrThrow("ItemTransactionType"));
                    promotion.promotionQuota = reader.getDouble(reader.getColumnIndexOrThrow("PromotionQuota"));
                    promotion.promotionAchieved = reader.getDouble(reader.getColumnIndexOrThrow("PromotionAchieved"));

                    promotion.productGroupBasis = reader.getInt(reader.getColumnIndexOrThrow("ProductGroupBasis"));
                    promotion.qualificationMode = reader.getInt(reader.getColumnIndexOrThrow("QualificationMode"));

                    promotion.allowCapQuota = reader.getInt(reader.getColumnIndexOrThrow("AllowCapQuota"));
                    promotion.qpsMode = reader.getInt(reader.getColumnIndexOrThrow("QPSMode"));
                    promotion.allowLocationQuota = reader.getInt(reader.getColumnIndexOrThrow("AllowLocationQuota"));

                    promotion.excludeDocFromFurtherPromo = reader.getInt(reader.getColumnIndexOrThrow("ExcludeDocFromFurtherPromo"));

                    // Quota-limited promotions are only offered while quota remains
                    if (promotion.allowPromotionQuota != 0) {
                        int promotionPlanNo = promotion.promotionPlanNumber;
                        if (DbCommon.isValidRoutePromotionQuota(promotion.promotionQuota, promotion.promotionAchieved, promotionPlanNo, promotion.promotionQuotaCode))
                            if (RouteSettings.param310 != 0 || promotion.isDiscretionaryPromotion == 0)
                                promotionList.add(promotion);
                    } else {
                        if (RouteSettings.param310 != 0 || promotion.isDiscretionaryPromotion == 0)
                            promotionList.add(promotion);
                    }

                } while (reader.moveToNext());
            }

            // Mode 2 is used for a shared territory and mode 1 otherwise. An exception inside the
            // row loop jumps to the catch and skips this call.
            if (sharedTerritory) loadPromotionDetails(branchId, 2);
            else loadPromotionDetails(branchId, 1);
        } catch (Exception ex) {
            AppLogger.logException("loadCustomerPromotionList", ex, PromotionCalculation.class.getSimpleName(), true);
        } finally {
            // The cursor is closed even when loading fails partway through.
            if (reader != null && !reader.isClosed()) reader.close();
        }
    }

    /**
     * Returns true when the counted products reach minSKU. Mode 0 counts route records whose
     * summary matches an offer item code of plan plgPin. Mode 1 counts records with sequence 0.
     * Any other mode counts 0, so it passes only when minSKU is 0 or less. An exception returns
     * false.
     */
    public final boolean minSKUCheck(int minSKU, int plgPin, int minSKUMode) {
        int count = 0;
        boolean exist = false, status = false;
        try {
            if (minSKUMode == 0) {
                // Count products that appear in the offers of the given plan
                for (RouteRecord product : syncState.routeRecords) {
                    for (CartLine offer : allOffers) {
                        if (offer.planNumber == plgPin) {
                            exist = true;
                            if (product.summary.equals(offer.itemCode)) {
                                count++;
                                // The break counts each product at most once, even when several
                                // offers of the plan share its item code.
                                break;
                            }
                        }
                    }
                }
                // No offers for the plan: every product counts
                if (!exist && minSKUMode == 0) count = syncState.routeRecords.size();

            } else if (minSKUMode == 1) {
                for (RouteRecord product : syncState.routeRecords) {
                    if (product.sequence == 0)
                        count++;
                }
            }

            if (count >= minSKU) status = true;

            AppLogger.info("minSKUCheck " + status + " minSKU: " + minSKU + " Count " + count + " minSKUMode " + minSKUMode, "PromotionCalculation");
        } catch (Exception e) {
            AppLogger.logException("minSKUCheck", e, PromotionCalculation.class.getSimpleName(), true);
        }

        return status;
    }

    /**
     * Basis 1 repeats the discount for each full threshold. With totalAmt 250, threshold 100 and
     * discount 10, the ratio is 2.5, the discount is 2 × 10 = 20 and amountLimit is 2. Any other
     * basis gives the flat discount once. An exception is logged and returns the discount computed
     * so far.
     */
    public final double onVolumeDiscount(int calculationBasis, double totalAmt, DiscountRule Data) {
        double discAmount = 0;
        try {
            if (calculationBasis == 1) {

                // The -1 marks "below threshold" for basis 1, and amountLimit keeps its previous
                // value here. The flat basis returns 0 in that case instead.
                if (totalAmt < Data.thresholdValue) return -1;

                double ratio = totalAmt / Data.thresholdValue;
                double flooredRatio = Math.floor(ratio);
                double freeDiscountAmount = flooredRatio * Data.discountValue;
                // Truncating to int matches the floor for non-negative amounts, so amountLimit
                // equals the number of times the discount is applied.
                amountLimit = (int) ratio;
                freeDiscountAmount = CommonUtils.getRoundedValue(freeDiscountAmount, SessionLoader.dateFormatType);
                discAmount = freeDiscountAmount;
            } else {
                amountLimit = 0;
                // Both sides are rounded to 3 decimals first, so 99.9996 against a threshold of
                // 100 still qualifies.
                if (CommonUtils.getRoundedValue(totalAmt, 3) >= CommonUtils.getRoundedValue(Data.thresholdValue, 3)) {
                    amountLimit = 1;
                    discAmount = Data.discountValue;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onVolumeDiscount", ex, PromotionCalculation.class.getSimpleName(), true);
        }
        return discAmount;
    }
}
