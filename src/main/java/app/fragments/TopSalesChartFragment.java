/*
 * Shows a horizontal bar chart that compares volume for the current period with the same period
 * one year earlier. The chart covers either top SKUs or top outlets. onCreate reads the page and
 * source flags from the arguments and decides between year-to-date and month-to-date. onCreateView
 * inflates the layout and calls initVariables. That method binds the views, loads JSON from
 * DbCommon, keeps a capped slice sorted by volume and builds short labels, then calls drawBarChart
 * to render two grouped bar sets. salesItems and labels are paired by index, so entry i of one
 * belongs to entry i of the other.
 */
package app.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.logging.AppLogger;
import app.db2.DbCommon;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import androidx.fragment.app.Fragment;

/**
 * Lifecycle order matters: onCreate must set isFromSku and isYear before onCreateView builds and
 * draws the chart.
 */
public class TopSalesChartFragment extends Fragment {
    //region VARIABLES
    public int currentPage;
    /**
     * True selects SKU data and item-code labels; false selects outlet data and customer-name
     * labels.
     */
    public boolean isFromSku;
    public View rootView;
    public ArrayList<JSONObject> salesItems;
    public ArrayList<String> labels;
    public HorizontalBarChart barChart;
    /**
     * True selects year-to-date JSON keys and titles; false selects month-to-date. It stays false
     * when no arguments are given.
     */
    public boolean isYear = false;
    public TextView tvTitle, tvType, tvHeading, tvPreviousVolume, tvNoChart;
    public LinearLayout llChart;
    //endregion

