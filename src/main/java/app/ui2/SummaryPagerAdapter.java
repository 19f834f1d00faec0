/*
 * Supplies the fragments and titles for a tabbed pager in one of two modes chosen by tabType:
 * collection summary tabs or chat tabs. getItem and getPageTitle map a position to a fragment and
 * a title by comparing it, in order, against tab index fields on CollectionSummaryActivity or
 * ChatTabList. The two methods must therefore stay in step. The page count is fixed by the
 * pageCount passed in.
 */
package app.ui2;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.chat.ChatGroupListFragment;
import app.chat.ChatListFragment;
import app.chat.SupervisorListFragment;
import app.fragments.AgingFragment;
import app.fragments.CashCollectionFragment;
import app.fragments.ChequeCollectionFragment;
import app.fragments.MmtCollectionFragment;
import com.evdenor.xnappsalesng.activities.CollectionSummaryActivity;
import com.evdenor.xnappsalesng.chat.ChatTabList;
import com.evdenor.xnappsalesng.khz.R;

public final class SummaryPagerAdapter extends FragmentPagerAdapter {
    // 0 for the collection summary tabs, anything else for the chat tabs
    public final int tabType;
    public final int pageCount;
    public final Context context;

    public SummaryPagerAdapter(FragmentManager fragmentManager, Context context, int pageCount, int tabType) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older FragmentPagerAdapter behaviour of calling
        // setUserVisibleHint on fragments when the current page changes.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.tabType = tabType;
        this.pageCount = pageCount;
        this.context = context;
    }

    @Override // androidx.fragment.app.FragmentPagerAdapter
    public final Fragment getItem(int i) {
        switch (tabType) {
            case 0:
                // The comparisons run left to right and the first match wins. A position that
                // matches none of the four indices falls back to a new CashCollectionFragment.
                return i == CollectionSummaryActivity.firstTabIndex ? new CashCollectionFragment() : i == CollectionSummaryActivity.secondTabIndex ? new ChequeCollectionFragment() : i == CollectionSummaryActivity.summaryTabIndex ? new AgingFragment() : i == CollectionSummaryActivity.pendingTabIndex ? new MmtCollectionFragment() : new CashCollectionFragment();
            default:
                // Position 0 is tested before the ChatTabList indices, so it always yields
                // SupervisorListFragment, which is also the fallback for unmatched positions.
                return i == 0 ? new SupervisorListFragment() : i == ChatTabList.userTabIndex ? new ChatListFragment() : i == ChatTabList.chatTabIndex ? new ChatGroupListFragment() : new SupervisorListFragment();
        }
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final int getCount() {
        return this.pageCount;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final CharSequence getPageTitle(int i) {
        switch (tabType) {
            case 0:
                // Uses the same index order as getItem, with the cash label as the fallback title.
                return i == CollectionSummaryActivity.firstTabIndex ? this.context.getResources().getString(R.string.LblText_CashNoColon) : i == CollectionSummaryActivity.secondTabIndex ? this.context.getResources().getString(R.string.LblText_ChequeNoColon) : i == CollectionSummaryActivity.summaryTabIndex ? this.context.getResources().getString(R.string.LblText_Ageing) : i == CollectionSummaryActivity.pendingTabIndex ? this.context.getResources().getString(R.string.Menu_Txt_MMT) : this.context.getResources().getString(R.string.LblText_CashNoColon);
            default:
                return i == 0 ? this.context.getResources().getString(R.string.Chat_TitleChats) : i == ChatTabList.userTabIndex ? this.context.getResources().getString(R.string.Chat_TitleContacts) : i == ChatTabList.chatTabIndex ? this.context.getResources().getString(R.string.Chat_TitleNewGroup) : this.context.getResources().getString(R.string.Chat_TitleChats);
        }
    }
}
