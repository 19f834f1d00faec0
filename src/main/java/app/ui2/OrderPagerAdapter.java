/*
 * Supplies the fragments for an order-home pager, matching each page position to the block whose
 * priority equals it and picking the fragment type from that block's rank. The page count is the
 * count passed in, not the size of items, so a position with no matching block gets an empty title
 * and a PlaceholderFragment. The header id goes to the video fragment, and the two description
 * strings go to the plain and rich description fragments.
 */
package app.ui2;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.fragments.PlaceholderFragment;
import app.fragments.ProductDescriptionFragment;
import app.fragments.ProductRichDescriptionFragment;
import app.fragments.VideoFragment;
import app.model2.OrderHomeBlock;
import app.util.SyncState;

import java.util.ArrayList;

public final class OrderPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    public int count = 0;
    public final ArrayList<OrderHomeBlock> items;
    public final String headerId;
    public final String itemDescription;
    public final String itemDes;

    public OrderPagerAdapter(FragmentManager fm, int count, ArrayList<OrderHomeBlock> items, String headerId, String itemDescription, String itemDes) {
        // This mode calls setUserVisibleHint on the pages instead of holding the fragments not in
        // view at the STARTED lifecycle state.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.count = count;
        this.items = items;
        this.headerId = headerId;
        this.itemDescription = itemDescription;
        this.itemDes = itemDes;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // This is a linear scan, so when several blocks share a priority the first one gives the
        // title.
        for (int i = 0; i < items.size(); i++) {
            if (position != items.get(i).priority) {
                continue;
            }
            return this.items.get(i).title;
        }
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        // The first block that matches and has rank 1 to 4 decides the page; a matching block with
        // any other rank is skipped and the scan goes on. Example: position 2 with priorities [0,
        // 2] and rank 3 at index 1 gives a ProductDescriptionFragment.
        int i = 0;
        while (true) {
            if (i >= items.size()) {
                break;
            }
            if (position != items.get(i).priority) {
                i++;
            } else {
                OrderHomeBlock item = this.items.get(i);
                if (item.rank == 1) {
                    PlaceholderFragment placeholderFragment = new PlaceholderFragment();
                    new Bundle();
                    return placeholderFragment;
                }
                if (item.rank == 2) {
                    SyncState.getInstance();
                    return VideoFragment.newInstance(headerId);
                }
                if (item.rank == 3) {
                    ProductDescriptionFragment productDetailsFragment2 = new ProductDescriptionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("arg_ItemDescription", this.itemDescription);
                    productDetailsFragment2.setArguments(bundle);
                    return productDetailsFragment2;
                }
                if (item.rank == 4) {
                    ProductRichDescriptionFragment productRichDescriptionFragment = new ProductRichDescriptionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("arg_Itemdes", this.itemDes);
                    productRichDescriptionFragment.setArguments(bundle);
                    return productRichDescriptionFragment;
                }
                i++;
            }
        }
        // Used when no block has this priority or no matching block has a rank from 1 to 4.
        PlaceholderFragment placeholderFragment = new PlaceholderFragment();
        new Bundle();
        return placeholderFragment;
    }

}
