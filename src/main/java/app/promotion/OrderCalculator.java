/*
 * Computes the money side of the order held in the shared SyncState lines: line totals, header
 * promotions turned into money and spread onto lines, a coupon share, tax, a rounded balance and
 * display strings. It also reloads stored orders from database cursors. Results live mostly in
 * static fields, so all instances share and overwrite the same totals. setHeaderProperties runs
 * the main sequence: computeCartTotals rebuilds the bases, then computeConditionDiscount handles
 * condition types '', ONI, DT and later LP through distributeHeaderPromoToItems.
 * removeHeaderPromoAtLineLevel moves line details into appliedPromotions, then coupon,
 * calculateTaxAmount and applyRoundOff follow, with loadShoppingCart preparing before and
 * updateCartDisplayValues formatting after.
 */
package app.promotion;

import android.content.Context;
import android.database.Cursor;

import app.visit.RouteVisitRepository;
import app.features.DatabaseQuery;
import app.logging.AppLogger;
import app.model2.AppliedTax;
import app.model2.AppliedPromotion;
import app.model2.TransactionItem;
import app.model2.PromotionRecord;
import app.order.OrderCounter;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import app.settings.UnitMeasureUtils;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;
import app.view.ViewInflater;

import com.evdenor.xnappsalesng.activities.PromotionSelectionActivityV1;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Per instance it holds only the context, the promotion store, the session, a display-tax helper,
 * documentNumber, storeCode and conditionDiscountApplied; every other field is static and keeps
 * its value across instances until a reset method clears it.
 */
public final class OrderCalculator
{

    /**
     * Sale lines (category 1, quantity above zero) that header promotions are spread over;
     * computeCartTotals clears and refills it, and setHeaderProperties adds missing category-1
     * lines before the LP pass.
     */
    public static final ArrayList<TransactionItem> promotionLines = new ArrayList<>();
    public static final ArrayList<AppliedTax> appliedPromos = new ArrayList<>();
    /**
     * Per-line promotion details made by addPromoDetail while spreading;
     * removeHeaderPromoAtLineLevel moves them into PromotionCalculation.appliedPromotions and
     * empties this list.
     */
    public static final ArrayList<AppliedPromotion> newPromotionDetails = new ArrayList<>();
    /**
     * Sum of the margin values of the lines counted by computeCartTotals, set at its end.
     */
    public static double totalLineDiscount;
    public static int pendingFlag;
    public static double totalOrderQty;
    /**
     * Net value of the cart: the sum of non-free line totals in updateCartDisplayValues and
     * loadOrderSummaryDetails, or the header balance in loadOrderTotals.
     */
    public static double cartNetValue;
    public static double grossAmount;
    /**
     * Total of the lines' discount amounts (width times quantity, or its display-tax form), set by
     * the loaders and by updateCartDisplayValues.
     */
    public static double totalPromotionValue;
    /**
     * Sum of rotation times quantity over all lines, filled only when AppConfig.trackWeight is 1.
     */
    public static double totalExtendedAmount;
    /**
     * Total excise (area times quantity) of the non-free lines, set by the loaders and by
     * updateCartDisplayValues.
     */
    public static double totalLineAmount;
    /**
     * Set from OrderCounter by loadShoppingCart or from the header row by loadOrderTotals.
     */
    public int documentNumber;
    public String storeCode;
    public static String scheduledDeliveryDate;
    public static String couponCode;
    public static double couponDiscount;
    /**
     * Sum of the lines' pitch values; computeCartTotals adds pitch for every line, whatever its
     * quantity or category.
     */
    public static double totalDefaultUomQty;
    public static int promoStatus;
    /**
     * Header tax from app.sales.TaxCalculator.calculateTax on the taxable amount, or the tax
     * column of a loaded header.
     */
    public static double totalTaxAmount;
    /** The item taxes of the lines (calculateAllTaxes), which headerDiscountBase includes. */
    public static double itemTaxAmount;
    /**
     * Amount due: the net balance, rounded by applyRoundOff, or the balance column of a loaded
     * header.
     */
    public static double balanceDueAmount;
    /**
     * Running header discount: setHeaderProperties zeroes it and adds what each
     * computeConditionDiscount call returns, and removeHeaderPromoAtLineLevel takes out the part
     * moved into line widths.
     */
    public static double headerDiscountAmount;
    /**
     * In price mode 1 it is the header discount passed through calculatePercentage with a line's
     * tax rate; loadOrderTotals sets it from the header discount column.
     */
    public static double orderDiscountAmount;
    /**
     * Sales base: the sum of category-1 line totals from computeCartTotals, to which
     * calculateTaxAmount adds the item tax.
     */
    public static double headerDiscountBase;
    /**
     * Base from category-2 lines, or from any line outside categories 1 and 3 when
     * AppConfig.promoCalcMode is 3; it is subtracted from the balance.
     */
    public static double secondaryDiscountBase;
    /**
     * Base from category-3 lines, which computeCartTotals counts as free goods; subtracted from
     * the balance like the secondary base.
     */
    public static double thirdDiscountBase;
    /**
     * Header discount times AppConfig.discountPercent, set in calculateTaxAmount and taken off the
     * balance in applyRoundOff.
     */
    public static double percentDiscountAmount;
    /**
     * Static, so the latest load or cart set overwrites it for all instances.
     */
    public static Date transactionDate;
    public static int sequenceNumber = 0;
    public static String storedRefValue;
    public static String storedRefName;
    public static String storedRefCode;
    public static int pricingMode = 1;
    public static int promoFlag;
    public static double pendingAmount;
    public static int netItemCount;
    /**
     * Share of the condition discounts that comes from the RouteSettings.param314 mark-up; it
     * grows across the computeConditionDiscount calls of one setHeaderProperties run, which zeroes
     * it first, and lowers the couponAmount base of later calls.
     */
    public double conditionDiscountApplied = 0.0;
    public final Context context;
    /**
     * Promotion engine of this instance; clearPreviousPromotion empties its lists and
     * computeConditionDiscount uses its quota check.
     */
    public final PromotionCalculation promotionStore;
    /**
     * Session singleton whose orderLines list the line-level methods walk and change.
     */
    public final SyncState orderSession;
    public final TaxCalculator displayTaxCalculator;


    /**
     * Builds a new PromotionCalculation and TaxCalculator for this instance, while the order lines
     * are reached through the SyncState singleton and so are shared.
     */
    public OrderCalculator(Context context)
    {
        this.context = context;
        this.orderSession = SyncState.getInstance();
        this.promotionStore = new PromotionCalculation(context);
        this.displayTaxCalculator = new TaxCalculator();
    }


    /**
     * Sets lineTotal to (distance + perimeter - width + area) times height. Example: distance 10,
     * perimeter 2, width 3, area 1 and height 4 give 10 × 4 = 40; with width 15 the sum is -2 and
     * the result -8 becomes 0. height must be set first; updateLineQuantities and
     * setHeaderProperties choose it.
     */
    public static void calculateLineTotal(TransactionItem routeItem)
    {
        double lineAmount = routeItem.distance + routeItem.perimeter - routeItem.width + routeItem.area;
        double computedLineTotal = lineAmount * routeItem.height;
        if (computedLineTotal < 0.0) {
            computedLineTotal = 0.0;
        }
        routeItem.lineTotal = computedLineTotal;
    }


    /**
     * Works out totalTaxAmount after adding the item tax to one of the bases, so it must follow
     * computeCartTotals, which rebuilds the bases; a second call without that rebuild adds the
     * item tax again. Nothing happens unless RouteSettings.param220 is not 0 and the customer is
     * taxable.
     */
    public static void calculateTaxAmount(boolean isSecondaryDiscountPass)
    {
        if (RouteSettings.param220 != 0 && CustomerRepository.isTaxable == 1) {
            // Example: a header discount of 40 with discountPercent 5 gives 2.0; with a percent of
            // 0 the field keeps its previous value.
            if (AppConfig.discountPercent > 0.0f) {
                percentDiscountAmount =
                        (headerDiscountAmount * AppConfig.discountPercent) / 100.0;
            }

            // The item tax total comes from a fresh TaxCalculator of this package;
            // app.sales.TaxCalculator is used later for the header tax.
            TaxCalculator taxCalculator = new TaxCalculator();
            double taxableAmount;
            // With param220 2 the item tax always joins the sales base; otherwise a secondary pass
            // puts it into the secondary base instead.
            if (RouteSettings.param220 == 2) {
                taxableAmount = taxCalculator.calculateAllTaxes();
                // Rounded to 2 decimals only in rounding mode 4 and when the order currency is the
                // base currency.
                if (AppConfig.roundingMode == 4
                        && AppConfig.currencyCode.equals(AppConstants.baseCurrency)) {
                    taxableAmount = CommonUtils.roundDecimal(taxableAmount, 2);
                }
                headerDiscountBase += taxableAmount;
            } else {
                taxableAmount = taxCalculator.calculateAllTaxes();
                if (AppConfig.roundingMode == 4
                        && AppConfig.currencyCode.equals(AppConstants.baseCurrency)) {
                    taxableAmount = CommonUtils.roundDecimal(taxableAmount, 2);
                }
                if (isSecondaryDiscountPass) {
                    secondaryDiscountBase += taxableAmount;
                } else {
                    headerDiscountBase += taxableAmount;
                }
            }

            // Kept whichever base received it; setHeaderProperties and resetTotals zero it.
            itemTaxAmount = taxableAmount;
            double taxable;
            // Example with a base of 105 after tax, secondary 10, third 5, header discount 20 and
            // coupon 3: param220 1 gives 105 - 35 - 3 = 67, while param220 2 ignores the secondary
            // and third bases and gives 105 - 20 - 3 = 82.
            if (RouteSettings.param220 == 2) {
                taxable = (0.0 + headerDiscountBase) - headerDiscountAmount;
            } else {
                taxable = (0.0 + headerDiscountBase)
                        - (secondaryDiscountBase + thirdDiscountBase + headerDiscountAmount);
            }
            taxable -= couponDiscount;
            app.sales.TaxCalculator taxCalc = new app.sales.TaxCalculator();
            totalTaxAmount = taxCalc.calculateTax(taxable);
        }
    }

