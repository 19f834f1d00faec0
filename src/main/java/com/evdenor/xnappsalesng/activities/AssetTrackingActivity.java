/*
 * Shows the assets the current customer is expected to have and lets the user verify each one by
 * barcode scan, photo or reason code, then decides whether the screen may close. onCreate builds
 * the action bar, sets fromOperationMenu from the SCREEN extra and creates the long-click
 * listener, then calls loadAssets. loadAssets rebuilds the assets list from a repository cursor,
 * hands the cursor to a new adapter and refreshes the counters. Scanner, camera and reason-code
 * results come back through onActivityResult, which writes a row through updateVerification and
 * reloads the list. The selectedAssetId field, set by a long click or a barcode match, ties these
 * steps together, and the Done and Back handlers check the configured scanAllCabinetFlag mode
 * before finishing.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;
import app.util.SyncState;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerSalesStats;
import app.sales.RouteRepository;
import app.sales.RouteSettings;

import app.callbacks.DocumentActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.ui.listeners.AssetCaptureDialogListener;
import app.ui.listeners.AssetImageLoader;
import app.ui.listeners.AssetListItemListener;
import app.ui.listeners.AssetTrackingOptionListener;
import app.ui.listeners.AssetCaptureDialogDismissListener;

import app.ui2.AssetTrackingAdapter;

import app.model2.AssetItem;

import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.IntentIntegrator;

import com.evdenor.xnappsalesng.khz.R;

/**
 * The fields are public, and the option, image-loader, capture-dialog and list-item listener
 * objects are built with this activity instance passed in.
 */
public class AssetTrackingActivity extends BaseNavigationActivity {

    public Bitmap previewBitmap = null;
    public RecyclerView recyclerView;
    public TextView customerNameView;
    public TextView totalView;
    public TextView scannedView;
    /**
     * Together with salesmanId and selectedAssetId, this forms the photo file name
     * Asset_<routeCode>_<salesmanId>_<assetId>.jpg. For example, 12, 7 and 305 give
     * Asset_12_7_305.jpg.
     */
    public int routeCode;

    public int salesmanId;
    /**
     * Replaced with a new RouteRepository(1) on each loadAssets call. setValues reads the scanned
     * count from it, so setValues must run after at least one load.
     */
    public RouteRepository dbHelper;
    /**
     * getOutputFile and the camera branch of onActivityResult read this field.
     * processBarcodeResult declares a local variable with the same name, so a barcode match does
     * not change this field.
     */
    public AssetItem selectedAsset;
    public final Handler handler = new Handler();
    /**
     * The activity owns this cursor and the adapter reads from it. loadAssets closes the previous
     * cursor before fetching a new one, and onDestroy closes the last one.
     */
    public Cursor assetCursor;
    /**
     * Set by a long click on a list row or by a barcode match. It keys the photo file name, the
     * AssetID sent by updateVerification, the reason-code lookup and the survey-response check in
     * openSurvey.
     */
    public int selectedAssetId;
    public String selectedAssetDescription = "";
    public String selectedAssetCode = "";
    /**
     * 1 when the launching intent's SCREEN extra equals OPERATIONMENU (case ignored), otherwise 0.
     * It is sent as ProcessIdentifier and passed to the asset list and scanned-count queries.
     */
    public int fromOperationMenu;
    /**
     * Incremented on every scanBarcode call, before the scanner opens, so a scan the user cancels
     * still counts as an attempt.
     */
    public int scanAttemptCount = 0;
    /**
     * Rebuilt from scratch by loadAssets. assetLabels is filled in the same loop with one
     * "assetId:description" entry per asset, so both lists stay in step.
     */
    public final ArrayList<AssetItem> assets = new ArrayList<>();
    public final ArrayList<CharSequence> assetLabels = new ArrayList<>();
    /**
     * Computed once in onCreate from countVerifiedAssets and not refreshed after later scans.
     * Done-modes 3, 4 and 7 add it to scanAttemptCount.
     */
    public int verifiedCount = 0;
    public AssetTrackingAdapter adapter;
    public static final int defaultMode = 0;
    /**
     * Only created in onCreate when param279 is non-zero and at least one asset is already
     * verified. The first loadAssets runs before that point, so the adapter built then receives
     * null; later reloads pass whatever this field holds.
     */
    public AssetListItemListener eventHandler;
    /**
     * Built in onCreate before the first loadAssets, so every adapter created by setAssetAdapter
     * gets it.
     */
    public DocumentActionListener longClickListener;
    /**
     * When visible, a Back key press in onKeyDown hides it and restores the list views.
     */
    public RelativeLayout capturePhotoLayout = null;
    /**
     * Holds the path of the image most recently handed to loadImageInThread.
     */
    public String imagePath = "";
    /**
     * Created by loadImageInThread as an indeterminate dialog that the user cannot cancel.
     */
    public ProgressDialog progressDialog;

