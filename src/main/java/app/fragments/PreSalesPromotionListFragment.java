/*
 * Shows the promotions passed in the promoList argument in a RecyclerView driven by
 * PromotionsAdapter. The search box, clear button and filter bar belong to the hosting activity,
 * so they are found through requireActivity rather than in this fragment's own view. The text
 * watcher and the clear-button listener both receive this fragment and work through its public
 * fields. The watcher is added in onCreateView and removed in onDestroyView, so views created
 * again do not stack watchers on the shared search box.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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

public class PreSalesPromotionListFragment extends Fragment {
    /**
     * The same list instance is handed to the adapter. It is cleared before being refilled from
     * the arguments so that a recreated view does not show each promotion twice.
     */
    public final ArrayList<TransactionRecord> promos = new ArrayList<>();
    public RecyclerView promoRecycler;
    public PromotionsAdapter promoAdapter;
    public EditText searchEdit;
    public ImageButton clearButton;
    public String filterText = "";
    public PromotionItemClickListener promoClickListener;
    private TextWatcher searchWatcher;

    public SyncState dataManager;

    public PreSalesPromotionListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = SyncState.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View binder = inflater.inflate(R.layout.fragment_pre_sales_promotion_list, container, false);
        promoRecycler = binder.findViewById(R.id.rvPromoList);

        // These views must exist in the activity's layout. onCreateView has no try, so a missing
        // view makes findViewById return null and the next call on it throws out of onCreateView.
        searchEdit = requireActivity().findViewById(R.id.edt_search);
        clearButton = requireActivity().findViewById(R.id.btnClrText);

        LinearLayout filterLayout = requireActivity().findViewById(R.id.llCustPromoSearch);
        filterLayout.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));

        // Hide default alert text view
        TextView alertText = binder.findViewById(R.id.tvAlertMsg);
        alertText.setVisibility(View.GONE);

        if (this.getArguments() != null) {
            promos.clear();
            // Whenever arguments exist they must carry promoList: a missing key gives null, and
            // addAll(null) throws. The cast from Serializable is unchecked.
            promos.addAll((ArrayList<TransactionRecord>) this.getArguments().getSerializable("promoList"));
        }

        promoClickListener = new PromotionItemClickListener(this);
        promoRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        promoAdapter = new PromotionsAdapter(getContext(), promos, promoClickListener);
        promoRecycler.setAdapter(promoAdapter);

        // Handlers are attached only after promoAdapter exists, so the first search text typed
        // already has an adapter to act on.
        this.setClickEventHandlers();
        return binder;
    }

    @Override
    public void onDestroyView() {
        // searchWatcher stays null if setClickEventHandlers failed before assigning it, hence both
        // checks.
        if (searchEdit != null && searchWatcher != null) {
            searchEdit.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = null;
        super.onDestroyView();
    }

    private void setClickEventHandlers() {
        try {
            AppLogger.log("clickEventHandlers ", "PreSalesPromotionListFragment", 2, "TRACE", false);

            // The search box outlives this view, so the watcher attached here is removed in
            // onDestroyView.
            searchWatcher = new PromotionSearchTextWatcher(this);
            searchEdit.addTextChangedListener(searchWatcher);

            clearButton.setOnClickListener(new PromotionClearClickListener(this));

        } catch (Exception e) {
            AppLogger.logException("clickEventHandlers", e, "PreSalesPromotionListFragment", true);
        }
    }
}
