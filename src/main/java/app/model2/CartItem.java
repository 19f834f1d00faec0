package app.model2;

/**
 * A product line put in (or taken out of) the cart, as the order screens hand it to the held-order store.
 */
public final class CartItem {

    /** The item (RtProduct.ItemNumber); itemId names the same, callers set this one. */
    public int itemNumber;
    public double itemQuantity;
    public double totalValue;
    public double minOrderQty;
    public double maxOrderQty;
    public String itemDescription = "";
    public String baseUom = "";
    /** The same as itemNumber. */
    public int itemId;
    public double quantity;
    public String displayQty = "";
    public String displayQtyUom = "";
    public double value;
    public int unitId;
    /** The same as entryMode. */
    public int category;
    public int index;
    public double soValue;
    public double altValue;
    public String itemCode = "";
    public String description = "";
    public double wholesaleQty;
    public String uomList = "";
    public double discount;
    public int itemTypeCode;
    /** The line's transaction type (ItemTransactionType, 1 a sale); category names the same, callers set this one. */
    public int entryMode;
    public int taxId;
    public double quantityUom1;
    public double totalQty;
    public String baseUOM = "";
    public String itemSummary = "";
    public String itemFormat = "";
    public double price;
    public String note1 = "";
    public String note2 = "";
    public int rank;
    public int lineType;
    public double netAmount;
    public int status;
    public String uomLabel = "";
    public int entryType;
}
