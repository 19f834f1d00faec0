/*
 * Starts photo capture on the host AddAssetPhoto screen when a dialog button is tapped, running
 * through the handleClick hook of DebouncedDialogClickListener.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;
import com.evdenor.xnappsalesng.activities.AddAssetPhoto;
import app.logging.AppLogger;

/**
 * Starts the asset photo capture when the dialog button is clicked.
 */
public final class AssetPhotoDialogListener extends DebouncedDialogClickListener {
    public final AddAssetPhoto photo;

    public AssetPhotoDialogListener(AddAssetPhoto photo) {
        this.photo = photo;
    }

    @Override
    public void handleClick(DialogInterface dialog, int which) {
        // Any exception from capture is logged under startPhotoCapture and is not rethrown to the
        // dialog.
        try {
            int defaultMode = AddAssetPhoto.DEFAULT_MODE;
            photo.capturePhoto();
        } catch (Exception e) {
            AppLogger.logException("startPhotoCapture", e, AssetPhotoDialogListener.class.getSimpleName(), true);
        }
    }
}
