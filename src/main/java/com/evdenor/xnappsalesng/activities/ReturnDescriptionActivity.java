package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;

import app.db2.DbCommon;

import java.util.ArrayList;
import java.util.List;

import app.ui.listeners.ReturnSearchTextWatcher;
import app.ui.listeners.ReturnDescriptionClearTextClickListener;
import app.ui.listeners.ReturnItemClickListener;

import app.ui2.ReturnDamageAdapter;

/**
 * Lists products by short description, with a search box and a clear button.
 */
public class ReturnDescriptionActivity extends BaseNavigationActivity {
    public Cursor descriptionCursor;

    /**
     * The list of short descriptions
     */
    public static RecyclerView shortDescriptionList;

    /**
     * The adapter for the short description list
     */
    public ReturnDamageAdapter shortDescriptionAdapter;
    public String shortDescription = "";

    /**
     * The main EditText for the Search Text for the List
     */
    public EditText searchEditText;
    /**
     * The ImageButton for Allowing the easy Clearing of the Search text
     */
    public ImageButton clearTextButton;

    /**
     * Item handler passed to the short description adapter
     */
    public ReturnItemClickListener searchWatcherProvider;

    static {
        new ArrayList<>();
        new ArrayList<>();
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_return_description;
    }

    @Override
    public final void onToolbarMenuItemSelected(int iFunctionId) {

        switch (iFunctionId) {

            // Opens the return items screen with an empty short description extra.
            case 25: // open return items
                try {
                    AppLogger.trace("fab:: setOnClickListener", "RouteHomeActivity", 2, "TRACE",
                            false);

                    Intent openReturnItems = new Intent(ReturnDescriptionActivity.this, ReturnDamageActivity.class);

                    openReturnItems.putExtra("shortDescription", "");
                    startActivity(openReturnItems);

                } catch (Exception ex) {
                    AppLogger.logException("onToolBarMenuItemSelected", ex, "RouteHomeActivity",
                            true);
                }
                break;


            default:
                super.onToolbarMenuItemSelected(iFunctionId);
                break;
        }

    }


    @Override
    public final void onBackPressed() {
        try {
            // Exceptions from the base back handling are logged instead of propagating.
            super.onBackPressed();
        } catch (Exception ex) {
            AppLogger.logException("onBackPressed", ex, "ReturnDescriptionActivity",
                    true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ::", "ReturnDamageActivity", 2,
                    "TRACE", false);

            //initialize action bar with menu,footer& fab icon
            String actionBarTitle = getString(R.string.title_activity_Return);

            // Return mode 2 uses the damage title. Any other value keeps the return title.
            if (AppConfig.returnMode == 2)
                actionBarTitle = getString(R.string.title_activity_Damage);

            List<Integer> menuList = new ArrayList<>();

            try {
                menuList.add(1);
            } catch (Exception ex) {
                AppLogger.logException("initOptionMenuItems", ex, "BaseNavigation", true);
            }

            setActionBar(menuList, actionBarTitle,
                    0, 27);


            // Initialise Variables
            try {
                registerInstanceReceiver("ReturnDescriptionActivity");

                shortDescriptionList = (RecyclerView) findViewById(R.id.listViewShortDescription);
                searchEditText = (EditText) findViewById(R.id.edt_search);
                clearTextButton = (ImageButton) findViewById(R.id.btnClrText);
            } catch (Exception ex) {
                AppLogger.logException("initVariables", ex, "ReturnDescriptionActivity", true);
            }

            // Set the various event Handlers
            try {
                // The adapter is given this listener, so it must be created before
                // initShortDescriptionAdapter. If construction fails, the adapter receives null.
                searchWatcherProvider = new ReturnItemClickListener(this);
            } catch (Exception ex) {
                AppLogger.logException("setEventHandlers", ex, "BeatSelectionActivity", true);
            }

            //Get Short Description from Products
            try {
                AppLogger.info("getShortDescription:", "DbReturnDamage");
                // shortDescription still holds its initializer here, so the first query always
                // uses that value.
                descriptionCursor = DbCommon.getProductsByDescription(shortDescription);
                initShortDescriptionAdapter();
            } catch (Exception ex) {
                // On failure the exception is logged and no adapter is set, so the list stays
                // empty.
                AppLogger.logException("getShortDescription", ex, "ReturnDescriptionActivity", true);
            }

            // Add the event handling for the Search Text change and the clear button
            try {
                AppLogger.trace("initSearchTxt ", "ReturnDamageActivity", 2,
                        "TRACE", false);
                searchEditText.addTextChangedListener(new ReturnSearchTextWatcher(this));
                clearTextButton.setOnClickListener(new ReturnDescriptionClearTextClickListener(this));
            } catch (Exception ex) {
                AppLogger.logException("initSearchTxt", ex, "ReturnDamageActivity", true);
            }
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "ReturnDescriptionActivity", true);
        }
    }

    /**
     * The method that initializes the Adapter for the RecyclerView. It creates a new Adapter and sets it on the list.
     */
    public final void initShortDescriptionAdapter() {try{
        // Needs shortDescriptionList and descriptionCursor assigned first. Any exception leaves
        // the list without an adapter.
        AppLogger.info("setShortDescriptionAdapter", "BeatSelectionActivity");

        // set linearlayout for reycle view
        shortDescriptionList.setLayoutManager(new LinearLayoutManager
                (this, LinearLayoutManager.VERTICAL, false));
        // Create a new instance of the ShortDescriptionAdapter class
        shortDescriptionAdapter = new ReturnDamageAdapter(this, descriptionCursor, searchWatcherProvider);

        // Add the event handler for the selection of item
        shortDescriptionList.setAdapter(shortDescriptionAdapter);

    }catch(Exception ex){
        AppLogger.logException("setShortDescriptionAdapter", ex, "ReturnDescriptionActivity", true);
    }
    }

    @Override
    public void onDestroy() {
        try {
            if (descriptionCursor != null && !descriptionCursor.isClosed())
                descriptionCursor.close();
            if (shortDescriptionList != null && shortDescriptionList.getContext() == this)
                shortDescriptionList = null;
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "ReturnDescriptionActivity", true);
        }
        super.onDestroy();
    }

}
