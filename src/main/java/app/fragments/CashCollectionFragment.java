/*
 * Shows a single-column list of cash denominations on the collection summary screen. onCreateView
 * inflates the layout, then initRecyclerView reads the INVOICE flag from the host activity's
 * intent and prepares the list, and loadDenominations attaches an adapter built over the static
 * CashCollectionActivity.denominations list. Each step catches its own exceptions and logs them
 * through AppLogger instead of letting them reach the framework.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.logging.AppLogger;
import app.ui2.DenominationAdapter;

import com.evdenor.xnappsalesng.activities.CashCollectionActivity;
import com.evdenor.xnappsalesng.activities.CollectionSummaryActivity;
import com.evdenor.xnappsalesng.activities.CollectionsActivity;
import com.evdenor.xnappsalesng.khz.R;

public class CashCollectionFragment extends Fragment {

    public RecyclerView recyclerView;
    public View rootView;
    /**
     * Taken from the host intent's INVOICE extra in initRecyclerView, so it holds its default
     * false until that method has run; onCreateView reads it only after calling initRecyclerView.
     */
    public boolean isInvoice = false;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change or process restore.
     */
    public CashCollectionFragment() {}

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // Arguments are null when the fragment was created without a bundle, so this check
            // guards the getString calls.
            if (getArguments() != null)
            {
                String param1 = getArguments().getString("param1");
                String param2 = getArguments().getString("param2");
            }
        }
        catch (Exception ex)
        {
            AppLogger.logException("onCreate", ex, "CashCollectionFragment", true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_cash_collection_summary, container,
                    false);
            // initRecyclerView must run first: it assigns recyclerView, which loadDenominations
            // needs, and sets isInvoice, which the check below reads.
            initRecyclerView();
            loadDenominations();

            if ((!isInvoice) && (CollectionsActivity.onAccount)) {
                for (int i = 0; i < CollectionsActivity.payments.size(); i++) {
                    if (CollectionsActivity.payments.get(i).type == 1)
                    {
                        break;
                    }
                }
            }
            return rootView;
        }
        catch (Exception ex)
        {
            AppLogger.logException("onCreate", ex, "CashCollectionFragment", true);
        }
        // Reached only when inflation or setup throws; the fragment then has no view.
        return null;
    }

    public final void initRecyclerView()
    {
        try
        {
            Intent intent = getActivity().getIntent();
            int firstTab = CollectionSummaryActivity.firstTabIndex;
            // An intent without the extra yields false.
            this.isInvoice = intent.getBooleanExtra("INVOICE", false);
            this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rvCash);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                    DividerItemDecoration.VERTICAL);
            this.recyclerView.addItemDecoration(dividerItemDecoration);
            // A staggered grid with one span lays the items out as a single vertical column.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            this.recyclerView.setLayoutManager(layoutManager);
        }
        catch (Exception ex)
        {
            AppLogger.logException("initialize", ex, "CashCollectionFragment", true);
        }
    }

    public final void loadDenominations()
    {
        try
        {
            double pay = 0.0;
            for (int i = 0; i < CollectionsActivity.payments.size(); i++) {
                if (CollectionsActivity.payments.get(i).type == 1)
                {
                    pay = CollectionsActivity.payments.get(i).amount;

                    break;
                }
            }
            DenominationAdapter denominationAdapter = new DenominationAdapter(getActivity(),CashCollectionActivity.denominations);
            // If initRecyclerView failed, recyclerView is still null here, and the resulting
            // exception is logged by the catch below instead of crashing.
            recyclerView.setAdapter(denominationAdapter);
        }
        catch (Exception ex)
        {
            AppLogger.logException("loadCashDenominationData", ex, "CashCollectionFragment", true);
        }
    }

}
