package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.async.PdfGenerationTask;
import app.db2.DbCommon;
import app.model2.ListItem;
import app.model2.RowEntry;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerSalesStats;
import app.sales.CustomerVisitDb;
import app.sales.DbRouteVisitSummary;
import app.sales.RouteSettings;
import app.sync.RestCallTask;
import app.ui.BottomNavClickListener;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;
import app.util.ThemedResources;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.evdenor.xnappsalesng.khz.R;

import listeners.NavActionListener;
import java.util.ArrayList;

import navigation.BaseActivity;
import app.ui.listeners.ConditionalDismissListener;
import app.ui.listeners.GpsStartDialogListener;
import org.json.JSONObject;

public abstract class BaseNavigationActivity extends BaseActivity implements NavActionListener {
    public static final ArrayList<ListItem> menuEntries = new ArrayList<>();

    public FloatingActionButton floatingButton;

    public AlertDialog.Builder alertDialogBuilder;
    public AlertDialog alertDialog;
    public AlertDialog errorDialog;

    public SyncState sessionState;

    public NavigationView navigationView;
    public DrawerLayout drawerLayout;

    public IntentFilter intentFilter;
    public LinearLayout menuLayout;
    public BottomNavClickListener locationRequest;
    public ArrayList counterItems;
    public boolean drawerIndicatorEnabled;
    public TextView headerTextView;
    public TextView secondaryTitle;
    public String currentTitle;
    public String screenName = "";
    public ArrayList bottomMenuLayouts;
    public TextView cartCountText;

    public boolean isPaused = false;
    public boolean geoCodeMissing = false;
    public boolean isDestroyed = false;
    public boolean busy = false;
    public boolean autoGeoCodeFailed = false;
    public boolean isAcquiringGps = false;
    public int fabActionId = 0;
    public boolean isBannerShowing = false;
    public boolean dialogShowing = false;
    public boolean isBackPressed = false;
    public boolean isOnline = false;
    public boolean isSyncRequired = false;
    public static ThemedResources themedResources;
    public int pendingLocationMode = 0;

