package app.promotion;

import android.database.Cursor;

import app.database.Db;
import app.logging.AppLogger;

import app.sales.AppConfig;
import app.sales.SessionLoader;
import app.util.CommonUtils;

import java.util.ArrayList;

import app.model2.BonusItem;
import app.model2.CartLine;
import app.model2.DiscountRule;
import app.model2.KeyedValue;
import app.model2.Metrics2;
import app.model2.RouteRecord;
import app.model2.TripDraft;
import app.model2.TripRecord;
import app.model2.Trip;

/**
 * Computes promotion rewards for the sale items in session.queryList, using the rules in
 * conditions and the promotion lines in cartItems.
 */
public final class PromotionCalculation extends BaseTaxCalculator {
    public final ArrayList<KeyedValue> lineItems = new ArrayList<>();
    public final ArrayList<CartLine> cartItems = new ArrayList<>();
    public final ArrayList<DiscountRule> conditions = new ArrayList<>();
    /**
     * These lists and currentKey are static, so every instance shares them.
     */
    public static final ArrayList<TripDraft> freeGoods = new ArrayList<>();
    public static final ArrayList<CartLine> allProducts = new ArrayList<>();
    public static final ArrayList<CartLine> allOffers = new ArrayList<>();
    public final ArrayList<CartLine> itemsByCategory = new ArrayList<>();
    public final ArrayList<Trip> assignments = new ArrayList<>();
    public final ArrayList<RouteRecord> cartItems2 = new ArrayList<>();
    public static final ArrayList<Metrics2> appliedPromotions = new ArrayList<>();
    public static String currentKey;
    public int couponMode, amountLimit;

    public double totalDiscount = 0.0;

    public double totalAmount = 0.0;
    public int appliedQuantity;
    public final ArrayList<BonusItem> bonusItems = new ArrayList<>();

