package app.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.evdenor.xnappsalesng.activities.LoginActivity;
import com.evdenor.xnappsalesng.activities.MainActivity;

import app.util.SyncState;
import stubs.backend.BackendServer;

/**
 * The app from its launcher through the login and its own first sync against the back-end stand-in
 * on this machine, for the tests that start from a logged-in, synced app. Rows the test adds to
 * server.tables before login() are what the first sync brings; stop() ends the stand-in.
 */
public final class LoggedInApp {

    public final BackendServer server;
    /** The salesman that login() signs in: S042, password "secret", connection DIST-1. */
    public final BackendServer.Salesman salesman;
    public MainActivity main;

    public LoggedInApp() throws IOException {
        SyncState.reset();
        new app.sales.CustomerRepository(1, 0); // a new process: no customer loaded from an earlier test
        server = new BackendServer(0).start();
        salesman = server.addSalesman("S042", "secret");
        salesman.salesmanId = 42;
        salesman.salesmanNumber = 7;
        salesman.routeNo = 3;
        salesman.routeNumber = 31;
        salesman.connectionName = "DIST-1";
    }

    /**
     * Launcher with the permissions granted, the server setting pointed at the stand-in, the login
     * screen that MainActivity opens signed in, and the sync that MainActivity then starts.
     */
    public LoggedInApp login() throws Exception {
        ShadowActivity.IntentForResult toLogin = start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        login.usernameInput.setText(salesman.userName);
        login.passwordInput.setText(salesman.password);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        login.loginButton.performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        return this;
    }

    /**
     * Launcher with the permissions granted up to the login screen that MainActivity asks for (its
     * intent is returned), the server setting pointed at the stand-in.
     */
    public ShadowActivity.IntentForResult start() throws Exception {
        startProviders();
        // The request and sync tasks' background work runs at once, on the starting thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.getRequiredPermissions());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SyncState.getInstance().webServiceUrl = server.url();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * What Android does as the app's process starts and Robolectric leaves out: the process takes
     * the package's name, and each content provider of the manifest is created (FirebaseInitProvider
     * initialises Firebase, androidx.startup's provider WorkManager).
     */
    public static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            // WorkManager, a static, may stand from an earlier test of this process.
            if (!provider.name.equals("androidx.startup.InitializationProvider") || !androidx.work.WorkManager.isInitialized()) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        }
    }

    /** The app's database. */
    public static SQLiteDatabase db() {
        return SyncState.getInstance().getXsdDbAdapter().database;
    }

    /** The query's rows, each as its values joined by '|' and ended by ';'. */
    public static String rows(String sql) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                out.append(';');
            }
        }
        return out.toString();
    }

    /**
     * What the camera that the screen started last (for a result, with EXTRA_OUTPUT) does: it
     * writes a JPEG to the file that its output names in the screen's directory, and answers OK.
     */
    public static File takePhoto(Activity screen, String directory) throws IOException {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(screen.getExternalFilesDir(directory), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    /** The rows of the table that the server's uploads got, each as the columns' values joined by '|'. */
    public Set<String> sent(String table, String... columns) throws JSONException {
        Set<String> sent = new TreeSet<>();
        for (JSONObject upload : server.uploads.values()) {
            JSONArray rows = upload.optJSONArray(table);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                StringBuilder row = new StringBuilder();
                for (String column : columns) {
                    row.append(row.length() == 0 ? "" : "|").append(rows.getJSONObject(i).getString(column));
                }
                sent.add(row.toString());
            }
        }
        return sent;
    }

    public void stop() {
        server.stop();
    }
}
