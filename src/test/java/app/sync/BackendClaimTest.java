package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.evdenor.xnappsalesng.activities.ClaimsPeriodActivity;
import com.evdenor.xnappsalesng.activities.HotelClaimsActivity;
import com.evdenor.xnappsalesng.activities.TravelClaimsActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;
import app.sales.AppDatabaseRule;
import app.util.SyncState;
import stubs.backend.BackendServer;

/** A travel claim's submit to the back-end stand-in on this machine (the login's ServiceURL). */
@RunWith(RobolectricTestRunner.class)
public class BackendClaimTest {

    private BackendServer server;
    private SyncState state;
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0).start();
        Application app = RuntimeEnvironment.getApplication();
        state = SyncState.getInstance();
        db = database.db;
        // After the login: its service address and connection.
        state.uploadPath = server.url();
        state.downloadPath = "DIST-1";
        AppConfig.MAX_NIGHTS = 2;
        AppConfig.NIGHT_RATE = 200;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db.execSQL("INSERT INTO RtSalesmanClaimHeader (SalesmanClaimID, ClaimPeriod, ClaimMonth, TotalHotelBillAmount,"
                + " SubmitDate, SubmitStatus) VALUES (7, 1, '04/2026', 0, NULL, 0)");
        db.execSQL("INSERT INTO RtSalesmanClaimDetails (SalesmanClaimID, RoundKey, TravelDate, DistanceTravelled,"
                + " DAAmount, TAAmount, HotelBillAmount, HotelBillDate, HotelBillDocumentURL)"
                + " VALUES (7, 31, '2026-04-02', 40, 100, 60, 0, NULL, NULL)");
        db.execSQL("INSERT INTO RptDailyActivityDetail (RoundKey, BeatName, VisitDate) VALUES (31, 'North', '2026-04-02')");
        db.execSQL("INSERT INTO RptDailyActivityHeader (RoundKey, TotalDistanceTravelled) VALUES (31, 40)");
    }

    @After
    public void tearDown() {
        server.stop();
        state.uploadPath = "";
        state.downloadPath = "";
        AppConfig.MAX_NIGHTS = 0;
        AppConfig.NIGHT_RATE = 0;
        TravelClaimsActivity.claimList = null;
    }

    /**
     * The open period (claim 7, April) opens its travel claim; the hotel screen adds a one-night
     * bill of 150 with its uploaded document to the 2026-04-02 round (31). Submit posts claim 7
     * to the server with that bill (total 150, connection DIST-1); only on the server's answer
     * (status_id 1, claim 7) are the header (150, submitted now) and detail rows updated, and the
     * screen closes with RESULT_OK for the period screen.
     */
    @Test
    public void submitPostsTheClaimAndStoresItOnTheServersAnswer() throws Exception {
        ClaimsPeriodActivity periods = Robolectric.buildActivity(ClaimsPeriodActivity.class).setup().get();
        tap(periods.periodRecyclerView.getChildAt(0));
        Intent open = shadowOf(periods).getNextStartedActivityForResult().intent;
        ActivityController<TravelClaimsActivity> controller = Robolectric.buildActivity(TravelClaimsActivity.class, open).setup();
        TravelClaimsActivity claims = controller.get();

        tap(claims.claimsRecycler.getChildAt(0).findViewById(R.id.tvAddClaim));
        HotelClaimsActivity hotel = Robolectric.buildActivity(HotelClaimsActivity.class,
                shadowOf(claims).getNextStartedActivity()).setup().get();
        hotel.spinnerTotalNight.setSelection(0);
        hotel.edtAmount.setText("150");
        hotel.tvBill1.setText("bill.pdf");
        hotel.uploadedPdf = "https://bills/7.pdf";
        tap(hotel.findViewById(R.id.saveHotelClaimDataBtn));
        assertTrue(hotel.isFinishing());
        assertEquals("0.0|Null|0", header());

        tap(claims.findViewById(R.id.submit));

        JSONObject sent = server.claims.get(7);
        JSONObject bill = sent.getJSONArray("details").getJSONObject(0);
        assertEquals("DIST-1|150.0|2026-04-02|150.0|https://bills/7.pdf|31", sent.getString("connection_name") + "|"
                + sent.getDouble("total_hotel_bill_amount") + "|" + bill.getString("hotel_bill_date") + "|"
                + bill.getDouble("hotel_bill_amount") + "|" + bill.getString("hotel_bill_document_url") + "|"
                + bill.getString("round_key"));
        assertTrue(header(), header().matches("150\\.0\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|1"));
        assertEquals("150.0|2026-04-02|https://bills/7.pdf", row("SELECT HotelBillAmount || '|' || HotelBillDate || '|'"
                + " || HotelBillDocumentURL FROM RtSalesmanClaimDetails"));
        assertTrue(claims.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(claims).getResultCode());
        controller.destroy();
    }

    /** A tap once the views' 1.5 s tap guard has passed, and what it starts run through. */
    private static void tap(android.view.View view) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private String header() {
        return row("SELECT TotalHotelBillAmount || '|' || IFNULL(SubmitDate, 'Null') || '|' || SubmitStatus"
                + " FROM RtSalesmanClaimHeader");
    }

    private String row(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
