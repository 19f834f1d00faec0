/*
 * Shows daily sales reports in a swipeable tab strip and fills report rows with formatted figures.
 * onCreate picks the title, then setupViewPager calls computeTabIndexes to number the visible
 * tabs, builds the pager adapter from the resulting count, attaches the sliding tab layout and
 * finally calls selectCurrentTab. Tab positions live in static fields, so they are shared by every
 * instance; computeTabIndexes writes them and selectCurrentTab reads them. bindReportRows is a
 * static helper that turns each row's colon-separated key list into text taken from a DailyReport,
 * hiding rows that end up empty. A receiver registered at creation is unregistered in onDestroy.
 */
package com.evdenor.xnappsalesng.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.fragments.ReportPagerAdapter;
import app.logging.AppLogger;
import app.model2.ListRowHolder;
import app.sales.DailyReport;
import app.sales.SessionLoader;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.CustomizedFormBuilder;

import com.evdenor.xnappsalesng.adapter.SlidingTabLayout;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public class DailyReportActivity extends BaseNavigationActivity {

    /**
     * Assigned in setupViewPager; selectCurrentTab dereferences it, so that assignment must happen
     * before any tab is selected.
     */
    public ViewPager viewPager;
    /**
     * After computeTabIndexes runs, this holds the number of visible tabs (1 to 3), not a selected
     * position, and setupViewPager hands it to the pager adapter.
     */
    public int currentTabIndex = 0;

    /**
     * Pager position of each tab, or -1 when that tab is hidden. These are static, so the values
     * outlive an activity instance until computeTabIndexes runs again.
     */
    public static int firstTabIndex = 0;
    public static int secondTabIndex = 0;
    public static int thirdTabIndex = 0;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_dailyreport;
    }

    /**
     * Gives consecutive pager positions to the tabs that will show, so hidden tabs leave no gaps.
     * Example: with no reports of type 0 but some of type 1, firstTabIndex=0, secondTabIndex=-1,
     * thirdTabIndex=1 and currentTabIndex ends at 2.
     */
    public final void computeTabIndexes() {
        try {
            AppLogger.trace("loadTabs", "DailyReportActivity", 2, "TRACE", false);

            boolean secondTabAvailable;
            boolean thirdTabAvailable;

            // Reset to -1 first so a tab from an earlier run does not stay marked visible once its
            // reports are gone, and so an exception in hasReports leaves every tab marked hidden.
            firstTabIndex = -1;
            secondTabIndex = -1;
            thirdTabIndex = -1;

            currentTabIndex = 0;

            // hasReports(0) gates the second tab and hasReports(1) the third.
            secondTabAvailable = DailyReport.hasReports(0);
            thirdTabAvailable = DailyReport.hasReports(1);

            // The first tab is always shown; the others only when reports exist for them
            firstTabIndex = currentTabIndex;
            currentTabIndex += 1;

            if (secondTabAvailable) {
                secondTabIndex = currentTabIndex;
                currentTabIndex += 1;
            }
            if (thirdTabAvailable) {
                thirdTabIndex = currentTabIndex;
                currentTabIndex += 1;
            }
        } catch (Exception ex) {
            AppLogger.logException("loadTabs", ex, this.getClass().getSimpleName(), true);
        }
    }

    /**
     * Moves the pager to the lowest tab that computeTabIndexes marked visible. The first tab gets
     * position 0 whenever that method completes, so the pager normally lands there. If every index
     * is -1, the pager is left where it is.
     */
    public final void selectCurrentTab() {
        try {
            AppLogger.trace("setCurrentTab", "DailyReportActivity", 2, "TRACE", false);

            if (firstTabIndex != -1) {
                AppLogger.trace("setCurrentTab", "DailyReportActivity", 2, "TRACE", false);
                viewPager.setCurrentItem(firstTabIndex);
            } else if (secondTabIndex != -1) {
                AppLogger.trace("setCurrentTab", "DailyReportActivity", 2, "TRACE", false);
                viewPager.setCurrentItem(secondTabIndex);
            } else if (thirdTabIndex != -1) {
                AppLogger.trace("setCurrentTab", "DailyReportActivity", 2, "TRACE", false);
                viewPager.setCurrentItem(thirdTabIndex);
            }

        } catch (Exception ex) {
            AppLogger.logException("setCurrentTab", ex, "DailyReportActivity", true);
        }
    }


    /**
     * Order matters here. computeTabIndexes must finish before the adapter is built so that the
     * adapter receives the final tab count. selectCurrentTab runs last because it needs viewPager
     * assigned and its adapter set.
     */
    public final void setupViewPager() {
        try {
            DailyReport report = new DailyReport();

            computeTabIndexes();

            viewPager = (ViewPager) findViewById(R.id.viewpager_reports);


            SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_layout_reports);

            // The third argument is the tab count that computeTabIndexes leaves in
            // currentTabIndex.
            viewPager.setAdapter(new ReportPagerAdapter(getSupportFragmentManager(), this, currentTabIndex));

            slidingTabLayout.setDividerColors(getResources().getColor(android.R.color.black));
            slidingTabLayout.setSelectedIndicatorColors(themedResources.getColor(R.color.ul_theme_background, null));
            slidingTabLayout.customTabLayoutId = R.layout.custom_tab;
            slidingTabLayout.customTabTextViewId = R.id.customText;
            // The divider colour, indicator colour and custom tab ids are all set before this
            // call, so they are in place when the strip is tied to the pager.
            slidingTabLayout.setViewPager(viewPager);

            selectCurrentTab();

        } catch (Exception ex) {
            AppLogger.logException("initVariables", ex, this.getClass().getSimpleName(), true);
        }
    }


    /**
     * For each row, the tooltip holds report keys separated by colons. Each key becomes a string
     * from report, and the pieces are joined with the separator chosen for the row's label. Rows
     * without a tooltip show extraText instead. Example: the tooltip
     * PRODUCTIVE_CALLS:UN_PRODUCTIVE_CALLS yields the two call counts, each run through
     * formBuilder, with the separator between them.
     */
    static public void bindReportRows (ArrayList<ListRowHolder> rows, DailyReport report, CustomizedFormBuilder formBuilder) {
        for (ListRowHolder listRows : rows) {
            // Built up across every key in the tooltip. It starts empty so that the first
            // non-empty value gets no separator in front of it.
            String bindColumns = "";

            if (listRows.tooltip != null && !listRows.tooltip.equals("")) {
                String[] tokens = listRows.tooltip.split(":");
                String columnValue = "";

                for (int i = 0; i < tokens.length; i++) {
                    columnValue = tokens[i];
                    // Keys not listed fall to default and become empty, so they add neither text
                    // nor a separator.
                    switch (columnValue) {
                        case "TOTAL_DISCOUNT_VALUE":
                            columnValue = CommonUtils.formatNumber(report.totalDiscountValue, SessionLoader.amountDecimals);
                            break;
                        case "STRIKE_RATE":
                            columnValue = report.strikeRate;
                            break;
                        case "PJP_COUNT":
                            columnValue = CommonUtils.formatNumber(report.pjpCount, SessionLoader.amountDecimals);
                            break;
                        case "GEO_COMPLIANCE":
                            columnValue = report.geoCompliance;
                            break;
                        case "TOTAL_COLLECTION_AMOUNT":
                            columnValue = CommonUtils.formatNumber(report.collectionAmount, SessionLoader.amountDecimals);
                            break;
                        case "UNPLANNED_VISIT":
                            columnValue = CommonUtils.formatNumber(report.unplannedVisits, SessionLoader.amountDecimals);
                            break;
                        case "OFF_ROUTE_RATE":
                            columnValue = report.offRouteRate;
                            break;
                        case "TOTAL_COLLECTION_AMOUNT_EMPTIES":
                            columnValue = CommonUtils.formatNumber(report.netCollection, SessionLoader.amountDecimals);
                            break;
                        case "TOTAL_SKUS_IN_CASES_WFG":
                            columnValue = CommonUtils.formatNumber(report.skusInCasesWithFreeGoods, SessionLoader.amountDecimals);
                            break;
                        case "PROMOTION_FREEGOOD_SKU_QTY":
                            columnValue = CommonUtils.formatNumber(report.freeGoodsSkuQuantity, SessionLoader.amountDecimals);
                            break;
                        case "TOTAL_SALES_ORDER":
                            columnValue = CommonUtils.formatNumber(report.salesOrderCount, SessionLoader.amountDecimals);
                            break;
                        case "TOTAL_COLLECTION_CHEQUE_CDC":
                            columnValue = CommonUtils.formatNumber(report.chequeAmount, SessionLoader.amountDecimals);
                            break;
                        case "TOTAL_COLLECTION_CHEQUE_PDC":
                            columnValue = CommonUtils.formatNumber(report.pdcAmount, SessionLoader.amountDecimals);
                            break;
                        case "TOTAL_CASH_SALES":
                            columnValue = CommonUtils.formatNumber(report.cashSales, SessionLoader.amountDecimals);
                            break;
                        case "CREDIT_NOTE_ADJUSTMENT":
                            columnValue = CommonUtils.formatNumber(report.creditNoteAdjustment, SessionLoader.amountDecimals);
                            break;
                        case "PRODUCTIVITY":
                        case "ECR":
                            // PRODUCTIVITY and ECR both show the visit percentage, fixed at two
                            // decimals and followed by a percent sign.
                            columnValue = CommonUtils.formatNumber(report.visitPercent, 2) + "%";
                            break;
                        case "TOTAL_DISCOUNT_VOLUME":
                            // Shows the free-goods quantity followed by the free-goods count in
                            // parentheses.
                            columnValue = CommonUtils.formatNumber(report.freeGoodsQuantity, SessionLoader.amountDecimals) + " (" + CommonUtils.formatNumber(report.freeGoodsCount, SessionLoader.amountDecimals) + ")";
                            break;
                        case "OUTLET_VISITED_PER_BEAT":
                        case "CC_PER_PJP":
                            // OUTLET_VISITED_PER_BEAT and CC_PER_PJP both show the same
                            // visitedRatio string, unformatted.
                            columnValue = report.visitedRatio;
                            break;
                        case "PRODUCTIVE_CALLS_EXTRA":
                            columnValue = CommonUtils.formatNumber(report.extraProductiveCalls, 0);
                            break;
                        case "ORDERED_OUTLET_COUNT_BY_N_UOM":
                            columnValue = String.valueOf(report.orderedOutletCount); // Doesn't need any formatting
                            break;
                        case "PLANNED_VISIT":
                            columnValue = CommonUtils.formatNumber(report.plannedVisits, SessionLoader.amountDecimals);
                            break;
                        case "TOTAL_POSM":
                            columnValue = report.posmCount;
                            break;
                        case "TOTAL_SKUS":
                            columnValue = CommonUtils.formatNumber(report.totalSku, SessionLoader.amountDecimals);
                            break;
                        case "SALED_QUANTITY":
                        case "TOTAL_SKUS_IN_CASE":
                            columnValue = CommonUtils.formatNumber(report.skusInCase, SessionLoader.amountDecimals);
                            break;
                        case "CCR":
                            columnValue = report.ccr;
                            break;
                        case "GOD":
                            columnValue = CommonUtils.formatNumber(report.godValue, SessionLoader.amountDecimals);
                            break;
                        case "ROD":
                            columnValue = CommonUtils.formatNumber(report.rodValue, SessionLoader.amountDecimals);
                            break;
                        case "TOTAL_OUTSTANDING_COUNT":
                            // outstandingValueAndCount holds the value at index 0 and the count at
                            // index 1; both are shown with no decimals.
                            columnValue = CommonUtils.formatNumber(report.outstandingValueAndCount[1], 0);
                            break;
                        case "TOTAL_OFF_INOVICE":
                        case "PROMOTION_LOYALTY":
                            columnValue = CommonUtils.formatNumber(report.promotionAmount, SessionLoader.amountDecimals);
                            break;
                        case "TOTAL_OUTSTANDING_VALUE":
                            columnValue = CommonUtils.formatNumber(report.outstandingValueAndCount[0], 0);
                            break;
                        case "TOTAL_TIME_IN_MARKET":
                            columnValue = report.timeInMarket;
                            break;
                        case "PRODUCTIVE_CALLS":
                            columnValue = CommonUtils.formatNumber(report.productiveCalls, 0);
                            break;
                        case "TOTAL_TIME_IN_OUTLET":
                            columnValue = report.timeInOutlet;
                            break;
                        case "VOLUME_EC":
                            columnValue = CommonUtils.formatNumber(report.volumeEc, SessionLoader.amountDecimals);
                            break;
                        case "TOTAL_COLLECTION_CASH":
                            columnValue = CommonUtils.formatNumber(report.cashCollection, SessionLoader.amountDecimals);
                            break;
                        case "UN_PRODUCTIVE_CALLS":
                            columnValue = CommonUtils.formatNumber(report.unproductiveCalls, 0);
                            break;
                        case "EC_PER_PJP":
                            columnValue = report.ecPerPjp;
                            break;
                        case "AVG_IN_OUTLET_TIME":
                            columnValue = report.avgVisitTime;
                            break;
                        case "EXTRA_CALL":
                            columnValue = CommonUtils.formatNumber(report.extraCalls, SessionLoader.amountDecimals);
                            break;
                        case "ROUTE_JUMPS":
                            // This value comes from a preference counter rather than from the
                            // report.
                            columnValue = String.valueOf(AppPreferences.counter);
                            break;
                        case "TOTAL_SALES_AMOUNT":
                        case "VISIT_WITH_SALES":
                            columnValue = CommonUtils.formatNumber(report.salesAmount, SessionLoader.amountDecimals);
                            break;
                        case "TOTAL_CREDIT_SALES":
                            columnValue = CommonUtils.formatNumber(report.creditSales, SessionLoader.amountDecimals);
                            break;
                        case "AVG_SKUS_PER_ORDER":
                            columnValue = CommonUtils.formatNumber(report.skuPerOrder, 2);
                            break;
                        default:
                            columnValue = "";
                            break;
                    }
                    // The report's string fields can be null; mapping them to empty lets the
                    // equals and length checks below run without failing.
                    String value = columnValue != null ? columnValue : "";


                    // Empty values are never formatted. Rows with spanCount 5 keep the raw value,
                    // while every other row goes through formBuilder.formatValue.
                    if (!value.equals("") && (listRows.spanCount != 5)) {
                        value = formBuilder.formatValue(listRows, value);
                    }
                    // A separator goes in only between two non-empty values, so empty keys never
                    // leave doubled or trailing separators.
                    if (!bindColumns.equals("") && !value.equals("")) {
                        bindColumns += CustomizedFormBuilder.getSeparator(listRows.labelText);
                    }

                    // Rows whose key is "1" show 0 instead of leaving a missing value blank.
                    if ((value.length() == 0) && (listRows.key != null && listRows.key.equalsIgnoreCase("1"))) {
                        value = "0";
                    }
                    bindColumns += value;
                }
            } else {
                // With no tooltip, the row's fixed extraText is shown exactly as it is, with no
                // formatting.
                bindColumns = listRows.extraText;
            }

            if (bindColumns.equals("")) {
                // GONE also frees the row's space in the layout, so a row with nothing to show
                // leaves no gap.
                listRows.container.setVisibility(View.GONE);
            } else {
                // Text is set only for rows at position 0, and only in that case is the container
                // cast to TextView.
                if (listRows.position == 0) ((TextView) listRows.container).setText(bindColumns);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "DailyReportActivity", 2, "TRACE", false);

            int titleId;

            // The daily-reports title is used only when neither report type has data; otherwise
            // the general reports title is shown.
            if (!DailyReport.hasReports(0) && !DailyReport.hasReports(1)) {
                titleId = R.string.LblMenu_item_Daily_Reports;
            } else {
                titleId = R.string.LblMenu_item_Reports;
            }
            setActionBar(null, getResources().getString(titleId), 0, 0);

            setupViewPager();

            // Paired with unregisterReceiver(baseReceiver) in onDestroy.
            registerInstanceReceiver( "DailyReportActivity");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "DailyReportActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if baseReceiver is not registered, for example when
            // onCreate failed early; the catch logs the exception instead of letting it crash the
            // activity.
            unregisterReceiver(baseReceiver);
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "DailyReportActivity", true);
        }
    }
}
