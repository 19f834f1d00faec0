package app.orders;

import app.constants.TransactionTypes;

/**
 * Order settings: the transaction type under which an order route (route type 4) records its sales.
 */
public final class OrderSettings {
    public static int orderTransactionType = TransactionTypes.order;
}
