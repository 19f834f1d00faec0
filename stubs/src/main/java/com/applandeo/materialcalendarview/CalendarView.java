// Stand-in for material-calendar-view's CalendarView (com.applandeo:material-calendar-view is not
// served): a month pager with buttons to the previous and next month, from layout calendar_view.
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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

    /** The marked days, the day click listener and the month buttons' images. */
    public final List<EventDay> events = new ArrayList<>();
    public OnDayClickListener onDayClickListener;
    public Drawable forwardButtonImage;
    public Drawable previousButtonImage;
    /** The days shown: the framework's month view, whose picked day is reported as a day click. */
    public android.widget.CalendarView dayPicker;

    public void setEvents(List<EventDay> eventDays) {
        events.clear();
        events.addAll(eventDays);
    }

    public void setForwardButtonImage(Drawable drawable) {
        forwardButtonImage = drawable;
    }

    public void setPreviousButtonImage(Drawable drawable) {
        previousButtonImage = drawable;
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        onDayClickListener = listener;
        if (dayPicker == null) {
            dayPicker = new android.widget.CalendarView(getContext());
            addView(dayPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            dayPicker.setOnDateChangeListener(new android.widget.CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth) {
                    Calendar day = Calendar.getInstance();
                    day.set(year, month, dayOfMonth);
                    if (onDayClickListener != null) {
                        onDayClickListener.onDayClick(new EventDay(day));
                    }
                }
            });
        }
    }
}
