package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;
import app.errors.ErrorReporter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import callbacks.HomeScreenCallback;

import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;
import app.dialogs.CustomConfirmDialogFragment;
import app.dialogs.DownloadFailedFragment;
import app.dialogs.EndVisitCheckListFragment;
import app.model2.JobRecord2;
import app.model2.RowEntry;
import app.sales.AppConfig;
import app.sales.CustomerInventoryManager;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.DivisionSettings;
import app.sales.RouteSettings;
import app.sync.DownloadSyncTask;
import app.sync.RestCallTask;
import app.ui.BottomNavClickListener;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;
import app.util.SyncState;
import app.visit.RouteVisitRepository;

import listeners.BlockCompleteListener;
import app.listeners.ConfirmDialogListener;
import listeners.EndVisitListener;
import listeners.HomeActionListener;
import listeners.RetryListener;
import listeners.ScreenActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import app.ui.listeners.OrderEditConfirmListener;
import app.ui.listeners.OrderEditDiscardListener;

import org.json.JSONObject;

public class CustomerHomeActivity extends BaseNavigationActivity implements HomeActionListener, HomeScreenCallback,
        ConfirmDialogListener, RetryListener, BlockCompleteListener, ScreenActionListener, EndVisitListener {

    public int customerId;
    public int customerStatus;
    public AlertDialog cartClearDialog;
    public ProgressDialog downloadProgressDialog;
    public ProgressDialog syncProgressDialog;
    public int beatId;
    public JobRecord2 appSettings;

    public final void initBottomNavigationMenu() {
        boolean bOffline = false;

        // bOffline is true when orderMode is 0 and the customer has no pre-sold orders, or when
        // singleDivisionMode is 1. In that case only the collection panel, and the survey panel
        // for param280 values 0, 2, 4, 6 and 7, are added. Every other panel is skipped.
        if ((appSettings.orderMode == 0 && CustomerRepository.countPreSoldOrders(this, CustomerRepository.customerId) == 0)
        || DivisionSettings.singleDivisionMode == 1)
            bOffline = true;

        try {
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);

            updateDayMask();
            bottomNavListener = new BottomNavClickListener(4, this);

            //Create a list of layouts to hold the view nav items
            bottomMenuLayouts = new ArrayList<>();
            counterItems = new ArrayList<>();

            // The views are looked up and wired once and kept in the fields. The two lists above
            // are rebuilt on every call, so calling this again starts from empty lists.
            if(expandIcon == null) {
                expandIcon = findViewById(R.id.next);
                expandIcon.setOnClickListener(bottomNavListener);

                collapseIcon = findViewById(R.id.previous);
                collapseIcon.setOnClickListener(bottomNavListener);

                firstPanel = findViewById(R.id.menu_order);
                secondPanel = findViewById(R.id.menu_collection);
                thirdPanel = findViewById(R.id.menu_stock);
                fourthPanel = findViewById(R.id.menu_survey);
                bottomLayout = findViewById(R.id.menu_asset);
                sixthPanel = findViewById(R.id.menu_task);
                seventhPanel = findViewById(R.id.menu_return);
                bottomBar = findViewById(R.id.menu_empties);
            }

            if(!bOffline) {
                addNavItemLayout(firstPanel, 3);
            }

            addNavItemLayout(secondPanel, 0);

            if(!bOffline && new CustomerInventoryManager(this).isStockTakeAvailable(CustomerRepository.customerId)) {
                addNavItemLayout(thirdPanel, 2);
            }

            // param280 picks the optional panels. The survey panel comes with 0, 2, 4, 6 and 7,
            // the asset panel with 1, 2, 5, 6 and 7, and the task panel with 3, 4, 5, 6 and 7. Any
            // other value adds none of them. The survey set matches the one checked in
            // continueWithEndTheVisit.
            switch (RouteSettings.param280) {
                case 0:
                    addNavItemLayout(fourthPanel, 1);
                    break;
                case 1:
                    if(!bOffline)
                        addNavItemLayout(bottomLayout, 7);
                    break;
                case 2:
                    addNavItemLayout(fourthPanel, 1);
                    if(!bOffline) addNavItemLayout(bottomLayout, 7);
                    break;
                case 3:
                    if(!bOffline) addNavItemLayout(sixthPanel, 6);
                    break;
                case 4:
                    addNavItemLayout(fourthPanel, 1);
                    if(!bOffline) addNavItemLayout(sixthPanel, 6);
                    break;
                case 5:
                    if (!bOffline) {
                        addNavItemLayout(bottomLayout, 7);
                        addNavItemLayout(sixthPanel, 6);
                    }
                    break;
                case 6:
                // Case 6 falls through and is handled exactly like 7.
                case 7:
                    addNavItemLayout(fourthPanel, 1);
                    if (!bOffline) {
                        addNavItemLayout(bottomLayout, 7);
                        addNavItemLayout(sixthPanel, 6);
                    }
                    break;
            }

            if(!bOffline) {
                addNavItemLayout(seventhPanel, 4);
                addNavItemLayout(bottomBar, 5);
            }

            // Online, the items come from the sorted counterItems. Otherwise bottomMenuLayouts is
            // shown in the order the panels were added above.
            if(isOnline) {
                if(!counterItems.isEmpty()) {
                    //Sort the counter Items
                    Collections.sort(counterItems);

                    // This local shadows the bottomBar field, which still holds the menu_empties
                    // layout added above.
                    ViewGroup bottomBar = findViewById(R.id.bottom_view);
                    bottomBar.removeAllViews();
                    // With more than five items, the collapse icon goes first and the expand icon
                    // last, wrapping the items. showCollapsedMenu below then applies the collapsed
                    // state.
                    if (counterItems.size() > 5)
                        bottomBar.addView(collapseIcon);

                    for (RowEntry rowEntry :counterItems ) {
                        bottomBar.addView(rowEntry.rowView);
                        // Every entry whose position is not 1 starts disabled. The first entry
                        // after sorting is enabled below whatever its position.
                        if(rowEntry.position != 1) {
                            setBottomMenuItemEnabled(rowEntry.rowView.getId(), false);
                        }
                    }

                    if (counterItems.size() > 5)
                        bottomBar.addView(expandIcon);

                    //After sorting the layout, set the first layout enabled
                    setBottomMenuItemEnabled(counterItems.get(0).rowView.getId(), true);

                    // This reads the text of child index 1 of the first row, so the row layout
                    // must keep a TextView there. Ordering is enabled only when that text equals
                    // the localized Order label.
                    currentMenuTitle = ((TextView) counterItems.get(0).rowView.getChildAt(1)).getText().toString();
                    canOrder = currentMenuTitle.equals(getString(R.string.LblText_Order));
                }
            }else{
                canOrder = false;
                ViewGroup bottomBar = findViewById(R.id.bottom_view);
                bottomBar.removeAllViews();
                // Offline, ordering is allowed only if the order panel was actually added.
                if (bottomMenuLayouts.size()> 5) {
                    bottomBar.addView(collapseIcon);
                }

                for (LinearLayout rowEntry :bottomMenuLayouts ) {
                    if(rowEntry.getId() == R.id.menu_order)
                        canOrder = true;

                    bottomBar.addView(rowEntry);

                }
                if (bottomMenuLayouts.size() > 5)
                    bottomBar.addView(expandIcon);
            }

            int lstSize = isOnline ? counterItems.size() : bottomMenuLayouts.size();

            if(lstSize > 5) {
                showCollapsedMenu();
            }

            // With no order panel, the drawer entries that lead into ordering are hidden as well.
            if(!canOrder) {
                navigationView.getMenu().findItem(R.id.nav_shopByCategory).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_customer_promotion).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_order_history).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_order_status).setVisible(false);
            }

        } catch ( Exception e) {
            AppLogger.logException("initBottomNavigationMenu", e, "BaseNavigation", true);
        }
    }

    public final void callPhone() {
        try {
            AppLogger.trace(" callPhone", "CustomerHomeActivity", 1, "NAV", false);
            CustomConfirmDialogFragment
                    .newInstance(3,getString(R.string.LblText_Call), getString(R.string.Msg_ConfirmCall) + " " + CustomerRepository.phone + " ?"
                            , true)
                    .show(getSupportFragmentManager(), "dlgFragment");
        } catch (Exception e) {
            AppLogger.logException("callPhone", e, "CustomerHomeActivity", true);
        }
    }

    @Override
    public final void onReTry(int what, int module) {
        AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -onReTry: " + what, "CustomerHomeActivity", 1, "NAV", false);

        // 103 opens the system date settings and shows the download-failed dialog again for the
        // same module. 104 is only logged. Every other code starts a fresh DownloadSyncTask.
        switch (what) {
            case 103: // date change error
                AppLogger.info("doDateChangeClick - DATE_SETTINGS", "CustomerHomeActivity");
                startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                FragmentManager fm = getSupportFragmentManager();
                DownloadFailedFragment.newInstanceWithModule(5, module).show(fm, "fragment_download_failed");
                break;
            case 104: // token id / public key error
                AppLogger.info("SYNCERROR_TOKENID_PUBLICKEY_ERROR", "CustomerHomeActivity");
                break;
            default:
                AppLogger.trace(" calling DownloadSyncTask from onReTry", "CustomerHomeActivity", 2, "TRACE", false);
                new DownloadSyncTask(this, downloadProgressDialog, syncProgressDialog, "com.evdenor.xnappsalesng.intentaction.cstsynccomplete"
                        , 2, 1, 10).execute(new String[0]);
                break;
        }
    }

    /**
     * Sends a product recommendation request of type "by_other_outlets_buy".
     */
    public final void callProductRecommendationApi() {

        // Apart from request_time, the body is fixed and matches callSmartRecommendationApi. The
        // two differ only in request_type and in the intent action passed to RestCallTask.
        try {
            // Request values are fixed here
            JSONObject recommendationData = new JSONObject();
            recommendationData.put("request_time", CommonUtils.getCurrentDateFormatted("yyyy-MM-dd HH:mm:ss", true));
            recommendationData.put("customer_code", "70001289");
            recommendationData.put("region", "HO CHI MINH REGION");
            recommendationData.put("channel", "WHOLESALE");
            recommendationData.put("tier1", "SILVER");
            recommendationData.put("request_type", "by_other_outlets_buy");

            JSONObject root = new JSONObject();
            root.put("data", recommendationData);

            AppLogger.trace("callProductRecommendationApi: " + root, getClass().getSimpleName(), 2, "NAV", false);

            new RestCallTask(this, getResources().getString(R.string.MsgTxt_Please_Wait), false).execute(
                    sessionState.serverUrl,
                    "product_recommendation",
                    "POST",
                    "intentActionGetProductRecommendation",
                    root.toString()
            );
        } catch ( Exception e) {
            ErrorReporter.report(this, "callProductRecommendationApi", e, true);
        }
    }

    /**
     * Sends a product recommendation request of type "by_outlet".
     */
    public final void callSmartRecommendationApi() {

        // Same body as callProductRecommendationApi except request_type "by_outlet" and its own
        // intent action.
        try {
            // Request values are fixed here
            JSONObject recommendationData = new JSONObject();
            recommendationData.put("request_time", CommonUtils.getCurrentDateFormatted("yyyy-MM-dd HH:mm:ss", true));
            recommendationData.put("customer_code", "70001289");
            recommendationData.put("region", "HO CHI MINH REGION");
            recommendationData.put("channel", "WHOLESALE");
            recommendationData.put("tier1", "SILVER");
            recommendationData.put("request_type", "by_outlet");

            JSONObject root = new JSONObject();
            root.put("data", recommendationData);

            AppLogger.trace("callSmartRecommendationApi: " + root, getClass().getSimpleName(), 2, "NAV", false);

            new RestCallTask(this, getResources().getString(R.string.MsgTxt_Please_Wait), false).execute(
                    sessionState.serverUrl,
                    "product_recommendation",
                    "POST",
                    "intentActionGetSmartRecommendation",
                    root.toString()
            );
        } catch ( Exception e) {
            ErrorReporter.report(this, "callSmartRecommendationApi", e, true);
        }
    }

    public final void checkForNoSalesWithBackView() {
        try {
            // These locals shadow the customerId field. This check works on the repository and
            // visit statics, not on the field.
            int customerId = CustomerRepository.customerId;
            int visitKey = CustomerVisitDb.visitKey;

            AppLogger.trace("checkForNoSalesWithBackView ", getClass().getSimpleName(), 2, "NAV", false);
            // A completed visit goes straight to endVisit. Otherwise the visit needs either a
            // transaction or a nonzero param283 before it may end without a reason.
            if (!sessionState.visitCompleted) {
                if (DbCommon.hasTransactionInVisit(customerId, visitKey) || RouteSettings.param283 != 0) {
                    new RouteVisitRepository(this).checkNoSalesTransaction(customerId, visitKey);
                    setAutoNoSales();
                } else {
                    // With no transaction and param283 at 0, a no-sales reason must be picked
                    // first. This returns without ending the visit, and the reason screen comes
                    // back with request code 3.
                    Toast.makeText(this, getString(R.string.Msg_NoSalesReasonMandatory), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(this, NoSalesReasonSelection.class);
                    startActivityForResult(intent, 3);
                    return;
                }
            }
            endVisit();
        } catch (Exception e) {
            ErrorReporter.report(this, "checkForNoSalesWithBackView", e, true);
        }
    }

    //------------------------------------------------------------------------------------------------
    //Method to check for media files
    //------------------------------------------------------------------------------------------------
    public final void checkMediaFile() {
        try {
            boolean matchFound = false;

            // The check needs both lists non-empty. It stops at the first media name that equals a
            // product file name without its extension, for example "img01" against "img01.png".
            ArrayList<String> mediaFiles = DbCommon.getMediaFileNames(this);
            ArrayList<String> productFiles = DbCommon.getProductFileNames(this);

            if (mediaFiles.size() > 0 && productFiles.size() > 0) {
                for (String file : mediaFiles) {

                    for (String file2 : productFiles) {
                        // A product file name with no dot makes lastIndexOf return -1, so
                        // substring throws. The catch below then reports it and no alert is shown.
                        String media = file2.substring(0, file2.lastIndexOf('.'));
                        if (file.equals(media)) {
                            matchFound = true;
                            break;
                        }
                    }
                    if (matchFound) {
                        break;
                    }
                }
            }

            if (matchFound) {
                // mediaAlertMode 1 shows a toast and 2 a dialog leading to the media screen. Any
                // other value shows nothing even when a match is found.
                if (AppConfig.mediaAlertMode == 1) {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.Msg_Media_Alert),
                            Toast.LENGTH_SHORT).show();
                } else if(AppConfig.mediaAlertMode == 2){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Msg_Prompt))
                            .setMessage(getString(R.string.Msg_Media_Alert))
                            .setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                @Override
                                public final void handleClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(CustomerHomeActivity.this, MediaMainActivity.class));
                                }
                            })
                            .setNegativeButton(getString(R.string.Msg_Cancel), new DismissDialogListener())
                            .show();
                }
            }

        } catch ( Exception e ) {
            ErrorReporter.report(this, "checkMediaFile", e, true);
        }
    }

    //-----------------------------------------------------------------------------------------------------
    // End visit confirm
    //-----------------------------------------------------------------------------------------------------
    public final void endVisitConfirmed() {
        AppLogger.trace("End visit confirmed", "CustomerHomeActivity", 2, "NAV", false);
        LinkedHashMap<String, String> whereMap = new LinkedHashMap<>();
        try {
            AppLogger.info("Clear HeldStock with Customer:" + CustomerRepository.customerId, "CustomerHomeActivity");

            // The map key is written as "\\?CustomerID" while the SQL uses "?CustomerID". Keep the
            // two in step when changing either.
            whereMap.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
            SyncState.getInstance().getXsdDbAdapter().
                    execute("DELETE FROM RtHeldStock WHERE CustomerId = ?CustomerID", whereMap);
        } catch (Exception e) {
            AppLogger.logException("clearHeldOrder", e, getClass().getSimpleName(), true);
        } finally {
            whereMap.clear();
        }

        try {
            // getExternalFilesDir can return null when external storage is unavailable. The
            // NullPointerException then lands in the catch below, after selectedIds has already
            // been cleared.
            File gdf = getExternalFilesDir("/Temp");
            selectedIds.clear();
            if (gdf.exists()) {
                File files[] = gdf.listFiles();
                // Only direct entries are deleted, and each delete result is ignored.
                for (int h = 0; h < files.length; h++) {
                    files[h].delete();
                }
            }
        } catch (Exception e) {
            AppLogger.logException("clearDocumentImage", e, "CustomerHomeActivity", true);
        }

        //Set Back view
        try {
            AppLogger.trace("setBackView", "CustomerHomeActivity", 2, "NAV", false);

            // checkForNoSalesWithBackView may return early to ask for a no-sales reason. This
            // method still goes on to the zero check and the flag reset.
            checkForNoSalesWithBackView();
        } catch (Exception e) {
            ErrorReporter.report(this, "setBackView", e, true);
        }

        // A zero visit key or customer id is only traced, and only while the visit is not
        // completed. Nothing is aborted.
        if (CustomerVisitDb.visitKey == 0 || CustomerRepository.customerId == 0) {
            if(!sessionState.visitCompleted) {
                AppLogger.trace("Zero Error VisitKey: " + CustomerVisitDb.visitKey + ",  CustomerID: " + CustomerRepository.customerId,
                        getClass().getSimpleName(), 2, "NAV", false);
            }
        }

        // Reset static flag
        PromotionSelectionActivityV1.isLoaded = false;
    }

    @Override
    public final void onCallConfirm(int choice) {
        AppLogger.info("Call confirm ", "CustomerHomeActivity");
    }

    public final void continueWithEndTheVisit() {
        try {
            AppLogger.trace("continueWithEndTheVisit - End visit confirm popup", this.getClass().getSimpleName(), 2, "NAV", false);
            // Check whether mandatory survey pending
            String msg = "";
            boolean isPendingSurvey = false;

            // The survey check runs only when surveyCheckEnabled is 1.
            if(AppConfig.surveyCheckEnabled == 1) {
                try {
                    AppLogger.trace("isSurveyPending ", getClass().getSimpleName(), 2, "NAV", false);

                    // charAt(1) needs param275 to be at least two characters long. Otherwise the
                    // inner catch logs the error and the survey counts as not pending.
                    // getNumericValue gives 10 to 35 for letters, so a letter passes the check,
                    // while a sign such as '-' gives -1.
                    if(Character.getNumericValue(RouteSettings.param275.charAt(1)) > 0 &&
                            (RouteSettings.param280 == 0 || RouteSettings.param280 == 2 || RouteSettings.param280 == 4
                                    || RouteSettings.param280 == 7 || RouteSettings.param280 == 6))
                    {
                        isPendingSurvey = CommonUtils.hasMandatorySurveyPending();
                    }
                } catch (Exception e) {
                    AppLogger.logException("isSurveyPending", e, "CustomerHomeActivity", true);
                }

                if (isPendingSurvey) {
                    msg = getString(R.string.Msg_Survey_Pending);
                }
            }

            // A pending survey takes precedence, and pending tasks are checked only when no survey
            // is pending.
            if(!isPendingSurvey) {
                if (!hasPendingTasks()) {
                    //Confirm End Visit
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View layout = getLayoutInflater().inflate(R.layout.custom_alert_dlg, null);
                    TextView dialogTitle, dialogMessage;
                    dialogTitle = layout.findViewById(R.id.tvTitle);
                    dialogMessage = layout.findViewById(R.id.tvMessage);

                    dialogTitle.setText(getResources().getString(R.string.LblText_alert));
                    dialogMessage.setText(getResources().getString(R.string.Msg_EndVisit));
                    Button mButtonOK , mButtonCancel;
                    mButtonOK = layout.findViewById(R.id.btnOK);
                    mButtonCancel = layout.findViewById(R.id.btnCancel);

                    ((GradientDrawable) mButtonOK.getBackground()
                            .getCurrent()).setColor(appContext2.getColor(R.color.NeutralBtnColor, null));
                    ((GradientDrawable) mButtonCancel.getBackground()
                            .getCurrent()).setColor(appContext2.getColor(R.color.NeutralBtnColor, null));

                    builder.setView(layout);
                    // cartClearDialog is reassigned below to the edit dialog. Both listeners
                    // dismiss whatever the field holds at click time, so dismiss runs before any
                    // reassignment.
                    mButtonOK.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                         {
                             cartClearDialog.dismiss();

                             // A positive EditedOrder preference replaces the end-visit flow with
                             // a confirm-or-discard dialog. The end-visit checks below are not
                             // reached on this path.
                             if( AppPreferences.readIntPreference(CustomerHomeActivity.this , "EditedOrder") > 0){
                                 // Ask to confirm or discard the edited order
                                 try {
                                     AlertDialog.Builder editBuilder = new AlertDialog.Builder(CustomerHomeActivity.this);
                                     View editLayout = getLayoutInflater().inflate(R.layout.custom_alert_dlg, null);
                                     TextView editTitle = editLayout.findViewById(R.id.tvTitle);
                                     TextView editMessage = editLayout.findViewById(R.id.tvMessage);
                                     editTitle.setText(getResources().getString(R.string.LblText_alert));
                                     editMessage.setText(getResources().getString(R.string.Msg_Confirm_Order_Edit));
                                     Button mButtonConfirm = editLayout.findViewById(R.id.btnOK);
                                     mButtonConfirm.setText(getString(R.string.LblText_Confirm));
                                     Button mButtonDiscard = editLayout.findViewById(R.id.btnCancel);
                                     mButtonDiscard.setText(getString(R.string.LblText_Discard));
                                     ((GradientDrawable) mButtonConfirm.getBackground()
                                             .getCurrent()).setColor(appContext2.getColor(R.color.NeutralBtnColor, null));
                                     ((GradientDrawable) mButtonDiscard.getBackground()
                                             .getCurrent()).setColor(appContext2.getColor(R.color.NeutralBtnColor, null));
                                     editBuilder.setView(editLayout);
                                     mButtonConfirm.setOnClickListener(new OrderEditConfirmListener(CustomerHomeActivity.this));
                                     mButtonDiscard.setOnClickListener(new OrderEditDiscardListener(CustomerHomeActivity.this));
                                     cartClearDialog = editBuilder.create();
                                     cartClearDialog.show();
                                 } catch (Exception e) {
                                     ErrorReporter.report(CustomerHomeActivity.this, "confirmOrderEdit", e, true);
                                 }
                             }
                             else {
                                 try {
                                     // endVisitCheckMode 1 and 2 show the message with types 7 and
                                     // 8. 3 and 4 show the checklist only when
                                     // getEndVisitMessage(10) is not empty. Any other value does
                                     // nothing after the dialog is dismissed.
                                     switch (AppConfig.endVisitCheckMode) {
                                         case 1:
                                             showEndVisitMessage(getEndVisitMessage(9), 7) ;
                                             break;
                                         case 2:
                                             showEndVisitMessage(getEndVisitMessage(9), 8) ;
                                             break;
                                         case 3:
                                         case 4:
                                             String dlgMsg = getEndVisitMessage(10);
                                             // dlgMsg only decides whether the checklist is shown
                                             // and is not passed to it. An empty message falls
                                             // through to case 0 and ends the visit directly.
                                             if (!dlgMsg.isEmpty()) {
                                                 EndVisitCheckListFragment myDialog = new EndVisitCheckListFragment();
                                                 try {
                                                     myDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentStyle);
                                                     // The checklist cannot be dismissed with back or an
                                                     // outside tap.
                                                     myDialog.setCancelable(false);
                                                 } catch (Exception e) {
                                                     AppLogger.logException("EndVisitDlgFragment - newInstance", e, "EndVisitCheckListActivity", true);
                                                 }
                                                 myDialog.show(getSupportFragmentManager(), "dlgFragment");
                                                 // This break keeps a shown checklist from falling
                                                 // into case 0.
                                                 break;
                                             }
                                         case 0:
                                             endVisitConfirmed();
                                             break;

                                     }
                                 } catch (Exception e) {
                                        ErrorReporter.report(CustomerHomeActivity.this, "endVisitCheck", e, true);
                                 }
                             }

                         }
                     });
                    mButtonCancel.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            cartClearDialog.dismiss();
                        }
                    });
                    cartClearDialog = builder.create();
                    cartClearDialog.show();
                } else {
                    msg = getString(R.string.Msg_Task_SubTask_Pending);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            ErrorReporter.report(this, "continueWithEndTheVisit", e, true);
        }
    }

    //-----------------------------------------------------------------------------------------------------
    // Open Edit screen
    //-----------------------------------------------------------------------------------------------------
    public final void editScreen() {

        try {
            AppLogger.trace(" editScreen", "CustomerHomeActivity", 1, "NAV", false);
            Intent intent = new Intent(this, AddNewCustomerActivity.class);
            // Any status of -1 or above opens the screen in mode 2 with profile and beat. -2 opens
            // mode 1. Values below -2 send only the customer id.
            if (customerStatus == -1 || customerStatus >= 0)
            {
                intent.putExtra("com.evdenor.xnappresales.customer.CustomerStatus", 2);
                intent.putExtra("customer_profile", 11);
                intent.putExtra("customer_beatID", beatId);
            }
            else if (customerStatus == -2)
            {
                intent.putExtra("com.evdenor.xnappresales.customer.CustomerStatus", 1);
            }

            // This uses the customerId field, not CustomerRepository.customerId as the other
            // methods do. The edit screen returns with request code 11.
            intent.putExtra("com.evdenor.xnappresales.customer.data", customerId);
            startActivityForResult(intent, 11);
        }
        catch (Exception e)
        {
            ErrorReporter.report(this, "editScreen", e, true);
        }
    }

}
