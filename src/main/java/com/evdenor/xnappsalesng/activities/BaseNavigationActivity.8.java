package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;

import app.util.DebouncedDialogClickListener;
import com.google.android.material.navigation.NavigationView;
import com.evdenor.xnappsalesng.khz.R;
import app.sales.AppConfig;
import app.sales.RouteSettings;

import listeners.NavActionListener;
import java.io.File;
import java.util.List;

import app.visit.RouteVisitRepository;

import navigation.BaseActivity;
import app.ui.listeners.DialogDismissListener4;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SessionState;
import app.util.ThemedResources;
import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;
import app.sales.RouteDayDetails;
import app.promotion.RouteRepository;
import app.gps.GpsCapture;
import menu.CircularMenuView;
import app.ui.listeners.LocationSettingsDialogListener;

/**
 * CAMERA_PERMISSION_REQUEST_CODE (1) serves both as a permission request code in startPhotoCapture
 * and as the activity result code for captures.
 */
public abstract class BaseNavigationActivity extends BaseActivity implements NavActionListener {
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;
    private static final int CAMERA_PERMISSION_REQUEST_CODE_CAMERA_X = 5;
    private final static int GPS_PERMISSION_REQUEST_CODE = 4;
    private static final String TAG = "BaseNavigation";
    private static final String EVENT = "NAV";
    private static final int REQUEST_ID_ORDER_ACTIVITY = 2;
    private static final int RETURN_ACTIVITY_RESULT = 7;
    private static final int REQUEST_CODE_STOCK_TAKE = 20;
    public static ThemedResources appContext2;
    public AlertDialog alertDialog;
    public AlertDialog.Builder alertDialogBuilder;
    public String gpsMessage;
    public AlertDialog errorDialog;
    public NavigationView navigationView;
    public Toolbar toolbar;
    public LinearLayout bottomBar;
    public SessionState sessionState;
    public IntentFilter intentFilter;
    public CircularMenuView circularMenuView;
    public List<Integer> actionIds;
    public boolean drawerIndicatorEnabled;
    public String currentActivityName = "";
    public boolean isPaused = false;
    public boolean busy = false;
    public boolean autoGeoCodeFailed = false;
    public boolean isDestroyed = false;
    public boolean isAcquiringGps = false;
    public boolean isBannerShowing = false;
    public boolean gpsCheckDone = false;
    public int fabActionId = 0;
    public boolean geoCodeMissing = false;
    public boolean dialogShowing = false;
    public boolean isBackPressed = false;
    public String currentTitle = "";
    public double currentLatitude = 0.0;
    public double currentLongitude = 0.0;
    public boolean isOnline = false;
    public boolean isUpgradeRequired = false;
    public final DrawerListener drawerListener = new DrawerListener(this);