    /**
     * Sets balanceDueAmount to the net of the bases, discount and tax, then rounds it to
     * AppConfig.roundingUnit in the direction set by AppConfig.roundOffMode. setHeaderProperties
     * calls it after the tax so it sees the final discount and tax.
     */
    public static void applyRoundOff()
    {
        // Sales base minus secondary and third bases minus header discount plus tax, e.g. 105 - 10
        // - 5 - 20 + 6.7 = 76.7.
        double balance = ((((0.0 + headerDiscountBase) - secondaryDiscountBase)
                - thirdDiscountBase) - headerDiscountAmount) + totalTaxAmount;
        // percentDiscountAmount comes off only under the same tax gates under which
        // calculateTaxAmount computes it.
        if (RouteSettings.param220 != 0 && CustomerRepository.isTaxable == 1
                && AppConfig.discountPercent > 0.0f
                && percentDiscountAmount != 0.0) {
            balance -= percentDiscountAmount;
        }
        // The unrounded balance is stored first, so it stays when rounding is skipped or the outer
        // catch is reached.
        balanceDueAmount = balance;
        try {
            // Route types 6 and 12 skip rounding unless the session's emptyText is non-empty; all
            // other route types go through it.
            if (!SyncState.getInstance().emptyText.isEmpty()
                    || (RouteRepository.routeType != 6
                    && RouteRepository.routeType != 12)) {
                double roundedBalance = 0.0;
                // Rounded to SessionLoader.amountDecimals before the fraction is taken.
                double rounded = CommonUtils.roundDecimal(balance,
                        SessionLoader.amountDecimals);
                // split comes from subtractDoubles of the rounded value and its int cast, which
                // truncates toward zero (12 for 12.37).
                double split = CommonUtils.subtractDoubles(rounded, (int) rounded);
                double unit = AppConfig.roundingUnit;
                // No unit adjustment when split is not above zero or already equals the unit; the
                // balance is then just the value rounded to amountDecimals.
                if (split > 0.0 && split != unit) {
                    double remainder = 0.0;
                    // A unit of zero or less leaves remainder 0, which also keeps
                    // BigDecimal.remainder from dividing by zero.
                    if (unit > 0.0) {
                        try {
                            remainder = BigDecimal.valueOf(split)
                                    .remainder(BigDecimal.valueOf(unit)).doubleValue();
                        } catch (Exception ex) {
                            AppLogger.logException("modTwoDoubleValues", ex,
                                    CommonUtils.appContext.getClass()
                                            .getSimpleName(), true);
                            remainder = 0.0;
                        }
                    }
                    double adjust;
                    // Mode 2 lowers by the remainder, mode 3 chooses by half the unit, and any
                    // unknown mode leaves the value. For split 0.37 and unit 0.05 the remainder is
                    // 0.02: mode 2 adds -0.02, and mode 3, with half 0.025, also goes down, so
                    // 12.37 becomes 12.35. Mode 1 adds subtractDoubles(unit, remainder) when the
                    // remainder is not 0.
                    switch (AppConfig.roundOffMode) {
                        case 1:
                            adjust = remainder == 0.0 ? 0.0 : CommonUtils.subtractDoubles(unit, remainder);
                            break;
                        case 2:
                            adjust = remainder * -1.0;
                            break;
                        case 3:
                            double half = 0.0;
                            try {
                                half = BigDecimal.valueOf(unit)
                                        .divide(BigDecimal.valueOf(2.0)).doubleValue();
                            } catch (Exception ex) {
                                AppLogger.logException("divideTwoDoubleValues", ex,
                                        CommonUtils.appContext.getClass()
                                                .getSimpleName(), true);
                                half = 0.0;
                            }
                            // A remainder equal to half the unit takes the upper branch: with unit
                            // 0.05 and remainder 0.025, adjust is subtractDoubles(0.05, 0.025).
                            if (half > remainder) {
                                adjust = remainder * -1.0;
                            } else {
                                adjust = CommonUtils.subtractDoubles(unit, remainder);
                            }
                            break;
                        default:
                            adjust = 0.0;
                            break;
                    }
                    try {
                        roundedBalance = BigDecimal.valueOf(rounded)
                                .add(BigDecimal.valueOf(adjust)).doubleValue();
                    } catch (Exception ex) {
                        AppLogger.logException("subtractTwoDoubleValues", ex,
                                CommonUtils.appContext.getClass()
                                        .getSimpleName(), true);
                    }
                } else {
                    roundedBalance = rounded;
                }
                // The rounded value replaces the stored balance only on this path.
                balanceDueAmount = roundedBalance;
            }
        } catch (Exception ex) {
            AppLogger.logException("setRoundOffValue", ex,
                    OrderCalculator.class.getSimpleName(), true);
        }
    }


    /**
     * Zeroes the header totals and empties appliedPromos and
     * PromotionCalculation.appliedPromotions. couponDiscount, couponCode, totalPromotionValue and
     * totalLineAmount are not touched here; setHeaderProperties resets the coupon fields and the
     * loaders reset the other two.
     */
    public static void resetTotals()
    {
        totalOrderQty = 0.0;
        grossAmount = 0.0;
        headerDiscountBase = 0.0;
        secondaryDiscountBase = 0.0;
        thirdDiscountBase = 0.0;
        headerDiscountAmount = 0.0;
        orderDiscountAmount = 0.0;
        totalTaxAmount = 0.0;
        itemTaxAmount = 0.0;
        balanceDueAmount = 0.0;
        percentDiscountAmount = 0.0;
        cartNetValue = 0.0;
        totalExtendedAmount = 0.0;
        scheduledDeliveryDate = "";
        appliedPromos.clear();
        PromotionCalculation.appliedPromotions.clear();
        totalLineDiscount = 0.0;
        totalDefaultUomQty = 0.0;
    }

