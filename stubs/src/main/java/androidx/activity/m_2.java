// Stand-in for a Runnable class into which the code shrinker merged several library lambdas; mode
// picks the lambda. app.ui.LayoutChangeListener posts mode 22, Material's CarouselLayoutManager
// refreshing its keylines after the carousel moved, whose real method the served class keeps private.
package androidx.activity;

import androidx.recyclerview.widget.RecyclerView;

public final class m_2 implements Runnable {
    public final int mode;
    public final Object target;

    public m_2(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        if (mode == 22) {
            // A new layout pass lays the carousel's items out along fresh keylines.
            ((RecyclerView.LayoutManager) target).requestLayout();
        }
    }
}
