/*
 * Builds a payout details report screen from the route sequence tables. onCreate fills beatNames
 * and routeRows from RtRouteSequence (joined to RtBeatMaster), picks today's entry through
 * selectCurrentWeekAndDay, binds the beat spinner with that selection and attaches
 * PayoutBeatSelectionListener. loadCustomers takes a customer cursor, rebuilds customerList and
 * customerNames, and binds the customer spinner. Picking a customer fetches that customer's payout
 * cursor from reportRepo and passes it to loadPayoutReports, which turns its rows into PayoutRow
 * items shown in the RecyclerView. The public fields are the state these methods share with each
 * other and with the listener.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.RouteRepository;
import app.sales.RouteSettings;

import app.ui.listeners.PayoutBeatSelectionListener;

import app.ui2.PayoutDetailsAdapter;

import app.model2.CustomerRecord;
import app.model2.PayoutRow;


import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;

import java.util.ArrayList;
import java.util.HashMap;

public class PayoutDetailsReportActivity extends BaseNavigationActivity {
    public RouteRepository reportRepo;

    public ArrayList<String> beatNames;
    public ArrayList<String> customerNames;
    /**
     * One map per route sequence row, keyed by routeColumnKeys. Only beat mode stores a BeatID
     * entry.
     */
    public ArrayList<HashMap<String, String>> routeRows;
    /**
     * Holds the week and day numbers of each route row, in the same order as routeRows.
     */
    public ArrayList<int[]> weekDayPairs;
    /**
     * Index into beatNames that setBeatSelectionAdapter applies to the spinner. It stays -1 unless
     * selectCurrentWeekAndDay finds a row for today.
     */
    public int selectedBeatIndex = -1;
    /**
     * Set only in beat mode, when today's row also matches a beat name.
     */
    public int selectedBeatId = -1;

    public PayoutDetailsAdapter reportAdapter;
    public ArrayList<PayoutRow> payoutRows;

    /**
     * The code reaches these keys by array position (0 to 6). selectCurrentWeekAndDay reads the
     * literal names WeekNumber, DayNumber, BeatName and BeatID, so order and spelling must stay in
     * step.
     */
    public final String[] routeColumnKeys = new String[]{"WeekName", "DayName", "BeatName", "WeekNumber", "DayNumber", "WorkingDay", "BeatID"};
    /**
     * Kept position-aligned with customerNames, which feeds the customer spinner, so a spinner
     * position indexes this list directly. It is cleared, not replaced, on each load.
     */
    public final ArrayList<CustomerRecord> customerList = new ArrayList<>();

    public Spinner beatSpinner;
    public Spinner customerSpinner;
    public RecyclerView payoutRecycler;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_payout_details_report;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info("onCreate", PayoutDetailsReportActivity.class.getSimpleName());

        setActionBar(null, getResources().getString(R.string.LblMenu_payout_details_Reports), 0, 0);

        try {
            routeRows = new ArrayList<>();
            weekDayPairs = new ArrayList<>();
            // reportRepo is used later in the customer listener to fetch payout details.
            reportRepo = new RouteRepository(2);
            beatSpinner = (Spinner) findViewById(R.id.spinnerBeat);
            customerSpinner = (Spinner) findViewById(R.id.spinnerCustomerName);
            payoutRecycler = (RecyclerView) findViewById(R.id.rvPayoutList);
            beatNames = new ArrayList<>();
            customerNames = new ArrayList<>();
            payoutRows = new ArrayList<>();
        } catch (Exception ex) {
            AppLogger.logException("initVariables", ex, PayoutDetailsReportActivity.class.getSimpleName(), true);
        }

        Cursor beatCursor = null;
        Cursor sequenceCursor = null;
        try {
            // In beat mode the spinner lists distinct beats from this query. Otherwise beatNames
            // is filled from the route sequence loop below, one entry per sequence row.
            if (RouteSettings.beatMode != 0) {
                try {
                    beatCursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery("SELECT DISTINCT B.BeatID, B.BeatCode, B.BeatName,A.WorkingDay " +
                            " FROM RtRouteSequence AS A " +
                            "INNER JOIN RtBeatMaster AS B ON B.BeatID = A.BeatID " +
                            "ORDER BY  \t B.BeatCode, B.BeatName ");
                } catch (Exception ex) {
                    AppLogger.logException("getBeatNameFroReport", ex, "DbCommon", true);
                }
                if (beatCursor != null) {
                    if (beatCursor.moveToFirst()) {
                        do {
                            String beatName = beatCursor.getString(beatCursor.getColumnIndex("BeatName"));
                            int workingDay = CommonUtils.stringToInt(beatCursor.getString(beatCursor.getColumnIndex("WorkingDay")));

                            // A missing beat name becomes the text "null", and the route loop
                            // applies the same rule. This keeps the strings in beatNames equal to
                            // the BeatName values that selectCurrentWeekAndDay compares against.
                            if (beatName == null)
                                beatName = "null";

                            // A positive working day is appended, for example beat North with
                            // WorkingDay 3 becomes "North(3)". The beat-mode branch of the route
                            // loop formats names the same way so the names still match.
                            if (workingDay > 0)
                                beatName = beatName + "(" + workingDay + ")";
                            beatNames.add(beatName);
                        } while (beatCursor.moveToNext());
                    }
                    // The cursor is closed as soon as it has been read. The finally block closes
                    // it again only if it is still open.
                    beatCursor.close();
                }
            }

            // The LEFT OUTER JOIN keeps sequence rows that have no matching beat, so BeatName can
            // be null here.
            try {
                sequenceCursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery("SELECT DISTINCT A.SequenceWeek AS SequenceWeek ," +
                        " A.SequenceDay AS SequenceDay," +
                        " B.BeatID AS BeatID, B.BeatCode AS BeatCode, B.BeatName AS BeatName,A.WorkingDay AS WorkingDay" +
                        "  FROM RtRouteSequence AS A " +
                        "LEFT OUTER JOIN RtBeatMaster AS B ON B.BeatID = A.BeatID " +
                        "ORDER BY SequenceWeek, SequenceDay, B.BeatCode, B.BeatName,A.WorkingDay");
            } catch (Exception ex) {
                AppLogger.logException("getRouteSequenceDetails", ex, "DbCommon", true);
            }
            if (sequenceCursor != null) {
                if (sequenceCursor.moveToFirst()) {
                    do {
                        HashMap<String, String> row = new HashMap<>();
                        // The week label is the localized Week string followed by the raw
                        // SequenceWeek value.
                        String weekName = getString(R.string.AdvList_Week) + sequenceCursor.getString(sequenceCursor.getColumnIndex("SequenceWeek"));
                        String dayName = CommonUtils.convertDayToName(sequenceCursor.getInt(sequenceCursor.getColumnIndex("SequenceDay")));
                        int workingDay = CommonUtils.stringToInt(sequenceCursor.getString(sequenceCursor.getColumnIndex("WorkingDay")));

                        // In route mode each sequence row adds exactly one beatNames entry, so
                        // beatNames and routeRows share indexes. For week 2 with WorkingDay 5 the
                        // entry reads as the week label, "2", a space, the day name and "(5)".
                        if (RouteSettings.beatMode == 0) {
                            row.put(routeColumnKeys[0], weekName);
                            row.put(routeColumnKeys[1], dayName);
                            String route;
                            if (workingDay > 0)
                                route = weekName + " " + dayName + "(" + workingDay + ")";
                            else
                                route = weekName + " " + dayName;
                            beatNames.add(route);
                            row.put(routeColumnKeys[2], route);
                            row.put(routeColumnKeys[3], sequenceCursor.getString(sequenceCursor.getColumnIndex("SequenceWeek")));
                            row.put(routeColumnKeys[4], sequenceCursor.getString(sequenceCursor.getColumnIndex("SequenceDay")));
                            row.put(routeColumnKeys[5], String.valueOf(workingDay));
                            routeRows.add(row);
                            weekDayPairs.add(new int[]{sequenceCursor.getInt(sequenceCursor.getColumnIndex("SequenceWeek")),
                                    sequenceCursor.getInt(sequenceCursor.getColumnIndex("SequenceDay"))});
                        } else {
                            row.put(routeColumnKeys[0], weekName);
                            row.put(routeColumnKeys[1], dayName);
                            String beatName = sequenceCursor.getString(sequenceCursor.getColumnIndex("BeatName"));
                            if (beatName == null)
                                beatName = "null";
                            if (workingDay > 0)
                                beatName = beatName + "(" + workingDay + ")";
                            row.put(routeColumnKeys[2], beatName);
                            row.put(routeColumnKeys[3], sequenceCursor.getString(sequenceCursor.getColumnIndex("SequenceWeek")));
                            row.put(routeColumnKeys[4], sequenceCursor.getString(sequenceCursor.getColumnIndex("SequenceDay")));
                            row.put(routeColumnKeys[6], String.valueOf(sequenceCursor.getInt(sequenceCursor.getColumnIndex("BeatID"))));
                            row.put(routeColumnKeys[5], String.valueOf(workingDay));
                            routeRows.add(row);
                            weekDayPairs.add(new int[]{sequenceCursor.getInt(sequenceCursor.getColumnIndex("SequenceWeek")),
                                    sequenceCursor.getInt(sequenceCursor.getColumnIndex("SequenceDay"))});
                        }
                    } while (sequenceCursor.moveToNext());
                }
                // These steps run only when the sequence query returned a cursor.
                sequenceCursor.close();
                // This must run before setBeatSelectionAdapter, which applies selectedBeatIndex
                // when it binds the spinner.
                selectCurrentWeekAndDay();
                setBeatSelectionAdapter();
                // The listener is attached after the adapter and the initial selection are set.
                beatSpinner.setOnItemSelectedListener(new PayoutBeatSelectionListener(this));
            }
        } catch (Exception e) {
            AppLogger.logException("loadBeatSelectionData", e, getClass().getSimpleName(), true);
        } finally {
            // Both cursors are closed here if an exception skipped the normal close calls.
            if (sequenceCursor != null && !sequenceCursor.isClosed()) sequenceCursor.close();
            if (beatCursor != null && !beatCursor.isClosed()) beatCursor.close();
        }
    }

    /**
     * The cursor's rows become CustomerRecord objects and spinner labels. The method binds the
     * customer spinner and installs a listener that loads payout rows for the chosen customer. The
     * cursor is closed at the end.
     */
    public final void loadCustomers(Cursor cursor) {
        ArrayList<CustomerRecord> list = customerList;
        try {
            list.clear();
            customerNames.clear();

            String custNameA = "CustomerNameA";
            String custName = "CustomerName";

            // For an empty or English language setting, customerName comes from CustomerName and
            // localCustomerName from CustomerNameA. Any other language swaps the two columns.
            if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                custNameA = "CustomerName";
                custName = "CustomerNameA";
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CustomerRecord custMaster = new CustomerRecord();
                        custMaster.customerId = cursor.getInt(cursor.getColumnIndex("CustomerID"));
                        custMaster.customerCode = cursor.getString(cursor.getColumnIndex("CustomerCode"));
                        custMaster.customerName = cursor.getString(cursor.getColumnIndex(custNameA));
                        custMaster.localCustomerName = cursor.getString(cursor.getColumnIndex(custName));
                        custMaster.address1 = cursor.getString(cursor.getColumnIndex("Address1"));
                        custMaster.balanceAmount = cursor.getDouble(cursor.getColumnIndex("BalanceAmount"));
                        custMaster.lastInvoiceDate = cursor.getString(cursor.getColumnIndex("InvoiceDate"));
                        // A null local name becomes "". An empty or null primary name then falls
                        // back to it, so each spinner label is a non-null string.
                        if (custMaster.localCustomerName == null)
                            custMaster.localCustomerName = "";
                        if (custMaster.customerName == null || custMaster.customerName.length() == 0)
                            custMaster.customerName = custMaster.localCustomerName;
                        customerNames.add(custMaster.customerName);
                        list.add(custMaster);
                    } while (cursor.moveToNext());
                }

                try {
                    // The adapter wraps customerNames itself, so the spinner shows exactly the
                    // names added above, in the same order.
                    ArrayAdapter<String> customerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, customerNames);
                    customerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    customerSpinner.setAdapter(customerAdapter);
                } catch (Exception ex) {
                    AppLogger.logException("setCustomerSelectionAdapter  ", ex, "PayoutDetailsReportActivity", true);
                }
                customerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            TextView tvSelectedCustomer = findViewById(R.id.tvCustName);
                            String selectedCustomer = customerSpinner.getItemAtPosition(position).toString();
                            tvSelectedCustomer.setText(selectedCustomer);

                            if (customerList != null) {
                                // The spinner position indexes customerList because both lists
                                // were filled in the same loop.
                                CustomerRecord selectedCustomerObj = customerList.get(position);
                                // The payout cursor is handed over to loadPayoutReports, which
                                // closes it once it has been read.
                                Cursor payoutCursor = reportRepo.getPayoutDetails(selectedCustomerObj.customerId);
                                loadPayoutReports(PayoutDetailsReportActivity.this, payoutCursor);
                            }

                        } catch (Exception e) {
                            AppLogger.logException("onItemSelected", e, getClass().getSimpleName(), true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            cursor.close();
        } catch (Exception e) {
            AppLogger.logException("loadCustomerDetails", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Rebuilds activity.payoutRows from the cursor and binds a new adapter to the RecyclerView on
     * every call. It also closes the cursor.
     */
    public static void loadPayoutReports(PayoutDetailsReportActivity activity, Cursor cursor) {
        try {
            activity.payoutRows.clear();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    AppLogger.trace(" loadReports count:" + cursor.getCount(), activity.getClass().getSimpleName(), 2, "NAV", false);
                    do {
                        PayoutRow captureItemLocationLevelMaster = new PayoutRow();
                        // The period name is read for the current language but not kept
                        cursor.getString(cursor.getColumnIndex(AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase(activity.getString(R.string.LblText_English))
                                ? "PeriodNameA" : "PeriodName"));
                        // Only one name field is filled per row. targetNameA is used for a
                        // non-English language, and targetName for an empty or English setting.
                        if (AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase(activity.getString(R.string.LblText_English))) {
                            captureItemLocationLevelMaster.targetNameA = cursor.getString(cursor.getColumnIndex("TargetNameA"));
                        } else {
                            captureItemLocationLevelMaster.targetName = cursor.getString(cursor.getColumnIndex("TargetName"));
                        }
                        // width holds MTD and height holds L3M. depth is their ratio.
                        captureItemLocationLevelMaster.width = cursor.getDouble(cursor.getColumnIndex("MTD"));
                        captureItemLocationLevelMaster.height = cursor.getDouble(cursor.getColumnIndex("L3M"));

                        // The ratio is MTD divided by L3M, rounded to two decimals. For example,
                        // MTD 150 and L3M 400 give 0.375, times 100 is 37.5, which rounds to 38,
                        // giving 0.38. A zero L3M yields 0 rather than a division by zero.
                        if (cursor.getDouble(cursor.getColumnIndex("L3M")) != 0)
                            captureItemLocationLevelMaster.depth = Math.round(cursor.getDouble(cursor.getColumnIndex("MTD")) / cursor.getDouble(cursor.getColumnIndex("L3M")) * 100.0) / 100.0;
                        else
                            captureItemLocationLevelMaster.depth = 0;

                        activity.payoutRows.add(captureItemLocationLevelMaster);

                    } while (cursor.moveToNext());
                }
            }

            // A fresh adapter is created on each load, and it replaces the one from the previous
            // customer.
            activity.reportAdapter = new PayoutDetailsAdapter(activity, activity.payoutRows);
            // An orientation of 1 is LinearLayoutManager.VERTICAL.
            activity.payoutRecycler.setLayoutManager(new LinearLayoutManager(activity, 1, false));
            activity.payoutRecycler.setAdapter(activity.reportAdapter);

            activity.reportAdapter.items = activity.payoutRows;
            activity.reportAdapter.notifyDataSetChanged();
            cursor.close();
        } catch (Exception ex) {
            AppLogger.logException("loadPayoutDetailsReports", ex, activity.getClass().getSimpleName(), true);
        }
    }

    public final void setBeatSelectionAdapter() {
        try {
            // The adapter wraps beatNames, so spinner positions are beatNames indexes.
            ArrayAdapter<String> beatAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, beatNames);
            beatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            beatSpinner.setAdapter(beatAdapter);
            beatSpinner.setSelection(selectedBeatIndex);
        } catch (Exception ex) {
            AppLogger.logException("setBeatSelectionAdapter  ", ex, "PayoutDetailsReportActivity", true);
        }
    }


    // Preselects the route entry that matches today's week and day
    public final void selectCurrentWeekAndDay() {
        try {
            // calculateWeekDay sets the static RouteRepository.routeWeek and routeDay that the loop
            // below compares against. Today's date is passed as yyyy-MM-dd.
            new app.promotion.RouteRepository(this, 4).calculateWeekDay(CommonUtils.formatCurrentDate("yyyy-MM-dd"));
            // Rows are checked in query order, so the first row for today's week and day is the
            // one selected.
            for (int i = 0; i < routeRows.size(); i++) {
                HashMap<String, String> row = routeRows.get(i);
                // Both sides are compared as strings. The stored WeekNumber and DayNumber are the
                // raw cursor strings, and the repository values are turned into text.
                if (row.get("WeekNumber").equals(String.valueOf(app.promotion.RouteRepository.routeWeek))
                        && row.get("DayNumber").equals(String.valueOf(app.promotion.RouteRepository.routeDay))) {
                    // In beat mode the row's formatted BeatName is looked up in beatNames. If no
                    // name matches, the method returns and selectedBeatIndex keeps its value.
                    if (RouteSettings.beatMode != 0) {
                        for (int beatIndex = 0; beatIndex < beatNames.size(); beatIndex++) {
                            if (beatNames.get(beatIndex).equals(row.get("BeatName"))) {
                                selectedBeatIndex = beatIndex;
                                // BeatID was stored as the text of an int, so it parses back to
                                // the same number.
                                selectedBeatId = Integer.valueOf(row.get("BeatID"));
                                return;
                            }
                        }
                        return;
                    }
                    // In route mode beatNames and routeRows share indexes, so the row index is
                    // also the spinner position.
                    selectedBeatIndex = i;
                    return;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("setWeekAndDay", ex, getClass().getSimpleName(), true);
        }
    }
}
