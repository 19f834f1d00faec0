package app.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import com.evdenor.xnappsalesng.activities.AddCustomerServiceReqListActivity;
import com.evdenor.xnappsalesng.activities.AddEditPJP;
import com.evdenor.xnappsalesng.activities.CreatePJP;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.CustomerServiceReqListActivity;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import app.model2.CalendarEvent;
import app.promotion.RouteRepository;
import app.sales.CustomerRepository;
import app.sales.AppConfig;
import app.sales.AppDatabaseRule;
import app.sales.CustomerVisitDb;
import app.sync.LoggedInApp;
import app.sync.SyncManager;
import app.util.SyncState;
import stubs.s3.S3Server;

/**
 * A customer's service request (list screen, new-request form, xdServiceRequest, its photo's
 * upload) and a journey plan request (plan calendar, day editor, RtJPChangeRequest and its details).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestAndJourneyPlanTest {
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
        db.execSQL("INSERT INTO xnJPTemplate (BeatID, BeatCode, BeatName, JourneyPlanNumber, LocationID, LocationCode,"
                + " LocationName, SequenceWeek, SequenceDay, SequenceNumber, TenantID)"
                + " VALUES (4, 'N', 'North', 9, 101, 'A', 'Shop A', 2, 3, 1, 1),"
                + " (4, 'N', 'North', 9, 102, 'B', 'Shop B', 2, 3, 2, 1), (5, 'S', 'South', 9, 103, 'C', 'Shop C', 1, 1, 3, 1)");
        RouteRepository.routeKey = 3;
        RouteRepository.routeNumber = 12;
        RouteRepository.locationId = 2;
        CustomerRepository.customerId = 5;
    }

    @After
    public void tearDown() {
        RouteRepository.routeKey = RouteRepository.routeNumber = RouteRepository.locationId = 0;
        CustomerRepository.customerId = 0;
        AddCustomerServiceReqListActivity.imageAdded = false;
    }

    /**
     * From the app's start, in a visit of customer 5: the customer home's menu item opens the
     * list, which is empty (request 41 is customer 7's). Its button opens the form as request -1;
     * a photo taken with the form's camera item, a subject and a comment (issue Others needs one)
     * save request 42 (max 41 + 1) of route 3/31, location 1, type 0, module Others, new, open,
     * transmit 2, with the photo's path. The form closes with OK and the reloaded list shows the
     * one row. The upload sync puts the photo on S3 and sends the request with its S3 address.
     */
    @Test
    public void newServiceRequestWithAPhotoReachesS3AndTheUpload() throws Exception {
        LoggedInApp app = new LoggedInApp();
        S3Server s3 = new S3Server(0).start();
        try {
            CustomerVisitTest.serveVisitOfCustomer5(app);
            app.server.tables.get("xdServiceRequest").add("ServiceRequestID,CustomerID,RequestTitle", 41, 7, "Other shop");
            app.server.tables.get("RTMediaMaster").add("MediaID", 1); // the home offers service requests where media is kept
            app.login();
            CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);
            home.onToolbarMenuItemSelected(R.id.nav_service_request);
            CustomerServiceReqListActivity list = Robolectric.buildActivity(CustomerServiceReqListActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            assertEquals(0, list.requestRecyclerView.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, list.emptyView.getVisibility());

            list.addRequestButton.performClick();
            Intent open = shadowOf(list).getNextStartedActivity();
            assertEquals(-1, open.getIntExtra("RequestId", 0));
            AddCustomerServiceReqListActivity form = Robolectric.buildActivity(AddCustomerServiceReqListActivity.class, open).setup().get();
            form.onToolbarMenuItemSelected(18);
            Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
            File photo = new File(form.imageDir, form.imageFileName);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
            form.subjectText.setText("Cooler broken");
            form.commentText.setText("Door does not close");
            form.doneButton.performClick();

            assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
            assertTrue(form.isFinishing());
            assertEquals("42|31|3|1|0|2|1|Cooler broken|Door does not close|Others|1|0|2|1|" + photo.getPath() + ";",
                    LoggedInApp.rows("SELECT ServiceRequestID, RouteNumber, RouteKey, LocationID, RequestType, RequestSource,"
                            + " ApplicationType, RequestTitle, RequestText, ModuleName, IsNew, RequestStatus, TransmitIndicator,"
                            + " RequestDate IS NOT NULL, RequestImageURL FROM xdServiceRequest WHERE CustomerID = 5"));
            list.onActivityResult(100, Activity.RESULT_OK, null);
            assertEquals(1, list.requestRecyclerView.getAdapter().getItemCount());
            assertEquals(View.GONE, list.emptyView.getVisibility());

            AppConfig.s3Endpoint = s3.url();
            new SyncManager(RuntimeEnvironment.getApplication()).handleUploadSync("", false);

            assertTrue(s3.objects.containsKey("/images/" + photo.getName()));
            assertEquals("[Cooler broken|" + s3.url() + "/images/" + photo.getName() + "]",
                    app.sent("xdServiceRequest", "RequestTitle", "RequestImageURL").toString());
        } finally {
            CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
            AppConfig.s3Endpoint = "";
            s3.stop();
            app.stop();
        }
    }

    /** A request the server answered (not new) is listed and opens (request 100) with the date it was made. */
    @Test
    public void answeredServiceRequestOpensWithItsDate() {
        db.execSQL("INSERT INTO xdServiceRequest (ServiceRequestID, CustomerID, RequestType, RequestTitle, ModuleName, IsNew,"
                + " RequestStatus, RequestDate) VALUES (43, 5, 0, 'Cooler broken', 'Others', 0, 2, '2026-12-10 09:30:00')");
        CustomerServiceReqListActivity list = Robolectric.buildActivity(CustomerServiceReqListActivity.class).setup().get();
        list.requestRecyclerView.measure(0, 0);
        list.requestRecyclerView.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the rows' double-tap guard
        list.requestRecyclerView.getChildAt(0).performClick();

        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(100, opened.requestCode);
        AddCustomerServiceReqListActivity request = Robolectric.buildActivity(AddCustomerServiceReqListActivity.class,
                opened.intent).setup().get();
        assertEquals("Date: 2026-12-10", request.dateText.getText().toString());
    }

    /**
     * A photo taken on a new request that is then left with Back is not saved on the request
     * edited next: request 44 (new, with its photo) keeps its photo and its path.
     */
    @Test
    public void photoOfARequestLeftWithBackIsNotSavedOnTheNextOne() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("/SERVICEREQ/"), "ServiceReq_3_5_44.jpg");
        assertTrue(photo.createNewFile());
        db.execSQL("INSERT INTO xdServiceRequest (ServiceRequestID, CustomerID, RequestType, RequestTitle, RequestText,"
                + " ModuleName, IsNew, RequestStatus, RequestDate, RequestImageURL) VALUES (44, 5, 0, 'Cooler broken',"
                + " 'Door does not close', 'Others', 1, 0, '2026-12-10 09:30:00', ?)", new Object[] {photo.getPath()});
        CustomerServiceReqListActivity list = Robolectric.buildActivity(CustomerServiceReqListActivity.class).setup().get();
        list.addRequestButton.performClick();
        AddCustomerServiceReqListActivity left = Robolectric.buildActivity(AddCustomerServiceReqListActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        left.onToolbarMenuItemSelected(18);
        shadowOf(left).receiveResult(shadowOf(left).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(left.isFinishing());

        list.requestRecyclerView.measure(0, 0);
        list.requestRecyclerView.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the rows' double-tap guard
        list.requestRecyclerView.getChildAt(0).performClick();
        AddCustomerServiceReqListActivity edit = Robolectric.buildActivity(AddCustomerServiceReqListActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        edit.doneButton.performClick();

        assertTrue(edit.isFinishing());
        assertTrue(photo.exists());
        assertEquals(photo.getPath(), row("SELECT RequestImageURL FROM xdServiceRequest WHERE ServiceRequestID = 44"));
    }

    /**
     * 10 March 2026 (week 2, Tuesday = day 3) is picked on the calendar; the editor preselects beat
     * North (planned for week 2 day 3) and its shops A and B (plan 9). Distance 12.5 and done save
     * request 1 of route 3 as submitted (1), transmit 2, with shops A and B active in order. The
     * calendar reloads March with it and its beat name, and picking the day again hands it on.
     */
    @Test
    public void journeyPlanRequestIsSavedAndShownOnTheCalendar() {
        CreatePJP calendar = Robolectric.buildActivity(CreatePJP.class).setup().get();
        calendar.dateSelectListener.onDateSelected(new GregorianCalendar(2026, 2, 10).getTime());
        ShadowActivity.IntentForResult pick = shadowOf(calendar).getNextStartedActivityForResult();
        AddEditPJP editor = Robolectric.buildActivity(AddEditPJP.class, pick.intent).setup().get();
        assertEquals("North", editor.beatTextView.getText().toString());
        assertEquals(2, editor.subStockistList.size());
        editor.distanceEditText.setText("12.5");
        editor.onToolbarMenuItemSelected(27);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("3|1|9|03/2026|2026-03-10 00:00:00|2|3|12.5|1|2", row("SELECT RouteKey, JPSubmitID,"
                + " JourneyPlanNumber, JPMonth, CalenderDate, SequenceWeek, SequenceDay, Distance, RequestStatus,"
                + " TransmitIndicator FROM RtJPChangeRequest"));
        assertEquals("2|101,102|4|1,2|1", row("SELECT COUNT(*), GROUP_CONCAT(LocationID), MAX(BeatID),"
                + " GROUP_CONCAT(SequenceNumber), MIN(IsActive) FROM RtJPChangeRequestDetails WHERE JPSubmitID = 1"));

        shadowOf(calendar).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals(1, calendar.pjpRequests.size());
        assertEquals("North", calendar.pjpRequests.get(0).beatNames);
        assertEquals(1, calendar.pjpRequests.get(0).status);
        calendar.dateSelectListener.onDateSelected(new GregorianCalendar(2026, 2, 10).getTime());
        CalendarEvent handed = shadowOf(calendar).getNextStartedActivityForResult().intent
                .getParcelableExtra("com.evdenor.xnappsalesng.intentdata.pJpRequest");
        assertEquals(1, handed.submitId);
    }

    /** The first row's values joined with "|". */
    private String row(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            assertTrue(c.moveToFirst());
            StringBuilder b = new StringBuilder(c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) {
                b.append('|').append(c.getString(i));
            }
            return b.toString();
        }
    }
}
