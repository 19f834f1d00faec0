package com.evdenor.xnappsalesng.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs above a ViewPager, one for each page, named by the adapter's page titles. The tab
 * of the page shown is underlined in the indicator colour and the tabs are parted by divider
 * lines; a tap on a tab shows its page, and the row scrolls to keep the shown tab in sight.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** The layout of one tab, or 0 for a plain text tab. */
    public int customTabLayoutId;
    /**
     * The view of customTabLayoutId that names the page: a TextView gets the page title, any other
     * view (an image) gets it as its content description.
     */
    public int customTabTextViewId;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final ViewPager.OnPageChangeListener pagerListener = new PagerListener();
    private boolean backgroundTabColor;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** The colours of the underline of the shown tab, taken in turn by tab position. */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    /** The colours of the lines between the tabs, taken in turn by tab position. */
    public void setDividerColors(int... colors) {
        tabStrip.dividerColors = colors;
        tabStrip.invalidate();
    }

    /**
     * With true, the tab of the shown page is also marked selected, so that a tab layout whose
     * background is a state list shows it in its selected colour.
     */
    public void setBackgroundTabColor(boolean backgroundTabColor) {
        this.backgroundTabColor = backgroundTabColor;
        updateSelectedTab();
    }

    /** Told of the pager's page changes, after this layout has followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /** Makes one tab for each page of viewPager's adapter (set before this is called). */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pagerListener);
        }
        this.viewPager = viewPager;
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pagerListener);
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            View nameView;
            if (customTabLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(customTabLayoutId, tabStrip, false);
                nameView = tab.findViewById(customTabTextViewId);
            } else {
                tab = createDefaultTab();
                nameView = tab;
            }
            CharSequence title = adapter.getPageTitle(i);
            if (nameView instanceof TextView) {
                ((TextView) nameView).setText(title);
            } else if (nameView != null) {
                nameView.setContentDescription(title);
            }
            final int position = i;
            tab.setOnClickListener(v -> this.viewPager.setCurrentItem(position));
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        tabStrip.selectedPosition = viewPager.getCurrentItem();
        tabStrip.selectionOffset = 0f;
        updateSelectedTab();
    }

    /** The same as setViewPager, for a custom tab layout that shows an image. */
    public void setViewPagerImage(ViewPager viewPager) {
        setViewPager(viewPager);
    }

    private TextView createDefaultTab() {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        int padding = dp(16);
        tab.setPadding(padding, padding, padding, padding);
        return tab;
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void updateSelectedTab() {
        int selected = tabStrip.selectedPosition;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(backgroundTabColor && i == selected);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        int x = tab.getLeft() + Math.round(offset * tab.getWidth());
        // Keeps the tab a little in from the left edge so that its neighbour shows.
        scrollTo(Math.max(0, x - dp(24)), 0);
    }

    private final class PagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.selectedPosition = position;
            tabStrip.selectionOffset = positionOffset;
            tabStrip.invalidate();
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.selectedPosition = position;
            tabStrip.selectionOffset = 0f;
            tabStrip.invalidate();
            scrollToTab(position, 0f);
            updateSelectedTab();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** The tabs in a row, with the underline of the shown tab and the lines between tabs. */
    private static final class TabStrip extends LinearLayout {
        int[] indicatorColors = {0xFF33B5E5};
        int[] dividerColors = {0x20000000};
        int selectedPosition;
        float selectionOffset;
        private final Paint paint = new Paint();
        private final float density;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            density = context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = getChildCount();
            int height = getHeight();
            if (count == 0) {
                return;
            }
            int position = Math.min(selectedPosition, count - 1);
            View selected = getChildAt(position);
            float left = selected.getLeft();
            float right = selected.getRight();
            int color = indicatorColors[position % indicatorColors.length];
            // While a swipe moves to the next page the underline slides, and takes its colour, across.
            if (selectionOffset > 0f && position < count - 1) {
                View next = getChildAt(position + 1);
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
                color = blend(indicatorColors[(position + 1) % indicatorColors.length], color, selectionOffset);
            }
            paint.setColor(color);
            canvas.drawRect(left, height - 3 * density, right, height, paint);

            int dividerTop = height / 4;
            for (int i = 0; i < count - 1; i++) {
                View tab = getChildAt(i);
                paint.setColor(dividerColors[i % dividerColors.length]);
                canvas.drawRect(tab.getRight(), dividerTop, tab.getRight() + Math.max(1f, density), height - dividerTop, paint);
            }
        }

        private static int blend(int to, int from, float ratio) {
            float inverse = 1f - ratio;
            int a = Math.round(((to >>> 24) & 0xFF) * ratio + ((from >>> 24) & 0xFF) * inverse);
            int r = Math.round(((to >> 16) & 0xFF) * ratio + ((from >> 16) & 0xFF) * inverse);
            int g = Math.round(((to >> 8) & 0xFF) * ratio + ((from >> 8) & 0xFF) * inverse);
            int b = Math.round((to & 0xFF) * ratio + (from & 0xFF) * inverse);
            return (a << 24) | (r << 16) | (g << 8) | b;
        }
    }
}
