/*
 * Exercises the calendar grid adapter under Robolectric by building its cells for a fixed
 * three-day list and checking the views inside each. journeyPlan builds a fresh adapter for every
 * test, with today set to 10 December 2026 and one event dated 16 December. Position 0 is that
 * planned day, 1 is 30 November and 2 is 17 December. The tests check a planned day's label and
 * colour, a greyed day of another month, and that a reused cell is reset to a plain day.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.model2.CalendarEvent;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarGridAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * GregorianCalendar months are zero-based, so callers pass Calendar constants; the time of day
     * is midnight in the default time zone.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month, dayOfMonth).getTime();
    }

    private CalendarGridAdapter journeyPlan() {
        Calendar today = new GregorianCalendar(2026, Calendar.DECEMBER, 10);
        CalendarEvent beat = new CalendarEvent();
        // The event date is a "yyyy-MM-dd" string, and the first test expects it to appear on the
        // cell for the Date at position 0.
        beat.calenderDate = "2026-12-16";
        beat.beatNames = "Beat North";
        // Status 2 is the value the first test expects to be drawn in R.color.green.
        beat.status = 2;
        // Positions index this list directly: 0 is 16 December, 1 is 30 November (outside today's
        // month) and 2 is 17 December (no event). The event list is a mutable ArrayList rather
        // than the fixed-size Arrays.asList view.
        return new CalendarGridAdapter(context,
                Arrays.asList(day(2026, Calendar.DECEMBER, 16), day(2026, Calendar.NOVEMBER, 30), day(2026, Calendar.DECEMBER, 17)),
                today, new ArrayList<>(Arrays.asList(beat)));
    }

    /** A planned day of the journey plan shows its beat, coloured by the plan's status. */
    @Test
    public void plannedDayShowsItsBeat() {
        // A null convertView makes the adapter build a new cell; the FrameLayout serves as its
        // parent.
        View cell = journeyPlan().getView(0, null, new FrameLayout(context));

        assertEquals("16", ((TextView) cell.findViewById(R.id.calender_day)).getText().toString());
        TextView event = cell.findViewById(R.id.event_id);
        assertEquals("Beat North", event.getText().toString());
        assertEquals(View.VISIBLE, event.getVisibility());
        // The background must be a ColorDrawable, or the cast throws ClassCastException.
        assertEquals(context.getColor(R.color.green),
                ((ColorDrawable) cell.findViewById(R.id.llEvents).getBackground()).getColor());
        assertTrue(cell.findViewById(R.id.llGridView).isEnabled());
    }

    /** A day of another month is greyed out and cannot be picked. */
    @Test
    public void dayOutsideTheMonthIsDisabled() {
        View cell = journeyPlan().getView(1, null, new FrameLayout(context));

        View main = cell.findViewById(R.id.llGridView);
        assertFalse(main.isEnabled());
        assertEquals(context.getColor(R.color.gray), ((ColorDrawable) main.getBackground()).getColor());
    }

    /** A cell the grid reuses, last a planned day and then a day of another month, shows a plain day as a new cell does. */
    @Test
    public void reusedCellShowsAPlainDayAsANewCell() {
        CalendarGridAdapter plan = journeyPlan();
        FrameLayout grid = new FrameLayout(context);
        View fresh = plan.getView(2, null, grid);
        // The calls run inside out: position 0 builds a cell, position 1 reuses it, then position
        // 2 reuses it again. The cell therefore carries the planned day's text and colour and the
        // other month's greyed state before it shows 17 December.
        View reused = plan.getView(2, plan.getView(1, plan.getView(0, null, grid), grid), grid);

        assertEquals("", ((TextView) reused.findViewById(R.id.event_id)).getText().toString());
        // The reused cell is compared with the fresh one rather than with a fixed colour.
        assertEquals(((TextView) fresh.findViewById(R.id.calender_day)).getCurrentTextColor(),
                ((TextView) reused.findViewById(R.id.calender_day)).getCurrentTextColor());
        assertEquals(context.getColor(R.color.white), ((ColorDrawable) reused.findViewById(R.id.llEvents).getBackground()).getColor());
        assertTrue(reused.findViewById(R.id.llGridView).isEnabled());
    }
}
