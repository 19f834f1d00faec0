package app.promotion;
import android.content.Context;

import app.logging.AppLogger;

import app.util.CommonUtils;
import app.util.SyncState;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;

import java.util.ArrayList;
import java.util.Calendar;

import app.model2.BonusItem;
import app.model2.CartLine;
import app.model2.DiscountRule;
import app.model2.KeyedValue;
import app.model2.Metrics2;
import app.model2.RouteRecord;
import app.model2.TripDraft;
import app.model2.TripRecord;

import app.features.DatabaseQuery;

import app.settings.UnitMeasureUtils;

/**
 * The static lists are shared by every instance, so their contents persist from one calculation to
 * the next until something clears them.
 */
public final class PromotionCalculation extends RouteRepository {
    public static final ArrayList<TripDraft> freeGoods = new ArrayList<>();
    public static final ArrayList<CartLine> allOffers = new ArrayList<>();
    /**
     * checkForQuotaBudget reads this list to take off what other promotions with the same code
     * have already used.
     */
    public static final ArrayList<Metrics2> appliedPromotions = new ArrayList<>();
    public static final ArrayList<TripRecord> cartList = new ArrayList<>();
    /**
     * Set by getCustPromotionItemList in defaultCounter mode to the formatted order date or
     * current date.
     */
    public static String currentKey;

    public final ArrayList<String> itemCodes = new ArrayList<>();
    public final ArrayList<KeyedValue> lineItems = new ArrayList<>();
    public final ArrayList<CartLine> cartItems = new ArrayList<>();
    public final ArrayList<DiscountRule> conditions = new ArrayList<>();
    public final ArrayList<RouteRecord> cartItems2 = new ArrayList<>();
    public final ArrayList<BonusItem> bonusItems = new ArrayList<>();

    public double totalDiscount = 0;

    public double totalAmount = 0;

    public int couponMode;
    public int appliedQuantity;

