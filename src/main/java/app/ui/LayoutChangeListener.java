/*
 * Layout-change listener whose mode picks the target. Mode 0 repositions the showing pop-up window
 * of a c_2 when the view's size changes. Any other mode posts an m_2 task with code 22 for a
 * CarouselLayoutManager whenever the view's bounds move or resize.
 */
package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final Object target;

    public LayoutChangeListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onLayoutChange(
            View v,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
        switch (mode) {
            case 0:
                androidx.media3.ui.c_2 controller = (androidx.media3.ui.c_2) target;

                // Reposition the pop-up window on a size change, only if it is showing
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    PopupWindow popupWindow = controller.u;
                    if (popupWindow.isShowing()) {
                        // q() runs before the offsets are computed from the window's current size.
                        controller.q();
                        // The window is anchored to v, right-aligned with a margin of controller.v
                        // and raised by its own height plus that margin; -1 keeps its width and
                        // height. For example, a controller width of 1080, a window width of 400
                        // and a margin of 12 give x 668.
                        popupWindow.update(
                                v,
                                controller.getWidth() - popupWindow.getWidth() - controller.v,
                                -popupWindow.getHeight() - controller.v,
                                -1,
                                -1);
                    }
                }
                break;

            default:
                // Carousel layout manager
                CarouselLayoutManager elevation = (CarouselLayoutManager) target;
                // Any change in position or size triggers the task, and posting it defers the work
                // until after the current layout pass.
                if (left != oldLeft
                        || top != oldTop
                        || right != oldRight
                        || bottom != oldBottom) {
                    v.post(new androidx.activity.m_2(22, elevation));
                }
                break;
        }
    }
}
