/*
 * Shows a pie chart of per-category yearly shares from the PieSlice points in the fragment's
 * "PieCharData" argument. onCreate reads the list, and onCreateView either shows a no-data text or
 * runs setPieChartData and then initPieChart. setPieChartData totals each slice's y and sums y per
 * key through YearlyAmountExtractor, so every share and the total come from the same field.
 * buildChartEntries turns those sums into percent entries, and setSliceColor appends one color for
 * each entry it keeps.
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

public class CategoryWiseYearlyPieGraph extends Fragment {
	
	
	public View rootView;
	public LinearLayout chartLayout;
	public PieChart pieChart;
	public ArrayList<PieSlice> pieData;
	public TextView noDataText;
	/**
	 * Colors appended by setSliceColor in entry order; entry n is drawn with color n.
	 */
	public final ArrayList<Integer> sliceColors = new ArrayList<>();
	public Map<String, Double> categoryTotals;
	/**
	 * Sum of every slice's y, used as the divisor for each category's percentage.
	 */
	public float totalValueForYear = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		try{
			// Without arguments getArguments() is null; the exception is logged, pieData stays
			// null and the no-data view is shown.
			pieData = getArguments().getParcelableArrayList("PieCharData");
			
		}catch(Exception e){
			AppLogger.logException("onCreate", e, "CategoryWiseYearlyPieGraph", true);
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {

			rootView = inflater.inflate(
					R.layout.fragment_category_wise_graph, container, false);

			chartLayout = rootView.findViewById(R.id.llChart);
			int width = LinearLayout.LayoutParams.MATCH_PARENT;
			int height = (int) (getActivity()
					.getWindowManager().getDefaultDisplay().getHeight()-
					getResources().getDimension(R.dimen.xs_Height_L320_M200));
			LinearLayout.LayoutParams chartParam = new LinearLayout.LayoutParams(
					width, height);

			chartLayout.setLayoutParams(chartParam);

			pieChart = rootView.findViewById(R.id.pieChat);
			noDataText = rootView
					.findViewById(R.id.tvNoChartData);
			if (pieData != null && pieData.size() > 0) {
				noDataText.setVisibility(View.GONE);
				pieChart.setVisibility(View.VISIBLE);
				// Order matters: setPieChartData fills the total and categoryTotals that
				// initPieChart reads.
				setPieChartData();
				initPieChart();
			} else {
				noDataText.setVisibility(View.VISIBLE);
				pieChart.setVisibility(View.GONE);
			}

			return rootView;
		} catch (Exception pE) {
			AppLogger.logException("onCreateView", pE,
					"CategoryWiseYearlyPieGraph", true);
		}
		// Reached only after an exception, leaving the fragment with no view.
		return null;

	}
	
	/**
	 * Method used to initialize PieChart
	 */
	public void initPieChart()
	{

		/***************** PieChart Code **********************/
		try
		{
			// Building the entries also fills sliceColors, so it must come before setColors.
			PieDataSet pieDataSet = new PieDataSet(buildChartEntries(categoryTotals), "");
			pieDataSet.setColors(sliceColors);

			PieData chartData = new PieData(pieDataSet);

			Description description = pieChart.getDescription();
			description.setTextSize(16f);

			List<IPieDataSet> dataVal = chartData.getDataSets();
			for (IPieDataSet dataSet : dataVal) {
				dataSet.setDrawValues(true);
			}

			pieChart.getDescription().setText("");
			pieDataSet.setSliceSpace(2f);
			pieDataSet.setIconsOffset(new MPPointF(0f, 40f));

			pieDataSet.setSelectionShift(10f);
			pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
			pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
			pieDataSet.setValueLinePart1OffsetPercentage(100f);
			pieDataSet.setValueLinePart1Length(0.4f);
			pieDataSet.setValueLinePart2Length(0.4f);


			// Later offset calls override earlier ones, so the final values are top 0, bottom 20,
			// and 30 on the left and right.
			pieChart.setExtraLeftOffset(5.f);
			pieChart.setExtraTopOffset(0.f);
			pieChart.setExtraRightOffset(0f);
			pieChart.setExtraBottomOffset(100f);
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
			// setData then invalidate redraws the chart with the new data set.
			pieChart.setData(chartData);
			pieChart.invalidate();

		}
		catch (Exception e)
		{
			AppLogger.logException("initPieChart", e, "CategoryWiseYearlyPieGraph", true);
		}

	}
	
	/**
	 * Indices 0 to 15 pick fixed colors, with 3 and 5 both yellow; every higher index falls back
	 * to red.
	 */
	public void setSliceColor(int Index){

		try{

			sliceColors.add(Index == 0 ? getResources().getColor(R.color.green)
					: Index == 1 ? getResources().getColor(R.color.clr_order_status_delivered)
					: Index == 2 ? getResources().getColor(R.color.login_button)
					: Index == 3 ? getResources().getColor(R.color.yellow)
					: Index == 4 ? getResources().getColor(R.color.txt_blue)
					: Index == 5 ? getResources().getColor(R.color.yellow)
					: Index == 6 ? getResources().getColor(R.color.txt_grey)
					: Index == 7 ? getResources().getColor(R.color.darkviolet)
					: Index == 8 ? getResources().getColor(R.color.btn_bg_coupon)
					: Index == 9 ? getResources().getColor(R.color.FooterFgColor)
					: Index == 10 ? getResources().getColor(R.color.NG_Default)
					: Index == 11 ? getResources().getColor(R.color.darkblue)
					: Index == 12 ? getResources().getColor(R.color.txt_green)
					: Index == 13 ? getResources().getColor(R.color.keypad_key_selected)
					: Index == 14 ? getResources().getColor(R.color.background_olive)
					: Index == 15 ? getResources().getColor(R.color.yellow_dark):getResources().getColor(R.color.red)
			);
		}catch (Exception setColorForPieChart){
			AppLogger.logException("setColorForPieChart",setColorForPieChart,"CategoryWiseMonthlyPieGraph",true);
		}
	}

	/**
	 * Each category sum becomes its percent of totalValueForYear. For slices (A, y 50), (A, y 25)
	 * and (B, y 25) the total is 100, so the entries are A 75 and B 25. Zero shares are skipped
	 * without using a color index.
	 */
	public ArrayList<PieEntry> buildChartEntries(Map<String, Double> categoryTotalYearly) {

		ArrayList<PieEntry> entryFields = new ArrayList<>();
		int i =0;

		try {
			for (Map.Entry<String, Double> entry : categoryTotalYearly.entrySet()) {
				Float entryValue = entry.getValue().floatValue();
				System.out.print(entry.getKey() + " : " + entry.getValue());
				String entryLabel = entry.getKey();
				float percentValue = (entryValue / totalValueForYear) * 100;
				if(percentValue != 0) {
					setSliceColor(i);
					i++;
					PieEntry pieEntryTop = new PieEntry(
							percentValue, entryLabel);
					entryFields.add(pieEntryTop);
				}
			}

		} catch (Exception setNodeEntry) {
			AppLogger.logException("dataValues", setNodeEntry,
					"CategoryWiseYearlyPieGraph", true);
		}

		return entryFields;
	}
	
	/**
	 * Method used to set PieChart data
	 */
	public void setPieChartData()
	{

		try
		{

			AppLogger.trace("setPieChartData :fTotalValueForYear -> " + totalValueForYear, getClass()
					.getSimpleName(), 4,
					"NAV", false);

			// Reset first so that a second call does not add to the previous total.
			totalValueForYear = 0;
			for (int i = 0; i < pieData.size(); i++) {
				totalValueForYear += pieData.get(i).y;
			}

			// Slices with the same key are merged by summing their y values; the default HashMap
			// from groupingBy decides the slice order.
			categoryTotals = (Map<String, Double>) pieData
					.stream()
					.collect(Collectors.groupingBy(new ObjectKeyExtractor(),
					Collectors.summingDouble(new YearlyAmountExtractor())));
		}
		catch (Exception pE) {
			AppLogger.logException("setPieChartData", pE,
					"CategoryWiseYearlyPieGraph", true);
		}
	}
	
	
}
