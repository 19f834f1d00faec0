package app.ui.listeners;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.evdenor.xnappsalesng.activities.CameraXActivity;
import j0.g_2;
import v.a0_2;
import v.o0_2;
import v.p0_2;

import java.util.concurrent.TimeUnit;

/**
 * Touch handler for the camera preview.
 * <ol>
 *   <li>Forwards the event to the pinch detector so gesture-zoom keeps working.</li>
 *   <li>On {@code ACTION_DOWN} builds a metering action at the touched point and
 *       hands it to {@code cameraControl}.</li>
 * </ol>
 */
public final class CameraTouchFocusListener implements View.OnTouchListener {
    private final CameraXActivity activity;
    private final ScaleGestureDetector detector;

    public CameraTouchFocusListener(CameraXActivity activity,
                                    ScaleGestureDetector detector) {
        this.activity = activity;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event goes to the pinch detector first, so a zoom gesture that starts with a tap
        // still gets its DOWN event.
        detector.onTouchEvent(event);
        // getAction is not masked, so only the first finger's DOWN starts metering. Extra fingers
        // arrive as other actions.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            p0_2 pointFactory = activity.previewView.getMeteringPointFactory();
            float x = event.getX();
            float y = event.getY();
            g_2 previewFactory = (g_2) pointFactory;
            float[] coords = {x, y};
            // Map the view coordinates through the factory's matrix; without a
            // matrix the factory's default point is used.
            PointF mappedPoint;
            // The factory's matrix field is read and used while holding the factory's own lock.
            synchronized (previewFactory) {
                Matrix matrix = previewFactory.c;
                if (matrix == null) {
                    mappedPoint = g_2.d;
                } else {
                    // mapPoints overwrites coords in place; the mapped values are read back from
                    // the same array.
                    matrix.mapPoints(coords);
                    mappedPoint = new PointF(coords[0], coords[1]);
                }
            }
            o0_2 point = new o0_2(mappedPoint.x, mappedPoint.y, pointFactory.a);
            a0_2.a_2 builder = new a0_2.a_2(point);
            // metering action duration: 5 seconds
            builder.d = TimeUnit.SECONDS.toMillis(5L);
            a0_2 action = new a0_2(builder);
            activity.cameraControl.f(action);
        }
        // Returning true for DOWN is what keeps the MOVE and UP events coming to this listener and
        // to the detector.
        return true;
    }
}