    /**
     * Returns the reward for the promotion described by record. It returns -1 when nothing applies
     * or when anything throws. The record's fields choose the path. getItemID selects the rules
     * and getCount selects the promotion lines. getTotal picks the basis: 0 and 3 return a rule
     * value directly unless the volume path applies, 1 counts units, and 2 checks line quantities
     * and then sums money. getDurationCount picks gross prices (1) or prices net of unit discount
     * (2). Some paths return 0 rather than -1 when a rule is reached but yields nothing.
     */
    public final double getPromotionAmount(final TripRecord record, final double currTripValue) {
        try {
            // amountLimit and couponMode are reset on every call, so a value from an earlier
            // promotion does not carry over.
            int count = 0;
            amountLimit = 0;
            couponMode = -1;
            // t_str 2 turns on the per-item deduction of amounts held in lineItems.
            final int t_str = CommonUtils.stringToInt(record.getTitle());
            itemsByCategory.clear();
            final ArrayList<KeyedValue> itemAmountList = new ArrayList<>();

            final int customerCode = record.getCount();
            final int trx_type = record.getItemID();
            final int trx_value = record.getTotal();
            final int mode = record.getEndIndex();
            final int c_mul = record.getDurationCount();

            final ArrayList<DiscountRule> conditionForCust = new ArrayList<>();
            double rate = 0.0;
            // Keeps this promotion's rules in list order. count ends as their number, and rate as
            // the last one's threshold.
            for (final DiscountRule condition : conditions) {
                if (condition.getPromotionId() == trx_type) {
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
                final int laih = condition.getRuleType();

                final ArrayList<CartLine> minLine = new ArrayList<>();
                int resCount = 0;
                for (final CartLine line : cartItems) {
                    if (line.getPromotionId() == customerCode) {
                        resCount++;
                    }
                }

                // Volume discount on the whole order when the promotion has no lines
                if ((mode == 5 || mode == 6 || mode == 4) && (trx_value == 0 || trx_value == 2) && resCount == 0) {
                    if (resCount == 0 && record.getPriority() == 1)
                        return -1;
                    double onPurchase = 0.0;
                    if (c_mul == 1) {
                        for (final RouteRecord route : session.queryList) {
                            if (route.getQuantity() > 0 && route.getItemType() == 0) {
                                if (AppConfig.getPriceMode() == 1) {
                                    onPurchase += route.getPriceWithTax() * route.getQuantity();
                                } else
                                    onPurchase += (route.getPrice() + route.getTaxAmount()) * route.getQuantity();
                            }
                        }
                    } else if (c_mul == 2) {
                        for (final RouteRecord route : session.queryList) {
                            if (route.getQuantity() > 0 && route.getItemType() == 0) {
                                if (AppConfig.getPriceMode() == 1) {
                                    onPurchase += (route.getPriceWithTax() - route.getUnitDiscount()) * route.getQuantity();
                                } else
                                    onPurchase += (route.getPrice() - route.getUnitDiscount()) * route.getQuantity();
                            }
                        }
                        // With net prices, the net amount of promotions already applied is
                        // subtracted before the rule is evaluated.
                        onPurchase = onPurchase - getAppliedPromotionNetAmount(onPurchase);
                    }
                    // A result other than 0 or -1 ends the search. Otherwise the next rule is
                    // tried, and -1 follows the last one.
                    finalPromotionalValue = onVolumeDiscount(laih, onPurchase, condition);
                    if (finalPromotionalValue != -1 && finalPromotionalValue != 0.0)
                        return finalPromotionalValue;
                    if (index == (conditionForCust.size() - 1))
                        return -1;
                    continue;
                }

                // Bases 0 and 3 grant the first matching rule's value without looking at the sale.
                if (trx_value == 0 | trx_value == 3)
                    return condition.getValue();

                final ArrayList<String> total = new ArrayList<>();
                if (laih == 1) {
                    for (final CartLine line : cartItems) {
                        if (line.getPromotionId() == customerCode && line.getRequiredQty() > 0) {
                            itemsByCategory.add(line);
                        }
                    }
                }

                double purchaseAmount;
                int minMatchingQuantity;
                if (count < 1 && (laih != 1 || itemsByCategory.size() != 0) && trx_value == 1) {
                    itemsByCategory.clear();
                    for (final CartLine line : cartItems) {
                        if (line.getPromotionId() == customerCode && line.getRequiredQty() > 0) {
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
                        for (final RouteRecord route : session.queryList) {
                            if (!total.contains(route.getItemCode())
                                    && (line.getCategoryPrefix() == null || line.getCategoryPrefix().isEmpty()
                                    || route.getCategoryCode().length() < line.getCategoryPrefix().length()
                                    || !route.getCategoryCode().substring(0, line.getCategoryPrefix().length()).equals(line.getCategoryPrefix()))
                                    && ((line.getAttributeValue() == 0 || line.getAttributeValue() != route.getAttribute(line.getAttributeIndex()))
                                    && !isProductGroupCategory(line, route))) {
                                continue;
                            }
                            if (route.getItemType() == 0 && !isExcluded(route)) {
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
                        if (line.getPromotionId() == customerCode && line.getRequiredQty() == 0.0) {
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
                            for (final RouteRecord route1 : session.queryList) {
                                if (route1.getQuantity() > 0 && route1.getItemType() == 0 && !isExcluded(route1)) {
                                    for (final CartLine line : itemsByCategory) {
                                        if ((!total.contains(route1.getItemCode()) || !line.getItemCode().equals(route1.getItemCode()))
                                                && (line.getCategoryPrefix() == null || line.getCategoryPrefix().isEmpty()
                                                || route1.getCategoryCode().length() < line.getCategoryPrefix().length()
                                                || !route1.getCategoryCode().substring(0, line.getCategoryPrefix().length()).equals(line.getCategoryPrefix()))
                                                && ((line.getAttributeValue() == 0 || line.getAttributeValue() != route1.getAttribute(line.getAttributeIndex()))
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
                                for (final RouteRecord route1 : session.queryList) {
                                    if (total.contains(route1.getItemCode()) && route1.getQuantity() > 0
                                            && (!isExcluded(route1) && route1.getItemType() == 0)) {
                                        for (final CartLine line : itemsByCategory) {
                                            if ((!total.contains(route1.getItemCode()) || !line.getItemCode().equals(route1.getItemCode()))
                                                    && (line.getCategoryPrefix() == null || line.getCategoryPrefix().isEmpty()
                                                    || route1.getCategoryCode().length() < line.getCategoryPrefix().length()
                                                    || !route1.getCategoryCode().substring(0, line.getCategoryPrefix().length()).equals(line.getCategoryPrefix()))
                                                    && ((line.getAttributeValue() == 0 || line.getAttributeValue() != route1.getAttribute(line.getAttributeIndex()))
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
                    // From here on, itemsByCategory holds every line of this promotion, whether or
                    // not it has a required quantity.
                    itemsByCategory.clear();
                    for (final CartLine line : cartItems) {
                        if (line.getPromotionId() == customerCode) {
                            itemsByCategory.add(line);
                        }
                    }
                    // From here on, rate is the sum of the lines' required quantities, no longer
                    // the last rule's threshold. It divides the tier thresholds below. For
                    // example, a threshold of 12 with lines needing 2 and 4 gives 2 required sets.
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
                    // allLinesHaveQty stays true only when every promotion line has a required
                    // quantity. Otherwise qtyLineCount drops to 0, so the matched-line check
                    // further down cannot zero the set count.
                    if (itemsByCategory.size() != minLine.size()) {
                        qtyLineCount = 0;
                        allLinesHaveQty = false;
                    }

                    //Amount Wise
                    if (trx_value == 1) {
                        // When some lines lack a quantity, each quantity line must find a matching
                        // sale item holding at least one multiple of its required quantity.
                        // minimumFreeQty keeps the smallest multiple; 7 on hand against 3 required
                        // gives 2. Once one line fails, later lines are skipped and checkValue
                        // blocks the reward.
                        if (!allLinesHaveQty) {
                            boolean checkAllNull = true;
                            for (final CartLine r6 : minLine) {
                                if (checkAllNull) {
                                    for (final RouteRecord route : session.queryList) {
                                        if (!r6.getItemCode().equals(route.getItemCode())
                                                && ((r6.getCategoryPrefix() == null || r6.getCategoryPrefix().isEmpty()
                                                || route.getCategoryCode().length() < r6.getCategoryPrefix().length()
                                                || !route.getCategoryCode().substring(0, r6.getCategoryPrefix().length()).equals(r6.getCategoryPrefix()))
                                                && (r6.getAttributeValue() == 0
                                                || r6.getAttributeValue() != route.getAttribute(r6.getAttributeIndex()) && !isProductGroupCategory(r6, route)))) {
                                            checkAllNull = false;
                                            continue;
                                        }
                                        final int valMin = (int) (route.getQuantity() / r6.getRequiredQty());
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
                        // Sums, in the promotion line's unit, the base quantity of every counted
                        // item that matches a line. Each item is credited to its first matching
                        // line only. For lines with a required quantity, minMatchingQuantity ends
                        // as the smallest number of whole sets any matched item supplies.
                        for (final RouteRecord route : session.queryList) {
                            final boolean isContains = total.contains(route.getItemCode());
                            // Only items of type 0 with a positive quantity that are not excluded
                            // count.
                            if (route.getItemType() == 0 && route.getItemType() == 0 && route.getQuantity() > 0 && !isExcluded(route)) {
                                for (final CartLine line : itemsByCategory) {
                                    if ((!isContains || line.getItemCode().isEmpty() || !line.getItemCode().equals(route.getItemCode()))
                                            && (line.getCategoryPrefix() == null || line.getCategoryPrefix().isEmpty()
                                            || route.getCategoryCode().length() < line.getCategoryPrefix().length()
                                            || !route.getCategoryCode().substring(0, line.getCategoryPrefix().length()).equals(line.getCategoryPrefix()))
                                            && ((line.getAttributeValue() == 0 || line.getAttributeValue() != route.getAttribute(line.getAttributeIndex()))
                                            && !isProductGroupCategory(line, route))) {
                                        continue;
                                    }
                                    boolean baseUnit;
                                    int numerator;
                                    int denominator;
                                    // When the line names a unit other than the item's, the ratio
                                    // comes from the database, falling back to 1/1 if no row is
                                    // found. The cursor is closed before the ratio is used.
                                    if (!line.getUnitCode().isEmpty() && !line.getUnitCode().equalsIgnoreCase(route.getUnitCode())) {
                                        // Conversion between the line's unit and the item's unit
                                        final Cursor cursor = Db.getNumeratorDenominator(route.getItemCode(), line.getUnitCode());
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
                                        // With t_str 2, the amount stored in lineItems for this
                                        // item is deducted, never going below zero. The item is
                                        // then queued in itemAmountList for accumulateLineItems.
                                        // The lookup uses indexOf, so it rests on how KeyedValue
                                        // defines equality.
                                        if (t_str == 2) {
                                            final int min1 = lineItems.indexOf(new KeyedValue(route.getItemId()));
                                            if (min1 != -1) {
                                                purchase -= lineItems.get(min1).getAmount();
                                                if (purchase < 0)
                                                    purchase = 0.0;
                                            }
                                            itemAmountList.add(new KeyedValue(route.getItemId(), route.getItemCode(), line.getRequiredQty()));
                                        }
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
                        // If fewer items matched than there are quantity lines, not every line is
                        // covered and no set counts.
                        if (matchedLines < qtyLineCount) {
                            minMatchingQuantity = 0;
                        }
                    } else if (trx_value == 2) {
                        //Qty Wise
                        boolean checkAllNull = true;
                        boolean hasLimit = false;
                        boolean limitReached = false;
                        // Lines with limit type 1 are alternatives. Once one of them reaches its
                        // required quantity the others are skipped, and at least one must reach
                        // it. Every other line must be met on its own, and the first shortfall
                        // stops the check.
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
                                for (final RouteRecord route1 : session.queryList) {
                                    double totalTemp = route1.getQuantity();
                                    // With value basis 1, a line is measured in money rather than
                                    // units, using gross or net price as c_mul says. Any other
                                    // c_mul falls back to quantity. Each addition is truncated to
                                    // a whole number.
                                    if (record.getValueBasis() == 1) {
                                        if (c_mul == 1) {
                                            if (AppConfig.getPriceMode() == 1) {
                                                totalTemp = route1.getPriceWithTax() * route1.getQuantity();
                                            } else {
                                                totalTemp = route1.getAmount();
                                            }
                                        } else if (c_mul == 2) {
                                            if (AppConfig.getPriceMode() == 1) {
                                                totalTemp = route1.getQuantity() * (route1.getPriceWithTax() - route1.getUnitDiscount());
                                            } else {
                                                totalTemp = route1.getQuantity() * (route1.getPrice() - route1.getUnitDiscount());
                                            }
                                        }
                                    }
                                    // An exact item code match counts that item alone and ends the
                                    // scan. Otherwise, attribute, product group and category
                                    // prefix matches accumulate.
                                    if (r.getItemCode().equals(route1.getItemCode())) {
                                        appliedQty = (int) (appliedQty + totalTemp);
                                        break;
                                    }
                                    if (r.getAttributeValue() != 0 && r.getAttributeValue() == route1.getAttribute(r.getAttributeIndex())
                                            || isProductGroupCategory(r, route1)) {
                                        appliedQty = (int) (appliedQty + totalTemp);
                                    } else if (r.getCategoryPrefix() != null && !r.getCategoryPrefix().isEmpty()
                                            && route1.getCategoryCode().length() >= r.getCategoryPrefix().length()
                                            && route1.getCategoryCode().substring(0, r.getCategoryPrefix().length()).equals(r.getCategoryPrefix())) {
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
                        // checkValue is set when a plain line falls short, or when limit lines
                        // exist and none reached its quantity.
                        if (!(checkAllNull && (!hasLimit || limitReached))) {
                            checkValue = true;
                        }

                        // check coverage of all promotional items to apply promo
                        purchaseAmount = 0.0;
                        // Here purchaseAmount is money. With record.getUnit() 0, only items that
                        // match a line and have a positive quantity count; otherwise every counted
                        // item does. A c_mul other than 1 or 2 adds nothing.
                        for (final RouteRecord route : session.queryList) {
                            boolean isValidItem = false;
                            if (record.getUnit() == 0) {
                                for (final CartLine line : itemsByCategory) {
                                    if (!line.getItemCode().equals(route.getItemCode())
                                            && (line.getCategoryPrefix() == null || line.getCategoryPrefix().isEmpty()
                                            || route.getCategoryCode() == null
                                            || route.getCategoryCode().length() < line.getCategoryPrefix().length()
                                            || route.getCategoryCode() == null
                                            || !route.getCategoryCode().substring(0, line.getCategoryPrefix().length()).equals(line.getCategoryPrefix()))
                                            && ((line.getAttributeValue() == 0 || line.getAttributeValue() != route.getAttribute(line.getAttributeIndex()))
                                            && !isProductGroupCategory(line, route) || !(route.getQuantity() > 0.0))) {
                                        continue;
                                    }
                                    isValidItem = true;
                                    break;
                                }
                            } else {
                                isValidItem = true;
                            }

                            if (isValidItem && (!isExcluded(route) && route.getItemType() == 0)) {
                                if (c_mul == 1) {
                                    if (AppConfig.getPriceMode() == 1) {
                                        purchaseAmount += route.getPriceWithTax() * route.getQuantity();
                                        continue;
                                    }
                                    purchaseAmount += (route.getPrice() + route.getTaxAmount()) * route.getQuantity();
                                } else if (c_mul == 2) {
                                    if (AppConfig.getPriceMode() == 1) {
                                        purchaseAmount += (route.getPriceWithTax() - route.getUnitDiscount()) * route.getQuantity();
                                    } else {
                                        purchaseAmount += (route.getPrice() - route.getUnitDiscount()) * route.getQuantity();
                                    }
                                }
                            }
                        }
                        // The quantity basis gives no set count; the tiers rely on checkValue
                        // instead.
                        minMatchingQuantity = 0;
                    } else {
                        // Any other basis compares the thresholds against a purchase of 0.
                        purchaseAmount = 0.0;
                        minMatchingQuantity = 0;
                    }
                }

                // Rule type 1 repeats the reward for each whole threshold reached. A threshold of
                // 100, a purchase of 250 and a value of 5 give 2 sets and 10. Below the threshold,
                // a suggestion is stored and the next rule is tried, with -1 after the last rule.
                if (laih == 1) {
                    if (purchaseAmount < condition.getThreshold()) {
                        setPromotionSuggestion(record, condition, purchaseAmount);
                        if (index == (conditionForCust.size() - 1))
                            return -1;
                        continue;
                    }
                    final int setCount = (int) (purchaseAmount / condition.getThreshold());
                    amountLimit = setCount;
                    // When some lines lack a quantity, the set count becomes the smallest multiple
                    // found above, if there is one. A failed check leaves the value at 0, and 0 is
                    // returned. When all lines carry quantities, the sets are capped by
                    // minMatchingQuantity.
                    if (!allLinesHaveQty) {
                        if (!checkValue) {
                            double freeSets = Math.floor(purchaseAmount / condition.getThreshold());
                            if (minLine.size() > 0 && minimumFreeQty > 0) {
                                freeSets = minimumFreeQty;
                            }
                            finalPromotionalValue = CommonUtils.getRoundedValue(condition.getValue() * freeSets, SessionLoader.getDateFormatType());
                            accumulateLineItems(freeSets, t_str, itemAmountList);
                        }
                    } else {
                        final double freeSets = setCount < minMatchingQuantity ? setCount : minMatchingQuantity;
                        finalPromotionalValue = CommonUtils.getRoundedValue(condition.getValue() * freeSets, SessionLoader.getDateFormatType());
                        accumulateLineItems(freeSets, t_str, itemAmountList);
                    }
                    // When currTripValue is smaller than the reward, couponMode records how many
                    // whole rule values fit into it; 12 against a value of 5 gives 2. A
                    // currTripValue of -1 skips this.
                    if (currTripValue != -1 && currTripValue < finalPromotionalValue)
                        couponMode = (int) (currTripValue / condition.getValue());
                    // A base amount makes the reward proportional: a purchase of 250 over a base
                    // of 100 with a value of 10 gives 25, kept to 5 decimals. In mode 4, a
                    // fraction of 0.96 or more is passed to getRoundedValue with 0 places, and
                    // anything less is cut off, so 24.95 becomes 24.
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

                // For rule types other than 1, the rules act as tiers. Every rule of the promotion
                // is tried in list order, and the first one whose threshold is met (compared at 3
                // decimals) and that passes the set checks wins. So list order decides which tier
                // is granted. Each missed tier leaves its threshold in totalAmount and stores a
                // suggestion.
                amountLimit = 0;
                for (final DiscountRule r5 : conditionForCust) {
                    if (CommonUtils.getRoundedValue(purchaseAmount, 3) >= CommonUtils.getRoundedValue(r5.getThreshold(), 3)) {
                        final int requiredSets = (int) (r5.getThreshold() / rate);
                        amountLimit = 1;
                        appliedQuantity = minMatchingQuantity;
                        // When all lines carry quantities and the basis is not 2, the tier needs
                        // at least as many complete sets as its threshold divided by rate.
                        // Otherwise, a failed line check skips the tier.
                        if (allLinesHaveQty && record.getTotal() != 2) {
                            if (minMatchingQuantity < requiredSets)
                                continue;
                        } else if (checkValue) {
                            continue;
                        }
                        double promoValue = r5.getValue();
                        if (r5.getBaseAmount() > 0 && purchaseAmount >= r5.getThreshold()) {
                            promoValue = CommonUtils.roundDecimal(purchaseAmount / r5.getBaseAmount() * promoValue, 5);
                            if (record.getEndIndex() == 4) {
                                if (promoValue - Math.floor(promoValue) >= 0.96)
                                    promoValue = CommonUtils.getRoundedValue(promoValue, 0);
                                else promoValue = (int) promoValue;
                            }
                        }
                        // totalDiscount keeps the threshold of the granted tier, and the matched
                        // items are recorded as one set.
                        totalDiscount = r5.getThreshold();
                        accumulateLineItems(1.0, t_str, itemAmountList);
                        return promoValue;
                    }
                    totalAmount = r5.getThreshold();
                    setPromotionSuggestion(record, r5, purchaseAmount);
                }
            }

            // No rule applied.
            return -1;
        } catch (Exception e1) {
            // Any exception is logged and reported as -1, the same result as no promotion.
            AppLogger.logException("getPromotionAmount", e1, PromotionCalculation.class.getSimpleName());
            return -1;
        }
    }
}
