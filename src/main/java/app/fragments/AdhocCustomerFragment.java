/*
 * Shows a list of customers for one week and day in a RecyclerView, with a label giving their
 * count. The rows come from a cursor returned by RouteCustomerDao. onCreate takes the week and day
 * from the arguments. onCreateView inflates the layout, looks up views and the DAO through
 * initialize, loads the list, and then wires the activity's search box and clear button to
 * listeners. onResume loads the list again. Each load rebuilds the static customers list, then
 * bindAdapter puts a fresh adapter over it and updateCountText shows its size.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

import app.logging.AppLogger;
import app.model2.CustomerRecord;
import app.sales.RouteCustomerDao;
import app.sales.RouteSettings;
import app.ui2.CustomerSelectionAdapter;
import app.util.AppPreferences;

public class AdhocCustomerFragment extends Fragment {
    public EditText searchEdit;
    public ImageButton clearButton;
    public RecyclerView recyclerView;
    public CustomerSelectionAdapter adapter;
    public RouteCustomerDao repository;
    public String filterText = "";
    /**
     * Passed unchanged to getExistingCustomer; nothing in this class assigns it, so it stays empty
     * unless set from outside.
     */
    public String territoryCode = "";
    public TextView countText;
    /**
     * Stays -1, together with dayNumber, when the fragment has no arguments, and that -1 then goes
     * into the query.
     */
    public int weekNumber = -1;
    public int dayNumber = -1;
    public View rootView;
    public int customerCount = 0;
    /**
     * Static, so all instances share it and it outlives any one fragment; each load replaces it
     * with a new list, which the adapter is then given.
     */
    public static ArrayList<CustomerRecord> customers;
    public static AdhocCustomerFragment instance;
    /**
     * Kept in a field so onDestroyView can remove the same watcher object it added.
     */
    private CustomerSearchWatcher searchWatcher;

    public AdhocCustomerFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                // Bundle.getInt returns 0 for a missing key, so arguments without these keys give
                // week 0 and day 0, not -1.
                this.weekNumber = getArguments().getInt("WeekNumber");
                this.dayNumber = getArguments().getInt("DayNumber");
                int workingDay = getArguments().getInt("WorkingDay");
            }
        } catch (Exception ex) {
            // On failure the fragment carries on with the default week and day.
            AppLogger.logException("onCreate", ex, "AdhocCustomerFragment", true);
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_adhoc_customer, container, false);

            // Must run before loading, because loading uses the repository, recyclerView and
            // countText that it sets.
            initialize();

            loadExistingCustomers();

            // Nested try, so a failure while wiring the listeners still returns the inflated view
            // with its list.
            try {
                searchWatcher = new CustomerSearchWatcher(this);
                searchEdit.addTextChangedListener(searchWatcher);
                clearButton.setOnClickListener(new ClearButtonListener(this));
            } catch (Exception ex) {
                AppLogger.logException("setEventHandlers", ex, "AdhocCustomerFragment", true);
            }

        } catch (Exception ex) {
            AppLogger.logException("onCreateView", ex, "AdhocCustomerFragment", true);
            // A null view leaves the fragment with no UI.
            return null;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The search box belongs to the activity and outlives this view.
        if (searchEdit != null && searchWatcher != null) {
            // Without this, each recreated view would add one more watcher to the same search box,
            // each holding on to this fragment.
            searchEdit.removeTextChangedListener(searchWatcher);
        }
        // Cleared so that a later onDestroyView without a new watcher skips the removal.
        searchWatcher = null;
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Each call to onResume reloads the list and updates the count.
        loadExistingCustomers();
    }

    public final void initialize() {
        try {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_adhoc);
            // Draws a line between rows in the vertical list.
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

            // A staggered grid with one span lays the rows out as a single column.
            StaggeredGridLayoutManager layoutmanager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutmanager);

            // The search box and clear button are looked up through requireActivity(), not in rootView, so they
            // must exist in that view.
            searchEdit = (EditText) requireActivity().findViewById(R.id.edt_search);
            clearButton = (ImageButton) requireActivity().findViewById(R.id.btnClrText);

            // A new DAO is created on each initialize call, that is, once per view.
            repository = new RouteCustomerDao();
            countText = (TextView) rootView.findViewById(R.id.tvAdhoc);

        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, "AdhocCustomerFragment", true);
        }
    }

    public final void loadExistingCustomers() {
        Cursor cursor = null;
        try {
            AppLogger.trace("loadExistingCustomer", "AdhocCustomerFragment", 2, "TRACE", false);
            // A new list on each load, so the previous adapter keeps the old list until
            // bindAdapter replaces it.
            customers = new ArrayList<>();
            try {
                cursor = repository.getExistingCustomer(this.territoryCode, this.weekNumber, this.dayNumber);

                // By default CustomerNameA is the shown name and CustomerName the alternate; a
                // null or empty language, or one equal to the English label, swaps them.
                String nameColumn = "CustomerNameA";
                String nameAColumn = "CustomerName";

                String lang = AppPreferences.language;
                if (lang == null || lang.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    nameColumn = "CustomerName";
                    nameAColumn = "CustomerNameA";
                }

                // An empty cursor adds no rows, but the adapter is still bound and the count shows
                // 0.
                if (cursor != null && cursor.moveToFirst()) {
                    boolean filterCustomer = false;
                    do {
                        // A row is kept when showAllCustomers is non-zero or the status text is
                        // "1" or "2"; for example, with showAllCustomers 0 a row with status "3"
                        // is skipped.
                        if (RouteSettings.showAllCustomers != 0 || cursor.getString(cursor.getColumnIndex("CustomerStatus")).equals("1") || cursor.getString(cursor.getColumnIndex("CustomerStatus")).equals("2")) {
                            filterCustomer = true;
                        }

                        if (filterCustomer) {
                            CustomerRecord cust = new CustomerRecord();
                            cust.sequenceNumber = cursor.getInt(cursor.getColumnIndex("SequenceNumber"));
                            cust.serviceStatus = cursor.getInt(cursor.getColumnIndex("ServiceStatus"));
                            cust.customerId = cursor.getInt(cursor.getColumnIndex("CustomerID"));
                            cust.customerCode = cursor.getString(cursor.getColumnIndex("CustomerCode"));
                            cust.customerName = cursor.getString(cursor.getColumnIndex(nameColumn));
                            cust.address1 = cursor.getString(cursor.getColumnIndex("Address1"));
                            cust.address2 = cursor.getString(cursor.getColumnIndex("Address2"));
                            cust.address3 = cursor.getString(cursor.getColumnIndex("Address3"));
                            cust.hierarchyCode = cursor.getString(cursor.getColumnIndex("HierarchyCode"));
                            String billtoCustomer = cursor.getString(cursor.getColumnIndex("BillToCustomer"));
                            cust.categoryCode3 = cursor.getInt(cursor.getColumnIndex("CategoryCode3"));
                            cust.categoryCode4 = cursor.getInt(cursor.getColumnIndex("CategoryCode4"));
                            cust.categoryCode5 = cursor.getInt(cursor.getColumnIndex("CategoryCode5"));
                            cust.categoryCode6 = cursor.getInt(cursor.getColumnIndex("CategoryCode6"));
                            cust.categoryCode7 = cursor.getInt(cursor.getColumnIndex("CategoryCode7"));
                            cust.categoryCode8 = cursor.getInt(cursor.getColumnIndex("CategoryCode8"));
                            cust.categoryCode9 = cursor.getInt(cursor.getColumnIndex("CategoryCode9"));
                            cust.city = cursor.getString(cursor.getColumnIndex("City"));
                            cust.state = cursor.getString(cursor.getColumnIndex("State"));
                            cust.zip = cursor.getString(cursor.getColumnIndex("Zip"));
                            cust.phone = cursor.getString(cursor.getColumnIndex("Phone"));
                            cursor.getString(cursor.getColumnIndex("Fax"));
                            cursor.getString(cursor.getColumnIndex("Email"));
                            cursor.getString(cursor.getColumnIndex("ContactPerson"));
                            cust.customerStatus = cursor.getInt(cursor.getColumnIndex("CustomerStatus"));
                            int categoryCode = cursor.getInt(cursor.getColumnIndex("CategoryCode"));
                            String notes = cursor.getString(cursor.getColumnIndex("Notes"));
                            String noOfTill = cursor.getString(cursor.getColumnIndex("NoOfTills"));
                            String eanNumber = cursor.getString(cursor.getColumnIndex("EANNumber"));
                            String oldestData = cursor.getString(cursor.getColumnIndex("OldestDate"));
                            cust.alternateName = cursor.getString(cursor.getColumnIndex(nameAColumn));
                            // getColumnIndexOrThrow throws when the column is absent, which ends
                            // the load in the catch below before the adapter and count are
                            // updated.
                            cust.isOutletVerified = cursor.getInt(cursor.getColumnIndexOrThrow("IsOutletVerified"));
                            cust.disablePromotionCalculation = cursor.getInt(cursor.getColumnIndexOrThrow("DisablePromotionCalculation"));

                            // A null or empty name, or the literal text "null", falls back to the
                            // alternate-language name.
                            if (cust.customerName == null || cust.customerName.equalsIgnoreCase("null") || cust.customerName.isEmpty())
                                cust.customerName = cust.alternateName;

                            String hierarchyNameColumn;
                            // Picked by the same language test as the name columns, so the
                            // hierarchy name follows the display language.
                            if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                                hierarchyNameColumn = "Hierarchy_Name";
                            else
                                hierarchyNameColumn = "Hierarchy_NameA";

                            cust.hierarchyName = cursor.getString(cursor.getColumnIndex(hierarchyNameColumn));

                            cust.historyDocumentDate = cursor.getString(cursor.getColumnIndexOrThrow("HistoryDocumentDate"));
                            cust.icPerfectStore = cursor.getString(cursor.getColumnIndexOrThrow("ICPerfectStore"));

                            customers.add(cust);
                            // The flag is declared outside the loop, so without this reset one
                            // kept row would make every later row kept as well.
                            filterCustomer = false;
                        }
                    }
                    while (cursor.moveToNext());
                }
                // Closed as soon as the rows are read, before the UI work.
                if (cursor != null) cursor.close();

                // Runs only if reading succeeded; an exception skips both steps and leaves the
                // previous adapter and count on screen.
                bindAdapter();

                updateCountText();
            } catch (Exception ex) {
                AppLogger.logException("loadExistingCustomer", ex, "AdhocCustomerFragment", true);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("loadExistingCustomer", ex, "AdhocCustomerFragment", true);
        }
    }

    public final void bindAdapter() {
        try {
            // Each load binds a new adapter over the current list instead of updating the existing
            // one.
            adapter = new CustomerSelectionAdapter(customers);

            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            AppLogger.logException("setAdapter", ex, "AdhocCustomerFragment", true);
        }
    }

    public final void updateCountText() {
        try {
            // The count is the size of the kept list: with 5 rows, 3 of them with status 1 or 2,
            // and showAllCustomers 0, the label ends in " : 3".
            customerCount = customers.size();
            countText.setText(getString(R.string.Msg_Unplanned) + " : " + customerCount);
        } catch (Exception ex) {
            AppLogger.logException("setValues", ex, "AdhocCustomerFragment", true);
        }
    }
}
