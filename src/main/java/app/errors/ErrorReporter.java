/*
 * Funnels caught exceptions into AppLogger.logException: every public entry point hands its
 * arguments to report, which works out a tag name from the source and passes the method name,
 * exception and writeToFile flag through unchanged. The class holds no state and cannot be
 * instantiated.
 */
package app.errors;

import app.logging.AppLogger;

/**
 * Reports an exception caught in a method of some object (an activity, a repository, a context):
 * the object's class names the log tag, and the report goes to AppLogger.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Object source, String method, Throwable ex, boolean writeToFile) {
        AppLogger.logException(method, ex, sourceName(source), writeToFile);
    }

    /**
     * This and the five methods after it only forward to report, so all behave identically and any
     * change to report changes every one of them.
     */
    public static void reportError(Object source, String method, Throwable ex, boolean writeToFile) {
        report(source, method, ex, writeToFile);
    }

    public static void reportErrorDetailed(Object source, String method, Throwable ex, boolean writeToFile) {
        report(source, method, ex, writeToFile);
    }

    public static void reportException(Object source, String method, Throwable ex, boolean writeToFile) {
        report(source, method, ex, writeToFile);
    }

    public static void reportWithContext(Object source, String method, Throwable ex, boolean writeToFile) {
        report(source, method, ex, writeToFile);
    }

    public static void handleException(Object source, String method, Throwable ex, boolean writeToFile) {
        report(source, method, ex, writeToFile);
    }

    public static void logError(Object source, String method, Throwable ex, boolean writeToFile) {
        report(source, method, ex, writeToFile);
    }

    /**
     * Null falls back to AppLogger.TAG, and a Class object gives its own simple name, so Foo.class
     * yields Foo rather than Class.
     */
    private static String sourceName(Object source) {
        if (source == null) {
            return AppLogger.TAG;
        }
        if (source instanceof Class) {
            return ((Class<?>) source).getSimpleName();
        }
        return source.getClass().getSimpleName();
    }
}
