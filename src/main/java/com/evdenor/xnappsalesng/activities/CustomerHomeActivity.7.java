package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import app.errors.ErrorReporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import app.util.SyncState;

import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.RouteSettings;

import app.db2.DbCommon;

import listeners.BlockCompleteListener;
import app.listeners.ConfirmDialogListener;
import app.listeners.CustomerHomeListener;
import listeners.EndVisitListener;
import listeners.HomeActionListener;
import listeners.RetryListener;
import java.util.ArrayList;
import java.util.List;

import app.visit.RouteVisitRepository;

import app.model2.JobRecord2;
import app.model2.ItemViewHolder;
import app.model2.ListRowHolder;

import app.promotion.RouteRepository;

import app.util.AppPreferences;
import app.util.CommonUtils;
import app.sales.AppConfig;
import app.sales.DbOrderTransaction;
import app.dialogs.AlertDialogFragment;
import app.async.PdfGenerationTask;
import app.sync.DownloadSyncTask;
import app.gps.GpsCapture;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.evdenor.xnappsalesng.khz.R;

/**
 * Customer home screen: routes child-screen results by request code, restores an in-progress visit
 * on create, and clears the visit state when the user backs out without one.
 */
public class CustomerHomeActivity extends BaseNavigationActivity implements HomeActionListener, OnMapReadyCallback, ConfirmDialogListener, RetryListener, BlockCompleteListener, CustomerHomeListener, EndVisitListener {

    public int customerId;
    public int currentDivisionId;
    public double balance = 0.0;
    public int beatId;
    public JobRecord2 appSettings;

    public TextView footerTotalView;

    public ProgressDialog downloadProgressDialog, syncProgressDialog;
    public String currentCustomerCode;
    public AlertDialog gpsAlertDialog;
    public ArrayList<ItemViewHolder> blocks;
    public ArrayList<ListRowHolder> blockList;

