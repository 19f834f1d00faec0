package app.sales;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.promotion.RouteRepository;
import app.util.SyncState;

/** Route parameters read from the location, route and business-type tables into RouteSettings. */
@RunWith(RobolectricTestRunner.class)
public class RouteSettingsLoadTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;
    private Context context, savedContext;
    private SyncState savedManager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        savedContext = RouteSettings.appContext;
        savedManager = RouteSettings.dbManager;
        new RouteSettings(context);
        SyncState state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
    }

    @After
    public void tearDown() {
        new RouteSettings(context);
        RouteSettings.appContext = savedContext;
        RouteSettings.dbManager = savedManager;
        RouteRepository.routeType = 0;
    }

    private void businessRow(Integer businessType, Integer routeType, int id, String value) {
        db.execSQL("INSERT INTO RtBusinessTypeParameters (BusinessType, RouteType, ParameterID,"
                + " ParameterValue) VALUES (?, ?, ?, ?)", new Object[] {businessType, routeType, id, value});
    }

    /**
     * Location 210=2 with route 210=5: the route value wins and 5 &gt; 2 clamps to 1; "1011" (275)
     * pads to "10110000"; a short 287 "1010" becomes "11111111"; 357 only in the route table is
     * not returned, so it keeps its default 10.
     */
    @Test
    public void routeValuesOverrideLocationAndShortMasksAreNormalised() {
        db.execSQL("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (210, '2'), (275, '1011'), (287, '1010')");
        db.execSQL("INSERT INTO RtRouteParameters (ParameterID, ParameterValue) VALUES (210, '5'), (357, '4')");

        RouteSettings.loadRouteParameters(context, -1);
        assertEquals(1, RouteSettings.param210);
        assertEquals("10110000", RouteSettings.param275);
        assertEquals("11111111", RouteSettings.param287);
        assertEquals(10, RouteSettings.param357);
    }

    /** An empty 218 is read as no value and loading goes on: 275 after it still loads. */
    @Test
    public void emptyParameterDoesNotStopTheLoad() {
        db.execSQL("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (218, ''), (275, '1011')");

        RouteSettings.loadRouteParameters(context, -1);
        assertEquals("10110000", RouteSettings.param275);
    }

    /**
     * Business type 7 on route type 10: the exact 287 row is read and route type 10 forces
     * "01000000"; the wildcard row gives 210=2; rows of business type 8 (275) and route type 3
     * (357) are skipped, as is the location table (301 keeps 1), so 275 stays "111110" and 357 10.
     */
    @Test
    public void businessTypeRowsMatchExactlyOrAsWildcards() {
        RouteRepository.routeType = 10;
        businessRow(7, 10, 287, "10111111");
        businessRow(null, null, 210, "2");
        businessRow(8, null, 275, "1");
        businessRow(7, 3, 357, "4");
        db.execSQL("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (301, '5')");

        RouteSettings.loadRouteParameters(context, 7);
        assertEquals("01000000", RouteSettings.param287);
        assertEquals(2, RouteSettings.param210);
        assertEquals("111110", RouteSettings.param275);
        assertEquals(10, RouteSettings.param357);
        assertEquals(1, RouteSettings.param301);
    }

    /**
     * Business type 9 has no row, so the location/route parameters load instead: route 301=6 over
     * location 301=5 gives 6, and on route type 6 a 300 of 1 ends as 0.
     */
    @Test
    public void unmatchedBusinessTypeFallsBackToLocationAndRouteParameters() {
        RouteRepository.routeType = 6;
        businessRow(8, null, 301, "2");
        db.execSQL("INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (300, '1'), (301, '5')");
        db.execSQL("INSERT INTO RtRouteParameters (ParameterID, ParameterValue) VALUES (301, '6')");

        RouteSettings.loadRouteParameters(context, 9);
        assertEquals(6, RouteSettings.param301);
        assertEquals(0, RouteSettings.param300);
    }
}
