package app.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.applandeo.materialcalendarview.EventDay;
import com.evdenor.xnappsalesng.activities.AttendanceDashboardActivity;
import com.evdenor.xnappsalesng.activities.AttendanceEntryActivity;
import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.promotion.RouteRepository;
import app.sync.LoggedInApp;

/**
 * The attendance rows that the entry screen stores, and their upload. A claim is not here: its submit posts the
 * claim to the back end (updateclaimdetails), and the claim rows change only from that server's
 * answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceAndClaimTest {

    private LoggedInApp app;

    /** The app logged in and synced: route key 3, salesman 42 (code S042), the reason lists 61 and 62. */
    @Before
    public void setUp() throws Exception {
        app = new LoggedInApp();
        app.server.tables.get("RtRouteControl").add("RouteKey,RouteNumber,SalesmanID", 3, 31, 42);
        app.server.tables.get("RtSalesmanDetails").add("SalesmanID,SalesmanCode,SalesmanName,Phone", 42, "S042", "Sam", "5550100");
        String list = "ListTypeCode,ListIDCode,Description";
        app.server.tables.get("RtListSelection").add(list, 61, 2, "Market").add(list, 62, 4, "Office").add(list, 62, 7, "Training");
        app.login();
    }

    @After
    public void tearDown() {
        app.stop();
        RouteRepository.routeKey = 0;
    }

    /**
     * Today's non-field visit, as the start of day opens it: the second reason of list 62
     * (Training, code 7), an end at 23:59 picked on the time picker and remarks without the quote
     * give one type-2 row of route 3 and salesman 42 (S042) from now to 23:59, with no photo to
     * upload (status 0).
     */
    @Test
    public void nonFieldVisitStoresReasonTimesAndRemarks() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceEntryActivity.class)
                .putExtra("com.evdenor.xnappsalesng.intentdata.attendanceDate",
                        new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(new Date()))
                .putExtra("com.evdenor.xnappsalesng.intentdata.attendanceDateTime    ", today);
        AttendanceEntryActivity activity = Robolectric.buildActivity(AttendanceEntryActivity.class, intent).setup().get();

        activity.findViewById(R.id.llNonFieldVisit).performClick();
        ShadowLooper.idleMainLooper();
        activity.reasonSpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        activity.timeEndView.performClick();
        pickTime(23, 59);
        activity.remarksEdit.setText("Stock 'count'");
        activity.doneButton.performClick();

        String row = rows("RouteKey, SalesmanID, SalesmanCode, AttendanceType, StartDate, EndDate, ReasonCode, Remarks,"
                + " ImageURL, FileUploadStatus");
        assertTrue(row, row.matches("3\\|42\\.0\\|S042\\|2\\|" + today + " \\d\\d:\\d\\d\\|" + today
                + " 23:59\\|7\\|Stock count\\|\\|0"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Leave for tomorrow and the day after, each opened from the calendar of the drawer's
     * attendance dashboard (which shows the salesman's code): from 09:00 to 18:00 picked on the
     * date and time pickers, reason Market (code 2, list 61). Log out uploads both rows, with the
     * salesman's code, before it ends the session.
     */
    @Test
    public void dashboardLeaveDaysReachTheUploadWithTheSalesmansCode() throws Exception {
        RouteHomeActivity home = Robolectric.buildActivity(RouteHomeActivity.class,
                shadowOf(app.main).getNextStartedActivity()).setup().get();
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_attendance, 0);
        AttendanceDashboardActivity dashboard = Robolectric.buildActivity(AttendanceDashboardActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("S042", ((TextView) dashboard.findViewById(R.id.tvAttendanceSalesManCode)).getText().toString());
        StringBuilder days = new StringBuilder();
        for (int i = 1; i <= 2; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i);
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
            days.append(i == 1 ? "" : ";").append("3|" + date + " 09:00|" + date + " 18:00|2");
            dashboard.calendarView.onDayClickListener.onDayClick(new EventDay(day));
            Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
            AttendanceEntryActivity activity = Robolectric.buildActivity(AttendanceEntryActivity.class, intent).setup().get();

            activity.findViewById(R.id.llLeave).performClick();
            ShadowLooper.idleMainLooper();
            activity.timeStartView.performClick();
            pickDate(day);
            pickTime(9, 0);
            activity.timeEndView.performClick();
            pickDate(day);
            pickTime(18, 0);
            activity.doneButton.performClick();
        }
        assertEquals(days.toString(), rows("AttendanceType, StartDate, EndDate, ReasonCode"));

        home.navigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        confirm.requireDialog().findViewById(R.id.btnOK).performClick();
        ShadowLooper.idleMainLooper();

        StringBuilder uploaded = new StringBuilder();
        for (JSONObject upload : app.server.uploads.values()) {
            JSONArray sent = upload.optJSONArray("RtSalesmanAttendance");
            for (int i = 0; sent != null && i < sent.length(); i++) {
                uploaded.append(sent.getJSONObject(i).getString("SalesmanCode")).append(sent.getJSONObject(i).getInt("SalesmanID")).append(';');
            }
        }
        assertEquals("S04242;S04242;", uploaded.toString());
    }

    /** The stored attendance rows, each row's columns joined with "|", rows with ";". */
    private String rows(String columns) {
        Cursor c = LoggedInApp.db().rawQuery("SELECT group_concat(" + columns.replace(", ", " || '|' || ") + ", ';')"
                + " FROM RtSalesmanAttendance", null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
