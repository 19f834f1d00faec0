/*
 * Runs the order home screen: it shows either one list of all products that match a product filter
 * or a stack of configurable search blocks read from the database, and it drives the cart and
 * order flow from there. The static ProductFilterActivity.selectedFilters is the shared switch:
 * when it is blank the block list is built, otherwise the all-product container is shown. onCreate
 * must run initViews, then initAllProductFragment (which loads searchBlocks), then initCustomList,
 * because each step reads fields the one before it sets. Toolbar actions start child screens with
 * request codes that onActivityResult dispatches, and a broadcast receiver records GPS captures
 * for the current visit. The last submitted item quantity and limits are kept in fields and
 * checked before the user may leave the page.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evdenor.xnappsalesng.khz.R;

import app.fragments.OrderHomeFragment;
import app.model2.CartItem;
import app.model2.OrderHomeBlock;
import app.sales.AppConfig;
import app.sales.AppSettings;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;
import app.features.RouteDataHelper;
import app.util.AppPreferences;
import app.util.BarcodeNavigator;
import app.util.CommonUtils;
import app.util.CustomBlockBuilder;
import app.util.SessionState;
import app.visit.RouteVisitRepository;
import app.ui.listeners.ClearTextClickListener;
import app.ui.listeners.OrderHomeSearchWatcher;
import app.dialogs.CustomConfirmDialogFragment;
import app.async.PdfGenerationTask;

import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.IntentIntegrator;

import listeners.BlockCompleteListener;
import app.listeners.CartActionListener;
import app.listeners.CartItemSubmitListener;
import app.listeners.ConfirmDialogListener;
import app.callbacks.SortDialogListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own listener for the confirm dialog (onConfirmOk and onConfirmCancel), the sort
 * dialog (onSortList), item submits (onAddItemToCartSubmit) and block loading (both
 * onBlockComplete overloads), so those callbacks act directly on the fields below.
 */
public class OrderHomeActivity extends BaseNavigationActivity implements CartActionListener, CartItemSubmitListener, ConfirmDialogListener, SortDialogListener, BlockCompleteListener {

    /** Toolbar items: the product filter, and copying the last sales order (SO) or return order (RO) into the cart. */
    public static final int MENU_ITEM_FILTER = 1, MENU_ITEM_COPY_ALL_SO = 23, MENU_ITEM_COPY_ALL_RO = 24;


    /**
     * Holder for the block views that initCustomList builds; it is emptied with removeAllViews
     * before every rebuild, so blocks never pile up across refreshes.
     */
    public LinearLayout customListLayout;
    /** The "no items" text of the product list; a search hides it. */
    public View placeholderView;
    /**
     * Shown while a product filter is set and hidden while the block list is in use; onKeyDown and
     * onResume read its visibility to decide which of the two states the screen is in.
     */
    public NestedScrollView allProductContainer;
    /**
     * Gets an OrderHomeSearchWatcher in onCreate; it is cleared on result code 1 and by the back
     * key.
     */
    public EditText searchEditText;
    /**
     * The back key hides this button whenever it clears the search text or leaves the filtered
     * list.
     */
    public ImageButton clearTextButton;


    // Receiver to handle GPS capture operation
    public final BroadcastReceiver gpsCaptureReceiver = new BroadcastReceiver() {
        // Registered in initViews as not exported and unregistered in onDestroy. It stores the
        // session's current latitude and longitude against the customer key sent with the
        // broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with no action makes getAction() return null, and the resulting
                // exception is caught and logged below.
                if (intent.getAction().equalsIgnoreCase("com.evdenor.xnappsalesng.INTENT_ACTION_GPS_CAPTURE")) {
                    // Bundle defaults apply when an extra is missing: false for the end-visit flag
                    // and 0 for the customer key.
                    boolean endVisitGeocode = intent.getExtras().getBoolean("com.evdenor.xnappsalesng.INTENT_DATA_END_GPS");
                    int matchedCustomerKey = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_CUSTOMER_ID");
                    AppLogger.trace("broadcastReceiver -> UpdateGeoCodeMatch", NAME_OF_THE_ACTIVITY, 2, "NAV", false);
                    new RouteVisitRepository(context).updateGeoCodeMatch(context, matchedCustomerKey, endVisitGeocode, sessionState.latitude, sessionState.longitude);

                    if (!endVisitGeocode) {
                        // If GPS capture is successful during start visit operation then
                        // this information should be intimated to user using a toast.
                        Toast.makeText(OrderHomeActivity.this, getString(R.string.Msg_GeoCodeSuccessfull), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                AppLogger.logException("broadcastReceiver:", ex, NAME_OF_THE_ACTIVITY, true);
            }
        }
    };

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_orderhome_main ;
    }

