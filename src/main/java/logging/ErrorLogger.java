package logging;

import app.logging.AppLogger;

/** The log calls of the asset and upload screens: they go to AppLogger. */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void logException(String method, Throwable ex, String tag, boolean writeToFile) {
        AppLogger.logException(method, ex, tag, writeToFile);
    }

    public static void trace(String message, String tag, int priority, String category, boolean writeToFile) {
        AppLogger.trace(message, tag, priority, category, writeToFile);
    }
}
