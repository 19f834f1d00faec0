/*
 * Shows the day's beat customers in a paged, tabbed list and sends a chosen customer on to the
 * customer home screen. initViews creates the repository, the shared customerList and a pager with
 * two tabs, or three when RouteSettings.param208 is positive. onCreate and onResume then fill
 * customerList through loadCustomerData, which passes each cursor to populateCustomers to build
 * one CustomerRecord per shown row. Toolbar ids are handled in onToolbarMenuItemSelected, and
 * onActivityResult acts on each child screen's result by request code, reloading, finishing or
 * opening a customer. initViews has to run before any load, because it creates customerRepository
 * and customerList.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.AppPreferences;
import app.util.BarcodeNavigator;
import app.util.CommonUtils;

import com.evdenor.xnappsalesng.adapter.SlidingTabLayout;

import app.sales.AppSettings;
import app.sales.CustomerRepository;
import app.sales.CustomerSalesStats;
import app.sales.CustomerVisitState;
import app.sales.RouteCustomerDao;
import app.sales.RouteSettings;

import app.db2.DbCommon;

import app.fragments.AdhocCustomerFragment;
import app.fragments.ServicedCustomerFragment;
import app.fragments.UnservicedCustomerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.visit.RouteVisitRepository;

import app.model2.CustomerRecord;
import app.model2.TargetAchievement;

import app.ui.listeners.CustomerSelectionListener;
import app.ui.listeners.CustomerOptionDialogListener;
import app.ui.listeners.DialogDismissOnClickListener;
import app.ui.listeners.CustomerSelectionLocationSettingsClickListener;

import app.ui2.CustomerSelectionFragmentAdapter;

import app.promotion.RouteRepository;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * customerList, the tab indexes, currentMode and eventHandler are static. Every instance of this
 * screen therefore shares them, and a newer instance overwrites what an older one set. The rest of
 * the state is per instance and public.
 */
public class CustomerSelectionActivity extends BaseNavigationActivity {


    /**
     * initViews reads these from the WeekNumber and DayNumber extras, keeping -1 when an extra is
     * missing. They go to the beat cursor query, the tab adapter, the prospect screen, the adhoc
     * fragment and the header text.
     */
    public int weekNumber = -1 ;
    public int dayNumber = -1 ;
    /**
     * Read from the WorkingDay extra, with 0 when it is absent. It is passed only to the tab
     * adapter and to addNewExistingCustomerInSequence.
     */
    public int workingDay = 0 ;
    /**
     * Beat cursor from the latest loadCustomerData call. populateCustomers closes it after reading
     * its rows, so its rows cannot be read again afterwards.
     */
    public Cursor lastCursor = null ;
    /**
     * loadCustomerData refills this list, and initViews replaces it with a new empty list. Map
     * results, barcode scans, the adhoc Done action and a resumed visit in onCreate all search or
     * extend it.
     */
    public static ArrayList<CustomerRecord> customerList;
    /**
     * handleCustomerClick reads this record without a null check. If it is null, the resulting
     * exception is caught and logged inside that method.
     */
    public CustomerRecord selectedCustomer;
    /**
     * Value of the comingFrom extra. When a visit is resumed, onCreate compares it
     * case-insensitively with RouteHomeActivity to pick request code 3 instead of 2.
     */
    public String comingFrom;
    /**
     * Filter text from the filter screen, passed unchanged to getCustomerListCursor. It starts
     * empty and is reset to empty by results 1 and 2. loadCustomerData calls isEmpty on it, so it
     * must never become null.
     */
    public String filterExpression = "" ;
    /**
     * Created in initViews. It supplies the beat and new-customer cursors, order values, outlet
     * type descriptions and the adhoc insert.
     */
    public RouteCustomerDao customerRepository ;
    public TextView todayBeatText;

    /**
     * Last position given to onPageSelected. onPageScrollStateChanged compares it with
     * adhocTabIndex to choose the toolbar items.
     */
    public int currentPage ;
    /**
     * Number of pages handed to the tab adapter: 2, or 3 when param208 is positive.
     */
    public int tabCount = 0 ;
    public ViewPager pager;
    public SlidingTabLayout tabLayout;

    /**
     * Pager position of the serviced tab. initViews sets it to 1, and onPageSelected uses it to
     * recognise that page.
     */
    public static int servicedTabIndex = 0;
    public static int currentMode = 0;
    /**
     * Set to 2 only when param208 is positive. Otherwise it keeps its earlier static value, which
     * starts at 0.
     */
    public static int adhocTabIndex = 0;
    
    /**
     * Created in onCreate with this activity. onDestroy clears it only while it still points at
     * this instance.
     */
    public static CustomerSelectionListener eventHandler ;

    /**
     * Created in initViews. handleCustomerClick uses it to get the default cash customer id.
     */
    public RouteVisitRepository appHelper;


    @Override
    public final int getContentLayoutId() {
        return com.evdenor.xnappsalesng.khz.R.layout.customer_selection_main;
    }


