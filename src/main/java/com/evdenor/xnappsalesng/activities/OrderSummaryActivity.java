/*
 * Shows an order's lines and totals and saves it after confirmation. onCreate reads the launch
 * extras into flags and keys, makes the screen read only for transactions and history, and then
 * calls loadOrder. Each later change calls loadOrder again with its own flags: a spot discount, a
 * removed line, or a return from requests 2, 3 or 111. refreshSummary fills the adapter from
 * SyncState's orderLines, and showTotals reads the static totals of OrderCalculator and
 * CustomerRepository. Done asks for confirmation, and proceedWithOrder then runs SaveOrderTask on
 * its own thread behind a progress dialog that cannot be cancelled.
 */
package com.evdenor.xnappsalesng.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import java.util.Arrays;
import java.util.Date;

import app.async.OrderTakenTask;
import app.callbacks.SpotDiscountCallback;
import app.dialogs.SpotDiscountDialogFragment;
import app.logging.AppLogger;
import app.model2.TransactionItem;
import app.promotion.OrderCalculator;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;
import app.sales.CustomerVisitDb;
import app.sales.SessionLoader;
import app.ui.listeners.InvoiceToggleClickListener;
import app.ui.listeners.OrderSummaryConfirmListener;
import app.ui.listeners.OrderSummaryExitListener;
import app.ui.listeners.OrderSummaryItemClickListener;
import app.ui.listeners.OrderSummarySelectAllClickListener;
import app.ui2.OrderSummaryAdapter;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;

/**
 * Order summary: the cart between order taking and saving. It loads the lines (from the cart, a
 * held order or a saved transaction) with OrderTakenTask, which opens free goods adjustment
 * (request 2) or promotion selection (request 3) first when the cart has them, shows the lines
 * and totals, and saves the order with SaveOrderTask on Done.
 */
public class OrderSummaryActivity extends BaseNavigationActivity implements SpotDiscountCallback {

    public RecyclerView itemsRecyclerView;
    public OrderSummaryAdapter orderSummaryAdapter;
    public OrderSummaryItemClickListener itemClickListener;
    public OrderCalculator orderCalculator;
    public SyncState syncState;

    public TextView selectAllLabel;
    public ImageView selectAllIcon;
    public LinearLayout extraLayout;

    /** Opened from a saved transaction or the order history: read only. */
    public boolean isFromTransaction;
    public boolean isFromOrderHistory;
    public boolean isHeldOrder;
    /**
     * True for a saved transaction or when the EditedOrder preference is above 0.
     */
    public boolean isExistingOrder;
    /**
     * Also decides whether Back asks before leaving, and is handed to the adapter as its read-only
     * flag.
     */
    public boolean isEditable = true;
    /**
     * Read when the layout is set up and when the adapter is first built; it stays false unless
     * set elsewhere.
     */
    public boolean isSelectionMode;

    /**
     * Holds the SAP number from the extras, not the document number.
     */
    public String orderNo = "";
    public String documentNo = "";
    /**
     * Built in showTotals from the calculator's store code and document number, and shown only
     * when no documentNo came in.
     */
    public String displayedOrderNo = "";
    public String sapNo = "";
    /**
     * Filled with the current customer id in readExtras, not with an order key.
     */
    public int orderKey = -1;
    public int heldOrderKey;
    public int sourceVisitKey = -1;
    public int sourceTransactionKey = -1;
    public int taxId;
    /**
     * Copy of OrderCalculator.balanceDueAmount, taken at the last showTotals.
     */
    public double totalBalanceDue;
    /** 0: credit to cash, 1: cash to credit (OrderSummaryAlertDialog). */
    public int salesModeState = -1;
    /** The line whose spot discount is being edited (SpotDiscountClickListener). */
    public TransactionItem spotDiscountItem;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_order_summary;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ::", "OrderSummaryActivity", 2, "TRACE", false);
            registerInstanceReceiver("OrderSummaryActivity");
            syncState = SyncState.getInstance();
            orderCalculator = new OrderCalculator(this);
            // Extras come first because the read-only check below depends on them. isEditable is
            // cleared before loadOrder, so the adapter that refreshSummary builds later gets the
            // read-only flag.
            readExtras();
            initLayoutIds();

