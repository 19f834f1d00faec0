package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.ProgressDialog;

import app.db.TaskQueryHelper;
import app.model2.TransactionItem;
import app.order.OrderCounter;
import app.promotion.OrderCalculator;
import app.promotion.RouteRepository;
import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;
import app.util.AppPreferences;
import app.util.SyncState;

import java.util.ArrayList;

/**
 * A task that saves an order to the database.
 * It writes the order header and details, updates the order counter and beat target,
 * updates the IQ achievement and then reports the result on the UI thread.
 */
public final class SaveOrderTask implements Runnable {
    /**
     * The activity that initiated the save order task.
     */
    public final OrderSummaryActivity activity;

    /**
     * The progress dialog that displays the progress of the save order task.
     */
    public final ProgressDialog progressDialog;

    /**
     * Constructor for the SaveOrderTask class.
     *
     * @param activity The activity that initiated the save order task.
     * @param progressDialog The progress dialog that displays the progress of the save order task.
     */
    public SaveOrderTask(OrderSummaryActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    /**
     * Run method for the SaveOrderTask class.
     * This method is called when the runnable is executed.
     * It saves the order to the database and updates the necessary information.
     */
    @Override
    public final void run() {
        boolean saved = false;

        // Create a TaskQueryHelper instance
        new TaskQueryHelper(activity);

        // Load the task list index
        TaskQueryHelper.loadTaskListIndex();

        String defaultText;
        int orderNo = 0;
        // Key of the header just inserted, read right after the insert.
        int transactionkey = 0;
        boolean committed = false;
        boolean counterRaised = false;

        // Get the instance of the SyncState class
        SyncState syncState = SyncState.getInstance();
        // setTransactionSuccessful is reached only when every write before it succeeded; the catch
        // ends the transaction without it, so no write is kept.
        try {
            // Begin the transaction
            syncState.getXsdDbAdapter().beginTransaction();

            defaultText = DbOrderTransaction.deliveryDate;

            // Order number of the order being edited, if any
            int editOrderNo = AppPreferences.readIntPreference(activity, "EditedOrder");

            // If the value of EditOrderNo is greater than 0, use it as the order number
            if (editOrderNo > 0) {
                // Delete the transactions with the given transaction key
                DbOrderTransaction.deleteTransactions(AppPreferences.readIntPreference(activity, "EditedTransactionKey"));

                // Store the value of EditOrderNo in the order number variable
                orderNo = editOrderNo;
            } else {
                // Generate a new order number by incrementing the counter
                orderNo = OrderCounter.counter + 1;
            }

            // Insert the order header based on the value of RouteSettings.param306
            if (RouteSettings.param306 == 1) {
                // param306 equal to 1 selects the other header writer; any other value uses
                // saveOrderHeader.
                DbOrderTransaction.saveNewOrderHeader(orderNo);
            } else {
                DbOrderTransaction.saveOrderHeader(orderNo, false);
            }

            // Get the last transaction key
            transactionkey = DbOrderTransaction.getLastTransactionKey();

            // Insert the order details
            DbOrderTransaction.saveOrderDetails(transactionkey, activity, syncState.orderLines);

            // Update the order counter and log the order save
            if (AppPreferences.readIntPreference(activity, "EditedOrder") > 0) {
                AppLogger.logMessage("SaveOrder with Edited orderNo:" + orderNo);
            } else {
                // The counter moves only here, after header and details were written, so a failed
                // save reuses the same number. Example: counter 41 gives order 42, and the counter
                // becomes 42. Edited orders keep their number and leave the counter alone.
                OrderCounter.counter++;
                counterRaised = true;
                // Update the Order No
                OrderCounter.updateCounter("OrderPrefix");

                AppLogger.logMessage("SaveOrder with orderNo:" + orderNo);
            }

            DbOrderTransaction.insertPrintLog(orderNo);

            // Remove the held order
            DbOrderTransaction.clearSavedHeldOrder(CustomerRepository.customerId);

            // Commit the changes
            syncState.getXsdDbAdapter().setTransactionSuccess();

            // End the transaction
            syncState.getXsdDbAdapter().endTransaction();
            committed = true;

            // The edit markers are cleared only after the commit, so the next save creates a
            // new order.
            if (editOrderNo > 0) {
                AppPreferences.writeIntPreference("EditedOrder",0);
                AppPreferences.writeIntPreference("EditedTransactionKey",0);
            }

            // Update the beat target
            DbOrderTransaction.updateBeatTarget(RouteRepository.routeWeek, RouteRepository.routeDay);

            // If successful.
            saved = true;
        } catch (Exception e) {
            if (!committed) {
                syncState.getXsdDbAdapter().endTransaction();
                if (counterRaised) {
                    OrderCounter.counter--;
                }
            }
            AppLogger.logException("saveOrder", e, OrderCalculator.class.getSimpleName(), true);
            // A failure after the commit still leaves the order saved.
            saved = committed;
        } finally {
            // In all cases, reset the Order Calculator values.
            OrderCalculator.resetTotals();
        }

        // Runs whether or not the save succeeded and outside the transaction; an existing order
        // passes the last transaction key and a new one passes -1.
        if (activity.isExistingOrder) {
            // Get the query list from the activity's sync state
            ArrayList<TransactionItem> orderLines = activity.syncState.orderLines;

            defaultText = DbOrderTransaction.deliveryDate;

            // Update the IQ achievement
            DbOrderTransaction.updateIQAchievement(DbOrderTransaction.getLastTransactionKey(), activity, orderLines);
        } else {
            // Get the query list from the activity's sync state
            ArrayList<TransactionItem> orderLines = activity.syncState.orderLines;

            // Update the IQ achievement
            DbOrderTransaction.updateIQAchievement(-1, activity, orderLines);
        }

        // Run the save order result runnable on the UI thread
        activity.runOnUiThread(new SaveOrderResultRunnable(this, saved));
    }
}
