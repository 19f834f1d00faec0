package app.model2;

import java.util.ArrayList;

/**
 * Each amount has a numeric field and a text twin that defaults to "0.0". Nothing here keeps a
 * pair in step, so both must be set together. waypoints starts null.
 */
public final class OrderSummary {
    public ArrayList<RouteWaypoint> waypoints;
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
}
