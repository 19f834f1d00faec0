/*
 * Shows the photo of the asset being captured and lets the user retake it. The file is found by
 * the same name AddAssetActivity builds, from the route key, visit key, customer id and
 * AddAssetActivity.assetCounter, so both screens read and write one file. The button checks camera
 * permission, may ask to confirm replacing the picture, and starts a capture with request 100.
 * When that returns OK, the image is reloaded. Going back ends with RESULT_OK and the file name
 * under "strImg", which AddAssetActivity reads for its request 10.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.RouteSettings;

import java.io.File;

import app.ui.listeners.AssetPhotoDialogListener;
import app.ui.listeners.NoopDialogClickListener;

import app.promotion.RouteRepository;

public class AddAssetPhoto extends BaseNavigationActivity {
    /**
     * Compared with AppConfig.cameraMode, where 0 selects the system camera app.
     */
    public static final int DEFAULT_MODE = 0;

    public ImageView photoView;

    /**
     * imageDir, imageDirPath and imageFileName are set by capturePhoto and getAssetImageFile.
     * imageFileName stays empty until a capture starts here, and onBackPressed returns it as it
     * is.
     */
    public File imageDir;
    public String imageDirPath = "";
    public String imageFileName = "";

    @Override
    public final int getContentLayoutId() {
        return R.layout.customer_profile_photo;
    }

    /*********************************************************************************
     * DESC		 : onCreate
     * IN PARAMS : savedInstanceState
     * OUT PARAMS: None
     *********************************************************************************/
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "AddAssetPhoto", Log.VERBOSE, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.TitleText_Add_Asset_Photo), 0, 18);
            photoView = (ImageView) findViewById(R.id.custImgProfilePhoto);

            final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.custProfileImgFabBtn);
            String strPackageName = AppConstants.value;
            // getExternalFilesDir can return null. The exception on the next line then skips the
            // rest of onCreate, including the button listener, and is only logged.
            File imageDir = getExternalFilesDir("/ASSET Images/");

            String strImagePath = String.valueOf(new File(imageDir.getPath(),
                    "Asset_" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + AddAssetActivity.assetCounter + ".jpg"));
            // Memory and disk caching are switched off because a retake writes to the same file
            // name, and a cached copy would still show the old picture.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
            options.placeholder(R.drawable.category_default);
            options.skipMemoryCache(true);
            options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            (strImagePath.isEmpty() || !URLUtil.isValidUrl(strImagePath) ? com.bumptech.glide.Glide.with(this)
                    .load(Uri.fromFile(new File(strImagePath))).apply(options) : com.bumptech.glide.Glide.with(this)
                    .load(strImagePath).apply(options)).into(photoView);

            fab.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public final void handleClick(View sender) {
                    try {
                        final String permissions[] = {Manifest.permission.CAMERA};
                        // Capture goes on only when the helper reports CAMERA as granted.
                        // Otherwise this click does nothing more.
                        final boolean permissionGranted = CommonUtils.arePermissionsGranted(AddAssetPhoto.this, permissions, 1);

                        if (permissionGranted) {
                            final int mode = RouteSettings.photoCaptureMode;

                            // For any mode other than 2, the user must confirm that the current
                            // picture will be replaced, and AssetPhotoDialogListener receives the
                            // OK click. Mode 2 captures straight away.
                            if (mode != 2) {
                                new AlertDialog.Builder(AddAssetPhoto.this).setMessage(getString(R.string.Msg_CurentPictureReplaced))
                                        .setPositiveButton(getString(R.string.Msg_Ok),
                                                new AssetPhotoDialogListener(AddAssetPhoto.this))
                                        .setNegativeButton(getString(R.string.LblText_cancel),
                                                new NoopDialogClickListener()).show();
                            } else {
                                capturePhoto();
                            }
                        }
                    } catch (Exception exp) {
                        AppLogger.logException("startPhotoCapture", exp,
                                AddAssetPhoto.this.getClass().getSimpleName(), true);
                    }

                }

            });
        } catch (Exception exp) {
            AppLogger.logException("onCreate", exp, getClass().getSimpleName(), true);
        }
    }

    public final void capturePhoto() {
        try {
            AppLogger.trace("captureImage", getClass().getSimpleName(), Log.VERBOSE, "TRACE", false);

            Intent sourceIntent = null;

            // Same split as AddAssetActivity.launchCamera, but no path is stored on
            // AddAssetActivity. The name reaches it only through onBackPressed.
            if (AppConfig.cameraMode == DEFAULT_MODE) {

                imageDirPath = String.valueOf(getExternalFilesDir("/ASSET Images/"));
                imageDir = new File(imageDirPath);
                if (!imageDir.exists()) {
                    imageDir.mkdir();
                }

                imageFileName = "Asset_" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + AddAssetActivity.assetCounter + ".jpg";

                sourceIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File imageToSave = new File(imageDir.getPath(), imageFileName);
                Uri fileProviderUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", imageToSave);
                sourceIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProviderUri);
                sourceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                sourceIntent = new Intent(this, CameraXActivity.class);
                // getAssetImageFile returns null when it fails. getPath then throws, and the catch
                // below logs it.
                File imageToSave = getAssetImageFile();
                sourceIntent.putExtra("imageFilePath", imageToSave.getPath());
            }
            startActivityForResult(sourceIntent, 100);

        } catch (Exception ex) {
            AppLogger.logException("captureImage ", ex, getClass().getSimpleName(), true);
        }
    }

    /*********************************************************************************
     * DESC		 : To get the asset image file path
     * IN PARAMS : None
     * OUT PARAMS: None
     *********************************************************************************/
    public final File getAssetImageFile() {
        File imageFile = null;

        try {

            // The directory and file name are kept in fields as well, and imageFileName is what
            // onBackPressed later returns.
            imageDirPath = String.valueOf(getExternalFilesDir("/ASSET Images/"));
            imageDir = new File(imageDirPath);
            if (!imageDir.exists()) {
                imageDir.mkdir();
            }

            imageFileName = "Asset_" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + AddAssetActivity.assetCounter + ".jpg";
            imageFile = new File(imageDir.getPath(), imageFileName);
        } catch (Exception exp) {
            AppLogger.logException("setDirectory", exp, "CustomerServiceRequest", true);
        }

        return imageFile;
    }

    /*********************************************************************************
     * DESC		 : Populates the asset image to ImageView
     * IN PARAMS : None
     * OUT PARAMS: None
     *********************************************************************************/
    public final void loadAssetImage() {
        try {

            String strPackageName = AppConstants.value;
            File imgDir = getExternalFilesDir("/ASSET Images/");

            if (!imgDir.exists()) {
                imgDir.mkdirs();
            }

            File imageFile = new File(imgDir.getPath(),
                    "Asset_" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + AddAssetActivity.assetCounter + ".jpg");
            // The image is loaded only when the file exists, so the view keeps its current content
            // otherwise.
            if (imageFile.exists()) {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
                options.placeholder(R.drawable.category_default);
                options.skipMemoryCache(true);
                options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                com.bumptech.glide.Glide.with(this).load(Uri.fromFile(imageFile)).apply(options)
                        .into(photoView);
            }
        } catch (Exception exp) {
            AppLogger.logException("setAssetImage", exp, getClass().getSimpleName(), true);
        }
    }

    /*********************************************************************************
     * DESC		 : Reloads the asset image after a photo was captured
     * IN PARAMS : int requestCode, int resultCode, Intent intent
     * OUT PARAMS: None
     *********************************************************************************/
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled capture or any other request leaves the shown image as it is.
        if (requestCode == 100
                && resultCode == RESULT_OK) {
            try {
                loadAssetImage();
            } catch (Exception exp) {
                try {
                    AppLogger.logException("onActivityResult", exp,
                            getClass().getSimpleName(), true);

                } catch (Exception ex) {
                    AppLogger.logException("onActivityResult", ex,
                            getClass().getSimpleName(), true);
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        try {
            // The name is put on the intent that started this screen, so the result also carries
            // that intent's other extras. RESULT_OK is sent even when no photo was taken, and the
            // name is then empty.
            getIntent().putExtra("strImg", imageFileName);
            setResult(RESULT_OK, getIntent());
            finish();
        } catch (Exception exp) {
            AppLogger.logException("onBackPressed", exp, getClass()
                    .getSimpleName(), true);
        }
    }

}
