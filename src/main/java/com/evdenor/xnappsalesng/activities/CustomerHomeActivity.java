package com.evdenor.xnappsalesng.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;
import app.dialogs.AlertDialogFragment;
import app.fragments.CustomerHomeFragment;
import listeners.BlockCompleteListener;
import app.listeners.ConfirmDialogListener;
import listeners.DialogActionListener;
import listeners.EndVisitListener;
import listeners.HomeActionListener;
import listeners.RetryListener;
import app.logging.AppLogger;
import app.model2.ItemViewHolder;
import app.model2.JobRecord2;
import app.model2.ListRowHolder;
import app.model2.PendingTask;
import app.ui.listeners.CartClearConfirmListener;
import app.ui.listeners.DialogDismissClickListener;
import app.errors.ErrorReporter;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sync.DownloadSyncTask;
import app.util.AppPreferences;
import app.util.CustomizedFormBuilder;
import app.util.DebouncedDialogClickListener;
import app.util.SyncState;
import app.visit.RouteVisitRepository;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerHomeActivity extends BaseNavigationActivity implements HomeActionListener, OnMapReadyCallback, ConfirmDialogListener, RetryListener, BlockCompleteListener, DialogActionListener, EndVisitListener {
    public static String currentCustomerName;

    public static boolean firstLoad;
    /**
     * Every failure inside is caught and logged, so a malformed broadcast never reaches the main
     * thread as an uncaught exception.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String smartRecommendationResponse = null;
            try {
                AppLogger.trace("broadcastReceiver:" + intent.getAction(), "CustomerHomeActivity", 2, "TRACE", false);
                if (intent.getAction().equalsIgnoreCase("com.evdenor.xnappsalesng.INTENT_ACTION_GPS_CAPTURE")){
                    // Bundle getters return false or 0 for a missing key, so an absent flag means
                    // a plain capture for customer 0.
                    boolean endTheGPS = intent.getExtras().getBoolean("com.evdenor.xnappsalesng.INTENT_DATA_END_GPS");
                    int customerId = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_CUSTOMER_ID");
                    AppLogger.trace("broadcastReceiver -> UpdateGeoCodeMatch", "MainMenu", 2, "NAV", false);
                    new RouteVisitRepository(context).updateGeoCodeMatch(context, customerId, endTheGPS, sessionState.latitude, sessionState.longitude);
                    if (!endTheGPS) {
                        Toast.makeText(CustomerHomeActivity.this, getString(R.string.Msg_GeoCodeSuccessfull), Toast.LENGTH_SHORT).show();
                    }
                    // The geocode match is stored before the visit ends, so it is saved with the
                    // visit.
                    Boolean endvisit = intent.getExtras().getBoolean("com.evdenor.xnappsalesng.intentdata.endVisit");
                    if (endvisit) {
                        continueWithEndTheVisit();
                    }
                }



                // Only responses flagged with status 200 reach the REST-action branches; GPS
                // capture above is handled whatever the status.
                if (intent.hasExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS")
                        && (intent.getIntExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS", 0) == 200)) {

                    if ("intentActionGetProductRecommendation".equals(intent.getAction())) {
                        try {
                            String recommendationResponse = intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");

                            if(recommendationResponse != null && !recommendationResponse.isEmpty()){
                                JSONObject jsonObject = new JSONObject(recommendationResponse);
                                // Only an integer 1 matches; a status sent as the string "1" or as
                                // 1.0 counts as failure.
                                if(jsonObject.get("status_id").equals(1)) {
                                    JSONArray dataArray = jsonObject.getJSONObject("Data").getJSONArray("ITEMS");
                                    // Builds a quoted, comma-separated list, e.g. ["A1","B2"]
                                    // gives 'A1','B2'; an empty array gives "".
                                    StringBuilder sb = new StringBuilder();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        if(i != dataArray.length()-1) {
                                            sb.append("'");
                                            sb.append(dataArray.getString(i));
                                            sb.append("',");
                                        }else{
                                            sb.append("'");
                                            sb.append(dataArray.getString(i));
                                            sb.append("'");
                                        }
                                    }
                                    // Only a successful response overwrites the product SKUs; an
                                    // empty, failed or unparsable response keeps the previous
                                    // value.
                                    sessionState.productRecommendationSkus = sb.toString();
                                }else{
                                    AppLogger.logMessage("broadcastReceiver INTENT_ACTION_GET_PRODUCT_RECOMMENDATION " + recommendationResponse);
                                }
                            }else {
                                AppLogger.logMessage("broadcastReceiver INTENT_ACTION_GET_PRODUCT_RECOMMENDATION " + recommendationResponse);
                            }

                            AppLogger.logMessage("broadcastReceiver INTENT_ACTION_GET_PRODUCT_RECOMMENDATION " +
                                    sessionState.productRecommendationSkus);
                        } catch (Exception e) {
                            AppLogger.logException("broadcastReceiver INTENT_ACTION_GET_PRODUCT_RECOMMENDATION", e, "CustomerHomeActivity", true);
                        }
                    } else if ("intentActionGetSmartRecommendation".equals(intent.getAction())) {
                        try {
                            smartRecommendationResponse = intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");

                            if(smartRecommendationResponse != null && !smartRecommendationResponse.isEmpty()){
                                JSONObject jsonObject = new JSONObject(smartRecommendationResponse);
                                if(jsonObject.get("status_id").equals(1)) {
                                    JSONArray dataArray = jsonObject.getJSONArray("Data");
                                    if(dataArray != null && dataArray.length() > 0) {
                                        StringBuilder sb = new StringBuilder();
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            JSONObject obj = dataArray.getJSONObject(i);
                                            if (i != dataArray.length() - 1) {
                                                sb.append("'");
                                                sb.append(obj.getString("SKU_CODE"));
                                                sb.append("',");
                                            } else {
                                                sb.append("'");
                                                sb.append(obj.getString("SKU_CODE"));
                                                sb.append("'");
                                            }
                                        }
                                        // Unlike the product list, every outcome of a smart
                                        // recommendation response sets this field, so SKUs from an
                                        // earlier response never linger.
                                        sessionState.smartRecommendationSkus = sb.toString();
                                    }else{
                                        sessionState.smartRecommendationSkus = "";
                                    }
                                }else{
                                    sessionState.smartRecommendationSkus = "";
                                    AppLogger.logMessage("broadcastReceiver INTENT_ACTION_GET_SMART_RECOMMENDATION " + smartRecommendationResponse);
                                }
                            }else {
                                sessionState.smartRecommendationSkus = "";
                                AppLogger.logMessage("broadcastReceiver INTENT_ACTION_GET_SMART_RECOMMENDATION " + smartRecommendationResponse);
                            }

                            AppLogger.logMessage("broadcastReceiver INTENT_ACTION_GET_SMART_RECOMMENDATION " +  sessionState.smartRecommendationSkus);
                        } catch (Exception e) {
                            // A parse error or a missing SKU_CODE also clears the list.
                            sessionState.smartRecommendationSkus = "";
                            AppLogger.logException("broadcastReceiver INTENT_ACTION_GET_SMART_RECOMMENDATION", e, "CustomerHomeActivity", true);
                        }
                    } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.not_purchased_sku_list_vis_block")) {

                        String response = intent.getExtras() != null ? intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") : null;
                        // A missing bundle gives status 0; the outer check has already required
                        // 200, so this repeats that condition.
                        int status = intent.getExtras() != null ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;

                        if (status == 200) {
                            // Stored before attachFragments creates new block fragments.
                            DbCommon.insertEmbeddedDashboard(response, 6, -1);

                            CustomerHomeActivity.attachFragments(CustomerHomeActivity.this);

                        }

                    }else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.shelfwatch_kpi_url")){
                        String responseData = intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                        // This is a substring test on the raw text; if "url" appears only inside a
                        // value, getString throws and the outer catch logs it.
                        if (responseData.contains("url")){
                            JSONObject jsonObject = new JSONObject(responseData);
                            String url = jsonObject.getString("url");
                            Intent intent1 = new Intent(CustomerHomeActivity.this, WebViewActivity.class);
                            intent1.putExtra("SelectedURL", "KPI Report");
                            intent1.putExtra("WebViewURL", url);
                            startActivity(intent1);
                            AppLogger.trace("Shelfwatch res: " + jsonObject, "BaseNavigation", 2, "NAV", false);
                        }
                    }


                }
            } catch (Exception ex) {
                AppLogger.logException("broadcastReceiver", ex, "CustomerHomeActivity", true);
            }
        }
    };

    public int headerType = 0;
    public int nextViewId = 1000;
    public ArrayList<ItemViewHolder> blocks;

    public LinearLayout extraLayout;
    public CustomizedFormBuilder blockHelper;
    public ProgressDialog downloadProgressDialog;
    public ProgressDialog syncProgressDialog;
    public int currentDivisionId;
    public String currentDivisionIdText;
    public String currentDivisionName;
    public boolean divisionLoaded;
    public AlertDialog gpsAlertDialog;
    public int customerId;
    public int customerGroupCode;
    public int customerStatus;
    public int beatId;
    public String currentCustomerCode;
    public boolean cartRefreshPending;
    public JobRecord2 appSettings;
    public ArrayList<String[]> divisionList;
    public TextView customerNameText;
    public TextView addressText;
    public TextView phoneText;
    public TextView footerTotalView;
    public TextView currentMoreView;
    public ItemViewHolder currentBlock;
    public LinearLayout mapLayout;
    public SupportMapFragment mapFragment;
    public AlertDialog cartClearDialog;
    public String customerAddressText;
    public String creditLimitText;
    public String creditDaysText;
    public String creditStatusText;
    public CustomerRepository customerData;
    public ArrayList<ListRowHolder> blockList;
    public NestedScrollView contentScrollView;
    public LinearLayout profileContainer;
    public LinearLayout b2bContainer;
    public LinearLayout blocksContainer;
    public CustomerHomeFragment blockFragment;
    public GoogleMap googleMap;

    public boolean busy2;
    public String[] divisionNames;
    public ImageView callImage;
    public ImageView alertIconView;
    public ImageView callIcon;
    public double balance = 0.0;

    /**
     * Each call creates a new fragment for every type-22 block that has a container. With several
     * such blocks, blockFragment keeps only the last one.
     */
    public static void attachFragments(CustomerHomeActivity customerHomeActivity) {
        if (customerHomeActivity.blocks != null && customerHomeActivity.blocks.size() > 0) {
            for (ItemViewHolder block : customerHomeActivity.blocks) {
                if (block.blockTypeId == 22 && block.blockContainer != null) {
                    customerHomeActivity.blockFragment = CustomerHomeFragment.newInstance(block, false);
                    FragmentManager fragmentManager = customerHomeActivity.getSupportFragmentManager();
                    androidx.fragment.app.BackStackRecord transaction = new androidx.fragment.app.BackStackRecord(fragmentManager);
                    transaction.e(block.blockContainer.getId(),
                            customerHomeActivity.blockFragment);
                    transaction.g();
                    // The block keeps a reference to its own fragment because blockFragment is
                    // overwritten per block.
                    block.category = customerHomeActivity.blockFragment;
                }
            }
        }
    }

    public final void assignDivisionForSelection(boolean startVisitAfterwards) {
        try {
            AppLogger.trace("assignDivisionForSelection", this.getClass().getSimpleName(), 2, "NAV", false);
            // The returned index preselects the current division in the chooser.
            int selectedItem = this.initialiseDivisionValues();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getString(R.string.Text_Select_Division));
            builder.setSingleChoiceItems(this.divisionNames, selectedItem, new DebouncedDialogClickListener() {
                @Override
                public final void handleClick(DialogInterface dialog, int itemPosition) {
                    // divisionId stays 0 if no name matches.
                    int divisionId = 0;
                    // Without a default division name, the list position indexes divisionList
                    // directly; otherwise divisionNames is matched to divisionList by name.
                    if (AppConfig.defaultDivisionName.trim().equals("")) {
                        divisionId = Integer.parseInt(divisionList.get(itemPosition)[0]);
                    } else {
                        for (int i = 0; i < divisionList.size(); i++) {
                            if (divisionList.get(i)[1].equals(divisionNames[itemPosition])) {
                                divisionId = Integer.parseInt(divisionList.get(i)[0]);
                                break;
                            }
                        }
                    }
                    // A held order for this customer in another division must be confirmed before
                    // it is cleared; otherwise the selection applies at once.
                    if (DbCommon.isHeldOrderExistForCustomer() && !DbCommon.isHeldOrderExistWithSameDivisionId(divisionId)) {
                        // A held cart belongs to another division: ask before clearing it
                        CustomerHomeActivity activity = CustomerHomeActivity.this;
                        try {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                            View dialogView = activity.getLayoutInflater().inflate(R.layout.custom_alert_dlg, null);
                            TextView titleView = (TextView) dialogView.findViewById(R.id.tvTitle);
                            TextView messageView = (TextView) dialogView.findViewById(R.id.tvMessage);
                            titleView.setText(activity.getResources().getString(R.string.LblText_alert));
                            messageView.setText(activity.getResources().getString(R.string.MsgTxt_Cart_Clear_For_DivisionChange)
                                    + CustomerHomeActivity.currentCustomerName + ", "
                                    + activity.getResources().getString(R.string.MsgTxt_Cart_Confirm_Clear));
                            Button okButton = (Button) dialogView.findViewById(R.id.btnOK);
                            Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
                            okButton.setText(activity.getString(R.string.LblText_Yes));
                            cancelButton.setText(activity.getString(R.string.Msg_No));
                            GradientDrawable buttonBackground = (GradientDrawable) okButton.getBackground().getCurrent();
                            dialogBuilder.setView(dialogView);
                            AlertDialog clearCartDialog = dialogBuilder.create();
                            // The listener carries the pending selection and the start-visit flag,
                            // so the choice can still be applied after the cart is cleared.
                            okButton.setOnClickListener(new CartClearConfirmListener(activity, clearCartDialog, startVisitAfterwards, itemPosition));
                            cancelButton.setOnClickListener(new DialogDismissClickListener(clearCartDialog));
                            clearCartDialog.show();
                        } catch (Exception e) {
                            AppLogger.logException("dialogForClearingCartItem", e, "CustomerHomeActivity", true);
                        }
                    } else {
                        setDivisionAndProceed(CustomerHomeActivity.this, startVisitAfterwards, itemPosition);
                    }
                    // The chooser closes in both branches; the cart-clear dialog is separate and
                    // stays open.
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            ErrorReporter.handleException(this, "assignDivisionForSelection", e, true);
        }
    }

    /**
     * Applies the chosen list position and loads credit data. Uses the same two lookup modes as
     * the chooser; in name mode, an unmatched name leaves the previous division id in place.
     */
    public static void setDivisionAndProceed(CustomerHomeActivity customerHomeActivity, boolean startVisitAfterwards, int itemPosition) {
        try {
            if (!AppConfig.defaultDivisionName.trim().equals("")) {
                customerHomeActivity.currentDivisionName = customerHomeActivity.divisionNames[itemPosition];
                for (int i = 0; i < customerHomeActivity.divisionList.size(); i++) {
                    if (customerHomeActivity.divisionList.get(i)[1].equals(customerHomeActivity.currentDivisionName)) {
                        customerHomeActivity.currentDivisionId = Integer.valueOf(customerHomeActivity.divisionList.get(i)[0]);
                        customerHomeActivity.currentDivisionIdText = customerHomeActivity.divisionList.get(i)[0];
                        break;
                    }
                }
            } else {
                customerHomeActivity.currentDivisionName = customerHomeActivity.divisionList.get(itemPosition)[1];
                customerHomeActivity.currentDivisionId = Integer.valueOf(customerHomeActivity.divisionList.get(itemPosition)[0]);
                customerHomeActivity.currentDivisionIdText = customerHomeActivity.divisionList.get(itemPosition)[0];
            }
            // Office accounts with a default division name take credit data from that default
            // division, while currentDivisionId keeps the chosen one.
            if (!AppConfig.defaultDivisionName.trim().equals("") && CustomerRepository.officeAccount == 1) {
                for (int i = 0; i < customerHomeActivity.divisionList.size(); i++) {
                    if (customerHomeActivity.divisionList.get(i)[1].equalsIgnoreCase(AppConfig.defaultDivisionName.trim())) {
                        customerHomeActivity.currentDivisionIdText = customerHomeActivity.divisionList.get(i)[0];
                        break;
                    }
                }
            }
            // This runs after the office-account step, so a non-zero default-credit-control
            // division always wins for credit information.
            if (!AppConfig.defaultCreditControl.isEmpty() && DbCommon.getDivisionIdForDefaultCreditControl() != 0) {
                customerHomeActivity.currentDivisionIdText = String.valueOf(DbCommon.getDivisionIdForDefaultCreditControl());
            }
            // Only the division id is saved; currentDivisionIdText may point to another division
            // by this point and is used just for the credit lookup below.
            AppPreferences.writeIntPreference("CurrentDivisionId", customerHomeActivity.currentDivisionId);
            // A missing credit division becomes "0" so the parseInt below never throws on null or
            // an empty string.
            if (customerHomeActivity.currentDivisionIdText == null || customerHomeActivity.currentDivisionIdText.equals("")) {
                customerHomeActivity.currentDivisionIdText = "0";
            }

            customerHomeActivity.loadCreditInformation(customerHomeActivity.currentDivisionId, Integer.parseInt(customerHomeActivity.currentDivisionIdText));
            if (startVisitAfterwards) {
                // The busy flag is cleared before the visit starts.
                customerHomeActivity.busy2 = false;
                customerHomeActivity.startVisitOperation();
            }
            // Set after credit data is loaded, so the menu built next sees a loaded division.
            customerHomeActivity.divisionLoaded = true;
            customerHomeActivity.initBottomNavigationMenu();
            // The label is flipped before toggleViewMore, e.g. "View More" becomes "View Less",
            // keeping text and expanded state in step.
            if (customerHomeActivity.currentMoreView != null) {
                if (customerHomeActivity.currentMoreView.getText().toString().equalsIgnoreCase(customerHomeActivity.getResources().getString(R.string.LblText_ViewMore))) {
                    customerHomeActivity.currentMoreView.setText(customerHomeActivity.getResources().getString(R.string.LblText_ViewLess));
                } else {
                    customerHomeActivity.currentMoreView.setText(customerHomeActivity.getResources().getString(R.string.LblText_ViewMore));
                }
                customerHomeActivity.toggleViewMore(customerHomeActivity.currentMoreView, customerHomeActivity.currentBlock);
            }
        } catch (Exception e) {
            ErrorReporter.handleException(customerHomeActivity, "setDivisionIDAndProceed", e, true);
        }
    }

    /**
     * A task counts as completed once any response row exists for the current customer and task.
     * Any error returns false.
     */
    public static boolean hasCompletedTask(PendingTask taskDetail) {
        boolean completed = false;
        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            // The keys have a backslash before '?', the form a regular expression needs to match a
            // literal '?' placeholder in the query.
            parameters.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
            parameters.put("\\?TaskID", String.valueOf(taskDetail.taskId));

            String query = "SELECT COUNT(*) FROM RtTaskResponse WHERE CustomerID = ?CustomerID AND TaskID = ?TaskID ";
            int count = (int) SyncState.getInstance().getXsdDbAdapter().executeScalar(query, parameters);
            if (count > 0) {
                completed = true;
            }
        } catch (Exception ex) {
            AppLogger.logException("getCompletedTasks", ex, CustomerHomeActivity.class.getSimpleName(), true);
        }
        return completed;
    }

    /**
     * Full-width row with weight 1. If styling fails, the bare layout is still returned.
     */
    public static LinearLayout createTitleLayout(Context context) {
        LinearLayout titleLayout = new LinearLayout(context);

        try {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams.setMargins(0, 0, 0, 0);
            titleLayout.setLayoutParams(layoutParams);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            titleLayout.setBackgroundColor(context.getResources().getColor(R.color.graylight));
            titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        } catch (Exception ex) {
            AppLogger.logException("getTitleLayout", ex, "CustomerHomeActivity", true);
        }
        return titleLayout;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.customer_home_main;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // googleMap stays null until this callback runs.
        this.googleMap = googleMap;

    }

    @Override
    public final void onBackAction() {
        handleBackKey();
    }

    @Override
    public final void doneConfirmClick() {
        AppLogger.info("Call doneConfirmClick", "CustomerHomeActivity");
        endVisitConfirmed();
    }

    @Override
    public final void onBroadcastReceived(Context context, Intent intent) {
        // The base class handles the broadcast first; only the customer sync actions are handled
        // here.
        super.onBroadcastReceived(context, intent);
        try {
            AppLogger.trace(" handleBroadCastedMessages", CustomerHomeActivity.class.getSimpleName(), 1, "NAV", false);

            if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.cstsynccomplete")) {
                SyncState.getInstance().setBackgroundSync(true);
                int customSync = intent.getExtras().getInt("com.evdenor.xnappsalesng.intentdata.result");
                AppLogger.trace("Customer Sync Success "+customSync + ",customerID:"+appSettings.customerId +" Route LocationID: "+ RouteRepository.locationId +" Current LocationID: "+sessionState.currentLocationId, CustomerHomeActivity.class.getSimpleName(), 2, "TRACE", false);
                // A failed sync still reloads the screen when the session is already at this
                // customer's location; otherwise the sync result id goes to the error handler.
                if (customSync == 1 || sessionState.currentLocationId == CustomerRepository.locationId) {
                    try {
                        if (AppConfig.taskModuleEnabled == 1) {
                            // The task key loads only when the task module is on; the survey key
                            // always loads. A failure is logged and the reload still happens.
                            CustomerRepository.taskKey = customerData.getTaskKey();
                        }
                        CustomerRepository.surveyKey = customerData.getSurveyKey();
                    } catch (Exception e) {
                        AppLogger.logException("loadTaskAndSurveyKey", e, "CustomerHomeActivity", true);
                    }
                    // Route and session location are both set to the customer's location before
                    // the reload, so the check above passes on the next broadcast.
                    RouteRepository.locationId = sessionState.currentLocationId = CustomerRepository.locationId;
                    loadCustomerHomeActivity();
                } else {
                    int resultId = intent.getExtras().getInt("com.evdenor.xnappsalesng.intentdata.restservice.syncresultid");
                    handleDownloadSyncError(resultId);
                }

            }

            else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.csttenantsync.upload")) {
                AppLogger.trace("processCustomerDownload calling downloadsync ", CustomerHomeActivity.class.getSimpleName(), 2, "TRACE", false);
                int res = intent.getExtras().getInt("com.evdenor.xnappsalesng.intentdata.result");
                AppLogger.trace("Reset. Upload Request Status: " + res, "MainActivity", 2, "TRACE", false);
                // Download sync starts only when the upload succeeded, nothing is left to upload
                // and no sync is running; otherwise the retry/cancel dialog is shown.
                if (res == 1 && !DbCommon.checkTransactionsPendingForUpload() && !sessionState.syncInProgress) {
                    // The completion action passed here is the one handled by the first branch of
                    // this method, so a successful upload leads to a reload.
                    new DownloadSyncTask(this, this.downloadProgressDialog, this.syncProgressDialog, "com.evdenor.xnappsalesng.intentaction.cstsynccomplete", 2, 1, 10).execute();
                } else {
                    String messageText = getString(R.string.Msg_Text_Upload_Pending);
                    FragmentManager manager = getSupportFragmentManager();
                    DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(messageText, 3, false, false, false, getResources().getString(R.string.Lbl_Retry), getResources().getString(R.string.LblText_cancel));
                    alertDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    alertDialogFragment.show(manager, "dialog");
                }
            }
        } catch (Exception e) {
            AppLogger.logException("handleBroadCastedMessages", e, "CustomerHomeActivity", true);
        }
    }

    /**
     * The first argument is always the selected division. The credit division comes from default
     * credit control (falling back to the selected one when that is 0); otherwise, for office
     * accounts with a default division name, from DbCommon.getDivisionId().
     */
    public final void initializeAndLoadProfileData() {
        try {
            int divisionId = this.currentDivisionId;
            if (!AppConfig.defaultCreditControl.isEmpty()) {
                divisionId = DbCommon.getDivisionIdForDefaultCreditControl();
                if (divisionId == 0) {
                    divisionId = this.currentDivisionId;
                }
            } else if (!AppConfig.defaultDivisionName.trim().equals("") && CustomerRepository.officeAccount == 1) {
                divisionId = DbCommon.getDivisionId();
            }
            this.loadCreditInformation(this.currentDivisionId, divisionId);
        } catch (Exception e) {
            ErrorReporter.handleException(this, "InitializeAndLoadProfileData", e, true);
        }
    }

}
