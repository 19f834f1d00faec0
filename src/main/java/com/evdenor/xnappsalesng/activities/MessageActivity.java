/*
 * Hosts the message tabs in a ViewPager2 linked to a TabLayout, plus a toolbar filter item that
 * opens CustomerMessageFilterActivity. initVariables reads the customerID extra into
 * selectedCustomerId and its text form customerIdText, which both the customer page and the filter
 * intent use. onCreate sets up the action bar with menu item 1 before initVariables, then
 * registers the instance receiver that onDestroy unregisters.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.evdenor.xnappsalesng.khz.R;

import java.util.Arrays;

import app.logging.AppLogger;
import app.fragments.CustomerMessagesFragment;
import app.fragments.RouteMessagesFragment;

/**
 * Two tabs: the route's messages at position 0 and the customers' messages at position 1. With a
 * customerID extra the second tab opens first.
 */
public class MessageActivity extends BaseNavigationActivity {

    /**
     * Null unless a customerID extra was given; in that case the customer page and the filter
     * screen both get null.
     */
    public String customerIdText;
    /**
     * -1 means no customer was passed.
     */
    public int selectedCustomerId = -1;

    public void initVariables() {
        try {
            ViewPager2 messagePager = findViewById(R.id.msgsPager);
            // The adapter is set before TabLayoutMediator.attach, which requires the pager to have
            // one already.
            messagePager.setAdapter(new MessagePagerAdapter(this)); //Pager view adapter

            selectedCustomerId = getIntent().getIntExtra("customerID", -1);
            TabLayout tabLayout = findViewById(R.id.tab_layout);
            new TabLayoutMediator(tabLayout, messagePager,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                            // The labels must follow createFragment: position 0 is the route's
                            // messages, anything else the customers'.
                            if (position == 0) {
                                tab.setText(R.string.msgs_tab_text);
                            } else {
                                tab.setText(R.string.sent_msgs_tab_text);
                            }
                        }
                    }).attach();
            tabLayout.setSelectedTabIndicatorColor(themedResources.getColor(R.color.ul_theme_background, null));
            floatingButton.setVisibility(View.GONE);

            if (selectedCustomerId != -1) {
                // createFragment reads this field when it builds the customer page, so the page
                // gets the ID set here.
                customerIdText = String.valueOf(selectedCustomerId);
                // select the second tab
                tabLayout.getTabAt(1).select();
            }
        } catch (Exception ex) {
            AppLogger.logException("initVariables", ex, "MessageActivity", true);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public void onToolbarMenuItemSelected(int pMenuItem) {
        switch (pMenuItem) {
            // filter menu item
            case 1:
                AppLogger.trace(
                        "onToolBarMenuItemSelected:"
                                + "MENU_ITEM_FILTER", "MessageActivity", 2, "TRACE", false);
                Intent intent = new Intent(this,
                        CustomerMessageFilterActivity.class);
                intent.putExtra("customerID", customerIdText);
                // Passes the customer ID as text (null when none was given) with request code 1.
                startActivityForResult(intent, 1);
                break;
            default:
                super.onToolbarMenuItemSelected(pMenuItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "MessageActivity", 2, "TRACE", false);
            // The list [1] adds the filter item that onToolbarMenuItemSelected handles.
            setActionBar(Arrays.asList(1),
                    getResources().getString(R.string.title_activity_message), 0, 19);
            initVariables();
            registerInstanceReceiver("MessageActivity");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "MessageActivity", true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try because the receiver is not registered when onCreate fails before
            // registerInstanceReceiver.
            unregisterReceiver(baseReceiver);
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "MessageActivity", true);
        }
    }

    /**
     * An inner class, so createFragment can read customerIdText from the activity.
     */
    public final class MessagePagerAdapter extends FragmentStateAdapter {

        public MessagePagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return new RouteMessagesFragment();
            } else {
                // the customers' messages, first filtered by the customer this screen was opened for
                Fragment fragment = new CustomerMessagesFragment();
                Bundle args = new Bundle();
                // Passed as a string, and null when the screen was opened without a customer.
                args.putString("customerID", customerIdText);
                fragment.setArguments(args);
                return fragment;
            }
        }

        @Override
        public int getItemCount() {
            // Must match the positions that createFragment and onConfigureTab handle: 0 for route
            // messages and 1 for customer messages.
            return 2; //Two tabs
        }
    }
}
