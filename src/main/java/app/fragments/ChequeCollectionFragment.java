/*
 * Builds the list of cheque payments from the static payment list in CollectionsActivity and
 * writes their rounded total into a total view owned by CollectionSummaryActivity. onCreateView
 * inflates the layout, initializeViews sets up the RecyclerView and creates the empty chequeData
 * list, and only then does loadChequeData fill that list and attach the adapter. Each row is a map
 * keyed by the headers strings. Each step logs and swallows its own exceptions, and onCreateView
 * returns null when inflation throws.
 */
package app.fragments;

import android.content.Context;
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
import app.sales.SessionLoader;
import app.ui2.ChequeAdapter;
import app.util.CommonUtils;

import com.evdenor.xnappsalesng.activities.CollectionSummaryActivity;
import com.evdenor.xnappsalesng.activities.CollectionsActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;

/*
Lists the cheque payments of the current collection and shows their total.
 */
public class ChequeCollectionFragment extends Fragment {

    /**
     * A public no-argument constructor lets the framework re-create the fragment after a
     * configuration change or process death.
     */
    public ChequeCollectionFragment() {}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                arguments.getString("param1");
                arguments.getString("param2");
            }
        }
        catch(Exception ex) {
            AppLogger.logException("onCreate", ex, "ChequeCollectionFragment", true);
        }

    }

    public View  view;
    public RecyclerView chequeList;
    public ArrayList<HashMap<String, String>> chequeData;
    /**
     * Keys for each row map, in column order: serial number, cheque number, date and amount.
     * loadChequeData writes them by index 0 to 3.
     */
    public final String headers[] = {"Sr.", "ChequeNo", "Date", "Amount"};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.fragment_cheque_collection_summary, container, false);
            // Inflate the layout for this fragment
            initializeViews();
            // This call must follow initializeViews, because it clears chequeData and sets the
            // adapter on chequeList, and both are created there. If setup failed early, the
            // resulting NullPointerException is caught and logged inside loadChequeData.
            loadChequeData();
            return view;
        }
        catch(Exception ex) {
            // Any failure that reaches this catch gives the framework a null view.
            AppLogger.logException("onCreate", ex, "ChequeCollectionFragment", true);
            return null;
        }
    }


    public void initializeViews() {
        try {
            Intent callingIntent = getActivity().getIntent();
            int iIndexValue = CollectionSummaryActivity.firstTabIndex;

            if (callingIntent.getBooleanExtra("INVOICE", false))
                iIndexValue = 1;

            chequeList = view.findViewById(R.id.rvCheque);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),  DividerItemDecoration.VERTICAL);
            chequeList.addItemDecoration(itemDecoration);
            // A one-column vertical staggered grid lays the rows out as a plain vertical list.
            StaggeredGridLayoutManager lM = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            chequeList.setLayoutManager(lM);
            // The list is created once per view. loadChequeData clears and refills this same
            // instance.
            chequeData = new ArrayList<>();
        }
        catch(Exception ex) {
            AppLogger.logException("initialize", ex, "ChequeCollectionFragment", true);
        }
    }

    public void loadChequeData() {
        try {
            // Clearing first means a repeated call rebuilds the rows instead of appending
            // duplicates.
            chequeData.clear();
            double totalChequeAmount = 0.00;
            // Serial numbers count only cheque rows and start at 1. For payments of types 1, 2 and
            // 2, the two cheques get Sr. 1 and 2.
            int counter = 1;

            for (int j = 0; j < CollectionsActivity.payments.size(); j++) {
                CollectionsActivity.PaymentEntry paymentEntry = CollectionsActivity.payments.get(j);
                // Only cheque payments (type 2) are listed
                if (paymentEntry.type == 2) {
                    HashMap<String, String> itemRecord = new HashMap<>();

                    String chequeSr = String.valueOf(counter);

                    String chequeNo = String.valueOf(paymentEntry.referenceNo);
                    String chequeCollDate = String.valueOf(paymentEntry.chequeDate);
                    // Each row shows the raw amount through String.valueOf. Only the total below
                    // is rounded.
                    String chequeAmount = String.valueOf(paymentEntry.amount);

                    itemRecord.put(headers[0], chequeSr);
                    itemRecord.put(headers[1], chequeNo);
                    itemRecord.put(headers[2], chequeCollDate);
                    itemRecord.put(headers[3], chequeAmount);

                    totalChequeAmount += paymentEntry.amount;
                    chequeData.add(itemRecord);
                    counter++;
                }
            }

            Context ctx = getActivity();
            ChequeAdapter chequeAdapter = new ChequeAdapter(chequeData);
            chequeList.setAdapter(chequeAdapter);

            // The total is rounded to SessionLoader.amountDecimals places before formatting. With
            // two decimals, cheques of 100.25 and 50.5 show 150.75. chequeTotalView is a static
            // field of CollectionSummaryActivity and must already be set, otherwise the exception
            // is caught and logged below.
            CollectionSummaryActivity.chequeTotalView.setText(CommonUtils.formatDouble(CommonUtils.getRoundedValue(totalChequeAmount, SessionLoader.amountDecimals)));
        }
        catch(Exception ex) {
            AppLogger.logException("loadChequeData", ex, "ChequeCollectionFragment", true);
        }
    }

}
