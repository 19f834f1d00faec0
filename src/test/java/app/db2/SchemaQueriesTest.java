/*
 * Robolectric tests that insert rows into the app's tables, open one screen each and check its
 * views, fragments or fields. setUp points SyncState.hostTitle at the test's temporary folder and
 * sets CommonUtils.appContext before any screen is built. tearDown resets the static route key and
 * salesman id that screens and the session loader read.
 */
package app.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.applandeo.materialcalendarview.EventDay;
import com.evdenor.xnappsalesng.activities.AttendanceDashboardActivity;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.IncentiveDashboardActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragments.CustomerHomeFragment;
import app.model2.CustomerRecord;
import app.promotion.RouteRepository;
import app.sales.AppDatabaseRule;
import app.sales.CustomerQueries;
import app.sales.SessionLoader;
import app.util.CommonUtils;
import app.util.SyncState;

/** Screens and tasks whose queries read columns of the server's schema, on its tables. */
@RunWith(RobolectricTestRunner.class)
public class SchemaQueriesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Provides the db handle that each test writes its rows into.
     */
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    @Before
    public void setUp() throws Exception {
        SyncState.getInstance().hostTitle = folder.getRoot().getAbsolutePath();
        CommonUtils.appContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        RouteRepository.routeKey = 0;
        // Static and shared by every test in the JVM, so it returns to 0 after the attendance
        // test's session load.
        CustomerQueries.salesmanId = 0;
    }

    /**
     * The incentive dashboard sums the month's actual and maximum payouts of its programs, and its
     * month and year filters offer the months of its programs (March 2025 here) besides this one.
     */
    @Test
    public void incentiveDashboardShowsTheMonthsPayouts() {
        // The current month, so the rows dated on its first day fall in the dashboard's month
        // whenever the test runs.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // Three bind values fill the three placeholders. Duration-1 rows of this month sum to 100
        // + 50.5 = 150.5 actual and 200 + 100 = 300 maximum; the Duration 3 row (7, 9) and the
        // March 2025 row stay out of both sums.
        database.db.execSQL("INSERT INTO RtRouteIncentive (Duration, StartDate, ActualPayout, MaxPayout) VALUES"
                + " (1, ?, 100, 200), (1, ?, 50.5, 100), (3, ?, 7, 9), (1, '2025-03-01', 1, 1)", new Object[]{month + "-01", month + "-01", month + "-01"});

        IncentiveDashboardActivity dashboard = Robolectric.buildActivity(IncentiveDashboardActivity.class).setup().get();

        // Both sides go through formatDouble, so the test does not depend on its number format.
        assertEquals(CommonUtils.formatDouble(150.5) + " " + CommonUtils.formatDouble(300),
                ((TextView) dashboard.findViewById(R.id.tvMonActualPayout)).getText() + " "
                        + ((TextView) dashboard.findViewById(R.id.tvMonMaxPayout)).getText());
        // The March 2025 row counts only toward the month and year filter lists.
        assertTrue(dashboard.monthsArray.contains(CommonUtils.getMonthName(3)) && dashboard.yearsArray.contains("2025"));
    }

    /** A customer home banner block (type 20) shows every image of its smart-banner child block (type 19). */
    @Test
    public void customerHomeBannerShowsEachImageOfItsChildBlock() {
        database.db.execSQL("INSERT INTO xdAppScreenTemplate (AppScreenTemplateID, ScreenType) VALUES (80, 1)");
        // Block 1 (type 20, Status 1) names block 2 in ChildSearchBlockList; block 2 (type 19) has
        // Status 0, yet its images are expected in block 1's banner.
        database.db.execSQL("INSERT INTO xdAppScreenBlock (AppScreenTemplateID, AppScreenBlockID, AppScreenBlockType, ItemLimit,"
                + " ChildSearchBlockList, Status, SequenceNumber) VALUES (80, 1, 20, 5, '2', 1, 1), (80, 2, 19, 5, NULL, 0, 2)");
        // Inserted with sequence 2 first, so the expected order a then b shows the banner list
        // follows SequenceNumber.
        database.db.execSQL("INSERT INTO xdAppScreenBlockMedia (AppScreenBlockID, AppScreenBlockMediaURL, SequenceNumber)"
                + " VALUES (2, 'http://media/b.png', 2), (2, 'http://media/a.png', 1)");
        CustomerRecord customer = new CustomerRecord();
        customer.customerId = 5;
        CustomerHomeActivity home = Robolectric.buildActivity(CustomerHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerHomeActivity.class)
                        .putExtra("com.evdenor.xnappresales.customer.data", customer)).setup().get();

        CustomerHomeFragment banner = (CustomerHomeFragment) home.getSupportFragmentManager().getFragments().get(1); // block 1; the map is first
        assertEquals(20, banner.customerDetails.blockType);
        assertEquals(2, banner.bannerList.size());
        assertEquals("http://media/a.png http://media/b.png", banner.bannerList.get(0).imageUrl + " " + banner.bannerList.get(1).imageUrl);
    }

    /** The attendance dashboard marks the days of the salesman who logged in (id 12), not another's. */
    @Test
    public void attendanceDashboardMarksTheSalesmansDays() {
        database.db.execSQL("INSERT INTO RtSalesmanDetails (SalesmanID, SalesmanCode, SalesmanName) VALUES (12, 'S12', 'Ravi')");
        // Salesman 13's row on the 15th must be left out; salesman 12's rows, in date order, give
        // the expected red then green.
        database.db.execSQL("INSERT INTO RtSalesmanAttendance (RouteKey, SalesmanID, AttendanceType, StartDate) VALUES"
                + " (5, 12, 1, '2026-12-14 09:00'), (5, 13, 2, '2026-12-15 09:00'), (5, 12, 3, '2026-12-16 09:00')");
        database.db.execSQL("INSERT INTO RtRouteControl (RouteKey, SalesmanID) VALUES (5, 12)");
        // Loads master data before the dashboard is built, from the rows above, including route
        // 5's RouteControl row naming salesman 12.
        new SessionLoader(RuntimeEnvironment.getApplication()).loadMasterData();

        AttendanceDashboardActivity dashboard = Robolectric.buildActivity(AttendanceDashboardActivity.class).setup().get();

        StringBuilder marks = new StringBuilder();
        for (Object day : dashboard.calendarEvents) {
            // Any mark other than cirle_red counts as green.
            marks.append(((EventDay) day).getImageResource() == R.drawable.cirle_red ? "red " : "green ");
        }
        assertEquals("red green ", marks.toString());
    }
}
