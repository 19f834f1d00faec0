package w5;

import java.util.Calendar;

/**
 * Stand-in for the calendar view's internal event-day record that the shrinker named w5.c_2: the
 * day (a) that carries an event.
 */
public final class c_2 {
    public final Calendar a;

    public c_2(Calendar day) {
        this.a = day;
    }
}
