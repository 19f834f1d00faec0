package app.sales;

/**
 * Division totals of the current customer shown on the customer home blocks: the primary and
 * secondary division totals, the deduction taken off them and the number of divisions.
 */
public final class DivisionSummary {
    public static double primaryDivisionTotal;
    public static double secondaryDivisionTotal;
    public static double divisionDeduction;
    public static int divisionCount;

    private DivisionSummary() {
    }
}
