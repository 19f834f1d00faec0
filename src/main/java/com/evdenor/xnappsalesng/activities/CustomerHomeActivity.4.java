package com.evdenor.xnappsalesng.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import app.db2.DbCommon;
import app.dialogs.DownloadFailedFragment;
import app.errors.ErrorReporter;
import app.features.RouteDataHelper;
import listeners.BlockCompleteListener;
import app.listeners.ConfirmDialogListener;
import app.listeners.DataRefreshListener;
import listeners.EndVisitListener;
import listeners.HomeActionListener;
import listeners.RetryListener;
import app.logging.AppLogger;
import app.listeners.MapReadyListener;
import app.model2.JobRecord2;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.RouteSettings;
import app.sync.RestCallTask;
import app.ui.listeners.SendMessageClickListener;
import app.util.CommonUtils;
import app.util.SyncState;

import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * CustomerHomeActivity
 *
 * Home screen for the selected customer: builds the option menu and handles its
 * actions, visit start/end and customer data download.
 */
public class CustomerHomeActivity extends BaseNavigationActivity
        implements HomeActionListener, MapReadyListener, ConfirmDialogListener,
                   RetryListener, BlockCompleteListener, DataRefreshListener, EndVisitListener {

    // =====================================================================
    // Constants
    // =====================================================================
    private static final String SCREEN_TAG = "CustomerHomeActivity";

    // =====================================================================
    // Fields
    // =====================================================================
    public JobRecord2 appSettings;
    public CustomerRepository customerData;
    public ArrayList<String[]> divisionList;
    public String currentCustomerCode;
    /**
     * This field stays null until initProgressDialogs runs, and also if that method fails before
     * the assignment.
     */
    public ProgressDialog downloadProgressDialog;
    public ProgressDialog syncProgressDialog;

    // =====================================================================
    // Profile Photo
    // =====================================================================

    public final Bitmap loadCustomerProfileBitmap() {
        Bitmap bitmap = null;

        try {
            // getExternalFilesDir returns null when shared storage is unavailable. The call on it
            // then throws, the outer catch reports it, and the method returns null.
            File imgFilePath = getExternalFilesDir("/Customer Profile");
            if (!imgFilePath.exists()) {
                imgFilePath.mkdirs();
            }

            // The file name is routeKey, an underscore, then the customer code with "/" turned
            // into "_", plus ".jpg". For example, route key 7 and code "A/12" give "7_A_12.jpg",
            // so the code cannot add directory levels.
            String filePath = RouteRepository.routeKey + "_"
                    + CustomerRepository.customerCode.replaceAll("/", "_") + ".jpg";

            File imgFile = new File(imgFilePath.getPath(), filePath);

            // This field receives the full path of the expected profile image, whether or not the
            // file exists, not a customer code.
            currentCustomerCode = imgFile.toString();

            Display display = getWindowManager().getDefaultDisplay();

            // A local file takes priority over the stored image path. A successful load writes
            // this path back to the repository. If that update fails, it is only logged and the
            // bitmap is still returned.
            if (imgFile.exists()) {
                int targetW = display.getWidth();
                int targetH = display.getHeight();
                // Decode the image file into a Bitmap sized to fill the view
                bitmap = CommonUtils.decodeSampledBitmap(imgFile.toString(), targetW, targetH);
                bitmap = CommonUtils.rotateBitmap90(bitmap);
                try {
                    CustomerRepository.updateCustomerImagePath(this, imgFile.getPath());
                } catch (Exception e) {
                    AppLogger.logException("getImgCustProfile-updateImageURL", e, this.getClass().getSimpleName(), true);
                }
            } else {
                // The stored path is used only when it is non-null and contains "https". Otherwise
                // the bitmap stays null.
                String custImgPath = CustomerRepository.getCustomerImagePath();

                if (custImgPath != null && custImgPath.contains("https")) {
                    BitmapFactory.Options bmpfactoryoptions = new BitmapFactory.Options();
                    bmpfactoryoptions.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(custImgPath, bmpfactoryoptions);
                    final int height = bmpfactoryoptions.outHeight;
                    final int width = bmpfactoryoptions.outWidth;
                    bmpfactoryoptions.inSampleSize = CommonUtils.calculateInSampleSize(bmpfactoryoptions, width, height);

                    // Decode bitmap with inSampleSize set
                    bmpfactoryoptions.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(custImgPath, bmpfactoryoptions);
                    bitmap = BitmapFactory.decodeFile(custImgPath);
                }
            }
        } catch (Exception e) {
            // Any failure ends here and returns null. The photo menu item treats null as "no photo
            // yet" and starts a capture.
            ErrorReporter.reportException(this, "getImgCustProfile", e, true);
        }
        return bitmap;
    }

    // =====================================================================
    // Menu
    // =====================================================================

    @Override
    public final void onToolbarMenuItemSelected(int itemId) {
        switch (itemId) {
            case 3:
                AppLogger.trace("onOptionsItemSelected GEO Code", this.getClass().getSimpleName(), 2, "NAV", false);
                // In geoCodeMode 3 a customer that is already geocoded cannot be geocoded again.
                // Either coordinate being nonzero counts as geocoded, so (0, 0) is treated as not
                // geocoded.
                if (RouteSettings.geoCodeMode == 3 &&
                        (CustomerRepository.geoCodeX != 0 || CustomerRepository.geoCodeY != 0)) {
                    Toast.makeText(this, getString(R.string.Msg_Customer_Already_Geocoded), Toast.LENGTH_LONG).show();
                } else {
                    // These flags are set before GPS starts so the location handling sees a
                    // geocode capture in progress. Case 80 sets the same three flags.
                    geoCodeMissing = true;
                    busy = true;
                    isAcquiringGps = true;
                    startGps(true, true);
                }
                break;
            case 80:
                AppLogger.trace("onOptionsItemSelected REGeoCode", this.getClass().getSimpleName(), 2, "NAV", false);
                geoCodeMissing = true;
                busy = true;
                isAcquiringGps = true;
                startGpsCapturing(this.getClass().getSimpleName(), false, true, false);

                break;

            case 5:
                AppLogger.trace("MENU_ITEM_UPDATE_PHOTO clicked", SCREEN_TAG, 2, "TRACE", false);
                // The bitmap is loaded here only to test whether a photo exists. A missing file
                // and a load error both lead to capture; otherwise the photo screen opens.
                if (loadCustomerProfileBitmap() == null) {
                    capturePhoto(CustomerRepository.customerCode);
                } else {
                    Intent intentoptionmenu = new Intent(this, CustomerProfilePhoto.class).putExtra("fromWhere", "customerhome");
                    startActivity(intentoptionmenu);}

                break;

            case 6:
                AppLogger.trace("MENU_ITEM_NAVIGATE clicked", SCREEN_TAG, 2, "TRACE", false);
                // The point is written Y first, then X. For example, Y 1.3 and X 103.8 give
                // "q=1.3,103.8", so swapping the order changes the destination.
                if ((CustomerRepository.geoCodeX != 0 || CustomerRepository.geoCodeY != 0)
                        && RouteSettings.navigationMode == 1) {
                    // Navigate to the location selected
                    String geoCodePt = CustomerRepository.geoCodeY + "," + CustomerRepository.geoCodeX;

                    try {
                        AppLogger.trace("Navigate", SCREEN_TAG, 2, "TRACE", false);
                        geoCodePt = geoCodePt.compareTo(",") == 0 ? "" : geoCodePt;
                        String uriStr = "google.navigation:q=" + geoCodePt;
                        Intent navigateMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
                        PackageManager packageManager = getPackageManager();
                        List<ResolveInfo> activities = packageManager.queryIntentActivities(navigateMapIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        // Checking for a handler first avoids ActivityNotFoundException when no
                        // app can take the navigation URI. In that case a toast is shown instead.
                        boolean isIntentSafe = activities.size() > 0;
                        if (isIntentSafe) {
                            startActivityForResult(navigateMapIntent, 6);
                        } else {
                            Toast.makeText(getApplicationContext(), "This function requires Google Maps to be installed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        AppLogger.logException("Navigate", ex, SCREEN_TAG, true);
                    }
                } else if ((CustomerRepository.geoCodeX != 0 || CustomerRepository.geoCodeY != 0)
                        && RouteSettings.navigationMode == 2) {
                    // Show directions to the location selected
                    String geoCodePt = CustomerRepository.geoCodeY + "," + CustomerRepository.geoCodeX;
                    try {
                        AppLogger.trace("showDiretion", SCREEN_TAG, 2, "TRACE", false);
                        geoCodePt = geoCodePt.compareTo(",") == 0 ? "" : geoCodePt;

                        String uriStr = "http://maps.google.com/maps?saddr=&daddr=" + geoCodePt;
                        Intent navigateMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
                        navigateMapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(navigateMapIntent);
                        PackageManager packageManager = getPackageManager();
                        List<ResolveInfo> activities = packageManager.queryIntentActivities(navigateMapIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        boolean isIntentSafe = activities.size() > 0;
                        if (isIntentSafe) {
                            startActivity(navigateMapIntent);
                        } else {
                            Toast.makeText(getApplicationContext(), "This function requires Google Maps to be installed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        AppLogger.logException("showDiretion", e, SCREEN_TAG, true);
                    }
                } else {
                    String locationAlertTitle = this.getString(R.string.TitleText_Not_Geocoded);
                    String locationAlertMessage = this.getString(R.string.LblText_Location_Not_Geocoded);
                    CommonUtils.showAlertDialog(this, locationAlertTitle, locationAlertMessage);
                }
                break;

            case 8:
                AppLogger.trace("MENU_ITEM_INVITE_CODE clicked",SCREEN_TAG,2,"TRACE",false);
                if (CustomerRepository.isRetailerCustomer){
                    String alertTitle = this.getString(R.string.Msg_Prompt);
                    String alertMessage = this.getString(R.string.Msg_AlreadyEnrollerd);
                    CommonUtils.showAlertDialog(this,alertTitle,alertMessage);
                }
                else if (appSettings.inviteCode!=null&&!appSettings.inviteCode.isEmpty()) {
                    String alertTitle = this.getString(R.string.Msg_Prompt);
                    String alertMessage = this.getString(R.string.LblText_Invite_code)+ " : " + appSettings.inviteCode;
                    CommonUtils.showAlertDialog(this,alertTitle,alertMessage);
                }
                else {
                    String alertTitle = this.getString(R.string.Msg_Prompt);
                    String alertMessage = this.getString(R.string.LblText_InviteCodeNotAvailable);
                    CommonUtils.showAlertDialog(this,alertTitle,alertMessage);
                }
                break;

            case 22:
                AppLogger.trace("MENU_ITEM_START_VISIT clicked", SCREEN_TAG, 2, "TRACE", false);
                // A visit starts when either the visit status is 0 or there is no visit key. The
                // option list is rebuilt afterwards because items such as 73 depend on visitKey >
                // 0.
                if (AppState.selectedCustomer.visitStatus == 0 || CustomerVisitDb.visitKey == 0) {
                    startVisitOperation();
                    setSelectedIds(buildOptionMenuItems());
                }
                break;

            case 34:
                AppLogger.trace("MENU_ITEM_EDIT clicked", SCREEN_TAG, 2, "TRACE", false);
                editScreen();
                break;

            case 66:
                AppLogger.trace("MENU_ASSET_DETAILS clicked", SCREEN_TAG, 2, "TRACE", false);
                // Asset details need both a selected customer and an open visit (a nonzero
                // visitKey). Otherwise a toast asks the user to start the visit.
                if (AppState.selectedCustomer != null && CustomerVisitDb.visitKey != 0) {
                    Intent assetIntent = new Intent(this, AssetTrackingActivity.class);
                    assetIntent.putExtra("SCREEN", "OPERATIONMENU");
                    startActivity(assetIntent);

                } else {
                    Toast.makeText(this, R.string.Msg_Start_Visit, Toast.LENGTH_SHORT).show();
                }
                break;

            case 4:
                AppLogger.info("onToolBarMenuItemSelected - MENU_ITEM_MEDIA", "OnToolbarClickListener");
                new Intent(this, MediaMainActivity.class)
                    .putExtra("MediaLevel", 0);
                startActivity(new Intent(this, MediaMainActivity.class));
                break;

            case R.id.nav_task_image:
                AppLogger.trace("NAV_ITEM_TASK_IMAGES clicked", SCREEN_TAG, 2, "TRACE", false);
                // Task images need an open visit. Without one, the start-visit dialog names this
                // menu item.
                if (CustomerVisitDb.visitKey != 0) {
                    if (AppConfig.taskImageMode == 1) {
                        String callback_url = "https://callback.example/sw_customerhome?" + CustomerRepository.customerId;
                        // Only the callback URL is percent-encoded, so its own "?" stays inside
                        // the callback_url parameter and does not split the outer query.
                        callback_url = Uri.encode(callback_url);
                        String urlTask = AppConfig.taskImageAppUrl+"?dest=task&store_id="+appSettings.outletCode+
                                "&category_id="+AppConfig.taskImageCategoryId+"&store_name="+appSettings.outletName+
                                "&rep_id="+RouteSettings.routeCode+ "&shop_type="+
                                DbCommon.getHierarchyDescriptionByLevel(getApplicationContext(), appSettings.hierarchyCode, String.valueOf(3))+
                                "&shop_hierarchy="+DbCommon.getHierarchyDescriptionByLevel(getApplicationContext(), appSettings.hierarchyCode, String.valueOf(4))+
                                "&callback_url="+callback_url;
                        openExternalApp(urlTask);
                    }
                } else {
                    String taskImageMenuItem = getResources().getString(R.string.MenuTxt_Task_Image);
                    showStartVisitDialog(taskImageMenuItem);
                }
                break;

            case R.id.nav_kpi_reports:
                AppLogger.trace("NAV_ITEM_KPI_REPORTS clicked", SCREEN_TAG, 2, "TRACE", false);
                if (AppConfig.taskImageMode == 1) {
                    showKpiReports();
                }
                break;

            case 75:
                AppLogger.info("onToolBarMenuItemSelected - MENU_OPTIONS_QPS_ENROLLMENT", "OnToolbarClickListener");
                Intent qpsIntent = new Intent(this, QPSEnrollmentActivity.class);
                startActivity(qpsIntent);
                break;

            case 73:
                AppLogger.trace("MENU_OPTIONS_END_VISIT clicked", SCREEN_TAG, 2, "TRACE", false);
                // Ending the visit from the menu goes through the same path as pressing back.
                handleBackKey();
                break;

            case 74:
                AppLogger.trace("MENU_OPTIONS_STOCK_AGREEMENT clicked", SCREEN_TAG, 2, "TRACE", false);
                // When DbCommon.isMediaAvailable(2, 0) is false, this item does nothing.
                if (DbCommon.isMediaAvailable(2, 0)) {
                    try {
                        String productDocsPath = getExternalFilesDir("") + "/Product Docs";
                        // Create folder if doesn't exist on device
                        File folder = new File(productDocsPath);
                        if (!folder.exists()) {
                            File dir = new File(productDocsPath);
                            dir.mkdir();
                        }
                        // Open the first stock agreement pdf whose name contains "_"
                        File directory = new File(productDocsPath);
                        // listFiles returns null if the folder could not be created. The loop then
                        // throws, and the catch below reports it.
                        File[] fList = directory.listFiles();

                        for (File file : fList) {
                            String fileName = file.getAbsolutePath();
                            // The extension is the text after the last dot. A path with no dot
                            // yields the whole path, which never equals "pdf", so that file is
                            // skipped.
                            String ext = fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
                            if(ext.equalsIgnoreCase("pdf")) {
                                // This strips the folder prefix and the extension. For example,
                                // ".../Product Docs/Stock_A.pdf" gives "Stock_A", which is then
                                // tested for "_".
                                String fileNameStock = file.toString().substring(0, file.toString().lastIndexOf('.')).replace(productDocsPath + "/", "");
                                if (fileNameStock.contains("_")) {
                                    String fileNamePath = file.getAbsolutePath();
                                    File filetopen = new File(fileNamePath);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // This flag lets the chosen app read the content URI. setFlags
                                    // replaces any flags set earlier on the intent.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Uri photoURI;
                                    photoURI = FileProvider.d(this, filetopen);
                                    String mime;
                                    // These checks use contains on the whole path and run in this
                                    // order, so the first matching fragment decides the MIME type.
                                    if (filetopen.toString().contains(".doc") || filetopen.toString().contains(".docx")) {
                                        // Word document
                                        mime = "application/msword";
                                        intent.setDataAndType(photoURI, mime);
                                    } else if (filetopen.toString().contains(".pdf")) {
                                        // PDF file
                                        mime = "application/pdf";
                                        intent.setDataAndType(photoURI, mime);
                                    } else if (filetopen.toString().contains(".xls") || filetopen.toString().contains(".xlsx")) {
                                        // Excel file
                                        mime = "application/vnd.ms-excel";
                                        intent.setDataAndType(photoURI, mime);
                                    } else if (filetopen.toString().contains(".ppt") || filetopen.toString().contains(".pptx")) {
                                        // Power Point file
                                        mime = "application/vnd.ms-powerpoint";
                                        intent.setDataAndType(photoURI, mime);
                                    } else if (filetopen.toString().contains(".txt")) {
                                        // Text file
                                        mime = "text/plain";
                                        intent.setDataAndType(photoURI, mime);
                                    }
                                    startActivity(Intent.createChooser(intent, "Choose an application to open with:"));
                                    // This break leaves the for loop, not the switch, so only the
                                    // first matching file gets a chooser; the switch itself ends
                                    // at the break further down.
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        ErrorReporter.reportException(this, "openPDFFile", e, true);
                    }
                }

                break;

            case 69:
                AppLogger.trace("MENU_ITEM_DIVISION clicked", SCREEN_TAG, 2, "TRACE", false);
                assignDivisionForSelection(false);
                break;

            case 42:
                AppLogger.trace("MENU_ITEM_DRAFT_DOCUMENT clicked", SCREEN_TAG, 2, "TRACE", false);
                try {
                    AppLogger.trace(" showMessageDialog", SCREEN_TAG, 1, "NAV", false);

                    // Build AlertDialog for Message
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    View layout = getLayoutInflater().
                            inflate(R.layout.custom_dialog_message, null);
                    dialog.setCancelable(true);
                    dialog.setView(layout);
                    Button btnAdd = layout.findViewById(R.id.btnAdd);

                    // getCurrent returns the drawable for the button's current state. If it is not
                    // a GradientDrawable, the cast throws and the catch below logs it.
                    GradientDrawable btnShapeDrawable = (GradientDrawable) btnAdd.getBackground().getCurrent();
                    btnShapeDrawable.setColor(appContext2.getColor(R.color.NeutralBtnColor, null));

                    AlertDialog goDialog = dialog.create();

                    // The dialog is created before the listener is attached, so the listener holds
                    // the same instance that is shown.
                    btnAdd.setOnClickListener(new SendMessageClickListener(this, layout, goDialog));

                    goDialog.show();
                } catch (Exception e) {
                    AppLogger.logException("showMessageDialog", e, SCREEN_TAG, true);
                }
                break;

            case R.id.nav_service_request:
                AppLogger.info("onToolBarMenuItemSelected - MENU_ITEM_REQUEST_OR_FEEDBACK", "OnToolbarClickListener");
                Intent intentServiceRequest = new Intent(this, CustomerServiceReqListActivity.class);
                startActivity(intentServiceRequest);
                break;

            default:
                super.onToolbarMenuItemSelected(itemId);
                break;
        }
    }

    /**
     * Returns the ids of the menu items to show. Plain ints match the cases in
     * onToolbarMenuItemSelected, and R.id values cover the navigation items. An exception returns
     * only the items collected up to that point.
     */
    public final List<Integer> buildOptionMenuItems() {
        List<Integer> enabledItemIds = new ArrayList<>();

        try {
            if (RouteSettings.customerEditMode == 1 && !AppState.isFieldActivity) {
                enabledItemIds.add(34);
            }

            if (RouteSettings.geoCodeMode != 0) {
                enabledItemIds.add(3);
            }

            if (CustomerVisitDb.visitKey > 0) {
                enabledItemIds.add(73);
            }
            if (RouteSettings.photoUpdateMode != 0 && !AppState.isFieldActivity) {
                enabledItemIds.add(5);
            }
            if (RouteSettings.navigationMode == 1) {
                enabledItemIds.add(6);
            }
            if (RouteSettings.salesOrderMode != 0) {
                enabledItemIds.add(7);
            }
            if(RouteSettings.inviteCodeMode==1)
            {
                enabledItemIds.add(8);
            }
            if (AppConfig.serviceRequestMode==1 ){
                int customerId = appSettings.customerId;
                long taskCount;
                try {
                    String taskReqSql = "SELECT Count(*) FROM RTMediaMaster";
                    LinkedHashMap<String, String> taskReqparams = new LinkedHashMap<>();
                    taskReqparams.put("\\?CustomerID", String.valueOf(customerId));
                    taskCount = SyncState.getInstance().getDatabase().queryForLong(taskReqSql, taskReqparams);
                } catch (Exception e) {
                    AppLogger.logException("isServiceRequestAvailable", e, "CustomerHomeActivity", true);
                    // A failed count query counts as zero, so the service request item is hidden
                    // instead of the whole menu failing.
                    taskCount = 0L;
                }

                if (taskCount > 0L) {
                    enabledItemIds.add(R.id.nav_service_request);
                }
            }

            // Item 42, the message dialog, is always offered, even for field activity and route
            // type 8.
            enabledItemIds.add(42);

            if (AppConfig.qpsEnrollmentKey != null && !AppConfig.qpsEnrollmentKey.isEmpty()){
                enabledItemIds.add(75); }
            if (DbCommon.isTypeMediaAvailable()) {
                enabledItemIds.add(4);
            }
            if (RouteSettings.assetDetailsMode != 0) {
                enabledItemIds.add(66);
            }
            // divisionList must be set before this call. If it is null, the exception is caught
            // below and every item from this point on is left out of the returned list.
            if (divisionList.size() > 1) {
                enabledItemIds.add(69);
            }
            if ((AppConfig.reGeoCodeMode == 1 || AppConfig.reGeoCodeMode == 2) && isStartGeoCodeMissing()) {
                enabledItemIds.add(80);
            }

            // Removals run after all adds, so field activity and route type 8 override every
            // earlier setting. remove(Integer.valueOf(n)) removes by value; remove(int) would
            // remove by index.
            if (AppState.isFieldActivity) {
                enabledItemIds.remove(Integer.valueOf(3));
                enabledItemIds.remove(Integer.valueOf(4));
                enabledItemIds.remove(Integer.valueOf(5));
                enabledItemIds.remove(Integer.valueOf(6));
                enabledItemIds.remove(Integer.valueOf(66));
                enabledItemIds.remove(Integer.valueOf(75));
            }
            if (RouteRepository.routeType == 8) {
                enabledItemIds.remove(Integer.valueOf(7));
                enabledItemIds.remove(Integer.valueOf(3));
                enabledItemIds.remove(Integer.valueOf(4));
                enabledItemIds.remove(Integer.valueOf(5));
                enabledItemIds.remove(Integer.valueOf(6));
                enabledItemIds.remove(Integer.valueOf(66));
                enabledItemIds.remove(Integer.valueOf(69));
            }

            // Item 74 is added after the removals, so no field activity or route type rule can
            // take it out again.
            if (RouteRepository.routeType == 3) {
                enabledItemIds.add(74);
            }

            if (AppConfig.extraOptionMode == 1) {
                // Item 77 has no case in onToolbarMenuItemSelected, so its click goes to the
                // superclass handler.
                enabledItemIds.add(77);
            }

            // Task images menu item
            if (AppConfig.taskImageMode != 0) {
                enabledItemIds.add(R.id.nav_task_image);
            }

        } catch (Exception ex) {
            AppLogger.logException("initOptionMenuItems", ex, SCREEN_TAG, true);
        }

        return enabledItemIds;
    }

    @Override
    public final void onUploadCancelled() {
        AppLogger.info("Cancel Upload", "MainActivity");
        // Cancelling the upload closes this screen.
        finish();
    }

    // =====================================================================
    // data download
    // =====================================================================

    public final void fetchNotPurchasedSkuList() {
        try {
            if (AppConfig.notPurchasedSkuMode == 2) {
                // Both a session token and a base URL are required. A null value throws
                // NullPointerException here, which the catch below logs.
                if(!AppState.sessionToken.isEmpty() && !AppConfig.skuApiBaseUrl.isEmpty()) {
                    JSONObject mainObject = new JSONObject();
                    mainObject.put("principle_code", RouteDataHelper.principleCode);
                    mainObject.put("location_code", AppConfig.locationCode);
                    mainObject.put("route_code", RouteSettings.routeCode);
                    mainObject.put("outlet_code", AppState.selectedCustomer.outletCode);
                    mainObject.put("send_oos_sku", 0);  // Send List as 0 Request

                    String Request = mainObject.toString();

                    AppLogger.info("getSKUNotPurchasedFromAPI Request Json : " + Request, SCREEN_TAG);
                    RestCallTask apiCall = new RestCallTask(CustomerHomeActivity.this, getResources().getString(R.string.MsgTxt_Please_Wait), false);
                    apiCall.execute(AppConfig.skuApiBaseUrl
                            + "/api/1.0/not_purchased_sku_list_vis", "", "POST", "com.evdenor.xnappsalesng.intentdata.not_purchased_sku_list_vis_block", Request);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("getSKUNotPurchasedFromAPI Exception: ", e, SCREEN_TAG, true);
        }
    }

    /**
     * Status 103 shows the failure dialog with its own status. Status 104 broadcasts a logout with
     * logoff mode 3 and shows no dialog. Every other status shows the dialog with status 5.
     */
    public final void handleDownloadSyncError(int dataSyncStatus) {
        try {
            AppLogger.trace(" handleDownloadSyncError", SCREEN_TAG, 1, "NAV", false);
            FragmentManager fm;
            if (dataSyncStatus == 103) {
                AppLogger.info("SYNCSTATUS_REQUEST_EXPIRED", "MainActivity");
                fm = getSupportFragmentManager();
                DownloadFailedFragment fragment = DownloadFailedFragment.newInstanceWithModule(dataSyncStatus, 0);
                fragment.i0(fm, "cst_download_failed");
            } else if (dataSyncStatus == 104) {
                AppLogger.info("SYNCSTATUS_TOKENID_PUBLICKEY_ERROR", SCREEN_TAG);
                Intent logoutIntent = new Intent("com.evdenor.xnappsalesng.intentaction.msg.logout");
                logoutIntent.putExtra("com.evdenor.xnappsalesng.intentdata.logoffmode", 3);
                sendBroadcast(logoutIntent);
            } else {
                fm = getSupportFragmentManager();
                DownloadFailedFragment fragment = DownloadFailedFragment.newInstanceWithModule(5, 0);
                fragment.i0(fm, "cst_download_failed");
            }
        } catch (Exception ex) {
            AppLogger.logException("handleDownloadSyncError", ex, SCREEN_TAG, true);
        }
    }

    // =====================================================================
    // Progress Dialogs
    // =====================================================================

    public final void initProgressDialogs() {
        try {
            // The download dialog cannot be cancelled, so back cannot dismiss it mid-download. Its
            // range is 0 to 100, so progress values are percentages.
            downloadProgressDialog = new ProgressDialog(this);
            downloadProgressDialog.setCancelable(false);
            downloadProgressDialog.setMessage(getResources().getString(R.string.LblText_Downloading_Customer_Data));
            downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadProgressDialog.setProgress(0);
            downloadProgressDialog.setMax(100);
            Drawable dr = getDrawable(R.drawable.custom_progressbar);
            downloadProgressDialog.setProgressDrawable(dr);

            syncProgressDialog = new ProgressDialog(this);
            syncProgressDialog.setCancelable(false);
            // The message is chosen once, when the dialog is created, so later changes to
            // syncRefreshInfo do not show until this method runs again. A null syncRefreshInfo
            // throws and is logged.
            if (!AppState.syncRefreshInfo.isEmpty()){
                syncProgressDialog.setMessage(getString(R.string.LbTxt_refresh_sync));}
            else {
                syncProgressDialog.setMessage(getString(R.string.LbTxt_sync));
            }
            syncProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            syncProgressDialog.setIndeterminate(true);
            Drawable drawable = getResources().getDrawable(R.drawable.progressbar_spinner);
            syncProgressDialog.setIndeterminateDrawable(drawable);

        } catch (Exception ex) {
            AppLogger.logException("initProgressDlg", ex, SCREEN_TAG, true);
        }
    }

}
