package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;

/**
 * Stand-in for CameraX's preview view (camera-view is not served here): a plain frame that a
 * preview is bound to, and that turns its touch points into metering points (0..1 of its size).
 */
public class PreviewView extends FrameLayout implements Preview.SurfaceProvider {

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return this;
    }

    public MeteringPointFactory getMeteringPointFactory() {
        return new MeteringPointFactory() {
            @Override
            public MeteringPoint createPoint(float x, float y) {
                float width = Math.max(1, getWidth());
                float height = Math.max(1, getHeight());
                return new MeteringPoint(x / width, y / height);
            }
        };
    }
}
