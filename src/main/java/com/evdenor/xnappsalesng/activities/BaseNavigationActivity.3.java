package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.evdenor.xnappsalesng.khz.R;

import drawer.DrawerToggle;

import app.sales.SalesDbAdapter;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerSalesStats;
import app.sales.CustomerVisitDb;
import app.sales.DbOrderTransaction;

import app.db2.DbCommon;

import listeners.NavActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.visit.RouteVisitRepository;
import app.model2.FilterItem;
import app.model2.RowEntry;

import navigation.BaseActivity;

import app.util.CommonUtils;
import app.util.SyncState;
import app.util.ThemedResources;

import app.settings.UnitMeasureUtils;

import app.promotion.RouteRepository;

public abstract class BaseNavigationActivity extends BaseActivity implements NavActionListener{

    public static boolean canOrder=false;
    public SyncState sessionState;

    public static ArrayList<FilterItem> cartItemList = new ArrayList<>();

    public ArrayList counterItems;

    public static ThemedResources appContext2;

    public AlertDialog errorDialog, confirmDialog;
 

    public ColorStateList iconTintList ;

    public static String currentMenuTitle="";


    public TextView headerTextView,cartCountText;
    public LinearLayout menuLayout;
    public LinearLayout bottomLayout;


    public boolean drawerIndicatorEnabled;


    public String currentTitle;

    public FloatingActionButton floatingButton;
    public NavigationView navigationView;


    public IntentFilter intentFilter;


    public String currentActivityName="",activityInstanceAction="",screenName="";

    public boolean busy=false;
    public boolean isBannerShowing = false;

 
    public boolean dialogShowing = false;

    public DrawerToggle dialogController;
    
    public AlertDialog.Builder alertDialogBuilder;

  

    public abstract int getContentLayoutId();

