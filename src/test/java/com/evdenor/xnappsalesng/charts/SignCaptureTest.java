package com.evdenor.xnappsalesng.charts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class SignCaptureTest {

    /** A proof of delivery needs a signature: each touch is kept, and the stroke is drawn. */
    @Test
    public void strokeIsRecordedAndDrawn() {
        SignCapture pad = new SignCapture(RuntimeEnvironment.getApplication(), null);
        pad.layout(0, 0, 100, 100);
        pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        pad.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 50, 0));
        pad.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 90, 60, 0));
        pad.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 90, 60, 0));

        assertEquals(4, pad.getSignPointCount());
        Canvas canvas = new Canvas();
        pad.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Down to move and move to move are joined; the up ends the stroke.
        assertEquals(2, drawn.getLinePaintHistoryCount());
        assertEquals(10f, drawn.getDrawnLine(0).startX, 0f);
        assertEquals(90f, drawn.getDrawnLine(1).stopX, 0f);
        assertEquals(60f, drawn.getDrawnLine(1).stopY, 0f);
    }
}
