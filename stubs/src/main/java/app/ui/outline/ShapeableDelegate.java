// Stand-in for Material's ShapeableDelegate (com.google.android.material.shape), whose fields and
// abstract methods are package-private in the served Material jar, so app.ui.outline.OutlineClipper
// (a copy of its API 33 subclass) can't extend it. Only what OutlineClipper uses.
package app.ui.outline;

import android.graphics.Path;
import android.view.View;

public abstract class ShapeableDelegate {
    /** When set, the view clips by drawing rather than through its outline. */
    public boolean forceCompatClippingEnabled = false;
    /** The shape the view is clipped to. */
    public final Path shapePath = new Path();

    public abstract void invalidateClippingMethod(View view);

    public abstract boolean shouldUseCompatClipping();
}
