package app.model2;

/**
 * One tax applied to an order line or to the order, as the tax calculators record it in
 * OrderCalculator.appliedPromos, together with the tax master row (RtTAXMaster) it comes from.
 * itemNumber is the line's ItemNumber, or 0 for a tax on the whole order; itemCode is its ItemCode.
 */
public final class AppliedTax {
    public int taxId;
    public double taxPercentage;
    public double fixedAmount;
    public int applyTaxOn;
    public int includePreviousTax;
    public int taxType;
    public int taxOnFreeGoods;
    public int applyIfNotRegistered;

    public int itemNumber;
    public String itemCode;
    public double quantity;
    public double taxableAmount;
    public double taxAmount;

    /**
     * The same tax on the same line: a repeated calculation finds the entry it recorded before.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AppliedTax)) {
            return false;
        }
        AppliedTax that = (AppliedTax) other;
        return taxId == that.taxId && itemNumber == that.itemNumber
                && (itemCode == null ? that.itemCode == null : itemCode.equals(that.itemCode));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * taxId + itemNumber) + (itemCode == null ? 0 : itemCode.hashCode());
    }
}
