package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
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
import com.evdenor.xnappsalesng.activities.AssetTrackingActivity;
import com.evdenor.xnappsalesng.activities.ClaimsPeriodActivity;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.TravelClaimsActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.model2.Report;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.AppDatabaseRule;
import app.sales.ClaimSubmitter;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sync.LoggedInApp;
import app.util.SyncState;
import app.visit.CustomerVisitTest;
import stubs.backend.BackendServer;
import stubs.s3.S3Server;

/**
 * A claim list with each day's date, DA and TA, and an asset added with a photo through the back
 * end's validate_asset.
 */
@RunWith(RobolectricTestRunner.class)
public class StockClaimAssetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    /** Route 3, visit 10 of customer 5, and the background tasks run at once. */
    private void setUp() {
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
        setUp();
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

    /** Hotel bills for both rounds of claim 7 (31: 300 on 2 April, 32: 150 on 3 April) each stay on their round's row. */
    @Test
    public void eachHotelBillIsStoredOnItsOwnRound() {
        setUp();
        db.execSQL("INSERT INTO RtSalesmanClaimDetails (SalesmanClaimID, RoundKey) VALUES (7, 31), (7, 32)");
        ArrayList<Report> bills = new ArrayList<>();
        for (String[] bill : new String[][] {{"31", "300", "2026-04-02"}, {"32", "150", "2026-04-03"}}) {
            Report report = new Report();
            report.endDate = bill[0];
            report.lng = Double.parseDouble(bill[1]);
            report.timeZone = bill[2];
            bills.add(report);
        }
        new ClaimSubmitter().updateSalesmanClaimDetails(450, 7, bills);
        assertEquals("31:300.0:2026-04-02;32:150.0:2026-04-03", row("SELECT GROUP_CONCAT(RoundKey || ':' || HotelBillAmount"
                + " || ':' || HotelBillDate, ';') FROM (SELECT * FROM RtSalesmanClaimDetails ORDER BY RoundKey)"));
    }

    /**
     * An EAN already placed (EAN777), checked through validate_asset, is refused with the
     * "already available" prompt and adds no row.
     */
    @Test
    public void assetAlreadyPlacedIsRefused() throws Exception {
        setUp();
        BackendServer server = new BackendServer(0).start();
        SyncState state = SyncState.getInstance();
        try {
            state.uploadPath = server.url();
            server.assets.put("EAN777", new JSONObject());
            AddAssetActivity known = Robolectric.buildActivity(AddAssetActivity.class).setup().get();
            known.eanInput.setText("EAN777");
            tap(known.findViewById(R.id.fabBtn));
            assertEquals(known.getString(R.string.Msg_Asset_Already_Available),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals("0", row("SELECT COUNT(*) FROM RtAssetCapture"));
        } finally {
            server.stop();
            state.uploadPath = "";
        }
    }

    /**
     * From the app's start, in a visit of customer 5 (route parameters 280 = 1 and 763 = 1: the
     * home's Asset, and its Add offering an existing asset): the asset screen's Add and "Add
     * existing asset" open the form; a photo from its camera, EAN123 (which the back end does not
     * know yet), serial SN9, remarks, model and Done save the asset of type Cooler (code 5, list
     * 45), checked through validate_asset: one RtAssetCapture row of route 3, customer 5 with the
     * EAN also as barcode and the photo's path. End visit's upload puts the photo on S3 and sends
     * the asset with its S3 address.
     */
    @Test
    public void assetAddedWithAPhotoReachesS3AndTheUpload() throws Exception {
        LoggedInApp app = new LoggedInApp();
        S3Server s3 = new S3Server(0).start();
        try {
            CustomerVisitTest.serveVisitOfCustomer5(app);
            app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 280, "1")
                    .add("ParameterID,ParameterValue", 763, "1");
            app.server.tables.get("RtListSelection").add("ListTypeCode,ListIDCode,Description", 45, 5, "Cooler");
            app.login();
            CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);
            home.findViewById(R.id.menu_asset).performClick();
            AssetTrackingActivity assets = Robolectric.buildActivity(AssetTrackingActivity.class,
                    shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
            ViewGroup toolbar = assets.findViewById(R.id.toolbarLayout);
            toolbar.getChildAt(toolbar.getChildCount() - 1).performClick(); // Add (19), left of the scanner (29)
            shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0); // Add existing asset
            AddAssetActivity form = Robolectric.buildActivity(AddAssetActivity.class, shadowOf(assets).getNextStartedActivity())
                    .setup().get();
            toolbar = form.findViewById(R.id.toolbarLayout);
            toolbar.getChildAt(toolbar.getChildCount() - 1).performClick(); // the camera (18)
            File photo = LoggedInApp.takePhoto(form, "/ASSET Images/");
            form.eanInput.setText(" EAN123 ");
            form.serialInput.setText("SN9");
            form.remarksInput.setText("Near door");
            form.coolerModelInput.setText("M2");
            tap(form.findViewById(R.id.fabBtn));

            assertEquals("3|5|5|SN9|EAN123|Near door|EAN123|M2|" + photo.getPath() + ";", LoggedInApp.rows("SELECT RouteKey,"
                    + " CustomerID, AssetType, SerialNo, EANNo, Remarks, Barcode, Model, AssetPhotoPath FROM RtAssetCapture"));
            assertTrue(form.isFinishing());
            AppConfig.s3Endpoint = s3.url();
            CustomerVisitTest.endVisitWithoutSaleAndUpload(home);
            assertTrue(s3.objects.containsKey("/images/" + photo.getName()));
            assertEquals("[EAN123|" + s3.url() + "/images/" + photo.getName() + "]",
                    app.sent("RtAssetCapture", "EANNo", "AssetPhotoPath").toString());
        } finally {
            CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
            AppConfig.s3Endpoint = "";
            AddAssetActivity.assetCounter = 0;
            s3.stop();
            app.stop();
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