    /**
     * Builds the screen in a fixed order: quantity filter and cart icon, toolbar menu, views, the
     * all-product fragment with the search blocks, listeners, then the block list. The whole body
     * is in one try, so a failure skips the remaining steps and is only logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Set value to indicate that the activity is not a first activity.
            isFirstLaunch = false;

            AppLogger.trace("onCreate ", NAME_OF_THE_ACTIVITY, 2, "TRACE", false);



            registerInstanceReceiver(NAME_OF_THE_ACTIVITY);

            // With the quantity filter off, selectedFilters becomes a single space, which counts
            // as blank after trim and so selects the block list. With it on, the SQL fragment
            // limits products to Qty > 0 and the all-product list is shown.
            if(AppConfig.qtyFilterEnabled==0) {
                ProductFilterActivity.selectedFilters = " ";
                cartIconIndex = 0;
            }
            else {
                ProductFilterActivity.selectedFilters =" AND ( Qty > 0  ) ";
                cartIconIndex = 1;
            }

            List<Integer> menuItemList = null;
            // Value to set action menu header title

            String notificationCount;
            // Both flags are read once here. If either table has rows, the copy SO and copy RO
            // items are added to the toolbar, and onActivityResult rebuilds the same menu list
            // from these flags.
            hasRouteBook = SessionState.getInstance().getXsdDbAdapter().executeScalarInt("SELECT COUNT(*) From RtRouteBook") >0;
            hasHeldOrder = SessionState.getInstance().getXsdDbAdapter().executeScalarInt("SELECT COUNT(*) From xoHeldOrder")>0;
            if (hasRouteBook ||  hasHeldOrder){
                menuItemList = Arrays.asList(MENU_ITEM_COPY_ALL_SO, MENU_ITEM_FILTER,MENU_ITEM_COPY_ALL_RO);
                notificationCount = getResources().getString(R.string.title_activity_OrderHome);
            }
            else
            {
                menuItemList = Arrays.asList(MENU_ITEM_FILTER);
                notificationCount = getResources().getString(R.string.title_activity_OrderHome);
            }
            setActionBar(menuItemList, notificationCount, 2, 22);
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_home).setVisible(false);

            // When the sync reports item exists in the drawer menu, isFirstLaunch is set back to
            // true, overriding the value set at the start of onCreate.
            if (navigationView.getMenu().findItem(R.id.nav_sync_reports) != null) {
                isFirstLaunch = true;
            }

            PromotionSelectionActivityV1.isLoaded = true;
            // Initialize views
            initViews();


            // The fragment starts with the same filter string that was chosen above.
            initAllProductFragment(ProductFilterActivity.selectedFilters);


            // Each listener is wired in its own try, so a failure in one still leaves the other
            // listener and the rest of onCreate running.
            try {
                searchEditText.addTextChangedListener(new OrderHomeSearchWatcher(this));

            } catch (Exception ex) {
                AppLogger.logException("initItemSearch", ex, NAME_OF_THE_ACTIVITY, true);
            }
            try {
                clearTextButton.setOnClickListener(new ClearTextClickListener(this));
            } catch (Exception ex) {
                AppLogger.logException("initClickEvents", ex, NAME_OF_THE_ACTIVITY, true);

            }

            // Same blank test as in onActivityResult and onResume: a blank filter hides the
            // all-product container and builds the search blocks instead.
            if (ProductFilterActivity.selectedFilters.trim().isEmpty()) {
                allProductContainer.setVisibility(View.GONE);
                initCustomList();
            } else {
                allProductContainer.setVisibility(View.VISIBLE);
            }
            // Update currently outlet page when order operation is initiated
            AppPreferences.writeIntPreference("CurrentAppModule", 5);

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, NAME_OF_THE_ACTIVITY, true);
        }
    }



    /**
     * Unregisters both receivers and empties the shared static filter lists and customer notes, so
     * the next opening of the screen starts from a clean state. All steps share one try, so if an
     * unregister call throws, the clearing after it is skipped and the error is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(gpsCaptureReceiver);

            // On order home page destroy also cleanup the lists
            unregisterReceiver(baseReceiver);

            filterItems.clear();
            cartItemList.clear();

            ProductFilterActivity.thirdLevelItems.clear();
            ProductFilterActivity.normItems.clear();
            ProductFilterActivity.statusItems.clear();
            ProductFilterActivity.lagItems.clear();
            ProductFilterActivity.priceItems.clear();

            CustomerRepository.customerNotes = "";

        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, NAME_OF_THE_ACTIVITY, true);
        }

    }

    /**
     * Looks up the views and creates the helpers the rest of the activity relies on, so it must
     * run before any of the listener setup, block building or result handling.
     */
    public void initViews() {
        try {

            RouteDataHelper.getInstance().wrapped = this;
            customListLayout = (LinearLayout) findViewById(R.id.llOrderHomeCustomFrag);
            placeholderView = findViewById(R.id.tvOrderHomeEmpty);
            searchEditText = (EditText) findViewById(R.id.etProductSearch);
            // Two assignments share this line: the all-product container and the clear-text
            // button.
            allProductContainer = (NestedScrollView) findViewById(R.id.AllProductContainer); clearTextButton = (ImageButton) findViewById(R.id.btnClrText);

            ((LinearLayout)findViewById(R.id.llSearchBar)).setBackgroundColor(themedResources.getColor(R.color.ul_theme_background, null));

            orderDataHelper =new RouteVisitRepository(this);

            // The customer's Y geocode becomes the latitude and the X geocode becomes the
            // longitude; result code 16 may later replace both with the picked ship-to point.
            latitude = CustomerRepository.geoCodeY;
            longitude = CustomerRepository.geoCodeX;

            // This fragment is not added to any container here. onAddItemToCartSubmit stores the
            // last submitted item's values on it.
            productListFragment = new OrderHomeFragment();

            // RECEIVER_NOT_EXPORTED restricts the receiver to broadcasts from this app. If an
            // earlier line in this method throws, the receiver is never registered, and the
            // unregister call in onDestroy then fails and is logged.
            registerReceiver(gpsCaptureReceiver, new IntentFilter("com.evdenor.xnappsalesng.INTENT_ACTION_GPS_CAPTURE"),RECEIVER_NOT_EXPORTED );

            // The same navigator also receives the last item's description, unit and quantity
            // limits in onAddItemToCartSubmit.
            cartSummaryHelper = new BarcodeNavigator(this);

            cartSummaryHelper.initScanButton();
            cartSummaryHelper.initSortButton();



        } catch (Exception e) {
            AppLogger.logException("initLayoutIds", e, NAME_OF_THE_ACTIVITY, true);
        }
    }


    /**
     * The all-product list; onActivityResult, onResume and onSortList each call
     * refreshProductsForBlock(null) on it.
     */
    public OrderHomeFragment allProductFragment;
    // Add fragment only for search field
    public void initAllProductFragment(String hierarchicalFilterStr){
        try {
            AppLogger.trace("initOrderHome ", NAME_OF_THE_ACTIVITY, 2, "TRACE", false);
            // Load fragment to show hierarchical products

            allProductFragment = OrderHomeFragment.newInstanceWithFilter(null,-3, 1, hierarchicalFilterStr);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // Add the fragment into flAllProductContainer
            fragmentTransaction.add(R.id.flAllProductContainer, allProductFragment);
            fragmentTransaction.commit();

            CustomBlockBuilder.moreList.clear();
            searchBlocks = loadSearchBlocks();

        } catch (Exception ex) {
            AppLogger.logException("initOrderHome", ex, NAME_OF_THE_ACTIVITY, true);
        }
    }