            if (isFromTransaction || isFromOrderHistory) {
                isEditable = false;
                setActionBar(Arrays.asList(82), "Order Summary", 0, 47);
            } else {
                // 27 is the function id that onToolbarMenuItemSelected treats as Done, so only the
                // editable bar can save.
                setActionBar(null, "Order Summary", 0, 27);
            }
            AppPreferences.writeIntPreference("CurrentAppModule", 10);
            // The first load checks the quota and neither marks promotions as applied nor skips
            // them.
            loadOrder(false, true, false, false);
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "OrderSummaryActivity", true);
        }
    }

    /** Reads the launch extras; with none the summary shows the current cart. */
    public final void readExtras() {
        Bundle extras = getIntent().getExtras();
        // Reset before the early return, so a filter left by an earlier screen does not apply when
        // no extras arrive.
        DbOrderTransaction.taxFilter = 0;
        if (extras == null)
            return;
        isFromTransaction = extras.getBoolean("com.evdenor.xnappsalesng.intentdata.fromtransaction", false);
        isFromOrderHistory = extras.getBoolean("com.evdenor.xnappsalesng.intentdata.fromorderhistory", false);
        // The loaders take the customer and the SAP number (orderNo) of the saved order; the
        // "orderNo" extra is its document number, shown in the header.
        documentNo = extras.getString("com.evdenor.xnappsalesng.intentdata.orderNo", "");
        // The key in this casing wins; the lowercase key is the fallback, then an empty string.
        orderNo = extras.getString("com.evdenor.xnappsalesng.intentdata.SapNo",
                extras.getString("com.evdenor.xnappsalesng.intentdata.sapno", ""));
        if (orderNo == null)
            orderNo = "";
        orderKey = CustomerRepository.customerId;
        sourceVisitKey = extras.getInt("com.evdenor.xnappsalesng.intentdata.iVisitKey", -1);
        sourceTransactionKey = extras.getInt("com.evdenor.xnappsalesng.intentdata.transactionkey", -1);
        taxId = extras.getInt("com.evdenor.xnappsalesng.intentdata.TaxID", 0);
        // Static, so DbOrderTransaction's loaders read this tax id for as long as this screen or
        // the next one leaves it set.
        DbOrderTransaction.taxFilter = taxId;
        // The order history opens a held order by its SAP number; a saved transaction by its keys.
        isHeldOrder = isFromOrderHistory && !isFromTransaction;
        isExistingOrder = isFromTransaction || AppPreferences.readIntPreference(this, "EditedOrder") > 0;
    }

    public final void initLayoutIds() {
        try {
            itemsRecyclerView = findViewById(R.id.rvOrderSummary);
            itemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            selectAllLabel = findViewById(R.id.tvSelectAll);
            selectAllIcon = findViewById(R.id.imgcheckBoxAll);
            extraLayout = findViewById(R.id.llExtraDetails);
            itemClickListener = new OrderSummaryItemClickListener(this);
            selectAllIcon.setOnClickListener(new OrderSummarySelectAllClickListener(this));
            findViewById(R.id.showinvoice).setOnClickListener(new InvoiceToggleClickListener(this));
            findViewById(R.id.llinOrderSelection).setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
            AppLogger.logException("initLayoutIds", ex, "OrderSummaryActivity", true);
        }
    }

    /** Loads the lines in the background; OrderTakenTask calls refreshSummary when done. */
    public final void loadOrder(boolean forceSync, boolean checkQuota, boolean promoApplied, boolean skipPromotions) {
        // The visit key is read when the task is created, so a visit change after this call does
        // not reach the task.
        new OrderTakenTask(this, forceSync, checkQuota, promoApplied, skipPromotions, CustomerVisitDb.visitKey).execute();
    }

    /** Shows the loaded lines and the totals that OrderCalculator holds. */
    public final void refreshSummary(boolean forceSync) {
        try {
            if (orderSummaryAdapter == null) {
                // The first call builds the adapter from a copy of orderLines, fixing its
                // read-only and selection flags; later calls hand the live list to updateList.
                orderSummaryAdapter = new OrderSummaryAdapter(this, new java.util.ArrayList<>(syncState.orderLines),
                        itemClickListener, true, !isEditable, isSelectionMode, orderCalculator);
                itemsRecyclerView.setAdapter(orderSummaryAdapter);
            } else {
                orderSummaryAdapter.updateList(syncState.orderLines, false);
            }
            showTotals();
            // Asks for a sync through this broadcast action after the lines are shown.
            if (forceSync)
                sendBroadcast(new Intent("com.evdenor.xnappsalesng.intentaction.syncnow"));
        } catch (Exception ex) {
            AppLogger.logException("refreshSummary", ex, "OrderSummaryActivity", true);
        }
    }

    public final void showTotals() {
        totalBalanceDue = OrderCalculator.balanceDueAmount;
        int decimals = SessionLoader.amountDecimals;
        String currency = AppConfig.currencySymbol + " ";
        ((TextView) findViewById(R.id.tvCustomerName)).setText(CustomerRepository.customerName);
        ((TextView) findViewById(R.id.tvCustomerCode)).setText(CustomerRepository.customerCode);
        // A document number of 0 shows the store code alone; store "S01" with document 15 shows
        // "S01-15".
        if (orderCalculator.documentNumber == 0)
            displayedOrderNo = orderCalculator.storeCode;
        else
            displayedOrderNo = orderCalculator.storeCode + "-" + orderCalculator.documentNumber;
        ((TextView) findViewById(R.id.tvOrderNo)).setText(documentNo.isEmpty() ? displayedOrderNo : documentNo);
        // Falls back to today when the calculator has no transaction date.
        Date date = OrderCalculator.transactionDate != null ? OrderCalculator.transactionDate : new Date();
        ((TextView) findViewById(R.id.tvOrderDate)).setText(CommonUtils.formatDate("dd-MMM-yyyy", date));
        ((TextView) findViewById(R.id.tvTotalQuantity)).setText(CommonUtils.formatNumber(OrderCalculator.totalOrderQty, 0));
        ((TextView) findViewById(R.id.tvGrossAmt)).setText(currency + CommonUtils.formatNumber(OrderCalculator.grossAmount, decimals));
        ((TextView) findViewById(R.id.tvDiscount)).setText(currency + CommonUtils.formatNumber(
                OrderCalculator.headerDiscountAmount + OrderCalculator.totalLineDiscount, decimals));
        ((TextView) findViewById(R.id.tvTax)).setText(currency + CommonUtils.formatNumber(
                OrderCalculator.itemTaxAmount + OrderCalculator.totalTaxAmount, decimals));
        ((TextView) findViewById(R.id.tvNetAmt)).setText(currency + CommonUtils.formatNumber(OrderCalculator.cartNetValue, decimals));
        ((TextView) findViewById(R.id.tvTotalValue)).setText(":\t" + currency + CommonUtils.formatNumber(totalBalanceDue, decimals));
    }

    /** Saves the order (OrderSummaryConfirmListener's OK). */
    public final void proceedWithOrder() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        // Not cancellable, so the screen cannot be used while SaveOrderTask runs.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.Msg_Loading));
        progressDialog.show();
        new Thread(new SaveOrderTask(this, progressDialog)).start();
    }

    /** A line was removed from the cart: the summary is loaded again, or closed when empty. */
    public final void onItemRemoved(int position) {
        AppLogger.trace("onItemRemoved " + position, "OrderSummaryActivity", 2, "TRACE", false);
        // Reloads without the quota check; the removed position is only logged.
        loadOrder(false, false, false, false);
    }

    /** Opens the spot discount dialog: type 1 for the order, 2 for spotDiscountItem. */
    public final void openSpotDiscount(int discountType) {
        try {
            SpotDiscountDialogFragment dialog = new SpotDiscountDialogFragment();
            Bundle args = new Bundle();
            args.putInt("com.evdenor.xnappsales.intentdata.spotdiscounttype", discountType);
            // The dialog is always opened with the applied flag false.
            args.putBoolean("com.evdenor.xnappsales.intentdata.spotdiscountapplied", false);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "fragment_spot_discount");
        } catch (Exception ex) {
            AppLogger.logException("openSpotDiscount", ex, "OrderSummaryActivity", true);
        }
    }

    @Override
    public final void applySpotDiscount(int discountType, String option, String quantity, boolean applied, boolean prodataEnabled) {
        AppLogger.trace("applySpotDiscount " + discountType + " " + option + " " + quantity,
                "OrderSummaryActivity", 2, "TRACE", false);
        // The discount's option and quantity are only logged; the reload is marked as promotion
        // applied.
        loadOrder(false, false, true, false);
    }

    @Override
    public final void onToolbarMenuItemSelected(int functionId) {
        switch (functionId) {
            case 27: // done
                new AlertDialog.Builder(this)
                        .setTitle("Order Summary")
                        .setMessage(getString(R.string.Msg_ConfirmOrder))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.LblText_Yes), new OrderSummaryConfirmListener(this))
                        .setNegativeButton(getString(R.string.LblText_No), null)
                        .show();
                break;
            default:
                super.onToolbarMenuItemSelected(functionId);
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2: free goods adjusted, 3: promotions selected, 111: a line edited on the details screen.
        if (requestCode == 3) {
            // Promotion selection: a result other than OK reloads with skipPromotions true, so the
            // task is told to leave promotions out.
            loadOrder(false, true, true, resultCode != RESULT_OK);
        } else if (requestCode == 2) {
            // Free goods adjustment reloads with promotions applied and skipped, whatever the
            // result code.
            loadOrder(false, true, true, true);
        } else if (requestCode == 111 && resultCode == RESULT_OK) {
            // The previous promotion and the static totals are cleared first so the full reload
            // recomputes from zero; a cancelled edit changes nothing.
            orderCalculator.clearPreviousPromotion();
            OrderCalculator.resetTotals();
            loadOrder(false, true, false, false);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only an editable order asks to discard; read-only screens and other keys go to the base
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditable) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.LblText_Exit))
                    .setMessage(getString(R.string.LblText_Discard) + "?")
                    .setPositiveButton(getString(R.string.LblText_Yes), new OrderSummaryExitListener(this))
                    .setNegativeButton(getString(R.string.LblText_No), null)
                    .show();
            // Consumes Back so the activity stays open until the exit listener acts.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
