/*
 * Shows the prospect list for a sales day and narrows it to prospects lying near that day's beat
 * customers or route stops. onCreate reads the week and day from the launching intent, caches the
 * coordinates of beat customers and route stops in two lists, then binds the unfiltered prospect
 * cursor to the RecyclerView. The filter toolbar item opens ProspectFilterActivity, and its result
 * is matched against the cached coordinates to build a ProspectID IN clause that reloads the list.
 * The map item checks location permission first and opens MapsActivity either at once or from the
 * permission callback.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.ui2.ProspectCursorAdapter;
import app.ui.listeners.CustomerSearchWatcher;
import app.ui.listeners.ProspectClearClickListener;
import app.ui.listeners.ProspectItemClickListener;
import app.model2.ContactInfo;
import app.sales.AppConfig;
import app.sales.ProspectQueries;
import app.util.CommonUtils;
import app.util.SyncState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProspectScreen extends BaseNavigationActivity {
    public static final int DEFAULT_MODE = 0;

    public RecyclerView recyclerView;
    public EditText searchEdit;
    public ImageButton clearButton;
    public ProspectItemClickListener prospectListener;
    public String searchText = "";

    /**
     * Coordinates of the current day's beat customers, stored as text: name holds GeoCodeX and
     * phone holds GeoCodeY, which the filter reads back as longitude and latitude.
     */
    public final ArrayList<ContactInfo> dayGeoLocations = new ArrayList<>();
    /**
     * Coordinates of the route stops in sequence order, with email holding GeoCodeX and address
     * holding GeoCodeY; the filter in onActivityResult depends on this pairing.
     */
    public final ArrayList<ContactInfo> routeGeoLocations = new ArrayList<>();

    /**
     * Read from the intent extras, so -1 stays when the launching intent carries no WeekNumber or
     * DayNumber; both are passed unchanged to the beat-customer query.
     */
    public int weekNumber = -1;
    public int dayNumber = -1;

    public final void loadDayGeoCodes() {
        Cursor cursor = null;
        try {
            // Clearing first means a repeated call replaces the cached beat coordinates instead of
            // appending to them.
            dayGeoLocations.clear();

            ProspectQueries prospectQueries = new ProspectQueries();
            cursor = ProspectQueries.getDaysBeatCustomers(weekNumber, dayNumber);

            // A null cursor or one without rows leaves the list empty, so the day-beat filter
            // later matches nothing.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ContactInfo contactPerson = new ContactInfo();
                        contactPerson.name = cursor.getString(cursor.getColumnIndex("GeoCodeX"));
                        contactPerson.phone = cursor.getString(cursor.getColumnIndex("GeoCodeY"));

                        dayGeoLocations.add(contactPerson);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            // A failure while reading rows keeps the rows already added, and the finally block
            // still closes the cursor.
            AppLogger.logException("currentDaysBeatGeoCode", ex, getClass().getSimpleName(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final void loadRouteGeoCodes() {
        Cursor cursor = null;
        try {
            routeGeoLocations.clear();

            new ProspectQueries();
            // This inner try keeps a query failure apart from read failures: it is logged under
            // the ProspectQueries name and leaves the cursor null, so the route list stays empty.
            try {
                // COALESCE gives 0 for a customer without coordinates, so each row carries a
                // numeric value rather than null, and the ORDER BY keeps the list in route
                // sequence.
                cursor = SyncState.getInstance().getDatabase()
                        .getRecordsByQuery("SELECT A.CustomerID AS CustomerID ,COALESCE(B.GeoCodeX, 0) AS GeoCodeX, COALESCE(B.GeoCodeY, 0) AS GeoCodeY FROM RtRouteSequence AS A INNER JOIN RtCustomer AS B ON A.CustomerID = B.CustomerID LEFT OUTER JOIN RptCustomerInformation AS C ON A.CustomerID = C.CustomerID ORDER BY A.SequenceNumber");
            } catch (Exception exQuery) {
                AppLogger.logException("getCurrentRoute", exQuery, ProspectQueries.class.getSimpleName(), true);
                cursor = null;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ContactInfo contactPerson = new ContactInfo();
                        contactPerson.email = cursor.getString(cursor.getColumnIndex("GeoCodeX"));
                        contactPerson.address = cursor.getString(cursor.getColumnIndex("GeoCodeY"));

                        routeGeoLocations.add(contactPerson);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("currentRouteGeoCode", ex, getClass().getSimpleName(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final void initViews() {
        try {
            SyncState xnSyncState = SyncState.getInstance();

            Intent intent = getIntent();
            // These must be set before loadDayGeoCodes runs, because that query uses them.
            weekNumber = intent.getIntExtra("WeekNumber", -1);
            dayNumber = intent.getIntExtra("DayNumber", -1);

            recyclerView = findViewById(R.id.rvProspect);
            searchEdit = findViewById(R.id.edt_search);
            clearButton = findViewById(R.id.btnClrText);

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, getClass().getSimpleName(), true);
        }
    }

    /**
     * The clause is passed as is to getProspectCustomerDetails; onCreate and the request-code-1
     * result pass an empty string for the full list.
     */
    public final void loadProspects(String whereClause) {
        try {
            ProspectQueries queries = new ProspectQueries();
            Cursor cursor = ProspectQueries.getProspectCustomerDetails(whereClause);

            try {
                // The cursor is not closed here and stays open for the adapter; prospectListener
                // must already be set, as onCreate does before its first call.
                ProspectCursorAdapter prospectAdapter = new ProspectCursorAdapter(this, cursor, prospectListener);
                recyclerView.setAdapter(prospectAdapter);
            } catch (Exception exInner) {
                AppLogger.logException("setAdapter", exInner, "ProspectScreen", true);
            }
        } catch (Exception ex) {
            AppLogger.logException("loadRequiredData", ex, getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int menuItemId) {
        Intent intent;
        int requestCode = -1;

        // Ids 1 and 21 are the toolbar items registered in onCreate, id 25 finishes the screen,
        // and any other id goes to the base class.
        switch (menuItemId) {
            case 1:
                AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_FILTER clicked", "ProspectScreen", 2, "TRACE", false);
                intent = new Intent(this, ProspectFilterActivity.class);

                // Re-read from the intent, giving the same values initViews stored.
                weekNumber = getIntent().getIntExtra("WeekNumber", -1);
                dayNumber = getIntent().getIntExtra("DayNumber", -1);

                requestCode = 5;
                break;
            case 25:
                AppLogger.trace("onToolBarMenuItemSelected -ADD", "ProspectScreen", 2, "TRACE", false);
                finish();
                return;

            case 21:
                // When permission is missing this returns without opening the map;
                // onRequestPermissionsResult opens it once a result with request code 6 reports a
                // grant.
                if (!CommonUtils.arePermissionsGranted(this,
                        new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"},
                        6)) {
                    return;
                }

                AppLogger.trace("ToolBarMenuItemSelected: SHOW_MAP", "ProspectScreen", 2, "NAV", false);
                intent = new Intent(this, MapsActivity.class);
                intent.putExtra("MAP_ACTIVITY", 3);
                requestCode = 10;
                break;

            default:
                super.onToolbarMenuItemSelected(menuItemId);
                return;
        }
        // Reached only by the filter and map cases, each of which sets both intent and
        // requestCode.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                // selectedFilter works as a set of flags: containing "0" keeps prospects near a
                // beat customer of the day, containing "1" keeps those near a route stop, and an
                // empty string leaves whereClause empty.
                String selectedFilter = data.getStringExtra("com.evdenor.xnappsalesng.intentdata.filterSELECTED");
                String whereClause = "";
                Cursor cursor = null;

                try {
                    ProspectQueries prospectQueries = new ProspectQueries();

                    if (!selectedFilter.isEmpty()) {
                        // Every prospect is scanned with no clause, and the clause is then built
                        // from the ProspectIDs that pass.
                        cursor = ProspectQueries.getProspectCustomerDetails("");

                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    if (selectedFilter.contains("0")) {
                                        // Stops at the first beat customer within range, so this
                                        // pass adds a prospect at most once; a prospect near both
                                        // a beat customer and a route stop is added by each pass.
                                        for (int i = 0; i < dayGeoLocations.size(); i++) {
                                            double latitude1 = cursor.getDouble(cursor.getColumnIndex("GeoCodeY"));
                                            double longitude1 = cursor.getDouble(cursor.getColumnIndex("GeoCodeX"));

                                            // GeoCodeY is used as latitude and GeoCodeX as
                                            // longitude on both sides; a non-numeric stored value
                                            // makes parseDouble throw, which skips the reload
                                            // below.
                                            double latitude2 = Double.parseDouble(dayGeoLocations.get(i).phone);
                                            double longitude2 = Double.parseDouble(dayGeoLocations.get(i).name);

                                            float[] results = new float[1];
                                            Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
                                            // metres to miles, then miles to kilometres
                                            float inputDistance = results[0] * 0.0006213712F;
                                            // Worked number: 1000 m gives 0.6213712 miles, times
                                            // 1.608 is about 0.9992 km, which is then compared
                                            // with AppConfig.maxProspectDistanceKm, inclusive.
                                            double distanceInKms = inputDistance * 1.608;

                                            if (distanceInKms <= AppConfig.maxProspectDistanceKm) {
                                                whereClause = whereClause + "'"
                                                        + cursor.getString(cursor.getColumnIndex("ProspectID")) + "',";
                                                break;
                                            }
                                        }
                                    }

                                    if (selectedFilter.contains("1")) {
                                        // Same test as the day pass, against the route stops; its
                                        // break ends only this inner loop.
                                        for (int i = 0; i < routeGeoLocations.size(); i++) {
                                            double latitude1 = cursor.getDouble(cursor.getColumnIndex("GeoCodeY"));
                                            double longitude1 = cursor.getDouble(cursor.getColumnIndex("GeoCodeX"));

                                            double latitude2 = Double.parseDouble(routeGeoLocations.get(i).address);
                                            double longitude2 = Double.parseDouble(routeGeoLocations.get(i).email);

                                            float[] results = new float[1];
                                            Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
                                            // metres to miles, then miles to kilometres
                                            float inputDistance = results[0] * 0.0006213712F;
                                            double distanceInKms = inputDistance * 1.608;

                                            if (distanceInKms <= AppConfig.maxProspectDistanceKm) {
                                                whereClause = whereClause + "'"
                                                        + cursor.getString(cursor.getColumnIndex("ProspectID")) + "',";
                                                break;
                                            }
                                        }
                                    }
                                } while (cursor.moveToNext());

                                // Trims the trailing comma, so 'P1','P2', becomes WHERE ProspectID
                                // IN ('P1','P2' ). With no match the clause is IN ( -1 ), so the
                                // reload still gets a filter rather than an empty clause.
                                if (!whereClause.isEmpty()) {
                                    whereClause = whereClause.substring(0, whereClause.length() - 1);
                                    whereClause = " WHERE ProspectID IN (" + whereClause + " ) ";
                                } else
                                    whereClause = " WHERE ProspectID IN ( -1 ) ";
                            }
                        }
                    }

                    // Also reached when selectedFilter is empty or the cursor had no rows, with
                    // whereClause still empty. An exception anywhere above skips this call and
                    // leaves the current list shown.
                    loadProspects(whereClause);
                } catch (Exception ex) {
                    AppLogger.logException("filteredData", ex, getClass().getSimpleName(), true);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadProspects("");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            List<Integer> actionBarMenuItems = Arrays.asList(1, 21);
            String screenTitle = getResources().getString(R.string.TitleText_ProspectsScreen);
            setActionBar(actionBarMenuItems, screenTitle, 0, 25);

            // Order matters: initViews sets weekNumber, dayNumber and the views before the
            // coordinate loads and the listener setup use them.
            initViews();
            loadDayGeoCodes();
            loadRouteGeoCodes();

            try {
                // Created before loadProspects so the adapter receives a listener; if this block
                // fails it is logged and the list still loads.
                prospectListener = new ProspectItemClickListener(this);
                searchEdit.addTextChangedListener(new CustomerSearchWatcher(this));
                clearButton.setOnClickListener(new ProspectClearClickListener(this));
            } catch (Exception ex) {
                AppLogger.logException("setEventHandlers", ex, "ProspectScreen", true);
            }

            loadProspects("");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, getClass().getSimpleName(), true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.prospect_screen_main;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Opens the map once the location permission has been granted.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        try {
            // An empty result array does nothing; otherwise only the first grant is checked, and
            // any other request code also shows the permission message.
            if (grantResults.length > 0) {
                if (requestCode == 6 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.trace("ToolBarMenuItemSelected: SHOW_MAP", "ProspectScreen", 2, "NAV", false);
                    Intent intent = new Intent(this, MapsActivity.class);
                    intent.putExtra("MAP_ACTIVITY", 3);

                    // Uses request code 10 and the same MAP_ACTIVITY extra as the toolbar path.
                    startActivityForResult(intent, 10);
                } else {
                    Toast.makeText(this, getString(R.string.Msg_ProvideLocationPermission), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onRequestPermissionsResult", ex, "ProspectScreen", true);
        }
    }
}
