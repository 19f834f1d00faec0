/*
 * Loads the asset image of AssetDetailsDescriptionActivity in two steps: run decodes the file at
 * the display size and dismisses the loading dialog, then a second runnable posted to the
 * activity's handler sets the bitmap on the image view. The decoded bitmap passes between the two
 * steps through the activity's assetBitmap field.
 */
package app.ui.listeners;

import android.view.Display;
import android.widget.ImageView;

import app.logging.AppLogger;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.activities.AssetDetailsDescriptionActivity;
import com.evdenor.xnappsalesng.khz.R;

/**
 * Decodes the asset bitmap at screen size, dismisses the loading dialog and
 * posts the image update to the activity's handler.
 */
public final class ViewLoadRunnable implements Runnable {

    public final AssetDetailsDescriptionActivity activity;

    public ViewLoadRunnable(AssetDetailsDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The display's width and height in pixels are passed as the target size to
        // decodeSampledBitmap.
        int targetWidth = display.getWidth();
        int targetHeight = display.getHeight();
        activity.assetBitmap = CommonUtils.decodeSampledBitmap(activity.imagePath, targetWidth, targetHeight);
        try {
            activity.loadingDialog.dismiss();
            // The view update goes through the handler, so it runs on the handler's thread rather
            // than on the thread that ran the decode.
            activity.handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        ImageView assetImage = activity.findViewById(R.id.ivAssetImage);
                        assetImage.setImageBitmap(activity.assetBitmap);
                    } catch (Exception e) {
                        AppLogger.logException("loadViewInThread", e, this.getClass().getSimpleName(), true);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException("loadViewInThread Exception in SelectOutlet loadViewInThread Runnable method. " , e, ViewLoadRunnable.class.getSimpleName(), true);
        }
    }
}
