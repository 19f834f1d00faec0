// Stand-in for material-calendar-view's CalendarView (com.applandeo:material-calendar-view is not
// served): a month pager with buttons to the previous and next month, from layout calendar_view.
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evdenor.xnappsalesng.khz.R;

public class CalendarView extends LinearLayout {
    /** Months the pager offers on each side of today's month. */
    public static int o = 1200;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.calendar_view, this, true);
    }

    /** The view with this id inside the calendar. */
    public View a(int id) {
        return findViewById(id);
    }
}
