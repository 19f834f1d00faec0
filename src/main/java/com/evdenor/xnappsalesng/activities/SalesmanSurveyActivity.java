/*
 * Builds and runs the salesman survey screen. onCreate sets up the repository and pager, reads the
 * edit flag from the intent and loads the block definitions. buildSurveyBlocks then lays the
 * blocks out as pager pages and collects their fields into surveyItems, keeping one field per
 * headerText. loadChecklistData fills pick-list options, and then either loads the saved response
 * row (edit mode) or clears the fields. Toolbar item 27 validates the fields, asks for
 * confirmation and updates or inserts the RtSalesmanChecklistResponse row for the current route
 * key inside a transaction, then finishes with RESULT_OK.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;
import app.fragments.AddNewCustomerFragment;
import app.model2.CardRow;
import app.model2.ListRowHolder;
import app.model2.TableData;
import app.sales.CustomerRepository;
import app.sales.RouteRepository;
import app.sales.SalesQueries;
import app.ui2.FragmentListPagerAdapter;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.CustomBlockBuilder;
import app.util.CustomizedFormBuilder;
import app.util.DebouncedDialogClickListener;

import java.util.ArrayList;

/**
 * Field kinds are keyed by ListRowHolder.position: 0 is a read-only TextView, 2 an EditText, 3 a
 * pick-list EditText with a TableData tag, and 1 gets no handling here.
 */
public class SalesmanSurveyActivity extends BaseNavigationActivity {

