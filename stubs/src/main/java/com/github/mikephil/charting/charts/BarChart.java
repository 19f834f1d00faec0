/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: the
 * members the dashboard charts call, drawing the data plainly. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Vertical bars: x slots of one unit each, the data sets' bars side by side in a slot, heights in
 * proportion to the largest value; the x axis labels the slots.
 */
public class BarChart extends Chart<BarData> {
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis();
    protected final YAxis axisRight = new YAxis();
    protected float visibleXRangeMaximum = Float.MAX_VALUE;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setDrawBarShadow(boolean enabled) { }
    public void setDrawValueAboveBar(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setVisibleXRangeMaximum(float range) { visibleXRangeMaximum = range; }

    @Override protected int legendCount() { return data.getDataSetCount(); }
    @Override protected String legendLabel(int i) { return data.getDataSets().get(i).getLabel(); }
    @Override protected int legendColor(int i) { return data.getDataSets().get(i).getColor(0); }

    /** Number of x slots: the axis maximum when set, else one past the largest entry x. */
    protected int slotCount() {
        float max = 0f;
        for (IBarDataSet set : data.getDataSets())
            for (int i = 0; i < set.getEntryCount(); i++)
                max = Math.max(max, set.getEntryForIndex(i).getX() + 1f);
        if (!Float.isNaN(xAxis.getAxisMaximum())) max = xAxis.getAxisMaximum();
        return (int) Math.ceil(Math.min(max, visibleXRangeMaximum));
    }

    /** Draws each visible bar and the slot labels, along the slot axis (along0..along1) and the value axis. */
    protected void drawBars(Canvas canvas, float along0, float along1, float across0, float across1, boolean horizontal) {
        int slots = Math.max(1, slotCount());
        float yMax = data.getYMax() <= 0f ? 1f : data.getYMax();
        int sets = data.getDataSetCount();
        float slot = (along1 - along0) / slots;
        float barWidth = slot * Math.min(data.getBarWidth(), 1f / Math.max(1, sets));
        paint.setTextSize(10f * density);
        for (int s = 0; s < sets; s++) {
            IBarDataSet set = data.getDataSets().get(s);
            paint.setColor(set.getColor(0));
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                if (entry.getX() >= slots) continue;
                float start = along0 + entry.getX() * slot + (slot - barWidth * sets) / 2f + s * barWidth;
                float length = (across1 - across0) * Math.max(0f, entry.getY()) / yMax;
                if (horizontal)
                    canvas.drawRect(across0, start, across0 + length, start + barWidth, paint);
                else
                    canvas.drawRect(start, across1 - length, start + barWidth, across1, paint);
            }
        }
        paint.setColor(xAxis.getTextColor());
        for (int i = 0; i < slots; i++) {
            String label = xAxis.getFormattedLabel(i);
            float mid = along0 + (i + 0.5f) * slot;
            if (horizontal)
                canvas.drawText(label, 2f * density, mid + 4f * density, paint);
            else
                canvas.drawText(label, mid - paint.measureText(label) / 2f, across1 + 12f * density, paint);
        }
    }

    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        drawBars(canvas, left, right, top, bottom - 14f * density, false);
    }
}
