/*
 * Loads a customer's inventory rows and a list of stock locations in the background, then connects
 * them to the stock take screen. useFilter decides whether the query is limited by the current
 * visit key. The location names come from reason list 9, capped at five entries; if none are
 * found, four label strings are used instead. onPostExecute then sets the keypad listeners, a copy
 * of the locations, the cursor adapter and a divider on the activity's list.
 */
package app.async;

import app.logging.AppLogger;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import com.evdenor.xnappsalesng.activities.StockTakeScreenActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.sales.CustomerVisitDb;
import app.sales.CustomerInventoryManager;
import app.sales.CustomerRepository;

import app.db2.DbCommon;

import java.util.ArrayList;

import app.ui.listeners.StockItemClickListener;
import app.ui.listeners.StockClearTextListener;
import app.ui.listeners.StockTakeLongClickListener;

import app.ui2.StockTakeCursorAdapter;

import app.sync.DividerDecoration;

public final class StockTakeTask extends AsyncTask<Void, Void, Void> {

    private final CustomerInventoryManager stockTakeManager;

    private final ProgressDialog progressDialog;

    private Cursor stockTakeCursor;

    private final StockTakeScreenActivity activity;

    /**
     * When true the inventory query gets CustomerVisitDb.visitKey; when false it gets 0.
     */
    private boolean useFilter = false;

    /**
     * Starts as an empty list, so onPostExecute gets a non-null list even if doInBackground fails
     * before reassigning it.
     */
    private ArrayList<String> locationList;

    public StockTakeTask(StockTakeScreenActivity activity, boolean useFilter) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        stockTakeManager = new CustomerInventoryManager(activity);
        locationList = new ArrayList<String>();
        this.useFilter = useFilter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AppLogger.trace("StockTakeAsyncTask - onPreExecute",
                StockTakeScreenActivity.class.getSimpleName(),
                2, "NAV", false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getResources().getString(R.string.Msg_Loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progressbar_spinner));
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            AppLogger.trace("StockTakeAsyncTask - loadStockTake",
                    StockTakeScreenActivity.class.getSimpleName(),
                    2, "NAV", false);
            if (useFilter) {
                stockTakeCursor = stockTakeManager.queryCustomerInventoryItems(CustomerVisitDb.visitKey, CustomerRepository.customerId, "", "");
            } else {
                stockTakeCursor = stockTakeManager.queryCustomerInventoryItems(0, CustomerRepository.customerId, "", "");
            }
            // An empty result, from no rows or a failed query, triggers the fallback below.
            locationList = loadLocationList();
            // fall back to the default locations
            if (locationList.isEmpty()) {
                // Four fallback labels are added in this order: shelf, display, store, end cap.
                locationList.add(activity.getResources().getString(R.string.LblText_shelf));
                locationList.add(activity.getResources().getString(R.string.LblText_Display));
                locationList.add(activity.getResources().getString(R.string.LblText_Store));
                locationList.add(activity.getResources().getString(R.string.LblText_EndCap));
            }
        } catch (Exception ex) {
            AppLogger.logException("doInBackground", ex, StockTakeScreenActivity.class.getSimpleName(), true);
        }
        // Failures are logged only; onPostExecute still builds the adapter with whatever cursor
        // and locations exist.
        return null;
    }

    /**
     * Returns at most five descriptions: the size check follows each add, so the fifth add makes
     * the size 5, which is above 4, and the loop stops.
     */
    private static ArrayList<String> loadLocationList() {
        ArrayList<String> locationList = new ArrayList<String>();
        Cursor locationCursor = null;
        try {
            locationCursor = DbCommon.getReasons(9);
            if (locationCursor != null && locationCursor.moveToFirst()) {
                do {
                    locationList.add(locationCursor.getString(locationCursor
                            .getColumnIndex("Description")));
                    if (locationList.size() > 4) {
                        break;
                    }
                } while (locationCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("getListLocations", ex,
                    "StockTakeActivity", true);
        } finally {
            // The cursor is closed in finally, so a failure inside the loop still releases it.
            if (locationCursor != null
                    && !locationCursor.isClosed())
                locationCursor.close();
        }
        return locationList;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // This dismissal is outside the try blocks, unlike the adapter setup below.
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        try {
            AppLogger.trace("intiStockTakeAdapter ", StockTakeScreenActivity.class.getSimpleName(),
                    2, "TRACE", false);
            try {
                // The click listener must exist before the adapter is built, because the adapter
                // receives activity.itemClickListener.
                activity.itemClickListener = new StockItemClickListener(activity, locationList);
                activity.clearTextButton.setOnClickListener(new StockClearTextListener(activity));
                activity.backSpaceButton.setOnLongClickListener(new StockTakeLongClickListener(activity));
            } catch (Exception ex) {
                AppLogger.logException("btnKeyPadBackSpace", ex, StockTakeScreenActivity.class.getSimpleName(), true);
            }
            // The clone gives the activity its own list object, apart from the one held by the
            // listener and the adapter.
            activity.locationCodes = (ArrayList<String>) locationList.clone();
            StockTakeCursorAdapter adapter = activity.cursorAdapter = new StockTakeCursorAdapter(activity, stockTakeCursor,
                    locationList, activity.itemClickListener);
            activity.recyclerView.setAdapter(adapter);
            activity.recyclerView.addItemDecoration(new DividerDecoration(activity,
                    activity.getResources().getDrawable(R.drawable.grey_divider)));
        } catch (Exception ex) {
            AppLogger.logException("intiStockTakeAdapter", ex, StockTakeScreenActivity.class.getSimpleName(), true);
        }
    }
}
