/*
 * Holds one return or damage line as public fields with no methods; String fields start as empty
 * strings and numbers at 0. Several fields look alike (itemId, itemNumber, itemNo and id;
 * quantity, baseQty and itemQuantity; reasonDescription and reasonDesc; itemCode and
 * itemCodeText), but each is separate storage and nothing keeps them in step.
 */
package app.model2;

/**
 * A product line of a return or damage entry: the item, its quantity and unit, the reason and the invoice line it returns.
 */
public final class CartItemData {
    public int itemId;
    public int itemNumber;
    public String itemDescription = "";
    public double quantity;
    public String displayQty = "";
    public String displayQtyUom = "";
    public double value;
    public int unitId;
    public int category;
    public String reasonCode = "";
    public String reasonDescription = "";
    public String itemCodeText = "";
    public String itemCode = "";
    public double baseQty;
    public String qtyString = "";
    public String unitString = "";
    /**
     * discount is an int here, while the money fields value, amount and price are double.
     */
    public int discount;
    public int itemType;
    public String reasonDesc = "";
    public String month = "";
    public String year = "";
    public double amount;
    public int transactionType;
    public String documentNumber = "";
    public int salesLineId;
    public String itemSummary = "";
    public String itemFormat = "";
    public double price;
    public String note1 = "";
    public String note2 = "";
    public int rank;
    public String code = "";
    public int itemNo;
    public int sortOrder;
    public String displayQuantity = "";
    public int id;
    public double itemQuantity;
    public String productDesc = "";
}
