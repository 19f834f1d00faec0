// Stand-in for material-calendar-view's EventDay (com.applandeo:material-calendar-view is not
// served): a day of the calendar and the drawable it is marked with.
package com.applandeo.materialcalendarview;

import java.util.Calendar;

public class EventDay {
    private final Calendar calendar;
    private final int imageResource;

    public EventDay(Calendar day) {
        this(day, 0);
    }

    public EventDay(Calendar day, int imageResource) {
        this.calendar = day;
        this.imageResource = imageResource;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public int getImageResource() {
        return imageResource;
    }
}