    // ArrayList variable to hold the search block details.
    public ArrayList<OrderHomeBlock> searchBlocks;
    /**
     * Used by the proceed-to-order toolbar action to count the customer's held order items.
     */
    public RouteVisitRepository orderDataHelper;
    /**
     * blockFragment keeps only the fragment of the last block built by initCustomList; every loop
     * pass overwrites it.
     */
    public OrderHomeFragment productListFragment,blockFragment;
    public BarcodeNavigator cartSummaryHelper;
    /**
     * To read the search block tabs details from SearchTabDefn table and load into arraylist
     * @return - array list of search block details
     */
    @SuppressLint("Range")
    public ArrayList<OrderHomeBlock> loadSearchBlocks()
    {
        // Reads every row of the search block definitions and maps each one to an OrderHomeBlock.
        // Column-to-field pairs as they stand: SearchBlockType to rank, Orientation to sequence,
        // PromotionCodes to address, ItemCodes to phone, NormDefinitionCode to fax,
        // ProductHierarchyCodes to website.
        ArrayList<OrderHomeBlock> searchBlockList = new ArrayList<OrderHomeBlock>();
        Cursor cursor = null;
        try {
            cursor = DbOrderTransaction.getSearchBlocks();
            if(cursor!=null)
            {
                if(cursor.moveToFirst()) {

                    do {
                        OrderHomeBlock searchBlock = new OrderHomeBlock();
                        searchBlock.rank = cursor.getInt(cursor.getColumnIndex("SearchBlockType"));
                        searchBlock.title = cursor.getString(cursor.getColumnIndex("SearchBlockDescription"));
                        searchBlock.subtitle =cursor.getString(cursor.getColumnIndex("SearchBlockDescriptionA"));
                        searchBlock.sequence = cursor.getInt(cursor.getColumnIndex("Orientation"));
                        searchBlock.address = cursor.getString(cursor.getColumnIndex("PromotionCodes"));
                        searchBlock.phone = cursor.getString(cursor.getColumnIndex("ItemCodes"));
                        searchBlock.fax = cursor.getString(cursor.getColumnIndex("NormDefinitionCode"));
                        // SearchTags becomes an SQL OR condition, for example "A;B" becomes "
                        // SearchTagCode = 'A' OR  SearchTagCode = 'B' ".
                        searchBlock.email = buildSearchTagFilter(cursor.getString(cursor.getColumnIndex("SearchTags")));
                        searchBlock.website = cursor.getString(cursor.getColumnIndex("ProductHierarchyCodes"));
                                              // With the -1 entries removed, "3,-1,5" becomes
                                              // "3,5". stripNoneCodes returns "" for null input,
                                              // so note is never null when it is tested for rank 4
                                              // below.
                                              searchBlock.note = stripNoneCodes(cursor.getString(cursor.getColumnIndex("NormBinaryPositions")));
                        // Get item count for new arrivals from settings
                        searchBlock.count = cursor.getInt(cursor.getColumnIndex("ItemLimit"));
                        if (searchBlock.count <= 0) {
                            searchBlock.count = 5;
                        }
                        // Ranks 20 and 21 also set the session-wide item limit, again defaulting
                        // to 5 when it is zero or negative. This runs before the Status test, so
                        // inactive rows count too, and when several rows match, the last one read
                        // wins.
                        if (searchBlock.rank == 20 || searchBlock.rank == 21) {
                            sessionState.homeBlockItemLimit = cursor.getInt(cursor.getColumnIndex("ItemLimit"));
                            if (sessionState.homeBlockItemLimit <= 0) {
                                sessionState.homeBlockItemLimit = 5;
                            }
                        }

                        searchBlock.sequence = cursor.getInt(cursor.getColumnIndex("Orientation"));

                        // Add search block only if the status of the block is active
                        if(cursor.getInt(cursor.getColumnIndex("Status"))==1){

                            // For rank 16, "a;b" gives the tags {"a","b"} and a value with no
                            // semicolon gives a one-element array. A null or empty value sets tags
                            // to null, so readers must handle a null array.
                            if(searchBlock.rank==16){
                                String strTags = "";

                                strTags = cursor.getString(cursor.getColumnIndex("ChildSearchBlockList"));

                                if (strTags != null && strTags.length() > 0) {
                                    if (strTags.contains(";")) {
                                        searchBlock.tags = strTags.split(";");
                                    } else {
                                        searchBlock.tags = new String[1];
                                        searchBlock.tags[0] = strTags;
                                    }
                                }else{
                                    searchBlock.tags = null;
                                }
                            }

                            searchBlockList.add(searchBlock);

                            // An active rank 4 block with a non-empty note replaces the shared
                            // customer notes; onDestroy resets them to "".
                            if(searchBlock.rank == 4){
                                if(!searchBlock.note.isEmpty())
                                    CustomerRepository.customerNotes = searchBlock.note;
                            }

                        }

                    } while (cursor.moveToNext());
                }

            }

        } catch (Exception ex) {
            AppLogger.logException("getSearchBlockDetails", ex, NAME_OF_THE_ACTIVITY, true);
        }
        finally {
            // After operation clean up cursor instance
            if (cursor != null && !cursor.isClosed()) {
                // The cursor is closed in finally, so it is released even when reading a row
                // throws.
                cursor.close();
            }
        }

        // If a row fails part way through, the blocks added before it are still returned, and the
        // rest are dropped after the error is logged.
        return searchBlockList;
    }

