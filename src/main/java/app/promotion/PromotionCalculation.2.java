package app.promotion;

import android.app.Activity;

import app.db2.DbCommon;

import app.features.DatabaseQuery;

import app.logging.AppLogger;

import app.model2.BonusItem;
import app.model2.CartLine;
import app.model2.DiscountRule;
import app.model2.KeyedValue;
import app.model2.Metrics2;
import app.model2.RouteRecord;
import app.model2.Trip;
import app.model2.TripDraft;
import app.model2.TripRecord;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.RouteSettings;

import app.util.CommonUtils;
import app.util.SyncState;

import app.view.ViewInflater;

import app.visit.RouteVisitRepository;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class spreads a promotion value over matching order rows according to the bonus type. The
 * static lists are shared by every instance.
 */
public final class PromotionCalculation extends BaseTaxCalculator {

    public double totalAmount = 0.0;
    public double totalDiscount = 0.0;

    public static String currentKey;

    /**
     * These lists are static. They are shared by every instance and outlive each call, so callers
     * see what the last call left.
     */
    public static final ArrayList<TripDraft> freeGoods = new ArrayList<>();
    public static final ArrayList<CartLine> allProducts = new ArrayList<>();
    public static final ArrayList<CartLine> allOffers = new ArrayList<>();
    public static final ArrayList<Metrics2> appliedPromotions = new ArrayList<>();
    public static final ArrayList<TripRecord> cartList = new ArrayList<>();

    /**
     * -1 means the free goods of several lines are granted directly instead of being queued as one
     * Trip.
     */
    public int couponMode;
    /**
     * -1 or 0 makes the multiplier zero, so lines are queued in freeGoods.
     */
    public int amountLimit;
    /**
     * A positive value switches cases 2 and 11 to score-based scaling.
     */
    public int appliedQuantity;

    public final ArrayList<String> itemCodes = new ArrayList<>();
    public final ArrayList<KeyedValue> lineItems = new ArrayList<>();
    public final ArrayList<CartLine> cartItems = new ArrayList<>();
    public final ArrayList<CartLine> itemsByCategory = new ArrayList<>();
    public final ArrayList<DiscountRule> conditions = new ArrayList<>();
    public final ArrayList<Trip> assignments = new ArrayList<>();

    public final ArrayList<RouteRecord> queryList2 = new ArrayList<>();

    public final ArrayList<BonusItem> bonusItems = new ArrayList<>();

