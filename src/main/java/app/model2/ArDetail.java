package app.model2;

/**
 * One open invoice of the customer's account (accounts receivable) as PrintData.loadArDetails reads
 * it for the collection receipts. Amounts are kept as the text of a double.
 */
public final class ArDetail {
    public String amountPaid;
    public String alreadyPaid;
    public String totalInvoiceAmount;
    public String invoiceDate;
    public String balanceAmount;
    public String invoicePrefix;
    public String invoiceNumber;
    /** InvoicePrefix-InvoiceNumber. */
    public String invoiceReference;
    public String comment;
    /** Deducted from the paid amount in the collection report's total; nothing sets it yet. */
    public String deduction = "0";
}
