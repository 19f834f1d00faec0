/*
 * Screen for entering return or damage items for the visited customer; the title reads Damage when
 * AppConfig.returnType is 2. ReturnDamageTask is started with the short description read from the
 * extras, and loadReturnAdapter puts a cursor and reason list into the list. The list is narrowed
 * by a search watcher, a filter screen, sorting and barcode scans. Each child screen has its own
 * request code: 1 for filter, 2 for summary, 5 for item details, and any other code is read as a
 * barcode scan. onActivityResult reapplies searchText and filterText to the adapter after each
 * one. RouteSettings.param359 switches modes: at 2, tapping an item or leaving clears the
 * customer's held return. At 0, the done button checks item months before the summary opens.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.async.PdfGenerationTask;
import app.async.ReturnDamageTask;
import app.model2.CartItemData;
import app.model2.ReasonEntry;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;
import app.ui.listeners.ReturnDamageClearListener;
import app.ui.listeners.ReturnDamageSearchWatcher;
import app.ui2.ReturnDamageItemAdapter;
import app.util.AppPreferences;
import app.util.BarcodeNavigator;

import app.dialogs.CommentDialog;

import app.cart.ReturnCartBus;

import app.callbacks.SortDialogListener;
import app.callbacks.ItemSubmitListener;

import app.approval.ApprovalRepository;

import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.IntentIntegrator;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ReturnDamageActivity extends BaseNavigationActivity implements ItemSubmitListener, SortDialogListener, ReturnDamageItemAdapter.ReturnListener {

    public ReturnDamageItemAdapter returnAdapter;
    public RecyclerView recyclerView;
    public EditText searchEditText;
    public ImageButton clearButton;
    /** The "no items" text of the list; a search hides it. */
    public View emptyLayout;
    public LinearLayout searchBar;
    /**
     * Current search text, also set from a scanned barcode's item code; later refilters reuse it.
     */
    public String searchText = "";
    /**
     * Selection returned by the filter screen; reused on later refilters.
     */
    public String filterText = "";
    public String shortDescription = "";
    public String invoiceReferenceNo = "";
    /**
     * Row holder of the last item opened; onKeyDown uses it to check the keypad quantity when the
     * keypad closes.
     */
    public ReturnDamageItemAdapter.ReturnDamageViewHolder selectedHolder;
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {

            AppLogger.trace("onCreate ::", "ReturnDamageActivity", 2, "TRACE", false);

            String title = getString(R.string.title_activity_Return);

            // Return type 2 switches the title to the damage text; any other value keeps the
            // return title.
            if (AppConfig.returnType == 2) {
                title = getString(R.string.title_activity_Damage);
            }


            ArrayList<Integer> menuOptions = new ArrayList<Integer>();

			try {
				// filter and return note menu items
				menuOptions.add(1);
                menuOptions.add(59);

			} catch (Exception e) {
				// Logged under the base class tag, and the action bar is still set up with
				// whatever options were added.
				AppLogger.logException("initOptionMenuItems", e, "BaseNavigation", true);
			}

            // 27 is the done menu item
            setActionBar(menuOptions, title, 0, 27);


            // initVariables reads shortDescription and invoiceReferenceNo from the extras and
            // finds the search views. So it must run before initSearchTxt and before the task
            // below, which lists the items of the chosen short description.
            initVariables();

            initSearchTxt();

            // Runs with an empty first string and the short description read by initVariables.
            ReturnDamageTask returnDamageTask = new ReturnDamageTask(this, this, "", shortDescription);
            returnDamageTask.execute();

            // The same module value is written again after each handled child result.
            AppPreferences.writeIntPreference("CurrentAppModule", 9);


        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "ReturnDamageActivity", true);
        }
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();

        try {

            // The bus lets go of this screen unless a later screen has registered since.
            if (ReturnCartBus.getInstance().listener == this) {
                ReturnCartBus.getInstance().register(null);
            }

            // Clears shared cart, filter and note state so the next screen using
            // ProductFilterActivity or the customer notes starts empty.
            filterItems.clear();

            cartItemList.clear();


            ProductFilterActivity.thirdLevelItems.clear();

            ProductFilterActivity.normItems.clear();

            ProductFilterActivity.statusItems.clear();

            CustomerRepository.customerNotes = "";


        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "ReturnDamageActivity", true);
        }
    }

    public final void initVariables() {
        try {

            this.registerInstanceReceiver("ReturnDamageActivity");


        // Pairs with the identity check in onDestroy, which unregisters only while this screen is
        // still the bus listener.
        ReturnCartBus.getInstance().register(this);


        recyclerView = (RecyclerView) findViewById(R.id.rvReturnDamage);
        emptyLayout = findViewById(R.id.tvReturnDamageEmpty);
        searchBar = (LinearLayout) findViewById(R.id.llSearchBar);

        recyclerView.setLayoutManager(new LinearLayoutManager(ReturnDamageActivity.this));

        valueInput = (EditText) findViewById(R.id.edtKeypadValue);


        searchEditText = (EditText) findViewById(R.id.etReturnSearch);
        clearButton = (ImageButton) findViewById(R.id.btnClrText);

            BarcodeNavigator barcodeNavigator = new BarcodeNavigator(this);
            barcodeNavigator.initScanButton();
            barcodeNavigator.initSortButton();


        // Both values default to empty, so later code and the adapter never get null from a
        // missing extra.
        if (getIntent().getExtras() != null) {
            shortDescription = getIntent().getExtras().getString("shortDescription", "");
            invoiceReferenceNo = getIntent().getExtras().getString("InvoiceReferenceNo","");
        }

        setFabIcon();

        searchBar.setBackgroundColor(themedResources.getColor(R.color.ul_theme_background, null));
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "ReturnDamageActivity", true);
        }
    }

    private void initSearchTxt() {
        try {
            AppLogger.trace("initSearchTxt ", "ReturnDamageActivity", 2, "TRACE", false);

            searchEditText.addTextChangedListener(new ReturnDamageSearchWatcher(this));

            clearButton.setOnClickListener(new ReturnDamageClearListener(this));
        } catch (Exception e) {
            AppLogger.logException("initSearchTxt", e, "ReturnDamageActivity", true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_returndamage_main;
    }

    public final void loadReturnAdapter(Cursor cursor, ArrayList<ReasonEntry> legs) {
        try {
            AppLogger.trace("loadReturnAdapter ::", "ReturnDamageActivity", 2, "TRACE", false);

            // A fresh adapter is built on each load and reports row actions back through this
            // activity as its listener.
            returnAdapter = new ReturnDamageItemAdapter(this, cursor, legs, shortDescription, invoiceReferenceNo);
            returnAdapter.listener = this;
            recyclerView.setAdapter(returnAdapter);
        } catch (Exception e) {
            AppLogger.logException("loadReturnAdapter", e, "ReturnDamageActivity", true);
        }
    }


    public final void openItemDetails(int valueToRequestForQuantity,
                                Cursor cursor,
                                String quantity,
                                String reasonCode,
                                String reasonDesc,
                                String transactionType) {

            String columnName = "ItemDescriptions";


            // A language that is set, non-empty and not the English label selects the alternate
            // description column; otherwise ItemDescriptions is read.
            if (AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                columnName = "ItemDescriptionAs";
            }


            // The same index is used as cursor row and as layout position, so the cursor order
            // must match the list order.
            cursor.moveToPosition(valueToRequestForQuantity);

            selectedHolder = (ReturnDamageItemAdapter.ReturnDamageViewHolder) recyclerView.findViewHolderForLayoutPosition(valueToRequestForQuantity);

            // In mode 2 a tap does not open details: it clears the customer's held return and
            // closes with RESULT_CANCELED.
            if (RouteSettings.param359 == 2) {
                DbOrderTransaction.clearHeldReturn(CustomerRepository.customerId);
                setResult(RESULT_CANCELED);
                finish();
            } else {


                Intent i = new Intent(ReturnDamageActivity.this, InvoiceReferenceDetailsActivity.class);

                i.putExtra("ITEM_ProductThumb_Image", cursor.getString(cursor.getColumnIndex("Thumbnail_ProductImageURL")));
                i.putExtra("ITEM_MODIFIED_DATE", cursor.getString(cursor.getColumnIndex("ModifiedDateTime")));
                i.putExtra("ITEM_PRODUCT_DESC", cursor.getString(cursor.getColumnIndex(columnName)));
                i.putExtra("ITEM_TOTAL_VALUE", "");
                i.putExtra("ITEM_CODE", cursor.getString(cursor.getColumnIndex("ItemCode")));
                i.putExtra("ITEM_NO", cursor.getInt(cursor.getColumnIndex("ItemNumber")));
                i.putExtra("ITEM_QUANTITY", selectedHolder.quantity);
                i.putExtra("PREV_ITEM_QUANTITY", selectedHolder.quantity); // Record current clicked item quantity
                i.putExtra("ITEM_REASON_CODE", reasonCode);
                i.putExtra("ITEM_REASON_DESC", reasonDesc);
                i.putExtra("ITEM_DISPLAY_QUANTITY", quantity);
                i.putExtra("ITEM_TRANSACTION_TYPE",transactionType);


                // Request code 5 brings onActivityResult back to refilter the list with the
                // current search and filter.
                startActivityForResult(i, 5);
            }
    }

    @Override
    public final void onItemSubmit(CartItemData transactionItemData) {

        try {

            AppLogger.trace("onAddItemToReturnSubmit ::", "ReturnDamageActivity", 2, "TRACE", false);

            // Each submitted line is stored through ApprovalRepository; the done button later
            // counts these lines.
            ApprovalRepository.addReturnItem(transactionItemData);

        } catch (Exception e) {
            AppLogger.logException("onAddItemToCartSubmit", e, "ReturnDamageActivity", true);
        }

    }

    @Override
    public final void onSortList() {
        try {
            AppLogger.info("SortList", "ProductListViewPagerActivity");
            // Sorting resets the adapter filter to empty with the flag off, but searchText and
            // filterText keep their values for later refilters.
            returnAdapter.setFilter("", "", false);
            returnAdapter.refreshViews();
        } catch (Exception e) {
            AppLogger.logException("SortList", e, "ProductListViewPagerActivity", true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Stays 0 when the summary returns no data, and that value goes to the PDF task.
        double totalBalDueAmountToSet = 0;

        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.trace("onActivityResult", "OrderHomeActivity", 2, "TRACE", false);

        try{

            if (requestCode == 2) {

                if (resultCode == RESULT_OK) {

                    if(data!=null)
                    {
                        //Getting value of the summary
                        totalBalDueAmountToSet = data.getDoubleExtra("ReturnSummaryTotalBalDueAmt", 0);
                    }

                    // In mode 2 the screen always closes after the summary returns OK, and reports
                    // OK only if the return was marked done.
                    if(RouteSettings.param359 == 2){

                        if(data !=null && data.hasExtra("IsRetrunDone") && data.getBooleanExtra("IsRetrunDone", false)){
                            setResult(RESULT_OK);
                        }
                        finish();

                    }else{

                        // finish() only schedules the close, so the PDF task and refilter below
                        // still run whether or not the return was marked done.
                        if(data !=null && data.hasExtra("IsRetrunDone") && data.getBooleanExtra("IsRetrunDone", false)){
                            finish();
                        }
                        new PdfGenerationTask(this, totalBalDueAmountToSet).execute();
                        returnAdapter.setFilter(searchText, "", true);
                        returnAdapter.refreshViews();
                    }

                } else {
                    // A cancelled summary refilters with the current search and an empty filter.
                    returnAdapter.setFilter(searchText, "", true);
                    returnAdapter.refreshViews();
                }

            } else if (requestCode == 1 && resultCode == RESULT_OK) {

                    filterText = data.getExtras().getString("com.evdenor.xnappsalesng.intentdata.filterSELECTED", "");

                    if (filterText != null) {
                        returnAdapter.setFilter(searchText, filterText, true);
                        returnAdapter.refreshViews();
                    }

            }else if(requestCode == 5){
                // filterText starts as "" and gets the filter screen's default "" when unset, so
                // the else branch runs only if null was stored.
                if (filterText != null) {
                    returnAdapter.setFilter(searchText, filterText, true);
                    returnAdapter.refreshViews();
                } else {
                    returnAdapter.setFilter("", "", true);
                    returnAdapter.refreshViews();
                }
            } else {

                // The scan library returns null for results that are not its own scan, so codes
                // not matched above are ignored unless they came from a scan.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                if (result != null) {
                    String barcodeToProcess = result.getContents();
                    // Null contents mean the scan was cancelled, shown as a cancelled toast.
                    if (barcodeToProcess == null) {
                        Toast.makeText(ReturnDamageActivity.this, this.getResources().getString(R.string.LblText_Order_Status_Cancelled), Toast.LENGTH_LONG).show();
                    } else {
                        // The scanned code becomes the search text, so later refilters keep
                        // showing the scanned item.
                        String itemCode = new BarcodeNavigator(this).lookupItemCode(barcodeToProcess);

                        searchText = itemCode;

                        returnAdapter.setFilter(itemCode, filterText, false);
                        returnAdapter.refreshViews();
                    }
                }
            }

            AppPreferences.writeIntPreference("CurrentAppModule", 9);

        } catch (Exception e) {
            AppLogger.logException("onActivityResult::"+requestCode, e, "OrderHomeActivity", true);
        }
    }
    @Override
    public final void onToolbarMenuItemSelected(int actionId) {

        super.onToolbarMenuItemSelected(actionId);

        Intent actionIntent;

        try {
            switch (actionId) {
                case 1: // filter
                    AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_FILTER clicked", "ReturnDamageActivity", 2, "TRACE", false);

                    actionIntent = new Intent(this, ProductFilterActivity.class);
                    actionIntent.putExtra("com.evdenor.xnappsalesng.intentdata.callingclass", "ReturnDamageActivity");

                    startActivityForResult(actionIntent, 1);

                    break;

                case 59: // return note
                    AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_RETURN_NOTE clicked", "ReturnDamageActivity", 2, "TRACE", false);
                    new CommentDialog(this).show();
                    break;

                case 27: // done
                    AppLogger.trace("onToolBarMenuItemSelected ::MENU_ITEM_DONE", "ReturnDamageActivity", 2, "TRACE", false);
                    // In mode 0, the done button needs at least one return line. When return dates
                    // are mandatory, the number of held lines with quantity above 0 and a non-zero
                    // ItemMonth must equal that count. For example, 3 items with only 2 months
                    // shows the toast, and break leaves the switch without opening the summary.
                    if(RouteSettings.param359 == 0){
                        if(ApprovalRepository.countReturnItems(AppState.visitedCustomer.customerId)>0){
                            if(AppConfig.returnDateMandatory == 1){
                                if(AppConfig.returnDateMandatory==1){
                                    long returnItemCount = ApprovalRepository.countReturnItems(AppState.visitedCustomer.customerId);
                                    long expiryDateCount = 0;
                                    int customerId = AppState.visitedCustomer.customerId;
                                    try {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("\\?CustomerID", String.valueOf(customerId));
                                        expiryDateCount = app.util.SyncState.getInstance().getXsdDbAdapter()
                                                .executeScalarLongWithParams("SELECT COUNT(ItemMonth) FROM RtHeldReturn AS HR INNER JOIN RTProduct AS P ON P.ItemNumber = HR.ItemNumber WHERE HR.CustomerID = ?CustomerID AND HR.ItemQuantity > 0 AND HR.ItemMonth IS NOT NULL AND HR.ItemMonth <> 0",
                                                        params);
                                    } catch (Exception e) {
                                        AppLogger.logException("getReturnExpiryDateCount", e, "DbReturnDamage", true);
                                    }
                                    // every return item needs an expiry or manufacturing month
                                    if(returnItemCount!=expiryDateCount){
                                        String message = "";
                                        // Date type 0 asks for an expiry month; any other value
                                        // asks for a manufacturing month.
                                        if(AppConfig.dateTypeCode==0){
                                            message = getResources().getString(R.string.Msg_Expiry_Mandatory);
                                        }else{
                                            message = getResources().getString(R.string.Msg_Mfg_Mandatory);
                                        }
                                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                }
                            }
                            actionIntent = new Intent(this, ReturnDamageSummaryActivity.class);
                            startActivityForResult(actionIntent, 2);
                        }else{
                            Toast.makeText(this, "Please add return items", Toast.LENGTH_LONG).show();
                        }
                    } else{
                        // In other modes the summary opens only when countInvoiceReferences
                        // returns zero or less; if that call throws, the flag stays false and the
                        // toast shows instead.
                        boolean IsInvoiceReferenceSelected = false;

                        if(ApprovalRepository.countReturnItems(AppState.visitedCustomer.customerId)>0){
                            try {
                                if(ApprovalRepository.countInvoiceReferences(AppState.visitedCustomer.customerId)<=0){
                                    IsInvoiceReferenceSelected = true;
                                }
                            } catch (Exception e) {
                                AppLogger.logException("checkInvoiceReferenceExist", e, this.getClass().getSimpleName(), true);
                            }
                            if(IsInvoiceReferenceSelected){
                                actionIntent = new Intent(this, ReturnDamageSummaryActivity.class);
                                startActivityForResult(actionIntent, 2);
                            }else{
                                Toast.makeText(this, "Please select InvoiceReference for  return items", Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(this, "Please add return items", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException("onToolBarMenuItemSelected", e, "ReturnDamageActivity", true);
        }
    }

    @Override
    public final void onBackPressed() {
        // Mode 2 discards the customer's held return on every back press before the screen closes.
        if(RouteSettings.param359 == 2){
            DbOrderTransaction.clearHeldReturn(CustomerRepository.customerId);
        }
        super.onBackPressed();
    }

    @Override
    public final boolean onKeyDown(int keyCode, final KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                try {

                    // While the keypad is open, back only closes it and shows the list, checking
                    // the selected row's quantity in any mode other than 0. Otherwise the screen
                    // closes, and super.onBackPressed bypasses this class's onBackPressed, so the
                    // held return is cleared once.
                    boolean isSearchBoxVisible = keypadLayout.getVisibility() == (View.VISIBLE);
                    if (isSearchBoxVisible) {
                        if(RouteSettings.param359 !=0 && selectedHolder != null){
                            returnAdapter.validateReturnQty(selectedHolder);
                        }
                        keypadLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                    } else {
                        if(RouteSettings.param359 == 2){
                            DbOrderTransaction.clearHeldReturn(CustomerRepository.customerId);
                        }
                        finish();
                        super.onBackPressed();
                    }

                } catch (Exception e) {

                    AppLogger.logException("onKeyDown", e, "ProductListViewPagerActivity", true);

                }
            }

        // false is returned for every key, including back.
        return false;

    }

    @Override
    public void btnKeyPadOk(View view) {

        // Keypad OK always brings the list back into view before the base handler runs.
        if (keypadLayout.getVisibility() == (View.VISIBLE)) {
            keypadLayout.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
        super.btnKeyPadOk(view);

    }

}
