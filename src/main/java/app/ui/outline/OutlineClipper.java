/*
 * Clips a view to the inherited shapePath, either through the view's outline or, when
 * forceCompatClippingEnabled is set, by turning outline clipping off and redrawing. The outline
 * provider is attached once in the constructor, and invalidateClippingMethod must be called after
 * the flag changes.
 */
package app.ui.outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clipping follows the inverse of forceCompatClippingEnabled, and the outline comes from the
 * provider attached in the constructor.
 */
public final class OutlineClipper extends ShapeableDelegate {

    public OutlineClipper(View view) {

        attachOutlineProvider(view);
    }

    private void attachOutlineProvider(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public final void getOutline(View view, Outline outline) {
                // An empty path leaves the outline untouched, so no path outline is set for an
                // empty shape.
                if (!shapePath.isEmpty()) {
                    outline.setPath(shapePath);
                }
            }
        });
    }

    @Override
    public final void invalidateClippingMethod(View view) {
        // Outline clipping is enabled exactly when compat clipping is off.
        view.setClipToOutline(!forceCompatClippingEnabled);
        if (forceCompatClippingEnabled) {
            // The compat path needs a full redraw because the outline is not used for clipping.
            view.invalidate();
        } else {
            // invalidateOutline makes the view ask the provider again, so it picks up the current
            // shapePath.
            view.invalidateOutline();
        }
    }

    @Override
    public final boolean shouldUseCompatClipping() {
        return forceCompatClippingEnabled;
    }
}