    // Drops the "-1" entries from a comma separated list
    public static  String   stripNoneCodes(String input)
    {
        // Null or empty input gives "". Input without a comma is returned unchanged, so a lone
        // "-1" is kept. With commas, "-1, 4,-1" splits into "-1", " 4" and "-1" and gives "4", and
        // a list made only of -1 entries gives "".
        String strTags="";
        StringBuilder builder = new StringBuilder();

        if (input != null && !input.isEmpty()) {

            if (input.contains(",")) {
                String[] strTagsArray = input.split(",");

                for(String tag : strTagsArray) {
                    if(!tag.equals("-1"))
                        builder.append(tag.trim()).append(",");
                }

                // Drops the trailing comma that the loop appends after the last kept tag.
                strTags = builder.length() > 0 ? builder.substring(0,builder.length()-1) : "";
            } else {
                strTags = input;
            }
        }

        return strTags;
    }

    // check supported operators and build filter query
    public static String buildSearchTagFilter(String filterString) {
        // Null or empty input gives "", and a single tag X gives " SearchTagCode = 'X'". Each tag
        // is placed between quotes exactly as it appears in the input.
        String resultStr = "";

        // supports OR operator
        if (filterString != null && filterString.length() > 0) {
            String[] strTagsArray ;

            // Cutting the last three characters removes "OR " and leaves one trailing space. For
            // "A;B;C" this gives three conditions joined by two ORs.
            if (filterString.contains(";")) {
                strTagsArray = filterString.split(";");

                for(String tag: strTagsArray){
                    resultStr = resultStr + " SearchTagCode = '" + tag + "' OR ";
                }
                // Strip the last OR
                resultStr = resultStr.substring(0,resultStr.length()-3);
            } else {
                resultStr =  " SearchTagCode = '"+ filterString + "'";
            }
        }

        return resultStr;
    }

    /**
     * Sets the visibility of a loaded block and queues blocks that hold at least their item limit
     * in moreList. The two paths use different bounds: with count 5 and exactly 5 items, a product
     * block is queued, while a category block is hidden because it needs more than 5.
     */
    @Override
    public void onBlockComplete(OrderHomeBlock routeCard) {
        if(routeCard!=null){
            try {
                //for normal call
                if (routeCard.card.productAdapter!=null){
                    // An empty product block hides both its actions and its container; any items
                    // make both visible again.
                    if(routeCard.card.productAdapter.getItemCount()==0) {
                        routeCard.actions.setVisibility(View.GONE);
                        routeCard.container.setVisibility(View.GONE);
                    }
                    else {
                        routeCard.actions.setVisibility(View.VISIBLE);
                        routeCard.container.setVisibility(View.VISIBLE);
                    }

                    // Reaching the limit returns early and leaves the label as it was. Below the
                    // limit the label becomes invisible but still keeps its space.
                    if(routeCard.card.productAdapter.getItemCount() >= routeCard.count)
                    {
                        CustomBlockBuilder.moreList.add(routeCard);
                        return;
                    }
                    routeCard.label.setVisibility(View.INVISIBLE);
                }
                //for cart call
                else {
                    // A block with no product adapter is judged by its category adapter. It is
                    // hidden unless that adapter has more items than the limit.
                    if(routeCard.card.categoryAdapter != null && routeCard.card.categoryAdapter.getItemCount() > routeCard.count)
                    {
                        routeCard.label.setVisibility(View.VISIBLE);
                        CustomBlockBuilder.moreList.add(routeCard);
                        return;
                    }
                    routeCard.actions.setVisibility(View.GONE);
                    routeCard.container.setVisibility(View.GONE);
                    routeCard.label.setVisibility(View.INVISIBLE);
                }



            } catch (Exception ex) {
                AppLogger.logException("onCompleteFrag", ex, NAME_OF_THE_ACTIVITY, true);
            }
        }
    }

