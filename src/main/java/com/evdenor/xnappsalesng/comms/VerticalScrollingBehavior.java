/*
 * Turns vertical nested scroll and fling callbacks into a direction (1, -1 or 0) for the subclass
 * hooks onScrolled and onFling, and calls onScrollChanged after each nested scroll. Only the typed
 * onStartNestedScroll accepts, and only when the vertical axis bit is set. onNestedPreScroll
 * tracks pendingDy and sets scrollDirection only when its sign reverses, while onNestedScroll
 * keeps scrollDistance the same way. A fling sets the direction from the sign of its velocity.
 * Saved state is always empty, so these counters start fresh after recreation.
 */
package com.evdenor.xnappsalesng.comms;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.WindowInsetsCompat;

/**
 * Base behavior that reports vertical nested scroll and fling directions to subclasses.
 */
public abstract class VerticalScrollingBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public int scrollDistance = 0;
    public int pendingDy = 0; // Accumulated dy since the last direction change
    public int scrollDirection = 0;

    public VerticalScrollingBehavior() {
    }

    public VerticalScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        // Returning the empty state means nothing about the scroll position is restored.
        return View.BaseSavedState.EMPTY_STATE;
    }

    @Override
    public final void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes, int type) {
    }

    @Override
    public final void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int type) {
    }

    @Override
    public final void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, final V child, final View target, final int dxConsumed, final int dyConsumed, final int[] consumed) {
        // The scroll direction changed since the previous nested scroll
        if (dyConsumed > 0 && pendingDy < 0 || dyConsumed < 0 && pendingDy > 0) {
            pendingDy = 0;
            // scrollDirection changes only on a reversal. For example, dy +10 then +5 reports 0
            // twice, and a following -3 resets pendingDy and reports -1. Until the first reversal
            // or fling, subclasses receive 0.
            scrollDirection = dyConsumed > 0 ? 1 : -1;
        }

        pendingDy += dyConsumed;
        onScrolled(child, scrollDirection);
    }

    public abstract void onScrolled(View child, int direction);

    public abstract void onFling(View child, int direction);

    public abstract void onScrollChanged();

    @Override
    public final boolean onNestedFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, boolean consumed) {
        scrollDirection = (velocityY > 0) ? 1 : -1;
        onFling(child, scrollDirection);
        // True reports the fling as consumed by this behavior.
        return true;
    }

    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        // This untyped overload declines, so acceptance is decided only by the typed overload
        // below.
        return false;
    }

    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Any vertical bit accepts; a horizontal-only scroll is refused, so no other callbacks
        // reach this behavior for it.
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public final void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // The scroll direction changed since the previous nested scroll
        if (dyConsumed > 0 && scrollDistance < 0 || dyConsumed < 0 && scrollDistance > 0) {
            // Example: scrollDistance 30 followed by dyConsumed -8 resets to 0 and then becomes
            // -8.
            scrollDistance = 0;
        }

        scrollDistance += dyConsumed;
        onScrollChanged();
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout coordinatorLayout, V child, WindowInsetsCompat insets) {
        // Insets are passed through unchanged, with nothing consumed.
        return insets;
    }
}