    //region CREATE METHODS
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentPage = getArguments().getInt("CURRENT_PAGE");
            isFromSku = getArguments().getBoolean("IS_FROM_SKU");
            // The page is matched against skuTab for SKU charts and against outletTab for outlet
            // charts. Only that match gives the year view.
            isYear = isFromSku ? currentPage == EmbeddedDashboardFragment.skuTab : currentPage == EmbeddedDashboardFragment.outletTab;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_custom_horizontal_bar_chart, container, false);
        initVariables();
        return rootView;
    }
    //endregion

    //region Method for initial bind
    private void initVariables() {
        try {
            llChart = (LinearLayout) rootView.findViewById(R.id.llChart);
            // Chart height is the display height minus 255 dp in pixels. For example, 1920 px at
            // density 3 gives 1920 - 765 = 1155 px.
            int yValue = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() - 255 * getResources().getDisplayMetrics().density);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, yValue);
            param.addRule(RelativeLayout.BELOW, R.id.llTop);
            llChart.setLayoutParams(param);
            barChart = (HorizontalBarChart) rootView.findViewById(R.id.chart);
            tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
            tvType = (TextView) rootView.findViewById(R.id.tvType);
            tvNoChart = (TextView) rootView.findViewById(R.id.tvNoChart);
            tvHeading = (TextView) rootView.findViewById(R.id.tvVolCs);
            tvPreviousVolume = (TextView) rootView.findViewById(R.id.tvPreVolCs);
        } catch (Exception ex) {
            // A lookup failure is only logged. The code below then runs with null views, and the
            // resulting exception is caught by the second try.
            AppLogger.logException("initVariables", ex, "CategoryWiseGraphActivity", true);
        }
        // The lists are recreated each time the view is built, so a rebuilt view does not append
        // to old entries.
        salesItems = new ArrayList<>();
        labels = new ArrayList<>();

        try {
            if (isFromSku) {
                tvTitle.setText(getResources().getString(isYear ? R.string.Lbl_top_sku_by_YTD : R.string.Lbl_top_sku_by_MTD));
            } else {
                tvTitle.setText(getResources().getString(isYear ? R.string.Lbl_top_outlet__by_YTD : R.string.Lbl_top_outlet__by_MTD));
            }
            tvType.setText(getResources().getString(isYear ? R.string.Lbl_this_year : R.string.Lbl_this_month));

            String data;
            if (isFromSku) {
                // SKU and outlet data come from the same DbCommon call with a different first
                // argument. A null or empty result shows the no-chart message.
                data = DbCommon.getDashboardData(3, -1);
            } else {
                data = DbCommon.getDashboardData(4, -1);
            }
            if (data != null && !data.isEmpty()) {
                tvNoChart.setVisibility(View.GONE);
                barChart.setVisibility(View.VISIBLE);
                JSONArray array = new JSONArray(data);
                // Only the first 20 SKU rows or 10 outlet rows of the array are kept. For example,
                // 35 SKU rows give 20 and 6 outlet rows give 6.
                int loopCount = Math.min(array.length(), isFromSku ? 20 : 10);
                ArrayList<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < loopCount; i++) {
                    JSONObject item = array.getJSONObject(i);
                    list.add(item);
                }

                // Sorts the kept rows by ascending volume from the key that matches the period. A
                // row missing that key compares as equal.
                Collections.sort(list, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject o1, JSONObject o2) {
                        try {
                            if (isYear) {
                                float ytdVol1 = (float) o1.getDouble("volume_cs_year_till_date");
                                float ytdVol2 = (float) o2.getDouble("volume_cs_year_till_date");
                                return Float.compare(ytdVol1, ytdVol2);
                            }
                            float mtdVol1 = (float) o1.getDouble("volume_cs_month_till_date");
                            float mtdVol2 = (float) o2.getDouble("volume_cs_month_till_date");
                            return Float.compare(mtdVol1, mtdVol2);
                        } catch (Exception ex) {
                            return 0;
                        }
                    }
                });

                // Copies the sorted rows in order, so label i names bar group i for the
                // IndexAxisValueFormatter.
                for (int i = 0; i < loopCount; i++) {
                    JSONObject item = list.get(i);
                    salesItems.add(item);
                    if (isFromSku) {
                        // Labels are cut to 15 characters. For example, an 18-character code keeps
                        // its first 15 characters.
                        labels.add(item.getString("item_code").length() <= 15 ? item.getString("item_code") : item.getString("item_code").substring(0, 15));
                    } else {
                        labels.add(item.getString("customer_name").length() <= 15 ? item.getString("customer_name") : item.getString("customer_name").substring(0, 15));
                    }
                }
                drawBarChart();
            } else {
                // Without data, the message replaces the chart, and drawBarChart is never called.
                tvNoChart.setVisibility(View.VISIBLE);
                barChart.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // A missing JSON key lands here, leaving the lists partly filled and the chart not
            // drawn.
            AppLogger.logException("getDashboardData", ex, "CategoryWiseGraphActivity", true);
        }
    }
    //endregion

    //region Method for draw the bar chart
    public void drawBarChart() {
        try {
            ArrayList<BarEntry> values1 = new ArrayList<>();
            ArrayList<BarEntry> values2 = new ArrayList<>();

            // Clearing first stops a redraw from stacking old data under the new sets.
            barChart.clear();
            barChart.getDescription().setEnabled(false);

            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(false);
            barChart.setPinchZoom(false);
            barChart.setDrawGridBackground(false);

            for (int i = 0; i < salesItems.size(); i++) {
                // Bar i of the first set is the current period and bar i of the second set is the
                // same period a year earlier; groupBars below sets the two side by side in slot i.
                BarEntry barEntry1 = new BarEntry(i, (float) salesItems.get(i).getDouble(isYear ? "volume_cs_year_till_date" : "volume_cs_month_till_date"));
                // The previous-year value for the same item comes from the key that matches the
                // current period.
                BarEntry barEntry2 = new BarEntry(i, (float) salesItems.get(i).getDouble(isYear ? "volume_cs_prev_year_till_date" : "volume_cs_prev_year_month_till_date"));
                values1.add(barEntry1);
                values2.add(barEntry2);
            }

            BarDataSet barDataSet1 = new BarDataSet(values1, "");
            BarDataSet barDataSet2 = new BarDataSet(values2, "");

            // The light colour marks the current period and the dark colour marks the previous
            // year, matching the two heading texts set below.
            int color1 = Color.rgb(159, 222, 241);
            barDataSet1.setColor(color1);
            int color2 = Color.rgb(42, 93, 120);
            barDataSet2.setColor(color2);

            tvHeading.setText(isYear ? "YTD VOL CS" : "MTD VOL CS");
            tvPreviousVolume.setText(isYear ? "PY YTD VOL CS" : "PY MTD VOL CS");

            BarData data = new BarData(barDataSet1, barDataSet2);

            for (IDataSet set : data.getDataSets()) {
                set.setDrawValues(false);
            }
            for (IDataSet set : data.getDataSets()) {
                set.setDrawIcons(false);
            }

            data.setBarWidth(0.3f);
            // With a bar width of 0.3 and no bar space, the group space is 1 - 0.6 = 0.4. Each
            // group is then 0.3 + 0.3 + 0.4 = 1.0 wide, so group i spans i to i+1.
            data.groupBars(0f, 1f - 2 * data.getBarWidth(), 0f);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            // The axis gets 0.15 of padding at each end, half a bar width.
            float groupSpace = data.getBarWidth() / 2;
            xAxis.setSpaceMin(groupSpace);
            xAxis.setSpaceMax(groupSpace);
            // The label count is held between 2 and 25. For example, 1 item asks for 2 labels and
            // 30 items ask for 25.
            int maxGraph = salesItems.size() > 25 ? 25 : salesItems.size();
            maxGraph = maxGraph >= 2 ? maxGraph : 2;
            xAxis.setLabelCount(maxGraph);
            xAxis.setGranularity(1f);
            xAxis.setAxisMinimum(0f);
            // The axis ends at the item count, matching the last group's end at n, so no empty
            // slot is drawn.
            xAxis.setAxisMaximum((float) salesItems.size());
            // Labels are centred on each group because each group spans one whole unit.
            barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
            barChart.getXAxis().setCenterAxisLabels(true);
            // Values are read on the right axis, so the left axis is hidden. Both axes start at
            // zero, so bars begin at the origin.
            barChart.getAxisLeft().setEnabled(false);

            AxisBase yAxis = barChart.getAxisRight();
            yAxis.setAxisMinimum(0f);

            AxisBase leftAxis = barChart.getAxisLeft();
            leftAxis.setAxisMinimum(0f);

            barChart.getLegend().setForm(Legend.LegendForm.NONE);

            // At most 10 groups are shown at once, so longer SKU lists need scrolling.
            barChart.setVisibleXRangeMaximum(10);
            barChart.setData(data);
            barChart.notifyDataSetChanged();
            barChart.invalidate();
            // Zoom is disabled, so the fixed 10-group window and the label layout stay as set.
            barChart.setScaleEnabled(false);
        } catch (Exception ex) {
            AppLogger.logException("setBarGraphView", ex, "Top20SkuDashBoardActivity", true);
        }
    }
    //endregion
}
