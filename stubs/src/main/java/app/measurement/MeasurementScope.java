package app.measurement;

import android.content.Context;

import app.util.AppConstants;
import cache.ImageCache;

/*
 * Stand-in for a part of the Google measurement service (play-services-measurement, which no
 * served jar has) that the shrinker merged into the app under this name; only what the app calls. What a part of the service can reach: the app's context, its timer, its clock, its logger and
 * its settings.
 */
public interface MeasurementScope {
    Context getAppContext();

    MeasurementTimer getTimer();

    ImageCache getImageCache();

    MeasurementLogger getScheduler();

    AppConstants getSettings();
}
