package app.ui.outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.ui.outline.n_2;

/**
 * Clipping follows the inverse of a, and the outline comes from the provider attached in the
 * constructor.
 */
public final class OutlineClipper extends n_2 {

    public OutlineClipper(View view) {

        attachOutlineProvider(view);
    }

    private void attachOutlineProvider(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public final void getOutline(View view, Outline outline) {
                // An empty path is skipped, so the outline keeps whatever the view passed in
                // rather than taking an empty path.
                if (!e.isEmpty()) {
                    outline.setPath(e);
                }
            }
        });
    }

    @Override
    public final void a(View view) {
        view.setClipToOutline(!a);
        if (a) {
            view.invalidate();
        } else {
            view.invalidateOutline();
        }
    }

    @Override
    public final boolean b() {
        return a;
    }
}
