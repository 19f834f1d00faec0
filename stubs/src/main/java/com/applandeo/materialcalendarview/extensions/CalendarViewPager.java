// Stand-in for material-calendar-view's month pager (com.applandeo:material-calendar-view is not
// served): a ViewPager whose pages are months.
package com.applandeo.materialcalendarview.extensions;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CalendarViewPager extends ViewPager {
    public CalendarViewPager(Context context) {
        super(context);
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