    /**
     * Reads the intent extras, sizes the tabs and wires the pager, the sliding tabs and the page
     * listener. Every step sits inside one try, so a failure part way is only logged and leaves
     * later views unset.
     */
    public final void initViews() {

        try {
            appHelper=new RouteVisitRepository(this);
            customerRepository= new RouteCustomerDao();
            customerList = new ArrayList<>();
            LinearLayout llSearchBar = findViewById(com.evdenor.xnappsalesng.khz.R.id.llSearchBar);
            // themedResources is a static field of the base class, so it must already be set
            // before this screen builds its views.
            llSearchBar.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(com.evdenor.xnappsalesng.khz.R.color.ul_theme_background, null));
            todayBeatText = findViewById(com.evdenor.xnappsalesng.khz.R.id.tvTodayBeat);

            TextView tvServed = findViewById(com.evdenor.xnappsalesng.khz.R.id.tvServed);
            TextView tvTotalBeat = findViewById(com.evdenor.xnappsalesng.khz.R.id.tvTotalBeat);
            EditText edtSearch = findViewById(com.evdenor.xnappsalesng.khz.R.id.edt_search);
            ImageButton btnClearSearch = findViewById(com.evdenor.xnappsalesng.khz.R.id.btnClrText);
            // Missing extras fall back to -1 for week and day and to 0 for the working day. These
            // values then reach both the cursor query and the adapter.
            weekNumber = getIntent().getIntExtra("WeekNumber",-1);
            dayNumber = getIntent().getIntExtra("DayNumber",-1);
            workingDay = getIntent().getIntExtra("WorkingDay",0);
            currentMode=1;
            comingFrom =getIntent().getStringExtra("comingFrom");
            // Scanned barcodes come back through onActivityResult, where IntentIntegrator reads
            // them.
            BarcodeNavigator barcodeNavigator = new BarcodeNavigator(this);
            barcodeNavigator.initScanButton();
            try {
                // Two pages by default, with the serviced list at position 1. A positive param208
                // adds a third page at position 2 for the adhoc tab.
                tabCount = 2;
                servicedTabIndex =  1 ;
                if (RouteSettings.param208 > 0) {
                    tabCount = 3;
                    adhocTabIndex = 2;
                }
            } catch (Exception ex) {
                AppLogger.logException("loadTabs",ex,"CustomerSelectionActivity",true);
            }

            // Find the ViewPager
            pager = findViewById(com.evdenor.xnappsalesng.khz.R.id.pager_customer_selection);

            // Find the sliding tab layout
            tabLayout = findViewById(com.evdenor.xnappsalesng.khz.R.id.sliding_tabs_customer_selection);
            tabLayout.customTabLayoutId = com.evdenor.xnappsalesng.khz.R.layout.custom_tab;
            tabLayout.customTabTextViewId = com.evdenor.xnappsalesng.khz.R.id.customText;
            tabLayout.setSelectedIndicatorColors(getResources().getColor(com.evdenor.xnappsalesng.khz.R.color.ul_theme_background));
            // The adapter gets the same tab count and beat keys that were just computed, so the
            // number of pages matches the tab indexes above.
            CustomerSelectionFragmentAdapter adapter = new CustomerSelectionFragmentAdapter(getSupportFragmentManager(),this,tabCount,weekNumber,dayNumber,workingDay);
            pager.setAdapter(adapter);
            tabLayout.setViewPager(pager);
            // This runs before the listener is added, so the first selection does not trigger the
            // reload in onPageSelected.
            pager.setCurrentItem(0);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Scroll offsets are not used
                @Override
                public final void onPageScrolled(int positionOffset, float position, int positionOffsetPixels) {

                }

                // Refreshes the toolbar menu for the current tab
                @Override
                public final void onPageScrollStateChanged(int state) {
                    // Picks one of three toolbars. On the adhoc tab, when param208 is positive,
                    // only id 41 is shown and 27 is the last argument. Otherwise 41 and 21 are
                    // shown, with 38 added when param288 is positive, and the last argument is 19.
                    // Example: param208=1, param288=0 and currentPage=2 gives [41] with 27. The
                    // same ids are the cases in onToolbarMenuItemSelected.
                    try {
                        List<Integer> menus = null;
                        if(currentPage == adhocTabIndex && RouteSettings.param208 > 0) {
                            setActionBar(Arrays.asList(41), getResources().getString(com.evdenor.xnappsalesng.khz.R.string.LblMenu_Customer_Selection), 1, 27);
                            menus = Arrays.asList(41);
                        }else if(RouteSettings.param288 > 0){
                            setActionBar(Arrays.asList(41, 21, 38), getResources().getString(com.evdenor.xnappsalesng.khz.R.string.LblMenu_Customer_Selection), 1, 19);
                            menus = Arrays.asList(41, 21, 38);
                        } else {
                            setActionBar(Arrays.asList(41, 21), getResources().getString(com.evdenor.xnappsalesng.khz.R.string.LblMenu_Customer_Selection), 1, 19);
                            menus = Arrays.asList(41, 21);
                        }
                        // The list given to setSelectedIds is always the same one just passed to
                        // setActionBar.
                        setSelectedIds(menus);
                    }catch(Exception ex)
                    {
                        AppLogger.logException("onPageScrollStateChanged",ex,"CustomerSelectionActivity",true);
                    }
                }

                // Reloads the list of the selected tab
                @Override
                public final void onPageSelected(int positionPage) {
                    // The field is stored first so the next scroll-state change builds the toolbar
                    // for the new tab.
                    currentPage = positionPage;

                    // The page fragment is looked up by the tag form "android:switcher:<pager
                    // id>:<position>". If no fragment carries that tag, nothing is reloaded.
                    Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + com.evdenor.xnappsalesng.khz.R.id.pager_customer_selection + ":" + pager.getCurrentItem());
                    if (page != null) {
                        try{
                            // This local hides the field of the same name. Both hold the pager
                            // position at this point.
                            int currentPage = pager.getCurrentItem();
                            // Position 0 is always treated as the unserviced list and cast to
                            // match. A fragment of another type there throws ClassCastException,
                            // which the catch below logs.
                            if (currentPage == 0) {
                                UnservicedCustomerFragment unservicedFragment = (UnservicedCustomerFragment) page;
                                try {
                                    unservicedFragment.loadUnservicedData();
                                    unservicedFragment.unservicedAdapter.notifyDataSetChanged();
                                } catch (Exception ex) {
                                    AppLogger.logException("updateData", ex, "UnservicedCustomerFragment", true);
                                }
                            } else if (pager.getCurrentItem() == servicedTabIndex) {
                                ServicedCustomerFragment servicedFragment = (ServicedCustomerFragment) page;
                                try {
                                    servicedFragment.loadServicedData();
                                    servicedFragment.customerAdapter.notifyDataSetChanged();
                                } catch (Exception ex) {
                                    AppLogger.logException("updateData", ex, "ServicedCustomerFragment", true);
                                }
                            } else if (pager.getCurrentItem() == adhocTabIndex && RouteSettings.param208 > 0) {
                                AdhocCustomerFragment adhocFragment = (AdhocCustomerFragment) page;
                                try {
                                    adhocFragment.loadExistingCustomers();
                                    adhocFragment.adapter.notifyDataSetChanged();
                                } catch (Exception ex) {
                                    AppLogger.logException("updateData", ex, "AdhocCustomerFragment", true);
                                }
                            }
                        }catch(Exception ex){
                            AppLogger.logException("onPageSelected",ex,"CustomerSelectionActivity",true);
                        }
                    }
                }
            });
        }catch(Exception ex)
        {
            AppLogger.logException("initVariables",ex,"CustomerSelectionActivity",true);
        }

    }



    /**
     * Loads the customer's target achievement rows and sets its pricing status.
     */

    public static ArrayList loadPromotionDetails(CustomerRecord customerRecord) {
        ArrayList locations = new ArrayList<TargetAchievement>();
        Cursor cursor = null;
        boolean calculatePromotionFlag = false;
        boolean iqFlag = false ;
        try {
             cursor = RouteCustomerDao.getCustomerIqData(customerRecord.customerId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        TargetAchievement pendingOrder = new TargetAchievement();
                        pendingOrder.percentageAchieved = cursor.getInt(cursor.getColumnIndexOrThrow("PercentageAchieved"));
                        pendingOrder.threshold = cursor.getDouble(cursor.getColumnIndexOrThrow("Threshold1"));
                        double targetValue = cursor.getDouble(cursor.getColumnIndexOrThrow("Target"));
                        // A row counts toward promotion only when its achieved percentage is below
                        // its threshold and its target is non-zero. Example: achieved 40,
                        // threshold 75 and target 1000 sets the flag. The same row with target 0
                        // does not.
                        if (pendingOrder.percentageAchieved < pendingOrder.threshold && targetValue != 0) {
                            calculatePromotionFlag = true;
                        }
                        // This depends only on the global routeTypeFlag. It becomes true on the
                        // first row read when that flag is 1, and it stays false when there are no
                        // rows.
                        if (AppSettings.routeTypeFlag == 1) {
                            iqFlag = true;
                        }
                        locations.add(pendingOrder);
                        customerRecord.hasLocations = true;
                    } while (cursor.moveToNext());

                }
            } else {
                customerRecord.hasLocations = false;
            }

            // Final status: 2 when no row was read or routeTypeFlag is not 1. Otherwise it is 0 if
            // any row set the promotion flag, and 1 if none did. Example: routeTypeFlag 1 with
            // rows at 80/75 and 90/75 gives 1.
            if (calculatePromotionFlag) {
                customerRecord.pricingStatus = 0;
            } else {
                customerRecord.pricingStatus = 1;
            }

            if (!iqFlag) {
                customerRecord.pricingStatus = 2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            // The cursor is closed here on every path, so callers only ever receive the list.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return locations;
    }



    /**
     * Populate Customers
     * @param dataCursor Data Cursor
     * @param isNewCustomer whether the cursor holds new customers
     */
    public final void populateCustomers(Cursor dataCursor,Boolean isNewCustomer) {
        String citadel;
        if (dataCursor != null) {
            try {

                if (dataCursor.moveToFirst()) {
                    do {
                        boolean showFlag = false;
                        // When getParam282 is non-zero, every row is shown. Otherwise only rows
                        // whose CustomerStatus text is exactly "1" or "2" are kept. A null status
                        // throws here and ends the loop.
                        if (RouteSettings.getParam282() != 0) {
                            showFlag = true;
                        } else if (dataCursor.getString(dataCursor.getColumnIndexOrThrow("CustomerStatus")).equals("1") || dataCursor.getString(dataCursor.getColumnIndexOrThrow("CustomerStatus")).equals("2")) {
                            showFlag = true;
                        }

                        if (showFlag) {
                            CustomerRecord customer = new CustomerRecord();

                            customer.setSequenceNumber(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("SequenceNumber")));
                            customer.setServiceStatus(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("ServiceStatus")));
                            customer.setCustomerId(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CustomerID")));
                            customer.setCustomerCode(dataCursor.getString(dataCursor.getColumnIndexOrThrow("CustomerCode")));
                            // Some values are read and not kept, but each read still requires its
                            // column. getColumnIndexOrThrow throws when a column is missing, and
                            // that ends loading for all remaining rows.
                            dataCursor.getString(dataCursor.getColumnIndexOrThrow("BillToCustomer"));

                            String localCustomerName= "";
                            String customerName = "";
                            // With a language set that differs from the English label, the two
                            // name columns swap roles. The displayed name comes from CustomerNameA
                            // and the local name from CustomerName. With no language set, or with
                            // English, it is the other way round.
                            if(AppPreferences.language != null && (AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase(getString(com.evdenor.xnappsalesng.khz.R.string.LblText_English)))){
                                localCustomerName= "CustomerName";
                                customerName = "CustomerNameA";
                            }else {
                                localCustomerName= "CustomerNameA";
                                customerName = "CustomerName";
                            }

                            customer.setCustomerName(dataCursor.getString(dataCursor.getColumnIndexOrThrow(customerName)));
                            // These two columns are optional. getColumnIndex returns -1 when a
                            // column is absent, and the code fields A and B then keep their
                            // defaults.
                            if(dataCursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryColumnSuffix1()) > -1) {
                                customer.setCategoryCodeA(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode" + AppSettings.getCategoryColumnSuffix1())));
                            }
                            if(dataCursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryColumnSuffix2())> -1) {
                                customer.setCategoryCodeB(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode" + AppSettings.getCategoryColumnSuffix2())));
                            }
                            customer.setCategoryCode1(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode1")));
                            customer.setCategoryCode2(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode2")));
                            customer.setCategoryCode3(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode3")));
                            customer.setCategoryCode4(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode4")));
                            customer.setCategoryCode5(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode5")));
                            customer.setCategoryCode6(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode6")));
                            customer.setCategoryCode7(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode7")));
                            customer.setCategoryCode8(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode8")));
                            customer.setCategoryCode9(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode9")));
                            customer.setCategoryCode10(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode10")));

                            customer.setLocalCustomerName(dataCursor.getString(dataCursor.getColumnIndexOrThrow(localCustomerName)));

                            customer.setAddress1(dataCursor.getString(dataCursor.getColumnIndexOrThrow("Address1")));
                            customer.address2 = dataCursor.getString(dataCursor.getColumnIndexOrThrow("Address2"));
                            customer.address3 = dataCursor.getString(dataCursor.getColumnIndexOrThrow("Address3"));
                            // The City column is stored through setFooterText.
                            customer.setFooterText(dataCursor.getString(dataCursor.getColumnIndexOrThrow("City")));
                            customer.setState(dataCursor.getString(dataCursor.getColumnIndexOrThrow("State")));
                            customer.setZip(dataCursor.getString(dataCursor.getColumnIndexOrThrow("Zip")));
                            customer.setPhone(dataCursor.getString(dataCursor.getColumnIndexOrThrow("Phone")));
                            dataCursor.getString(dataCursor.getColumnIndexOrThrow("Fax"));
                            dataCursor.getString(dataCursor.getColumnIndexOrThrow("Email"));
                            dataCursor.getString(dataCursor.getColumnIndexOrThrow("ContactPerson"));
                            customer.setCustomerStatus(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CustomerStatus")));
                            dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode"));
                            dataCursor.getString(dataCursor.getColumnIndexOrThrow("Notes"));
                            dataCursor.getString(dataCursor.getColumnIndexOrThrow("NoOfTills"));
                            customer.setAreaType(dataCursor.getString(dataCursor.getColumnIndexOrThrow("AreaType")));
                            customer.address4 = dataCursor.getString(dataCursor.getColumnIndexOrThrow("Address4"));
                            dataCursor.getString(dataCursor.getColumnIndexOrThrow("EANNumber"));
                            customer.setSurveyStatus(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("SurveyStatus")));
                            customer.setPanNumber(dataCursor.getString(dataCursor.getColumnIndexOrThrow("PANCardNumber")));
                            customer.setGstNumber(dataCursor.getString(dataCursor.getColumnIndexOrThrow("GSTNumber")));
                            customer.setOutletVerified(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("IsOutletVerified")));
                            customer.setDisablePromotionCalculation(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("DisablePromotionCalculation")));

                            // Only beat rows are asked for ShowIcon, because this column is not
                            // requested from the new-customer cursor.
                            if (!isNewCustomer) {
                                customer.setShowIcon(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("ShowIcon")));
                            }

                            // A missing HierarchyCode or DisplayIndicator column is swallowed
                            // here, and the row goes on loading.
                            try {
                                customer.setHierarchyCode(dataCursor.getString(dataCursor.getColumnIndexOrThrow("HierarchyCode")));
                                int displayIndicator = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("DisplayIndicator"));
                                customer.setDisplayIndicator(displayIndicator);

                                if (displayIndicator != 0) {
                                    if (customer.getScoreValue() == 1) {
                                        getResources().getColor(com.evdenor.xnappsalesng.khz.R.color.green);
                                    } else {
                                        getResources().getColor(com.evdenor.xnappsalesng.khz.R.color.black);
                                    }
                                }
                            } catch (Exception ex) {
                            }

                            // Float.valueOf throws for a null or non-numeric order value. The
                            // outer catch then stops loading for all remaining rows.
                            float invoiceCount = Float.valueOf(customerRepository.getOrderValue(customer.customerCode));

                            String oldestInvoiceDate = dataCursor.getString(dataCursor.getColumnIndexOrThrow("OldestDate"));
                            float vanAgeing = dataCursor.getFloat(dataCursor.getColumnIndexOrThrow("IsChecked"));

                            customer.resetUnitCode();

                            // Coordinates are kept as text through Double.toString. For example,
                            // 25.2 becomes "25.2" and a null column usually becomes "0.0".
                            // GeoCodeY is stored through setRegionText.
                            customer.setGeoCodeX(Double.toString(dataCursor.getDouble(dataCursor.getColumnIndexOrThrow("GeoCodeX"))));
                            customer.setRegionText(Double.toString(dataCursor.getDouble(dataCursor.getColumnIndexOrThrow("GeoCodeY"))));
                            // LocationID is stored as the pending count. Display mode 0 passes it
                            // to getCategoryDescription below.
                            customer.setPendingCount(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("LocationID")));

                            try {
                                String percentFString = "";
                                String percentCString = "";
                                String openCount = "";
                                String closeCount = "";
                                // Display mode 0 resolves both descriptions through
                                // getCategoryDescription with the two column suffixes. Any other
                                // mode looks them up by hierarchy level from the hierarchy code. On
                                // failure the error is logged and the descriptions are not set.
                                if (AppSettings.getDisplayMode() == 0) {
                                    // The A and B category codes, as text, are the keys looked up
                                    // together with the two column suffixes.
                                    openCount = String.valueOf(customer.categoryCodeA);
                                    closeCount = String.valueOf(customer.categoryCodeB);
                                    percentFString = DbCommon.getCategoryDescription(openCount, AppSettings.getCategoryColumnSuffix1(), customer.getPendingCount());
                                    customer.setCategoryDescription1(percentFString);
                                    percentCString = DbCommon.getCategoryDescription(closeCount, AppSettings.getCategoryColumnSuffix2(), customer.getPendingCount());
                                } else {
                                    percentFString = DbCommon.getHierarchyDescriptionByLevel(getApplicationContext(), customer.hierarchyCode, String.valueOf(AppSettings.getCategoryColumnSuffix1()));
                                    customer.setCategoryDescription1(percentFString);
                                    percentCString = DbCommon.getHierarchyDescriptionByLevel(getApplicationContext(), customer.hierarchyCode, String.valueOf(AppSettings.getCategoryColumnSuffix2()));
                                }
                                // The second description is set after either branch. If a lookup
                                // throws, this line is skipped and both descriptions may be left
                                // unset or only the first set.
                                customer.setCategoryDescription2(percentCString);

                            } catch (Exception e) {
                                AppLogger.logError("loadCustomerDetails1", e, "RouteHomeFragment");
                            }

                            // These columns exist only in the new-customer cursor. Of the values
                            // read here, only the outlet subtype is kept.
                            if (isNewCustomer) {
                                String ownerId = dataCursor.getString(dataCursor.getColumnIndexOrThrow("OwnerId"));
                                String dob = dataCursor.getString(dataCursor.getColumnIndexOrThrow("DateOfBirth"));
                                String applyDiscount = dataCursor.getString(dataCursor.getColumnIndexOrThrow("ApplyConditionalDiscount"));
                                String outletSubType = dataCursor.getString(dataCursor.getColumnIndexOrThrow("OutletSubType"));
                                customer.setOutletSubType(outletSubType);

                                // In secondary mode the first description is looked up again, with
                                // true as the second argument, to fill the secondary description.
                                if (AppSettings.getSecondaryDisplayMode() == 0) {
                                    customer.setSubTypeDescription(customerRepository.getOutletType(outletSubType, false));
                                } else {
                                    String subTypeDescription = customerRepository.getOutletType(outletSubType, false);
                                    customer.setSubTypeDescription(subTypeDescription);
                                    customer.setSubTypeDescriptionSecondary(customerRepository.getOutletType(subTypeDescription, true));
                                }

                                new RouteVisitRepository(getApplicationContext());
                                // The district description for address3 is stored through
                                // setSignatureUrlValue.
                                customer.setSignatureUrlValue(RouteVisitRepository.getDistrictDesc(customer.address3));
                                RouteVisitRepository.getAreaTypeDesc(customer.getSignatureUrl());
                                customer.setCstId(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CstID")));
                                customer.clearStatusFlag();
                            }

                            // A null local name becomes empty first, so the fallback below cannot
                            // copy null into the name. A null customerName would still throw at
                            // equalsIgnoreCase and end the loop.
                            if (customer.localCustomerName == null) {
                                customer.setLocalCustomerName("");
                            }
                            // An empty name, or the literal text "null" in any case,
                            // makes the name fall back to the local name.
                            if (customer.customerName.equalsIgnoreCase("null") || customer.customerName.length() == 0) {
                                customer.setCustomerName(customer.localCustomerName);
                            }

                            // Beat rows only. A missing column anywhere in this block silently
                            // skips the rest of the block, including the data-complete flag, but
                            // the customer is still added below.
                            if (!isNewCustomer) {
                                try {
                                    citadel = dataCursor.getString(dataCursor.getColumnIndexOrThrow("Citadel"));
                                    String lastVisitDate = dataCursor.getString(dataCursor.getColumnIndexOrThrow("LastInvoiceDate"));
                                    customer.setLastInvoiceDate(lastVisitDate);
                                    int storePointsFlag = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("ProductSectorCode1"));
                                    int sectionsFlag = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("ProductSectorCode2"));
                                    int benefitsFlag = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("ProductSectorCode3"));
                                    int competitor1 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CompetitorID1"));
                                    int competitor2 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CompetitorID2"));
                                    int competitor3 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CompetitorID3"));
                                    int competitor4 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CompetitorID4"));
                                    int competitor5 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CompetitorID5"));
                                    lastVisitDate = dataCursor.getString(dataCursor.getColumnIndexOrThrow("LastInvoiceDate"));
                                    double lastInvoiceAmount = dataCursor.getDouble(dataCursor.getColumnIndexOrThrow("LastInvoiceAmount"));
                                    String lastReceiptDate = dataCursor.getString(dataCursor.getColumnIndexOrThrow("LastReceiptDate"));
                                    double lastReceiptAmount = dataCursor.getDouble(dataCursor.getColumnIndexOrThrow("LastReceiptAmount"));
                                    lastVisitDate = dataCursor.getString(dataCursor.getColumnIndexOrThrow("LastVisitDate"));
                                    double avgSaleValue = dataCursor.getDouble(dataCursor.getColumnIndexOrThrow("AverageSales"));
                                    double mtdSaleValue = dataCursor.getDouble(dataCursor.getColumnIndexOrThrow("MTDSales"));
                                    String perfectStoreStatus = dataCursor.getString(dataCursor.getColumnIndexOrThrow("PerfectStatus"));
                                    int totalPoints = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("PointsAccumulated"));
                                    String pointsExpiryDate = dataCursor.getString(dataCursor.getColumnIndexOrThrow("PointsExpiryDate"));
                                    String tillCategory = dataCursor.getString(dataCursor.getColumnIndexOrThrow("SchemeCode"));
                                    int enrollPs = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("PerfectStoreEnrollEligible"));
                                    int prescolEnroll = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("PerfectStoreEnrollStatus"));
                                    // The list shows the perfect store dot for eligible outlets, coloured by the enrolment status.
                                    customer.showPerfectStore = enrollPs == 1;
                                    customer.perfectStoreStatus = prescolEnroll;
                                    int enrollSpw = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("SPWEnrollEligible"));
                                    int spwEnrollStatus = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("SPWEnrollStatus"));

                                    int categoryCode1 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode1"));
                                    int categoryCode2 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode2"));
                                    int categoryCode3 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode3"));
                                    int categoryCode4 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode4"));
                                    int categoryCode5 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode5"));
                                    int categoryCode6 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode6"));
                                    int categoryCode7 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode7"));
                                    int categoryCode8 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode8"));
                                    int categoryCode9 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode9"));
                                    int categoryCode10 = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CategoryCode10"));
                                    int targetAchievement = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("ScanAllCabinetFlag"));
                                    int formsAchievement = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("ScanWaiveFlag"));
                                    String poSRFlag = dataCursor.getString(dataCursor.getColumnIndexOrThrow("AssetOwnershipStatus"));
                                    customer.setBusinessType(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("BusinessType")));
                                    String productIds = dataCursor.getString(dataCursor.getColumnIndexOrThrow("TINNumber"));
                                    // When getParam335 is 1, each beat row runs its own target
                                    // query through loadPromotionDetails. That query also sets
                                    // pricingStatus and hasLocations on this record.
                                    if (RouteSettings.getParam335() == 1) {
                                        ArrayList locations = loadPromotionDetails(customer);
                                        customer.setGeoLocations(locations);
                                    }
                                    dataCursor.getInt(dataCursor.getColumnIndexOrThrow("PreSoldOrder"));
                                    customer.setDayOfWeek(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("IsTeleSalesOutlet")));
                                    customer.icPerfectStore = dataCursor.getString(dataCursor.getColumnIndexOrThrow("ICPerfectStore"));
                                    // Any non-zero RetailerCustomerID marks the record as a
                                    // retailer customer.
                                    customer.setRetailerCustomer(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("RetailerCustomerID")) != 0);

                                    // Both coordinates must be present and non-zero. Example:
                                    // geoCodeX "0.0" makes Double.valueOf return 0, so the record
                                    // is not complete. Non-numeric text throws, and the empty
                                    // catch then leaves the flag unset.
                                    if (customer.geoCodeX != null && (Double.valueOf(customer.geoCodeX) != 0) && customer.getTagText() != null && (Double.valueOf(customer.getTagText()) != 0)) {
                                        customer.setDataComplete(true);
                                    } else {
                                        customer.setDataComplete(false);
                                    }
                                } catch (Exception ex) {
                                }


                            }
                            // The hierarchy name column follows the same language rule as the
                            // customer name. A missing column is ignored and the name stays unset.
                            try {
                                String hierarchyName = "";
                                if(AppPreferences.language != null && (AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase(getString(com.evdenor.xnappsalesng.khz.R.string.LblText_English)))){
                                    hierarchyName= "Hierarchy_NameA";
                                }else {
                                    hierarchyName= "Hierarchy_Name";
                                }
                                customer.setHierarchyName(dataCursor.getString(dataCursor.getColumnIndexOrThrow(hierarchyName)));
                            } catch (Exception ex) {
                            }

                            // This column is read outside any inner try. If it is missing, loading
                            // stops for this row and for all rows after it.
                            customer.setHistoryDocumentDate(dataCursor.getString(dataCursor.getColumnIndexOrThrow("HistoryDocumentDate")));
                            customerList.add(customer);
                        }

                    } while (dataCursor.moveToNext());
                }
            } catch (Exception ex) {
                // Records added before the failure stay in customerList. Only the rest of the
                // cursor is lost.
                AppLogger.logError("loadCustomerDetails", ex, "CustomerSelectionActivity");
            } finally {
                // The cursor given by the caller is closed here, so callers must not read it again
                // after this call.
                if (!dataCursor.isClosed()) {
                    dataCursor.close();
                }
            }
        }
    }




    /**
     * Loads the customer list for the selected week and day.
     */
    public final void loadCustomerData()
    {
        try {
            // The list is cleared first, so a failing query leaves it empty rather than stale.
            customerList.clear();
            lastCursor = customerRepository.getCustomerListCursor(weekNumber, dayNumber,null, filterExpression);
            // The cursor's count is logged before populateCustomers closes it. A null cursor
            // throws here and the exception is logged.
            AppLogger.trace("loadCustomerData count:" + lastCursor.getCount(),"CustomerSelectionActivity",2,"TRACE",false);
            populateCustomers(lastCursor,false);

            //get new customer in beat

            if(filterExpression.isEmpty() || filterExpression.equalsIgnoreCase(" AND ( A.SequenceNumber = -2  ) ")) {
                Cursor newCursor = customerRepository.getNewCustomerInSequence();
                populateCustomers(newCursor,true);
            }
        } catch (Exception ex) {
            AppLogger.logException("loadCustomerData",ex,"CustomerSelectionActivity",true);
        }
    }



    /**
     * Opens the customer in selectedCustomer. Records with a sequence number of -1 or more open
     * directly under request code 2. Lower numbers open under the default cash customer id through
     * visitNewCustomer.
     */
    public final void handleCustomerClick() {
        try {
            // Location and ship-to state from any earlier visit is cleared before a new customer
            // opens.
            sessionState.latitude = 0;
            sessionState.longitude = 0;
            BaseNavigationActivity.currentLatitude = 0.0;
            BaseNavigationActivity.currentLongitude = 0.0;
            BaseNavigationActivity.isShipToAddressSelected = false;

            AppLogger.trace("customerItemClickFlow:" + selectedCustomer.flowTag, "CustomerSelectionActivity", 2, "TRACE", false);

            // Example: sequence 5 or -1 takes the direct path. Sequence -2 needs a non-zero
            // default cash customer, and without one the user only sees a toast.
            if (selectedCustomer.sequenceNumber >= -1) {

                AppLogger.trace("customer selected CustomerId -" + selectedCustomer.customerId + ",SeqNo:" + selectedCustomer.sequenceNumber, "CustomerSelectionActivity", 2, "TRACE", false);

                // completedFlag is false on this path and true in visitNewCustomer, which tells
                // the two kinds of visit apart.
                sessionState.completedFlag = false;

                getApplicationContext();
                CustomerSalesStats customerSalesStats = new CustomerSalesStats();
                // Sales data for the customer is loaded before its home screen starts.
                customerSalesStats.loadCustomerSaleData(selectedCustomer.customerId);

                Intent customerIntent = new Intent(this, CustomerHomeActivity.class);
                customerIntent.putExtra("com.evdenor.xnappresales.customer.data", selectedCustomer);
                customerIntent.putExtra("customer_beatID", RouteRepository.beatId);
                // Request code 2 makes onActivityResult clear the filter, reload the list and
                // refresh the header when that screen returns.
                startActivityForResult(customerIntent, 2);
            } else {
                int currentCustomerId = appHelper.getDefaultCashCustomer();
                AppLogger.trace("New customer selected CstID -" + selectedCustomer.cstId, "CustomerSelectionActivity", 2, "TRACE", false);
                if (currentCustomerId != 0) {
                    visitNewCustomer(currentCustomerId, selectedCustomer);
                } else {
                    Toast.makeText(getApplicationContext(), getString(com.evdenor.xnappsalesng.khz.R.string.Msg_NewCustomer_Visit_Not_allowed), Toast.LENGTH_LONG).show();
                }
            }


        } catch (Exception ex) {
            AppLogger.logException("customerItemClickFlow", ex, this.getClass().getSimpleName(), true);
        }
    }

    /**
     * visit a new customer
     *
     * @param currentCustomerId Current CustomerID
     */
    public final void visitNewCustomer(int currentCustomerId, CustomerRecord customerRecord) {
        try {
            if (currentCustomerId != 0) {
                sessionState.completedFlag = true;
                CustomerVisitState.pendingCustomer = null;
                // The id is stored both in the static newCustomerID and on the record itself. The
                // record passed in is changed in place, so the caller's object now carries the
                // cash customer id.
                CustomerRepository.newCustomerID = currentCustomerId;
                customerRecord.customerId = currentCustomerId;
                getApplicationContext();
                CustomerSalesStats customerSalesStats = new CustomerSalesStats();
                customerSalesStats.loadCustomerSaleData(customerRecord.customerId);
                // This uses request code 4, which has no case in onActivityResult's switch, so
                // that return only runs the scan parse.
                navigateToCustomerHome(customerRecord);
            } else {
                CommonUtils.showAlertDialog(this, getString(com.evdenor.xnappsalesng.khz.R.string.Msg_NewCustomer), getString(com.evdenor.xnappsalesng.khz.R.string.Msg_OfficeAccountNotFound));
            }
        } catch (Exception ex) {
            AppLogger.logException("visitNewCustomer", ex, "CustomerSelectionActivity", true);
        }
    }



    /**
     * Navigate to Customer Home
     * @param customerDetails Customer Details
     */
    public final void navigateToCustomerHome(CustomerRecord customerDetails) {
        try {

            AppLogger.trace("navigateToOperations - customerid: " + customerDetails.customerId + "opening CustomerHome", this.getClass().getSimpleName(), 2, "NAV", false);
            Intent listIntent = new Intent(this, CustomerHomeActivity.class);
            listIntent.putExtra("servivestatus", customerDetails.serviceStatus);
            // A non-empty locations list is set to null on the record itself before the record
            // goes into the intent. The caller's record loses the list as well.
            if (customerDetails.locations != null) {
                if (customerDetails.locations.size() > 0) {
                    customerDetails.locations = null;
                }
            }

            listIntent.putExtra("com.evdenor.xnappresales.customer.data", customerDetails);
            startActivityForResult(listIntent, 4);
        } catch (Exception ex) {
            AppLogger.logException("navigateToOperations", ex, this.getClass().getSimpleName(), true);
        }
    }



    /**
     * Call back for when an item is selected from the toolbar menu.
     *
     * @param menuItemId Menu Item Id
     */
    @Override
    public final void onToolbarMenuItemSelected(int menuItemId) {

        switch (menuItemId) {
            case 19: {
                // Add customer
                AppLogger.trace("onToolBarMenuItemSelected -ADD", "CustomerSelectionActivity", 2, "TRACE", false);
                try {
                    AppLogger.trace("showAddCustomerDialog ", "CustomerSelectionActivity", 2, "TRACE", false);
                    CharSequence[] taskOptions;
                    // Example: param207=1, param208=0 and param288=1 offers New and Prospect. With
                    // 207 and 208 both zero, the list is empty.
                    if (RouteSettings.param207 > 0 && RouteSettings.param208 > 0) {
                        if (RouteSettings.param288 > 0) {
                            taskOptions = new CharSequence[]{getString(com.evdenor.xnappsalesng.khz.R.string.Msg_New), getString(com.evdenor.xnappsalesng.khz.R.string.Msg_Existing), getString(com.evdenor.xnappsalesng.khz.R.string.Msg_Prospect)};
                        } else {
                            taskOptions = new CharSequence[]{getString(com.evdenor.xnappsalesng.khz.R.string.Msg_New), getString(com.evdenor.xnappsalesng.khz.R.string.Msg_Existing)};
                        }

                    } else if (RouteSettings.param207 > 0 && RouteSettings.param208 == 0) {
                        if (RouteSettings.param288 > 0) {
                            taskOptions = new CharSequence[]{getString(com.evdenor.xnappsalesng.khz.R.string.Msg_New), getString(com.evdenor.xnappsalesng.khz.R.string.Msg_Prospect)};
                        } else {
                            taskOptions = new CharSequence[]{getString(com.evdenor.xnappsalesng.khz.R.string.Msg_New)};
                        }
                    } else if (RouteSettings.param207 == 0 && RouteSettings.param208 > 0) {
                        if (RouteSettings.param288 > 0) {
                            taskOptions = new CharSequence[]{getString(com.evdenor.xnappsalesng.khz.R.string.Msg_Existing), getString(com.evdenor.xnappsalesng.khz.R.string.Msg_Prospect)};
                        } else {
                            taskOptions = new CharSequence[]{getString(com.evdenor.xnappsalesng.khz.R.string.Msg_Existing)};
                        }
                    } else {
                        // The dialog below is still built and shown, with a title and no items.
                        taskOptions = new CharSequence[]{};
                        Toast.makeText(this, "Route Parameters are not enabled", Toast.LENGTH_SHORT).show();
                    }
                    LayoutInflater inflater = getLayoutInflater();
                    View customView = inflater.inflate(com.evdenor.xnappsalesng.khz.R.layout.custom_alert_dlg, null);
                    Button btnCancel = customView.findViewById(com.evdenor.xnappsalesng.khz.R.id.btnCancel);
                    Button btnOK = customView.findViewById(com.evdenor.xnappsalesng.khz.R.id.btnOK);
                    TextView tvTitle = customView.findViewById(com.evdenor.xnappsalesng.khz.R.id.tvTitle);
                    TextView tvMessage = customView.findViewById(com.evdenor.xnappsalesng.khz.R.id.tvMessage);

                    btnOK.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.GONE);
                    tvMessage.setVisibility(View.GONE);


                    GradientDrawable okBackground = (GradientDrawable)btnOK.getBackground().getCurrent();
                    okBackground.setColor(themedResources.getColor(com.evdenor.xnappsalesng.khz.R.color.NeutralBtnColor, null));

                    GradientDrawable cancelBackground = (GradientDrawable)btnCancel.getBackground().getCurrent();
                    cancelBackground.setColor(themedResources.getColor(com.evdenor.xnappsalesng.khz.R.color.NeutralBtnColor, null));
                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(CustomerSelectionActivity.this);
                    builder.setTitle(getString(com.evdenor.xnappsalesng.khz.R.string.Msg_AddCustomer));
                    // The listener gets the same array that the dialog shows, so a tapped position
                    // refers to one of these labels.
                    builder.setItems(taskOptions, new CustomerOptionDialogListener(this, taskOptions));
                    builder.create().show();

                } catch (Exception ex) {
                    AppLogger.logException("showAddCustomerDialog", ex, "CustomerSelectionActivity", true);
                }
                break;
            }
            case 21: {
                // Show map

                AppLogger.trace("ToolBarMenuItemSelected: SHOW_MAP", "CustomerSelectionActivity", 2, "NAV", false);

                try {
                    // Each provider is checked in its own try, so a failure while checking counts
                    // as that provider being disabled.
                    boolean gps_enabled = false;
                    boolean network_enabled = false;

                    LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

                    try {
                        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ex) {
                    }

                    try {
                        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception ex) {
                    }



                    // The settings dialog appears only when both GPS and network location are off.
                    // Either one being on goes straight to the permission check.
                    if (!gps_enabled && !network_enabled) {
                        // notify user
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setMessage(getString(com.evdenor.xnappsalesng.khz.R.string.Msg_Gpsturnon));
                        dialog.setPositiveButton(this.getString(com.evdenor.xnappsalesng.khz.R.string.Msg_Yes), new CustomerSelectionLocationSettingsClickListener(this))
                                .setNegativeButton(this.getString(com.evdenor.xnappsalesng.khz.R.string.Msg_No), new DialogDismissOnClickListener()).show();

                    } else {

                        // Request code 6 is the code that onRequestPermissionsResult checks before
                        // it opens the same map screen.
                        if (CommonUtils.arePermissionsGranted(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 6)) {
                            Intent intent = new Intent(this, MapsActivity.class);
                            intent.putExtra("MAP_ACTIVITY", 2);
                            // Request code 10 brings the map's result back to onActivityResult,
                            // which opens the customer picked on the map.
                            startActivityForResult(intent, 10);
                        }

                    }

                } catch (Exception ex) {
                    AppLogger.logException("checkGPSStatus", ex, this.getClass().getSimpleName(), true);
                }

                break;
            }
            case 27: {
                // Done: add the selected adhoc customers to the beat

                try {

                    AppLogger.trace("onToolBarMenuItemSelected - Done","CustomerSelectionActivity",2,"TRACE",false);

                    boolean status = false;
                    int selected = 0;
                    // Every adhoc record marked selected is appended to customerList and counted.
                    // Example: 3 of 5 selected gives selected=3.
                    for(int i = 0; i < AdhocCustomerFragment.customers.size(); i++){
                        CustomerRecord record = AdhocCustomerFragment.customers.get(i);
                        if(record.selected == true){
                            customerList.add(record);
                            status = true;
                            selected++;
                        }
                    }

                    boolean flag = false;
                    if(selected > 0) {
                        // The repository is called only when something was selected, and it
                        // receives the whole adhoc list, not just the selected records.
                        flag = customerRepository.addNewExistingCustomerInSequence(weekNumber,dayNumber,workingDay,RouteRepository.beatId,AdhocCustomerFragment.customers);
                    }
                    // The success toast needs both a selection and a true result from the
                    // repository. Only then is the counter raised by the number selected.
                    if(status == true && flag){
                        Toast.makeText(getApplicationContext(),getString(com.evdenor.xnappsalesng.khz.R.string.Msg_AddSuccess),Toast.LENGTH_LONG).show();
                        AppPreferences.counter += selected;
                    }else{
                        Toast.makeText(getApplicationContext(),getString(com.evdenor.xnappsalesng.khz.R.string.Msg_AddNone),Toast.LENGTH_LONG).show();
                    }
                    // Moving to page 0 fires onPageSelected when the page actually changes, and
                    // that reloads the unserviced list.
                    pager.setCurrentItem(0);
                }catch(Exception ex)
                {
                    AppLogger.logException("MENU_ITEM_DONE",ex,this.getClass().getSimpleName(),true);
                }
                break;
            }
            case 38: {
                // Prospect customer

                AppLogger.trace("MENU_ITEM_PROSPECT_CUSTOMER -ADD", "CustomerSelectionActivity", 2, "TRACE", false);

                // The prospect screen starts without a request code, so this screen reloads only
                // through onResume when it returns.
                Intent intent = new Intent(this, ProspectScreen.class);
                intent.putExtra("WeekNumber",weekNumber);
                intent.putExtra("DayNumber",dayNumber);

                startActivity(intent);
                break;
            }
            case 41: {
                // Filter
                AppLogger.trace("ToolBarMenuItemSelected: 41", "BaseNavigation", 2, "NAV", false);
                Intent listIntent = new Intent(this, CustomerFilterActivity.class);
                // onCreate writes this preference, so filter mode 0 is sent while this screen is
                // the last one that recorded itself.
                String currentScreen = AppPreferences.readStringPreference("current_screen");
                if (currentScreen.equalsIgnoreCase("CustomerSelectionActivity")) {
                    listIntent.putExtra("com.evdenor.xnappresales.intentdata.filterMode", 0);
                }
                // Tells the filter screen whether a filter is active, so it can show the current
                // state.
                listIntent.putExtra("isFilterApplied", filterExpression != null && !filterExpression.isEmpty());
                // Request code 100 sends the chosen filter text back to onActivityResult.
                startActivityForResult(listIntent, 100);
                break;
            }


            default: {
                super.onToolbarMenuItemSelected(menuItemId);
                break;
            }
        }
    }

    /**
     * Runs after onCreate, so on first start the list is loaded twice. Each return from a child
     * screen also reloads it here.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // The order-not-taken alert is checked before the adapter refresh and the reload.
        showOrderNotTakenAlert();
        if(pager!=null) {
            // pager is null if initViews failed before creating it, and the guard skips the
            // refresh in that case.
            pager.getAdapter().notifyDataSetChanged();
        }
        loadCustomerData();
    }

    /**
     * Shows the route label when there is one. Otherwise it shows the week label, the week number
     * and the day name, for example the label text, " 2 " and the name for day 3.
     */
    public final void updateHeaderText() {

        try {
            if (RouteRepository.routeLabel != null) {
                todayBeatText.setText(RouteRepository.routeLabel);
            } else {
                String text = getString(com.evdenor.xnappsalesng.khz.R.string.AdvList_Week) + " " + weekNumber + " " + CommonUtils.convertDayToName(dayNumber);
                todayBeatText.setText(text);
            }
        } catch (Exception ex) {
            AppLogger.logException("setValues", ex, "CustomerSelectionActivity", true);
        }
    }

    /**
     * Each request code has its own follow-up, and then every result goes through the ZXing parse.
     * An exception in either part is logged, and the rest of this method is skipped.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            AppLogger.trace("onActivityResult:" + requestCode,"CustomerSelectionActivity",2,"TRACE",false);

            switch (requestCode) {

                case 100:
                    if (resultCode == RESULT_OK) {
                        // A null data intent throws here and is logged. The scan parse below is
                        // then also skipped.
                        Bundle extras = data.getExtras();
                        String resultData = "";
                        resultData = extras.getString("com.evdenor.xnappsalesng.intentdata.filterSELECTED", "");
                        filterExpression = resultData;
                        loadCustomerData();
                        // AdhocCustomerFragment.instance is static. If it is null, the inner catch
                        // logs the failure and the header is still updated.
                        AdhocCustomerFragment adhocFragment = AdhocCustomerFragment.instance;
                        try {
                            adhocFragment.weekNumber = weekNumber;
                            adhocFragment.dayNumber = dayNumber;
                            adhocFragment.filterText = filterExpression;
                            adhocFragment.loadExistingCustomers();
                        } catch (Exception ex) {
                            AppLogger.logException("applyFilterData", ex, "AdhocCustomerFragment", true);
                        }
                        updateHeaderText();
                    }
                    break;

                // Results 1 and 2 clear the filter and reload regardless of resultCode, and mark
                // module 2 as current.
                case 1: {
                    filterExpression = "";
                    loadCustomerData();
                    updateHeaderText();
                    AppPreferences.writeIntPreference("CurrentAppModule", 2);

                    break;
                }

                case 2: {
                    filterExpression = "";
                    loadCustomerData();
                    updateHeaderText();
                    AppPreferences.writeIntPreference("CurrentAppModule", 2);

                    break;
                }
                // Result 3 follows a visit resumed from RouteHomeActivity. It marks module 0 and
                // closes this screen.
                case 3: {
                    AppPreferences.writeIntPreference("CurrentAppModule", 0);
                    finish();
                    break;
                }

                case 10:
                    if (resultCode == RESULT_OK) {

                        // This variable holds a list index, not an id. The loop finds the first
                        // customer whose id equals sessionState.version.
                        int customerId = -1;
                        for (int i = 0; i < customerList.size(); i++) {
                            CustomerRecord customer = customerList.get(i);
                            if (customer.customerId == sessionState.version) {
                                customerId = i;
                                break;
                            }
                        }


                        // If no customer in the list has that id, nothing opens.
                        if (customerId >= 0) {
                            Intent listIntent = new Intent(this, CustomerHomeActivity.class);
                            listIntent.putExtra("com.evdenor.xnappresales.customer.data", customerList.get(customerId));
                            // The customer opens with startVisit set to false, and its return is
                            // handled as request code 2.
                            listIntent.putExtra("com.evdenor.xnappresales.customer.data.startVisit", false);
                            startActivityForResult(listIntent, 2);
                        }
                    }
                    break;

                case 9:
                    if (resultCode == RESULT_OK) {
                        handleCustomerClick();
                    }
                    break;
            }

            // ZXing's parseActivityResult returns null for any request code other than its own
            // scan request. Only scan results reach the lookup below.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if (result != null) {

                if (result.getContents() != null) {

                    boolean customerfound = false;
                    for (CustomerRecord jobRecord2 : customerList) {
                        // Codes must match exactly, including case. The first match opens, and its
                        // return is handled as request code 2.
                        if (jobRecord2.customerCode.equals(result.getContents())) {
                            customerfound = true;
                            Intent listIntent = new Intent(this, CustomerHomeActivity.class);
                            listIntent.putExtra("com.evdenor.xnappresales.customer.data", jobRecord2);
                            startActivityForResult(listIntent, 2);
                            break;
                        }
                    }

                    if (customerfound == true) {
                        return;
                    }

                    Toast.makeText(this, getResources().getString(com.evdenor.xnappsalesng.khz.R.string.Txt_Msg_NoCustomer), Toast.LENGTH_LONG).show();
                } else {
                    // A scan that returns no contents is reported with the cancelled message.
                    Toast.makeText(this, getResources().getString(com.evdenor.xnappsalesng.khz.R.string.LblText_Order_Status_Cancelled), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onActivityResult", ex, "CustomerSelectionActivity", true);
        }
    }


    /**
     * Android System Handlers
     */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ","CustomerSelectionActivity",2,"TRACE",false);

            List<Integer> menuIDs;

            if(RouteSettings.param288 > 0){
                menuIDs = Arrays.asList(41, 21, 38);
                setActionBar(menuIDs, getResources().getString(com.evdenor.xnappsalesng.khz.R.string.LblMenu_Customer_Selection),1,19);
            }else {
                menuIDs = Arrays.asList(41, 21);
                setActionBar(menuIDs, getResources().getString(com.evdenor.xnappsalesng.khz.R.string.LblMenu_Customer_Selection),1,19);
            }

            // The filter menu case reads this value to decide whether to send filter mode 0.
            AppPreferences.writeStringPreference("current_screen", "CustomerSelectionActivity");
            initViews();

            try {

                // A failure here is logged without stopping the rest of onCreate.
                eventHandler = new CustomerSelectionListener(this);

            } catch (Exception ex) {
                AppLogger.logException("setEventHandlers", ex, "CustomerSelectionActivity", true);
            }

            filterExpression = "";
            loadCustomerData();
            updateHeaderText();

            navigationView.getMenu().findItem(com.evdenor.xnappsalesng.khz.R.id.nav_order_status).setVisible(false);
            registerInstanceReceiver("CustomerSelectionActivity");

            int moduleID = AppPreferences.readIntPreference(this, "CurrentAppModule");
            int customerID = AppPreferences.readIntPreference(this, "CurrentCustomerID");
            AppLogger.trace("OnCreate: appModule: " + moduleID + ",customerId:" + customerID, "CustomerSelectionActivity", 2, "NAV", false);

            // Module 2 broadcasts the master-updated action unless sessionState.dirty is set.
            // Module 3 opens the add-customer screen under request 1, which reloads the list on
            // return. Otherwise, a stored customer id resumes that customer's visit.
            if (moduleID == 2) {
                AppPreferences.writeIntPreference("CurrentAppModule", 2);
                if (!sessionState.dirty) {
                    sendBroadcast(new Intent("com.evdenor.xnappselfie.intentaction.AppMasterUpdated"));
                }
            } else if (moduleID == 3) {
                Intent i = new Intent(this, AddNewCustomerActivity.class);
                i.putExtra("CustomerStatus", 0);
                startActivityForResult(i, 1);

            } else if (customerID != 0) {

                // Coming from the route home screen, a matching customer opens under request code
                // 3, so its return finishes this screen.
                if(comingFrom != null && !comingFrom.isEmpty() && comingFrom.equalsIgnoreCase("RouteHomeActivity")){
                    for(int i = 0; i < customerList.size(); i++) {
                        CustomerRecord customerRecord = customerList.get(i);

                        if (customerRecord.customerId == customerID) {
                            AppLogger.trace("OnCreate: Current Module customerId found in current beat navigating to customer home from Route Home:" + customerID, "CustomerSelectionActivity", 2, "NAV", false);
                            Intent listIntent = new Intent(this, CustomerHomeActivity.class);
                            listIntent.putExtra("com.evdenor.xnappresales.customer.data", customerRecord);
                            listIntent.putExtra("customer_beatID", RouteRepository.beatId);
                            startActivityForResult(listIntent, 3);
                            return;
                        }
                    }
                    // If no customer matches, this throw ends onCreate through the outer catch,
                    // which logs it. The stored customer id and visit key are then not reset.
                    throw new NullPointerException();
                }
                for (int i = 0; i < customerList.size(); i++) {
                    CustomerRecord customerRecord = customerList.get(i);
                    if (customerRecord.customerId == customerID) {
                        // A resumed customer with sequence -2 gets completedFlag set to true, the
                        // same as the new-customer path in visitNewCustomer.
                        if (customerRecord.sequenceNumber == -2) {
                            sessionState.completedFlag = true;
                        }

                        AppLogger.trace("OnCreate: Current Module customerId found in current beat existing list navigating to customer home:" + customerID, "CustomerSelectionActivity", 2, "NAV", false);
                        Intent listIntent = new Intent(this, CustomerHomeActivity.class);
                        listIntent.putExtra("com.evdenor.xnappresales.customer.data", customerRecord);
                        listIntent.putExtra("customer_beatID", RouteRepository.beatId);
                        startActivityForResult(listIntent, 2);
                        return;
                    }
                }
                // The stored customer is not in this beat, so the saved customer id and visit key
                // are reset to 0.
                AppLogger.trace("OnCreate: Current Module customerId NOT found in current beat ", "CustomerSelectionActivity", 2, "NAV", false);
                AppPreferences.writeIntPreference("CurrentCustomerID", 0);
                AppPreferences.writeIntPreference("CurrentVisitKey", 0);
            } else {
                AppPreferences.writeIntPreference("CurrentAppModule", 2);
                if (!sessionState.dirty) {
                    sendBroadcast(new Intent("com.evdenor.xnappselfie.intentaction.AppMasterUpdated"));
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "CustomerSelectionActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            AppLogger.trace("onDestroy ", "CustomerSelectionActivity", 2, "TRACE", false);
            // A newer list screen may hold the listener by now; only this screen's own is dropped.
            if (eventHandler != null && eventHandler.selectionActivity == this)
                eventHandler = null;
            // unregisterReceiver throws if baseReceiver is not registered. That is caught below,
            // and the filter lists after it are then left uncleared.
            unregisterReceiver(baseReceiver);
            // The filter screen's selection lists are static, and they are emptied here so they do
            // not carry over to the next use.
            CustomerFilterActivity.brandFilterItems.clear();
            CustomerFilterActivity.categoryFilterItems.clear();
            CustomerFilterActivity.promoFilterItems.clear();
            CustomerFilterActivity.segmentFilterItems.clear();
            CustomerFilterActivity.statusFilterItems.clear();
            CustomerFilterActivity.sectorFilterItems.clear();
            CustomerFilterActivity.competitorFilterItems.clear();
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "CustomerSelectionActivity", true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try{
            // Back without repeat goes to drawerLayout when its check passes, and otherwise
            // finishes with RESULT_OK. Every other key, including repeated back presses, is
            // passed on to the framework.
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && event.getRepeatCount() == 0) {

                if (this.drawerLayout != null && this.drawerLayout.isOpen()) {
                    this.drawerLayout.close();
                }else{
                    // RESULT_OK is returned to the screen that started this one before it closes.
                    setResult(RESULT_OK);
                    finish();
                }
                return true;
            }
        }catch(Exception ex)
        {
            AppLogger.logException("onKeyDown",ex,"BeatSelectionActivity",true);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        try {
            // Only the first grant result is checked. Example: request 6 with PERMISSION_DENIED as
            // the first result shows the toast. An empty results array does nothing.
            if (grantResults.length > 0) {
                if (requestCode == 6
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // location permission granted
                    AppLogger.trace("ToolBarMenuItemSelected: SHOW_MAP", "CustomerSelectionActivity", 2, "NAV", false);

                    Intent intent = new Intent(this, MapsActivity.class);
                    intent.putExtra("MAP_ACTIVITY", 2);
                    startActivityForResult(intent, 10);
                } else {
                    Toast.makeText(this, getString(com.evdenor.xnappsalesng.khz.R.string.Msg_ProvideLocationPermission), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onRequestPermissionsResult", e, "CustomerSelectionActivity", true);
        }
    }

   

}
