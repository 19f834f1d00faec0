package com.evdenor.xnappsalesng.charts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;

import com.evdenor.xnappsalesng.khz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DashboardChartTest {

    private static ShadowCanvas.RectPaintHistoryEvent drawBar(DashboardChart chart) {
        chart.layout(0, 0, 200, 20);
        Canvas canvas = new Canvas();
        chart.draw(canvas);
        // The gray track first, then the bar
        return shadowOf(canvas).getDrawnRect(1);
    }

    /** A KPI bar fills its percentage of the width in the status colour it was given. */
    @Test
    public void barFillsItsPercentageInTheStatusColour() {
        Context context = RuntimeEnvironment.getApplication();
        int green = context.getColor(R.color.green_status);
        DashboardChart chart = new DashboardChart(context, null);

        chart.setPercentAndColor(45, green);
        ShadowCanvas.RectPaintHistoryEvent bar = drawBar(chart);

        assertEquals(90f, bar.right, 0.01f);
        assertEquals(green, bar.paint.getColor());
    }

    /** Any colour that is not a status colour, such as setPercent's resource id, draws in the theme. */
    @Test
    public void otherColoursDrawInTheTheme() {
        Context context = RuntimeEnvironment.getApplication();
        DashboardChart chart = new DashboardChart(context, null);

        chart.setPercent(100);
        ShadowCanvas.RectPaintHistoryEvent bar = drawBar(chart);

        assertEquals(200f, bar.right, 0.01f);
        assertEquals(context.getColor(R.color.ul_theme_background), bar.paint.getColor());
    }
}
