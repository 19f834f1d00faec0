/*
 * Loads the photo at activity.imagePath as a bitmap sized with the default display's width and
 * height, then posts a step to the activity's handler that dismisses the progress dialog and shows
 * the bitmap. The two steps share the result only through activity.previewBitmap, so the posted
 * step shows whatever that field holds when it runs. Failures in either step are logged, not
 * thrown.
 */
package app.ui.listeners;

import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import app.logging.AppLogger;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.activities.AssetTrackingActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class AssetImageLoader implements Runnable {
    public final AssetTrackingActivity activity;

    public AssetImageLoader(AssetTrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        //preview the image after bitmapping with the device screen dimensions
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Width and height are the display's size in pixels and are passed to decodeSampledBitmap
        // as the target size.
        int width = display.getWidth();
        int height = display.getHeight();
        activity.previewBitmap = CommonUtils.decodeSampledBitmap(activity.imagePath, width, height);

        try {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.progressDialog.dismiss();
                        // The bitmap is set only while the capture-photo layout is visible. If the
                        // layout was hidden first, the decoded bitmap stays in previewBitmap and
                        // is not shown.
                        if (activity.capturePhotoLayout.getVisibility() == View.VISIBLE) {
                            ((ImageView) activity.findViewById(R.id.ivAssetImage)).setImageBitmap(activity.previewBitmap);
                        }
                    } catch (Exception e) {
                        AppLogger.logException("loadViewInThread",
                                e, getClass().getSimpleName(), true);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException("loadViewInThread Runnable method. ", e,
                    AssetImageLoader.class.getSimpleName(), true);
        }
    }
}
