/*
 * Shows a report of outlet balances for one beat, picked from a spinner of route-sequence rows.
 * onCreate finds the views, loads each route-sequence row into beatNames and weekList at the same
 * index, binds the spinner and preselects the row for today's week and day. The static
 * getOutletBalanceList takes a cursor of outlets from the caller. It rebuilds the outlets list and
 * totalBalance, then calls setReportAdapter and updateTotals. Every step catches and logs its own
 * exceptions, so a failed step leaves the screen partly filled rather than stopping the activity.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.model2.CustomerRecord;
import app.promotion.RouteRepository;
import app.sales.CustomerQueries;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import app.ui.listeners.BeatSelectedListener;
import app.ui2.OutletBalanceAdapter;
import app.util.AppPreferences;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class OutletBalanceReportActivity extends BaseNavigationActivity {

    public TextView totalLabel;
    public TextView totalDebitLabel;
    public RecyclerView outletList;
    public Spinner beatSpinner;

    /**
     * Unrounded sum of BalanceAmount over outlets. getOutletBalanceList resets it, and
     * updateTotals rounds it in place.
     */
    public double totalBalance = 0.0;
    public ArrayList<CustomerRecord> outlets = new ArrayList<>();
    /**
     * Stays -1 until setWeekAndDay finds a weekList row matching today. It indexes both weekList
     * and beatNames, which share positions.
     */
    public int selectedBeatIndex = -1;
    public CustomerQueries routeRepository;
    /**
     * Spinner labels. Entry i always describes the same route-sequence row as weekList entry i,
     * because both are appended in the same loop pass.
     */
    public ArrayList<String> beatNames;
    public ArrayList<HashMap<String, String>> weekList;
    /**
     * Keys for each weekList map. setWeekAndDay reads the literal keys "WeekNumber" and
     * "DayNumber", so renaming the second or third entry stops today's beat from being found.
     */
    public final String[] beatRowKeys = {"BeatName", "WeekNumber", "DayNumber"};

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_outlet_report;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.info("onCreate", "OutletBalanceReportActivity");

        String title = getResources().getString(R.string.TitleText_OutletBalanceReport);
        setActionBar(null, title, 0, 0);

        // Order matters. initVariables creates routeRepository and the lists used by the loader,
        // the adapter needs beatNames filled, and setWeekAndDay needs spinner items before it can
        // select one.
        initVariables();
        setEventHandlers();

        loadBeatSelectionData(beatRowKeys);
        setSpinnerAdapter();
        setWeekAndDay();

        registerInstanceReceiver("OutletBalanceReportActivity");
    }

    /* It initializes all the class level variables */
    private void initVariables() {
        try {
            Context context = getApplicationContext();
            totalLabel = findViewById(R.id.tvOrdersTaken);
            totalDebitLabel = findViewById(R.id.tvTotalValue);
            outletList = findViewById(R.id.rvOutletBalance);
            beatSpinner = findViewById(R.id.spinnerBeat);

            routeRepository = new CustomerQueries();
            weekList = new ArrayList<>();
            outlets = new ArrayList<>();
            beatNames = new ArrayList<>();
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "OutletBalanceReportActivity", true);
        }
    }

    /* It sets the selection listener of the beat spinner */
    private void setEventHandlers() {

        try {

            beatSpinner.setOnItemSelectedListener(new BeatSelectedListener(this));

        } catch (Exception e) {
            AppLogger.logException("setEventHandlers", e, "OutletBalanceReportActivity", true);
        }
    }

    /* It loads beat and day number details to the list.
     * */
    private void loadBeatSelectionData(String[] rowKeys) {

        try {
            AppLogger.info("loadBeatSelectionData", "OutletBalanceReportActivity");
            Cursor beatCursor = null;
            try {
                // Distinct week, day and beat rows, sorted by week, then day, then beat. The left
                // join keeps sequence rows that have no beat master, and gives them a null
                // BeatName.
                beatCursor = routeRepository.database.getXsdDbAdapter()
                        .getRecordsByQuery(" SELECT DISTINCT RRS.SequenceWeek AS SequenceWeek, RRS.SequenceDay AS SequenceDay, RBM.BeatID AS BeatID, RBM.BeatCode AS BeatCode, RBM.BeatName AS BeatName,RRS.WorkingDay AS WorkingDay FROM RtRouteSequence AS RRS LEFT OUTER JOIN RtBeatMaster AS RBM ON RBM.BeatID = RRS.BeatID ORDER BY SequenceWeek, SequenceDay, RBM.BeatCode, RBM.BeatName,RRS.WorkingDay");
            } catch (Exception e) {
                // On a query failure the cursor stays null, so the spinner stays empty and no beat
                // is preselected.
                AppLogger.logException("getRouteSequenceDetails", e, CustomerQueries.class.getSimpleName(), true);
            }
            if (beatCursor != null) {
                HashMap<String, String> beatItemsMap;
                String beatLabel;
                if (beatCursor.moveToFirst()) {
                    do {
                        beatItemsMap = new HashMap<>();

                        // The label is the localized week text with the raw week number appended.
                        // For example, SequenceWeek 2 gives that text followed by "2".
                        String weekLabel = getString(R.string.AdvList_Week) + beatCursor.getString(beatCursor.getColumnIndex("SequenceWeek"));
                        int sequenceDay = beatCursor.getInt(beatCursor.getColumnIndex("SequenceDay"));
                        String dayLabel = CommonUtils.convertDayToName(sequenceDay);
                        int workingDay = CommonUtils.stringToInt(beatCursor.getString(beatCursor.getColumnIndex("WorkingDay")));

                        // When param286 is 0, the label is built from week and day. Otherwise it
                        // comes from BeatName, where a null name becomes the text "null". A
                        // positive WorkingDay is appended in parentheses in both cases. For
                        // example, BeatName "North" with WorkingDay 3 gives "North(3)", and
                        // WorkingDay 0 gives just "North".
                        if (RouteSettings.param286 == 0) {
                            if (workingDay > 0)
                                beatLabel = weekLabel + " " + dayLabel + "(" + workingDay + ")";
                            else
                                beatLabel = weekLabel + " " + dayLabel;
                        } else {
                            beatLabel = beatCursor.getString(beatCursor.getColumnIndex(rowKeys[0]));
                            if (beatLabel == null)
                                beatLabel = "null";
                            if (workingDay > 0)
                                beatLabel = beatLabel + "(" + workingDay + ")";
                        }

                        beatNames.add(beatLabel);
                        beatItemsMap.put(rowKeys[0], beatLabel);
                        // Week and day are stored as the cursor's raw strings. setWeekAndDay
                        // compares them as text against the numbers from RouteRepository.
                        beatItemsMap.put(rowKeys[1], beatCursor.getString(beatCursor.getColumnIndex("SequenceWeek")));
                        beatItemsMap.put(rowKeys[2], beatCursor.getString(beatCursor.getColumnIndex("SequenceDay")));

                        weekList.add(beatItemsMap);

                    } while (beatCursor.moveToNext());
                }
                beatCursor.close();
            }

        } catch (Exception e) {
            AppLogger.logException("loadBeatSelectionData", e, "OutletBalanceReportActivity", true);
        }
    }

    /* It sets the beat names to the spinner adapter */
    private void setSpinnerAdapter() {
        try {
            AppLogger.info("setSpinnerAdapter", "OutletBalanceReportActivity");

            // Create an ArrayAdapter using the beat name list.
            ArrayAdapter<String> beatNamesAdapterLocale = new ArrayAdapter<>(this, R.layout.spinner_layout, beatNames);
            beatNamesAdapterLocale.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            beatSpinner.setAdapter(beatNamesAdapterLocale);

            // Apply the adapter to the spinner.
        } catch (Exception e) {
            AppLogger.logException("setSpinnerAdapter", e, "OutletBalanceReportActivity", true);
        }
    }

    /* It selects the beat in the spinner that matches the week and day
     * of the current date */
    private void setWeekAndDay() {
        try {
            AppLogger.info("setWeekAndDay", "OutletBalanceReportActivity");
            // After calculateWeekDay runs on today's date, the loop below reads the static
            // RouteRepository.routeWeek and routeDay.
            RouteRepository repo = new RouteRepository(this, 4);
            String currentDate = CommonUtils.formatCurrentDate("yyyy-MM-dd");
            repo.calculateWeekDay(currentDate);

            for (int i = 0; i < weekList.size(); i++) {
                HashMap<String, String> beatMap = weekList.get(i);
                // The first row whose stored strings equal the week and day as text wins. For
                // example, routeWeek 1 and routeDay 3 match the row holding "1" and "3". A null
                // stored value throws, and the catch then skips the setSelection call.
                if (beatMap.get("WeekNumber").equals(String.valueOf(RouteRepository.routeWeek)) && beatMap.get("DayNumber").equals(String.valueOf(RouteRepository.routeDay))) {
                    selectedBeatIndex = i;
                    break;
                }
            }

            beatSpinner.setSelection(selectedBeatIndex);
        } catch (Exception e) {
            AppLogger.logException("setWeekAndDay", e, getClass().getSimpleName(), true);
        }
    }


    /* It fills outlets data to the report list */
    public final void setReportAdapter() {
        try {
            AppLogger.info("setOutletReportAdapter", "OutletBalanceReportActivity");

            // Set layout manager
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            outletList.setLayoutManager(linearLayoutManager);
            OutletBalanceAdapter adapter;

            // A new adapter is built over the shared outlets list on every call, so the view
            // always shows the list as it stands after the latest cursor load.
            adapter = new OutletBalanceAdapter(outlets, false);
            outletList.setAdapter(adapter);

        } catch (Exception e) {
            AppLogger.logException("setOutletReportAdapter", e, "OutletBalanceReportActivity", true);
        }
    }

    /**
     * It receives the outlet balance cursor  and deploys to adapter list
     *
     * @param cursor outlet balance cursor
     */
    public static void getOutletBalanceList(OutletBalanceReportActivity reportActivity, Cursor cursor) {

        try {
            AppLogger.info("getOutletBalanceList", "OutletBalanceReportActivity");
            // Both are reset first, so calling this again for another beat replaces the old rows
            // and total instead of adding to them.
            reportActivity.totalBalance = 0.0;
            reportActivity.outlets.clear();
            String firstLocColumn = "CustomerNameA";
            String secondLocColumn = "CustomerName";

            String currentLanguage = AppPreferences.language;

            // English, or no language set, shows the primary name column first
            if (currentLanguage == null || currentLanguage.length() == 0
                    || currentLanguage.equalsIgnoreCase(reportActivity.getString(R.string.LblText_English))) {
                firstLocColumn = "CustomerName";
                secondLocColumn = "CustomerNameA";
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CustomerRecord item = new CustomerRecord();
                        item.customerId = cursor.getInt(cursor.getColumnIndex("CustomerID"));
                        item.customerCode = cursor.getString(cursor.getColumnIndex("CustomerCode"));
                        item.customerName = cursor.getString(cursor.getColumnIndex(firstLocColumn));
                        item.localCustomerName = cursor.getString(cursor.getColumnIndex(secondLocColumn));
                        item.address1 = cursor.getString(cursor.getColumnIndex("Address1"));
                        item.balanceAmount = cursor.getDouble(cursor.getColumnIndex("BalanceAmount"));
                        item.lastInvoiceDate = cursor.getString(cursor.getColumnIndex("InvoiceDate"));

                        // Fallbacks. A null second name becomes "", and an empty or null main name
                        // takes the second name. If both columns are null, customerName ends up as
                        // "".
                        if (item.localCustomerName == null)
                            item.localCustomerName = "";
                        if (item.customerName == null || item.customerName.length() == 0)
                            item.customerName = item.localCustomerName;

                        reportActivity.outlets.add(item);
                        // The total is summed here without rounding, and updateTotals rounds it
                        // once when it is shown.
                        reportActivity.totalBalance += item.balanceAmount;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // This runs even for a null or empty cursor, which shows an empty list with a zero
            // debit total.
            reportActivity.setReportAdapter();
            reportActivity.updateTotals();
        } catch (Exception e) {
            AppLogger.logException("getOutletBalanceList", e, reportActivity.getClass().getSimpleName(), true);
        }
    }

    /* It shows the rounded total debit and total amounts */
    public final void updateTotals() {

        try {
            AppLogger.info("setValues", "OutletBalanceReportActivity");

            // The rounded value overwrites the field, to SessionLoader.amountDecimals places. For
            // example, with 2 decimals, 10.005 summed from rows becomes the stored total.
            totalBalance = CommonUtils.roundDecimal(totalBalance, SessionLoader.amountDecimals);

            totalDebitLabel.setText(getString(R.string.LblText_TotalDebit) + " " + CommonUtils.formatNumber(totalBalance, SessionLoader.amountDecimals));

            // The Total label shows routeRepository.getTotalDebtAmount(), which is a separate
            // figure from the outlet list. Only the Total Debit label reflects the loaded rows.
            double totalBills = CommonUtils.roundDecimal(routeRepository.getTotalDebtAmount(), SessionLoader.amountDecimals);
            totalLabel.setText(getString(R.string.LblText_Total) + " " + CommonUtils.formatNumber(totalBills, SessionLoader.amountDecimals));
        } catch (Exception e) {
            AppLogger.logException("setValues", e, "OutletBalanceReportActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Releases the receiver registered in onCreate. If it was never registered, the
            // exception is logged and nothing else happens.
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "OutletBalanceReportActivity", true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back-key event finishes the activity. Repeat events from a held
                // key fall through to default and return false, as every other key does, so they
                // are not consumed here.
                if (event.getRepeatCount() == 0) {
                    finish();
                    return true;
                }
            default:
                return false;
        }
    }
}
