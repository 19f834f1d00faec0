package app.model2;

/**
 * One slab of a promotion plan (a row of the promotion assignment): from rangeLow the plan gives
 * promotionAmount, for each forEach of the purchase when repeatingRange is 1.
 */
public final class DiscountRule {
    public int planNumber;
    public double rangeLow;
    public double rangeHigh;
    public double promotionAmount;
    public double forEach;
    public int repeatingRange;
    public int sequenceNo;
    public int stepType;

    public int getPromotionId() {
        return planNumber;
    }

    public double getThreshold() {
        return rangeLow;
    }

    public double getLimitValue() {
        return rangeHigh;
    }

    public double getValue() {
        return promotionAmount;
    }

    public double getBaseAmount() {
        return forEach;
    }

    /** 1 repeats the slab's amount for each full threshold; any other value applies it once. */
    public int getRuleType() {
        return repeatingRange;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public int getStepType() {
        return stepType;
    }
}
