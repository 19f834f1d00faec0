/*
 * Shows a summary of the return or damage items held in AppState.returnProductList, with header
 * totals read from static OrderCalculator fields, and lets the user save, annotate or export them.
 * onCreate binds views and reads intent extras through initLayoutIds, then picks one of three
 * modes (from a transaction, from order history, or a new return). Each mode sets its own toolbar
 * menu and floating action button and starts a ReturnDamageTask with its own flags. The done
 * action (id 27) checks every item, then writes the header, items, exchange rows and prefix
 * counter in one database transaction. It finishes with RESULT_OK only when that succeeds; ids 60,
 * 59 and 82 show the reason picker, the note dialog and a PDF.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.comms.WrapContentLinearLayoutManager;
import com.evdenor.xnappsalesng.khz.R;

import app.sales.CustomerRepository;
import app.sales.AppConfig;
import app.sales.SessionLoader;
import app.sales.InvoicePdfWriter;
import app.sales.OrderReportGenerator;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;

import app.features.CloudGateway;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;

import app.dialogs.CommentDialog;

import app.async.ReturnDamageTask;

import app.cart.ReturnCartBus;

import app.callbacks.ItemSubmitListener;
import app.listeners.ReturnDamageSummaryHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.model2.CartItemData;
import app.model2.ReasonEntry;
import app.model2.TransactionItem;

import app.ui.listeners.ReturnDamageSummaryItemListener;
import app.ui.listeners.SelectAllClickListener;
import app.ui.listeners.ReturnReasonDialogListener;
import app.ui.listeners.ReturnInvoiceToggleClickListener;

import app.ui2.ReturnDamageSummaryAdapter;

import app.promotion.OrderCalculator;
import app.promotion.PromotionCalculation;
import app.promotion.RouteRepository;

import app.printer.PrintData;

import app.customer.CustomerInfo;

import app.approval.ApprovalRepository;

import app.order.OrderCounter;

/********************************************************
 * <h1>ReturnDamageSummaryActivity</h1>
 * <p>
 * * This class loads return product list and handle return product list event
 *******************************************************/