    /**
     * Every result passes through each check in turn, so the request codes do not exclude one
     * another. The barcode parse also runs for every result, and any exception is logged with the
     * request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

        super.onActivityResult(requestCode, resultCode, resultIntent);
        AppLogger.trace("onActivityResult", NAME_OF_THE_ACTIVITY, 2, "TRACE", false);

        try {
            // Request code 100 comes from the filter toolbar action. A missing coverage indicator
            // defaults to 0, and the blank-filter test then picks which list to show, as in
            // onCreate.
            if (requestCode == 100 && resultCode == RESULT_OK) {
                Bundle bundle = resultIntent.getExtras();
                coverageIndicator = bundle.getInt("com.evdenor.xnappsalesng.intentdata.CoverageIndicator", 0);
                if (!(ProductFilterActivity.selectedFilters == null)) {

                    if (ProductFilterActivity.selectedFilters.trim().isEmpty()) {
                        allProductContainer.setVisibility(View.GONE);
                        initCustomList();
                    } else {
                        allProductContainer.setVisibility(View.VISIBLE);
                        // The filtered list is reloaded with the group and search codes currently
                        // held by the activity.
                        allProductFragment.applySearchParams(selectedGroupCode, coverageIndicator, selectedSearchCode);
                        allProductFragment.refreshProductsForBlock(null);
                    }

                    // The toolbar selection is reset to the same item set that onCreate chose from
                    // the route book and held order flags.
                    if (hasRouteBook || hasHeldOrder)
                        setSelectedIds(Arrays.asList(MENU_ITEM_COPY_ALL_SO, MENU_ITEM_FILTER,MENU_ITEM_COPY_ALL_RO));
                    else
                        setSelectedIds(Arrays.asList(MENU_ITEM_FILTER));

                }

                // Update currently outlet page when order operation is initiated
                AppPreferences.writeIntPreference("CurrentAppModule", 5);

            } else if (requestCode == 1 && resultCode == RESULT_OK) {
                // A successful result for request code 1 only clears the search field.
                searchEditText.getText().clear();

            }

            // Handle the barcode scan response and open the product available for the given code.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultIntent);
            // parseActivityResult yields a result only for the scanner's own request code, so
            // other results get null and skip this block. Empty contents mean the scan was
            // cancelled.
            if (scanResult != null) {
                if (scanResult.getContents() == null) {
                    Toast.makeText(this, getResources().getString(R.string.LblText_Order_Status_Cancelled), Toast.LENGTH_LONG).show();
                } else {
                    new BarcodeNavigator(this).openProductByBarcode(scanResult.getContents());
                }
            }

            // A successful result for 11 closes this screen and passes success on to the caller.
            // Any other result for 11 resets the toolbar selection.
            if (requestCode == 11 && resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 11) {
                // If the operation is cancelled then the menu items state has to set to default.
                if (hasRouteBook || hasHeldOrder) {
                    setSelectedIds(Arrays.asList(MENU_ITEM_COPY_ALL_SO, MENU_ITEM_FILTER,MENU_ITEM_COPY_ALL_RO));
                } else {
                    setSelectedIds(Arrays.asList(MENU_ITEM_FILTER));
                }
            }
            // Request code 10 comes from the order summary or multi-tax screen. Once an order is
            // saved, the capture setting picks the next step: 1 opens the POD dialog, 2 opens
            // CapturePOD with request code 15, and any other value generates the PDF at once.
            if (requestCode == 10 && resultCode == RESULT_OK) {

                boolean isOrderSaved = false;
                if(resultIntent!=null)
                    isOrderSaved = resultIntent.getBooleanExtra("com.evdenor.xnappsalesng.intentdata.orderSaved", false);
                // The balance due is kept in a field because the PDF created after request code 15
                // needs it later. A null intent gives 0.
                balanceDueAmount = resultIntent!=null?resultIntent.getDoubleExtra("OrderSummaryTotalBalDueAmt",0d):0d;

                if(isOrderSaved){

                    int capturePODAtTransaction = RouteSettings.capturePodAtTransaction;

                    if(capturePODAtTransaction ==1) {
                        startCapturePodDialog(balanceDueAmount,false);
                    }else if(capturePODAtTransaction ==2) {
                        Intent intent = new Intent(OrderHomeActivity.this, CapturePOD.class);
                        intent.putExtra("AssetPlacementRequest", false);
                        startActivityForResult(intent, 15);
                    }

                    else
                        new PdfGenerationTask(OrderHomeActivity.this, balanceDueAmount).execute();

                }

                // Update currently outlet page when order operation is initiated
                AppPreferences.writeIntPreference("CurrentAppModule", 5);
            }
            // Request code 15 generates the PDF whatever the result code, using the balance stored
            // when request code 10 returned.
            if (requestCode == 15) {

                // Add code to invoke background thread operation
                new PdfGenerationTask(OrderHomeActivity.this, balanceDueAmount).execute();

                // Update currently outlet page when order operation is initiated
                AppPreferences.writeIntPreference("CurrentAppModule", 5);
            }

            // After a ship-to address is picked, the visit start uses the picked point only when
            // GPS operations and ship-to are both enabled and the point is not exactly (0,0). For
            // example, latitude 0 with longitude 3.5 is still used.
            if (resultCode == RESULT_OK && requestCode == 16) {

                isShipToAddressSelected = true;

                if (RouteSettings.gpsOperationsEnabled == 1){ //for GPS Operations
                    if (AppConfig.shipToEnabled == 1) {
                        // Check if ship to address screen implementation is enabled in the settings
                        if(CustomerShipToAddressActivity.pickedShipToLat!=0f || CustomerShipToAddressActivity.pickedShipToLon!=0f){
                            latitude=CustomerShipToAddressActivity.pickedShipToLat;
                            longitude=CustomerShipToAddressActivity.pickedShipToLon;
                        }
                    }
                }

                // Now invoke start visit operation
                startVisitOperation();
            }
            // Keeps the item values that checkOrderQuantity tests before the page may be left. A
            // null intent leaves the previous values in place.
            if (requestCode == 111 && resultCode == RESULT_OK) {
                if (resultIntent != null) {
                    itemDescription = resultIntent.getStringExtra("ItemDescription");
                    baseUom = resultIntent.getStringExtra("BaseUOM");
                    itemQuantity = resultIntent.getDoubleExtra("ItemQuantity", 0);
                    minOrderQty = resultIntent.getDoubleExtra("MinOrderQty", 0);
                    maxOrderQty = resultIntent.getDoubleExtra("MaxOrderQty", 0);
                }
            }


        } catch (Exception e) {
            AppLogger.logException("onActivityResult::" + requestCode, e, NAME_OF_THE_ACTIVITY, true);
        }
    }

    /**
     * Written when request code 10 returns and read again when request code 15 returns.
     */
    public double balanceDueAmount = 0d;
    /**
     * To hide/show the search block tabs based on selection
     */
    public void initCustomList()
    {
        // Rebuilds the block views from searchBlocks. An empty list first gets two default blocks,
        // rank 10 with sequence 0 and rank 1, which stay in the list so later calls do not add
        // them again. A null list is left as is.
        try {
            if (searchBlocks != null && searchBlocks.size() == 0) {
                // Default blocks when no search block is configured
                OrderHomeBlock block = new OrderHomeBlock();
                block.rank = 10;
                block.subtitle = "";
                block.title = "";
                block.sequence = 0;

                searchBlocks.add(block);
                OrderHomeBlock block2 = new OrderHomeBlock();
                block2.rank = 1;
                block2.subtitle = "";
                block2.title = "";
                searchBlocks.add(block2);

            }

            customListLayout.removeAllViews();
            boolean isBlockDataAvailable = true;
            // The counter is incremented before each block is built, so the first container gets
            // id 1001. Skipped blocks do not use up an id.
            int dynamicContainerId = 1000;
            for (OrderHomeBlock searchBlock : searchBlocks) {
                boolean isAccordionOpened = false;
                isBlockDataAvailable = true;
                // Expand first block / first child search list as default
                switch (searchBlock.rank) {

                    // Blocks of ranks 1, 8, 11, 15, 16 and 18 always start expanded. Rank 10
                    // starts expanded only when its sequence is 0, and every other rank starts
                    // collapsed.
                    case 1:
                    case 8:
                    case 11:
                    case 15:
                    case 16:
                    case 18:
                        isAccordionOpened = true;
                        break;

                    case 10:

                        isAccordionOpened = (searchBlock.sequence == 0);
                        break;

                    case 21:
                        if (sessionState.currentUserText == null || sessionState.currentUserText.isEmpty()) {
                            isBlockDataAvailable = false;
                            break;
                        }
                        break;
                }

                // A rank 21 block with no current user text is skipped; the blocks after it are
                // still built. The flag is reset for each block.
                if(!isBlockDataAvailable)
                    continue;



                dynamicContainerId++;
                // Every block gets its own fragment built with the current product filter.
                blockFragment = OrderHomeFragment.newInstanceWithFilter(searchBlock, 0, 0, ProductFilterActivity.selectedFilters);
                new CustomBlockBuilder(this,
                        searchBlock,
                        customListLayout,blockFragment,  isAccordionOpened).addCustomList(dynamicContainerId);
            }
        } catch (Exception e) {
            AppLogger.logException("initCustomList", e, NAME_OF_THE_ACTIVITY, true);
        }
    }

