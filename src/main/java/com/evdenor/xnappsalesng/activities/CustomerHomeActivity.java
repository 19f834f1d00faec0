/*
 * Shows one customer's home screen for a sales visit and runs that visit from start to end.
 * initVariables reads the customer from the launching intent, loads its parameters and divisions,
 * and registers syncReceiver. onCreate then either syncs the customer first, with the completion
 * broadcast reloading the screen, or calls loadCustomerHomeActivity, which picks a division, loads
 * credit texts, builds blocks with a CustomerHomeFragment per dynamic block and reprices products.
 * Ending a visit runs onBackKeyPressed, continueWithEndTheVisit, endVisitConfirmed,
 * checkForNoSalesWithBackView and endVisit in turn. Most state is shared through static fields of
 * CustomerRepository, CustomerVisitDb, RouteSettings, AppConfig and the session.
 */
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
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
import app.model2.CustomerRecord;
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
import android.provider.Settings;
import android.view.ViewGroup;
import callbacks.HomeScreenCallback;
import app.dialogs.CustomConfirmDialogFragment;
import app.dialogs.DownloadFailedFragment;
import app.dialogs.EndVisitCheckListFragment;
import app.model2.RowEntry;
import app.sales.CustomerInventoryManager;
import app.sales.CustomerVisitDb;
import app.sales.DivisionSettings;
import app.sales.RouteSettings;
import app.sync.RestCallTask;
import app.ui.BottomNavClickListener;
import app.util.CommonUtils;
import listeners.ScreenActionListener;
import java.io.File;
import java.util.Collections;
import app.ui.listeners.OrderEditConfirmListener;
import app.ui.listeners.OrderEditDiscardListener;
import android.Manifest;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;
import app.sales.CustomerProfileQueries;
import app.util.AppConstants;
import app.util.SessionState;
import app.sales.DbRouteVisitSummary;
import app.sales.DivisionSummary;
import app.sales.SyncRepository;
import app.listeners.ActionListener;
import app.listeners.MapReadyListener;
import java.util.HashMap;
import app.gps.GpsCapture;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Display;
import androidx.core.content.FileProvider;
import app.features.RouteDataHelper;
import app.listeners.DataRefreshListener;
import app.ui.listeners.SendMessageClickListener;
import java.util.List;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.util.Pair;
import android.widget.RelativeLayout;
import app.sales.CustomerSalesStats;
import app.sales.DbOrderTransaction;
import listeners.CounterListener;
import app.ui.listeners.MapLoader;
import app.db.TaskQueryHelper;
import ui.ScrollChangeListener;
import app.sales.SessionLoader;
import tax.RouteTaxScheme;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import app.listeners.CustomerHomeListener;
import app.async.PdfGenerationTask;
import android.database.sqlite.SQLiteStatement;
import android.widget.FrameLayout;
import app.util.CustomBlockBuilder;
import app.sales.OrderTransaction;
import app.ui.listeners.CustomerHomeClickListener;
import listeners.ItemSelectListener;
import app.sales.AppSettings;
import androidx.fragment.app.FragmentTransaction;
import callbacks.CustomerHomeCallback;

