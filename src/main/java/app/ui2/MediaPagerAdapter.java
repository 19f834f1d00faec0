/*
 * Supplies the media screen's tabs by comparing each position with 0 and with MediaMainActivity's
 * two tab ids, giving video, document and image pages. The page count is fixed at construction.
 * Every page fragment is created fresh, and all three page types receive the same file list and
 * level as arguments.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragments.MediaDocsListFragment;
import app.fragments.MediaMenuFragment;
import app.fragments.MediaVideoListFragment;
import app.model2.StringPair;
import com.evdenor.xnappsalesng.activities.MediaMainActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class MediaPagerAdapter extends FragmentPagerAdapter {

    /**
     * Passed unchanged to every page as arg_MediaLevel.
     */
    public final int level;
    /**
     * Reported to the pager as-is and not checked against the tab ids. Any position below count
     * that matches neither id gets the video page.
     */
    public final int count;
    public final Context context;
    public final ArrayList<StringPair> files;

    public MediaPagerAdapter(FragmentManager fm, Context context,
                             int count, ArrayList<StringPair> list, int level) {
        // The legacy mode, where off-screen fragments still get setUserVisibleHint calls.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.context = context;
        this.count = count;
        this.files = list;
        this.level = level;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The video label is the default: position 0 keeps it, and so does any position equal to
        // neither tab id. Position 0 is tested first, so it stays video even if a tab id is also
        // 0.
        String title = context.getResources().getString(R.string.LblText_MediaVideo);
        if (position != 0) {
            if (position == MediaMainActivity.firstTabId) {
                title = context.getResources().getString(R.string.LblText_MediaDocument);
            } else if (position == MediaMainActivity.secondTabId) {
                title = context.getResources().getString(R.string.LblText_MediaImage);
            }
        }
        return title;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        Bundle args;
        // The tests run in the same order as in getPageTitle, so each page's title and fragment
        // agree. The image tab loads MediaMenuFragment.
        if (position == 0) {
            // Load video list fragment
            fragment = new MediaVideoListFragment();
            args = new Bundle();
            args.putParcelableArrayList("arg_MediaFilesList", files);
            args.putInt("arg_MediaLevel", level);
            fragment.setArguments(args);
            return fragment;
        } else if (position == MediaMainActivity.firstTabId) {
            // Load document list fragment
            fragment = new MediaDocsListFragment();
            args = new Bundle();
            args.putParcelableArrayList("arg_MediaFilesList", files);
            args.putInt("arg_MediaLevel", level);
            fragment.setArguments(args);
            return fragment;
        } else if (position == MediaMainActivity.secondTabId) {
            // Load image list fragment
            fragment = new MediaMenuFragment();
            args = new Bundle();
            args.putParcelableArrayList("arg_MediaFilesList", files);
            args.putInt("arg_MediaLevel", level);
            fragment.setArguments(args);
            return fragment;
        }
        // Fallback for positions that match no tab id, mirroring the default title.
        fragment = new MediaVideoListFragment();
        args = new Bundle();
        args.putParcelableArrayList("arg_MediaFilesList", files);
        args.putInt("arg_MediaLevel", level);
        fragment.setArguments(args);
        return fragment;
    }
}
