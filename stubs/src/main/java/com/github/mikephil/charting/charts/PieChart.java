/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: the
 * members the dashboard charts call, drawing the data plainly. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/** A pie: one slice per entry, its angle in proportion to the value, labelled with its share. */
public class PieChart extends Chart<PieData> {
    private int entryLabelColor = 0xFFFFFFFF;
    private float entryLabelTextSize = 13f;
    private float minAngleForSlices;

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setEntryLabelColor(int color) { entryLabelColor = color; }
    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; }
    public void setMinAngleForSlices(float angle) { minAngleForSlices = angle; }

    private IPieDataSet set() { return data.getDataSet(); }

    @Override protected int legendCount() { return set().getEntryCount(); }
    @Override protected String legendLabel(int i) { return set().getEntryForIndex(i).getLabel(); }
    @Override protected int legendColor(int i) { return set().getColor(i); }

    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        IPieDataSet set = set();
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) total += Math.abs(set.getEntryForIndex(i).getValue());
        if (total <= 0f) return;
        float size = Math.min(right - left, bottom - top);
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f, radius = size / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // Each slice gets at least minAngleForSlices; the others share what is left.
        float angle = -90f;
        paint.setTextSize(entryLabelTextSize * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float share = Math.abs(entry.getValue()) / total;
            // MPAndroidChart shrinks the other slices so that all sweeps still total 360 degrees;
            // this stub only raises small slices to the minimum, so the sweeps can add up past a
            // full turn.
            float sweep = Math.max(share * 360f, minAngleForSlices);
            paint.setColor(set.getColor(i));
            // MPAndroidChart draws a hole in the centre by default; this stub always fills whole
            // slices.
            canvas.drawArc(oval, angle, sweep, true, paint);
            if (set.isDrawValuesEnabled()) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float tx = cx + (float) Math.cos(mid) * radius * 0.65f;
                float ty = cy + (float) Math.sin(mid) * radius * 0.65f;
                paint.setColor(entryLabelColor);
                canvas.drawText(String.format(java.util.Locale.US, "%.1f %%", share * 100f), tx, ty, paint);
            }
            angle += sweep;
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
