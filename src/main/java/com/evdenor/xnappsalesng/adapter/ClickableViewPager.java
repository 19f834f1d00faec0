package com.evdenor.xnappsalesng.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager (the banner pagers) that reports a tap on its shown page, with the page's position,
 * to its BannerClickCallback. A swipe is not a tap.
 */
public class ClickableViewPager extends ViewPager {

    /** Told which page was tapped. */
    public interface BannerClickCallback {
        void onBannerClick(int position);
    }

    private BannerClickCallback clickCallback;
    private final GestureDetector tapDetector;

    public ClickableViewPager(Context context) {
        this(context, null);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickCallback != null) {
                    clickCallback.onBannerClick(getCurrentItem());
                }
                return false;
            }
        });
    }

    public void setOnItemClickListener(BannerClickCallback callback) {
        this.clickCallback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the detector, also those that a page's own views consume.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
