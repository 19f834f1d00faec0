/*
 * Lists the entries of the static CollectionsActivity.payments list whose type is 3, one row each
 * with a serial number, reference number and amount. onCreateView inflates the layout, then calls
 * setupRecyclerView to prepare the list and allocate mmtItems, then calls loadMmtData to fill the
 * list and attach a MmtCollectionAdapter. The two calls must keep that order, because loadMmtData
 * uses both mmtItems and mmtList.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ui2.MmtCollectionAdapter;
import app.logging.AppLogger;

import com.evdenor.xnappsalesng.activities.CollectionsActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MmtCollectionFragment extends Fragment
{
    public View rootView;
    /**
     * Column names, which also serve as the keys of every row map.
     */
    public final String[] headers = new String[] { "Sr.", "Reference No", "Amount" };

    public RecyclerView mmtList;
    public ArrayList<HashMap<String, String>> mmtItems;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            if (getArguments() != null)
            {
                String param1 = getArguments().getString("param1");
                String param2 = getArguments().getString("param2");
            }
        }
        catch (Exception e)
        {
            AppLogger.logException("onCreate", e, this.getClass().getSimpleName(), true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            rootView = inflater.inflate(R.layout.fragment_mmt_collection_summary, container, false);

            setupRecyclerView();
            loadMmtData();

            return rootView;
        }
        catch (Exception e)
        {
            AppLogger.logException("onCreateView", e, this.getClass().getSimpleName(), true);
        }

        // Reached only if an exception escapes the steps above; it has already been logged.
        return null;
    }

    public final void setupRecyclerView()
    {
        try
        {
            mmtList = rootView.findViewById(R.id.rvMMT);

            mmtList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

            StaggeredGridLayoutManager recyclerViewLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            mmtList.setLayoutManager(recyclerViewLayoutManager);

            mmtItems = new ArrayList<HashMap<String, String>>();
        }
        catch (Exception e)
        {
            AppLogger.logException("initialize", e, this.getClass().getSimpleName(), true);
        }
    }

    public final void loadMmtData()
    {
        try
        {
            // Cleared first so that calling this again rebuilds the rows instead of appending
            // duplicates.
            mmtItems.clear();
            // Starts at 1 and advances only when a row is added.
            int sno = 1;
            for (int i = 0; i < CollectionsActivity.payments.size(); i++)
            {
                CollectionsActivity.PaymentEntry pe = CollectionsActivity.payments.get(i);
                // Entries of any other type are skipped without taking a serial number: for
                // payment types 1, 3, 3, the two rows are numbered 1 and 2.
                if (pe.type == 3)
                {
                    HashMap<String, String> map = new HashMap<String, String>();

                    String sno_txt = String.valueOf(sno);
                    String ref_no_txt = String.valueOf(pe.referenceNo);
                    // Values appear exactly as String.valueOf produces them, with no number
                    // formatting.
                    String amount_txt = String.valueOf(pe.amount);

                    map.put(headers[0], sno_txt);
                    map.put(headers[1], ref_no_txt);
                    map.put(headers[2], amount_txt);

                    mmtItems.add(map);

                    sno++;
                }
            }

            getActivity();
            MmtCollectionAdapter mmtAdapter = new MmtCollectionAdapter(mmtItems);
            // Each load attaches a new adapter.
            mmtList.setAdapter(mmtAdapter);
        }
        catch (Exception e)
        {
            AppLogger.logException("loadMMTData", e, this.getClass().getSimpleName(), true);
        }
    }
}
