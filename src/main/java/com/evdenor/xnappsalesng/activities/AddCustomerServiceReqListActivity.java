/*
 * Lets a user create, edit or view one customer service request or feedback entry, with at most
 * one photo. onCreate reads the request and asset ids from the launching intent and, for a real
 * id, loads the stored request; initViews then fills the form in one of three modes: new general
 * request (-1), new asset request (-2) or existing request. The picker handlers for type, module,
 * issues and asset write their choices into the EditText fields and into issueList and issueIds,
 * and the done button validates these and copies them into a ServiceRequest before saving it. The
 * photo path comes from prepareImageFile and is shared by capture, save and back handling; the
 * static imageAdded flag carries a successful capture over to the next save.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.SyncRepository;

import app.model2.ReasonEntry;
import app.model2.ServiceRequest;

import app.promotion.RouteRepository;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Supplies its layout id through getContentLayoutId and handles the toolbar camera item and the
 * back key itself.
 */
public class AddCustomerServiceReqListActivity extends BaseNavigationActivity {
    /**
     * Created in onCreate and used for loading the request, building issue lists, choosing the
     * next request id for image names, and saving.
     */
    public SyncRepository requestRepository;

    public TextView statusText;
    public LinearLayout moduleLayout, issueLayout, subjectLayout, responseLayout, assetLayout;

    public EditText reqTypeSpinner, reqModuleSpinner, reqIssueSpinner, reqAssetSpinner, subjectText, commentText;
    public TextView dateText, responseDescText;
    /**
     * requestId -1 means a new request with "Others" defaults, -2 means a new request fixed to the
     * asset module, and any other value is the id of a stored request. assetId -1 means no asset
     * was preselected; the asset picker can change it later.
     */
    public int requestId = -1, assetId = -1;

    /**
     * Stays null for both sentinel ids until the done button builds a new one; for a real id it is
     * loaded in onCreate, and initViews, prepareImageFile and the toolbar handler read it without
     * a null check in that case.
     */
    public ServiceRequest serviceRequest;

    public FloatingActionButton doneButton;


    /**
     * Reasons for the current module; each entry's selected flag is toggled by the issue dialog.
     * It is replaced whenever a module is chosen or a mode is set up, so selections do not carry
     * across modules.
     */
    public ArrayList<ReasonEntry> issueList = new ArrayList<>();
    /**
     * issueNames joins the selected descriptions with ", " for display, and issueIds joins their
     * codes with "," for saving as reasonCodes. Example: selecting A (code 5) and B (code 7) gives
     * "A, B" and "5,7".
     */
    public String issueNames, issueIds;
    /**
     * issueItems is sized to issueList but only filled with text by btnSpIssueClick. assetItems
     * entries are expected to start with "<id>:", as both the preselection loop and the asset
     * picker parse that prefix.
     */
    public CharSequence[] moduleItems, issueItems, assetItems;
    public final ArrayList moduleList = new ArrayList();
    public ArrayList assetList;

    public File imageDir;

    /**
     * Static, so the flag outlives this screen instance. It is set by a successful capture and
     * cleared after a save that uses the image or when the screen is left with back.
     */
    public static boolean imageAdded;

