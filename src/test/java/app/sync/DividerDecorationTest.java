package app.sync;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.util.ListDividerDecoration;

import com.evdenor.xnappsalesng.khz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DividerDecorationTest {

    private static RecyclerView listOf(Context context, int rows) {
        return listOf(context, rows, LinearLayoutManager.VERTICAL);
    }

    private static RecyclerView listOf(Context context, int rows, int orientation) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(orientation == LinearLayoutManager.VERTICAL ? ViewGroup.LayoutParams.MATCH_PARENT : 40, 40));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return rows;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * A vertical list gets the divider above every row but the first, and with the end inset the
     * last row also keeps its margin on the right.
     */
    @Test
    public void dividerSitsBetweenRowsAndLastRowKeepsItsInset() {
        Context context = RuntimeEnvironment.getApplication();
        GradientDrawable divider = new GradientDrawable();
        divider.setSize(480, 3);
        DividerDecoration decoration = new DividerDecoration(context, divider);
        decoration.addEndInset = true;
        RecyclerView list = listOf(context, 3);

        Rect first = new Rect();
        decoration.getItemOffsets(first, list.getChildAt(0), list, new RecyclerView.State());
        Rect second = new Rect();
        decoration.getItemOffsets(second, list.getChildAt(1), list, new RecyclerView.State());
        Rect last = new Rect();
        decoration.getItemOffsets(last, list.getChildAt(2), list, new RecyclerView.State());

        assertEquals(0, first.top);
        assertEquals(3, second.top);
        assertEquals(0, second.right);
        assertEquals(3, last.top);
        assertEquals((int) context.getResources().getDimension(R.dimen.xs_margin_L15_M10), last.right);
    }

    /**
     * A horizontal list reserves the divider's width before every row but the first, and the
     * divider is drawn in that gap, ending where the row begins.
     */
    @Test
    public void horizontalDividerSitsInTheGapBeforeTheRow() {
        Context context = RuntimeEnvironment.getApplication();
        GradientDrawable divider = new GradientDrawable();
        divider.setSize(3, 800);
        assertDrawnInTheGapBeforeTheSecondRow(new DividerDecoration(context, divider), divider);
    }

    /** The screens' list divider does the same in a horizontal list: the gap before the row, the divider in it. */
    @Test
    public void listDividerSitsInTheGapBeforeTheRowOfAHorizontalList() {
        Context context = RuntimeEnvironment.getApplication();
        GradientDrawable divider = new GradientDrawable();
        divider.setSize(3, 800);
        assertDrawnInTheGapBeforeTheSecondRow(new ListDividerDecoration(context, divider), divider);
    }

    /** Two 40-wide rows of a horizontal list with the decoration: the second starts after a 3-wide gap that the divider fills. */
    private static void assertDrawnInTheGapBeforeTheSecondRow(RecyclerView.ItemDecoration decoration, GradientDrawable divider) {
        RecyclerView list = listOf(RuntimeEnvironment.getApplication(), 2, LinearLayoutManager.HORIZONTAL);
        list.addItemDecoration(decoration);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        decoration.onDraw(new Canvas(), list);

        assertEquals(43, list.getChildAt(1).getLeft());
        assertEquals(new Rect(40, 0, 43, 800), divider.getBounds());
    }
}
