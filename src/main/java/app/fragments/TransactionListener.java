package app.fragments;

import app.callbacks.DocumentActionListener;

/**
 * The route home's transaction block: a row tap (onItemClick, from RouteTransactionAdapter) and
 * the block's "view all" (onViewAllClick, which opens the transaction reports).
 */
public interface TransactionListener extends DocumentActionListener {

    /** Opens the full list behind the block. */
    void onViewAllClick(int position);

    /** The transaction rows have no long press. */
    @Override
    default void onItemLongClick(int position) {
    }
}
