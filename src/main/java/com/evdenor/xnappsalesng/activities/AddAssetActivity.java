/*
 * Captures a new asset for the current route, visit and customer. The user enters an EAN, by
 * typing or by scanning, plus a serial number, remarks and model, picks an asset type, and may
 * take a photo. Saving first checks the EAN locally, then posts it to the server's validate_asset
 * call. AssetValidationReceiver handles the reply on the action named in that request, and either
 * inserts a row into RtAssetCapture and closes the screen or shows an already-available prompt.
 * Photo files are named from the route key, visit key, customer id and the static assetCounter,
 * the same scheme AddAssetPhoto uses, so both screens address one file.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.util.AppConstants;
import app.util.BarcodeNavigator;
import app.util.CommonUtils;
import app.util.SyncState;

import app.sync.RestCallTask;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;

import app.db2.DbCommon;

import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import app.model2.AssetItem;

import org.json.JSONObject;

import app.promotion.RouteRepository;

public class AddAssetActivity extends BaseNavigationActivity {
    /**
     * serialNo, eanNo, remarks and model are filled from the inputs in onSaveClicked and read by
     * saveAssetRecord. assetPhotoPath is set when a capture starts here or when AddAssetPhoto
     * returns.
     */
    public String imageDirPath = "", assetPhotoPath = "", serialNo, eanNo, remarks, model;
    /**
     * Static, so it outlives each instance of this screen and is read by AddAssetPhoto. It is the
     * last part of the photo file name and goes up only after a successful insert: the first saved
     * asset uses "_0.jpg", the next "_1.jpg".
     */
    public static int assetCounter = 0;
    public File assetImageDir;
    public String imageFileName = null;

    public Spinner assetTypeSpinner;
    public EditText eanInput, serialInput, remarksInput, coolerModelInput;

    /**
     * Registered in initViews for the validation action and unregistered in onDestroy.
     */
    public final AssetValidationReceiver validationReceiver = new AssetValidationReceiver();

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_add_asset;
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
            AppLogger.trace("onCreate ", "AddAsset", Log.VERBOSE, "TRACE", false);
            // The numbers 18 and 27 passed here match the item ids dispatched in
            // onToolbarMenuItemSelected.
            setActionBar(Arrays.asList(18), getResources().getString(R.string.TitleText_Add_Asset), 0, 27);
            initViews();
        } catch (Exception exp) {
            AppLogger.logException("onCreate", exp, "AddAsset", true);
        }

        // Called outside the try, so it still runs when the view setup above failed.
        registerInstanceReceiver("AddAsset");
    }

    @Override
    public final void onToolbarMenuItemSelected(int itemId) {
        try {
            switch (itemId) {
                case 18:
                    // With a photo already on disk for the current counter, item 18 opens
                    // AddAssetPhoto with request 10 to show or retake it. Without one, it goes
                    // straight to the camera.
                    if (isAssetImageExists()) {
                        startActivityForResult(new Intent(this,
                                AddAssetPhoto.class), 10);
                    } else {
                        launchCamera();
                    }
                    break;
                case 27:
                    onSaveClicked();
                    break;
                default:
                    super.onToolbarMenuItemSelected(itemId);
            }
        } catch (Exception ex) {
            AppLogger.logException("onToolBarMenuItemSelected ", ex, getClass().getSimpleName(), true);
        }
    }

    /*********************************************************************************
     * DESC		 : Handles the barcode scan result and the asset photo result
     * IN PARAMS : int requestCode, int resultCode, Intent intent
     * OUT PARAMS: None
     *********************************************************************************/
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            AppLogger.trace("onActivityResult:" + requestCode, "AddAsset", Log.VERBOSE, "TRACE", false);

            // ZXing returns a result only for its own scan request code and null for any other, so
            // photo results with request 10 or 100 pass this block untouched.
            final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (result != null) {
                final String text = result.getContents();

                // Null content means the scan was cancelled, and the EAN field keeps its previous
                // text.
                if (text == null) {
                    Toast.makeText(this, getResources().getString(R.string.LblText_Order_Status_Cancelled), Toast.LENGTH_LONG).show();
                } else {
                    eanInput.setText(text);
                }
            }

            // AddAssetPhoto answers RESULT_OK with its imageFileName under "strImg". That is a
            // bare file name, or empty if no capture started there, and it replaces the full path
            // set by launchCamera. Camera results with request 100 need nothing here, because the
            // path was stored before the launch.
            if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    assetPhotoPath = intent.getStringExtra("strImg");
                }
            }

        } catch (Exception ex) {
            AppLogger.logException("onActivityResult", ex, "AddAsset", true);
        }
    }

    /*********************************************************************************
     * DESC		 : onDestroy
     * IN PARAMS : None
     * OUT PARAMS: None
     *********************************************************************************/
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both receivers share one try. If the first call throws, for example because initViews
        // failed before registering validationReceiver, the second call is skipped and only the
        // exception is logged.
        try {
            unregisterReceiver(validationReceiver);
            unregisterReceiver(baseReceiver);
        } catch (Exception exp) {
            AppLogger.logException("onDestroy", exp, "AddAsset", true);
        }
    }

    @Override
    public final void onBackPressed() {
        try {
            // Removes the photo file for the current counter, so a capture that was never saved
            // does not stay on disk.
            deleteAssetImage();
            finish();
        } catch (Exception exp) {
            AppLogger.logException("onBackPressed", exp, getClass().getName(), true);
        }
    }

    public final void onSaveClicked() {
        try {
            AppLogger.trace("onBtnDone", "AddAsset", Log.VERBOSE, "TRACE", false);

            // Inputs are trimmed before both the local check and the server request, so " AB12 "
            // is sent as "AB12".
            eanNo = eanInput.getText().toString().trim();
            serialNo = serialInput.getText().toString().trim();
            remarks = remarksInput.getText().toString().trim();
            model = coolerModelInput.getText().toString().trim();

            // The server check runs only when the EAN passes the local check. The insert itself
            // waits for the server reply.
            if (validateInputData(eanNo)) {
                validateAssetRemote();
            }
        } catch (Exception ex) {
            AppLogger.logException("onBtnDone", ex, "AddAsset", true);
        }

    }

    public final void initViews() {
        try {
            serialInput = (EditText) findViewById(R.id.et_serial);
            remarksInput = (EditText) findViewById(R.id.et_remarks);
            eanInput = (EditText) findViewById(R.id.et_Ean_No);
            coolerModelInput = (EditText) findViewById(R.id.et_cooler_model);
            loadAssetTypes();

            new BarcodeNavigator(this).initScanButton();

            intentFilter = new IntentFilter();
            intentFilter.addAction("intentActionValidateNewAsset");
            String strPackageName = AppConstants.value;
            // The filter holds the action passed in validateAssetRemote's request.
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
            registerReceiver(validationReceiver, intentFilter, null, null, Context.RECEIVER_NOT_EXPORTED);

        } catch (Exception exp) {
            AppLogger.logException("initVariables", exp, "AddAsset", true);
        }
    }

    public final void loadAssetTypes() {
        Cursor cursor = null;

        try {
            assetTypeSpinner = (Spinner) findViewById(R.id.spinnerAssetType);
            final ArrayList<AssetItem> assetItemList = new ArrayList<>();
            // Each row of this reasons list becomes an AssetItem holding its ListIDCode and
            // Description.
            cursor = DbCommon.getReasons(45);
            // A null or empty cursor leaves the list empty. The spinner then has no selection, and
            // saveAssetRecord cannot read a type.
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    final AssetItem assetItemData = new AssetItem();
                    assetItemData.listIdCode = cursor.getInt(cursor.getColumnIndexOrThrow("ListIDCode"));
                    assetItemData.description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
                    assetItemList.add(assetItemData);

                } while (cursor.moveToNext());
            }

            // ArrayAdapter displays each AssetItem by its toString().
            final ArrayAdapter<AssetItem> assetTypeAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, assetItemList);
            assetTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            assetTypeSpinner.setAdapter(assetTypeAdapter);
        } catch (Exception exp) {
            AppLogger.logException("loadSpinnerData", exp, "AddAsset", true);
        } finally {
            // The finally block closes the cursor also when reading a column throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Shows a toast and returns false when the EAN is empty or holds anything but ASCII letters
     * and digits. "AB12" passes, while "AB-12" or "AB 12" fails.
     */
    private boolean validateInputData(String barcode) {
        try {
            AppLogger.trace("validateInputData", "AddAsset", Log.VERBOSE, "TRACE", false);

            String strMsg;

            if (TextUtils.isEmpty(barcode)) {
                strMsg = getString(R.string.Msg_EAN_Not_Empty);
                Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(barcode) && !barcode.trim().matches("[A-Za-z0-9]+")) {
                strMsg = getString(R.string.Msg_Invalid_BarCode_Spl);
                Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
            return false;
        } catch (Exception exp) {
            AppLogger.logException("validateInputData", exp, "AddAsset", true);
        }

        return true;
    }

    /**
     * Builds the same file name as launchCamera and reports whether that file exists in the app's
     * external "ASSET Images" directory. For example, route key 5, visit key 12, customer id 300
     * and counter 0 give "Asset_5_12_300_0.jpg". Any exception, such as a null directory when
     * external storage is unavailable, leaves the result false.
     */
    public final boolean isAssetImageExists() {
        boolean status = false;

        try {
            AppLogger.trace("isImageExist", "AddAsset", Log.VERBOSE, "TRACE", false);

            File imageDir = getExternalFilesDir("/ASSET Images/");

            if (imageDir.exists()) {
                String imageFileName = "Asset_" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + assetCounter + ".jpg";
                File imageFile = new File(imageDir.getPath(), imageFileName);

                if (imageFile.exists()) {
                    status = true;
                }
            }
        } catch (Exception exp) {
            AppLogger.logException("isImageExist", exp, getClass().getSimpleName(), true);
        }
        return status;
    }

    public final void launchCamera() {
        try {
            AppLogger.trace("captureImage", "AddAsset", Log.VERBOSE, "TRACE", false);

            Intent sourceIntent = null;

            // Mode 0 uses the system camera app, writing to a FileProvider URI whose authority is
            // the package name plus ".provider". Any other mode uses CameraXActivity with the
            // target path as an extra. Both launch with request 100, and both set assetPhotoPath
            // before the launch.
            if (AppConfig.cameraMode == 0) {

                assetImageDir = getExternalFilesDir("/ASSET Images/");
                if (!assetImageDir.exists()) {
                    assetImageDir.mkdirs();
                }

                imageFileName = "Asset_" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + assetCounter + ".jpg";
                sourceIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File imageToSave = new File(assetImageDir.getPath(), imageFileName);
                assetPhotoPath = imageToSave.getPath();

                Uri fileProviderUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", imageToSave);
                sourceIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProviderUri);
                sourceIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                sourceIntent = new Intent(this, CameraXActivity.class);
                File imageToSave = getAssetImageFile();
                sourceIntent.putExtra("imageFilePath", imageToSave.getPath());
            }

            startActivityForResult(sourceIntent, 100);

        } catch (Exception exp) {
            AppLogger.logException("captureImage ", exp, getClass().getSimpleName(), true);
        }
    }

    /*********************************************************************************
     * DESC		 : To get the asset image file path
     * IN PARAMS : None
     * OUT PARAMS: None
     *********************************************************************************/
    public final File getAssetImageFile() {
        // Besides returning the file, it stores the directory, the file name and assetPhotoPath in
        // fields. On an exception it returns null, so the caller's getPath throws and is logged
        // there.
        File imageFile = null;

        try {
            AppLogger.trace("setDirectory", "AddAsset", Log.VERBOSE, "TRACE", false);

            imageDirPath = String.valueOf(getExternalFilesDir("/ASSET Images/"));
            assetImageDir = new File(imageDirPath);
            if (!assetImageDir.exists()) {
                assetImageDir.mkdir();
            }

            imageFileName = "Asset_" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + assetCounter + ".jpg";
            imageFile = new File(assetImageDir.getPath(), imageFileName);

            assetPhotoPath = imageFile.getPath();

        } catch (Exception exp) {
            AppLogger.logException("setDirectory", exp, getClass().getSimpleName(), true);
        }
        return imageFile;
    }

    /*********************************************************************************
     * DESC		 : To delete the captured asset image
     * IN PARAMS : None
     * OUT PARAMS: None
     *********************************************************************************/
    public final void deleteAssetImage() {
        try {
            AppLogger.trace("deleteAssetImagePath", "AddAsset", Log.VERBOSE, "TRACE", false);

            // Only the current counter's file is deleted. Photos of assets already saved carry
            // lower counters and stay.
            File imageDir = getExternalFilesDir("/ASSET Images/");

            if (imageDir.exists()) {
                String imageFileName = "Asset_" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + assetCounter + ".jpg";
                File imageFile = new File(imageDir.getPath(), imageFileName);

                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
        } catch (Exception exp) {
            AppLogger.logException("deleteAssetImagePath", exp, getClass().getName(), true);
        }
    }

    public final void validateAssetRemote() {
        try {
            AppLogger.trace("validateAsset", "AddAsset", Log.VERBOSE, "NAV", false);

            // The body sent is {"data": {request_time, connection_name, tenant_id, asset_eanno}}.
            // Only the EAN describes the asset, while serial, remarks, model and type stay local
            // until the insert.
            JSONObject dataJson = new JSONObject();
            dataJson.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
            dataJson.put("connection_name", SyncState.getInstance().sqlConnectionName);
            dataJson.put("tenant_id", AppState.tenantId);
            dataJson.put("asset_eanno", eanNo);

            JSONObject serviceCallObject = new JSONObject();
            serviceCallObject.put("data", dataJson);

            String requestData = serviceCallObject.toString();
            // The fourth argument is the same action the receiver registered in initViews listens
            // for, so the outcome is handled in AssetValidationReceiver, not in this method.
            new RestCallTask(this, getResources().getString(R.string.Msg_validating_Asset), true).execute(SyncState.getInstance().uploadPath, "validate_asset",
                    "POST", "intentActionValidateNewAsset", requestData);

        } catch (Exception exp) {
            AppLogger.logException("validateAsset", exp, "AddAsset", true);
        }
    }

    /**
     * Static and given the activity, so the inner receiver can call it. It reads the fields filled
     * in onSaveClicked plus the selected asset type.
     */
    public static void saveAssetRecord(AddAssetActivity ctx) {
        final Map<String, String> params = new LinkedHashMap<>();

        try {
            params.clear();

            // Each key carries an escaped question mark and matches a ?Name placeholder in the
            // insert below. Route, visit, customer and type go in unquoted, while text values pass
            // through CommonUtils.toSqlString.
            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            params.put("\\?VisitKey", String.valueOf(CustomerVisitDb.visitKey));
            params.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));

            // A spinner with no selection gives null here. The field access then throws, and the
            // catch shows the failure toast.
            params.put("\\?AssetType", String.valueOf(((AssetItem) ctx.assetTypeSpinner.getSelectedItem()).listIdCode));
            // Capture and transmit times come from two separate clock reads and can differ if the
            // second crosses a boundary.
            params.put("\\?AssetCaptureDate", CommonUtils.toSqlString(CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true)));
            params.put("\\?SerialNo", CommonUtils.toSqlString(ctx.serialNo));
            params.put("\\?EANNo", CommonUtils.toSqlString(ctx.eanNo));
            params.put("\\?Remarks", CommonUtils.toSqlString(ctx.remarks));
            params.put("\\?AssetPhotoPath", CommonUtils.toSqlString(ctx.assetPhotoPath));
            // The Barcode column receives the same EAN as EANNo.
            params.put("\\?Barcode", CommonUtils.toSqlString(ctx.eanNo));
            params.put("\\?TransmitDateTime", CommonUtils.toSqlString(CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true)));
            params.put("\\?Model", CommonUtils.toSqlString(ctx.model));

            SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams("INSERT INTO RtAssetCapture(RouteKey, VisitKey, CustomerID, AssetType, AssetCaptureDate, SerialNo, EANNo, Remarks, AssetPhotoPath, Barcode, TransmitDateTime, Model) VALUES (?RouteKey, ?VisitKey, ?CustomerID, ?AssetType, ?AssetCaptureDate, ?SerialNo, ?EANNo, ?Remarks, ?AssetPhotoPath, ?Barcode, ?TransmitDateTime, ?Model)", params);
            // The counter, toast and finish are reached only when the insert returns without
            // throwing.
            assetCounter++;
            Toast.makeText(ctx, ctx.getString(R.string.Msg_Asset_Added_Success), Toast.LENGTH_SHORT).show();
            ctx.finish();

        } catch (Exception exp) {
            // On failure the screen stays open with the inputs kept and the counter unchanged.
            AppLogger.logException("DBAddAssetData", exp, ctx.getClass().getName(), true);
            Toast.makeText(ctx, "Asset could not be saved", Toast.LENGTH_SHORT).show();
        } finally {
            params.clear();
        }
    }

    /*********************************************************************************
     * DESC		 : BroadCastReceiver Class for receiving response of async task
     *********************************************************************************/
    private class AssetValidationReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            if (intent.getAction() == null) {
                return;
            }

            if (intent.getAction() == "intentActionValidateNewAsset") {

                try {
                    // Missing extras give a null response and a status of 0.
                    String response = intent.getExtras() != null ? intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") : null;
                    AppLogger.trace("Add new asset status ::INTENT_ACTION_VALIDATE_NEW_ASSET", "AddAsset", Log.VERBOSE, "TRACE", false);
                    int status = intent.getExtras() != null ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
                    if (!response.isEmpty()) {
                        // Only a reply with status 200 is parsed. A non-empty reply with any other
                        // status produces no message.
                        if (status == 200) {
                            JSONObject jsObj = new JSONObject(response);
                            // optString gives "" when status_id is absent, and parseInt then
                            // throws NumberFormatException, which the catch below logs.
                            int statusId = Integer.parseInt(jsObj.optString("status_id"));
                            AppLogger.info("Validate Action with StatusId:" + statusId + " Result: " + response, "AddAsset");
                            if (statusId == 134) {
                                // The counter is advanced inside after a successful save, so the
                                // next asset gets a new photo file name. The saved photo is then
                                // neither overwritten nor deleted by onBackPressed.
                                saveAssetRecord(AddAssetActivity.this);
                            } else if (statusId == 133) {
                                // Status id 133 only shows the already-available prompt, and the
                                // screen stays open. Status ids other than 133 and 134 cause no
                                // action.
                                new AlertDialog.Builder(AddAssetActivity.this)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(getString(R.string.Msg_Prompt))
                                        .setMessage(getString(R.string.Msg_Asset_Already_Available))
                                        .setPositiveButton(getString(R.string.Msg_Ok), null)
                                        .show();
                            }

                        }
                    } else {
                        // An empty response is treated as a failure to reach the server.
                        AppLogger.info("Add Asset Failed Empty Response: Unable to connect to server", "AddAsset");
                        Toast.makeText(AddAssetActivity.this, getString(R.string.Msg_AddNewAsset_NetworkError), Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception exp) {
                    AppLogger.logException("broadcast receiver with Action:" + intent.getAction(), exp, "AddAsset", true);
                }
            }
        }
    }

}
