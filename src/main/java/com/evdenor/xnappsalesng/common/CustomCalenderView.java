/*
 * Shows a month as a six-week grid with buttons to move one month back or forward, and reports
 * those moves and day taps to a DateSelectedCallback. The calendar field holds the displayed
 * month; refreshGrid fills the dates list from it and hands both, with the events, to
 * CalendarGridAdapter. Both constructors end in initialize, which binds the views, draws the grid
 * and wires the listeners. Starting from the current month, the button checks keep the display
 * within the current month and the next one.
 */
package com.evdenor.xnappsalesng.common;

import app.logging.AppLogger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnappsalesng.khz.R;

import callbacks.DateSelectedCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.model2.CalendarEvent;

import app.ui2.CalendarGridAdapter;

public class CustomCalenderView extends LinearLayout {


    /**
     * Holds the displayed month; the buttons move it, and refreshGrid and the adapter read it.
     */
    public final Calendar calendar;
    public ImageButton nextButton;
    public ImageButton previousButton;
    public TextView monthLabel;
    public GridView gridView;
    /**
     * Exactly 42 Date cells after refreshGrid, six rows of seven.
     */
    public final ArrayList dates = new ArrayList();
    public ArrayList<CalendarEvent> events;
    public final Context context;
    public final SimpleDateFormat monthFormat;
    public final SimpleDateFormat monthYearFormat;
    public DateSelectedCallback listener;

    public CustomCalenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Used when inflated from a layout: events is null and listener stays unset until the
        // public field is assigned.
        calendar = Calendar.getInstance(Locale.ENGLISH);
        monthFormat = new SimpleDateFormat("MMMM,yyyy", Locale.ENGLISH);
        monthYearFormat = new SimpleDateFormat("MM/yyyy", Locale.ENGLISH);
        events = null;
        this.context = context;
        initialize();
    }

    public CustomCalenderView(Context context, DateSelectedCallback listener, ArrayList<CalendarEvent> events) {
        super(context);
        calendar = Calendar.getInstance(Locale.ENGLISH);
        monthFormat = new SimpleDateFormat("MMMM,yyyy", Locale.ENGLISH);
        monthYearFormat = new SimpleDateFormat("MM/yyyy", Locale.ENGLISH);
        this.context = context;
        this.listener = listener;
        this.events = events;
        initialize();
    }


    // inflate the calendar layout and bind its views
    public void initLayout() {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.calender_layout, this);

            nextButton = view.findViewById(R.id.btnNext);
            previousButton = view.findViewById(R.id.btnPrevious);
            monthLabel = view.findViewById(R.id.currentDate);
            gridView = view.findViewById(R.id.grdiView);
        } catch (Exception e) {
            AppLogger.logException("InitializeLayout", e, this.getClass().getSimpleName(), true);
        }
    }


    /**
     * initLayout must run before refreshGrid and the listener setup, which use the views it binds;
     * an exception anywhere is logged and stops the remaining steps.
     */
    public void initialize() {

        try {
            initLayout();

            refreshGrid();
            // These two scratch calendars are shared by all three listeners and reset at the start
            // of each click.
            final Calendar displayedCal = Calendar.getInstance();
            final Calendar nowCal = Calendar.getInstance();

            previousButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {

                        displayedCal.setTime(calendar.getTime());
                        nowCal.setTime(new Date());
                        // The current month is the lower bound. January of the next year, which
                        // the next button reaches in December, moves back to December.
                        if (displayedCal.get(Calendar.YEAR) >= nowCal.get(Calendar.YEAR)) {

                            if (displayedCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH)) {
                                Toast.makeText(context, "Previous Month can not be performed", Toast.LENGTH_SHORT).show();
                            } else {
                                // Only the callback hears of the move, given the new month as
                                // two-digit month, slash, year; the grid is rebuilt only when
                                // refreshGrid runs again.
                                calendar.add(Calendar.MONTH, -1);
                                listener.onPreviousMonthSelected(monthYearFormat.format(calendar.getTime()));

                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException("imaBtnPrevious::onClick", e, getClass().getSimpleName(), true);
                    }
                }
            });

            nextButton.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    try {
                        displayedCal.setTime(calendar.getTime());
                        nowCal.setTime(new Date());
                        // Moves forward only while the displayed year equals the current year,
                        // e.g. from the current month to the next one.
                        if (displayedCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)) {

                            // Blocks at the month after the current one. In December that is
                            // January of the next year, where the year check stops further moves.
                            if (displayedCal.get(Calendar.MONTH) == (nowCal.get(Calendar.MONTH) + 1)) {
                                Toast.makeText(context, "Next month can not performed", Toast.LENGTH_SHORT).show();
                            } else {
                                calendar.add(Calendar.MONTH, 1);

                                listener.onNextMonthSelected(monthYearFormat.format(calendar.getTime()));


                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException("imgBtnNext::onClick", e, getClass().getSimpleName(), true);
                    }
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // Compares the tapped cell with the displayed month; leading and trailing
                        // cells from neighbouring months fail the month or year match and are
                        // ignored.
                        displayedCal.setTime((Date) dates.get(position));
                        nowCal.setTime(calendar.getTime());


                        if (displayedCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)
                                && displayedCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH)) {

                            listener.onDateSelected((Date) dates.get(position));

                        }
                    } catch (Exception e) {
                        AppLogger.logException("gridView::onClick", e, getClass().getSimpleName(), true);
                    }
                }
            });


        } catch (Exception e) {
            AppLogger.logException("initialize", e, this.getClass().getSimpleName(), true);
        }

    }


    // update grid view or date recalculate each time
    public void refreshGrid() {

        try {

            // monthFormat gives the full month name, a comma and the four-digit year.
            String currentDate = monthFormat.format(calendar.getTime());
            monthLabel.setText(currentDate);
            // lowest day of month
            dates.clear();
            Calendar monthCalendar = (Calendar) calendar.clone();
            monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
            // Steps back to the Sunday on or before the 1st, since DAY_OF_WEEK runs from 1 for
            // Sunday: a month starting on a Wednesday (4) moves back 3 days.
            monthCalendar.add(Calendar.DAY_OF_MONTH, -(monthCalendar.get(Calendar.DAY_OF_WEEK) - 1));
            // Always fills 42 consecutive days, enough for any month whatever weekday it starts
            // on, so trailing cells spill into the next month.
            while (dates.size() < 42) {
                dates.add(monthCalendar.getTime());
                monthCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // The adapter is given the same dates list and calendar objects, not copies.
            CalendarGridAdapter mAdapter = new CalendarGridAdapter(context, dates, calendar, events);
            gridView.setAdapter(mAdapter);

        } catch (Exception e) {
            AppLogger.logException("setUpCalender", e, this.getClass().getSimpleName(), true);

        }
    }

}
