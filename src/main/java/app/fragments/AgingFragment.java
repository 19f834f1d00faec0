/*
 * Shows invoice aging as a four-row list, grouping the invoices in the static
 * CollectionsActivity.invoices list into 0-10, 11-20, 21-30 and 30+ age buckets with a count and a
 * summed amount for each. onCreateView inflates the layout and then calls setupRecyclerView,
 * computeBuckets and loadAgingData in that order. The order matters: the first allocates agingRows
 * and agingItems, the second fills agingRows, and the third turns those rows into maps for
 * AgeingAdapter. Each of the three catches and logs its own exceptions, so a failure in one does
 * not stop the next from being called.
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

import app.model2.AgingRecord;
import app.ui2.AgeingAdapter;
import app.util.CommonUtils;
import app.logging.AppLogger;

import com.evdenor.xnappsalesng.activities.CollectionsActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AgingFragment extends Fragment
{
    public View rootView;

    public RecyclerView agingList;
    /**
     * One map per bucket row, built by loadAgingData and handed to the adapter.
     */
    public ArrayList<HashMap<String, String>> agingItems;

    /**
     * Four rows of three strings each: bucket label, invoice count and total amount. It is
     * allocated in setupRecyclerView and filled by computeBuckets.
     */
    public String[][] agingRows;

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
            AppLogger.logException("onCreate", e, "AgeingFragment", true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            rootView = inflater.inflate(R.layout.fragment_aging_collection_summary, container, false);

            setupRecyclerView();

            computeBuckets();
            loadAgingData();

            return rootView;
        }
        catch (Exception e)
        {
            AppLogger.logException("onCreate", e, "AgeingFragment", true);
        }

        // Reached only if an exception escapes the steps above, such as one thrown during
        // inflation; it has already been logged.
        return null;
    }

    public final void computeBuckets()
    {
        // Per-bucket counters and running totals; with no invoices, every row reports zero.
        int bucket0_10_Nos = 0;
        int bucket11_20_Nos = 0;
        int bucket21_30_Nos = 0;
        int bucket30_Nos = 0;

        double bucket0_10_Amount = 0.0f;
        double bucket11_20_Amount = 0.0f;
        double bucket21_30_Amount = 0.0f;
        double bucket30_Amount = 0.0f;

        try
        {
            for (int i = 0; i < CollectionsActivity.invoices.size(); i++)
            {
                AgingRecord inv = CollectionsActivity.invoices.get(i);
                if (inv == null)
                {
                    continue;
                }

                // Age is the absolute date difference, so a date on either side of today lands in
                // a bucket by its distance alone; the cast to int truncates it.
                int inv_age = (int) Math.abs(CommonUtils.getDateDifferenceFromString(inv.date));
                double inv_amount = inv.amount;

                // The upper bounds are inclusive: an age of 10 counts in 0-10, 11 in 11-20, 30 in
                // 21-30 and 31 in 30+.
                if (inv_age >= 0 && inv_age <= 10)
                {
                    bucket0_10_Nos++;
                    bucket0_10_Amount += inv_amount;
                }
                else if (inv_age > 10 && inv_age <= 20)
                {
                    bucket11_20_Nos++;
                    bucket11_20_Amount += inv_amount;
                }
                else if (inv_age > 20 && inv_age <= 30)
                {
                    bucket21_30_Nos++;
                    bucket21_30_Amount += inv_amount;
                }
                else if (inv_age > 30)
                {
                    bucket30_Nos++;
                    bucket30_Amount += inv_amount;
                }
            }

            // Row index fixes the display order, youngest bucket first; counts go through the same
            // formatDouble call as amounts after being widened from int to double.
            agingRows[0][0] = "0-10";
            agingRows[0][1] = CommonUtils.formatDouble(bucket0_10_Nos);
            agingRows[0][2] = CommonUtils.formatDouble(bucket0_10_Amount);

            agingRows[1][0] = "11-20";
            agingRows[1][1] = CommonUtils.formatDouble(bucket11_20_Nos);
            agingRows[1][2] = CommonUtils.formatDouble(bucket11_20_Amount);

            agingRows[2][0] = "21-30";
            agingRows[2][1] = CommonUtils.formatDouble(bucket21_30_Nos);
            agingRows[2][2] = CommonUtils.formatDouble(bucket21_30_Amount);

            agingRows[3][0] = "30+";
            agingRows[3][1] = CommonUtils.formatDouble(bucket30_Nos);
            agingRows[3][2] = CommonUtils.formatDouble(bucket30_Amount);
        }
        catch (Exception e)
        {
            // If this catch is reached, for example because agingRows is still null after
            // setupRecyclerView failed, the rows stay partly or wholly unset.
            AppLogger.logException("createAgingData", e, "AgeingFragment", true);
        }
    }

    public final void setupRecyclerView()
    {
        try
        {
            agingList = rootView.findViewById(R.id.rvAgeing);

            agingList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

            StaggeredGridLayoutManager recyclerViewLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            agingList.setLayoutManager(recyclerViewLayoutManager);

            agingItems = new ArrayList<HashMap<String, String>>();
            agingRows = new String[4][3];
        }
        catch (Exception e)
        {
            AppLogger.logException("initialize", e, "AgeingFragment", true);
        }
    }

    public final void loadAgingData()
    {
        // Keys for each row map, in the same order as the columns of agingRows.
        String key[] = new String[3];
        key[0] = "Aging";
        key[1] = "Nos";
        key[2] = "Values";

        try
        {
            // Always four rows, matching agingRows; any cell that computeBuckets did not set is
            // stored in the map as null.
            for (int i = 0; i < 4; i++)
            {
                HashMap<String, String> map = new HashMap<String, String>();
                String aging = agingRows[i][0];
                String nos = agingRows[i][1];
                String amt = agingRows[i][2];

                map.put(key[0], aging);
                map.put(key[1], nos);
                map.put(key[2], amt);

                agingItems.add(map);
            }

            getActivity();
            // The adapter is built only after all four maps have been added.
            AgeingAdapter agingAdapter = new AgeingAdapter(agingItems);
            agingList.setAdapter(agingAdapter);
        }
        catch (Exception e)
        {
            AppLogger.logException("loadAgingData", e, "AgeingFragment", true);
        }
    }
}
