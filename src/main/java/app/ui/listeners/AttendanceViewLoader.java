/*
 * Decodes the image at activity.imagePath into activity.bitmap, sampled to the default display's
 * width and height. It then posts a task to profileImageView that dismisses the progress dialog
 * and has Glide show the bitmap circle-cropped, with disk caching turned off.
 */
package app.ui.listeners;

import android.view.Display;

import app.logging.AppLogger;
import app.util.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evdenor.xnappsalesng.activities.AttendanceEntryActivity;

public final class AttendanceViewLoader implements Runnable {
    private final AttendanceEntryActivity activity;
    public AttendanceViewLoader(AttendanceEntryActivity activity){
        this.activity=activity;
    }

    @Override
    public void run() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The display size is the target for sampling, so the bitmap kept in memory is no larger
        // than needed for the screen.
        int width = display.getWidth();
        int height = display.getHeight();
        activity.bitmap = CommonUtils.decodeSampledBitmap(activity.imagePath,width, height);
        try {
            // the image is shown on the UI thread once it has been decoded
            activity.profileImageView.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The dialog is dismissed before Glide is called, so it closes even if
                        // loading the image throws.
                        activity.progressDialog.dismiss();
                        Glide.with(activity)
                                .load(activity.bitmap)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.circleCropTransform())
                                .into(activity.profileImageView);

                    } catch (Exception e) {
                        // Here getClass() names the anonymous Runnable, not AttendanceViewLoader.
                        AppLogger.logException("loadViewInThread", e, getClass().getSimpleName(), true);
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers only posting the task; the decode step above lies outside the try.
            AppLogger.logException("loadViewInThread Runnable method. ",e,AttendanceViewLoader.class.getSimpleName(),true);
        }
    }
}