    /**
     * To refresh all data visible on the screen
     */
    public void refreshView() {
        // The trace entry is written before the blocks are refreshed, and the floating button icon
        // and cart count are updated afterwards.
        try {
            AppLogger.trace("refreshView", NAME_OF_THE_ACTIVITY, 2, "TRACE", false);


            if(searchBlocks!=null && searchBlocks.size()>0){

                for(OrderHomeBlock searchBlock: searchBlocks){
                    // Ranks 1 and 10, and blocks that were skipped and have no card, are not
                    // refreshed here.
                    if(searchBlock.rank != 1 &&
                            searchBlock.rank != 10 && searchBlock.card != null) {
                        // Refresh the items list if block level refresh is required
                        searchBlock.card.refreshProductsForBlock(searchBlock);
                    }
                }
            }

            setFabIcon();

            // Update the cart icon display
            showCartCount();
        } catch (Exception ex) {
            AppLogger.logException("refreshView", ex, NAME_OF_THE_ACTIVITY, true);
        }
    }

    // Ask the user to confirm copying all sales (1) or return (2) orders
    public void showCopyConfirmDialog(int dialogId) {
        // Dialog id 1 asks about copying sales orders and 2 about copying return orders. The same
        // id is passed into the dialog, so onConfirmOk and onConfirmCancel receive it back.
        try {
            DialogFragment dialogFragment;
            if (dialogId == 1) {
                AppLogger.trace("copyAllSO dialog", NAME_OF_THE_ACTIVITY, 2, "TRACE", false);
                dialogFragment = CustomConfirmDialogFragment.newInstance(1, getString(R.string.LblText_Order),
                        getString(R.string.Msg_CopySO), true);
            } else {
                if (dialogId != 2) {
                    // Dialog ids other than 1 and 2 show nothing. The chosen id comes back through
                    // onConfirmOk.
                    return;
                }
                AppLogger.trace("copyAllRO dialog", NAME_OF_THE_ACTIVITY, 2, "TRACE", false);
                dialogFragment = CustomConfirmDialogFragment.newInstance(2, getString(R.string.LblText_Order),
                        getString(R.string.Msg_CopyRO), true);
            }
            // Shown under the tag "dlgFragment" on the support fragment manager.
            dialogFragment.show(getSupportFragmentManager(), "dlgFragment");
        } catch (Exception ex) {
            AppLogger.logException("showAlertDialog : SO/RO", ex, NAME_OF_THE_ACTIVITY, true);
        }
    }


    public long pendingTimeMillis;
    public long lastTapTime = 0;

    /**
     * Handles the toolbar actions this screen adds and passes any other id to the base class. Both
     * the filter and the proceed actions are blocked while checkOrderQuantity reports the last
     * entered quantity as invalid.
     */
    @Override
    public void onToolbarMenuItemSelected(int menuItem) {

        AppLogger.trace("onToolBarMenuItemSelected clicked:" + menuItem, NAME_OF_THE_ACTIVITY, 2, "TRACE", false);

        // Add code to handle menu operation on user clicks
        switch (menuItem) {
            // The filter screen receives this activity's log name as the calling class, and its
            // result returns under request code 100.
            case MENU_ITEM_FILTER:

                // Stay on the page while the entered quantity is not valid
                if (DbOrderTransaction.checkOrderQuantity(this, itemQuantity, maxOrderQty, minOrderQty, itemDescription, baseUom)) {
                    return;
                }

                AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_FILTER clicked" , NAME_OF_THE_ACTIVITY, 2, "TRACE", false);
                Intent intent = new Intent(OrderHomeActivity.this, ProductFilterActivity.class);
                intent.putExtra("com.evdenor.xnappsalesng.intentdata.callingclass", NAME_OF_THE_ACTIVITY);
                startActivityForResult(intent, 100);
                break;

            // Ids 15, 22 and 26 all lead toward the order summary.
            case 15:
            case 22:
            case 26:

                // If visit is not started then invoke start visit operation
                if (CustomerVisitDb.visitStatus == 0 || CustomerVisitDb.visitKey == 0){
                    // A visit counts as not started when either its status or its key is 0. In
                    // that case the visit is started and the action stops here, so the user has to
                    // choose it again.
                    startVisitOperation();
                    return;
                }

                // Also check underlying held order list is not empty before proceed with any operation
                if (orderDataHelper.getHeldOrderItemCount(CustomerRepository.customerId) > 0) {

                    // The opposite test to the filter case: the order screen opens only when the
                    // quantity check passes. With multi-tax handling set to 1 it opens
                    // MultiTaxHandlingActivity, otherwise OrderSummaryActivity, both under request
                    // code 10.
                    if(!DbOrderTransaction.checkOrderQuantity(this, itemQuantity, maxOrderQty, minOrderQty, itemDescription, baseUom)) {
                        if (AppSettings.multiTaxHandling == 1) {

                            Intent orderIntent = new Intent(OrderHomeActivity.this, MultiTaxHandlingActivity.class);
                            startActivityForResult(orderIntent, 10);

                        } else {

                            Intent orderIntent = new Intent(OrderHomeActivity.this, OrderSummaryActivity.class);

                            startActivityForResult(orderIntent, 10);
                        }
                    }

                } else {
                    // Shown when the customer has no held order items.
                    Toast.makeText(this, getString(R.string.Msg_EmptyCart), Toast.LENGTH_LONG).show();
                }

                break;

            // Both copy actions need a started visit and then ask for confirmation; the copy
            // itself runs in onConfirmOk.
            case MENU_ITEM_COPY_ALL_SO:
                AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_COPY_ALL_SO clicked" , NAME_OF_THE_ACTIVITY, 2, "TRACE", false);

               // Also check underlying visit table is not empty before proceed with any operation
                if (CustomerVisitDb.visitStatus == 0 || CustomerVisitDb.visitKey == 0) {
                    Toast.makeText(this, R.string.Msg_Start_Visit, Toast.LENGTH_SHORT).show();
                    return;
                }

                showCopyConfirmDialog(1);
                break;

            case MENU_ITEM_COPY_ALL_RO:
                AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_COPY_ALL_RO clicked" , NAME_OF_THE_ACTIVITY, 2, "TRACE", false);

                // Also check underlying visit table is not empty before proceed with any operation
                if (CustomerVisitDb.visitStatus == 0 || CustomerVisitDb.visitKey == 0) {
                    Toast.makeText(this, R.string.Msg_Start_Visit, Toast.LENGTH_SHORT).show();
                    return;
                }

                showCopyConfirmDialog(2);
                break;


            default:
                super.onToolbarMenuItemSelected(menuItem);
        }
    }


