/*
 * Drives the route home and beat selection screens under Robolectric against the test database
 * from AppDatabaseRule, then reads the written tables back as flat strings through rows(). The
 * screens read and write static state: the SyncState singleton and fields of RouteRepository,
 * RouteSettings and AppConfig. setUp therefore seeds the route key and a per-test folder, and
 * tearDown puts every changed field back so no test inherits another's route, step or settings.
 * Each dialog is confirmed before its results are asserted, and the main looper is idled after
 * clicks so posted work has run.
 */
package app.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.evdenor.xnappsalesng.activities.BeatSelectionActivity;
import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dialogs.CustomConfirmDialogFragment;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.sales.AppDatabaseRule;
import app.util.CommonUtils;
import app.util.SyncState;

import java.util.concurrent.TimeUnit;

/** Start of day (RtStartDay) and the day's beat (RtRouteSequence, RtRouteControl, route statics). */
@RunWith(RobolectricTestRunner.class)
public class StartDayAndBeatTest {

    /**
     * A fresh directory per test; its path reaches the screens through SyncState.hostTitle in
     * setUp.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;
    /**
     * The singleton outlives each test, which is why tearDown resets the fields the tests change.
     */
    private SyncState state;

    @Before
    public void setUp() throws Exception {
        state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Route 5 is the key the start-day row is expected under and the RouteKey of the seeded
        // RtRouteControl rows.
        RouteRepository.routeKey = 5;
    }

    @After
    public void tearDown() {
        // Without these resets, a started day (currentStep 1 or 2) or a chosen beat would carry
        // into the next test.
        state.currentStep = 0;
        state.latitude = state.longitude = 0;
        RouteRepository.routeKey = RouteRepository.routeWeek = RouteRepository.routeDay = 0;
        RouteRepository.beatId = RouteRepository.routeKeyStatus = 0;
        RouteRepository.routeLabel = null;
        RouteSettings.param287 = "11111111";
        RouteSettings.param286 = 0;
        AppConfig.calendarMode = 0;
    }

    /**
     * Route home's start-day item (79) asks first; Yes writes route 5's row, marked for upload (2),
     * at the device position (x = longitude 55.3, y = latitude 25.2) and sets the day started (1).
     * End day on the same prompt stamps the end time and position (x 55.4, y 25.1) on that row,
     * left pending (0) for the next upload to promote: step 2.
     */
    @Test
    public void startDayWritesTheRouteRowAndEndDayClosesIt() {
        // setup() takes the activity through create, start and resume, so its menu handler is
        // ready to call.
        RouteHomeActivity home = Robolectric.buildActivity(RouteHomeActivity.class).setup().get();
        state.longitude = 55.3;
        state.latitude = 25.2;

        // Only shows the start-day prompt; nothing is written until confirmLatestDialog presses
        // OK.
        home.onToolbarMenuItemSelected(79);
        confirmLatestDialog();

        assertEquals(1, state.currentStep);
        // The LIKE on today's date reads 1 when the start time was stamped today, and a COUNT(*)
        // of 1 over open rows proves a single row: 5, 55.3 from longitude, 25.2 from latitude, 2
        // for upload, 1, 1.
        assertEquals("5|55.3|25.2|2|1|1", rows("SELECT RouteKey, RoundStartGeoCodeX, RoundStartGeoCodeY, TransmitIndicator,"
                + " RouteStartDateTime LIKE '" + CommonUtils.formatCurrentDate("yyyy-MM-dd") + " %', COUNT(*) FROM RtStartDay"
                + " WHERE RouteEndDateTime IS NULL"));

        state.longitude = 55.4;
        state.latitude = 25.1;
        // The position moves first so the end coordinates can be told apart from the start ones.
        home.showStartOrEndDayDialog(2, false, false);
        confirmLatestDialog();

        assertEquals(2, state.currentStep);
        // Filtering on the start x of 55.3 proves the end was stamped on the row written at start,
        // not on a new row.
        assertEquals("1|55.4|25.1|0", rows("SELECT COUNT(*), RoundEndGeoCodeX, RoundEndGeoCodeY, TransmitIndicator"
                + " FROM RtStartDay WHERE RouteKey = 5 AND RouteEndDateTime IS NOT NULL AND RoundStartGeoCodeX = 55.3"));
    }

