/*
 * Handles a time picked for the attendance start. The picked hour and minute are set on the shared
 * calendar and normalised to a zero-padded "HH:mm" string. That time is combined with the given
 * date to form the start. If activity.endDateTime is already set, a start lying after it is
 * refused with a toast. Otherwise startDateTime and timeStartView are updated, with the view
 * showing the date and time on two lines.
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

public final class AttendanceStartTimeListener implements TimePickerDialog.OnTimeSetListener {
    private final Date date;
    private final AttendanceEntryActivity activity;
    private final Calendar calendar;

    public AttendanceStartTimeListener(AttendanceEntryActivity activity, Calendar calendar,Date date){
        this.activity=activity;
        this.calendar=calendar;
        this.date=date;
    }
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // LT stays empty if the first parse fails. The combined string then has no time part, and
        // parsing it with "yyyy-MM-dd HH:mm" throws, so nothing is stored.
        String LT = "";

        try {

            // For example, hour 7 and minute 3 arrive as "7:3" and come back from the format as
            // "07:03".
            Date date2 = df.parse(hourOfDay + ":" + minute);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm",
                    Locale.getDefault());

            LT = dateFormat2.format(date2);
        } catch (ParseException e) {
            e.printStackTrace();
            AppLogger.logException("timeStart",e,"NoSalesReason",true);
        }

        @SuppressLint("SimpleDateFormat") DateFormat inWords =
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            // date1 is the candidate start; it is used only for the comparison with an existing
            // end.
            @SuppressLint("SimpleDateFormat")
            Date date1 = inWords
                    .parse(CommonUtils.formatDate("yyyy-MM-dd",date)
                            + " " + LT);
            // With no end chosen yet, there is nothing to compare against, so any start is
            // accepted.
            if (activity.endDateTime == null)
            {
                activity.startDateTime = CommonUtils.formatDate("yyyy-MM-dd",date) + " " + LT;
                activity.timeStartView.setText(CommonUtils.formatDate("dd/MM/yyyy",date)+ "\n"+ LT);
            }
            else
            {
                // the start may not lie after an already chosen end
                if (inWords.parse(activity.endDateTime)
                        .before(date1)) {
                    // Because before is strict, a start equal to the end is accepted.
                    Toast.makeText(activity, activity.getString(R.string.Msg_Future_Date),
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    activity.startDateTime = CommonUtils.formatDate("yyyy-MM-dd",date) + " " + LT;
                    activity.timeStartView.setText(CommonUtils.formatDate("dd/MM/yyyy",date)+ "\n"+ LT);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // A malformed endDateTime stops the update here, so startDateTime keeps its old value.
            AppLogger.logException("checkTime",e,activity.getClass().getSimpleName(),true);
        }
    }
}
