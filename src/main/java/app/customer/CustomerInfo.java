package app.customer;

/**
 * The customer a document or visit is for, as printed on receipts and invoices and as held in
 * SyncState while the customer is visited. Filled from RtCustomer by PrintData.loadCustomerDetails.
 */
public final class CustomerInfo {

    public int customerId;
    public String customerCode = "";
    public String customerName = "";
    public String customerNameAlt = "";
    public String gstNumber = "";
    public String address1 = "";
    public String address2 = "";
    public String address3 = "";
    public String phone = "";
    public String contactPerson = "";
    public int paymentType;
    /** Non-zero while a visit of the customer is open. */
    public int visitStatus;
    public int visitId;
    /** The visit's flow type (setFabIcon picks the floating button's action from it); Start visit gives it 2, the default that offers the job. */
    public int flowType;
    public int customerKey;
    public String city = "";
    /*
     * The same values under the names the receipt and invoice forms read (set by whoever fills
     * the object for such a form).
     */
    public String customerNumber = "";
    public String outletCode = "";
    public String customerNo = "";
    public String code = "";
    public String name = "";
    public String arabicName = "";
    public String address = "";
    public String customerAddress = "";
    public String addressLine1 = "";
    public String addressLine2 = "";
    public String addressLine3 = "";
    public String contactName = "";
    public String gstNo = "";
    public int paymentMode;
}
