/*
 * Shows beat target achievements in a list. onCreate first refreshes the achievements when KPI
 * indicators exist. Depending on a route setting and the "isBackKey" extra, it may then close the
 * page right away with RESULT_OK. loadBeatDashboardData turns each row of RouteRepository's
 * dashboard cursor into a BeatReviewTarget, coloured by comparing achievement with threshold, and
 * hands the list to RouteBeatReviewAdapter. Toolbar item 25 closes the page with RESULT_OK.
 */
package com.evdenor.xnappsalesng.activities;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db2.DbCommon;
import app.model2.BeatReviewTarget;
import app.promotion.RouteRepository;
import app.sales.RouteSettings;
import app.ui2.RouteBeatReviewAdapter;
import app.util.AppPreferences;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

import app.logging.AppLogger;

public class BeatReviewActivity extends BaseNavigationActivity {

    public RecyclerView recyclerView;
    public RouteRepository dbHelper;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "BeatReviewActivity", 2, "TRACE", false);

            setContentView(R.layout.activity_beat_review);
            dbHelper = new RouteRepository(this, 2);
            recyclerView = (RecyclerView) findViewById(R.id.rvBeatReview);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            setActionBar(null, getResources().getString(R.string.title_activity_beat_review), 0, 25);
            // The achievement update runs only when getKpiIndicators returns at least one entry.
            ArrayList tagList = DbCommon.getKpiIndicators(this);
            if(tagList.size()>0)
                DbCommon.updateBeatTargetAchievements(this,tagList);
            // Reads the fourth character of param287; a value shorter than four characters throws,
            // and the outer catch then skips loading the list. When it is '0' and the page was not
            // opened with isBackKey true, RESULT_OK is set and finish is called.
            if (RouteSettings.param287.charAt(3) == '0' && !(this.getIntent().getBooleanExtra("isBackKey", false))) {
                try {
                    AppLogger.trace("btnNext", getClass().getSimpleName(), 2, "NAV", false);
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (Exception ex) {
                    AppLogger.logException("btnNext", ex, getClass().getSimpleName(), true);
                }
            }
            // finish does not return from onCreate, so the list is still loaded and the receiver
            // registered even when the page is closing.
            loadBeatDashboardData();
            registerInstanceReceiver("BeatReviewActivity");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, getClass().getSimpleName(), true);
        }
    }

    public final void loadBeatDashboardData() {
        try {
            ArrayList<BeatReviewTarget> dataList = new ArrayList<>();
            ArrayList<BeatReviewTarget> myDataList = new ArrayList<>();
            String targetNameColumn = "TargetName";
            String altTargetNameColumn = "TargetNameA";
            // Fetch data using RouteRepository
            Cursor cursor = dbHelper.getCustomerDashboardData();

            // When a language is set and it is not the English label, the two column names swap:
            // targetName is read from TargetNameA and targetNameAlt from TargetName.
            if (AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                // Set target names based on language
                altTargetNameColumn = "TargetName";
                targetNameColumn = "TargetNameA";
            }

            // A null or empty cursor leaves dataList empty, and the adapter is still attached with
            // no rows.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        BeatReviewTarget trip = new BeatReviewTarget();
                        // Add data to dataList from the cursor

                        trip.targetName = cursor.getString(cursor.getColumnIndex(targetNameColumn));

                        trip.targetNameAlt = cursor.getString(cursor.getColumnIndex(altTargetNameColumn));
                        // Math.round on a double rounds half up, so 49.5 becomes 50; balance is
                        // kept unrounded.
                        trip.targetAchieved = Math.round(cursor.getDouble(cursor.getColumnIndex("TargetAchieved")));
                        trip.percentageAchieved = Math.round(cursor.getDouble(cursor.getColumnIndex("PercentageAchieved")));
                        // Read as a float, so it rounds to an int; 66.6 becomes 67.
                        trip.percentageAchievedMonth = Math.round(cursor.getFloat(cursor.getColumnIndex("PercentageAchievedMonth")));
                        trip.displayIndicator = cursor.getInt(cursor.getColumnIndex("DisplayIndicator"));
                        trip.targetGroup = cursor.getString(cursor.getColumnIndex("TargetGroup"));
                        trip.threshold = Math.round(cursor.getDouble(cursor.getColumnIndex("Threshold1")));
                        trip.target = Math.round(cursor.getDouble(cursor.getColumnIndex("Target")));
                        trip.balance = cursor.getDouble(cursor.getColumnIndex("Balance"));
                        Math.round(cursor.getDouble(cursor.getColumnIndex("TillDateTarget")));
                        Math.round(cursor.getFloat(cursor.getColumnIndex("TillDateTarget")));
                        Math.round(cursor.getDouble(cursor.getColumnIndex("MonthTarget")));
                        cursor.getDouble(cursor.getColumnIndex("ThresholdMonthTarget"));
                        cursor.getDouble(cursor.getColumnIndex("ThresholdBalance"));

                        // Equal values count as reached: a rounded percentage of 75 against a
                        // threshold of 75 is green, and 74 is red.
                        if(trip.percentageAchieved >=trip.threshold)
                            trip.color = this.getResources().getColor(R.color.green);
                        else
                            trip.color = this.getResources().getColor(R.color.red);
                        dataList.add(trip);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // The second list is passed empty; only dataList holds the rows read above.
            RouteBeatReviewAdapter adapter = new RouteBeatReviewAdapter(this, dataList, myDataList);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            AppLogger.logException("loadBeatDashboardData", e, "BeatReviewActivity", true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.beat_review_main;
    }


    /**
     * onToolBarMenuItemSelected - ActionBar menu item selected handler.
     */
    @Override
    public final void onToolbarMenuItemSelected(int itemId) {
        // Only item 25 is handled; other ids are not passed to the base class.
        if (itemId == 25) {
            AppLogger.trace("onToolBarMenuItemSelected -ADD", "BeatReviewActivity", 2,
                    "TRACE", false);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
