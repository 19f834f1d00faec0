package app.model2;

public final class PaymentDetail {
    public int index;
    public String code;
    public char grade;
    public String name;
    public double weight;
    public String label;
    public String note;

    /* A payment of a collection: 1 cash, 2 cheque ('C' current, else post-dated). */
    public int paymentMode;
    public double amount;
    public String bankName;
    public String chequeNo;
    public String chequeDate;
    public char chequeType;
}
