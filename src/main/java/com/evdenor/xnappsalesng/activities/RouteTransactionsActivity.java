/*
 * Lists the route's transactions. loadTransactions empties the static
 * RouteHomeFragment.transactionItems list and lets RouteDataHelper refill it with orders or
 * invoices, then collections and returns, before setupAdapter binds that same list to the
 * RecyclerView. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.ui2.RouteTransactionAdapter;
import app.callbacks.DocumentActionListener;
import app.features.RouteDataHelper;
import app.fragments.RouteHomeFragment;
import app.promotion.RouteRepository;

public class RouteTransactionsActivity extends BaseNavigationActivity {

    public Context context;
    public RecyclerView transactionsList;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_route_transactions;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "RouteTransactionActivity", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.title_activity_route_transaction), 0, 0);
            try {
                // RouteDataHelper is built from this context in loadTransactions, so it must be
                // set first.
                context = getApplicationContext();
                transactionsList = (RecyclerView) findViewById(R.id.rvTransList);
            } catch (Exception ex) {
                AppLogger.logException("initVariables", ex, "RouteTransactionActivity", true);
            }

            loadTransactions();
            registerInstanceReceiver("RouteTransactionActivity");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "RouteTransactionActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that was never registered throws, so the failure is caught
            // and logged.
            unregisterReceiver(baseReceiver);
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "RouteTransactionActivity", true);
        }
    }

    public final void loadTransactions() {
        try {
            AppLogger.trace("getTransactionListCursor", "MessageActivity", 2, "TRACE", false);
            // Clearing first stops repeated loads from duplicating rows; the list is static, so
            // other users of it see the same contents.
            RouteHomeFragment.transactionItems.clear();
            RouteDataHelper _routeDataHelper = new RouteDataHelper(context);
            // Route types 4, 3 and 14 load orders; every other route type loads invoices instead.
            if (RouteRepository.routeType == 4||RouteRepository.routeType == 3||RouteRepository.routeType == 14)
                _routeDataHelper.loadOrderReports(null);
            else _routeDataHelper.loadInvoiceReports(null);
            _routeDataHelper.loadCollectionsReport(null);
            _routeDataHelper.loadReturnsReports(null);
            setupAdapter();
        } catch (Exception e) {
            AppLogger.logException("getTransactionList", e, "RouteTransactionActivity", true);
        }

    }

    public final void setupAdapter() {
        try {
            AppLogger.trace("setMessage list", "MessageActivity", 2, "TRACE", false);
            transactionsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            // Row clicks only log the position, and long clicks do nothing.
            DocumentActionListener actionListener = new TransactionRowListener();
            RouteTransactionAdapter routeTransactionAdapter = new RouteTransactionAdapter(actionListener, RouteHomeFragment.transactionItems);
            transactionsList.setAdapter(routeTransactionAdapter);
        } catch (Exception e) {
            AppLogger.logException("setAdapter", e, "RouteTransactionActivity", true);

        }
    }


}
