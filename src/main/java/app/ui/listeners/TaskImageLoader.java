/*
 * Shows the image of a task in a popup. run only posts a block to the popup's handler, so the
 * loading dialog and image view are changed on that handler's thread. The block closes the loading
 * dialog and builds Glide options with a placeholder and a time-based signature. It then loads
 * imagePath either as a URL or as a local file into taskImageView.
 */
package app.ui.listeners;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.evdenor.xnappsalesng.activities.TaskImagePopUp;
import com.evdenor.xnappsalesng.khz.R;

import java.io.File;

import imagekeys.TimestampSignature;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import app.imaging.ImageOptions;
import app.logging.AppLogger;

public final class TaskImageLoader implements Runnable {

    public final TaskImagePopUp popup;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public TaskImageLoader(TaskImagePopUp popup) {
        this.popup = popup;
    }

    public final void run() {

        try {

            // The outer try only covers the posting itself. Errors in the posted block are caught
            // inside it, because it runs later.
            popup.handler.post(new Runnable() {
                public final void run() {
                    try {
                        TaskImagePopUp activity = popup;

                            // The loading dialog is dismissed before the image request, so the
                            // placeholder shows while Glide loads.
                            activity.loadingDialog.dismiss();

                            BaseRequestOptions<?> options = new ImageOptions();
                            options.placeholder(R.drawable.category_default);
                            // The signature comes from the current time, so each call gives the
                            // request a different signature.
                            options.signature(new TimestampSignature(System.currentTimeMillis()));

                            //load from the url if it is valid, else from the local file
                            String imagePath = activity.imagePath;
                            // A string that isn't a valid URL is treated as a file path. A null
                            // path also falls to the else branch, where new File throws and the
                            // exception is logged.
                            if (imagePath != null && !TextUtils.isEmpty(imagePath) && URLUtil.isValidUrl(activity.imagePath)) {
                                Glide.with(activity)
                                        .load(activity.imagePath).apply(options).into(activity.taskImageView);
                            } else {
                                Glide.with(activity)
                                        .load(Uri.fromFile(new File(activity.imagePath))).apply(options).into(activity.taskImageView);
                            }

                    } catch (Exception ex) {
                        AppLogger.logException("loadViewInThread", ex, "TaskImagePopup", true);
                    }
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("loadViewInThread Exception in SelectOutlet loadViewInThread Runnable method. ", ex, this.getClass().getSimpleName(), true);
        }
    }
}
