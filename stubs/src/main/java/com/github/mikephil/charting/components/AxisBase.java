/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: the
 * members the dashboard charts call, drawing the data plainly. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis: its range, label count and the formatter of its labels. */
public abstract class AxisBase extends ComponentBase {
    protected float axisMinimum = Float.NaN;
    protected float axisMaximum = Float.NaN;
    protected float granularity = 1f;
    protected int labelCount = 6;
    protected boolean drawGridLines = true;
    protected boolean centerAxisLabels;
    protected float spaceMin;
    protected float spaceMax;
    protected ValueFormatter valueFormatter;

    public void setAxisMinimum(float min) { this.axisMinimum = min; }
    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMaximum(float max) { this.axisMaximum = max; }
    public float getAxisMaximum() { return axisMaximum; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public void setLabelCount(int count) { this.labelCount = count; }
    public int getLabelCount() { return labelCount; }
    public void setDrawGridLines(boolean enabled) { this.drawGridLines = enabled; }
    public void setCenterAxisLabels(boolean enabled) { this.centerAxisLabels = enabled; }
    public void setSpaceMin(float space) { this.spaceMin = space; }
    public void setSpaceMax(float space) { this.spaceMax = space; }
    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }

    /** The label of the value, through the formatter when one is set. */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
    }
}
