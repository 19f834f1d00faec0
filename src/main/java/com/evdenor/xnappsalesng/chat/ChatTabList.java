/*
 * Chat home screen. It ensures the chat tables exist, brings the local user list up to date from
 * route data, then shows a tabbed pager of supervisor, chat and group lists with a search box.
 * search and clearSearch locate the current page's fragment through the "android:switcher:" tag
 * form that FragmentPagerAdapter uses, then call that page's filter or reload. They and
 * setCurrentTab read the pager from a static field, so onCreate must assign it before any of them
 * run.
 */
package com.evdenor.xnappsalesng.chat;

import app.logging.AppLogger;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.chat.ChatGroupListFragment;
import app.chat.ChatListFragment;
import app.chat.ClearSearchClickListener;
import app.chat.SearchTextWatcher;
import app.chat.SupervisorListFragment;
import app.app.messaging.FileTypeClassifier;
import app.model2.ChatEntry;
import app.sales.RouteSettings;
import app.ui2.SummaryPagerAdapter;
import app.util.SyncState;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.adapter.SlidingTabLayout;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public class ChatTabList extends BaseNavigationActivity {
    /**
     * Static, so the pager assigned by a later instance's onCreate replaces it, and it keeps
     * pointing at the last assigned pager until then.
     */
    public static ViewPager tabPager;

    public EditText searchEdit;
    public ImageButton clearButton;
    public int selectedTab = 0;
    public String searchText = "";
    /**
     * Both tab indices are set only by syncUsers, and only when it reaches its end without an
     * exception.
     */
    public static int chatTabIndex;
    public static int userTabIndex;
    public ChatDataAccess chatStore;

    /**
     * Runs three steps inside one try: a possible wipe of the chat tables, insertion of missing
     * route users, then setting the tab fields. An exception in either database step skips the
     * field assignments, leaving selectedTab at 0 for the adapter built afterwards.
     */
    public final void syncUsers() {
        try {
            ArrayList<ChatEntry.Line> mselectedLines = ChatDataAccess.getContactList(false);

            // clear the chat tables when a stored contact code contains the current code
            if (mselectedLines.size() > 0) {
                for (int i = 0; i < mselectedLines.size(); i++) {
                    String sale_code = mselectedLines.get(i).lineCode;
                    if (sale_code.contains(SyncState.logTag)) {
                        ChatDataAccess.deleteAllTables();
                    }
                }
            }

            ArrayList<ChatEntry.Line> allRouteDetails = RouteSettings.getAllRouteDetails();
            if (allRouteDetails.size() > 0) {
                ArrayList<ContentValues> UserEntry = new ArrayList<>();
                for (int i = 0; i < allRouteDetails.size(); i++) {
                    // A user counts as new when no stored row has its code and rank. Only new
                    // users are collected, so existing rows are not inserted twice.
                    if (!ChatDataAccess.isUserExists(allRouteDetails.get(i).lineCode, allRouteDetails.get(i).lineRank)) {
                        ContentValues values = new ContentValues();
                        values.put("UserCode", allRouteDetails.get(i).lineCode);
                        values.put("UserName", allRouteDetails.get(i).lineName);
                        values.put("UserNameA", allRouteDetails.get(i).lineNote);
                        values.put("UserType", allRouteDetails.get(i).lineRank);
                        UserEntry.add(values);
                    }
                }
                // Called even when the collected list is empty, which happens when every route
                // user already exists.
                ChatDataAccess.insertUserList(UserEntry);

            }

            FileTypeClassifier.getInstance().groupMembers = "";
            userTabIndex = 1;
            selectedTab = 3;
            chatTabIndex = 2;

        } catch (
                final Exception e) {
            AppLogger.logException("loadTabs", e, this.getClass().getSimpleName(), true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_chat_tab_list;
    }

    public final void search(String searchText) {
        try {
            // The tag joins the pager's view id and the current position. The code casts the
            // fragments at positions 0, 1 and 2 to the supervisor, chat and group lists. A missing
            // fragment skips filtering, and a failed cast or filter error is logged rather than
            // thrown.
            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_trans_reports + ":" + tabPager.getCurrentItem());
            if (null != fragment) {
                if (tabPager.getCurrentItem() == 0) {
                    SupervisorListFragment f = (SupervisorListFragment) fragment;
                    f.filterSupervisors(searchText);
                } else if (tabPager.getCurrentItem() == 1) {
                    ChatListFragment f = (ChatListFragment) fragment;
                    f.filterChats(searchText);
                } else if (tabPager.getCurrentItem() == 2) {
                    ChatGroupListFragment f = (ChatGroupListFragment) fragment;
                    f.filterGroups(searchText);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onBtnSearch", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Unlike search, this method has no try, so a failure reaches the caller. The supervisor page
     * is refiltered with an empty string, while the chat and group pages are reloaded by calling
     * their onResume directly.
     */
    public final void clearSearch() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_trans_reports + ":" + tabPager.getCurrentItem());
        if (null != fragment) {
            if (tabPager.getCurrentItem() == 0) {
                SupervisorListFragment f = (SupervisorListFragment) fragment;
                f.filterSupervisors("");
            } else if (tabPager.getCurrentItem() == 1) {
                ChatListFragment f = (ChatListFragment) fragment;
                f.onResume();
            } else if (tabPager.getCurrentItem() == 2) {
                ChatGroupListFragment f = (ChatGroupListFragment) fragment;
                f.onResume();
            }
        }
    }

    public final void setCurrentTab() {
        try {
            AppLogger.trace("setCurrentTab", "Xnapp Chat", 2, "TRACE", false);
            AppLogger.trace("setCurrentTab", "Xnapp Chat", 2, "TRACE", false);
            // Switches to the first page, the supervisor list, and hides the floating button.
            tabPager.setCurrentItem(0);
            floatingButton.setVisibility(View.GONE);
            String tag = "android:switcher:" + R.id.viewpager_trans_reports + ":" + tabPager.getCurrentItem();
            this.getSupportFragmentManager().findFragmentByTag(tag);

        } catch (Exception e) {
            AppLogger.logException("setCurrentTab", e, "Xnapp Chat", true);
        }
    }

    /**
     * Creates the tables, runs syncUsers, then wires up the pager, tabs and search. The steps
     * after the tables share one try, so a failure stops the rest of the setup and is only logged.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(null, getResources().getString(R.string.Chat_Title), 0, 0);

        chatStore = new ChatDataAccess();

        // The app's database already holds the chat tables (the server's schema, brought by the
        // first sync), so the chat listener can store messages before this screen is opened. The
        // statements have no IF NOT EXISTS: where a table exists, its CREATE fails and is logged.
        SyncState.getInstance().getXsdDbAdapter()
                .executeNonQuery("CREATE TABLE ChatHistory ( MessageSentID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, MessageReceivedID INT NOT NULL, ChatFrom NVARCHAR(24) NOT NULL, ChatTo NVARCHAR(24) NOT NULL, ChatType TINYINT NOT NULL, Message NVARCHAR, ChatDateTime DATETIME NOT NULL, CurrentTimeMillis INT NOT NULL, MessageStatus TINYINT NOT NULL, SentFile TINYINT NOT NULL, TransmitIndicator TINYINT NOT NULL);");

        SyncState.getInstance().getXsdDbAdapter()
                .executeNonQuery("CREATE TABLE ChatGroup(  GroupID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  GroupCode NVARCHAR(48) NOT NULL,  GroupName NVARCHAR(100) NOT NULL,  Admin NVARCHAR(24) NOT NULL,  Members ntext NOT NULL,  MembersCode ntext NOT NULL,  CreateDate DATETIME NOT NULL);");


        SyncState.getInstance().getXsdDbAdapter()
                .executeNonQuery("CREATE TABLE MessageStatus(  MessageID INT NOT NULL,  ReceiverCode NVARCHAR(48) NOT NULL,  MessageStatus TINYINT NOT NULL,  StatusTime INT NOT NULL);");

        // Its columns are the keys syncUsers puts into each row it inserts.
        SyncState.getInstance().getXsdDbAdapter()
                .executeNonQuery("CREATE TABLE UserList(UserCode NVARCHAR(48) NOT NULL, UserName NVARCHAR(100) NOT NULL, UserNameA NVARCHAR(100), UserType TINYINT NOT NULL);");


        try {
            // Must run before the adapter is built, because it sets selectedTab, which the adapter
            // receives.
            syncUsers();
            searchEdit = (EditText) this.findViewById(R.id.edt_search);
            clearButton = (ImageButton) findViewById(R.id.btnClrText);
            // Assigned before setCurrentTab and search run, since both read the static pager.
            tabPager = (ViewPager) findViewById(R.id.viewpager_trans_reports);
            SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_layout_trans_reports);

            tabPager.setAdapter(new SummaryPagerAdapter(this.getSupportFragmentManager(), this, this.selectedTab, 1));
            tabLayout.setDividerColors(this.getResources().getColor(android.R.color.black));
            tabLayout.setSelectedIndicatorColors(this.getResources().getColor(R.color.ul_theme_background));
            tabLayout.customTabLayoutId = R.layout.custom_image_tab;
            tabLayout.customTabTextViewId = R.id.customImage;
            tabLayout.setViewPagerImage(tabPager);
            setCurrentTab();

            if (!chatStore.isChatAvailable()) {
                setCurrentTab();
            }

            // Applies an empty filter to the current page; nothing happens when no fragment is yet
            // registered under its tag.
            search("");
            searchEdit.addTextChangedListener(new SearchTextWatcher(this));
            clearButton.setOnClickListener(new ClearSearchClickListener(this));
        } catch (Exception e) {
            AppLogger.logException("initVariable", e, "TransactionReports", true);
        }
    }
}