    /**
     * Spreads the money of one header promotion over the given lines and, in header mode 2, writes
     * each share into the line's width and records a per-line detail. headerToLineMode picks the
     * rule: 2 uses up the budget line by line, 1 splits by quantity, 0 by value, and any other
     * mode gives zero shares. An exception is logged and leaves the lines changed so far.
     */
    public static void distributeHeaderPromoToItems (ArrayList mListLines,
                                                     AppliedPromotion newOrderPromotion,
                                                     int headerDiscountMode,
                                                     int inclusiveOfTax, boolean isSecondaryDiscountPass)
    {
        try {
            // Only promotions of type 5 or 6 with a positive amount are spread, and header mode 0
            // turns spreading off. Type 6 arrives here after computeConditionDiscount has replaced
            // its percentage with money.
            if ((newOrderPromotion.promotionTypeCode == 5 || newOrderPromotion.promotionTypeCode == 6) && newOrderPromotion.promotionAmount > 0.0
                    && headerDiscountMode != 0) {
                ArrayList nVectorOrderDetailsList = new ArrayList();
                double qtyBasedAmount = 0.0;
                double qtyBaseTotal = 0.0;

                // The plan's item codes limit which lines share; an empty result or a null cursor
                // lets every line of the list share.
                Cursor promoItems = DatabaseQuery.getPromoItems(newOrderPromotion.promotionPlanNumber);
                ArrayList itemCode = new ArrayList();
                if (promoItems != null && promoItems.moveToFirst()) {
                    do {
                        itemCode.add(promoItems.getString(promoItems.getColumnIndexOrThrow("ItemCode")));
                    } while (promoItems.moveToNext());
                }
                if (promoItems != null) promoItems.close();

                for (Object o : mListLines) {
                    TransactionItem orderDetailItem = (TransactionItem) o;
                    double nBaseAmount;
                    // Only lines with sequence 0 share; sequence-1 lines are skipped.
                    if (orderDetailItem.sequence == 0) {
                        nBaseAmount = orderDetailItem.distance;
                        // When the inclusiveOfTax argument is 1 the unit base is the price less
                        // the line's existing width; computeConditionDiscount passes
                        // AppConfig.lineDiscountMode here.
                        if (inclusiveOfTax == 1) {
                            nBaseAmount -= orderDetailItem.width;
                        }
                        // The item-tax form of the base is used only when AppConfig.taxOnDiscount
                        // is 1, on a pass that is not secondary, and not for type 6; the second
                        // loop repeats this test.
                        if (AppConfig.taxOnDiscount == 1 && !isSecondaryDiscountPass
                                && newOrderPromotion.promotionTypeCode != 6) {
                            nBaseAmount =
                                    TaxCalculator.getInstance().calculateItemTax(orderDetailItem,
                                            nBaseAmount);
                        }
                        // qtyBasedAmount sums base times quantity and qtyBaseTotal the quantities
                        // of the chosen lines, for the ratios of modes 0 and 1.
                        if (itemCode.size() > 0) {
                            if (itemCode.contains(orderDetailItem.summary)) {
                                qtyBasedAmount += nBaseAmount * orderDetailItem.heading;
                                qtyBaseTotal += orderDetailItem.heading;
                                nVectorOrderDetailsList.add(orderDetailItem);
                            }
                        } else {
                            nVectorOrderDetailsList.add(orderDetailItem);
                            qtyBasedAmount += nBaseAmount * orderDetailItem.heading;
                            qtyBaseTotal += orderDetailItem.heading;
                        }
                    }
                }

                // Only the copied list is sorted, by shift highest first, so the caller's list
                // keeps its order.
                if (newOrderPromotion.headerToLineMode == 2) {
                    Collections.sort(nVectorOrderDetailsList, new ValueDescComparator());
                }

                // remaining is set on the promotion before spreading, and addPromoDetail copies it
                // into each detail; only mode 2 lowers the local budget.
                double remainingAmount = newOrderPromotion.promotionAmount;
                newOrderPromotion.remaining = remainingAmount;
                for (Object o : nVectorOrderDetailsList) {
                    TransactionItem orderDetailItem = (TransactionItem) o;
                    // The base is computed exactly as in the first loop, so the mode-0 value
                    // shares add up to the whole amount.
                    double itemAmount =
                            orderDetailItem.distance;
                    if (inclusiveOfTax == 1) {
                        itemAmount -= orderDetailItem.width;
                    }
                    if (AppConfig.taxOnDiscount == 1 && !isSecondaryDiscountPass
                            && newOrderPromotion.promotionTypeCode != 6) {
                        itemAmount =
                                TaxCalculator.getInstance().calculateItemTax(orderDetailItem,
                                        itemAmount);
                    }

                    // Example without the tax path: budget 50, line A with quantity 2 and base 10,
                    // then line B with quantity 5 and base 8. A needs 20, the budget drops to 30
                    // and A gets 10 per unit; B needs 40, more than is left, so it gets 30 / 5 = 6
                    // per unit and the budget becomes 0, leaving 0 for every later line.
                    if (newOrderPromotion.headerToLineMode == 2) {
                        // value based: the budget is used up line by line in sorted order
                        double itemDiscount;
                        if (AppConfig.taxOnDiscount == 1 && !isSecondaryDiscountPass
                                && newOrderPromotion.promotionTypeCode != 6) {
                            double itemQtyAmount = orderDetailItem.heading * itemAmount;
                            if (remainingAmount >= itemQtyAmount) {
                                remainingAmount -= itemQtyAmount;
                                if (orderDetailItem.enabled) {
                                    SyncState.getInstance();
                                    new ArrayList<>();
                                    RouteVisitRepository.instance();
                                    new ArrayList<>();
                                    itemDiscount = TaxCalculator.getDisplayTax(itemQtyAmount,
                                            orderDetailItem.index, orderDetailItem.extra,
                                            orderDetailItem.pageNumber, 0.0, true) / orderDetailItem.heading;
                                } else {
                                    // Lines whose enabled flag is false take tax out by dividing
                                    // by 1 + shift/100, so 23 with shift 15 becomes 20; enabled
                                    // lines use getDisplayTax instead.
                                    itemDiscount = itemQtyAmount / (orderDetailItem.shift / 100.0 + 1.0)
                                            / orderDetailItem.heading;
                                }
                            } else {
                                if (orderDetailItem.enabled) {
                                    SyncState.getInstance();
                                    new ArrayList<>();
                                    RouteVisitRepository.instance();
                                    new ArrayList<>();
                                    itemDiscount = TaxCalculator.getDisplayTax(remainingAmount,
                                            orderDetailItem.index, orderDetailItem.extra,
                                            orderDetailItem.pageNumber, 0.0, true) / orderDetailItem.heading;
                                } else {
                                    // The leftover budget itself is reduced before being split per
                                    // unit, and it is zeroed right after.
                                    remainingAmount /= orderDetailItem.shift / 100.0 + 1.0;
                                    itemDiscount = remainingAmount / orderDetailItem.heading;
                                }
                                remainingAmount = 0.0;
                            }
                        } else {
                            double itemQtyAmount = itemAmount * orderDetailItem.heading;
                            if (remainingAmount >= itemQtyAmount) {
                                remainingAmount -= itemQtyAmount;
                                itemDiscount = itemQtyAmount / orderDetailItem.heading;
                            } else {
                                itemDiscount = remainingAmount / orderDetailItem.heading;
                                remainingAmount = 0.0;
                            }
                        }
                        // Only header mode 2 with a positive share changes the line: the share
                        // joins width, rounded to 5 decimals, and the line total is recomputed.
                        // Otherwise the share is parked in offsetZ, which updateCartDisplayValues
                        // adds to the shown discount in header mode 1.
                        if (headerDiscountMode == 2 && itemDiscount > 0.0) {
                            orderDetailItem.width += itemDiscount;
                            orderDetailItem.width =
                                    CommonUtils.roundDecimal(orderDetailItem.width, 5);
                            // extent is rebuilt from the new width, through shift when enabled is
                            // false and through getDisplayTax otherwise.
                            if (!orderDetailItem.enabled) {
                                orderDetailItem.extent = ViewInflater.calculatePercentage(orderDetailItem.shift,
                                        orderDetailItem.width, 100.0,
                                        orderDetailItem.width);
                            } else {
                                SyncState.getInstance();
                                new ArrayList<>();
                                RouteVisitRepository.instance();
                                new ArrayList<>();
                                orderDetailItem.extent = TaxCalculator.getDisplayTax(orderDetailItem.width,
                                        orderDetailItem.index, orderDetailItem.extra,
                                        orderDetailItem.pageNumber, 0.0, false);
                            }
                            // Flag 1 marks the header promotion as spread, so
                            // removeHeaderPromoAtLineLevel later takes it out of appliedPromotions
                            // and out of headerDiscountAmount.
                            newOrderPromotion.processedFlag = 1;
                            calculateLineTotal(orderDetailItem);
                            addPromoDetail(orderDetailItem, newOrderPromotion, itemDiscount);
                        } else {
                            orderDetailItem.offsetZ += itemDiscount;
                        }
                        continue;
                    }

                    // Mode 1 example: 30 over quantities 2 and 4 gives ratios 2/6 and 4/6, so 10 /
                    // 2 = 5 and 20 / 4 = 5 per unit. Mode 0 example: line values 20 and 40 give
                    // ratios 1/3 and 2/3. Both shares come from the full amount, since this branch
                    // never lowers remainingAmount.
                    double qtyBasedRatio = 0.0;
                    if (newOrderPromotion.headerToLineMode == 1) {
                        qtyBasedRatio = orderDetailItem.heading / qtyBaseTotal;
                    } else {
                        if (newOrderPromotion.headerToLineMode == 0) {
                            qtyBasedRatio =
                                    orderDetailItem.heading * itemAmount
                                            / qtyBasedAmount;
                        }
                    }

                    // With the tax path the whole amount is first taken net of tax, in the same
                    // way mode 2 treats each line.
                    double netAmount;
                    if (AppConfig.taxOnDiscount == 1 && !isSecondaryDiscountPass
                            && newOrderPromotion.promotionTypeCode != 6) {
                        if (!orderDetailItem.enabled) {
                            netAmount = remainingAmount
                                    / (orderDetailItem.shift / 100.0 + 1.0);
                        } else {
                            SyncState.getInstance();
                            new ArrayList<>();
                            RouteVisitRepository.instance();
                            new ArrayList<>();
                            netAmount =
                                    TaxCalculator.getDisplayTax(
                                            remainingAmount,
                                            orderDetailItem.index, orderDetailItem.extra,
                                            orderDetailItem.pageNumber, 0.0, true);
                        }
                    } else {
                        netAmount = remainingAmount;
                    }
                    double itemDiscount = netAmount * qtyBasedRatio / orderDetailItem.heading;
                    orderDetailItem.variant = String.valueOf(newOrderPromotion.promotionTypeCode);
                    // variant records the promotion type, and pressure the share as a percent of
                    // the unit price: 5 off a price of 20 gives 25.
                    orderDetailItem.pressure = itemDiscount / orderDetailItem.distance * 100.0;
                    if (headerDiscountMode == 2 && itemDiscount > 0.0) {
                        orderDetailItem.width += itemDiscount;
                        orderDetailItem.width =
                                CommonUtils.roundDecimal(orderDetailItem.width, 5);
                        if (!orderDetailItem.enabled) {
                            orderDetailItem.extent = ViewInflater.calculatePercentage(orderDetailItem.shift, orderDetailItem.width, 100.0, orderDetailItem.width);
                        } else {
                            SyncState.getInstance();
                            new ArrayList<>();
                            RouteVisitRepository.instance();
                            new ArrayList<>();
                            orderDetailItem.extent = TaxCalculator.getDisplayTax(orderDetailItem.width, orderDetailItem.index, orderDetailItem.extra, orderDetailItem.pageNumber, 0.0, false);
                        }
                        newOrderPromotion.processedFlag = 1;
                        calculateLineTotal(orderDetailItem);
                        addPromoDetail(orderDetailItem, newOrderPromotion, itemDiscount);
                    } else {
                        orderDetailItem.offsetZ += itemDiscount;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("distributeHeaderPromosToItemLevel", ex,
                    OrderCalculator.class.getSimpleName(), true);
        }
    }

    /**
     * Builds a per-line copy of a header promotion with amount as the per-unit share and the
     * line's quantity, its description suffixed with ' - ' and the line's format, and queues it in
     * newPromotionDetails for removeHeaderPromoAtLineLevel to move.
     */
    public static void addPromoDetail(TransactionItem vecItem, AppliedPromotion newOrderPromotion, double amount)
    {
        AppliedPromotion orderPromotionItem = new AppliedPromotion();
        orderPromotionItem.promotionIndicator = newOrderPromotion.promotionIndicator;
        orderPromotionItem.itemNumber = vecItem.pageNumber;
        orderPromotionItem.itemCode = vecItem.summary;
        orderPromotionItem.promotionTypeCode = newOrderPromotion.promotionTypeCode;
        orderPromotionItem.promotionAmount = amount;
        orderPromotionItem.promotionQuantity = vecItem.heading;
        orderPromotionItem.promotionPlanNumber = newOrderPromotion.promotionPlanNumber;
        orderPromotionItem.transactionType = newOrderPromotion.transactionType;
        orderPromotionItem.promoChangeIndicator = 0;
        orderPromotionItem.promotionQuotaCode = newOrderPromotion.promotionQuotaCode;
        orderPromotionItem.conditionType = newOrderPromotion.conditionType;
        orderPromotionItem.promotionCode = newOrderPromotion.promotionCode;
        orderPromotionItem.promotionDescription = newOrderPromotion.promotionDescription + " - " + vecItem.format;
        orderPromotionItem.actualPromoQuantity = vecItem.heading;
        orderPromotionItem.displayType = newOrderPromotion.displayType;
        orderPromotionItem.originalValue = vecItem.bearing;
        orderPromotionItem.amountBasis = newOrderPromotion.amountBasis;
        orderPromotionItem.itemTypeCode = vecItem.rank;
        orderPromotionItem.headerToLineMode = newOrderPromotion.headerToLineMode;
        // Flag 2 marks it as a line detail, so removeHeaderPromoAtLineLevel, which removes only
        // flag 1, keeps it.
        orderPromotionItem.processedFlag = 2;
        orderPromotionItem.taxAmount =
                ViewInflater.calculatePercentage(vecItem.shift, amount, 100.0, amount);
        orderPromotionItem.remaining = newOrderPromotion.remaining;
        orderPromotionItem.appliedItemNumbers = newOrderPromotion.appliedItemNumbers;
        newPromotionDetails.add(orderPromotionItem);
    }

    /**
     * Orders lines by shift, highest first. Equal shifts compare as 0.
     */
    public static final class ValueDescComparator implements Comparator
    {
        @Override
        public final int compare(Object o1, Object o2)
        {
            // Arguments are swapped for descending order: shifts 5, 15, 0 sort as 15, 5, 0.
            // Collections.sort is stable, so equal shifts keep their list order.
            return Double.compare(((TransactionItem) o2).shift, ((TransactionItem) o1).shift);
        }
    }

    /**
     * Resets the promotion values on the order lines, removes free-good lines
     * and clears the promotion lists.
     */
    public void clearPreviousPromotion() {
        PromotionCalculation promoCalc = this.promotionStore;
        // Works on the promotion store's db session; its orderLines are the lines reset here.
        SyncState session = promoCalc.db;

        try {
            AppLogger.info("cancelPreviousPromotion: with count:" + session.orderLines.size(),
                    "PromotionCalculation");

            if (session.orderLines != null && session.orderLines.size() > 0) {
                // The Iterator's own remove lets sequence-1 lines be dropped during the walk
                // without a ConcurrentModificationException.
                Iterator iter = session.orderLines.iterator();
                while (iter.hasNext()) {
                    TransactionItem orderDetails =
                            (TransactionItem) iter.next();
                    // Each kept line loses its discount, total, excise, pressure, variant, notes
                    // and parked offsetZ; lineTotal stays 0 until a line total is computed again.
                    orderDetails.width = 0.0;
                    orderDetails.lineTotal = 0.0;
                    orderDetails.area = 0.0;
                    orderDetails.pressure = 0.0;
                    orderDetails.variant = "";
                    orderDetails.notes = "";
                    orderDetails.offsetZ = 0.0;
                    if (orderDetails.sequence == 1) {
                        iter.remove();
                    }
                }
            }

            // The store's lists, the static PromotionCalculation lists and both
            // PromotionSelectionActivityV1 lists are emptied, so an earlier choice on the
            // selection screen is dropped too.
            promoCalc.itemCodes.clear();
            promoCalc.bonusItems.clear();
            PromotionCalculation.appliedPromotions.clear();
            PromotionCalculation.freeGoods.clear();
            PromotionCalculation.allProducts.clear();
            promoCalc.itemsByCategory.clear();
            promoCalc.assignments.clear();
            promoCalc.lineItems.clear();
            PromotionSelectionActivityV1.selectedPromos.clear();
            PromotionSelectionActivityV1.promoList.clear();
        } catch (Exception e) {
            AppLogger.logException("cancelPreviousPromotion", e, "DbPromotionCalculation", true);
        }
    }


    /**
     * Rebuilds the bases and counts from the session lines. With ignore true each line total is
     * recomputed first; with false the stored totals are summed as they are. Lines with zero or
     * negative quantity add only pitch and weight.
     */
    public void computeCartTotals(boolean ignore) {
        totalOrderQty = 0.0;
        totalLineDiscount = 0.0;
        headerDiscountBase = 0.0;
        secondaryDiscountBase = 0.0;
        thirdDiscountBase = 0.0;
        netItemCount = 0;
        totalDefaultUomQty = 0.0;
        totalExtendedAmount = 0.0;
        int count = 0;
        int retCount = 0;
        int freeGoodCount = 0;
        double salesValue = 0.0;
        double freeGoodQty = 0.0;
        double returnQty = 0.0;
        double discountValue = 0.0;
        double ecsReturnValue = 0.0;

        promotionLines.clear();

        for (TransactionItem routeItem : this.orderSession.orderLines) {
            if (ignore)
                calculateLineTotal(routeItem);

            if (routeItem.heading > 0.0) {
                // Sequence-1 lines count only when AppConfig.allowLineDiscount is 1.
                if (AppConfig.allowLineDiscount == 1 || routeItem.sequence == 0) {
                    if (routeItem.category == 1) {
                        count++;
                        salesValue += routeItem.heading;
                        discountValue += routeItem.margin;
                        headerDiscountBase += routeItem.lineTotal;
                        promotionLines.add(routeItem);
                    } else if (routeItem.category == 3) {
                        discountValue += routeItem.margin;
                        thirdDiscountBase += routeItem.lineTotal;
                        freeGoodCount++;
                        freeGoodQty += routeItem.heading;
                    } else if (AppConfig.promoCalcMode == 3 || routeItem.category == 2) {
                        returnQty += routeItem.heading;
                        discountValue += routeItem.margin;
                        secondaryDiscountBase += routeItem.lineTotal;
                        retCount++;
                    }
                }
            }
            totalDefaultUomQty += routeItem.pitch;
            if (AppConfig.trackWeight == 1) {
                ecsReturnValue += routeItem.rotation * routeItem.heading;
            }
        }

        // Example: three sales lines totalling 10, one return line of 2 and one category-3 line of
        // 1 give netItemCount 3 - 1 - 1 = 1 and totalOrderQty 10 - 2 - 1 = 7.
        netItemCount = count - retCount - freeGoodCount;
        totalOrderQty = (salesValue - returnQty) - freeGoodQty;
        totalLineDiscount = discountValue;
        totalExtendedAmount = ecsReturnValue;
    }

    /**
     * Adds the quantity and pitch of sequence-1 sales lines (category 1, quantity above zero) on
     * top of the current totals without resetting them, so it belongs after computeCartTotals and
     * a second call counts them twice.
     */
    public void computeTotalOrderQty() {
        try {
            for (TransactionItem routeItem : this.orderSession.orderLines) {
                if (routeItem.sequence == 1 && routeItem.heading > 0.0
                        && routeItem.category == 1) {
                    totalOrderQty += routeItem.heading;
                    totalDefaultUomQty += routeItem.pitch;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("computeTotalOrderSalesQtyWithFreeGood", e,
                    "BlOrderTransaction", true);
        }
    }

    /**
     * Caps the coupon, splits it over the non-free lines by value, adds each share per unit to
     * width and records a type-5 promotion per line. Example: coupon 12, line A with quantity 2 at
     * price 10 and line B with quantity 1 at price 40 make 60; A gets 12 × 20/60 = 4, that is 2
     * per unit, and B gets 8.
     */
    public void distributeCouponDiscount() {
        // The coupon may not exceed the sales base left after the header discount: a base of 100
        // and a discount of 95 cap a coupon of 10 at 5.
        double welcomeDiff = headerDiscountBase - headerDiscountAmount;
        if (welcomeDiff < couponDiscount)
            couponDiscount = welcomeDiff;

        ArrayList buyItems = new ArrayList();
        double AmtDto = 0.0;
        for (TransactionItem routeItem : this.orderSession.orderLines) {
            // Lines with quantity 0 are left out, so the per-unit division never divides by zero.
            if (routeItem.sequence == 0 && routeItem.heading != 0.0) {
                buyItems.add(routeItem);
                AmtDto += routeItem.heading * routeItem.distance;
            }
        }

        for (Object o : buyItems) {
            TransactionItem buyItem = (TransactionItem) o;
            double rankedValue = buyItem.distance * buyItem.heading / AmtDto;
            rankedValue = couponDiscount * rankedValue / buyItem.heading;
            buyItem.width += rankedValue;
            calculateLineTotal(buyItem);

            AppliedPromotion orderPromotion =
                    new AppliedPromotion();
            orderPromotion.itemNumber = buyItem.pageNumber;
            orderPromotion.promotionIndicator = buyItem.category;
            orderPromotion.promotionTypeCode = 5;
            orderPromotion.promotionQuantity = buyItem.heading;
            orderPromotion.promotionAmount = rankedValue;
            orderPromotion.promoChangeIndicator = 0;
            orderPromotion.promotionCode = "CouponCode " + couponCode;
            orderPromotion.promotionDescription = buyItem.summary + " - " + buyItem.format;
            orderPromotion.actualPromoQuantity = orderPromotion.promotionQuantity = buyItem.heading;
            orderPromotion.originalValue = buyItem.bearing;
            orderPromotion.itemTypeCode = buyItem.rank;
            // The line's category becomes the indicator; conditionType stays null until
            // computeConditionDiscount sets it to an empty string.
            orderPromotion.headerToLineMode = 2;
            orderPromotion.taxAmount =
                    ViewInflater.calculatePercentage(buyItem.shift, rankedValue, 100.0,
                            rankedValue);
            PromotionCalculation.appliedPromotions.add(orderPromotion);
        }
    }

    /**
     * Loads a stored order into the session lines: header totals first through loadOrderTotals,
     * then each item row rebuilt as a TransactionItem with its display strings and added in cursor
     * order. fromNav picks the source passed to the cursor queries. Any failure is logged and the
     * cursor is closed in finally.
     */
    public void loadOrderDetails(int customerKey, String strSapNo, boolean fromNav) {
        Cursor cursor = null;
        SyncState session = this.orderSession;
        try {
            AppLogger.info("loadOrderHistoryDetails for strSapNo:" + strSapNo, "BlOrderTransaction");
            // Header values come first because the price-mode-1 branch below reads
            // headerDiscountAmount.
            loadOrderTotals(customerKey, strSapNo, fromNav);
            cursor = DbOrderTransaction.getItemsCursor(customerKey, strSapNo, fromNav);
            String descriptionColumn = "ItemDescription";
            String languageColumn = "ItemDescriptionA";
            // English keeps ItemDescription as the main text; any other language swaps the two
            // columns, and an empty main text falls back to the other one.
            if (!AppPreferences.language.equalsIgnoreCase("English")) {
                descriptionColumn = "ItemDescriptionA";
                languageColumn = "ItemDescription";
            }

            totalPromotionValue = 0.0;
            totalLineAmount = 0.0;
            grossAmount = 0.0;
            // Lines and totals are cleared even when the cursor turns out empty.
            session.orderLines.clear();

            if (cursor != null && cursor.moveToFirst()) {
                double saleQty = 0.0;
                double amount = 0.0;
                do {
                    double value;
                    TransactionItem routeItem = new TransactionItem();
                    routeItem.pageNumber = cursor.getInt(cursor.getColumnIndexOrThrow("ItemNumber"));
                    routeItem.summary = cursor.getString(cursor.getColumnIndexOrThrow("ItemCode"));
                    routeItem.caption = cursor.getString(cursor.getColumnIndexOrThrow("EANNumber"));
                    routeItem.format = cursor.getString(cursor.getColumnIndexOrThrow(descriptionColumn));
                    routeItem.legend = cursor.getString(cursor.getColumnIndexOrThrow(languageColumn));

                    // A missing tax column only prints a stack trace; fields read before it stay
                    // and the row carries on.
                    try {
                        routeItem.prefix = cursor.getString(cursor.getColumnIndexOrThrow("HierarchyCode"));
                        routeItem.index = cursor.getInt(cursor.getColumnIndexOrThrow("TaxID"));
                        routeItem.extra = cursor.getString(cursor.getColumnIndexOrThrow("TaxGroupCode"));
                        cursor.getDouble(cursor.getColumnIndexOrThrow("SellingUOMItemPrice"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // With qtyOverride above 0 the average sales quantity is used, times
                    // qtyMultiplier when that is above 0 (average 4, multiplier 2 gives 8; average
                    // 0 gives 0); without a multiplier a zero average falls back to the stored
                    // ItemQuantity.
                    if (AppConfig.qtyOverride > 0) {
                        value = DbOrderTransaction.getAverageSalesQuantity(routeItem.pageNumber);
                        if (AppConfig.qtyMultiplier > 0) {
                            routeItem.heading = value * AppConfig.qtyMultiplier;
                        } else {
                            if (value > 0.0)
                                routeItem.heading = value;
                            else
                                routeItem.heading = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemQuantity"));
                        }
                    } else {
                        routeItem.heading = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemQuantity"));
                    }
                    routeItem.distance = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemPrice"));
                    routeItem.length = cursor.getDouble(cursor.getColumnIndexOrThrow("DisplayItemPrice"));
                    routeItem.area = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemExciseTax"));
                    routeItem.width = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemTotalPromotion"));
                    routeItem.sequence = cursor.getInt(cursor.getColumnIndexOrThrow("IsFreeGood"));
                    routeItem.rank = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTypeCode"));
                    routeItem.suffix = UnitMeasureUtils.getDisplayQty(routeItem.summary, routeItem.heading, 0, routeItem.rank);
                    routeItem.prompt = UnitMeasureUtils.getDisplayQtyUom(routeItem.rank, routeItem.summary, false);
                    if (routeItem.suffix.isEmpty()) {
                        routeItem.suffix = CommonUtils.formatDouble(routeItem.heading);
                    }
                    routeItem.hint = routeItem.prompt;
                    if (routeItem.legend == null) {
                        routeItem.legend = "";
                    }
                    if (routeItem.format == null || routeItem.format.length() == 0) {
                        routeItem.format = routeItem.legend;
                    }
                    routeItem.provider = cursor.getString(cursor.getColumnIndexOrThrow("Thumbnail_ProductImageURL"));
                    routeItem.code = cursor.getString(cursor.getColumnIndexOrThrow("ModifiedDateTime"));
                    cursor.getString(cursor.getColumnIndexOrThrow("PackSize"));
                    routeItem.title = cursor.getString(cursor.getColumnIndexOrThrow("BaseUOM"));
                    routeItem.offsetX = cursor.getDouble(cursor.getColumnIndexOrThrow("Conversion1"));
                    // Fills height, radius, lineTotal and the display strings from the fields read
                    // so far, so it must follow the price, excise and discount reads.
                    updateLineQuantities(routeItem);
                    value = routeItem.area * routeItem.heading;
                    // Only non-free lines add to the gross, discount and excise totals; every line
                    // adds to the quantity.
                    if (routeItem.sequence == 0) {
                        if (AppConfig.priceMode != 1) {
                            routeItem.noteC = CommonUtils.formatNumber(CommonUtils.roundDecimal(routeItem.radius, AppConfig.decimalDigits), AppConfig.decimalDigits);
                            grossAmount += routeItem.radius;
                            amount += routeItem.width * routeItem.heading;
                        } else {
                            double rate;
                            double lineGross;
                            if (AppConfig.priceSubMode != 1) {
                                rate = routeItem.bearing;
                                SyncState.getInstance();
                                new ArrayList<>();
                                RouteVisitRepository.instance();
                                new ArrayList<>();
                                lineGross = TaxCalculator.getDisplayTax(routeItem.radius, routeItem.index, routeItem.extra, routeItem.pageNumber, 0.0, false);
                            } else {
                                SyncState.getInstance();
                                new ArrayList<>();
                                RouteVisitRepository.instance();
                                new ArrayList<>();
                                TaxCalculator.calculateOutletTax(routeItem.distance - routeItem.width, true);
                                rate = TaxCalculator.lastTaxPercentage;
                                lineGross = ViewInflater.calculatePercentage(app.sales.TaxCalculator.lastTaxPercentage, routeItem.radius, 100.0, routeItem.radius);
                            }
                            // Recomputed for each non-free line, so the last such line's rate
                            // decides orderDiscountAmount.
                            orderDiscountAmount = ViewInflater.calculatePercentage(rate, headerDiscountAmount, 100.0, headerDiscountAmount);
                            routeItem.noteC = CommonUtils.formatNumber(CommonUtils.roundDecimal(lineGross, AppConfig.decimalDigits), AppConfig.decimalDigits);
                            grossAmount += lineGross;
                            SyncState.getInstance();
                            new ArrayList<>();
                            RouteVisitRepository.instance();
                            new ArrayList<>();
                            amount += TaxCalculator.getDisplayTax(routeItem.width * routeItem.heading, routeItem.index, routeItem.extra, routeItem.pageNumber, 0.0, false);
                        }
                        totalLineAmount += value;
                    }
                    routeItem.step = cursor.getInt(cursor.getColumnIndexOrThrow("IsActive"));
                    routeItem.rowCount = cursor.getInt(cursor.getColumnIndexOrThrow("EnableForRetailer"));
                    routeItem.category = cursor.getInt(cursor.getColumnIndexOrThrow("TransactionType"));
                    saleQty += routeItem.heading;
                    routeItem.density = DbOrderTransaction.getDefaultUOMUnitPrice(this.context, routeItem);
                    String.valueOf(CustomerRepository.customerId);
                    routeItem.name = cursor.getString(cursor.getColumnIndexOrThrow("UnitsOfMeasure"));
                    routeItem.tagline = UnitMeasureUtils.getDisplayQty(routeItem.summary, cursor.getDouble(cursor.getColumnIndexOrThrow("ConfirmedOrderQuantity")), 0, routeItem.rank);
                    routeItem.source = strSapNo;
                    session.orderLines.add(routeItem);
                } while (cursor.moveToNext());
                // totalOrderQty includes the sequence-1 lines here, unlike in computeCartTotals.
                totalOrderQty = saleQty;
                totalPromotionValue = amount;
                AppLogger.trace("TotalGrossAmt: " + grossAmount, "BlOrderTransaction",
                        2, "NAV", false);
            }
        } catch (Exception e) {
            AppLogger.logException("loadOrderHistoryDetails", e, "BlOrderTransaction", true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Turns the applied promotions of one condition type into a header discount and spreads each
     * onto promotionLines. Money promotions (types 5 and 8) are summed first; percentage
     * promotions (type 6) then get their money from a base, a quota check and the param314
     * mark-up, and their promotionAmount is replaced by that money. Returns header discount minus
     * line discount, or 0 after an exception.
     */
    public double computeConditionDiscount(String strConditionType,double dAmount,boolean ignore)
    {
        try
        {
            SyncState session = this.orderSession;
            // dAmount is the header discount built so far; less the mark-up share it becomes the
            // amount taken off the type-6 base below.
            double couponAmount=dAmount-conditionDiscountApplied;
            double discount_header=0;
            double discount_line=0;
            Iterator i=PromotionCalculation.appliedPromotions.iterator();
            while (i.hasNext())
            {
                AppliedPromotion promotion = (AppliedPromotion)i.next();
                // A null condition type is stored as empty, so it matches the '' call now and in
                // later runs.
                if(promotion.conditionType ==null)
                    promotion.conditionType="";
                // Indicator 1 adds to the header sum and indicators 2 and 3 to the line sum;
                // promotions with other indicators are spread but not summed.
                if(promotion.conditionType.equalsIgnoreCase(strConditionType) && (promotion.promotionTypeCode==5 || promotion.promotionTypeCode==8))
                {
                    if(promotion.promotionIndicator==1) {
                        discount_header+=promotion.promotionAmount;
                        // Mark-up share of an amount that already includes param314 percent: with
                        // param314 10 and amount 110, (1 - 100/110) × 110 is 10.
                        if(RouteSettings.param314>0)
                            conditionDiscountApplied+=(1-(100.0/(RouteSettings.param314+100.0)))*promotion.promotionAmount;
                    }
                    if(promotion.promotionIndicator==2 || promotion.promotionIndicator==3) {
                        discount_line+=promotion.promotionAmount;
                        if(RouteSettings.param314>0)
                            conditionDiscountApplied+=(1-(100.0/(RouteSettings.param314+100.0)))*promotion.promotionAmount;
                    }
                    // The ignore flag travels on as the secondary-pass flag. Type 8 is summed, but
                    // distributeHeaderPromoToItems spreads only types 5 and 6.
                    distributeHeaderPromoToItems(promotionLines,promotion,AppConfig.headerDiscountMode,AppConfig.lineDiscountMode,ignore);
                }
            }

            // percentage discounts (promotion code 6)
            i=PromotionCalculation.appliedPromotions.iterator();
            while(i.hasNext())
            {
                AppliedPromotion promotion = (AppliedPromotion)i.next();
                if(promotion.conditionType ==null)
                    promotion.conditionType="";
                if(!promotion.conditionType.equalsIgnoreCase(strConditionType) || promotion.promotionTypeCode!=6)
                    continue;
                if(promotion.promotionIndicator==1){
                    double amt = computeVolumeBaseAmount(promotion);
                    double percentage = promotion.promotionAmount;
                    // Example for condition 'ONI': base 200, header discount so far 20 with no
                    // mark-up, a type-5 header sum of 10 and a 10 percent promotion with no volume
                    // base: 200 - 20 = 180, minus 10 is 170, giving 17. For the empty condition
                    // type the base is headerDiscountBase alone and the header sum is not
                    // subtracted.
                    if (strConditionType.isEmpty()) {
                        if (!(amt > 0)) {
                            amt = headerDiscountBase;
                        }
                    } else {
                        if (!(amt > 0)) {
                            amt = headerDiscountBase - couponAmount;
                        }
                        amt -= discount_header;
                    }

                    amt = amt * percentage / 100;
                    // Only the first cartList record with the same plan number is used: it can cut
                    // the amount to the quota budget and supplies code, description and quota
                    // code; with no match the amount stays as computed.
                    for (PromotionRecord tripInfo : PromotionCalculation.cartList) {
                        if (tripInfo.promotionPlanNumber != promotion.promotionPlanNumber)
                            continue;
                        amt = promotionStore.checkForQuotaBudget(tripInfo, promotion.promotionIndicator, 1, amt, 0.0, "", 0, 0);
                        // dbUser and principalId are appended to the session's dbName and dbHost
                        // once each; the contains checks keep repeats out.
                        if (! session.dbName.contains(session.dbUser))
                            session.dbName += session.dbUser;
                        if (! session.dbHost.contains(session.principalId))
                            session.dbHost += session.principalId;
                        promotion.promotionCode = tripInfo.promotionCode;
                        promotion.promotionDescription = tripInfo.promotionDescription;
                        promotion.promotionQuotaCode = tripInfo.promotionQuotaCode;
                        break;
                    }
                    // Mark-up on top: param314 10 turns 17 into 18.7 and adds 1.7 to
                    // conditionDiscountApplied.
                    if(RouteSettings.param314>0)
                    {
                        double amount=RouteSettings.param314*amt/100;
                        amt+=amount;
                        conditionDiscountApplied+=amount;
                    }
                    // The percentage is overwritten with the money, so the same promotion must not
                    // pass through this loop twice without being rebuilt.
                    promotion.promotionAmount = amt;
                    discount_header+=promotion.promotionAmount;
                }
                // Line-level percentages fall back to the secondary and third bases less
                // couponAmount and the line sum so far; their quota check passes 2 where the
                // header one passes 1.
                if(promotion.promotionIndicator==2 || promotion.promotionIndicator==3){
                    double amt = computeVolumeBaseAmount(promotion);
                    double percentage = promotion.promotionAmount;
                    if (!(amt > 0)) {
                        amt = ((secondaryDiscountBase + thirdDiscountBase) - couponAmount) - discount_line;
                    }

                    amt = amt * percentage / 100;
                    for (PromotionRecord tripInfo : PromotionCalculation.cartList) {
                        if (tripInfo.promotionPlanNumber != promotion.promotionPlanNumber)
                            continue;
                        amt = promotionStore.checkForQuotaBudget(tripInfo, promotion.promotionIndicator, 2, amt, 0.0, "", 0, 0);
                        if (! session.dbName.contains(session.dbUser))
                            session.dbName += session.dbUser;
                        if (! session.dbHost.contains(session.principalId))
                            session.dbHost += session.principalId;
                        break;
                    }
                    if(RouteSettings.param314>0)
                    {
                        double amount=RouteSettings.param314*amt/100;
                        amt+=amount;
                        conditionDiscountApplied+=amount;
                    }
                    promotion.promotionAmount = amt;
                    discount_line+=promotion.promotionAmount;
                }
                // Spread once its amount is final.
                distributeHeaderPromoToItems(promotionLines,promotion,AppConfig.headerDiscountMode,AppConfig.lineDiscountMode,ignore);
            }
            // Line discounts reduce the result: a header sum of 27 and a line sum of 5 return 22,
            // which setHeaderProperties adds to headerDiscountAmount.
            return discount_header-discount_line;
        }
        catch (Exception ex)
        {
            AppLogger.logException("getConditionDiscount", ex, OrderCalculator.class.getSimpleName(), true);
        }
        return 0;
    }

    public double computeVolumeBaseAmount(AppliedPromotion promotionbean)
    {
        double volumeBaseAmount = 0.0;
        try
        {
            if (promotionbean.promotionTypeCode == 6 && promotionbean.amountBasis == 1) {
                for (TransactionItem routeItem : this.orderSession.orderLines) {
                    if (routeItem.heading > 0.0 && routeItem.sequence == 0) {
                        volumeBaseAmount += (routeItem.distance + routeItem.perimeter)
                                * routeItem.heading;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("volumeDiscountOnAmountBasic", e, OrderCalculator.class.getSimpleName(), true);
        }
        return volumeBaseAmount;
    }


    /**
     * Reads the order header into the static totals and documentNumber; NAV orders use other
     * column names for balance, tax and discount. With no row the previous values stay. The cursor
     * is closed in finally.
     */
    public void loadOrderTotals(int customerKey, String strSapNo, boolean fromNAV) {
        Cursor cursor = null;
        try {
            cursor = DbOrderTransaction.getOrderHistoryHeader(customerKey, strSapNo, fromNAV);
            if (cursor != null && cursor.moveToFirst()) {
                // headerDiscountAmount and orderDiscountAmount both start from the same discount
                // column.
                if (fromNAV) {
                    balanceDueAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("BalanceDueAmount"));
                    totalTaxAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("TotalTaxes"));
                    headerDiscountAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("DiscountAmount"));
                    orderDiscountAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("DiscountAmount"));
                } else {
                    balanceDueAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("TotalAmount"));
                    totalTaxAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("TotalTax"));
                    headerDiscountAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("DiscountAmt"));
                    orderDiscountAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("DiscountAmt"));
                }

                documentNumber = cursor.getInt(cursor.getColumnIndexOrThrow("DocumentNumber"));
                transactionDate = CommonUtils.convertStrToDate(cursor.getString(cursor.getColumnIndexOrThrow("TransactionDateTime")), "yyyy-MM-dd HH:mm:ss");
                scheduledDeliveryDate = CommonUtils.getFormattedDate(cursor.getString(cursor.getColumnIndexOrThrow("ScheduledDeliveryDate")), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                // cartNetValue starts as the header balance; loadOrderSummaryDetails then resets
                // it and sums line totals instead.
                cartNetValue = balanceDueAmount;
            }
            AppLogger.trace("balanceDueAmount: " + balanceDueAmount, "BlOrderTransaction", 2, "NAV", false);
        } catch (Exception e) {
            AppLogger.logException("loadOrderHistoryDetails", e, OrderCalculator.class.getSimpleName(), true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }


    /**
     * Loads a NAV order for the summary: like loadOrderDetails but with no quantity override,
     * keeping IsBUOM, the visit and transaction keys and DefaultUOMQuantity as well, and summing
     * the non-free line totals into cartNetValue.
     */
    public void loadOrderSummaryDetails(String strSapNo, int customerKey) {
        Cursor cursor = null;
        SyncState session = this.orderSession;
        try {
            AppLogger.info("loadOrderSummaryDetailsForTransaction for strSapNo:" + strSapNo, "BlOrderTransaction");
            loadOrderTotals(customerKey, strSapNo, true);
            cursor = DbOrderTransaction.getItemsCursor(customerKey, strSapNo, true);
            String descriptionColumn = "ItemDescription";
            String languageColumn = "ItemDescriptionA";
            if (!AppPreferences.language.equalsIgnoreCase("English")) {
                descriptionColumn = "ItemDescriptionA";
                languageColumn = "ItemDescription";
            }

            totalPromotionValue = 0.0;
            totalLineAmount = 0.0;
            grossAmount = 0.0;
            // Resetting here replaces the header balance that loadOrderTotals just put into
            // cartNetValue.
            cartNetValue = 0.0;
            session.orderLines.clear();

            if (cursor != null && cursor.moveToFirst()) {
                double saleQty = 0.0;
                double amount = 0.0;
                double totalQty = 0.0;
                do {
                    TransactionItem routeItem = new TransactionItem();
                    routeItem.pageNumber = cursor.getInt(cursor.getColumnIndexOrThrow("ItemNumber"));
                    routeItem.summary = cursor.getString(cursor.getColumnIndexOrThrow("ItemCode"));
                    routeItem.caption = cursor.getString(cursor.getColumnIndexOrThrow("EANNumber"));
                    routeItem.format = cursor.getString(cursor.getColumnIndexOrThrow(descriptionColumn));
                    routeItem.legend = cursor.getString(cursor.getColumnIndexOrThrow(languageColumn));
                    try {
                        routeItem.prefix = cursor.getString(cursor.getColumnIndexOrThrow("HierarchyCode"));
                        routeItem.index = cursor.getInt(cursor.getColumnIndexOrThrow("TaxID"));
                        routeItem.extra = cursor.getString(cursor.getColumnIndexOrThrow("TaxGroupCode"));
                        cursor.getDouble(cursor.getColumnIndexOrThrow("SellingUOMItemPrice"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    routeItem.columns = cursor.getInt(cursor.getColumnIndexOrThrow("IsBUOM"));
                    routeItem.heading = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemQuantity"));
                    routeItem.distance = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemPrice"));
                    routeItem.length = cursor.getDouble(cursor.getColumnIndexOrThrow("DisplayItemPrice"));
                    routeItem.area = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemExciseTax"));
                    routeItem.width = cursor.getDouble(cursor.getColumnIndexOrThrow("ItemTotalPromotion"));
                    routeItem.sequence = cursor.getInt(cursor.getColumnIndexOrThrow("IsFreeGood"));
                    routeItem.rank = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTypeCode"));
                    routeItem.suffix = UnitMeasureUtils.getDisplayQty(routeItem.summary, routeItem.heading, 0, routeItem.rank);
                    routeItem.prompt = UnitMeasureUtils.getDisplayQtyUom(routeItem.rank, routeItem.summary, false);
                    if (routeItem.suffix.isEmpty()) {
                        routeItem.suffix = CommonUtils.formatDouble(routeItem.heading);
                    }
                    routeItem.hint = routeItem.prompt;
                    if (routeItem.legend == null) {
                        routeItem.legend = "";
                    }
                    if (routeItem.format == null || routeItem.format.length() == 0) {
                        routeItem.format = routeItem.legend;
                    }
                    routeItem.provider = cursor.getString(cursor.getColumnIndexOrThrow("Thumbnail_ProductImageURL"));
                    routeItem.code = cursor.getString(cursor.getColumnIndexOrThrow("ModifiedDateTime"));
                    cursor.getString(cursor.getColumnIndexOrThrow("PackSize"));
                    routeItem.title = cursor.getString(cursor.getColumnIndexOrThrow("BaseUOM"));
                    routeItem.offsetX = cursor.getDouble(cursor.getColumnIndexOrThrow("Conversion1"));
                    updateLineQuantities(routeItem);
                    double value = routeItem.area * routeItem.heading;
                    routeItem.noteB = CommonUtils.formatNumber(CommonUtils.roundDecimal(value, SessionLoader.amountDecimals), SessionLoader.amountDecimals);
                    if (routeItem.sequence == 0) {
                        if (AppConfig.priceMode != 1) {
                            routeItem.noteC = CommonUtils.formatNumber(CommonUtils.roundDecimal(routeItem.radius, AppConfig.decimalDigits), AppConfig.decimalDigits);
                            grossAmount += routeItem.radius;
                            amount += routeItem.width * routeItem.heading;
                        } else {
                            double rate;
                            double lineGross;
                            if (AppConfig.priceSubMode != 1) {
                                rate = routeItem.bearing;
                                SyncState.getInstance();
                                new ArrayList<>();
                                RouteVisitRepository.instance();
                                new ArrayList<>();
                                lineGross = TaxCalculator.getDisplayTax(routeItem.radius, routeItem.index, routeItem.extra, routeItem.pageNumber, 0.0, false);
                            } else {
                                SyncState.getInstance();
                                new ArrayList<>();
                                RouteVisitRepository.instance();
                                new ArrayList<>();
                                TaxCalculator.calculateOutletTax(routeItem.distance - routeItem.width, true);
                                rate = TaxCalculator.lastTaxPercentage;
                                lineGross = ViewInflater.calculatePercentage(app.sales.TaxCalculator.lastTaxPercentage, routeItem.radius, 100.0, routeItem.radius);
                            }
                            orderDiscountAmount = ViewInflater.calculatePercentage(rate, headerDiscountAmount, 100.0, headerDiscountAmount);
                            routeItem.noteC = CommonUtils.formatNumber(CommonUtils.roundDecimal(lineGross, AppConfig.decimalDigits), AppConfig.decimalDigits);
                            grossAmount += lineGross;
                            SyncState.getInstance();
                            new ArrayList<>();
                            RouteVisitRepository.instance();
                            new ArrayList<>();
                            amount += TaxCalculator.getDisplayTax(routeItem.width * routeItem.heading, routeItem.index, routeItem.extra, routeItem.pageNumber, 0.0, false);
                        }
                        totalLineAmount += value;
                        // lineTotal here is the value updateLineQuantities computed, without the
                        // zero floor of calculateLineTotal.
                        cartNetValue += routeItem.lineTotal;
                    }
                    routeItem.step = cursor.getInt(cursor.getColumnIndexOrThrow("IsActive"));
                    routeItem.rowCount = cursor.getInt(cursor.getColumnIndexOrThrow("EnableForRetailer"));
                    saleQty += routeItem.heading;
                    routeItem.density = DbOrderTransaction.getDefaultUOMUnitPrice(this.context, routeItem);
                    cursor.getInt(cursor.getColumnIndexOrThrow("Priority"));
                    cursor.getString(cursor.getColumnIndexOrThrow("PresoldOrderPrefix"));
                    cursor.getString(cursor.getColumnIndexOrThrow("PresoldOrderDate"));
                    routeItem.category = cursor.getInt(cursor.getColumnIndexOrThrow("TransactionType"));
                    try {
                        // Missing key columns are logged; the row is still added.
                        routeItem.maxCount = cursor.getInt(cursor.getColumnIndexOrThrow("VisitKey"));
                        routeItem.avgCount = cursor.getInt(cursor.getColumnIndexOrThrow("TransactionKey"));
                    } catch (Exception ex) {
                        AppLogger.logException("loadOrderSummaryDetailsForTransaction", ex, "BlOrderTransaction", true);
                    }
                    // pitch is set from DefaultUOMQuantity and added to the running sum in one
                    // step; totalDefaultUomQty receives that sum after the loop.
                    totalQty += (routeItem.pitch = cursor.getDouble(cursor.getColumnIndexOrThrow("DefaultUOMQuantity")));
                    routeItem.name = cursor.getString(cursor.getColumnIndexOrThrow("UnitsOfMeasure"));
                    cursor.getString(cursor.getColumnIndexOrThrow("CustomerID"));
                    session.orderLines.add(routeItem);
                } while (cursor.moveToNext());
                cartNetValue = cartNetValue;
                totalOrderQty = saleQty;
                totalDefaultUomQty = totalQty;
                totalPromotionValue = amount;
                AppLogger.log("TotalGrossAmt: " + grossAmount, "BlOrderTransaction", "NAV");
            }
        } catch (Exception e) {
            AppLogger.logException("loadOrderSummaryDetailsForTransaction", e, "BlOrderTransaction", true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Loads the summary lines first, then the promotion history of the given visit and order;
     * loadOrderSummaryDetails logs its own failures, so the history load still runs.
     */
    public void loadSummaryFromTransaction(int customerKey, int visitKey, int orderKey, String strSapNo) {
        try {
            AppLogger.info("mLoadSummaryFromTransaction :: strSapNo:" + strSapNo, "BlOrderTransaction");
            loadOrderSummaryDetails(strSapNo, customerKey);
            PromotionCalculation.loadPromoFromHistory(visitKey, orderKey);
        } catch (Exception e) {
            AppLogger.logException("mLoadSummaryFromTransaction", e, "BlOrderTransaction", true);
        }
    }


    /**
     * When only the order type changed, the lines and the free goods are kept, the other
     * promotions are applied again and the header is recomputed.
     */
    public void loadShoppingCart(int visitKey, boolean isHeld, boolean isOrderTypeChanged) {
        AppLogger.info("processLoadShoppingCart", "BlOrderTransaction");
        // Unless only the order type changed, promotions and totals are cleared and the lines are
        // read again or, for a held order, kept.
        if (!isOrderTypeChanged) {
            // Promotion values and sequence-1 lines are stripped from the promotion store's
            // session lines before resetTotals zeroes the header.
            clearPreviousPromotion();
            resetTotals();
            SyncState session = this.orderSession;
            if (!isHeld) {
                session.orderLines.clear();
            }
            String descriptionColumn = "ItemDescription";
            String languageColumn = "ItemDescriptionA";
            if (!AppPreferences.language.equalsIgnoreCase("English")) {
                descriptionColumn = "ItemDescriptionA";
                languageColumn = "ItemDescription";
            }

            // A held order keeps its lines and prices them with the promotions kept in cartList
            // (those chosen on the selection screen). Otherwise lines are read again, and customer
            // promotions are loaded unless the isSampleOrder preference is set.
            if (isHeld) {
                this.promotionStore.promotionCalculation(UnitMeasureUtils.sequence, 1);
            } else {
                // A new list object replaces session.orderLines, so code still holding the old
                // list no longer sees the lines.
                session.orderLines = DbOrderTransaction.loadOrderTakenList(visitKey, this.context, descriptionColumn, languageColumn);
                if (AppPreferences.readIntPreference(this.context, "isSampleOrder") == 0) {
                    this.promotionStore.loadCustomerPromotionList(UnitMeasureUtils.sequence, false);
                }
            }
        }

        if (isOrderTypeChanged) {
            // Percentages already turned into money and shares already in the lines would be
            // taken again, so the promotions are applied again to lines cleared of them. The free
            // lines and details the user adjusted are set aside and replace those given again.
            ArrayList<TransactionItem> freeLines = new ArrayList<>();
            ArrayList<AppliedPromotion> freeDetails = new ArrayList<>();
            // Must run before clearPreviousPromotion, which removes sequence-1 lines and empties
            // appliedPromotions and would lose the current free goods.
            takeFreeGoods(freeLines, freeDetails);
            clearPreviousPromotion();
            resetTotals();
            this.promotionStore.promotionCalculation(UnitMeasureUtils.sequence, 1);
            // The free lines and type 4 and 10 details produced by the recalculation go into
            // throwaway lists, so the kept ones are not doubled when added back.
            takeFreeGoods(new ArrayList<TransactionItem>(), new ArrayList<AppliedPromotion>());
            this.orderSession.orderLines.addAll(freeLines);
            PromotionCalculation.appliedPromotions.addAll(freeDetails);
            // The kept lines are priced again: their item tax comes back from calculateAllTaxes,
            // so it leaves the line totals that the taxable base is summed from.
            for (TransactionItem line : this.orderSession.orderLines) {
                line.area = 0.0;
            }
        }
        // Kept lines had their totals cleared with the promotions: they are worked out again.
        setHeaderProperties(isOrderTypeChanged || isHeld, false);
        updateCartDisplayValues();
        // The header takes the current OrderCounter number and store code and the present time,
        // replacing what a loader may have left.
        this.documentNumber = OrderCounter.documentNumber;
        this.storeCode = OrderCounter.storeCode;
        transactionDate = new Date(System.currentTimeMillis());
    }

    /**
     * Moves the free lines (sequence 1) and the free-good details (types 4 and 10) out of the
     * order lines and appliedPromotions into the given lists.
     */
    public void takeFreeGoods(ArrayList<TransactionItem> freeLines, ArrayList<AppliedPromotion> freeDetails) {
        // Iterator removal moves the items without a ConcurrentModificationException; the target
        // lists are appended to, not cleared.
        Iterator<TransactionItem> lines = this.orderSession.orderLines.iterator();
        while (lines.hasNext()) {
            TransactionItem line = lines.next();
            if (line.sequence == 1) {
                freeLines.add(line);
                lines.remove();
            }
        }
        Iterator<AppliedPromotion> details = PromotionCalculation.appliedPromotions.iterator();
        while (details.hasNext()) {
            AppliedPromotion detail = details.next();
            if (detail.promotionTypeCode == 4 || detail.promotionTypeCode == 10) {
                freeDetails.add(detail);
                details.remove();
            }
        }
    }

    /**
     * Acts only in header mode 2: moves the per-line details from newPromotionDetails into
     * appliedPromotions, then removes each spread header promotion (processedFlag 1) and takes its
     * amount off headerDiscountAmount, since that money now sits in line widths.
     * computeCartTotals(false) then rebuilds the bases from stored line totals that already carry
     * the shares.
     */
    public void removeHeaderPromoAtLineLevel(int mode)
    {
        if(mode==2){
            try
            {
                ArrayList browse = PromotionCalculation.appliedPromotions;
                // browse is the appliedPromotions list itself, so addAll and the removals below
                // change PromotionCalculation.appliedPromotions directly.
                browse.addAll(newPromotionDetails);
                newPromotionDetails.clear();
                if(browse!=null && browse.size()>0)
                {
                    Iterator i=browse.iterator();
                    while(i.hasNext())
                    {
                        AppliedPromotion promofreqbean=(AppliedPromotion)i.next();
                        if(promofreqbean.processedFlag==1)
                        {
                            if(promofreqbean.promotionIndicator==1){
                                // The test comes before each subtraction, so the discount can end
                                // below zero but is not lowered further once it is. Example: a
                                // header discount of 30 spread in full becomes 0.
                                if(headerDiscountAmount >0){
                                    headerDiscountAmount -=promofreqbean.promotionAmount;
                                }
                            }
                            if(promofreqbean.promotionIndicator==2 || promofreqbean.promotionIndicator==3){
                                if(headerDiscountAmount >0){
                                    headerDiscountAmount -=promofreqbean.promotionAmount;
                                }
                            }

                            // Removed whatever its indicator, so a flag-1 promotion outside
                            // indicators 1 to 3 leaves the list without changing the discount.
                            i.remove();
                        }
                    }
                }
                computeCartTotals(false);
            }
            catch (Exception e)
            {
                AppLogger.logException("removeHeaderPromotion_AppliedAtLineLevel", e, OrderCalculator.class.getSimpleName(), true);
            }
        }
    }

    /**
     * Saves the session lines and clears the customer's held order inside one database
     * transaction; endTransaction runs in finally, and setTransactionSuccess is reached only when
     * all three calls before it return. Errors are logged, not thrown.
     */
    public void saveHeldOrder(int customerKey)
    {
        SyncState session = this.orderSession;
        try {
            session.getXsdDbAdapter().beginTransaction();
            try {
                DbOrderTransaction.getLastTransactionKey();
                DbOrderTransaction.saveOrderDetails(session.orderLines);
                DbOrderTransaction.clearHeldOrder(CustomerRepository.customerId, customerKey);
                session.getXsdDbAdapter().setTransactionSuccess();
            } finally {
                session.getXsdDbAdapter().endTransaction();
            }
        } catch (Exception e) {
            AppLogger.logException("saveToHeldOrder", e, OrderCalculator.class.getSimpleName(), true);
        }
    }

    /**
     * Recomputes the whole header in order: reset, bases, coupon read, condition discounts, moving
     * line shares, coupon spread, tax, line gross and display tax, LP promotions, rounding.
     * refreshItemLevel recomputes each line total first and is passed on as the secondary-pass
     * flag for spreading; isSecondaryPass picks the base that receives the item tax.
     */
    public void setHeaderProperties(boolean refreshItemLevel, boolean isSecondaryPass) {
        try {
            totalTaxAmount = 0.0;
            itemTaxAmount = 0.0;
            headerDiscountAmount = 0.0;
            balanceDueAmount = 0.0;
            // Reset here so the mark-up shares of this run start from zero.
            conditionDiscountApplied = 0.0;
            couponDiscount = 0.0;
            couponCode = "";
            // Rebuilding the bases here is what lets calculateTaxAmount add the item tax once.
            computeCartTotals(refreshItemLevel);

            try {
                // A stored coupon sets couponCode and couponDiscount; with no row they stay '' and
                // 0, and a read error is logged while the run goes on.
                Cursor coupondetails = DbOrderTransaction.getCouponDetail();
                if (coupondetails != null && coupondetails.moveToFirst()) {
                    couponCode = coupondetails.getString(coupondetails.getColumnIndexOrThrow("CouponCode"));
                    couponDiscount = coupondetails.getDouble(coupondetails.getColumnIndexOrThrow("CouponDiscountAmount"));
                }
                if (coupondetails != null) coupondetails.close();
            } catch (Exception ex) {
                AppLogger.logException("getCouponDetails", ex, OrderCalculator.class.getSimpleName(), true);
            }
            // Route types 6 and 12 skip promotions, the coupon and tax, and go straight to
            // rounding.
            if (RouteRepository.routeType != 6 && RouteRepository.routeType != 12) {
                // Each call gets the discount so far as dAmount, so later condition types take
                // their percentages from what is left. Example: '' returns 15, then 'ONI' works
                // from 15 and returns 5, giving 20 before 'DT'.
                headerDiscountAmount += computeConditionDiscount("", headerDiscountAmount, refreshItemLevel);
                headerDiscountAmount += computeConditionDiscount("ONI", headerDiscountAmount, refreshItemLevel);
                headerDiscountAmount += computeConditionDiscount("DT", headerDiscountAmount, refreshItemLevel);
                // Runs before the coupon, so the coupon cap and split see bases that already
                // include the spread header shares.
                removeHeaderPromoAtLineLevel(AppConfig.headerDiscountMode);
                if (couponDiscount > 0.0) {
                    distributeCouponDiscount();
                    // Bases are rebuilt after the coupon went into line widths, so
                    // headerDiscountBase reflects it before tax.
                    computeCartTotals(refreshItemLevel);
                }
                // Tax follows all header discounts and the coupon, which it subtracts from the
                // taxable amount.
                calculateTaxAmount(isSecondaryPass);

                for (TransactionItem item : this.orderSession.orderLines) {
                    // height is longitude when secondaryLabel is '1', otherwise the quantity;
                    // radius is price plus perimeter times that height, with no discount.
                    item.height = (item.secondaryLabel != null && item.secondaryLabel.equals("1")) ? item.longitude : item.heading;
                    item.radius = (item.distance + item.perimeter) * item.height;
                    if (AppConfig.priceMode == 1) {
                        if (AppConfig.priceSubMode == 1)
                            this.displayTaxCalculator.applyDisplayTaxValue(item);
                        else
                            this.displayTaxCalculator.applyDisplayTax(item);
                    }
                    // Adds category-1 lines with positive quantity that the rebuilds left out,
                    // such as sequence-1 lines when allowLineDiscount is not 1, so the LP pass
                    // sees them; contains keeps duplicates out.
                    if (item.heading > 0.0 && item.category == 1 && !promotionLines.contains(item))
                        promotionLines.add(item);
                }

                // LP promotions are worked out after tax and display values, and their line shares
                // are moved by a second removeHeaderPromoAtLineLevel.
                headerDiscountAmount += computeConditionDiscount("LP", headerDiscountAmount, refreshItemLevel);
                removeHeaderPromoAtLineLevel(AppConfig.headerDiscountMode);
            }
            // Rounding runs for every route type, on the discount and tax as they now stand.
            applyRoundOff();
            applyPromotionDiscounts();
        } catch (Exception e) {
            AppLogger.logException("setHeaderProperties", e, OrderCalculator.class.getSimpleName(), true);
        }
    }

    /**
     * Pairs each applied header promotion (indicator 1) with the cartList records of the same plan
     * number and skips records whose condition type is LP or ONI; exceptions are logged.
     */
    public void applyPromotionDiscounts()
    {
        try {
            for (AppliedPromotion promotionfrequency : PromotionCalculation.appliedPromotions) {
                for (PromotionRecord trip : PromotionCalculation.cartList) {
                    if (promotionfrequency.promotionPlanNumber == trip.promotionPlanNumber && promotionfrequency.promotionIndicator == 1) {
                        if (trip.conditionType != null && trip.conditionType.equalsIgnoreCase("LP"))
                            continue;
                        if (trip.conditionType != null && trip.conditionType.equalsIgnoreCase("ONI"))
                            continue;
                        if (trip.conditionType != null)
                            trip.conditionType.equalsIgnoreCase("DT");
                    }
                }
            }
        }
        catch (Exception ex)
        {
            AppLogger.logException("setPromotionDiscountInBasket", ex, OrderCalculator.class.getSimpleName(), true);
        }
    }

    /**
     * Recomputes grossAmount, cartNetValue and the discount and excise totals from the session
     * lines, and formats each line's total, discount, excise and gross strings. Only non-free
     * lines feed the sums. In price mode 1 values go through the tax display helpers; otherwise
     * the stored values are used.
     */
    public void updateCartDisplayValues()
    {
        double adjDccVal=0;
        double adjDccAmt=0;
        SyncState session =this.orderSession;
        try
        {
            grossAmount=0;
            cartNetValue=0;
            for(int i=0;i<session.orderLines.size();i++)
            {
                TransactionItem orderdetails=session.orderLines.get(i);
                if(AppConfig.priceMode!=1)
                {
                    // In header mode 1 the shares parked in offsetZ are shown with the line's own
                    // discount: width 2, offsetZ 1 and quantity 3 give 9, other modes give 6.
                    double value=(AppConfig.headerDiscountMode==1 ? orderdetails.width+orderdetails.offsetZ : orderdetails.width)*orderdetails.heading;
                    orderdetails.summary2=CommonUtils.formatNumber(CommonUtils.roundDecimal(orderdetails.lineTotal, SessionLoader.amountDecimals), SessionLoader.amountDecimals);
                    orderdetails.noteA=CommonUtils.formatNumber(CommonUtils.roundDecimal(value, SessionLoader.amountDecimals), SessionLoader.amountDecimals);
                    CommonUtils.formatNumber(CommonUtils.roundDecimal(0.0, SessionLoader.amountDecimals), SessionLoader.amountDecimals);
                    double itemprice=(orderdetails.distance+orderdetails.perimeter)*orderdetails.heading;
                    double exciseTax=orderdetails.area*orderdetails.heading;
                    orderdetails.noteB=CommonUtils.formatNumber(CommonUtils.roundDecimal(exciseTax, SessionLoader.amountDecimals), SessionLoader.amountDecimals);
                    orderdetails.noteC=CommonUtils.formatNumber(CommonUtils.roundDecimal(orderdetails.radius, SessionLoader.amountDecimals), SessionLoader.amountDecimals);
                    if(orderdetails.sequence==0) {
                        cartNetValue+=orderdetails.lineTotal;
                        adjDccVal+=value;
                        adjDccAmt+=exciseTax;
                        grossAmount+=itemprice;
                    }
                }
                else
                {
                    double dTaxPer;
                    double dTax;
                    double itemprice;
                    // Sub mode 1 takes the tax rate from calculateOutletTax on the unit price less
                    // width and offsetZ and replaces the line's area with the excise it returns;
                    // other sub modes use the line's bearing as the rate.
                    if(AppConfig.priceSubMode!=1)
                    {
                        dTaxPer=orderdetails.bearing;
                        dTax=orderdetails.lineTotal;
                        SyncState.getInstance();
                        new ArrayList<>();
                        RouteVisitRepository.instance();
                        new ArrayList<>();
                        itemprice=TaxCalculator.getDisplayTax(orderdetails.radius, orderdetails.index, orderdetails.extra, orderdetails.pageNumber, 0.0, false);
                    }
                    else
                    {
                        SyncState.getInstance();
                        new ArrayList<>();
                        RouteVisitRepository.instance();
                        new ArrayList<>();
                        double exciseAmount=TaxCalculator.calculateOutletTax(orderdetails.distance-(orderdetails.width+orderdetails.offsetZ), true);
                        dTaxPer=TaxCalculator.lastTaxPercentage;
                        dTax=ViewInflater.calculatePercentage(orderdetails.lineTotal, dTaxPer, 100.0, orderdetails.lineTotal);
                        itemprice=ViewInflater.calculatePercentage(app.sales.TaxCalculator.lastTaxPercentage, orderdetails.radius, 100.0, orderdetails.radius);
                        orderdetails.area=exciseAmount;
                    }
                    // Recomputed for every line, so the last line's rate decides
                    // orderDiscountAmount.
                    orderDiscountAmount=ViewInflater.calculatePercentage(dTaxPer, headerDiscountAmount, 100.0, headerDiscountAmount);
                    SyncState.getInstance();
                    new ArrayList<>();
                    RouteVisitRepository.instance();
                    new ArrayList<>();
                    double value=TaxCalculator.getDisplayTax(orderdetails.width*orderdetails.heading, orderdetails.index, orderdetails.extra, orderdetails.pageNumber, 0.0, false);
                    orderdetails.summary2=CommonUtils.formatNumber(CommonUtils.roundDecimal(dTax, SessionLoader.amountDecimals), SessionLoader.amountDecimals);
                    orderdetails.noteA=CommonUtils.formatNumber(CommonUtils.roundDecimal(value, SessionLoader.amountDecimals), SessionLoader.amountDecimals);
                    orderdetails.noteC=CommonUtils.formatNumber(CommonUtils.roundDecimal(itemprice, SessionLoader.amountDecimals), SessionLoader.amountDecimals);
                    double exciseTax=orderdetails.area*orderdetails.heading;
                    orderdetails.noteB=CommonUtils.formatNumber(CommonUtils.roundDecimal(exciseTax, SessionLoader.amountDecimals), SessionLoader.amountDecimals);
                    if(orderdetails.sequence==0) {
                        cartNetValue+=dTax;
                        adjDccVal+=value;
                        adjDccAmt+=exciseTax;
                        grossAmount+=itemprice;
                    }
                }
            }

            grossAmount=grossAmount;cartNetValue=cartNetValue;
            // Counts every line, sequence-1 ones included, replacing the sales-minus-returns count
            // from computeCartTotals.
            netItemCount=session.orderLines.size();
            totalLineAmount=adjDccAmt;
            totalPromotionValue=adjDccVal;
        }
        catch (Exception e)
        {
            AppLogger.logException("updateCartDisplayValues", e, OrderCalculator.class.getSimpleName(), true);
        }
    }


    /**
     * Sets height, radius and lineTotal of one line and formats its total, discount, excise and
     * gross strings. The total uses the formula of calculateLineTotal without its zero floor:
     * distance 10, width 12 and height 2 give -4 here and 0 there. Errors are logged and leave the
     * fields set so far.
     */
    public void updateLineQuantities(TransactionItem orderdetails)
    {

        try
        {
            orderdetails.height = (orderdetails.secondaryLabel != null && orderdetails.secondaryLabel.equals("1")) ? orderdetails.longitude : orderdetails.heading;
            double mCalculatedPrice=(orderdetails.distance+orderdetails.perimeter-orderdetails.width+orderdetails.area)* orderdetails.height;
            orderdetails.radius=(orderdetails.distance+orderdetails.perimeter)*orderdetails.height;
            orderdetails.lineTotal=mCalculatedPrice;
            app.sales.TaxCalculator mTaxAmtCalulator=new app.sales.TaxCalculator();
            double itemprice;
            int digits;
            // Outside price mode 1 the total is rounded to AppConfig.decimalDigits; in price mode
            // 1 the display helpers rewrite the line first and the total is rounded to
            // SessionLoader.amountDecimals.
            if (AppConfig.priceMode != 1)
            {
                double dTax = (AppConfig.headerDiscountMode == 1 ? orderdetails.width + orderdetails.offsetZ : orderdetails.width) * orderdetails.heading;
                orderdetails.noteA = CommonUtils.formatNumber(CommonUtils.roundDecimal(dTax, SessionLoader.amountDecimals), SessionLoader.amountDecimals);
                itemprice = CommonUtils.roundDecimal(orderdetails.lineTotal, AppConfig.decimalDigits);
                digits = AppConfig.decimalDigits;
            }
            else
            {
                double lineAmount;
                if (AppConfig.priceSubMode != 1)
                {
                    displayTaxCalculator.applyDisplayTax(orderdetails);
                    lineAmount = orderdetails.lineTotal;
                }
                else
                {
                    displayTaxCalculator.applyDisplayTaxValue(orderdetails);
                    // calculateTax runs on the unit price less width so that lastTaxPercentage
                    // holds this line's rate when it is read on the next line.
                    mTaxAmtCalulator.calculateTax(orderdetails.distance - orderdetails.width);
                    lineAmount = ViewInflater.calculatePercentage(app.sales.TaxCalculator.lastTaxPercentage, orderdetails.lineTotal, 100.0, orderdetails.lineTotal);
                }
                SyncState.getInstance();
                new ArrayList<>();
                RouteVisitRepository.instance();
                new ArrayList<>();
                double dTax = TaxCalculator.getDisplayTax(orderdetails.width * orderdetails.heading, orderdetails.index, orderdetails.extra, orderdetails.pageNumber, 0.0, false);
                orderdetails.noteA = CommonUtils.formatNumber(CommonUtils.roundDecimal(dTax, SessionLoader.amountDecimals), SessionLoader.amountDecimals);
                itemprice = CommonUtils.roundDecimal(lineAmount, SessionLoader.amountDecimals);
                digits = SessionLoader.amountDecimals;
            }

            // summary2 uses the digits chosen by the price mode, while excise and gross always use
            // AppConfig.decimalDigits.
            orderdetails.summary2=CommonUtils.formatNumber(itemprice, digits);
            orderdetails.noteB=CommonUtils.formatNumber(CommonUtils.roundDecimal(orderdetails.area*orderdetails.heading, AppConfig.decimalDigits), AppConfig.decimalDigits);
            orderdetails.noteC=CommonUtils.formatNumber(CommonUtils.roundDecimal(orderdetails.radius, AppConfig.decimalDigits), AppConfig.decimalDigits);
        }

        catch (Exception e)
        {
            AppLogger.logException("updateOrderQuantities", e, OrderCalculator.class.getSimpleName(), true);
        }
    }

}