    /**
     * Checks a requested promotion value (an amount, or a quantity for types 4 and 7) against the
     * cap, route, customer and location quotas, in that order, and returns what may be granted.
     * Each later check compares against result as the earlier ones left it, so a later quota can
     * only narrow an earlier limit. Nothing is checked unless mode is 2 or defaultCounter and
     * quotaCheck is 1; otherwise value comes back unchanged.
     */
    public final double checkForQuotaBudget(TripRecord tripRecord, int mode, int quotaCheck, double value, double usedValue, String itemCode, int uomId, int uomFactor) {
        // Value returned so far; also the value returned when a step fails
        double result = value;
        try {
            boolean routeQuota;
            boolean customerQuota;
            // Quota type: 1 = route, 2 = customer, 3 = route and customer
            int quotaType = tripRecord.getQuotaType();
            // Any quota type other than 1 to 3, including 0, turns off both the route and the
            // customer checks. The cap and location checks depend on their own flags instead.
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
            // The requested value is stored before any clamp, so tripRecord keeps the amount that
            // was asked for.
            tripRecord.setRequestedValue(value);
            SyncState instance = SyncState.getInstance();
            // Both strings are reset on every call, so they hold only this call's messages.
            // principalId collects cap quota messages; dbUser collects the route, customer and
            // location ones.
            instance.dbUser = "";
            instance.principalId = "";
            if ((mode == 2 || mode == UnitMeasureUtils.defaultCounter) && quotaCheck == 1) {
                int capFlag = tripRecord.getCapQuotaFlag();
                ArrayList<Metrics2> promotions = appliedPromotions;
                Context applicationContext = this.context;
                if (capFlag == 1) {
                    double capQuota = DatabaseQuery.getCapQuota(tripRecord);
                    AppLogger.debug("getCapQuota: " + capQuota);
                    // getCapQuota returns -1.0 when no cap quota exists; the whole cap block is
                    // then skipped.
                    boolean hasCapQuota = capQuota != -1.0;
                    if (hasCapQuota) {
                        if (mode == 2) {
                            // In mode 2, every other applied promotion with the same code but a
                            // different id has its usage taken off the cap quota. Types 4 and 7
                            // count free quantity, types 1, 2 and 3 count value times quantity,
                            // and any other type counts value alone. Here the type comes from each
                            // applied promotion.
                            for (Metrics2 promotion : promotions) {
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
                        if (mode == UnitMeasureUtils.defaultCounter) {
                            // Same deduction as the mode 2 loop above, but the usage kind is
                            // chosen from tripRecord's type rather than each applied promotion's
                            // type, and a null code on tripRecord matches nothing.
                            for (Metrics2 promotion : promotions) {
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
                        // Worked example: capQuota 100 after other promotions are taken off,
                        // usedValue 30 and value 80 give capBalance 70. That is below 80, so
                        // result becomes 70 + 30 = 100. Adding usedValue back keeps the result on
                        // the same scale as value.
                        double capBalance = capQuota - usedValue;
                        if (capBalance > 0.0) {
                            if (capBalance < value) {
                                // Messages are built only when messageFlag is 0; the clamp and the
                                // key list entry below happen either way.
                                if (tripRecord.getMessageFlag() == 0) {
                                    // Promotion types 4 and 7 are quantities and are shown with
                                    // the item's unit through formatQuantity; all other types are
                                    // shown as amounts. Every message in this method uses the same
                                    // split.
                                    if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                        instance.principalId = instance.principalId + tripRecord.getDisplayCode()
                                                + " , " + tripRecord.getDisplayName() + " : "
                                                + applicationContext.getString(R.string.Msg_Amount_Red_From)
                                                + " " + CommonUtils.formatAmount(value) + " "
                                                + applicationContext.getString(R.string.Msg_Red_To) + " "
                                                + (capBalance > 0.0 ? CommonUtils.formatAmount(capBalance) : 0);
                                    } else {
                                        String fromText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, value);
                                        String toText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, capBalance);
                                        instance.principalId = instance.principalId + tripRecord.getDisplayCode()
                                                + " , " + tripRecord.getDisplayName() + " : "
                                                + applicationContext.getString(R.string.Msg_Quantity_Red_From)
                                                + " " + fromText + " "
                                                + applicationContext.getString(R.string.Msg_Red_To) + " "
                                                + (capBalance > 0.0 ? toText : 0);
                                    }
                                    instance.principalId = instance.principalId + "\n";
                                }
                                // In this method, key list 5 is used for the cap quota, 1 for
                                // route, 2 for customer and 4 for location.
                                appendToKeyList(5, tripRecord);
                                result = capBalance > 0.0 ? capBalance + usedValue : 0.0;
                            }
                            if (mode != UnitMeasureUtils.defaultCounter) {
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
                                                        + " " + CommonUtils.formatAmount(result) + " "
                                                        + applicationContext.getString(R.string.Msg_Red_To) + " "
                                                        + (capQuota > 0.0 ? CommonUtils.formatAmount(capQuota) : 0);
                                            } else {
                                                String fromText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, result);
                                                String toText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, capQuota);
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
                                // In defaultCounter mode with cap quota left, the promotion is
                                // recorded in the cap quota keys by code, or by id when the code
                                // is null or empty. Each call appends a leading comma and never
                                // checks for repeats, so a key can appear more than once.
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
                if (routeQuota) {
                    double routeQuotaLeft = DatabaseQuery.getPendingRouteQuota(tripRecord);
                    AppLogger.debug("getPendingRouteQuota: " + routeQuotaLeft);
                    // -1.0 means no route quota exists, so nothing is taken off for other
                    // promotions.
                    boolean hasRouteQuota = routeQuotaLeft != -1.0;
                    if (hasRouteQuota) {
                        if (mode == UnitMeasureUtils.defaultCounter) {
                            for (Metrics2 promotion : promotions) {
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
                    // With no route quota, routeQuotaLeft stays -1.0 and routeBalance is negative.
                    // Both negative branches below then leave result alone, because one needs
                    // routeQuotaLeft other than -1.0 and the other needs hasRouteQuota, so a
                    // missing quota never limits the value.
                    double routeBalance = routeQuotaLeft - usedValue;
                    if (routeBalance > 0.0) {
                        // This compares against result rather than value, so the route limit
                        // applies to whatever the cap check allowed. Example: routeQuotaLeft 50,
                        // usedValue 20 and result 60 give a balance of 30, so result becomes 50.
                        if (routeBalance < result) {
                            if (tripRecord.getMessageFlag() == 0) {
                                String message;
                                if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                    message = instance.dbUser + tripRecord.getDisplayCode()
                                            + " , " + tripRecord.getDisplayName() + " : "
                                            + applicationContext.getString(R.string.Msg_Amount_Red_From)
                                            + " " + CommonUtils.formatAmount(result) + " "
                                            + applicationContext.getString(R.string.Msg_Red_To) + " "
                                            + (routeBalance > 0.0 ? CommonUtils.formatAmount(routeBalance) : 0);
                                } else {
                                    String fromText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, result);
                                    String toText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, routeBalance);
                                    message = instance.dbUser + tripRecord.getDisplayCode()
                                            + " , " + tripRecord.getDisplayName() + " : "
                                            + applicationContext.getString(R.string.Msg_Quantity_Red_From)
                                            + " " + fromText + " "
                                            + applicationContext.getString(R.string.Msg_Red_To) + " "
                                            + (routeBalance > 0.0 ? toText : 0);
                                }
                                instance.dbUser = message;
                                instance.dbUser = instance.dbUser + "\n";
                            }
                            appendToKeyList(1, tripRecord);
                            result = routeBalance > 0.0 ? routeBalance + usedValue : 0.0;
                        }
                        // Keys are recorded whenever the route balance is positive in
                        // defaultCounter mode, whether or not the value was reduced.
                        if (mode == UnitMeasureUtils.defaultCounter) {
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
                                            + " " + CommonUtils.formatAmount(result) + " "
                                            + applicationContext.getString(R.string.Msg_Red_To) + " "
                                            + (routeQuotaLeft > 0.0 ? CommonUtils.formatAmount(routeQuotaLeft) : 0);
                                } else {
                                    String fromText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, result);
                                    String toText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, routeQuotaLeft);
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
                // customerBalance stays 0.0 when no customer quota applies; the location condition
                // below reads it again.
                double customerBalance;
                if (customerQuota) {
                    double customerQuotaLeft = DatabaseQuery.getPendingCustomerQuota(tripRecord);
                    AppLogger.debug("getPendingCustomerQuota Customer : " + customerQuotaLeft);
                    boolean hasCustomerQuota = customerQuotaLeft != -1.0;
                    if (hasCustomerQuota) {
                        if (mode == UnitMeasureUtils.defaultCounter) {
                            for (Metrics2 promotion : promotions) {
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
                    // The -1.0 handling matches the route quota: with no customer quota, both
                    // negative branches leave result unchanged.
                    customerBalance = customerQuotaLeft - usedValue;
                    if (customerBalance > 0.0) {
                        if (customerBalance < result) {
                            if (tripRecord.getMessageFlag() == 0) {
                                String message;
                                if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                    message = instance.dbUser + tripRecord.getDisplayCode()
                                            + " , " + tripRecord.getDisplayName() + " : "
                                            + applicationContext.getString(R.string.Msg_Amount_Red_From)
                                            + " " + CommonUtils.formatAmount(result) + " "
                                            + applicationContext.getString(R.string.Msg_Red_To) + " "
                                            + (customerBalance > 0.0 ? CommonUtils.formatAmount(customerBalance) : 0);
                                } else {
                                    String fromText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, result);
                                    String toText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, customerBalance);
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
                        if (mode == UnitMeasureUtils.defaultCounter) {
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
                                                + " " + CommonUtils.formatAmount(result) + " "
                                                + applicationContext.getString(R.string.Msg_Red_To) + " "
                                                + (customerQuotaLeft > 0.0 ? CommonUtils.formatAmount(customerQuotaLeft) : 0);
                                    } else {
                                        String fromText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, result);
                                        String toText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, customerQuotaLeft);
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
                    customerBalance = 0.0;
                }
                // Location quota applies in mode 0, or in mode 1 when no customer quota is left to check
                if (tripRecord.getLocationQuotaFlag() == 1 && (AppConfig.getQuotaCheckMode() == 0
                        || AppConfig.getQuotaCheckMode() == 1 && (!customerQuota || customerBalance <= -1.0))) {
                    double locationQuota = DatabaseQuery.getPendingLocationQuota(tripRecord);
                    AppLogger.debug("getPendingLocationQuota: " + locationQuota);
                    boolean hasLocationQuota = locationQuota != -1.0;
                    // Other promotions are taken off the location quota only in defaultCounter
                    // mode.
                    if (hasLocationQuota && mode == UnitMeasureUtils.defaultCounter) {
                        for (Metrics2 promotion : promotions) {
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
                    double locationBalance = locationQuota - usedValue;
                    if (locationBalance > 0.0) {
                        if (locationBalance < result) {
                            if (tripRecord.getMessageFlag() == 0) {
                                String message;
                                if (tripRecord.getPromotionType() != 4 && tripRecord.getPromotionType() != 7) {
                                    message = instance.dbUser + tripRecord.getDisplayCode()
                                            + " , " + tripRecord.getDisplayName() + " : "
                                            + applicationContext.getString(R.string.Msg_Amount_Red_From)
                                            + " " + CommonUtils.formatAmount(result) + " "
                                            + applicationContext.getString(R.string.Msg_Red_To) + " "
                                            + (locationBalance > 0.0 ? CommonUtils.formatAmount(locationBalance) : 0);
                                } else {
                                    String fromText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, result);
                                    String toText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, locationBalance);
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
                        if (mode == UnitMeasureUtils.defaultCounter) {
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
                                                + " " + CommonUtils.formatAmount(result) + " "
                                                + applicationContext.getString(R.string.Msg_Red_To) + " "
                                                + (locationQuota > 0.0 ? CommonUtils.formatAmount(locationQuota) : 0);
                                    } else {
                                        String fromText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, result);
                                        String toText = UnitMeasureUtils.formatQuantity(itemCode, uomId, uomFactor, locationQuota);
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
                        appendToKeyList(4, tripRecord);
                        // A zero location balance also clears principalId, which drops any cap
                        // quota messages gathered above.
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
            // After an exception, the method returns result as far as the checks had got, and any
            // messages and keys already added stay in place.
            AppLogger.logError("checkForQuotaBudget ", e, "PromotionCalculation");
        }
        AppLogger.debug("checkForQuotaBudget  : " + result);
        return result;
    }

    /**
     * Adds free goods for a cart line and records the promotion detail. If the item is already a
     * row in db.queryList, that row's unit, price, code and bonus value are used. Otherwise the
     * free item is resolved from the line and priced for unitId.
     */
    public final void freeGoodsPromotion(int mode, int unitId, CartLine cartLine, double quantity, TripRecord tripRecord) {
        SyncState syncState = this.db;
        int index = 0;
        try {
            // Linear search in which the first row with the same itemId wins; index ends at -1
            // when no row matches.
            while (true) {
                if (index >= syncState.queryList.size()) {
                    index = -1;
                    break;
                } else if (syncState.queryList.get(index).itemId == cartLine.itemId) {
                    break;
                } else {
                    index++;
                }
            }
            if (index > -1) {
                RouteRecord routeRecord = syncState.queryList.get(index);
                int recordUnitId = routeRecord.unitId;
                double price = routeRecord.price;
                int itemId = routeRecord.itemId;
                // The price looked up for the row's unit goes only into the promotion detail;
                // addFreeGoods gets the row's own price.
                double itemPrice = DatabaseQuery.getItemPrice(itemId, recordUnitId);
                int itemGroup = DatabaseQuery.getItemGroup(itemId);
                TaxCalculator.getInstance();
                addFreeGoods(mode, unitId, quantity, price, cartLine, itemId, itemGroup, TaxCalculator.getTaxRate(itemId));
                // Free quantity is pro rata: 1 free per 6 bought with quantity 12 gives 2. Because
                // quantity is a double, a buyQuantity of zero gives Infinity or NaN here rather
                // than an exception.
                double freeQuantity = (cartLine.freeQuantity * quantity) / cartLine.buyQuantity;
                String itemName = routeRecord.itemName;
                insertPromoDetail(unitId, itemId, routeRecord.itemCode, freeQuantity, itemPrice, 0, quantity, routeRecord.bonusValue, tripRecord, cartLine.schemeId);
                return;
            }
            // For freeItemType 1 the free item is the line item. Otherwise it is looked up by code
            // and scheme, and a lookup result of -1 falls back to the line item.
            int freeItemId = cartLine.itemId;
            if (cartLine.freeItemType != 1) {
                freeItemId = cartLine.freeItemType != 1 ? DatabaseQuery.findItemId(cartLine.itemCode, cartLine.schemeId) : cartLine.itemId;
                if (freeItemId == -1) {
                    freeItemId = cartLine.itemId;
                }
            }
            TaxCalculator.getInstance();
            double taxRate = TaxCalculator.getTaxRate(freeItemId);
            double itemPrice = DatabaseQuery.getItemPrice(freeItemId, unitId);
            int itemGroup = DatabaseQuery.getItemGroup(freeItemId);
            addFreeGoods(mode, unitId, quantity, itemPrice, cartLine, freeItemId, itemGroup, taxRate);
            // With no matching row there is no row bonus value, so 0.0 is recorded.
            insertPromoDetail(unitId, freeItemId, cartLine.itemCode, (cartLine.freeQuantity * quantity) / cartLine.buyQuantity, itemPrice, 0, quantity, 0.0d, tripRecord, cartLine.schemeId);
        } catch (Exception e) {
            AppLogger.logException("freeGoodsPromotion", e, PromotionCalculation.class.getSimpleName(), true);
        }
    }

    /**
     * Works only in defaultCounter mode. It sets currentKey and returns the codes of selected rows
     * with quantity above 0 as a comma-separated list of single-quoted values, for example
     * 'A1','B2'. Other modes and no matching rows give an empty string; a failure inside the loop
     * returns the codes gathered so far.
     */
    public final String getCustPromotionItemList(int mode) {
        String itemList = "";
        try {
            if (mode == UnitMeasureUtils.defaultCounter) {
                // currentKey is the order date when RouteSettings.param255 is 1, otherwise today.
                // Both sources are parsed and formatted again, so they end up in the same format.
                currentKey = CommonUtils.formatDate(CommonUtils.parseDate(RouteSettings.param255 == 1 ? DbOrderTransaction.getOrderDate() : CommonUtils.formatDate(Calendar.getInstance(), false)), true);
                for (RouteRecord routeRecord : this.db.queryList) {
                    if (routeRecord.selected == 1 && routeRecord.quantity > 0.0d) {
                        // The comma goes only between entries, so the list never starts with one.
                        if (itemList != null && itemList.length() > 0) {
                            itemList = itemList + ",";
                        }
                        itemList = itemList + "'" + routeRecord.itemCode + "'";
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("getCustPromotionItemList", e, "PromotionCalculation", true);
        }
        return itemList;
    }
}
