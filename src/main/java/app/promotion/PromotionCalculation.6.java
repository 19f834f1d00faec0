package app.promotion;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Toast;

import app.db2.DbCommon;
import app.features.DatabaseQuery;
import app.logging.AppLogger;
import app.model2.CartLine;
import app.model2.DiscountRule;
import app.model2.KeyedValue;
import app.model2.Metrics2;
import app.model2.RouteRecord;
import app.model2.RouteWaypoint;
import app.model2.Trip;
import app.model2.TripDraft;
import app.model2.TripRecord;
import app.sales.AppConfig;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;
import app.settings.UnitMeasureUtils;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;
import app.view.ViewInflater;

import com.evdenor.xnappsalesng.activities.PromotionSelectionActivityV1;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

/**
 * freeGoods, allProducts, allOffers, appliedPromotions and cartList are static and shared by every
 * instance; the other lists belong to one calculation.
 */
public final class PromotionCalculation extends BaseTaxCalculator {

    public static String currentKey;
    public double totalDiscount = 0;
    public double totalAmount = 0;
    public int amountLimit;
    public int appliedQuantity;
    public static final ArrayList<TripDraft> freeGoods = new ArrayList<>();
    public final ArrayList<String> itemCodes = new ArrayList<>();
    public static final ArrayList<CartLine> allProducts = new ArrayList<>();
    public static final ArrayList<CartLine> allOffers = new ArrayList<>();
    public final ArrayList<KeyedValue> lineItems = new ArrayList<>();
    public final ArrayList<CartLine> cartItems = new ArrayList<>();
    public final ArrayList<DiscountRule> conditions = new ArrayList<>();
    public final ArrayList<CartLine> itemsByCategory = new ArrayList<>();
    public final ArrayList<Trip> assignments = new ArrayList<>();
    public final ArrayList<RouteRecord> cartItems2 = new ArrayList<>();
    public static final ArrayList<Metrics2> appliedPromotions = new ArrayList<>();
    public static final ArrayList<TripRecord> cartList = new ArrayList<>();
    public int couponMode;

    

