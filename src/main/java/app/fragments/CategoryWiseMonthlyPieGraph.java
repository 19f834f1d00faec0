/*
 * Shows a pie chart of per-category shares built from a list of PieSlice points passed in through
 * the fragment arguments. newInstance packs the list into the arguments, onCreate reads it back,
 * and onCreateView either shows a no-data text or runs setPieChartData and then initPieChart.
 * setPieChartData fills two fields, the total of every slice's x and the per-key sums.
 * buildChartEntries turns those sums into percent entries, and setSliceColor appends one color for
 * each entry it keeps. Each step logs and swallows its own exceptions instead of throwing.
 */
package app.fragments;

import app.logging.AppLogger;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import app.model2.PieSlice;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CategoryWiseMonthlyPieGraph extends Fragment {
    public View rootView;
    public LinearLayout chartLayout;
    public PieChart pieChart;
    /**
     * Slices read from the arguments in onCreate; null or empty means the chart is hidden and the
     * no-data text is shown.
     */
    public ArrayList<PieSlice> pieData;
    public TextView noDataText;
    /**
     * Per-key sums built by setPieChartData; while this is null, buildChartEntries hits an
     * exception, logs it and returns no entries.
     */
    public Map<String, Double> categoryTotals;
    /**
     * Colors are appended by setSliceColor in the same order the chart entries are built, so entry
     * n is drawn with color n; this class only ever adds to the list.
     */
    public final ArrayList<Integer> sliceColors = new ArrayList<>();
    /**
     * Sum of every slice's x, reset and recomputed by setPieChartData and used as the divisor for
     * each percentage.
     */
    public float totalValueForMonth = 0;

    /**
     * Stores the list under the "PieCharData" key that onCreate reads; returns null only if the
     * constructor throws, and a later failure returns the fragment without its arguments.
     */
    public static CategoryWiseMonthlyPieGraph newInstance(
            ArrayList<PieSlice> pieData) {
        CategoryWiseMonthlyPieGraph pieGraph = null;
        try {
            pieGraph = new CategoryWiseMonthlyPieGraph();
            Bundle args = new Bundle();
            args.putParcelableArrayList("PieCharData", pieData);
            pieGraph.setArguments(args);

        } catch (Exception pE) {
            AppLogger.logException("CategoryWiseMonthlyPieGraph", pE,
                    "CategoryWiseMonthlyPieGraph", true);
        }
        return pieGraph;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getArguments() is null for a fragment made without newInstance; the resulting
            // exception is logged, pieData stays null and onCreateView shows the no-data text.
            pieData = getArguments()
                    .getParcelableArrayList("PieCharData");

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "MediaMenuActivity", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            rootView = inflater.inflate(R.layout.fragment_category_wise_graph,
                    container, false);
            chartLayout = (LinearLayout) rootView.findViewById(R.id.llChart);
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            // Chart height in pixels is the display height minus a dimension resource, e.g. a 1920
            // px display and a dimension of 400 px give 1520 px.
            int height = (int) (getActivity()
                    .getWindowManager().getDefaultDisplay().getHeight() -
                   getResources().getDimension(R.dimen.xs_Height_L320_M200));
            LinearLayout.LayoutParams chartParam = new LinearLayout.LayoutParams(
                    width, height);

            chartLayout.setLayoutParams(chartParam);

            pieChart = (PieChart) rootView.findViewById(R.id.pieChat);
            noDataText = (TextView) rootView
                    .findViewById(R.id.tvNoChartData);
            if (pieData != null && pieData.size() > 0) {
                noDataText.setVisibility(View.GONE);
                pieChart.setVisibility(View.VISIBLE);
                // setPieChartData must run first because it fills totalValueForMonth and
                // categoryTotals, which initPieChart reads through buildChartEntries.
                setPieChartData();
                initPieChart();
            } else {
                noDataText.setVisibility(View.VISIBLE);
                pieChart.setVisibility(View.GONE);
            }
            return rootView;
        } catch (Exception pE) {
            AppLogger.logException("onCreateView", pE,
                    "CategoryWiseMonthlyPieGraph", true);
        }
        // Reached only after an exception, leaving the fragment with no view.
        return null;

    }

    /**
     * Turns each category sum into its percent of totalValueForMonth, e.g. sums 30 and 90 against
     * a total of 120 give 25 and 75. Categories with a zero share are skipped and use no color
     * index, so colors stay lined up with the returned entries. Entry order follows the map's
     * iteration order.
     */
    public ArrayList<PieEntry> buildChartEntries(Map<String, Double> categoryTotalMonthly) {
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        int i = 0;
        try {
            for (Map.Entry<String, Double> entry : categoryTotalMonthly.entrySet()) {
                Float entryValue = entry.getValue().floatValue();
                // Prints each key and value to standard output with no line break between pairs.
                System.out.print(entry.getKey() + " : " + entry.getValue());
                String entryLabel = entry.getKey();
                float percentValue = (entryValue / totalValueForMonth) * 100;
                if (percentValue != 0) {
                    setSliceColor(i);
                    i++;
                    PieEntry pieEntry = new PieEntry(
                            percentValue, entryLabel);
                    pieEntries.add(pieEntry);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("dataValues", e,
                    "CategoryWiseMonthlyPieGraph", true);
        }
        return pieEntries;
    }

    /**
     * Method used to initialize PieChart
     */
    public void initPieChart() {

        /***************** PieChart Code **********************/
        try {

            // Building the entries is what fills sliceColors, so it has to happen before setColors
            // reads the list.
            PieDataSet pieDataSet = new PieDataSet(buildChartEntries(categoryTotals), "");
            pieDataSet.setColors(sliceColors);

            PieData chartData;
            chartData = new PieData(pieDataSet);

            Description description = pieChart.getDescription();
            description.setTextSize(24f);
            pieChart.getDescription().setTextColor(R.color.red);

            List<IPieDataSet> dataVal = chartData.getDataSets();
            for (IPieDataSet dataSet : dataVal) {
                dataSet.setDrawValues(true);
            }

            pieChart.getDescription().setText("");
            pieDataSet.setSliceSpace(2f);
            pieDataSet.setIconsOffset(new MPPointF(0f, 40f));

            pieDataSet.setSelectionShift(10f);
            // Labels and values are drawn outside the slices with connector lines, and
            // setMinAngleForSlices below widens very small slices to at least 5 degrees so their
            // labels have room.
            pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            pieDataSet.setValueLinePart1OffsetPercentage(100f);
            pieDataSet.setValueLinePart1Length(0.4f);
            pieDataSet.setValueLinePart2Length(0.4f);

            // Some offsets are set twice and the later call wins, leaving top 0, bottom 20, and 30
            // on the left and right for the outside labels.
            pieChart.setExtraLeftOffset(0f);
            pieChart.setExtraTopOffset(0f);
            pieChart.setExtraRightOffset(0f);
            pieChart.setExtraBottomOffset(0f);
            pieChart.setExtraBottomOffset(20f);
            pieChart.setExtraLeftOffset(30f);
            pieChart.setExtraRightOffset(30f);
            pieChart.setEntryLabelColor(Color.BLACK);
            pieChart.setEntryLabelTextSize(8.f);
            pieChart.setMinAngleForSlices(5.f);
            Legend legend = pieChart.getLegend();

            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);

            legend.setDrawInside(false);
            legend.setXEntrySpace(4f);
            legend.setYEntrySpace(4f);
            legend.setYOffset(25f);
            legend.setWordWrapEnabled(true);
            // setData followed by invalidate makes the chart redraw with the new data set.
            pieChart.setData(chartData);
            pieChart.invalidate();

        } catch (Exception e) {
            AppLogger.logException("initPieChart", e,
                    "CategoryWiseMonthlyPieGraph", true);
        }

    }

    /**
     * Indices 0 to 15 map to fixed resource colors, with 3 and 5 both yellow. Any index from 16 up
     * gets red, so a 17th and an 18th category share the same color.
     */
    public void setSliceColor(int Index) {

        try {

            sliceColors.add(Index == 0 ?
                    getResources().getColor(R.color.green) : Index == 1 ?
                    getResources().getColor(R.color.clr_order_status_delivered) : Index == 2 ?
                    getResources().getColor(R.color.login_button) : Index == 3 ?
                    getResources().getColor(R.color.yellow) : Index == 4 ?
                    getResources().getColor(R.color.txt_blue) : Index == 5 ?
                    getResources().getColor(R.color.yellow) : Index == 6 ?
                    getResources().getColor(R.color.txt_grey) : Index == 7 ?
                    getResources().getColor(R.color.darkviolet) : Index == 8 ?
                    getResources().getColor(R.color.btn_bg_coupon) : Index == 9 ?
                    getResources().getColor(R.color.FooterFgColor) : Index == 10 ?
                    getResources().getColor(R.color.NG_Default) : Index == 11 ?
                    getResources().getColor(R.color.darkblue) : Index == 12 ?
                    getResources().getColor(R.color.txt_green) : Index == 13 ?
                    getResources().getColor(R.color.keypad_key_selected) : Index == 14 ?
                    getResources().getColor(R.color.background_olive) : Index == 15 ?
                    getResources().getColor(R.color.yellow_dark) : getResources().getColor(R.color.red));
        } catch (Exception setColorForPieChart) {
            AppLogger.logException("setColorForPieChart", setColorForPieChart,
                    "CategoryWiseMonthlyPieGraph", true);
        }
    }

    /**
     * Method used to set PieChart data
     */
    public void setPieChartData() {
        try {

            // Logs the previous total before it is reset.
            AppLogger.trace("setPieChartData :fTotalValueForMonth -> " + totalValueForMonth, getClass()
                    .getSimpleName(), 4,
                    "NAV", false);

            // Reset so that a repeated call does not add onto the last total.
            totalValueForMonth = 0;
            for (int j = 0; j < pieData.size(); j++) {
                // Each share divides a category sum by this total of x, so the shares add up to
                // 100 only when ObjectDoubleExtractor also returns x.
                totalValueForMonth += pieData.get(j).x;
            }

            // Slices with the same key merge into one sum. The default groupingBy map is a
            // HashMap, so slice order is not the input order. The cast to Map is unchecked.
            categoryTotals = (Map<String, Double>) pieData
                    .stream()
                    .collect(Collectors.groupingBy(new ObjectKeyExtractor(),
                            Collectors.summingDouble(new ObjectDoubleExtractor())));

        } catch (Exception pE) {
            AppLogger.logException("setPieChartData", pE,
                    "CategoryWiseMonthlyPieGraph", true);
        }

    }
}