    /**
     * Starts both issue strings empty so the concatenation in initViews and in the issue dialog
     * begins with no text.
     */
    public AddCustomerServiceReqListActivity() {
        issueNames = "";
        issueIds = "";
        assetList = new ArrayList();
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_xnapp_add_cust_ser_req;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "CustomerServiceRequest", 2, "TRACE", false);
            // A missing extra falls back to -1, so the screen opens as a new general request.
            requestId = getIntent().getIntExtra("RequestId", -1);
            assetId = getIntent().getIntExtra("AssetId", -1);
            // 18: camera menu item
            setActionBar(Arrays.asList(18), getResources().getString(R.string.LblMenu_Add_Customer_Service_Request), 0, 0);
            try {
                AppLogger.trace("loadRequestDataWithId ", "CustomerServiceRequest", 2, "TRACE", false);
                requestRepository = new SyncRepository(this, 2);
                // Both sentinel ids skip the lookup and leave serviceRequest null; the customer
                // comes from the static CustomerRepository.customerId.
                if (requestId != -1 && requestId != -2)
                    serviceRequest = requestRepository.getServiceRequest(CustomerRepository.customerId, requestId);
            } catch (Exception e) {
                // The load has its own catch so a failed lookup is logged under its own name and
                // onCreate still reaches initViews.
                AppLogger.logException("loadRequestDataWithId", e, "CustomerServiceRequest", true);
            }
            initViews();
            // onDestroy unregisters baseReceiver, catching and logging any failure.
            registerInstanceReceiver("CustomerServiceRequest");

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "CustomerServiceRequest", true);
        }

    }

    /*
     * This Method is used to initialize the ui elements
     * */
    public final void initViews() {
        try {
            dateText = findViewById(R.id.tv_reqDate);
            statusText = findViewById(R.id.tv_reqStatus);
            responseDescText = findViewById(R.id.tv_ResponseDesc);
            reqTypeSpinner = findViewById(R.id.ReqTypeSpinner);
            reqModuleSpinner = findViewById(R.id.ReqModuleSpinner);
            reqIssueSpinner = findViewById(R.id.ReqIssueSpinner);
            reqAssetSpinner = findViewById(R.id.ReqAssetSpinner);
            issueLayout = findViewById(R.id.llIssue);
            moduleLayout = findViewById(R.id.llModule);
            subjectLayout = findViewById(R.id.llSubject);
            responseLayout = findViewById(R.id.llResponse);
            assetLayout = findViewById(R.id.llAsset);
            assetLayout.setVisibility(View.GONE);
            subjectText = findViewById(R.id.etAddReqSubjectLbl);
            commentText = findViewById(R.id.etAddCommentReqTextLbl);
            doneButton = findViewById(R.id.fabBtn);
            // Needs doneButton to have been found first, since it tints the button and sets its
            // click handler.
            setupDoneButton();

            // Fixes imageDirPath and imageFileName for capture, save and back handling. It reads
            // requestRepository and, for a real id, serviceRequest, which is why onCreate sets
            // both before calling initViews.
            prepareImageFile();
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "CustomerServiceRequest", true);
            // Stops here if any view lookup failed, so the mode setup below never runs against
            // missing views.
            return;
        }
        try {
            // Insertion order sets the order of the module dialog; the array built from it is also
            // passed to getIssueList.
            moduleList.add(getString(R.string.LblText_Item_Order));
            moduleList.add(getString(R.string.LblText_Item_Promotion));
            moduleList.add(getString(R.string.LblText_Item_Asset));
            moduleList.add(getString(R.string.LblText_Item_Delivery));
            moduleList.add(getString(R.string.LblText_Item_Others));

            moduleItems = (CharSequence[]) moduleList.toArray(new CharSequence[moduleList.size()]);


            responseLayout.setVisibility(View.GONE);

            // Depends only on text already in the layout, because neither the status nor the date
            // text has been set by the code at this point.
            if (!statusText.getText().toString().isEmpty() || !dateText.getText().toString().isEmpty()) {
                findViewById(R.id.llStatus).setVisibility(View.VISIBLE);
            }

            // Asset mode: today's date, request type fixed, module locked to the asset label, and
            // issues loaded for that module with no preset reason codes.
            if (requestId == -2) {
                dateText.setText(getString(R.string.LabelDate) + " " + CommonUtils.formatCurrentDate("MMM dd, yyyy"));
                statusText.setVisibility(View.INVISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                reqTypeSpinner.setText(getString(R.string.LblText_Req));
                reqModuleSpinner.setText(getString(R.string.LblText_Item_Asset));
                reqModuleSpinner.setEnabled(false);
                issueList = requestRepository.getIssueList(getString(R.string.LblText_Item_Asset), moduleItems, null);
                issueItems = new CharSequence[issueList.size()];
                issueIds = "";
                reqIssueSpinner.setError(null);
                if (assetId != -1) {
                    // The asset list comes from the intent only when an asset id was given;
                    // otherwise assetList stays as the empty list from the constructor and the
                    // asset row stays hidden.
                    assetList = getIntent().getCharSequenceArrayListExtra("AssetList");
                    assetItems = (CharSequence[]) assetList.toArray(new CharSequence[assetList.size()]);
                    assetLayout.setVisibility(View.VISIBLE);
                    reqAssetSpinner.setEnabled(true);
                    // Matches on the "<id>:" prefix, so assetId 12 matches "12:X" but not "120:X".
                    // There is no break, so the last matching entry is shown.
                    for (CharSequence sequence : assetItems) {
                        if (sequence.toString().startsWith(assetId + ":"))
                            reqAssetSpinner.setText(sequence);
                    }
                }

            } else if (requestId == -1) {
                // New general request: today's date, type set to request, and both module and
                // issue set to the "Others" label.
                dateText.setText(getString(R.string.LabelDate) + " " + CommonUtils.formatCurrentDate("MMM dd, yyyy"));
                statusText.setVisibility(View.INVISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                reqTypeSpinner.setText(getString(R.string.LblText_Req));
                reqModuleSpinner.setText(getString(R.string.Lbl_Others));
                reqIssueSpinner.setText(getString(R.string.Lbl_Others));
            } else {
                // Existing request: issues are loaded for its stored module together with its
                // stored reason codes.
                statusText.setVisibility(View.VISIBLE);
                issueList = requestRepository.getIssueList(serviceRequest.moduleName, moduleItems, serviceRequest.reasonCodes);
                issueItems = new CharSequence[issueList.size()];
                // A request still marked new stays editable and shows today's date; its issue text
                // is built from the entries that come back marked selected.
                if (serviceRequest.isNew) {
                    dateText.setText(getString(R.string.LabelDate) + " " +
                            CommonUtils.formatCurrentDate("MMM dd, yyyy"));
                    doneButton.setVisibility(View.VISIBLE);
                    if (serviceRequest.reasonCodes != null && !serviceRequest.reasonCodes.isEmpty()) {
                        for (int i = 0; i < issueList.size(); i++) {
                            if (issueList.get(i).selected) {
                                issueNames = issueNames + issueList.get(i).description + ", ";
                            }
                        }
                        // Cuts the trailing ", " at the last comma, so "A, B, " becomes "A, B".
                        if (!issueNames.isEmpty())
                            issueNames = issueNames.substring(0, issueNames.lastIndexOf(","));
                    }

                } else {
                    // A request no longer marked new is shown read-only: the done button is hidden
                    // and every input is disabled and made unfocusable.
                    doneButton.setVisibility(View.INVISIBLE);
                    reqTypeSpinner.setEnabled(false);
                    reqModuleSpinner.setEnabled(false);
                    reqIssueSpinner.setEnabled(false);
                    reqTypeSpinner.setFocusable(false);
                    reqModuleSpinner.setFocusable(false);
                    reqIssueSpinner.setFocusable(false);
                    subjectText.setEnabled(false);
                    subjectText.setFocusable(false);
                    commentText.setFocusable(false);
                    responseDescText.setFocusable(false);

                    commentText.setEnabled(false);
                    responseDescText.setEnabled(false);

                    // The response row was hidden earlier and appears only when there is response
                    // text to show.
                    if (!TextUtils.isEmpty(serviceRequest.responseText)) {
                        responseDescText.setText(serviceRequest.responseText);
                        responseLayout.setVisibility(View.VISIBLE);
                    }
                    // The stored request date is reformatted for display; if the conversion gives
                    // empty text, the date field keeps whatever it had.
                    String date = CommonUtils.convertDateFormat(serviceRequest.requestDate, "MM/dd/yyyy",
                            "yyyy-MM-dd");
                    if (!TextUtils.isEmpty(date)) {
                        dateText.setText(getString(R.string.LabelDate) + " " +
                                date);
                    }


                }
                // Type 0 shows the subject, module and issue rows as a request; any other value is
                // shown as feedback with those rows hidden.
                if (serviceRequest.requestType == 0) {
                    reqTypeSpinner.setText(getResources().getString(R.string.LblText_Req));
                    subjectLayout.setVisibility(View.VISIBLE);
                    moduleLayout.setVisibility(View.VISIBLE);
                    issueLayout.setVisibility(View.VISIBLE);
                } else {
                    subjectLayout.setVisibility(View.GONE);
                    moduleLayout.setVisibility(View.GONE);
                    issueLayout.setVisibility(View.GONE);
                    reqTypeSpinner.setText(getResources().getString(R.string.TitleText_Feedback));
                }
                commentText.setText(serviceRequest.requestText);
                responseDescText.setText(serviceRequest.responseText);
                subjectText.setText(serviceRequest.requestTitle);
                // An existing request with no selected issues shows "Others" in the issue field.
                if (issueNames.isEmpty())
                    issueNames = getString(R.string.Lbl_Others);
                reqIssueSpinner.setText(issueNames);
                reqModuleSpinner.setText(serviceRequest.moduleName);
                // Maps status 0 to 3 to open, in progress, resolved and rejected with their
                // colours; any other value leaves the status text unchanged.
                switch (serviceRequest.requestStatus) {
                    case 0:
                        statusText.setText(getResources().getString(R.string.Txt_OPEN));
                        statusText.setTextColor(getResources().getColor(R.color.yellow_status));
                        break;
                    case 1:
                        statusText.setText(getResources().getString(R.string.Txt_IN_PROGRESS));
                        statusText.setTextColor(getResources().getColor(R.color.blue_status_v2));
                        break;
                    case 2:
                        statusText.setText(getResources().getString(R.string.Txt_RESOLVED));
                        statusText.setTextColor(getResources().getColor(R.color.green_status));
                        break;
                    case 3:
                        statusText.setText(getResources().getString(R.string.Txt_REJECTED));
                        statusText.setTextColor(getResources().getColor(R.color.red_status));
                        break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "CustomerServiceRequest", true);
        }
    }

    /*
     * This Method is used to set the directory where the file to be saved
     * */
    public String imageDirPath = "", imageFileName = "";

    /**
     * Builds "ServiceReq_<routeKey>_<customerId>_<id>.jpg" in the SERVICEREQ folder, where id is
     * the stored request id plus "_1" for a real id, or the repository's next request id
     * otherwise. Example: route R1, customer 7 and request 40 give ServiceReq_R1_7_40_1.jpg.
     * Returns null if any step throws.
     */
    public final File prepareImageFile() {

        File file = null;
        try {
            AppLogger.trace("setDirectory", getClass().getSimpleName(), 2, "TRACE", false);
            // getExternalFilesDir returns app-specific external storage; String.valueOf turns a
            // null result into the text "null".
            imageDirPath = String.valueOf(getExternalFilesDir("/SERVICEREQ/"));
            imageDir = new File(imageDirPath);
            if (!imageDir.exists()) {
                imageDir.mkdir();
            }
            // Each call recomputes the name, so the CameraX path in captureImage and the stored
            // fields always agree after a capture.
            imageFileName = "ServiceReq_" + RouteRepository.routeKey + "_" + CustomerRepository.customerId + "_" + (requestId != -1 && requestId != -2 ? serviceRequest.serviceRequestId + "_1" : requestRepository.getNextServiceRequestId()) + ".jpg";
            file = new File(imageDir.getPath(), imageFileName);
        } catch (Exception e) {
            AppLogger.logException("setDirectory", e, "CustomerServiceRequest", true);
        }
        return file;
    }

    /*
     * This method is used to add the submit button and set the click action
     * */
    public final void setupDoneButton() {
        // Tint and icon colour come from the shared AppState theme colours.
        ColorStateList colorStateList = ColorStateList.valueOf(AppState.primaryColor);
        doneButton.setBackgroundTintList(colorStateList);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_done);
        drawable.setTint(AppState.onPrimaryColor);
        doneButton.setImageDrawable(drawable);
        // On a valid form, copies the fields into serviceRequest, attaches the captured photo if
        // any, saves, and closes the screen on success.
        doneButton.setOnClickListener(view -> {
            try {
                if (validateForm()) {
                    // Both sentinel ids build a fresh request with id -1; a stored request is
                    // updated in place, keeping fields this handler does not set.
                    if (requestId == -1 || requestId == -2) {
                        serviceRequest = new ServiceRequest();
                        serviceRequest.serviceRequestId = -1;
                    }
                    // The type is chosen by comparing the field text with the request label;
                    // anything else is saved as feedback with the feedback title.
                    if (reqTypeSpinner.getText().toString().equalsIgnoreCase(getString(R.string.LblText_Req)))
                    {
                        serviceRequest.requestType = 0;
                    serviceRequest.requestTitle = subjectText.getText().toString();}
                    else
                    {
                        serviceRequest.requestType = 1;
                    serviceRequest.requestTitle = getString(R.string.TitleText_Feedback);}

                    serviceRequest.moduleName = reqModuleSpinner.getText().toString();
                    // The asset id is copied only in asset mode, which includes a choice made
                    // later in the asset picker.
                    if (requestId == -2 && assetId != -1)
                        serviceRequest.assetId = assetId;
                    serviceRequest.requestText = commentText.getText().toString();
                    // Every save resets the status to 0, which initViews shows as open.
                    serviceRequest.requestStatus = 0;
                    File photoFile = new File(imageDir.getPath(), imageFileName);
                    // The camera has already written to the prepared path. Any earlier image at
                    // another path is deleted before the new path is stored, so a request keeps
                    // one image on disk.
                    // The new file is then compressed in place.
                    if (imageAdded && !photoFile.toString().isEmpty()) {
                        if (serviceRequest.requestImageUrl != null && !serviceRequest.requestImageUrl.isEmpty()
                                && !serviceRequest.requestImageUrl.equals(photoFile.toString()))
                            CommonUtils.deleteFile(serviceRequest.requestImageUrl);
                        CommonUtils.compressImage(new File(imageDirPath, imageFileName),photoFile.toString());
                        serviceRequest.requestImageUrl = photoFile.toString();
                        imageAdded = false;
                    }
                    // Reason codes are overwritten only when some were collected, so editing a
                    // stored request without opening the issue dialog keeps its earlier codes.
                    if (issueIds != null && issueIds.length() > 0)
                        serviceRequest.reasonCodes = issueIds;
                    // On success the caller gets RESULT_OK and the screen closes; on failure it
                    // stays open with the entered data.
                    if (requestRepository.saveServiceRequest(serviceRequest)) {
                        setResult(RESULT_OK);
                        Toast.makeText(this, reqTypeSpinner.getText().toString() + " submitted Successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(this, reqTypeSpinner.getText().toString() + " Not Saved", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                AppLogger.logException("onBtnDone", e, getClass().getSimpleName(), true);
            }
        });
    }

    /*
     * This method is used to validate the form to ensure all required field are entered
     * */
    public final boolean validateForm() {

        // view holds the last failing field. Checks run in the order module, issue, asset,
        // comment, subject, so when several fail, focus goes to the latest one.
        boolean isValid = true;
        View view = null;

        // Validations
        try {
            // Request type: module, issue and subject are required, along with the asset and
            // comment in the cases below.
            if (reqTypeSpinner.getText().toString().equalsIgnoreCase(getString(R.string.LblText_Req))) {
                if (TextUtils.isEmpty(reqModuleSpinner.getText())) {
                    reqModuleSpinner.setError(getString(R.string.LblText_errorRequired));
                    view = reqModuleSpinner;
                    isValid = false;
                }
                if (TextUtils.isEmpty(reqIssueSpinner.getText())) {
                    reqIssueSpinner.setError(getString(R.string.LblText_errorRequired));
                    Toast.makeText(this, getString(R.string.LblText_errorIssueRequired), Toast.LENGTH_SHORT).show();
                    view = reqIssueSpinner;
                    isValid = false;
                }
                // The asset is required only when an asset id is set and the asset list is not
                // empty.
                if (assetId != -1) if (assetList.size()!=0){
                    if (TextUtils.isEmpty(reqAssetSpinner.getText())) {
                        reqAssetSpinner.setError(getString(R.string.LblText_errorRequired));
                        Toast.makeText(this, getString(R.string.LblText_errorAssetRequired), Toast.LENGTH_SHORT).show();
                        view = reqAssetSpinner;
                        isValid = false;
                    }}
                // The comment becomes required when the issue is empty, is the "Others" label, or
                // has no collected codes. Example: an issue field reading "Others" with an empty
                // comment fails.
                if ((TextUtils.isEmpty(reqIssueSpinner.getText()) || reqIssueSpinner.getText().toString()
                        .equalsIgnoreCase(getString(R.string.Lbl_Others)) || issueIds == null || issueIds.length() == 0) &&
                        TextUtils.isEmpty(commentText.getText())) {
                    commentText.setError(getString(R.string.LblText_errorRequired));
                    view = commentText;
                    isValid = false;
                }
                if (TextUtils.isEmpty(subjectText.getText())) {
                    subjectText.setError(getString(R.string.LblText_errorRequired));
                    view = subjectText;
                    isValid = false;
                }

            }
            else
            {
                // Feedback only needs the comment.
                if (TextUtils.isEmpty(commentText.getText())) {
                    commentText.setError(getString(R.string.LblText_errorRequired));
                    view = commentText;
                    isValid=false;
                }
            }
            // Every branch that clears isValid also sets view, so view is non-null here.
            if (!isValid) {
                view.requestFocus();
            }

        } catch (Exception e) {
            AppLogger.logException("validate", e, getClass().getSimpleName(), true);
        }
        return isValid;
    }

    /*
     * These method is triggered when the ToolBar menu item is selected
     * */
    @Override
    public final void onToolbarMenuItemSelected(int id) {
        AppLogger.trace("onToolBarMenuItemSelected clicked", "ImageViewer", 2, "TRACE", false);
        // 18: camera menu item
        if (id == 18) {
            try {
                // New requests, and stored ones without an image, go straight to the camera;
                // otherwise the image viewer opens with the stored path and the prepared path.
                if (requestId == -1 || requestId == -2 || (serviceRequest.requestImageUrl == null || serviceRequest.requestImageUrl.equals("")))
                    captureImage();
                else {
                    File photoFile = new File(imageDir.getPath(), imageFileName);
                    Intent intent = new Intent(this, TaskImagePopUp.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("imagepath", serviceRequest.requestImageUrl);
                    intent.putExtra("newimagepath", photoFile.toString());
                    intent.putExtra("ServiceReq", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } catch (Exception e) {
                AppLogger.logException("MENU_ITEM_ASSET_CAMERA Click ", e, getClass().getSimpleName(), true);
            }
        } else {
            super.onToolbarMenuItemSelected(id);
        }
    }

    /*
     *This method is used to add the feedback module related image
     */
    public final void captureImage() {
        Intent intent;
        try {
            AppLogger.trace("captureImage", getClass().getSimpleName(), 2, "TRACE", false);
            // captureMode 0 uses the system camera, which writes to a FileProvider URI; the
            // authority packageName + ".provider" has to match the provider declared for the app.
            // Other modes open CameraXActivity with a freshly prepared path.
            if (AppConfig.captureMode == 0) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", new File(imageDir.getPath(), imageFileName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent = new Intent(this, CameraXActivity.class);
                intent.putExtra("imageFilePath", prepareImageFile().getPath());
            }
            // Request code 100 is the only one onActivityResult handles.
            startActivityForResult(intent, 100);

        } catch (Exception e) {
            AppLogger.logException("captureImage ", e, getClass().getSimpleName(), true);
        }

    }

    /*
     * This method is triggered to handle the action from the activity invoked using startactivityresult like camera etc
     * */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.trace("onActivityResult ", getClass().getSimpleName(), 2, "TRACE", false);
        // Only a successful capture sets the flag; a cancelled one leaves it as it was.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            try {
                imageAdded = true;
                Toast.makeText(AddCustomerServiceReqListActivity.this, "Image Added", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                AppLogger.logException("onActivityResult camera", e, getClass().getSimpleName(), true);
            }
        }
    }

    /*
     * This method is run when the back key is pressed
     * */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here directly rather than passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When an existing request is left without saving, a newly captured image is deleted,
            // unless it sits at the stored image's path.
            // New requests keep the file because its name comes from the next request id.
            if (requestId != -1 && requestId != -2 && imageAdded
                    && !new File(imageDir.getPath(), imageFileName).toString().equals(serviceRequest.requestImageUrl))
                CommonUtils.deleteFile(new File(imageDir.getPath(), imageFileName).toString());
            // Cleared for every back press, so the static flag does not carry a capture over to
            // the next screen instance.
            imageAdded = false;
            finish();
        }
        // Returns false for every key without calling the superclass.
        return false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that is logged rather than allowed to escape.
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "CustomerServiceRequest", true);
        }
    }

    /*
     * This method is used to select the request type like request or feedback
     * */
    public void btnSpReqTypeClick(View view) {

        try {
            // Offers the request and feedback labels; the one matching the current field text is
            // preselected, otherwise the first.
            ArrayList arrayList = new ArrayList();
            arrayList.add(getString(R.string.LblText_Item_Request));
            arrayList.add(getString(R.string.LblText_Item_Feedback));

            CharSequence[] items = (CharSequence[]) arrayList.toArray(new CharSequence[arrayList.size()]);
            int selection = 0;
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(reqTypeSpinner.getText().toString())) {
                    selection = i;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Request Type");
            builder.setSingleChoiceItems(items, selection, new DebouncedDialogClickListener() {
                @Override
                public void handleClick(DialogInterface dialog, int which) {
                    reqTypeSpinner.setText(items[which]);
                    // Choosing the entry whose text equals the feedback title clears and hides the
                    // module, issue and subject rows; any other choice shows them again with
                    // "Others" defaults.
                    if (items[which].equals(getResources().getString(R.string.TitleText_Feedback))) {
                        issueLayout.setVisibility(View.GONE);
                        moduleLayout.setVisibility(View.GONE);
                        subjectLayout.setVisibility(View.GONE);
                        reqModuleSpinner.setText("");
                        reqIssueSpinner.setText("");
                    } else {
                        issueLayout.setVisibility(View.VISIBLE);
                        moduleLayout.setVisibility(View.VISIBLE);
                        subjectLayout.setVisibility(View.VISIBLE);
                        reqModuleSpinner.setText(getString(R.string.Lbl_Others));
                        reqIssueSpinner.setText(getString(R.string.Lbl_Others));
                    }
                    // The subject is cleared for either choice.
                    subjectText.setText("");
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("btnSpReqTypeClick ", e, this.getClass().getSimpleName(), true);
        }
    }

    /*
     * This method is used to select the module like order or promotion etc
     * */
    public void btnSpModuleClick(View view) {

        try {
            // The dialog opens only once initViews has built moduleItems.
            if (moduleItems != null && moduleItems.length > 0) {
                int selection = 0;
                for (int i = 0; i < moduleItems.length; i++) {
                    if (moduleItems[i].equals(reqModuleSpinner.getText().toString())) {
                        selection = i;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.LblText_Module));
                builder.setSingleChoiceItems(moduleItems, selection, new DebouncedDialogClickListener() {
                    @Override
                    public void handleClick(DialogInterface dialog, int which) {
                        reqModuleSpinner.setText(moduleItems[which]);
                        // Choosing a module reloads its issues with no preset codes and clears
                        // issueIds, so codes from the old module are not saved.
                        issueList = requestRepository.getIssueList(moduleItems[which], moduleItems, null);
                        issueItems = new CharSequence[issueList.size()];
                        reqIssueSpinner.setText(getString(R.string.Lbl_Others));
                        issueIds = "";
                        reqIssueSpinner.setError(null);
                        dialog.cancel();
                    }
                });


                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("btnSpModuleClick ", e, this.getClass().getSimpleName(), true);
        }

    }

    /*
     * This method is used to select the issues of the request
     * */
    public void btnSpIssueClick(View view) {

        try {
            // With no issues loaded, a single "Others" entry is added so the dialog is never
            // empty.
            if (issueList == null || issueList.size() == 0)
                issueList.add(new ReasonEntry(getString(R.string.Lbl_Others)));
            boolean[] selections = new boolean[issueList.size()];
            // issueItems is reused when it already has entries; the loop below refills it from
            // issueList so texts and selections line up.
            if(issueItems==null||issueItems.length==0)
                issueItems=new CharSequence[issueList.size()];
            for (int i = 0; i < issueList.size(); i++) {
                issueItems[i] = issueList.get(i).description;
                if (issueList.get(i).selected)
                    selections[i] = true;
            }
            reqIssueSpinner.setError(null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.LblText_Issue));
            builder.setMultiChoiceItems(issueItems, selections,
                    (dialog, which, isChecked) -> issueList.get(which).selected = !issueList.get(which).selected);
            // The dialog cannot be dismissed without pressing OK, so the text and codes are always
            // rebuilt after a change.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (issueList.size() > 0) {
                            issueNames = "";
                            issueIds = "";
                            for (int i = 0; i < issueList.size(); i++) {
                                if (issueList.get(i).selected) {
                                    issueNames = issueNames + issueList.get(i).description + ", ";
                                    // Entries without a code add to the names but not to the ids,
                                    // so "Others" alone gives display text but empty issueIds.
                                    if (issueList.get(i).code != null)
                                        issueIds = issueIds + issueList.get(i).code + ",";
                                }
                            }
                            if (issueNames.length() > 0)
                                issueNames = issueNames.substring(0, issueNames.lastIndexOf(","));
                            if (issueIds.length() > 0)
                                issueIds = issueIds.substring(0, issueIds.lastIndexOf(","));

                            reqIssueSpinner.setText(issueNames);
                        } else {
                            reqIssueSpinner.setText(getString(R.string.Lbl_Others));
                        }
                    } catch (Exception e) {
                        AppLogger.logException("btnSpIssueClick- ok click ", e, this.getClass().getSimpleName(), true);
                    }

                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            // getButton returns null before show, so the button colour is set only after the
            // dialog is shown.
            Button negBtn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            negBtn.setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("btnSpIssueClick ", e, this.getClass().getSimpleName(), true);
        }
    }


    public void btnSpAssetClick(View view) {

        try {
            // The dialog opens only when assetItems was filled in asset mode.
            if (assetItems != null && assetItems.length > 0) {
                int selection = 0;
                for (int i = 0; i < assetItems.length; i++) {
                    if (assetItems[i].equals(reqAssetSpinner.getText().toString())) {
                        selection = i;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.LblText_Item_Asset));
                builder.setSingleChoiceItems(assetItems, selection, new DebouncedDialogClickListener() {
                    @Override
                    public void handleClick(DialogInterface dialog, int which) {
                        reqAssetSpinner.setText(assetItems[which]);
                        String text = assetItems[which].toString();
                        // Parses the id before the first colon, so "12:X" sets assetId to 12,
                        // which the done button then saves in asset mode.
                        assetId = Integer.parseInt(text.substring(0, text.indexOf(":")));

                        dialog.cancel();
                    }
                });


                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("btnSpAssetClick ", e, this.getClass().getSimpleName(), true);
        }

    }

}
