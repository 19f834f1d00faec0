package app.features;

public final class DatabaseQuery {
    public static StringBuilder qualificationKeys = new StringBuilder();
    public static Void applyPromotionCode() { return null; }
    public static Void findItemId() { return null; }
    public static Void getAchievements() { return null; }
    public static Void getCapQuota() { return null; }
    public static Void getCustomerPromotions() { return null; }
    public static Void getFreeGoodItems() { return null; }
    public static Void getFreeQuantity() { return null; }
    public static Void getItemGroup() { return null; }
    public static Void getItemPrice() { return null; }
    public static Void getItemUnit() { return null; }
    public static Void getItemWisePromotionDetails() { return null; }
    public static Void getMessageFormats() { return null; }
    public static Void getOrderValue() { return null; }
    public static Void getPendingCustomerQuota() { return null; }
    public static Void getPendingLocationQuota() { return null; }
    public static Void getPendingRouteQuota() { return null; }
    public static Void getPromoByPlanNumber() { return null; }
    public static Void getPromoByQuotaCode() { return null; }
    public static Void getPromoItems() { return null; }
    public static Void getPromoQualificationByQuota() { return null; }
    public static Void getPromoSlabs() { return null; }
    public static Void getPromotionAssignmentCursor() { return null; }
    public static Void getQpsPromotions() { return null; }
    public static Void getQualificationByPlan() { return null; }
    public static Void getQuotaBudget() { return null; }
    public static Void getSlabCursor() { return null; }
    public static Void getTotalValue() { return null; }
    public static Void getUnitFactor() { return null; }
    public static Void getUomIdsForItem() { return null; }
    public static Void isCustomerEligible() { return null; }
    public static Void queryProductGroups() { return null; }
}
