/*
 * Gives one VideoFragment page per BannerItem, built from the item's videoId. The page count is
 * the current size of pages.
 */
package app.ui2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.logging.AppLogger;
import app.fragments.VideoFragment;
import app.model2.BannerItem;
import app.util.SyncState;

import java.util.ArrayList;
import java.util.List;

public final class VideoPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, so changes to the caller's list show only after notifyDataSetChanged.
     */
    public List<BannerItem> pages;

    public VideoPagerAdapter(FragmentManager fm, ArrayList<BannerItem> pages) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);

        try {
            this.pages = pages;
        } catch (Exception e) {
            AppLogger.logException("MediaFragmentViewPagerAdapter --> constructor", e, "VideoPagerAdapter", true);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Starts null and is returned as null when anything in the try throws, such as a position
        // past the end of pages.
        Fragment fragment = null;
        try {
            String videoId = pages.get(position).videoId;
            // Obtains the shared sync state before the fragment is created
            SyncState.getInstance();
            fragment = VideoFragment.newInstance(videoId);
        } catch (Exception e) {
            AppLogger.logException("MediaFragmentViewPagerAdapter --> getItem", e, "VideoPagerAdapter", true);
        }
        return fragment;
    }
}
