/*
 * RecyclerView item decoration that draws one Drawable between the items of a LinearLayoutManager
 * list. getItemOffsets reserves a gap the size of the divider before each item from adapter
 * position 1 onward: at the top in vertical lists, at the left in horizontal ones. It can also add
 * a right inset after the last item. onDraw paints the divider into those gaps, optionally before
 * the first visible child and after the last. The flags are public and start false. A null divider
 * disables both methods; any other layout manager throws IllegalStateException.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

public final class ListDividerDecoration extends RecyclerView.ItemDecoration {
    public final Drawable divider;
    public boolean skipFirstDivider;
    public boolean drawLastDivider;
    public boolean hasRightInset;
    public final Context context;

    public ListDividerDecoration(Context context, Drawable divider) {
        this.skipFirstDivider = false;
        this.drawLastDivider = false;
        this.hasRightInset = false;
        this.divider = divider;
        this.context=context;

        this.skipFirstDivider = false;
        this.drawLastDivider = false;
        this.hasRightInset = false;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(rect, view, parent, state);
        if(this.divider == null) {
            return;
        }

        // Views with RecyclerView.K below 1 get no offset. The others get a top gap as tall as the
        // divider when p is 1, and a left gap as wide as it otherwise.
        if(parent.getChildAdapterPosition(view) < 1) {
            return;
        }

        if(!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }

        // Orientation 1 is LinearLayoutManager.VERTICAL.
        if(((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == 1) {
            rect.top = this.divider.getIntrinsicHeight();
        } else {
            rect.left = this.divider.getIntrinsicWidth();
        }

        // The right inset applies to the last adapter item in either orientation and requires a
        // non-null adapter.
        if(this.hasRightInset && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            rect.right = (int) context.getResources().getDimension(R.dimen.xs_margin_L15_M10);
        }

    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {
        if(this.divider == null) {
            return;
        }

        if(!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }

        int orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        int dividerSize;
        int left = 0;
        int top;
        int right;
        int bottom;
        // In a vertical list, the divider spans the padded width and only top and bottom change
        // per child; in a horizontal list, the roles swap.
        if(orientation == 1) {
            dividerSize = this.divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            top = 0;
            bottom = 0;
        } else {
            dividerSize = this.divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            right = 0;
        }

        // Counts only the attached visible children, so indexes here are layout positions on
        // screen, not adapter positions.
        int childCount = parent.getChildCount();

        // Unless skipFirstDivider is set, no divider is drawn above the first child
        for(int i = !this.skipFirstDivider ? 1 : 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if(orientation == 1) {
                // Example: child top 100, top margin 4 and divider height 2 give bounds 94 to 96,
                // just above the margin.
                top = child.getTop() - params.topMargin - dividerSize;
                bottom = top + dividerSize;
            } else {
                left = child.getLeft() - params.leftMargin - dividerSize;
                right = left + dividerSize;
            }

            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }

        if(this.drawLastDivider && childCount > 0) {
            View child = parent.getChildAt(childCount - 1);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if(orientation == 1) {
                // Example: child bottom 200, bottom margin 4 and divider height 2 give bounds 204
                // to 206.
                top = child.getBottom() + params.bottomMargin;
                bottom = top + dividerSize;
            } else {
                left = child.getRight() + params.rightMargin;
                right = left + dividerSize;
            }

            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }

    }
}
