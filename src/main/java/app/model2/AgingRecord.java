/*
 * Holds one open invoice or credit row of the customer's account as plain public fields, with no
 * behaviour of its own; every text field starts as an empty string rather than null.
 */
package app.model2;

/**
 * An open invoice (or credit) of the customer, with what the collection being taken pays of it.
 */
public final class AgingRecord {

    public boolean checked;
    public double amountBal;
    public double balanceAmount;
    public double enteredAmount;
    public double originalBalance;
    public String amountText = "";
    public double alreadyPaid;
    public double paidAmount;
    public double amountPaid;
    public int invoiceNumber;
    public String invoicePrefix = "";
    public int documentType;
    public double totalInvoiceAmount;
    public String invoiceDate = "";
    public String sapNo = "";
    public int loyaltyPoints;
    public String dueDate = "";
    public String docType = "";
    public String docNo = "";
    public double lineValue;
    public String docDate = "";
    public String cdDays = "";
    public double amtSettled;
    /**
     * Kept as text, unlike amtSettled and amtSettleBalance, which are doubles.
     */
    public String amtToSettle = "";
    public double amtSettleBalance;
    public int serialNo;
    public boolean lineSelected;
    public boolean selected;
    public String date = "";
    public double amount;
}
