/*
 * Reserves space for a divider between RecyclerView items and paints it, for vertical or
 * horizontal LinearLayoutManager layouts. getItemOffsets and onDraw must agree: offsets make a gap
 * of the divider's intrinsic height (vertical) or width (horizontal) before each item, and onDraw
 * paints the drawable into those gaps. The three public flags add a divider before the first
 * visible child, one after the last visible child, and an end inset after the final adapter item.
 * A null drawable turns both methods into no-ops.
 */
package app.sync;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

/**
 * The flags are public and read on every layout and draw pass, so changing them takes effect on
 * the next pass.
 */
public final class DividerDecoration extends RecyclerView.ItemDecoration {
	public final Context context;
	public final Drawable divider;
	public boolean drawFirstDivider = false;
	public boolean drawLastDivider = false;
	public boolean addEndInset = false;

	public DividerDecoration(Context context, Drawable divider) {
		this.divider = divider;
		this.context = context;
		this.drawFirstDivider = false;
		this.drawLastDivider = false;
		this.addEndInset = false;
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		Drawable divider = this.divider;
		if (divider == null)
			return;
		// Views where parent.getChildAdapterPosition(view) is below 1 get no offset at all, including no end
		// inset.
		if (parent.getChildAdapterPosition(view) < 1)
			return;
		// The cast on the next lines needs a LinearLayoutManager; any other manager fails fast
		// with an exception.
		if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
			throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
		}
		// Space for the divider is reserved above the item when the orientation is 1 (vertical),
		// and before it otherwise (horizontal).
		if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == 1) {
			outRect.top = divider.getIntrinsicHeight();
		} else {
			outRect.left = divider.getIntrinsicWidth();
		}
		// Extra inset after the last item
		if ((this.addEndInset) && (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1))
			outRect.right = ((int) this.context.getResources().getDimension(R.dimen.xs_margin_L15_M10));
	}

	@Override
	public final void onDraw(Canvas canvas, RecyclerView parent) {
		Drawable divider = this.divider;
		if (divider == null)
			return;
		if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
			throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
		}
		int orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
		int childCount = parent.getChildCount();
		int left = 0;
		int size;
		int right;
		int top;
		int bottom;
		// Vertical dividers span the parent's width inside its padding and get their top and
		// bottom per child; horizontal dividers span its height inside padding and get left and
		// right per child.
		if (orientation == 1) {
			size = divider.getIntrinsicHeight();
			left = parent.getPaddingLeft();
			right = parent.getWidth() - parent.getPaddingRight();
			top = 0;
			bottom = 0;
		} else {
			size = divider.getIntrinsicWidth();
			int paddingTop = parent.getPaddingTop();
			top = paddingTop;
			bottom = parent.getHeight() - parent.getPaddingBottom();
			right = 0;
		}
		// Indexes here are attached child views, not adapter positions, so the first visible child
		// is skipped unless drawFirstDivider is set, whatever its adapter position.
		for (int index = !this.drawFirstDivider ? 1 : 0; index < childCount; index++) {
			View child = parent.getChildAt(index);
			ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (orientation == 1) {
				// The bar ends at the child's outer top edge (its top minus the top
				// margin) and is the divider's intrinsic height tall.
				top = child.getTop() - params.topMargin - size;
				bottom = top + size;
			} else {
				// Horizontal case: a child with left 200 and leftMargin 4 and a 3px-wide divider
				// gives left 193 and right 196.
				left = child.getLeft() - params.leftMargin - size;
				right = left + size;
			}
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
		// The extra divider sits just past the last child's outer bottom (or right) edge, so it is
		// drawn into whatever space follows it.
		if ((this.drawLastDivider) && (childCount > 0)) {
			View lastChild = parent.getChildAt(childCount - 1);
			ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) lastChild.getLayoutParams();
			if (orientation == 1) {
				top = lastChild.getBottom() + params.bottomMargin;
				bottom = top + size;
			} else {
				left = lastChild.getRight() + params.rightMargin;
				right = left + size;
			}
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
	}
}
