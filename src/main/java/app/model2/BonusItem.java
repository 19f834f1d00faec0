/*
 * Holds a promotion plan's details as public fields with no methods; String fields start as empty
 * strings and numbers at 0.
 */
package app.model2;

/**
 * A promotion plan as its details screen shows it: type, texts, qualification and budgets.
 */
public final class BonusItem {

    public int quantityType;
    public int amountType;
    public String quantityUom = "";
    public String amountUom = "";
    public String bannerUrl = "";
    public String bannerCacheKey = "";
    public String description = "";
    public String promotionDate = "";
    public String promotionTypeName = "";
    public int promotionType;
    /**
     * Each budget is kept as a total and consumed pair; nothing here derives the remaining amount,
     * so readers subtract it themselves.
     */
    public double salesmanBudgetTotal;
    public double salesmanBudgetConsumed;
    public double routeBudgetTotal;
    public double routeBudgetConsumed;
    public double dtBudgetTotal;
    public double dtBudgetConsumed;
    public int cappingEnabled;
    public double cappingValue;
    public int assignmentId;
    public int qualificationId;
    public int promotionId;
}
