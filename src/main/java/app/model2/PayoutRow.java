package app.model2;

/**
 * unit is a free string; nothing here converts or checks the dimensions against it.
 */
public final class PayoutRow {
    public double depth;
    public double width;
    public String unit;
    public double height;
    public String label;
    /** A payout report row (PayoutDetailsReportActivity, PayoutDetailsAdapter): the target's name, and in the second language. */
    public String targetName;
    public String targetNameA;
}
