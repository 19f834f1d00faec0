/*
 * A serializable holder for one transaction line: its product, unit, price, batch, quantities,
 * discount, free-of-charge flag, return reason, pack size and tax fields.
 */
package app.sales;

import java.io.Serializable;

public final class TransactionRecord implements Serializable {
    public int lineNumber;
    public int recordId;
    public String productCode;
    public String productName;
    public String unitOfMeasure;
    public String note;
    public String taxRate;
    public double price;
    public String batchNumber;
    public String remark;
    public int quantity;
    public int freeQuantity;
    public String uomLabel;
    public double discount;
    public int focFlag;
    public int returnReason;
    public int packSize;
    public int taxType;
}
