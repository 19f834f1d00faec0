/*
 * Shows a per-customer norm compliance report for the norm code passed in the intent, with a
 * dropdown for picking a beat or route day. onCreate reads the intent extras and builds the views
 * and the dropdown dialog. loadRouteData then fills beatNames, routeRows and sequenceKeys from the
 * route sequence tables, preselects today's entry through setWeekAndDay and binds the dropdown
 * through setBeatAdapter. RouteSettings.param286 picks the mode: zero gives one label per route
 * week/day row, nonzero gives distinct beat labels. Report rows arrive through the static
 * loadReports, which refills reportItems from a cursor and rebinds the report list.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DatabaseManager;
import app.util.DebouncedViewClickListener;

import app.sales.RouteSettings;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.listeners.NormComplianceItemListener;

import app.ui2.DropDownAdapter;
import app.ui2.NormComplianceAdapter;
import app.ui2.NormComplianceRow;

import app.promotion.RouteRepository;

public class NormComplianceReport extends BaseNavigationActivity {

    /**
     * Bound to the spinnerBeat view; tapping it opens beatDialog.
     */
    public TextView
            beatFilterView;
    /**
     * Set from the intent_norm_code extra in onCreate, so it becomes null when that extra is
     * absent.
     */
    public String
            normCode = "";
    public RecyclerView
            beatListView,
            normReportList;

    /**
     * Dropdown labels, indexed by selectedBeatIndex. In param286 zero mode there is one entry per
     * routeRows entry in the same order; otherwise there is one entry per distinct beat and
     * working-day pair.
     */
    public ArrayList<String>
            beatNames;
    // Route sequence rows keyed by routeColumns
    public ArrayList<HashMap<String, String>> routeRows;
    public NormComplianceItemListener
            beatHandler;
    public DropDownAdapter
            beatListAdapter;
    /**
     * Both stay -1 when no route row matches today's week and day; selectedBeatId is only set in
     * nonzero param286 mode.
     */
    public int
            selectedBeatIndex = -1,
            selectedBeatId = -1;
    /**
     * Parallel to routeRows: entry i holds the SequenceWeek and SequenceDay of row i as ints.
     */
    public ArrayList<int[]> sequenceKeys;
    public Dialog beatDialog;
    /**
     * The map keys are written and read by array index, so reordering this array changes which key
     * each put writes. BeatID, at index 6, is only stored in nonzero param286 mode.
     */
    public final String[] routeColumns = new String[]{
            "WeekName",
            "DayName",
            "BeatName",
            "WeekNumber",
            "DayNumber",
            "WorkingDay",
            "BeatID"
    };
    /**
     * Final and shared with loadReports, which clears and refills it in place; the report adapter
     * is built over this same list.
     */
    public final ArrayList<NormComplianceRow> reportItems = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The action bar title comes from the intent_norm_desc extra.
            setActionBar(null, getIntent().getStringExtra("intent_norm_desc"), 0, 0);

            normCode = getIntent().getStringExtra("intent_norm_code");

            initViews();
            // initViews must run first, because loadRouteData appends to the lists it creates and
            // binds the beatListView it finds.
            loadRouteData();

            AppLogger.trace(" onCreate", getClass().getSimpleName(), 2, "NAV", false);
        } catch (Exception e) {
            AppLogger.logException(" onCreate ", e, "NormComplianceReport", true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_norm_compliance_report;
    }

    public final void initViews() {
        try {
            // Publishes this activity as the shared static context in CommonUtils.
            CommonUtils.appContext = this;

            beatFilterView = findViewById(R.id.spinnerBeat);

            // Each call starts with fresh empty lists; loadRouteData only appends to them.
            beatNames = new ArrayList<>();
            routeRows = new ArrayList<>();
            sequenceKeys = new ArrayList<>();
            normReportList = findViewById(R.id.rvNormCompliance);

            // Setup beat spinner dialog
            beatDialog = new Dialog(this);
            View beatView = LayoutInflater.from(this).inflate(R.layout.custom_spinner_dropdown_item, null);
            beatListView = beatView.findViewById(R.id.rvSpinnerBeatList);
            View beatCloseBtn = beatView.findViewById(R.id.IvSettingsSpinner);
            beatCloseBtn.setOnClickListener(view -> beatDialog.dismiss());
            beatDialog.setContentView(beatView);
            // The window fills the screen, and the inset drawable below pulls the visible area in
            // by 30 px on the left and right and 150 px at the top and bottom, leaving those
            // margins transparent.
            beatDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
            int inset_horizontal = 30;
            int inset_vertical = 150;
            InsetDrawable inset = new InsetDrawable(background, inset_horizontal, inset_vertical, inset_horizontal, inset_vertical);

            beatDialog.getWindow().setBackgroundDrawable(inset);
            beatFilterView.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    beatDialog.show();
                    // beatListAdapter is only created later, by setBeatAdapter from loadRouteData,
                    // so this handler depends on that having run.
                    beatListAdapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            AppLogger.logException("initialize", e, "NormComplianceReport", true);
        }
    }

    public final void loadRouteData() {

        // The finally block closes both cursors if an exception leaves either one open.
        Cursor resBeatCursor = null;
        Cursor resBeatWeekDayCursor = null;

        try {
            // The distinct-beat query only runs in nonzero param286 mode. If it fails, the cursor
            // stays null and the beat list stays empty, and the route query still runs.
            if (RouteSettings.param286 != 0) {
                try {
                    resBeatWeekDayCursor = DatabaseManager.getInstance().getDatabase()
                            .getRecordsByQuery("SELECT DISTINCT B.BeatID AS BeatID, B.BeatCode AS BeatCode , B.BeatName AS BeatName ,A.WorkingDay AS WorkingDay  FROM RtRouteSequence AS A INNER JOIN RtBeatMaster AS B ON B.BeatID = A.BeatID ORDER BY   B.BeatCode, B.BeatName ");
                } catch (Exception e) {
                    AppLogger.logException("getBeatNameFroReport", e, "DbCommon", true);
                    resBeatWeekDayCursor = null;
                }
            }
            if (resBeatWeekDayCursor != null) {
                if (resBeatWeekDayCursor.moveToFirst()) {
                    do {
                        String beatName = resBeatWeekDayCursor.getString(resBeatWeekDayCursor.getColumnIndex("BeatName"));
                        int variantNoOfWD = CommonUtils.stringToInt(resBeatWeekDayCursor.getString(resBeatWeekDayCursor.getColumnIndex("WorkingDay")));
                        if (beatName == null) beatName = "null";
                        // For example, BeatName Central with WorkingDay 3 gives Central(3), and
                        // WorkingDay 0 leaves Central. A null name becomes the text null.
                        if (variantNoOfWD > 0) beatName += "(" + variantNoOfWD + ")";
                        beatNames.add(beatName);
                    }
                    while (resBeatWeekDayCursor.moveToNext());
                }
                resBeatWeekDayCursor.close();
            }

            // Query to get cursor
            try {
                // The left outer join keeps route rows that have no matching beat, so BeatName can
                // be null here. Rows come ordered by week and then by day.
                resBeatCursor = DatabaseManager.getInstance().getDatabase()
                        .getRecordsByQuery("SELECT DISTINCT A.SequenceWeek AS SequenceWeek , A.SequenceDay AS SequenceDay, B.BeatID AS BeatID, B.BeatCode AS BeatCode, B.BeatName AS BeatName,A.WorkingDay AS WorkingDay  FROM RtRouteSequence AS A LEFT OUTER JOIN RtBeatMaster AS B ON B.BeatID = A.BeatID ORDER BY SequenceWeek, SequenceDay, B.BeatCode, B.BeatName,A.WorkingDay");
            } catch (Exception e) {
                AppLogger.logException("getRouteSequenceDetails", e, "DbCommon", true);
            }
            if (resBeatCursor != null) {

                // Extract objects
                if (resBeatCursor.moveToFirst()) {

                    // Process each row
                    do {

                        // Map to store route-related data
                        HashMap<String, String> mp = new HashMap<>();

                        // Read cursor
                        String weekName = getString(R.string.AdvList_Week) + resBeatCursor.getString(resBeatCursor.getColumnIndex("SequenceWeek"));
                        // weekName above is the AdvList_Week text directly followed by the
                        // SequenceWeek value, with no separator; the day number is turned into a
                        // day name.
                        String dayName = CommonUtils.convertDayToName(resBeatCursor.getInt(resBeatCursor.getColumnIndex("SequenceDay")));
                        int noOfWD = CommonUtils.stringToInt(resBeatCursor.getString(resBeatCursor.getColumnIndex("WorkingDay")));

                        if (RouteSettings.param286 == 0) {

                            // Put values into map
                            mp.put(routeColumns[0], weekName);
                            mp.put(routeColumns[1], dayName);
                            // For example, week 2 with WorkingDay 5 gives the week text and 2, a
                            // space, the day name, then (5). Each route row adds exactly one
                            // label, which keeps beatNames aligned with routeRows.
                            String scheduleLabel = noOfWD > 0 ? weekName + " " + dayName + "(" + noOfWD + ")" : weekName + " " + dayName;
                            beatNames.add(scheduleLabel);
                            mp.put(routeColumns[2], scheduleLabel);
                            mp.put(routeColumns[3], resBeatCursor.getString(resBeatCursor.getColumnIndex("SequenceWeek")));
                            mp.put(routeColumns[4], resBeatCursor.getString(resBeatCursor.getColumnIndex("SequenceDay")));

                        } else {

                            // Put values into map
                            mp.put(routeColumns[0], weekName);
                            mp.put(routeColumns[1], dayName);
                            String beatName = resBeatCursor.getString(resBeatCursor.getColumnIndex("BeatName"));
                            if (beatName == null) beatName = "null";
                            // Built with the same rule as the distinct-beat labels, so
                            // setWeekAndDay can find this row's label in beatNames by string
                            // equality.
                            if (noOfWD > 0) beatName += "(" + noOfWD + ")";
                            mp.put(routeColumns[2], beatName);
                            mp.put(routeColumns[3], resBeatCursor.getString(resBeatCursor.getColumnIndex("SequenceWeek")));
                            mp.put(routeColumns[4], resBeatCursor.getString(resBeatCursor.getColumnIndex("SequenceDay")));
                            // BeatID is only stored in this mode; setWeekAndDay parses it into
                            // selectedBeatId.
                            mp.put(routeColumns[6], String.valueOf(resBeatCursor.getInt(resBeatCursor.getColumnIndex("BeatID"))));
                        }

                        // Stored in both modes as the parsed working-day count.
                        mp.put(routeColumns[5], String.valueOf(noOfWD));

                        // Put map to array list
                        routeRows.add(mp);

                        // Added in step with routeRows so that both lists share indices.
                        sequenceKeys.add(new int[]{
                                resBeatCursor.getInt(resBeatCursor.getColumnIndex("SequenceWeek")),
                                resBeatCursor.getInt(resBeatCursor.getColumnIndex("SequenceDay"))
                        });
                    }
                    while (resBeatCursor.moveToNext());
                }

                resBeatCursor.close();

                // Preselection runs only after every row is loaded and only sets the selected
                // index and id; setBeatAdapter then binds the labels. Neither call runs when the
                // route query left the cursor null.
                setWeekAndDay();
                setBeatAdapter();
            }
        } catch (Exception e) {
            AppLogger.logException("loadBeatSelectionData", e, getClass().getSimpleName(), true);
        } finally {
            if (resBeatCursor != null && !resBeatCursor.isClosed()) resBeatCursor.close();
            if (resBeatWeekDayCursor != null && !resBeatWeekDayCursor.isClosed())
                resBeatWeekDayCursor.close();
        }

    }

    public final void setBeatAdapter() {
        try {
            // Implement adapter event handlers
            try {

                // The adapter below receives this listener even when its construction throws, in
                // which case beatHandler keeps its earlier value.
                beatHandler = new NormComplianceItemListener(this);
            } catch (Exception e1) {
                AppLogger.logException("setEventHandlers", e1, "SurveyHome", true);
            }

            /// Implement adapter for spinner beat
            beatListAdapter = new DropDownAdapter(beatHandler, beatNames);
            LinearLayoutManager linearCheck = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            linearCheck.setOrientation(LinearLayoutManager.VERTICAL);
            beatListView.setLayoutManager(linearCheck);
            beatListView.setAdapter(beatListAdapter);
            // Resets the static selectedPosition shared by every DropDownAdapter to -1, so no row
            // shows as chosen; the selectedBeatIndex found earlier is not passed on here.
            DropDownAdapter.selectedPosition = -1;
            beatListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logException("setBeatAdapter  ", e, "NormComplianceReport", true);
        }
    }

    public final void setNormReportAdapter() {
        //This adapter holds report items
        try {
            AppLogger.info("setNormReportAdapter", "NormComplianceReport");
            normReportList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // Each call builds a new adapter over reportItems, replacing any earlier one.
            NormComplianceAdapter adapter = new NormComplianceAdapter(reportItems);
            normReportList.setAdapter(adapter);
        } catch (Exception e) {
            AppLogger.logException("setNormReportAdapter", e, "NormComplianceReport", true);
        }
    }

    // Fills report items from the cursor and shows them; the cursor is always closed
    public static void loadReports(NormComplianceReport report, Cursor cursor) {
        // Works on the activity's own list, so rows from an earlier call are cleared first.
        ArrayList<NormComplianceRow> items = report.reportItems;
        try {
            items.clear();
            // A null or empty cursor still reaches setNormReportAdapter, which then shows an empty
            // list.
            if (cursor != null && cursor.moveToFirst()) {
                AppLogger.trace(" loadReports count:" + cursor.getCount(), report.getClass().getSimpleName(), 2, "NAV", false);
                do {
                    NormComplianceRow row = new NormComplianceRow();
                    String language = AppPreferences.language;

                    // Prefer the customer name matching the current language
                    if (language != null && language.length() != 0
                            && !AppPreferences.language.equalsIgnoreCase(report.getString(R.string.LblText_English))) {
                        // Taken when the language is non-empty and differs from the English label
                        // text; CustomerName is the fallback when this value is null or empty.
                        row.customerName = cursor.getString(cursor.getColumnIndexOrThrow("CustomerNameA"));
                        if (row.customerName == null || row.customerName.isEmpty())
                            row.customerName = cursor.getString(cursor.getColumnIndexOrThrow("CustomerName"));
                    } else {
                        row.customerName = cursor.getString(cursor.getColumnIndexOrThrow("CustomerName"));
                        if (row.customerName == null || row.customerName.isEmpty())
                            row.customerName = cursor.getString(cursor.getColumnIndexOrThrow("CustomerNameA"));
                    }
                    // getColumnIndexOrThrow makes a missing column throw. The catch then logs it,
                    // and the rows added so far stay in reportItems without being rebound.
                    row.customerCode = cursor.getString(cursor.getColumnIndexOrThrow("CustomerCode"));
                    row.beatName = cursor.getString(cursor.getColumnIndexOrThrow("BeatName"));
                    row.customerClass = cursor.getString(cursor.getColumnIndexOrThrow("Class"));
                    row.unbilledSku = cursor.getDouble(cursor.getColumnIndexOrThrow("UnbilledSKU"));

                    // 1 when the achieved percentage of the month target reaches the threshold
                    if (cursor.getDouble(cursor.getColumnIndexOrThrow("MonthTarget")) > 0.0) {
                        // For example, TargetAchieved 45 of MonthTarget 60 is 75%. With Threshold1
                        // at 80 the flag is 0, and with 70 or 75 it is 1, because only a strictly
                        // lower percentage gives 0.
                        row.achievementFlag = cursor.getDouble(cursor.getColumnIndexOrThrow("TargetAchieved"))
                                / cursor.getDouble(cursor.getColumnIndexOrThrow("MonthTarget")) * 100.0
                                < cursor.getDouble(cursor.getColumnIndexOrThrow("Threshold1")) ? 0 : 1;
                    } else {
                        // A zero or negative month target skips the division and counts as not
                        // achieved.
                        row.achievementFlag = 0;
                    }
                    items.add(row);
                } while (cursor.moveToNext());
            }
            report.setNormReportAdapter();
        } catch (Exception e) {
            AppLogger.logException("loadReports ", e, "NormComplianceReport", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    // Selects current day
    public final void setWeekAndDay() {
        try {
            // The repository is built with this activity and 4, and is given today's date as
            // yyyy-MM-dd. The loop then compares against the static RouteRepository.routeWeek and
            // routeDay.
            RouteRepository repo = new RouteRepository(this, 4);
            String currentDate = CommonUtils.formatCurrentDate("yyyy-MM-dd");
            repo.calculateWeekDay(currentDate);

            for (int i = 0; i < routeRows.size(); i++) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> m = routeRows.get(i);
                String baseWeek = m.get(routeColumns[3]);
                String baseDay = m.get(routeColumns[4]);

                // Week and day are compared as strings; for example, stored values 2 and 3 match
                // routeWeek 2 and routeDay 3.
                if (baseWeek.equals(String.valueOf(RouteRepository.routeWeek)) &&
                        baseDay.equals(String.valueOf(RouteRepository.routeDay))) {

                    // In zero mode beatNames lines up with routeRows, so the row index is also the
                    // dropdown index.
                    if (RouteSettings.param286 == 0)
                        selectedBeatIndex = i;
                    else {
                        // Otherwise the row's beat label is looked up in the distinct-beat list,
                        // taking the first equal label and the BeatID stored with the row.
                        for (int k = 0; k < beatNames.size(); k++) {
                            if (beatNames.get(k).equals(m.get("BeatName"))) {
                                selectedBeatIndex = k;
                                selectedBeatId = Integer.valueOf(m.get("BeatID"));
                                break;
                            }
                        }
                    }

                    // Only the first row that matches today is used.
                    break;
                }
            }

        } catch (Exception e) {
            AppLogger.logException("setWeekAndDay", e, getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

    }

    @Override
    public final void onResume() {
        super.onResume();

    }

    @Override
    public final boolean onKeyDown(int keycode, KeyEvent event) {
        // Only the first back event, not an auto-repeat, finishes the activity; every other key
        // returns false without calling the superclass.
        if (keycode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return false;
    }

}
