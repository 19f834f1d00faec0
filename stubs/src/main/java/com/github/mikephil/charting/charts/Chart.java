/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: the
 * members the dashboard charts call, drawing the data plainly. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * A view that shows its data: subclasses draw the data area, this class the legend, the
 * description and the "no data" text.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<?>>> extends View {
    protected T data;
    protected final Description description = new Description();
    protected final Legend legend = new Legend();
    protected float extraLeftOffset, extraTopOffset, extraRightOffset, extraBottomOffset;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    public Chart(Context context) { this(context, null); }
    public Chart(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) { this.data = data; invalidate(); }
    public T getData() { return data; }
    public void clear() { data = null; invalidate(); }
    /**
     * Unlike MPAndroidChart, where notifyDataSetChanged only recomputes from the data and the
     * caller must still invalidate the view, this stub only redraws.
     */
    public void notifyDataSetChanged() { invalidate(); }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public void setExtraLeftOffset(float offset) { extraLeftOffset = offset; }
    public void setExtraTopOffset(float offset) { extraTopOffset = offset; }
    public void setExtraRightOffset(float offset) { extraRightOffset = offset; }
    public void setExtraBottomOffset(float offset) { extraBottomOffset = offset; }

    /** Legend rows: label and colour of each entry (pie) or data set (bars). */
    protected abstract int legendCount();
    protected abstract String legendLabel(int i);
    protected abstract int legendColor(int i);
    /** Draws the data inside the given area (pixels). */
    protected abstract void drawData(Canvas canvas, float left, float top, float right, float bottom);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = 12f * density;
        if (data == null || data.getDataSetCount() == 0) {
            paint.setColor(0xFF888888);
            paint.setTextSize(textSize);
            // MPAndroidChart centres the no-data text across the view; this stub draws it from the
            // left offset.
            canvas.drawText("No chart data available.", extraLeftOffset * density, getHeight() / 2f, paint);
            return;
        }
        float left = (5f + extraLeftOffset) * density;
        float top = (5f + extraTopOffset) * density;
        float right = getWidth() - (5f + extraRightOffset) * density;
        float bottom = getHeight() - (5f + extraBottomOffset) * density;
        int rows = legend.isEnabled() && legend.getForm() != Legend.LegendForm.NONE ? legendCount() : 0;
        float legendHeight = rows * (textSize + 4f * density);
        drawData(canvas, left, top, right, bottom - legendHeight);
        paint.setTextSize(textSize);
        for (int i = 0; i < rows; i++) {
            float y = bottom - legendHeight + (i + 1) * (textSize + 4f * density);
            paint.setColor(legendColor(i));
            canvas.drawRect(left, y - textSize, left + textSize, y, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(legendLabel(i) == null ? "" : legendLabel(i), left + textSize * 1.5f, y, paint);
        }
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            paint.setColor(description.getTextColor());
            paint.setTextSize(description.getTextSize() * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            // MPAndroidChart places the description from its x offset horizontally and its y
            // offset vertically; this stub ignores the x offset and uses the y offset for both.
            canvas.drawText(description.getText(), getWidth() - description.getYOffset() * density, getHeight() - description.getYOffset() * density, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
