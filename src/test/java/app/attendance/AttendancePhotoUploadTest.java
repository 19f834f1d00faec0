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

import com.evdenor.xnappsalesng.activities.AttendanceEntryActivity;
import com.evdenor.xnappsalesng.khz.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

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

    private HttpServer s3;

    @After
    public void tearDown() {
        SyncState.getInstance().errorCount = 0;
        AppConfig.s3UploadEnabled = 0;
        AppConfig.s3Endpoint = "";
        if (s3 != null) {
            s3.stop(0);
        }
    }

    /** An S3 stand-in that keeps each object's (aws-chunked) body by path and answers its MD5. */
    private Map<String, byte[]> startS3() throws Exception {
        Map<String, byte[]> stored = new HashMap<>();
        s3 = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        s3.createContext("/", exchange -> {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            for (int i = 0, size = -1; size != 0 && sha != null && sha.startsWith("STREAMING"); i += size + 2) {
                int eol = new String(raw, i, raw.length - i, StandardCharsets.ISO_8859_1).indexOf("\r\n");
                size = Integer.parseInt(new String(raw, i, eol, StandardCharsets.ISO_8859_1).split(";")[0], 16);
                i += eol + 2;
                body.write(raw, i, size);
            }
            byte[] content = body.size() > 0 ? body.toByteArray() : raw;
            stored.put(exchange.getRequestURI().getPath(), content);
            StringBuilder etag = new StringBuilder();
            try {
                for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                    etag.append(String.format("%02x", b));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            exchange.getResponseHeaders().add("ETag", "\"" + etag + "\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        s3.start();
        AppConfig.s3UploadEnabled = 1;
        AppConfig.awsAccessKey = "key";
        AppConfig.awsSecretKey = "secret";
        AppConfig.s3Region = "";
        AppConfig.imageBucket = "images";
        AppConfig.s3Endpoint = "http://localhost:" + s3.getAddress().getPort();
        return stored;
    }

    @Test
    public void attendancePhotoReachesTheUpload() throws Exception {
        SyncState state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        state.errorCount = 12;
        CustomerQueries.salesmanCode = "S12";
        RouteRepository.routeKey = 3;
        SQLiteDatabase db = database.db;
        db.execSQL("INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description) VALUES (62, 4, 'Office')");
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
        try (FileOutputStream out = new FileOutputStream(activity.imageFile)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        activity.doneButton.performClick();
        String photo = activity.imageFile.getName();

        Map<String, byte[]> stored = startS3();
        SyncManager sync = new SyncManager(RuntimeEnvironment.getApplication());
        assertTrue(sync.handleMediaUpload(19));
        sync.jupdateUploadedFiles();

        assertTrue(stored.containsKey("/images/" + photo));
        Cursor row = db.rawQuery("SELECT SalesmanID, ImageURL FROM RtSalesmanAttendance", null);
        row.moveToFirst();
        assertEquals(12, row.getInt(0));
        assertEquals(AppConfig.s3Endpoint + "/images/" + photo, row.getString(1));
        row.close();
    }
}
