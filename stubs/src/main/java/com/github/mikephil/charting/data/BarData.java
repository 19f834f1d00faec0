/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: the
 * members the dashboard charts call, drawing the data plainly. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;

/** Bar series side by side, each bar barWidth of a unit slot wide. */
public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        this.dataSets.addAll(Arrays.asList(dataSets));
    }

    public void setBarWidth(float width) { this.barWidth = width; }
    public float getBarWidth() { return barWidth; }

    /** Sets the sets' bars of each x side by side in one group from fromX; the chart here draws them so already. */
    public void groupBars(float fromX, float groupSpace, float barSpace) { }
}