    /**
     * The item description, quantity, limits and base unit below hold the values of the last
     * submitted or returned item. checkOrderQuantity reads them in the filter action, the proceed
     * action and the back key.
     */
    public String itemDescription;
    public double itemQuantity, maxOrderQty, minOrderQty;
    public String baseUom;
    /**
     * Set once in onCreate from the route book and held order tables, and reused whenever the
     * toolbar selection is reset.
     */
    public boolean hasRouteBook, hasHeldOrder;
    /**
     * Taken from the filter result and passed to applySearchParams on the all-product list.
     */
    public int coverageIndicator = 0;


    /*
     * Variables to track the current active search block details.
     * */
    public String selectedSearchCode = "", searchText = "", selectedGroupCode = "";


    /**
     * Shows the floating button and the cart count again before the base class handles the keypad
     * confirm.
     */
    @Override
    public void btnKeyPadOk(View view) {
        floatingButton.setVisibility(View.VISIBLE);
        showCartCount();
        super.btnKeyPadOk(view);
    }


    /**
     * The back key is handled in order: first an open keypad, then any search text, then the
     * filtered list or the screen itself. Every path returns false, including the ones that finish
     * the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // When user on the order home screen press the back key below logic will apply :
                // 1. If quantity keypad visible then set same to invisible
                // 2. Otherwise finish the order home operation and finish the activity.

                if (keypadLayout.getVisibility() == View.VISIBLE) {

                    // The keypad stays open while the entered quantity fails the check.
                    if (DbOrderTransaction.checkOrderQuantity(this, itemQuantity, maxOrderQty, minOrderQty, itemDescription, baseUom)) {
                        return false;
                    }
                    // Hide the keypad number layout
                    keypadLayout.setVisibility(View.GONE);
                    // Set floating action button as default
                    floatingButton.setVisibility(View.VISIBLE);
                    // Update the cart icon display
                    showCartCount();
                } else if (!searchText.isEmpty()) {
                    // Search text is cleared on its own press, so a further back press is needed
                    // to leave the filtered list.
                    searchText = "";
                    searchEditText.setText("");
                    clearTextButton.setVisibility(View.GONE);
                } else {
                    // Leaving the filtered list clears the search codes and resets the visibility
                    // of every shared filter list. With no product filter set, the screen stays
                    // open and shows the refreshed blocks; otherwise it finishes.
                    if (allProductContainer.getVisibility() == View.VISIBLE) {
                        selectedSearchCode = "";
                        searchText = "";
                        selectedGroupCode = "";
                        CommonUtils.resetFilterVisibility(filterItems);
                        CommonUtils.resetFilterVisibility(cartItemList);
                        CommonUtils.resetFilterVisibility(ProductFilterActivity.thirdLevelItems);
                        CommonUtils.resetFilterVisibility(ProductFilterActivity.normItems);
                        CommonUtils.resetFilterVisibility(ProductFilterActivity.statusItems);
                        CommonUtils.resetFilterVisibility(ProductFilterActivity.lagItems);
                        CommonUtils.resetFilterVisibility(ProductFilterActivity.priceItems);

                        searchEditText.setHint(getResources().getString(R.string.LblText_Searchhere));

                        if (ProductFilterActivity.selectedFilters.trim().isEmpty()) {
                            clearTextButton.setVisibility(View.GONE);
                            allProductContainer.setVisibility(View.GONE);
                            refreshView();
                            return false;
                        }

                        // Set value to indicate that the activity if have to go back
                        isFirstLaunch = true;
                        // isFirstLaunch is set before finishing, in the same way as the branch
                        // below.
                        finish();
                    } else {

                        // Set value to indicate that the activity if have to go back
                        isFirstLaunch = true;

                        finish();
                    }


                    // Runs after finish() in both closing branches.
                    super.onBackPressed();
                }
            } catch (Exception ex) {
                AppLogger.logException("onKeyDown", ex, NAME_OF_THE_ACTIVITY, true);
            }
        }

        return false;
    }


    /**
     * Points RouteDataHelper back at this activity and clears moreList, since the blocks re-queue
     * themselves while they reload. A hidden container with a blank filter refreshes the blocks, a
     * hidden container with a filter is shown and reloaded, and a visible one only updates the
     * button and cart count.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {

            RouteDataHelper.getInstance().wrapped = this;


            CustomBlockBuilder.moreList.clear();

            if(!(allProductContainer.getVisibility() == View.VISIBLE))
            {
                if (ProductFilterActivity.selectedFilters.trim().isEmpty()) {
                    refreshView();
                } else {
                    allProductContainer.setVisibility(View.VISIBLE);
                    allProductFragment.refreshProductsForBlock(null);
                }

            }else {
                setFabIcon();
            // Update the cart icon display
            showCartCount();}

            // The all-product list is refreshed at the end in every branch, so in the
            // hidden-with-filter case it is loaded twice.
            allProductFragment.refreshProductsForBlock(null);


        } catch (Exception ex) {
            AppLogger.logException("onResume", ex, NAME_OF_THE_ACTIVITY, true);
        }
    }

    /**
     * While an order is being edited (EditedOrder above 0), setting the only held item to quantity
     * 0 opens the clear-cart dialog instead of saving, when the alternate count equals the item
     * number. Otherwise the held order item is updated and its values are copied to the fields
     * below.
     */
    @Override
    public void onAddItemToCartSubmit(CartItem itemDetails) {

        try {


            AppLogger.trace("onAddItemToCartSubmit - itemNumber:" + itemDetails.itemNumber
                    + " totalQty: " + itemDetails.itemQuantity + " totalValue: " + itemDetails.totalValue, NAME_OF_THE_ACTIVITY, 2, "TRACE", false);


            // Read held order screen
            int orderScreen=  AppPreferences.readIntPreference(this, "EditedOrder");

            if (orderScreen >0) {
                if(new RouteVisitRepository(this).getHeldOrderItemCount(CustomerRepository.customerId)==1) {
                    if(itemDetails.itemQuantity==0){
                        if(new RouteVisitRepository(this).getHeldOrderItemCountAlt(CustomerRepository.customerId)==itemDetails.itemNumber) {
                            CommonUtils.showClearCartDialog(OrderHomeActivity.this);
                            return;
                        }
                    }
                }
            }

            DbOrderTransaction.updateHeldOrderItem(itemDetails);

            itemQuantity = itemDetails.itemQuantity;
            minOrderQty = itemDetails.minOrderQty;
            maxOrderQty = itemDetails.maxOrderQty;
            itemDescription = itemDetails.itemDescription;
            baseUom = itemDetails.baseUom;


            // Field names on the fragment are used as they stand: savedSearchText gets the
            // description, savedFilterText the base unit, lastMinValue the quantity,
            // lastRangeValue the minimum and lastMaxValue the maximum.
            productListFragment.savedSearchText = itemDetails.itemDescription;
            productListFragment.savedFilterText = itemDetails.baseUom;
            productListFragment.lastMinValue = itemDetails.itemQuantity;
            productListFragment.lastRangeValue = itemDetails.minOrderQty;
            productListFragment.lastMaxValue = itemDetails.maxOrderQty;



            // The navigator receives the same five values under its own field names, then the cart
            // count is redrawn.
            cartSummaryHelper.itemDescription = itemDetails.itemDescription;
            cartSummaryHelper.baseUom = itemDetails.baseUom;
            cartSummaryHelper.maxOrderQty = itemDetails.maxOrderQty;
            cartSummaryHelper.orderQuantity = itemDetails.itemQuantity;
            cartSummaryHelper.minOrderQty = itemDetails.minOrderQty;
            showCartCount();



        } catch (Exception ex) {
            AppLogger.logException("onAddItemToCartSubmit", ex, NAME_OF_THE_ACTIVITY, true);
        }
    }

