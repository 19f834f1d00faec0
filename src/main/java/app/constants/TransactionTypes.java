package app.constants;

/**
 * Transaction type codes of RtCstTrnHeader.TransactionType.
 */
public final class TransactionTypes {
    /** A (pre-sales) order; 2 is an invoice. */
    public static final int order = 1;
}
