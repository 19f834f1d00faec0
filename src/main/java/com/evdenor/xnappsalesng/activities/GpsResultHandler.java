package com.evdenor.xnappsalesng.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;

/**
 * Receives the GPS results of the captures BaseNavigationActivity starts (GpsCapture's messages):
 * 0 a fix was taken, 2 the capture ended, anything else the time ran out. A fix completes a
 * missing customer geocode and lets a visit that waited for it start; no fix counts as one more
 * failed attempt and says so.
 */
public final class GpsResultHandler extends Handler {

    public final BaseNavigationActivity activity;

    public GpsResultHandler(BaseNavigationActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            boolean hasFix = (message.what == 0 || message.what == 2)
                    && (activity.sessionState.latitude != 0.0 || activity.sessionState.longitude != 0.0);
            activity.isAcquiringGps = false;
            activity.busy = false;
            if (hasFix) {
                activity.autoGeoCodeFailed = false;
                BaseNavigationActivity.gpsAttemptCount = 0;
                if (activity.geoCodeMissing) {
                    activity.updateCustomerGeoCode(activity);
                }
                if (activity.startVisitOnGps) {
                    activity.startVisitOnGps = false;
                    activity.startVisit();
                }
            } else {
                BaseNavigationActivity.gpsAttemptCount++;
                activity.autoGeoCodeFailed = true;
                activity.showGpsFailedDialog(activity.getString(R.string.LblText_GpsTimeOut));
            }
        } catch (Exception e) {
            AppLogger.logException("handleGpsResult", e, "BaseNavigation", true);
            activity.showGpsFailedDialog(activity.getString(R.string.LblText_GpsExceptionOccured));
        }
    }
}
