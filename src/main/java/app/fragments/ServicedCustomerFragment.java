/*
 * The fragment lists customers from CustomerSelectionActivity's shared customer list that have a
 * nonzero service status and a customer status other than -2, and shows how many there are.
 * initViews binds the list and looks up the search box and clear button from the host activity.
 * loadServicedData then rebuilds the list and its adapter, and onResume repeats that load. A text
 * watcher on the activity's search box is attached on view creation and removed in onDestroyView.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.model2.CustomerRecord;
import app.ui2.CustomerListAdapter;

import java.util.ArrayList;

public class ServicedCustomerFragment extends Fragment {

    public View rootView;
    public RecyclerView recyclerView;
    public CustomerListAdapter customerAdapter;
    /**
     * This list is static and replaced by a new one on each load, so it is shared across instances
     * and any holder of the previous reference keeps the old contents.
     */
    public static ArrayList<CustomerRecord> servicedCustomers;
    public EditText searchEditText;
    public ImageButton clearButton;
    public TextView servedCountView;
    public String searchText = "";
    /**
     * After every load this holds servicedCustomers.size().
     */
    public int servedCount = 0;
    private CustomerSearchTextWatcher searchWatcher;

    public ServicedCustomerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            rootView = inflater.inflate(R.layout.fragment_serviced_customer, container, false);
            initViews();
            loadServicedData();

            try
            {
                // The watcher is kept in a field so that onDestroyView removes exactly this
                // instance from the search box.
                searchWatcher = new CustomerSearchTextWatcher(this);
                searchEditText.addTextChangedListener(searchWatcher);
                clearButton.setOnClickListener(new ServicedCustomerClearSearchClickListener(this));
            }
            catch (Exception e)
            {
                AppLogger.logException("setEventHandlers", e, "ServicedCustomerFragment", true);
            }

            return rootView;
        }
        catch (Exception e)
        {
            AppLogger.logException("onCreateView", e, "ServicedCustomerFragment", true);
            // When inflation or a later step throws, the fragment is left with no view.
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        // The search box belongs to the activity and outlives this view.
        if (searchEditText != null && searchWatcher != null) {
            searchEditText.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This reload also runs on the first resume right after onCreateView, so the list and
        // adapter are built twice on first display.
        loadServicedData();

    }

    public void initViews()
    {
        try
        {
            recyclerView = rootView.findViewById(R.id.rv_serviced);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            // A one-column staggered grid lays rows out as a plain vertical list.
            final RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(1,
                    StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // These two views are looked up in the activity's layout rather than rootView, so they
            // are the activity's shared controls.
            searchEditText = requireActivity().findViewById(R.id.edt_search);
            clearButton = requireActivity().findViewById(R.id.btnClrText);
            servedCountView = rootView.findViewById(R.id.tvServed);
        }
        catch (Exception e)
        {
            AppLogger.logException("initialize", e, "ServicedCustomerFragment", true);
        }
    }

    public void loadServicedData()
    {
        try {
            servicedCustomers = new ArrayList<>();
            for (CustomerRecord jobRecord : CustomerSelectionActivity.customerList) {
                // A record with serviceStatus 1 and customerStatus 0 is kept. A record with
                // serviceStatus 0 is dropped, and customerStatus -2 drops a record whatever its
                // service status.
                if (jobRecord.serviceStatus != 0 && jobRecord.customerStatus != -2)
                {
                    servicedCustomers.add(jobRecord);
                }
            }

            try {
                // Each load builds a new adapter with the activity's shared event handler and
                // replaces the previous adapter.
                customerAdapter = new CustomerListAdapter(getActivity(), servicedCustomers, CustomerSelectionActivity.eventHandler);
                recyclerView.setAdapter(customerAdapter);
            }
            catch (Exception e) {
                AppLogger.logException("setAdapter", e, "ServicedCustomerFragment", true);
            }

            updateServedCount();
        }
        catch (Exception e) {
            AppLogger.logException("loadServicedData", e, "ServicedCustomerFragment", true);
        }
    }

    public void updateServedCount() {
        try {
            this.servedCount = servicedCustomers.size();
            // With three serviced customers, the label shows the Msg_Serviced text followed by " :
            // 3".
            servedCountView.setText(getString(R.string.Msg_Serviced) + " : " + this.servedCount);
        }
        catch (Exception e) {
            AppLogger.logException("setValues", e, "ServicedCustomerFragment", true);
        }
    }
}
