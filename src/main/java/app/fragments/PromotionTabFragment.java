/*
 * Shows one promotion tab as a list. newInstance stores the tab type under "param1", and onCreate
 * reads it into pageType. onCreateView copies it to tabIndex and attaches a PromoSelectionAdapter:
 * type 0 lists PromotionSelectionActivityV1.promoList and type 1 its selectedPromos, both with the
 * shared promoState. These lists are static fields of that activity and are read when the view is
 * created.
 */
package app.fragments;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.PromoSelectionAdapter;
import com.evdenor.xnappsalesng.activities.PromotionSelectionActivityV1;
import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;

public class PromotionTabFragment extends Fragment {
    /**
     * Static, so it holds the adapter of the most recently created type 0 tab and is shared across
     * instances; type 1 adapters are not kept here.
     */
    public static PromoSelectionAdapter promotionAdapter;
    public Integer pageType;
    public RecyclerView recyclerView;
    public View rootView;
    public int tabIndex = 0;

    public static PromotionTabFragment newInstance(Integer num) {
        PromotionTabFragment promotionTabFragment = new PromotionTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param1", num.intValue());
        // param2 is stored as null and is not read in this class.
        bundle.putString("param2", null);
        promotionTabFragment.setArguments(bundle);
        return promotionTabFragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            this.pageType = Integer.valueOf(arguments.getInt("param1"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewInflate = layoutInflater.inflate(R.layout.fragment_custpromotion_tab_layout, viewGroup, false);
        this.rootView = viewInflate;
        try {
            // Without arguments pageType is null and unboxing throws here, before recyclerView is
            // assigned, so the second block also fails and the tab shows no list.
            this.tabIndex = this.pageType.intValue();
            RecyclerView recyclerView = (RecyclerView) viewInflate.findViewById(R.id.rvCustomerPromotion);
            this.recyclerView = recyclerView;
            getActivity();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } catch (Exception e) {
            AppLogger.logException("initialize", e, getClass().getSimpleName(), true);
        }
        try {
            // Types other than 0 and 1 attach no adapter.
            int i = this.tabIndex;
            if (i == 0) {
                PromoSelectionAdapter promoSelectionAdapter = new PromoSelectionAdapter(PromotionSelectionActivityV1.promoList, PromotionSelectionActivityV1.promoState, i);
                promotionAdapter = promoSelectionAdapter;
                this.recyclerView.setAdapter(promoSelectionAdapter);
            } else if (i == 1) {
                this.recyclerView.setAdapter(new PromoSelectionAdapter(PromotionSelectionActivityV1.selectedPromos, PromotionSelectionActivityV1.promoState, i));
            }
        } catch (Exception e2) {
            AppLogger.logException("setData", e2, getClass().getSimpleName(), true);
        }
        return this.rootView;
    }
}
