package app.logging;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Every message goes to android.util.Log under the caller's tag. Exceptions and
 * messages flagged for the file are also appended to the day's log file,
 * APPFOLDER/Logs/XnappLogs_yyyyMMdd.txt, the folder that LogUploader zips and uploads. The app's
 * state (SyncState) tells the log its folder and database; no file is written while the folder
 * is not yet known.
 */
public final class AppLogger {

    public static final String TAG = "XnappSales";

    /** What the log needs to know of the app: its folder ("" until known) and its open database. */
    public interface Host {
        String appFolder();

        android.database.sqlite.SQLiteDatabase database();
    }

    /** Set by the app's state when it is created. */
    public static volatile Host host;

    private static final Object FILE_LOCK = new Object();

    private AppLogger() {
    }

    /** Logs an exception from method of class tag; with writeToFile it goes to the log file too. */
    public static void logException(String method, Throwable ex, String tag, boolean writeToFile) {
        String text = method + ": " + (ex == null ? "" : ex.toString());
        Log.e(tagOf(tag), text, ex);
        if (writeToFile) {
            writeFile("ERROR", tag, text + "\n" + stackTrace(ex));
        }
    }

    public static void logException(String method, Throwable ex, String tag) {
        logException(method, ex, tag, true);
    }

    public static void error(String method, Throwable ex, String tag, boolean writeToFile) {
        logException(method, ex, tag, writeToFile);
    }

    public static void logError(String method, Throwable ex, String tag) {
        logException(method, ex, tag, true);
    }

    public static void logError(String method, Throwable ex, String tag, boolean writeToFile) {
        logException(method, ex, tag, writeToFile);
    }

    /**
     * Logs message at priority (android.util.Log.VERBOSE ... ASSERT; lower values count as
     * VERBOSE) under category ("TRACE", "NAV", ...); with writeToFile it goes to the log file too.
     */
    public static void trace(String message, String tag, int priority, String category, boolean writeToFile) {
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, priority)), tagOf(tag), category + ": " + message);
        if (writeToFile) {
            writeFile(category, tag, message);
        }
    }

    public static void trace(String message, String tag, String category) {
        trace(message, tag, Log.VERBOSE, category, false);
    }

    public static void log(String message, String tag, int priority, String category, boolean writeToFile) {
        trace(message, tag, priority, category, writeToFile);
    }

    public static void logEvent(String message, String tag, int priority, String category, boolean writeToFile) {
        trace(message, tag, priority, category, writeToFile);
    }

    public static void logWithLevel(String message, String tag, int priority, String category, boolean writeToFile) {
        trace(message, tag, priority, category, writeToFile);
    }

    public static void log(String message, String tag, String category) {
        trace(message, tag, Log.VERBOSE, category, false);
    }

    public static void logTrace(String message, String tag, String category) {
        trace(message, tag, Log.VERBOSE, category, false);
    }

    public static void logMessage(String message, String tag, String category) {
        trace(message, tag, Log.VERBOSE, category, false);
    }

    /** Information worth keeping: logged and appended to the log file. */
    public static void info(String message, String tag) {
        Log.i(tagOf(tag), String.valueOf(message));
        writeFile("INFO", tag, message);
    }

    public static void info(String message) {
        info(message, TAG);
    }

    public static void logInfo(String message, String tag) {
        info(message, tag);
    }

    public static void logInfo(String message) {
        info(message, TAG);
    }

    public static void logMessage(String message, String tag) {
        info(message, tag);
    }

    public static void logMessage(String message) {
        info(message, TAG);
    }

    public static void log(String message) {
        info(message, TAG);
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
        writeFile("WARN", TAG, message);
    }

    /** Debug output goes to android.util.Log only. */
    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logDebug(String message) {
        debug(message);
    }

    /**
     * Adds to the visit log table (RtCstOpControl_Log, filled while AppConfig.visitLogEnabled)
     * the compliance columns the visit screens write, where the download lacks them. SQLite
     * refuses a column that exists; that failure is expected and ignored.
     */
    public static void alterLogTables() {
        Host current = host;
        android.database.sqlite.SQLiteDatabase db = current == null ? null : current.database();
        if (db == null) {
            return;
        }
        String[] columns = {"GeoCodeCompliance INTEGER NULL DEFAULT 0", "GPSDistance REAL NULL DEFAULT 0",
                "VisitCompliance INTEGER NULL DEFAULT 0", "TotalVisitTimeInSec INTEGER NULL DEFAULT 0"};
        for (String column : columns) {
            try {
                db.execSQL("ALTER TABLE RtCstOpControl_Log ADD COLUMN " + column);
            } catch (Exception ignored) {
                // the column exists already
            }
        }
    }

    /** Sets the day's time to midnight (hour, minute, second and millisecond 0). */
    public static void resetTime(java.util.Calendar day) {
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
    }

    /**
     * True when day lies within the calendar's selectable range (props.minimumDate to
     * props.maximumDate, a missing bound being open), compared by date.
     */
    public static boolean isInRange(java.util.Calendar day, w5.a_2 props) {
        java.util.Calendar date = (java.util.Calendar) day.clone();
        resetTime(date);
        if (props.minimumDate != null) {
            java.util.Calendar min = (java.util.Calendar) props.minimumDate.clone();
            resetTime(min);
            if (date.before(min)) {
                return false;
            }
        }
        if (props.maximumDate != null) {
            java.util.Calendar max = (java.util.Calendar) props.maximumDate.clone();
            resetTime(max);
            return !date.after(max);
        }
        return true;
    }

    private static String tagOf(String tag) {
        return tag == null || tag.isEmpty() ? TAG : tag;
    }

    private static String stackTrace(Throwable ex) {
        if (ex == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** The day's log file, or null while the app's folder is not known. */
    public static File getLogFile() {
        Host current = host;
        String folder = current == null ? null : current.appFolder();
        if (folder == null || folder.isEmpty()) {
            return null;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return new File(folder + "/Logs/XnappLogs_" + day + ".txt");
    }

    private static void writeFile(String level, String tag, String message) {
        File file = getLogFile();
        if (file == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (FILE_LOCK) {
            try {
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write(time + " " + level + " " + tagOf(tag) + ": " + message + "\n");
                }
            } catch (Exception e) {
                Log.e(TAG, "log file " + file, e);
            }
        }
    }
}
