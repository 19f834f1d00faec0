package shipping;

/**
 * Transaction type codes handed to DbRouteVisitSummary.getOrderInvoiceReturnDetails.
 */
public interface DropShipmentInterface {
    /** Orders (type 1; returns are 2). */
    int PARAMETER_TYPE_1 = 1;
}
