/*
 * Renders one of five sales dashboard blocks, chosen in onCreateView from the parceled
 * LabelCount's count when present, else the blockId argument: 0 is a four-page leaderboard with a
 * period spinner and team lead header, 1 a week-over-week comparison list, 2 a category graph, 3
 * and 4 two-tab top SKU and top outlet pagers. Each block inflates its layout, a load step turns
 * JSON text from DbCommon.getDashboardData into model lists, and a setup step binds views and
 * adapters. leaderBoardPager and the tab indices are static, so every instance shares them. Each
 * step logs and swallows its own failures.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evdenor.xnappsalesng.adapter.SlidingTabLayout;
import com.evdenor.xnappsalesng.common.WrapContentViewPager;

import app.logging.AppLogger;
import app.db2.DbCommon;
import app.model2.LabelCount;
import app.model2.PieSlice;
import app.model2.VcDashboardItem;
import app.model2.LeaderboardEntry;
import app.sales.SessionLoader;
import app.ui2.CategoryWiseFragmentAdapter;
import app.ui2.TopSkuPagerAdapter;
import app.ui2.VcDashboardAdapter;
import app.ui2.VolumeTabPagerAdapter;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmbeddedDashboardFragment extends Fragment {
    /**
     * Block id from the arguments; stays 0 when no arguments were given, which selects the
     * leaderboard layout.
     */
    public int blockId;
    /**
     * Optional parceled input; when non-null its count replaces blockId as the block selector.
     */
    public LabelCount qsData;
    /**
     * Category rows for the graph block, rebuilt on each loadPieChartData call; x holds the
     * month-to-date volume and y the year-to-date volume.
     */
    public ArrayList<PieSlice> pieItems;
    /**
     * Raw JSON text of the comparison block; setupVcDashboard checks its emptiness, not vcItems,
     * to choose between the list and the no-chart message.
     */
    public String vcJson;
    /**
     * Comparison rows; created only when vcJson has text, so it can stay null when the query
     * returns nothing.
     */
    public ArrayList<VcDashboardItem> vcItems;
    /**
     * Static, so every instance sees the pager from the latest leaderboard setup; onDestroyView
     * clears it only while it still points into this fragment's own view.
     */
    public static WrapContentViewPager leaderBoardPager;
    public SlidingTabLayout leaderTabLayout;
    /**
     * Selected leaderboard page, shared by all instances; reset to 0 in setupLeaderBoard and
     * updated on each page change. The spinner listener uses it to choose the cast for the page
     * fragment.
     */
    public static int currentTabIndex;
    /**
     * Page count handed to VolumeTabPagerAdapter; setupLeaderBoard sets it to 4.
     */
    public int tabCount;
    /**
     * Leaderboard page positions 1, 2 and 3, assigned in setupLeaderBoard; loadHeaderData and the
     * spinner listener compare against them, so they must follow the adapter's page order.
     */
    public static int secondTabIndex, thirdTabIndex, fourthTabIndex;

    public static int skuTab;
    public WrapContentViewPager skuPager;
    public SlidingTabLayout skuTabLayout;

    public static int outletTab;
    public WrapContentViewPager outletPager;
    public SlidingTabLayout outletTabLayout;

    public static int categoryGraphTab;
    public WrapContentViewPager categoryPager;
    public SlidingTabLayout categoryTabLayout;

    public RecyclerView vcRecyclerView;
    /**
     * Tab counts handed to the pager adapters; each setup method sets its own count to 2 before
     * building the adapter.
     */
    public int categoryTabCount = 0;
    public int skuTabCount = 0;
    public int outletTabCount = 0;
    public View rootView;

    public TextView teamLeadNameView, noChartText;
    public LinearLayout teamLeadRow, llTeamLeadRow;
    /**
     * Reused header list: loadHeaderData clears and refills it on every call, keeping the team
     * lead name in each entry's phone field.
     */
    public final ArrayList<LeaderboardEntry> headerItems = new ArrayList<>();
    public Spinner subListSpinner;

    /**
     * Only blockId goes into the arguments, so qsData reaches onCreate only through arguments
     * built elsewhere under the key "qsData".
     */
    public static EmbeddedDashboardFragment newInstance(int blockType) {
        EmbeddedDashboardFragment fragment = new EmbeddedDashboardFragment();
        try {
            Bundle args = new Bundle();
            args.putInt("blockId", blockType);
            fragment.setArguments(args);
        } catch (Exception exp) {
            AppLogger.logException("Instance", exp, "EmbeddedDashboardFragment", true);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Without arguments both fields keep their defaults: blockId 0 and a null qsData.
            Bundle data = getArguments();
            if (data != null) {
                this.qsData = data.getParcelable("qsData");
                this.blockId = getArguments().getInt("blockId");
            }
        } catch (Exception exp) {
            AppLogger.logException("onCreate", exp, "EmbeddedDashboardFragment", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Example: a qsData with count 3 inflates the top SKU block even when blockId is 1;
            // with qsData null and blockId 2 the category graph is shown.
            int currentBlockId = qsData != null ? qsData.count : this.blockId;
            // An id outside 0 to 4 matches no case, so rootView is not reassigned and the method
            // returns whatever it already held, which is null on first creation.
            switch (currentBlockId) {
                case 0:
                    rootView = inflater.inflate(com.evdenor.xnappsalesng.khz.R.layout.fragment_leader_board_dashboard, container, false);
                    // Order matters. setupLeaderBoard assigns the pager, spinner and header views
                    // that loadHeaderData reads, and it resets currentTabIndex to 0, so the first
                    // header loaded is for page 0. loadHeaderData runs before setupSpinner, so the
                    // spinner has no adapter yet at that point.
                    try {
                        setupLeaderBoard();
                        loadHeaderData(currentTabIndex);
                        setupSpinner();
                    } catch (Exception ex1) {
                        AppLogger.logException("loadLeaderBoard", ex1, "EmbeddedDashboardFragment", true);
                    }
                    break;
                case 1:
                    rootView = inflater.inflate(com.evdenor.xnappsalesng.khz.R.layout.fragment_vc_dashboard, container, false);

                    try {
                        // loadVcData must run first because setupVcDashboard reads vcJson and
                        // vcItems.
                        loadVcData();
                        setupVcDashboard();
                    } catch (Exception ex2) {
                        AppLogger.logException("loadVcDashboard", ex2, "EmbeddedDashboardFragment", true);
                    }
                    break;
                case 2:
                    rootView = inflater.inflate(com.evdenor.xnappsalesng.khz.R.layout.fragment_category_wise_graph_dashboard, container, false);

                    try {
                        // pieItems has to be filled before setupCategoryGraph hands it to the
                        // pager adapter.
                        loadPieChartData();
                        setupCategoryGraph();
                    } catch (Exception ex) {
                        AppLogger.logException("loadCategoryWiseGraph", ex, "EmbeddedDashboardFragment", true);
                    }
                    break;
                case 3:
                    rootView = inflater.inflate(com.evdenor.xnappsalesng.khz.R.layout.fragment_top20_sku_dashboard, container, false);

                    // There is no inner try here; setupTop20Sku and setupTop10Outlet catch their
                    // own exceptions.
                    setupTop20Sku();
                    break;
                case 4:
                    rootView = inflater.inflate(com.evdenor.xnappsalesng.khz.R.layout.fragment_top10_outlet_dashboard, container, false);

                    setupTop10Outlet();
                    break;
            }
        } catch (Exception exp) {
            AppLogger.logException("onCreateView", exp, "EmbeddedDashboardFragment", true);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Another instance may have replaced the static pager since this view was built; comparing
        // by identity with this view's own pager leaves a newer one in place. For a
        // non-leaderboard layout findViewById yields null, so the field is left untouched.
        if (rootView != null && leaderBoardPager != null && leaderBoardPager == rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.view_pager_qsDashboard)) {
            leaderBoardPager = null;
        }
    }


    /**
     * Rebuilds pieItems from the category JSON array, parsing each element's two volume strings as
     * floats. For example,
     * {"volume_cs_month_till_date":"12.5","volume_cs_year_till_date":"140","product_category":"A"}
     * gives x 12.5, y 140 and name A. Null or empty text leaves an empty list. A bad number or a
     * missing key stops the loop, keeps the rows parsed so far and logs the exception.
     */
    public void loadPieChartData() {
        try {
            pieItems = new ArrayList<>();
            PieSlice tempPoint;

            String tempString = DbCommon.getDashboardData(2, -1);
            if (tempString != null && !tempString.isEmpty()) {
                JSONArray dataArray = new JSONArray(tempString);

                int iCnt = dataArray.length();
                for (int j = 0; j < iCnt; j++) {
                    JSONObject obj = dataArray.getJSONObject(j);
                    tempPoint = new PieSlice();
                    tempPoint.x = Float.parseFloat(obj.getString("volume_cs_month_till_date"));
                    tempPoint.y = Float.parseFloat(obj.getString("volume_cs_year_till_date"));
                    tempPoint.name = obj.getString("product_category");
                    pieItems.add(tempPoint);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getPieChartData", ex, "EmbeddedDashboardFragment", true);
        }
    }


    /**
     * Turns the comparison JSON into vcItems, adding up to five rows per array element in a fixed
     * order: Productive Visit, VoPPC, LPPC, Planned Visit, TMPPC. Each metric is included when its
     * current-week key name appears anywhere in the raw text, so every element is then read for
     * that key, and an element lacking it throws, is logged, and ends the loop.
     */
    public void loadVcData() {
        try {
            vcJson = DbCommon.getDashboardData(1, -1);
            // With null or empty text vcItems is not created, and setupVcDashboard shows the
            // no-chart message instead.
            if (vcJson != null && !vcJson.isEmpty()) {
                JSONArray vcArray = new JSONArray(vcJson);

                vcItems = new ArrayList<>();

                for (int i = 0; i < vcArray.length(); i++) {
                    JSONObject obj = vcArray.getJSONObject(i);

                    if (vcJson.contains("week_till_date_customer_count")) {
                        VcDashboardItem item = new VcDashboardItem();
                        item.label = "Productive Visit";
                        item.code = "";
                        // offsetX holds last week's value and offsetY this week's. Both are
                        // rounded through formatNumber with SessionLoader.amountDecimals and read
                        // back by stringToFloat. Commas are stripped first, so a formatted result
                        // such as "1,234.57" reads as 1234.57.
                        float lastWeekCount = Float.parseFloat(obj.getString("last_week_till_date_customer_count"));
                        String custCount = CommonUtils.formatNumber(lastWeekCount, SessionLoader.amountDecimals);

                        custCount = custCount.contains(",") ? custCount.replace(",", "") : custCount;
                        item.offsetX = CommonUtils.stringToFloat(custCount);
                        String currentCount = CommonUtils.formatNumber(Float.parseFloat(obj.getString("week_till_date_customer_count")), SessionLoader.amountDecimals);
                        currentCount = currentCount.contains(",") ? currentCount.replace(",", "") : currentCount;
                        item.offsetY = CommonUtils.stringToFloat(currentCount);
                        // scale is this week as a percentage of last week; last 40 and current 50
                        // give 125. A zero last week would give an infinite or NaN ratio, so a
                        // fixed 1000 is used instead. The same rule repeats for each metric below.
                        if (item.offsetX == 0) {
                            item.scale = 1000;
                        } else {
                            item.scale = (item.offsetY / item.offsetX) * 100;
                        }
                        vcItems.add(item);
                    }

                    if (vcJson.contains("week_till_date_avg_total_qty")) {
                        VcDashboardItem item2 = new VcDashboardItem();
                        item2.label = "VoPPC";
                        item2.code = "Volume per Productive Call";
                        float lastWeekAvg = Float.parseFloat(obj.getString("last_week_till_date_avg_total_qty"));
                        String avg1 = CommonUtils.formatNumber(lastWeekAvg, SessionLoader.amountDecimals);
                        avg1 = avg1.contains(",") ? avg1.replace(",", "") : avg1;
                        item2.offsetX = CommonUtils.stringToFloat(avg1);
                        String currentCount = CommonUtils.formatNumber(Float.parseFloat(obj.getString("week_till_date_avg_total_qty")), SessionLoader.amountDecimals);
                        currentCount = currentCount.contains(",") ? currentCount.replace(",", "") : currentCount;
                        item2.offsetY = CommonUtils.stringToFloat(currentCount);
                        if (item2.offsetX == 0) {
                            item2.scale = 1000;
                        } else {
                            item2.scale = (item2.offsetY / item2.offsetX) * 100;
                        }
                        vcItems.add(item2);
                    }

                    if (vcJson.contains("week_till_date_avg_visit_sales")) {
                        VcDashboardItem item3 = new VcDashboardItem();
                        item3.label = "LPPC";
                        item3.code = "Lines sold per Productive Call";
                        float lastWeekAvg = Float.parseFloat(obj.getString("last_week_till_date_avg_visit_sales"));
                        String avg2 = CommonUtils.formatNumber(lastWeekAvg, SessionLoader.amountDecimals);
                        avg2 = avg2.contains(",") ? avg2.replace(",", "") : avg2;
                        item3.offsetX = CommonUtils.stringToFloat(avg2);
                        String currentCount = CommonUtils.formatNumber(Float.parseFloat(obj.getString("week_till_date_avg_visit_sales")), SessionLoader.amountDecimals);
                        currentCount = currentCount.contains(",") ? currentCount.replace(",", "") : currentCount;
                        item3.offsetY = CommonUtils.stringToFloat(currentCount);
                        if (item3.offsetX == 0) {
                            item3.scale = 1000;
                        } else {
                            item3.scale = (item3.offsetY / item3.offsetX) * 100;
                        }
                        vcItems.add(item3);
                    }

                    if (vcJson.contains("week_till_date_avg_planned_customer_count")) {
                        VcDashboardItem item4 = new VcDashboardItem();
                        item4.label = "Planned Visit";
                        item4.code = "";
                        float lastWeekAvg = Float.parseFloat(obj.getString("last_week_till_date_avg_planned_customer_count"));
                        String avg3 = CommonUtils.formatNumber(lastWeekAvg, SessionLoader.amountDecimals);
                        avg3 = avg3.contains(",") ? avg3.replace(",", "") : avg3;
                        item4.offsetX = CommonUtils.stringToFloat(avg3);
                        String currentCount = CommonUtils.formatNumber(Float.parseFloat(obj.getString("week_till_date_avg_planned_customer_count")), SessionLoader.amountDecimals);
                        currentCount = currentCount.contains(",") ? currentCount.replace(",", "") : currentCount;
                        item4.offsetY = CommonUtils.stringToFloat(currentCount);
                        if (item4.offsetX == 0) {
                            item4.scale = 1000;
                        } else {
                            item4.scale = (item4.offsetY / item4.offsetX) * 100;
                        }
                        vcItems.add(item4);
                    }

                    if (vcJson.contains("week_till_date_avg_total_visit_time")) {
                        VcDashboardItem item5 = new VcDashboardItem();
                        item5.label = "TMPPC";
                        item5.code = "Time spent per Productive Call";
                        float lastWeekAvg = Float.parseFloat(obj.getString("last_week_till_date_avg_total_visit_time"));
                        String avg4 = CommonUtils.formatNumber(lastWeekAvg, SessionLoader.amountDecimals);
                        avg4 = avg4.contains(",") ? avg4.replace(",", "") : avg4;
                        item5.offsetX = CommonUtils.stringToFloat(avg4);
                        String currentCount = CommonUtils.formatNumber(Float.parseFloat(obj.getString("week_till_date_avg_total_visit_time")), SessionLoader.amountDecimals);
                        currentCount = currentCount.contains(",") ? currentCount.replace(",", "") : currentCount;
                        item5.offsetY = CommonUtils.stringToFloat(currentCount);
                        if (item5.offsetX == 0) {
                            item5.scale = 1000;
                        } else {
                            item5.scale = (item5.offsetY / item5.offsetX) * 100;
                        }
                        vcItems.add(item5);
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getVCDashBoardData", ex, "EmbeddedDashboardFragment", true);
        }
    }

    /**
     * Two tabs over the same pieItems list, opening on page 0; pieItems is non-null by now because
     * loadPieChartData assigns a new list before parsing.
     */
    public void setupCategoryGraph() {
        try {
            categoryTabCount = 2;
            categoryGraphTab = 1;
            categoryPager = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.pager_category_graph);
            categoryTabLayout = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.sliding_tab_graph);

            categoryTabLayout.customTabLayoutId = com.evdenor.xnappsalesng.khz.R.layout.custom_tab;
            categoryTabLayout.customTabTextViewId = com.evdenor.xnappsalesng.khz.R.id.customText;
            categoryTabLayout.setSelectedIndicatorColors(getResources().getColor(com.evdenor.xnappsalesng.khz.R.color.ul_theme_background));
            CategoryWiseFragmentAdapter skuFragmentAdapter = new CategoryWiseFragmentAdapter(getChildFragmentManager(), getContext(), categoryTabCount, pieItems);
            categoryPager.setAdapter(skuFragmentAdapter);
            categoryTabLayout.setViewPager(categoryPager);
            categoryPager.setCurrentItem(0);
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "EmbeddedDashboardFragment", true);
        }
    }

    /**
     * Fixes the leaderboard page order, then binds a four-page VolumeTabPagerAdapter to the static
     * pager and its tab strip, opening on page 0. It also looks up the spinner and team lead views
     * that loadHeaderData and setupSpinner rely on. A failure in the second block leaves later
     * lookups unassigned, and calls that use them throw and log.
     */
    public void setupLeaderBoard() {
        try {
            secondTabIndex = 1;
            thirdTabIndex = 2;
            tabCount = 4;
            fourthTabIndex = 3;
        } catch (Exception ex) {
            AppLogger.logException("loadTabs", ex, "EmbeddedDashboardFragment", true);
        }

        try {
            leaderBoardPager = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.view_pager_qsDashboard);
            leaderTabLayout = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.sliding_tabs_leaderboard);
            leaderTabLayout.customTabLayoutId =
                    com.evdenor.xnappsalesng.khz.R.layout.tab_layout_background;
            leaderTabLayout.customTabTextViewId = com.evdenor.xnappsalesng.khz.R.id.customText;
            leaderTabLayout.setBackgroundTabColor(true);
            leaderTabLayout.setDividerColors(getResources().getColor(com.evdenor.xnappsalesng.khz.R.color.transparent));
            leaderTabLayout.setSelectedIndicatorColors(getResources().getColor(com.evdenor.xnappsalesng.khz.R.color.transparent));
            VolumeTabPagerAdapter volumeTabPagerAdapter = new VolumeTabPagerAdapter(getChildFragmentManager(), getContext(), tabCount);
            leaderBoardPager.setAdapter(volumeTabPagerAdapter);
            leaderTabLayout.setViewPager(leaderBoardPager);
            leaderBoardPager.setCurrentItem(0);
            currentTabIndex = 0;
            // Only page selection is acted on: each selection stores the position, reloads the
            // header for that page and reapplies the tab background.
            leaderBoardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Stored statically so the spinner listener dispatches to this page's fragment
                    // type.
                    currentTabIndex = position;
                    loadHeaderData(currentTabIndex);
                    leaderTabLayout.setBackgroundTabColor(true);
                }
            });
            subListSpinner = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.spinnerSubList);
            teamLeadNameView = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.teamLeadName);
            teamLeadRow = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.teamLeadRow);
            llTeamLeadRow = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.llTeamLeadRow);
        } catch (Exception exp) {
            AppLogger.logException("initVariables", exp, "EmbeddedDashboardFragment", true);
        }
    }

    public void setupVcDashboard() {
        try {
            vcRecyclerView = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.rvVcDashBoard);
            noChartText = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.tvNoChart);

            if (vcJson != null && !vcJson.isEmpty()) {
                noChartText.setVisibility(View.GONE);
                vcRecyclerView.setVisibility(View.VISIBLE);
                vcRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                VcDashboardAdapter vcDashboardAdapter = new VcDashboardAdapter(getContext(), vcItems);
                vcRecyclerView.setAdapter(vcDashboardAdapter);
            } else {
                noChartText.setVisibility(View.VISIBLE);
                vcRecyclerView.setVisibility(View.GONE);
            }

        } catch (Exception exp) {
            AppLogger.logException("initVCDashBoard", exp, "EmbeddedDashboardFragment", true);
        }
    }

    /**
     * Refreshes the team lead header for a leaderboard page and passes the spinner's current
     * position to that page's fragment. Page 0 reads getDashboardData(5, 1) and pages 1 to 3 read
     * (5, 2) to (5, 4); any other value leaves the JSON empty. The fragment found is the one at
     * the pager's current item. The casts assume pages 0 to 3 hold VolumeFragment, ValueFragment,
     * OutletsBuyingFragment and ProductiveCallsFragment; a mismatch throws ClassCastException,
     * which is logged and skips the header update.
     */
    public void loadHeaderData(int tab) {
        try {
            String headerJson = "";
            // The page fragment of the leader board pager is found by its pager tag
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + leaderBoardPager.getId() + ":" + leaderBoardPager.getCurrentItem());
            // Each branch also requires tab to equal the matching static index; those indices are
            // 0 until setupLeaderBoard sets them to 1, 2 and 3, so tabs 1 to 3 only load after it
            // has run.
            if (tab != 0) {
                if (tab == 1) {
                    if (tab == secondTabIndex) {
                        headerJson = DbCommon.getDashboardData(5, 2);
                        if (fragment != null) {
                            ((ValueFragment) fragment).setSpinnerData(subListSpinner.getSelectedItemPosition());
                        }
                    }
                } else if (tab == 2) {
                    if (tab == thirdTabIndex) {
                        headerJson = DbCommon.getDashboardData(5, 3);
                        if (fragment != null) {
                            ((OutletsBuyingFragment) fragment).applySortMode(subListSpinner.getSelectedItemPosition());
                        }
                    }
                } else if (tab == 3) {
                    if (tab == fourthTabIndex) {
                        headerJson = DbCommon.getDashboardData(5, 4);
                        if (fragment != null) {
                            ((ProductiveCallsFragment) fragment).setSpinnerData(subListSpinner.getSelectedItemPosition());
                        }
                    }
                }
            } else {
                if (tab == 0) {
                    headerJson = DbCommon.getDashboardData(5, 1);
                    if (fragment != null) {
                        ((VolumeFragment) fragment).setSpinnerData(subListSpinner.getSelectedItemPosition());
                    }
                }
            }
            // Each element's asm_name is copied into the entry's phone field; a missing key
            // throws, so the header text is not refreshed on that call.
            headerItems.clear();
            if (headerJson != null && !headerJson.isEmpty()) {
                JSONArray headerArray = new JSONArray(headerJson);
                for (int i = 0; i < headerArray.length(); i++) {
                    JSONObject obj = headerArray.getJSONObject(i);
                    LeaderboardEntry item = new LeaderboardEntry();
                    item.phone = obj.getString("asm_name");
                    headerItems.add(item);
                }
            }

            // Shows the first name that is non-empty and not the text "null" (the form a JSON null
            // takes through getString), and hides both rows for each earlier entry that fails.
            // Example: names "", "null", "North" end with both rows visible and North shown. If no
            // name qualifies, both rows end hidden; an empty list leaves their visibility
            // unchanged, with blank text.
            teamLeadNameView.setText("");
            for (int i = 0; i < headerItems.size(); i++) {
                if (headerItems.get(i).phone != null && !headerItems.get(i).phone.isEmpty() && !Objects.equals(headerItems.get(i).phone, "null")) {
                    teamLeadNameView.setText(headerItems.get(i).phone);
                    teamLeadRow.setVisibility(View.VISIBLE);
                    llTeamLeadRow.setVisibility(View.VISIBLE);
                    break;
                }
                teamLeadRow.setVisibility(View.GONE);
                llTeamLeadRow.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppLogger.logException("loadHeaderData", ex, "EmbeddedDashboardFragment", true);
        }
    }

    /**
     * Two-tab top SKU pager; the adapter's last argument is true here and false in
     * setupTop10Outlet, which is the only difference in how the two adapters are built.
     */
    public void setupTop20Sku() {
        try {
            skuTabCount = 2;
            skuTab = 1;
            skuPager = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.vpTopSkuByMtdYtd);
            skuTabLayout = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.stTopSkuByMtdYtd);

            skuTabLayout.customTabLayoutId = com.evdenor.xnappsalesng.khz.R.layout.custom_tab;
            skuTabLayout.customTabTextViewId = com.evdenor.xnappsalesng.khz.R.id.customText;
            skuTabLayout.setSelectedIndicatorColors(getResources().getColor(com.evdenor.xnappsalesng.khz.R.color.ul_theme_background));
            TopSkuPagerAdapter skuFragmentAdapter = new TopSkuPagerAdapter(getChildFragmentManager(), getContext(), skuTabCount, true);
            skuPager.setAdapter(skuFragmentAdapter);
            skuTabLayout.setViewPager(skuPager);
            skuPager.setCurrentItem(0);
        } catch (Exception ex) {
            AppLogger.logException("loadTop20SkuDashboard", ex, "EmbeddedDashboardFragment", true);
        }
    }

    /**
     * Same wiring as setupTop20Sku, using the outlet views and false as the adapter's last
     * argument.
     */
    public void setupTop10Outlet() {
        try {
            outletTabCount = 2;
            outletTab = 1;
            outletPager = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.vpTopOutletByMtdYtd);
            outletTabLayout = rootView.findViewById(com.evdenor.xnappsalesng.khz.R.id.stTopOutletByMtdYtd);


            outletTabLayout.customTabLayoutId = com.evdenor.xnappsalesng.khz.R.layout.custom_tab;
            outletTabLayout.customTabTextViewId = com.evdenor.xnappsalesng.khz.R.id.customText;
            outletTabLayout.setSelectedIndicatorColors(getResources().getColor(com.evdenor.xnappsalesng.khz.R.color.ul_theme_background));
            TopSkuPagerAdapter skuFragmentAdapter = new TopSkuPagerAdapter(getChildFragmentManager(), getContext(), outletTabCount, false);
            outletPager.setAdapter(skuFragmentAdapter);
            outletTabLayout.setViewPager(outletPager);
            outletPager.setCurrentItem(0);
        } catch (Exception ex) {
            AppLogger.logException("loadTop10OutletDashboard", ex, "EmbeddedDashboardFragment", true);
        }
    }

    /**
     * Fills the period spinner with four labels from string resources, the first with a tab and
     * space appended. The selected position, 0 to 3, is passed straight to the current page
     * fragment.
     */
    public void setupSpinner() {
        try {
            ArrayAdapter<String> spinArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
            spinArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinArrayAdapter.add(getActivity().getString(com.evdenor.xnappsalesng.khz.R.string.LblText_LastMont) + "\t ");
            spinArrayAdapter.add(getActivity().getString(com.evdenor.xnappsalesng.khz.R.string.title_activity_top_outlet_MTD));
            spinArrayAdapter.add(getActivity().getString(com.evdenor.xnappsalesng.khz.R.string.AdvList_Week));
            spinArrayAdapter.add(getActivity().getString(com.evdenor.xnappsalesng.khz.R.string.LblText_Day));

            subListSpinner.setAdapter(spinArrayAdapter);
            // Dispatches on the static currentTabIndex, using the same page-to-type casts as
            // loadHeaderData. Android also calls this for the spinner's initial selection, so the
            // current page receives position 0 soon after setup. If the page fragment is not
            // attached yet, the lookup returns null and nothing happens.
            subListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + leaderBoardPager.getId() + ":" + leaderBoardPager.getCurrentItem());
                        if (fragment != null) {
                            if (currentTabIndex == 0) {
                                ((VolumeFragment) fragment).setSpinnerData(pos);
                            } else if (currentTabIndex == secondTabIndex) {
                                ((ValueFragment) fragment).setSpinnerData(pos);
                            } else if (currentTabIndex == thirdTabIndex) {
                                ((OutletsBuyingFragment) fragment).applySortMode(pos);
                            } else if (currentTabIndex == fourthTabIndex) {
                                ((ProductiveCallsFragment) fragment).setSpinnerData(pos);
                            }
                        }
                    } catch (Exception ex) {
                        AppLogger.logException("setSpinnerData onItemSelected", ex, "EmbeddedDashboardFragment", true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception exp) {
            AppLogger.logException("setSpinnerData", exp, "EmbeddedDashboardFragment", true);
        }
    }
}
