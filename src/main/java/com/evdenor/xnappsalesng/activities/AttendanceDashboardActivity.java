/*
 * Reads the current salesman's attendance rows and turns each StartDate into a coloured calendar
 * marker whose colour follows AttendanceType. The header shows the salesman code, name, and the
 * current date and time. A day click on or after today starts AttendanceEntryActivity with request
 * code 1, passing the date in two formats. When that returns RESULT_OK this screen finishes too.
 * onCreate registers an instance receiver, and onDestroy unregisters it.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.CustomerQueries;

import app.db2.DbCommon;

import app.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the salesman's attendance on a calendar with one coloured marker per recorded day. Tapping
 * today or a later day opens StartDay.
 */
public class AttendanceDashboardActivity extends BaseNavigationActivity {
    /**
     * Calendar for the last row processed; stays null when no rows load, which the trace after the
     * loop prints.
     */
    public Calendar calendar;

    public String dateText;
    public String timeText;
    public CalendarView calendarView;
    /**
     * Raw list of EventDay markers filled by loadAttendanceEvents and passed whole to the calendar
     * view.
     */
    public ArrayList calendarEvents;
    public Date selectedDate;
    /**
     * Type of the most recent row only; each row overwrites it.
     */
    public int attendanceType;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_attendance_dashboard;
    }

    public final void initViews() {
        try {

            ((TextView) findViewById(R.id.tvAttendanceSalesManCode)).setText(CustomerQueries.salesmanCode);
            ((TextView) findViewById(R.id.tvSalesManName)).setText(CustomerQueries.resolveSalesmanName());

            ((TextView) findViewById(R.id.tvAttendanceDate)).setText(CommonUtils.formatCurrentDate("dd MMMM yyyy"));

            ((TextView) findViewById(R.id.tvAttendanceTime)).setText(CommonUtils.formatCurrentDate("hh:mm a"));

            calendarView = (CalendarView) findViewById(R.id.calendarView);

            calendarView.setForwardButtonImage(getResources().getDrawable(R.drawable.ic_baseline_arrow_forward_ios_24));
            calendarView.setPreviousButtonImage(getResources().getDrawable(R.drawable.ic_baseline_arrow_back_ios_24));

            // Must exist before loadAttendanceEvents, which appends to it.
            calendarEvents = new ArrayList();

            loadAttendanceEvents();

            calendarView.setOnDayClickListener(new OnDayClickListener() {
                @Override
                public void onDayClick(EventDay eventDay) {
                    // E.g. clicking yesterday gives a date before midnight today, so compareTo is
                    // negative and nothing opens.
                    Calendar clickedDayCalendar = eventDay.getCalendar();
                    Date date= clickedDayCalendar.getTime();
                    System.out.println("Date Calender:"+date);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // Compares against the start of today, so today itself is accepted.
                    int result = date.compareTo(calendar.getTime());
                    if(result>=0){
                        // Request code 1 is the one onActivityResult checks to decide whether to
                        // close this screen.
                        Intent start = new Intent(AttendanceDashboardActivity.this, AttendanceEntryActivity.class);
                        // The day the entry screen shows and stores, as the start of day hands it on.
                        start.putExtra("com.evdenor.xnappsalesng.intentdata.attendanceDate", new SimpleDateFormat("dd MMMM yyyy", new Locale("en")).format(date));
                        // Same day in yyyy-MM-dd form, the shape a date column would hold.
                        start.putExtra("com.evdenor.xnappsalesng.intentdata.attendanceDateTime    ", new SimpleDateFormat("yyyy-MM-dd", new Locale("en")).format(date));
                        startActivityForResult(start,1);
                    }
                }
            });

        } catch (Exception e) {
            AppLogger.logException("initVariables", e, this.getClass().getSimpleName(), true);
        }
    }

    public final void loadAttendanceEvents(){
        Cursor cursor = null;
        try{
            // StartDate must look like yyyy-MM-dd HH:mm; a row that fails to parse throws
            // ParseException, is logged, and the loop moves on to the next row.
            SimpleDateFormat startDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            cursor = DbCommon.getAttendanceDetails(CustomerQueries.salesmanId);
            // A null or empty cursor adds no markers, but setEvents still runs with the empty
            // list.
            if(cursor!=null && cursor.moveToFirst())  {
                do {
                    String sDate = cursor.getString(cursor.getColumnIndex("StartDate"));
                    attendanceType=cursor.getInt(cursor.getColumnIndex("AttendanceType"));

                    AppLogger.trace("StartDate:" +cursor.getString(cursor.getColumnIndex("StartDate")),this.getClass().getSimpleName(),2,"NAV",false);
                    try {
                        selectedDate = startDateFormat.parse(sDate);

                        System.out.println(selectedDate);

                        // A new Calendar for each row, so every marker gets its own instance.
                        calendar = Calendar.getInstance();
                        calendar.setTime(selectedDate);
                        // Type 1 is green, 2 amber, 3 red; any other value goes to the else
                        // branch.
                        if(attendanceType==1){
                            calendarEvents.add(new EventDay(calendar,R.drawable.cirle_green));
                        }
                        else if(attendanceType==2){
                            calendarEvents.add(new EventDay(calendar,R.drawable.cirle_amber));
                        }
                        else if(attendanceType==3){
                            calendarEvents.add(new EventDay(calendar,R.drawable.cirle_red));
                        }
                        else{
                            if(calendar== Calendar.getInstance()){
                                calendarEvents.add(new EventDay(calendar,R.drawable.cirle_grey));
                            }
                        }

                        AppLogger.trace("cal:"+calendar.getTime(),this.getClass().getSimpleName(),2,"NAV",false);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        AppLogger.logException("loadDateList dateconversion: ",e,this.getClass().getSimpleName(),true);
                    }
                } while (cursor.moveToNext());
            }
            // Events are set once, after all rows are read.
            calendarView.setEvents(calendarEvents);
            AppLogger.trace("calender events:" +calendar,this.getClass().getSimpleName(),2,"NAV",false);
        } catch(Exception e){
            AppLogger.logException("loadDateList",e,this.getClass().getSimpleName(),true);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if(cursor!=null){
                cursor.close();
            }
        }
    }



    @Override
    public final void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Only a successful entry closes the dashboard; a cancel or other result leaves it
            // showing.
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "AttendanceActivity", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.LblMenu_item_attendance), 0, 0);

            initViews();
            registerInstanceReceiver("AttendanceActivity");

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "AttendanceActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with registerInstanceReceiver in onCreate; a failure to unregister is logged
            // instead of crashing the teardown.
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "AttendanceActivity", true);
        }
    }

}
