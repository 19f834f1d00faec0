package app.model2;

/**
 * Holds only primitives and strings, so the shallow copy made by clone shares nothing that can
 * change.
 */
public final class AppliedPromotion implements Cloneable {
    public double totalDistance;
    public double averageSpeed;
    public double maxSpeed;
    public double minSpeed;
    public int index;
    public double speedLimit;
    public double targetSpeed;
    public String notes;
    public String cityName;
    public String regionName;
    public String addressLine;
    public String zone;
    public boolean locked;
    public int step;
    public double sumSpeed;
    public String countryName;
    public int capacity;
    public int cycle;
    public int rowCount;
    public int flags;
    public double sumTime;
    public int version;
    public int mode = 0;
    public int id;
    public int rank;
    public int level;
    public boolean enabled;
    /** Header rows of the applied promotions list (free goods, other promotions): display only. */
    public boolean freeGoodsHeader, generalHeader;
    /** PromoAppliedAdapter: the quota kinds (comma list of 1 route, 2 customer, 4 location, 5 cap) that cut the promotion, and the promotion's tax percentage; nothing fills them yet. */
    public String insufficientReason;
    public double taxPercentage;
    public int countValue;
    public int attempts = 0;

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public String getItemCode() { return itemCode; }

    public String getRegionName() { return regionName; }

    public double getAverageSpeed() { return this.averageSpeed; }

    public int getCapacity() { return this.capacity; }

    public double getPromotionQuantity() { return this.promotionQuantity; }

    public int getPromotionTypeCode() { return this.promotionTypeCode; }

    /*
     * One applied promotion (a row of RtPromoDetail), as PromotionCalculation.insertPromoDetail and
     * loadPromoFromHistory fill it and OrderCalculator reads it. The getters above read these.
     */
    public int transactionType;
    public int itemNumber;
    public String itemCode;
    /** 1-3 line amount or percentage, 4 and 7 free goods, 5 and 8 fixed and 6 percentage off the order. */
    public int promotionTypeCode;
    /** Per unit, or the item price for free goods. */
    public double promotionAmount;
    public double promotionQuantity;
    public int promotionPlanNumber;
    /** 1 a header (order) promotion, 2 and 3 line promotions. */
    public int promotionIndicator;
    public int promoChangeIndicator;
    public String promotionQuotaCode;
    public String conditionType;
    public String promotionCode;
    public String promotionDescription;
    public double adjustmentAmount;
    public int displayType;
    public double originalValue;
    public int amountBasis;
    public int itemTypeCode;
    /** How a header promotion is spread over the lines: 0, 1 or 2. */
    public int headerToLineMode;
    public double actualPromoValue;
    public double actualPromoQuantity;
    public String appliedItemNumbers;
    public double taxAmount;
    public int isDiscretionary;
    public int discretionaryMode;
    /** 1 ends the pass over further promotions. */
    public int status;
    /** 1 once a header promotion was spread over the lines, 2 for a line's share of it. */
    public int processedFlag;
    /** What is left of the amount to spread. */
    public double remaining;

    public String getPromotionCode() { return promotionQuotaCode; }
    public int getPromotionId() { return promotionPlanNumber; }
    public int getPromotionType() { return promotionTypeCode; }
    public double getValue() { return promotionAmount; }
    public double getQuantity() { return promotionQuantity; }
    public double getFreeQuantity() { return promotionQuantity; }

    /**
     * Narrows the return type to AppliedPromotion. Because the class implements Cloneable, super.clone
     * succeeds, but callers still have to handle the declared exception.
     */
    @Override
    public AppliedPromotion clone() throws CloneNotSupportedException {
        return (AppliedPromotion) super.clone();
    }
}
