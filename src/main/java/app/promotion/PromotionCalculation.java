package app.promotion;

import tax.RouteTaxScheme;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

import app.db2.DbCommon;
import app.features.DatabaseQuery;
import app.logging.AppLogger;
import app.model2.BonusItem;
import app.model2.CartLine;
import app.model2.DiscountRule;
import app.model2.KeyedValue;
import app.model2.AppliedPromotion;
import app.model2.TransactionItem;
import app.model2.ItemUnit;
import app.model2.PromotionAssignment;
import app.model2.FreeGoodsItem;
import app.model2.PromotionRecord;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import app.settings.UnitMeasureUtils;
import app.util.AppPreferences;
import core.AppSettings2;
import app.util.CommonUtils;
import app.util.SyncState;
import app.view.ViewInflater;
import app.visit.RouteVisitRepository;
import com.evdenor.xnappsalesng.activities.PromotionSelectionActivityV1;
import com.evdenor.xnappsalesng.khz.R;

/**
 * Instance methods read context and db, which are not declared in this class and so come from
 * RouteRepository; the static lists below are shared by every instance, so two instances working
 * at once would see each other's data.
 */
public final class PromotionCalculation extends RouteRepository {

    /**
     * Free-goods plans built by the bonus type 4 and 10 branch of assignPromotion when no per-unit
     * multiplier applies; the same branch reads them back to decide the quota check when the
     * record's distance count is non-zero. promotionCalculation clears it at the start of each
     * pass.
     */
    public static final ArrayList<FreeGoodsItem> freeGoods = new ArrayList<>();

    /**
     * Offers of the category currently being applied. assignPromotion rebuilds it from allOffers
     * for the record's index count, and promotionCalculation rebuilds it for a queued assignment's
     * group, so its contents only hold for the step that last filled it.
     */
    public static final ArrayList<CartLine> allProducts = new ArrayList<>();
    /**
     * Every product-group row read by loadProductGroup. It is the source from which cartItems,
     * allProducts, the min-SKU count and the suggestion markers pick offers by group or plan
     * number.
     */
    public static final ArrayList<CartLine> allOffers = new ArrayList<>();
    /**
     * Running list of promotion details for the transaction. insertPromoDetail appends,
     * loadPromoFromHistory restores saved rows without clearing, and distributeQuotaValue removes
     * a plan's rows before re-adding them; checkForQuotaBudget and the stock checks read it to
     * count what other promotions have already used.
     */
    public static final ArrayList<AppliedPromotion> appliedPromotions = new ArrayList<>();

    /**
     * Number of qualifying sets found by getPromotionAmount for the current record.
     * promotionCalculation sets it to -1 before each promotion; when it is positive, bonus types 2
     * and 11 weigh each line by it through the line's score.
     */
    public int appliedQuantity;
    /**
     * Count of times the purchase met a threshold, written by getPromotionAmount and
     * onVolumeDiscount. Bonus types 4 and 10 multiply it by an offer's unit price to decide
     * between a stored plan and a direct grant, and -1 forces that product to zero.
     */
    public int amountLimit;
    /**
     * Reset to -1 by getPromotionAmount and set to a whole number of sets when the trip budget is
     * below the computed reward. In bonus types 4 and 10, -1 means free goods are granted
     * immediately and no PromotionAssignment is queued; any other value queues one.
     */
    public int couponMode;
    /**
     * Exclusion keys checked by isExcluded and filled by addExcludedItems. Item codes, prefixes
     * and category or level identifiers share one list, so a key matches any field that holds the
     * same value.
     */
    public final ArrayList<String> itemCodes = new ArrayList<>();
    /**
     * Per-item amounts keyed by item number, grown by accumulateLineItems. When a promotion's
     * exclusion option is 2, getPromotionAmount subtracts the stored amount from an item's later
     * purchase, clamping at zero.
     */
    public final ArrayList<KeyedValue> lineItems = new ArrayList<>();
    /**
     * Offers in the current promotion's qualification group, rebuilt by promotionCalculation only
     * when the range basis is neither 0 nor 3; for those bases it keeps whatever the previous
     * promotion left.
     */
    public final ArrayList<CartLine> cartItems = new ArrayList<>();
    /**
     * Discount rules appended by promotionCalculation from the promotion-assignment cursor;
     * getPromotionAmount filters them by promotion id, and assignPromotion looks them up by
     * sequence number and plan number.
     */
    public final ArrayList<DiscountRule> conditions = new ArrayList<>();
    /**
     * Scratch list shared by getPromotionAmount and both assignPromotion overloads. The
     * nested-flag path of assignPromotion reads what getPromotionAmount left in it, so clearing it
     * between the two calls changes which lines are excluded.
     */
    public final ArrayList<CartLine> itemsByCategory = new ArrayList<>();
    /**
     * Free-goods rewards that getPromotionAmount and the type 4/10 branch could not grant
     * directly; promotionCalculation may retarget them per promotion code and grants them after
     * all promotions are evaluated.
     */
    public final ArrayList<PromotionAssignment> assignments = new ArrayList<>();
    /**
     * Order lines with columns 1 and sequence 0, rebuilt at the start of each pass; bonus type 11
     * and setPromotionSuggestionThreshold work on this list instead of db.orderLines.
     */
    public final ArrayList<TransactionItem> orderedLines = new ArrayList<>();
    /**
     * Threshold of the tier most recently met in getPromotionAmount;
     * setPromotionSuggestionThreshold subtracts it from totalAmount to size the suggestion band.
     */
    public double totalDiscount = 0.0;


    /**
     * Threshold of the tier most recently missed in getPromotionAmount, the upper end of the band
     * used by setPromotionSuggestionThreshold.
     */
    public double totalAmount = 0.0;
    public final ArrayList<BonusItem> bonusItems = new ArrayList<>();
    /**
     * Promotion records offered to the current customer, filled by loadCustomerPromotionList and
     * walked in order by promotionCalculation, so list order decides which promotion is applied
     * first.
     */
    public static final ArrayList<PromotionRecord> cartList = new ArrayList<>();
    /**
     * Formatted date written by getCustPromotionItemList: the order date when route parameter 255
     * is 1, otherwise today.
     */
    public static String currentKey;

    /**
     * Passes the context to RouteRepository with 0 as the second argument; no state of this class
     * is set up here, since every list field is initialised at declaration.
     */
    public PromotionCalculation(Context context) {
        super(context, 0);
    }

