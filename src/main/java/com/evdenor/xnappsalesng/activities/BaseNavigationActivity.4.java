package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdenor.xnappsalesng.khz.R;
import app.sales.AppSettings;
import sales.AssetInfo;
import app.sales.RouteSettings;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.DivisionSettings;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;
import app.util.ThemedResources;
import app.sync.LocaleHelper;
import app.db2.DbCommon;
import app.model2.RowEntry;
import app.visit.RouteVisitRepository;
import navigation.BaseActivity;
import listeners.NavActionListener;
import app.approval.ApprovalRepository;
import menu.CircularMenuView;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for screens with a toolbar, optional drawer, floating action button and collapsible bottom
 * menu; the static fields are shared by every instance of every subclass.
 */
public abstract class BaseNavigationActivity extends BaseActivity implements NavActionListener {

    public static ThemedResources themedResources2;
    /**
     * currentMenuTitle names the step the user is asked to perform when canOrder is false and the
     * order screen is refused.
     */
    public static String currentMenuTitle = "";
    public static boolean canOrder = false;

    public String currentTitle;
    public Context appContext;
    public ArrayList bottomMenuLayouts;
    public ArrayList counterItems;
    public ImageView expandIcon;
    public ImageView collapseIcon;
    public f.c_2 dialogController;
    public DrawerLayout drawerLayout;
    public MenuItem selectedMenuItem;
    public Toolbar toolbar;
    public LinearLayout bottomBar;
    public TextView subHeaderTextView;
    public TextView headerTextView;
    public SyncState sessionState;
    public IntentFilter intentFilter;
    public TextView cartCountText;
    public FloatingActionButton floatingButton;
    public CircularMenuView circularMenuView;
    public List<Integer> actionIds;
    public boolean drawerIndicatorEnabled;
    public String currentActivityName = "";
    public String screenName = "";
    public boolean geoCodeMissing = false;
    public boolean busy = false;
    public boolean autoGeoCodeFailed = false;
    public int fabActionId = 0;
    public boolean createBannerShown = false;
    public String pendingTag = "";
    public boolean isOnline = false;

    @Override
    public final void doLogOut(int type) {
        try {
            AppLogger.info("doLogOut", "BaseNavigation");

            // This runs for every type before the switch; a failure to finish is logged and logout
            // continues.
            try {
                if (currentActivityName.equals("AddNewCustomerActivity"))
                    finish(); // finish customer create activity
            } catch (Exception e) {
                AppLogger.logException("doLogOut - finish Add New customer", e, "BaseNavigation", true);
            }

            switch (type) {
                case 3:
                    // Only type 3 is handled; while failureCount is 2 the user gets the background
                    // sync toast and no logout happens.
                    if (sessionState.failureCount == 2)
                        Toast.makeText(this, R.string.Msg_Text_Background_Sync_Progress, Toast.LENGTH_LONG).show();
                    else {
                        // The background sync flag is cleared before the logout broadcast goes out
                        // with logoff mode 1.
                        sessionState.markBackgroundSync(false);
                        Intent intent = new Intent("com.evdenor.xnappsalesng.intentaction.msg.logout");
                        intent.putExtra("com.evdenor.xnappsalesng.intentdata.logoffmode", 1);
                        sendBroadcast(intent);
                    }
                    break;
            }
        } catch (Exception ex) {
            AppLogger.logException("doLogOut", ex, "BaseNavigation", true);
        }
    }

    @Override
    public void onDataRefresh() {}

    public final void handleGreetingMessage() {
        try {
            String custMsg = "";

            // Only the first row's MessageDescription is used; a null cursor, no rows or a failed
            // query leave the message empty, which leads to startVisitWithGreeting.
            try {
                Cursor cursor = CustomerRepository.getEndVisitMessages(this, 7);
                if (cursor != null)
                    if (cursor.moveToFirst())
                        custMsg = cursor.getString(cursor.getColumnIndexOrThrow("MessageDescription"));
            } catch (Exception e) {
                AppLogger.logException("getCustomerMessageForStartVisit", e, getClass().getSimpleName(), true);
            }

            // Modes 1 and 3 both show the single dialog and mode 2 the mandatory one; a non-empty
            // message with any other mode does nothing, not even start the visit.
            if (!custMsg.isEmpty() && AppSettings.customerMessageMode == 1) {
                showSingleMsgDialog(custMsg);
            } else if (!custMsg.isEmpty() && AppSettings.customerMessageMode == 2) {
                showMandatoryMsgDialog(custMsg);
            } else if ((!custMsg.isEmpty() && AppSettings.customerMessageMode == 3)) {
                showSingleMsgDialog(custMsg);
            } else if (custMsg.isEmpty())
                startVisitWithGreeting();
        } catch (Exception ex) {
            androidx.activity.h_2.n(this, "isGreetingDoneWithMsgMode", ex, true);
        }
    }

