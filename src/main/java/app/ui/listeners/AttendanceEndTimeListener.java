/*
 * Handles a time picked for the attendance end. The hour and minute go into the shared calendar
 * and are turned into a zero-padded "HH:mm" string in activity.endTimeText. That string is then
 * joined with a day and compared with activity.startDateTime. Only an end that passes the check
 * updates endDateTime and timeEndView; otherwise a toast is shown and the earlier end stays. A
 * parse failure in the first step is logged, and the check still runs with whatever endTimeText
 * already held.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

import app.logging.AppLogger;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.activities.AttendanceEntryActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time picker callback for the attendance end. isStart picks the check: true compares against
 * startDateTime on the given date, false uses the attendance day (attendanceDateTime).
 */
public final class AttendanceEndTimeListener implements TimePickerDialog.OnTimeSetListener {
    private final AttendanceEntryActivity activity;
    private final Calendar calendar;
    private final Date date;
    /**
     * Package-private and not final, unlike the other fields; its value picks which branch of
     * onTimeSet runs.
     */
    boolean isStart=false;
    public AttendanceEndTimeListener(AttendanceEntryActivity activity, Calendar calendar,boolean isStart,Date date){
        this.activity=activity;
        this.calendar=calendar;
        this.isStart=isStart;
        this.date=date;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The caller's calendar is changed in place, so whoever holds it sees the picked time even
        // when the check below rejects it.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        try {

            // Parsing and reformatting turns unpadded input such as hour 9, minute 5 ("9:5") into
            // "09:05", so it fits the "yyyy-MM-dd HH:mm" pattern used below.
            Date date2 = df.parse(hourOfDay + ":" + minute);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm", Locale.getDefault());

            // endTimeText is written before any validation, so it keeps the new time even when the
            // end is later refused.
            activity.endTimeText = dateFormat2.format(date2);

        } catch (ParseException e) {
            e.printStackTrace();
            AppLogger.logException("timeEnd",e,"NoSalesReason",true);
        }

        @SuppressLint("SimpleDateFormat") DateFormat inWords = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
        try {

            if (isStart)
            {
                @SuppressLint("SimpleDateFormat") Date startedOn = inWords.parse(
                        activity.startDateTime);
                // The end is built on the passed date. For example, a start of 10:30 on that day
                // and a picked 09:15 give a selectedTime before startedOn, so the toast is shown.
                @SuppressLint("SimpleDateFormat") Date selectedTime = inWords.parse(CommonUtils.formatDate("yyyy-MM-dd",date) + " " + activity.endTimeText);
                // before is strict, so an end equal to the start is accepted in this branch.
                if (selectedTime.before(startedOn)) {
                    Toast.makeText(activity,
                            activity.getString(R.string.Msg_Future_Date),
                            Toast.LENGTH_LONG).show();
                } else {
                    activity.endDateTime =  CommonUtils.formatDate("yyyy-MM-dd",date) + " " + activity.endTimeText;
                    activity.timeEndView.setText(CommonUtils.formatDate("dd/MM/yyyy",date)+ "\n"+ activity.endTimeText);
                }
            }
            else
            if (!activity.startDateTime.equals(activity.attendanceDateTime + " "
                    + activity.endTimeText)) {
                Date date = inWords
                        .parse(activity.startDateTime);
                if (inWords
                        .parse(activity.attendanceDateTime + " "
                                + activity.endTimeText)
                        .before(date)) {
                    Toast.makeText(activity, activity
                                    .getString(R.string.Msg_Future_Time),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Unlike the isStart branch, the view shows only the time, without the date.
                    activity.timeEndView.setText(activity.endTimeText);
                    activity.endDateTime = activity.attendanceDateTime + " "
                            + activity.endTimeText;
                }
            }
            else
            {
                Toast.makeText(activity, activity
                                .getString(R.string.Msg_Future_Time),
                        Toast.LENGTH_LONG).show();
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // A malformed startDateTime or date string ends the check here, and endDateTime and
            // the view keep their previous values.
            AppLogger.logException("checkTime",e,activity.getClass().getSimpleName(),true);
        }
    }
}