    /**
     * Starts a GPS fix for the current customer. It returns with only a toast when the device has
     * no GPS hardware or location permission is not granted. The permission check is given request
     * code 4.
     */
    public final void startGpsCapturing(String toastMessage, boolean isLogging, boolean gpsFinishRequest, boolean rejectAutoLocation) {
        try {
            final LocationManager manager = (LocationManager) getSystemService(
                    Context.LOCATION_SERVICE);
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                String message = getString(R.string.Msg_Gpsnotsupport);
                Toast.makeText(BaseNavigationActivity.this, message, Toast.LENGTH_LONG).show();
                return;
            }
            // These three fields are stored before the permission check, so they hold the latest
            // request even when the method returns at that check.
            this.gpsMessage = toastMessage;
            this.dialogShowing = isLogging;
            this.isUpgradeRequired = gpsFinishRequest;
            if (!CommonUtils.arePermissionsGranted(BaseNavigationActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    GPS_PERMISSION_REQUEST_CODE)) {
                String coarsePermission = getString(R.string.Msg_ProvideLocationPermission);
                Toast.makeText(BaseNavigationActivity.this, coarsePermission, Toast.LENGTH_LONG).show();
                return;
            }
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // gpsCheckDone is true only for capture mode 1 on a non-logging request.
                // startVisit reads it to skip its own forced GPS start, so setting it wrongly
                // either repeats capture or skips it.
                gpsCheckDone = RouteSettings.gpsCaptureMode == 1 && !isLogging;
                // With developer options on, capture never starts. The error dialog is shown only
                // if it exists, is not already showing and the session blocks developer mode.
                if (CommonUtils.isDeveloperOptionEnabled(this)) {
                    if (errorDialog != null && !errorDialog.isShowing() && sessionState.blockDeveloperMode) {
                        errorDialog.show();
                    }
                } else {
                    DrawerListener gpsListener = drawerListener;
                    GpsCapture gpsCapture;
                    // Choose the GpsCapture form. Listener forms report to drawerListener, and the
                    // third argument is true only for auto capture. rejectAutoLocation reaches
                    // GpsCapture only on a finish request. A finish request with an empty message,
                    // and the non-auto default, start capture with no listener.
                    if (gpsFinishRequest) {
                        if (rejectAutoLocation) {
                            gpsCapture = new GpsCapture(BaseNavigationActivity.this, gpsListener,
                                    false, CustomerRepository.customerId, rejectAutoLocation);
                        } else if (toastMessage.isEmpty()) {
                            gpsCapture = new GpsCapture(BaseNavigationActivity.this,
                                    CustomerRepository.customerId, false);
                        } else {
                            gpsCapture = new GpsCapture(BaseNavigationActivity.this, gpsListener,
                                    false, CustomerRepository.customerId, false);
                        }
                    } else if (isLogging) {
                        gpsCapture = new GpsCapture(BaseNavigationActivity.this, gpsListener,
                                false, CustomerRepository.customerId, false);
                    } else if (RouteSettings.gpsAutoCapture == 1) {
                        gpsCapture = new GpsCapture(BaseNavigationActivity.this, gpsListener,
                                true, CustomerRepository.customerId, false);
                    } else {
                        gpsCapture = new GpsCapture(BaseNavigationActivity.this, CustomerRepository.customerId, false);
                    }
                    gpsCapture.startGps();
                }
            } else {
                // GPS provider is off. The settings prompt appears only when toastMessage is empty
                // while a fix is being acquired, or when a finish request was made, since
                // isUpgradeRequired was just set from gpsFinishRequest. toastMessage must not be
                // null here or at the isEmpty check above; a null ends in the catch block.
                if ((toastMessage.equals("") && isAcquiringGps) || isUpgradeRequired) {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(this.getString(R.string.Msg_Prompt))
                            .setMessage(getString(R.string.Msg_Gpsturnon))
                            .setPositiveButton(getString(R.string.Msg_Yes), new LocationSettingsDialogListener(this))
                            .setNegativeButton(getString(R.string.Msg_No), new DialogDismissListener4())
                            .show();
                }
            }
        } catch (Exception ex) {
            androidx.activity.h_2.n(this, "startGpsCapturing", ex, true);
        }
    }

    /**
     * The camera permission is requested with code 5, but the capture result comes back under code
     * 1. cameraType 0 uses the system camera writing to the EXTRA_OUTPUT URI; any other value
     * opens CameraXActivity with a file path.
     */
    public final void capturePhoto(String pictureName) {
        try {
            AppLogger.trace("captureImage", this.getClass().getSimpleName(), Log.VERBOSE, "TRACE", false);
            if (CommonUtils.arePermissionsGranted(BaseNavigationActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE_CAMERA_X)) {
                Intent intent;
                // Except in image mode 2, earlier files for this picture name are deleted before
                // the new capture.
                if (RouteSettings.customerImageMode != 2) {
                    this.deleteCustomerProfileImage(RouteRepository.routeKey + "_"
                            + pictureName.replaceAll("/", "_"));
                }
                if (AppConfig.cameraType == 0) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = getExternalFilesDir("/Customer Profile");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The name is routeKey + "_" + pictureName with "/" turned into "_", plus
                    // ".jpg". Example: routeKey "R1" and picture "C/001" give "R1_C_001.jpg". The
                    // replacement keeps the name a single path segment.
                    File destination = new File(file.getPath(), RouteRepository.routeKey + "_"
                            + pictureName.replaceAll("/", "_") + ".jpg");
                    Uri photoUri = CommonUtils.getCaptureImageUri(BaseNavigationActivity.this,
                            "/Customer Profile", RouteRepository.routeKey
                                    + "_" + pictureName.replaceAll("/", "_") + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent = new Intent(this, CameraXActivity.class);
                    File imageFile = getCustomerImageFile(pictureName.replaceAll("/", "_"));
                    intent.putExtra("imageFilePath", imageFile.getPath());
                }
                startActivityForResult(intent, CAMERA_PERMISSION_REQUEST_CODE);
            }
        } catch (Exception e) {
            AppLogger.logException("captureImage", e, this.getClass().getName(), true);
        }
    }

    /**
     * action 1 starts the day and action 2 ends it, or cancels the end when
     * dayFinalizeCancellation is set. Start and cancel leave currentStep at 1, and end sets it to
     * 2. Any other action saves nothing but still updates the menu and refreshes the cache.
     */
    public final void startOrEndDay(int action, boolean dayFinalizeCancellation) {
        try {
            RouteDayDetails routeDayDetails = new RouteDayDetails();
            Toast t1;
            String msg;
            if (action == 1) // starting day
            {
                sessionState.currentStep = 1;
                routeDayDetails.startLongitude = String.valueOf(sessionState.longitude);
                routeDayDetails.startLatitude = String.valueOf(sessionState.latitude);
                routeDayDetails.saveStartDay();
                msg = getResources().getString(R.string.Msg_StartDay_Done);
                t1 = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                t1.show();
            } else if (action == 2) // ending day
            {
                if (dayFinalizeCancellation) {
                    sessionState.currentStep = 1;
                    routeDayDetails.cancelEndDay();
                    msg = getResources().getString(R.string.Msg_CancelEndDay_Done);
                    t1 = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                } else {
                    sessionState.currentStep = 2;
                    routeDayDetails.endLongitude = String.valueOf(sessionState.longitude);
                    routeDayDetails.endLatitude = String.valueOf(sessionState.latitude);
                    routeDayDetails.saveEndDay();
                    msg = getResources().getString(R.string.Msg_EndDay_Done);
                    t1 = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                }
                t1.show();

            }

            // This has its own try so a menu failure still lets the cache refresh below run.
            try {
                if (navigationView != null && navigationView.getMenu().findItem(R.id.nav_end_day) != null) {
                    MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_end_day);
                    // The end-day item is visible only while currentStep is neither 0 nor 2,
                    // meaning the day has started and not ended.
                    menuItem.setVisible(!((sessionState.currentStep == 0)
                            || (sessionState.currentStep == 2)));
                    navigationView.invalidate();
                }
            } catch (Exception ex) {
                AppLogger.logException("startOrEndDay", ex, TAG, true);
            }
            sessionState.cacheC.refresh();
        } catch (Exception e) {
            AppLogger.logException("startOrEndDay", e, TAG, true);
        }
    }

    //Check for mixed Online and Offline sessions for the day
    public final void updateDayMask() {
        // Sets isOnline when any day digit exceeds 1, or when a non-empty mask is neither
        // "11111000" nor "11111111". Example: "11112000" and "11110000" both set it, while
        // "11111000" leaves it as it was. This method only ever sets isOnline to true, and an
        // empty mask changes nothing.
        for (int i = 0; i < RouteSettings.dayMask.length(); i++) {
            if (Character.getNumericValue(RouteSettings.dayMask.charAt(i)) > 1) {
                isOnline = true;
            }
        }
        if (!RouteSettings.dayMask.equals("")) {
            if (!(RouteSettings.dayMask.equals("11111000")
                    || RouteSettings.dayMask.equals("11111111"))) {
                isOnline = true;
            }
        }
    }

    public final void openOrderHome() {
        Intent intentOrder = new Intent(this, OrderHomeActivity.class);
        startActivityForResult(intentOrder, REQUEST_ID_ORDER_ACTIVITY);
    }

    /**
     * The camera permission is requested with code 1 here. Except in image mode 2, the user must
     * confirm replacing the current picture before capture; mode 2 captures directly.
     */
    public final void startPhotoCapture(final String pictureName) {
        try {
            if (CommonUtils.arePermissionsGranted(BaseNavigationActivity.this,
                    new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE)) {
                if (RouteSettings.customerImageMode != 2) {
                    AlertDialog alertDialog = new AlertDialog
                            .Builder(this)
                            .setMessage(getString(R.string.Msg_CurentPictureReplaced))
                            .setPositiveButton(getString(R.string.Msg_Ok), new PhotoCaptureOkListener(pictureName))
                            .setNegativeButton(getString(R.string.LblText_cancel), new DialogCancelListener())
                            .create();
                    alertDialog.show();

                    // getButton returns null until the dialog is shown, so the button colours can
                    // only be set after show().
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(appContext2.getColor(R.color.NeutralBtnColor, null));
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(appContext2.getColor(R.color.NeutralBtnColor, null));
                } else {
                    capturePhoto(pictureName);
                }
            }
        } catch (Exception ex) {
            androidx.activity.h_2.n(this, "startPhotoCapture", ex, true);
        }
    }

    public final void showCustomerImageAlert() {
        try {
            AlertDialog.Builder imageDlgBuilder = new AlertDialog.Builder(this);
            imageDlgBuilder.setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Msg_Customer_Image_Mandatory))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Msg_Ok), new CustomerImageAlertListener());
            AlertDialog imageDialog = imageDlgBuilder.create();
            imageDialog.show();
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "customerImageCaptureAlert", e, true);
        }
    }

    /**
     * returnCollectionScreen 2 takes priority over inventoryReturnStyle. With mixed online days,
     * the next menu item is enabled right after launch, without waiting for the result.
     */
    public final void openReturnActivity() {
        Intent intent;
        if (RouteSettings.returnCollectionScreen == 2) {
            intent = new Intent(BaseNavigationActivity.this, InvoiceReferenceDetailsActivity.class);
        } else {
            if (AppConfig.inventoryReturnStyle == 2) {
                intent = new Intent(BaseNavigationActivity.this, ReturnDescriptionActivity.class);
            } else {
                intent = new Intent(BaseNavigationActivity.this, ReturnDamageActivity.class);
            }
        }
        startActivityForResult(intent, RETURN_ACTIVITY_RESULT);
        if (isOnline) {
            enableNextMenuItem(R.id.menu_return);
        }
    }

    public final void startDailyAttendance() {
        try {
            Toast.makeText(this, getString(R.string.Msg_Mark_Attendance), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, AttendanceEntryActivity.class);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.attendanceDate",
                    CommonUtils.formatCurrentDate("dd MMMM yyyy"));
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.attendanceDateTime    ",
                    CommonUtils.formatCurrentDate("yyyy-MM-dd"));
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.startVisit", true);
            startActivity(intent);
        } catch (Exception ex) {
            androidx.activity.h_2.n(this, "dailyAttendance", ex, true);
        }
    }

    /**
     * With mixed online days, the next menu item is enabled right after launch, without waiting
     * for the result.
     */
    public final void openStockTake() {
        Intent intent = new Intent(this, StockTakeScreenActivity.class);
        startActivityForResult(intent, REQUEST_CODE_STOCK_TAKE);
        if (isOnline) {
            enableNextMenuItem(R.id.menu_stock);
        }
    }

    /**
     * Deletes every file accepted by ProfileImageFilter whose name contains pictureName, creating
     * the folder first if it is missing.
     */
    public final void deleteCustomerProfileImage(String pictureName) {
        try {
            ProfileImageFilter filter = new ProfileImageFilter();
            File file = getExternalFilesDir("/Customer Profile");
            if (!file.exists()) {
                file.mkdir();
            }
            File[] files = file.listFiles(filter);
            for (File currentFile : files) {
                if (currentFile.getName().contains(pictureName)) {
                    AppLogger.trace("deleteImgCustProfile - CustomerId :" + CustomerRepository.customerId +
                            ", Deleted File:" + currentFile.getName(), this.getClass().getSimpleName(), Log.VERBOSE, "TRACE", false);
                    currentFile.delete();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("deleteImgCustProfile", ex, this.getClass().getName(), true);
        }
    }

    /**
     * Resets the pause and offline state and clears the four visit entry fields before the visit
     * opens.
     */
    public final void startVisit() {
        isPaused = false;
        this.sessionState.offline = false;
        try {
            this.sessionState.visitEntryFirst = "";
            this.sessionState.visitEntrySecond = "";
            this.sessionState.visitEntryThird = "";
            this.sessionState.visitEntryFourth = "";

            // Force GPS capture on visit start when configured
            if (RouteSettings.gpsCaptureMode == 1 && !gpsCheckDone && !isBackPressed) {
                startGps(false, false);
            }
            this.sessionState.synced = true;
            AppConstants.visitStartTime = System.currentTimeMillis();
            String visitGenKey = " visitKeyGeneration - CustomerCode -> " + CustomerRepository.customerCode + ", CustomerId -> " + CustomerRepository.customerId + ", Visited StartTime -> " + AppConstants.visitStartTime;
            AppLogger.info(visitGenKey);
            openCustomerVisit(this.sessionState.requestQueue.mode);
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "visitKeyGeneration", e, true);
        }
        // This runs outside the try, so the geocode match is updated even if opening the visit
        // failed. It uses currentLatitude and currentLongitude, which stay 0.0 until set
        // elsewhere.
        String LogEvent = "startVisit - ForceGPS -> UpdateGeoCodeMatch";
        AppLogger.trace(LogEvent, this.getClass().getSimpleName(), Log.VERBOSE, EVENT, false);
        RouteVisitRepository repository = new RouteVisitRepository(this);
        repository.updateGeoCodeMatch(this, CustomerRepository.customerId, false, currentLatitude, currentLongitude);
    }

    /**
     * Relies on alertDialogBuilder having been prepared earlier; this method only sets its view.
     */
    public final void showClearCartDialog() {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.custom_alert_dlg, null);
            TextView title = alertLayout.findViewById(R.id.tvTitle);
            TextView content = alertLayout.findViewById(R.id.tvMessage);
            title.setText(getResources().getString(R.string.LblText_alert));
            content.setText(getResources().getString(R.string.MsgTxt_Cart_Confirm_Clear));
            Button btnYes = alertLayout.findViewById(R.id.btnOK);
            Button btnNo = alertLayout.findViewById(R.id.btnCancel);
            btnYes.setText(getString(R.string.LblText_Yes));
            btnNo.setText(getString(R.string.Msg_No));
            GradientDrawable bgColorBtnDrAct = (GradientDrawable) btnYes.getBackground().getCurrent();
            alertDialogBuilder.setView(alertLayout);

            btnYes.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // The alertDialog field is assigned just below, before either button can be
                    // clicked.
                    alertDialog.dismiss();
                    sessionState.queryList.clear();
                    DbOrderTransaction.clearHeldOrder(CustomerRepository.customerId, 0);
                    showCartCount();
                    // After the held order is cleared, the next screen is chosen by matching the
                    // current title against localized labels. A title matching none of them just
                    // closes the dialog.
                    if (currentTitle.equals(getString(R.string.LblText_Order))) {
                        handleOrderClick();
                    } else if (currentTitle.equals(getString(R.string.LblText_Sample_Order))) {
                        openSampleOrder();
                    } else if (currentTitle.equals(getString(R.string.LblMenu_item_shp_category))) {
                        AppPreferences.writeIntPreference("isSampleOrder", 0);
                        startActivity(new Intent(BaseNavigationActivity.this, OrderHierarchyListActivity.class));
                    } else if (currentTitle.equals(getString(R.string.LblMenu_Customer_Promo_List))) {
                        AppPreferences.writeIntPreference("isSampleOrder", 0);
                        startActivity(new Intent(BaseNavigationActivity.this, CustomerPromotionListActivity.class));
                    }
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });


            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            AppLogger.logException("showStartVisitAlertDialog", e, TAG, true);
        }
    }

    public final void startVisitOperation() {
        try {
            String message = "startVisitOperation ";
            AppLogger.logInfo(message, TAG);
            boolean showGreetingEngaged = AppConfig.greetingEngaged == 1;
            if (showGreetingEngaged) {
                if (AppConfig.greetingMode == 0) {
                    promptGreetingDone();
                } else if (!CustomerHomeActivity.firstLoad) {
                    handleGreetingMessage();
                    CustomerHomeActivity.firstLoad = true;
                } else {
                    startVisitWithGreeting();
                }
            } else {
                startVisitWithGreeting();
            }
        } catch (Exception e) {
            AppLogger.logException("startVisitOperation", e, TAG, true);
        }
    }

    // Confirms replacing the current customer picture and starts the capture
    private final class PhotoCaptureOkListener extends DebouncedDialogClickListener {
        private final String pictureName;

        PhotoCaptureOkListener(String pictureName) {
            this.pictureName = pictureName;
        }

        @Override
        public final void onDialogClick(DialogInterface dialog, int which) {
            try {
                capturePhoto(pictureName);
            } catch (Exception e) {
                AppLogger.logException("startPhotoCapture", e, PhotoCaptureOkListener.class.getSimpleName(), true);
            }
        }
    }

    // Starts the mandatory customer picture capture for the current customer
    private final class CustomerImageAlertListener extends DebouncedDialogClickListener {
        @Override
        public final void onDialogClick(DialogInterface dialog, int which) {
            AppLogger.trace("customerImageCaptureAlert  - CustomerId = " + CustomerRepository.customerId,
                    CustomerImageAlertListener.class.getSimpleName(), Log.VERBOSE, EVENT, false);
            String customerCode = CustomerRepository.customerCode;
            startPhotoCapture(customerCode);
        }
    }

}
