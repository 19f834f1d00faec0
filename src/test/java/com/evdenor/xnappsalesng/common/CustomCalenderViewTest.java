/*
 * Drives CustomCalenderView through its previous and next buttons and its day grid, and checks
 * what the view reports back through DateSelectedCallback. The callback records each call as a
 * line of text in calls, so each test compares that list with the calls it expects, and monthKey
 * builds the expected month strings from today's date.
 */
package com.evdenor.xnappsalesng.common;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import callbacks.DateSelectedCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomCalenderViewTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Records each callback in the order it arrives; a date is cut to day and month, so the 1st of
     * March reads "date 01/03".
     */
    private final DateSelectedCallback host = new DateSelectedCallback() {
        @Override
        public void onPreviousMonthSelected(String monthYear) {
            calls.add("previous " + monthYear);
        }

        @Override
        public void onNextMonthSelected(String monthYear) {
            calls.add("next " + monthYear);
        }

        @Override
        public void onDateSelected(Date date) {
            calls.add("date " + new SimpleDateFormat("dd/MM", Locale.ENGLISH).format(date));
        }
    };

    /**
     * Today's month moved by monthsAhead, as MM/yyyy; in December, monthKey(1) carries over into
     * January of the next year, so it reads "01/" and the following year.
     */
    private static String monthKey(int monthsAhead) {
        Calendar month = Calendar.getInstance(Locale.ENGLISH);
        month.add(Calendar.MONTH, monthsAhead);
        return new SimpleDateFormat("MM/yyyy", Locale.ENGLISH).format(month.getTime());
    }

    /** A journey plan is made for this month or the next: the view moves no further either way. */
    @Test
    public void monthsMoveOnlyBetweenThisMonthAndTheNext() {
        CustomCalenderView view = new CustomCalenderView(RuntimeEnvironment.getApplication(), host, null);

        // The first previous, from this month, records nothing; next then records next month, and
        // the second previous records the way back.
        view.previousButton.performClick();
        view.nextButton.performClick();
        view.previousButton.performClick();

        // In December too, where the next month lies in the next year.
        assertEquals(List.of("next " + monthKey(1), "previous " + monthKey(0)), calls);
    }

    /** The grid starts on the Sunday before the 1st; only days of the shown month can be picked. */
    @Test
    public void onlyDaysOfTheShownMonthArePicked() {
        CustomCalenderView view = new CustomCalenderView(RuntimeEnvironment.getApplication(), host, null);
        // A clone, so setting the 1st leaves the view's own calendar as it was.
        Calendar first = (Calendar) view.calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Sunday is day 1, so this is the grid cell of the 1st: a month that starts on a Wednesday
        // (day 4) puts it in cell 3.
        int firstCell = first.get(Calendar.DAY_OF_WEEK) - 1;

        // 42 cells, six rows of seven days.
        assertEquals(42, view.gridView.getAdapter().getCount());
        view.gridView.performItemClick(null, firstCell, 0);
        // When the 1st falls on a Sunday, there is no earlier cell from the previous month to try.
        if (firstCell > 0) {
            view.gridView.performItemClick(null, firstCell - 1, 0);
        }

        assertEquals(List.of("date 01/" + monthKey(0).substring(0, 2)), calls);
    }
}
