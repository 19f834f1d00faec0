/*
 * Lists promotions in a RecyclerView and wires up a search box and clear button that live in the
 * host activity's layout. onCreate takes the SyncState instance. onCreateView copies the
 * serialized promoList argument into a field list that PromotionsAdapter is built on, then looks
 * up the activity's search views. It attaches a SearchTextWatcher and a clear-button listener,
 * both given this fragment. onDestroyView removes the watcher again.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.sales.TransactionRecord;
import app.ui2.PromotionsAdapter;
import app.util.SyncState;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public class PromotionListFragment extends Fragment {

    public RecyclerView rvPromoList;
    public PromotionsAdapter promoAdapter;
    /**
     * Final and shared with the adapter, so it is refilled in place rather than replaced.
     */
    public final ArrayList<TransactionRecord> promoList = new ArrayList<>();
    public SyncState syncState;
    public PromotionListClickListener promoClickListener;


    // Views owned by the host activity
    public EditText            etCustSearch;
    public ImageButton         btnClearSearch;
    public LinearLayout         llCustSearchOuter;
    public String searchText = "";
    /**
     * Kept so the same instance that was added to etCustSearch can be removed in onDestroyView.
     */
    private SearchTextWatcher searchTextWatcher;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        syncState = SyncState.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pre_sales_promotion_list, container, false);
        rvPromoList = view.findViewById(R.id.rvPromoList);
        // These views are looked up on the activity, not on the inflated view, so the host layout
        // must contain them. The lookups sit outside the try, so a missing search layout throws at
        // setBackgroundColor.
        etCustSearch = getActivity().findViewById(R.id.edt_search);
        btnClearSearch = getActivity().findViewById(R.id.btnClrText);
        llCustSearchOuter = getActivity().findViewById(R.id.llCustPromoSearch);
        //initialises alert message text view
        TextView tvAlertMessage = view.findViewById(R.id.tvAlertMsg);
        tvAlertMessage.setVisibility(View.VISIBLE);
        //setting up search layout
        llCustSearchOuter.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));

        //gets incoming promotions data
        Bundle bundle = getArguments();
        // Without arguments the list keeps its current contents, which are empty on first
        // creation. With arguments it is cleared first, because onCreateView can run again on the
        // same fragment instance and would otherwise add duplicates.
        if (bundle != null) {
            //retrieves promotions Array

            promoList.clear();
            // The bundle must carry an ArrayList of TransactionRecord under promoList; a missing
            // key gives null, and addAll then throws a NullPointerException.
            @SuppressWarnings("unchecked")
            ArrayList<TransactionRecord> incomingPromotions = (ArrayList<TransactionRecord>) getArguments().getSerializable("promoList");
            promoList.addAll(incomingPromotions);

        }

        // The listener is created before the adapter, which takes it in its constructor.
        promoClickListener = new PromotionListClickListener(this);  //initializes the click listener
        rvPromoList.setLayoutManager(new LinearLayoutManager(getContext()));
        promoAdapter = new PromotionsAdapter(getContext(), promoList, promoClickListener);
        rvPromoList.setAdapter(promoAdapter);

        try {
            AppLogger.trace("clickEventHandlers ", "BtoBPromotionListFragment", 2, "TRACE", false);
            // addTextChangedListener accumulates watchers, so this one is removed again in
            // onDestroyView.
            searchTextWatcher = new SearchTextWatcher(this);
            etCustSearch.addTextChangedListener(searchTextWatcher);
            btnClearSearch.setOnClickListener(new PromotionListClearButtonListener(this));
        } catch (Exception ex) {
            AppLogger.logException("clickEventHandlers", ex, "BtoBPromotionListFragment", true);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // etCustSearch is null when the host layout lacks the search box, and searchTextWatcher is
        // null when onCreateView did not reach the point where it is stored.
        if (etCustSearch != null && searchTextWatcher != null) {
            etCustSearch.removeTextChangedListener(searchTextWatcher);
        }
        searchTextWatcher = null;
        super.onDestroyView();
    }
}
