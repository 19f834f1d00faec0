/*
 * Rotates a view in 3D about the X and Y axes with android.graphics.Camera, taking angles from two
 * key-frame lists sampled at the animation fraction. initialize creates the camera, which
 * applyTransformation uses. The caller must set view, x and y before frames run, because
 * applyTransformation reads the view's position. The rotation pivots on the view's offset from x,y
 * plus offsetX and offsetY.
 */
package ui.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;

public final class CameraFlipAnimation extends Animation {
    public Camera camera;

    public float x;
    public final float offsetX;
    public float y;
    public final float offsetY;

    public final ArrayList<Float> rotationXFrames;
    public final ArrayList<Float> rotationYFrames;
    public View view;

    public CameraFlipAnimation(
        float offsetX, float offsetY,
        ArrayList<Float> rotationXFrames, ArrayList<Float> rotationYFrames) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.rotationXFrames = rotationXFrames;
        this.rotationYFrames = rotationYFrames;
    }

    @Override public void initialize(
        int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override public void applyTransformation(float t, Transformation tt) {
        float rotX = 0, rotY = 0;

        // Linear interpolation between neighbouring key frames; the final frame resets the rotation.
        if (t != 1f) {
            {
                ArrayList<Float> rf = rotationXFrames;

                // Example with frames [0, 90, 180, 90] at t 0.3: f is 1.2, i is 1 and index is 2,
                // so the angle is 90 + 0.2 * 90 = 108. The lists must be non-empty, and in the
                // last slot index clamps to that same frame.
                float f = rf.size() * t;
                int i = (int)f;
                int index = (i + 1 >= rf.size()) ? rf.size()-1 : i+1;

                rotX = rf.get(i) + (f-i)*(rf.get(index)-rf.get(i));
            }

            {
                ArrayList<Float> rf = rotationYFrames;

                float f = rf.size() * t;
                int i = (int)f;
                int index = (i + 1 >= rf.size()) ? rf.size()-1 : i+1;

                rotY = rf.get(i) + (f-i)*(rf.get(index)-rf.get(i));
            }
        }

        final Camera camera = this.camera;
        final Matrix matrix = tt.getMatrix();

        camera.save();
        camera.rotateX(rotX);
        camera.rotateY(rotY);
        camera.getMatrix(matrix);
        camera.restore();

        float x = this.view.getX() - this.x;
        float y = this.view.getY() - this.y;

        // Moving the pivot to the origin before the camera matrix and back after it makes the
        // rotation turn about that point rather than the view's corner.
        matrix.preTranslate(
            -x-this.offsetX,
            -y-this.offsetY);

        matrix.postTranslate(
            +x+this.offsetX,
            +y+this.offsetY);
    }
}