    public final void addExcludedItems(CartLine offer) {
        try {
            // An empty code or zero id counts as unset and satisfies its term by itself.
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
                    // Records the first set code in order: item, secondary, levels 1 to 10, then
                    // the category, which is used even when zero.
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

    public final void addFreeGoods(int promoCode, int productSKU, double qty, double productStock, CartLine offer, int freeGoodsSKU, int qty1, double amount) {
        try {
            AppLogger.trace("Adding free good item.", PromotionCalculation.class.getSimpleName(), 3, "NAV", false);
            RouteRecord product = new RouteRecord();
            product.category = productSKU;
            product.pageNumber = freeGoodsSKU;
            product.summary = offer.itemCode;
            product.columns = offer.itemFlag;
            product.name = offer.itemName;
            product.format = offer.itemDescription == null ? "" : offer.itemDescription;
            product.legend = offer.secondaryDescription == null ? "" : offer.secondaryDescription;
            product.distance = productStock;
            product.density = 0;
            product.columnIndex = offer.unitNumerator;
            product.rowIndex = offer.unitDenominator;
            product.perimeter = 0;
            product.width = productStock;
            product.extent = ViewInflater.applyPercentage(productStock, amount, 100.0d, productStock);
            product.area = 0;
            product.ratio = 0;
            product.zone = 0;
            product.sequence = 1;
            product.index = offer.lineCode;
            product.anchor = offer.lineGroup;
            product.tolerance = offer.itemClass;
            product.rank = offer.uomId;
            // A value is set only when priceFlag is 1 and priceMode is nonzero; every other
            // combination gives 0.
            double factor = offer.priceFlag == 1 ? (offer.priceMode == 0 ? qty * 0.0 : offer.unitPrice * qty) : 0.0;
            // Converts the quantity by the offer's unit ratio; e.g. numerator 12, denominator 1
            // and qty 2 give 24. A zero denominator yields Infinity or NaN rather than an
            // exception.
            double stock = offer.unitNumerator * qty / offer.unitDenominator;
            product.suffix = UnitMeasureUtils.formatQty(context, product.summary, product.rank, stock, true);
            product.hint = product.prompt = UnitMeasureUtils.getUnitLabel(product.rank, product.summary, false);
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
            ArrayList<RouteWaypoint> uomList = DbOrderTransaction.getUomDetails(product.summary, product.level, "UnitsOfMeasure");
            double multiplier = 0.0;
            double qtyPerUOM = 0.0;
            // The loop has no break, so the last matching unit of measure wins.
            for (int i2 = 0; i2 < uomList.size(); i2++) {
                RouteWaypoint uomModel = uomList.get(i2);
                if (AppConfig.uomMode == 1.0f) {
                    if (uomModel.unitCode.equalsIgnoreCase(AppPreferences.defaultText.toUpperCase())) {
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
            // pitch stays unset when no unit matched; e.g. stock 24, multiplier 1 and 12 per unit
            // give 2.
            if (multiplier > 0.0) {
                product.pitch = (stock * multiplier) / qtyPerUOM;
            }
            if (product.heading > 0.0) {
                // The item is marked ordered even when the line is then not added below.
                UnitMeasureUtils.markItemOrdered(context, product.summary);
            }
            product.unit = DatabaseQuery.getItemUnit(freeGoodsSKU);
            // The built line is kept only for the default counter; otherwise it is discarded.
            if (promoCode == UnitMeasureUtils.defaultCounter) {
                sessionState.queryList.add(product);
            }
        } catch (Exception e) {
            AppLogger.logException("addFreeGoods", e, PromotionCalculation.class.getSimpleName(), true);
        }
    }

    public final void assignPromotion(int type, int promoType, int quantity, int qty, TripRecord promotion, ArrayList<CartLine> offers) {
        try {
            // Only promotion types 4 and 10 with more than one offer assign free goods; in every
            // case itemsByCategory is cleared afterwards.
            if ((promotion.promotionType == 4 || promotion.promotionType == 10) && offers.size() > 1) {
                for (CartLine offer : offers) {
                    double stock = offer.freeQuantity;
                    // The zero check uses qty, but the free amount is scaled by quantity, so an
                    // offer is skipped only when qty or freeQuantity is zero.
                    if ((qty * stock) != 0) {
                        double freeGoodQty = quantity * stock;
                        if (type == 2 && promoType == 1) {
                            // Converts to the offer's unit and rounds down to whole units; e.g.
                            // numerator 1, denominator 1 and 2.5 requested gives 2.
                            double free = CommonUtils.getRoundedValue(Math.floor(offer.unitNumerator * freeGoodQty / offer.unitDenominator), 3);
                            double orderQty = 0;
                            double virtualStock = DbCommon.getVanStockByItemCode(offer.itemCode, offer.uomId);
                            for (RouteRecord product : this.sessionState.queryList) {
                                // Lines with category 4 or 5 are counted for every offer whatever
                                // their item code, because the || terms sit outside the grouped
                                // item, unit and category match.
                                if ((product.summary.equals(offer.itemCode) && product.rank == offer.uomId && product.sequence == 0 && product.category == promoType) || product.category == 4 || product.category == 5) {
                                    orderQty = orderQty + product.amplitude;
                                }
                            }
                            double promoQty = 0.0;
                            for (Metrics2 promo : appliedPromotions) {
                                if (promo.itemCode.equals(offer.itemCode) && promo.kind == 4)
                                    promoQty = promoQty + promo.quantity;
                            }
                            // Van stock must cover what is already ordered plus this free quantity
                            // plus kind-4 promotions on the same item; e.g. stock 10, ordered 6,
                            // free 3, promoted 2 needs 11, so the toast is shown and the free good
                            // is skipped.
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

    public final void setPromotionSuggestion(TripRecord promotion, DiscountRule plan, double baseFactor) {
        try {
            // Suggestions are never set in modes 6 and 12.
            if (BaseTaxCalculator.mode != 6 && BaseTaxCalculator.mode != 12) {
                if (AppConfig.promotionSuggestionMode == 1) {
                    // Remaining amount to reach the plan's lower range; e.g. 100 minus 82.457
                    // leaves about 17.543.
                    double progress = CommonUtils.getRoundedValue(plan.rangeLow, 3) - CommonUtils.getRoundedValue(baseFactor, 3);
                    for (CartLine offer : allOffers) {
                        if (offer.groupId == promotion.qualifyingGroupId) {
                            for (RouteRecord product : sessionState.queryList) {
                                if (offer.itemCode.equalsIgnoreCase(product.summary)) {
                                    product.dip = progress;
                                    product.gradient = CommonUtils.getRoundedValue(baseFactor, 3);
                                    product.group = promotion.planNumber;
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

    public final void setPromotionSuggestionThreshold(ArrayList<RouteRecord> cartItem, TripRecord promotion) {
        try {
            if (BaseTaxCalculator.mode != 6 && BaseTaxCalculator.mode != 12) {
                if (AppConfig.promotionSuggestionMode == 1) {
                    double discountableAmount = (totalAmount - totalDiscount);
                    double discount = 0;
                    // Qualification types other than 1 and 2 leave the suggested discount at 0.
                    switch (promotion.qualificationType) {
                        case 1:
                            discount = discountableAmount * AppConfig.firstSuggestionPercent / 100;
                            break;
                        case 2:
                            discount = discountableAmount * AppConfig.secondSuggestionPercent / 100;
                            break;
                    }
                    for (CartLine offer : allOffers) {
                        if (offer.groupId == promotion.qualifyingGroupId) {
                            for (RouteRecord product : cartItem) {
                                if (offer.itemCode.equalsIgnoreCase(product.summary)) {
                                    // The suggestion is cleared when the stored base is below the
                                    // running discount plus the rounded suggested discount; e.g.
                                    // amount 1000, discount 50 and 10 percent give a threshold of
                                    // 145.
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

    public final void promotionCalculation(final int window, final int screen) {
        try {
            SyncState syncState = SyncState.getInstance();
            // These strings are reset each run because the assignment loop below appends promotion
            // messages to dbName.
            syncState.dbName = "";
            syncState.dbHost = "";
            syncState.dbUser = "";
            syncState.principalId = "";
            // The shared static lists are cleared so free goods and products from an earlier run
            // are not reused.
            freeGoods.clear();
            allProducts.clear();
            if (cartList.size() > 0) {
                loadProductGroup();
            }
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
                            cursor.getDouble(cursor.getColumnIndex("RangeHigh"));
                            // conditions is never cleared in this method, so repeated calls on one
                            // instance keep earlier rows; the plan lookup below takes the last
                            // match.
                            conditions.add(plan);
                        } while (cursor.moveToNext());
                    }

                } catch (Exception e) {
                    AppLogger.logException("promotionCalculation -> promotionAssignmentCursor", e, "PromotionCalculation", true);
                } finally {
                    // The cursor is closed even when reading a row fails; plans read before the
                    // failure stay in conditions.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            cartItems2.clear();
            for (RouteRecord productRow : sessionState.queryList) {

                // Free-good lines carry sequence 1 from addFreeGoods, so only ordered lines with
                // columns 1 reach the threshold check.
                if (productRow.columns == 1 && productRow.sequence == 0) {

                    if (AppConfig.itemTaxMode == 1) {

                        productRow.speed = TaxCalculator.getInstance().calculateItemTax(productRow, 0.0d);
                    }
                    cartItems2.add(productRow);
                }
            }
            promotions:
            for (TripRecord promotion : cartList) {
                // Reset for every promotion so no earlier promotion's value carries over.
                appliedQuantity = -1;
                // An applied promotion with status 1 ends this pass; the collected assignments are still processed below
                for (Metrics2 orderedItem : appliedPromotions) {
                    if (orderedItem.status == 1) {
                        break promotions;
                    }
                }
                double quantity = 0.0;
                String d = promotion.assignmentKey;
                if (promotion.enabled == 1) {

                    // For qualification types 0 and 3 cartItems is not rebuilt and still holds the
                    // previous promotion's group.
                    if (promotion.qualificationType != 0 && promotion.qualificationType != 3) {
                        int cat = promotion.qualifyingGroupId;
                        try {
                            cartItems.clear();
                            for (CartLine offer : allOffers) {
                                if (offer.groupId == cat)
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
                        switch (promotion.budgetMode) {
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
                        // Budget values are read only for window 2 or the default counter on
                        // screen 1; elsewhere quantity stays 0.
                        if (window == 2 || window == UnitMeasureUtils.defaultCounter) {
                            if (screen == 1) {
                                if (isPurchasedVolume) {
                                    //quota Budget
                                    quantity = DatabaseQuery.getQuotaBudget(promotion);
                                }
                                double amount = 0;
                                //get order value
                                if (isPurchasedInRange) {
                                    amount = DatabaseQuery.getOrderValue(promotion);
                                    // When both budget flags are set, quantity becomes the smaller
                                    // of quota and order value; e.g. quota 500 and order value 320
                                    // give 320.
                                    if (amount < quantity) {
                                        quantity = amount;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException("GetAvailableQuotaBudget ", e, "PromotionCalculation", true);
                    }

                    double factor = getPromotionAmount(promotion, quantity);

                    setPromotionSuggestionThreshold(cartItems2, promotion);

                    int index = -1;
                    for (Trip assignment : assignments) {
                        // A null assignment key never matches, so such a promotion updates no
                        // assignment.
                        if (d != null && d.equals(assignment.assignmentKey)) {
                            index = assignments.indexOf(assignment);
                            break;
                        }
                    }
                    if (index != -1) {
                        double amount = 0;
                        Trip assignment = assignments.get(index);
                        DiscountRule plan = null;
                        // With duplicate plan numbers the last matching row wins, since the loop
                        // does not break.
                        for (DiscountRule range : conditions) {
                            if (range.planNumber == promotion.planNumber) {
                                plan = range;
                            }
                        }
                        if (plan != null) {
                            amount = plan.promotionAmount;


                            // An assignment is replaced only by a cheaper plan; its offers then
                            // become the reward group, and allProducts is rebuilt to match.
                            if (amount < assignment.rangeAmount) {
                                ArrayList<CartLine> products = new ArrayList<>();
                                allProducts.clear();
                                for (CartLine offer : allOffers) {
                                    if (offer.groupId == promotion.rewardGroupId) {
                                        allProducts.add(offer);
                                        products.add(offer);
                                    }
                                }
                                assignment.offers = products;
                                assignment.rangeAmount = plan.promotionAmount;
                            }
                        }


                    }


                    if (factor > 0) {
                        int count = CommonUtils.stringToInt(promotion.promotionCode);
                        if (count > 0) {
                            DatabaseQuery.applyPromotionCode(count);
                        }
                        if (promotion.minSkuCount == 0 || minSKUCheck(promotion.minSkuCount, promotion.qualifyingGroupId, promotion.minSkuValue))
                            applyPromotion(factor, window, screen, promotion);
                        // selectionMode 1 always lists the promotion; selectionMode 0 lists it
                        // unless param310 is 2.
                        if ((RouteSettings.param310 != 2 && promotion.selectionMode == 0) || promotion.selectionMode == 1)
                            PromotionSelectionActivityV1.applicablePromotions.add(promotion);
                    } else if ((RouteSettings.param310 != 2 && promotion.selectionMode == 0) || promotion.selectionMode == 1)
                        PromotionSelectionActivityV1.rejectedPromotions.add(promotion);
                }

            }
             for (Trip offers : assignments) {
                 TripRecord promotion = offers.promotion;
                 if (offers.rangeAmount > 0) {
                     int promotionCodeId = CommonUtils.stringToInt(promotion.promotionCode);
                     if (promotionCodeId > 0) {
                         DatabaseQuery.applyPromotionCode(promotionCodeId);
                     }
                     double totalPromotionAmount = offers.totalAmount;
                     double qty = offers.rangeAmount;
                     // Both counts are truncated toward zero; e.g. total 750 over range 200 gives
                     // 3. The rangeAmount > 0 guard keeps the divisor positive.
                     int recCount = (int) (totalPromotionAmount / qty);
                     int recQty = (int) (offers.recommendedAmount / qty);
                     // recCount becomes the quantity that scales free goods, while repeatCount
                     // only decides whether an offer is skipped for being zero.
                     assignPromotion(offers.calculationType, offers.promotionType, recCount, offers.repeatCount, promotion, offers.offers);

                    // Only budgeted promotions add a redemption message, in the form from recQty
                    // to recCount.
                    if (promotion.budgetMode != 0) {
                        syncState.dbName += promotion.name + " : " + context
                                .getString(R.string.Msg_Set_Red_From) + " " + recQty + " " + context
                                .getString(R.string.Msg_Red_To) + " " + recCount;
                    }

				}
            }

            // Free-good lines built by addFreeGoods have distance equal to width and zero
            // perimeter and area, so their net value is always 0; e.g. (5 + 0 - 5 + 0) * 24 = 0.
            for (RouteRecord dbEntryTable : syncState.queryList) {
                double discountAmount = (dbEntryTable.distance + dbEntryTable.perimeter - dbEntryTable.width + dbEntryTable.area) * dbEntryTable.height;
                dbEntryTable.netValue = discountAmount;
            }
        } catch (Exception e) {
            AppLogger.logException("promotionCalculation", e, "PromotionCalculation", true);
        }
    }



}
