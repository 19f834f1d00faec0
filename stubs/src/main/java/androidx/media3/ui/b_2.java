// Stand-in for media3-ui's DefaultTimeBar internals, under the names the code shrinker gave them:
// P is the scrubber's scale and k the bounds that are redrawn. The served DefaultTimeBar keeps
// both private; app.ui.TimeBarAnimationListener animates them.
package androidx.media3.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class b_2 extends View {
    public float P = 1f;
    public final Rect k = new Rect();

    public b_2(Context context) {
        super(context);
    }
}
