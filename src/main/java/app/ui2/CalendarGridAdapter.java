/*
 * Fills a month grid with one cell per Date in dates. Each cell shows its day number. If an event
 * falls on that day, the cell also shows the event's beatNames on a background colored by the
 * event's status. Days outside the month held by today get gray, disabled styling. getView first
 * resets every color and text, then applies event colors, then the out-of-month styling, so each
 * later step overrides the earlier ones. The adapter keeps its own list rather than using
 * ArrayAdapter's internal storage.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenor.xnappsalesng.khz.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.logging.AppLogger;
import app.model2.CalendarEvent;

/**
 * Class is used to show Dates in calendar view.
 */
public final class CalendarGridAdapter extends ArrayAdapter {

    /**
     * Backing list for every position. getItem, getPosition and getCount all read it instead of
     * ArrayAdapter's own list, which the constructor leaves empty.
     */
    public final List<Date> dates;
    /**
     * Reference month for the grid. Only its MONTH and YEAR are read, to decide which cells belong
     * to the shown month.
     */
    public final Calendar today;
    public final LayoutInflater inflater;
    /**
     * May be null, in which case no cell shows an event. Each calenderDate must parse with the
     * pattern in getView, or binding of the cell stops at that event.
     */
    public final ArrayList<CalendarEvent> events;

    public CalendarGridAdapter(Context context, List<Date> dates,
                               Calendar today, ArrayList<CalendarEvent> events) {
        // Only the layout id is passed to the superclass and no item list, which is why getItem,
        // getPosition and getCount are overridden.
        super(context, R.layout.singel_cell_layout);
        this.dates = dates;
        this.today = today;
        this.events = events;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public int getPosition(Object item) {
        // indexOf relies on Date.equals, so a match needs the same millisecond value. It returns
        // -1 when the date is absent.
        return dates.indexOf(item);
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        View view = convertView;
        try {
            Date monthDate = dates.get(position);
            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(monthDate);
            int day = dateCal.get(Calendar.DAY_OF_MONTH);
            int month = dateCal.get(Calendar.MONTH) + 1;
            int year = dateCal.get(Calendar.YEAR);
            int currentMonth = today.get(Calendar.MONTH) + 1;
            int currentYear = today.get(Calendar.YEAR);

            // A recycled convertView keeps the colors, text and enabled state of the cell it
            // showed before, which is why the lines below reset them before anything else.
            if (view == null) {
                view = inflater.inflate(R.layout.singel_cell_layout, null);
            }
            TextView dayView = (TextView) view
                    .findViewById(R.id.calender_day);
            TextView eventText = (TextView) view
                    .findViewById(R.id.event_id);
            LinearLayout llMain = (LinearLayout)
                    view.findViewById(R.id.llGridView);
            LinearLayout llGridviewSingleforEvents = (LinearLayout)
                    view.findViewById(R.id.llEvents);

            llMain.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            eventText.setTextColor(getContext().getResources().getColor(R.color.black));
            dayView.setTextColor(getContext().getResources().getColor(R.color.black));
            eventText.setText("");
            llGridviewSingleforEvents.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            llMain.setEnabled(true);

            dayView.setText(String.valueOf(day));

            if (events != null) {

                // One Calendar is reused for every event, and setTime overwrites it on each pass.
                Calendar eventDate = Calendar.getInstance();
                for (int i = 0; i < events.size(); i++) {
                    String sDate = events.get(i).calenderDate;
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-ddd",
                            Locale.ENGLISH);
                    Date date;
                    try {
                        // A ParseException is rethrown unchecked and caught by the outer handler.
                        // That handler logs it and returns the view as set up before the failing
                        // event.
                        date = formatter.parse(sDate);
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                    eventDate.setTime(date);

                    // Matches on day, month and year only, so the time of day is ignored. The loop
                    // does not stop at a match, so when several events fall on the same day the
                    // last one sets the text and the color.
                    if ((day == eventDate.get(Calendar.DAY_OF_MONTH) &&
                            month == eventDate.get(Calendar.MONTH) + 1 &&
                            year == eventDate.get(Calendar.YEAR))) {
                        eventText.setVisibility(View.VISIBLE);
                        eventText.setText(events.get(i).beatNames);
                        eventText.setTextColor(getContext().getResources().getColor(R.color.white));
                        llGridviewSingleforEvents.setBackgroundColor(getContext().getResources().getColor(R.color.white));

                        // Status 1 and 4 give yellow, 2 green, 3 red and 0 white. Any other
                        // value keeps the white background set just above.
                        switch (events.get(i).status) {
                            case 1:
                                llGridviewSingleforEvents.setBackgroundColor(
                                        getContext().getResources().getColor(R.color.yellow));
                                break;
                            case 2:
                                llGridviewSingleforEvents.setBackgroundColor(
                                        getContext().getResources().getColor(R.color.green));
                                break;
                            case 3:
                                llGridviewSingleforEvents.setBackgroundColor(
                                        getContext().getResources().getColor(R.color.red));
                                break;
                            case 4:
                                llGridviewSingleforEvents.setBackgroundColor(
                                        getContext().getResources().getColor(R.color.yellow));
                                break;
                            case 0:
                                llGridviewSingleforEvents.setBackgroundColor(
                                        getContext().getResources().getColor(R.color.white));
                                break;
                        }
                    }
                }
            }

            // Runs after the event coloring, so gray replaces any status color. For example, a
            // cell in month 2 while today is in month 3 turns gray and disabled even if an event
            // matched.
            if (month != currentMonth || year != currentYear) {
                dayView.setTextColor(getContext().getResources().getColor(R.color.black));
                eventText.setTextColor(getContext().getResources().getColor(R.color.black));
                llMain.setBackgroundColor(getContext().getResources().getColor(R.color.gray));
                llGridviewSingleforEvents.setBackgroundColor(getContext().getResources().getColor(R.color.gray));
                llMain.setClickable(false);
                llMain.setEnabled(false);
            }

        } catch (Exception ex) {
            // The view is still returned after a logged failure, possibly only partly bound.
            AppLogger.logException("getView", ex, CalendarGridAdapter.class.getSimpleName(), true);
        }
        return view;
    }
}
