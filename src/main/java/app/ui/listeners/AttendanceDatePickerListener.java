/*
 * Turns a date picked in the attendance screen's date dialog into the next step, which is a time
 * pick. With pickTime set, it opens a 12-hour time picker preset to the current clock and hands
 * the chosen date to AttendanceStartTimeListener. Without it, the pick goes on only once the
 * activity already holds startDateTime, and then it goes through
 * AttendanceEntryActivity.openTimePicker.
 */
package app.ui.listeners;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import app.logging.AppLogger;

import com.evdenor.xnappsalesng.activities.AttendanceEntryActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.Calendar;
import java.util.Date;

public final class AttendanceDatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final AttendanceEntryActivity attendanceActivity;
    /**
     * True sends the pick to the start-time picker; false is the later pick, which needs
     * startDateTime to be set first.
     */
    public final boolean pickTime;

    public AttendanceDatePickerListener(AttendanceEntryActivity activity, boolean isTimePicker) {
        this.attendanceActivity = activity;
        this.pickTime = isTimePicker;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // getInstance starts at the current moment, so only the date fields change here, and the
        // hour, minute and seconds of now stay in the Calendar.
        final Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.YEAR, year);
        selectedDate.set(Calendar.MONTH, monthOfYear);
        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        if (pickTime) {
            Date date = selectedDate.getTime();
            try {
                // Continue with a time picker preset to the current time
                Calendar now = Calendar.getInstance();
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);
                // The last argument, false, asks for a 12-hour picker. The same now Calendar both
                // presets the hour and minute and goes to the start-time listener along with the
                // chosen date.
                TimePickerDialog dialog = new TimePickerDialog(attendanceActivity,
                    new AttendanceStartTimeListener(attendanceActivity, now, date), hour, minute, false);
                dialog.setTitle("Select Time");
                dialog.show();
            } catch (Exception e) {
                // A failure while building or showing the dialog is only logged, so the user sees
                // no picker.
                AppLogger.info("Exception in startTime onclick :" + e.getMessage(), "AppConfig");
            }
        } else {
            // With no start set, a long toast shows the from-date label and no time picker opens.
            if (attendanceActivity.startDateTime == null) {
                Toast.makeText(attendanceActivity, attendanceActivity.getString(
                    R.string.LblText_from_date), Toast.LENGTH_LONG).show();
            } else {
                AttendanceEntryActivity.openTimePicker(attendanceActivity, true, selectedDate.getTime());
            }
        }
    }
}
