package app.model2;

import java.util.ArrayList;

/**
 * Each amount has a numeric field and a text twin that defaults to "0.0". Nothing here keeps a
 * pair in step, so both must be set together. waypoints starts null.
 */
public final class OrderSummary {
    public ArrayList<ItemUnit> waypoints;
    public int orderCount;
    public double subtotal = 0.0;
    public double tax = 0.0;
    public double discount = 0.0;
    public double freight = 0.0;
    public double total = 0.0;
    public double grossWeight = 0.0;
    public double netWeight = 0.0;
    public String amountText = "0.0";
    public String reference = "";
    public String taxText = "0.0";
    public String discountText = "0.0";
    public String freightText = "0.0";
    public String totalText = "0.0";
    public String currency = "";
    public String subtotalText = "0.0";
    public String grossText = "0.0";
    public String netText = "0.0";
    public String balanceText = "0.0";
    public String status = "";
    public int totalItems;
    public String customerName = "";
    public String remarks = "";
    public double credit = 0.0;
    public double debit = 0.0;
    public double openBalance = 0.0;
    public double closeBalance = 0.0;
    public String note;
    public int priority;

    // A stock-take line (StockTakeScreenActivity, StockItemClickListener): the item, its counted
    // quantity per location (shelf and three stores) as display text and as base/alternate-unit
    // amounts, the units it is counted in, and whether it is available (1), out of stock (-1) or
    // not yet counted (0).
    public int itemNumber;
    public String itemCode;
    public String hierarchyCode;
    public String displayQty1, displayQty2, displayQty3, displayQty4, displayTotalQty;
    public String shelfDisplayQty, loc1DisplayQty, loc2DisplayQty, loc3DisplayQty, defaultDisplayQty;
    public double shelfStockCase, qtyLoc1Case, qtyLoc2Case, qtyLoc3Case;
    public double qtyShelfAltUom, qtyLoc1AltUom, qtyLoc2AltUom, qtyLoc3AltUom;
    public double totalQty, exchangeQty, enteredCaseQty;
    public String enteredQtyText;
    public int available, editStatus, transmitIndicator, precision;
    public String oldestCode, expiryDate;
    public ArrayList<ItemUnit> units;
    // A new held-stock line's order-side values (HeldStockExpiryClickListener starts them at zero).
    public double caseQuantity, pieceQuantity, freeCaseQuantity, freePieceQuantity;
    public double unitPrice, grossAmount, discountAmount, taxAmount, netAmount;
    public String batchNumber, manufactureDate, reasonCode, caseUom, pieceUom, freeCaseUom, freePieceUom, comments;
    public int selectedPosition;
}
