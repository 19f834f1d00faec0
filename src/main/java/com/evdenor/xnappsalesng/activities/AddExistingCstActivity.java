/*
 * Shows the customers that can be added to one route day and lets the user pick some and add them.
 * onCreate reads the week, day and working day from the launching intent, runs the DAO query with
 * the current filter text, and shows the row count. The filter screen is opened with request code
 * 100, and its result replaces filterText and reloads the list. Menu item 27 copies the ticked
 * records into CustomerSelectionActivity.customerList, writes the list through the DAO, shows a
 * toast and finishes with RESULT_OK. initVariables must run before loadExistingCustomers, which
 * uses the DAO and the RecyclerView that it creates.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.model2.CustomerRecord;
import app.sales.RouteCustomerDao;
import app.sales.RouteSettings;
import app.promotion.RouteRepository;
import app.ui2.CustomerSelectionAdapter;
import app.util.AppPreferences;
import app.ui.listeners.AddCustomerSearchWatcher;

import java.util.ArrayList;
import java.util.Arrays;

public class AddExistingCstActivity extends BaseNavigationActivity {
    public RecyclerView customerRecyclerView;
    public TextView totalTextView;
    public EditText searchEditText;
    public CustomerSelectionAdapter customerAdapter;
    public ArrayList<CustomerRecord> customers;
    /**
     * Until initVariables reads the intent, week and day are -1 and the working day is 0; the same
     * values stay if those extras are missing.
     */
    public int workingDay = 0;
    public int dayNumber = -1, weekNumber = -1;
    public RouteCustomerDao customerQuery;
    /**
     * Passed as-is to getExistingCustomer; whether it is empty also decides the isFilterApplied
     * flag sent to the filter screen.
     */
    public String filterText = "";

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_xnapp_add_existing_cst;
    }

    /**
     * Builds a new list and a new adapter on every call, so selections made in the previous list
     * are not carried over. A row is kept when RouteSettings.param282 is non-zero, or when its
     * CustomerStatus is "1" or "2".
     */
    public final void loadExistingCustomers() {
        AppLogger.trace("loadExisingCustomer", "CustomerSelectionActivity", 2, "TRACE", false);
        customers = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = customerQuery.getExistingCustomer(filterText, weekNumber, dayNumber);
            String nameColumn = "CustomerNameA";
            String altNameColumn = "CustomerName";
            String hierarchyNameColumn = "Hierarchy_NameA";

            // With a null, empty or English language setting, the display name is CustomerName,
            // the alternate is CustomerNameA, and the hierarchy name is Hierarchy_Name. Any other
            // language swaps the two name columns and uses Hierarchy_NameA.
            if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                altNameColumn = "CustomerNameA";
                nameColumn = "CustomerName";
                hierarchyNameColumn = "Hierarchy_Name";
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Declared outside the loop, so it keeps its value from one row to the next;
                    // it is reset after each added row.
                    boolean isCustomerIncluded = false;
                    do {
                        if (RouteSettings.param282 == 0) {
                            // A null CustomerStatus makes this comparison throw. The catch below
                            // then logs the error, and no new adapter is set.
                            if (cursor.getString(cursor
                                    .getColumnIndex("CustomerStatus")).equals("1") ||
                                    cursor.getString(cursor.getColumnIndex("CustomerStatus"))
                                            .equals("2")) {
                                isCustomerIncluded = true;
                            }
                        } else {
                            isCustomerIncluded = true;
                        }

                        if (isCustomerIncluded) {
                            CustomerRecord job = new CustomerRecord();
                            job.sequenceNumber = (cursor.getInt(cursor.getColumnIndex("SequenceNumber")));
                            job.serviceStatus = (cursor.getInt(cursor.getColumnIndex("ServiceStatus")));
                            job.customerId = (cursor.getInt(cursor.getColumnIndex("CustomerID")));
                            job.customerCode = (cursor.getString(cursor.getColumnIndex("CustomerCode")));
                            job.customerName = (cursor.getString(cursor.getColumnIndex(nameColumn)));
                            job.address1 = (cursor.getString(cursor.getColumnIndex("Address1")));
                            job.address2 = (cursor.getString(cursor.getColumnIndex("Address2")));
                            job.address3 = (cursor.getString(cursor.getColumnIndex("Address3")));
                            job.hierarchyCode = (cursor.getString(cursor.getColumnIndex("HierarchyCode")));
                            cursor.getString(cursor.getColumnIndex("BillToCustomer"));
                            //loading category details
                            job.categoryCode3 = (cursor.getInt(cursor.getColumnIndex("CategoryCode3")));
                            job.categoryCode4 = (cursor.getInt(cursor.getColumnIndex("CategoryCode4")));
                            job.categoryCode5 = (cursor.getInt(cursor.getColumnIndex("CategoryCode5")));
                            job.categoryCode6 = (cursor.getInt(cursor.getColumnIndex("CategoryCode6")));
                            job.categoryCode7 = (cursor.getInt(cursor.getColumnIndex("CategoryCode7")));
                            job.categoryCode8 = (cursor.getInt(cursor.getColumnIndex("CategoryCode8")));
                            job.categoryCode9 = (cursor.getInt(cursor.getColumnIndex("CategoryCode9")));

                            job.city = (cursor.getString(cursor.getColumnIndex("City")));
                            job.state = (cursor.getString(cursor.getColumnIndex("State")));
                            job.zip = (cursor.getString(cursor.getColumnIndex("Zip")));
                            job.phone = (cursor.getString(cursor.getColumnIndex("Phone")));
                            cursor.getString(cursor.getColumnIndex("Fax"));
                            cursor.getString(cursor.getColumnIndex("Email"));
                            cursor.getString(cursor.getColumnIndex("ContactPerson"));
                            job.customerStatus = (cursor.getInt(cursor.getColumnIndex("CustomerStatus")));
                            cursor.getInt(cursor.getColumnIndex("CategoryCode"));
                            cursor.getString(cursor.getColumnIndex("Notes"));
                            cursor.getString(cursor.getColumnIndex("NoOfTills"));
                            cursor.getString(cursor.getColumnIndex("EANNumber"));
                            cursor.getString(cursor.getColumnIndex("OldestDate"));

                            job.alternateName = (cursor.getString(cursor.getColumnIndex(altNameColumn)));
                            // Unlike the other reads, these two calls throw when the column is
                            // absent, and that ends the whole load in the catch block.
                            job.isOutletVerified = (cursor.getInt(cursor.getColumnIndexOrThrow("IsOutletVerified")));
                            job.disablePromotionCalculation = (cursor.getInt(cursor.getColumnIndexOrThrow("DisablePromotionCalculation")));

                            //to overcome null string issue
                            if (job.customerName == null || job.customerName.equalsIgnoreCase("null") || job.customerName.isEmpty())
                                job.customerName = job.alternateName;

                            //assign hierarchy name as per selected language
                            job.hierarchyName = (cursor.getString(cursor.getColumnIndex(hierarchyNameColumn)));
                            customers.add(job);

                            // Without this reset, the first included row would let every following
                            // row through, whatever its status.
                            isCustomerIncluded = false;
                        }
                    } while (cursor.moveToNext());
                }
                // The finally block also closes the cursor, which covers the exception path.
                cursor.close();
            }
            // The adapter is replaced even when no rows matched, so a filter that matches nothing
            // shows an empty list.
            customerAdapter = new CustomerSelectionAdapter(customers);
            customerRecyclerView.setAdapter(customerAdapter);
        } catch (
                Exception ex) {
            AppLogger.logException("loadExisingCustomer", ex, "AddExistingCustomer", true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shows "Total : " followed by the count, or nothing after the colon when the list is empty.
     * For example, 3 customers give "Total : 3" and 0 give "Total : ".
     */
    public final void updateTotal() {
        try {
            totalTextView.setText("Total : " + (customers.size() > 0 ? String.valueOf(customers.size()) : ""));
        } catch (Exception ex) {
            AppLogger.logException("setValues", ex, "AddExistingCustomer", true);
        }
    }

    /**
     * Failures here are only logged, so later calls can meet null views or a null DAO.
     */
    public final void initVariables() {
        try {
            customerQuery = new RouteCustomerDao();
            searchEditText = findViewById(R.id.etSearch);
            totalTextView = findViewById(R.id.tvTotal);

            customerRecyclerView = findViewById(R.id.rvAddCustomer);
            // Turning off motion-event splitting keeps a touch on one row at a time, so two rows
            // cannot be pressed together.
            customerRecyclerView.setMotionEventSplittingEnabled(false);
            customerRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            weekNumber = getIntent().getIntExtra("WeekNumber", -1);
            dayNumber = getIntent().getIntExtra("DayNumber", -1);
            workingDay = getIntent().getIntExtra("WorkingDay", 0);

            LinearLayout ll = findViewById(R.id.llSearch);
            ll.setBackgroundColor(themedResources.getColor(R.color.ul_theme_background, null));
        } catch (Exception ex) {
            AppLogger.logException("initVariables", ex, "AddExistingCustomer", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "CustomerSelectionActivity", 2, "TRACE", false);

            //setting toolbar
            setActionBar(Arrays.asList(41), getResources().getString(R.string.LblMenu_Customer_Selection), 0, 27);
            // Views must exist before the search listener is attached and before the list is
            // loaded.
            initVariables();
            setEventHandlers();
            // The first load always runs without a filter.
            filterText = "";
            loadExistingCustomers();
            updateTotal();
            registerInstanceReceiver("AddExistingCustomer");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "AddExistingCustomer", true);
        }
    }

    private void setEventHandlers() {
        try {
            searchEditText.addTextChangedListener(new AddCustomerSearchWatcher(this));
        } catch (Exception ex) {
            AppLogger.logException("setEventHandlers", ex, "AddExistingCustomer", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // An exception here, such as the one thrown when the receiver is not registered, is
            // logged and not rethrown.
            unregisterReceiver(baseReceiver);
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "AddExistingCustomer", true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int menuid) {
        Intent intent;
        switch (menuid) {
            case 27:
                AppLogger.trace("onToolBarMenuItemSelected:", "AddExistingCustomer", 2, "TRACE", false);
                boolean isSelectedAnyCustomer = false;
                int counter = 0;
                // Ticked records are appended to the static list of CustomerSelectionActivity and
                // counted. For example, 2 ticked out of 5 give a counter of 2.
                for (int i = 0; i < customers.size(); i++) {
                    CustomerRecord job = customers.get(i);

                    if (job.selected) {
                        CustomerSelectionActivity.customerList.add(job);
                        ++counter;
                        isSelectedAnyCustomer = true;
                    }
                }

                // The whole list, ticked and unticked, goes to the DAO, and the call runs even
                // when nothing is ticked. The success toast and the counter increase need both a
                // ticked row and a true result.
                boolean isAdded = customerQuery.addNewExistingCustomerInSequence(weekNumber, dayNumber, workingDay, RouteRepository.beatId, customers);
                if (isSelectedAnyCustomer && isAdded) {
                    Toast.makeText(this, getString(R.string.Msg_AddSuccess), Toast.LENGTH_LONG).show();
                    AppPreferences.counter += counter;
                } else {
                    Toast.makeText(this, getString(R.string.Msg_AddNone), Toast.LENGTH_LONG).show();
                }
                // RESULT_OK is returned whichever toast was shown.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case 41: {
                AppLogger.trace("ToolBarMenuItemSelected: " + (menuid), "BaseNavigation", 2, "NAV", false);
                intent = new Intent(this, CustomerFilterActivity.class);
                // The filterMode extra is set to 0 only when the stored current_screen, compared
                // without case, is CustomerSelectionActivity.
                if (AppPreferences.readStringPreference("current_screen").equalsIgnoreCase("CustomerSelectionActivity"))
                    intent.putExtra("com.evdenor.xnappresales.intentdata.filterMode", 0);
                intent.putExtra("isFilterApplied", filterText != null && !filterText.isEmpty());
                // Request code 100 is the one that onActivityResult handles.
                startActivityForResult(intent, 100);
            }
            break;
            default:
                super.onToolbarMenuItemSelected(menuid);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    filterText = bundle.getString("com.evdenor.xnappsalesng.intentdata.filterSELECTED", "");
                    loadExistingCustomers();
                    updateTotal();
                }
                break;
        }
    }
}