    /**
     * The no-argument overload only shows the PrintLable_EndVisitNotDone message as a long toast
     * through the application context.
     */
    @Override
    public void onBlockComplete() {
        Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.PrintLable_EndVisitNotDone), Toast.LENGTH_LONG).show();
    }



    /**
     * Cancelling either copy dialog only writes a trace entry; nothing is copied and the screen is
     * not refreshed.
     */
    @Override
    public void onConfirmCancel(int dialogId) {

        if (dialogId == 1) {
            AppLogger.trace("Cancel SO", NAME_OF_THE_ACTIVITY, 2, "TRACE", false);



        } else if (dialogId == 2) {
            AppLogger.trace("Cancel RO", NAME_OF_THE_ACTIVITY, 2, "TRACE", false);
        }
    }

    // Copy all sales (1) or return (2) orders once the user confirmed
    @Override
    public void onConfirmOk(int dialogId) {
        // Both copies run only when a block of rank 7 exists. Without one the method returns
        // early, skipping the copy, the refresh and the cart count update.
        if (dialogId == 1) {
            AppLogger.trace("Copy SO - Yes clicked", NAME_OF_THE_ACTIVITY, 2, "TRACE", false);
            // Stops at the first rank 7 block. The sales copy reads from that block's product
            // adapter cursor.
            Iterator<OrderHomeBlock> iterator = searchBlocks.iterator();
            OrderHomeBlock searchBlock;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                searchBlock = iterator.next();
            } while (searchBlock.rank != 7);
            DbOrderTransaction.copyAllSalesOrders(this, searchBlock.card.productAdapter.cursor);
        } else {
            if (dialogId != 2) {
                return;
            }
            AppLogger.trace("Copy RO - Yes clicked", NAME_OF_THE_ACTIVITY, 2, "TRACE", false);
            // For return orders, the rank 7 block only has to exist; the copy itself does not read
            // it.
            Iterator<OrderHomeBlock> iterator = searchBlocks.iterator();
            do {
                if (!iterator.hasNext()) {
                    return;
                }
            } while (iterator.next().rank != 7);
            // Ids other than 1 and 2 return earlier, so the refresh below runs only after a copy.
            DbOrderTransaction.copyAllReturnOrders(this);
        }
        refreshView();
        showCartCount();
    }



    // Current calling class
    private static final String NAME_OF_THE_ACTIVITY = "OrderHomeActivity";

    /**
     * Re-sorting reloads both the search blocks and the all-product list. Its log entries use the
     * tag "ProductListViewPagerActivity".
     */
    @Override
    public void onSortList() {

        String activityName = "SortList";

        try {
            AppLogger.info(activityName, "ProductListViewPagerActivity");

            refreshView();

            allProductFragment.refreshProductsForBlock(null);


        } catch (Exception ex) {
            AppLogger.logException(activityName, ex, "ProductListViewPagerActivity", true);
        }
    }

}