    /**
     * The value is a percentage, amount or quantity depending on the record's bonus type. Rows of
     * the shared query list are updated in place.
     */
    public final void assignPromotion(double value, int parentId, int discountCode, TripRecord record) {
        try {
            SyncState db = SyncState.getInstance();

            int discountId = record.getStartIndex();
            int bonusType = record.getEndIndex();
            String title = record.getCodeB();
            int categoryFlag = record.getIndexCount();
            int rewardMode = record.getDurationCount();
            // A distributionLimit of 1 triggers the follow-up category pass at the end.
            int distributionLimit = CommonUtils.stringToInt(record.getTitle());
            int nestedFlag = record.getWeight();

            StringBuilder builderA;
            StringBuilder builderB;

            // The nested path only replays applyLine when distributionLimit is 1. It returns
            // before the final clear, so itemsByCategory keeps its contents for the next call.
            if (nestedFlag != 0) {
                if (distributionLimit != 1) {
                    return;
                }

                for (CartLine line : itemsByCategory) {
                    applyLine(line);
                }
                return;
            }

            String filterValue = record.getCodeA();

            // allProducts is static and is rebuilt here on every call that gets past the nested
            // branch, so its contents belong to the latest call only.
            allProducts.clear();
            for (CartLine line : allOffers) {
                if (line.getCategoryId() == categoryFlag) {
                    // For bonus types 1, 2, 3 and 11 a line that CartLine.equals finds already
                    // present is skipped. Other types keep duplicates, so a line listed twice is
                    // counted twice.
                    if ((bonusType == 2 || bonusType == 1 || bonusType == 3 || bonusType == 11)
                            && allProducts.contains(line)) {
                        continue;
                    }
                    allProducts.add(line);
                }
            }

            // This buffer is reused for every line and cleared before each one.
            ArrayList<RouteRecord> filtered = new ArrayList<>();

            // The bonus type decides how the promotion value is spread over the matching lines.
            switch (bonusType) {
                case 1:
                    double accLevel1 = 0.0;
                    // With no matching lines get(0) throws; the catch below only logs it, and
                    // nothing is distributed.
                    CartLine firstLine = allProducts.get(0);

                    builderA = new StringBuilder();
                    builderA.append(db.dbName);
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

                        for (RouteRecord item : db.queryList) {
                            if (item.getSummary().equals(line.getItemCode()) && item.getSequence() == 0) {
                                filtered.add(item);
                            }
                        }

                        for (RouteRecord item : filtered) {
                            if (isExcluded(item)) {
                                continue;
                            }

                            item.setMode(record.getUnit());
                            item.setVariant(String.valueOf(1));

                            int level = Integer.valueOf(item.getCategory());
                            double threshold;
                            // With unit "N" (any case) the value is a total for the item,
                            // otherwise it is per unit of height. Height 4 and value 2 give a
                            // threshold of 8.
                            if (record.getUnit().toUpperCase().equals("N")) {
                                threshold = value;
                            } else {
                                threshold = item.getHeight() * value;
                            }

                            double netTotal = checkForQuotaBudget(record, parentId, level, threshold, accLevel1, firstLine.getItemCode(), 0, firstLine.getItemType());

                            db.dbName += db.dbUser;
                            if (!db.dbHost.contains(db.principalId) && !db.principalId.isEmpty()) {
                                db.dbHost += db.principalId;
                            }

                            double amount;
                            // The budget call caps the threshold. A capped result gives only what
                            // is left after earlier items, spread per unit of height. For example,
                            // accLevel1 30, netTotal 50 and height 4 give (50 - 30) / 4 = 5. When
                            // accLevel1 equals netTotal the amount is 0, and when it exceeds it
                            // the whole netTotal is used.
                            if (threshold != netTotal && netTotal > 0.0) {
                                double accLevel = (accLevel1 < netTotal) ? (netTotal - accLevel1) :
                                        (accLevel1 == netTotal ? 0.0 : netTotal);
                                amount = accLevel / item.getHeight();
                            } else if (threshold == netTotal) {
                                // Uncapped case. Under "N" the total is turned back into a
                                // per-unit amount; otherwise the value is already per unit.
                                if (record.getUnit().toUpperCase().equals("N")) {
                                    amount = value / item.getHeight();
                                } else {
                                    amount = value;
                                }
                            } else {
                                amount = netTotal;
                            }

                            // This running total goes back into checkForQuotaBudget as the part
                            // already used, so the order of the items in allProducts decides which
                            // item gets the capped remainder.
                            accLevel1 += netTotal;

                            item.setExtent(amount);

                            // In calc mode 1 the amount is brought down to its pre-tax part.
                            // Enabled rows go through getDisplayTax; other rows are divided by 1 +
                            // shift/100, so 115 with shift 15 becomes 100.
                            if (AppConfig.getCalcMode() == 1) {
                                if (item.getEnabled()) {
                                    SyncState.getInstance();
                                    new ArrayList<>();
                                    RouteVisitRepository.getInstance();
                                    new ArrayList<>();
                                    amount = TaxCalculator.getDisplayTax(amount, item.getIndex(), item.getExtra(), item.getPageNumber(), 0.0, true);
                                } else {
                                    double taxVal = item.getShift() / 100.0;
                                    amount = amount / (1.0 + taxVal);
                                }
                            }

                            // Width collects the discount already placed on a row. In case 2 with
                            // rewardMode 2, and in case 11, width is subtracted from the base, so
                            // promotions applied earlier shrink the base of later ones.
                            item.setWidth(item.getWidth() + amount);
                            double tax;
                            // A non-empty extra selects shift as the tax rate and also copies
                            // extra and index onto the record. Otherwise bearing is the rate and
                            // the record is left alone.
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

                case 2:
                    boolean qtyFlag = false;
                    double minBudget = 0.0;
                    double netTotal = 0.0;
                    accLevel1 = 0.0;

                    for (CartLine line : allProducts) {
                        filtered.clear();

                        for (RouteRecord item : db.queryList) {
                            if (item.getSummary().equals(line.getItemCode()) && item.getSequence() == 0) {
                                // When appliedQuantity is positive, the score becomes the quantity
                                // times a line price. For example, price 2, quantity 12 and pack
                                // size 6 give 4, and with appliedQuantity 3 the score is 12. A
                                // zero price falls back to heading.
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
                                // This sum runs before the exclusion check, so excluded rows still
                                // count toward the total later passed to distributeQuotaValue.
                                accLevel1 = (item.getDistance() + item.getPerimeter()) * item.getScore() + accLevel1;
                            }
                        }

                        for (RouteRecord item : filtered) {
                            if (isExcluded(item)) {
                                continue;
                            }

                            int level = Integer.valueOf(item.getCategory());
                            double baseline = (AppConfig.getCalcMode() == 1) ? item.getSpeed() : item.getDistance();

                            // The single | evaluates both sides but gives the same result as ||.
                            // Any rewardMode other than 0, 1 or 2 leaves netTotal as the previous
                            // item computed it, which is 0 for the first item.
                            if (rewardMode == 0 | rewardMode == 1) {
                                // This is a percentage of the baseline rounded to 5 decimals; a
                                // baseline of 80 with value 10 gives 8.
                                netTotal = baseline * value / 100.0;
                                netTotal = CommonUtils.roundDecimal(netTotal, 5);
                                if (appliedQuantity > 0) {
                                    // The score over heading ratio scales the discount to the
                                    // applied quantity.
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

                            if (AppConfig.getDecimalThreshold() > 0.0f) {
                                if (item.getNotes().isEmpty()) {
                                    item.setNotes("" + value);
                                } else {
                                    item.setNotes(item.getNotes() + "," + value);
                                }
                            }

                            item.setPressure(item.getPressure() + value);

                            item.setVariant(String.valueOf(2));

                            item.setMode(record.getUnit());

                            double updatedTotal;
                            if (record.getUnit().toUpperCase().equals("N")) {
                                updatedTotal = netTotal;
                            } else {
                                double iORd;
                                // Heading-based height is the quantity basis, unless a quantity is
                                // applied in qty mode 1, in which case the score is used. The same
                                // rule is repeated below so that the multiply and the divide use
                                // one basis.
                                if (appliedQuantity <= 0 || AppConfig.getQtyMode() != 1) {
                                    iORd = item.getHeight();
                                } else {
                                    iORd = item.getScore();
                                }
                                updatedTotal = iORd * netTotal;
                            }

                            double netTotal2 = checkForQuotaBudget(record, parentId, intValueOf(level), updatedTotal, minBudget, "", 0, 0);

                            db.dbName += (db.dbName.contains(db.dbUser) ? "" : db.dbUser);
                            db.dbHost += (!db.dbHost.contains(db.principalId) ? db.principalId : "");

                            double share;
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
                                // qtyFlag records that the budget changed at least one share,
                                // which is one condition for redistributing below.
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

                            minBudget += netTotal2;

                            item.setExtent(share);

                            if (AppConfig.getCalcMode() == 1) {
                                if (item.getEnabled()) {
                                    SyncState.getInstance();
                                    new ArrayList<>();
                                    RouteVisitRepository.getInstance();
                                    new ArrayList<>();
                                    share = TaxCalculator.getDisplayTax(share, item.getIndex(), item.getExtra(), item.getPageNumber(), 0.0, true);
                                } else {
                                    double taxVal = item.getShift() / 100.0;
                                    share = share / (1.0 + taxVal);
                                }
                            }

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

                    // Redistribution needs qty mode 1, a capped share, more than one row and a
                    // nonzero distance count. Otherwise, in qty mode 1, every score is reset to
                    // heading so the next promotion starts from heading.
                    if (AppConfig.getQtyMode() == 1 && qtyFlag && db.queryList.size() > 1 && record.getDistanceCount() != 0) {
                        distributeQuotaValue(discountCode, record, db.queryList, accLevel1);
                    } else if (AppConfig.getQtyMode() == 1) {
                        for (RouteRecord item : db.queryList) {
                            item.setScore(item.getHeading());
                        }
                    }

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

                        for (RouteRecord item : db.queryList) {
                            if (item.getPageNumber() == line.getGroupCode() && item.getSequence() == 0) {
                                filtered.add(item);
                            }
                        }

                        for (RouteRecord item : filtered) {
                            double baseline = (AppConfig.getCalcMode() == 1) ? item.getSpeed() : item.getDistance();
                            // Case 3 uses one budget-checked amount for every row. The row gets
                            // the baseline minus that amount, divided by height under "N", while
                            // extent keeps the discount itself. Rows are matched by group code,
                            // and no exclusion check is made.
                            double netBudget = baseline - accLevel2;
                            item.setMode(record.getUnit());
                            if (item.getMode().toUpperCase().equals("N")) {
                                netBudget /= item.getHeight();
                            }

                            item.setExtent(accLevel2);

                            if (AppConfig.getCalcMode() == 1) {
                                if (item.getEnabled()) {
                                    SyncState.getInstance();
                                    new ArrayList<>();
                                    RouteVisitRepository.getInstance();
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

                case 4:
                case 10:
                    double netAmount = value;
                    CartLine firstLine2 = allProducts.get(0);
                    // Latitude is value scaled by quantity over pack size, so value 2, quantity 12
                    // and pack size 6 give 4.
                    record.setLatitude(value * (double) firstLine2.getQuantity() / firstLine2.getPackSize());

                    // Free goods are read in runs of the same title. The first title that differs
                    // from filterValue triggers a plain budget check and ends the walk. A matching
                    // title adds its distance, and netAmount becomes the stored total minus that
                    // sum.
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

                    // A zero amount means there is nothing to give, so the case ends here.
                    if (netAmount == 0.0) {
                        db.dbName += (db.dbName.contains(db.dbUser) ? "" : db.dbUser);
                        db.dbHost += (db.dbHost.contains(db.principalId) || db.principalId.isEmpty()
                                ? "" : db.principalId);
                        break;
                    }

                    if (allProducts.size() == 1) {
                        CartLine single = allProducts.get(0);

                        // The stock check needs this amount plus rows of the same item already
                        // taken (item types 1 and 2 only) plus type 4 promotions already applied.
                        // For example, stock 20 with 10 taken, 4 needed and 5 promoted passes,
                        // since 19 is at most 20.
                        if (parentId == 2 && RouteSettings.getParam223() == 1 && discountCode == 1) {
                            double amountTemp = single.getQuantity() * netAmount / single.getPackSize();
                            amountTemp = CommonUtils.getRoundedValue(amountTemp, 3);

                            double vanStock = DbCommon.getVanStockByItemCode(single.getItemCode(), single.getItemType());

                            double mtSum = 0.0;
                            for (RouteRecord item : db.queryList) {
                                if (item.getSummary().equals(single.getItemCode())
                                        && (single.getItemType() == 1 || single.getItemType() == 2)
                                        && item.getSequence() == 0) {
                                    mtSum += item.getAmplitude();
                                }
                            }

                            double promTotal = 0.0;
                            for (Metrics2 item : appliedPromotions) {
                                if (item.getCityName().equals(single.getItemCode())
                                        && item.getCountValue() == 4) {
                                    promTotal += item.getMinSpeed();
                                }
                            }

                            if (vanStock >= mtSum + amountTemp + promTotal) {
                                freeGoodsPromotion(parentId, 1, single, netAmount, record);
                            } else {
                                ((Activity) rootContext).runOnUiThread(new StockShortageNotice(this, single.getItemCode()));
                            }
                            break;
                        }
                        freeGoodsPromotion(parentId, discountCode, single, netAmount, record);
                        break;
                    } else if (allProducts.size() <= 1) {
                        break;
                    }

                    CartLine lm3;
                    for (Iterator it3 = allProducts.iterator(); it3.hasNext(); ) {
                        lm3 = (CartLine) it3.next();

                        // A zero multiplier occurs when amountLimit is -1 or 0, or when the price
                        // is 0. The line is then queued in freeGoods as a draft rather than
                        // granted now.
                        double multiplier = (amountLimit == -1) ? 0.0 : (amountLimit * lm3.getUnitPrice());
                        if (multiplier == 0.0) {
                            TripDraft plan = new TripDraft();
                            plan.setSequence(discountId);
                            plan.setSubtitle(title);
                            plan.setDistance(netAmount);
                            plan.setSlot(categoryFlag);
                            plan.setCount(record.getRank());
                            plan.setDuration(lm3.getGroupCode());
                            plan.resetBalance();
                            plan.setRate(amountLimit == -1 ? 0.0 : lm3.getUnitPrice() * amountLimit);
                            plan.setCode(record.getComment());
                            plan.setNote(record.getNote());
                            plan.setTitle(record.getCodeA());
                            plan.setLevel(record.getStatus());
                            plan.setStatus(record.getLabel());

                            if (parentId == 2) {
                                for (RouteRecord item : queryList2) {
                                    if (item.getSummary().equals(lm3.getItemCode())
                                            && (lm3.getItemType() == 1 || lm3.getItemType() == 2)
                                            && item.getSequence() == 0) {
                                        break;
                                    }
                                }
                                DbCommon.getVanStockByItemCode(lm3.getItemCode(), lm3.getItemType());
                            }

                            plan.setLabel(lm3.getItemCode());
                            freeGoods.add(plan);
                        } else if (couponMode == -1) {
                            ArrayList<DiscountRule> planList = new ArrayList<>();
                            // Only the first rule matching the record's start index is used. Step
                            // type 1 derives the quantity from the rule, with the record total as
                            // the range mode.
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
                            double multiplier2;
                            if (stepType == 1) {
                                multiplier2 = calculateFreeGoodQuantity(discountCode, lm3.getUnitPrice(), planList, record.getTotal());
                            } else {
                                multiplier2 = lm3.getUnitPrice();
                            }

                            if (parentId == 2 && RouteSettings.getParam223() == 1 && discountCode == 1) {
                                double amountTemp = lm3.getQuantity() * multiplier2 / lm3.getPackSize();
                                // Flooring keeps whole units, so 12 × 1.5 / 5 = 3.6 becomes 3
                                // before the stock comparison.
                                amountTemp = Math.floor(amountTemp);
                                amountTemp = CommonUtils.getRoundedValue(amountTemp, 3);

                                double vanStock = DbCommon.getVanStockByItemCode(lm3.getItemCode(), lm3.getItemType());

                                double mtSum = 0.0;
                                for (RouteRecord item : db.queryList) {
                                    if (item.getSummary().equals(lm3.getItemCode())
                                            && (lm3.getItemType() == 1 || lm3.getItemType() == 2)
                                            && item.getSequence() == 0) {
                                        mtSum += item.getAmplitude();
                                    }
                                }

                                double promTotal = 0.0;
                                for (Metrics2 item : appliedPromotions) {
                                    if (item.getCityName().equals(lm3.getItemCode())
                                            && item.getCountValue() == 4) {
                                        promTotal += item.getMinSpeed();
                                    }
                                }

                                // A row sum of zero or below is left out of the stock need.
                                if (mtSum > 0.0) {
                                    mtSum = mtSum + amountTemp + promTotal;
                                } else {
                                    mtSum = amountTemp + promTotal;
                                }

                                if (vanStock >= mtSum) {
                                    freeGoodsPromotion(parentId, discountCode, lm3, multiplier2, record);
                                } else {
                                    ((Activity) rootContext).runOnUiThread(new LineStockShortageNotice(this, lm3.getItemCode()));
                                }
                            } else {
                                freeGoodsPromotion(parentId, discountCode, lm3, multiplier2, record);
                            }
                        }
                    }

                    // Lines were already granted directly, so no Trip is queued.
                    if (couponMode == -1) {
                        db.dbName += (db.dbName.contains(db.dbUser) ? "" : db.dbUser);
                        db.dbHost += (db.dbHost.contains(db.principalId) || db.principalId.isEmpty() ? "" : db.principalId);
                        break;
                    }

                    // Unlike planList, this loop has no break, so the last matching rule supplies
                    // the margin.
                    double rewardMargin = 0.0;
                    for (DiscountRule dcl : conditions) {
                        if (dcl.getSequenceNo() == record.getStartIndex()) {
                            rewardMargin = dcl.getLimitValue();
                        }
                    }

                    Trip duet = new Trip();
                    duet.setOrigin(record);
                    duet.setDistance(netAmount);
                    duet.setScore(rewardMargin);
                    // The copy is needed because allProducts is static and is cleared on the next
                    // call.
                    duet.setStops(new ArrayList<>(allProducts));
                    duet.setTitle(record.getNote());
                    duet.setCapacity(amountLimit);
                    duet.setIndex(parentId);
                    duet.setCount(discountCode);
                    duet.setWeight(value);
                    assignments.add(duet);
                    break;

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

                    // A positive parameter value adjusts the total through applyRate; a zero total
                    // adds no detail.
                    if (RouteSettings.getParam314() > 0) {
                        int offset = RouteSettings.getParam314();
                        total = ViewInflater.applyRate(offset, total, 100.0, total);
                    }

                    if (total != 0.0) {
                        // These details are keyed by discountCode with no item, since the amount
                        // applies to the whole order.
                        insertPromoDetail(discountCode, 0, "", 0.0, total, 0, 0.0, 0.0, record, 0);
                    }
                    break;

                case 6:
                    // Case 6 records the value as given, with no budget check.
                    insertPromoDetail(discountCode, 0, "", 0.0, value, 0, 0.0, 0.0, record, 0);
                    break;

                case 7:
                    boolean allT = true;
                    CartLine slm = null;
                    double hN = 0.0;

                    for (Iterator it = allProducts.iterator(); it.hasNext(); ) {
                        slm = (CartLine) it.next();

                        boolean noValue = value == 0.0;
                        if (hN != 0.0) {
                            allT = false;
                        }
                        if (allT && noValue) {
                            break;
                        }

                        // Value is turned into row units with the group's unit factor. Whatever is
                        // not placed is converted back and carried to the next line, and once all
                        // of it is placed the next line ends the loop.
                        double unitFactor = DatabaseQuery.getUnitFactor(slm.getGroupCode(), discountCode);
                        hN = value * unitFactor;

                        filtered.clear();

                        for (RouteRecord item : db.queryList) {
                            if (item.getSummary().equals(slm.getItemCode()) && item.getSequence() == 0) {
                                filtered.add(item);
                            }
                        }

                        for (RouteRecord item : filtered) {
                            int level = Integer.valueOf(item.getCategory());

                            if (hN == 0.0) {
                                break;
                            }

                            if (isExcluded(item)) {
                                continue;
                            }

                            // A row with room for the rest takes hN / heading and ends the
                            // placement. Otherwise it takes distance minus width. For example, hN
                            // 60 against heading 6, distance 8 and width 2 places 6 and leaves 60
                            // - 36 = 24.
                            if (item.getHeading() * item.getDistance() - item.getWidth() >= hN) {
                                double iOrD = hN / item.getHeading();
                                item.setWidth(item.getWidth() + iOrD);

                                insertPromoDetail(level, item.getPageNumber(), item.getSummary(), item.getHeading(), iOrD, 0, 0.0, item.getBearing(), record, slm.getItemType());
                                hN = 0.0;
                                value = 0.0;
                            } else {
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

                        if (hN > 0.0) {
                            value = hN / unitFactor;
                        }

                        allT = true;
                    }

                    // Value left after every line means the cart could not absorb the quantity,
                    // and the notice names the last line's item.
                    if (value > 0.0 && slm != null) {
                        ((Activity) rootContext).runOnUiThread(new QuantityShortfallNotice(this, slm.getItemCode()));
                    }
                    break;

                case 9:
                    // Case 9 only raises the pivot on rows of the line's group for an eligible
                    // customer and records no detail.
                    if (DatabaseQuery.isCustomerEligible(CustomerRepository.getCustomerId())) {
                        for (CartLine line : allProducts) {
                            filtered.clear();

                            for (RouteRecord item : db.queryList) {
                                if (item.getPageNumber() == line.getGroupCode() && item.getSequence() == 0) {
                                    filtered.add(item);
                                }
                            }

                            for (RouteRecord item : filtered) {
                                item.setPivot(item.getPivot() + value);
                            }
                        }
                    }
                    break;

                case 11:
                    double netTotal2 = 0.0;
                    accLevel2 = 0.0;
                    CartLine line2;
                    Iterator arA2 = allProducts.iterator();
                    while (arA2.hasNext()) {
                        line2 = (CartLine) arA2.next();
                        filtered.clear();

                        // Case 11 reads the instance list queryList2. The score is only set when a
                        // quantity is applied; otherwise the previous score stands.
                        for (RouteRecord item : queryList2) {
                            if (item.getSummary().equals(line2.getItemCode()) && item.getSequence() == 0) {
                                if (appliedQuantity > 0) {
                                    double rdk;
                                    if (line2.getPricingType() == 1) {
                                        rdk = line2.getUnitPrice();
                                    } else {
                                        rdk = line2.getUnitPrice() * line2.getQuantity() / line2.getPackSize();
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

                        for (RouteRecord item : filtered) {
                            if (isExcluded(item)) {
                                continue;
                            }

                            int level = Integer.valueOf(item.getCategory());

                            double specialRate = DbCommon.getMrp(Integer.valueOf(item.getPageNumber()));
                            if ((rewardMode == 0) | (rewardMode == 1)) {
                                // This is the price left after the percentage, so value 20 on a
                                // price of 50 gives 40. rewardMode 2 also takes off the discount
                                // already placed.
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
                            double netTotal22 = checkForQuotaBudget(record, parentId, 1, iOrD, accLevel2, "", 0, 0);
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
                                    RouteVisitRepository.getInstance();
                                    new ArrayList<>();
                                    iOrD = TaxCalculator.getDisplayTax(iOrD, item.getIndex(), item.getExtra(), item.getPageNumber(), 0.0, true);
                                } else {
                                    double taxVal = item.getShift() / 100.0;
                                    iOrD = iOrD / (1.0 + taxVal);
                                }
                            }

                            // The recorded discount is distance minus the computed price. Extent
                            // adds shift percent on top, so 10 with shift 5 gives 10.5.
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
                            insertPromoDetail(level, item.getPageNumber(), item.getSummary(), item.getHeading(), iOrD2, 0, 0.0, tax, record, line2.getItemType());
                        }
                    }
                    break;

                default:
                    break;
            }

            // Priced lines of the follow-up category are applied before zero-priced ones, and that
            // order is kept on purpose. categoryFlag is reused for the category.
            if (distributionLimit == 1) {
                categoryFlag = record.getCount();
                itemsByCategory.clear();
                for (CartLine line : cartItems) {
                    if (line.getCategoryId() == categoryFlag && line.getUnitPrice() > 0.0) {
                        itemsByCategory.add(line);
                    }
                }
                for (CartLine line : itemsByCategory) {
                    applyLine(line);
                }

                itemsByCategory.clear();

                for (CartLine line : cartItems) {
                    if (line.getCategoryId() == categoryFlag && line.getUnitPrice() == 0.0) {
                        itemsByCategory.add(line);
                    }
                }

                if (itemsByCategory.size() > 0) {
                    for (CartLine line : itemsByCategory) {
                        applyLine(line);
                    }
                }
            }

            // The list is cleared so that the next call starts empty.
            itemsByCategory.clear();
        } catch (Exception ex) {
            AppLogger.logError("assignPromotion", ex, PromotionCalculation.class.getSimpleName());
        }
    }

    /**
     * Free quantity is the number of whole limit steps in the summed rows, times minQty. Range
     * mode 1 sums amplitude, mode 2 sums radius, and any other mode gives 0.
     */
    public final double calculateFreeGoodQuantity(int qtyMode, double minQty, ArrayList<DiscountRule> ruleList, int rangeMode) {
        ArrayList<CartLine> cartItems = this.cartItems;
        double freeQuantity = 0.0;

        SyncState db = this.db;
        try {
            if (cartItems == null || cartItems.size() <= 0) {
                double totalZO = 0.0;
                for (RouteRecord item : db.queryList) {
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
                    limit = ruleList.get(0).limitValue;
                }

                if (limit != 0.0) {
                    // The cast truncates, so 25 against a limit of 10 with minQty 2 gives 2 × 2 =
                    // 4. A zero limit or no rule gives 0.
                    freeQuantity = (int) (totalZO / limit) * minQty;
                }
            } else {
                for (CartLine line : cartItems) {
                    ArrayList lamd = new ArrayList<>();
                    lamd.add(line.stockKey);

                    for (RouteRecord item : db.queryList) {
                        if (lamd.contains(item.summary) && item.heading > 0.0) {
                            int opr = item.sequence;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A failure is logged, and the quantity found so far, normally 0, is returned.
            AppLogger.logException("calculateFreeGoodQuantity", ex, PromotionCalculation.class.getSimpleName(), true);
        }

        return freeQuantity;
    }

    /**
     * Scores are merged into lineItems only for parent mode 2; any other mode does nothing. Each
     * score is multiplied by the given factor.
     */
    public final void accumulateLineItems(double score, int parentMode, ArrayList list) {
        int index;

        if (parentMode == 2) {
            // The unchecked cast throws ClassCastException if the list holds anything other than
            // KeyedValue.
            for (KeyedValue item : (ArrayList<KeyedValue>) list) {
                // The lookup uses a KeyedValue built from the id alone. It finds an existing entry
                // only if KeyedValue equality compares ids; otherwise a new entry is added.
                index = lineItems.indexOf(new KeyedValue(item.id));
                KeyedValue ai2;

                if (index != -1) {
                    ai2 = lineItems.get(index);
                    // An existing score of 5 with an item score of 2 and a factor of 3 becomes 11.
                    ai2.score = item.score * score + ai2.score;
                } else {
                    ai2 = new KeyedValue(item.id, item.label, item.score * score);
                    lineItems.add(ai2);
                }
            }
        }
    }

}