    /**
     * Re-spreads the amount a plan already gave as line promotions over the lines in proportion to
     * each line's gross value. The first loop totals amount times quantity for the plan's details
     * and takes each per-unit amount back off the line; the details are then removed, and each
     * line whose code is in allProducts receives a new per-unit share through insertPromoDetail.
     * baseQuota is the total gross value the shares are measured against, and a zero value divides
     * by zero.
     */
    public static void distributeQuotaValue(int transactionKey, PromotionRecord quota, ArrayList<TransactionItem> line, double baseQuota) {
        try {
            AppSettings2.getInstance().dbUser = "";
            double quotaAmount = 0;
            // First pass: for each line, every applied detail of the same item number and plan
            // adds promotionAmount times the line's quantity (heading) to quotaAmount. Example:
            // 0.5 per unit on a line of 4 units adds 2.0, and 0.5 is taken back off that line's
            // promoAmount.
            for (TransactionItem tran : line) {
                for (AppliedPromotion promo : appliedPromotions) {
                    if ((tran.pageNumber == promo.itemNumber) && (promo.promotionPlanNumber == quota.promotionPlanNumber)) {
                        quotaAmount += (promo.promotionAmount * tran.heading);
                        tran.promoAmount -= promo.promotionAmount;
                    }
                }
            }

            // Drop the line promotions already applied for this plan
            int planNumber = quota.promotionPlanNumber;
            // An Iterator is used so entries can be removed while walking the list; removing
            // through the for-each loop would throw ConcurrentModificationException. Every detail
            // of the plan is dropped, not only those that matched a line above.
            if (appliedPromotions != null) {
                try {
                    if (appliedPromotions.size() > 0) {
                        Iterator<AppliedPromotion> promoIterator = appliedPromotions.iterator();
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

            // Only lines whose summary equals an allProducts item code get a share back; a line
            // whose code is missing there keeps the reduction made in the first pass and receives
            // nothing.
            for (TransactionItem tran : line) {
                for (CartLine product : allProducts) {
                    if (tran.summary.equals(product.itemCode)) {
                        // Share of the total for this line: its gross value (price plus perimeter,
                        // times quantity) over baseQuota. Example: gross 60 and 40 with baseQuota
                        // 100 and quotaAmount 20 give 12 and 8; divided by quantities 4 and 2 that
                        // is 3 and 4 per unit.
                        double orderDiscountValue = (((tran.distance + tran.perimeter) * tran.heading) / baseQuota) * quotaAmount;
                        double proportionalDiscount = orderDiscountValue / tran.heading;
                        tran.promoAmount += proportionalDiscount;
                        // Recorded with change indicator 0, so insertPromoDetail appends a fresh
                        // detail; the break stops at the first product with the same code, so
                        // duplicate offers do not add a second share.
                        insertPromoDetail(transactionKey, tran.pageNumber, tran.summary, tran.heading, proportionalDiscount, 0, 0.0, tran.originalValue, quota, product.itemTypeCode);
                        break;
                    }
                }

            }
        } catch (Exception ex) {
            AppLogger.logException("distributedQuotaValueToLine", ex, PromotionCalculation.class.getSimpleName(), true);
        }
    }

    /**
     * Totals the header-level promotions already applied: type 5 amounts are added as they are,
     * type 6 amounts are combined with the running total through ViewInflater.addPercentage using
     * vatRate and 100.0, and every other type code is ignored. An exception part way returns the
     * total gathered so far.
     */
    public static double getAppliedPromotionNetAmount(double vatRate) {
        double netAmount = 0;
        try {
            for (AppliedPromotion pd : appliedPromotions) {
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
     * Records one promotion detail. With change indicator 1 it first looks for an existing manual
     * entry (plan 0, type 0) on the same transaction key and item and overwrites its amount in
     * place; otherwise, or when none is found, it appends a new AppliedPromotion copied from the
     * quota record with its display tax worked out. Every caller in this class passes 0, so those
     * calls always append.
     */
    public static void insertPromoDetail(int transactionKey, int itemNumber, String itemCode, double quantity, double actualValue, int promoChangeInd, double promotionAmount, double originalValue, PromotionRecord quota, int itemTypeCode) {
        try {
            AppLogger.trace("insertPromoDetail : - alter table for Actual Promo Value.", PromotionCalculation.class.getSimpleName(), 2, "NAV", false);
            boolean isUpdate = false;
            if (promoChangeInd == 1) {
                for (AppliedPromotion promo : appliedPromotions) {
                    // The only entry that can be updated is one with plan number 0 and type code
                    // 0; an entry from a real plan with the same item is never touched, and the
                    // first match wins.
                    if (promo.transactionType == transactionKey && promo.itemNumber == itemNumber && promo.promotionPlanNumber == 0 && promo.promotionTypeCode == 0) {
                        AppliedPromotion updatePromo = promo;
                        updatePromo.promotionAmount = actualValue;
                        updatePromo.promoChangeIndicator = promoChangeInd;
                        isUpdate = true;
                        break;
                    }
                }
            }
            if (!isUpdate) {
                AppliedPromotion promoDetail = new AppliedPromotion();

                promoDetail.transactionType = transactionKey;
                promoDetail.itemNumber = itemNumber;
                promoDetail.itemCode = itemCode;
                promoDetail.promotionTypeCode = quota.promotionTypeCode;
                // actualValue becomes the promotion amount (a per-unit discount or a header
                // amount), while the promotionAmount parameter is stored separately as the
                // adjustment amount; the free-goods path passes the free quantity there.
                promoDetail.promotionAmount = actualValue;

                // Quantity the detail applies to; header details pass 0.0, free-goods details pass
                // the free quantity converted by numerator over denominator.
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
                // The following fields come from the quota record rather than the line, so every
                // detail made from one record carries the same mode, actual value and quantity.
                promoDetail.headerToLineMode = quota.headerPromoToLineLevelMode;
                promoDetail.actualPromoValue = quota.actualPromoValue;

                promoDetail.actualPromoQuantity = quota.actualPromoQuantity;

                // Copies the comma list of quota markers (5 cap, 1 route, 2 customer, 4 location)
                // that checkForQuotaBudget appended to the record, so the detail shows which
                // quotas cut it.
                promoDetail.appliedItemNumbers = quota.appliedItemNumbers;


                AppSettings2 mAppSettings= AppSettings2.getInstance();
                ArrayList<TransactionItem> listOfTransactionLines = new ArrayList<>();
                RouteVisitRepository mSfaRepository = RouteVisitRepository.instance();

                // Display tax on the detail value, computed from the record's two tax identifiers
                // and the item number; address and sequence are set on the record by
                // assignPromotion just before this call when the line has an extra value.
                double taxAmount = TaxCalculator.getDisplayTax(actualValue, quota.taxId, quota.taxId1, itemNumber, 0.0, false);
                promoDetail.taxAmount = taxAmount;
                promoDetail.isDiscretionary = quota.isDiscretionaryPromotion;
                promoDetail.discretionaryMode = quota.discretionaryMode;

                // The detail is added only after every field is filled; an exception above is
                // logged and nothing is added.
                appliedPromotions.add(promoDetail);
            }
        } catch (Exception ex) {
            AppLogger.logException("insertPromoDetail", ex, PromotionCalculation.class.getSimpleName(), true);
        }
    }

    /**
     * Decides whether an order line falls in the category filter of a promotion line. Zero codes
     * are wildcards and every non-zero code must equal the line's slot in the same position.
     * Example: codes (3,0,...,0) match any line whose slot1 is 3; codes (3,5,0,...) also need
     * slot2 equal to 5.
     */
    public static boolean isProductGroupCategory(CartLine matchParams, TransactionItem detail) {
        try {
            // A promotion line with every category code at zero has no category filter, and
            // returns false so it does not match every order line through this test.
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
            if ((matchParams.categoryCode1 == 0 || matchParams.categoryCode1 == detail.slot1) && (matchParams.categoryCode2 == 0 || matchParams.categoryCode2 == detail.slot2) && (matchParams.categoryCode3 == 0 || matchParams.categoryCode3 == detail.slot3) && (matchParams.categoryCode4 == 0 || matchParams.categoryCode4 == detail.slot4) && (matchParams.categoryCode5 == 0 || matchParams.categoryCode5 == detail.slot5) && (matchParams.categoryCode6 == 0 || matchParams.categoryCode6 == detail.slot6) && (matchParams.categoryCode7 == 0 || matchParams.categoryCode7 == detail.slot7) && (matchParams.categoryCode8 == 0 || matchParams.categoryCode8 == detail.slot8) && (matchParams.categoryCode9 == 0 || matchParams.categoryCode9 == detail.slot9) && (matchParams.categoryCode10 == 0 || matchParams.categoryCode10 == detail.slot10)) {
                return true;
            }
        } catch (Exception ex) {
            AppLogger.logException("isProductGrpCategory", ex, PromotionCalculation.class.getSimpleName(), true);
        }
        return false;
    }

    /**
     * Reloads allOffers from the product-group query (arguments 0 and false). The language
     * preference picks which description and friendly-unit columns fill the primary fields; the
     * cursor is closed in finally even when a read fails, and a failure part way leaves allOffers
     * holding the rows read so far.
     */
    public static void loadProductGroup() {
        Cursor cursor = null;
        try {
            cursor = DatabaseQuery.queryProductGroups(0, false);
            allOffers.clear();
            String method;
            String desc;
            String uom;
            // No language or English keeps the base columns as primary and the A-suffixed columns
            // as alternates; any other language swaps them.
            if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase("English")) {
                method = "ItemDescription";
                desc = "ItemDescriptionA";
                uom = "FriendlyUOM";
            } else {
                method = "ItemDescriptionA";
                desc = "ItemDescription";
                uom = "FriendlyUOMA";
            }
            // The getCount check skips empty cursors; moveToFirst would also return false for
            // them.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    CartLine productGroup = new CartLine();
                    // Columns read with getColumnIndexOrThrow are required; a missing one throws,
                    // ends the whole load through the outer catch, and leaves allOffers with the
                    // rows read before.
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
                        // CategoryCode1 to CategoryCode10 feed isProductGroupCategory, and zero
                        // there means no filter on that level.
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
                    // Added after the optional block, so a row missing one of those columns is
                    // still kept with defaults for the fields not read.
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
     * Restores the saved promotion details of a visit and transaction into appliedPromotions. Rows
     * are appended without clearing, so calling it twice for the same keys lists each detail
     * twice.
     */
    public static void loadPromoFromHistory(int visitKey, int transactionKey) {
        try {
            Cursor promoCursor = null;
            LinkedHashMap<String, String> selectionArgsList = new LinkedHashMap<>();
            try {
                // Each key names a ?-prefixed placeholder in the SQL text, with the question mark
                // escaped as in a regular expression, and the visit and transaction keys are
                // passed as strings.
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
                sBuilder.append(" COALESCE(PC.IsDiscretionaryPromotion,0) AS IsDiscretionaryPromotion FROM ");
                // The LEFT JOIN keeps details whose item number has no product row, such as header
                // promotions with item 0, with a null ItemCode; the INNER JOINs drop any detail
                // whose plan has no control row or whose visit and transaction have no header.
                sBuilder.append("RtPromoDetail AS PD LEFT JOIN RtProduct AS P ON P.ItemNumber = PD.ItemNumber ");
                sBuilder.append("INNER JOIN RtPromotionControl AS PC");
                sBuilder.append(" ON PD.PromotionPlanNumber = PC.PromotionPlanNumber INNER JOIN RtCstTrnHeader AS CTH ");
                sBuilder.append(" ON PD.VisitKey = CTH.VisitKey AND PD.TransactionKey = CTH.TransactionKey WHERE ");
                sBuilder.append("PD.VisitKey = ?VisitKey AND PD.TransactionKey = ?TransactionKey");
                // Query failures are logged here and leave promoCursor null, so the loop below is
                // skipped and nothing is added.
                promoCursor = AppSettings2.getInstance().getXsdDbAdapter().getRecordsWithParams(sBuilder.toString(), selectionArgsList);
            } catch (Exception ex) {
                AppLogger.logException("getPromoFromTranHistory", ex, DatabaseQuery.class.getSimpleName(), true);
            }

            if (promoCursor != null && promoCursor.moveToFirst()) {
                do {
                    AppliedPromotion pd = new AppliedPromotion();
                    // The transaction type comes from the header row, so every detail of one
                    // transaction gets the same type.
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
                    // Saved details carry no adjustment amount; it is set to 0 even though
                    // insertPromoDetail stores one for new details.
                    pd.adjustmentAmount = 0;
                    pd.displayType = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("DisplayType"));
                    pd.amountBasis = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("AmountBasis"));
                    pd.itemTypeCode = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("ItemTypeCode"));
                    pd.headerToLineMode = promoCursor.getInt(promoCursor.getColumnIndexOrThrow("HeaderPromoToLineLevelMode"));
                    pd.actualPromoValue = promoCursor.getDouble(promoCursor.getColumnIndexOrThrow("ActualPromoValue"));
                    // The actual promo quantity is taken from the PromotionQuantity column, the
                    // same value as promotionQuantity above.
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
     * Appends an item number or quota marker to the record's comma list; an empty or null list
     * starts fresh. Example: null becomes "5", then adding 1 gives "5,1"; repeats are kept, so the
     * same marker can appear more than once.
     */
    public static void appendToKeyList(int itemNumber, PromotionRecord promo) {
        String keyList = promo.appliedItemNumbers;
        if (keyList == null || keyList.length() <= 0) {
            promo.appliedItemNumbers = String.valueOf(itemNumber);
        } else {
            promo.appliedItemNumbers += "," + itemNumber;
        }
    }


    /**
     * Applies a reward value to the order according to the record's bonus type (getEndIndex). It
     * rebuilds allProducts from allOffers for the record's category, runs the matching branch to
     * write per-unit discounts, free goods or header details, and when the distribution limit is 1
     * adds the getCount category's offers to the exclusion list. parentId picks the quota mode and
     * discountCode is the transaction key for header details.
     */
    public final void assignPromotion(double value, int parentId, int discountCode, PromotionRecord record) {
        try {
            // SyncState carries the quota messages: checkForQuotaBudget clears dbUser and
            // principalId on every call and writes new text into them, so each branch copies them
            // into dbName and dbHost after a check, before the next check wipes them.
            SyncState db = SyncState.getInstance();

            int discountId = record.getStartIndex();
            int bonusType = record.getEndIndex();
            String title = record.getCodeB();
            int categoryFlag = record.getIndexCount();
            int rewardMode = record.getDurationCount();
            // Parsed from the record title; getPromotionAmount reads the same title as its
            // exclusion option, so the value 1 here and 2 there come from one field.
            int distributionLimit = CommonUtils.stringToInt(record.getTitle());
            int nestedFlag = record.getWeight();

            StringBuilder builderA;
            StringBuilder builderB;

            // A non-zero nested flag applies nothing. With distribution limit 1, the offers
            // getPromotionAmount left in itemsByCategory become exclusions so later promotions
            // skip those items.
            if (nestedFlag != 0) {
                if (distributionLimit != 1) {
                    return;
                }

                for (CartLine line : itemsByCategory) {
                    addExcludedItems(line);
                }
                return;
            }

            String filterValue = record.getCodeA();

            // allProducts is rebuilt for this record's category. For bonus types 1, 2, 3 and 11 an
            // offer already in the list is skipped, which relies on CartLine's equals; the other
            // types keep duplicates.
            allProducts.clear();
            for (CartLine line : allOffers) {
                if (line.getCategoryId() == categoryFlag) {
                    if ((bonusType == 2 || bonusType == 1 || bonusType == 3 || bonusType == 11)
                            && allProducts.contains(line)) {
                        continue;
                    }
                    allProducts.add(line);
                }
            }

            ArrayList<TransactionItem> filtered = new ArrayList<>();

            // The bonus type decides how the promotion value is spread over the matching lines.
            switch (bonusType) {
                // Fixed amount per line. With unit "N" the value is a total for the line,
                // otherwise a per-unit amount scaled by the line's units (height); the quota check
                // may lower it, and the running accLevel1 is passed as the amount already used.
                case 1:
                    double accLevel1 = 0.0;
                    // The first product's code and item type label quota messages; an empty
                    // allProducts makes get(0) throw and the outer catch logs it, so nothing is
                    // applied.
                    CartLine firstLine = allProducts.get(0);

                    builderA = new StringBuilder();
                    builderA.append(db.dbName);
                    // Any string contains the empty string, so an empty message appends nothing
                    // and a message already present is not added twice.
                    if (!db.dbName.contains(db.dbUser)) {
                        db.dbName = builderA.append(db.dbUser).toString();
                    }
                    builderB = new StringBuilder();
                    builderB.append(db.dbHost);
                    if (!db.dbHost.contains(db.principalId)) {
                        db.dbHost = builderB.append(db.principalId).toString();
                    }

                    for (CartLine line : allProducts) {
                        filtered.clear();

                        // Lines are picked by code equal to the product's item code; lines of an
                        // item not in allProducts are left alone.
                        for (TransactionItem item : db.orderLines) {
                            if (item.getSummary().equals(line.getItemCode()) && item.getSequence() == 0) {
                                filtered.add(item);
                            }
                        }

                        for (TransactionItem item : filtered) {
                            if (isExcluded(item)) {
                                continue;
                            }

                            // Mode and variant mark the line as carrying a type 1 discount in the
                            // record's unit.
                            item.setMode(record.getUnit());
                            item.setVariant(String.valueOf(1));

                            // The line's category becomes both the quotaCheck argument, so only
                            // category 1 lines run the quota checks, and the transaction key of
                            // the detail.
                            int level = Integer.valueOf(item.getCategory());
                            double threshold;
                            // Example: unit not "N", value 2 and 10 units give a threshold of 20;
                            // unit "N" keeps 2 as the whole-line amount.
                            if (record.getUnit().toUpperCase().equals("N")) {
                                threshold = value;
                            } else {
                                threshold = item.getHeight() * value;
                            }

                            // Returns the allowed total; when capped it returns the balance plus
                            // the used value, so the line's part is the returned value less
                            // accLevel1.
                            double netTotal = checkForQuotaBudget(record, parentId, level, threshold, accLevel1, firstLine.getItemCode(), 0, firstLine.getItemType());

                            // dbUser is appended here without the contains test used elsewhere,
                            // while principalId is only added when absent and non-empty.
                            db.dbName += db.dbUser;
                            if (!db.dbHost.contains(db.principalId) && !db.principalId.isEmpty()) {
                                db.dbHost += db.principalId;
                            }

                            double amount;
                            // Capped case: the line gets what is left after earlier lines, spread
                            // per unit. Example: returned 15, accLevel1 0, 10 units give 1.5 per
                            // unit; if accLevel1 equals the returned value the line gets 0.
                            if (threshold != netTotal && netTotal > 0.0) {
                                double accLevel = (accLevel1 < netTotal) ? (netTotal - accLevel1) :
                                        (accLevel1 == netTotal ? 0.0 : netTotal);
                                amount = accLevel / item.getHeight();
                            } else if (threshold == netTotal) {
                                if (record.getUnit().toUpperCase().equals("N")) {
                                    amount = value / item.getHeight();
                                } else {
                                    amount = value;
                                }
                            } else {
                                amount = netTotal;
                            }

                            // The returned total, not the line's part, is added, and becomes the
                            // used value for the next line's check.
                            accLevel1 += netTotal;

                            // Extent keeps the per-unit amount before any tax conversion below.
                            item.setExtent(amount);

                            // In calc mode 1 the amount is turned into its pre-tax form: through
                            // getDisplayTax when the line is enabled, otherwise by dividing by 1
                            // plus the rate. Example: shift 15 and amount 2.3 give 2.0.
                            if (AppConfig.getCalcMode() == 1) {
                                if (item.getEnabled()) {
                                    SyncState.getInstance();
                                    new ArrayList<>();
                                    RouteVisitRepository.instance();
                                    new ArrayList<>();
                                    amount = TaxCalculator.getDisplayTax(amount, item.getIndex(), item.getExtra(), item.getPageNumber(), 0.0, true);
                                } else {
                                    double taxVal = item.getShift() / 100.0;
                                    amount = amount / (1.0 + taxVal);
                                }
                            }

                            // Width accumulates per-unit discounts from every promotion on the
                            // line; rewardMode 2 and the final net value both read it.
                            item.setWidth(item.getWidth() + amount);
                            double tax;
                            // Lines with an extra tax value report shift as their original value
                            // and copy the extra and index onto the record for insertPromoDetail's
                            // tax lookup; other lines report bearing.
                            if (item.getExtra() != null && item.getExtra().length() > 0) {
                                tax = item.getShift();
                                record.setAddress(item.getExtra());
                                record.setSequence(item.getIndex());
                            } else {
                                tax = item.getBearing();
                            }

                            insertPromoDetail(level, item.getPageNumber(), item.getSummary(), item.getHeading(), amount, 0, 0.0, tax, record, line.getItemType());
                        }
                    }
                    break;

                // Percentage discount. Each matching line's score is its weight (units, or sets
                // times a unit rate), accLevel1 sums gross times score as the base for a later
                // distributeQuotaValue, and each line's percentage amount is quota-checked with
                // minBudget as the used total.
                case 2:
                    boolean qtyFlag = false;
                    double minBudget = 0.0;
                    double netTotal = 0.0;
                    accLevel1 = 0.0;

                    for (CartLine line : allProducts) {
                        filtered.clear();

                        for (TransactionItem item : db.orderLines) {
                            if (item.getSummary().equals(line.getItemCode()) && item.getSequence() == 0) {
                                // With a positive applied quantity the score is sets times a
                                // per-set rate: unit price when pricing type is 1, else unit price
                                // times quantity over pack size. Example: 2 sets at 3 give a score
                                // of 6; a zero rate falls back to the line's units.
                                if (appliedQuantity > 0) {
                                    double rdk;
                                    if (line.getPricingType() == 1) {
                                        rdk = line.getUnitPrice();
                                    } else {
                                        rdk = line.getUnitPrice() * line.getQuantity() / line.getPackSize();
                                    }
                                    if (rdk != 0.0) {
                                        item.setScore(appliedQuantity * rdk);
                                    } else {
                                        item.setScore(item.getHeading());
                                    }
                                } else {
                                    item.setScore(item.getHeading());
                                }
                                filtered.add(item);
                                // Gross value times score is summed before exclusions are tested,
                                // so excluded lines still count in the base handed to
                                // distributeQuotaValue.
                                accLevel1 = (item.getDistance() + item.getPerimeter()) * item.getScore() + accLevel1;
                            }
                        }

                        for (TransactionItem item : filtered) {
                            if (isExcluded(item)) {
                                continue;
                            }

                            int level = Integer.valueOf(item.getCategory());
                            // Calc mode 1 uses speed, which promotionCalculation fills with the
                            // calculated item tax when item tax mode is 1; other modes use the
                            // line price (distance).
                            double baseline = (AppConfig.getCalcMode() == 1) ? item.getSpeed() : item.getDistance();

                            // Modes 0 and 1 take the percentage of the base; mode 2 takes it of
                            // the base minus discounts already on the line. Example: base 50,
                            // value 10 gives 5.0; with width 5, mode 2 gives 4.5. Any other mode
                            // keeps the previous line's netTotal.
                            if (rewardMode == 0 | rewardMode == 1) {
                                netTotal = baseline * value / 100.0;
                                netTotal = CommonUtils.roundDecimal(netTotal, 5);
                                // Results are rounded to 5 decimals, then scaled by score over
                                // units when sets were counted, so only the qualifying quantity
                                // carries the discount.
                                if (appliedQuantity > 0) {
                                    netTotal = netTotal * item.getScore() / item.getHeading();
                                }
                            } else if (rewardMode == 2) {
                                netTotal = baseline - item.getWidth();
                                netTotal = netTotal * value / 100.0;
                                netTotal = CommonUtils.roundDecimal(netTotal, 5);
                                if (appliedQuantity > 0) {
                                    netTotal = netTotal * item.getScore() / item.getHeading();
                                }
                            }

                            // With a positive decimal threshold, each applied percentage is
                            // appended to the line's notes as a comma list, e.g. "10" then "10,5".
                            if (AppConfig.getDecimalThreshold() > 0.0f) {
                                if (item.getNotes().isEmpty()) {
                                    item.setNotes("" + value);
                                } else {
                                    item.setNotes(item.getNotes() + "," + value);
                                }
                            }

                            // Pressure totals the percentages applied to the line across
                            // promotions.
                            item.setPressure(item.getPressure() + value);

                            item.setVariant(String.valueOf(2));

                            item.setMode(record.getUnit());

                            double updatedTotal;
                            if (record.getUnit().toUpperCase().equals("N")) {
                                updatedTotal = netTotal;
                            } else {
                                // Per-unit amounts become a line total by units (height), or by
                                // score when quantity mode is 1 and sets were counted.
                                double iORd;
                                if (appliedQuantity <= 0 || AppConfig.getQtyMode() != 1) {
                                    iORd = item.getHeight();
                                } else {
                                    iORd = item.getScore();
                                }
                                updatedTotal = iORd * netTotal;
                            }

                            // Quota check for the line total, with the category as the quotaCheck
                            // flag and minBudget as the amount already used in this branch.
                            double netTotal2 = checkForQuotaBudget(record, parentId, level, updatedTotal, minBudget, "", 0, 0);

                            db.dbName += (db.dbName.contains(db.dbUser) ? "" : db.dbUser);
                            db.dbHost += (!db.dbHost.contains(db.principalId) ? db.principalId : "");

                            double share;
                            // Capped: the part left after earlier lines is spread over the same
                            // divisor; qtyFlag records that the quota changed the result.
                            if (updatedTotal != netTotal2 && netTotal2 > 0.0) {
                                netTotal2 = (minBudget < netTotal2) ? netTotal2 - minBudget
                                        : ((minBudget == netTotal2) ? 0.0 : netTotal2);

                                double iORd;
                                if (appliedQuantity <= 0 || AppConfig.getQtyMode() != 1) {
                                    iORd = item.getHeight();
                                } else {
                                    iORd = item.getScore();
                                }
                                share = netTotal2 / iORd;
                                qtyFlag = true;
                            } else if (updatedTotal == netTotal2) {
                                if (record.getUnit().toUpperCase().equals("N")) {
                                    double iORd;
                                    if (appliedQuantity <= 0 || AppConfig.getQtyMode() != 1) {
                                        iORd = item.getHeight();
                                    } else {
                                        iORd = item.getScore();
                                    }
                                    share = netTotal / iORd;
                                } else {
                                    share = netTotal;
                                }
                            } else {
                                share = netTotal2;
                                qtyFlag = true;
                            }

                            // The returned total is added, not the line's share, and becomes the
                            // used amount for the next line.
                            minBudget += netTotal2;

                            item.setExtent(share);

                            if (AppConfig.getCalcMode() == 1) {
                                if (item.getEnabled()) {
                                    SyncState.getInstance();
                                    new ArrayList<>();
                                    RouteVisitRepository.instance();
                                    new ArrayList<>();
                                    share = TaxCalculator.getDisplayTax(share, item.getIndex(), item.getExtra(), item.getPageNumber(), 0.0, true);
                                } else {
                                    double taxVal = item.getShift() / 100.0;
                                    share = share / (1.0 + taxVal);
                                }
                            }

                            // Width grows by the converted per-unit share; extent holds the share
                            // before conversion.
                            item.setWidth(item.getWidth() + share);

                            double tax;
                            if (item.getExtra() != null && item.getExtra().length() > 0) {
                                tax = item.getShift();
                                record.setAddress(item.getExtra());
                                record.setSequence(item.getIndex());
                            } else {
                                tax = item.getBearing();
                            }

                            insertPromoDetail(level, item.getPageNumber(), item.getSummary(), item.getHeading(), share, 0, 0.0, tax, record, line.getItemType());
                        }
                    }

                    // When quantity mode is 1, a quota cut a line, there are several lines and the
                    // distance count is non-zero, the plan's details are re-spread over all lines
                    // by gross value; in quantity mode 1 otherwise, scores return to plain units.
                    if (AppConfig.getQtyMode() == 1 && qtyFlag && db.orderLines.size() > 1 && record.getDistanceCount() != 0) {
                        distributeQuotaValue(discountCode, record, db.orderLines, accLevel1);
                    } else if (AppConfig.getQtyMode() == 1) {
                        for (TransactionItem item : db.orderLines) {
                            item.setScore(item.getHeading());
                        }
                    }

                    // Messages from the last check of this branch are copied before the next call
                    // clears them.
                    builderB = new StringBuilder();
                    builderB.append(db.dbName);
                    if (!db.dbName.contains(db.dbUser)) {
                        db.dbName = builderB.append(db.dbUser).toString();
                    }
                    builderA = new StringBuilder();
                    builderA.append(db.dbHost);
                    if (!db.dbHost.contains(db.principalId) && !db.principalId.isEmpty()) {
                        db.dbHost = builderA.append(db.principalId).toString();
                    }
                    break;

                // Single quota-checked value for the whole branch. Lines are matched by item
                // number against the product's group code, exclusions are not tested, and each
                // line's base minus the value is recorded as its discount; unit "N" divides that
                // by the units.
                case 3:
                    double accLevel2 = checkForQuotaBudget(record, parentId, 1, value, 0.0, "", 0, 0);

                    builderB = new StringBuilder();
                    builderB.append(db.dbName);
                    if (!db.dbName.contains(db.dbUser)) {
                        db.dbName = builderB.append(db.dbUser).toString();
                    }
                    builderA = new StringBuilder();
                    builderA.append(db.dbHost);
                    if (!db.dbHost.contains(db.principalId) && !db.principalId.isEmpty()) {
                        db.dbHost = builderA.append(db.principalId).toString();
                    }

                    for (CartLine line : allProducts) {
                        filtered.clear();

                        for (TransactionItem item : db.orderLines) {
                            if (item.getPageNumber() == line.getGroupCode() && item.getSequence() == 0) {
                                filtered.add(item);
                            }
                        }

                        for (TransactionItem item : filtered) {
                            double baseline = (AppConfig.getCalcMode() == 1) ? item.getSpeed() : item.getDistance();
                            double netBudget = baseline - accLevel2;
                            item.setMode(record.getUnit());
                            if (item.getMode().toUpperCase().equals("N")) {
                                netBudget /= item.getHeight();
                            }

                            // Extent holds the quota-checked value itself, while width receives
                            // the converted difference.
                            item.setExtent(accLevel2);

                            if (AppConfig.getCalcMode() == 1) {
                                if (item.getEnabled()) {
                                    SyncState.getInstance();
                                    new ArrayList<>();
                                    RouteVisitRepository.instance();
                                    new ArrayList<>();
                                    netBudget = TaxCalculator.getDisplayTax(netBudget, item.getIndex(), item.getExtra(), item.getPageNumber(), 0.0, true);
                                } else {
                                    double taxVal = item.getShift() / 100.0;
                                    netBudget = netBudget / (1.0 + taxVal);
                                }
                            }

                            item.setWidth(item.getWidth() + netBudget);

                            int level = Integer.valueOf(item.getCategory());
                            double tax;
                            if (item.getExtra() == null || item.getExtra().length() <= 0) {
                                tax = item.getBearing();
                            } else {
                                tax = item.getShift();
                            }
                            insertPromoDetail(level, item.getPageNumber(), item.getSummary(), item.getHeading(), netBudget, 0, 0.0, tax, record, line.getItemType());
                        }
                    }
                    break;

                // Free goods. latitude receives the value converted by the first product's
                // quantity over pack size; the value is quota-checked, granted directly for a
                // single product or for each product when couponMode is -1, stored as
                // FreeGoodsItem plans when the multiplier is zero, and queued as a
                // PromotionAssignment otherwise.
                case 4:
                case 10:
                    double netAmount = value;
                    CartLine firstLine2 = allProducts.get(0);
                    record.setLatitude(value * (double) firstLine2.getQuantity() / firstLine2.getPackSize());

                    // With existing plans and a non-zero distance count, the plans are walked in
                    // order, acting only when the title changes: a title unlike the record's code
                    // A runs a normal quota check and stops, while a matching title adds its
                    // distance to the used total and takes the record's total value less that as
                    // the amount.
                    if (freeGoods.size() > 0 && record.getDistanceCount() != 0) {
                        String produceCode = "";
                        double netAmount2 = 0.0;

                        for (int a = 0; a < freeGoods.size(); a++) {
                            if (!produceCode.equals(freeGoods.get(a).getTitle())) {
                                produceCode = freeGoods.get(a).getTitle();

                                if (!produceCode.equals(filterValue)) {
                                    netAmount = checkForQuotaBudget(record, parentId, 1, netAmount, 0.0, firstLine2.getItemCode(), firstLine2.getGroupCode(), firstLine2.getItemType());
                                    break;
                                } else {
                                    netAmount2 += freeGoods.get(a).getDistance();

                                    checkForQuotaBudget(record, parentId, 1, netAmount, netAmount2, firstLine2.getItemCode(), firstLine2.getGroupCode(), firstLine2.getItemType());

                                    netAmount = DatabaseQuery.getTotalValue(record) - netAmount2;
                                }
                            }
                        }
                    } else {
                        netAmount = checkForQuotaBudget(record, parentId, 1, netAmount, 0.0, firstLine2.getItemCode(), firstLine2.getGroupCode(), firstLine2.getItemType());
                    }

                    db.dbName += db.dbUser;
                    db.dbHost += (db.dbHost.contains(db.principalId) || db.principalId.isEmpty()
                            ? "" : db.principalId);

                    // A zero amount after the quota ends the branch once messages are copied.
                    if (netAmount == 0.0) {
                        db.dbName += (db.dbName.contains(db.dbUser) ? "" : db.dbUser);
                        db.dbHost += (db.dbHost.contains(db.principalId) || db.principalId.isEmpty()
                                ? "" : db.principalId);
                        break;
                    }

                    if (allProducts.size() == 1) {
                        CartLine single = allProducts.get(0);

                        // Route parameter 223 turns on a van-stock check for parent mode 2 and
                        // discount code 1: stock must cover ordered units of the item plus this
                        // free quantity plus free quantities already granted. Example: stock 10,
                        // ordered 6, free 3, earlier 1 grant; stock 9 posts the toast instead.
                        if (parentId == 2 && RouteSettings.getParam223() == 1 && discountCode == 1) {
                            // Free quantity in base units, rounded to 3 decimals without flooring.
                            double amountTemp = single.getQuantity() * netAmount / single.getPackSize();
                            amountTemp = CommonUtils.getRoundedValue(amountTemp, 3);

                            double vanStock = DbCommon.getVanStockByItemCode(single.getItemCode(), single.getItemType());

                            double mtSum = 0.0;
                            for (TransactionItem item : db.orderLines) {
                                if (item.getSummary().equals(single.getItemCode())
                                        && (single.getItemType() == 1 || single.getItemType() == 2)
                                        && item.getSequence() == 0) {
                                    mtSum += item.getAmplitude();
                                }
                            }

                            double promTotal = 0.0;
                            for (AppliedPromotion item : appliedPromotions) {
                                if (item.getItemCode().equals(single.getItemCode())
                                        && item.getPromotionTypeCode() == 4) {
                                    promTotal += item.getPromotionQuantity();
                                }
                            }

                            // Granted with unit 1, the same as the discount code under this
                            // condition.
                            if (vanStock >= mtSum + amountTemp + promTotal) {
                                freeGoodsPromotion(parentId, 1, single, netAmount, record);
                            } else {
                                ((Activity) context).runOnUiThread(new FreeGoodNoStockToast(this, single.getItemCode()));
                            }
                            break;
                        }
                        freeGoodsPromotion(parentId, discountCode, single, netAmount, record);
                        break;
                    } else if (allProducts.size() <= 1) {
                        break;
                    }

                    CartLine productLine;
                    for (Iterator productIterator = allProducts.iterator(); productIterator.hasNext(); ) {
                        productLine = (CartLine) productIterator.next();

                        // amountLimit -1 forces 0; otherwise it is the set count times the offer's
                        // unit price, and a zero count or price also gives 0, which stores a
                        // selectable plan instead of a grant.
                        double multiplier = (amountLimit == -1) ? 0.0 : (amountLimit * productLine.getUnitPrice());
                        if (multiplier == 0.0) {
                            FreeGoodsItem plan = new FreeGoodsItem();
                            plan.setSequence(discountId);
                            plan.setSubtitle(title);
                            plan.setDistance(netAmount);
                            plan.setSlot(categoryFlag);
                            plan.setCount(record.getRank());
                            plan.setDuration(productLine.getGroupCode());
                            // The plan copies the record's identifiers and this product's group
                            // code; the rate repeats the multiplier, so it is 0 whenever this path
                            // is taken.
                            plan.resetBalance();
                            plan.setRate(amountLimit == -1 ? 0.0 : productLine.getUnitPrice() * amountLimit);
                            plan.setCode(record.getComment());
                            plan.setNote(record.getNote());
                            plan.setTitle(record.getCodeA());
                            plan.setLevel(record.getStatus());
                            plan.setStatus(record.getLabel());

                            if (parentId == 2) {
                                for (TransactionItem item : orderedLines) {
                                    if (item.getSummary().equals(productLine.getItemCode())
                                            && (productLine.getItemType() == 1 || productLine.getItemType() == 2)
                                            && item.getSequence() == 0) {
                                        break;
                                    }
                                }
                                DbCommon.getVanStockByItemCode(productLine.getItemCode(), productLine.getItemType());
                            }

                            // Plans are keyed by the product's item code for later selection.
                            plan.setLabel(productLine.getItemCode());
                            freeGoods.add(plan);
                        } else if (couponMode == -1) {
                            ArrayList<DiscountRule> planList = new ArrayList<>();
                            for (DiscountRule ruleTemp : conditions) {
                                if (ruleTemp.getSequenceNo() == record.getStartIndex()) {
                                    planList.add(ruleTemp);
                                    break;
                                }
                            }

                            int stepType = 0;
                            if (planList.size() > 0) {
                                stepType = planList.get(0).getStepType();
                            }
                            double freeGoodQty;
                            if (stepType == 1) {
                                freeGoodQty = calculateFreeGoodQuantity(discountCode, productLine.getUnitPrice(), planList, record.getTotal());
                            } else {
                                freeGoodQty = productLine.getUnitPrice();
                            }

                            if (parentId == 2 && RouteSettings.getParam223() == 1 && discountCode == 1) {
                                // Unlike the single-product path, the converted quantity is
                                // floored before rounding. Example: quantity 1, 5 free, pack size
                                // 2 gives 2.5, floored to 2.
                                double amountTemp = productLine.getQuantity() * freeGoodQty / productLine.getPackSize();
                                amountTemp = Math.floor(amountTemp);
                                amountTemp = CommonUtils.getRoundedValue(amountTemp, 3);

                                double vanStock = DbCommon.getVanStockByItemCode(productLine.getItemCode(), productLine.getItemType());

                                double mtSum = 0.0;
                                for (TransactionItem item : db.orderLines) {
                                    if (item.getSummary().equals(productLine.getItemCode())
                                            && (productLine.getItemType() == 1 || productLine.getItemType() == 2)
                                            && item.getSequence() == 0) {
                                        mtSum += item.getAmplitude();
                                    }
                                }

                                double promTotal = 0.0;
                                for (AppliedPromotion item : appliedPromotions) {
                                    if (item.getItemCode().equals(productLine.getItemCode())
                                            && item.getPromotionTypeCode() == 4) {
                                        promTotal += item.getPromotionQuantity();
                                    }
                                }

                                if (mtSum > 0.0) {
                                    mtSum = mtSum + amountTemp + promTotal;
                                } else {
                                    mtSum = amountTemp + promTotal;
                                }

                                // Stock must cover ordered units plus the floored free quantity
                                // plus earlier grants; otherwise a toast names the item and
                                // nothing is granted.
                                if (vanStock >= mtSum) {
                                    freeGoodsPromotion(parentId, discountCode, productLine, freeGoodQty, record);
                                } else {
                                    ((Activity) context).runOnUiThread(new FreeGoodNoStockToastTask(this, productLine.getItemCode()));
                                }
                            } else {
                                freeGoodsPromotion(parentId, discountCode, productLine, freeGoodQty, record);
                            }
                        }
                    }

                    // Lines were already granted directly, so no PromotionAssignment is queued.
                    if (couponMode == -1) {
                        db.dbName += (db.dbName.contains(db.dbUser) ? "" : db.dbUser);
                        db.dbHost += (db.dbHost.contains(db.principalId) || db.principalId.isEmpty() ? "" : db.principalId);
                        break;
                    }

                    // Limit value of the last matching rule, since the loop does not stop at the
                    // first match.
                    double rewardMargin = 0.0;
                    for (DiscountRule dcl : conditions) {
                        if (dcl.getSequenceNo() == record.getStartIndex()) {
                            rewardMargin = dcl.getLimitValue();
                        }
                    }

                    // The queued assignment gets its own copy of allProducts because the shared
                    // list is rebuilt by later records; promotionCalculation matches it by
                    // promotion code (the record note) and may swap its products and range amount.
                    PromotionAssignment duet = new PromotionAssignment();
                    duet.setPromotion(record);
                    duet.setNetAmount(netAmount);
                    duet.setRewardMargin(rewardMargin);
                    duet.setProducts(new ArrayList<>(allProducts));
                    duet.setPromotionCode(record.getNote());
                    duet.setAmountLimit(amountLimit);
                    duet.setParentId(parentId);
                    duet.setDiscountCode(discountCode);
                    // rangeAmount is the reward per set; promotionCalculation divides the net
                    // amount by it to get the set count.
                    duet.setRangeAmount(value);
                    assignments.add(duet);
                    break;

                // Header amount: the value is quota-checked once with quotaCheck 1 and, when route
                // parameter 314 is positive, passed through ViewInflater.applyRate with that
                // parameter and 100.0; a zero result adds no detail.
                case 5:
                case 8:
                    double total = checkForQuotaBudget(record, parentId, 1, value, 0.0, "", 0, 0);

                    builderB = new StringBuilder();
                    builderB.append(db.dbName);
                    if (!db.dbName.contains(db.dbUser)) {
                        db.dbName = builderB.append(db.dbUser).toString();
                    }
                    builderA = new StringBuilder();
                    builderA.append(db.dbHost);
                    if (!db.dbHost.contains(db.principalId) && !db.principalId.isEmpty()) {
                        db.dbHost = builderA.append(db.principalId).toString();
                    }

                    if (RouteSettings.getParam314() > 0) {
                        int offset = RouteSettings.getParam314();
                        total = ViewInflater.applyRate(offset, total, 100.0, total);
                    }

                    if (total != 0.0) {
                        // Header details use item 0 and an empty code, and the discount code as
                        // transaction key.
                        insertPromoDetail(discountCode, 0, "", 0.0, total, 0, 0.0, 0.0, record, 0);
                    }
                    break;

                case 6:
                    // Type 6 records the value as a header detail with no quota check and no zero
                    // test.
                    insertPromoDetail(discountCode, 0, "", 0.0, value, 0, 0.0, 0.0, record, 0);
                    break;

                // Spreads a value over matching lines as per-unit discounts until it is used up.
                // For each product the value is scaled by its unit factor; each line takes what it
                // can hold, and a leftover is converted back for the next product.
                case 7:
                    boolean allT = true;
                    CartLine slm = null;
                    double hN = 0.0;

                    for (Iterator it = allProducts.iterator(); it.hasNext(); ) {
                        slm = (CartLine) it.next();

                        // The loop stops before a product only when the value is zero and the
                        // previous product left nothing, that is once the value has been fully
                        // placed.
                        boolean noValue = value == 0.0;
                        if (hN != 0.0) {
                            allT = false;
                        }
                        if (allT && noValue) {
                            break;
                        }

                        double unitFactor = DatabaseQuery.getUnitFactor(slm.getGroupCode(), discountCode);
                        hN = value * unitFactor;

                        filtered.clear();

                        for (TransactionItem item : db.orderLines) {
                            if (item.getSummary().equals(slm.getItemCode()) && item.getSequence() == 0) {
                                filtered.add(item);
                            }
                        }

                        for (TransactionItem item : filtered) {
                            int level = Integer.valueOf(item.getCategory());

                            // Inside a product, lines stop as soon as the remaining amount is
                            // zero.
                            if (hN == 0.0) {
                                break;
                            }

                            if (isExcluded(item)) {
                                continue;
                            }

                            // A line whose gross less its discounts covers the rest takes it all
                            // per unit. Example: rest 4, 4 units at price 5 give 1 per unit, and
                            // value becomes 0.
                            if (item.getHeading() * item.getDistance() - item.getWidth() >= hN) {
                                double iOrD = hN / item.getHeading();
                                item.setWidth(item.getWidth() + iOrD);

                                insertPromoDetail(level, item.getPageNumber(), item.getSummary(), item.getHeading(), iOrD, 0, 0.0, item.getBearing(), record, slm.getItemType());
                                hN = 0.0;
                                value = 0.0;
                            } else {
                                // Otherwise the line takes its remaining price per unit and the
                                // rest shrinks by that times units. Example: rest 10, 2 units,
                                // price 3, width 0 give 3 per unit and leave 4.
                                double iOrD = item.getDistance() - item.getWidth();
                                item.setWidth(item.getWidth() + iOrD);

                                double tax;
                                if (item.getExtra() == null || item.getExtra().length() <= 0) {
                                    tax = item.getBearing();
                                } else {
                                    tax = item.getShift();
                                }

                                insertPromoDetail(level, item.getPageNumber(), item.getSummary(), item.getHeading(), iOrD, 0, 0.0, tax, record, slm.getItemType());
                                hN -= iOrD * item.getHeading();
                            }
                        }

                        // Leftover is turned back into value units for the next product; a unit
                        // factor of 0 divides by zero.
                        if (hN > 0.0) {
                            value = hN / unitFactor;
                        }

                        allT = true;
                    }

                    // Value left after every product means the lines could not absorb it; a toast
                    // names the last product.
                    if (value > 0.0 && slm != null) {
                        ((Activity) context).runOnUiThread(new PromoInsufficientStockToast(this, slm.getItemCode()));
                    }
                    break;

                // Type 9 adds the value to the pivot of lines matched by group code, only for
                // eligible customers, and records no promotion detail.
                case 9:
                    if (DatabaseQuery.isCustomerEligible(CustomerRepository.getCustomerId())) {
                        for (CartLine line : allProducts) {
                            filtered.clear();

                            for (TransactionItem item : db.orderLines) {
                                if (item.getPageNumber() == line.getGroupCode() && item.getSequence() == 0) {
                                    filtered.add(item);
                                }
                            }

                            for (TransactionItem item : filtered) {
                                item.setPivot(item.getPivot() + value);
                            }
                        }
                    }
                    break;

                // Price-override type: each line's target price is the MRP less the percentage,
                // the quota may limit it, and the gap between the line price and that target is
                // recorded as the discount.
                case 11:
                    double netTotal2 = 0.0;
                    accLevel2 = 0.0;
                    CartLine saleLine;
                    Iterator arA2 = allProducts.iterator();
                    while (arA2.hasNext()) {
                        saleLine = (CartLine) arA2.next();
                        filtered.clear();

                        // Case 11 reads the instance list orderedLines. The score is only set when a
                        // quantity is applied; otherwise the previous score stands.
                        for (TransactionItem item : orderedLines) {
                            if (item.getSummary().equals(saleLine.getItemCode()) && item.getSequence() == 0) {
                                // Example: 2 sets with pricing type 1 and unit price 3 give a
                                // score of 6; a zero rate falls back to the line's units.
                                if (appliedQuantity > 0) {
                                    double rdk;
                                    if (saleLine.getPricingType() == 1) {
                                        rdk = saleLine.getUnitPrice();
                                    } else {
                                        rdk = saleLine.getUnitPrice() * saleLine.getQuantity() / saleLine.getPackSize();
                                    }
                                    if (rdk != 0.0) {
                                        item.setScore(rdk * appliedQuantity);
                                    } else {
                                        item.setScore(item.getHeading());
                                    }
                                }
                                filtered.add(item);
                            }
                        }

                        for (TransactionItem item : filtered) {
                            if (isExcluded(item)) {
                                continue;
                            }

                            int level = Integer.valueOf(item.getCategory());

                            // MRP of the line's item is the reference price. Example: value 20 and
                            // MRP 50 give 40; mode 2 also subtracts discounts already on the line.
                            double specialRate = DbCommon.getMrp(Integer.valueOf(item.getPageNumber()));
                            if ((rewardMode == 0) | (rewardMode == 1)) {
                                netTotal2 = 1.0 - value / 100.0;
                                netTotal2 = netTotal2 * specialRate;
                                netTotal2 = CommonUtils.roundDecimal(netTotal2, 5);
                                if (appliedQuantity > 0) {
                                    netTotal2 = netTotal2 * item.getScore() / item.getHeading();
                                }
                            } else if (rewardMode == 2) {
                                netTotal2 = 1.0 - value / 100.0;
                                netTotal2 = netTotal2 * specialRate;
                                netTotal2 -= item.getWidth();
                                netTotal2 = CommonUtils.roundDecimal(netTotal2, 5);
                                if (appliedQuantity > 0) {
                                    netTotal2 = netTotal2 * item.getScore() / item.getHeading();
                                }
                            }

                            if (AppConfig.getDecimalThreshold() > 0.0f) {
                                String newValue = item.getNotes().equals("") ? "" : (item.getNotes() + ",");
                                item.setNotes(newValue + value);
                            }

                            item.setPressure(item.getPressure() + value);

                            item.setVariant(String.valueOf(11));
                            item.setMode(record.getUnit());
                            double iOrD;
                            if (record.getUnit().toUpperCase().equals("N")) {
                                iOrD = netTotal2;
                            } else {
                                iOrD = item.getHeight() * netTotal2;
                            }
                            // The quota check always runs with quotaCheck 1 here, unlike types 1
                            // and 2, which pass the line's category.
                            double netTotal22 = checkForQuotaBudget(record, parentId, 1, iOrD, accLevel2, "", 0, 0);
                            // Only the dbUser message is copied in this branch; principalId text
                            // is not carried to dbHost.
                            db.dbName += (db.dbName.contains(db.dbUser) ? "" : db.dbUser);
                            if (iOrD != netTotal22 && netTotal22 > 0.0) {
                                netTotal22 = (accLevel2 < netTotal22) ? netTotal22 - accLevel2 :
                                        ((accLevel2 == netTotal22) ? 0.0 : netTotal22);
                                iOrD = netTotal22 / item.getHeight();
                            } else if (iOrD == netTotal22) {
                                if (record.getUnit().toUpperCase().equals("N")) {
                                    iOrD = netTotal2 / item.getHeight();
                                } else {
                                    iOrD = netTotal2;
                                }
                            } else {
                                iOrD = netTotal22;
                            }

                            accLevel2 += netTotal22;

                            if (AppConfig.getCalcMode() == 1) {
                                if (item.getEnabled()) {
                                    SyncState.getInstance();
                                    new ArrayList<>();
                                    RouteVisitRepository.instance();
                                    new ArrayList<>();
                                    iOrD = TaxCalculator.getDisplayTax(iOrD, item.getIndex(), item.getExtra(), item.getPageNumber(), 0.0, true);
                                } else {
                                    double taxVal = item.getShift() / 100.0;
                                    iOrD = iOrD / (1.0 + taxVal);
                                }
                            }

                            // The discount is line price less target. Example: price 45, target 40
                            // give 5; with shift 10, extent becomes 5.5, the discount plus its
                            // tax.
                            double iOrD2 = item.getDistance() - iOrD;
                            double shift = item.getShift();
                            item.setExtent(shift * iOrD2 / 100.0 + iOrD2);
                            item.setWidth(item.getWidth() + iOrD2);
                            double tax;
                            if (item.getExtra() != null && item.getExtra().length() > 0) {
                                tax = item.getShift();
                            } else {
                                tax = item.getBearing();
                            }
                            insertPromoDetail(level, item.getPageNumber(), item.getSummary(), item.getHeading(), iOrD2, 0, 0.0, tax, record, saleLine.getItemType());
                        }
                    }
                    break;

                default:
                    break;
            }

            // With distribution limit 1, every offer of the record's getCount category is added to
            // exclusions, priced offers first and zero-priced ones after.
            if (distributionLimit == 1) {
                categoryFlag = record.getCount();
                itemsByCategory.clear();
                for (CartLine line : cartItems) {
                    if (line.getCategoryId() == categoryFlag && line.getUnitPrice() > 0.0) {
                        itemsByCategory.add(line);
                    }
                }
                for (CartLine line : itemsByCategory) {
                    addExcludedItems(line);
                }

                itemsByCategory.clear();

                for (CartLine line : cartItems) {
                    if (line.getCategoryId() == categoryFlag && line.getUnitPrice() == 0.0) {
                        itemsByCategory.add(line);
                    }
                }

                if (itemsByCategory.size() > 0) {
                    for (CartLine line : itemsByCategory) {
                        addExcludedItems(line);
                    }
                }
            }

            // The scratch list is left empty, so the next getPromotionAmount starts clean.
            itemsByCategory.clear();
        } catch (Exception ex) {
            AppLogger.logError("assignPromotion", ex, PromotionCalculation.class.getSimpleName());
        }
    }

    /**
     * Free quantity for a step-type rule. When cartItems is empty, it totals amplitude (range mode
     * 1) or radius (range mode 2) over sold lines of sequence 0 whose category equals qtyMode, and
     * returns whole multiples of the first rule's for-each amount times minQty.
     */
    public final double calculateFreeGoodQuantity(int qtyMode, double minQty, ArrayList<DiscountRule> ruleList, int rangeMode) {
        ArrayList<CartLine> cartItems = this.cartItems;
        double freeQuantity = 0.0;

        SyncState db = this.db;
        try {
            if (cartItems == null || cartItems.size() <= 0) {
                double totalZO = 0.0;
                for (TransactionItem item : db.orderLines) {
                    if (item.heading > 0.0 && item.sequence == 0) {
                        if (item.categoryCode == qtyMode) {
                            if (rangeMode == 1) {
                                totalZO += item.amplitude;
                            } else if (rangeMode == 2) {
                                totalZO += item.radius;
                            }
                        }
                    }
                }

                double limit = 0.0;
                if (ruleList.size() > 0) {
                    limit = ruleList.get(0).forEach;
                }

                if (limit != 0.0) {
                    // The cast truncates before multiplying. Example: total 25, for-each 10,
                    // minQty 3 give 2 times 3, that is 6; a zero for-each leaves 0.
                    freeQuantity = (int) (totalZO / limit) * minQty;
                }
            } else {
                for (CartLine line : cartItems) {
                    ArrayList lamd = new ArrayList<>();
                    lamd.add(line.stockKey);

                    for (TransactionItem item : db.orderLines) {
                        if (lamd.contains(item.summary) && item.heading > 0.0) {
                            int opr = item.sequence;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("calculateFreeGoodQuantity", ex, PromotionCalculation.class.getSimpleName(), true);
        }

        return freeQuantity;
    }

    /**
     * With parent mode 2 (exclusion option 2), each queued item adds its required quantity times
     * score to the lineItems entry with the same id, creating one when absent. Example: required 4
     * and 2 sets add 8; other modes change nothing.
     */
    public final void accumulateLineItems(double score, int parentMode, ArrayList list) {
        int index;

        if (parentMode == 2) {
            for (KeyedValue item : (ArrayList<KeyedValue>) list) {
                // indexOf matches through KeyedValue's equals, here with an object built from the
                // id only.
                index = lineItems.indexOf(new KeyedValue(item.id));
                KeyedValue lineItem;

                if (index != -1) {
                    lineItem = lineItems.get(index);
                    lineItem.score = item.score * score + lineItem.score;
                } else {
                    lineItem = new KeyedValue(item.id, item.label, item.score * score);
                    lineItems.add(lineItem);
                }
            }
        }
    }

    /**
     * Caps a requested value by the record's quotas, in order cap, route, customer, location, each
     * check starting from the previous result. It runs only for mode 2 or
     * UnitMeasureUtils.sequence with quotaCheck 1; otherwise the value is returned unchanged. A
     * quota of -1 means none is set and lets the value through, and reductions append markers to
     * the record and messages to SyncState.
     */
    public final double checkForQuotaBudget(PromotionRecord tripRecord, int mode, int quotaCheck, double value, double usedValue, String itemCode, int uomId, int uomFactor) {
        // Value returned so far; also the value returned when a step fails
        double result = value;
        try {
            boolean routeQuota;
            boolean customerQuota;
            // Quota type: 1 = route, 2 = customer, 3 = route and customer
            int quotaType = tripRecord.getQuotaType();
            if (quotaType == 0) {
                routeQuota = false;
                customerQuota = false;
            } else if (quotaType == 1) {
                routeQuota = true;
                customerQuota = false;
            } else if (quotaType == 2) {
                routeQuota = false;
                customerQuota = true;
            } else if (quotaType == 3) {
                routeQuota = true;
                customerQuota = true;
            } else {
                routeQuota = false;
                customerQuota = false;
            }
            // The requested value is stored on the record before any cap.
            tripRecord.setRequestedValue(value);
            SyncState instance = SyncState.getInstance();
            // Both message strings are cleared on every call, so callers copy them out before
            // calling again.
            instance.dbUser = "";
            instance.principalId = "";
            if ((mode == 2 || mode == UnitMeasureUtils.sequence) && quotaCheck == 1) {
                int capFlag = tripRecord.getCapQuotaFlag();
                ArrayList<AppliedPromotion> promotions = appliedPromotions;
                Context applicationContext = this.context;
                // Cap quota is read only when the record's cap flag is 1, independent of the quota
                // type.
                if (capFlag == 1) {
                    double capQuota = DatabaseQuery.getCapQuota(tripRecord);
                    AppLogger.debug("getCapQuota: " + capQuota);
                    boolean hasCapQuota = capQuota != -1.0;
                    if (hasCapQuota) {
                        // In mode 2 the usage of other promotions with the same code but a
                        // different id is subtracted, measured by each promotion's own type: value
                        // for most types, value times quantity for 1 to 3, free quantity for 4 and
                        // 7.
                        if (mode == 2) {
                            for (AppliedPromotion promotion : promotions) {
                                if (promotion.getPromotionCode() != null && (promotion.getPromotionCode().equals(tripRecord.getPromotionCode())
                                        && promotion.getPromotionId() != tripRecord.getPromotionId())) {
                                    double used;
                                    if (promotion.getPromotionType() != 4 && promotion.getPromotionType() != 7) {
                                        if (promotion.getPromotionType() != 1
                                                && (promotion.getPromotionType() != 2 && promotion.getPromotionType() != 3)) {
                                            used = promotion.getValue();
                                        } else {
                                            used = promotion.getValue() * promotion.getQuantity();
                                        }
                                    } else {
                                        used = promotion.getFreeQuantity();
                                    }
                                    capQuota -= used;
                                }
                            }
                        }
                        // In sequence mode the same usage is subtracted, but the unit of measure
                        // is chosen by this record's type rather than the other promotion's.
                        if (mode == UnitMeasureUtils.sequence) {
                            for (AppliedPromotion promotion : promotions) {
                                if (promotion.getPromotionCode() != null && (tripRecord.getPromotionCode() != null
                                        && (promotion.getPromotionCode().equals(tripRecord.getPromotionCode())
                                        && promotion.getPromotionId() != tripRecord.getPromotionId()))) {
                                    double used;
                                    if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                        if (tripRecord.getPromotionType() != 1
                                                && (tripRecord.getPromotionType() != 2 && tripRecord.getPromotionType() != 3)) {
                                            used = promotion.getValue();
                                        } else {
                                            used = promotion.getValue() * promotion.getQuantity();
                                        }
                                    } else {
                                        used = promotion.getFreeQuantity();
                                    }
                                    capQuota -= used;
                                }
                            }
                        }
                        // Balance left after the amount already used by earlier lines of the same
                        // call sequence.
                        double capBalance = capQuota - usedValue;
                        if (capBalance > 0.0) {
                            // When the balance is below the value, the result becomes balance plus
                            // used, so the caller's subtraction leaves exactly the balance.
                            // Example: cap 100, used 30, value 90 give balance 70 and result 100,
                            // of which the caller keeps 70.
                            if (capBalance < value) {
                                if (tripRecord.getMessageFlag() == 0) {
                                    // Amount types get a formatted from/to message, quantity types
                                    // 4 and 7 get unit-formatted quantities.
                                    if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                        instance.principalId = instance.principalId + tripRecord.getDisplayCode()
                                                + " , " + tripRecord.getDisplayName() + " : "
                                                + applicationContext.getString(R.string.Msg_Amount_Red_From)
                                                + " " + CommonUtils.getFormattedDecimalValue(value) + " "
                                                + applicationContext.getString(R.string.Msg_Red_To) + " "
                                                + (capBalance > 0.0 ? CommonUtils.getFormattedDecimalValue(capBalance) : 0);
                                    } else {
                                        String fromText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, value);
                                        String toText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, capBalance);
                                        instance.principalId = instance.principalId + tripRecord.getDisplayCode()
                                                + " , " + tripRecord.getDisplayName() + " : "
                                                + applicationContext.getString(R.string.Msg_Quantity_Red_From)
                                                + " " + fromText + " "
                                                + applicationContext.getString(R.string.Msg_Red_To) + " "
                                                + (capBalance > 0.0 ? toText : 0);
                                    }
                                    instance.principalId = instance.principalId + "\n";
                                }
                                appendToKeyList(5, tripRecord);
                                result = capBalance > 0.0 ? capBalance + usedValue : 0.0;
                            }
                            if (mode != UnitMeasureUtils.sequence) {
                                if (capBalance == 0.0) {
                                    result = 0.0;
                                    appendToKeyList(5, tripRecord);
                                    if (tripRecord.getMessageFlag() == 0) {
                                        if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                            instance.principalId = instance.principalId + tripRecord.getDisplayCode() + " , "
                                                    + tripRecord.getDisplayName()
                                                    + applicationContext.getString(R.string.LblText_CapBudgetZero);
                                        } else {
                                            instance.principalId = instance.principalId + tripRecord.getDisplayCode() + " , "
                                                    + tripRecord.getDisplayName()
                                                    + applicationContext.getString(R.string.LblText_CapQuotaZero);
                                        }
                                        instance.principalId = instance.principalId + "\n";
                                    }
                                } else if (capBalance < 0.0 && capQuota != -1.0) {
                                    if (capQuota < result) {
                                        if (tripRecord.getMessageFlag() == 0) {
                                            if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                                instance.principalId = instance.principalId + tripRecord.getDisplayCode()
                                                        + " , " + tripRecord.getDisplayName() + " : "
                                                        + applicationContext.getString(R.string.Msg_Amount_Red_From)
                                                        + " " + CommonUtils.getFormattedDecimalValue(result) + " "
                                                        + applicationContext.getString(R.string.Msg_Red_To) + " "
                                                        + (capQuota > 0.0 ? CommonUtils.getFormattedDecimalValue(capQuota) : 0);
                                            } else {
                                                String fromText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, result);
                                                String toText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, capQuota);
                                                instance.principalId = instance.principalId + tripRecord.getDisplayCode()
                                                        + " , " + tripRecord.getDisplayName() + " : "
                                                        + applicationContext.getString(R.string.Msg_Quantity_Red_From)
                                                        + " " + fromText + " "
                                                        + applicationContext.getString(R.string.Msg_Red_To) + " "
                                                        + (capQuota > 0.0 ? toText : 0);
                                            }
                                            instance.principalId = instance.principalId + "\n";
                                        }
                                        result = capQuota > 0.0 ? capQuota : 0.0;
                                    }
                                } else if (capBalance < 0.0 && hasCapQuota) {
                                    result = 0.0;
                                }
                            } else {
                                // In sequence mode a cap with balance left records the promotion
                                // code, or the id when the code is empty, in the order's cap quota
                                // keys.
                                String promotionCode = tripRecord.getPromotionCode();
                                if (promotionCode != null && !tripRecord.getPromotionCode().isEmpty()) {
                                    if (tripRecord.getPromotionCode() != null) {
                                        DbOrderTransaction.setCapQuotaKeys(DbOrderTransaction.getCapQuotaKeys() + "," + tripRecord.getPromotionCode());
                                    }
                                } else {
                                    DbOrderTransaction.setCapQuotaKeys(DbOrderTransaction.getCapQuotaKeys() + "," + tripRecord.getPromotionId());
                                }
                            }
                        }
                    }
                }
                // Route quota applies for quota types 1 and 3; the pending amount comes from the
                // database and -1 means none is set.
                if (routeQuota) {
                    double routeQuotaLeft = DatabaseQuery.getPendingRouteQuota(tripRecord);
                    AppLogger.debug("getPendingRouteQuota: " + routeQuotaLeft);
                    boolean hasRouteQuota = routeQuotaLeft != -1.0;
                    if (hasRouteQuota) {
                        if (mode == UnitMeasureUtils.sequence) {
                            for (AppliedPromotion promotion : promotions) {
                                if (promotion.getPromotionCode() != null && (tripRecord.getPromotionCode() != null
                                        && (promotion.getPromotionCode().equals(tripRecord.getPromotionCode())
                                        && promotion.getPromotionId() != tripRecord.getPromotionId()))) {
                                    double used;
                                    if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                        if (tripRecord.getPromotionType() != 1
                                                && (tripRecord.getPromotionType() != 2 && tripRecord.getPromotionType() != 3)) {
                                            used = promotion.getValue();
                                        } else {
                                            used = promotion.getValue() * promotion.getQuantity();
                                        }
                                    } else {
                                        used = promotion.getFreeQuantity();
                                    }
                                    routeQuotaLeft -= used;
                                }
                            }
                        }
                    }
                    // Example: route quota 50, used 20, result 40 give balance 30, and the result
                    // becomes 50, leaving 30 for the caller. With no quota (-1) the balance is
                    // negative and no branch below changes the result.
                    double routeBalance = routeQuotaLeft - usedValue;
                    if (routeBalance > 0.0) {
                        if (routeBalance < result) {
                            if (tripRecord.getMessageFlag() == 0) {
                                String message;
                                if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                    message = instance.dbUser + tripRecord.getDisplayCode()
                                            + " , " + tripRecord.getDisplayName() + " : "
                                            + applicationContext.getString(R.string.Msg_Amount_Red_From)
                                            + " " + CommonUtils.getFormattedDecimalValue(result) + " "
                                            + applicationContext.getString(R.string.Msg_Red_To) + " "
                                            + (routeBalance > 0.0 ? CommonUtils.getFormattedDecimalValue(routeBalance) : 0);
                                } else {
                                    String fromText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, result);
                                    String toText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, routeBalance);
                                    message = instance.dbUser + tripRecord.getDisplayCode()
                                            + " , " + tripRecord.getDisplayName() + " : "
                                            + applicationContext.getString(R.string.Msg_Quantity_Red_From)
                                            + " " + fromText + " "
                                            + applicationContext.getString(R.string.Msg_Red_To) + " "
                                            + (routeBalance > 0.0 ? toText : 0);
                                }
                                // Built from the previous dbUser text, so route, customer and
                                // location messages accumulate in one string.
                                instance.dbUser = message;
                                instance.dbUser = instance.dbUser + "\n";
                            }
                            appendToKeyList(1, tripRecord);
                            result = routeBalance > 0.0 ? routeBalance + usedValue : 0.0;
                        }
                        // In sequence mode, a route quota with balance left records the promotion
                        // code, or id when empty, in the order's route quota keys.
                        if (mode == UnitMeasureUtils.sequence) {
                            String promotionCode = tripRecord.getPromotionCode();
                            if (promotionCode != null && !tripRecord.getPromotionCode().isEmpty()) {
                                if (tripRecord.getPromotionCode() != null) {
                                    DbOrderTransaction.setRouteQuotaKeys(DbOrderTransaction.getRouteQuotaKeys() + "," + tripRecord.getPromotionCode());
                                }
                            } else {
                                DbOrderTransaction.setRouteQuotaKeys(DbOrderTransaction.getRouteQuotaKeys() + "," + tripRecord.getPromotionId());
                            }
                        }
                    } else if (routeBalance == 0.0) {
                        appendToKeyList(1, tripRecord);
                        result = 0.0;
                        if (tripRecord.getMessageFlag() == 0) {
                            if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                instance.dbUser = instance.dbUser + tripRecord.getDisplayCode() + " , "
                                        + tripRecord.getDisplayName()
                                        + applicationContext.getString(R.string.LblText_BudgetZero);
                            } else {
                                instance.dbUser = instance.dbUser + tripRecord.getDisplayCode() + " , "
                                        + tripRecord.getDisplayName()
                                        + applicationContext.getString(R.string.LblText_QuotaZero);
                            }
                            instance.dbUser = instance.dbUser + "\n";
                        }
                    } else if (routeBalance < 0.0 && routeQuotaLeft != -1.0) {
                        if (routeQuotaLeft < result) {
                            if (tripRecord.getMessageFlag() == 0) {
                                if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                    instance.dbUser = instance.dbUser + tripRecord.getDisplayCode()
                                            + " , " + tripRecord.getDisplayName() + " : "
                                            + applicationContext.getString(R.string.Msg_Amount_Red_From)
                                            + " " + CommonUtils.getFormattedDecimalValue(result) + " "
                                            + applicationContext.getString(R.string.Msg_Red_To) + " "
                                            + (routeQuotaLeft > 0.0 ? CommonUtils.getFormattedDecimalValue(routeQuotaLeft) : 0);
                                } else {
                                    String fromText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, result);
                                    String toText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, routeQuotaLeft);
                                    instance.dbUser = instance.dbUser + tripRecord.getDisplayCode()
                                            + " , " + tripRecord.getDisplayName() + " : "
                                            + applicationContext.getString(R.string.Msg_Quantity_Red_From)
                                            + " " + fromText + " "
                                            + applicationContext.getString(R.string.Msg_Red_To) + " "
                                            + (routeQuotaLeft > 0.0 ? toText : 0);
                                }
                                instance.dbUser = instance.dbUser + "\n";
                            }
                            appendToKeyList(1, tripRecord);
                            result = routeQuotaLeft > 0.0 ? routeQuotaLeft : 0.0;
                        }
                    } else if (routeBalance < 0.0 && hasRouteQuota) {
                        result = 0.0;
                    }
                }
                double customerBalance;
                // Customer quota applies for quota types 2 and 3; the same rules as the route
                // check follow, with marker 2.
                if (customerQuota) {
                    double customerQuotaLeft = DatabaseQuery.getPendingCustomerQuota(tripRecord);
                    AppLogger.debug("getPendingCustomerQuota Customer : " + customerQuotaLeft);
                    boolean hasCustomerQuota = customerQuotaLeft != -1.0;
                    if (hasCustomerQuota) {
                        if (mode == UnitMeasureUtils.sequence) {
                            for (AppliedPromotion promotion : promotions) {
                                if (promotion.getPromotionCode() != null && (tripRecord.getPromotionCode() != null
                                        && (promotion.getPromotionCode().equals(tripRecord.getPromotionCode())
                                        && promotion.getPromotionId() != tripRecord.getPromotionId()))) {
                                    double used;
                                    if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                        if (tripRecord.getPromotionType() != 1
                                                && (tripRecord.getPromotionType() != 2 && tripRecord.getPromotionType() != 3)) {
                                            used = promotion.getValue();
                                        } else {
                                            used = promotion.getValue() * promotion.getQuantity();
                                        }
                                    } else {
                                        used = promotion.getFreeQuantity();
                                    }
                                    customerQuotaLeft -= used;
                                }
                            }
                        }
                    }
                    // Example: customer quota 100, used 0, result 120 give balance 100 and result
                    // 100.
                    customerBalance = customerQuotaLeft - usedValue;
                    if (customerBalance > 0.0) {
                        if (customerBalance < result) {
                            if (tripRecord.getMessageFlag() == 0) {
                                String message;
                                if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                    message = instance.dbUser + tripRecord.getDisplayCode()
                                            + " , " + tripRecord.getDisplayName() + " : "
                                            + applicationContext.getString(R.string.Msg_Amount_Red_From)
                                            + " " + CommonUtils.getFormattedDecimalValue(result) + " "
                                            + applicationContext.getString(R.string.Msg_Red_To) + " "
                                            + (customerBalance > 0.0 ? CommonUtils.getFormattedDecimalValue(customerBalance) : 0);
                                } else {
                                    String fromText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, result);
                                    String toText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, customerBalance);
                                    message = instance.dbUser + tripRecord.getDisplayCode()
                                            + " , " + tripRecord.getDisplayName() + " : "
                                            + applicationContext.getString(R.string.Msg_Quantity_Red_From)
                                            + " " + fromText + " "
                                            + applicationContext.getString(R.string.Msg_Red_To) + " "
                                            + (customerBalance > 0.0 ? toText : 0);
                                }
                                instance.dbUser = message;
                                instance.dbUser = instance.dbUser + "\n";
                            }
                            appendToKeyList(2, tripRecord);
                            result = customerBalance > 0.0 ? customerBalance + usedValue : 0.0;
                        }
                        if (mode == UnitMeasureUtils.sequence) {
                            String promotionCode = tripRecord.getPromotionCode();
                            if (promotionCode != null && !tripRecord.getPromotionCode().isEmpty()) {
                                if (tripRecord.getPromotionCode() != null) {
                                    DbOrderTransaction.setCustomerQuotaKeys(DbOrderTransaction.getCustomerQuotaKeys() + "," + tripRecord.getPromotionCode());
                                }
                            } else {
                                DbOrderTransaction.setCustomerQuotaKeys(DbOrderTransaction.getCustomerQuotaKeys() + "," + tripRecord.getPromotionId());
                            }
                        }
                    } else if (customerBalance != 0.0) {
                        if (customerBalance < 0.0 && customerQuotaLeft != -1.0) {
                            if (customerQuotaLeft < result) {
                                if (tripRecord.getMessageFlag() == 0) {
                                    if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                        instance.dbUser = instance.dbUser + tripRecord.getDisplayCode()
                                                + " , " + tripRecord.getDisplayName() + " : "
                                                + applicationContext.getString(R.string.Msg_Amount_Red_From)
                                                + " " + CommonUtils.getFormattedDecimalValue(result) + " "
                                                + applicationContext.getString(R.string.Msg_Red_To) + " "
                                                + (customerQuotaLeft > 0.0 ? CommonUtils.getFormattedDecimalValue(customerQuotaLeft) : 0);
                                    } else {
                                        String fromText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, result);
                                        String toText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, customerQuotaLeft);
                                        instance.dbUser = instance.dbUser + tripRecord.getDisplayCode()
                                                + " , " + tripRecord.getDisplayName() + " : "
                                                + applicationContext.getString(R.string.Msg_Quantity_Red_From)
                                                + " " + fromText + " "
                                                + applicationContext.getString(R.string.Msg_Red_To) + " "
                                                + (customerQuotaLeft > 0.0 ? toText : 0);
                                    }
                                    instance.dbUser = instance.dbUser + "\n";
                                }
                                appendToKeyList(2, tripRecord);
                                result = !(customerQuotaLeft > 0.0) ? 0.0 : customerQuotaLeft;
                            }
                        } else if (customerBalance < 0.0 && hasCustomerQuota) {
                            result = 0.0;
                        }
                    } else {
                        appendToKeyList(2, tripRecord);
                        result = 0.0;
                        if (tripRecord.getMessageFlag() == 0) {
                            if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                instance.dbUser = instance.dbUser + tripRecord.getDisplayCode() + " , "
                                        + tripRecord.getDisplayName()
                                        + applicationContext.getString(R.string.LblText_CustBudgetZero);
                            } else {
                                instance.dbUser = instance.dbUser + tripRecord.getDisplayCode() + " , "
                                        + tripRecord.getDisplayName()
                                        + applicationContext.getString(R.string.LblText_CustQuotaZero);
                            }
                            instance.dbUser = instance.dbUser + "\n";
                        }
                    }
                } else {
                    // With no customer quota the balance is 0, which is above -1 for the location
                    // condition below.
                    customerBalance = 0.0;
                }
                // Location quota applies in mode 0, or in mode 1 when no customer quota is left to check
                if (tripRecord.getLocationQuotaFlag() == 1 && (AppConfig.getQuotaCheckMode() == 0
                        || AppConfig.getQuotaCheckMode() == 1 && (!customerQuota || customerBalance <= -1.0))) {
                    // Location quota; marker 4 is appended when it reduces or blocks the value.
                    double locationQuota = DatabaseQuery.getPendingLocationQuota(tripRecord);
                    AppLogger.debug("getPendingLocationQuota: " + locationQuota);
                    boolean hasLocationQuota = locationQuota != -1.0;
                    if (hasLocationQuota && mode == UnitMeasureUtils.sequence) {
                        for (AppliedPromotion promotion : promotions) {
                            if (promotion.getPromotionCode() != null && (tripRecord.getPromotionCode() != null
                                    && (promotion.getPromotionCode().equals(tripRecord.getPromotionCode())
                                    && promotion.getPromotionId() != tripRecord.getPromotionId()))) {
                                double used;
                                if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                    if (tripRecord.getPromotionType() != 1
                                            && (tripRecord.getPromotionType() != 2 && tripRecord.getPromotionType() != 3)) {
                                        used = promotion.getValue();
                                    } else {
                                        used = promotion.getValue() * promotion.getQuantity();
                                    }
                                } else {
                                    used = promotion.getFreeQuantity();
                                }
                                locationQuota -= used;
                            }
                        }
                    }
                    // Example: location quota 80, used 10, result 100 give balance 70 and result
                    // 80.
                    double locationBalance = locationQuota - usedValue;
                    if (locationBalance > 0.0) {
                        if (locationBalance < result) {
                            if (tripRecord.getMessageFlag() == 0) {
                                String message;
                                if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                    message = instance.dbUser + tripRecord.getDisplayCode()
                                            + " , " + tripRecord.getDisplayName() + " : "
                                            + applicationContext.getString(R.string.Msg_Amount_Red_From)
                                            + " " + CommonUtils.getFormattedDecimalValue(result) + " "
                                            + applicationContext.getString(R.string.Msg_Red_To) + " "
                                            + (locationBalance > 0.0 ? CommonUtils.getFormattedDecimalValue(locationBalance) : 0);
                                } else {
                                    String fromText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, result);
                                    String toText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, locationBalance);
                                    message = instance.dbUser + tripRecord.getDisplayCode()
                                            + " , " + tripRecord.getDisplayName() + " : "
                                            + applicationContext.getString(R.string.Msg_Quantity_Red_From)
                                            + " " + fromText + " "
                                            + applicationContext.getString(R.string.Msg_Red_To) + " "
                                            + (locationBalance > 0.0 ? toText : 0);
                                }
                                instance.dbUser = message;
                                instance.dbUser = instance.dbUser + "\n";
                            }
                            appendToKeyList(4, tripRecord);
                            result = locationBalance > 0.0 ? locationBalance + usedValue : 0.0;
                        }
                        if (mode == UnitMeasureUtils.sequence) {
                            String promotionCode = tripRecord.getPromotionCode();
                            if (promotionCode != null && !tripRecord.getPromotionCode().equals("")) {
                                if (tripRecord.getPromotionCode() != null) {
                                    DbOrderTransaction.setLocationQuotaKeys(DbOrderTransaction.getLocationQuotaKeys() + "," + tripRecord.getPromotionCode());
                                }
                            } else {
                                DbOrderTransaction.setLocationQuotaKeys(DbOrderTransaction.getLocationQuotaKeys() + "," + tripRecord.getPromotionId());
                            }
                        }
                    } else if (locationBalance != 0.0) {
                        if (locationBalance < 0.0 && locationQuota != -1.0) {
                            if (locationQuota < result) {
                                if (tripRecord.getMessageFlag() == 0) {
                                    String message;
                                    if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                        message = instance.dbUser + tripRecord.getDisplayCode()
                                                + " , " + tripRecord.getDisplayName() + " : "
                                                + applicationContext.getString(R.string.Msg_Amount_Red_From)
                                                + " " + CommonUtils.getFormattedDecimalValue(result) + " "
                                                + applicationContext.getString(R.string.Msg_Red_To) + " "
                                                + (locationQuota > 0.0 ? CommonUtils.getFormattedDecimalValue(locationQuota) : 0);
                                    } else {
                                        String fromText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, result);
                                        String toText = UnitMeasureUtils.setUnitDisplay(itemCode, uomId, uomFactor, locationQuota);
                                        message = instance.dbUser + tripRecord.getDisplayCode()
                                                + " , " + tripRecord.getDisplayName() + " : "
                                                + applicationContext.getString(R.string.Msg_Quantity_Red_From)
                                                + " " + fromText + " "
                                                + applicationContext.getString(R.string.Msg_Red_To) + " "
                                                + (locationQuota > 0.0 ? toText : 0);
                                    }
                                    instance.dbUser = message;
                                    instance.dbUser = instance.dbUser + "\n";
                                }
                                appendToKeyList(4, tripRecord);
                                result = locationQuota > 0.0 ? locationQuota : 0.0;
                            }
                        } else if (locationBalance < 0.0 && hasLocationQuota) {
                            result = 0.0;
                        }
                    } else {
                        // A zero location balance also clears principalId, so a cap message from
                        // this call is dropped along with the reward.
                        appendToKeyList(4, tripRecord);
                        instance.principalId = "";
                        result = 0.0;
                        if (tripRecord.getMessageFlag() == 0) {
                            if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                instance.dbUser = instance.dbUser + tripRecord.getDisplayCode() + " , "
                                        + tripRecord.getDisplayName()
                                        + applicationContext.getString(R.string.LblText_Location_BudgetZero);
                            } else {
                                instance.dbUser = instance.dbUser + tripRecord.getDisplayCode() + " , "
                                        + tripRecord.getDisplayName()
                                        + applicationContext.getString(R.string.LblText_Location_QuotaZero);
                            }
                            instance.dbUser = instance.dbUser + "\n";
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logError("checkForQuotaBudget ", e, "PromotionCalculation");
        }
        // The final value is logged; on an exception the value reached so far is returned.
        AppLogger.debug("checkForQuotaBudget  : " + result);
        return result;
    }

    /**
     * Adds free goods for a cart line and records the promotion detail. If the item is already a
     * row in db.orderLines, that row's unit, price, code and bonus value are used. Otherwise the
     * free item is resolved from the line and priced for unitId.
     */
    public final void freeGoodsPromotion(int mode, int unitId, CartLine cartLine, double quantity, PromotionRecord tripRecord) {
        SyncState syncState = this.db;
        int index = 0;
        try {
            // Finds the first order line whose item number equals the cart line's; -1 when none.
            while (true) {
                if (index >= syncState.orderLines.size()) {
                    index = -1;
                    break;
                } else if (syncState.orderLines.get(index).pageNumber == cartLine.itemNumber) {
                    break;
                } else {
                    index++;
                }
            }
            if (index > -1) {
                // An existing line supplies its unit, price and bonus value; the detail's value is
                // the database price for that item and unit.
                TransactionItem routeRecord = syncState.orderLines.get(index);
                int recordUnitId = routeRecord.unitId;
                double price = routeRecord.distance;
                int itemId = routeRecord.pageNumber;
                double itemPrice = DatabaseQuery.getItemPrice(itemId, recordUnitId);
                int itemGroup = DatabaseQuery.getItemGroup(itemId);
                TaxCalculator.getInstance();
                // addFreeGoods appends the new line only when mode equals
                // UnitMeasureUtils.sequence; the detail below is inserted in every mode.
                addFreeGoods(mode, unitId, quantity, price, cartLine, itemId, itemGroup, TaxCalculator.getItemTaxTotal(itemId));
                // The free quantity in the line's unit, as addFreeGoods converts it for the line.
                double freeQuantity = (cartLine.numerator * quantity) / cartLine.denominator;
                String itemName = routeRecord.description;
                // Example: numerator 12, denominator 1 and 2 free give 24 as the detail's
                // quantity, while the raw 2 is kept as adjustment amount.
                insertPromoDetail(unitId, itemId, routeRecord.summary, freeQuantity, itemPrice, 0, quantity, routeRecord.bonusValue, tripRecord, cartLine.schemeId);
                return;
            }
            // Without a matching line, a free item type other than 1 looks the item up by code and
            // scheme id, falling back to the cart line's item number when the lookup returns -1.
            int freeItemId = cartLine.itemNumber;
            if (cartLine.freeItemType != 1) {
                freeItemId = cartLine.freeItemType != 1 ? DatabaseQuery.findItemId(cartLine.itemCode, cartLine.schemeId) : cartLine.itemNumber;
                if (freeItemId == -1) {
                    freeItemId = cartLine.itemNumber;
                }
            }
            TaxCalculator.getInstance();
            double taxRate = TaxCalculator.getItemTaxTotal(freeItemId);
            double itemPrice = DatabaseQuery.getItemPrice(freeItemId, unitId);
            int itemGroup = DatabaseQuery.getItemGroup(freeItemId);
            addFreeGoods(mode, unitId, quantity, itemPrice, cartLine, freeItemId, itemGroup, taxRate);
            insertPromoDetail(unitId, freeItemId, cartLine.itemCode, (cartLine.numerator * quantity) / cartLine.denominator, itemPrice, 0, quantity, 0.0d, tripRecord, cartLine.schemeId);
        } catch (Exception e) {
            AppLogger.logException("freeGoodsPromotion", e, PromotionCalculation.class.getSimpleName(), true);
        }
    }

    /**
     * Builds a quoted, comma-separated list of codes of selected lines with a positive quantity,
     * e.g. 'A','B', passed to the customer promotion query. Outside sequence mode it returns an
     * empty string and leaves currentKey unchanged.
     */
    public final String getCustPromotionItemList(int mode) {
        String itemList = "";
        try {
            if (mode == UnitMeasureUtils.sequence) {
                // The date is formatted, parsed and formatted again with the second flag true,
                // giving the key format stored in currentKey.
                currentKey = CommonUtils.formatCalendar(CommonUtils.parseCalendar(RouteSettings.param255 == 1 ? DbOrderTransaction.getOrderDate() : CommonUtils.formatCalendar(Calendar.getInstance(), false)), true);
                for (TransactionItem routeRecord : this.db.orderLines) {
                    if (routeRecord.selected && routeRecord.heading > 0.0d) {
                        if (itemList != null && itemList.length() > 0) {
                            itemList = itemList + ",";
                        }
                        itemList = itemList + "'" + routeRecord.summary + "'";
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("getCustPromotionItemList", e, "PromotionCalculation", true);
        }
        return itemList;
    }

    /**
     * Returns the reward value of the first discount rule the order meets, or -1 when none is met
     * or on error. Along the way it sets amountLimit, couponMode, appliedQuantity, totalDiscount
     * and totalAmount, fills itemsByCategory and lineItems, and marks suggestions on lines, all
     * read later by assignPromotion and promotionCalculation.
     */
    public final double getPromotionAmount(final PromotionRecord record, final double currTripValue) {
        try {
            int count = 0;
            amountLimit = 0;
            couponMode = -1;
            // exclusionOption 2 turns on the per-item deduction of amounts held in lineItems.
            final int exclusionOption = CommonUtils.stringToInt(record.getTitle());
            itemsByCategory.clear();
            final ArrayList<KeyedValue> itemAmountList = new ArrayList<>();

            final int qualificationGroup = record.getCount();
            final int promotionPlanNumber = record.getItemID();
            final int rangeBasis = record.getTotal();
            final int mode = record.getEndIndex();
            final int amountBasis = record.getDurationCount();

            final ArrayList<DiscountRule> conditionForCust = new ArrayList<>();
            double rate = 0.0;
            // Rules are those of this plan, kept in list order; rate ends as the last rule's
            // threshold and count as the number of rules.
            for (final DiscountRule condition : conditions) {
                if (condition.getPromotionId() == promotionPlanNumber) {
                    conditionForCust.add(condition);
                    rate = condition.getThreshold();
                    ++count;
                }
            }

            double finalPromotionalValue = 0.0;
            boolean allLinesHaveQty = false;
            boolean checkValue = false;
            int minimumFreeQty = 0;

            for (int index = 0; index < conditionForCust.size(); index++) {
                final DiscountRule condition = conditionForCust.get(index);
                final int ruleType = condition.getRuleType();

                final ArrayList<CartLine> minLine = new ArrayList<>();
                int resCount = 0;
                // Number of cart offers in the qualification group; zero means the promotion has
                // no product lines.
                for (final CartLine line : cartItems) {
                    if (line.getPromotionId() == qualificationGroup) {
                        resCount++;
                    }
                }

                // Volume discount on the whole order when the promotion has no lines
                if ((mode == 5 || mode == 6 || mode == 4) && (rangeBasis == 0 || rangeBasis == 2) && resCount == 0) {
                    // Priority 1 promotions without lines never qualify and return -1 at once.
                    if (resCount == 0 && record.getPriority() == 1)
                        return -1;
                    double onPurchase = 0.0;
                    // Amount basis 1 totals gross value with tax, basis 2 totals value after unit
                    // discounts less header promotions already applied; only lines of rank 0 with
                    // a positive quantity count.
                    if (amountBasis == 1) {
                        for (final TransactionItem route : db.orderLines) {
                            if (route.getHeading() > 0 && route.getRank() == 0) {
                                if (AppConfig.getPriceMode() == 1) {
                                    onPurchase += route.getPriceWithTax() * route.getHeading();
                                } else
                                    onPurchase += (route.getDistance() + route.getTaxAmount()) * route.getHeading();
                            }
                        }
                    } else if (amountBasis == 2) {
                        for (final TransactionItem route : db.orderLines) {
                            if (route.getHeading() > 0 && route.getRank() == 0) {
                                if (AppConfig.getPriceMode() == 1) {
                                    onPurchase += (route.getPriceWithTax() - route.getUnitDiscount()) * route.getHeading();
                                } else
                                    onPurchase += (route.getDistance() - route.getUnitDiscount()) * route.getHeading();
                            }
                        }
                        onPurchase = onPurchase - getAppliedPromotionNetAmount(onPurchase);
                    }
                    // onVolumeDiscount gives -1 below a repeating threshold and 0 below a single
                    // one; either moves to the next rule, and after the last rule -1 is returned.
                    finalPromotionalValue = onVolumeDiscount(ruleType, onPurchase, condition);
                    if (finalPromotionalValue != -1 && finalPromotionalValue != 0.0)
                        return finalPromotionalValue;
                    if (index == (conditionForCust.size() - 1))
                        return -1;
                    continue;
                }

                // Range basis 0 or 3 returns the first rule's value without measuring the order.
                if (rangeBasis == 0 | rangeBasis == 3)
                    return condition.getValue();

                final ArrayList<String> total = new ArrayList<>();
                if (ruleType == 1) {
                    for (final CartLine line : cartItems) {
                        if (line.getPromotionId() == qualificationGroup && line.getRequiredQty() > 0) {
                            itemsByCategory.add(line);
                        }
                    }
                }

                double purchaseAmount;
                int minMatchingQuantity;
                if (count < 1 && (ruleType != 1 || itemsByCategory.size() != 0) && rangeBasis == 1) {
                    itemsByCategory.clear();
                    for (final CartLine line : cartItems) {
                        if (line.getPromotionId() == qualificationGroup && line.getRequiredQty() > 0) {
                            itemsByCategory.add(line);
                        }
                    }
                    final int size = itemsByCategory.size();
                    total.clear();
                    minMatchingQuantity = 0;
                    int lineAmount = 0;
                    int freeQuantity = 0;
                    for (final CartLine line : itemsByCategory) {
                        total.clear();
                        if (!total.contains(line.getItemCode()))
                            total.add(line.getItemCode());
                        final double lineQty = line.getRequiredQty();
                        boolean baseUnit;
                        int numerator;
                        int denominator;
                        if (line.getUnitType() != 1) {
                            numerator = line.getNumerator();
                            denominator = line.getDenominator();
                            baseUnit = false;
                        } else {
                            baseUnit = true;
                            numerator = 1;
                            denominator = 1;
                        }
                        double totalTemp = 0.0;
                        for (final TransactionItem route : db.orderLines) {
                            if (!total.contains(route.getSummary())
                                    && (line.getCategoryPrefix() == null || line.getCategoryPrefix().isEmpty()
                                    || route.getPrefix().length() < line.getCategoryPrefix().length()
                                    || !route.getPrefix().substring(0, line.getCategoryPrefix().length()).equals(line.getCategoryPrefix()))
                                    && ((line.getAttributeValue() == 0 || line.getAttributeValue() != route.getSlot(line.getAttributeIndex()))
                                    && !isProductGroupCategory(line, route))) {
                                continue;
                            }
                            if (route.getRank() == 0 && !isExcluded(route)) {
                                if (baseUnit)
                                    totalTemp += route.getBaseQuantity();
                                else
                                    totalTemp = route.getBaseQuantity() * denominator / numerator + totalTemp;
                            }
                        }
                        freeQuantity = (int) (totalTemp / lineQty);
                        if (lineAmount == 0 || freeQuantity < minMatchingQuantity) {
                            minMatchingQuantity = freeQuantity;
                        }
                        lineAmount++;
                    }

                    itemsByCategory.clear();
                    for (final CartLine line : cartItems) {
                        if (line.getPromotionId() == qualificationGroup && line.getRequiredQty() == 0.0) {
                            itemsByCategory.add(line);
                        }
                    }
                    // Free item multiplier over all promotion lines
                    if (itemsByCategory.size() > 0) {
                        itemsByCategory.clear();
                        for (final CartLine line : cartItems) {
                            itemsByCategory.add(line);
                        }
                        total.clear();
                        double getItemQty = 0.0;
                        for (final CartLine line : itemsByCategory) {
                            if (!line.getItemCode().isEmpty()) total.add(line.getItemCode());
                            getItemQty += line.getRequiredQty();
                        }

                        while (minMatchingQuantity > 0) {
                            double orgTotalTemp = 0.0;
                            for (final TransactionItem route1 : db.orderLines) {
                                if (route1.getHeading() > 0 && route1.getRank() == 0 && !isExcluded(route1)) {
                                    for (final CartLine line : itemsByCategory) {
                                        if ((!total.contains(route1.getSummary()) || !line.getItemCode().equals(route1.getSummary()))
                                                && (line.getCategoryPrefix() == null || line.getCategoryPrefix().isEmpty()
                                                || route1.getPrefix().length() < line.getCategoryPrefix().length()
                                                || !route1.getPrefix().substring(0, line.getCategoryPrefix().length()).equals(line.getCategoryPrefix()))
                                                && ((line.getAttributeValue() == 0 || line.getAttributeValue() != route1.getSlot(line.getAttributeIndex()))
                                                && !isProductGroupCategory(line, route1))) {
                                            continue;
                                        }
                                        boolean baseUnit;
                                        int numerator;
                                        int denominator;
                                        if (line.getUnitType() != 1) {
                                            numerator = line.getNumerator();
                                            denominator = line.getDenominator();
                                            baseUnit = false;
                                        } else {
                                            baseUnit = true;
                                            denominator = 1;
                                            numerator = 1;
                                        }
                                        if (baseUnit) {
                                            orgTotalTemp += route1.getBaseQuantity();
                                            break;
                                        }
                                        orgTotalTemp = route1.getBaseQuantity() * denominator / numerator + orgTotalTemp;
                                        break;
                                    }
                                }
                            }
                            final double temp = orgTotalTemp - minMatchingQuantity * getItemQty;
                            final double remainingQty = condition.getThreshold() - getItemQty;
                            if (remainingQty > 0) {
                                freeQuantity = (int) (temp / remainingQty);
                            }
                            if (freeQuantity < minMatchingQuantity) {
                                minMatchingQuantity--;
                                continue;
                            }
                            if (freeQuantity < minMatchingQuantity)
                                minMatchingQuantity = freeQuantity;
                            break;
                        }

                        if (size == 0) {
                            for (; minMatchingQuantity == 0; minMatchingQuantity--) {
                                double itemsBuyTemp = 0.0;
                                for (final TransactionItem route1 : db.orderLines) {
                                    if (total.contains(route1.getSummary()) && route1.getHeading() > 0
                                            && (!isExcluded(route1) && route1.getRank() == 0)) {
                                        for (final CartLine line : itemsByCategory) {
                                            if ((!total.contains(route1.getSummary()) || !line.getItemCode().equals(route1.getSummary()))
                                                    && (line.getCategoryPrefix() == null || line.getCategoryPrefix().isEmpty()
                                                    || route1.getPrefix().length() < line.getCategoryPrefix().length()
                                                    || !route1.getPrefix().substring(0, line.getCategoryPrefix().length()).equals(line.getCategoryPrefix()))
                                                    && ((line.getAttributeValue() == 0 || line.getAttributeValue() != route1.getSlot(line.getAttributeIndex()))
                                                    && !isProductGroupCategory(line, route1))) {
                                                continue;
                                            }
                                            boolean baseUnit;
                                            int numerator;
                                            int denominator;
                                            if (line.getUnitType() != 1) {
                                                numerator = line.getNumerator();
                                                denominator = line.getDenominator();
                                                baseUnit = false;
                                            } else {
                                                baseUnit = true;
                                                denominator = 1;
                                                numerator = 1;
                                            }
                                            if (baseUnit) {
                                                itemsBuyTemp += route1.getBaseQuantity();
                                                break;
                                            }
                                            itemsBuyTemp = route1.getBaseQuantity() * denominator / numerator + itemsBuyTemp;
                                            break;
                                        }
                                    }
                                }
                                if ((int) ((itemsBuyTemp - minMatchingQuantity * getItemQty) / (condition.getThreshold() - getItemQty)) >= 1) {
                                    minMatchingQuantity = 1;
                                    break;
                                }
                            }
                        }
                    }
                    if (minMatchingQuantity == 0) {
                        lineItems.clear();
                        purchaseAmount = 0.0;
                    } else {
                        purchaseAmount = condition.getThreshold() * minMatchingQuantity;
                    }
                    appliedQuantity = minMatchingQuantity;
                } else {
                    // Group lines are collected, their codes gathered for matching, and rate is
                    // reset to the sum of their required quantities; minLine keeps lines with a
                    // required quantity.
                    itemsByCategory.clear();
                    for (final CartLine line : cartItems) {
                        if (line.getPromotionId() == qualificationGroup) {
                            itemsByCategory.add(line);
                        }
                    }
                    rate = 0.0;
                    int qtyLineCount = 0;
                    for (final CartLine line : itemsByCategory) {
                        if (!line.getItemCode().isEmpty())
                            total.add(line.getItemCode());
                        rate += line.getRequiredQty();
                        if (line.getRequiredQty() > 0) {
                            qtyLineCount++;
                            minLine.add(line);
                            allLinesHaveQty = true;
                        }
                    }
                    // If any group line has no required quantity, the per-line checks are turned
                    // off and qtyLineCount is zeroed, so the missing-line test at the end never
                    // zeroes the sets.
                    if (itemsByCategory.size() != minLine.size()) {
                        qtyLineCount = 0;
                        allLinesHaveQty = false;
                    }

                    //Amount Wise
                    if (rangeBasis == 1) {
                        // A line counts when the first order line that matches it holds at least
                        // one full required quantity; minimumFreeQty keeps the smallest whole
                        // multiple seen. Example: 7 units with 3 required give 2. A line without
                        // such a match sets checkValue, which blocks the reward.
                        if (!allLinesHaveQty) {
                            boolean checkAllNull = true;
                            for (final CartLine promoLine : minLine) {
                                if (checkAllNull) {
                                    for (final TransactionItem route : db.orderLines) {
                                        if (!promoLine.getItemCode().equals(route.getSummary())
                                                && ((promoLine.getCategoryPrefix() == null || promoLine.getCategoryPrefix().isEmpty()
                                                || route.getPrefix().length() < promoLine.getCategoryPrefix().length()
                                                || !route.getPrefix().substring(0, promoLine.getCategoryPrefix().length()).equals(promoLine.getCategoryPrefix()))
                                                && (promoLine.getAttributeValue() == 0
                                                || promoLine.getAttributeValue() != route.getSlot(promoLine.getAttributeIndex()) && !isProductGroupCategory(promoLine, route)))) {
                                            checkAllNull = false;
                                            continue;
                                        }
                                        final int valMin = (int) (route.getHeading() / promoLine.getRequiredQty());
                                        if (valMin >= 1) {
                                            if (minimumFreeQty == 0 || valMin < minimumFreeQty)
                                                minimumFreeQty = valMin;
                                            checkAllNull = true;
                                            break;
                                        }
                                        checkAllNull = false;
                                        break;
                                    }
                                }
                            }
                            if (!checkAllNull)
                                checkValue = true;
                        }

                        purchaseAmount = 0.0;
                        int matchedLines = 0;
                        minMatchingQuantity = 0;
                        int lineAmount = 0;
                        // Each sold line of rank 0 with a positive quantity that is not excluded
                        // is matched to the first group line that fits by code, prefix, attribute
                        // slot or category, and its base quantity is converted to that line's
                        // unit.
                        for (final TransactionItem route : db.orderLines) {
                            final boolean isContains = total.contains(route.getSummary());
                            if (route.getRank() == 0 && route.getRank() == 0 && route.getHeading() > 0 && !isExcluded(route)) {
                                for (final CartLine line : itemsByCategory) {
                                    if ((!isContains || line.getItemCode().isEmpty() || !line.getItemCode().equals(route.getSummary()))
                                            && (line.getCategoryPrefix() == null || line.getCategoryPrefix().isEmpty()
                                            || route.getPrefix().length() < line.getCategoryPrefix().length()
                                            || !route.getPrefix().substring(0, line.getCategoryPrefix().length()).equals(line.getCategoryPrefix()))
                                            && ((line.getAttributeValue() == 0 || line.getAttributeValue() != route.getSlot(line.getAttributeIndex()))
                                            && !isProductGroupCategory(line, route))) {
                                        continue;
                                    }
                                    boolean baseUnit;
                                    int numerator;
                                    int denominator;
                                    // When the group line names a unit other than the order
                                    // line's, the ratio comes from the unit table, 1/1 if none is
                                    // found. Example: 24 base units with numerator 12, denominator
                                    // 1 give 2.
                                    if (!line.getUnitCode().isEmpty() && !line.getUnitCode().equalsIgnoreCase(route.getUnitCode())) {
                                        // Conversion between the line's unit and the item's unit
                                        final Cursor cursor = UnitMeasureUtils.getNumeratorDenominator(route.getSummary(), line.getUnitCode());
                                        if (cursor != null && cursor.moveToFirst()) {
                                            numerator = cursor.getInt(cursor.getColumnIndexOrThrow("Numerator"));
                                            denominator = cursor.getInt(cursor.getColumnIndexOrThrow("Denominator"));
                                        } else {
                                            numerator = 1;
                                            denominator = 1;
                                        }
                                        if (cursor != null && !cursor.isClosed())
                                            cursor.close();
                                        baseUnit = false;
                                    } else if (line.getUnitType() != 1) {
                                        numerator = line.getNumerator();
                                        denominator = line.getDenominator();
                                        baseUnit = false;
                                    } else {
                                        baseUnit = true;
                                        denominator = 1;
                                        numerator = 1;
                                    }

                                    double purchase;
                                    if (baseUnit)
                                        purchase = route.getBaseQuantity();
                                    else
                                        purchase = route.getBaseQuantity() * denominator / numerator;

                                    if (line.getRequiredQty() > 0) {
                                        // With exclusionOption 2, the amount stored in lineItems for this
                                        // item is deducted, never going below zero. The item is
                                        // then queued in itemAmountList for accumulateLineItems.
                                        // The lookup uses indexOf, so it rests on how KeyedValue
                                        // defines equality.
                                        if (exclusionOption == 2) {
                                            final int min1 = lineItems.indexOf(new KeyedValue(route.getPageNumber()));
                                            if (min1 != -1) {
                                                purchase -= lineItems.get(min1).getScore();
                                                if (purchase < 0)
                                                    purchase = 0.0;
                                            }
                                            itemAmountList.add(new KeyedValue(route.getPageNumber(), route.getSummary(), line.getRequiredQty()));
                                        }
                                        // Sets per line are whole multiples of the required
                                        // quantity. Example: 7 and 10 units against 3 and 5
                                        // required give 2 and 2, so 2 sets.
                                        matchedLines++;
                                        final int lineQty = (int) (purchase / line.getRequiredQty());
                                        if (lineAmount == 0 || lineQty < minMatchingQuantity)
                                            minMatchingQuantity = lineQty;
                                        lineAmount++;
                                    }
                                    purchaseAmount += purchase;
                                    break;
                                }
                            }
                        }
                        // Fewer matched order lines than group lines with a required quantity
                        // zeroes the sets.
                        if (matchedLines < qtyLineCount) {
                            minMatchingQuantity = 0;
                        }
                    } else if (rangeBasis == 2) {
                        //Qty Wise
                        boolean checkAllNull = true;
                        boolean hasLimit = false;
                        boolean limitReached = false;
                        // Lines with limit type 1 are alternatives: once one reaches its required
                        // quantity the others are skipped. Every other line must reach its own
                        // quantity, or checkAllNull turns false and later lines are not tested.
                        for (final CartLine r : minLine) {
                            final double requiredQty = r.getRequiredQty();
                            final int limitType = r.getLimitType();
                            if (limitType == 1) {
                                hasLimit = true;
                                if (limitReached)
                                    continue;
                            }
                            if (checkAllNull) {
                                int appliedQty = 0;
                                for (final TransactionItem route1 : db.orderLines) {
                                    double totalTemp = route1.getHeading();
                                    // With value basis 1, a line is measured in money rather than
                                    // units, using gross or net price as amountBasis says. Any other
                                    // amountBasis falls back to quantity. Each addition is truncated to
                                    // a whole number.
                                    if (record.getValueBasis() == 1) {
                                        if (amountBasis == 1) {
                                            if (AppConfig.getPriceMode() == 1) {
                                                totalTemp = route1.getPriceWithTax() * route1.getHeading();
                                            } else {
                                                totalTemp = route1.getAmount();
                                            }
                                        } else if (amountBasis == 2) {
                                            if (AppConfig.getPriceMode() == 1) {
                                                totalTemp = route1.getHeading() * (route1.getPriceWithTax() - route1.getUnitDiscount());
                                            } else {
                                                totalTemp = route1.getHeading() * (route1.getDistance() - route1.getUnitDiscount());
                                            }
                                        }
                                    }
                                    // An exact code match adds the line's measure and stops
                                    // scanning; otherwise attribute, category or prefix matches
                                    // keep adding across lines, each addition truncated to an int.
                                    if (r.getItemCode().equals(route1.getSummary())) {
                                        appliedQty = (int) (appliedQty + totalTemp);
                                        break;
                                    }
                                    if (r.getAttributeValue() != 0 && r.getAttributeValue() == route1.getSlot(r.getAttributeIndex())
                                            || isProductGroupCategory(r, route1)) {
                                        appliedQty = (int) (appliedQty + totalTemp);
                                    } else if (r.getCategoryPrefix() != null && !r.getCategoryPrefix().isEmpty()
                                            && route1.getPrefix().length() >= r.getCategoryPrefix().length()
                                            && route1.getPrefix().substring(0, r.getCategoryPrefix().length()).equals(r.getCategoryPrefix())) {
                                        appliedQty = (int) (appliedQty + totalTemp);
                                    }
                                }
                                if (limitType == 1) {
                                    if (requiredQty <= appliedQty)
                                        limitReached = true;
                                } else if (requiredQty > appliedQty) {
                                    checkAllNull = false;
                                }
                            }
                        }
                        // The reward is blocked when a required line falls short, or when limit
                        // lines exist and none reached its quantity.
                        if (!(checkAllNull && (!hasLimit || limitReached))) {
                            checkValue = true;
                        }

                        // check coverage of all promotional items to apply promo
                        purchaseAmount = 0.0;
                        // Here purchaseAmount is money. With record.coverageMode 0, only items that
                        // match a line and have a positive quantity count; otherwise every counted
                        // item does. An amountBasis other than 1 or 2 adds nothing.
                        for (final TransactionItem route : db.orderLines) {
                            boolean isValidItem = false;
                            if (record.coverageMode == 0) {
                                for (final CartLine line : itemsByCategory) {
                                    if (!line.getItemCode().equals(route.getSummary())
                                            && (line.getCategoryPrefix() == null || line.getCategoryPrefix().isEmpty()
                                            || route.getPrefix() == null
                                            || route.getPrefix().length() < line.getCategoryPrefix().length()
                                            || route.getPrefix() == null
                                            || !route.getPrefix().substring(0, line.getCategoryPrefix().length()).equals(line.getCategoryPrefix()))
                                            && ((line.getAttributeValue() == 0 || line.getAttributeValue() != route.getSlot(line.getAttributeIndex()))
                                            && !isProductGroupCategory(line, route) || !(route.getHeading() > 0.0))) {
                                        continue;
                                    }
                                    isValidItem = true;
                                    break;
                                }
                            } else {
                                isValidItem = true;
                            }

                            // Only lines of rank 0 that are not excluded count; an amount basis
                            // other than 1 or 2 adds nothing.
                            if (isValidItem && (!isExcluded(route) && route.getRank() == 0)) {
                                if (amountBasis == 1) {
                                    if (AppConfig.getPriceMode() == 1) {
                                        purchaseAmount += route.getPriceWithTax() * route.getHeading();
                                        continue;
                                    }
                                    purchaseAmount += (route.getDistance() + route.getTaxAmount()) * route.getHeading();
                                } else if (amountBasis == 2) {
                                    if (AppConfig.getPriceMode() == 1) {
                                        purchaseAmount += (route.getPriceWithTax() - route.getUnitDiscount()) * route.getHeading();
                                    } else {
                                        purchaseAmount += (route.getDistance() - route.getUnitDiscount()) * route.getHeading();
                                    }
                                }
                            }
                        }
                        // Quantity-wise rules measure money, so no set count is kept.
                        minMatchingQuantity = 0;
                    } else {
                        purchaseAmount = 0.0;
                        minMatchingQuantity = 0;
                    }
                }

                // Repeating rule: below the threshold it marks a suggestion and moves on;
                // otherwise the number of whole thresholds becomes amountLimit and the reward is
                // value times sets. Example: threshold 100, purchase 350, value 5 give 3 sets and
                // 15, or 10 when only 2 sets match.
                if (ruleType == 1) {
                    if (purchaseAmount < condition.getThreshold()) {
                        setPromotionSuggestion(record, condition, purchaseAmount);
                        if (index == (conditionForCust.size() - 1))
                            return -1;
                        continue;
                    }
                    final int setCount = (int) (purchaseAmount / condition.getThreshold());
                    amountLimit = setCount;
                    if (!allLinesHaveQty) {
                        if (!checkValue) {
                            double freeSets = Math.floor(purchaseAmount / condition.getThreshold());
                            // A positive smallest line multiple from the check above replaces the
                            // amount-based set count.
                            if (minLine.size() > 0 && minimumFreeQty > 0) {
                                freeSets = minimumFreeQty;
                            }
                            finalPromotionalValue = CommonUtils.getRoundedValue(condition.getValue() * freeSets, SessionLoader.getAmountDecimals());
                            accumulateLineItems(freeSets, exclusionOption, itemAmountList);
                        }
                    } else {
                        final double freeSets = setCount < minMatchingQuantity ? setCount : minMatchingQuantity;
                        finalPromotionalValue = CommonUtils.getRoundedValue(condition.getValue() * freeSets, SessionLoader.getAmountDecimals());
                        accumulateLineItems(freeSets, exclusionOption, itemAmountList);
                    }
                    // The default trip value 0 from promotionCalculation is below any positive
                    // reward, so couponMode becomes 0 then. Example: budget 12, value 5 give 2.
                    if (currTripValue != -1 && currTripValue < finalPromotionalValue)
                        couponMode = (int) (currTripValue / condition.getValue());
                    // A base amount scales the reward by purchase over base. Example: purchase
                    // 300, base 100, reward 5 give 15. Free-goods records (end index 4) round up
                    // only when the fraction is at least 0.96, e.g. 2.97 to 3 and 2.5 to 2.
                    if (condition.getBaseAmount() > 0 && purchaseAmount >= condition.getThreshold()) {
                        finalPromotionalValue = CommonUtils.roundDecimal(purchaseAmount / condition.getBaseAmount() * finalPromotionalValue, 5);
                        if (record.getEndIndex() == 4) {
                            if (finalPromotionalValue - Math.floor(finalPromotionalValue) >= 0.96)
                                finalPromotionalValue = CommonUtils.getRoundedValue(finalPromotionalValue, 0);
                            else finalPromotionalValue = (int) finalPromotionalValue;
                        }
                    }
                    return finalPromotionalValue;
                }

                // Tiered rules are tried in list order and the first one met by the rounded
                // purchase wins, so rule order decides the tier. requiredSets is the tier
                // threshold over the summed required quantities.
                amountLimit = 0;
                for (final DiscountRule tier : conditionForCust) {
                    if (CommonUtils.getRoundedValue(purchaseAmount, 3) >= CommonUtils.getRoundedValue(tier.getThreshold(), 3)) {
                        final int requiredSets = (int) (tier.getThreshold() / rate);
                        amountLimit = 1;
                        appliedQuantity = minMatchingQuantity;
                        // With every line carrying a quantity and a record total other than 2, the
                        // tier also needs enough matching sets; otherwise a blocked line from the
                        // checks above skips the tier.
                        if (allLinesHaveQty && record.getTotal() != 2) {
                            if (minMatchingQuantity < requiredSets)
                                continue;
                        } else if (checkValue) {
                            continue;
                        }
                        double promoValue = tier.getValue();
                        if (tier.getBaseAmount() > 0 && purchaseAmount >= tier.getThreshold()) {
                            promoValue = CommonUtils.roundDecimal(purchaseAmount / tier.getBaseAmount() * promoValue, 5);
                            if (record.getEndIndex() == 4) {
                                if (promoValue - Math.floor(promoValue) >= 0.96)
                                    promoValue = CommonUtils.getRoundedValue(promoValue, 0);
                                else promoValue = (int) promoValue;
                            }
                        }
                        // The met threshold and the missed thresholds feed the suggestion band in
                        // setPromotionSuggestionThreshold.
                        totalDiscount = tier.getThreshold();
                        accumulateLineItems(1.0, exclusionOption, itemAmountList);
                        return promoValue;
                    }
                    totalAmount = tier.getThreshold();
                    setPromotionSuggestion(record, tier, purchaseAmount);
                }
            }

            // No rule was met: callers treat -1 as no reward.
            return -1;
        } catch (Exception e1) {
            AppLogger.logException("getPromotionAmount", e1, PromotionCalculation.class.getSimpleName());
            return -1;
        }
    }

    /**
     * An order line is excluded when its code, its prefix or any of its ten slot values is in
     * itemCodes; errors are logged and treated as not excluded.
     */
    public final boolean isExcluded(TransactionItem productRecord) {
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

    /**
     * Reloads cartList for the customer and then runs promotionCalculation with branchId as
     * window, and screen 2 for a shared territory or 1 otherwise. The selection activity's lists
     * are cleared first, and with a pending sync count of 1 no promotions are read but the
     * calculation still runs.
     */
    public final void loadCustomerPromotionList(int branchId, boolean sharedTerritory) {

        ArrayList<PromotionRecord> promotionList = cartList;

        Cursor reader = null;

        try {
            promotionList.clear();
            PromotionSelectionActivityV1.promoList.clear();
            PromotionSelectionActivityV1.selectedPromos.clear();
            // Codes of selected order lines, passed to the promotion query with the
            // shared-territory flag.
            String promotionExcluded = getCustPromotionItemList(branchId);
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
                        // The exclusion test is a substring match on the whole list text, so any
                        // code contained in it excludes the promotion.
                        if (!customerExclusion.equals("") && customerExclusion.contains(CustomerRepository.customerCode))
                            continue;
                    }

                    PromotionRecord promotion = new PromotionRecord();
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

                    // Optional columns are read in blocks: a missing column stops the rest of its
                    // block, is printed, and the row is still kept with defaults for the fields
                    // not read.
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

                    // ProRata defaults to "Y" when the column is null or cannot be read.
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
                    promotion.endDate = DbCommon.getStringFromCursor(reader, "EndDate");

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

            // Runs even when no rows were read, so rules and net values are still recomputed.
            if (sharedTerritory) promotionCalculation(branchId, 2);
            else promotionCalculation(branchId, 1);
        } catch (Exception ex) {
            AppLogger.logException("loadCustomerPromotionList", ex, PromotionCalculation.class.getSimpleName(), true);
        } finally {
            if (reader != null && !reader.isClosed()) reader.close();
        }
    }

    /**
     * Checks a minimum count of distinct products on the order. Mode 0 counts order lines whose
     * code appears among offers of plan plgPin, or every line when that plan has no offers; mode 1
     * counts lines of sequence 0; other modes count 0. Example: minSKU 3 with 2 matching lines
     * fails.
     */
    public final boolean minSKUCheck(int minSKU, int plgPin, int minSKUMode) {
        int count = 0;
        boolean exist = false, status = false;
        try {
            if (minSKUMode == 0) {
                // Count products that appear in the offers of the given plan
                for (TransactionItem product : db.orderLines) {
                    for (CartLine offer : allOffers) {
                        // exist is set by any offer of the plan, even one that matches no order
                        // line.
                        if (offer.planNumber == plgPin) {
                            exist = true;
                            if (product.summary.equals(offer.itemCode)) {
                                count++;
                                break;
                            }
                        }
                    }
                }
                // No offers for the plan: every product counts
                if (!exist && minSKUMode == 0) count = db.orderLines.size();

            } else if (minSKUMode == 1) {
                for (TransactionItem product : db.orderLines) {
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
     * Volume reward on a total. Basis 1 repeats: below the low range it returns -1, otherwise
     * whole multiples of the low range times the amount, rounded to the amount decimals. Example:
     * 250 against 100 with amount 10 gives 20 and amountLimit 2. Other bases give the amount once
     * the total reaches the low range, else 0.
     */
    public final double onVolumeDiscount(int calculationBasis, double totalAmt, DiscountRule Data) {
        double discAmount = 0;
        try {
            if (calculationBasis == 1) {

                if (totalAmt < Data.rangeLow) return -1;

                double ratio = totalAmt / Data.rangeLow;
                double flooredRatio = Math.floor(ratio);
                double freeDiscountAmount = flooredRatio * Data.promotionAmount;
                amountLimit = (int) ratio;
                freeDiscountAmount = CommonUtils.getRoundedValue(freeDiscountAmount, SessionLoader.amountDecimals);
                discAmount = freeDiscountAmount;
            } else {
                amountLimit = 0;
                // Both sides are rounded to 3 decimals so tiny floating differences do not miss
                // the threshold.
                if (CommonUtils.getRoundedValue(totalAmt, 3) >= CommonUtils.getRoundedValue(Data.rangeLow, 3)) {
                    amountLimit = 1;
                    discAmount = Data.promotionAmount;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onVolumeDiscount", ex, PromotionCalculation.class.getSimpleName(), true);
        }
        return discAmount;
    }

    

    /**
     * Adds one exclusion key for an offer unless every identifier it sets is already listed; empty
     * codes and zero ids count as listed. The key is the item code, else the secondary code, else
     * the first non-zero level id from 1 to 10, else the category id. Example: empty codes and
     * level 2 set to 7 give "7".
     */
    public final void addExcludedItems(CartLine offer) {
        try {
            boolean excluded = (offer.itemCode.isEmpty() || itemCodes.contains(offer.itemCode))
                    && (offer.secondaryCode.isEmpty() || itemCodes.contains(offer.secondaryCode))
                    && (offer.categoryId == 0 || itemCodes.contains(offer.categoryId))
                    && (offer.levelId1 == 0 || itemCodes.contains(offer.levelId1))
                    && (offer.levelId2 == 0 || itemCodes.contains(offer.levelId2))
                    && (offer.levelId3 == 0 || itemCodes.contains(offer.levelId3))
                    && (offer.levelId4 == 0 || itemCodes.contains(offer.levelId4))
                    && (offer.levelId5 == 0 || itemCodes.contains(offer.levelId5))
                    && (offer.levelId6 == 0 || itemCodes.contains(offer.levelId6))
                    && (offer.levelId7 == 0 || itemCodes.contains(offer.levelId7))
                    && (offer.levelId8 == 0 || itemCodes.contains(offer.levelId8))
                    && (offer.levelId9 == 0 || itemCodes.contains(offer.levelId9))
                    && (offer.levelId10 == 0 || itemCodes.contains(offer.levelId10));

            if (!excluded) {

            if (itemCodes != null) {
                    String skuCode = !offer.itemCode.isEmpty() ? offer.itemCode : !offer.secondaryCode.isEmpty() ? offer.secondaryCode : offer.levelId1 != 0 ? String.valueOf(offer.levelId1) : offer.levelId2 != 0 ? String.valueOf(offer.levelId2) : offer.levelId3 != 0 ? String.valueOf(offer.levelId3) :
                            offer.levelId4 != 0 ? String.valueOf(offer.levelId4) : offer.levelId5 != 0 ? String.valueOf(offer.levelId5) : offer.levelId6 != 0 ? String.valueOf(offer.levelId6) : offer.levelId7 != 0 ? String.valueOf(offer.levelId7) : offer.levelId8 != 0 ? String.valueOf(offer.levelId8) :
                            offer.levelId9 != 0 ? String.valueOf(offer.levelId9) : offer.levelId10 != 0 ? String.valueOf(offer.levelId10) : String.valueOf(offer.categoryId);
                    itemCodes.add(skuCode);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("addExcludedItems", e, PromotionCalculation.class.getSimpleName(), true);
        }
    }

    /**
     * Builds a free-goods order line from an offer and appends it to db.orderLines only when
     * promoCode equals UnitMeasureUtils.sequence. Its sequence is 1, which keeps it out of every
     * sequence-0 filter in the promotion passes, and its quantity is the free quantity converted
     * by the offer's numerator over denominator.
     */
    public final void addFreeGoods(int promoCode, int productSKU, double qty, double productStock, CartLine offer, int freeGoodsSKU, int qty1, double amount) {
        try {
            AppLogger.trace("Adding free good item.", PromotionCalculation.class.getSimpleName(), 3, "NAV", false);
            TransactionItem product = new TransactionItem();
            product.category = productSKU;
            product.pageNumber = freeGoodsSKU;
            product.summary = offer.itemCode;
            product.columns = offer.itemFlag;
            product.name = offer.itemName;
            product.format = offer.itemDescription == null ? "" : offer.itemDescription;
            product.legend = offer.secondaryDescription == null ? "" : offer.secondaryDescription;
            product.distance = productStock;
            product.density = 0;
            product.columnIndex = offer.numerator;
            product.rowIndex = offer.denominator;
            product.perimeter = 0;
            product.width = productStock;
            // Extent is the price with the tax rate applied through ViewInflater.applyPercentage.
            product.extent = ViewInflater.applyPercentage(productStock, amount, 100.0d, productStock);
            product.area = 0;
            product.ratio = 0;
            product.zone = 0;
            product.sequence = 1;
            product.index = offer.lineCode;
            product.anchor = offer.lineGroup;
            product.tolerance = offer.itemClass;
            product.rank = offer.uomId;
            // A price flag of 1 values the line at unit price times quantity unless price mode is
            // 0, which gives 0; without the flag the value is 0.
            double factor = offer.priceFlag == 1 ? (offer.priceMode == 0 ? qty * 0.0 : offer.unitPrice * qty) : 0.0;
            // Example: numerator 6, denominator 1 and 2 free give 12 units.
            double stock = offer.numerator * qty / offer.denominator;
            product.suffix = UnitMeasureUtils.getAutoUomDefault(context, product.summary, product.rank, stock, true);
            product.hint = product.prompt = UnitMeasureUtils.getDisplayQtyUom(product.rank, product.summary, false);
            product.heading = stock;
            product.amplitude = stock;
            String.valueOf(0.0d);
            product.longitude = factor;
            product.radius = 0.0;
            product.netValue = 0.0;
            product.total = qty1;
            product.height = stock;
            product.provider = offer.providerInfo;
            product.code = offer.providerCode;
            ArrayList<ItemUnit> uomList = DbOrderTransaction.getUomDetails(product.summary, product.level, "UnitsOfMeasure");
            double multiplier = 0.0;
            double qtyPerUOM = 0.0;
            // Unit mode 1 takes the multiplier and divisor of the default unit; mode 2 takes the
            // offer's unit with multiplier 1 and the offer's unit quantity. Example: 12 units,
            // multiplier 1, divisor 6 give a pitch of 2.
            for (int i = 0; i < uomList.size(); i++) {
                ItemUnit uomModel = uomList.get(i);
                if (AppConfig.uomMode == 1.0f) {
                    if (uomModel.unitCode.equalsIgnoreCase(AppPreferences.defaultUom.toUpperCase())) {
                        multiplier = uomModel.multiplier;
                        qtyPerUOM = uomModel.divisor;
                    }
                } else if (AppConfig.uomMode == 2.0f) {
                    if (uomModel.unitCode.equalsIgnoreCase(offer.uomCode)) {
                        qtyPerUOM = offer.uomQuantity;
                        multiplier = 1.0;
                    }
                }
            }
            if (multiplier > 0.0) {
                product.pitch = (stock * multiplier) / qtyPerUOM;
            }
            if (product.heading > 0.0) {
                UnitMeasureUtils.getConversionFactor(context, product.summary);
            }
            product.unit = DatabaseQuery.getItemUnit(freeGoodsSKU);
            // Lines are only added to the order in sequence mode; other modes build the line and
            // drop it.
            if (promoCode == UnitMeasureUtils.sequence) {
                db.orderLines.add(product);
            }
        } catch (Exception e) {
            AppLogger.logException("addFreeGoods", e, PromotionCalculation.class.getSimpleName(), true);
        }
    }

    /**
     * Grants a queued free-goods reward over several offers. Called by promotionCalculation with
     * parent id as type, discount code as promoType, the set count as quantity and amountLimit as
     * qty; each offer with a non-zero free quantity gets sets times that quantity. Single-offer
     * rewards and other type codes grant nothing here.
     */
    public final void assignPromotion(int type, int promoType, int quantity, int qty, PromotionRecord promotion, ArrayList<CartLine> offers) {
        try {
            if ((promotion.promotionTypeCode == 4 || promotion.promotionTypeCode == 10) && offers.size() > 1) {
                for (CartLine offer : offers) {
                    double stock = offer.freeQuantity;
                    if ((qty * stock) != 0) {
                        double freeGoodQty = quantity * stock;
                        // Type 2 with promo type 1 checks van stock first. Example: stock 10,
                        // ordered 5, free 4, earlier 1 grant pass; stock 9 posts a toast.
                        if (type == 2 && promoType == 1) {
                            double free = CommonUtils.getRoundedValue(Math.floor(offer.numerator * freeGoodQty / offer.denominator), 3);
                            double orderQty = 0;
                            double virtualStock = DbCommon.getVanStockByItemCode(offer.itemCode, offer.uomId);
                            for (TransactionItem product : this.db.orderLines) {
                                // Lines of category 4 or 5 are counted for any item, together with
                                // unit-matched, sequence-0 lines of this item.
                                if ((product.summary.equals(offer.itemCode) && product.rank == offer.uomId && product.sequence == 0 && product.category == promoType) || product.category == 4 || product.category == 5) {
                                    orderQty = orderQty + product.amplitude;
                                }
                            }
                            double promoQty = 0.0;
                            for (AppliedPromotion promo : appliedPromotions) {
                                // Earlier grants are counted by promotion indicator 4 here, unlike
                                // the other stock checks, which use type code 4.
                                if (promo.itemCode.equals(offer.itemCode) && promo.promotionIndicator == 4)
                                    promoQty = promoQty + promo.promotionQuantity;
                            }
                            if (!((orderQty > 0) ? (virtualStock >= orderQty + free + promoQty) : (virtualStock >= free + promoQty))) {
                                final String itemCode = offer.itemCode;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, context.getString(R.string.Msg_NoStock_FreeGood) + itemCode, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else
                                freeGoodsPromotion(type, promoType, offer, freeGoodQty, promotion);
                        } else {
                            freeGoodsPromotion(type, promoType, offer, freeGoodQty, promotion);
                        }
                    }
                }
            }
            itemsByCategory.clear();
        } catch (Exception e) {
            AppLogger.logException("assignPromotion", e, PromotionCalculation.class.getSimpleName(), true);
        }
    }

    /**
     * Marks lines of the promotion's qualification group with how far the purchase is from the
     * rule's low range. Example: low range 100 and purchase 80 give a dip of 20. It does nothing
     * in tax scheme modes 6 and 12 or when suggestion mode is not 1.
     */
    public final void setPromotionSuggestion(PromotionRecord promotion, DiscountRule plan, double baseFactor) {
        try {
            if (RouteTaxScheme.mode != 6 && RouteTaxScheme.mode != 12) {
                if (AppConfig.promotionSuggestionMode == 1) {
                    double progress = CommonUtils.getRoundedValue(plan.rangeLow, 3) - CommonUtils.getRoundedValue(baseFactor, 3);
                    for (CartLine offer : allOffers) {
                        if (offer.groupNumber == promotion.qualificationGroup) {
                            for (TransactionItem product : db.orderLines) {
                                if (offer.itemCode.equalsIgnoreCase(product.summary)) {
                                    product.dip = progress;
                                    product.gradient = CommonUtils.getRoundedValue(baseFactor, 3);
                                    product.group = promotion.promotionPlanNumber;
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("setPromotionSuggestion", e, PromotionCalculation.class.getSimpleName(), true);
        }
    }

    /**
     * Clears suggestions that are out of reach: the band above the met threshold is scaled by the
     * first or second percent for range basis 1 or 2, and lines below met threshold plus that
     * rounded amount lose their marks. Example: 200 and 100 at 50 percent clear lines under 150.
     */
    public final void setPromotionSuggestionThreshold(ArrayList<TransactionItem> cartItem, PromotionRecord promotion) {
        try {
            if (RouteTaxScheme.mode != 6 && RouteTaxScheme.mode != 12) {
                if (AppConfig.promotionSuggestionMode == 1) {
                    double discountableAmount = (totalAmount - totalDiscount);
                    double discount = 0;
                    switch (promotion.rangeBasis) {
                        case 1:
                            discount = discountableAmount * AppConfig.firstSuggestionPercent / 100;
                            break;
                        case 2:
                            discount = discountableAmount * AppConfig.secondSuggestionPercent / 100;
                            break;
                    }
                    for (CartLine offer : allOffers) {
                        if (offer.groupNumber == promotion.qualificationGroup) {
                            for (TransactionItem product : cartItem) {
                                if (offer.itemCode.equalsIgnoreCase(product.summary)) {
                                    if (product.gradient < totalDiscount + CommonUtils.getRoundedValue(discount, 0)) {
                                        product.dip = 0;
                                        product.group = 0;
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("setPromotionSuggestionThreshold", e, PromotionCalculation.class.getSimpleName(), true);
        }
    }

    /**
     * Runs one promotion pass over the order: resets messages and free-goods state, loads rules
     * and offers, prepares orderedLines, evaluates each active promotion in cartList order, grants
     * queued assignments, and finally recomputes every line's net value.
     */
    public final void promotionCalculation(final int window, final int screen) {
        try {
            SyncState syncState = SyncState.getInstance();
            // The four message strings restart empty for the pass; dbName and dbHost then collect
            // the messages shown after it.
            syncState.dbName = "";
            syncState.dbHost = "";
            syncState.dbUser = "";
            syncState.principalId = "";
            freeGoods.clear();
            allProducts.clear();
            // Offers are loaded only when there are promotions to evaluate; otherwise allOffers
            // keeps its previous rows.
            if (cartList.size() > 0) {
                loadProductGroup();
            }
            // Rules are appended on every pass without clearing, so a second pass sees each rule
            // twice.
            Cursor cursor = DatabaseQuery.getPromotionAssignmentCursor();

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            DiscountRule plan = new DiscountRule();
                            plan.planNumber = cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber"));
                            plan.rangeLow =  cursor.getDouble(cursor.getColumnIndex("RangeLow"));
                            plan.promotionAmount = cursor.getDouble(cursor.getColumnIndex("PromotionAmount"));
                            plan.forEach = cursor.getDouble(cursor.getColumnIndex("ForEach"));
                            plan.repeatingRange = cursor.getInt(cursor.getColumnIndex("RepeatingRange"));
                            plan.rangeHigh = cursor.getDouble(cursor.getColumnIndex("RangeHigh"));
                            conditions.add(plan);
                        } while (cursor.moveToNext());
                    }

                } catch (Exception e) {
                    AppLogger.logException("promotionCalculation -> promotionAssignmentCursor", e, "PromotionCalculation", true);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            orderedLines.clear();
            // Only lines with columns 1 and sequence 0 join orderedLines; with item tax mode 1
            // each line's speed is set to its calculated tax, the base that calc mode 1 uses in
            // bonus types 2 and 3.
            for (TransactionItem productRow : db.orderLines) {

                if (productRow.columns == 1 && productRow.sequence == 0) {

                    if (AppConfig.itemTaxMode == 1) {

                        productRow.speed = TaxCalculator.getInstance().calculateItemTax(productRow, 0.0d);
                    }
                    orderedLines.add(productRow);
                }
            }
            promotions:
            for (PromotionRecord promotion : cartList) {
                // No sets counted yet for this promotion.
                appliedQuantity = -1;
                // An applied promotion with status 1 ends this pass; the collected assignments are still processed below
                for (AppliedPromotion orderedItem : appliedPromotions) {
                    if (orderedItem.status == 1) {
                        break promotions;
                    }
                }
                double quantity = 0.0;
                String d = promotion.promotionCode;
                // Inactive promotions are skipped completely, not even listed for selection.
                if (promotion.activeIndicator == 1) {

                    // Qualification lines are collected only for range bases that measure the
                    // order; bases 0 and 3 keep the previous promotion's cartItems.
                    if (promotion.rangeBasis != 0 && promotion.rangeBasis != 3) {
                        int cat = promotion.qualificationGroup;
                        try {
                            cartItems.clear();
                            for (CartLine offer : allOffers) {
                                if (offer.groupNumber == cat)
                                    cartItems.add(offer);
                            }
                        } catch (Exception e) {
                            AppLogger.logException("getQualificationValue", e, PromotionCalculation.class.getSimpleName(), true);
                        }


                    }
                    boolean isPurchasedInRange = false;
                    boolean isPurchasedVolume = false;

                    //Get Quota Budget
                    try {
                        // qps mode 1 reads the volume budget, 2 the order value, 3 both, and other
                        // values read neither.
                        switch (promotion.qpsMode) {
                            case 0:
                                break;
                            case 1:
                                isPurchasedVolume = true;
                                break;
                            case 2:
                                isPurchasedInRange = true;
                                break;
                            case 3:
                                isPurchasedVolume = true;
                                isPurchasedInRange = true;
                                break;
                        }

                        SyncState.getInstance();
                        // The budget is read only in window 2 or sequence mode on screen 1;
                        // everywhere else the trip value stays 0.
                        if (window == 2 || window == UnitMeasureUtils.sequence) {
                            if (screen == 1) {
                                if (isPurchasedVolume) {
                                    //quota Budget
                                    quantity = DatabaseQuery.getQuotaBudget(promotion);
                                }
                                double amount = 0;
                                //get order value
                                if (isPurchasedInRange) {
                                    amount = DatabaseQuery.getOrderValue(promotion);
                                    if (amount < quantity) {
                                        quantity = amount;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException("GetAvailableQuotaBudget ", e, "PromotionCalculation", true);
                    }

                    // The budget is passed as the trip value that sets couponMode in
                    // getPromotionAmount.
                    double factor = getPromotionAmount(promotion, quantity);

                    setPromotionSuggestionThreshold(orderedLines, promotion);

                    // The first queued assignment with the same promotion code is picked.
                    int index = -1;
                    for (PromotionAssignment assignment : assignments) {
                        if (d != null && d.equals(assignment.promotionCode)) {
                            index = assignments.indexOf(assignment);
                            break;
                        }
                    }
                    if (index != -1) {
                        double amount = 0;
                        PromotionAssignment assignment = assignments.get(index);
                        DiscountRule plan = null;
                        // The last rule with the plan number is used.
                        for (DiscountRule range : conditions) {
                            if (range.planNumber == promotion.promotionPlanNumber) {
                                plan = range;
                            }
                        }
                        if (plan != null) {
                            amount = plan.promotionAmount;


                            // A rule amount below the assignment's range amount retargets it to
                            // the assignment group's offers at the lower amount, rebuilding
                            // allProducts as well.
                            if (amount < assignment.rangeAmount) {
                                ArrayList<CartLine> products = new ArrayList<>();
                                allProducts.clear();
                                for (CartLine offer : allOffers) {
                                    if (offer.groupNumber == promotion.assignmentGroup) {
                                        allProducts.add(offer);
                                        products.add(offer);
                                    }
                                }
                                assignment.products = products;
                                assignment.rangeAmount = plan.promotionAmount;
                            }
                        }


                    }


                    if (factor > 0) {
                        // A promotion code that parses to a positive number is reported through
                        // applyPromotionCode before the reward is assigned.
                        int count = CommonUtils.stringToInt(promotion.promotionCode);
                        if (count > 0) {
                            DatabaseQuery.applyPromotionCode(count);
                        }
                        // The reward is applied only when no minimum SKU count is set or the count
                        // is met; the record is listed for selection either way.
                        if (promotion.minimumSku == 0 || minSKUCheck(promotion.minimumSku, promotion.qualificationGroup, promotion.minSkuMode))
                            assignPromotion(factor, window, screen, promotion);
                        if ((RouteSettings.param310 != 2 && promotion.isDiscretionaryPromotion == 0) || promotion.isDiscretionaryPromotion == 1)
                            PromotionSelectionActivityV1.promoList.add(promotion);
                    } else if ((RouteSettings.param310 != 2 && promotion.isDiscretionaryPromotion == 0) || promotion.isDiscretionaryPromotion == 1)
                        PromotionSelectionActivityV1.selectedPromos.add(promotion);
                }

            }
             // Queued rewards are granted after all promotions: the set count is net amount over
             // range amount, truncated. Example: 10 over 4 gives 2, and a reward margin of 12
             // gives 3 for the message.
             for (PromotionAssignment offers : assignments) {
                 PromotionRecord promotion = offers.promotion;
                 if (offers.rangeAmount > 0) {
                     int promotionCodeId = CommonUtils.stringToInt(promotion.promotionCode);
                     if (promotionCodeId > 0) {
                         DatabaseQuery.applyPromotionCode(promotionCodeId);
                     }
                     double totalPromotionAmount = offers.netAmount;
                     double qty = offers.rangeAmount;
                     int recCount = (int) (totalPromotionAmount / qty);
                     int recQty = (int) (offers.rewardMargin / qty);
                     assignPromotion(offers.parentId, offers.discountCode, recCount, offers.amountLimit, promotion, offers.products);

                    // For qps promotions, a message saying sets went from the margin count to the
                    // granted count is added to dbName.
                    if (promotion.qpsMode != 0) {
                        syncState.dbName += promotion.promotionDescription + " : " + context
                                .getString(R.string.Msg_Set_Red_From) + " " + recQty + " " + context
                                .getString(R.string.Msg_Red_To) + " " + recCount;
                    }

				}
            }

            // Net value of every line, free lines included, is price plus perimeter less discounts
            // plus area, times units. Example: 10 plus 1 less 2 plus 0, times 3 gives 27.
            for (TransactionItem dbEntryTable : syncState.orderLines) {
                double discountAmount = (dbEntryTable.distance + dbEntryTable.perimeter - dbEntryTable.width + dbEntryTable.area) * dbEntryTable.height;
                dbEntryTable.netValue = discountAmount;
            }
        } catch (Exception e) {
            AppLogger.logException("promotionCalculation", e, "PromotionCalculation", true);
        }
    }
}
