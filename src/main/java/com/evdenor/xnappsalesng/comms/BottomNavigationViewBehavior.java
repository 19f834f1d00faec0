/*
 * Slides a CoordinatorLayout child down by its own height when nested scrolling reports direction
 * 1, and back to zero when it reports -1. The directions come from VerticalScrollingBehavior, and
 * scroll and fling both route through handleScroll, which keeps the hidden flag in step with
 * animateTranslation. When a Snackbar layout is a dependency, the snackbar gets bottom padding of
 * the snackbar's first seen height plus the child's measured height. updateForSnackbar toggles the
 * enabled flag and either resets or re-hides the child. onLayoutChild looks up a container by the
 * XML id attribute and remembers its first child, which fades out while the child is pushed down.
 */
package com.evdenor.xnappsalesng.comms;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.google.android.material.snackbar.Snackbar;


public class BottomNavigationViewBehavior<V extends View> extends VerticalScrollingBehavior<V> {

    public final Holder holder = new Holder();
    public static final LinearOutSlowInInterpolator interpolator = new LinearOutSlowInInterpolator();
    public boolean hidden = false;
    /**
     * -1 means not yet measured; it is set from the first Snackbar layout seen and then reused for
     * every later snackbar, even if their heights differ.
     */
    public int snackbarHeight = -1;
    public boolean enabled = true;
    public boolean snackbarShown = false;
    public ViewGroup container;
    public View firstChild;
    /**
     * Read from android:id in the XML constructor, with -1 when absent so onLayoutChild skips the
     * lookup. With the no-arg constructor it stays 0, and the lookup yields a null container.
     */
    public int containerId;
    /**
     * Created on the first animation for the child passed in, then reused by every later call.
     */
    public ViewPropertyAnimatorCompat animator = null;

    public BottomNavigationViewBehavior() {
    }

    public BottomNavigationViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.id});
        containerId = a.getResourceId(0, -1);
        a.recycle();
    }

    @Override
    public final void onScrolled(View view, int dy) {
        handleScroll((V) view, dy);
    }

    @Override
    public final void onFling(View view, int dy) {
        handleScroll((V) view, dy);
    }

    @Override
    public final void onScrollChanged() {
    }

    public final void animateTranslation(V child, int translationY) {
        if (animator == null) {
            animator = ViewCompat.animate(child);
            animator.setDuration(100L);
            animator.setInterpolator(interpolator);
        } else {
            // Cancelling before retargeting lets a quick reversal start from the current
            // translation instead of queuing behind the running slide.
            animator.cancel();
        }
        animator.translationY(translationY);
        animator.start();

        // Fade the container's first child out while the view is pushed down, back in otherwise
        if (firstChild != null) {
            // Alpha 0 while pushed down, 1 when back in place; for example, hiding a 56 px child
            // gives translationY 56, so the first child fades to 0.
            int firstTranslation = translationY > 0 ? 0 : 1;
            // This local shadows the field, so each call builds a fresh 200 ms fade that runs
            // twice as long as the slide.
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(firstChild);
            animator.alpha(firstTranslation);
            animator.setDuration(200L);
            animator.start();
        }
    }

    /**
     * Direction 1 hides and -1 shows; the hidden check keeps repeated same-direction events from
     * restarting the animation, and 0 or a disabled behavior does nothing.
     */
    public final void handleScroll(V child, int direction) {
        if (!enabled) return;
        if (direction == -1 && hidden) {
            animateTranslation(child, 0);
            hidden = false;
        } else if (direction == 1 && !hidden) {
            hidden = true;
            animateTranslation(child, child.getHeight());
        }
    }

    /**
     * Called with false when the snackbar changes, which stops scroll handling, and with true when
     * it is removed. The first call that finds the child translated snaps it to 0 without
     * animation. After that, snackbarShown stays true, so every later call slides the child out
     * again.
     */
    public final void updateForSnackbar(View dependency, V child, boolean isShowing) {
        if (!(dependency instanceof Snackbar.SnackbarLayout)) return;

        enabled = isShowing;

        if (!snackbarShown && child.getTranslationY() != 0.0F) {
            child.setTranslationY(0.0F);
            hidden = false;
            snackbarShown = true;
        } else if (snackbarShown) {
            hidden = true;
            animateTranslation(child, child.getHeight());
        }
    }

    // Snackbar support
    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            if (snackbarHeight == -1) {
                snackbarHeight = dependency.getHeight();
            }

            // Example: a 48 px snackbar over a 56 px child gets 104 px of bottom padding, so its
            // content sits above the child.
            int targetPadding = snackbarHeight + child.getMeasuredHeight();
            dependency.setPadding(dependency.getPaddingLeft(), dependency.getPaddingTop(), dependency.getPaddingRight(), targetPadding);
            return true;
        }

        return false;
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
        updateForSnackbar(dependency, child, false);
        // False tells CoordinatorLayout this callback did not move the child itself.
        return false;
    }

    @Override
    public final void onDependentViewRemoved(CoordinatorLayout parent, V child, View dependency) {
        updateForSnackbar(dependency, child, true);
    }

    @Override
    public final boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        if (container == null && containerId != -1) {
            // The search runs inside the child's own hierarchy, not the whole CoordinatorLayout.
            container = containerId == 0 ? null : (ViewGroup) child.findViewById(containerId);

            if (container != null) {
                firstChild = container.getChildAt(0);
            }
        }
        // False leaves the child's actual layout to CoordinatorLayout's default handling.
        return false;
    }

    public final class Holder {
    }
}
