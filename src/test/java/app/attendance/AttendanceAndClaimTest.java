package app.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.applandeo.materialcalendarview.EventDay;
import com.evdenor.xnappsalesng.activities.AttendanceDashboardActivity;
import com.evdenor.xnappsalesng.activities.AttendanceEntryActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.promotion.RouteRepository;
import app.sales.CustomerQueries;
import app.sales.AppDatabaseRule;
import app.util.SyncState;

/**
 * The attendance rows that the entry screen stores. A claim is not here: its submit posts the
 * claim to the back end (updateclaimdetails), and the claim rows change only from that server's
 * answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceAndClaimTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        SyncState state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
        state.errorCount = 12;
        CustomerQueries.salesmanCode = "S12";
        RouteRepository.routeKey = 3;
        db.execSQL("INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description)"
                + " VALUES (61, 2, 'Market'), (62, 4, 'Office'), (62, 7, 'Training')");
    }

    @After
    public void tearDown() {
        SyncState state = SyncState.getInstance();
        state.errorCount = 0;
        CustomerQueries.salesmanCode = null;
        RouteRepository.routeKey = 0;
    }

    /**
     * Today's non-field visit, as the start of day opens it: the second reason of list 62
     * (Training, code 7), an end at 23:59 picked on the time picker and remarks without the quote
     * give one type-2 row of route 3 and salesman 12 from now to 23:59, with no photo to upload
     * (status 0).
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
        assertTrue(row, row.matches("3\\|12\\.0\\|S12\\|2\\|" + today + " \\d\\d:\\d\\d\\|" + today
                + " 23:59\\|7\\|Stock count\\|\\|0"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Leave for tomorrow, opened from the dashboard's calendar: from 09:00 to 18:00 picked on the
     * date and time pickers, reason Market (code 2, list 61): one type-3 row over those times.
     */
    @Test
    public void dashboardDayOpensLeaveThatStoresItsDates() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(tomorrow.getTime());
        AttendanceDashboardActivity dashboard = Robolectric.buildActivity(AttendanceDashboardActivity.class).setup().get();
        dashboard.calendarView.onDayClickListener.onDayClick(new EventDay(tomorrow));
        Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        AttendanceEntryActivity activity = Robolectric.buildActivity(AttendanceEntryActivity.class, intent).setup().get();

        activity.findViewById(R.id.llLeave).performClick();
        ShadowLooper.idleMainLooper();
        activity.timeStartView.performClick();
        pickDate(tomorrow);
        pickTime(9, 0);
        activity.timeEndView.performClick();
        pickDate(tomorrow);
        pickTime(18, 0);
        activity.doneButton.performClick();

        assertEquals("3|" + day + " 09:00|" + day + " 18:00|2", rows("AttendanceType, StartDate, EndDate, ReasonCode"));
    }

    /** The stored attendance rows, each row's columns joined with "|", rows with ";". */
    private String rows(String columns) {
        Cursor c = db.rawQuery("SELECT group_concat(" + columns.replace(", ", " || '|' || ") + ", ';')"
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
