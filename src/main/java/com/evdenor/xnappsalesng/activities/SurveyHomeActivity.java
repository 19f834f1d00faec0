/*
 * Lists the surveys from the database, with the outlet's name and address, today's date and a
 * survey count, and keeps the user on the screen while mandatory surveys block leaving. onCreate
 * records the current screen, sets up the views, creates the click listener and then loads the
 * menu. The listener has to exist before loading because the adapter takes it. onResume reloads
 * the menu, so changes made on screens opened from here show up on return. Both back handlers go
 * through checkAllSurveysCompleted.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import data.DataBase;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.model2.ItemDetail;

import app.sales.CustomerRepository;

import app.ui.listeners.SurveyHomeItemClickListener;

import app.ui2.SurveyListAdapter;

import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.ListDividerDecoration;

import java.util.ArrayList;

public class SurveyHomeActivity extends BaseNavigationActivity {
    public RecyclerView surveyMenuView;
    public SurveyHomeItemClickListener surveyMenuController;
    /**
     * Replaced on each load. It stays null if the database returns null, in which case the count
     * and adapter are left as they were.
     */
    public ArrayList<ItemDetail> surveyMenuItems;

    /**
     * To initialize all class variables
     */
    public final void initViews() {
        try {
            surveyMenuView = findViewById(R.id.rvSurveyMenu);
            surveyMenuView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            Drawable divider = getResources().getDrawable(R.drawable.divider_grey);
            // Add divider to the recyclerview
            surveyMenuView.addItemDecoration(new ListDividerDecoration(this, divider));

            ((TextView) findViewById(R.id.tvOutletName)).setText(CustomerRepository.customerAltName);
            ((TextView) findViewById(R.id.tvOutletAddress)).setText(CustomerRepository.address1);
            ((TextView) findViewById(R.id.tvCurrentTime)).setText(CommonUtils.formatCurrentDate("MM/dd/yyyy"));
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Get the layout activity_survey_menu.xml resource id
     * @return resource id of activity_survey_menu.xml
     */
    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_survey_menu;
    }

    /**
     * To handle on back button clicked
     */
    public final void checkAllSurveysCompleted() {
        // The user stays with a toast only when isOnlyOneFlagSet and a mandatory survey is still
        // pending. In every other case the screen closes.
        try {
            AppLogger.trace("isAllSurveyCompleted ", "SurveyList", 2, "TRACE", false);

            if (BaseNavigationActivity.isOnlyOneFlagSet() && CommonUtils.hasMandatorySurveyPending()) {
                Toast.makeText(this, getString(R.string.Msg_mandatory_surveys), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        } catch (Exception e) {
            AppLogger.logException("isAllTaskCOmpleted", e, "ChangePasswordActivity", true);
        }
    }

    /**
     * To load all the survey list items to the screen
     */
    public final void loadSurveyMenu() {
        try {
            AppLogger.trace("loadSurveyMenu ", "SurveyHome", 2, "TRACE", false);
            // Called from both onCreate and onResume, so after creation the list is fetched twice.
            surveyMenuItems = DataBase.getSurveys(this);
            if(surveyMenuItems != null) {
                ((TextView) findViewById(R.id.tvSurveyCount)).setText(String.valueOf(surveyMenuItems.size()));
                ((TextView) findViewById(R.id.tvTxtSurvey)).setText((surveyMenuItems.size()==1)?getString(R.string.LblText_Survey):getString(R.string.LblMenu_Surveys));
                // The label is singular for exactly one survey and plural otherwise, including
                // zero. With zero surveys no adapter is attached.
                if (surveyMenuItems.size() > 0) surveyMenuView.setAdapter(new SurveyListAdapter(this, surveyMenuItems, surveyMenuController, true));
            }
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "SurveyHome", true);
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
            AppLogger.logException("onBackPressed", e, "AddNewCustomerActivity", true);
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
            AppLogger.trace("onCreate ", "SurveyHome", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.TitleText_SurveyMenu), 0, 0);

            //Update to preference
            AppPreferences.writeStringPreference("current_screen","SurveyHome");

            initViews();

            try{
                surveyMenuController = new SurveyHomeItemClickListener(this);
            } catch (Exception e) {
                AppLogger.logException("setEventHandlers", e, "SurveyHome", true);
            }

            loadSurveyMenu();
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("onCreate", e, "SurveyHome", true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event, with repeat count 0, runs the check, so holding the key
        // does not trigger it repeatedly. False is returned in both paths.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            checkAllSurveysCompleted();
            return false;
        }

        return false;
    }

    /**
     * Invoked when the activity comes to the foreground
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            loadSurveyMenu();
        } catch (Exception e) {
            AppLogger.logException("loadDisplaySetSurvey", e, getClass().getSimpleName(), true);
        }
    }
}