public class CustomerHomeActivity extends BaseNavigationActivity implements HomeActionListener, OnMapReadyCallback, ConfirmDialogListener, RetryListener,
        BlockCompleteListener, DialogActionListener, EndVisitListener, DataRefreshListener, HomeScreenCallback,
        ScreenActionListener, ActionListener, MapReadyListener, CounterListener, CustomerHomeListener,
        ItemSelectListener, CustomerHomeCallback {
    /**
     * Holds a division name, not a customer name. loadDivisionDetails and initialiseDivisionValues
     * store the current division name here, and the cart-clear prompt in
     * assignDivisionForSelection puts it into its message. Being static, the value outlives this
     * activity instance.
     */
    public static String currentCustomerName;



    /**
     * Static flag cleared by initVariables each time the screen is set up; nothing else in this
     * class reads or writes it.
     */
    public static boolean firstLoad;

    /**
     * Receives the broadcasts registered in initVariables: GPS capture results, the two
     * recommendation replies, the not-purchased SKU list and the shelf-watch KPI address.
     * onDestroy unregisters it. Any Exception raised while handling a broadcast is caught at the
     * bottom and logged, so a malformed payload ends that broadcast's handling without leaving the
     * receiver.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String smartRecommendationResponse = null;
            try {
                AppLogger.trace("broadcastReceiver:" + intent.getAction(), "CustomerHomeActivity", 2, "TRACE", false);
                // A GPS capture result carries the customer id and an end flag. A null action
                // throws here and lands in the outer catch.
                if (intent.getAction().equalsIgnoreCase("com.evdenor.xnappsalesng.INTENT_ACTION_GPS_CAPTURE")){
                    // True when the capture was started for the end of a visit. updateGeoCodeMatch
                    // receives it together with the session's latest latitude and longitude, and
                    // the success toast is skipped in that case.
                    boolean endTheGPS = intent.getExtras().getBoolean("com.evdenor.xnappsalesng.INTENT_DATA_END_GPS");
                    int customerId = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_CUSTOMER_ID");
                    AppLogger.trace("broadcastReceiver -> UpdateGeoCodeMatch", "MainMenu", 2, "NAV", false);
                    new RouteVisitRepository(context).updateGeoCodeMatch(context, customerId, endTheGPS, sessionState.latitude, sessionState.longitude);
                    if (!endTheGPS) {
                        Toast.makeText(CustomerHomeActivity.this, getString(R.string.Msg_GeoCodeSuccessfull), Toast.LENGTH_SHORT).show();
                    }
                    // getBoolean returns false when the extra is absent, so the end-visit flow
                    // resumes only when the sender set it. continueWithEndTheVisit then runs the
                    // survey and task checks and shows the confirmation.
                    Boolean endvisit = intent.getExtras().getBoolean("com.evdenor.xnappsalesng.intentdata.endVisit");
                    if (endvisit) {
                        continueWithEndTheVisit();
                    }
                }



                // The branches below run only for a REST reply whose status extra is present and
                // equals 200. Any other status, or a missing extra, leaves every session value
                // untouched. This check is independent of the GPS branch above.
                if (intent.hasExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS")
                        && (intent.getIntExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS", 0) == 200)) {

                    // Product recommendations arrive as Data.ITEMS, an array of SKU strings. They
                    // are stored as a quoted, comma-separated list, so ["A1","B2"] becomes
                    // 'A1','B2'.
                    if ("intentActionGetProductRecommendation".equals(intent.getAction())) {
                        try {
                            String recommendationResponse = intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");

                            if(recommendationResponse != null && !recommendationResponse.isEmpty()){
                                JSONObject jsonObject = new JSONObject(recommendationResponse);
                                // JSONObject.get returns the parsed value, and equals(1) matches
                                // only an Integer 1. A status_id sent as the text "1" therefore
                                // goes to the else branch and is only logged.
                                if(jsonObject.get("status_id").equals(1)) {
                                    JSONArray dataArray = jsonObject.getJSONObject("Data").getJSONArray("ITEMS");
                                    StringBuilder sb = new StringBuilder();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        // Every element but the last is followed by a comma, so
                                        // the result has no trailing separator. An empty array
                                        // yields an empty string.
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
                                    // An empty Data array clears the stored list rather than
                                    // keeping the previous one.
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
                            sessionState.smartRecommendationSkus = "";
                            AppLogger.logException("broadcastReceiver INTENT_ACTION_GET_SMART_RECOMMENDATION", e, "CustomerHomeActivity", true);
                        }
                    } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.not_purchased_sku_list_vis_block")) {

                        String response = intent.getExtras() != null ? intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") : null;
                        int status = intent.getExtras() != null ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;

                        if (status == 200) {
                            // Stores the response for the embedded dashboard. The type 22
                            // fragments created on the next line are built only after this insert
                            // has run.
                            DbCommon.insertEmbeddedDashboard(response, 6, -1);

                            // Replaces the fragment of every type 22 block that already has a
                            // container, so the new list shows without rebuilding the whole
                            // screen.
                            CustomerHomeActivity.attachFragments(CustomerHomeActivity.this);

                        }

                    }else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.shelfwatch_kpi_url")){
                        String responseData = intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                        if (responseData.contains("url")){
                            JSONObject jsonObject = new JSONObject(responseData);
                            String url = jsonObject.getString("url");
                            Intent kpiReportIntent = new Intent(CustomerHomeActivity.this, WebViewActivity.class);
                            kpiReportIntent.putExtra("SelectedURL", "KPI Report");
                            kpiReportIntent.putExtra("WebViewURL", url);
                            startActivity(kpiReportIntent);
                            AppLogger.trace("Shelfwatch res: " + jsonObject, "BaseNavigation", 2, "NAV", false);
                        }
                    }


                }
            } catch (Exception ex) {
                AppLogger.logException("broadcastReceiver", ex, "CustomerHomeActivity", true);
            }
        }
    };


    /**
     * Copied from customerRecord.headerType in loadHeaderFooterData and passed to getCustomerRow
     * when the profile rows are filled.
     */
    public int headerType = 0;

    /**
     * Next id for a generated fragment container, starting at 1000. createCustomBlocks gives each
     * FrameLayout the current value and then increments it, so each container added to
     * blocksContainer can be targeted by id in a FragmentTransaction.
     */
    public int nextViewId = 1000;

    /**
     * Screen blocks in display order, built by getScreenBlocks. createCustomBlocks turns each
     * block into views, while refreshView, attachFragments and onActivityResult look blocks up by
     * blockType. Once built, each block keeps its fragment in category and its container, header
     * and more link in its own fields.
     */
    public ArrayList<ItemViewHolder> blocks;


    public LinearLayout extraLayout;

    /**
     * Builds the configurable profile rows through loadRouteCustomizedData and formats their
     * values. It is created in initVariables, before any block is built.
     */
    public CustomizedFormBuilder blockHelper;

    /**
     * Both progress dialogs are created in initProgressDialogs and handed to every
     * DownloadSyncTask this screen starts.
     */
    public ProgressDialog downloadProgressDialog;

    public ProgressDialog syncProgressDialog;

    /**
     * The division the visit works in. setDivisionAndProceed stores it as the CurrentDivisionId
     * preference, and loadCreditInformation receives it as its first argument.
     */
    public int currentDivisionId;

    /**
     * Division id as text, used for the credit lookup. It can differ from currentDivisionId when a
     * default division or a default credit-control division applies, and it becomes "0" when
     * empty.
     */
    public String currentDivisionIdText;

    public String currentDivisionName;

    /**
     * Set once setDivisionAndProceed has applied a division. While it is false, btnNext may ask
     * for a division before starting the visit.
     */
    public boolean divisionLoaded;

    /**
     * Dialog shown while developer options are on. onCreate creates it, and onResume, endVisit and
     * the location permission result show or dismiss it.
     */
    public AlertDialog gpsAlertDialog;

    /**
     * customerId, customerStatus and customerGroupCode are copies of customerRecord fields taken
     * in loadHeaderFooterData. The profile queries and editScreen read these copies rather than
     * CustomerRepository.
     */
    public int customerId;

    public int customerGroupCode;

    public int customerStatus;

    /**
     * Beat id taken from the customer_beatID intent extra in onCreate and passed on to the edit
     * screen.
     */
    public int beatId;

    /**
     * Holds the full path of the profile photo file, not a customer code.
     * loadCustomerProfileBitmap sets it on every call, even when the file is absent, and the photo
     * fragments receive it.
     */
    public String currentCustomerCode;

    /**
     * When true, btnNext skips the division picker and starts the visit straight away.
     */
    public boolean cartRefreshPending;

    /**
     * The customer chosen on the previous screen, read from the launching intent in initVariables.
     * Almost every loader in this class dereferences it.
     */
    public CustomerRecord customerRecord;

    /**
     * Each entry is {DivisionID, DivisionCode} as strings, sorted by code. Index 1, the code, is
     * what the picker shows and what the default-division settings are compared against.
     */
    public ArrayList<String[]> divisionList;

    public TextView customerNameText;

    public TextView addressText;

    public TextView phoneText;

    public TextView footerTotalView;

    /**
     * The more link and block of the type 7 profile block. setDivisionAndProceed uses them to
     * reload the profile rows after a division change.
     */
    public TextView currentMoreView;

    public ItemViewHolder currentBlock;

    public LinearLayout mapLayout;

    public SupportMapFragment mapFragment;

    /**
     * Holds whichever end-visit dialog is current: first the confirmation from
     * continueWithEndTheVisit, then the edited-order prompt that replaces it. The OK and Cancel
     * handlers dismiss through this field.
     */
    public AlertDialog cartClearDialog;

    /**
     * The four texts below feed field codes 15, 14, 19 and 16 of the profile rows in
     * loadCustomerProfileData.
     */
    public String customerAddressText;

    public String creditLimitText;

    public String creditDaysText;

    public String creditStatusText;

    /**
     * Customer repository created in initVariables. It loads the customer's details and supplies
     * the task and survey keys after a sync.
     */
    public CustomerRepository customerData;

    /**
     * Profile or B2B rows currently built into profileContainer or b2bContainer.
     * createCustomBlocks clears the list after filling the profile block, and toggleViewMore
     * reloads it.
     */
    public ArrayList<ListRowHolder> blockList;

    public NestedScrollView contentScrollView;

    /**
     * Container of the profile rows, created by setOutletInfoLayout when the type 7 block is
     * built. toggleViewMore empties and refills it.
     */
    public LinearLayout profileContainer;

    public LinearLayout b2bContainer;

    /**
     * The tableLayoutHeader layout. Every block header, fragment container, profile container and
     * B2B container is appended here in block order.
     */
    public LinearLayout blocksContainer;

    /**
     * The fragment most recently created for any block. Each block also keeps its own fragment in
     * ItemViewHolder.category, which is what onBlockLoaded inspects.
     */
    public CustomerHomeFragment blockFragment;

    /**
     * Null until onMapReady runs. The view-map handler draws on it, and a tap before then throws
     * inside that handler's try and is reported.
     */
    public GoogleMap googleMap;


    /**
     * Raised in initVariables and lowered by setDivisionAndProceed just before it starts a visit.
     */
    public boolean busy2;

    /**
     * Names shown in the division picker, rebuilt by initialiseDivisionValues. When a division
     * filter is set, its positions no longer line up with divisionList.
     */
    public String[] divisionNames;

    public ImageView callImage;

    public ImageView alertIconView;

    public ImageView callIcon;

    /**
     * Balance due returned by the order summary (request 10). It is kept so that the POD capture
     * result (request 15) can generate the PDF with the same amount.
     */
    public double balance = 0.0;

    /**
     * Text shown for profile field code 13 in loadCustomerProfileData.
     */
    public String headerTextOne;


    // =====================================================================
    // Constants
    // =====================================================================
    private static final String SCREEN_TAG = "CustomerHomeActivity";

	/**
	 * Same view object as alertIconView, the stock indicator; initVariables assigns both names
	 * together.
	 */
	public ImageView productAvailIcon;

	public boolean divisionLoaded2;

	/**
	 * True when the division picker offers exactly one name; set by initialiseDivisionValues.
	 */
	public boolean isAutoAddToCart;

	/**
	 * Warning row shown when the last invoice is older than AppConfig.noSaleDays and the highlight
	 * mode is not 0.
	 */
	public LinearLayout llPurchasedMoreThenDaysWarning;

    /**
     * When true, btnNext asks for a division before the visit starts if none has been applied yet.
     */
    public boolean divisionSelectionEnabled;

    public boolean statusFlag;


    /**
     * Rebuilds the fragment of each type 22 block that already has a container. It replaces what
     * the container holds and stores the new fragment in block.category, so onBlockLoaded reads
     * its adapters. Blocks without a container, and an empty or null list, are skipped. The method
     * is static so the receiver can pass the activity in.
     */
    public static void attachFragments(CustomerHomeActivity customerHomeActivity) {
        if (customerHomeActivity.blocks != null && customerHomeActivity.blocks.size() > 0) {
            for (ItemViewHolder block : customerHomeActivity.blocks) {
                if (block.blockType == 22 && block.container != null) {
                    customerHomeActivity.blockFragment = CustomerHomeFragment.newInstance(block, false);
                    FragmentManager fragmentManager = customerHomeActivity.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(block.container.getId(),
                            customerHomeActivity.blockFragment);
                    transaction.commit();
                    block.category = customerHomeActivity.blockFragment;
                }
            }
        }
    }


    /**
     * Shows the division picker, preselecting the index returned by initialiseDivisionValues,
     * which also rebuilds divisionNames. A pick that conflicts with a held cart of another
     * division opens a yes/no prompt whose CartClearConfirmListener gets startVisitAfterwards and
     * the picked position. Any other pick goes straight to setDivisionAndProceed. The picker
     * closes after either path.
     */
    public final void assignDivisionForSelection(boolean startVisitAfterwards) {
        try {
            AppLogger.trace("assignDivisionForSelection", this.getClass().getSimpleName(), 2, "NAV", false);
            int selectedItem = this.initialiseDivisionValues();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getString(R.string.Text_Select_Division));
            builder.setSingleChoiceItems(this.divisionNames, selectedItem, new DebouncedDialogClickListener() {
                @Override
                public final void handleClick(DialogInterface dialog, int itemPosition) {
                    int divisionId = 0;
                    // With no default division name configured, the picked position indexes
                    // divisionList directly. Otherwise the picked name is matched against the
                    // division codes, and divisionId stays 0 when nothing matches.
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
                    // Conflict check: a held cart exists, and it belongs to a division other than
                    // the one just picked.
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
                            // The confirm listener receives the dialog, the start flag and the
                            // picked position, so it can continue with the same choice.
                            okButton.setOnClickListener(new CartClearConfirmListener(activity, clearCartDialog, startVisitAfterwards, itemPosition));
                            cancelButton.setOnClickListener(new DialogDismissClickListener(clearCartDialog));
                            clearCartDialog.show();
                        } catch (Exception e) {
                            AppLogger.logException("dialogForClearingCartItem", e, "CustomerHomeActivity", true);
                        }
                    } else {
                        setDivisionAndProceed(CustomerHomeActivity.this, startVisitAfterwards, itemPosition);
                    }
                    // Cancels the picker at once, so the clear-cart prompt stands on its own.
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
     * Applies a division choice. The name and id come either from divisionNames, matched by code,
     * or straight from divisionList, depending on whether a default division name is set. The id
     * text can then be overridden twice: by the default division for office accounts, and by the
     * default credit-control division. Afterwards the id is stored, the credit texts reload, a
     * visit starts when asked, the bottom menu is rebuilt and the profile rows reload.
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
            if (!AppConfig.defaultDivisionName.trim().equals("") && CustomerRepository.officeAccount == 1) {
                for (int i = 0; i < customerHomeActivity.divisionList.size(); i++) {
                    if (customerHomeActivity.divisionList.get(i)[1].equalsIgnoreCase(AppConfig.defaultDivisionName.trim())) {
                        customerHomeActivity.currentDivisionIdText = customerHomeActivity.divisionList.get(i)[0];
                        break;
                    }
                }
            }
            // Example: the picked division has id 3, but a default credit control is configured
            // and its division id is 7. currentDivisionId stays 3 while the text becomes "7", so
            // loadCreditInformation(3, 7) runs below.
            if (!AppConfig.defaultCreditControl.isEmpty() && DbCommon.getDivisionIdForDefaultCreditControl() != 0) {
                customerHomeActivity.currentDivisionIdText = String.valueOf(DbCommon.getDivisionIdForDefaultCreditControl());
            }
            AppPreferences.writeIntPreference("CurrentDivisionId", customerHomeActivity.currentDivisionId);
            // Integer.parseInt below would throw on an empty or null text, so a missing id becomes
            // "0".
            if (customerHomeActivity.currentDivisionIdText == null || customerHomeActivity.currentDivisionIdText.equals("")) {
                customerHomeActivity.currentDivisionIdText = "0";
            }

            customerHomeActivity.loadCreditInformation(customerHomeActivity.currentDivisionId, Integer.parseInt(customerHomeActivity.currentDivisionIdText));
            if (startVisitAfterwards) {
                // Lowers busy2, which initVariables raised, before starting the visit.
                customerHomeActivity.busy2 = false;
                customerHomeActivity.startVisitOperation();
            }
            customerHomeActivity.divisionLoaded = true;
            customerHomeActivity.initBottomNavigationMenu();
            // The label is flipped here because toggleViewMore flips it again. View More becomes
            // View Less here; toggleViewMore then sees View Less, loads the rows collapsed and
            // writes View More back. The rows therefore reload for the new division at their
            // current expansion.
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
     * Returns true when RtTaskResponse has any row for the current customer and this task. The
     * parameter keys carry an escaped ?, so they match the ?CustomerID and ?TaskID tokens in the
     * query text. A query failure is logged and returns false, which hasPendingTasks reads as not
     * completed.
     */
    public static boolean hasCompletedTask(PendingTask taskDetail) {
        boolean completed = false;
        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
            parameters.put("\\?TaskID", String.valueOf(taskDetail.taskId));

            String query = "SELECT COUNT(*) FROM RtTaskResponse WHERE CustomerID = ?CustomerID AND TaskID = ?TaskID ";
            // The scalar count is narrowed from long to int; any positive count means completed.
            int count = (int) SyncState.getInstance().getXsdDbAdapter().executeScalarLongWithParams(query, parameters);
            if (count > 0) {
                completed = true;
            }
        } catch (Exception ex) {
            AppLogger.logException("getCompletedTasks", ex, CustomerHomeActivity.class.getSimpleName(), true);
        }
        return completed;
    }


    /**
     * Builds the horizontal, light-gray title row that heads each block; the caller adds the title
     * and the more link. On failure the bare layout is still returned.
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
        this.googleMap = googleMap;

    }


    @Override
    public final void onBlockComplete() {
        onBackKeyPressed();
    }


    @Override
    public final void doneConfirmClick() {
        AppLogger.info("Call doneConfirmClick", "CustomerHomeActivity");
        endVisitConfirmed();
    }


    @Override
    public final void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        try {
            AppLogger.trace(" handleBroadCastedMessages", CustomerHomeActivity.class.getSimpleName(), 1, "NAV", false);

            if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.cstsynccomplete")) {
                // Re-enables the background sync that processCustomerDownload switched off before
                // the download.
                SyncState.getInstance().setBackgroundSync(true);
                int customSync = intent.getExtras().getInt("com.evdenor.xnappsalesng.intentdata.result");
                AppLogger.trace("Customer Sync Success "+customSync + ",customerID:"+customerRecord.customerId +" Route LocationID: "+ RouteRepository.locationId +" Current LocationID: "+sessionState.currentLocationId, CustomerHomeActivity.class.getSimpleName(), 2, "TRACE", false);
                // Proceeds on result 1, and also on any other result when the session's current
                // location already equals the customer's location.
                if (customSync == 1 || sessionState.currentLocationId == CustomerRepository.locationId) {
                    try {
                        // Task keys reload only when the task module is on, while survey keys
                        // always reload here. A failure is logged and the screen still reloads.
                        if (AppConfig.taskModuleEnabled == 1) {
                            CustomerRepository.taskKeys = customerData.getTaskKeys();
                        }
                        CustomerRepository.surveyKeys = customerData.getSurveyKeys();
                    } catch (Exception e) {
                        AppLogger.logException("loadTaskAndSurveyKey", e, "CustomerHomeActivity", true);
                    }
                    // Aligns the route and session locations with the customer's before the screen
                    // is rebuilt.
                    RouteRepository.locationId = sessionState.currentLocationId = CustomerRepository.locationId;
                    loadCustomerHomeActivity();
                } else {
                    // The sync result id chooses the error handling; 103 and 104 have their own
                    // branches in handleDownloadSyncError.
                    int resultId = intent.getExtras().getInt("com.evdenor.xnappsalesng.intentdata.restservice.syncresultid");
                    handleDownloadSyncError(resultId);
                }

            }

            else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.csttenantsync.upload")) {
                AppLogger.trace("processCustomerDownload calling downloadsync ", CustomerHomeActivity.class.getSimpleName(), 2, "TRACE", false);
                int res = intent.getExtras().getInt("com.evdenor.xnappsalesng.intentdata.result");
                AppLogger.trace("Reset. Upload Request Status: " + res, "MainActivity", 2, "TRACE", false);
                // A result of 1, with no pending upload and no sync in progress, chains into the
                // download, whose cstsynccomplete broadcast returns to the branch above.
                if (res == 1 && !DbCommon.checkTransactionsPendingForUpload() && !sessionState.syncInProgress) {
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
     * Chooses the division whose credit settings apply and loads them. With a default credit
     * control configured, its division id is used unless the lookup returns 0; for example, lookup
     * 0 with current division 3 gives loadCreditInformation(3, 3). Otherwise office accounts with
     * a default division name use DbCommon.getDivisionId(), and all other accounts use the current
     * division.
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


    /**
     * Rebuilds the bottom navigation bar from scratch. It decides which panels apply, collects
     * them through addNavItemLayout, and lays them out in bottom_view in sorted order online or
     * insertion order offline, with collapse and expand icons when there are more than five.
     * canOrder follows from the result. setDivisionAndProceed calls this again after a division
     * change, which is why the lists are recreated on each call.
     */
    public final void initBottomNavigationMenu() {
        boolean bOffline = false;

        // bOffline is true when the customer is inactive (status 0) and has no pre-sold orders, or
        // when the division is blocked. In that case only the collection panel, and the survey panel
        // for param280 values 0, 2, 4, 6 and 7, are added. Every other panel is skipped.
        if ((CustomerRepository.customerStatus == 0 && CustomerRepository.countPreSoldOrders(this, CustomerRepository.customerId) == 0)
        || DivisionSettings.blockedStatus == 1)
            bOffline = true;

        try {
            // The drawer's logout entry is hidden on this screen.
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);

            updateDayMask();
            // A fresh click listener and fresh item lists are made on every call, so repeated
            // calls do not accumulate entries.
            bottomNavListener = new BottomNavClickListener(4, this);

            //Create a list of layouts to hold the view nav items
            bottomMenuLayouts = new ArrayList<>();
            counterItems = new ArrayList<>();

            // The panel views and the two arrow icons are looked up once; later calls reuse the
            // same view objects and only add them again.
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

            // The second argument of addNavItemLayout differs per panel: 3 order, 0 collection, 2
            // stock, 1 survey, 7 asset, 6 task, 4 return, 5 empties.
            if(!bOffline) {
                addNavItemLayout(firstPanel, 3);
            }

            addNavItemLayout(secondPanel, 0);

            // Stock take appears only for an online customer for whom stock take is available.
            if(!bOffline && new CustomerInventoryManager(this).isStockTakeAvailable(CustomerRepository.customerId)) {
                addNavItemLayout(thirdPanel, 2);
            }

            // Example: param280 5 for an online customer adds order, collection, stock if
            // available, asset, task, return and empties, and leaves the survey panel out. Values
            // outside 0 to 7 add none of these optional panels.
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

            // Online: counterItems are sorted by their natural order and become the bar's
            // children. Every entry whose position is not 1 is disabled; then the first sorted
            // entry is enabled, and its label decides canOrder.
            if(isOnline) {
                if(!counterItems.isEmpty()) {
                    //Sort the counter Items
                    Collections.sort(counterItems);

                    ViewGroup bottomBar = findViewById(R.id.bottom_view);
                    bottomBar.removeAllViews();
                    if (counterItems.size() > 5)
                        bottomBar.addView(collapseIcon);

                    for (RowEntry rowEntry :counterItems ) {
                        bottomBar.addView(rowEntry.rowView);
                        if(rowEntry.position != 1) {
                            setBottomMenuItemEnabled(rowEntry.rowView.getId(), false);
                        }
                    }

                    if (counterItems.size() > 5)
                        bottomBar.addView(expandIcon);

                    //After sorting the layout, set the first layout enabled
                    setBottomMenuItemEnabled(counterItems.get(0).rowView.getId(), true);

                    // Child 1 of the row view is the label TextView. Ordering is available only
                    // when the first item is the Order item.
                    currentMenuTitle = ((TextView) counterItems.get(0).rowView.getChildAt(1)).getText().toString();
                    canOrder = currentMenuTitle.equals(getString(R.string.LblText_Order));
                }
            }else{
                canOrder = false;
                ViewGroup bottomBar = findViewById(R.id.bottom_view);
                bottomBar.removeAllViews();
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

            // Example: seven panels online give lstSize 7, so the collapsed view with the expand
            // arrow is shown.
            int lstSize = isOnline ? counterItems.size() : bottomMenuLayouts.size();

            if(lstSize > 5) {
                showCollapsedMenu();
            }

            // Without ordering, the shop-by-category, promotion, order-history and order-status
            // drawer items are hidden. This method does not make them visible again when canOrder
            // is true.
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


    /**
     * Asks for confirmation before dialling; the dialog's action 3 comes back through onConfirmOk,
     * which places the call. It is reached from the call icon once CALL_PHONE is granted, or from
     * the permission result with request code 3.
     */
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
    public final void onRetry(int what, int module) {
        AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -onReTry: " + what, "CustomerHomeActivity", 1, "NAV", false);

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

        // Posts {"data": {...}} to the product_recommendation endpoint at sessionState.serverUrl.
        // The fourth argument names the broadcast action the reply arrives under; syncReceiver
        // handles it and stores the SKUs in productRecommendationSkus. request_time is the current
        // date and time in yyyy-MM-dd HH:mm:ss form.
        try {
            // Request values are fixed here
            JSONObject recommendationData = new JSONObject();
            recommendationData.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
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

        // Same request as callProductRecommendationApi but with request_type by_outlet. The reply
        // returns as intentActionGetSmartRecommendation and fills smartRecommendationSkus, which
        // syncReceiver clears on any failure.
        try {
            // Request values are fixed here
            JSONObject recommendationData = new JSONObject();
            recommendationData.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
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


    /**
     * Decides how the visit may end. Once the visit is marked completed nothing is checked and
     * endVisit runs. Otherwise a visit with a transaction, or with param283 not 0, runs
     * checkNoSalesTransaction and setAutoNoSales and then ends. A visit with neither needs a
     * reason first, so NoSalesReasonSelection opens with request 3, and onActivityResult calls
     * endVisit when it returns OK.
     */
    public final void checkForNoSalesWithBackView() {
        try {
            int customerId = CustomerRepository.customerId;
            int visitKey = CustomerVisitDb.visitKey;

            AppLogger.trace("checkForNoSalesWithBackView ", getClass().getSimpleName(), 2, "NAV", false);
            if (!sessionState.visitCompleted) {
                if (DbCommon.hasTransactionInVisit(customerId, visitKey) || RouteSettings.param283 != 0) {
                    new RouteVisitRepository(this).checkNoSalesTransaction(customerId, visitKey);
                    setAutoNoSales();
                } else {
                    Toast.makeText(this, getString(R.string.Msg_NoSalesReasonMandatory), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(this, NoSalesReasonSelection.class);
                    startActivityForResult(intent, 3);
                    // Returns without ending the visit; the reason screen's result resumes it.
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
        // Alerts when any media file name equals a product file name without its extension; for
        // example, media ABC matches product ABC.jpg. The nested loops stop at the first match. A
        // product name without a dot makes substring throw, which is reported. Mode 1 shows a
        // toast, mode 2 a dialog whose OK opens MediaMainActivity, and other modes show nothing.
        try {
            boolean matchFound = false;

            ArrayList<String> mediaFiles = DbCommon.getMediaFileNames(this);
            ArrayList<String> productFiles = DbCommon.getProductFileNames(this);

            if (mediaFiles.size() > 0 && productFiles.size() > 0) {
                for (String mediaFile : mediaFiles) {

                    for (String productFile : productFiles) {
                        String media = productFile.substring(0, productFile.lastIndexOf('.'));
                        if (mediaFile.equals(media)) {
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
        // Runs once the user has agreed to end the visit. Held stock for the customer is deleted
        // first, then temporary document images and selected ids are cleared, and only then does
        // checkForNoSalesWithBackView decide whether the visit ends now or waits for a no-sales
        // reason. The held stock is therefore gone even when the reason screen opens.
        AppLogger.trace("End visit confirmed", "CustomerHomeActivity", 2, "NAV", false);
        LinkedHashMap<String, String> whereMap = new LinkedHashMap<>();
        try {
            AppLogger.info("Clear HeldStock with Customer:" + CustomerRepository.customerId, "CustomerHomeActivity");

            whereMap.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
            SyncState.getInstance().getXsdDbAdapter().
                    executeNonQueryWithParams("DELETE FROM RtHeldStock WHERE CustomerId = ?CustomerID", whereMap);
        } catch (Exception e) {
            AppLogger.logException("clearHeldOrder", e, getClass().getSimpleName(), true);
        } finally {
            // The parameter map is emptied whether or not the delete succeeded.
            whereMap.clear();
        }

        try {
            // Deletes every file in the app's Temp folder. A null directory or listing throws and
            // is logged, and the visit still proceeds.
            File gdf = getExternalFilesDir("/Temp");
            selectedIds.clear();
            if (gdf.exists()) {
                File files[] = gdf.listFiles();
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

            // May end the visit and finish the activity, or open the no-sales reason screen
            // instead.
            checkForNoSalesWithBackView();
        } catch (Exception e) {
            ErrorReporter.report(this, "setBackView", e, true);
        }

        // Only logs, and only when either key is already zero while the visit is not marked
        // completed.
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
    public final void onConfirmCancel(int choice) {
        // Only logs; cancelling a confirmation dialog leaves the visit as it is.
        AppLogger.info("Call confirm ", "CustomerHomeActivity");
    }


    public final void continueWithEndTheVisit() {
        // Checks what must be done before a visit may end, then asks the user. A pending mandatory
        // survey blocks with a toast; otherwise pending tasks block with their own toast;
        // otherwise the end-visit confirmation opens. OK then goes to the edited-order prompt or
        // to the check selected by AppConfig.endVisitCheckMode, while Cancel just closes.
        try {
            AppLogger.trace("continueWithEndTheVisit - End visit confirm popup", this.getClass().getSimpleName(), 2, "NAV", false);
            // Check whether mandatory survey pending
            String msg = "";
            boolean isPendingSurvey = false;

            if(AppConfig.surveyCheckEnabled == 1) {
                try {
                    AppLogger.trace("isSurveyPending ", getClass().getSimpleName(), 2, "NAV", false);

                    // The survey check needs the second character of param275 to be a digit above
                    // 0, and param280 to be one of the values that add the survey panel in
                    // initBottomNavigationMenu (0, 2, 4, 6, 7). A param275 shorter than two
                    // characters throws, is logged, and counts as no survey pending.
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

            // The survey message takes priority; tasks are checked only when no survey is pending.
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
                            .getCurrent()).setColor(themedResources.getColor(R.color.NeutralBtnColor, null));
                    ((GradientDrawable) mButtonCancel.getBackground()
                            .getCurrent()).setColor(themedResources.getColor(R.color.NeutralBtnColor, null));

                    builder.setView(layout);
                    // OK first dismisses the confirmation through cartClearDialog, which is
                    // assigned this dialog before it is shown.
                    mButtonOK.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                         {
                             cartClearDialog.dismiss();

                             // A positive EditedOrder preference means an order is being edited,
                             // so ending the visit first asks whether to confirm or discard it.
                             // The listeners take over from there, and the check modes below are
                             // skipped.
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
                                             .getCurrent()).setColor(themedResources.getColor(R.color.NeutralBtnColor, null));
                                     ((GradientDrawable) mButtonDiscard.getBackground()
                                             .getCurrent()).setColor(themedResources.getColor(R.color.NeutralBtnColor, null));
                                     editBuilder.setView(editLayout);
                                     mButtonConfirm.setOnClickListener(new OrderEditConfirmListener(CustomerHomeActivity.this));
                                     mButtonDiscard.setOnClickListener(new OrderEditDiscardListener(CustomerHomeActivity.this));
                                     // Replaces the confirmation in cartClearDialog, so later
                                     // dismiss calls act on this prompt.
                                     cartClearDialog = editBuilder.create();
                                     cartClearDialog.show();
                                 } catch (Exception e) {
                                     ErrorReporter.report(CustomerHomeActivity.this, "confirmOrderEdit", e, true);
                                 }
                             }
                             else {
                                 try {
                                     // Modes 1 and 2 show the message for key 9 with actions 7 and
                                     // 8, which onConfirmOk maps to endVisitConfirmed; an empty
                                     // message ends the visit at once. Modes 3 and 4 show the
                                     // checklist when the message for key 10 is not empty; an
                                     // empty message falls through to case 0, which ends the visit
                                     // directly. Any other mode does nothing.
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
                                             if (!dlgMsg.isEmpty()) {
                                                 EndVisitCheckListFragment myDialog = new EndVisitCheckListFragment();
                                                 try {
                                                     myDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentStyle);
                                                     // The checklist cannot be dismissed by tapping
                                                     // outside it or pressing back.
                                                     myDialog.setCancelable(false);
                                                 } catch (Exception e) {
                                                     AppLogger.logException("EndVisitDlgFragment - newInstance", e, "EndVisitCheckListActivity", true);
                                                 }
                                                 myDialog.show(getSupportFragmentManager(), "dlgFragment");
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
                    // Assigned before show, so the buttons' handlers can dismiss it.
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

        // Opens AddNewCustomerActivity for this customer with request 11, and its return reloads
        // the header and footer. A status of -1, or any value from 0 up, opens the profile edit
        // with status 2, profile 11 and the beat id. Status -2 opens with status 1. Lower values
        // pass only the customer id.
        try {
            AppLogger.trace(" editScreen", "CustomerHomeActivity", 1, "NAV", false);
            Intent intent = new Intent(this, AddNewCustomerActivity.class);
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

            intent.putExtra("com.evdenor.xnappresales.customer.data", customerId);
            startActivityForResult(intent, 11);
        }
        catch (Exception e)
        {
            ErrorReporter.report(this, "editScreen", e, true);
        }
    }


    @Override
    public final void onEndVisitConfirmed() {
        continueWithEndTheVisit();
    }


    /**
     * Entry point for ending a visit from the back key, a completed block or the End Visit menu
     * item. When geo-coding is required and the start geo code is missing, the failure dialog
     * shows instead and the visit stays open.
     */
    public final void onBackKeyPressed() {
        try {
            boolean geoCodeFailed = false;
            if (AppConfig.geoCodeRequired == 1) {
                geoCodeFailed = isStartGeoCodeMissing();
            }
            if (geoCodeFailed) {
                showGeoCodeFailedDialog(-1, true);
            } else {
                continueWithEndTheVisit();
            }
        } catch (Exception ex) {
            ErrorReporter.report(this, "onKeyDown", ex, true);
        }
    }


    public final void endVisit() {
        // Closes the visit and the screen. It records end time and total time, checks location
        // compliance, and restores the default location and route parameters with key -1,
        // replacing the customer's set loaded in initVariables. It then updates the call summary
        // and clears every visit key in preferences and statics, so a later onCreate does not
        // resume this visit. The visit key is read first because it is zeroed before the summary
        // screen uses it.
        try {
            AppLogger.trace("endVisit enabling background Sync", this.getClass().getSimpleName(), 2, "NAV", false);
            int customerId = CustomerRepository.customerId;
            int visitKey = CustomerVisitDb.visitKey;
            sessionState.setBackgroundSync(true);
            RouteVisitRepository visitData = new RouteVisitRepository(CustomerHomeActivity.this);
            CustomerVisitDb.updateVisitEndDateTime(customerId);
            try {
                CustomerVisitDb.updateTotalVisitTime(CustomerRepository.customerId);
                // The elapsed timer resets only after the total has been stored.
                AppConstants.elapsedVisitTime = 0L;
            } catch (Exception ex) {
                AppLogger.logException("updateVisitTime", ex, this.getClass().getSimpleName(), true);
            }
            // With param285 1, both location permissions are needed, and arePermissionsGranted
            // receives request code 4, which onRequestPermissionsResult handles. With any other
            // param285 value, no permission is checked.
            boolean isGpsNotEnabled = RouteSettings.param285 == 1 ? !CommonUtils.arePermissionsGranted(
                    this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    4
            ) : false;
            // Without the permission a toast is shown, but the rest of endVisit still runs and the
            // activity finishes.
            if (isGpsNotEnabled) {
                Toast.makeText(this, getString(R.string.Msg_ProvideLocationPermission), Toast.LENGTH_LONG).show();
            } else {
                if (RouteSettings.param285 == 1) {
                    // With developer options on, the end-of-visit location is not trusted
                    if (CommonUtils.isDeveloperOptionEnabled(CustomerHomeActivity.this)) {
                        if (!gpsAlertDialog.isShowing()) {
                            gpsAlertDialog.show();
                        }
                    } else {
                        // Writes the geo-code compliance status for the visit before the
                        // end-of-visit GPS capture starts.
                        visitData.updateServiceStatusByGeoCodeCompliance(customerId, visitKey, 0, true);
                        GpsCapture gpsHelper = new GpsCapture(CustomerHomeActivity.this, customerId, true);
                        gpsHelper.startGps();
                    }
                } else {
                    // Without location tracking, only the compliance status is written.
                    visitData.updateServiceStatusByGeoCodeCompliance(customerId, visitKey, 0, true);
                }
            }
            AppConfig appParameters = new AppConfig();
            appParameters.loadLocationParameters(CustomerHomeActivity.this, -1);
            RouteSettings.loadRouteParameters(CustomerHomeActivity.this, -1);
            SyncRepository syncHelper = new SyncRepository(this, 0);
            syncHelper.updateCallSummary();
            sessionState.currentCustomerRecord = null;
            // Zeroing these keys makes the resume test in onCreate fail the next time the screen
            // opens.
            AppPreferences.writeIntPreference("CurrentCustomerID", 0);
            AppPreferences.writeIntPreference("CurrentVisitKey", 0);
            AppPreferences.writeIntPreference("CurrentDivisionId", 0);
            sessionState.setBackgroundSync(true);
            AppPreferences.writeIntPreference("EditedOrder", 0);
            AppPreferences.writeIntPreference("EditedTransactionKey", 0);
            CustomerVisitDb.visitKey = 0;
            CustomerVisitDb.visitStatus = 0;
            CustomerVisitDb.visitState = 0;
            sessionState.threadCount = 5;
            sessionState.offline = true;
            AppLogger.info("FirstTransmitAfterVisit Set to true", "SyncMethods");
            sessionState.cacheC.notifyWaiter();
            // The summary opens only when block 8 of the route visit summary is configured, and it
            // receives the visit key read at the start.
            if (DbRouteVisitSummary.checkRouteVisitSummaryBlockAvailable(8) > 0) {
                Intent nextScreen = new Intent(CustomerHomeActivity.this, VisitSummaryActivity.class);
                nextScreen.putExtra("VisitKey", visitKey);
                CustomerHomeActivity.this.startActivity(nextScreen);
            }
            // finish runs after startActivity, so the summary, when opened, takes this screen's
            // place.
            finish();
        } catch (Exception ex) {
            ErrorReporter.report(this, "endVisit", ex, true);
        }
    }


    public final void loadCustomerProfileData() {
        // Fills every profile row in blockList from four single-customer cursors, lookup maps and
        // the credit texts. For each row, the tooltip is split on colons, each part is resolved to
        // a value and formatted, and the values are joined with the row's separator. When
        // sessionState.completedFlag is set, the customer row's name, code, phone, address lines,
        // geo code, state, city and zip are then copied into CustomerRepository.
        try {
            Cursor customerInfo = null;
            Cursor rptCustomerInformation = null;
            Cursor customerRow = null;
            Cursor customerWallet = null;
            CustomerProfileQueries formBuilderHelper = new CustomerProfileQueries(this);
            String customerFilter = "\\?CustomerId";
            String customerIdParam = String.valueOf(customerId);
            LinkedHashMap<String, String> selectionArguments = new LinkedHashMap<String, String>();
            selectionArguments.put(customerFilter, customerIdParam);
            // Each query binds the same customer id through the ?CustomerId token, and the map is
            // rebuilt before each call.
            customerInfo = formBuilderHelper.state.getXsdDbAdapter().getRecordsWithParams("SELECT * From RtCustomerInfo  where CustomerId = ?CustomerId", selectionArguments);
            customerIdParam = String.valueOf(customerId);
            selectionArguments = new LinkedHashMap<String, String>();
            selectionArguments.put(customerFilter, customerIdParam);
            rptCustomerInformation = formBuilderHelper.state.getXsdDbAdapter().getRecordsWithParams("SELECT * From RptCustomerInformation where CustomerId = ?CustomerId", selectionArguments);
            // customerRow supplies the RtCustomer columns for the rows below and for the
            // completedFlag block at the end.
            customerRow = formBuilderHelper.getCustomerRow(headerType, customerId, sessionState.completedFlag);
            customerIdParam = String.valueOf(customerId);
            selectionArguments = new LinkedHashMap<String, String>();
            selectionArguments.put(customerFilter, customerIdParam);
            customerWallet = formBuilderHelper.state.getXsdDbAdapter().getRecordsWithParams("SELECT * FROM RtCustomerWallet  WHERE CustomerId = ?CustomerId", selectionArguments);
            // Category descriptions keyed by id feed field codes 3 to 11 and 37; the list
            // descriptions below feed codes 1 and 2 through the custom keys.
            HashMap<String, String> customerDetails = formBuilderHelper.getCategoryDescriptions();
            // Invoice balances: index 0 feeds code 40, and index 1 feeds code 39.
            double[] invoiceBalances = DbCommon.getTotalInvoiceBalance(customerId);
            boolean hasCustomerInfo = false;
            boolean hasReportInfo = false;
            boolean hasCustomerRow = false;
            boolean hasWallet = false;
            // Each has-flag records whether its cursor has a row. The cursor stays on that
            // first row, and every read below uses it.
            if (customerInfo != null && customerInfo.moveToFirst()) {
                customerRecord.inviteCode = customerInfo.getString(customerInfo.getColumnIndexOrThrow("InviteCode"));
                hasCustomerInfo = true;
            }

            if (rptCustomerInformation != null && rptCustomerInformation.moveToFirst()) {
                hasReportInfo = true;
            }

            if (customerRow != null && customerRow.moveToFirst()) {
                hasCustomerRow = true;
            }

            if (customerWallet != null && customerWallet.moveToFirst()) {
                hasWallet = true;
            }

            HashMap<String, String> formCodeDescriptionPair = formBuilderHelper.getListDescriptions();
            // Only rows whose position is 0 receive text. An empty result shows the No Info label
            // instead, whatever the position.
            for (ListRowHolder aHolder : blockList) {
                String blockValue;
                String tableFields;
                // fieldType is the accumulated row text, despite its name.
                String fieldType = "";
                int fieldTypeCode;
                // Colon-separated list of field codes or column names shown in this row
                String toolTipFieldInfo = aHolder.tooltip;
                if ((toolTipFieldInfo != null) && (!toolTipFieldInfo.equals(""))) {
                    // For example, "15:Phone" yields two parts. A numeric part selects a case
                    // below, and a part that does not parse is a column name, read by case 0.
                    String[] allFormInfo = toolTipFieldInfo.split(":");
                    fieldTypeCode = 0;
                    for (int j = 0; j < allFormInfo.length; j++) {
                        tableFields = allFormInfo[j];
                        try {
                            fieldTypeCode = Integer.parseInt(tableFields);
                        } catch (Exception ex) {
                            fieldTypeCode = 0;
                            ex.printStackTrace();
                        }
                        switch (fieldTypeCode) {
                            case 0: {
                                // Not a field code: read the named column from the row's table
                                if (aHolder.imageUrl.equalsIgnoreCase("RtCustomerInfo")) {
                                    if (hasCustomerInfo) {
                                        // A key of 1 reads the column as a number, so 1500 becomes
                                        // "1500.0" before formatValue shapes it; other keys read
                                        // it as text. Without a row the value is empty.
                                        if ((aHolder.key.trim().length() > 0) && (aHolder.key.equalsIgnoreCase(String.valueOf(1)))) {
                                            blockValue = String.valueOf(customerInfo.getDouble(customerInfo.getColumnIndexOrThrow(tableFields)));
                                        } else {
                                            blockValue = customerInfo.getString(customerInfo.getColumnIndexOrThrow(tableFields));
                                        }
                                    } else {
                                        blockValue = "";
                                    }
                                } else if (aHolder.imageUrl.equalsIgnoreCase("RptCustomerInformation")) {
                                    if (hasReportInfo) {
                                        if ((aHolder.key.trim().length() > 0) && (aHolder.key.equalsIgnoreCase(String.valueOf(1)))) {
                                            blockValue = String.valueOf(rptCustomerInformation.getDouble(rptCustomerInformation.getColumnIndexOrThrow(tableFields)));
                                        } else {
                                            blockValue = rptCustomerInformation.getString(rptCustomerInformation.getColumnIndexOrThrow(tableFields));
                                        }
                                    } else {
                                        blockValue = "";
                                    }
                                } else if (aHolder.imageUrl.equalsIgnoreCase("RtCustomer")) {
                                    if (hasCustomerRow) {
                                        // The customer name caption reads CustomerName for English
                                        // or an unset language, and CustomerNameA otherwise.
                                        if (aHolder.caption.equalsIgnoreCase("CUSTOMER_NAME")) {
                                            String countryCode = AppPreferences.language;
                                            if (countryCode == null || countryCode.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                                                tableFields = "CustomerName";
                                            } else {
                                                tableFields = "CustomerNameA";
                                            }
                                        }
                                        blockValue = customerRow.getString(customerRow.getColumnIndexOrThrow(tableFields));
                                    } else {
                                        blockValue = "";
                                    }
                                } else if (aHolder.imageUrl.equalsIgnoreCase("RtCustomerWallet")) {

                                    // Wallet values appear only when param360 is not 0; otherwise
                                    // they stay empty.
                                    if (hasWallet && RouteSettings.param360 != 0) {
                                        if ((aHolder.key.trim().length() > 0) && (aHolder.key.equalsIgnoreCase(String.valueOf(1)))) {
                                            blockValue = String.valueOf(customerWallet.getDouble(customerWallet.getColumnIndexOrThrow(tableFields)));
                                        } else {
                                            blockValue = customerWallet.getString(customerWallet.getColumnIndexOrThrow(tableFields));
                                        }
                                    } else {
                                        blockValue = "";
                                    }
                                } else {
                                    // Rows naming any other table show their fixed extraText.
                                    blockValue = aHolder.extraText;
                                }
                                break;
                            }
                            case 1: {
                                // Codes 1 and 2 translate the customer's custom keys through the
                                // list descriptions. A missing key yields null, which becomes
                                // empty below.
                                blockValue = formCodeDescriptionPair.get(customerRecord.customKey1);
                                break;
                            }
                            case 2: {
                                blockValue = formCodeDescriptionPair.get(customerRecord.customKey2);
                                break;
                            }
                            case 3: {
                                blockValue = customerDetails.get(String.valueOf(customerRecord.fieldId3));
                                break;
                            }
                            case 4: {
                                blockValue = customerDetails.get(String.valueOf(customerRecord.fieldId4));
                                break;
                            }
                            case 5: {
                                blockValue = customerDetails.get(String.valueOf(customerRecord.fieldId5));
                                break;
                            }
                            case 6: {
                                blockValue = customerDetails.get(String.valueOf(customerRecord.fieldId6));
                                break;
                            }
                            case 7: {
                                blockValue = customerDetails.get(String.valueOf(customerRecord.fieldId7));
                                break;
                            }
                            case 8: {
                                blockValue = customerDetails.get(String.valueOf(customerRecord.fieldId8));
                                break;
                            }
                            case 9: {
                                blockValue = customerDetails.get(String.valueOf(customerRecord.fieldId9));
                                break;
                            }
                            case 10: {
                                blockValue = customerDetails.get(String.valueOf(customerRecord.fieldId10));
                                break;
                            }
                            case 11: {
                                blockValue = customerDetails.get(String.valueOf(customerRecord.fieldId11));
                                break;
                            }
                            // Codes 13, 14, 15, 16, 18 and 19 show texts set elsewhere on this
                            // screen: headerTextOne, the credit limit, the address or frequency
                            // text, the credit status, the retailer Yes or No, and the credit
                            // days.
                            case 13: {
                                blockValue = headerTextOne;
                                break;
                            }
                            case 14: {
                                blockValue = creditLimitText;
                                break;
                            }
                            case 15: {
                                blockValue = customerAddressText;
                                break;
                            }
                            case 16: {
                                blockValue = creditStatusText;
                                break;
                            }
                            case 18: {
                                if (CustomerRepository.isRetailer) {
                                    blockValue = getString(R.string.Msg_Yes);
                                } else {
                                    blockValue = getString(R.string.Msg_No);
                                }
                                break;
                            }
                            case 19: {
                                blockValue = creditDaysText;
                                break;
                            }
                            case 28: {
                                blockValue = customerRecord.displayText28;
                                break;
                            }
                            case 29: {
                                blockValue = customerRecord.displayText29;
                                break;
                            }
                            case 31: {
                                blockValue = DbCommon.getHierarchyDescription(this, customerRecord.hierarchyCode);
                                break;
                            }
                            // Route types 3, 4, 8, 10 and 14 use the secondary division total, and
                            // other types the primary one, less the division deduction. Example:
                            // primary 1200 and deduction 200 give formatDouble(1000).
                            case 32: {
                                int routeType = RouteRepository.routeType;
                                double dblVal = routeType == 4 || routeType == 3 || routeType == 8 || routeType == 10 || routeType == 14 ? DivisionSummary.secondaryDivisionTotal :
                                        DivisionSummary.primaryDivisionTotal;
                                dblVal = (dblVal - DivisionSummary.divisionDeduction);
                                blockValue = CommonUtils.formatDouble(dblVal);
                                break;
                            }
                            case 37: {
                                blockValue = customerDetails.get(String.valueOf(customerRecord.fieldId37));
                                break;
                            }
                            case 40: {
                                blockValue = CommonUtils.formatDouble(invoiceBalances[0]);
                                break;
                            }
                            case 39: {
                                blockValue = CommonUtils.formatDouble(invoiceBalances[1]);
                                break;
                            }
                            case 41: {
                                // A noSaleFlag of 0 shows the literal Yes, and any other value
                                // shows No; these are not resource strings.
                                if (customerRecord.noSaleFlag == 0) {
                                    blockValue = "Yes";
                                } else {
                                    blockValue = "No";
                                }
                                break;
                            }
                            case 42: {
                                blockValue = DbCommon.getLastResponseDateTime(CustomerHomeActivity.this, CustomerRepository.customerId);
                                break;
                            }
                            case 33: {
                                blockValue = String.valueOf(DivisionSummary.divisionCount);
                                break;
                            }

                            // Unknown codes contribute an empty value.
                            default: {
                                blockValue = "";
                            }
                        }
                        if (blockValue == null) {
                            blockValue = "";
                        }
                        if (!blockValue.equals("")) {
                            // Rows with spanCount 5 keep the raw value unformatted.
                            if (aHolder.spanCount != 5) {
                                blockValue = blockHelper.formatValue(aHolder, blockValue);
                            }
                        }
                        // A separator is added only when text has already accumulated and the new
                        // value is not empty.
                        if (!fieldType.equals("")) {
                            if (!blockValue.equals("")) {
                                fieldType = fieldType + blockHelper.getSeparator(aHolder.labelText);
                            }
                        }
                        // A row keyed 1 shows 0 instead of nothing.
                        if (blockValue.length() == 0) {
                            if ((aHolder.key != null) && (aHolder.key.equalsIgnoreCase("1"))) {
                                blockValue = "0";
                            }
                        }
                        fieldType = fieldType + blockValue;
                    }
                } else {
                    fieldType = aHolder.extraText;
                }
                if (fieldType.equals("")) {
                    ((TextView) aHolder.container).setText(getResources().getString(R.string.LblText_No_Info));
                } else {
                    // A hidden row is made visible when it gets text.
                    if (aHolder.position == 0) {
                        if (aHolder.container.getVisibility() != View.VISIBLE) {
                            aHolder.container.setVisibility(View.VISIBLE);
                        }
                        ((TextView) aHolder.container).setText(fieldType);
                    }
                }
            }
            // These reads assume customerRow returned a row. Name and code replace the stored
            // values only when non-empty, and the other fields only when non-null.
            if (sessionState.completedFlag) {
                String customerName = customerRow.getString(customerRow.getColumnIndexOrThrow("CustomerName"));
                if (!customerName.equalsIgnoreCase("")) {
                    CustomerRepository.customerName = customerName;
                }
                String localCustCode = customerRow.getString(customerRow.getColumnIndexOrThrow("CustomerCode"));
                if (!localCustCode.equalsIgnoreCase("")) {
                    CustomerRepository.customerCode = localCustCode;
                }
                String checkValue;
                checkValue = customerRow.getString(customerRow.getColumnIndexOrThrow("Phone"));
                if (checkValue != null) {
                    CustomerRepository.phone = customerRow.getString(customerRow.getColumnIndexOrThrow("Phone"));
                }
                checkValue = customerRow.getString(customerRow.getColumnIndexOrThrow("ContactPerson"));
                if (checkValue != null) {
                    customerRow.getString(customerRow.getColumnIndexOrThrow("ContactPerson"));
                }
                checkValue = customerRow.getString(customerRow.getColumnIndexOrThrow("Address1"));
                if (checkValue != null) {
                    CustomerRepository.address1 = customerRow.getString(customerRow.getColumnIndexOrThrow("Address1"));
                }
                checkValue = customerRow.getString(customerRow.getColumnIndexOrThrow("Address2"));
                if (checkValue != null) {
                    CustomerRepository.address2 = customerRow.getString(customerRow.getColumnIndexOrThrow("Address2"));
                }
                checkValue = customerRow.getString(customerRow.getColumnIndexOrThrow("Address3"));
                if (checkValue != null) {
                    CustomerRepository.address3 = customerRow.getString(customerRow.getColumnIndexOrThrow("Address3"));
                }
                checkValue = customerRow.getString(customerRow.getColumnIndexOrThrow("GeoCodeX"));
                if (checkValue != null) {
                    CustomerRepository.geoCodeX = customerRow.getDouble(customerRow.getColumnIndexOrThrow("GeoCodeX"));
                }
                checkValue = customerRow.getString(customerRow.getColumnIndexOrThrow("GeoCodeY"));
                if (checkValue != null) {
                    CustomerRepository.geoCodeY = customerRow.getDouble(customerRow.getColumnIndexOrThrow("GeoCodeY"));
                }
                checkValue = customerRow.getString(customerRow.getColumnIndexOrThrow("State"));
                if (checkValue != null) {
                    CustomerRepository.state = customerRow.getString(customerRow.getColumnIndexOrThrow("State"));
                }
                checkValue = customerRow.getString(customerRow.getColumnIndexOrThrow("City"));
                if (checkValue != null) {
                    CustomerRepository.city = customerRow.getString(customerRow.getColumnIndexOrThrow("City"));
                }
                checkValue = customerRow.getString(customerRow.getColumnIndexOrThrow("Zip"));
                if (checkValue != null) {
                    CustomerRepository.zip = customerRow.getString(customerRow.getColumnIndexOrThrow("Zip"));
                }
            }
            // All four cursors are closed once every read is done.
            if (customerInfo != null) {
                customerInfo.close();
            }
            if (rptCustomerInformation != null) {
                rptCustomerInformation.close();
            }
            if (customerRow != null) {
                customerRow.close();
            }
            if (customerWallet != null) {
                customerWallet.close();
            }
        } catch (Exception ex) {
            ErrorReporter.report(this, "loadCustomerProfileData", ex, true);
        }
    }


    public final void showEndVisitMessage(String message, int actionType) {
        // Shows a non-empty end-visit message as a confirmation whose action, 7 or 8, comes back
        // through onConfirmOk. An empty message ends the visit directly.
        try {
            if (!message.isEmpty()) {
                CustomConfirmDialogFragment.newInstance(actionType, getString(R.string.Msg_Prompt), message, false).show(getSupportFragmentManager(), "dlgFragment");
            } else {
                endVisitConfirmed();
            }
        } catch (Exception e) {
            ErrorReporter.report(this, "endVisitMessage", e, true);
        }

    }


    public final String getEndVisitMessage(int customerId) {
        // Returns the MessageDescription of the last row from getEndVisitMessages; for example,
        // rows A then B give B. No rows, or a failure, give an empty string, which callers treat
        // as no message. The argument is passed through as customerId, and the callers here pass 9
        // and 10.
        Cursor resultCursor = null;
        String customerMessage = "";
        try {
            resultCursor = CustomerRepository.getEndVisitMessages(this, customerId);
            if ((resultCursor != null) && resultCursor.moveToFirst()) {
                do {
                    customerMessage = resultCursor.getString(resultCursor.getColumnIndexOrThrow("MessageDescription"));
                } while (resultCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogger.logException("getCustomerMessageEndVisit", ex, this.getClass().getSimpleName(), true);
        } finally {
            if ((resultCursor != null) && (!resultCursor.isClosed())) {
                resultCursor.close();
            }
        }
        return customerMessage;
    }


    public final ArrayList<ItemViewHolder> getScreenBlocks() {

        // Builds the block list in display order. An optional not-purchased SKU block of type 22
        // comes first, then every active block of the screen-type-1 template in sequence order,
        // then an outlet photo block of type 9 when a photo exists. Loading the bitmap also sets
        // currentCustomerCode to the local photo path.
        ArrayList<ItemViewHolder> viewBlockList = new ArrayList<ItemViewHolder>();
        String imageUrl = "";
        Bitmap bitmap = loadCustomerProfileBitmap();
        // Without a local photo file, the stored image path is decoded: completed customers take
        // it from CustomerProfilePhoto by photo id, and others from CustomerRepository. The path
        // is computed in both branches because the photo-block test below uses it.
        if (bitmap == null) {

            if (sessionState.completedFlag) {
                CustomerProfilePhoto customerImageHelper = new CustomerProfilePhoto();
                imageUrl = customerImageHelper.getCustomerImagePath(String.valueOf(customerRecord.profilePhotoId));
            } else {
                imageUrl = CustomerRepository.getCustomerImagePath();
            }

            bitmap = BitmapFactory.decodeFile(imageUrl);
        } else {
            if (sessionState.completedFlag) {
                CustomerProfilePhoto customerImageHelper = new CustomerProfilePhoto();
                imageUrl = customerImageHelper.getCustomerImagePath(String.valueOf(customerRecord.profilePhotoId));
            } else {
                imageUrl = CustomerRepository.getCustomerImagePath();
            }
        }
        // Mode 2 puts the not-purchased SKU block first, with five items, before any configured
        // block.
        if (AppConfig.skuPurchaseMode == 2) {
            ItemViewHolder actionBlock = new ItemViewHolder();
            actionBlock.blockType = 22;
            actionBlock.blockDescription = getResources().getString(R.string.title_activity_sku_not_purchased);
            actionBlock.blockDescriptionA = getResources().getString(R.string.title_activity_sku_not_purchased);
            actionBlock.itemLimit = 5;
            viewBlockList.add(actionBlock);
        }
        Cursor blockCursor = null;
        try {
            // The A description falls back to the main description when empty or null, and
            // FormCode becomes an empty string when null.
            String dataSql = "SELECT AppScreenBlockType, AppScreenBlockDescription, CASE WHEN (AppScreenBlockDescriptionA = '' OR AppScreenBlockDescriptionA IS NULL) THEN AppScreenBlockDescription ELSE AppScreenBlockDescriptionA END AS AppScreenBlockDescriptionA, ItemLimit, Orientation, COALESCE(FormCode,'') As FormCode, AppScreenBlockSubType, AppScreenBlockMediaURL,ChildSearchBlockList FROM xdAppScreenBlock  WHERE Status = 1 AND AppScreenTemplateID = (SELECT AppScreenTemplateID FROM xdAppScreenTemplate WHERE ScreenType=1)  ORDER BY SequenceNumber";
            try {
                blockCursor = SessionState.getInstance().getXsdDbAdapter().getRecordsByQuery(dataSql);
            } catch (Exception ex) {
                AppLogger.logException("getRouteScreenBlocks", ex, "CustomerHomeActivity", true);
            }
            if ((blockCursor != null) && blockCursor.moveToFirst()) {
                do {
                    ItemViewHolder actionBlock = new ItemViewHolder();
                    actionBlock.blockType = blockCursor.getInt(blockCursor.getColumnIndexOrThrow("AppScreenBlockType"));
                    actionBlock.blockDescription = blockCursor.getString(blockCursor.getColumnIndexOrThrow("AppScreenBlockDescription"));
                    actionBlock.blockDescriptionA = blockCursor.getString(blockCursor.getColumnIndexOrThrow("AppScreenBlockDescriptionA"));
                    blockCursor.getInt(blockCursor.getColumnIndexOrThrow("Orientation"));
                    actionBlock.itemName = blockCursor.getString(blockCursor.getColumnIndexOrThrow("FormCode"));
                    int maxItems = blockCursor.getInt(blockCursor.getColumnIndexOrThrow("ItemLimit"));
                    // A limit of 0 or less becomes 5.
                    if (maxItems <= 0) {
                        maxItems = 5;
                    }
                    actionBlock.itemLimit = maxItems;
                    blockCursor.getInt(blockCursor.getColumnIndexOrThrow("AppScreenBlockSubType"));
                    actionBlock.mediaUrl = blockCursor.getString(blockCursor.getColumnIndexOrThrow("AppScreenBlockMediaURL"));
                    actionBlock.timestamp = String.valueOf(System.currentTimeMillis());
                    // Type 20 lists use ; in the table and are rewritten with commas, so 3;5;9
                    // becomes 3,5,9.
                    if (actionBlock.blockType == 20) {
                        actionBlock.childSearchList = blockCursor.getString(blockCursor.getColumnIndexOrThrow("ChildSearchBlockList"));
                        String removeRegExp = ";";
                        actionBlock.childSearchList = actionBlock.childSearchList.replace(removeRegExp, ",");
                    }
                    viewBlockList.add(actionBlock);
                } while (blockCursor.moveToNext());
            }
            // The photo block is added when the path is a valid URL or a bitmap was decoded. A
            // plain file path without a scheme counts only through the decoded bitmap.
            if ((imageUrl != null && !imageUrl.isEmpty() && URLUtil.isValidUrl(imageUrl)) || bitmap != null) {
                ItemViewHolder actionBlock = new ItemViewHolder();
                actionBlock.blockType = 9;
                actionBlock.blockDescription = getResources().getString(R.string.lblText_home_outlet_photo_header);
                actionBlock.blockDescriptionA = getResources().getString(R.string.lblText_home_outlet_photo_headerA);
                viewBlockList.add(actionBlock);
            }
        } catch (Exception ex) {
            AppLogger.logException("getCustomerScreenBlockDetails", ex, "CustomerHomeActivity", true);
        } finally {
            if ((blockCursor != null) && (!blockCursor.isClosed())) {
                blockCursor.close();
            }
        }
        return viewBlockList;
    }


    // =====================================================================
    // Profile Photo
    // =====================================================================

    public final Bitmap loadCustomerProfileBitmap() {
        // Returns the outlet photo, or null. The local file name is the route key, an underscore,
        // and the customer code with slashes turned into underscores; route 12 with code A/7 gives
        // 12_A_7.jpg in the Customer Profile folder. A local file is decoded at screen size,
        // turned 90 degrees, and its path stored for the customer. Otherwise, a stored path
        // containing https is decoded with BitmapFactory.
        Bitmap bitmap = null;

        try {
            File imgFilePath = getExternalFilesDir("/Customer Profile");
            // Creates the folder so that it exists for photo captures.
            if (!imgFilePath.exists()) {
                imgFilePath.mkdirs();
            }

            String filePath = RouteRepository.routeKey + "_"
                    + CustomerRepository.customerCode.replaceAll("/", "_") + ".jpg";

            File imgFile = new File(imgFilePath.getPath(), filePath);

            // Set whether or not the file exists; the photo fragments receive this path.
            currentCustomerCode = imgFile.toString();

            Display display = getWindowManager().getDefaultDisplay();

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
            ErrorReporter.reportException(this, "getImgCustProfile", e, true);
        }
        return bitmap;
    }


    // =====================================================================
    // Menu
    // =====================================================================

    @Override
    public final void onToolbarMenuItemSelected(int itemId) {
        // Dispatches toolbar and drawer menu ids, and unknown ids go to the base class. Items that
        // belong to a visit check CustomerVisitDb.visitKey themselves.
        switch (itemId) {
            case 3:
                AppLogger.trace("onOptionsItemSelected GEO Code", this.getClass().getSimpleName(), 2, "NAV", false);
                // In geo-code mode 3, a customer with either coordinate set cannot be geo-coded
                // again; otherwise capture starts with the GPS flags raised.
                if (RouteSettings.geoCodeMode == 3 &&
                        (CustomerRepository.geoCodeX != 0 || CustomerRepository.geoCodeY != 0)) {
                    Toast.makeText(this, getString(R.string.Msg_Customer_Already_Geocoded), Toast.LENGTH_LONG).show();
                } else {
                    geoCodeMissing = true;
                    busy = true;
                    isAcquiringGps = true;
                    startGps(true, true);
                }
                break;
            case 80:
                AppLogger.trace("onOptionsItemSelected REGeoCode", this.getClass().getSimpleName(), 2, "NAV", false);
                // Re-geocoding captures whatever the current coordinates are; buildOptionMenuItems
                // offers it only while the start geo code is missing.
                geoCodeMissing = true;
                busy = true;
                isAcquiringGps = true;
                startGpsCapturing(this.getClass().getSimpleName(), false, true, false);

                break;

            case 5:
                AppLogger.trace("MENU_ITEM_UPDATE_PHOTO clicked", SCREEN_TAG, 2, "TRACE", false);
                // With no local photo yet, one is captured; with a photo, the photo screen opens
                // instead.
                if (loadCustomerProfileBitmap() == null) {
                    capturePhoto(CustomerRepository.customerCode);
                } else {
                    Intent intentoptionmenu = new Intent(this, CustomerProfilePhoto.class).putExtra("fromWhere", "customerhome");
                    startActivity(intentoptionmenu);}

                break;

            case 6:
                AppLogger.trace("MENU_ITEM_NAVIGATE clicked", SCREEN_TAG, 2, "TRACE", false);
                // Navigation mode 1 opens turn-by-turn navigation and mode 2 a directions page;
                // both need at least one non-zero coordinate. The point is latitude then
                // longitude, meaning geoCodeY then geoCodeX, so 6.5 and 3.4 give 6.5,3.4.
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
                        // The intent starts only when some installed app resolves it; otherwise a
                        // toast says a maps app is required.
                        List<ResolveInfo> activities = packageManager.queryIntentActivities(navigateMapIntent, PackageManager.MATCH_DEFAULT_ONLY);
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
                // An enrolled retailer is told so. Otherwise the stored invite code is shown, or a
                // message that none is available.
                if (CustomerRepository.isRetailer){
                    String alertTitle = this.getString(R.string.Msg_Prompt);
                    String alertMessage = this.getString(R.string.Msg_AlreadyEnrollerd);
                    CommonUtils.showAlertDialog(this,alertTitle,alertMessage);
                }
                else if (customerRecord.inviteCode!=null&&!customerRecord.inviteCode.isEmpty()) {
                    String alertTitle = this.getString(R.string.Msg_Prompt);
                    String alertMessage = this.getString(R.string.LblText_Invite_code)+ " : " + customerRecord.inviteCode;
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
                // Starts a visit when none is open, then rebuilds the option menu so End Visit
                // (73), which needs a visit key, appears.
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
                // Asset details need an open visit; otherwise a toast asks to start one.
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
                // Needs an open visit. In task image mode 1, an external app address is built from
                // the store code, category, store name, route code, the hierarchy descriptions at
                // levels 3 and 4, and a callback address. Values that may contain spaces or
                // symbols are encoded with Uri.encode.
                if (CustomerVisitDb.visitKey != 0) {
                    if (AppConfig.taskImageMode == 1) {
                        String callback_url = "https://callback.example/sw_customerhome?" + CustomerRepository.customerId;
                        // The callback URL is percent-encoded, so its own "?" stays inside
                        // the callback_url parameter and does not split the outer query.
                        callback_url = Uri.encode(callback_url);
                        String urlTask = AppConfig.taskImageAppUrl+"?dest=task&store_id="+customerRecord.customerCode+
                                "&category_id="+AppConfig.taskImageCategoryId+"&store_name="+Uri.encode(customerRecord.customerName)+
                                "&rep_id="+RouteSettings.routeCode+ "&shop_type="+
                                Uri.encode(DbCommon.getHierarchyDescriptionByLevel(getApplicationContext(), customerRecord.hierarchyCode, String.valueOf(3)))+
                                "&shop_hierarchy="+Uri.encode(DbCommon.getHierarchyDescriptionByLevel(getApplicationContext(), customerRecord.hierarchyCode, String.valueOf(4)))+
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
                    // The KPI reply arrives as the shelf-watch broadcast, which syncReceiver opens
                    // in WebViewActivity.
                    callShelfwatchKpiApi();
                }
                break;

            case 75:
                AppLogger.info("onToolBarMenuItemSelected - MENU_OPTIONS_QPS_ENROLLMENT", "OnToolbarClickListener");
                Intent qpsIntent = new Intent(this, QPSEnrollmentActivity.class);
                startActivity(qpsIntent);
                break;

            case 73:
                AppLogger.trace("MENU_OPTIONS_END_VISIT clicked", SCREEN_TAG, 2, "TRACE", false);
                // End Visit from the menu follows the same path as the back key.
                onBackKeyPressed();
                break;

            case 74:
                AppLogger.trace("MENU_OPTIONS_STOCK_AGREEMENT clicked", SCREEN_TAG, 2, "TRACE", false);
                // Opens the first PDF in Product Docs whose base name contains an underscore, such
                // as AGR_2.pdf, through a FileProvider content URI with read permission and a
                // chooser. The folder is created when missing, and an empty folder opens nothing.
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
                        File[] fList = directory.listFiles();

                        for (File file : fList) {
                            String fileName = file.getAbsolutePath();
                            String ext = fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
                            if(ext.equalsIgnoreCase("pdf")) {
                                String fileNameStock = file.toString().substring(0, file.toString().lastIndexOf('.')).replace(productDocsPath + "/", "");
                                if (fileNameStock.contains("_")) {
                                    String fileNamePath = file.getAbsolutePath();
                                    File filetopen = new File(fileNamePath);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Uri photoURI;
                                    photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", filetopen);
                                    String mime;
                                    // The MIME type comes from the first matching extension text
                                    // in the path, checked in the order doc, pdf, xls, ppt, txt.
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
                // Changing division from the menu does not start a visit afterwards.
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
                    // Builds a cancelable message dialog; SendMessageClickListener receives the
                    // layout and the dialog.
                    dialog.setCancelable(true);
                    dialog.setView(layout);
                    Button btnAdd = layout.findViewById(R.id.btnAdd);

                    GradientDrawable btnShapeDrawable = (GradientDrawable) btnAdd.getBackground().getCurrent();
                    btnShapeDrawable.setColor(themedResources.getColor(R.color.NeutralBtnColor, null));

                    AlertDialog goDialog = dialog.create();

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


    public final List<Integer> buildOptionMenuItems() {
        // Returns the menu ids to show. Ids are first added from route and app settings, then
        // field activities and route type 8 remove several of them. Ids added after the removals
        // (74, 77 and task images) are unaffected by them. divisionList must already be loaded,
        // since its size decides the division item.
        List<Integer> enabledItemIds = new ArrayList<>();

        try {
            // Editing needs customerEditMode 1 and is not offered for a field activity.
            if (RouteSettings.customerEditMode == 1 && !AppState.isFieldActivity) {
                enabledItemIds.add(34);
            }

            if (RouteSettings.geoCodeMode != 0) {
                enabledItemIds.add(3);
            }

            // End Visit needs an open visit, which is why the list is rebuilt after a visit
            // starts.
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
            // The service request item appears only when the count is above 0; a failed query
            // counts as 0.
            if (AppConfig.serviceRequestMode==1 ){
                int customerId = customerRecord.customerId;
                long taskCount;
                try {
                    String taskReqSql = "SELECT Count(*) FROM RTMediaMaster";
                    LinkedHashMap<String, String> taskReqparams = new LinkedHashMap<>();
                    taskReqparams.put("\\?CustomerID", String.valueOf(customerId));
                    taskCount = SyncState.getInstance().getDatabase().executeScalarLongWithParams(taskReqSql, taskReqparams);
                } catch (Exception e) {
                    AppLogger.logException("isServiceRequestAvailable", e, "CustomerHomeActivity", true);
                    taskCount = 0L;
                }

                if (taskCount > 0L) {
                    enabledItemIds.add(R.id.nav_service_request);
                }
            }

            // The message item (42) is added unconditionally.
            enabledItemIds.add(42);

            if (AppConfig.qpsEnrollmentKey != null && !AppConfig.qpsEnrollmentKey.isEmpty()){
                enabledItemIds.add(75); }
            if (DbCommon.isTypeMediaAvailable()) {
                enabledItemIds.add(4);
            }
            if (RouteSettings.assetDetailsMode != 0) {
                enabledItemIds.add(66);
            }
            if (divisionList.size() > 1) {
                enabledItemIds.add(69);
            }
            // Re-geocoding is offered in modes 1 and 2 only while the start geo code is missing.
            if ((AppConfig.reGeoCodeMode == 1 || AppConfig.reGeoCodeMode == 2) && isStartGeoCodeMissing()) {
                enabledItemIds.add(80);
            }

            // List.remove(Integer) removes by value; remove with a plain int would remove by index
            // instead.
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

            // The stock agreement item is added only for route type 3.
            if (RouteRepository.routeType == 3) {
                enabledItemIds.add(74);
            }

            if (AppConfig.extraOptionMode == 1) {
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
        finish();
    }


    // =====================================================================
    // data download
    // =====================================================================

    public final void fetchNotPurchasedSkuList() {
        // Requests the not-purchased SKU list when mode 2 is set. The body carries the principle,
        // location, route and outlet codes. The reply comes back as the
        // not_purchased_sku_list_vis_block broadcast, which syncReceiver stores before rebuilding
        // the type 22 blocks.
        try {
            if (AppConfig.notPurchasedSkuMode == 2) {
                // Both the analytics token (salesmanName, from the report login) and a base URL
                // are required. A null value throws NullPointerException here, which the catch
                // below logs.
                if(!sessionState.salesmanName.isEmpty() && !AppConfig.skuApiBaseUrl.isEmpty()) {
                    JSONObject mainObject = new JSONObject();
                    mainObject.put("principle_code", RouteDataHelper.cachedBody);
                    mainObject.put("location_code", AppConfig.locationCode);
                    mainObject.put("route_code", RouteSettings.routeCode);
                    mainObject.put("outlet_code", CustomerRepository.customerCode);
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


    public final void handleDownloadSyncError(int dataSyncStatus) {
        // Turns a failed download status into a reaction: 103 shows the failure dialog with that
        // code, 104 broadcasts a logout with mode 3, and any other status shows the failure dialog
        // with code 5.
        try {
            AppLogger.trace(" handleDownloadSyncError", SCREEN_TAG, 1, "NAV", false);
            FragmentManager fm;
            if (dataSyncStatus == 103) {
                AppLogger.info("SYNCSTATUS_REQUEST_EXPIRED", "MainActivity");
                fm = getSupportFragmentManager();
                DownloadFailedFragment fragment = DownloadFailedFragment.newInstanceWithModule(dataSyncStatus, 0);
                fragment.show(fm, "cst_download_failed");
            } else if (dataSyncStatus == 104) {
                AppLogger.info("SYNCSTATUS_TOKENID_PUBLICKEY_ERROR", SCREEN_TAG);
                Intent logoutIntent = new Intent("com.evdenor.xnappsalesng.intentaction.msg.logout");
                logoutIntent.putExtra("com.evdenor.xnappsalesng.intentdata.logoffmode", 3);
                sendBroadcast(logoutIntent);
            } else {
                fm = getSupportFragmentManager();
                DownloadFailedFragment fragment = DownloadFailedFragment.newInstanceWithModule(5, 0);
                fragment.show(fm, "cst_download_failed");
            }
        } catch (Exception ex) {
            AppLogger.logException("handleDownloadSyncError", ex, SCREEN_TAG, true);
        }
    }


    // =====================================================================
    // Progress Dialogs
    // =====================================================================

    public final void initProgressDialogs() {
        // Creates the two non-cancelable dialogs used by DownloadSyncTask: a horizontal bar from 0
        // to 100 for the download, and an indeterminate spinner for the sync. The spinner's
        // message switches to the refresh text when AppState.syncRefreshInfo is not empty.
        try {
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


	public final void initVariables() {
		// Sets up state and views in a fixed order: the customer record from the intent, its
		// details and sales data, the location and route parameters for its paramKey, divisions,
		// views and listeners, the broadcast receiver, the map, and finally the network requests
		// whose replies that receiver handles. Any exception skips the remaining steps and is only
		// logged.
		try {
			firstLoad = false;
			gpsFinishRequested = false;
			gpsAttemptCount = 0;
			customerRecord = (CustomerRecord) getIntent().getSerializableExtra("com.evdenor.xnappresales.customer.data");
			AppState.visitedCustomer = customerRecord;
			// The visited customer's row is the session's current customer while the visit lasts.
			sessionState.currentCustomerRecord = customerRecord;
			divisionList = new ArrayList<>();
			blocks = new ArrayList<>();
			customerData = new CustomerRepository(1, 0);
			// customerRecord is null when the intent lacks the extra. The exception then lands in the
			// outer catch, and the rest of initialisation is skipped.
			customerData.loadCustomerDetails(customerRecord.customerId);

			// The pending sync count comes from the record passed in.
			CustomerRepository.pendingSyncCount = customerRecord.pendingSync;
			// A new customer (sequence -2) that has its own location uses that location instead of
			// the repository's.
			if (customerRecord.sequenceNumber == -2 && customerRecord.customerLocationId != 0) {
				AppLogger.log("New Customer setting locationID as " + customerRecord.customerLocationId + " instead of  " + CustomerRepository.locationId,
						"CustomerHomeActivity", 2, "TRACE", false);
				CustomerRepository.locationId = customerRecord.customerLocationId;
			}

			getApplicationContext();
			new CustomerSalesStats().loadCustomerSaleData(customerRecord.customerId);
			// The route location follows the customer's location.
			RouteRepository.locationId = CustomerRepository.locationId;
			AppLogger.log("Customer selected with Id " + customerRecord.customerId + " code: " + customerRecord.customerCode + ",Location ID: " + CustomerRepository.locationId
					+ " SeqNo: " + customerRecord.sequenceNumber + " Route LocationID: " + RouteRepository.locationId, "CustomerHomeActivity", 2, "TRACE", false);

			blockHelper = new CustomizedFormBuilder(CustomerHomeActivity.this, 10);
			blocksContainer = (LinearLayout) findViewById(R.id.tableLayoutHeader);
			mapLayout = (LinearLayout) findViewById(R.id.mapLayout);
			footerTotalView = (TextView) findViewById(R.id.tvMap);

			// Toggles the map panel by its label: View map draws the map and shows the panel, and
			// any other label hides it. The label flips even when drawing failed.
			footerTotalView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (footerTotalView.getText().toString().equalsIgnoreCase(getString(R.string.LblText_view_map))) {
						// Show the customer's location with a marker coloured by service status
						try {
							AppLogger.log("loadMap started", CustomerHomeActivity.this.getClass().getSimpleName(), 2, "NAV", false);
							customerStatus = customerRecord.serviceStatus;
							AppLogger.log("loadMap - service status set: " + customerStatus, CustomerHomeActivity.this.getClass().getSimpleName(),
									2, "NAV", false);
							// latitude and longitude are the screen's fields, set from the
							// customer or ship-to coordinates. A zero in either hides the map
							// view.
							if (latitude != 0.0 && longitude != 0.0) {
								View mapView = mapFragment.getView();
								if (mapView != null) {
									mapView.setVisibility(View.VISIBLE);
								}
								getResources().getDrawable(2131231330);
								// Centres at zoom 12 on latitude and longitude. The marker is
								// placed at the customer's geoCodeY and geoCodeX, which may differ
								// from the centre when a ship-to address supplied it.
								new MapLoader(customerStatus, Boolean.FALSE, CustomerHomeActivity.this).drawOnMap(googleMap);
								googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12.0F));
								// The marker icon depends on the service status: 1, 4, 5 and 2
								// each have their own icon, and any other value gets a default
								// one.
								int markerIcon;
								if (customerStatus == 1) {
									markerIcon = 2131231329;
								} else if (customerStatus == 4) {
									markerIcon = 2131231327;
								} else if (customerStatus == 5) {
									markerIcon = 2131231328;
								} else if (customerStatus == 2) {
									markerIcon = 2131231326;
								} else {
									markerIcon = 2131231331;
								}
								MarkerOptions markerOptions = new MarkerOptions();
								markerOptions.position(new LatLng(CustomerRepository.geoCodeY, CustomerRepository.geoCodeX));
								markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcon));
								markerOptions.title(CustomerRepository.customerName);
								markerOptions.snippet(CustomerRepository.address1);
								googleMap.addMarker(markerOptions);
							} else {
								View mapView = mapFragment.getView();
								if (mapView != null) {
									mapView.setVisibility(View.GONE);
								}
							}
						} catch (Exception ex) {
							ErrorReporter.report(CustomerHomeActivity.this, "loadMap", ex, true);
						}
						footerTotalView.setText(getString(R.string.LblText_hide_map));
						footerTotalView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_less_white, 0);
						mapLayout.setVisibility(View.VISIBLE);
					} else {
						footerTotalView.setText(getString(R.string.LblText_view_map));
						footerTotalView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_more_white, 0);
						mapLayout.setVisibility(View.GONE);
					}
				}
			});

			addressText = (TextView) findViewById(R.id.address);
			phoneText = (TextView) findViewById(R.id.phone);
			customerNameText = (TextView) findViewById(R.id.customer);
			callImage = (ImageView) findViewById(R.id.imgCall);
			callIcon = (ImageView) findViewById(R.id.imgVisitCompliance);
			productAvailIcon = alertIconView = (ImageView) findViewById(R.id.imgStockIndicator);

			// Loads the location and route parameter sets for this customer's paramKey. endVisit
			// and the back key restore the defaults with -1.
			AppConfig config = new AppConfig();
			config.loadLocationParameters(this, customerRecord.paramKey);
			RouteSettings.loadRouteParameters(this, customerRecord.paramKey);
			// Coverage indicators are replaced, not appended.
			AppState.coverageIndicators.clear();
			AppState.coverageIndicators.addAll(CommonUtils.getCoverageIndicators());

			// Divisions must be loaded before onCreate builds the option menu, which reads the
			// size of divisionList.
			loadDivisionDetails();

			busy2 = true;
			divisionLoaded2 = false;
			isAutoAddToCart = false;
			// The header and content stay hidden until loadHeaderFooterData shows them.
			findViewById(R.id.addressBackground).setVisibility(View.GONE);
			findViewById(R.id.actual_content).setVisibility(View.GONE);

			// Register the receiver for GPS capture, recommendation, SKU list and shelf-watch KPI broadcasts
			IntentFilter filter = new IntentFilter("com.evdenor.xnappsalesng.INTENT_ACTION_GPS_CAPTURE");
			String receiverTag = AppConstants.receiverTag;
			registerReceiver(syncReceiver, filter, null, null, RECEIVER_NOT_EXPORTED);
			registerReceiver(syncReceiver, new IntentFilter("com.evdenor.xnappsalesng.INTENT_ACTION_GPS_CAPTURE"), null, null, RECEIVER_NOT_EXPORTED);
			registerReceiver(syncReceiver, new IntentFilter("intentActionGetProductRecommendation"), null, null, RECEIVER_NOT_EXPORTED);
			registerReceiver(syncReceiver, new IntentFilter("intentActionGetSmartRecommendation"), null, null, RECEIVER_NOT_EXPORTED);
			registerReceiver(syncReceiver, new IntentFilter("com.evdenor.xnappsalesng.intentdata.not_purchased_sku_list_vis_block"), null, null, RECEIVER_NOT_EXPORTED);
			registerReceiver(syncReceiver, new IntentFilter("com.evdenor.xnappsalesng.intentdata.shelfwatch_kpi_url"), null, null, RECEIVER_NOT_EXPORTED);

			// Starts with no visit; onCreate restores the stored key when resuming the same
			// customer.
			CustomerVisitDb.visitKey = 0;

			initProgressDialogs();

			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapCustomer);
			// The map arrives asynchronously in onMapReady.
			mapFragment.getMapAsync(this);

			// Call button dials the customer once the CALL_PHONE permission is granted
			callImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] permissions = {Manifest.permission.CALL_PHONE};
					if (CommonUtils.arePermissionsGranted(CustomerHomeActivity.this, permissions, 3)) {
						callPhone();
					}
				}
			});

			contentScrollView = (NestedScrollView) findViewById(R.id.scrollViewNested);
			LinearLayout llAnimLayout = (LinearLayout) findViewById(R.id.llAnimLayout);
			RelativeLayout rlHeaderName = (RelativeLayout) findViewById(R.id.rlHeaderName);
			// Clears any ship-to code from a previous customer before a single ship-to address may
			// set it again.
			DbOrderTransaction.shipToCode = null;
			if (AppConfig.geoCodeEnabled == 1) {
				loadShipToAddress();
			}
			// Dismissing the base class's alert rebuilds the option menu, which picks up changes
			// such as a new visit key.
			alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface i) {
					setSelectedIds(buildOptionMenuItems());
				}
			});
			llPurchasedMoreThenDaysWarning = (LinearLayout) findViewById(R.id.llPurchasedMoreThenDaysWarning);
			AppLogger.debug("getNoSaleCustomerHighlightMode " + AppConfig.noSaleHighlightMode + " getNoOfNoSalesDays " + AppConfig.noSaleDays);
			// Example: noSaleDays 30 and a last invoice 45 days away give diff 45, so the warning
			// shows unless the highlight mode is 0. abs ignores the sign of the difference.
			if (AppConfig.noSaleDays > 0) {
				int diff = (int) Math.abs(CommonUtils.getDateDifferenceFromString(customerRecord.lastInvoiceDate));
				if (diff > AppConfig.noSaleDays) {
					llPurchasedMoreThenDaysWarning.setVisibility(AppConfig.noSaleHighlightMode == 0 ? View.GONE : View.VISIBLE);
				}
			}
			// These requests start only after the receiver is registered above, so their reply
			// broadcasts are caught.
			fetchNotPurchasedSkuList();
			if (AppConfig.recommendationEnabled == 1) {
				callProductRecommendationApi();
				callSmartRecommendationApi();
			}

			if (contentScrollView != null) {
				// Scroll changes are reported through a ScrollChangeListener built with 14 and
				// this activity.
				contentScrollView.setOnScrollChangeListener(new ScrollChangeListener(14, this));
			}
		} catch (Exception e) {
			AppLogger.logException("initVariables", e, "CustomerHomeActivity", true);
		}
	}


	public final int initialiseDivisionValues() {
		// Builds divisionNames for the picker and returns the position to preselect. A division
		// matching the stored CurrentDivisionId becomes current. Without a division filter, each
		// code is listed at its own position. With a filter, office accounts list every division
		// except the filtered one, other accounts list only the filtered one, and the index counts
		// listed entries before the current one. A held cart of another division then overrides
		// the current division.
		String[] divisionTemp = new String[divisionList.size()];
		ArrayList<String> divisionTempList = new ArrayList<>();
		int index = 0;
		try {
			int numOfAvailableDivisionForRole = 0;
			boolean isAddedToList = false;

			for (int i = 0; i < divisionList.size(); i++) {
				// Load default division
				if (AppPreferences.readIntPreference(this, "CurrentDivisionId") == Integer.valueOf(divisionList.get(i)[0]).intValue()) {
					currentDivisionId = Integer.valueOf(divisionList.get(i)[0]);
					currentDivisionName = divisionList.get(i)[1];
					divisionTemp[i] = divisionList.get(i)[1];
				}
				// If division values to be filtered based on App Config setting
				else if (!AppConfig.divisionFilter.trim().equals("")) {
					// Office Account
					if (CustomerRepository.officeAccount == 1) {
						if (!AppConfig.divisionFilter.trim().equalsIgnoreCase(divisionList.get(i)[1])) {
							divisionTempList.add(divisionList.get(i)[1]);
							isAddedToList = true;
						}
					}
					// DrillDown Account
					else {
						if (AppConfig.divisionFilter.trim().equalsIgnoreCase(divisionList.get(i)[1])) {
							divisionTempList.add(divisionList.get(i)[1]);
							isAddedToList = true;
						}
					}
				} else {
					divisionTemp[i] = divisionList.get(i)[1];
				}

				if (AppConfig.divisionFilter.trim().equals("")) {
					if (divisionList.get(i)[1].equals(currentDivisionName)) {
						currentCustomerName = currentDivisionName;
						index = i;
					}
				} else {
					// Position of the current division within the filtered list
					if (divisionList.get(i)[1].equals(currentDivisionName)) {
						// Example with filter A for an office account, divisions A, B and C, and
						// current C: A is skipped, B is listed, and C is reached with one entry
						// listed, so the index is 1 and the names are [B, C].
						currentCustomerName = currentDivisionName;
						index = numOfAvailableDivisionForRole;
					}
					if (isAddedToList) {
						numOfAvailableDivisionForRole++;
						isAddedToList = false;
					}
				}
			}

			// A held cart in another division wins, and the index then points into divisionList
			// rather than into the filtered list.
			if (DbCommon.isHeldOrderExistForCustomer()) {
				if (!DbCommon.isHeldOrderExistWithSameDivisionId(currentDivisionId)) {
					Pair<Integer, String> divisionDetail = DbCommon.getDivisionInCart();
					currentDivisionId = divisionDetail.first;
					currentCustomerName = currentDivisionName = divisionDetail.second;
					// Find index for this division value
					for (int i = 0; i < divisionList.size(); i++) {
						if (divisionList.get(i)[1].equals(currentDivisionName)) {
							index = i;
							break;
						}
					}
				}
			}

			if (!AppConfig.divisionFilter.trim().equals("")) {
				divisionNames = new String[divisionTempList.size()];
				for (int i = 0; i < divisionTempList.size(); i++) {
					divisionNames[i] = divisionTempList.get(i);
				}
			} else {
				divisionNames = divisionTemp;
			}

			//for AuotAddToCart
			isAutoAddToCart = divisionNames.length == 1 ? true : false;
		} catch (Exception e) {
			AppLogger.logException("initialiseDivisionValues", e, "CustomerHomeActivity", true);
		}

		return index;
	}


	public final void loadShipToAddress() {
		// Resets the ship-to coordinates, then reads the ship-to addresses. Exactly one address
		// becomes the order's ship-to code and, with param211 1, geo-coding on and coordinates
		// present, the map centre. No address marks ship-to as selected with no code. Several
		// addresses leave isShipToAddressSelected unchanged.
		CustomerShipToAddressActivity.shipToLat = 0;
		CustomerShipToAddressActivity.shipToLon = 0;
		try {
			AppLogger.log("isShipToAddressAvailable ", "CustomerHomeActivity", 2, "TRACE", false);
			Cursor shipToAddressCursor = CustomerRepository.getShipToAddresses(this);
			if (shipToAddressCursor.getCount() > 0) {
				if (shipToAddressCursor.getCount() == 1) {
					if (shipToAddressCursor.moveToFirst()) {
						DbOrderTransaction.shipToCode = shipToAddressCursor.getString(shipToAddressCursor.getColumnIndexOrThrow("ShipToCode"));
						CustomerShipToAddressActivity.shipToLat = shipToAddressCursor.getDouble(shipToAddressCursor.getColumnIndexOrThrow("GeoCodeX"));
						CustomerShipToAddressActivity.shipToLon = shipToAddressCursor.getDouble(shipToAddressCursor.getColumnIndexOrThrow("GeoCodeY"));
						if (RouteSettings.param211 == 1 && AppConfig.geoCodeEnabled == 1) {
							if (CustomerShipToAddressActivity.shipToLat != 0 || CustomerShipToAddressActivity.shipToLon != 0) {
								// GeoCodeX went into shipToLat and GeoCodeY into shipToLon, so
								// latitude takes shipToLon. Latitude therefore stays GeoCodeY, as
								// in loadHeaderFooterData.
								latitude = CustomerShipToAddressActivity.shipToLon;
								longitude = CustomerShipToAddressActivity.shipToLat;
							}
						}
						isShipToAddressSelected = true;
					}
				}
			} else {
				isShipToAddressSelected = true;
				DbOrderTransaction.shipToCode = null;
				CustomerShipToAddressActivity.shipToLat = 0;
				CustomerShipToAddressActivity.shipToLon = 0;
			}
		} catch (Exception ex) {
			ErrorReporter.report(this, "isShipToAddrAvailable", ex, true);
		}
	}


	public final boolean hasPendingTasks() {
		// Returns true when a mandatory task still needs a response. The check runs only when the
		// seventh character of param275 is a digit above 0 and param280 is one of the values that
		// add the task panel (3 to 7). A task is pending when it has no response, or when its
		// validity is positive and the days since its latest response reach that validity. Any
		// failure yields false.
		ArrayList<PendingTask> pendingTasks = new ArrayList<>();

		new TaskQueryHelper(this);
		try {
			if (Character.getNumericValue(RouteSettings.param275.charAt(6)) > 0 && (RouteSettings.param280 == 3
					|| RouteSettings.param280 == 4
					|| RouteSettings.param280 == 5
					|| RouteSettings.param280 == 6
					|| RouteSettings.param280 == 7)) {
				AppLogger.log("isTaskPending ", getClass().getSimpleName(), 2, "NAV", false);
				String taskKeys = CustomerRepository.taskKeys;
				LinkedHashMap queryParams = new LinkedHashMap<>();
				Cursor taskCursor;
				try {
					// The task keys string is bound whole into the IN list.
					queryParams.put("\\?TaskKeys", taskKeys);
					taskCursor = TaskQueryHelper.dbManager.getDatabase()
							.getRecordsWithParams("SELECT DISTINCT TD.TaskID AS TaskID, COALESCE(TD.ResponseValidityInDays, -1) AS ResponseValidityInDays   FROM xnTaskDefinition AS TD INNER JOIN xnTaskPlanDetail AS TP ON TP.TaskID = TD.TaskID WHERE TD.Mandatory = 1  AND TP.TaskKey IN(?TaskKeys) ",
									queryParams);
				} catch (Exception ex) {
					AppLogger.logException("getTaskMandatoryDetailList", ex, TaskQueryHelper.class.getSimpleName(), true);
					taskCursor = null;
				}
				if (taskCursor != null) {
					if (taskCursor.moveToFirst()) {
						do {
							PendingTask task = new PendingTask();
							task.taskId = taskCursor.getInt(taskCursor.getColumnIndexOrThrow("TaskID"));
							task.responseValidityInDays = taskCursor.getInt(taskCursor.getColumnIndexOrThrow("ResponseValidityInDays"));
							// Task ids of 0 or below are ignored.
							if (task.taskId > 0)
								pendingTasks.add(task);
						} while (taskCursor.moveToNext());
					}
					taskCursor.close();
				}
				for (int i = 0; i < pendingTasks.size(); i++) {
					if (!hasCompletedTask(pendingTasks.get(i)))
						return true;
					else {
						// Example: validity 7 and a latest response 10 days away give 10 >= 7, so
						// the task is pending again. A validity of 0, or -1 when it is null, does
						// not expire.
						if (pendingTasks.get(i).responseValidityInDays > 0) {
							String taskDateStr;
							String latestResponseDateStr = TaskQueryHelper.getLatestTaskResponseDate(pendingTasks.get(i).taskId, CustomerRepository.customerId);
							if (latestResponseDateStr != null) {
								try {
									taskDateStr = CommonUtils.formatCurrentDate("yyyy-MM-dd");
									if (CommonUtils.calculateDaysDifference(taskDateStr, latestResponseDateStr) >= pendingTasks.get(i).responseValidityInDays) {
										return true;
									}
								} catch (Exception ex) {
									AppLogger.logException("latestResponseDateStr" + latestResponseDateStr, ex, "CustomerHomeActivity", true);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			AppLogger.logException("isTaskPending", ex, "CustomerHomeActivity", true);
		}

		return false;
	}


    // Each row holds a colon separated list of B2B keys; their values are joined into the row's text.
    public final void loadB2bCustomerData(ArrayList<ListRowHolder> rows, CustomizedFormBuilder builder) {
        // Fills each B2B row. Bill and line counts are read once before the loop because several
        // keys use them.
        try {
            double billCount = CustomerSalesStats.getMtdBillCountDifference(this, CustomerRepository.customerId);
            double linesCount = CustomerSalesStats.getMtdLinesCountDifference(this, CustomerRepository.customerId);
            for (ListRowHolder row : rows) {
                String keys = row.tooltip;
                String text;
                if (keys != null && !keys.equals("")) {
                    String[] keyList = keys.split(":");
                    text = "";
                    for (int k = 0; k < keyList.length; k++) {
                        String value;
                        switch (keyList[k]) {
                            // Each key maps to one figure: MTD sales, bill count, enrollment, last
                            // bill date, line count, active status, days since the last order, and
                            // lines per bill. Unknown keys give an empty value.
                            case "B2B_CT_ACTUAl_MTD":
                                value = CommonUtils.getFormattedDecimalValueV2(CustomerSalesStats.getMtdActualSalesDifference(this, CustomerRepository.customerId), SessionLoader.amountDecimals);
                                break;
                            case "B2B_CT_BILL_COUNT":
                                value = String.valueOf((int) billCount);
                                break;
                            case "B2B_CT_ENROLLED": {
                                boolean enrolled;
                                try {
                                    // Enrolled means at least one xoRetailerInfo row exists for
                                    // the customer; a failed query counts as not enrolled.
                                    String sql = "SELECT COUNT(CustomerID) FROM xoRetailerInfo WHERE CustomerID = "
                                            + CustomerRepository.customerId;
                                    enrolled = SyncState.getInstance().getXsdDbAdapter().executeScalarLong(sql) > 0L;
                                } catch (Exception ex) {
                                    AppLogger.logException("IsB2BOutlet", ex, getClass().getSimpleName(), true);
                                    enrolled = false;
                                }
                                if (enrolled)
                                    value = getString(R.string.Msg_Yes);
                                else
                                    value = getString(R.string.Msg_No);
                                break;
                            }
                            case "B2B_CT_LAST_BILL_DATE":
                                value = CustomerSalesStats.getLastBillDate(this, CustomerRepository.customerId);
                                break;
                            case "B2B_CT_LINES_COUNT":
                                value = CommonUtils.formatDouble(linesCount);
                                break;
                            case "B2B_CT_STATUS":
                                if (CustomerSalesStats.isOrderPlacedLastMonth(this, CustomerRepository.customerId))
                                    value = getString(R.string.LblText_Customer_Active);
                                else
                                    value = getString(R.string.LblText_Customer_Inactive);
                                break;
                            case "B2B_CT_ORDER_PLACED_DAYS":
                                value = String.valueOf((int) CustomerSalesStats.getDaysSinceOrderPlaced(this, CustomerRepository.customerId));
                                break;
                            // Example: 30 lines over 10 bills gives formatDouble(3.0). With no
                            // bills the value is 0 and no division is done.
                            case "B2B_CT_AVG_LINE_PER_BILL":
                                if (billCount > 0.0)
                                    value = CommonUtils.formatDouble(linesCount / billCount);
                                else
                                    value = "0";
                                break;
                            default:
                                value = "";
                                break;
                        }
                        if (value == null) {
                            value = "";
                        }
                        // Rows with position 5 keep raw values, and other rows are formatted.
                        if (!value.equals("") && row.position != 5) {
                            value = builder.formatValue(row, value);
                        }
                        if (!text.equals("") && !value.equals("")) {
                            text = text + CustomizedFormBuilder.getSeparator(row.labelText);
                        }
                        // An empty value is shown as "0" when the row asks for it
                        String shown = "0";
                        // Example: an empty value on a row whose showZero is 1 shows 0; on any
                        // other row it stays empty.
                        if (value.length() != 0 || row.showZero == null || !row.showZero.equalsIgnoreCase("1")) {
                            shown = value;
                        }
                        text = text + shown;
                    }
                } else {
                    text = row.extraText;
                }
                // A row with no text is hidden, and rows with a non-zero spanCount receive no text
                // here.
                if (text.equals("")) {
                    row.container.setVisibility(View.GONE);
                    continue;
                }
                if (row.spanCount != 0) {
                    continue;
                }
                ((TextView) row.container).setText(text);
            }
        } catch (Exception ex) {
            AppLogger.logException("loadB2bCustomerData", ex, "CustomerHomeActivity", true);
        }
    }


    public final void loadDivisionDetails() {
        // Reloads divisionList from RtDivisions in code order and chooses the current division.
        // The first one is the default, which the default division code and then a held cart of
        // another division may change. initialiseDivisionValues finally applies the stored
        // preference and rebuilds the picker names.
        try {
            divisionList.clear();
            Cursor dbCursor;
            try {
                dbCursor = SyncState.getInstance().getXsdDbAdapter()
                        .getRecordsByQuery("SELECT DivisionID, DivisionCode,DivisionDescription FROM RtDivisions ORDER BY DivisionCode ASC");
            } catch (Exception ex) {
                AppLogger.logException("getDivisionDetails", ex, "DbCommon", true);
                dbCursor = null;
            }

            if (dbCursor != null) {
                if (dbCursor.moveToFirst()) {
                    do {
                        divisionList.add(new String[]{
                                dbCursor.getString(dbCursor.getColumnIndexOrThrow("DivisionID")),
                                dbCursor.getString(dbCursor.getColumnIndexOrThrow("DivisionCode"))});
                    } while (dbCursor.moveToNext());
                }
                dbCursor.close();
            }
            if (divisionList.size() > 0) {
                if (AppPreferences.readIntPreference(this, "CurrentDivisionId") == 0) {
                    currentDivisionName = divisionList.get(0)[1];
                    currentDivisionId = Integer.valueOf(divisionList.get(0)[0]);
                    currentDivisionIdText = divisionList.get(0)[0];
                }
                currentDivisionName = divisionList.get(0)[1];
                currentDivisionId = Integer.valueOf(divisionList.get(0)[0]);
                currentDivisionIdText = divisionList.get(0)[0];
                if (!AppConfig.defaultDivisionCode.trim().isEmpty()) {
                    if (CustomerRepository.officeAccount == 1) {
                        // Office accounts skip the default division when another one exists
                        if (divisionList.size() > 1 && currentDivisionName.equalsIgnoreCase(AppConfig.defaultDivisionCode.trim())) {
                            currentDivisionName = divisionList.get(1)[1];
                            currentDivisionId = Integer.valueOf(divisionList.get(1)[0]);
                        }
                    } else {
                        // Select the default division when no division was stored yet
                        if (AppPreferences.readIntPreference(this, "CurrentDivisionId") == 0 && divisionList.size() > 1) {
                            for (int t = 0; t < divisionList.size(); t++) {
                                if (divisionList.get(t)[1].equalsIgnoreCase(AppConfig.defaultDivisionCode.trim())) {
                                    currentDivisionName = divisionList.get(t)[1];
                                    currentDivisionId = Integer.valueOf(divisionList.get(t)[0]);
                                    break;
                                }
                            }
                        }
                    }
                    // With a default division code, the id text comes from
                    // DbCommon.getDivisionId() rather than from the chosen entry.
                    currentDivisionIdText = String.valueOf(DbCommon.getDivisionId());
                }

                currentCustomerName = currentDivisionName;
            }
            // A held order of another division switches to that division
            if (DbCommon.isHeldOrderExistForCustomer() && !DbCommon.isHeldOrderExistWithSameDivisionId(currentDivisionId)) {
                Pair<Integer, String> divInfo = DbCommon.getDivisionInCart();
                currentDivisionId = divInfo.first;
                currentDivisionName = divInfo.second;
                currentDivisionIdText = String.valueOf(currentDivisionId);
            }
            initialiseDivisionValues();
        } catch (Exception e) {
            ErrorReporter.reportException(this, "loadDivisionDetails", e, true);
        }
    }


    public final void loadCreditInformation(int newValue, int discId) {
        // Loads the division settings for the customer, with newValue as the division and discId
        // as the second id, then derives the credit texts. Tax types 3, 4, 8, 10 and 14 show the
        // alternate credit limit. The status text checks, in order, credit blocked, inactive (0),
        // disabled (2), and otherwise active.
        try {
            DivisionSettings divSettingData = new DivisionSettings();
            divSettingData.loadSettings(CustomerRepository.customerId, newValue, discId, CustomerRepository.salesMode);
            AppLogger.info("loadCreditInformation : division val : " + newValue, this.getClass().getName());
            int taxType = RouteTaxScheme.taxType;
            if (taxType != 4 && taxType != 3 && taxType != 8 && taxType != 10 && taxType != 14)
                creditLimitText = CommonUtils.formatDouble(DivisionSettings.creditLimit);
            else
                creditLimitText = CommonUtils.formatDouble(DivisionSettings.creditLimitAlt);
            creditDaysText = String.valueOf(DivisionSettings.creditDays);
            if (DivisionSettings.creditBlocked == 1)
                creditStatusText = getString(R.string.LblText_Credit_Blocked);
            else if (CustomerRepository.customerStatus == 0)
                creditStatusText = getString(R.string.LblText_Customer_Inactive);
            else if (CustomerRepository.customerStatus == 2)
                creditStatusText = getString(R.string.LblText_Customer_Disabled);
            else
                creditStatusText = getString(R.string.LblText_Customer_Active);

        } catch (Exception e) {
            ErrorReporter.reportException(this, "loadCreditInformation", e, true);
        }
    }


    public final void loadCustomerHomeActivity() {
        // Builds the screen content in dependency order: tenant data when pending, divisions,
        // credit information, blocks and their views, then product repricing for this customer. A
        // failure while building blocks is logged, and repricing still runs.
        try {
            AppLogger.trace("loadCustomerHomeActivity ", "CustomerHomeActivity", 2, "TRACE", false);

            if (AppState.tenantLoadPending) {
                new SessionLoader(this).loadTenantAndLocation(AppState.tenantLocationId);
            }

            loadDivisionDetails();

            initializeAndLoadProfileData();

            try {
                blocks = getScreenBlocks();
                createCustomBlocks();
            } catch (Exception ex) {
                AppLogger.logException("getCustomList", ex, "CustomerHomeActivity", true);
            }

            recalculatePricingDetails();
        } catch (Exception e) {
            AppLogger.logException("loadCustomerHomeActivity", e, "CustomerHomeActivity", true);
        }
    }


    public final void loadHeaderFooterData() {
        // Copies the record into the header, shows the header and content, sets the visit icon and
        // stock indicator, and builds the address. The map link shows only when both coordinates
        // are non-zero. Credit limit and days are cleared; in createCustomBlocks this runs after
        // loadCustomerProfileData has used them.
        try {
            headerType = customerRecord.headerType;
            customerId = customerRecord.customerId;
            customerStatus = customerRecord.customerStatus;
            customerGroupCode = customerRecord.customerGroupCode;
            creditLimitText = null;
            creditDaysText = null;
            customerAddressText = customerRecord.footerText;
            findViewById(R.id.addressBackground).setVisibility(View.VISIBLE);
            findViewById(R.id.actual_content).setVisibility(View.VISIBLE);

            // Later checks overwrite earlier ones: red when nothing exists for status 2, amber
            // when status 4 exists, green when status 1 exists. A customer with both statuses 4
            // and 1 ends up green.
            if (AppConfig.visitStatusEnabled == 1) {
                callIcon.setVisibility(View.VISIBLE);
                int status_of_order = CustomerVisitDb.getVisitedAndInvoicedStatus(this, customerRecord.customerId, 2);
                if (status_of_order == 0) {
                    callIcon.setBackgroundResource(R.mipmap.ic_red_dot);
                }
                status_of_order = CustomerVisitDb.getVisitedAndInvoicedStatus(this, customerRecord.customerId, 4);
                if (status_of_order > 0) {
                    callIcon.setBackgroundResource(R.mipmap.ic_perfect_amber);
                }
                status_of_order = CustomerVisitDb.getVisitedAndInvoicedStatus(this, customerRecord.customerId, 1);
                if (status_of_order > 0) {
                    callIcon.setBackgroundResource(R.mipmap.ic_green_dote);
                }
            }

            int stockTakenCount = CustomerVisitDb.getStockTakenCount(this, customerRecord.customerId);
            if (stockTakenCount > 0)
                alertIconView.setVisibility(View.VISIBLE);
            else
                alertIconView.setVisibility(View.GONE);

            if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                customerNameText.setText(CustomerRepository.customerName);
            else
                customerNameText.setText(CustomerRepository.customerName);
            ((TextView) findViewById(R.id.custCode)).setText(CustomerRepository.customerCode);
            // Joins the address parts with commas and skips empty ones; 12 Main, empty, empty,
            // Town, empty, 100 gives 12 Main,Town,100.
            String address = CustomerRepository.address1 + (!CustomerRepository.address2.isEmpty() ? "," + CustomerRepository.address2 : "") +
                    (!CustomerRepository.address3.isEmpty() ? "," + CustomerRepository.address3 : "") + (!CustomerRepository.city.isEmpty() ? ("," + CustomerRepository.city) : "") +
                    (!CustomerRepository.state.isEmpty() ? ("," + CustomerRepository.state) : "") + (!CustomerRepository.zip.isEmpty() ? ("," + CustomerRepository.zip) : "");
            addressText.setText(address);
            phoneText.setText(CustomerRepository.phone);
            // Latitude comes from geoCodeY and longitude from geoCodeX.
            latitude = CustomerRepository.geoCodeY;
            longitude = CustomerRepository.geoCodeX;
            if (latitude == 0 || longitude == 0) {
                footerTotalView.setVisibility(View.GONE);
            } else {
                footerTotalView.setVisibility(View.VISIBLE);
            }
            // For a non-negative status, the address text is replaced by the customer's visit
            // frequency, which field code 15 then shows.
            if (customerStatus >= 0) {
                app.sales.RouteRepository routeData = new app.sales.RouteRepository(0);
                customerAddressText = routeData.getCustomerFrequency(customerId);
            }
        } catch (Exception e) {
            ErrorReporter.reportException(this, "loadHeaderFooterData", e, true);
        }
    }


    public final void btnNext() {
        // Starts the visit unless the customer is disabled (status 2) or a division must be chosen
        // first. The picker is required when no cart refresh is pending, a default division code
        // is set, division selection is on and no division is loaded; with no divisions, a toast
        // says none is authorised. The picker is told to start the visit after the choice.
        try {
            AppLogger.trace("btnNext", this.getClass().getSimpleName(), 2, "NAV", false);
            if (CustomerRepository.customerStatus == 2) {
                Toast.makeText(this, getString(R.string.Msg_Customer_Disabled), Toast.LENGTH_LONG).show();
            } else if (!cartRefreshPending && !AppConfig.defaultDivisionCode.trim().equals("") && (divisionSelectionEnabled && !divisionLoaded)) {
                if (divisionList.size() == 0) {
                    Toast.makeText(this, getString(R.string.Msg_Sync_NoAuthorizedDivision), Toast.LENGTH_LONG).show();
                } else {
                    assignDivisionForSelection(divisionSelectionEnabled);
                }
            } else {
                startVisitOperation();
            }
        } catch (Exception e) {
            ErrorReporter.reportException(this, "btnNext", e, true);
        }
    }


    @Override
    public final void onBlockLoaded(final ItemViewHolder item) {
        // Sets a block's header and more-link visibility once its fragment has loaded. For each
        // adapter that exists, no items hides both, fewer items than itemLimit keeps the header
        // and makes the link invisible, and anything more shows both. Limit 5 with 3 items shows
        // the block without its link. When several adapters exist, the last check wins. A block
        // without a fragment throws and is logged.
        if (item != null) {
            try {
                if (item.category.orderHistoryAdapter != null) {
                    if (item.category.orderHistoryAdapter.getItemCount() == 0) {
                        item.rowLayout.setVisibility(View.GONE);
                        item.moreView.setVisibility(View.GONE);
                    } else {
                        item.rowLayout.setVisibility(View.VISIBLE);
                        item.moreView.setVisibility(View.VISIBLE);
                    }

                    if (item.category.orderHistoryAdapter.getItemCount() < item.itemLimit) {
                        item.moreView.setVisibility(View.INVISIBLE);
                    } else {
                        item.moreView.setVisibility(View.VISIBLE);
                    }
                }

                if (item.category.transactionAdapter != null) {
                    if (item.category.transactionAdapter.getItemCount() == 0) {
                        item.rowLayout.setVisibility(View.GONE);
                        item.moreView.setVisibility(View.GONE);
                    } else {
                        item.rowLayout.setVisibility(View.VISIBLE);
                        item.moreView.setVisibility(View.VISIBLE);
                    }

                    if (item.category.transactionAdapter.getItemCount() < item.itemLimit) {
                        item.moreView.setVisibility(View.INVISIBLE);
                    } else {
                        item.moreView.setVisibility(View.VISIBLE);
                    }
                }

                if (item.category.messageAdapter != null) {
                    if (item.category.messageAdapter.getItemCount() == 0) {
                        item.rowLayout.setVisibility(View.GONE);
                        item.moreView.setVisibility(View.GONE);
                    } else {
                        item.rowLayout.setVisibility(View.VISIBLE);
                        item.moreView.setVisibility(View.VISIBLE);
                    }

                    if (item.category.messageAdapter.getItemCount() < item.itemLimit) {
                        item.moreView.setVisibility(View.INVISIBLE);
                    } else {
                        item.moreView.setVisibility(View.VISIBLE);
                    }
                }

                if (item.category.targetAdapter != null) {
                    if (item.category.targetAdapter.getItemCount() == 0) {
                        item.rowLayout.setVisibility(View.GONE);
                        item.moreView.setVisibility(View.GONE);
                    } else {
                        item.rowLayout.setVisibility(View.VISIBLE);
                        item.moreView.setVisibility(View.VISIBLE);
                    }

                    if (item.category.targetAdapter.getItemCount() < item.itemLimit) {
                        item.moreView.setVisibility(View.INVISIBLE);
                    } else {
                        item.moreView.setVisibility(View.VISIBLE);
                    }
                }

                if (item.category.collectionsAdapter != null) {
                    if (item.category.collectionsAdapter.getItemCount() == 0) {
                        item.rowLayout.setVisibility(View.GONE);
                        item.moreView.setVisibility(View.GONE);
                    } else {
                        item.rowLayout.setVisibility(View.VISIBLE);
                        item.moreView.setVisibility(View.VISIBLE);
                    }

                    if (item.category.collectionsAdapter.getItemCount() < item.itemLimit) {
                        item.moreView.setVisibility(View.INVISIBLE);
                    } else {
                        item.moreView.setVisibility(View.VISIBLE);
                    }
                }

                if (item.category.bannerAdapter != null) {
                    if (item.category.bannerAdapter.getCount() == 0) {
                        item.rowLayout.setVisibility(View.GONE);
                        item.moreView.setVisibility(View.GONE);
                    } else {
                        item.rowLayout.setVisibility(View.VISIBLE);
                        item.moreView.setVisibility(View.VISIBLE);
                    }

                    if (item.category.bannerAdapter.getCount() < item.itemLimit) {
                        item.moreView.setVisibility(View.INVISIBLE);
                    } else {
                        item.moreView.setVisibility(View.VISIBLE);
                    }
                }

                if (item.category.promoAdapter != null) {
                    if (item.category.promoAdapter.getItemCount() == 0) {
                        item.rowLayout.setVisibility(View.GONE);
                        item.moreView.setVisibility(View.GONE);
                    } else {
                        item.rowLayout.setVisibility(View.VISIBLE);
                        item.moreView.setVisibility(View.VISIBLE);
                    }

                    if (item.category.promoAdapter.getItemCount() < item.itemLimit) {
                        item.moreView.setVisibility(View.INVISIBLE);
                    } else {
                        item.moreView.setVisibility(View.VISIBLE);
                    }
                }

                // Resource URL item: shown only for a valid URL
                if (item.blockType == 19) {
                    // Resource URL blocks need a valid URL, and their more link ends up invisible
                    // either way.
                    if (item.mediaUrl == null || item.mediaUrl.isEmpty() || !URLUtil.isValidUrl(item.mediaUrl)) {
                        item.rowLayout.setVisibility(View.GONE);
                        item.moreView.setVisibility(View.GONE);
                    } else {
                        item.rowLayout.setVisibility(View.VISIBLE);
                        item.moreView.setVisibility(View.VISIBLE);
                    }
                    item.moreView.setVisibility(View.INVISIBLE);
                }

                // Promotion banner item
                if (item.blockType == 20) {
                    // Promotion banner blocks show only with at least one banner, which overrides
                    // the banner count check above.
                    if (item.category.bannerAdapter != null && item.category.bannerAdapter.getCount() > 0) {
                        item.rowLayout.setVisibility(View.VISIBLE);
                        item.moreView.setVisibility(View.VISIBLE);
                    } else {
                        item.rowLayout.setVisibility(View.GONE);
                        item.moreView.setVisibility(View.GONE);
                    }
                }

                if (item.category.skuAdapter != null) {

                    if (item.category.skuAdapter.getItemCount() == 0) {
                        item.rowLayout.setVisibility(View.GONE);
                        item.moreView.setVisibility(View.GONE);
                    } else {
                        item.rowLayout.setVisibility(View.VISIBLE);
                        item.moreView.setVisibility(View.VISIBLE);
                    }

                    if (item.category.skuAdapter.getItemCount() < item.itemLimit) {
                        item.moreView.setVisibility(View.INVISIBLE);
                    } else {
                        item.moreView.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception ex) {
                AppLogger.logException("onCompleteFrag", ex, "CustomerHomeActivity", true);
            }
        }
    }


    public final void retryRequested(int action) {
        // Retry after a failed upload: sets the first-transmit flag and starts the upload again.
        // Its completion returns through onBroadcastReceived, which starts the download. Other
        // actions are ignored.
        if (action == 3) {
            AppState.isFirstTransmitAfterVisit = true;
            AppLogger.info("processCustomerDownload. Retrying Upload: isFirstTransmitAfterVisit:" + AppState.isFirstTransmitAfterVisit, "MainActivity");
            new DownloadSyncTask(this, downloadProgressDialog, syncProgressDialog,
                    "com.evdenor.xnappsalesng.intentaction.csttenantsync.upload", 1, 2, 12).execute(new String[0]);
        }
    }


    public final void toggleViewMore(final TextView v, final ItemViewHolder item) {
        // Flips the profile block between collapsed and expanded, using the label as the state:
        // View More means expand. The rows are rebuilt for the block's section code, falling back
        // to CUSTOMER_PROFILE when it has none; then the credit texts reload and onSetupComplete
        // runs. profileContainer must exist, so the type 7 block must already have been built.
        profileContainer.removeAllViews();
        boolean isViewMore;
        if (v.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_ViewMore))) {
            isViewMore = true;
            v.setText(getResources().getString(R.string.LblText_ViewLess));
            v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_less, 0);
        } else {
            isViewMore = false;
            v.setText(getResources().getString(R.string.LblText_ViewMore));
            v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_more, 0);
        }
        blockList = blockHelper.loadRouteCustomizedData(this, profileContainer, item.itemName.toUpperCase().trim(), item.itemLimit, isViewMore);
        if (blockList != null && blockList.size() == 0)
            blockList = blockHelper.loadRouteCustomizedData(this, profileContainer, "CUSTOMER_PROFILE", item.itemLimit, isViewMore);
        initializeAndLoadProfileData();
        onSetupComplete();
    }


    /**
     * ACTION INTENTS RECEIVED
     * [ LIFECYCLE METHODS ]
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles each result this screen asks for. Request codes: 1 photo capture, 2 order
        // screen, 3 no-sales reason, 8 dynamic password, 10 order save, 11 edit, 15 POD, 16
        // ship-to, and 17, which chains to the order screen.
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.trace("onActivityResult ", "CustomerHomeActivity", 2, "TRACE", false);
        try {
            // Every result marks a first launch and sets the current module back to 4, the value
            // onCreate stores for this screen.
            BaseNavigationActivity.isFirstLaunch = true;
            AppPreferences.writeIntPreference("CurrentAppModule", 4);

            if(requestCode == 1 && resultCode == Activity.RESULT_CANCELED){

                // Cancelled photo capture: with param213 2, a customer without an image and
                // without a geo code is reminded to capture one.
                if (RouteSettings.param213 == 2 &&
                        !hasCustomerImage() && CustomerRepository.geoCodeX == 0.0 && CustomerRepository.geoCodeY == 0.0) {
                    showCustomerImageAlert();
                }
            } else if (requestCode == 1 &&
                    resultCode == Activity.RESULT_OK) {
                // Successful capture: a photo block is appended only when none exists yet;
                // refreshView in onResume refreshes an existing one.
                boolean photoBlockFound = false;
                for(ItemViewHolder block: blocks){
                    if(block.blockType == 9){
                        //reuse the existing block
                        photoBlockFound = true;
                        break;
                    }
                }

                if(!photoBlockFound){
                    ItemViewHolder itemViewHolder = new ItemViewHolder();
                    itemViewHolder.blockType = 9;
                    itemViewHolder.blockDescription = getResources().getString(R.string.lblText_home_outlet_photo_header);
                    itemViewHolder.blockDescriptionA = getResources().getString(R.string.lblText_home_outlet_photo_headerA);
                    blocks.add(itemViewHolder);

                    setOutletPhotoBlock(itemViewHolder);
                }

                // With param213 2, a missing image triggers the reminder, and with an image the
                // customer's geo code is updated.
                if(RouteSettings.param213 == 2 && !hasCustomerImage()) {
                    showCustomerImageAlert();
                }else if (RouteSettings.param213 == 2){
                    updateCustomerGeoCode(this);
                }
                // The map link follows the possibly updated coordinates.
                latitude = CustomerRepository.geoCodeY;
                longitude = CustomerRepository.geoCodeX;
                if(latitude != 0 && longitude != 0){
                    footerTotalView.setVisibility(View.VISIBLE);
                }else{
                    footerTotalView.setVisibility(View.GONE);
                }

            }else if(requestCode == 2) {
                // Back from the order screen: the cart badge shows the held item count, and when
                // online enableNextMenuItem is called for the order item.
                setFabIcon();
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
			    // The reason has been given, so the visit can end.
			    endVisit();
			    finish();
            }else if(requestCode == 10 && resultCode == Activity.RESULT_OK){
                // A saved order leads to proof of delivery: param312 1 opens the POD dialog, 2
                // opens CapturePOD with request 15, and any other value generates the PDF at once.
                boolean orderSaved = data.getBooleanExtra("com.evdenor.xnappsalesng.intentdata.orderSaved", false);
                balance = data.getDoubleExtra("OrderSummaryTotalBalDueAmt", 0.0);
                if(orderSaved){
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
                // After POD capture, the PDF is generated with the balance stored from request 10.
                new PdfGenerationTask(this, this.balance).execute();
            }else if(requestCode == 11){
                loadHeaderFooterData();
            }else if(resultCode == Activity.RESULT_OK && requestCode == 16){
                // A picked ship-to address may move the map centre, with the same coordinate swap
                // as loadShipToAddress, and then the visit start continues.
                BaseNavigationActivity.isShipToAddressSelected = true;

                if(RouteSettings.param211 == 1 &&
                        AppConfig.shipToAddressEnabled == 1) {
                    if(CustomerShipToAddressActivity.pickedShipToLat != 0 || CustomerShipToAddressActivity.pickedShipToLon != 0){
                        latitude = CustomerShipToAddressActivity.pickedShipToLon;
                        longitude = CustomerShipToAddressActivity.pickedShipToLat;
                    }
                }
                startVisitOperation();
            }else if(resultCode == Activity.RESULT_OK && requestCode == 17){
                startActivityForResult(new Intent(this, OrderHomeActivity.class), 2);
            }else if(requestCode == 8 && resultCode == Activity.RESULT_OK){
                // Dynamic password accepted: the GPS attempt counter restarts and the visit
                // starts.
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
        // Creation order: receiver registration, state initialisation, the outlet verification
        // prompt, the option menu, the download or content build, the bottom menu, an optional
        // visit start, and then either resuming a stored visit or recording this customer as
        // current.
        try {
            registerInstanceReceiver("CustomerHomeActivity");
            PromotionSelectionActivityV1.isLoaded = false;
            sessionState.pendingMessage = "";
            // initVariables must run first: customerRecord is read just below.
            initVariables();

            //disabling background sync.
            sessionState.setBackgroundSync(false);
			AppLogger.trace("onCreate Disabled background Sync", this.getClass().getSimpleName(), 2, "NAV", false);

            //outlet verify popup
            if(customerRecord.isOutletVerified == 0) {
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
                                if (customerRecord.disablePromotionCalculation == 1) {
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

            // Created here because onResume, which runs after onCreate, dereferences it.
            gpsAlertDialog = CommonUtils.showDeveloperOptionDisabledDialog(this);

            // A previous upload failure is reported once the screen opens.
            if (sessionState.uploadFailed) {
                String message = getString(R.string.Msg_Text_Upload_Failed);
                FragmentManager fragmentManager = getSupportFragmentManager();
                DialogFragment fragment = AlertDialogFragment.newInstance(
                        message, 6, true, true,
                        false, getResources().getString(R.string.LblText_OK), "");
                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragment.show(fragmentManager, "dialog");
            }

            // When a download is required, the content is built only after the sync completes, via
            // onBroadcastReceived. The bottom menu below is built either way.
            if (sessionState.downloadRequired) {
                processCustomerDownload();
            } else {
                loadCustomerHomeActivity();
            }

            initBottomNavigationMenu();

            // The caller can ask for the visit to start immediately.
            if (getIntent().getBooleanExtra("com.evdenor.xnappresales.customer.data.startVisit", false)) {
                startVisitOperation();
            }
            beatId = getIntent().getIntExtra("customer_beatID", 0);

            DbCommon.loadNormIconUrls(this);

            if (RouteRepository.routeType != 8
                    && "11111111".charAt(4) == '0') {
                btnNext();
            }

            int appModule = AppPreferences.readIntPreference(this, "CurrentAppModule");
            int customerId = AppPreferences.readIntPreference(this, "CurrentCustomerID");
            int visitKey = AppPreferences.readIntPreference(this, "CurrentVisitKey");

            AppLogger.trace("OnCreate: appModule: " + appModule + ",customerId:" + customerId + ", visitKey:" + visitKey, "CustomerHomeActivity", 2, "NAV", false);

            // Resuming: the stored customer matches and a visit key exists, so the key is restored
            // and an order left in edit is deleted, with the edit keys cleared only when that
            // succeeds; then the stored module opens. Otherwise this customer becomes current, and
            // the division is stored when none is.
            if (customerId == CustomerRepository.customerId && visitKey != 0) {

                sessionState.setBackgroundSync(false);
                CustomerVisitDb.visitKey = visitKey;
                int editedOrder = AppPreferences.readIntPreference(this, "EditedOrder");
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
                AppPreferences.writeIntPreference("CurrentCustomerID", customerRecord.customerId);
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
        // Both receivers are unregistered, and a failure is logged.
        super.onDestroy();
        try {
            AppLogger.trace("onDestroy", "CustomerHomeActivity", 2, "NAV", false);
            unregisterReceiver(syncReceiver);
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "CustomerHomeActivity", true);
        }
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getRepeatCount() == 0)) {
                AppLogger.trace("KEYCODE_BACK", this.getClass().getSimpleName(), 2, "NAV", false);
                if (drawerLayout != null && drawerLayout.isOpen()) {
                    drawerLayout.close();
                } else if(CustomerVisitDb.visitKey > 0) {
                    onBackKeyPressed();
                } else {
                    AppLogger.trace("KEYCODE_BACK",this.getClass().getSimpleName(), 2, "NAV", false);
                    AppConfig appConfig = new AppConfig();
                    appConfig.loadLocationParameters(this, -1);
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
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request 3 places the call, request 5 captures the photo, and request 4 starts
        // end-of-visit GPS unless developer options are on. Compliance is written here with false,
        // where endVisit passes true. Only the first grant result is checked, which for request 4
        // is fine location.
        try {

            AppLogger.trace(" onRequestPermissionsResult", "CustomerHomeActivity", 1, "NAV", false);
            if (grantResults.length > 0) {
                if (requestCode == 3 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else if (requestCode == 5 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    capturePhoto(CustomerRepository.customerCode);
                }else if (requestCode == 4 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (CommonUtils.isDeveloperOptionEnabled(this)) {
                        if (!gpsAlertDialog.isShowing()) {
                            gpsAlertDialog.show();
                        }
                    } else {
                        RouteVisitRepository db = new RouteVisitRepository(this);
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
        // Each resume sets maxRetries to -1, refreshes fragments and menus, shows the
        // order-not-taken alert, and shows or dismisses the developer-option dialog.
        super.onResume();
        AppLogger.trace("onResume", "CustomerHomeActivity", 2, "NAV", false);

        SyncState syncState = SyncState.getInstance();
        syncState.maxRetries = -1;

        refreshView();

        showOrderNotTakenAlert();

        if (CommonUtils.isDeveloperOptionEnabled(this)) {
            if (!gpsAlertDialog.isShowing()) {
                gpsAlertDialog.show();
            }
        } else {
            gpsAlertDialog.dismiss();
        }
    }


    public final void processCustomerDownload() {
        // Starts the customer sync with background sync off and the session marked offline. When
        // sessionState.itemCount differs from the customer's location, an upload runs first and
        // its broadcast chains into the download. Otherwise the download starts directly and ends
        // with cstsynccomplete.
        try {
            //Run the customer download.
            SyncState.getInstance().setBackgroundSync(false);
            sessionState.offline = true;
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
    public final void onConfirmOk(int whichAction) {
        // Action 3 dials the stored phone number with ACTION_CALL, after the call icon has checked
        // CALL_PHONE. Actions 7 and 8 come from showEndVisitMessage and end the visit.
        try {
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


    public final void recalculatePricingDetails() {
        //updateProductPromotionDetails
        try {
            String promotionUpdate = "UPDATE RtProductPromotionDetails Set CustomerID = " + customerRecord.customerId
                    + " Where PromotionPlanNumber In(";
            // Example: mapping hierarchy 01-02 and customer hierarchy 01-02-07 give
            // SUBSTR(...,1,5) = 01-02, so LIKE matches. A null mapping hierarchy matches any
            // customer.
            String query = promotionUpdate
                    + "Select DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber FROM RtPromotionControl AS A INNER JOIN RtCustomerPromotionMapping AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber  WHERE (B.CustomerID = "
                    + customerRecord.customerId + " OR B.CustomerID IS NULL)  AND (B.CustomerHierarchyCode LIKE SUBSTR(" + CommonUtils.toSqlString(customerRecord.hierarchyCode)
                    + ", 1, length(B.CustomerHierarchyCode)) OR B.CustomerHierarchyCode IS NULL) AND (B.CategoryCode1 = "
                    + customerRecord.categoryCode1 + " OR B.CategoryCode1 IS NULL)  AND (B.CategoryCode2 = " + customerRecord.categoryCode2
                    + " OR B.CategoryCode2 IS NULL)  AND (B.CategoryCode3 = " + customerRecord.categoryCode3
                    + " OR B.CategoryCode3 IS NULL)  AND (B.CategoryCode4 = " + customerRecord.categoryCode4
                    + " OR B.CategoryCode4 IS NULL)  AND (B.CategoryCode5 = " + customerRecord.categoryCode5
                    + " OR B.CategoryCode5 IS NULL)  AND (B.CategoryCode6 = " + customerRecord.categoryCode6
                    + " OR B.CategoryCode6 IS NULL)  AND (B.CategoryCode7 = " + customerRecord.categoryCode7
                    + " OR B.CategoryCode7 IS NULL)  AND (B.CategoryCode8 = " + customerRecord.categoryCode8
                    + " OR B.CategoryCode8 IS NULL)  AND (B.CategoryCode9 = " + customerRecord.categoryCode9
                    + " OR B.CategoryCode9 IS NULL))";
            if (query != null && !query.equals("")) {
                SyncState.getInstance().getXsdDbAdapter().executeNonQuery(query);
            }
        } catch (Exception e) {
            AppLogger.logException("updateProductPromotionDetails", e, "DbPromotionCalculation", true);
        }

        AppLogger.trace("Before recalculatePricingDetails with: " + 0 + "," +
                sessionState.selectedIndex + "," +
                CustomerRepository.customerPricingKey + "," +
                sessionState.pageSize + "," +
                CustomerRepository.customerPriceLevel + "," +
                sessionState.cachedTaxId + "," +
                CustomerRepository.taxId + "," +
                sessionState.cachedIsTaxable + "," +
                CustomerRepository.isTaxable, "CustomerHomeActivity", 2, "TRACE", false);

        // The cache is updated after the transaction ends, so later calls with the same pricing
        // key and level skip this work.
        if (sessionState.selectedIndex != CustomerRepository.customerPricingKey || sessionState.pageSize != CustomerRepository.customerPriceLevel) {
            AppLogger.info("Recalculating Price ", "CustomerHomeActivity");
            Cursor cursor = null, divisionCursor = null;
            SQLiteStatement statement = null;
            try {
                AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -recalculatePricingDetails", "SyncMethods", 1, "NAV", false);
                // Price level 0 reads DefaultDebitPrice; level 3, for example, reads PriceLevel3.
                String whichPrice = CustomerRepository.customerPriceLevel == 0 ? "DefaultDebitPrice" : ("PriceLevel" + CustomerRepository.customerPriceLevel);
                String useMultipleUnit = AppConfig.sellingUom;
                double multipleUnitFactor;
                int numerator, denominator;

                divisionCursor = DivisionSettings.getDivisionCursor();

                cursor = DbOrderTransaction.getItemPriceDetails(whichPrice, CustomerRepository.customerPricingKey, useMultipleUnit);
                // All price updates run in one transaction, marked successful only when the loop
                // finishes without an exception; endTransaction in finally ends it either way.
                SyncState.getInstance().getXsdDbAdapter().beginTransaction();
                AppLogger.info("RecalculatePricingDetails with:" + 0 + "," + AppConfig.pricingSummary, "SyncMethods");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int itemNumber = cursor.getInt(cursor.getColumnIndex("ItemNumber"));
                        int promotionTypeCode = cursor.getInt(cursor.getColumnIndex("PromotionTypeCode"));
                        double promotionAmount = cursor.getDouble(cursor.getColumnIndex("PromotionAmount"));
                        double defaultDebitPrice = cursor.getDouble(cursor.getColumnIndex("DefaultDebitPrice"));
                        int rowNumerator = cursor.getInt(cursor.getColumnIndex("Numerator"));
                        int rowDenominator = cursor.getInt(cursor.getColumnIndex("Denominator"));
                        cursor.getInt(cursor.getColumnIndex("TaxID"));

                        // Type 1 promotions are flat amounts when the price covers them; otherwise
                        // the amount is a percentage. Price 100 with a flat 15 gives 85, and with
                        // 10 percent gives 90. Price 10 with a type 1 amount of 15 takes the
                        // percentage branch, giving 8.5.
                        if ((promotionTypeCode == 1) && (defaultDebitPrice >= promotionAmount))
                            defaultDebitPrice -= promotionAmount;
                        else
                            defaultDebitPrice -= (defaultDebitPrice * promotionAmount) / 100;

                        // With a selling unit configured, the unit price is numerator times price
                        // over denominator, so 4/1 at 90 gives 360. It is computed before the
                        // markup, so only ItemPrice and DisplayItemPrice carry the markup.
                        if (!useMultipleUnit.isEmpty()) {
                            numerator = rowNumerator;
                            denominator = rowDenominator;
                            multipleUnitFactor = ((double) numerator * defaultDebitPrice) / denominator;
                        } else
                            multipleUnitFactor = defaultDebitPrice;

                        // calculate markup amount
                        defaultDebitPrice = defaultDebitPrice + ((CustomerRepository.markupPercentage / 100.0) * defaultDebitPrice);

                        // Example markup: 5 percent on 90 gives 94.5.
                        try {
                            // The statement is compiled and closed for each row; a failed row is
                            // logged and the loop continues.
                            statement = SyncState.getInstance().getXsdDbAdapter().compileStatement("UPDATE RTPRODUCT SET ItemPrice = ? ,DisplayItemPrice = ? , SellingUOMItemPrice = ? WHERE ItemNumber = ?");
                            statement.clearBindings();
                            statement.bindDouble(1, defaultDebitPrice); // bind for ItemPrice
                            statement.bindDouble(2, defaultDebitPrice); // bind for DisplayItemPrice
                            statement.bindDouble(3, multipleUnitFactor); // bind for SellingUOMItemPrice
                            statement.bindLong(4, itemNumber); // bind for ItemNumber
                            statement.executeUpdateDelete(); // execute the update statement
                        } catch (Exception e) {
                            AppLogger.logException("recalculatePricingDetails: Update Price", e, "SyncMethods", true);
                        } finally {
                            if (statement != null)
                                statement.close();
                        }

                    } while (cursor.moveToNext());
                }
                SyncState.getInstance().getXsdDbAdapter().setTransactionSuccess();
            } catch (Exception e) {
                AppLogger.logException("recalculatePricingDetails", e, "SyncMethods", true);
            } finally {

                if (divisionCursor != null && !divisionCursor.isClosed()) {
                    divisionCursor.close();
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                if (statement != null)
                    statement.close();

                SyncState.getInstance().getXsdDbAdapter().endTransaction();
            }
            sessionState.selectedIndex = CustomerRepository.customerPricingKey;
            sessionState.pageSize = CustomerRepository.customerPriceLevel;
            sessionState.cachedTaxId = CustomerRepository.taxId;
            sessionState.cachedIsTaxable = CustomerRepository.isTaxable;
        }
        AppLogger.trace("After recalculatePricingDetails ", "CustomerHomeActivity", 2, "TRACE", false);
    }

    //endregion


    //region *----------------------------****  CUSTOM BLOCKS METHODS *****-----------------------------**

    public final void refreshView() {
        // Refreshes blocks whose content may have changed while the screen was away. Photo blocks
        // get a new fragment only when a local photo now exists, and type 4 blocks always get one.
        // Then the floating button, cart count and option menu refresh.
        try {
            AppLogger.trace("refreshView", "CustomerHomeActivity", 2, "TRACE", false);
            //Reload the dynamic content if blocks are assigned!
            if (blocks != null && blocks.size() > 0) {
                Bitmap currentProfile = loadCustomerProfileBitmap();

                //Refresh data for all the blocks
                for (ItemViewHolder currentBlock : blocks) {
                    //Reload profile image
                    if (currentProfile != null && currentBlock.blockType == 9 && currentBlock.container != null) {
                        //Refresh the profile photo block only if we have successfully captured the image!
                        blockFragment = CustomerHomeFragment.newProfilePhotoInstance(currentBlock, this.currentCustomerCode);
                        this.getSupportFragmentManager().beginTransaction().replace(currentBlock.container.getId(), blockFragment).commit();
                        currentBlock.category = blockFragment;
                    }

                    if (currentBlock.blockType == 4 && currentBlock.container != null) {
                        blockFragment = CustomerHomeFragment.newInstance(currentBlock, false);
                        this.getSupportFragmentManager().beginTransaction().replace(currentBlock.container.getId(), blockFragment).commit();
                        currentBlock.category = blockFragment;
                    }
                }
            }

            setFabIcon();
            showCartCount();
            setSelectedIds(this.buildOptionMenuItems());
        } catch (Exception e) {
            AppLogger.logException("refreshView", e, "CustomerHomeActivity", true);
        }
    }


    public final void setAutoNoSales() {
        // Inserts an automatic no-sales header (type 4) when param283 is 1 and the visit has
        // neither a sale nor a no-sales transaction, using the current division and the
        // repository's reason code. The summary line is logged in finally and stays empty when an
        // exception came first.
        String message = "";
        try {
            AppLogger.trace("setAutoNoSales", this.getClass().getSimpleName(), 2, "NAV", false);
            int customerId = CustomerRepository.customerId;
            int visitKey = CustomerVisitDb.visitKey;

            RouteVisitRepository visitRepository = new RouteVisitRepository(this);
            visitRepository.checkNoSalesTransaction(customerId, visitKey);

            boolean salesDone = visitRepository.isSalesDone(customerId, visitKey);
            boolean noSalesDone = visitRepository.hasNoSalesTransaction(CustomerRepository.customerId, visitKey);

            if (!salesDone && !noSalesDone) {
                if (RouteSettings.param283 == 1) {
                    OrderTransaction noSalesTransaction = new OrderTransaction();
                    noSalesTransaction.transactionType = 4;
                    noSalesTransaction.tx_divisionId = DivisionSettings.divisionId;
                    noSalesTransaction.tx_noSaleReasonCode = visitRepository.getNoSaleReasonCode();

                    noSalesTransaction.tx_insertTransactionHeader(customerId);
                }
            }

            message = "setAutoNoSales Customer ID: " + customerId + " Sales: " + salesDone + " NoSales: " + noSalesDone;
        } catch (Exception e) {
            AppLogger.logException("setAutoNoSales", e, this.getClass().getSimpleName(), true);
        } finally {
            AppLogger.trace(message, this.getClass().getSimpleName(), 2, "NAV", false);
        }
    }


    public final void setCustomerB2bLayout() {
        //Initialize the B2B container with vertical orientation.
        b2bContainer = new LinearLayout(this);
        try {
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            //Set orientation and add to the layout.
            b2bContainer.setPadding(24, 0, 10, 12);
            contentLayoutParams.setMargins(0, 0, 0, 30);
            b2bContainer.setLayoutParams(contentLayoutParams);
            b2bContainer.setOrientation(LinearLayout.VERTICAL);
            b2bContainer.setBackgroundColor(this.getResources().getColor(R.color.graylight));
            b2bContainer.setGravity(Gravity.CENTER_VERTICAL);
        } catch (Exception e) {
            AppLogger.logException("setCustomerB2bLayout", e, "CustomerHomeActivity", true);
        }
    }


    public final void createCustomBlocks() {
        // Turns each block into views appended to blocksContainer in list order. The type decides
        // the title, the more label and whether a fragment container is created: 1 hides the
        // title, 2, 5 and 7 use View More, 4, 8, 10, 15, 16 and 22 use View All, 6 uses the
        // messages label, 19 and 20 get a container without a label, and 9 gets a photo container.
        // Unlisted types are skipped.
        String moreLabel;
        try {
            if (this.blocks != null && this.blocks.size() > 0) {
                for (ItemViewHolder item : this.blocks) {
                    moreLabel = "";
                    boolean showMore = false;
                    boolean needCustomLayout = false;
                    boolean hideTitle = false;
                    switch (item.blockType) {
                        case 1:
                            hideTitle = true;
                            break;
                        case 2:
                            moreLabel = getResources().getString(R.string.LblText_ViewMore);
                            needCustomLayout = true;
                            showMore = true;
                            break;
                        case 4:
                        case 8:
                        case 10:
                        case 15:
                        case 16:
                        case 22:
                            moreLabel = getResources().getString(R.string.LblText_ViewAll);
                            needCustomLayout = true;
                            showMore = true;
                            break;
                        case 6:
                            moreLabel = getResources().getString(R.string.LblText_ViewAllMsg);
                            needCustomLayout = true;
                            showMore = true;
                            break;
                        case 19:
                        case 20:
                            needCustomLayout = true;
                            break;
                        case 5:
                        case 7:
                            moreLabel = getResources().getString(R.string.LblText_ViewMore);
                            showMore = true;
                            break;
                        case 9:
                            showMore = true;
                            break;
                        default:
                            // Blocks of any other type are not shown
                            continue;
                    }

                    //Create custom layouts
                    FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, // width
                            FrameLayout.LayoutParams.WRAP_CONTENT,  // height
                            1 // gravity
                    );

                    //Create the layout for Fragment if required!
                    FrameLayout contentLayout = null;
                    // Dynamic blocks get a container with a unique id and a fragment added to it.
                    // commit is asynchronous, so the container is attached to the hierarchy below
                    // before the transaction runs.
                    if (needCustomLayout) {
                        // Create the fragment container for blocks with dynamic content
                        contentLayout = new FrameLayout(this);
                        contentLayout.setId(nextViewId);
                        contentLayoutParams.setMargins(0, 0, 0, 30);
                        contentLayout.setLayoutParams(contentLayoutParams);
                        item.container = contentLayout;
                        nextViewId++;

                        //Add content layout to the fragment manager
                        //Generate Dynamic Fragment
                        blockFragment = CustomerHomeFragment.newInstance(item, false);
                        getSupportFragmentManager().beginTransaction().add(contentLayout.getId(), blockFragment, null).commit();
                        item.category = blockFragment;
                    }

                    //Create title layout
                    LinearLayout headerLayout = createTitleLayout(this);
                    TextView blockTitle = new CustomBlockBuilder(this).createDefaultTextView();
                    // The default or an unset language shows blockDescription, and any other
                    // language shows the A description, each with its words capitalized.
                    if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(AppConstants.DEFAULT_LANGUAGE)) {
                        blockTitle.setText(new CustomBlockBuilder(this).capitalizeWords(item.blockDescription));
                    } else
                        blockTitle.setText(new CustomBlockBuilder(this).capitalizeWords(item.blockDescriptionA));

                    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                            0.50f);
                    btnParams.setMargins(0, 10, 0, 12);
                    blockTitle.setLayoutParams(btnParams);
                    blockTitle.setTextColor(getResources().getColor(R.color.NG_Default));

                    //Create viewMore Icon
                    final TextView blockMoreIcon = new TextView(this);
                    blockMoreIcon.setTextSize(12);
                    blockMoreIcon.setPadding(0, 12, 12, 0);
                    blockMoreIcon.setTextColor(getResources().getColor(R.color.NG_Dim));
                    // The tag carries the block, so click handling can find it.
                    blockMoreIcon.setTag(item);
                    blockMoreIcon.setText(moreLabel);
                    /* Set drawable at right of the textview */
                    if (moreLabel.equals(getResources().getString(R.string.LblText_ViewMore)))
                        blockMoreIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_more, 0);
                    else
                        blockMoreIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_all, 0);

                    blockMoreIcon.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    blockMoreIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    item.moreView = blockMoreIcon;

                    // The header joins the layout before the block's own content, so each title
                    // sits above its block.
                    if (!hideTitle) {
                        headerLayout.addView(blockTitle);
                        headerLayout.addView(blockMoreIcon);
                        this.blocksContainer.addView(headerLayout);
                    }
                    item.rowLayout = headerLayout;

                    if (needCustomLayout) {
                        // Add the container to the main content in order
                        this.blocksContainer.addView(contentLayout);
                    } else if (item.blockType == 7) {
                        // Profile block: builds profileContainer and loads rows for the block's
                        // section code, falling back to CUSTOMER_PROFILE. It then loads credit
                        // texts, row values and the header in that order, because
                        // loadCustomerProfileData reads the credit texts and loadHeaderFooterData
                        // then clears two of them.
                        setOutletInfoLayout();
                        currentBlock = item;
                        currentMoreView = blockMoreIcon;
                        blockList = blockHelper.loadRouteCustomizedData(this, profileContainer, item.itemName.toUpperCase().trim(), item.itemLimit, false);
                        if (blockList != null && blockList.size() == 0)
                            //Default list name to be used if we do not find Blocks with given sectioncode
                            blockList = blockHelper.loadRouteCustomizedData(this, profileContainer, "CUSTOMER_PROFILE", item.itemLimit, false);

                        this.initializeAndLoadProfileData();
                        loadCustomerProfileData();
                        loadHeaderFooterData();
                        // Without rows, the container hides, and so do the title and the link,
                        // through the flags checked below.
                        if (blockList == null || blockList.size() == 0) {
                            profileContainer.setVisibility(View.GONE);
                            hideTitle = true;
                            showMore = false;
                        }

                        // The rows are dropped once filled; toggleViewMore reloads them.
                        blockList.clear();
                    } else if (item.blockType == 13) {
                        // B2B block: the container is attached first, then rows for the section
                        // code, falling back to B2B_CUSTOMER_DASHBOARD, are built into it and
                        // filled.
                        setCustomerB2bLayout();
                        this.blocksContainer.addView(b2bContainer);

                        blockList = blockHelper.loadRouteCustomizedData(this, b2bContainer, item.itemName.toUpperCase().trim(), item.itemLimit, false);
                        if (blockList != null && blockList.size() == 0)
                            //Default list name to be used if we do not find Blocks with given sectioncode
                            blockList = blockHelper.loadRouteCustomizedData(this, b2bContainer, "B2B_CUSTOMER_DASHBOARD", item.itemLimit, false);

                        loadB2bCustomerData(blockList, blockHelper);
                        if (blockList == null || blockList.size() == 0) {
                            b2bContainer.setVisibility(View.GONE);
                            hideTitle = true;
                            showMore = false;
                        }
                    } else if (item.blockType == 1) {
                        loadHeaderFooterData();
                    } else if (item.blockType == 5) {
                        //Disable the title layout
                        headerLayout.setVisibility(View.GONE);
                    } else if (item.blockType == 9) {
                        // Photo block: the container gets the next id and a photo fragment with
                        // the photo path held in currentCustomerCode.
                        contentLayout = new FrameLayout(this);
                        contentLayout.setId(nextViewId);
                        nextViewId++;
                        contentLayout.setLayoutParams(contentLayoutParams);
                        contentLayoutParams.setMargins(0, 0, 0, 30);
                        item.container = contentLayout;
                        blockFragment = CustomerHomeFragment.newProfilePhotoInstance(item, this.currentCustomerCode);
                        this.getSupportFragmentManager().beginTransaction().add(contentLayout.getId(), blockFragment, null).commit();
                        item.category = blockFragment;

                        //Add the container to the main content in order
                        this.blocksContainer.addView(contentLayout);
                    }

                    //Initialize view as per requirement!
                    if (hideTitle)
                        blockTitle.setVisibility(View.GONE);

                    // Blocks without a more label hide the link entirely.
                    if (!showMore)
                        item.moreView.setVisibility(View.GONE);

                    try {
                        // Each block that reaches this point gets a click handler for its link,
                        // holding the block.
                        blockMoreIcon.setOnClickListener(new CustomerHomeClickListener(this, blockMoreIcon, item));
                    } catch (Exception e) {
                        AppLogger.logException("txtMoreClickEventHandler", e, "CustomerHomeActivity", true);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("customBlocks", e, "CustomerHomeActivity", true);
        }
    }


    public final void setOutletPhotoBlock(ItemViewHolder itemHolderObj) {

        try {
            AppLogger.trace("setCustomerHomeOutletPhotoBlock", "CustomerHomeActivity", 2, "TRACE", false);

            FrameLayout.LayoutParams linearLayoutParam = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

            LinearLayout layout = createTitleLayout(this);
            TextView txtTitle = new CustomBlockBuilder(this).createDefaultTextView();

            // The default or an unset language shows blockDescription, and any other language
            // shows blockDescriptionA, without capitalizing.
            if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(AppConstants.defaultLanguage)) {
                txtTitle.setText(itemHolderObj.blockDescription);
            } else {
                txtTitle.setText(itemHolderObj.blockDescriptionA);
            }

            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtParams.setMargins(0, 20, 0, 10);

            txtTitle.setLayoutParams(txtParams);


            TextView txtMore = new TextView(this);
            txtMore.setTextColor(getResources().getColor(R.color.default_txt));
            txtMore.setTag(itemHolderObj);
            txtMore.setText("");
            txtMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_all, 0);
            txtMore.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            txtMore.setLayoutParams(linearLayoutParam);

            itemHolderObj.moreView = txtMore;

            layout.addView(txtTitle);
            layout.addView(txtMore);

            blocksContainer.addView(layout);

            FrameLayout llFragmentContainer = new FrameLayout(this);
            llFragmentContainer.setId(nextViewId);
            llFragmentContainer.setLayoutParams(linearLayoutParam);
            itemHolderObj.container = llFragmentContainer;

            blockFragment = CustomerHomeFragment.newProfilePhotoInstance(itemHolderObj, currentCustomerCode);
            FragmentTransaction transaction;

            // Adds the block fragment into its container and commits the transaction
            FragmentManager fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            transaction.add(llFragmentContainer.getId(), blockFragment);
            transaction.commit();

            itemHolderObj.category = blockFragment;
            blocksContainer.addView(llFragmentContainer);

            try {
                txtMore.setOnClickListener(new CustomerHomeClickListener(this, txtMore, itemHolderObj));
            } catch (Exception exTxt) {
                AppLogger.logException("txtMoreClickEventHandler", exTxt, "CustomerHomeActivity", true);
            }

        } catch (Exception exGlobal) {
            ErrorReporter.reportError(this, "setCustomerHomeOutletPhotoBlock", exGlobal, true);
        }


    }



    public final void setOutletInfoLayout() {

        profileContainer = new LinearLayout(this);

        try {

            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            profileContainer.setPadding((int) getResources().getDimension(R.dimen.ng_default_gutter_space), 12, 0, 12);
            linearLayoutParam.setMargins(0, 0, 0, 30);
            profileContainer.setLayoutParams(linearLayoutParam);
            profileContainer.setOrientation(LinearLayout.VERTICAL);
            profileContainer.setBackgroundColor(getResources().getColor(R.color.graylight));
            profileContainer.setGravity(Gravity.CENTER_VERTICAL);
            blocksContainer.addView(profileContainer);

        } catch (Exception ex) {
            AppLogger.logException("setLlOutletInfoLayout", ex, "CustomerHomeActivity", true);
        }
    }
}