    /**
     * ACTION INTENTS RECEIVED
     * [ LIFECYCLE METHODS ]
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.trace("onActivityResult ", "CustomerHomeActivity", 2, "TRACE", false);
        try {
            // These run before the request-code checks, so every child result marks this screen's
            // module (4) as current. onCreate reads that value back to decide where to navigate
            // when a visit is resumed.
            BaseNavigationActivity.isFirstLaunch = true;
            AppPreferences.writeIntPreference("CurrentAppModule", 4);

            // Request 1 also returns the outlet photo (see the RESULT_OK branch). On cancel, the
            // image alert appears only if param213 is 2, no image exists, and both geocodes are
            // exactly 0.0.
            if(requestCode == 1 && resultCode == Activity.RESULT_CANCELED){

                if (RouteSettings.param213 == 2 &&
                        !hasCustomerImage() && CustomerRepository.geoCodeX == 0.0 && CustomerRepository.geoCodeY == 0.0) {
                    showCustomerImageAlert();
                }
            } else if (requestCode == 1 &&
                    resultCode == Activity.RESULT_OK) {
                // Only one block of viewType 9 may exist, so repeated captures reuse it instead of
                // stacking new photo blocks.
                boolean photoBlockFound = false;
                for(ItemViewHolder block: blocks){
                    if(block.viewType == 9){
                        //reuse the existing block
                        photoBlockFound = true;
                        break;
                    }
                }

                if(!photoBlockFound){
                    ItemViewHolder itemViewHolder = new ItemViewHolder();
                    itemViewHolder.viewType = 9;
                    itemViewHolder.headerText = getResources().getString(R.string.lblText_home_outlet_photo_header);
                    itemViewHolder.subtitleText = getResources().getString(R.string.lblText_home_outlet_photo_headerA);
                    blocks.add(itemViewHolder);

                    setOutletPhotoBlock(itemViewHolder);
                }

                // When param213 is 2, the geocode is updated only once an image exists. Until then
                // the image alert is raised again.
                if(RouteSettings.param213 == 2 && !hasCustomerImage()) {
                    showCustomerImageAlert();
                }else if (RouteSettings.param213 == 2){
                    updateCustomerGeoCode(this);
                }
                latitude = CustomerRepository.geoCodeY;
                longitude = CustomerRepository.geoCodeX;
                // The footer is shown only when both coordinates are non-zero. A point with either
                // coordinate at 0 hides it.
                if(latitude != 0 && longitude != 0){
                    footerTotalView.setVisibility(View.VISIBLE);
                }else{
                    footerTotalView.setVisibility(View.GONE);
                }

            }else if(requestCode == 2) {
                setFabIcon();
                // The held-item count is checked only while a visit is active. This branch shows
                // the count view when the count is above 0 and does not hide it otherwise.
                if (CustomerVisitDb.visitKey != 0) {
                    RouteVisitRepository db = new RouteVisitRepository(this);
                    long heldItemCount = db.getHeldOrderItemCount(customerId);
                    if (heldItemCount > 0) {
                        findViewById(R.id.text_count).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.text_count)).setText(String.valueOf(heldItemCount));
                    }

                    if(isOnline){
                        enableNextMenuItem(R.id.menu_order);
                    }
                }
            }else if(requestCode == 3 && resultCode == Activity.RESULT_OK){
			    // The visit is ended before the screen closes.
			    endVisit();
			    finish();
            }else if(requestCode == 10 && resultCode == Activity.RESULT_OK){
                // A missing extra reads as false, which skips both the POD and the PDF steps. The
                // balance is kept in a field so the request-15 return can build the PDF with the
                // same amount.
                boolean orderSaved = data.getBooleanExtra("com.evdenor.xnappsalesng.intentdata.orderSaved", false);
                balance = data.getDoubleExtra("OrderSummaryTotalBalDueAmt", 0.0);
                if(orderSaved){
                    // With param312 at 1 the POD is a dialog. At 2 it is a separate screen whose
                    // request-15 return produces the PDF. Any other value produces the PDF
                    // straight away.
                    if(RouteSettings.param312 == 1) {
                        startCapturePodDialog(balance, false);
                    }else if(RouteSettings.param312 == 2) {
                        Intent intentPod = new Intent(this, CapturePOD.class);
                        intentPod.putExtra("AssetPlacementRequest", false);
                        startActivityForResult(intentPod, 15);
                    }else{
                        new PdfGenerationTask(this, balance).execute();
                    }
                }
            }else if(requestCode == 15){
                // This runs for any result code, so leaving the POD screen still generates the PDF
                // using the balance stored from the request-10 result.
                new PdfGenerationTask(this, this.balance).execute();
            }else if(requestCode == 11){
                loadHeaderFooterData();
            }else if(resultCode == Activity.RESULT_OK && requestCode == 16){
                // The flag is set before startVisitOperation so the visit flow sees the ship-to
                // choice as made.
                BaseNavigationActivity.isShipToAddressSelected = true;

                if(RouteSettings.param211 == 1 &&
                        AppConfig.shipToAddressEnabled == 1) {
                    // The ship-to coordinates replace the current ones only when both settings are
                    // enabled and at least one coordinate is non-zero.
                    if(CustomerShipToAddressActivity.latitude3 != 0 || CustomerShipToAddressActivity.longitude3 != 0){
                        latitude = CustomerShipToAddressActivity.longitude3;
                        longitude = CustomerShipToAddressActivity.latitude3;
                    }
                }
                startVisitOperation();
            }else if(resultCode == Activity.RESULT_OK && requestCode == 17){
                startActivityForResult(new Intent(this, OrderHomeActivity.class), 2);
            }else if(requestCode == 8 && resultCode == Activity.RESULT_OK){
                // The GPS attempt counter is reset before the visit starts after the password
                // result.
                BaseNavigationActivity.gpsAttemptCount = 0;
                AppLogger.trace("OnAcivityresult : dynamic password entered,starting visit  ", this.getClass().getSimpleName(), 2, "NAV", false);
                startVisit();
            }
        } catch (Exception e) {
            ErrorReporter.reportError(this, "onActivityResult", e, true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            registerInstanceReceiver("CustomerHomeActivity");
            PromotionSelectionActivityV1.isLoaded = false;
            sessionState.pendingMessage = "";
            // initVariables must run first: appSettings is read just below.
            initVariables();

            //disabling background sync.
            sessionState.setBackgroundSync(false);
			AppLogger.trace("onCreate Disabled background Sync", this.getClass().getSimpleName(), 2, "NAV", false);

            //outlet verify popup
            if(appSettings.outletVerifyState == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.LblText_Outlet_Verify))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                editScreen();
                            }
                        })
                        .setNegativeButton(getString(R.string.LblText_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                if (appSettings.promoDisabledFlag == 1) {
                                    Toast.makeText(CustomerHomeActivity.this, getString(R.string.LblText_Disable_Promotions), Toast.LENGTH_LONG).show();
                                }
                                dialog.cancel();
                            }
                        });

                final AlertDialog alert = builder.create();
                alert.show();
            }

            List<Integer> itemIds = buildOptionMenuItems();
            setActionBar(itemIds, getString(R.string.Menu_item_DashBoard), 2, 22);

            // This single dialog is reused by onResume and onRequestPermissionsResult, so it must
            // exist before either runs.
            gpsAlertDialog = CommonUtils.showDeveloperOptionDisabledDialog(this);

            if (sessionState.uploadFailed) {
                String message = getString(R.string.Msg_Text_Upload_Failed);
                FragmentManager fragmentManager = getSupportFragmentManager();
                DialogFragment fragment = AlertDialogFragment.newInstance(
                        message, 6, true, true,
                        false, getResources().getString(R.string.LblText_OK), "");
                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragment.show(fragmentManager, "dialog");
            }

            if (sessionState.downloadRequired) {
                processCustomerDownload();
            } else {
                loadCustomerHomeActivity();
            }

            initBottomNavigationMenu();

            if (getIntent().getBooleanExtra("com.evdenor.xnappresales.customer.data.startVisit", false)) {
                startVisitOperation();
            }
            // Defaults to 0 when the intent has no beat.
            beatId = getIntent().getIntExtra("customer_beatID", 0);

            DbCommon.loadNormIconUrls(this);

            if (RouteRepository.routeType != 8
                    && "11111111".charAt(4) == '0') {
                onNextClicked();
            }

            int appModule = AppPreferences.readIntPreference(this, "CurrentAppModule");
            // This local shadows the customerId field. The comparison below uses the stored
            // preference, not the field.
            int customerId = AppPreferences.readIntPreference(this, "CurrentCustomerID");
            int visitKey = AppPreferences.readIntPreference(this, "CurrentVisitKey");

            AppLogger.trace("OnCreate: appModule: " + appModule + ",customerId:" + customerId + ", visitKey:" + visitKey, "CustomerHomeActivity", 2, "NAV", false);

            // An in-progress visit is restored only when the stored customer matches the current
            // one and the stored visit key is non-zero.
            if (customerId == CustomerRepository.customerId && visitKey != 0) {

                sessionState.setBackgroundSync(false);
                CustomerVisitDb.visitKey = visitKey;
                int editedOrder = AppPreferences.readIntPreference(this, "EditedOrder");
                // A pending edited order is deleted before navigating. Its preferences are cleared
                // only if the delete succeeds, so a failed delete is attempted again on the next
                // create.
                if(editedOrder > 0){ //edit order case.
                    boolean deleteOrder = DbOrderTransaction.deleteDocument(
                            AppPreferences.readIntPreference(this, "EditedTransactionKey"),
                            AppPreferences.readIntPreference(this, "EditedOrder"));
                    if(deleteOrder){
                        AppPreferences.writeIntPreference("EditedOrder", 0);
                        AppPreferences.writeIntPreference("EditedTransactionKey", 0);
                    }
                }
                navigateToModule(appModule);
            } else {
                updateShopMenuVisibility();
                AppPreferences.writeIntPreference("CurrentAppModule", 4);
                AppPreferences.writeIntPreference("CurrentCustomerID", appSettings.customerId);
                // An already stored division is kept. The current one is written only when none is
                // stored (0).
                if (AppPreferences.readIntPreference(this, "CurrentDivisionId") == 0) {
                    AppPreferences.writeIntPreference("CurrentDivisionId", currentDivisionId);
                }
                checkMediaFile();
            }

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "CustomerHomeActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            AppLogger.trace("onDestroy", "CustomerHomeActivity", 2, "NAV", false);
            // Both unregisters share one try block. If the first throws, the second is skipped and
            // the exception is only logged.
            unregisterReceiver(syncReceiver);
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "CustomerHomeActivity", true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Only the first event of a held back key is handled.
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getRepeatCount() == 0)) {
                AppLogger.trace("KEYCODE_BACK", this.getClass().getSimpleName(), 2, "NAV", false);
                if (drawerLayout != null && drawerLayout.n()) {
                    drawerLayout.c();
                } else if(CustomerVisitDb.visitKey > 0) {
                    handleBackKey();
                } else {
                    AppLogger.trace("KEYCODE_BACK",this.getClass().getSimpleName(), 2, "NAV", false);
                    // Leaving without an active visit reloads settings and clears the stored
                    // customer, visit, division and edit keys. This keeps the next onCreate from
                    // resuming a visit, and background sync is re-enabled.
                    AppConfig appConfig = new AppConfig();
                    appConfig.loadParameters(this, -1);
                    RouteSettings.loadRouteParameters(this, -1);
                    AppPreferences.writeIntPreference("CurrentCustomerID", 0);
                    AppPreferences.writeIntPreference("CurrentVisitKey", 0);
                    AppPreferences.writeIntPreference("CurrentDivisionId", 0);
                    sessionState.setBackgroundSync(true);
                    AppPreferences.writeIntPreference("EditedOrder", 0);
                    AppPreferences.writeIntPreference("EditedTransactionKey", 0);
                    finish();
                }
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException("onKeyDown", e, "CustomerHomeActivity", true);
        }
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {

            AppLogger.trace(" onRequestPermissionsResult", "CustomerHomeActivity", 1, "NAV", false);
            // An empty result array is ignored, and only the first grant is checked. Request 3
            // places the call, 5 takes the photo, and 4 starts GPS.
            if (grantResults.length > 0) {
                if (requestCode == 3 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else if (requestCode == 5 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    capturePhoto(CustomerRepository.customerCode);
                }else if (requestCode == 4 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // While developer options are on, GPS capture is not started and only the
                    // dialog is shown.
                    if (CommonUtils.isDeveloperOptionEnabled(this)) {
                        if (!gpsAlertDialog.isShowing()) {
                            gpsAlertDialog.show();
                        }
                    } else {
                        RouteVisitRepository db = new RouteVisitRepository(this);
                        // The compliance status is reset before a new GPS reading is taken.
                        db.updateServiceStatusByGeoCodeCompliance(CustomerRepository.customerId,
                                CustomerVisitDb.visitKey, 0, false);
                        GpsCapture gpsReading = new GpsCapture(this, CustomerRepository.customerId, true);
                        gpsReading.startGps();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onRequestPermissionsResult", e, "CustomerHomeActivity", true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppLogger.trace("onResume", "CustomerHomeActivity", 2, "NAV", false);

        SyncState syncState = SyncState.getInstance();
        syncState.maxRetries = -1;

        refreshView();

        showOrderNotTakenAlert();

        // Re-checked on every resume, so the dialog follows changes made to developer options
        // while the screen was away.
        if (CommonUtils.isDeveloperOptionEnabled(this)) {
            if (!gpsAlertDialog.isShowing()) {
                gpsAlertDialog.show();
            }
        } else {
            gpsAlertDialog.dismiss();
        }
    }

    public final void processCustomerDownload() {
        try {
            //Run the customer download.
            SyncState.getInstance().setBackgroundSync(false);
            // Background sync is off and the offline flag is set before either sync task starts.
            sessionState.offline = true;
            // When itemCount differs from locationId, the upload task runs first. Otherwise the
            // task goes straight to sync-complete.
            if(sessionState.itemCount != CustomerRepository.locationId) {
                AppLogger.info("processCustomerDownload. Starting Upload: isFirstTransmitAfterVisit:" + sessionState.offline, "MainActivity");
                new DownloadSyncTask(this, downloadProgressDialog, syncProgressDialog,
                        "com.evdenor.xnappsalesng.intentaction.csttenantsync.upload", 1, 2,
                        12).execute();
            }else {
                AppLogger.trace("processCustomerDownload calling downloadsync ", "CustomerHomeActivity", 2, "TRACE", false);
                new DownloadSyncTask(this, downloadProgressDialog, syncProgressDialog,
                        "com.evdenor.xnappsalesng.intentaction.cstsynccomplete", 2, 1,
                        10).execute();
            }

        } catch (Exception e) {
            AppLogger.logException("processCustomerDownload", e, "CustomerHomeActivity", true);

        }
    }

    /**
     * CONFIRM DIALOG LISTENER [ END VISIT METHOD CALLS ]
     */
    @Override
    public final void doConfirmClick(int whichAction) {
        try {
            // Action 3 dials directly with ACTION_CALL, which needs the CALL_PHONE permission.
            // Actions 7 and 8 both end the visit.
            if (whichAction == 3) {
                AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -callPhone", "CustomerHomeActivity", 1, "NAV", false);
                AppLogger.trace("Calling Phone: " + CustomerRepository.phone, "CustomerHomeActivity", 2, "TRACE", false);
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + CustomerRepository.phone));
                startActivity(intent);
            } else if(whichAction == 7 || whichAction == 8) {
                endVisitConfirmed();
            }
        } catch (Exception e) {
            AppLogger.logException("doConfirmClick", e, "CustomerHomeActivity", true);
        }
    }

}
