// Stand-in for material-calendar-view's day click listener (com.applandeo:material-calendar-view
// is not served).
package com.applandeo.materialcalendarview.listeners;

import com.applandeo.materialcalendarview.EventDay;

public interface OnDayClickListener {
    void onDayClick(EventDay eventDay);
}
