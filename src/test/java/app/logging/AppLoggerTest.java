/*
 * Tests file logging and the day-range check of AppLogger under Robolectric. Each logging test
 * first installs an AppLogger.Host through appFolder, so the logger writes wherever that host
 * says. The @After step clears the static host again so that no test inherits another's folder.
 * The first test checks that only exceptions flagged true reach the day's file under Logs. The
 * second checks that an empty folder path yields no file and no failure. The third checks that
 * isInRange compares whole days, not times.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void forgetHost() {
        // The host is a static field shared by every test in the run, so leaving it set would let
        // a later test log into this test's deleted temporary folder.
        AppLogger.host = null;
    }

    /**
     * The anonymous host returns the given path and a null database, so these tests exercise only
     * the file output.
     */
    private void appFolder(final String path) {
        AppLogger.host = new AppLogger.Host() {
            @Override
            public String appFolder() {
                return path;
            }

            @Override
            public SQLiteDatabase database() {
                return null;
            }
        };
    }

    /**
     * The log upload zips the files of APPFOLDER/Logs named XnappLogs: an exception logged for
     * the file lands in the day's file there, one logged without the flag does not.
     */
    @Test
    public void exceptionsFlaggedForTheFileReachTheUploadedLogFolder() throws Exception {
        // TemporaryFolder deletes this root after each test, so every run starts with no Logs
        // folder.
        String app = folder.getRoot().getAbsolutePath();
        appFolder(app);

        // The last argument is the flag: true here, so this entry must appear in the file, while
        // the next call passes false and must not.
        AppLogger.logException("saveOrder", new IllegalStateException("no visit"), "OrderHomeActivity", true);
        AppLogger.logException("getAddress", new IllegalStateException("geocoder down"), "MapsActivity", false);

        File logFile = AppLogger.getLogFile();
        assertNotNull(logFile);
        // The file must sit directly in APPFOLDER/Logs, the folder the upload zips, not in the app
        // folder itself.
        assertEquals(new File(app, "Logs"), logFile.getParentFile());
        assertTrue(logFile.getName().startsWith("XnappLogs_"));
        String text = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("OrderHomeActivity: saveOrder: java.lang.IllegalStateException: no visit"));
        assertFalse(text.contains("geocoder down"));
    }

    /** Before the app's folder is known (no login yet) logging writes no file and does not fail. */
    @Test
    public void noFileIsWrittenBeforeTheAppFolderIsKnown() {
        // The empty path stands for a folder that is not yet known.
        appFolder("");

        AppLogger.logException("onCreate", new RuntimeException("early"), "MainActivity", true);
        AppLogger.info("started", "MainActivity");

        assertNull(AppLogger.getLogFile());
    }

    /** The calendar offers only the days between its first and last selectable date, whatever the hour. */
    @Test
    public void aDayIsSelectableOnlyWithinTheCalendarsRange() {
        w5.a_2 range = new w5.a_2(RuntimeEnvironment.getApplication());
        // The minimum falls late on its day (18:30) and the maximum early on its day (06:30), so
        // the checks below only pass if whole days are compared: 07:30 on day 10 and 23:30 on day
        // 20 both count as inside.
        range.minimumDate = day(2026, Calendar.MARCH, 10, 18);
        range.maximumDate = day(2026, Calendar.MARCH, 20, 6);

        assertTrue(AppLogger.isInRange(day(2026, Calendar.MARCH, 10, 7), range));
        assertTrue(AppLogger.isInRange(day(2026, Calendar.MARCH, 20, 23), range));
        assertFalse(AppLogger.isInRange(day(2026, Calendar.MARCH, 9, 23), range));
        assertFalse(AppLogger.isInRange(day(2026, Calendar.MARCH, 21, 0), range));

        // With no maximum the range has no upper end, so any later day is accepted.
        range.maximumDate = null;
        assertTrue(AppLogger.isInRange(day(2027, Calendar.JANUARY, 1, 12), range));
    }

    /**
     * clear() zeroes every field, seconds and milliseconds included, so two calls with equal
     * arguments give equal instants; the minute is always 30.
     */
    private static Calendar day(int year, int month, int date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, date, hour, 30);
        return calendar;
    }
}
