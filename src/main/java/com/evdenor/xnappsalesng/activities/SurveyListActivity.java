package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import data.DataBase;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.model2.ItemDetail;

import app.ui.listeners.SurveyListItemListener;

import app.ui2.SurveyListAdapter;

import app.util.AppPreferences;
import app.util.ListDividerDecoration;

import java.util.ArrayList;

/**
 * To list all surveys of the selected survey type
 */

public class SurveyListActivity extends BaseNavigationActivity {
    public static final int DEFAULT_INDEX = 0;

    public int surveyType;
    public RecyclerView surveyListView;
    public SurveyListItemListener surveyListController;
    public DataBase surveyRepository;
    public ArrayList<ItemDetail> surveyItems;

    /**
     * To initialize all class variables
     */
    public final void initViews() {
        try {
            // Falls back to survey type 1 when the extra is absent.
            surveyType = getIntent().getIntExtra("surveyType", 1);

            surveyListView = findViewById(R.id.rvSurveyList);
            surveyListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            Drawable divider = getResources().getDrawable(R.drawable.divider_grey);
            // Add divider to the recyclerview
            surveyListView.addItemDecoration(new ListDividerDecoration(this, divider));

            //Inititalize repository
            surveyRepository = new DataBase(null);
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "SurveyList", true);
        }
    }

    /**
     * Get the layout activity_survey_list.xml resource id
     * @return resource id of activity_survey_list.xml
     */
    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_survey_list;
    }

    /**
     * To handle on back button clicked
     */
    public final void checkAllSurveysCompleted() {
        try {
            AppLogger.trace("isAllSurveyCompleted ", "SurveyList", 2, "TRACE", false);
            boolean areAllSurveyCompleted = true;

            // Stops at the first blocking survey. If the list never loaded, the loop throws, the
            // error is logged and the screen stays open.
            for(int i=0;i<surveyItems.size();i++){
                if(!surveyRepository.isSurveyCompleted(surveyItems.get(i).surveyId, true,false)){
                    // An incomplete survey blocks only if completion is required and minAnswers or
                    // maxAnswers is 0 or less; for example min 0 and max 5 blocks, while min 2 and
                    // max 5 does not.
                    if(surveyItems.get(i).completionRequired == 1 && ((surveyItems.get(i).minAnswers <= 0 || surveyItems.get(i).maxAnswers <= 0))){
                        areAllSurveyCompleted = false;
                        break;
                    }
                }
            }

            // Blocking applies only when isOnlyOneFlagSet holds; otherwise the screen finishes
            // even with incomplete surveys.
            if (BaseNavigationActivity.isOnlyOneFlagSet() && !areAllSurveyCompleted) {
                Toast.makeText(this, getString(R.string.Msg_mandatory_surveys), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        } catch (Exception e) {
            AppLogger.logException("isAllSurveyCompleted", e, "SurveyList", true);
        }
    }

    /**
     * To load all the survey list items to the screen
     */
    public final void loadSurveyList() {
        try {
            AppLogger.trace("loadSurveyList ", "SurveyList", 2, "TRACE", false);
            surveyItems = surveyRepository.getSurveyListByType(surveyType);
            surveyListView.setAdapter(new SurveyListAdapter(this, surveyItems, surveyListController, false));
        } catch (Exception e) {
            AppLogger.logException("loadSurveyList", e, "SurveyList", true);
        }
    }

    /**
     * To handle all activities after the requested activity has been completed
     * @param requestCode - For the activity requested
     * @param resultCode - To handle the result of the activity
     * @param data - Data received from the requested activity
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 returning RESULT_OK reloads; cancelled or other results keep the
        // current rows.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadSurveyList();
        }
    }

    /**
     * To handle on back button clicked and verify whether all the surveys are completed
     */
    @Override
    public final void onBackPressed() {
        try {
            checkAllSurveysCompleted();
        } catch (Exception e) {
            AppLogger.logException("onBackPressed", e, "SurveyList", true);
        }
    }

    /**
     * Invoked when the activity is created
     * @param savedInstanceState - The data most recently supplied in onSaveInstanceState
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ", "SurveyList", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.LblMenu_SurveyList), 0, 0);

            //Update to preference
            AppPreferences.writeStringPreference("current_screen","SurveyList");

            initViews();

            try {
                // Must exist before loadSurveyList, since the adapter is built with it; if
                // creation fails the adapter gets null.
                surveyListController = new SurveyListItemListener(this);
            } catch (Exception e) {
                AppLogger.logException("setEventHandlers", e, "SurveyList", true);
            }

            loadSurveyList();
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("onCreate", e, "SurveyList", true);
        }

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event runs the check; held-key repeats are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            checkAllSurveysCompleted();
            return false;
        }

        return false;
    }
}