public class ReturnDamageSummaryActivity extends BaseNavigationActivity implements ReturnDamageSummaryHost,
        ItemSubmitListener {

    //Declaration of UI controls
    public RecyclerView itemsRecyclerView;
    /**
     * Filled by populateOrderHeaderDetails, either from the intent extras or from
     * CustomerRepository.
     */
    public TextView customerNameView;

    //Variables
    public String customerCode = "";
    public String orderCustomerName = "";
    public int documentNo;
    public double balanceDueAmount;

    /**
     * Read from intent extras in initLayoutIds and default to false. onCreate checks
     * fromTransaction first, so it wins when both are set.
     */
    public boolean fromTransaction, fromOrderHistory;
    /** Opened from the return screen: the summary rows hide their reason spinner. */
    public boolean returnType;
    /**
     * Set to true by the done action when an item fails the check and RouteSettings.param318 is 1;
     * nothing in this class sets it back to false.
     */
    public boolean reasonRequired = false;
    public String sapNo = "";
    /**
     * Both keys stay -1 when the extras are missing; transactionKey is used to look up an already
     * saved PDF in the PDF action.
     */
    public int visitKey = -1;
    public int transactionKey = -1;
    public String orderNo = "";

    /**
     * Created in onCreate before initLayoutIds runs.
     */
    public OrderCalculator orderManager;
    /**
     * Must be non-null before action 60 runs. The description of each entry becomes one dialog
     * choice, in list order. If it is null, the loop throws, the error is logged and no dialog
     * appears.
     */
    public ArrayList<ReasonEntry> returnReasonItems;
    public ReturnDamageSummaryItemListener eventHandler;
    /**
     * Used by the done action to redraw the rows with the reason panel shown when an item fails
     * the check.
     */
    public ReturnDamageSummaryAdapter presenter;

    //TextViews
    public TextView selectAllView;

    public LinearLayout returnSelectionLayout;
    public ImageView selectAllCheckBox;
    public CardView headerCardView;

    public LinearLayout headerDetailsLayout;
    /**
     * Passed to presenter.updateProductList; the done action sets it to true together with showing
     * returnSelectionLayout.
     */
    public boolean reasonPanelVisible;


    /**
     * Binds the views and reads the launch extras. The whole body sits in one try block, so a
     * failure part way leaves every later field null and only logs the error. onCreate calls it
     * before using selectAllCheckBox, fromTransaction or fromOrderHistory.
     */
    public final void initLayoutIds() {

        try {
            if (CloudGateway.instance == null) {
                CloudGateway.instance = new CloudGateway();
            }
            // The shared CloudGateway singleton is created lazily, and each call makes this
            // activity its client, replacing any earlier one.
            CloudGateway.instance.client = this;
            // Initialization
            itemsRecyclerView = (RecyclerView) findViewById(R.id.rvReturnDamageSummary);
            itemsRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager());

            customerNameView = (TextView) findViewById(R.id.tvCustomerName);

            selectAllView = (TextView) findViewById(R.id.tvSelectAll);
            returnSelectionLayout = (LinearLayout) findViewById(R.id.llinReturnSelection);
            selectAllCheckBox = (ImageView) findViewById(R.id.imgcheckBoxAll);

            NestedScrollView nstedReturn = (NestedScrollView) findViewById(R.id.svRecyclerView);

            // header
            headerDetailsLayout = (LinearLayout) findViewById(R.id.llHeaderDetails);

            // With no extras, every flag and key keeps its field default (false, -1 or an empty
            // string).
            if (getIntent().getExtras() != null) {
                fromTransaction = getIntent().getExtras().getBoolean("com.evdenor.xnappsalesng.intentdata.fromtransaction",
                        false);
                String custName = getIntent().getExtras().getString("com.evdenor.xnappsalesng.intentdata.fromordercustname", "");
                fromOrderHistory = getIntent().getExtras().getBoolean("com.evdenor.xnappsalesng.intentdata.fromorderhistory",
                        false);

                returnType = getIntent().getExtras().getBoolean("com.evdenor.xnappsalesng.intentdata.fromreturnscreen",
                        false);
                // Bundle.getInt without a default gives 0 when the key is missing.
                documentNo = getIntent().getExtras().getInt("com.evdenor.xnappsalesng.intentdata.documentno");

                // getString without a default gives null when the key is missing, which replaces
                // the empty-string initial value.
                sapNo = getIntent().getExtras().getString("com.evdenor.xnappsalesng.intentdata.SapNo");
                int orderStatus = getIntent().getExtras().getInt("com.evdenor.xnappsalesng.intentdata.orderstatus", 0);
                orderNo = getIntent().getExtras().getString("com.evdenor.xnappsalesng.intentdata.orderNo", "");
                String orderDate = getIntent().getExtras().getString("com.evdenor.xnappsalesng.intentdata.orderDate", "");
                int pos = getIntent().getExtras().getInt("com.evdenor.xnappsalesng.intentdata.itemposition", 0);
                // VisitMaster Id (VisitKey)
                visitKey = getIntent().getExtras().getInt("com.evdenor.xnappsalesng.intentdata.iVisitKey", -1);
                //Transaction Key
                transactionKey = getIntent().getExtras().getInt("com.evdenor.xnappsalesng.intentdata.transactionkey", -1);
                int taxId = getIntent().getExtras().getInt("com.evdenor.xnappsalesng.intentdata.TaxID", 0);
            }

            // themedResources comes from the base activity; a null theme is passed to getColor.
            headerDetailsLayout.setBackgroundColor(themedResources.getColor(R.color.ul_theme_background,
                    null));

            headerCardView = (CardView) findViewById(R.id.HeaderCardView);
        } catch (Exception ex) {
            AppLogger.logException("initLayoutIds", ex, "ReturnDamageSummaryActivity",
                    true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_returndamage_summary;
    }


    /**
     * Formats the header from static state only: customer, item count, date, balance, net, gross,
     * tax and discount. The OrderCalculator totals must already be computed when this runs, or
     * stale values are shown.
     */
    public final void populateOrderHeaderDetails() {

        try {

            // Keeps a copy of the balance because the done action returns it to the caller and the
            // PDF report prints it.
            balanceDueAmount = OrderCalculator.balanceDueAmount;

            AppLogger.trace("populateOrderHeaderDetails ", "ReturnDamageSummaryActivity", 2,
                    "TRACE", false);

            // A transaction opened from elsewhere shows the customer name and code passed in the
            // intent; otherwise the current CustomerRepository customer is shown.
            if (fromTransaction) {
                String custName = getIntent().getStringExtra("com.evdenor.xnappsalesng.intentdata.fromordercustname");
                customerNameView.setText(custName);
                // getting customer code
                TextView tvCustomerCode = (TextView) findViewById(R.id.tvCustomerCode);
                String strCustomerCode = getIntent().getStringExtra("com.evdenor.xnappsalesng.intentdata.fromordercustcode");
                tvCustomerCode.setText(strCustomerCode);
            } else {
                customerNameView.setText(CustomerRepository.customerName);
                TextView tvCustomerCode = (TextView) findViewById(R.id.tvCustomerCode);
                tvCustomerCode.setText(CustomerRepository.customerCode);
            }

            ((TextView) findViewById(R.id.tvTotalQuantity)).setText(CommonUtils.formatNumber(
                    AppState.returnProductList.size(), 0));

            // Order history shows the stored transaction date; every other mode shows today's
            // date.
            if (fromOrderHistory) {
                ((TextView) findViewById(R.id.tvOrderDate)).setText(CommonUtils.formatDate("dd-MMM-yyyy",
                        OrderCalculator.transactionDate));
            } else {
                ((TextView) findViewById(R.id.tvOrderDate)).setText(CommonUtils.formatDate("dd-MMM-yyyy",
                        new Date(System.currentTimeMillis())));
            }

            ((TextView) findViewById(R.id.tvTotalValue)).setText(":\t" + AppConfig.currencySymbol + " " +
                    CommonUtils.formatNumber(balanceDueAmount, SessionLoader.amountDecimals));
            ((TextView) findViewById(R.id.tvNetAmt)).setText(AppConfig.currencySymbol + " " + CommonUtils.formatNumber(
                    OrderCalculator.cartNetValue, SessionLoader.amountDecimals));
            ((TextView) findViewById(R.id.tvGrossAmt)).setText(AppConfig.currencySymbol + " " + CommonUtils.formatNumber(
                    OrderCalculator.grossAmount, SessionLoader.amountDecimals));
            // With taxCalculationType 1 only the tax total is shown. Any other type adds the line
            // amount, so tax 5 and line amount 100 display as 5.00 or 105.00 with two decimals.
            double taxAmount;

            if (AppConfig.taxCalculationType == 1)
                taxAmount = OrderCalculator.totalTaxAmount;
            else
                taxAmount = OrderCalculator.totalTaxAmount + OrderCalculator.totalLineAmount;

            ((TextView) findViewById(R.id.tvTax)).setText(AppConfig.currencySymbol + " " + CommonUtils.formatNumber(
                    taxAmount, SessionLoader.amountDecimals));

            //Display Discount/Other discount in TextView
            TextView tvDiscount = (TextView) findViewById(R.id.tvDiscount);
            if (AppConfig.discountDisplayType == 1 || OrderCalculator.headerDiscountAmount <= 0)
                tvDiscount.setText(AppConfig.currencySymbol + " " + CommonUtils.formatNumber(
                        OrderCalculator.totalLineDiscount, SessionLoader.amountDecimals));
            else
                tvDiscount.setText(AppConfig.currencySymbol + " " + CommonUtils.formatNumber(
                        OrderCalculator.headerDiscountAmount + OrderCalculator.totalLineDiscount,
                        SessionLoader.amountDecimals));

        } catch (Exception ex) {
            AppLogger.logException("populateOrderHeaderDetails", ex, "ReturnDamageSummaryActivity",
                    true);
        }
    }

    /**
     * Stores the edited return item, then rebuilds the list. It uses the same task flags (true,
     * false) as a new return in onCreate, so the screen reloads in that mode.
     */
    @Override
    public final void onItemSubmit(CartItemData item) {

        try {

            AppLogger.trace("onAddItemToCartSubmit ", "ReturnDamageSummaryActivity", 2,
                    "TRACE", false);

            ApprovalRepository.updateReturnItem(item);

            new ReturnDamageTask(ReturnDamageSummaryActivity.this, ReturnDamageSummaryActivity.this,
                    true, false, fromOrderHistory).execute();

        } catch (Exception ex) {
            AppLogger.logException("onAddItemToCartSubmit", ex, "ReturnDamageSummaryActivity", true);
        }
    }

    /**
     * Handles the toolbar and floating button ids 27, 60, 59 and 82; any other id goes to the base
     * activity.
     */
    @Override
    public final void onToolbarMenuItemSelected(int iFunctionId) {

        switch (iFunctionId) {
            case 27: // done
                AppLogger.trace("onToolBarMenuItemSelected - MENU_ITEM_DONE ", "OrderSummaryActivity",
                        2, "TRACE", false);

                // checking country
                boolean isCountryIdExists = true;
                try {
                    // Stops at the first item whose country is empty or the text "null" in any
                    // case; one such item blocks the save.
                    for (TransactionItem productVO : AppState.returnProductList) {
                        if (productVO.country.equalsIgnoreCase("null") ||
                                productVO.country.equals("")) {
                            isCountryIdExists = false;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logException("returnValidation", ex, "ReturnDamageSummaryActivity",
                            true);
                }

                if (isCountryIdExists) {

                    boolean validReturns = true;

                    try {

                        // The writes run inside one database transaction, and endTransaction
                        // always runs in finally. An exception before setTransactionSuccess skips
                        // it and sets validReturns to false.
                        SyncState.getInstance().getDatabase().beginTransaction();

                        // For route types other than 4 and 14, no header or item rows are written
                        // here; only the counter named by this default column is updated.
                        String sColName = "InvoicePrefix";
                        if (RouteRepository.routeType == 4 || RouteRepository.routeType == 14) {
                            DbOrderTransaction.saveOrderHeader(0, true);

                            // getLastTransactionKey is read after saveOrderHeader, so the item and
                            // exchange rows attach to the header just written.
                            DbOrderTransaction.saveOrderItems(DbOrderTransaction.getLastTransactionKey(),
                                    ReturnDamageSummaryActivity.this, AppState.returnProductList);
                            DbOrderTransaction.saveReturnExchange(DbOrderTransaction.getLastTransactionKey(),
                                    ReturnDamageSummaryActivity.this, AppState.returnProductList);

                            // The SR counter is used only when the setting is 1 and an SR prefix
                            // exists; otherwise the order counter is used. The in-memory count
                            // goes up before updatePrefixCounter stores the named column.
                            if (AppConfig.srPrefixSetting == 1 && OrderCounter.hasSrPrefix()) { // SR prefix selected
                                // Increment counter
                                OrderCounter.srCount = OrderCounter.srCount + 1;
                                sColName = "SRPrefix";
                            } else { // Order prefix selected
                                // Increment counter
                                OrderCounter.orderCount = OrderCounter.orderCount + 1;
                                sColName = "OrderPrefix";
                            }
                        }
                        OrderCounter.updatePrefixCounter(sColName);

                        SyncState.getInstance().getDatabase().setTransactionSuccess();

                        // Remove held order if exists
                        DbOrderTransaction.clearHeldReturn(CustomerRepository.customerId);


                    } catch (Exception e) {
                        validReturns = false;
                        AppLogger.logException("saveReturnsDamages", e, "ReturnDamageSummaryActivity",
                                true);
                    } finally {
                        SyncState.getInstance().getDatabase().endTransaction();
                    }

                    // The caller gets RESULT_OK with the done flag true and the balance snapshot,
                    // under the extra keys spelled exactly as written.
                    if (validReturns) {
                        Toast.makeText(this, getString(R.string.Msg_ReturnsTakenSuccess),
                                Toast.LENGTH_LONG).show();
                        Intent intentMessage = new Intent();
                        intentMessage.putExtra("IsRetrunDone", true);
                        intentMessage.putExtra("ReturnSummaryTotalBalDueAmt", balanceDueAmount);
                        setResult(RESULT_OK, intentMessage);
                        finish();
                    } else {
                        Toast.makeText(this, getString(R.string.Msg_ReturnsNotTaken),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // With param318 set to 1, the floating button switches to action 60 and the
                    // reason panel opens, so the next press opens the reason picker; otherwise
                    // only the message is shown.
                    if (RouteSettings.param318 == 1) {

                        Toast.makeText(this, "Please select reason for all retrun items.",
                                Toast.LENGTH_LONG).show();

                        reasonRequired = true;
                        fabActionId = 60;
                        setFabMenuButton();

                        reasonPanelVisible = true;
                        returnSelectionLayout.setVisibility(View.VISIBLE);

                        presenter.updateProductList(reasonPanelVisible, "", "", false);
                    } else {
                        Toast.makeText(this, "Please select reason for all retrun items.",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 60: // return reason selection

                // Builds the dialog choices from the reason descriptions, in list order.
                ArrayList<String> reasonItemid = new ArrayList<>();
                try {
                    for (ReasonEntry item : returnReasonItems) {
                        reasonItemid.add(item.description);
                    }
                    AppLogger.trace("ReasonPopup ", "OrderSummaryActivity", 2,
                            "TRACE", false);

                    // toArray with a String[] argument returns a real String[], so the cast to
                    // CharSequence[] below succeeds through array covariance.
                    Object[] reasonArrayItemsId = reasonItemid.toArray(new String[reasonItemid.size()]);

                    final CharSequence[] finalReasonArrayItems = (CharSequence[]) reasonArrayItemsId;

                    AlertDialog.Builder builder = new AlertDialog.Builder(ReturnDamageSummaryActivity.this);

                    builder.setTitle(this.getString(R.string.TitleText_HeaderReason));
                    builder.setCancelable(false);
                    // -1 preselects nothing; ReturnReasonDialogListener handles the chosen index.
                    builder.setSingleChoiceItems(finalReasonArrayItems, -1, new ReturnReasonDialogListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();

                } catch (Exception ex) {
                    AppLogger.logException("SalesModePopUp", ex, "OrderSummaryActivity", true);
                }

                // The floating button goes back to done right after the dialog opens, even when
                // building the dialog failed.
                fabActionId = 27;
                setFabMenuButton();
                break;
            case 59: // return note
                AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_RETURN_NOTE clicked", "ReturnDamageSummaryActivity",
                        2, "TRACE", false);

                CommentDialog commentDialog = new CommentDialog(this);
                commentDialog.show();

                break;

            case 82: // PDF
                // Get customer details
                CustomerInfo customerDetails = PrintData.getInstance()
                        .loadCustomerDetails(CustomerRepository.customerId);
                // Open the saved PDF of the transaction if it exists
                if (fromTransaction) {
                    // When a PDF was already saved for this transaction key, it is opened in a
                    // viewer chooser and the method returns without generating a new file.
                    String filePath =
                            CommonUtils.getSavedDocumentsUrl(transactionKey);

                    if (filePath != null && !filePath.isEmpty()) {
                        Intent intentShareFile = new Intent(Intent.ACTION_VIEW);
                        // setFlags replaces any existing flags with the read grant, so the viewer
                        // can read the URI.
                        intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        intentShareFile.setDataAndType(Uri.parse(filePath), "application/pdf");

                        startActivity(Intent.createChooser(intentShareFile, "Choose an application to open with:"));

                        return;
                    }
                }
                PdfDocument pdfDocument = new PdfDocument();
                // Both writers are given this PDF subfolder of the app folder.
                String path = AppState.appFolderPath + "/PDF/";
                // Both writers return the path of the file they wrote.
                String pdfFilePath;
                // Check for invoice report type selected
                if (AppConfig.invoiceReportType.equalsIgnoreCase(AppConstants.INVOICE_REPORT_TYPE)) {
                    // The invoice layout prints SyncState's order lines with an empty order
                    // number. The other layout prints this screen's orderNo, return list and
                    // balance snapshot.
                    pdfFilePath = new InvoicePdfWriter()
                            .createOrderPdf(pdfDocument, this, "", SyncState.getInstance().orderLines,
                                    true,
                                    path, customerDetails);
                } else {
                    pdfFilePath = new OrderReportGenerator().generateOrderReport(pdfDocument, this, orderNo,
                            AppState.returnProductList, balanceDueAmount, true, path, customerDetails);

                }
                // Offers the file at whatever path the chosen writer returned.
                CommonUtils.showSharePdfDialog(this, pdfFilePath);
                break;

            default:
                super.onToolbarMenuItemSelected(iFunctionId);
                break;
        }

    }


    /**
     * Reloads after result 111 with RESULT_OK, or after result 13 with any result code. Promotions
     * are cleared before the totals are reset, and then the list is rebuilt with the new-return
     * task flags.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        if ((requestCode == 111 && resultCode == RESULT_OK) || (requestCode == 13)) {
            new OrderCalculator(this).clearPreviousPromotion();
            // Once clear all existing promotions then reset the totals
            OrderCalculator.resetTotals();
            new ReturnDamageTask(ReturnDamageSummaryActivity.this, ReturnDamageSummaryActivity.this, true, false,
                    fromOrderHistory).execute();
            AppPreferences.writeIntPreference("CurrentAppModule", 10);
        }

        // The base activity receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Setup order matters: the receiver and OrderCalculator come first, initLayoutIds binds views
     * and reads extras, then the listeners are set. The mode-specific action bar and list task
     * come last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ::", "ReturnDamageSummaryActivity", 2,
                    "TRACE", false);

            // Registers under this activity's name.
            registerInstanceReceiver("ReturnDamageSummaryActivity");

            orderManager = new OrderCalculator(this);

            // Creating instance for specific modules (modules with Sales)
            SyncState.getInstance();
            new PromotionCalculation(ReturnDamageSummaryActivity.this);
            new OrderCalculator(ReturnDamageSummaryActivity.this);

            // Initialize all layout id here
            initLayoutIds();

            try {
                eventHandler = new ReturnDamageSummaryItemListener(this);
                selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
            } catch (Exception ex) {
                AppLogger.logException("initOrderSummaryEventHandler", ex,
                        "ReturnDamageSummaryActivity", true);
            }

            // From a transaction: PDF and note menu items, button 47 and task flags (false, true).
            // From order history: the same menu and button with flags (false, false). A new return
            // gets only the note item, the done button 27 and flags (true, false).
            if (fromTransaction) {
                int fabActionId = 47;
                if (!fromTransaction) {
                    fabActionId = 27;
                }

                setActionBar(Arrays.asList(82, 59),
                        getResources().getString(R.string.title_activity_ReturnDamageSummary), 0, fabActionId);
                new ReturnDamageTask(ReturnDamageSummaryActivity.this, ReturnDamageSummaryActivity.this,
                        false, true, fromOrderHistory).execute();
            } else if (fromOrderHistory) {
                setActionBar(Arrays.asList(82, 59),
                        getResources().getString(R.string.title_activity_ReturnDamageSummary), 0, 47);
                new ReturnDamageTask(ReturnDamageSummaryActivity.this, ReturnDamageSummaryActivity.this,
                        false, false, fromOrderHistory).execute();
            } else {
                setActionBar(Arrays.asList(59),
                        getResources().getString(R.string.title_activity_ReturnDamageSummary), 0, 27);
                new ReturnDamageTask(ReturnDamageSummaryActivity.this, ReturnDamageSummaryActivity.this,
                        true, false, fromOrderHistory).execute();
            }

            try {
                // initialize Arrow Pointer for scrollView
                AppLogger.trace("initAnimationForScrolly", this.getClass().getSimpleName(),
                        Log.INFO, "NAV", false);
                // The invoice toggle view gets its own click listener; a failure here is logged
                // without stopping the rest of onCreate.
                findViewById(R.id.showinvoice).setOnClickListener(new ReturnInvoiceToggleClickListener(this));

            } catch (Exception e) {
                AppLogger.logException("initAnimationForScroll", e,
                        "ReturnDamageSummaryActivity", true);
            }

            // Marks the current app module as 10; onActivityResult writes the same value after a
            // reload.
            AppPreferences.writeIntPreference("CurrentAppModule", 10);

        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "ReturnDamageSummaryActivity", true);
        }
    }


    /**
     * Back sends RESULT_CANCELED and finishes. The done flag is added as false only when param359
     * is 2, so callers can see an empty result otherwise. The method returns false for every key.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            AppLogger.trace("onKeyDown ::", "ProductListViewPagerActivity", 2,
                    "TRACE", false);

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent intentMessage = new Intent();
                if (RouteSettings.param359 == 2) {
                    intentMessage.putExtra("IsRetrunDone", false);
                }
                setResult(RESULT_CANCELED, intentMessage);
                finish();
                super.onBackPressed();
            }

        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, "ReturnDamageSummaryActivity", true);
        }
        return false;
    }

    @Override
    public final void onPostResume() {

        super.onPostResume();

        // Registers this activity with the return cart bus on each resume.
        ReturnCartBus.getInstance().register(this);
    }
}
