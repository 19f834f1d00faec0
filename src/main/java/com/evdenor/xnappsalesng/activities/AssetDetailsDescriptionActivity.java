/*
 * Shows the details of one asset. initVariables reads the asset code, id, description and source
 * screen from the intent, and sets screenMode to 1 when the source is OPERATIONMENU and to 0
 * otherwise. setAssetDetails queries RtAssetDetails for the current customer and this asset and
 * fills the detail views. loadAssetsData then loads the customer's asset list, and if an image
 * file for the asset exists it compresses it and starts a background load behind a progress
 * dialog. The image file name is built from two static keys and the asset id.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenor.xnappsalesng.khz.R;

import app.model2.AssetItem;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.RouteRepository;
import app.util.CommonUtils;
import app.util.SyncState;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.ui.listeners.ViewLoadRunnable;

public class AssetDetailsDescriptionActivity extends BaseNavigationActivity {
    public String assetCode, assetDescription, sourceScreen;
    public int companyId, branchId, screenMode;
    public int assetId;
    public static final int NO_SCREEN;
    public LinearLayout brandLayout;
    public TextView assetDescriptionView, assetCodeView,barcodeTextView,serialNoTextView,deploymentDateTextView,assetCapacityTextView, assetSizeTextView, assetBrandTextView;
    /**
     * loadImageInThread stores the chosen path here before it starts the background thread.
     */
    public String imagePath = "";
    public final Handler handler = new Handler();
    public Bitmap assetBitmap = null;
    public ProgressDialog loadingDialog;
    /**
     * Cleared at the start of each loadAssetsData call, so repeated calls do not pile up rows.
     */
    public final ArrayList<AssetItem> assets = new ArrayList<>();

    static {
        NO_SCREEN = 0;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_asset_details_description;
    }
    /**
     * Without intent extras the code, description and source screen stay null, so screenMode
     * becomes 0.
     */
    public final void initVariables()
    {
        try
        {
            if(getIntent().getExtras()!=null)
            {
                assetCode = getIntent().getExtras().getString("AssetCode");
                assetId = getIntent().getExtras().getInt("AssetID");
                assetDescription = getIntent().getExtras().getString(("assetDescription"));
                sourceScreen = getIntent().getStringExtra("SCREEN");
            }
            // The null check comes first, so a missing SCREEN extra selects mode 0 rather than
            // throwing; the comparison ignores case.
            if(null != sourceScreen && sourceScreen.equalsIgnoreCase("OPERATIONMENU")){
                screenMode = 1;
            }else {
                screenMode = 0;
            }

            assetDescriptionView = findViewById(R.id.tvAssetDescription);
            assetCodeView = findViewById(R.id.tvAssetCode);
            assetDescriptionView.setText(assetDescription);
            assetCodeView.setText(assetCode);

            //asset detail views
            barcodeTextView = findViewById(R.id.tvBarcode);
            serialNoTextView = findViewById(R.id.tvSerialNo);
            deploymentDateTextView = findViewById(R.id.tvDeploymentDate);
            assetCapacityTextView = findViewById(R.id.tvCapacity);
            assetSizeTextView = findViewById(R.id.tvSize);
            assetBrandTextView = findViewById(R.id.tvBrand);
            brandLayout = findViewById(R.id.llBrand);

            //details to pick the right asset image
            companyId = app.promotion.RouteRepository.routeKey;
            // Both keys are static values read when the screen opens, not intent extras, and both
            // go into the image file name.
            branchId = CustomerVisitDb.visitKey;

            //updated asset image
            ImageView asset_img = findViewById(R.id.ivAssetImage);
        }
        catch (Exception ex)
        {
            AppLogger.logException("initVariables", ex, "AssetDescriptionActivity", true);
        }
    }
    /**
     * screenMode is passed to getAssetList with the current customer id. The local flag limits
     * each call to at most one image compression and background load.
     */
    public final void loadAssetsData() {
        assets.clear();
        Cursor cursor = null;
        boolean imageLoaded = false;
        try {

            RouteRepository routeQuery = new RouteRepository(1);
            cursor = routeQuery.getAssetList(CustomerRepository.customerId,screenMode);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        AssetItem asset = new AssetItem();
                        asset.assetCode = (cursor.getString(cursor.getColumnIndex("AssetCode")));
                        asset.serialNo = (cursor.getString(cursor.getColumnIndex("SerialNo")));
                        asset.assetDescription = (cursor.getString(cursor.getColumnIndex("AssetDescription")));
                        asset.eanNo = (cursor.getString(cursor.getColumnIndex("EANNo")));
                        cursor.getString(cursor.getColumnIndex("CustomerID"));
                        asset.assetId = (cursor.getInt(cursor.getColumnIndex("AssetID")));
                        asset.routeRemark = (cursor.getString(cursor.getColumnIndex("RouteRemark")));
                        String image = cursor.getString(cursor.getColumnIndex("AssetPhotoPath"));
                        if (null != image && image.length() > 0) {
                            asset.photoPath = image;
                            // The name uses the assetId field from the intent, not the row's id,
                            // so every row with a photo path points to the same file. For example,
                            // companyId 3, branchId 7 and assetId 12 give "Asset_3_7_12.jpg".
                            String imageName = "Asset_" + companyId + "_" + branchId + "_" + assetId + ".jpg";
                            File file;
                            // getExternalFilesDir returns null when external storage is
                            // unavailable; exists() then throws, and the catch ends the load.
                            File imageFolder = getExternalFilesDir("/ASSET/");
                            if (!imageFolder.exists()) {
                                imageFolder.mkdirs();
                            }
                            file = new File(imageFolder.getPath(), imageName);
                            // A missing file is skipped quietly. An existing one is compressed in
                            // place, with the same path as source and target, and then loaded off
                            // the main thread, once per call.
                            if (file.exists() && !imageLoaded) {
                                imageLoaded = true;
                                CommonUtils.compressImage(file, file.toString());
                                loadImageInThread(imageFolder.getPath() + File.separator + imageName);
                            }
                        }
                        else {
                            asset.photoPath = ("");
                        }
                        assets.add(asset);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            // Rows added before an exception remain in assets.
            AppLogger.logException("loadAssetsData", ex, getClass().getSimpleName(), true);
        }
    }

    /**
     * Only the first matching row is used. The ids are numbers concatenated into the SQL, and a
     * missing row leaves every view unchanged.
     */
    public final void setAssetDetails(){
        try{
            SyncState ss = SyncState.getInstance();
            Cursor cursor = null;
            String sql;
            sql = "SELECT  AssetCode ,SerialNo, EANNo, Branding, Capacity, MaintenanceExpiryDate,AdditionalInfo  FROM RtAssetDetails " +
                    " WHERE CustomerID = " + CustomerRepository.customerId + " AND AssetID = " + assetId;

            try {
                if (null == sql || sql.equals("")) {
                } else {
                    cursor = ss.getXsdDbAdapter().getRecordsByQuery(sql);
                }
            } catch (Exception ex) {
                AppLogger.logException("getAssetDescription", ex, RouteRepository.class.getSimpleName(), true);
            }

            if (null != cursor) {
                if(cursor.moveToFirst()){
                    barcodeTextView.setText(cursor.getString(cursor.getColumnIndex("EANNo")));
                    serialNoTextView.setText(cursor.getString(cursor.getColumnIndex("SerialNo")));

                    // A null or empty Branding hides the whole brand row instead of showing a
                    // blank value.
                    if(null != cursor.getString(cursor.getColumnIndex("Branding")) && !(cursor.getString(cursor.getColumnIndex("Branding")).isEmpty()))
                    {
                        assetBrandTextView.setText(cursor.getString(cursor.getColumnIndex("Branding")));
                    }
                    else
                    {
                        brandLayout.setVisibility(View.GONE);
                    }
                    assetCapacityTextView.setText(cursor.getString(cursor.getColumnIndex("Capacity")));
                    assetSizeTextView.setText(cursor.getString(cursor.getColumnIndex("AdditionalInfo")));

                    // The maintenance expiry date is formatted as dd/MM/yyyy with an English
                    // locale and shown in the deployment date view.
                    String dateString = cursor.getString(cursor.getColumnIndex("MaintenanceExpiryDate"));
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
                    String formattedDate = CommonUtils.getFormattedDate(dateString, formatter, true);
                    deploymentDateTextView.setText(formattedDate);
                }
                cursor.close();
            }

        }catch(Exception ex){
            AppLogger.logException("setAssetDetails",ex,getClass().getSimpleName(),true);
        }
    }
    /**
     * Shows an indeterminate progress dialog that cannot be cancelled and keeps it in
     * loadingDialog, then starts a new thread that runs a ViewLoadRunnable bound to this activity.
     */
    public final void loadImageInThread(final String path) {
        try {
            imagePath = path;
            try {
                loadingDialog = ProgressDialog.show(this, "", "Loading Image", true, false);
                // A null thread group puts the new thread in the current thread's group.
                Thread thread = new Thread(null, new ViewLoadRunnable(this));
                thread.start();
            } catch (Exception ex) {
                AppLogger.logException("loadViewInThread", ex, this.getClass().getSimpleName(), true);
            }
        } catch (Exception ex) {
            AppLogger.logException("Capture ASSET UpdateImage", ex, this.getClass().getName(), true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "AssetDescriptionActivity", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.Lbl_AssetDetails), 0, 0);
            initVariables();
            // The detail views are filled before the asset list loads, so the list's image load
            // cannot hold up the text fields.
            setAssetDetails();
            loadAssetsData();
        }catch(Exception ex){
            AppLogger.logException("onCreate", ex, "AssetDescriptionActivity", true);
        }
    }


}