    public RouteRepository surveyDao;
    public CustomizedFormBuilder pickListBuilder;
    public ViewPager viewPager;
    public FragmentListPagerAdapter pagerAdapter;
    /**
     * One entry per headerText across all blocks; shared with both pick-list listeners and used
     * when building, loading, validating and saving.
     */
    public ArrayList<ListRowHolder> surveyItems;
    public ArrayList<CardRow> surveyBlocks;
    /**
     * Set from the intent in onCreate; true loads the stored response and saves by update, false
     * clears the fields and saves by insert.
     */
    public boolean editMode = false;
    /**
     * A single instance serves every pick-list field; each tapped view's tag tells the listener
     * which item it belongs to.
     */
    public final PickListClickListener pickListClickListener = new PickListClickListener(this);

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_salesman_survey;
    }

    /**
     * Returns a full-width vertical grey container; if styling throws, the error is logged and the
     * unstyled layout is still returned.
     */
    public final LinearLayout createBlockLayout() {
        LinearLayout block = new LinearLayout(this);
        try {
            AppLogger.trace("getLinearLayout", "SalesmanSurveyActivity", 2, "TRACE", false);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            block.setLayoutParams(layoutParams1);
            block.setOrientation(LinearLayout.VERTICAL);
            block.setBackgroundColor(getResources().getColor(R.color.graylight));
            block.setGravity(Gravity.CENTER_VERTICAL);
        } catch (Exception e) {
            AppLogger.logException("getLinearLayout", e, "SalesmanSurveyActivity", true);
        }
        return block;
    }

    /**
     * Consecutive blocks with the same colorIndex share one layout and one pager page. A page is
     * added whenever the colour changes, and once more after the loop for the last group.
     */
    public final void buildSurveyBlocks() {
        try {
            surveyDao = new RouteRepository(3);
            AppLogger.trace("setSalesmanSurveyBlock ", "SalesmanSurveyActivity", 2, "TRACE", false);
            // -1 marks "no previous block", so the first block neither closes a page nor reuses a
            // layout.
            int prevColorIndex = -1;
            CardRow pageBlock = null;
            LinearLayout blockLayout = null;
            for (CardRow block : surveyBlocks) {
                // For colorIndex values 1,1,2 the third block triggers a page for the second
                // block; its container is the layout the first two blocks share, so that page
                // shows both.
                if (prevColorIndex != -1 && prevColorIndex != block.colorIndex) {
                    AddNewCustomerFragment fragment = AddNewCustomerFragment.newInstance(pageBlock);
                    pagerAdapter.addFragment(fragment);
                }
                ViewGroup container = AddNewProspectActivity.createTitleLayout(this);
                TextView routeTextView = new CustomBlockBuilder(this).createRouteTextView();
                String language = AppPreferences.language;
                // Non-English languages show the block's subtitle; no language or English shows
                // its caption.
                routeTextView.setText(language != null && language.length() != 0
                        && !AppPreferences.language.equalsIgnoreCase(AppConstants.ENGLISH)
                        ? block.subtitle : block.caption);
                container.addView(routeTextView);
                CustomizedFormBuilder builder = new CustomizedFormBuilder(this, 5);
                if (prevColorIndex != block.colorIndex) {
                    blockLayout = createBlockLayout();
                }
                blockLayout.addView(container);
                // Fields are looked up by the block's title, upper-cased and trimmed, and added
                // under the block's title view.
                ArrayList<ListRowHolder> items = builder.loadCustomizedData(this, blockLayout, block.title.toUpperCase().trim());
                //If no fields are found for this block, use fields from default configuration
                if (items != null && items.size() == 0) {
                    items = builder.loadCustomizedData(this, blockLayout, "SALESMAN_SURVEY");
                }
                if (items != null && !items.isEmpty()) {
                    // Add the fields whose ids are not yet in the list
                    for (ListRowHolder item : items) {
                        String id = item.headerText;
                        boolean idFound = false;
                        // Check whether the current id is already added to the list of fields to be participate in capture
                        for (ListRowHolder key : surveyItems) {
                            if (key.headerText.equals(id)) {
                                idFound = true;
                                break;
                            }
                        }
                        if (!idFound) {
                            surveyItems.add(item);
                        }
                    }
                }
                block.container = blockLayout;
                prevColorIndex = block.colorIndex;
                pageBlock = block;
            }
            // Flushes the final colour group; with no blocks at all, no page is added.
            if (pageBlock != null) {
                AddNewCustomerFragment fragment = AddNewCustomerFragment.newInstance(pageBlock);
                pagerAdapter.addFragment(fragment);
            }
            viewPager.setAdapter(pagerAdapter);
            //Configure views
            for (ListRowHolder item : surveyItems) {
                // Position 2 fields with the listed header names, or with tooltip "1" or "2", get
                // fixed text and are disabled. Header names are tested before the tooltip. In
                // non-edit mode, loadChecklistData later sets every position 2 text to empty,
                // these included.
                switch (item.position) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        //Check if it is state
                        if (item.headerText.equals("State")) {
                            ((EditText) item.container).setText("state");
                            ((EditText) item.container).setEnabled(false);
                        }
                        //Check if it is city
                        else if (item.headerText.equals("City")) {
                            ((EditText) item.container).setText("city");
                            ((EditText) item.container).setEnabled(false);
                        }
                        //Check if it is Zip
                        else if (item.headerText.equals("Zip")) {
                            ((EditText) item.container).setText("12345");
                            ((EditText) item.container).setEnabled(false);
                        }
                        //Check if it is District
                        else if (item.headerText.equals("CategoryCode3")) {
                            ((EditText) item.container).setText("district");
                            ((EditText) item.container).setEnabled(false);
                        } else if (item.headerText.equals("CategoryCode4")) {
                            ((EditText) item.container).setText("sub_district");
                            ((EditText) item.container).setEnabled(false);
                        } else if (item.tooltip.equals(Integer.toString(1)) || item.tooltip.equals(Integer.toString(2))) {
                            ((EditText) item.container).setText("TRDLRTLRTRT");
                            ((EditText) item.container).setEnabled(false);
                        }
                        break;
                    case 3:
                        // Only pick-list fields open the choice dialog when tapped.
                        item.container.setOnClickListener(pickListClickListener);
                        break;
                }
            }
            //Set fields
            loadChecklistData();
        } catch (Exception ex) {
            AppLogger.logException("setSalesmanSurveyBlock", ex, "SalesmanSurveyActivity", true);
        }
    }

    /**
     * Loads the pick list data and the checklist values
     */
    public final void loadChecklistData() {
        //Load picklist data
        try {
            // Position 0 fields get their display text, and pick lists get their options parsed
            // from extraText. This runs in its own try so that a failure here still lets the
            // stored values load.
            for (ListRowHolder item : surveyItems) {
                switch (item.position) {
                    case 0:
                        loadTextViewData(item);
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        ((TableData) item.container.getTag()).rows = getPickListValues(item);
                        break;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("loadPicklistData", ex, "SalesmanSurveyActivity", true);
        }
        //Load checklist data from the database
        try {
            if (editMode) {
                Cursor checkListCursor;
                try {
                    // A failed query is logged and treated like a missing response, leaving the
                    // fields unchanged.
                    checkListCursor = surveyDao.database.getXsdDbAdapter().getRecordsByQuery(SalesQueries.checklistResponseQuery());
                } catch (Exception e) {
                    AppLogger.logException("getSalesManSurveyResponse", e, RouteRepository.class.getSimpleName(), true);
                    checkListCursor = null;
                }
                try {
                // Only the first row of the response query is read; each field takes the column
                // named by its headerText, and fields with no headerText get "".
                if (checkListCursor != null && checkListCursor.moveToFirst()) {
                    for (ListRowHolder item : surveyItems) {
                        String value = "";
                        if (item.headerText == null || item.headerText.length() <= 0) {
                            value = "";
                        } else {
                            value = checkListCursor.getString(checkListCursor.getColumnIndex(item.headerText));
                        }
                        switch (item.position) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                ((EditText) item.container).setText(value);
                                break;
                            case 3:
                                ((EditText) item.container).setText(getPickListText(item, value));
                                ((TableData) item.container.getTag()).header = value;
                                break;
                        }
                    }
                }
                } finally {
                    // Closes the cursor whether or not filling the fields threw.
                    if (checkListCursor != null) {
                        checkListCursor.close();
                    }
                }
            } else {
                // New survey: text fields are emptied. Pick lists pass "" to getPickListText,
                // which returns "" unless a blank label exists, and their stored value is cleared.
                for (ListRowHolder item : surveyItems) {
                    switch (item.position) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            ((EditText) item.container).setText("");
                            break;
                        case 3:
                            ((EditText) item.container).setText(getPickListText(item, ""));
                            ((TableData) item.container.getTag()).header = "";
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("loadSalesmanChecklistData", ex, getClass().getSimpleName(), true);
        }
    }

    /**
     * Chooses the text for a read-only field. When tooltip is empty it uses extraText. An empty
     * result hides the view with GONE; otherwise the text is set on the TextView.
     */
    public final void loadTextViewData(ListRowHolder item) {
        try {
            String theText = "";
            if (item.tooltip != null && !item.tooltip.equals("")) {
                String[] columns = item.tooltip.split(":");
                for (int j = 0; j < columns.length; j++) {
                    String columnName = columns[j];
                    try {
                        Integer.parseInt(columnName);
                    } catch (Exception ignored) {

                    }
                    if (!theText.equals("") && !"".equals("") && j < columns.length - 1) {
                        theText = theText + CustomizedFormBuilder.getSeparator(item.labelText);
                    }
                    theText = "" + theText;
                }
            } else
                theText = item.extraText;
            if (theText.equals(""))
                item.container.setVisibility(View.GONE);
            else {
                switch (item.position) {
                    case 0:
                        ((TextView) item.container).setText(theText);
                        break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("loadTextViewData", e, "SalesmanSurveyActivity", true);
        }
    }

    /**
     * Parses extraText of the form "code:label,code:label" into [code, label] pairs; a piece
     * without ":" uses itself for both parts, and anything after a second ":" is ignored.
     */
    public final ArrayList<String[]> getPickListValues(ListRowHolder item) {
        ArrayList<String[]> items = null;
        AppLogger.trace("getPickupListValues ", "SalesmanSurveyActivity", 2, "TRACE", false);
        try {
            items = new ArrayList<>();
            String[] values;
            // For "A:Apple,B" the result is [A,Apple],[B,B]. A null extraText throws here; the
            // exception is logged and the empty list is returned.
            values = item.extraText.split(",");
            String[] fieldValues;
            for (String temp : values) {
                fieldValues = temp.split(":");
                if (fieldValues.length == 1) {
                    items.add(new String[]{fieldValues[0], fieldValues[0]});
                } else if (fieldValues.length > 1) {
                    items.add(new String[]{fieldValues[0], fieldValues[1]});
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getPickupListValues", ex, getClass().getSimpleName(), true);
        }
        return items;
    }

    /**
     * Matches value against the labels (column 1), not the codes, and returns the matching label.
     * For options [A,Apple], "Apple" gives "Apple" and "A" gives "".
     */
    public final String getPickListText(ListRowHolder item, String value) {
        try {
            ArrayList<String[]> values = getPickListValues(item);
            for (String[] temp : values) {
                if (temp[1].equals(value)) {
                    return temp[1];
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getPickListText", ex, "SalesmanSurveyActivity", true);
        }
        return "";
    }

    /**
     * Returns false at the first required (selected) field with an empty value, after a toast
     * showing its footerText. Read-only position 0 fields are skipped, and a required pick list
     * with no options is not enforced. Any exception also gives false.
     */
    public final boolean validateData() {
        try {
            for (ListRowHolder item : surveyItems) {
                if (item.position == 0) {
                    continue;
                }
                String value = CustomerRepository.getFieldText(item);
                if (item.selected && value.equals("")) {
                    if (item.position == 3) {
                        if (((TableData) item.container.getTag()).rows.size() > 0) {
                            Toast.makeText(this, item.footerText, Toast.LENGTH_SHORT).show();
                            return false;
                        } else {
                            continue;
                        }
                    } else {
                        Toast.makeText(this, item.footerText, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

            }
        } catch (Exception ex) {
            AppLogger.logException("validateData", ex, getClass().getSimpleName(), true);
            return false;
        }
        return true;
    }

    @Override
    public final void onToolbarMenuItemSelected(int id) {
        // 27 is the menu id passed to setActionBar in onCreate.
        if (id == 27) {
            try {
                onDoneClicked();
            } catch (Exception ex) {
                AppLogger.logException("onToolBarMenuItemSelected", ex, getClass().getSimpleName(), true);
            }

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            surveyDao = new RouteRepository(3);
            pickListBuilder = new CustomizedFormBuilder(this);
            viewPager = findViewById(R.id.viewpager);
            pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
            // Keeps one page on each side of the current page alive, so a neighbouring page's
            // fields keep their views.
            viewPager.setOffscreenPageLimit(1);
            surveyItems = new ArrayList<>();
            if (getIntent() != null) {
                // A missing intent leaves editMode false and skips the toolbar setup.
                editMode = getIntent().getBooleanExtra("EDITCHEKLIST", false);
                setActionBar(
                        null,
                        editMode ?
                                getResources().getString(R.string.TitleText_EditSalesManSurvey) :
                                getResources().getString(R.string.TitleText_AddSalesManSurvey),
                        1,
                        27);
            }
        } catch (Resources.NotFoundException ex) {
            AppLogger.logException("initialise", ex, "SalesmanSurveyActivity", true);
            return;
        }
        try {
            // Each block's fields land in surveyItems during buildSurveyBlocks, which already
            // calls loadChecklistData once; the call below runs it again.
            surveyBlocks = DbCommon.getCustomerBlocks(5);
            buildSurveyBlocks();
        } catch (Exception ex) {
            AppLogger.logException("getCustomList", ex, "SalesmanSurveyActivity", true);
        }
        //Initialising controls has done, populate it
        try {
            loadChecklistData();
        } catch (Resources.NotFoundException ex) {
            AppLogger.logException("initialise", ex, "SalesmanSurveyActivity", true);
        }
    }

    /**
     * Nothing is saved unless validation passes and the user confirms; the No button only closes
     * the dialog.
     */
    public final void onDoneClicked() {
        try {
            if (validateData()) {
                AlertDialog.Builder saveAlert = new AlertDialog.Builder(SalesmanSurveyActivity.this);
                saveAlert.setTitle(getString(R.string.Msg_Title_Alert));
                saveAlert.setMessage(getString(R.string.Msg_DoUWantToContinue));
                saveAlert.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void handleClick(DialogInterface dialog, int which) {
                        if (editMode) {
                            try {
                                surveyDao.database.getXsdDbAdapter().beginTransaction();
                                ContentValues values = new ContentValues();
                                // The response row is keyed by the route key held by
                                // app.promotion.RouteRepository, and the same key selects the row
                                // for the update below.
                                values.put("RouteKey", Integer.toString(app.promotion.RouteRepository.routeKey));
                                values.put("ResponseDateTime", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss"));
                                for (ListRowHolder item : surveyItems) {
                                    // Fields with no headerText are not saved, and an empty field
                                    // value is written through removeInvalidChars("").
                                    if (!item.headerText.equals("")) {
                                        String fieldValue = CommonUtils.getControlValue(item);
                                        if (!fieldValue.equals("")) {
                                            values.put(item.headerText, CommonUtils.removeInvalidChars(fieldValue.trim()));
                                        } else {
                                            values.put(item.headerText, CommonUtils.removeInvalidChars(""));
                                        }
                                    }
                                }
                                surveyDao.database.getXsdDbAdapter().updateData(values, "RtSalesmanChecklistResponse",
                                        "RouteKey = " + CommonUtils.toSqlString(Integer.toString(app.promotion.RouteRepository.routeKey)), null);
                                // Success is marked only after the update call returns; on any
                                // exception the error is logged and the method returns before
                                // endTransaction, leaving the screen open.
                                surveyDao.database.getXsdDbAdapter().setTransactionSuccess();
                            } catch (Exception e) {
                                AppLogger.logException("updateSalesmanSurveyResponse", e, RouteRepository.class.getSimpleName(), true);
                                return;
                            } finally {
                                surveyDao.database.getXsdDbAdapter().endTransaction();
                            }
                        } else {
                            try {
                                surveyDao.database.getXsdDbAdapter().beginTransaction();
                                ContentValues values = new ContentValues();
                                values.put("RouteKey", Integer.toString(app.promotion.RouteRepository.routeKey));
                                values.put("ResponseDateTime", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss"));
                                // TransmitIndicator is written only when inserting a new response,
                                // never on update.
                                values.put("TransmitIndicator", Integer.valueOf(2));
                                for (ListRowHolder item : surveyItems) {
                                    if (!item.headerText.equals("")) {
                                        String fieldValue = CommonUtils.getControlValue(item);
                                        if (!fieldValue.equals("")) {
                                            values.put(item.headerText, CommonUtils.removeInvalidChars(fieldValue.trim()));
                                        } else {
                                            values.put(item.headerText, CommonUtils.removeInvalidChars(""));
                                        }
                                    }
                                }
                                surveyDao.database.getXsdDbAdapter().insertRecord(values, "RtSalesmanChecklistResponse");
                                surveyDao.database.getXsdDbAdapter().setTransactionSuccess();
                            } catch (Exception e) {
                                AppLogger.logException("insertSalesmanSurveyResponse", e, RouteRepository.class.getSimpleName(), true);
                                return;
                            } finally {
                                surveyDao.database.getXsdDbAdapter().endTransaction();
                            }
                        }
                        // Reached only when the insert or update completed, so the caller receives
                        // RESULT_OK only for a saved survey.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                saveAlert.setNegativeButton(getString(R.string.Msg_No), new CancelClickListener());
                saveAlert.create().show();
            }
        } catch (Exception ex) {
            AppLogger.logException("onBtnDone", ex, getClass().getSimpleName(), true);
        }
    }
}
