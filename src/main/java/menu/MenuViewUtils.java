package menu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Small helpers of the circular menu's buttons.
 */
public final class MenuViewUtils {

    private MenuViewUtils() {
    }

    /** Shows drawable in imageView, when that is an ImageView. */
    public static void setImage(Drawable drawable, View imageView) {
        if (imageView instanceof ImageView) {
            ((ImageView) imageView).setImageDrawable(drawable);
        }
    }
}
