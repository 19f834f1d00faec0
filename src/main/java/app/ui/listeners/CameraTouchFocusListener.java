package app.ui.listeners;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.evdenor.xnappsalesng.activities.CameraXActivity;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;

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
            MeteringPointFactory pointFactory = activity.previewView.getMeteringPointFactory();
            float x = event.getX();
            float y = event.getY();
            // The factory maps the view coordinates through the preview's transform.
            MeteringPoint point = pointFactory.createPoint(x, y);
            FocusMeteringAction.Builder builder = new FocusMeteringAction.Builder(point);
            // metering action duration: 5 seconds
            builder.setAutoCancelDuration(5L, TimeUnit.SECONDS);
            FocusMeteringAction action = builder.build();
            activity.cameraControl.startFocusAndMetering(action);
        }
        // Returning true for DOWN is what keeps the MOVE and UP events coming to this listener and
        // to the detector.
        return true;
    }
}
