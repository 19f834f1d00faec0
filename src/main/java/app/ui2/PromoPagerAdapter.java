/*
 * Supplies promotion tabs to a ViewPager. Each page is a fragment chosen by the tab key at that
 * position and given the matching lists as serializable arguments. The titles and tabKeys lists
 * start empty and must be filled in step, with a title and its key at the same index, before the
 * pager asks for pages. The page count follows titles.
 */
package app.ui2;

import androidx.fragment.app.FragmentManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.fragments.CouponFragment;
import app.fragments.PreSalesPromotionListFragment;
import app.fragments.PromotionListFragment;
import app.model2.BannerItem;
import app.model2.Summary;
import app.sales.TransactionRecord;

import java.util.ArrayList;

public final class PromoPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    /**
     * titles and tabKeys are paired by index; getCount uses titles and getItem uses tabKeys, so
     * the two lists must stay the same length.
     */
    public final ArrayList titles = new ArrayList();
    public final ArrayList tabKeys = new ArrayList();
    public ArrayList<TransactionRecord> promoList = new ArrayList<>();
    public ArrayList<TransactionRecord> b2bList = new ArrayList<>();
    public ArrayList<BannerItem> brandList = new ArrayList<>();
    public ArrayList<Summary> sitewideList = new ArrayList<>();
    public ArrayList<Summary> loyaltyList = new ArrayList<>();

    public PromoPagerAdapter(FragmentManager fragmentManager, ArrayList promoList, ArrayList b2bList, ArrayList brandList, ArrayList sitewideList, ArrayList loyaltyList) {
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, the pager reports the current page through
        // setUserVisibleHint instead of limiting the lifecycle of off-screen fragments.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        // The given lists replace the empty defaults by reference; they are not copied.
        this.promoList = promoList;
        this.b2bList = b2bList;
        this.brandList = brandList;
        this.sitewideList = sitewideList;
        this.loyaltyList = loyaltyList;
    }

    @Override
    public final int getCount() {
        return titles.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }

    @Override
    public final Fragment getItem(int position) {
        // The PROMOTIONS tab gets PreSalesPromotionListFragment with promoList.
        if(tabKeys.get(position).equals("PROMOTIONS")){
            Fragment preSalesPromotionListFragment = new PreSalesPromotionListFragment();
            Bundle promoArgs = new Bundle();
            promoArgs.putSerializable("promoList", promoList);
            preSalesPromotionListFragment.setArguments(promoArgs);
            return preSalesPromotionListFragment;
        }
        else if(tabKeys.get(position).equals("B2B")){
            Fragment promotionListFragment = new PromotionListFragment();
            Bundle b2bArgs = new Bundle();
            // The B2B list is passed under the key "promoList", the same key name the PROMOTIONS
            // tab uses.
            b2bArgs.putSerializable("promoList", b2bList);
            promotionListFragment.setArguments(b2bArgs);
            return promotionListFragment;
        }
        else if(tabKeys.get(position).equals("COUPONS")){
            Fragment couponFragment = new CouponFragment();
            Bundle couponArgs = new Bundle();
            // The coupon page receives all three coupon lists under their own keys; each list and
            // its elements must be serializable when the Bundle is saved.
            couponArgs.putSerializable("brandList", brandList);
            couponArgs.putSerializable("sitewideList", sitewideList);
            couponArgs.putSerializable("loyaltyList", loyaltyList);
            couponFragment.setArguments(couponArgs);
            return couponFragment;
        }
        // Keys other than PROMOTIONS, B2B and COUPONS produce no fragment.
        return null;
    }
}
