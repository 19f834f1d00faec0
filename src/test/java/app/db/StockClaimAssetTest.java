package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.evdenor.xnappsalesng.activities.AddAssetActivity;
import com.evdenor.xnappsalesng.activities.ClaimsPeriodActivity;
import com.evdenor.xnappsalesng.activities.TravelClaimsActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.promotion.RouteRepository;
import app.sales.AppDatabaseRule;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.util.SyncState;
import stubs.backend.BackendServer;

/**
 * A claim list with each day's date, DA and TA, and an asset added through the back end's
 * validate_asset.
 */
@RunWith(RobolectricTestRunner.class)
public class StockClaimAssetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        SyncState.getInstance().hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
        RouteRepository.routeKey = 3;
        CustomerVisitDb.visitKey = 10;
        CustomerRepository.customerId = 5;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        RouteRepository.routeKey = 0;
        CustomerVisitDb.visitKey = 0;
        CustomerRepository.customerId = 0;
    }

    /**
     * The open period (claim 7) opens its travel claim: one row per travel day, each with its
     * date, total distance, DA and TA (day 2 of April: 100 and 60; day 3: 120 and 80).
     */
    @Test
    public void claimListShowsEachDaysDateDaAndTa() {
        db.execSQL("INSERT INTO RtSalesmanClaimHeader (SalesmanClaimID, ClaimPeriod, ClaimMonth,"
                + " TotalHotelBillAmount, SubmitDate, SubmitStatus)"
                + " VALUES (7, 1, '04/2026', 0, NULL, 0)");
        db.execSQL("INSERT INTO RtSalesmanClaimDetails (SalesmanClaimID, RoundKey, TravelDate, DistanceTravelled,"
                + " DAAmount, TAAmount, HotelBillAmount, HotelBillDate, HotelBillDocumentURL)"
                + " VALUES (7, 31, '2026-04-02', 40, 100, 60, 0, NULL, NULL),"
                + " (7, 32, '2026-04-03', 55, 120, 80, 0, NULL, NULL)");
        db.execSQL("INSERT INTO RptDailyActivityDetail (RoundKey, BeatName, VisitDate)"
                + " VALUES (31, 'North', '2026-04-02'), (32, 'South', '2026-04-03')");
        db.execSQL("INSERT INTO RptDailyActivityHeader (RoundKey, TotalDistanceTravelled) VALUES (31, 40), (32, 55)");
        ClaimsPeriodActivity periods = Robolectric.buildActivity(ClaimsPeriodActivity.class).setup().get();
        tap(periods.periodRecyclerView.getChildAt(0));
        TravelClaimsActivity claims = Robolectric.buildActivity(TravelClaimsActivity.class,
                shadowOf(periods).getNextStartedActivityForResult().intent).setup().get();

        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < claims.claimsRecycler.getChildCount(); i++) {
            View row = claims.claimsRecycler.getChildAt(i);
            for (int id : new int[] {R.id.tvDateText, R.id.tvDistTravelText, R.id.tvDAText, R.id.tvTAText, R.id.tvBeatNameText}) {
                rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.tvBeatNameText ? ";" : "|");
            }
        }
        assertEquals("02-Apr|40|100|60|North;03-Apr|55|120|80|South;", rows.toString());
        TravelClaimsActivity.claimList = null;
    }

    /**
     * An asset of type Cooler (code 5, list 45) whose EAN the back end does not know yet is
     * checked through validate_asset and saved once it answers: one RtAssetCapture row of route 3,
     * visit 10, customer 5 with the EAN also as barcode. An EAN already placed (EAN777) is
     * refused with the "already available" prompt and adds no row.
     */
    @Test
    public void assetAddedThroughValidateAsset() throws Exception {
        BackendServer server = new BackendServer(0).start();
        SyncState state = SyncState.getInstance();
        try {
            state.uploadPath = server.url();
            server.assets.put("EAN777", new JSONObject());
                db.execSQL("INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description) VALUES (45, 5, 'Cooler')");
            AddAssetActivity known = Robolectric.buildActivity(AddAssetActivity.class).setup().get();
            known.eanInput.setText("EAN777");
            tap(known.findViewById(R.id.fabBtn));
            assertEquals(known.getString(R.string.Msg_Asset_Already_Available),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            AddAssetActivity asset = Robolectric.buildActivity(AddAssetActivity.class).setup().get();
            asset.eanInput.setText(" EAN123 ");
            asset.serialInput.setText("SN9");
            asset.remarksInput.setText("Near door");
            asset.coolerModelInput.setText("M2");
            tap(asset.findViewById(R.id.fabBtn));

            assertEquals("3|10|5|5|SN9|EAN123|Near door|EAN123|M2;", row("SELECT group_concat(RouteKey || '|' || VisitKey"
                    + " || '|' || CustomerID || '|' || AssetType || '|' || SerialNo || '|' || EANNo || '|' || Remarks || '|'"
                    + " || Barcode || '|' || Model || ';', '') FROM RtAssetCapture"));
            assertTrue(asset.isFinishing());
        } finally {
            server.stop();
            state.uploadPath = "";
            AddAssetActivity.assetCounter = 0;
        }
    }

    /** A tap once the views' 1.5 s tap guard has passed, and what it starts run through. */
    private static void tap(android.view.View view) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private String row(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            assertTrue(sql, c.moveToFirst());
            return c.getString(0);
        }
    }
}
