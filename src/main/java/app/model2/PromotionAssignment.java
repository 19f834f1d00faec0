package app.model2;

import java.util.ArrayList;

/**
 * A promotion assignment that PromotionCalculation queues. promotion and products start null.
 */
public final class PromotionAssignment {
    public String promotionCode;
    public int parentId;
    public double rangeAmount;
    public PromotionRecord promotion;
    public ArrayList<CartLine> products;
    public double rewardMargin;
    public int amountLimit;
    public double netAmount;
    public int discountCode;

    public final void setAmountLimit(int amountLimit) {
        this.amountLimit = amountLimit;
    }

    public final void setNetAmount(double netAmount) {
        this.netAmount = netAmount;
    }

    public final void setPromotion(PromotionRecord promotion) {
        this.promotion = promotion;
    }

    public final void setRangeAmount(double rangeAmount) {
        this.rangeAmount = rangeAmount;
    }

    public final void setDiscountCode(int discountCode) {
        this.discountCode = discountCode;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * this PromotionAssignment.
     */
    public final void setProducts(ArrayList<CartLine> products) {
        this.products = products;
    }

    public final void setRewardMargin(double rewardMargin) {
        this.rewardMargin = rewardMargin;
    }

    public final void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public final void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
