package app.model2;

/**
 * Mutable promotion row, public fields. Strings without an initializer start null. comment, note,
 * prefix and suffix start empty, unit starts as "Y" and active starts true.
 */
public final class PromotionRecord {
    public String codeA;
    public String codeB;
    public String extra;
    public String memo;
    public String title;
    public String reference;
    public String address;
    public String detail;
    /** The item code of an adjusted free good; "" for a promotion. */
    public String label;
    public int sequence;
    public int orderCount;
    public int distanceCount;
    public double latitude;
    public double longitude;
    public int quantity;
    public int startIndex;
    public int endIndex;
    public int count;
    public int total;
    public double speed;
    public int priority;
    public int level;
    public int weight;
    public int indexCount;
    public int rank;
    public int limit;
    public int stopCount;
    public int durationCount;
    public String comment = "";
    public int status;
    public double cost;
    public double heading;
    public double elevation;
    public int attemptCount;
    public int sortOrder;
    public int typeCode;
    public String unit = "Y";
    public String note = "";
    public int kind = 0;
    public String prefix = "";
    public String suffix = "";
    public boolean active = true;
    public int mode = 0;

    /**
     * The getters that the promotion calculation calls read the promotion's fields further down;
     * the others return their own field, so one never set reads 0.
     */
    public int getOrderCount() {
        return orderCount;
    }

    public int getStopCount() {
        return stopCount;
    }

    public int getDistanceCount() {
        return headerPromoToLineLevelMode;
    }

    public int getDurationCount() {
        return amountBasis;
    }

    public int getIndexCount() {
        return assignmentGroup;
    }

    public PromotionRecord() { this.label = ""; }

    public String getComment() {
        return promotionCode;
    }

    public int getStatus() {
        return status;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return exclusionOption;
    }

    public int getPriority() {
        return hasQualifyProducts;
    }

    public String getUnit() {
        return proRata;
    }

    /**
     * Setters exist only for latitude, longitude, address and sequence; every other field is
     * assigned directly.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getNote() {
        return promotionCode;
    }

    public String getCodeA() {
        return qualification;
    }

    public String getCodeB() {
        return promotionDescription;
    }

    public int getRank() {
        return rank;
    }

    public int getStartIndex() {
        return promotionPlanNumber;
    }

    public int getEndIndex() {
        return promotionTypeCode;
    }

    public int getWeight() {
        return qualificationMode;
    }

    public int getCount() {
        return qualificationGroup;
    }

    public int getLevel() {
        return level;
    }

    public int getTotal() {
        return rangeBasis;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /*
     * The promotion (a row of the customer's promotion list, RtPromotionControl), as
     * PromotionCalculation.loadCustomerPromotionList fills it. The getters above that the
     * promotion calculation calls read these fields.
     */
    public int promotionPlanNumber;
    public String promotionCode;
    public String promotionDescription;
    /** 1-3 amount or percentage on lines, 4 and 7 free goods, 5 amount and 6 percentage off the order. */
    public int promotionTypeCode;
    public String promotionType;
    public String qualification;
    public int qualificationGroup;
    public int assignmentGroup;
    public String performCriteriaKey;
    /** 0 and 3 a rule value, 1 units, 2 line quantities then money. */
    public int rangeBasis;
    /** 1 gross prices, 2 prices net of the unit discount. */
    public int amountBasis;
    public int promotionIndicator;
    public String exclusionOption;
    public int allowPromotionQuota;
    public String conditionType;
    public int displayType;
    public String promotionMechanics;
    public int allowLocationQuota;
    public int allowCapQuota;
    public int qpsMode;
    public int isDiscretionaryPromotion;
    public int discretionaryMode;
    public int minimumSku;
    public int minSkuMode;
    /** "N" spreads the value over the item, anything else applies it per unit. */
    public String proRata = "Y";
    public String promotionQuotaCode;
    public int hasQualifyProducts;
    public int headerPromoToLineLevelMode;
    public int activeIndicator;
    public double promotionQuota;
    public double promotionAchieved;
    public int productGroupBasis;
    public int qualificationMode;
    public int excludeDocFromFurtherPromo;
    public int taxId;
    /** The tax group code (TaxGroupCode) that getDisplayTax looks the promotion's tax up by. */
    public String taxId1;
    /** The item numbers the promotion was applied to, comma-separated. */
    public String appliedItemNumbers;
    public double actualPromoValue;
    public double actualPromoQuantity;
    /** The value the last quota check was asked for. */
    public double requestedValue;
    public int messageFlag;
    /** 0 counts only the items that match a promotion line in the coverage check. */
    public int coverageMode;
    /** Chosen on the promotion selection screen. */
    public boolean isSelected;
    /** The promotion's EndDate (RtPromotionControl), shown as "Ends in" on the selection screens. */
    public String endDate;
    /** The QPS details screen (QPSAchievementDetailsActivity): the basic value shown in its header, which extra tabs it has (tabFlags 1 UOM, 2 assignment, 3 both; extraFlag 1 the extra tab). */
    public double basicValue;
    public int tabFlags;
    public int extraFlag;
    /** The promotion's own id; -1 for a free good adjusted by hand (FreeGoodsAdjustmentActivity). */
    public int id;

    public int getItemID() {
        return promotionPlanNumber;
    }

    public int getPromotionId() {
        return promotionPlanNumber;
    }

    public int getPromotionType() {
        return promotionTypeCode;
    }

    /** The quota code: promotions sharing it draw on one quota. */
    public String getPromotionCode() {
        return promotionQuotaCode;
    }

    public String getDisplayCode() {
        return promotionCode;
    }

    public String getDisplayName() {
        return promotionDescription;
    }

    /** 0 adds the quota messages to the alert. */
    public int getMessageFlag() {
        return messageFlag;
    }

    public int getQuotaType() {
        return allowPromotionQuota;
    }

    public int getLocationQuotaFlag() {
        return allowLocationQuota;
    }

    public int getCapQuotaFlag() {
        return allowCapQuota;
    }

    public int getValueBasis() {
        return productGroupBasis;
    }

    public void setRequestedValue(double requestedValue) {
        this.requestedValue = requestedValue;
    }
}
