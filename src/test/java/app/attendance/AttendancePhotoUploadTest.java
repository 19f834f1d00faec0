/*
 * Runs the attendance entry screen as the start of day opens it for today, records a non-field
 * visit with a photo, then runs the sync's media upload against a local S3 server. Statics in
 * SyncState, AppConfig, CustomerQueries and RouteRepository carry the login's values into both the
 * screen and the sync, so the test sets them first. The check covers three things: the stored
 * object, the sampled-down image and the URL written back to the attendance row.
 */
package app.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdenor.xnappsalesng.activities.AttendanceEntryActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.AppDatabaseRule;
import app.sales.CustomerQueries;
import app.sync.SyncManager;
import app.util.SyncState;
import stubs.s3.S3Server;

/**
 * An attendance photo taken on the entry screen is stored under the salesman id that the login
 * keeps, so the sync's attendance upload finds it, sends it to S3 and writes its URL back.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendancePhotoUploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private S3Server s3;

    /**
     * These statics outlive the test, so they are reset here, and the S3 server is stopped only if
     * the test got far enough to start it.
     */
    @After
    public void tearDown() {
        SyncState.getInstance().errorCount = 0;
        AppConfig.s3UploadEnabled = 1;
        AppConfig.s3Endpoint = "";
        if (s3 != null) {
            s3.stop();
        }
    }

    @Test
    public void attendancePhotoReachesTheUpload() throws Exception {
        SyncState state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        // The attendance row's SalesmanID is expected to equal this 12, which is what ties the
        // photo to the later upload.
        state.errorCount = 12;
        CustomerQueries.salesmanCode = "S12";
        RouteRepository.routeKey = 3;
        SQLiteDatabase db = database.db;
        // Non-field visit reasons come from list 62; this single entry is the only choice the
        // spinner can offer.
        db.execSQL("INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description) VALUES (62, 4, 'Office')");
        // Granted ahead so that the camera tap can start the capture activity that the test reads
        // back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // As the start of day opens it for today.
        Intent intent = new Intent().putExtra("com.evdenor.xnappsalesng.intentdata.attendanceDate",
                new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(new Date()))
                .putExtra("com.evdenor.xnappsalesng.intentdata.attendanceDateTime    ",
                        new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
        AttendanceEntryActivity activity = Robolectric.buildActivity(AttendanceEntryActivity.class, intent).setup().get();

        activity.findViewById(R.id.llNonFieldVisit).performClick();
        ShadowLooper.idleMainLooper();
        activity.timeEndView.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 59);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.cameraImageView.performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // No camera app runs, so the test writes a 64 by 64 JPEG itself into the file the activity
        // named, before returning RESULT_OK.
        try (FileOutputStream out = new FileOutputStream(activity.imageFile)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // Done is pressed only after the result is handled, so the saved row includes the photo.
        activity.doneButton.performClick();
        String photo = activity.imageFile.getName();

        // Port 0 lets the server pick a free port, and url() then gives the endpoint for
        // AppConfig.
        s3 = new S3Server(0).start();
        AppConfig.s3UploadEnabled = 1;
        AppConfig.s3Endpoint = s3.url();
        SyncManager sync = new SyncManager(RuntimeEnvironment.getApplication());
        assertTrue(sync.handleMediaUpload(19));
        // The upload must succeed before this step, which writes the S3 addresses back into the
        // stored rows.
        sync.jupdateUploadedFiles();

        // Compressed as taken (compressedImage samples it down by 4, twice); the account's defaults accepted.
        byte[] stored = s3.objects.get("/images/" + photo);
        // 64 divided by 4 twice leaves a width of 4.
        assertEquals(4, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        Cursor row = db.rawQuery("SELECT SalesmanID, ImageURL FROM RtSalesmanAttendance", null);
        row.moveToFirst();
        assertEquals(12, row.getInt(0));
        // The written-back URL is the endpoint, then /images/, then the photo's file name.
        assertEquals(AppConfig.s3Endpoint + "/images/" + photo, row.getString(1));
        row.close();
    }
}
