/*
 * Handles clicks on route transaction rows: a click only logs the row position, and a long click
 * does nothing.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import app.callbacks.DocumentActionListener;

public final class TransactionRowListener implements DocumentActionListener {
    @Override
    public void onItemClick(int pos) {
        AppLogger.info("pos : "+String.valueOf(pos),"RouteTransactionActivity");
    }

    @Override
    public void onItemLongClick(int pos) {
    }
}
