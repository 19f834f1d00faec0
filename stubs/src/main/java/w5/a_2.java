package w5;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the calendar view's internal settings holder that the shrinker named w5.a_2: the
 * context (a), the day colours (0 = use the default colour), the today typeface, the days with
 * events (H), the disabled days (K) and the selectable range (minimumDate, maximumDate).
 */
public final class a_2 {
    public final Context a;
    /** Selected-day background colour. */
    public int e;
    /** Today's label colour. */
    public int f;
    /** Selected-day background drawable. */
    public int h;
    /** Disabled-day label colour. */
    public int j;
    /** Current-month day label colour. */
    public int o;
    /** Selected-day label colour. */
    public int p;
    /** Today's typeface, or null. */
    public Typeface t;
    public final List<c_2> H = new ArrayList<>();
    public final List<Calendar> K = new ArrayList<>();
    public Calendar minimumDate;
    public Calendar maximumDate;

    public a_2(Context context) {
        this.a = context;
    }

    /** Checks a day handed to the colour helpers: it must not be null. */
    public void a(Calendar day) {
        if (day == null) {
            throw new NullPointerException("day");
        }
    }
}
