/*
 * Lists the customers in CustomerSelectionActivity.customerList whose serviceStatus is 0 or whose
 * customerStatus is -2, and shows how many there are. Each load rebuilds the static
 * unservicedCustomers list and attaches a new CustomerListAdapter. A load happens in onCreateView
 * and again in every onResume. The search field and its clear button are looked up in the host
 * activity rather than in this fragment's view, so the text watcher attached in onCreateView is
 * removed in onDestroyView.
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

import app.model2.CustomerRecord;
import app.ui2.CustomerListAdapter;
import app.logging.AppLogger;

import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public class UnservicedCustomerFragment extends Fragment
{
    public View rootView;

    public TextView countLabel;

    public RecyclerView unservicedList;
    public EditText searchEdit;
    public ImageButton clearButton;

    public CustomerListAdapter unservicedAdapter;
    /**
     * Static, so it is shared across instances; each load replaces it with a new list.
     */
    public static ArrayList<CustomerRecord> unservicedCustomers;

    public String searchText = "";
    /**
     * Size of the list from the latest load, set by updateCountLabel.
     */
    public int count = 0;
    /**
     * Kept so that this exact watcher instance can later be removed from the activity's search
     * box.
     */
    private UnservicedCustomerSearchWatcher searchWatcher;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            rootView = inflater.inflate(R.layout.fragment_unserviced_customer, container, false);
            initViews();
            loadUnservicedData();

            // Listeners are attached once per created view; the inner catch keeps a failure here
            // from losing the view that is returned.
            try
            {
                searchWatcher = new UnservicedCustomerSearchWatcher(UnservicedCustomerFragment.this);
                searchEdit.addTextChangedListener(searchWatcher);
                clearButton.setOnClickListener(new ClearSearchClickListener(UnservicedCustomerFragment.this));
            }
            catch (Exception e)
            {
                AppLogger.logException("setEventHandlers", e, "UnservicedCustomerFragment", true);
            }

            return rootView;
        }
        catch (Exception e)
        {
            AppLogger.logException("onCreateView", e, "UnservicedCustomerFragment", true);
        }

        return null;
    }

    @Override
    public final void onDestroyView()
    {
        // The search box belongs to the activity and outlives this view.
        if (searchEdit != null && searchWatcher != null)
        {
            searchEdit.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = null;
        super.onDestroyView();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Reloads on every resume so that the list reflects the shared customer list. On first
        // display this repeats the load done in onCreateView, so the list is built twice.
        loadUnservicedData();
    }

    public final void initViews()
    {
        try
        {
            unservicedList = rootView.findViewById(R.id.rv_unserviced);

            unservicedList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

            StaggeredGridLayoutManager recyclerViewLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            unservicedList.setLayoutManager(recyclerViewLayoutManager);

            // the search box and its clear button live in the host screen
            searchEdit = (EditText) requireActivity().findViewById(R.id.edt_search);
            // requireActivity throws if the fragment is not attached; the catch then logs the
            // error and the search controls stay null.
            clearButton = (ImageButton) requireActivity().findViewById(R.id.btnClrText);

            countLabel = rootView.findViewById(R.id.tvUnServed);
        }
        catch (Exception e)
        {
            AppLogger.logException("initialize", e, "UnservicedCustomerFragment", true);
        }
    }

    public final void loadUnservicedData()
    {
        try
        {
            // A fresh list is created each time, so entries from earlier loads never accumulate.
            unservicedCustomers = new ArrayList<CustomerRecord>();
            for (CustomerRecord jr : CustomerSelectionActivity.customerList)
            {
                // Either condition is enough, so a customer whose serviceStatus is 1 but whose
                // customerStatus is -2 is still listed.
                if (jr.serviceStatus == 0 || jr.customerStatus == -2)
                {
                    unservicedCustomers.add(jr);
                }
            }

            try
            {
                // The adapter is given the activity's shared eventHandler along with the filtered
                // list.
                unservicedAdapter = new CustomerListAdapter(getActivity(), unservicedCustomers, CustomerSelectionActivity.eventHandler);
                unservicedList.setAdapter(unservicedAdapter);
            }
            catch (Exception e)
            {
                AppLogger.logException("setAdapter", e, "UnservicedCustomerFragment", true);
            }

            // Runs even if setting the adapter failed, since that failure is caught above.
            updateCountLabel();
        }
        catch (Exception e)
        {
            AppLogger.logException("loadUnservicedData", e, "UnservicedCustomerFragment", true);
        }
    }

    public final void updateCountLabel()
    {
        try
        {
            count = unservicedCustomers.size();
            // The label joins the Msg_Unserviced string, a colon and the count; with seven
            // matching customers it ends in " : 7".
            countLabel.setText(getString(R.string.Msg_Unserviced) + " : " + count);
        }
        catch (Exception e)
        {
            AppLogger.logException("setValues", e, "UnservicedCustomerFragment", true);
        }
    }
}