    /**
     * Today is week 2, day 3 in RtCalendar: that day's outlets join the plan and go up (2), the
     * route control takes 2/3, and of the beats (W1D1 North, W2D3 South, W2D4 East) the second is
     * today's, labelled by name and working day (param286 1). Picking East and confirming moves the
     * route to week 2, day 4 and opens customer selection for it.
     */
    @Test
    public void beatSelectionLoadsTodaysBeatAndAChangeMovesTheRouteDay() {
        String today = CommonUtils.formatCurrentDate("yyyy-MM-dd");
        db.execSQL("INSERT INTO RtCalendar (CalendarDate, RouteWeek, RouteDay) VALUES ('" + today + "', 2, 3)");
        // Route control starts at week 1, day 1 so a move to today's 2/3 shows.
        db.execSQL("INSERT INTO RtRouteControl (RouteKey, RouteWeekNumber, RouteDayNumber) VALUES (5, 1, 1)");
        db.execSQL("INSERT INTO RtBeatMaster (BeatID, BeatCode, BeatName) VALUES (11, 'B1', 'North'), (12, 'B2', 'South'), (13, 'B3', 'East')");
        // Customers 102 and 103 sit on week 2, day 3 under beat 12; 103 is already excluded
        // (InRoutePlan -1), and 101 and 104 belong to other days.
        db.execSQL("INSERT INTO RtRouteSequence (CustomerID, SequenceWeek, SequenceDay, BeatID, WorkingDay, InRoutePlan,"
                + " TransmitIndicator, TransmitKey) VALUES (101, 1, 1, 11, 0, 0, 0, 'k'), (102, 2, 3, 12, 4, 0, 0, 'k'),"
                + " (103, 2, 3, 12, 4, -1, 0, 'k'), (104, 2, 4, 13, 0, 0, 0, 'k')");
        AppConfig.calendarMode = 1;
        RouteSettings.param286 = 1;
        RouteSettings.param287 = "00000000";

        BeatSelectionActivity beats = Robolectric.buildActivity(BeatSelectionActivity.class).setup().get();

        // Only 102 changes, to in plan (1) and marked for upload (2); 103 keeps -1 and 0, and 101
        // and 104 stay 0|0.
        assertEquals("101|0|0:102|1|2:103|-1|0:104|0|0", rows("SELECT CustomerID, InRoutePlan, TransmitIndicator"
                + " FROM RtRouteSequence ORDER BY CustomerID"));
        assertEquals("2|3", rows("SELECT RouteWeekNumber, RouteDayNumber FROM RtRouteControl"));
        assertEquals(1, beats.selectedBeatPosition);
        // With param286 1 the label is the beat name followed by today's working day 4 in
        // brackets.
        assertEquals("South (4)", RouteRepository.routeLabel);
        assertEquals(12, RouteRepository.beatId);
        // Building the screen already started customer selection for week 2, day 3, working day 4.
        assertNextScreen(beats, 2, 3, 4);

        // The list needs a size and a layout pass before it creates view holders; without them
        // findViewHolderForAdapterPosition returns null.
        beats.beatListView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        beats.beatListView.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the rows' 1.5 s double-tap guard
        beats.beatListView.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Lets the fragment transaction run so the confirm fragment can be found by its tag.
        ShadowLooper.idleMainLooper();
        ((CustomConfirmDialogFragment) beats.getSupportFragmentManager().findFragmentByTag("dlgFragment"))
                .okButton.performClick();

        // East's only row has week 2, day 4 and working day 0, so its label has no bracketed day
        // and the intent carries 2/4/0.
        assertEquals(2, beats.selectedBeatPosition);
        assertEquals(13, RouteRepository.beatId);
        assertEquals("East", RouteRepository.routeLabel);
        assertNextScreen(beats, 2, 4, 0);
    }

    /**
     * Today's beat (week 2, day 3, working day 4) has no row in the beat master: with beats named
     * (param286 1) the header names it by its week and day instead of "null (4)".
     */
    @Test
    public void todaysBeatWithoutAMasterRowIsNamedByItsDay() {
        // No RtBeatMaster row is inserted, so beat 12 of today's sequence row has no name to show.
        db.execSQL("INSERT INTO RtCalendar (CalendarDate, RouteWeek, RouteDay) VALUES ('"
                + CommonUtils.formatCurrentDate("yyyy-MM-dd") + "', 2, 3)");
        db.execSQL("INSERT INTO RtRouteControl (RouteKey, RouteWeekNumber, RouteDayNumber) VALUES (5, 1, 1)");
        db.execSQL("INSERT INTO RtRouteSequence (CustomerID, SequenceWeek, SequenceDay, BeatID, WorkingDay, InRoutePlan,"
                + " TransmitIndicator, TransmitKey) VALUES (102, 2, 3, 12, 4, 0, 0, 'k')");
        AppConfig.calendarMode = 1;
        RouteSettings.param286 = 1;
        RouteSettings.param287 = "00000000";

        BeatSelectionActivity beats = Robolectric.buildActivity(BeatSelectionActivity.class).setup().get();

        // Expected: "Week 2 ", the name CommonUtils gives day 3, then " (4)".
        assertEquals("Week 2 " + CommonUtils.convertDayToName(3) + " (4)",
                ((TextView) beats.findViewById(R.id.tvTodayBeat)).getText().toString());
    }

    private static void assertNextScreen(BeatSelectionActivity beats, int week, int day, int workingDay) {
        // Robolectric removes the intent it returns, so the later call sees only the activity
        // started by the beat change.
        Intent next = shadowOf(beats).getNextStartedActivity();
        assertEquals(CustomerSelectionActivity.class.getName() + " " + week + "/" + day + "/" + workingDay,
                next.getComponent().getClassName() + " " + next.getIntExtra("WeekNumber", -1) + "/"
                        + next.getIntExtra("DayNumber", -1) + "/" + next.getIntExtra("WorkingDay", -1));
    }

    private static void confirmLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // performClick returns true only when a click listener ran, so this fails if the dialog is
        // hidden or OK does nothing.
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.btnOK).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Rows joined by ':' and their columns by '|'. */
    private String rows(String sql) {
        // Columns are joined by '|' and rows by ':', e.g. "1|55.4|25.1|0" for one row; no rows
        // gives an empty string.
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                if (out.length() > 0) out.append(':');
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // getString gives numbers as text, so a LIKE result comes out as "1" or "0"; a
                    // NULL column is appended as "null".
                    out.append(i == 0 ? "" : "|").append(c.getString(i));
                }
            }
        }
        return out.toString();
    }
}
