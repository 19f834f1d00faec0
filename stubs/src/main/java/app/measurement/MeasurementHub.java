package app.measurement;

import android.content.Context;

import app.util.AppConstants;
import cache.ImageCache;

/*
 * Stand-in for a part of the Google measurement service (play-services-measurement, which no
 * served jar has) that the shrinker merged into the app under this name; only what the app calls. The service's parts, each made once; ensureInitialized/ensureActive refuse a part that was
 * not made.
 */
public class MeasurementHub {
    public Context context;
    public WorkInfoSource workInfoSource;
    public SessionSource sessionSource;
    public MeasurementTimer timer;
    public MeasurementRepository repository;
    public MeasurementConfig config;
    public ImageCache imageCache;
    public MeasurementLogger logger;
    public AppConstants constants;

    public static void ensureInitialized(Object part) {
        if (part == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void ensureActive(Object part) {
        ensureInitialized(part);
    }
}