    /**
     * Lists the given labels in a dialog. AssetTrackingOptionListener receives the same label
     * array and the row position, so it must interpret the labels in the order the long-click
     * listener built them.
     */
    public static void showOptions(AssetTrackingActivity activity, CharSequence[] options, int position) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.Lbl_Option));
            builder.setItems(options, new AssetTrackingOptionListener(activity, options, position));
            builder.create().show();
        } catch (Exception e) {
            AppLogger.logException("showOptions", e, activity.getClass().getSimpleName(), true);
        }
    }

    /**
     * Stores the path in the field before starting the loader thread, because the AssetImageLoader
     * is given this activity rather than the path. Any failure is only logged.
     */
    public final void loadImageInThread(String imagePath) {
        try {
            this.imagePath = imagePath;
            try {
                progressDialog = ProgressDialog.show(this, "", "Loading Image", true, false);
                new Thread(new AssetImageLoader(this)).start();
            } catch (Exception e) {
                AppLogger.logException("loadViewInThread", e, getClass().getSimpleName(), true);
            }
        } catch (Exception e) {
            AppLogger.logException("Capture ASSET UpdateImage", e, getClass().getName(), true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_asset_tracking;
    }

    /**
     * Menu ids used here: 29 scans, 19 adds an asset, 5 and 18 take a photo, 66 opens placement
     * requests and 25 acts as Done. Any other id goes to the base class.
     */
    @Override
    public final void onToolbarMenuItemSelected(int menuId) {
        try {
            if (menuId == 29) {
                AppLogger.trace("ToolBarMenuItemSelected: BARCODE", "AssetTrackingActivity", 2, "NAV", false);
                scanBarcode();
            } else if (menuId == 19) {
                // param280 and param763 choose the add flow. (0,1) opens AddAssetActivity, (1,0)
                // opens a service request with RequestId -2, and (1,1) lets the user choose. Any
                // other combination, such as (0,0), does nothing.
                int ADAssetNReq = RouteSettings.param280;

                if ((ADAssetNReq == 0) && (RouteSettings.param763 == 1)) {
                    Intent intentUpdateCustInfo = new Intent(this, AddAssetActivity.class);
                    startActivity(intentUpdateCustInfo);
                } else if ((ADAssetNReq == 1) && (RouteSettings.param763 == 0)) {
                    Intent AddCustServiceReqList = new Intent(this, AddCustomerServiceReqListActivity.class);
                    AddCustServiceReqList.putExtra("RequestId", -2);
                    startActivity(AddCustServiceReqList);
                } else if ((ADAssetNReq == 1) && (RouteSettings.param763 == 1)) {
                    showAddOptions();
                }
            } else if (menuId == 5 || menuId == 18) {
                // Request code 2 is used for the permission check. If camera permission is not yet
                // granted, no photo is taken on this tap.
                if (CommonUtils.arePermissionsGranted(this, new String[]{Manifest.permission.CAMERA}, 2)) {
                    capturePhoto();
                }
            } else if(menuId == 66) {
                if(AppConfig.assetPlacementEnabled == 1) {
                    Intent moveAssetReqIntent = new Intent(this, AssetPlacementRequestActivity.class);
                    startActivity(moveAssetReqIntent);
                }
                // The base class handles id 66 as well, even after the placement screen has been
                // started.
                super.onToolbarMenuItemSelected(menuId);
            }  else if (menuId == 25) {
                onDoneClicked();
            } else {
                super.onToolbarMenuItemSelected(menuId);
            }
        } catch (Exception e) {
            AppLogger.logException("onToolBarMenuItemSelected", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * The camera app writes into the Uri built for the same file name that onActivityResult later
     * rebuilds, so routeCode, salesmanId and selectedAssetId must not change before the result
     * (request code 100) returns.
     */
    public final void capturePhoto() {
        try {
            String outputfile = "Asset" + "_" + routeCode + "_" + salesmanId + "_" + selectedAssetId + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String assetImageDir = AppConstants.ASSET_IMAGE_DIR;
            // getExternalFilesDir returns null when shared storage is unavailable. The resulting
            // exception is caught and logged, and no photo is taken.
            File imageDir = getExternalFilesDir("/ASSET/");
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            File file = new File(imageDir.getPath(), outputfile);
            Uri photoUri = CommonUtils.getCaptureImageUri(this, "/ASSET/", outputfile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Grants the receiving camera app read access to the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            AppLogger.logException("captureAssetImage", e, getClass().getName(), true);
        }
    }

    /**
     * Builds the same file name as capturePhoto, but takes the id from selectedAsset.assetId
     * instead of selectedAssetId. If selectedAsset is null, or the directory lookup fails, the
     * exception is logged and null is returned.
     */
    public final File getOutputFile() {
        File file = null;
        try {
            AppLogger.trace("getOutputDirectory", getClass().getSimpleName(), 2, "TRACE", false);
            File mediaStorageDir = getExternalFilesDir("/ASSET/");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdir();
            }
            String outputfile = "Asset" + "_" + routeCode + "_" + salesmanId + "_" + selectedAsset.assetId + ".jpg";
            file = new File(mediaStorageDir.getPath(), outputfile);
        } catch (Exception e) {
            AppLogger.logException("getOutputDirectory", e, getClass().getSimpleName(), true);
        }
        return file;
    }

    /**
     * Counts verified assets, but in modes 0 and 3 it stops at the first hit and so returns at
     * most 1. For example, 3 assets with 2 verified give 2 in mode 1 and 1 in mode 0.
     */
    public final int countVerifiedAssets() {
        int count = 0;
        for (int i = 0; i < assets.size(); i++) {
            if (assets.get(i).isVerified == 1) {
                count += 1;
                if (CustomerSalesStats.scanAllCabinetFlag == 0 || CustomerSalesStats.scanAllCabinetFlag == 3)
                    break;
            }
        }
        return count;
    }

    /**
     * Must run before loadAssets, because setAssetAdapter and setValues use recyclerView,
     * totalView and scannedView.
     */
    public final void initViews() {
        try {
            recyclerView = findViewById(R.id.rvAssets);
            customerNameView = findViewById(R.id.tvCustomername);
            TextView tvCustomerCode = findViewById(R.id.tvCustomerCode);
            // The code label is the resource text directly joined to the customer code, with no
            // separator added here.
            tvCustomerCode.setText(getString(R.string.TitleText_CustomerCode) + CustomerRepository.customerCode);
            customerNameView.setText(CustomerRepository.customerAltName);
            totalView = findViewById(R.id.tvTotalAsset);
            scannedView = findViewById(R.id.tvScanned);
            capturePhotoLayout = findViewById(R.id.rlCapturePhoto);
            ArrayList<AssetItem> assetDetails = new ArrayList<>();
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "AssetTrackingActivity", true);
        }
    }

    /**
     * An unverified asset fails the check immediately in mode 8 when scanAttemptLimit is above 0.
     * In mode 1 it always fails, and in other modes it fails only when routeRemark is null or
     * empty. Example in mode 2: one verified asset plus one unverified asset with remark "R1"
     * gives true; the same list in mode 1 gives false.
     */
    public final boolean isAllAssetsScannedOrReasoned() {
        boolean result = true;
        try {
            for (int i = 0; i < assets.size(); i++) {
                if (assets.get(i).isVerified == 0) {
                    if (CustomerSalesStats.scanAllCabinetFlag == 8 && AppConfig.scanAttemptLimit > 0) {
                        result = false;
                        break;
                    } else if (CustomerSalesStats.scanAllCabinetFlag == 1 || assets.get(i).routeRemark == null || assets.get(i).routeRemark.isEmpty()) {
                        result = false;
                    }
                }
            }
            // Mode 0 also needs at least one verified asset, so an empty list returns false in
            // mode 0 but true in every other mode.
            if (result && CustomerSalesStats.scanAllCabinetFlag == 0) {
                // in this mode at least one asset has to be verified
                boolean anyVerified = false;
                for (int i = 0; i < assets.size(); i++) {
                    if (assets.get(i).isVerified == 1) {
                        anyVerified = true;
                        break;
                    }
                }
                return anyVerified;
            }
        } catch (Exception e) {
            AppLogger.logException("isScanAllCabinetOrReasonCode", e, getClass().getSimpleName(), true);
        }
        return result;
    }

    /**
     * Builds a fresh adapter on every call around the current assetCursor. It is called after each
     * reload because loadAssets closes the cursor the previous adapter held.
     */
    public final void setAssetAdapter() {
        try {
            AppLogger.info("setAssetDescriptionAdapter", "AssetTrackingActivity");
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            adapter = new AssetTrackingAdapter(this, assetCursor, eventHandler, longClickListener);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            AppLogger.logException("setAssetDescriptionAdapter", e, "AssetTrackingActivity", true);
        }
    }

    public final void setValues() {
        try {
            // The total comes from the adapter's cursor row count, while the scanned figure is
            // queried from the repository rather than counted in the assets list.
            totalView.setText(getString(R.string.Text_Total) + " " + adapter.cursor.getCount());
            scannedView.setText(getString(R.string.LblText_Scanned) + " " + dbHelper.getScannedCount(fromOperationMenu));
        } catch (Exception e) {
            AppLogger.logException("setValues", e, "AssetTrackingActivity", true);
        }
    }

    public final void showAddOptions() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Lbl_Option));
            final CharSequence[] options = {getString(R.string.Lbl_Add_Existing_Asset), getString(R.string.Lbl_New_Asset_req)};
            // The tapped item is found by comparing its label with the resource strings, so both
            // labels must stay distinct.
            builder.setItems(options, new DebouncedDialogClickListener() {
                @Override
                public final void handleClick(DialogInterface dialog, int which) {
                    if (options[which].equals(getString(R.string.Lbl_Add_Existing_Asset))) {
                        AppLogger.trace("Add asset", "AssetTrackingActivity", 2, "TRACE", false);
                        Intent intent = new Intent(AssetTrackingActivity.this, AddAssetActivity.class);
                        startActivity(intent);
                    } else if (options[which].equals(getString(R.string.Lbl_New_Asset_req))) {
                        AppLogger.trace("new Asset req", "AssetTrackingActivity", 2, "TRACE", false);
                        Intent intent = new Intent(AssetTrackingActivity.this, AddCustomerServiceReqListActivity.class);
                        intent.putExtra("RequestId", -2);
                        startActivity(intent);
                    }
                    // The dialog is cancelled after either choice, and also when neither label
                    // matched.
                    dialog.cancel();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            AppLogger.logException("showAddptions", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * The dialog cannot be dismissed without a button. The positive button goes to
     * AssetCaptureDialogListener with dialogMode, and the negative button only dismisses.
     */
    public final void showAlertDialog(String message, int dialogMode, String okMessage) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt));
            builder.setMessage(message);
            builder.setCancelable(false).setPositiveButton(okMessage, new AssetCaptureDialogListener(this, dialogMode));
            builder.setNegativeButton(getString(R.string.Msg_No), new AssetCaptureDialogDismissListener());
            AlertDialog alert = builder.create();
            alert.show();
            // getButton only returns the button after show(), which is why the negative button is
            // hidden afterwards. It is hidden for modes 0, 2 and 3, so those prompts offer OK
            // only.
            Button negative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (dialogMode == 0||dialogMode==2||dialogMode==3) {
                negative.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException("showAlertDialog", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * backToTrackList picks the record shape. 0 is a matched scan (AssetID, IsVerified 1,
     * Barcode), 1 is an unmatched scan (no AssetID, IsVerified 0, Barcode), 2 stores the text as
     * AssetPhotoPath and 3 stores it as RouteRemark. Every unused field is sent as an empty
     * string.
     */
    public final void updateVerification(String barCode, int backToTrackList) {
        try {
            final HashMap<String, java.util.Map<String, String>> requests = new HashMap<>();
            HashMap<String, String> value = new HashMap<>();
            // An unmatched scan has no asset to point at, so AssetID is left out rather than sent
            // as the stale selection.
            if (backToTrackList != 1) {
                value.put("AssetID", String.valueOf(selectedAssetId));
            }
            value.put("CustomerID", String.valueOf(CustomerRepository.customerId));
            if (backToTrackList == 0) {
                value.put("IsVerified", "1");
            } else {
                value.put("IsVerified", "0");

            }
            value.put("ProcessIdentifier", String.valueOf(fromOperationMenu));
            if (backToTrackList == 0 || backToTrackList == 1) {
                value.put("Barcode", barCode);
            } else {
                value.put("Barcode","");
            }
            if (backToTrackList == 2) {
                value.put("AssetPhotoPath", barCode);
            } else {
                value.put("AssetPhotoPath","");
            }

            if (backToTrackList == 3) {
                value.put("RouteRemark", barCode);
            } else {
                value.put("RouteRemark", "");
            }
            // The single record is wrapped under the key "Asset", and the mode is passed again so
            // the repository can tell the cases apart. Example: mode 3 with "R1" saves AssetID
            // selectedAssetId, IsVerified "0", Barcode "", AssetPhotoPath "" and RouteRemark "R1".
            requests.put("Asset", value);
            new RouteRepository(1).saveAssetVerification(backToTrackList, requests);
        } catch (Exception e) {
            AppLogger.logException("updateAssetVerification", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * When param214 is 1, only isAllAssetsScannedOrReasoned decides, and the screen finishes
     * directly with result -1 (RESULT_OK), skipping the survey checks in finishIfComplete.
     * Otherwise scanAllCabinetFlag selects the rule, and passing it leads to finishIfComplete in
     * modes 0 to 7.
     */
    public final void onDoneClicked() {
        try {
            Intent intent = new Intent();

            if (RouteSettings.param214 == 1) {
                if (isAllAssetsScannedOrReasoned()) {
                    setResult(-1, intent);
                    finish();
                } else {
                    showAlertDialog(getString(R.string.Msg_Please_Survey_Asset_To_Contine), 0, getString(R.string.Msg_Ok));
                }
            } else {
                // the condition for leaving depends on the configured asset scan mode
                if (CustomerSalesStats.scanAllCabinetFlag == 1) {
                    // Mode 1: countVerifiedAssets does not stop early here, so every asset must be
                    // verified; 2 of 3 shows the prompt.
                    if (countVerifiedAssets() >= assets.size()) {
                        finishIfComplete();
                    } else {
                        showAlertDialog(getString(R.string.Msg_All_Asset_Scanned), 0, getString(R.string.Msg_Ok));
                    }
                } else if (CustomerSalesStats.scanAllCabinetFlag == 0) {
                    // Mode 0: the count is capped at 1, so this only asks whether any asset is
                    // verified.
                    if (countVerifiedAssets() > 0) {
                        finishIfComplete();
                    } else {
                        showAlertDialog(getString(R.string.Msg_AtLeastOne_Asset_Scanned), 0, getString(R.string.Msg_Ok));
                    }
                } else if (CustomerSalesStats.scanAllCabinetFlag == 2) {
                    // Mode 2 requires no scan, only the survey checks.
                    finishIfComplete();
                } else if (CustomerSalesStats.scanAllCabinetFlag == 3) {
                    // Mode 3: one scanner launch is enough, even a cancelled one. For example, 0
                    // verified on opening plus 1 attempt gives 1, so the screen may close.
                    if (scanAttemptCount + verifiedCount > 0) {
                        finishIfComplete();
                    } else {
                        showAlertDialog(getString(R.string.Msg_AtLeast_One_Scan_Attempt), 0, getString(R.string.Msg_Ok));
                    }
                } else if (CustomerSalesStats.scanAllCabinetFlag == 4) {
                    // Mode 4: attempts plus assets already verified on opening must reach the
                    // asset count. For example, 3 assets, 1 verified on opening and 2 attempts
                    // give 3, so the screen may close.
                    if (scanAttemptCount + verifiedCount >= assets.size())
                        finishIfComplete();
                    else
                        showAlertDialog(getString(R.string.Msg_All_Scan_Attempt), 0, getString(R.string.Msg_Ok));
                } else if (CustomerSalesStats.scanAllCabinetFlag == 7) {
                    // Mode 7 passes when every asset is verified, or when attempts cover the asset
                    // count and every unverified asset has a reason remark.
                    if (countVerifiedAssets() == assets.size() || (scanAttemptCount + verifiedCount >= assets.size() && isAllAssetsScannedOrReasoned())) {
                        finishIfComplete();
                    } else {
                        showAlertDialog(getString(R.string.Msg_All_Asset_Scanned_With_ReasonCode), 0, getString(R.string.Msg_Ok));
                    }
                } else if (CustomerSalesStats.scanAllCabinetFlag == 5) {
                    // Both counters start at zero and only grow in the code shown, so the result
                    // in mode 5 rests on finding one asset that is verified or has a photo path.
                    boolean attemptCheck = (scanAttemptCount + verifiedCount) >= 0;
                    boolean mismatchCheck = false;
                    for (int i = 0; i < assets.size(); i++) {
                        if (assets.get(i).isVerified == 1 || (assets.get(i).assetPhotoPath != null && assets.get(i).assetPhotoPath.length() > 0)) {
                            mismatchCheck = true;
                            break;
                        }
                    }
                    if (attemptCheck && mismatchCheck) {
                        finishIfComplete();
                    } else {
                        showAlertDialog(getString(R.string.Msg_Any_Scan_Attempt_Mismatch), 0, getString(R.string.Msg_Ok));
                    }
                } else if (CustomerSalesStats.scanAllCabinetFlag == 6) {
                    // Mode 6 needs every asset to be verified or photographed. With an empty list,
                    // 0 equals 0 and the check passes.
                    boolean attemptCheck = (scanAttemptCount + verifiedCount) >= 0;
                    int mismatchedAssets = 0;
                    for (int i = 0; i < assets.size(); i++) {
                        if (assets.get(i).isVerified == 1 || (assets.get(i).assetPhotoPath != null && assets.get(i).assetPhotoPath.length() > 0)) {
                            mismatchedAssets++;
                        }
                    }
                    if (attemptCheck && mismatchedAssets == assets.size()) {
                        finishIfComplete();
                    } else {
                        showAlertDialog(getString(R.string.Msg_All_Scan_Attempt_Mismatch), 0, getString(R.string.Msg_Ok));
                    }
                } else if (CustomerSalesStats.scanAllCabinetFlag == 8) {
                    // Mode 8 with a positive scan limit finishes only when no asset is unverified.
                    // Otherwise the method returns with no message shown.
                    if (AppConfig.scanAttemptLimit > 0) {
                        boolean isScanAllAttemptCompleted = true;
                        for (int i = 0; i < assets.size(); i++) {
                            if (assets.get(i).isVerified == 0) {
                                isScanAllAttemptCompleted = false;
                                break;
                            }
                        }
                        if (isScanAllAttemptCompleted) {
                            setResult(-1, intent);
                            finish();
                        }
                    } else {
                        setResult(-1, intent);
                        finish();
                    }
                } else {
                    setResult(-1, intent);
                    finish();
                }

            }
        } catch (Exception e) {
            AppLogger.logException("onBtnDone", e, getClass().getSimpleName(), true);
        }

    }

    /**
     * param279 2 blocks finishing while getAssetStatus() is 0 and the list is not empty. param279
     * 3 blocks while the status is below the asset count. Both prompts use dialog mode 2, so they
     * show OK only.
     */
    public final void finishIfComplete() {
        CustomerRepository customerRepository = new CustomerRepository(0, 0);
        if (RouteSettings.param279 == 2 && customerRepository.getAssetStatus() == 0 && assets.size() != 0) {
            showAlertDialog(getString(R.string.Msg_SurveyAnyOneAsset), 2, getString(R.string.Msg_Ok));
        } else if (RouteSettings.param279 == 3 && customerRepository.getAssetStatus() < assets.size()) {
            showAlertDialog(getString(R.string.Msg_SurveyAllAsset), 2, getString(R.string.Msg_Ok));
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Must run on the UI thread, since it ends by rebuilding the adapter and the counters. Both
     * lists are cleared first, so a failed query leaves them empty.
     */
    public final void loadAssets() {
        try {
            AppLogger.trace("loadAssetDetails ", "AssetTrackingActivity", 2, "TRACE", false);
            assets.clear();
            assetLabels.clear();
            AssetItem assetData;
            dbHelper = new RouteRepository(1);
            // The old cursor is closed before being replaced, and a new adapter is built from the
            // new one below.
            if (assetCursor != null && !assetCursor.isClosed())
                assetCursor.close();
            assetCursor = dbHelper.getAssetList(CustomerRepository.customerId, fromOperationMenu);
            // Rows are read in cursor order, so a list index matches an adapter position. A column
            // missing from the query gives index -1 and the exception is caught and logged.
            if (assetCursor != null && assetCursor.moveToFirst()) {
                for (int i = 0; i < assetCursor.getCount(); i++) {
                    assetData = new AssetItem();
                    assetData.assetCode = assetCursor.getString(assetCursor.getColumnIndex("AssetCode"));
                    assetData.serialNo = assetCursor.getString(assetCursor.getColumnIndex("SerialNo"));
                    assetData.assetDescription = assetCursor.getString(assetCursor.getColumnIndex("AssetDescription"));
                    assetData.eanNo = assetCursor.getString(assetCursor.getColumnIndex("EANNo"));
                    assetCursor.getString(assetCursor.getColumnIndex("CustomerID"));
                    assetData.assetId = assetCursor.getInt(assetCursor.getColumnIndex("AssetID"));
                    assetData.isVerified = assetCursor.getInt(assetCursor.getColumnIndex("IsVerified"));
                    assetData.routeRemark = assetCursor.getString(assetCursor.getColumnIndex("RouteRemark"));
                    String imagePath = assetCursor.getString(assetCursor.getColumnIndex("AssetPhotoPath"));
                    // A null or empty photo path becomes "", so the photo checks in onDoneClicked
                    // never see null here.
                    assetData.assetPhotoPath = (imagePath == null || imagePath.length() <= 0) ? "" : imagePath;
                    assetLabels.add(assetData.assetId + ":" + assetData.assetDescription);
                    assets.add(assetData);
                    assetCursor.moveToNext();
                }
            }
            // The cursor stays open after the loop because the new adapter reads from it.
            setAssetAdapter();
            setValues();
        } catch (Exception e) {
            AppLogger.logException("loadAssetDetails", e, "AssetTrackingActivity", true);
        }
    }

    /**
     * The attempt is counted before the scanner starts, even if the launch then fails. The result
     * arrives in onActivityResult through IntentIntegrator.parseActivityResult.
     */
    public final void scanBarcode() {
        try {
            scanAttemptCount += 1;
            SyncState.getInstance();
            try {
                AppLogger.trace("Scan Selected", "BarcodeNavigation", 1, "NAV", false);
                IntentIntegrator parser = new IntentIntegrator(this);
                // The cast selects the Collection overload, and a null list leaves all barcode
                // formats enabled.
                parser.setDesiredBarcodeFormats((java.util.Collection<String>) null);
                parser.addExtra("SCAN_CAMERA_ID", 0);
                parser.addExtra("SCAN_ORIENTATION_LOCKED", false);
                parser.addExtra("BEEP_ENABLED", false);
                parser.addExtra("BARCODE_IMAGE_ENABLED", true);
                parser.initiateScan();
            } catch (Exception e) {
                AppLogger.logException("getScannedResult", e, "BarcodeNavigation", true);
            }
        } catch (Exception e) {
            AppLogger.logException("scanBarcode", e, getClass().getName(), true);
        }
    }

    /**
     * Checks for an existing survey response using the selectedAssetId field, not the id of
     * assetItem. If the check throws, it is treated as no response, so the survey opens as new.
     */
    public final void openSurvey(AssetItem assetItem) {
        try {
            Intent surveyIntent = new Intent(this, AssetSurveyActivity.class);

            boolean isAssetSurveyResponseExists = false;
            try {
                int selectedAssetIDForSurvey = selectedAssetId;
                CustomerRepository customerDetailsRepository = new CustomerRepository(0, 0);
                isAssetSurveyResponseExists = customerDetailsRepository.hasAssetResponse(selectedAssetIDForSurvey);
            } catch (Exception e) {
                AppLogger.logException("checkAssetSurveyStatus", e, getClass().getSimpleName(), true);
            }
            // For a new survey, a verified asset passes its EAN as AssetBarCode with edit off,
            // while an unverified asset passes an empty BARCODE extra instead. An existing
            // response always opens in edit mode with the EAN.
            if (!isAssetSurveyResponseExists) {
                surveyIntent.putExtra("AssetCode", assetItem.assetCode);
                surveyIntent.putExtra("AssetID", assetItem.assetId);
                surveyIntent.putExtra("assetDescription", assetItem.assetDescription);
                if (assetItem.isVerified == 1) {
                    surveyIntent.putExtra("AssetBarCode", assetItem.eanNo);
                    surveyIntent.putExtra("AssetSurveyEdit", false);
                } else {
                    surveyIntent.putExtra("BARCODE", "");
                }
            } else {
                surveyIntent.putExtra("AssetCode", assetItem.assetCode);
                surveyIntent.putExtra("AssetID", assetItem.assetId);
                surveyIntent.putExtra("assetDescription", assetItem.assetDescription);
                surveyIntent.putExtra("AssetBarCode", assetItem.eanNo);
                surveyIntent.putExtra("AssetSurveyEdit", true);
            }
            startActivityForResult(surveyIntent, 4);
        } catch (Exception e) {
            AppLogger.logException("loadAssetSurvey", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Handles request code 100 (camera) and 3 (reason code) first, then always tries the scanner
     * parse. parseActivityResult returns null for request codes that are not the scanner's own.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.trace("onActivityResult ", getClass().getSimpleName(), 2, "TRACE", false);
        try {
            if (requestCode == 100 && resultCode == RESULT_OK) {
                String outputfile = "Asset" + "_" + routeCode + "_" + salesmanId + "_" + selectedAssetId + ".jpg";
                String assetImageDir = AppConstants.ASSET_IMAGE_DIR;
                File imageDir = getExternalFilesDir("/ASSET/");
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                File file = new File(imageDir.getPath(), outputfile);
                // Only runs when the camera actually wrote the file. It compresses the file in
                // place, records the path with mode 2 and then shows it through the loader.
                if (file.exists()) {
                    CommonUtils.compressImage(file, file.toString());
                    updateVerification(imageDir.getPath() + File.separator + outputfile, 2);
                    loadImageInThread(imageDir.getPath() + File.separator + outputfile);
                }
                // The list is reloaded whether or not a photo was saved. The survey then opens for
                // the selectedAsset field.
                loadAssets();
                if (RouteSettings.param279 != 0)
                    openSurvey(selectedAsset);
            } else if (requestCode == 3 && resultCode == RESULT_OK) {
                // Finds the asset by selectedAssetId and stores the returned ReasonCode through
                // mode 3. If no asset has that id, nothing is saved.
                for (int i = 0; i < assets.size(); i++) {
                    if (assets.get(i).assetId == selectedAssetId) {
                        AssetItem assetData = assets.get(i);
                        String reasonCode = data.getStringExtra("ReasonCode");
                        updateVerification(reasonCode, 3);
                        loadAssets();
                        assetData.routeRemark = reasonCode;
                        break;
                    }
                }
            }
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            String barCodeValue;
            if (scanResult != null) {
                barCodeValue = scanResult.getContents();
                // Null contents mean the scan was cancelled, so only the cancelled status text is
                // shown.
                if (barCodeValue == null) {
                    Toast.makeText(this, getResources().getString(R.string.LblText_Order_Status_Cancelled), Toast.LENGTH_LONG).show();
                } else {
                    processBarcodeResult(barCodeValue);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onActivityResult", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Codes over 50 characters are rejected with their length. An exact EAN match (case-sensitive)
     * verifies that asset, a non-matching code made only of letters and digits after trim is
     * logged as unmatched (mode 1), and anything else is rejected. Example: "AB12" with no match
     * is logged; "AB-12" is rejected.
     */
    public final void processBarcodeResult(String barCodeValue) {
        try {
            AssetItem selectedAsset = new AssetItem();
            if (barCodeValue.length() <= 50) {
                int matched = -1;
                for (int i = 0; i < assets.size(); i++) {
                    if (assets.get(i).eanNo.compareTo(barCodeValue) == 0) {
                        matched = i;
                        break;
                    }
                }
                if (matched >= 0) {
                    selectedAsset = assets.get(matched);
                    selectedAssetId = selectedAsset.assetId;
                    // The flag is set on the current list item, but the loadAssets call below
                    // replaces the list with fresh objects from the repository.
                    selectedAsset.isVerified = 1;
                    updateVerification(barCodeValue, 0);
                    Toast.makeText(this, getString(R.string.Msg_AssetScanSuccess), Toast.LENGTH_SHORT).show();
                    loadAssets();
                    if (RouteSettings.param279 != 0) {
                        openSurvey(selectedAsset);
                    }
                } else if (barCodeValue.trim().matches("[A-Za-z0-9]+")) {
                    updateVerification(barCodeValue, 1);
                    Toast.makeText(this, getString(R.string.Msg_AssetNotFound), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(this, getString(R.string.Msg_Invalid_BarCode_Spl), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // The length is appended to the message text, followed by " chars)". For example,
                // a 51-character code ends the message with "51 chars)".
                Toast.makeText(this, getString(R.string.Msg_Invalid_User_NamePassword) + barCodeValue.length() + " chars)", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only after a successful match, because every other branch returns early.
            Toast.makeText(this, getString(R.string.Msg_AssetSavedSucced), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            AppLogger.logException("processBarcodeScanResult", e, getClass().getName(), true);
        }
    }

    /**
     * When param214 is 1, leaving is blocked until every asset is scanned or reasoned. In both
     * cases the screen finishes without setting a result.
     */
    @Override
    public final void onBackPressed() {
        try {
            if (RouteSettings.param214 == 1) {
                if (!isAllAssetsScannedOrReasoned()) {
                    showAlertDialog(getString(R.string.Msg_All_Asset_Scanned_With_ReasonCode), 0, getString(R.string.Msg_Ok));
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            AppLogger.logException("onBackPressed", e, "AddNewCustomerActivity", true);
        }
    }

    /**
     * The action bar always shows scan (29). Add (19) appears when param763 or param280 is
     * non-zero, and placement (66) is added only then, when assetPlacementEnabled is non-zero. Id
     * 25 is passed as the separate last argument.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "AssetTrackingActivity", 2, "TRACE", false);
            if((RouteSettings.param763 != 0)||(RouteSettings.param280 != 0)){
                if(AppConfig.assetPlacementEnabled != 0) {
                    setActionBar(Arrays.asList(29, 19, 66), getResources().getString(R.string.title_activity_Asset_Tracking), 0, 25);
                } else {
                    setActionBar(Arrays.asList(29, 19), getResources().getString(R.string.title_activity_Asset_Tracking), 0, 25);
                }
            } else
                setActionBar(Arrays.asList(29), getResources().getString(R.string.title_activity_Asset_Tracking), 0, 25);
            initViews();
            Intent intent = getIntent();
            String screen = intent.getStringExtra("SCREEN");
            if (screen != null && screen.equalsIgnoreCase("OPERATIONMENU")) {
                fromOperationMenu = 1;
            } else {
                fromOperationMenu = 0;
            }
            // Must be created before loadAssets, because setAssetAdapter passes it to the adapter.
            longClickListener = new DocumentActionListener() {
                @Override
                public final void onItemLongClick(int position) {
                    AssetItem assetData;
                    try {
                        selectedAssetId = assets.get(position).assetId;
                    } catch (Exception e) {
                        AppLogger.logException("onLongClick", e, "AssetTrackingActivity", true);
                        return;
                    }
                    try {
                        assetData = assets.get(position);
                        selectedAssetDescription = assetData.assetDescription;
                        selectedAssetCode = assetData.assetCode;
                        List<CharSequence> options = new ArrayList<>();
                        options.add(getString(R.string.Lbl_AssetDetails));
                        int photoCaptureMode = AppConfig.photoCaptureMode;
                        // Details is always listed. photoCaptureMode 1 adds Captured Photo, plus
                        // Reason Code when param214 is 1, and mode 2 adds both. With mode 0,
                        // Reason Code depends on param214, and other modes add nothing. Example:
                        // mode 1, param214 0 and param781 1 give Details, Captured Photo, Pullout.
                        if(photoCaptureMode != 0) {
                            switch (photoCaptureMode) {
                                case 1:
                                    options.add(getString(R.string.Lbl_CapturedPhoto));
                                    if (RouteSettings.param214 == 1) {
                                        options.add(getString(R.string.Lbl_Reason_Code));
                                    }
                                    break;
                                case 2:
                                    options.add(getString(R.string.Lbl_CapturedPhoto));
                                    options.add(getString(R.string.Lbl_Reason_Code));
                                    break;
                            }
                        } else {
                            if (RouteSettings.param214 == 1) {
                                options.add(getString(R.string.Lbl_Reason_Code));
                            }
                        }
                        if (RouteSettings.param781 == 1) {
                            options.add(getString(R.string.Lbl_AssetPullout));
                        }

                        CharSequence[] optionsArray = options.toArray(new CharSequence[options.size()]);
                        showOptions(AssetTrackingActivity.this, optionsArray, position);
                    } catch (Exception e) {
                        AppLogger.logException("onLongClick", e, "AssetTrackingActivity", true);
                    }

                }

                @Override
                public final void onItemClick(int position) {

                }
            };
            loadAssets();
            // Taken after the first load. In modes 0 and 3 it is capped at 1 by
            // countVerifiedAssets.
            verifiedCount = countVerifiedAssets();
            if (RouteSettings.param279 != 0 && verifiedCount != 0) {
                try {
                    eventHandler = new AssetListItemListener(this);
                } catch (Exception e) {
                    AppLogger.logException("setEventHandlers", e, "AssetTrackingActivity", true);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "AssetTrackingActivity", true);
        }
    }

    /**
     * Closes the last cursor the adapter was using, after the base class teardown.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            if (assetCursor != null && !assetCursor.isClosed())
                assetCursor.close();
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "AssetTrackingActivity", true);
        }
    }

    /**
     * Only the Back key is handled, and false is returned for every key, including Back. With
     * param214 1 the scan-or-reason gate applies first. Otherwise an open photo view is closed and
     * the list restored before any finish.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                super.onKeyDown(keyCode, event);
                if (RouteSettings.param214 == 1) {
                    if (!isAllAssetsScannedOrReasoned()) {
                        showAlertDialog(getString(R.string.Msg_All_Asset_Scanned_With_ReasonCode), 0, getString(R.string.Msg_Ok));
                    } else {
                        finish();
                    }
                } else if (capturePhotoLayout.getVisibility() == View.VISIBLE) {
                    capturePhotoLayout.setVisibility(View.GONE);
                    findViewById(R.id.linCustomerCode).setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    findViewById(R.id.tvTotalAsset).setVisibility(View.VISIBLE);
                    findViewById(R.id.tvScanned).setVisibility(View.VISIBLE);
                    // Restores the action bar with only the scan item, passing 1 as the third
                    // argument where onCreate passes 0.
                    setActionBar(Arrays.asList(29), getResources().getString(R.string.title_activity_Asset_Tracking), 1, 25);
                } else {
                    finish();
                }

            } catch (Exception e) {
                AppLogger.logException("onKeyDown", e, getClass().getSimpleName(), true);
            }
        }
        return false;
    }
}
