package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.evdenor.xnappsalesng.activities.AdvancedSettingsActivity;
import com.evdenor.xnappsalesng.activities.BTPrinterConfigActivity;
import com.evdenor.xnappsalesng.activities.ConfigActivity;
import com.evdenor.xnappsalesng.activities.LoginActivity;
import com.evdenor.xnappsalesng.activities.MainActivity;
import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.activities.UploadLogsActivity;
import com.evdenor.xnappsalesng.khz.R;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import app.printer.BluetoothPrinter;
import app.sales.RouteSettings;
import app.sales.SalesDbAdapter;
import app.sync.LoggedInApp;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;
import stubs.backend.BackendServer;

/**
 * The settings screens the drawer opens: the server address of advanced settings, the paired
 * printer of the configuration screen, and its clear data.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private BackendServer server;
    private SyncState state;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0).start();
        app = RuntimeEnvironment.getApplication();
        CommonUtils.appContext = app;
        AppPreferences.appContext = app;
        state = SyncState.getInstance();
        state.hostTitle = app.getFilesDir().getAbsolutePath();
        state.xsdAdapter = new SalesDbAdapter(app);
        state.getXsdDbAdapter().open();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // What the manifest's FirebaseInitProvider does at the app's start.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:000000000000:android:0000000000000000")
                    .setApiKey("A00000000000000000000000000000000000000").setGcmSenderId("000000000000")
                    .setProjectId("xnapp-sales-local").build());
        }
    }

    @After
    public void tearDown() {
        server.stop();
        state.getXsdDbAdapter().close();
        state.xsdAdapter = null;
    }

    private static void login(Intent intent, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.usernameInput.setText(user);
        login.passwordInput.setText(password);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        login.loginButton.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The address typed in advanced settings is where the next login goes, and it is kept. */
    @Test
    public void serverAddressTypedInAdvancedSettingsIsTheOneTheNextLoginPostsTo() {
        server.addSalesman("S042", "secret");
        state.webServiceUrl = "";
        AdvancedSettingsActivity settings = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.etWebserviceUrl)).setText(server.url());
        ((EditText) settings.findViewById(R.id.etConnName)).setText("DIST-1");
        settings.findViewById(R.id.fabBtn).performClick();
        assertTrue(settings.isFinishing());

        // The app's next start takes it as its server setting and opens the login.
        state.webServiceUrl = "";
        shadowOf(app).grantPermissions(MainActivity.getRequiredPermissions());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(server.url(), state.webServiceUrl);
        login(shadowOf(main).getNextStartedActivityForResult().intent, "S042", "secret");
        assertEquals("S042", server.sessions.get(state.currentDocument));

        AdvancedSettingsActivity again = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        assertEquals(server.url(), ((EditText) again.findViewById(R.id.etWebserviceUrl)).getText().toString());
    }

    /**
     * Two paired printers; the second, at address, is picked in the picker that the configuration
     * screen opens, and the screen gets the picker's result.
     */
    public static ConfigActivity choosePrinter(String address) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        for (String mac : new String[] {"00:11:22:33:44:55", address}) {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            shadowOf(device).setName("Zebra " + mac.charAt(0));
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);

        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.etPrinterBTAddress).performLongClick();
        Intent pick = shadowOf(config).getNextStartedActivityForResult().intent;
        BTPrinterConfigActivity picker = Robolectric.buildActivity(BTPrinterConfigActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.listView_PrinterSelection);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(config).receiveResult(pick, Activity.RESULT_OK, null);
        return config;
    }

    /**
     * With Bluetooth off, the printer picker that the configuration screen opens asks to turn it
     * on; once it is on, the picker lists the paired printer.
     */
    @Test
    public void pickerListsThePairedPrinterOnceBluetoothIsTurnedOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Zebra 0");
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(List.of(device)));
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);

        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.etPrinterBTAddress).performLongClick();
        BTPrinterConfigActivity picker = Robolectric.buildActivity(BTPrinterConfigActivity.class,
                shadowOf(config).getNextStartedActivityForResult().intent).setup().get();
        Intent enable = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(picker).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals("[Zebra 0]", picker.deviceNames.toString());
    }

    /**
     * Of two paired printers, the one tapped in the picker that the configuration screen opens is
     * kept over a restart, and the receipt printer connects to it.
     */
    @Test
    public void chosenPrinterIsTheOneReceiptPrintingConnectsTo() throws Exception {
        state.deviceId = "";
        ConfigActivity config = choosePrinter("66:77:88:99:AA:BB");
        assertEquals("66778899AABB", ((EditText) config.findViewById(R.id.etPrinterBTAddress)).getText().toString());

        // The app's next start reads the kept printer.
        state.deviceId = "";
        AppPreferences.loadPreferences(app);
        BluetoothPrinter printer = new BluetoothPrinter(config);
        printer.printReport("", "Total 12.50", "ORD-41");
        long end = System.currentTimeMillis() + 10000;
        while (printer.status != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, printer.status);
        assertTrue(ShadowToast.showedToast("connecting to Zebra 6(66:77:88:99:AA:BB)..."));
    }

    /**
     * Clear data, confirmed, with nothing waiting to upload: the app's database is made anew and
     * synced again, so a row only the device held is gone and the server's rows are back.
     */
    @Test
    public void clearDataEmptiesTheTablesWhenNothingWaitsToUpload() throws Exception {
        LoggedInApp logged = new LoggedInApp();
        logged.server.tables.get("RtCurrencyMaster").add("CurrencyCode,Rate", "EUR", 0.95);
        // The launcher's screen, under every other, carries out the reset.
        MainActivity main = logged.login().main;
        LoggedInApp.db().execSQL("INSERT INTO RtCurrencyMaster (CurrencyCode, Rate) VALUES ('USD', 1.5)");

        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.llClearData).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) config.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getView().findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("EUR;", LoggedInApp.rows("SELECT CurrencyCode FROM RtCurrencyMaster"));
        assertFalse(ShadowToast.showedToast(main.getString(R.string.Msg_Text_Upload_Pending_Reset_Not_Allowed)));
        logged.stop();
    }

    /**
     * Route parameter 278 at EACH, of the units CASE, EACH and PACK (not shown on the device): the
     * configuration screen that the drawer opens lists CASE and EACH, shows EACH and keeps it, also
     * when opened again; the pick (CASE) is kept over the route's default unit at the next load of
     * the route parameters.
     */
    @Test
    public void defaultUnitRowListsTheUnitsAndKeepsThePick() throws Exception {
        LoggedInApp logged = new LoggedInApp();
        logged.server.tables.get("RtUOM").add("UnitsOfMeasure,UnitsOfMeasureA,MobileVisible", "CASE", "", 1)
                .add("UnitsOfMeasure,UnitsOfMeasureA", "EACH", "").add("UnitsOfMeasure,UnitsOfMeasureA,MobileVisible", "PACK", "", 0);
        logged.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 278, "EACH");
        logged.server.tables.get("RtRouteControl").add("RouteKey,RouteNumber", 3, 31);
        logged.login();
        RouteHomeActivity home = Robolectric.buildActivity(RouteHomeActivity.class,
                shadowOf(logged.main).getNextStartedActivity()).setup().get();

        for (int opening = 0; opening < 2; opening++) {
            home.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
            home.navigationView.getMenu().performIdentifierAction(R.id.nav_config, 0);
            ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, config.findViewById(R.id.linDefaultUOM).getVisibility());
            Spinner units = config.findViewById(R.id.defaultUOMSpinner);
            assertEquals(2, units.getCount());
            assertEquals("EACH", ((TextView) units.getSelectedView().findViewById(R.id.TxtSettingsSpinner)).getText().toString());
            assertEquals("EACH", app.getSharedPreferences("AppConfig", 0).getString("DEFAULTUOM", ""));
            if (opening == 1) {
                units.setSelection(0);
                ShadowLooper.idleMainLooper();
                assertEquals("CASE", AppPreferences.defaultUom);
            }
        }
        // The next load of the route parameters keeps the pick over the route's default unit.
        AppPreferences.defaultUom = "";
        RouteSettings.loadRouteParameters(app, -1);
        assertEquals("CASE", AppPreferences.defaultUom);
        logged.stop();
    }

    /** Share log with the database switch off: the zip handed to the share chooser holds the logs only. */
    @Test
    public void shareLogTakesOnlyTheChosenFileTypes() throws Exception {
        // A fresh process's FileProvider has no roots yet; those an earlier test read lie in that test's data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File logs = new File(state.hostTitle, "Logs");
        logs.mkdirs();
        Files.write(new File(logs, "XnappLogs_1.txt").toPath(), "started".getBytes());
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        config.findViewById(R.id.llShareLog).performClick();
        UploadLogsActivity screen = Robolectric.buildActivity(UploadLogsActivity.class,
                shadowOf(config).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.swDBfiles).performClick();
        screen.findViewById(R.id.fabBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        File[] zips = new File(state.hostTitle, "xnapppresales/tmpXnappLogs").listFiles();
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zips[0]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        assertTrue(names.toString(), names.contains("XnappLogs_1.txt") && !names.contains("XnappSalesNGDB.s3db"));
    }
}
