package app.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.EventDay;
import com.evdenor.xnappsalesng.activities.AttendanceDashboardActivity;
import com.evdenor.xnappsalesng.activities.BeatSelectionActivity;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.activities.MapsActivity;
import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.activities.RouteSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dialogs.CustomConfirmDialogFragment;
import app.model2.CustomerRecord;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.AppDatabaseRule;
import app.ui.listeners.MapLoader;
import app.util.CommonUtils;
import app.util.SyncState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The day: its start and end, the beat's label and change, the beat's customer list (a tap opens
 * the visit) and the attendance calendar's marks.
 */
@RunWith(RobolectricTestRunner.class)
public class DayAndCustomerListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;
    private SyncState state;

    @Before
    public void setUp() throws Exception {
        state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        RouteRepository.routeKey = 5;
    }

    @After
    public void tearDown() {
        state.currentStep = 0;
        RouteRepository.routeKey = RouteRepository.routeWeek = RouteRepository.routeDay = 0;
        RouteRepository.beatId = RouteRepository.routeKeyStatus = 0;
        RouteRepository.routeLabel = null;
        AppConfig.calendarMode = 0;
        AppConfig.beatChangeMode = 1;
        AppConfig.startDayTime = AppConfig.endDayTime = "";
    }

    /** A beat's list shows its two customers, unserviced; a tap on the first opens its home (request 2). */
    @Test
    public void beatWithTwoCustomersListsBothAndATapOpensTheVisit() {
        CustomerSelectionActivity list = openTwoCustomerBeat();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the rows' 1.5 s double-tap guard

        assertEquals(2, CustomerSelectionActivity.customerList.size());
        assertTrue(((TextView) list.findViewById(R.id.tvUnServed)).getText().toString().endsWith(" : 2"));
        RecyclerView rows = list.findViewById(R.id.rv_unserviced);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        assertEquals("Alpha Stores|Beta Mart", rowName(rows, 0) + "|" + rowName(rows, 1));

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();

        ShadowActivity.IntentForResult visit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CustomerHomeActivity.class.getName(), visit.intent.getComponent().getClassName());
        assertEquals(2, visit.requestCode);
        CustomerRecord customer = (CustomerRecord) visit.intent.getSerializableExtra("com.evdenor.xnappresales.customer.data");
        assertEquals("7 Alpha Stores", customer.customerId + " " + customer.customerName);
    }

    /**
     * The list's map (item 21) opens for request 10; the outlet picked on it (customer 8) comes back
     * and its home opens without starting a visit.
     */
    @Test
    public void outletPickedOnTheMapOpensItsHome() {
        CustomerSelectionActivity list = openTwoCustomerBeat();
        list.onToolbarMenuItemSelected(21);
        ShadowActivity.IntentForResult map = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MapsActivity.class.getName() + " 10", map.intent.getComponent().getClassName() + " " + map.requestCode);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, map.intent).setup().get();

        new MapLoader(2, maps).onMarkerSelected(8); // the marker's tap, as the map reports it
        ShadowLooper.idleMainLooper();
        assertTrue(maps.isFinishing());
        shadowOf(list).receiveResult(map.intent, shadowOf(maps).getResultCode(), null);

        Intent home = shadowOf(list).getNextStartedActivity();
        assertEquals(8, ((CustomerRecord) home.getSerializableExtra("com.evdenor.xnappresales.customer.data")).customerId);
        assertEquals(false, home.getBooleanExtra("com.evdenor.xnappresales.customer.data.startVisit", true));
    }

    /**
     * With start and end of day on, the route home asks to start the day once: Yes writes route 5's
     * row (sent as 2) and the prompt does not come again. Past the end time it asks to end it once:
     * Yes stamps the end on that row and, the route summary (block 7) being set up, opens it.
     */
    @Test
    public void dayStartsAndEndsOnce() {
        db.execSQL("INSERT INTO xdAppScreenTemplate (AppScreenTemplateID, ScreenType) VALUES (70, 7)");
        db.execSQL("INSERT INTO xdAppScreenBlock (AppScreenTemplateID, Status) VALUES (70, 1)");
        AppConfig.startDayTime = "00:00";

        Robolectric.buildActivity(RouteHomeActivity.class).setup();
        confirmPrompt();
        assertEquals(1, state.currentStep);
        assertNoPromptOnReopening();
        assertEquals("1|2|0", rows("SELECT COUNT(*), TransmitIndicator, RouteEndDateTime IS NOT NULL FROM RtStartDay"));

        AppConfig.endDayTime = "00:00";
        RouteHomeActivity home = Robolectric.buildActivity(RouteHomeActivity.class).setup().get();
        confirmPrompt();
        assertEquals(2, state.currentStep);
        assertEquals(RouteSummaryActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNoPromptOnReopening();
        assertEquals("1|1", rows("SELECT COUNT(*), RouteEndDateTime IS NOT NULL FROM RtStartDay WHERE RouteKey = 5"));
    }

    /**
     * Today is week 2, day 3 in RtCalendar: today's beat (South) reads "Week 2" and today's
     * weekday, day 1 falling two days back. Tapping East (day 4) with changes off (mode 0) shows
     * the plan's deviation message, and its OK keeps South as the beat.
     */
    @Test
    public void beatLabelNamesTodayAndARefusedChangeKeepsTodaysBeat() {
        db.execSQL("INSERT INTO RtCalendar (CalendarDate, RouteWeek, RouteDay) VALUES ('"
                + CommonUtils.formatCurrentDate("yyyy-MM-dd") + "', 2, 3)");
        db.execSQL("INSERT INTO RtBeatMaster (BeatID, BeatCode, BeatName) VALUES (12, 'B2', 'South'), (13, 'B3', 'East')");
        db.execSQL("INSERT INTO RtRouteSequence (CustomerID, SequenceWeek, SequenceDay, BeatID, WorkingDay, InRoutePlan,"
                + " TransmitIndicator, TransmitKey) VALUES (102, 2, 3, 12, 0, 0, 0, 'k'), (104, 2, 4, 13, 0, 0, 0, 'k')");
        AppConfig.calendarMode = 1;
        AppConfig.beatChangeMode = 0; // a route that keeps to its plan
        CommonUtils.appContext = RuntimeEnvironment.getApplication(); // as the launcher sets it
        String todaysBeat = "Week 2 " + new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());

        BeatSelectionActivity beats = Robolectric.buildActivity(BeatSelectionActivity.class).setup().get();
        assertEquals(todaysBeat, RouteRepository.routeLabel);

        beats.beatListView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        beats.beatListView.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the rows' 1.5 s double-tap guard
        beats.beatListView.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        ((CustomConfirmDialogFragment) beats.getSupportFragmentManager().findFragmentByTag("dlgFragment"))
                .okButton.performClick();

        assertEquals(todaysBeat + "|12|3", RouteRepository.routeLabel + "|" + RouteRepository.beatId
                + "|" + RouteRepository.routeDay);
    }

    /** The attendance dashboard marks a field day green, other work amber and a leave (type 3) red. */
    @Test
    public void attendanceDashboardMarksALeaveRed() {
        app.sales.CustomerQueries.salesmanId = 0; // no salesman loaded by an earlier test's login: every row
        db.execSQL("INSERT INTO RtSalesmanAttendance (RouteKey, AttendanceType, StartDate) VALUES"
                + " (5, 1, '2026-12-14 09:00'), (5, 2, '2026-12-15 09:00'), (5, 3, '2026-12-16 09:00')");

        AttendanceDashboardActivity dashboard = Robolectric.buildActivity(AttendanceDashboardActivity.class).setup().get();

        StringBuilder marks = new StringBuilder();
        for (Object day : dashboard.calendarEvents) {
            marks.append(((EventDay) day).getImageResource() == R.drawable.cirle_red ? "red "
                    : ((EventDay) day).getImageResource() == R.drawable.cirle_amber ? "amber " : "green ");
        }
        assertEquals("red amber green ", marks.toString()); // latest first
    }

    /**
     * Week 1, day 2 holds customers 7 (sequence 1, "Alpha Stores") and 8 (sequence 2, "Beta Mart");
     * customer 9 is another day's. Opens their list as beat selection does, with its week and day.
     */
    private CustomerSelectionActivity openTwoCustomerBeat() {
        db.execSQL("INSERT INTO RtRouteSequence (RouteKey, SequenceNumber, ServiceStatus, CustomerID, SequenceWeek,"
                + " SequenceDay, BeatID) VALUES (5, 1, 0, 7, 1, 2, 11), (5, 2, 0, 8, 1, 2, 11), (5, 1, 0, 9, 2, 3, 12)");
        db.execSQL("INSERT INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerStatus, LocationID) VALUES"
                + " (7, 'C7', 'Alpha Stores', 1, 1), (8, 'C8', 'Beta Mart', 1, 1), (9, 'C9', 'Gamma', 1, 1)");
        RouteRepository.routeWeek = 1; // beat selection's week and day, as it passes them on
        RouteRepository.routeDay = 2;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomerSelectionActivity.class)
                .putExtra("WeekNumber", 1).putExtra("DayNumber", 2).putExtra("WorkingDay", 0);

        return Robolectric.buildActivity(CustomerSelectionActivity.class, open).setup().get();
    }

    private static void confirmPrompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.btnOK).performClick());
        ShadowLooper.idleMainLooper();
    }

    private static void assertNoPromptOnReopening() {
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(RouteHomeActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static String rowName(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.txtCustomerName)).getText().toString();
    }

    /** Rows joined by ':' and their columns by '|'. */
    private String rows(String sql) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                if (out.length() > 0) out.append(':');
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(i == 0 ? "" : "|").append(c.getString(i));
                }
            }
        }
        return out.toString();
    }
}
