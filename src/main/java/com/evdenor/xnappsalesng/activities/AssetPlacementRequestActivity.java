/*
 * Collects an asset placement request for the current customer: text fields typed on screen plus
 * three attached documents (outlet proof, owner proof and a digital signature), each uploaded as a
 * PDF. The outlet and owner proof buttons hand off to click listeners, the signature button clears
 * both proof flags and starts a capture dialog, and the results come back in onActivityResult,
 * which calls uploadPdf. uploadPdf runs UploadPdfTask on a new thread, and that task writes the
 * returned URL into the request field picked by isOutletProof and isOwnerProof, so those flags
 * must be set before the upload starts. Toolbar item 27 stores the request with the next free id
 * and closes the screen.
 */
package com.evdenor.xnappsalesng.activities;

import logging.ErrorLogger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import com.evdenor.xnappsalesng.khz.R;

import app.model2.AssetPlacementRequest;
import app.sales.CustomerRepository;
import app.ui.MultiActionClickListener;
import listeners.ActionClickListener;
import app.util.AppConstants;
import app.util.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public class AssetPlacementRequestActivity extends BaseNavigationActivity {

    public EditText assetSizeInput;
    public EditText placementTypeInput;
    public EditText authorizedPersonInput;
    public EditText signNameInput;
    public EditText signDesignationInput;
    public EditText signIdentityInput;
    public Button outletProofButton;
    public Button ownerProofButton;
    public Button digitalSignButton;
    public CustomerRepository dataManager;
    public AssetPlacementRequest request;
    /**
     * Which proof is being attached; read when an upload finishes to pick the request field for
     * the URL, with both flags false meaning the digital signature.
     */
    public boolean isOutletProof = false;
    public boolean isOwnerProof = false;
    public String fileName = "";
    public int requestId = 0;
    public String pdfPath = "";
    /**
     * Written from the upload worker thread with the URL returned by the upload.
     */
    public String uploadedUrl;
    /**
     * Created with the activity on the main thread, so tasks posted to it, such as dismissing the
     * upload dialog, run on the UI thread.
     */
    public final Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String title = getResources().getString(R.string.TitleText_Asset_Placement_Request);
            // 27 is the toolbar menu id that onToolbarMenuItemSelected treats as save.
            setActionBar(null, title, 0, 27);
            initViews();
            AppPreferences.writeStringPreference("current_screen", "AssetPlacementRequest");
        } catch (Exception e) {
            ErrorLogger.logException("onCreate", e, "AssetPlacementRequest", true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_asset_placement_request;
    }

    public final void initViews() {
        try {
            assetSizeInput = findViewById(R.id.et_asset_size);
            placementTypeInput = findViewById(R.id.et_placement_type);
            authorizedPersonInput = findViewById(R.id.et_authorized_person);
            signNameInput = findViewById(R.id.et_sign_name);
            signDesignationInput = findViewById(R.id.et_sign_designation);
            signIdentityInput = findViewById(R.id.et_sign_identity_number);
            outletProofButton = findViewById(R.id.btn_outlet_proof);
            ownerProofButton = findViewById(R.id.btn_owner_proof);
            digitalSignButton = findViewById(R.id.btn_digital_sign);

            dataManager = new CustomerRepository(0, 0);
            // Initialize empty request object
            request = new AssetPlacementRequest();
            // The result is RESULT_OK from the start, so the caller gets OK unless setResult is
            // called again.
            setResult(RESULT_OK);
            outletProofButton.setOnClickListener(new ActionClickListener(4, this));

            ownerProofButton.setOnClickListener(new MultiActionClickListener(3, this));

            // Clearing both flags makes the finished upload store its URL in digitalSignUrl.
            digitalSignButton.setOnClickListener(v -> {
                isOutletProof = false;
                isOwnerProof = false;
                startCapturePodDialog(0, true);
            });
        } catch (Exception e) {
            ErrorLogger.logException("initVariables", e, "AssetPlacementRequest", true);
        }
    }

    public final void saveRequest() {
        try{
            // Next free request id
            int maxId;
            try {
                // COALESCE turns an empty table's NULL maximum into 0, so ids start at 1; with a
                // highest id of 7 the new request gets 8. A null or empty result, or a failing
                // query, falls back to 0.
                String value = dataManager.session.getXsdDbAdapter()
                        .executeScalarString("SELECT COALESCE(MAX(AssetRequestID), 0) FROM RtAssetPlacementRequest");
                if (value != null && !value.equals("")) {
                    maxId = Integer.parseInt(value) + 1;
                } else {
                    maxId = 0;
                }
            } catch (Exception e) {
                ErrorLogger.logException("getMaxNewMaxAssetRequestID", e, CustomerRepository.class.getSimpleName(), true);
                maxId = 0;
            }
            requestId = maxId;
            // The form fields are copied into request only now, so text typed after the uploads is
            // still saved.
            populateRequestFields();
            dataManager.addAssetPlacementRequest(request);
        }catch (Exception e){
            ErrorLogger.logException("saveAssetPlacementRequest", e, "AssetPlacementRequest", true);
        }

    }
    /**
     * Copies requestId and all six text inputs into request as strings; the URL fields are filled
     * separately by the upload task.
     */
    public final void populateRequestFields() {
        try{
            request.assetRequestId = String.valueOf(requestId);
            request.assetSize = assetSizeInput.getText().toString();
            request.placementType = placementTypeInput.getText().toString();
            request.authorizedPerson = authorizedPersonInput.getText().toString();
            request.signName = signNameInput.getText().toString();
            request.signDesignation = signDesignationInput.getText().toString();
            request.signIdentityNumber = signIdentityInput.getText().toString();
        }catch (Exception e){
            ErrorLogger.logException("setAssetFields", e, "AssetPlacementRequest", true);
        }
    }

    public final void uploadPdf(String pdfFilePath) {
        try {
            // Show progress dialog for uploading
            final ProgressDialog uploadDialog = ProgressDialog.show(this, "",
                    getString(R.string.Msg_Loading), true, false);

            // The upload runs off the UI thread, and this method returns at once, before the URL
            // is known.
            new Thread(new UploadPdfTask(this, pdfFilePath, uploadDialog)).start();
        } catch (Exception e) {
            ErrorLogger.logException("uploadPdfToS3", e, "HotelClaimsActivity", true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int menuID) {
        try{
            // Saves, then finishes; any other menu id goes to the base class.
            if (menuID == 27){
                saveRequest();
                finish();
            }else {
                super.onToolbarMenuItemSelected(menuID);
            }
        }catch(Exception e){
            ErrorLogger.logException("onToolBarMenuItemSelected", e, getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Outlet and owner proof results carry a PDF path. An absent or empty path returns
                // without uploading or changing the button; otherwise the button then shows the
                // chosen path.
                case 14:
                    if(isOutletProof){
                        pdfPath = data.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_PDF");
                        if(pdfPath == null || pdfPath.isEmpty()){
                            return;
                        }
                        uploadPdf(pdfPath);
                        outletProofButton.setText(data.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_PDF"));
                    }else if(isOwnerProof) {
                        pdfPath = data.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_PDF");
                        if(pdfPath == null || pdfPath.isEmpty()){
                            return;
                        }
                        uploadPdf(pdfPath);
                        ownerProofButton.setText(data.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_PDF"));
                    }
                    break;
            }
        } else {
            // Request 15 is handled in this branch, when resultCode is not RESULT_OK: the
            // signature image saved for the current customer under the POD folder is turned into a
            // one-page PDF and uploaded.
            if (requestCode == 15) {
                try {
                    // Load signature image from external files directory
                    String AppImageFolderName = AppConstants.appImageFolderName;
                    File signatureFolder = getExternalFilesDir("/POD/");
                    File imgFile = new File(signatureFolder + "/DigitalSign_" + CustomerRepository.customerCode + "_" + ".jpg");
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    if (bitmap == null) {
                        Objects.toString(signatureFolder);
                    }
                    // === Convert to PDF ===
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // The page is the bitmap's pixel size, so a 600 x 300 image gives a 600 x 300
                    // page numbered 1 and the bitmap is drawn at 0,0 without scaling.
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
                    // Each signature capture builds and closes its own document.
                    PdfDocument pdfDocument = new PdfDocument();
                    PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                    page.getCanvas().drawBitmap(bitmap, 0, 0, null);
                    pdfDocument.finishPage(page);

                    // === Save PDF to Document folder ===
                    File docFolder = getExternalFilesDir("/Document");
                    if (!docFolder.exists()) docFolder.mkdirs();

                    // Slashes in the customer code are replaced so they don't create subfolders,
                    // and the timestamp gives each capture a new name. The file must be in the
                    // Document folder because UploadPdfTask looks it up there by name.
                    fileName = "/DigitalSign_" + CustomerRepository.customerCode.replaceAll("/", "_") + "_" + System.currentTimeMillis() + ".pdf";
                    File pdfFile = new File(docFolder, fileName);

                    // If writing fails, the document is closed and nothing is uploaded.
                    try (FileOutputStream out = new FileOutputStream(pdfFile)) {
                        pdfDocument.writeTo(out);
                    } catch (IOException e) {
                        ErrorLogger.logException("doInBackground", e, "ImageViewer", true);
                        pdfDocument.close();
                        return;
                    }
                    pdfDocument.close();
                    uploadPdf(pdfFile.getPath().toString());
                } catch (Exception e) {
                    ErrorLogger.logException("onActivityResult", e, "AssetPlacementRequest", true);
                }
            }
        }
    }
}
