/*
 * Handles a button press in an asset dialog shown by the asset tracking screen, picking the action
 * from the code given at construction. Code 1 checks the camera permission and launches either the
 * system camera or the in-app CameraX screen, with request code 100. Code 3 opens a new service
 * request for the selected asset. Every path dismisses the dialog first, and any other code does
 * nothing more.
 */
package app.ui.listeners;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.evdenor.xnappsalesng.activities.AddCustomerServiceReqListActivity;
import com.evdenor.xnappsalesng.activities.AssetTrackingActivity;
import com.evdenor.xnappsalesng.activities.CameraXActivity;

import java.io.File;

import app.sales.AppConfig;
import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;
import app.logging.AppLogger;

public final class AssetCaptureDialogListener extends DebouncedDialogClickListener {

    public final AssetTrackingActivity assetActivity;
    /**
     * 1 starts a photo capture and 3 starts a service request. Any other value only dismisses the
     * dialog.
     */
    public final int action;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public AssetCaptureDialogListener(AssetTrackingActivity activity, int action) {
        this.assetActivity = activity;
        this.action = action;
    }

    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        final AssetTrackingActivity activity = this.assetActivity;
        final int action = this.action;
        if (action == 1) {
            //capture image
            dialog.dismiss();
            // If the permission check fails, nothing further happens in this listener.
            if (CommonUtils.arePermissionsGranted(activity, new String[]{Manifest.permission.CAMERA}, 2)) {
                try {
                    AppLogger.trace("captureImage", activity.getClass().getSimpleName(), 2, "TRACE", false);
                    File pictureFileDir = activity.getExternalFilesDir("/ASSET/");
                    if (!pictureFileDir.exists()) {
                        // mkdir creates only the last path level, so this relies on the parent app
                        // files directory already existing.
                        pictureFileDir.mkdir();
                    }

                    String imageName;
                    // Each part comes from the activity's current state. For example, routeCode
                    // R1, salesmanId 7 and assetCode A9 give Asset_R1_7_A9.jpg, so a repeat
                    // capture for the same asset reuses the same name.
                    imageName = "Asset_" + activity.routeCode + "_" + activity.salesmanId + "_" + activity.selectedAsset.assetCode + ".jpg";

                    File imageFile = null;

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    imageFile = new File(pictureFileDir.getPath(), imageName);

                    if (AppConfig.cameraMode == 0) {
                        // The system camera writes straight to imageFile through a content URI
                        // built for this app's ".provider" authority. The read-grant flag lets the
                        // camera app use that URI.
                        Uri imageFileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        // This replaces the camera intent entirely. The CameraX screen gets the
                        // activity's own output file path instead of imageFile.
                        intent = new Intent(activity, CameraXActivity.class);
                        intent.putExtra("imageFilePath", activity.getOutputFile().getPath());
                    }

                    // The result comes back to the activity's onActivityResult under request code
                    // 100, so its handler must check for that value.
                    activity.startActivityForResult(intent, 100);
                } catch (Exception ex) {
                    AppLogger.logException("captureImage", ex, activity.getClass().getName(), true);
                }
            }
        }
        //open a service request for the selected asset
        else {
            dialog.dismiss();
            if (action == 3) {
                Intent intent = new Intent(activity, AddCustomerServiceReqListActivity.class);
                // -2 is passed unchanged as the request id, together with the selected asset and
                // the full label list.
                intent.putExtra("RequestId", -2);
                intent.putExtra("AssetId", activity.selectedAssetId);
                intent.putExtra("AssetList", activity.assetLabels);
                activity.startActivity(intent);
            }
        }
    }
}