    public static double latitude;
    public static double longitude;

    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout != null && drawerLayout.n()) {
                drawerLayout.c();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            AppLogger.logException("onBackPressed", e, "BaseNavigation", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exceptions from either step are logged and not rethrown, so the activity stays open with
        // whatever was set up.
        try {
            setContentView(getContentLayoutId());
            initializeBaseComponents();
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "BaseNavigation", true);
        }
    }

    @Override
    public final void onPause() {
        // sessionState is fetched lazily because onPause can run before onResume has set it.
        // inBackground is set before super.onPause.
        if (sessionState == null) sessionState = SyncState.getInstance();
        isBannerShowing = false;
        sessionState.inBackground = true;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // An empty result array, as on a cancelled request, is ignored. Only the first
            // permission's result is checked. Codes 4 and 7 lead to location work, and code 5 to
            // the camera.
            if (grantResults.length > 0) {
                switch (requestCode) {
                    case 4:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            startGpsCapturing(currentTitle, dialogShowing, false, false);
                        } else {
                            Toast.makeText(this, getString(R.string.Msg_ProvideLocationPermission), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 5:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            capturePhoto(CustomerRepository.customerCode);
                        } else {
                            Toast.makeText(this, getString(R.string.Msg_ProvideCameraPermission), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 7:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            startOrEndDay(pendingLocationMode, isSyncRequired);
                            // The route summary opens only for mode 2 with no sync required, and
                            // only when summary block 7 is configured.
                            if (pendingLocationMode == 2 && !isSyncRequired) {
                                boolean endOfDayRouteSummaryConfigured = DbRouteVisitSummary.checkRouteVisitSummaryBlockAvailable(7) > 0;
                                if (endOfDayRouteSummaryConfigured)
                                    startActivity(new Intent(this, RouteSummaryActivity.class));
                            }
                        } else
                            Toast.makeText(this, getString(R.string.Msg_ProvideLocationPermission), Toast.LENGTH_LONG).show();

                }
            }
        } catch (Exception e) {
            AppLogger.logException("onRequestPermissionsResult", e, getClass().getName(), true);
        }
    }

    @Override
    public final void onRestart() {
        // Here inBackground is cleared before super.onRestart.
        if (sessionState == null) sessionState = SyncState.getInstance();
        sessionState.inBackground = false;
        super.onRestart();
    }

    @Override
    public void onResume() {
        // super.onResume runs outside the try, so its failures are not caught here.
        super.onResume();
        try {
            if (sessionState == null) sessionState = SyncState.getInstance();
            // The banner flag is set true here and cleared in onPause.
            isBannerShowing = true;
            sessionState.inBackground = false;
            try {
                // The end-day item is hidden while currentStep is 0 or 2.
                if (navigationView != null && navigationView.getMenu().findItem(R.id.nav_end_day) != null) {
                    navigationView.getMenu().findItem(R.id.nav_end_day)
                            .setVisible(sessionState.currentStep != 0 && sessionState.currentStep != 2);
                    navigationView.invalidate();
                }
            } catch (Exception e) {
                AppLogger.logException("startOrEndDay", e, "BaseNavigation", true);
            }
            updateNotificationBadge();

            // Developer Options...
            if (CommonUtils.isDeveloperOptionEnabled(this) && sessionState.blockDeveloperOptions) {
                if (!errorDialog.isShowing()) errorDialog.show();
            } else
                errorDialog.dismiss();

            // When xsd is off and SyncState has no xsd adapter, the app restarts at MainActivity.
            // CLEAR_TOP removes the activities above it, and SINGLE_TOP reuses the running
            // instance instead of creating another.
            if (!sessionState.xsdEnabled) {
                if (SyncState.getInstance().getXsdDbAdapter() == null) {
                    AppLogger.trace("Reloading the app ", "BaseNavigation", 2, "NAV", false);
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }

        } catch (Exception e) {
            AppLogger.logException("onResume", e, "BaseNavigation", true);
        }
    }

    public final void addMenuItemsToNavDrawer(int menuNumber) {
        Menu menu = navigationView.getMenu();
        // Any menuNumber other than 1 gives order 15. Every entry in this call shares that order,
        // so entries keep their insertion order among themselves.
        int itemOrder = menuNumber == 1 ? 14 : 15;
        try {
            int count = 0;
            // Each entry gets its own group id, counting from 1. Every call appends to the menu
            // and never removes items added by earlier calls. menuEntries is static, so all
            // activity instances share it.
            for (ListItem item : menuEntries) {
                count++;
                menu.add(count, item.itemId, itemOrder, "");
            }
            navigationView.invalidate();
        } catch (Exception e) {
            AppLogger.logException("addMenuItemInNavMenuDrawer", e, "BaseNavigation", true);
        }
    }

    public final void startCapturePodDialog(final double currentTrxOrdValue, final boolean assetPlacementRequest) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so one of the two buttons always runs. Yes opens POD
            // capture with request code 15. No generates the PDF for currentTrxOrdValue.
            builder.setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.msg_dialog_continue_sign_POd)).setCancelable(false)
                    .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppLogger.trace("Yes clicked", PodDialogListener.class.getSimpleName(), 3, "NAV", false);
                            Intent podIntent = new Intent(BaseNavigationActivity.this, CapturePOD.class);
                            podIntent.putExtra("AssetPlacementRequest", assetPlacementRequest);
                            startActivityForResult(podIntent, 15);
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), (dialog, which) -> {
                        new PdfGenerationTask(this, currentTrxOrdValue).execute();
                        dialog.dismiss();
                    });
            builder.create().show();
        } catch (Exception e) {
            AppLogger.logException("startCapturePODAlertDialog", e, "OrderHomeActivity", true);
        }
    }

    public final void addNavItemLayout(LinearLayout menuItemLayout, int menuItemIndex) {
        menuItemLayout.setVisibility(View.VISIBLE);
        menuItemLayout.setOnClickListener(locationRequest);
        if (isOnline) {
            // When online, the digit at menuItemIndex in RouteSettings.menuCounterConfig decides
            // whether this item has a counter. A value above zero puts the layout in counterItems.
            // Zero, or -1 for a non-numeric character, returns early, leaving the item visible and
            // clickable but out of bottomMenuLayouts. Offline, every item goes to
            // bottomMenuLayouts. An index past the end of the string throws, since this method has
            // no try.
            if (Character.getNumericValue(RouteSettings.menuCounterConfig.charAt(menuItemIndex)) > 0)
                counterItems.add(new RowEntry(menuItemLayout, Character.getNumericValue(RouteSettings.menuCounterConfig.charAt(menuItemIndex))));
            else return;
        }
        bottomMenuLayouts.add(menuItemLayout);
    }

    public final void showGpsFailedDialog(final String message) {
        try {
            AppLogger.info("showGPSFailedMessage: " + message, "BaseNavigation");
            AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_GpsError))
                    .setMessage(message).setPositiveButton(getString(R.string.Msg_Ok), new GpsFailedOkListener()).create();
            alertDialog.show();
            // The button is coloured after show(), because it does not exist before then.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themedResources.getColor(R.color.NeutralBtnColor, null));
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "showGPSFailedMessage", e, true);
        }
    }

    public final void showMasterGeoCodeAlert() {
        try {
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
            alertdialog.setTitle(getString(R.string.Msg_MasterGeoCodeAlert)).setMessage(getString(R.string.Msg_MasterGeoCodeAlertMsg)).setPositiveButton(getString(R.string.Msg_Yes), (dialog, which) -> {
                if (dialog != null)
                    dialog.dismiss();
                // isBackPressed is set before startVisit runs.
                isBackPressed = true;
                startVisit();
            }).setNegativeButton(getString(R.string.Msg_No), new MasterGeoCodeNoListener());
            AlertDialog alertDialog = alertdialog.create();
            alertDialog.show();
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "showMasterGeoCodeAlert", e, true);
        }
    }

    public final void showMasterGeoCodeMandatoryAlert() {
        try {
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
            alertdialog.setTitle(getString(R.string.Msg_MasterGeoCodeAlert)).setMessage(getString(R.string.Msg_MasterGeoCodeMandatoryAlertMsg)).setPositiveButton(getString(R.string.LblText_Ok), new MandatoryOkListener());
            AlertDialog alertDialog = alertdialog.create();
            alertDialog.show();
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "showMasterGeoCodeMandatoryAlert", e, true);
        }
    }

    @Override
    public void onLogoutRequested(int mode) {
        // Only mode 3 is handled. Logout is refused while syncStatus is 2 or an upload sync is
        // running. Otherwise background sync is turned off before the logout broadcast is sent,
        // with logoff mode 1.
        if (mode == 3) {
            if (sessionState.syncStatus == 2 || sessionState.isUploadSyncInProgress) {
                AppLogger.warn("Background sync in progress with isUploadSyncInProgress: " + sessionState.isUploadSyncInProgress);
                Toast.makeText(this, R.string.Msg_Text_Background_Sync_Progress, Toast.LENGTH_LONG).show();
            } else {
                sessionState.setBackgroundSync(false);
                Intent intent = new Intent("com.evdenor.xnappsalesng.intentaction.msg.logout");
                intent.putExtra("com.evdenor.xnappsalesng.intentdata.logoffmode", 1);
                sendBroadcast(intent);
            }
        }
    }

    public final void showStartVisitDialog(final String startVisitMessage) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_alert_dlg, null);
            TextView txtTitle = layout.findViewById(R.id.tvTitle);
            TextView txtMessage = layout.findViewById(R.id.tvMessage);
            txtTitle.setText(getResources().getString(R.string.LblText_alert));
            txtMessage.setText(getResources().getString(R.string.Msg_mandetory_StartVisit, startVisitMessage));
            Button btnOK = layout.findViewById(R.id.btnOK);
            Button btnNoThanks = layout.findViewById(R.id.btnCancel);
            btnOK.setText(getString(R.string.Lbl_Start_Visit));
            btnNoThanks.setText(getString(R.string.Msg_No));
            // The button backgrounds must resolve to a GradientDrawable. Any other type throws
            // here and is logged, and the dialog is not shown.
            GradientDrawable okDrawable = (GradientDrawable) btnOK.getBackground().getCurrent();
            okDrawable.setColor(themedResources.getColor(R.color.NeutralBtnColor, null));
            GradientDrawable cancelDrawable = (GradientDrawable) btnNoThanks.getBackground().getCurrent();
            cancelDrawable.setColor(themedResources.getColor(R.color.NeutralBtnColor, null));

            alertDialogBuilder.setView(layout);
            btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startVisitOperation();
                    alertDialog.dismiss();
                }
            });
            btnNoThanks.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } catch (Exception e) {
            AppLogger.logException("showStartVisitAlertDialog", e, "BaseNavigation", true);
        }
    }

    public final void startAssetTracking() {
        try {
            Intent assetTrackingIntent = new Intent(this, AssetTrackingActivity.class);
            assetTrackingIntent.putExtra("SCREEN", "OPERATIONMENU");
            startActivityForResult(assetTrackingIntent, 17);
            // The next menu item is enabled only when online. Request codes 17 here and 4 in
            // openCollections identify the results.
            if (isOnline) {
                enableNextMenuItem(R.id.menu_asset);
            }
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "startAssetTracking", e, true);
        }
    }

    public final void openCollections() {
        Intent collectionIntent = new Intent(this, CollectionsActivity.class);
        collectionIntent.putExtra("ALLOCATION", false);
        startActivityForResult(collectionIntent, 4);
        if (isOnline) {
            enableNextMenuItem(R.id.menu_collection);
        }
    }

    public final void startGps(boolean locOffDialogShowing, boolean showGeoCodedPrompt) {
        try {
            // Latitude and longitude are static and shared across instances. A value of 0.0 in
            // either counts as having no fix, so the prompt is skipped and capture restarts
            // directly.
            if (geoCodeMissing && latitude != 0.0 && longitude != 0.0 && showGeoCodedPrompt) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_GeoCodedAlready)).setPositiveButton(getString(R.string.Msg_Yes), new GpsStartDialogListener(this, locOffDialogShowing))
                        .setNegativeButton(getString(R.string.Msg_No), new ConditionalDismissListener(this))
                        .create();
                alertDialog.show();
                // getButton returns the buttons only after show(), so the colours are set
                // afterwards.
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themedResources.getColor(R.color.NeutralBtnColor, null));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themedResources.getColor(R.color.NeutralBtnColor, null));
            } else {
                // Start recapturing GPS...
                startGpsCapturing("", locOffDialogShowing, false, false);
            }
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "startGPS", e, true);
        }
    }

    public final BitmapDrawable buildCounterDrawable(int count) {
        Bitmap view = null;
        try {
            View menuItemLayout = LayoutInflater.from(this).inflate(R.layout.counter_menuitem_layout, null);
            menuItemLayout.setBackgroundResource(R.drawable.ic_menu_filter);
            // A count of 0 hides the counter panel instead of showing "0".
            if (count == 0) {
                menuItemLayout.findViewById(R.id.counterValuePanel).setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) menuItemLayout.findViewById(R.id.count);
                tv.setText("" + count);
            }
            // UNSPECIFIED specs let the layout take its natural size. layout() must follow
            // measure(), or the drawing cache would be empty.
            menuItemLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            menuItemLayout.layout(0, 0, menuItemLayout.getMeasuredWidth(), menuItemLayout.getMeasuredHeight());
            menuItemLayout.setDrawingCacheEnabled(true);
            menuItemLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // The cache bitmap is copied so that it survives disabling the cache on the next line.
            view = Bitmap.createBitmap(menuItemLayout.getDrawingCache());
            menuItemLayout.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "buildCounterDrawable", e, true);
        }
        // If building fails, the drawable is still returned, wrapping a null bitmap.
        return new BitmapDrawable(getResources(), view);
    }

    /**
     * The steps run in this order. The sample-order flag is reset first. Attendance must be marked
     * before anything else. Then the asset ownership status picks the path. A null or empty status
     * is handled like "R". A status other than R, N or C does nothing.
     */
    public final void handleOrderClick() {
        try {
            AppPreferences.writeIntPreference("isSampleOrder", 0);
            boolean attendanceMarked = DbCommon.isAttendanceMarked();
            boolean locationMissing = false;

            // The start geocode is checked only when checkStartGeoCode is 1. Otherwise
            // locationMissing stays false and the order screen opens without it.
            if (AppConfig.checkStartGeoCode == 1) {
                locationMissing = isStartGeoCodeMissing();
            }

            if (!attendanceMarked) {
                startDailyAttendance();
            } else {

                if (CustomerSalesStats.assetOwnershipStatus != null && CustomerSalesStats.assetOwnershipStatus.length() > 0) {
                    if (CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("R")) {
                        if (locationMissing) {
                            showGeoCodeFailedDialog(5, false);
                        } else {
                            openOrderHome();
                        }
                    } else if (CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("N")) {
                        CommonUtils.showAlertDialog(this, getString(R.string.Msg_Prompt), getString(R.string.Msg_Asset_not_Found));
                    } else if (CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("C")) {
                        // For status "C" without a scan waiver, an active visit (visitKey not 0)
                        // is required before asset tracking. Otherwise the start-visit prompt is
                        // shown.
                        if (CustomerSalesStats.scanWaiveFlag == 0) {
                            if (CustomerVisitDb.visitKey != 0) {
                                startAssetTracking();
                            } else {
                                showStartVisitDialog(getResources().getString(R.string.LblText_Order));
                            }
                        } else {
                            if (locationMissing) {
                                showGeoCodeFailedDialog(5, false);
                            } else {
                                openOrderHome();

                            }
                        }
                    }
                } else {
                    if (locationMissing) {
                        showGeoCodeFailedDialog(5, false);
                    } else {
                        openOrderHome();

                    }
                }
            }
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "bottomNavItemOrderClick ", e, true);
        }
    }

    public final void callShelfwatchKpiApi() {
        try {
            JSONObject params = new JSONObject();
            params.put("username", AppConfig.shelfwatchUsername);
            params.put("password", AppConfig.shelfwatchPassword);
            params.put("source_id", "other");
            AppLogger.trace("callShelfwatchKPIApi", getClass().getSimpleName(), 2, "NAV", false);
            // The arguments are passed in this order: URL, path "verify", method, the result key,
            // then the JSON body.
            new RestCallTask(this, getResources().getString(R.string.MsgTxt_Please_Wait), true).execute(AppConfig.shelfwatchUrl, "verify", "POST", "com.evdenor.xnappsalesng.intentdata.shelfwatch_kpi_url", params.toString());
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "callShelfWatchKPIApi", e, true);
        }
    }

}