    public final void setupDrawerToggle(int navigationDrawerMenuId) {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        dialogController = new f.c_2(this, drawerLayout, toolbar);
        // switch the drawer indicator off before choosing the icon
        if (dialogController.e) {
            dialogController.e(dialogController.d, 0);
            dialogController.e = false;
        }

        // Without a drawer layout, or with id 0, the toolbar gets the back arrow instead of the
        // menu icon.
        if (drawerLayout != null && navigationDrawerMenuId != 0) {
            drawerLayout.setDrawerListener(dialogController);
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_menu);

            drawable.setTint(sessionState.queryCount);
            dialogController.f(drawable);
            drawerIndicatorEnabled = true;
            dialogController.h = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawerLayout drawer = (DrawerLayout) BaseNavigationActivity.this.findViewById(R.id.drawer_layout);
                    if (drawer.n()) {
                        drawer.c();
                    } else {
                        drawer.t();
                    }
                }
            };

            DrawerLayout toggleDrawer = dialogController.b;
            dialogController.g(toggleDrawer.n() ? 1.0F : 0.0F);
            if (dialogController.e) {
                int res = toggleDrawer.n() ? dialogController.g : dialogController.f_4;
                dialogController.e(dialogController.c, res);
            }
        } else {
            Drawable backDrawable = getResources().getDrawable(R.drawable.ic_arrow_left_white);
            backDrawable.setTint(sessionState.queryCount);
            dialogController.f(backDrawable);
            drawerIndicatorEnabled = false;
            dialogController.h = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From the embedded dashboards the back arrow opens RouteHomeActivity with
                    // request code 12 instead of going back.
                    if (currentActivityName.equals("EmbeddedDashboardsActivity")) {
                        startActivityForResult(new Intent(BaseNavigationActivity.this, RouteHomeActivity.class), 12);
                    } else {
                        onBackPressed();
                    }
                }
            };
        }
    }

    public void onSetupComplete() {

    }

    public final void setFabMenuButton() {
        try {
            floatingButton.setBackgroundTintList(ColorStateList.valueOf(sessionState.rowLimit));
            setFabImage();

            if (cartCountText != null)
                cartCountText.setTextColor(sessionState.progressPercent);

            // fabActionId is read at click time, so a later change takes effect without
            // registering the listener again.
            floatingButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onToolbarMenuItemSelected(fabActionId);
                }
            });

            floatingButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CircularMenuView menuView = BaseNavigationActivity.this.circularMenuView;
                    if (menuView != null)
                        menuView.show(false);
                    // Returning false leaves the long press unconsumed, so Android still delivers
                    // the ordinary click when the finger lifts.
                    return false;
                }
            });

        } catch (Exception e) {
            AppLogger.logException("setFabMenuBtn: setFabMenuBtn", e, "BaseNavigation", true);
        }
    }

    public final void setFabImage() {
        try {
            // A failed icon lookup or tint is only logged and the button keeps its previous image.
            Drawable drawable = getResources().getDrawable(getMenuIconRes(fabActionId));
            drawable.setTint(sessionState.queryCount);
            floatingButton.setImageDrawable(drawable);
        } catch (Exception e) {
            AppLogger.logException("inside setFabImage", e, "BaseNavigation", true);
        }
    }

    public final void setActionBar(List<Integer> actionIds, String header, int leftIconAction, int rightMenuIcon) {
        try {
            fabActionId = rightMenuIcon;
            this.actionIds = actionIds;

            // setupDrawerToggle and setFabMenuButton below read these same field names from
            // sessionState for their tints, so the colors are assigned before either is called;
            // themedResources2 must already be set.
            SyncState.getInstance().progressPercent = themedResources2.getColor(R.color.ToolbarFgColor, null);
            SyncState.getInstance().queryCount = themedResources2.getColor(R.color.ToolbarFgColor, null);
            SyncState.getInstance().rowLimit = themedResources2.getColor(R.color.ul_theme_background, null);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // headerTextView is looked up only when a toolbar is found; otherwise the old value is
            // used, and if that is null the exception is logged and the rest of the setup is
            // skipped.
            if (toolbar != null) {
                toolbar.setBackgroundColor(themedResources2.getColor(R.color.ul_theme_background, null));
                headerTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);

            }

            headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xs_text_xxlarge));
            headerTextView.setText(header);
            headerTextView.setTextColor(themedResources2.getColor(R.color.ToolbarFgColor, null));
            // leftIconAction doubles as the drawer menu id; 0 gives a back arrow and no navigation
            // menu.
            setupDrawerToggle(leftIconAction);


            if (leftIconAction != 0)
                setNavigationViewMenu(leftIconAction);

            floatingButton = (FloatingActionButton) findViewById(R.id.fabBtn);
            if (currentActivityName.equals("RouteHomeActivity"))
                ;
            // A zero action id leaves the floating button without icon or listeners.
            if (fabActionId != 0) {
                if (currentActivityName.equals("RouteHomeActivity"))
                    ;
                setFabMenuButton();
            }

            // A null or empty list leaves the toolbar menu untouched.
            if (this.actionIds != null && this.actionIds.size() > 0)
                refreshToolbarMenu(false);

        } catch (Exception excp) {
            AppLogger.logException("setActionBar", excp, "BaseNavigation", true);
        }
    }


    @Override
    public final void attachBaseContext(Context context) {
        // Language settings are loaded from the context as passed in, before
        // LocaleHelper.setLocale builds the one handed to the framework; appContext keeps the
        // context as passed in.
        loadLanguageConfig(context);
        this.appContext = context;
        super.attachBaseContext(LocaleHelper.setLocale(context));
    }

    public final void navigateToModule(int index) {
        try {
            AppLogger.trace("navigateLastLoadedModule:" + index, "BaseNavigation", 2, "NAV", false);
            // Attendance and, when startGeoCodeCheck is 1, the start geocode are evaluated once
            // before the switch; only cases 7 to 9 use them.
            boolean isAttendMarked = DbCommon.isAttendanceMarked();

            boolean isSrtGeoCodeMissing = false;
            if (AppSettings.startGeoCodeCheck == 1)
                isSrtGeoCodeMissing = isStartGeoCodeMissing();

            switch (index) {
                case 5:
                    if (AppPreferences.readIntPreference(this, "isSampleOrder") == 1)
                        openSampleOrder();
                    else
                        handleOrderClick();
                    break;
                case 6:
                    // Without held items nothing opens; the summary result returns with request
                    // code 10.
                    if (new RouteVisitRepository(this).getHeldOrderItemCount(sessionState.requestQueue.visitKey) > 0L) {
                        Intent intent;
                        if (AppSettings.multiTaxHandling == 1)
                            intent = new Intent(this, MultiTaxHandlingActivity.class);
                        else
                            intent = new Intent(this, OrderSummaryActivity.class);

                        startActivityForResult(intent, 10);
                    }
                    break;
                case 7:
                    // Cases 7 to 9 share one pattern: without attendance the attendance screen
                    // opens instead, and a missing start geocode shows the failure dialog with the
                    // case's own index.
                    if (isAttendMarked) {
                        if (isSrtGeoCodeMissing) {
                            showGeoCodeFailedDialog(7, false);
                            return;
                        }
                        openStockTake();
                    } else {
                        startDailyAttendance();
                    }
                    break;
                case 8:
                    if (isAttendMarked) {
                        if (isSrtGeoCodeMissing) {
                            showGeoCodeFailedDialog(8, false);
                            return;
                        }
                        openCollections();
                    } else {
                        startDailyAttendance();
                    }
                    break;
                case 9:
                    if (isAttendMarked) {
                        if (isSrtGeoCodeMissing) {
                            showGeoCodeFailedDialog(9, false);
                            return;
                        }
                        openReturnActivity();
                    } else {
                        startDailyAttendance();
                    }
                    break;
                case 10:
                    Toast toast;

                    // With mandatory approval the summary needs at least one return item and no
                    // item lacking an invoice reference; if that second count fails it is logged
                    // and the invoice-reference message is shown.
                    if (RouteSettings.mandateReturnApproval == 1) {
                        long itemCount = ApprovalRepository.getReturnItemCount(sessionState.requestQueue.visitKey);
                        if (itemCount <= 0L) {
                            toast = Toast.makeText(this, "Please add return items", Toast.LENGTH_LONG);
                        } else {
                            boolean bInvExist = false;

                            try {
                                itemCount = ApprovalRepository.countItemsWithoutInvoiceReference(sessionState.requestQueue.visitKey);
                                if (itemCount <= 0L)
                                    bInvExist = true;

                            } catch (Exception e) {
                                AppLogger.logException("checkInvoiceReferenceExist", e, this.getClass().getSimpleName(), true);
                            }

                            if (bInvExist) {
                                toast = null;
                                Intent intent = new Intent(this, ReturnDamageSummaryActivity.class);
                                startActivityForResult(intent, 2);
                            } else {
                                toast = Toast.makeText(this, "Please select InvoiceReference for  return items", Toast.LENGTH_LONG);
                            }
                        }
                    } else {
                        long itemCount = ApprovalRepository.getReturnItemCount(sessionState.requestQueue.visitKey);
                        if (itemCount > 0L) {
                            toast = null;
                            Intent intent = new Intent(this, ReturnDamageSummaryActivity.class);
                            startActivityForResult(intent, 2);

                        } else {
                            toast = Toast.makeText(this, "Please add return items", Toast.LENGTH_LONG);
                        }
                    }

                    // toast stays null only when the summary was opened.
                    if (toast != null)
                        toast.show();
                    break;
                default:
                    return;
            }
        } catch (Exception excp) {
            androidx.activity.h_2.n(this, "navigateLastLoadedModule", excp, true);
        }
    }

    public final void openSampleOrder() {
        try {
            // The flag is written before the ownership checks, so it stays 1 even when those
            // checks stop the order.
            AppPreferences.writeIntPreference("isSampleOrder", 1);

            Intent intent;
            // A null or empty status goes straight to the order home; R opens it, N shows the
            // not-found alert, C may require asset tracking first, and any other value returns
            // with no message.
            if (AssetInfo.assetOwnershipStatus != null && AssetInfo.assetOwnershipStatus.length() > 0) {
                if (AssetInfo.assetOwnershipStatus.equalsIgnoreCase("R")) {
                    intent = new Intent(this, OrderHomeActivity.class);
                } else if (AssetInfo.assetOwnershipStatus.equalsIgnoreCase("N")) {
                    CommonUtils.showAlertDialog(this, getString(R.string.Msg_Prompt), getString(R.string.Msg_Asset_not_Found));
                    return;
                } else if (AssetInfo.assetOwnershipStatus.equalsIgnoreCase("C")) {
                    // Asset tracking is required only when the scan is not waived and visitState
                    // is non-zero.
                    if (AssetInfo.scanWaiveFlag == 0 && CustomerVisitDb.visitState != 0) {
                        startAssetTracking();
                        return;
                    }
                    intent = new Intent(this, OrderHomeActivity.class);
                } else {
                    return;
                }
            } else
                intent = new Intent(this, OrderHomeActivity.class);

            startActivityForResult(intent, 2);
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "menuOptionSampleOrderClick ", e, true);
        }
    }

    public void onToolbarMenuItemSelected(int titleRes) {
        boolean isSrtGeoCodeMissing = false;

        try {
            switch (titleRes) {
                // Ids 15, 22 and 26 share the visit and shopping cart flow; the promotion screen
                // is marked unloaded first.
                case 15:
                case 22:
                case 26:
                    AppLogger.info("onToolBarMenuItemSelected: StartVisit/ShoppingCart", "BaseNavigation");
                    PromotionSelectionActivityV1.isLoaded = false;
                    if (AppSettings.startGeoCodeCheck == 1)
                        isSrtGeoCodeMissing = isStartGeoCodeMissing();

                    // The gates run in this order: attendance, then the day-start check on
                    // currentStep 0 or 2, then the last-purchase age; the visit or order flow runs
                    // only when all of them pass.
                    if (!DbCommon.isAttendanceMarked())
                        startDailyAttendance();
                    else if (AppSettings.dayStartCheck == 1 && sessionState.currentStep == 0)
                        showStartOrEndDayDialog(1, true, false);
                    else if (AppSettings.dayStartCheck == 1 && sessionState.currentStep == 2)
                        showStartOrEndDayDialog(2, true, false);
                    else if (AppSettings.orderMode == 2 && AppSettings.lastPurchaseDaysLimit > 0
                            && Math.abs(CommonUtils.getDateDifferenceFromString(SyncState.getInstance().requestQueue.lastPurchasedDate)) > AppSettings.lastPurchaseDaysLimit) {
                        AlertDialog.Builder constactDialog = new AlertDialog.Builder(this);
                        // Unlike the direct path below, the OK handler resets isSampleOrder to 0
                        // before starting a visit, opens the summary or order screen without a
                        // request code, and skips the asset and geocode checks.
                        constactDialog.setMessage(getResources().getString(R.string.msgOutLatePurchasedMoreThenDays)).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                RouteVisitRepository visitRepository = new RouteVisitRepository(BaseNavigationActivity.this.getApplicationContext());
                                if (sessionState.requestQueue.visitFlag == 0 || CustomerVisitDb.visitState == 0) {
                                    AppPreferences.writeIntPreference("isSampleOrder", 0);
                                    startVisitOperation();
                                } else if (visitRepository.getHeldOrderItemCount(sessionState.requestQueue.visitKey) > 0L) {
                                    Intent intent;
                                    if (AppSettings.multiTaxHandling == 1)
                                        intent = new Intent(BaseNavigationActivity.this, MultiTaxHandlingActivity.class);
                                    else
                                        intent = new Intent(BaseNavigationActivity.this, OrderSummaryActivity.class);
                                    startActivity(intent);
                                } else {
                                    if (canOrder) {
                                        startActivity(new Intent(BaseNavigationActivity.this, OrderHomeActivity.class));
                                    }
                                }
                            }
                        });
                        AlertDialog alertcontact = constactDialog.create();
                        alertcontact.show();
                    } else {
                        RouteVisitRepository visitRepository = new RouteVisitRepository(this);
                        // No started visit starts one; held items open the summary, with request
                        // code 10 only when multi-tax handling is off; otherwise the order flow
                        // runs if canOrder allows it.
                        if (sessionState.requestQueue.visitFlag == 0 || CustomerVisitDb.visitState == 0) {
                            startVisitOperation();

                        } else if (visitRepository.getHeldOrderItemCount(sessionState.requestQueue.visitKey) > 0L) {
                            Intent intent;
                            if (AppSettings.multiTaxHandling == 1) {
                                intent = new Intent(this, MultiTaxHandlingActivity.class);
                                startActivity(intent);
                            } else {
                                AppLogger.info("onToolBarMenuItemSelected: Order Summary Selected", "BaseNavigation");
                                intent = new Intent(this, OrderSummaryActivity.class);
                                startActivityForResult(intent, 10);
                            }
                        } else {
                            AppLogger.info("onToolBarMenuItemSelected: Order Selected", "BaseNavigation");
                            if (canOrder) {
                                if (AssetInfo.assetOwnershipStatus != null && AssetInfo.assetOwnershipStatus.length() > 0) {
                                    if (AssetInfo.assetOwnershipStatus.equalsIgnoreCase("R")) {
                                        // This break leaves the whole switch, so openOrderHome is
                                        // skipped; 5 is the index navigateToModule uses for
                                        // ordering.
                                        if (isSrtGeoCodeMissing) {
                                            showGeoCodeFailedDialog(5, false);
                                            break;
                                        }
                                    } else if (AssetInfo.assetOwnershipStatus.equalsIgnoreCase("N")) {
                                        CommonUtils.showAlertDialog(this, getString(R.string.Msg_Prompt), getString(R.string.Msg_Asset_not_Found));
                                        return;
                                    } else if (AssetInfo.assetOwnershipStatus.equalsIgnoreCase("C")) {
                                        // Unlike openSampleOrder, this branch does not look at
                                        // CustomerVisitDb.visitState before requiring asset
                                        // tracking.
                                        if (AssetInfo.scanWaiveFlag == 0) {
                                            startAssetTracking();
                                            return;
                                        } else {
                                            if (isSrtGeoCodeMissing) {
                                                showGeoCodeFailedDialog(5, false);
                                                break;
                                            }
                                        }
                                    } else {
                                        // Any ownership status other than R, N or C stops here
                                        // with no message.
                                        return;
                                    }
                                } else {
                                    if (isSrtGeoCodeMissing) {
                                        showGeoCodeFailedDialog(5, false);
                                        break;
                                    }
                                }
                                openOrderHome();
                            } else {
                                String msg;

                                // Only status 1 shows the credit-blocked text; every other value
                                // asks the user to perform the step named by currentMenuTitle.
                                switch (DivisionSettings.creditBlockStatus) {
                                    case 1:
                                        msg = getString(R.string.Msg_Credit_Blocked);
                                        break;

                                    default:
                                        msg = getString(R.string.Msg_Please_Perform) + " " + currentMenuTitle;
                                }
                                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 41:
                    AppLogger.trace("ToolBarMenuItemSelected: 41", "BaseNavigation", 2, "NAV", false);
                    Intent intent;
                    intent = new Intent(this, CustomerFilterActivity.class);
                    String activityName = AppPreferences.readStringPreference("current_screen");

                    // Only the customer selection screen adds filterMode 0; the filter result
                    // returns with request code 100.
                    if (activityName.equalsIgnoreCase("CustomerSelectionActivity")) {
                        intent.putExtra("com.evdenor.xnappresales.intentdata.filterMode", 0);
                    }

                    startActivityForResult(intent, 100);
                    break;

                case 77:

                    pendingTag = getString(R.string.LblText_Sample_Order);
                    // The flag is overwritten with the held order type of the current customer, so
                    // an existing held order decides the mode.
                    AppPreferences.writeIntPreference("isSampleOrder", DbCommon.getHeldOrderType(CustomerRepository.customerId)); //check already selected

                    // Type 0 with items already held means a non-sample order is in the cart, so
                    // the user is asked to clear it before the sample order opens.
                    if (AppPreferences.readIntPreference(this, "isSampleOrder") == 0 && new RouteVisitRepository(this).getHeldOrderItemCount(sessionState.requestQueue.visitKey) > 0L) {
                        showClearCartDialog();
                    } else
                        openSampleOrder();
                    break;
            }

        } catch (Exception excp) {
            AppLogger.logException("onToolBarMenuItemSelected", excp, "BaseNavigation", true);
        }
    }

    public final void showExpandedMenu() {
        collapseIcon.setVisibility(View.VISIBLE);
        expandIcon.setVisibility(View.GONE);

        // only the last five entries stay visible
        int start = 6;
        // isOnline picks the list; counterItems must hold RowEntry objects and bottomMenuLayouts
        // LinearLayouts, and a wrong element type throws ClassCastException, which this method
        // does not catch.
        int limit = (isOnline ? counterItems : bottomMenuLayouts).size();

        // With start at 6 an index is hidden when it is at most size minus 6, so eight entries
        // hide indices 0 to 2 and show 3 to 7; with five or fewer entries the bound is negative
        // and every entry stays visible.
        for (int i = 0; i < limit; i++)
            if (isOnline)
                ((RowEntry) counterItems.get(i)).rowView.setVisibility(i <= counterItems.size() - start ? View.GONE : View.VISIBLE);
            else
                ((LinearLayout) bottomMenuLayouts.get(i)).setVisibility(i <= bottomMenuLayouts.size() - start ? View.GONE : View.VISIBLE);
    }

    public final void showCollapsedMenu() {
        expandIcon.setVisibility(View.VISIBLE);
        collapseIcon.setVisibility(View.GONE);

        // only the first five entries stay visible
        int limit = (isOnline ? counterItems : bottomMenuLayouts).size();
        // Indices 0 to 4 are shown and the rest hidden, so with fewer than five entries all of
        // them are shown.
        for (int i = 0; i < limit; i++)
            if (isOnline)
                ((RowEntry) counterItems.get(i)).rowView.setVisibility(i < 5 ? View.VISIBLE : View.GONE);
            else
                ((LinearLayout) bottomMenuLayouts.get(i)).setVisibility(i < 5 ? View.VISIBLE : View.GONE);
    }

    public final void openExternalApp(String scanResult) {
        try {
            String packageName = AppSettings.externalAppPackage;
            PackageManager pm = getPackageManager();
            boolean appInstalled = false;

            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                appInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                appInstalled = false;
            }

            if (appInstalled) {
                // An ActivityNotFoundException here reaches the outer catch and is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scanResult));
                startActivity(intent);
            } else {
                //Redirect to play store for app download
                packageName = AppSettings.externalAppPackage;
                // Without the package the URI is still tried, and the Play Store page for
                // externalAppPackage opens only when nothing handles it.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scanResult));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
            androidx.activity.h_2.n(this, "openSWApp", ex, true);
        }
    }
}
