package app.ui2;

/**
 * Data model for a single row in the Norm Compliance Report.
 */
public final class NormComplianceRow {
    public String customerName;
    public String customerClass;
    public String customerCode;
    /**
     * Shown as its plain number.
     */
    public int achievementFlag;
    public String beatName;
    /**
     * Rounded to a whole number for display.
     */
    public double unbilledSku;
}