    public final void initializeBaseComponents() {


        try {

            sessionState = SyncState.getInstance();
            appContext2 = new ThemedResources(super.getResources());

            // Color state list for menu icons
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{}
            };
            int[] colors = new int[]{
                    appContext2.getColor(R.color.ul_theme_background,null),
                    appContext2.getColor(R.color.white,null)
            };
            iconTintList = new ColorStateList(states, colors);


            // UI components
            cartCountText = findViewById(R.id.text_count);
            menuLayout = findViewById(R.id.linOrderKeyPadMain);
            intentFilter = new IntentFilter();

            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.msg.logout");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.msg.home");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.msg.forcedownload");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.msg.reset");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.msg.languagechange");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.logout");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.cstsynccomplete");
            intentFilter.addAction("com.evdenor.xnappselfie.intentaction.AppMasterUpdated");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.csttenantsync.upload");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentdata.importDb");

            keypad = findViewById(R.id.linKeypad);
            if(keypad!=null){
                initCounterKeyPad(UnitMeasureUtils.defaultCounter);
                addCounterKeypadListener();
            }
            alertDialogBuilder= new AlertDialog.Builder(this);
            errorDialog=CommonUtils.showDeveloperOptionDisabledDialog(this);

        } catch (Exception ignored) {
            AppLogger.logException("initializeBase", ignored,"BaseNavigation", true);
        }
    }


    public final void setBottomMenuItemEnabled(int menuId, boolean enabled) {

        try {
            AppLogger.trace("enableBottomNavigationMenuItem ", "BaseNavigation", Log.VERBOSE, "TRACE",false);

            LinearLayout menuItem = findViewById(menuId);
            menuItem.setEnabled(enabled);
            float alpha =  enabled ? 1.0f: 0.3f;
            menuItem.setAlpha(alpha);
            currentMenuTitle=((TextView)menuItem.getChildAt(1)).getText().toString();
            if(enabled && menuId == R.id.menu_order)
                canOrder=currentMenuTitle.equals(getString(R.string.LblText_Order));
        } catch (Exception e) {
            AppLogger.logException("enableBottomNavigationMenuItem", e,"BaseNavigation", true);
        }
    }


    public final void updateNotificationBadge() {
        try {
            if (drawerIndicatorEnabled == true) {

                NavigationView navigationView = findViewById(R.id.nav_view);
                MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_notification);
                int unReadCount = DbCommon.getUnreadNotificationCount();
                if (unReadCount > 0) {

                    String labelPrefix = getResources().getString(R.string.LblMenu_item_Notifications);
                    String number = Integer.toString(unReadCount);
                    String totalString = labelPrefix + "   " + number + " ";
                    SpannableString totalSpan = new SpannableString(totalString);


                    dialogController.setIndicator(dialogController.host.getResources().getDrawable(R.mipmap.ic_menu_badge));


                    totalSpan.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.bg_red)), totalString.length() - (number.length() + 2), totalString.length(), 0);
                    totalSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clr_white)), totalString.length() - (number.length() + 2), totalString.length(), 0);

                    menuItem.setTitle(totalSpan);

                } else {
                    dialogController.setIndicator(dialogController.host.getResources().getDrawable(R.mipmap.ic_menu));

                    menuItem.setTitle(getResources().getString(R.string.LblMenu_item_Notifications));
                }


            }
        } catch (Exception e) {
            AppLogger.logException("initNotificationCount", e,"BaseNavigation", true);
        }
    }



    public final void updateShopMenuVisibility() {
        MenuItem menuShop,menuHistory;
        boolean isMenuVisible = false;
        if (canOrder) {
            menuShop = navigationView.getMenu().findItem(R.id.nav_shopByCategory);
            isMenuVisible = true;
        } else
            menuShop = navigationView.getMenu().findItem(R.id.nav_shopByCategory);
        menuShop.setVisible(isMenuVisible);
        menuHistory=navigationView.getMenu().findItem(R.id.nav_order_history);
        menuHistory.setVisible(isMenuVisible);
    }


    public final void setToolbarIconsHidden(boolean hide) {

        try {
            ViewGroup layout = (RelativeLayout) findViewById(R.id.toolbarLayout);
            View child;

            int len = layout.getChildCount();
            for (int i = 0; i < len; i++) {
                child = layout.getChildAt(i);
                if (child instanceof ImageView) {
                    child.setVisibility(hide ? View.GONE : View.VISIBLE);
                }
            }
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "hideOrShowAllToolBarMenu", e, true);
        }
    }


    public final void registerInstanceReceiver(String newId) {

        try {
            currentActivityName = newId;
            if (!newId.isEmpty()) {
                activityInstanceAction = "com.evdenor.xnappselfie.intentaction.msgclose.previnstance.".concat(newId);
                screenName = String.valueOf(System.currentTimeMillis());
                sendBroadcast(new Intent(activityInstanceAction).putExtra("com.evdenor.xnappsalesng.intentaction.activityinstancekey", screenName));
                intentFilter.addAction(activityInstanceAction);
            }
            registerReceiver(baseReceiver,intentFilter,null, null, Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            AppLogger.logException("initActivity", e,"BaseNavigation", true);
        }
    }



    public final void promptGreetingDone() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt));
            builder.setMessage(getString(R.string.Msg_IsGreetingDone))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if(dialog!=null) {
                                dialog.dismiss();
                            }

                            startVisitWithGreeting();
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), new GreetingNoListener());
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "isDoneTheGreeting", e, true);
        }
    }

    public void onBroadcastReceived(Context context, Intent intent) {
        if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.msg.languagechange"))
            recreate();
    }


    public final void showOrderNotTakenAlert() {

        Map<String, String> params = new LinkedHashMap<>();
        String lastOrderDateTime = "";
        try {
            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            String querySql = SyncState.getInstance().getXsdDbAdapter().prepareQuery("SELECT TransactionDateTime FROM RtCstTrnHeader WHERE RouteKey = ?RouteKey AND TransactionType = 1  ORDER BY TransactionDateTime DESC LIMIT 1", params);
            lastOrderDateTime = SyncState.getInstance().getXsdDbAdapter().getSingleValue(querySql);
        } catch (Exception ex) {
            AppLogger.logException("getLastTransactionDateTime()", ex, "DbCommon", true);
            lastOrderDateTime = "";
        }
        long lastOrderTime = lastOrderDateTime.isEmpty() ? 0 : CommonUtils.parseDateTime(lastOrderDateTime);
        if (AppConfig.orderNotTakenAlertMinutes > 0 && lastOrderTime != 0) {
            long durationInMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - lastOrderTime);
            if (durationInMinutes > AppConfig.orderNotTakenAlertMinutes) {

                String timeParam;
                // Check if duration is more than 60 minutes (1 hour)
                if (durationInMinutes > 60) {
                    long durationInHours = durationInMinutes / 60;  // Convert to hours
                    int hours = Math.toIntExact(durationInHours);  // Convert to int
                    int remainingMinutes = Math.toIntExact(durationInMinutes % 60);

                    timeParam=hours + "h " + remainingMinutes + "m";
                } else {
                    timeParam=durationInMinutes + "m";
                }

                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog.setMessage(getResources().getString(R.string.Msg_Order_Not_Taken, timeParam));
                    if (sessionState.lastSyncMillis!=0 && TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - sessionState.lastSyncMillis) <= AppConfig.orderNotTakenAlertMinutes)
                        return;
                }
                else {
                    String istitle=getResources().getString(R.string.LblText_alert);
                        String msg=getResources().getString(R.string.Msg_Order_Not_Taken, timeParam);
                        AlertDialog closAlrtDlg=null;
                          try {    closAlrtDlg = new AlertDialog.Builder(this).create();
                          closAlrtDlg.setTitle(istitle);
                              closAlrtDlg.setMessage(msg);
                              closAlrtDlg.setCancelable(false);
                          } catch (Exception e) {
                              AppLogger.logException("displayOrderNotTakenAlertBox",e,"CommonMethods",true);
                          }
                          confirmDialog=closAlrtDlg;

                    confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sessionState.lastSyncMillis = System.currentTimeMillis();
                        }
                    });
                    if (sessionState.lastSyncMillis!=0 && TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - sessionState.lastSyncMillis) <= AppConfig.orderNotTakenAlertMinutes)
                        return;
                }
                confirmDialog.show();
            }
        }

    }





    public final boolean hasCustomerImage() {
        boolean isCustmerImageExist = false;
        try {
            File outputDir = getExternalFilesDir("/Customer Profile");
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            File custImage = new File(outputDir.getPath(), (RouteRepository.routeKey) + "_" + CustomerRepository.customerCode.replaceAll("/", "_") + ".jpg");
            isCustmerImageExist = custImage.exists();
            if (!isCustmerImageExist) {
                String imagePath = CustomerRepository.getCustomerImagePath();
                isCustmerImageExist = imagePath != null && !imagePath.equals("");
            }
        } catch (Exception e) {
            AppLogger.logException("isCustomerImageExist", e, getClass().getName(), true);
        } finally {
            return isCustmerImageExist;
        }
    }




    public final void openCustomerVisit(int cstKey) {
        try {
            RouteVisitRepository dbvisitReader = new RouteVisitRepository(this);
            CustomerVisitDb customerVisitDbAdapter=new CustomerVisitDb(this);
            dbvisitReader.getMaxVisitKeyByCustomer(cstKey);
            long heldItemCount = dbvisitReader.getHeldOrderItemCount(cstKey);
            int visitLogKey = dbvisitReader.getMaxVisitKeyByCustomerLog(cstKey);

            if (CustomerVisitDb.visitKey != 0) {
                AppLogger.info("Existing VisitKeyGeneration for customerId: " + cstKey + " And VisitKey: " + CustomerVisitDb.visitKey, "BaseNavigation");
                if (heldItemCount > 0) {
                    findViewById(R.id.text_count).setVisibility(View.VISIBLE);
                    Intent myIntentCart;
                    AppLogger.trace(" cust visited- cart item>0 -open OrderSummaryActivity", this.getClass().getSimpleName(), Log.VERBOSE, "NAV", false);
                    myIntentCart = new Intent(BaseNavigationActivity.this, OrderSummaryActivity.class);
                    startActivityForResult(myIntentCart, 10);

                    if (!this.getClass().getSimpleName().equals("CustomerHomeActivity"))
                        finish();
                } else {
                    AppLogger.trace(" cust visited- cart item=0 -open OrderHomeActivity", this.getClass().getSimpleName(), Log.VERBOSE, "NAV", false);
                    if (canOrder) {

                        if(CustomerSalesStats.assetOwnershipStatus!=null && CustomerSalesStats.assetOwnershipStatus.length()>0) {
                            if(CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("R"))
                                startActivityForResult(new Intent(BaseNavigationActivity.this, OrderHomeActivity.class), 2);

                            else  if(CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("N"))
                                CommonUtils.showAlertDialog(this,getString(R.string.Msg_Prompt),getString(R.string.Msg_Asset_not_Found));

                            else if(CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("C")){
                                startAssetTracking();
                            }

                        }
                        else
                            startActivityForResult(new Intent(BaseNavigationActivity.this, OrderHomeActivity.class), 2);
                    }
                    else
                        Toast.makeText(this, R.string.Msg_OrderMenu_Disabled, Toast.LENGTH_SHORT).show();
                }
            } else {
                sessionState.setBackgroundSync(false);
                customerVisitDbAdapter.customerId = cstKey;
                customerVisitDbAdapter.startGeoCodeX = sessionState.longitude;
                customerVisitDbAdapter.startGeoCodeY = sessionState.latitude;
                customerVisitDbAdapter.beginVisit();
                AppLogger.info("New Visit Started for customerId: " + cstKey + " With VisitKey: " + CustomerVisitDb.visitKey, "BaseNavigation");

                if(AppConfig.opControlLogEnabled==1) {
                    CustomerVisitDb.visitLogKey = visitLogKey;

                    try {
                        String custCode="null";
                        if(customerVisitDbAdapter.customerId!=0){
                            custCode = Integer.toString(customerVisitDbAdapter.customerId);
                        }
                        customerVisitDbAdapter.inRoutePlan = CustomerVisitDb.getRoutePlan(custCode);
                        if (customerVisitDbAdapter.inRoutePlan == -1) {
                            customerVisitDbAdapter.inRoutePlan = 0;
                            customerVisitDbAdapter.scannedFlag = 10;
                        }
                        customerVisitDbAdapter.insertCstOpControlLog(custCode);
                    } catch (Exception e) {
                        AppLogger.logException("insert_RtCstOpControl_Log", e, CustomerVisitDb.class.getSimpleName(), true);
                    }
                }

                dbvisitReader.updateServiceStatus(cstKey, CustomerVisitDb.visitKey, 2, false);
                sessionState.requestQueue.serviceStatus = 2;
                DbCommon.updateLastDocumentNumbers();
                setFabIcon();
                if (heldItemCount > 0) {
                    findViewById(R.id.text_count).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.text_count)).setText(String.valueOf(heldItemCount));
                }

                if(CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("C") && CustomerSalesStats.scanWaiveFlag==0) {
                      startAssetTracking();
                }
           }
           if(AppConfig.shipToCodeEnabled==1 && DbOrderTransaction.deviceId!=null){
                CustomerVisitDb.updateShipToCode();
            }


        } catch (Exception e) {
            androidx.activity.h_2.n(this, "visitKeyGeneration", e, true);
        }
    }

    public final void showGeoCodeFailedDialog(int cstKey,boolean createNewVisit) {
        try {
            AppLogger.trace("visitStartGeoCodeFailedDialog", "BaseNavigation", Log.VERBOSE, "NAV", false);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams")
            View custAlertDialogView = inflater.inflate(R.layout.custom_alert_dlg, null);

            TextView title = custAlertDialogView.findViewById(R.id.tvTitle);
            TextView message = custAlertDialogView.findViewById(R.id.tvMessage);
            title.setText(getResources().getString(R.string.TitleText_Visit_GeoCode_Fail));
            message.setText(getResources().getString(R.string.MsgText_Visit_GeoCode_Fail));
            Button btnPositive = custAlertDialogView.findViewById(R.id.btnOK);
            btnPositive.setText(R.string.Lbl_Retry);
            Button btnNegative = custAlertDialogView.findViewById(R.id.btnCancel);
            btnNegative.setText(R.string.LblText_No);
            GradientDrawable drawable = (GradientDrawable) btnPositive.getBackground().getCurrent();
            drawable.setColor(appContext2.getColor(R.color.NeutralBtnColor, null));
            drawable = (GradientDrawable) btnNegative.getBackground().getCurrent();
            drawable.setColor(appContext2.getColor(R.color.NeutralBtnColor, null));
            alertDialogBuilder.setView(custAlertDialogView);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            btnPositive.setOnClickListener(new GeoCodeRetryListener(cstKey,alertDialog, this,createNewVisit));
            btnNegative.setOnClickListener(new GeoCodeCancelListener(cstKey, alertDialog, this,createNewVisit));
        } catch (Exception e) {
            AppLogger.logException("visitStartGeoCodeFailedDialog", e, "BeatSelectionActivity", true);
        }
    }

    public final void enableNextMenuItem(int selectedMenuId) {
        try {
            AppLogger.trace("enableMenu", "CustomerHomeActivity", Log.VERBOSE, "TRACE", false);
            for (RowEntry rowEntry : (ArrayList<RowEntry>) counterItems) {
                if (rowEntry.rowView.getId() == selectedMenuId) {
                    rowEntry.selected = true;
                }
                if (!rowEntry.selected) {
                    setBottomMenuItemEnabled(rowEntry.rowView.getId(), true);
                    break;
                }
            }
            updateShopMenuVisibility();
        } catch (Exception e) {
            androidx.activity.h_2.n(this, "enableMenu", e, true);
        }
    }

    public final File getCustomerImageFile(String customerCode) {
        File customerImage;
        try {
            AppLogger.trace("getOutputDirectory", "CustomerHomeActivity", Log.VERBOSE, "TRACE", false);
            File outputDir = getExternalFilesDir("/Customer Profile");
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            customerImage = new File(outputDir.getPath(), (RouteRepository.routeKey) + "_" + customerCode + ".jpg");
        } catch (Exception e) {
            AppLogger.logException("getOutputDirectory", e, "CustomerHomeActivity", true);
            customerImage = null;
        }
        return customerImage;
    }

    
}
