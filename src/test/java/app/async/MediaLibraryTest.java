package app.async;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.evdenor.xnappsalesng.activities.ELearningActivity;
import com.evdenor.xnappsalesng.activities.MediaMainActivity;
import com.evdenor.xnappsalesng.activities.VideoViewActivity;

import app.sales.AppDatabaseRule;
import app.ui2.ELearningAdapter;
import app.util.CommonUtils;
import app.util.SyncState;

/**
 * The salesman's media library: the media screen lists RTMediaMaster's files of its MediaLevel, and
 * MediaDownloadTask, started as MainActivity starts it, fetches the pending ones (served here on
 * localhost through their DownloadPath) into the app's folders and broadcasts its result.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    private static final String ACTION = "com.evdenor.xnappsalesng.intentaction.media.downloaded";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/", exchange -> {
            byte[] body = ("file " + exchange.getRequestURI().getPath().substring(7)).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/";
        SyncState state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
        // MainActivity's start sets it; the download reads the network state through it.
        CommonUtils.appContext = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop(0);
        CommonUtils.appContext = null;
    }

    private void media(int id, String name, int version, String file, int downloaded, int type, int level) {
        db.execSQL("INSERT INTO RTMediaMaster (MediaID, MediaName, VersionNo, DownloadPath, isMediaDownloaded,"
                + " MediaType, MediaLevel) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{id, name, version, base + file, downloaded, type, level});
    }

    private static String pair(MediaMainActivity activity, int i) {
        return activity.mediaFiles.get(i).first + "|" + activity.mediaFiles.get(i).second;
    }

    private static Intent download(MediaMainActivity activity, String mediaType) {
        new MediaDownloadTask(activity, new ProgressDialog(activity), new ProgressDialog(activity), ACTION)
                .execute(new String[]{mediaType});
        ShadowLooper.idleMainLooper();
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(ACTION, last.getAction());
        return last;
    }

    /**
     * Level 1 lists Brochure_3 and Launch_1 (Logo is MediaType 1, Old is level 2), each pair holding
     * the path first and the name second, as the media fragments read them. The download fetches
     * the three pending rows (Launch is already downloaded) as Brochure_3.pdf into Product Docs,
     * Logo_2.png into Product Images and Old_1.mp4 into Product Profile, and reports 1.
     */
    @Test
    public void mediaScreenListsItsLevelAndTheDownloadSavesThePendingFiles() throws Exception {
        media(1, "Brochure", 3, "brochure.pdf", 0, 2, 1);
        media(2, "Launch", 1, "launch.mp4", 1, 3, 1);
        media(3, "Logo", 2, "logo.png", 0, 1, 1);
        media(4, "Old", 1, "old.mp4", 0, 2, 2);
        MediaMainActivity activity = Robolectric.buildActivity(MediaMainActivity.class,
                new Intent().putExtra("MediaLevel", 1)).setup().get();

        assertEquals(2, activity.mediaFiles.size());
        assertEquals(base + "brochure.pdf|Brochure_3", pair(activity, 0));
        assertEquals(base + "launch.mp4|Launch_1", pair(activity, 1));
        assertEquals(3, activity.viewPager.getAdapter().getCount());

        Intent result = download(activity, "2");

        assertEquals(1, result.getIntExtra("com.evdenor.xnappsalesng.intentdata.result", 0));
        File root = activity.getExternalFilesDir("");
        assertArrayEquals("file brochure.pdf".getBytes(UTF_8), Files.readAllBytes(new File(root, "Product Docs/Brochure_3.pdf").toPath()));
        assertArrayEquals("file logo.png".getBytes(UTF_8), Files.readAllBytes(new File(root, "Product Images/Logo_2.png").toPath()));
        assertTrue(new File(root, "Product Profile/Old_1.mp4").exists());
        assertFalse(new File(root, "Product Profile/Launch_1.mp4").exists());
    }

    /** A pending file whose server does not answer makes the task report -1 (some download failed). */
    @Test
    public void aFailedDownloadIsReported() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            base = "http://127.0.0.1:" + socket.getLocalPort() + "/media/";
        }
        media(1, "Gone", 1, "gone.pdf", 0, 2, 1);
        MediaMainActivity activity = Robolectric.buildActivity(MediaMainActivity.class).setup().get();

        Intent result = download(activity, "2");

        assertEquals(-1, result.getIntExtra("com.evdenor.xnappsalesng.intentdata.result", 0));
    }

    /**
     * A task image (media type 3) fetched by an earlier run, Taskp1.png in Images/Merchandising_Inbound,
     * is found there and not downloaded again; the run reports 1.
     */
    @Test
    public void aTaskImageAlreadySavedIsNotDownloadedAgain() throws Exception {
        db.execSQL("INSERT INTO xnTaskDefinition (TaskID, ImageURL, isMediaDownloaded) VALUES (4, ?, 0)", new Object[]{base + "p1.png"});
        MediaMainActivity activity = Robolectric.buildActivity(MediaMainActivity.class).setup().get();
        File saved = new File(activity.getExternalFilesDir(""), "Images/Merchandising_Inbound/Taskp1.png");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "saved earlier".getBytes(UTF_8));

        Intent result = download(activity, "3");

        assertEquals(1, result.getIntExtra("com.evdenor.xnappsalesng.intentdata.result", 0));
        assertArrayEquals("saved earlier".getBytes(UTF_8), Files.readAllBytes(saved.toPath()));
    }

    /**
     * The top-level e-learning modules in SequenceNumber order (Intro, Selling; Closing sits under
     * Selling). Tapping Intro, which has an https video, opens the player with its URL; tapping
     * Selling, with no video, opens the module screen for ModuleID 1, which lists Closing alone.
     */
    @Test
    public void eLearningListsModulesAndOpensVideoOrChildModules() {
        db.execSQL("INSERT INTO xdMobileELearningMaster (ModuleID, ModuleName, ModuleNameA, MediaURL,"
                + " ParentModuleID, SequenceNumber)"
                + " VALUES (1, 'Selling', 'S', NULL, 0, 2),"
                + " (2, 'Intro', 'I', 'https://media.invalid/intro.mp4', NULL, 1), (3, 'Closing', 'C', '', 1, 1)");
        ELearningActivity top = Robolectric.buildActivity(ELearningActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(2, top.recyclerView.getAdapter().getItemCount());
        assertEquals("Intro", name(top, 0));
        assertEquals("Selling", name(top, 1));
        top.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent video = Shadows.shadowOf(top).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://media.invalid/intro.mp4", video.getStringExtra("INTENT_FILE_PATH"));
        top.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent module = Shadows.shadowOf(top).getNextStartedActivity();
        assertEquals(1, module.getIntExtra("ModuleID", 0));

        ELearningActivity child = Robolectric.buildActivity(ELearningActivity.class, module).setup().get();
        assertFalse(child.isFinishing());
        assertEquals(1, child.recyclerView.getAdapter().getItemCount());
        assertEquals("Closing", name(child, 0));
    }

    private static String name(ELearningActivity activity, int position) {
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 480, 800);
        return ((ELearningAdapter.ELearningViewHolder) activity.recyclerView
                .findViewHolderForAdapterPosition(position)).nameText.getText().toString();
    }
}
