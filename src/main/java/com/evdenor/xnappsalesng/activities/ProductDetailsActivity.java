/*
 * Shows one product's order or return details, lets the user enter a quantity per unit of measure,
 * and sends the result to the order cart or the return cart. onCreate finds the views, reads the
 * calling screen name, calls initProductDetails to load the TransactionItem from the intent and
 * build one quantity row per unit, adds the custom product blocks, and then sets the star icon.
 * Editing any quantity row recomputes the shared fields itemQuantity, altValue, soValue,
 * displayQty, displayQtyUom and totalPrice from all rows together. addToCart packs those fields
 * into a CartItem or CartItemData, and the submit callbacks persist it and, when
 * returnResultPending is set, finish the screen with a result.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.evdenor.xnappsalesng.khz.R;

import app.features.RouteDataHelper;
import app.fragments.ProductDetailsFragment;
import app.db2.DbCommon;
import app.model2.CartItem;
import app.model2.CartItemData;
import app.model2.OrderHomeBlock;
import app.model2.TransactionItem;
import app.model2.ItemUnit;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;
import app.sales.SalesDbAdapter;
import app.settings.UnitMeasureUtils;
import app.sync.DescendingRecordComparator;
import app.ui.listeners.BackspaceLongClickListener;
import app.ui.listeners.ProductNextMatchClickListener;
import app.ui.listeners.ProductQuantityFillClickListener;
import app.ui.listeners.ProductSizeFillClickListener;
import app.ui.listeners.ProductSplitFillClickListener;
import app.ui2.CursorRecyclerAdapter;
import app.ui2.OrderHomeDefaultAdapter;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.CustomBlockBuilder;
import app.util.DebouncedViewClickListener;
import app.util.SyncState;
import app.visit.RouteVisitRepository;
import app.dialogs.AlertDialogFragment;
import app.dialogs.ImageViewDialogFragment;

import app.cart.ReturnCartBus;

import app.listeners.CartActionListener;
import app.listeners.CartItemSubmitListener;
import app.callbacks.ItemSubmitListener;

import app.approval.ApprovalRepository;

import app.image.ImageOptionsBase;
import app.imaging.ImageOptions;

import imagekeys.TimestampSignature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Implements the cart and item-submit listener interfaces so that initProductDetails can register
 * this activity with RouteDataHelper and ReturnCartBus, and so that onAddItemToCartSubmit and
 * onItemSubmit can receive submitted items. Most state lives in public fields that the setup code,
 * the text watchers and the keypad handlers all read and write.
 */
public class ProductDetailsActivity extends BaseNavigationActivity implements CartActionListener, CartItemSubmitListener, View.OnFocusChangeListener, ItemSubmitListener {

    /**
     * Set only in onAlertOk. When true, the next order or return submission callback calls
     * setResult and finishes the activity instead of staying on screen.
     */
    public boolean returnResultPending = false;
    public int promoFlag = 0;
    public ImageView thumbImage, promotionIcon, documentSourceIcon, soIcon, mocHistoryIcon;
    public TextView descriptionText, itemCodeText, totalPriceText, soBalanceText, itemPriceText, sinceText, heldOrderQtyText, averageSalesText, productNotesText;
    public LinearLayout productDetailsLayout, inputUnitsLayout, pricesLayout, orderHistoryLayout, heldOrderLayout, averageSalesLayout;
    public RelativeLayout notesLayout;
    /**
     * displayQty and displayQtyUom hold slash-joined values, one part per unit in unitList order.
     * For example, "2/6" goes with "BOX/PC". callingClass selects the order or the return flow.
     */
    public String productDescription, imageUrl, productImageKey, itemNumber, baseUom, itemDescription, suggestionText = "", avgSalesString = "",
            displayQtyUom, displayQty, soBalanceDisplay, returnDamageCode, returnDamageDesc, callingClass;
    /**
     * itemQuantity is the total of all rows, where one entry in a unit counts as that unit's
     * numerator divided by its denominator. originalQty keeps the opening value so that unsaved
     * changes can be detected.
     */
    public double itemQuantity, totalPrice, unitPrice, basePrice, unitFactor,
            soValue, altValue, originalQty, maxOrderQty, minOrderQty, orderThreshold;
    public int itemId, unitId, decimalPlaces;
    public EditText currentQtyEdit;
    /**
     * Index-aligned with unitList after the sort in initProductDetails, so position i of this list
     * is the input field for unitList.get(i).
     */
    public ArrayList<EditText> qtyEditTexts;
    public ArrayList<ItemUnit> unitList;
    public String[] avgSalesParts;
    /**
     * One price per unit, in unitList order, computed as basePrice * numerator / denominator. Only
     * the first entry is shown.
     */
    public ArrayList<Double> unitPrices;
    /**
     * Holds the fragment created for the last product block in onCreate. Each block gets its own
     * instance.
     */
    public ProductDetailsFragment detailsFragment;
    public TransactionItem transactionDetails;
    /**
     * The blocks returned by loadProductBlocks. This is null when loading failed, and onCreate
     * then skips building blocks.
     */
    public ArrayList<OrderHomeBlock> blockList;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_product_details;
    }

    /**
     * Setup order matters: callingClass must be read before initProductDetails, which branches on
     * it, and initProductDetails must run before the star-icon logic, which reads
     * transactionDetails and orderThreshold.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.trace("onCreate ", "ProductDetailsActivity", 2, "TRACE", false);
        setActionBar(null, getResources().getString(R.string.title_activity_ProductDetails), 0, 22);
        try {

            AppLogger.trace("intLayoutIds ", "ProductListViewPagerActivity", 2, "TRACE", false);
            thumbImage = (ImageView) findViewById(R.id.ivProductThumbImage);
            descriptionText = (TextView) findViewById(R.id.tvProductDescription);
            productDetailsLayout = (LinearLayout) findViewById(R.id.llProductDetailsFrag);
            inputUnitsLayout = (LinearLayout) findViewById(R.id.linInputDisplayUnits);
            pricesLayout = (LinearLayout) findViewById(R.id.llPrices);
            promotionIcon = (ImageView) findViewById(R.id.ivPromotion);
            soIcon = (ImageView) findViewById(R.id.iv_so);
            itemCodeText = (TextView) findViewById(R.id.tvItemCode);
            totalPriceText = (TextView) findViewById(R.id.tvTotalItemPrice);
            soBalanceText = (TextView) findViewById(R.id.tvSoBalance);
            itemPriceText = (TextView) findViewById(R.id.tvItemPrice);
            orderHistoryLayout = (LinearLayout) findViewById(R.id.linOrderHistory);
            documentSourceIcon = (ImageView) findViewById(R.id.ivDocumentSource);
            sinceText = (TextView) findViewById(R.id.tvSince);
            heldOrderLayout = (LinearLayout) findViewById(R.id.linXoHeldOrder);
            heldOrderQtyText = (TextView) findViewById(R.id.tvXoHeldOrderQuantity);
            averageSalesLayout = (LinearLayout) findViewById(R.id.linAverageSales);
            averageSalesText = (TextView) findViewById(R.id.tvAverageSales);
            productNotesText = findViewById(R.id.tvProductNotes);
            notesLayout = findViewById(R.id.rlnotesLayout);
            // Name of the launching screen. "ReturnDamageSummaryActivity" switches the screen to
            // the return flow, and "OrderSummaryActivity" changes how onAlertOk behaves.
            callingClass = getIntent().getStringExtra("com.evdenor.xnappsalesng.intentdata.callingclass");

            mocHistoryIcon = findViewById(R.id.ivMOCHistoryIcon);

            // The floating button is hidden when no customer is selected or when the screen serves
            // the return flow.
            if(CustomerRepository.customerId == 0 || callingClass.equals("ReturnDamageSummaryActivity"))
                floatingButton.setVisibility(View.GONE);

            if(SyncState.getInstance().isReadOnly())
                floatingButton.setVisibility(View.GONE);
        } catch (Exception ex) {
            AppLogger.logException("intLayoutIds", ex, "ProductDetailsActivity", true);
        }
        // Fills transactionDetails, the quantity fields and the unit rows. Every step below
        // depends on that state.
        initProductDetails();
        try {
            blockList = loadProductBlocks();

            if (blockList != null && blockList.size() > 0) {
                // Tags start at 1000 and are incremented before use, so the first block is built
                // with tag 1001, the second with 1002, and so on.
                int tag = 1000;
                productDetailsLayout.removeAllViews();
                for (OrderHomeBlock productBlock : blockList) {
                    boolean blocksEnabled;
                    boolean marginBottom;
                    // Ranks 1, 2, 3, 4, 7 and 10 are enabled with no bottom margin. Ranks 9 and 11
                    // are enabled with a bottom margin. Any other rank is still built, but is
                    // passed as disabled.
                    switch (productBlock.rank) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                        case 10:
                            marginBottom = false;
                            blocksEnabled = true;
                            break;

                        case 9:
                        case 11:
                            marginBottom = true;
                            blocksEnabled = true;
                            break;

                        default:
                            marginBottom = false;
                            blocksEnabled = false;
                            break;
                    }
                    tag = tag + 1;

                    TransactionItem blockTransactionDetails = transactionDetails;
                    ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
                    try {
                        // Each block fragment receives the block itself and the same
                        // TransactionItem through its arguments bundle. A failure here is logged,
                        // and the block is still built.
                        Bundle args = new Bundle();
                        args.putParcelable("arg_search_block_details", productBlock);
                        args.putParcelable("arg_transaction_details", blockTransactionDetails);
                        productDetailsFragment.setArguments(args);
                    } catch (Exception ex) {
                        AppLogger.logException("Instance", ex, "ProductDetailsFragment", true);
                    }
                    detailsFragment = productDetailsFragment;
                    new CustomBlockBuilder(this, productBlock, productDetailsLayout, detailsFragment, marginBottom, blocksEnabled).addCustomList(tag);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("initProductCustomBlocks", ex, "ProductDetailsActivity", true);
        }

        setFabIcon();

        // The star icon uses three states: -1 hides it, 0 shows the gray star, and 1 shows the
        // yellow star.
        double t_OrderQty = orderThreshold;
        int setSOVisible = -1;
        try {
            // With param317 == 0, the star is yellow when the quantity is positive and reaches a
            // positive threshold. For example, threshold 10 with quantity 12 gives yellow, and
            // quantity 5 or 0 gives gray. With soqMode other than 0, a positive quantity not above
            // offsetY also gives yellow. This branch never produces -1.
            if (RouteSettings.param317 == 0) {
                int soVisible = (itemQuantity > 0 &&
                        (AppConfig.soqMode == 0 ? (t_OrderQty > 0 && itemQuantity >= t_OrderQty) :
                                ((t_OrderQty > 0 && itemQuantity >= t_OrderQty) || (itemQuantity > 0 && itemQuantity - transactionDetails.offsetY <= 0)))) ? 1 : 0;
                setSOVisible = soVisible;
            } else {
                // With param317 set, unflagged items hide the star. Flagged items also compare
                // dailyQty, the held quantity summed over the item's hierarchy code, against the
                // threshold. In soqMode 1 they additionally accept itemQuantity - offsetY <= 0.
                if (!transactionDetails.flagged) {
                    setSOVisible = -1;
                } else {
                    double dailyQty = 0;
                    dailyQty = getHeldQuantity(transactionDetails.prefix);
                    if (AppConfig.soqMode == 0) {
                        if ((itemQuantity >= t_OrderQty) || (dailyQty >= t_OrderQty)) {
                            setSOVisible = 1;
                        } else {
                            setSOVisible = 0;
                        }
                    } else {
                        if ((itemQuantity >= t_OrderQty) || (dailyQty >= t_OrderQty) || (itemQuantity - transactionDetails.offsetY <= 0)) {
                            setSOVisible = 1;
                        } else {
                            setSOVisible = 0;
                        }
                    }
                }
            }

            // A threshold of -1 hides the star whatever the checks above decided.
            if (orderThreshold == -1) {
                setSOVisible = -1;
            }

            if (soIcon != null) {
                if (setSOVisible == 0) {
                    soIcon.setVisibility(View.VISIBLE);
                    soIcon.setImageResource(R.mipmap.ic_gray_star);
                } else if (setSOVisible == 1) {
                    soIcon.setVisibility(View.VISIBLE);
                    soIcon.setImageResource(R.mipmap.ic_yellow_star);
                } else
                    soIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException("setSOQIcon", e, "OrderHomeDefaultAdapter", true);
        }

        // Paired with onDestroy, which unregisters baseReceiver.
        registerInstanceReceiver("ProductDetailsActivity");
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        // Refreshes the cart badge each time the screen comes back to the foreground, for example
        // after returning from another activity.
        showCartCount();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The catch logs this so that destruction still completes.
            unregisterReceiver(baseReceiver);
        } catch (Exception exception) {
            AppLogger.logException("onDestroy", exception, "ProductDetailsActivity", true);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back has three outcomes. An open keypad is closed and its quantity is committed.
        // Otherwise a quantity that differs from originalQty raises the confirm dialog. Otherwise
        // the screen closes.
        if (keypadLayout.getVisibility() == View.VISIBLE) {
            keypadLayout.setVisibility(View.GONE);
            // The floating button is restored only when visitStatus is 0.
            if(CustomerVisitDb.visitStatus == 0)
                floatingButton.setVisibility(View.VISIBLE);
            addToCart();
            showCartCount();
        } else if (originalQty != itemQuantity)
            showOrderWithoutAddToCartDialog();
        else {
            finish();
            super.onBackPressed();
        }
    }

    /** Without an active visit nothing is ordered: the user is asked to start the visit. */
    public final void handleNoActiveVisit() {
        Toast.makeText(this, R.string.Msg_Start_Visit, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks whether to keep an order whose quantity was not added to the cart, with Yes and No
     * buttons taken from string resources.
     */
    public final void showOrderWithoutAddToCartDialog() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            DialogFragment alertDialogFragment = AlertDialogFragment.newInstance(getString(R.string.LblText_Ordertake_Without_addtocart), 3, true, false, true, getResources().getString(R.string.LblText_Yes), getResources().getString(R.string.LblText_No));
            alertDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            alertDialogFragment.show(fm, "dialog");
        } catch (Exception ex) {
            AppLogger.logException("showDialogWithOutAddtoCart: ", ex, "ProductDetailsActivity", true);
        }
    }

    @Override
    public void btnKeyPadOk(View view) {
        try {
            super.btnKeyPadOk(view);
            addToCart();
            showCartCount();
            showOrderWithoutAddToCartDialog();
        } catch (Exception exception) {
            AppLogger.logException("btnKeyPadOk",exception,"ProductDetailsActivity",true);
        }
    }

    @Override
    public final void onAlertCancel() {
        // Reverts to the quantity the screen opened with and recomputes its value and display
        // string. That quantity is committed before closing, so the cart keeps the original line.
        // For example, originalQty 6 with unitPrice 2.5 gives totalPrice 15.
        itemQuantity = originalQty;
        totalPrice = itemQuantity * unitPrice;
        displayQty = UnitMeasureUtils.getDisplayQty(itemNumber, itemQuantity, decimalPlaces, unitId);
        addToCart();
        finish();
    }

    @Override
    public final void onToolbarMenuItemSelected(int itemId) {
        // Menu ids 15, 22 and 26 all lead to order checkout. Without a started visit, only the
        // start-visit toast appears.
        if (itemId == 15 || itemId == 22 || itemId == 26) {
            RouteVisitRepository routeVisitRepository = new RouteVisitRepository(this);
            if (CustomerVisitDb.visitState == 0 || CustomerVisitDb.visitStatus == 0) {
                handleNoActiveVisit();
            } else {
                // Navigation happens only when checkOrderQuantity returns false. The screen then
                // finishes and opens the order summary when the customer has held order items, or
                // the order home otherwise.
                if(!DbOrderTransaction.checkOrderQuantity(this, itemQuantity, maxOrderQty, minOrderQty, itemDescription, baseUom)) {
                    finish();
                    startActivity(routeVisitRepository.getHeldOrderItemCount(CustomerRepository.customerId) > 0 ? new Intent(this, OrderSummaryActivity.class) : new Intent(this, OrderHomeActivity.class));
                }
            }
        }
    }

    @Override
    public final void onAlertOk(int reason) {
        // From the order summary, a true result from checkOrderQuantity stops here without
        // committing anything.
        if (callingClass.equals("OrderSummaryActivity") && DbOrderTransaction.checkOrderQuantity(this, itemQuantity, maxOrderQty, minOrderQty, itemDescription, baseUom)) {
            return;
        }
        // Setting the flag first makes the submission callback triggered by addToCart return a
        // result and close the screen.
        returnResultPending = true;
        addToCart();
    }

    public final void initProductDetails() {
        try {
            AppLogger.logMessage("initProductDetails ", "ProductListViewPagerActivity", "TRACE");
            unitPrices = new ArrayList<>();
            // Registers this activity as the RouteDataHelper delegate and with ReturnCartBus
            // before anything is submitted.
            RouteDataHelper.getInstance().setDelegate(this);
            ReturnCartBus.getInstance().register(this);
            // Every field below is copied from this intent parcel. If the parcel is missing, the
            // dereference throws, and the catch at the end of the method logs it.
            transactionDetails = getIntent().getParcelableExtra("com.evdenor.xnappsalesng.intentdata.inputqty");
            itemNumber = transactionDetails.getSummary() ;
            totalPrice = transactionDetails.getAltitude();
            orderThreshold = transactionDetails.getDrift();
            decimalPlaces = transactionDetails.getPageNumber();
            productDescription = transactionDetails.getFormat();
            imageUrl = transactionDetails.getOwner();
            productImageKey = transactionDetails.getCode();
            basePrice = transactionDetails.getLength();
            this.unitId = transactionDetails.getRank();
            unitPrice = transactionDetails.getLength();
            itemId = transactionDetails.getPageNumber();
            itemQuantity = transactionDetails.getHeading();
            altValue = transactionDetails.getMargin();
            // Snapshot of the quantity passed in. onBackPressed compares against it to detect
            // unsaved edits, and onAlertCancel restores it.
            originalQty = itemQuantity;
            itemDescription = transactionDetails.getFormat();
            baseUom = transactionDetails.getTitle();
            unitFactor = transactionDetails.getOffsetX();
            maxOrderQty = transactionDetails.getDepth();
            minOrderQty = transactionDetails.getElevation();
            promoFlag = transactionDetails.getGroup();
            // Threshold quantity formatted per unit for display, using the same formatter as the
            // SO balance text below.
            soBalanceDisplay = UnitMeasureUtils.getDisplayQty(itemNumber, orderThreshold, decimalPlaces, this.unitId);

            // Return reason code and description exist only in the return flow, and addToCart
            // copies them into the return item.
            if (callingClass.equals("ReturnDamageSummaryActivity")) {
                returnDamageCode = transactionDetails.getCountry();
                returnDamageDesc = transactionDetails.getRegion();
            }

            // The order history row appears when getBias is positive. getKind 0 and 1 pick the
            // salesman and retailer icons, and any other value picks the telecaller icon.
            if (transactionDetails.getBias() > 0) {
                orderHistoryLayout.setVisibility(View.VISIBLE);
                if (transactionDetails.getKind() == 0) {
                    documentSourceIcon.setImageResource(R.mipmap.ic_salesman);
                } else if (transactionDetails.getKind() == 1) {
                    documentSourceIcon.setImageResource(R.mipmap.ic_retailer);
                } else {
                    documentSourceIcon.setImageResource(R.mipmap.ic_telecaller);
                }
                sinceText.setText(transactionDetails.getSinceText());
            } else {
                orderHistoryLayout.setVisibility(View.GONE);
            }

            // The held order row appears when getCost is positive. performOnTouch uses the same
            // getCost check to choose the keypad layout.
            if (transactionDetails.getCost() > 0) {
                heldOrderLayout.setVisibility(View.VISIBLE);
                heldOrderQtyText.setText(transactionDetails.getAlias());
            } else {
                heldOrderLayout.setVisibility(View.GONE);
            }

            // English, or an unset or empty language, reads unit names from UnitsOfMeasure. Any
            // other language uses UnitsOfMeasureA.
            String uomColumn = AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase("English") ? "UnitsOfMeasure" : "UnitsOfMeasureA";

            // Item code mode 1 shows the alternative item code. Any other mode shows the item
            // number.
            itemCodeText.setText(AppConfig.getItemCodeMode() == 1 ? transactionDetails.getAltItemCode() : itemNumber);
            soBalanceText.setText(UnitMeasureUtils.getDisplayQty(itemNumber, orderThreshold, decimalPlaces, this.unitId));
            // Provisional price text. It is overwritten after the unit loop with the first unit's
            // price when any unit exists.
            itemPriceText.setText(String.valueOf(CommonUtils.roundDecimal(basePrice, 2)));

            if (promoFlag != 0) {
                promotionIcon.setVisibility(View.VISIBLE);
                promotionIcon.setBackgroundResource(R.mipmap.rv_row_promotion);
            } else {
                promotionIcon.setVisibility(View.GONE);
            }

            // Units for this item, in the language column chosen above. The list drives every
            // quantity row below.
            unitList = DbOrderTransaction.getUomDetails(itemNumber, this.unitId, uomColumn);
            double qty = transactionDetails.getGain();

            if(mocHistoryIcon != null)
            {
                // The history icon depends on DbCommon.isQtyQualified for the unit list and the
                // quantity from getGain.
                if (DbCommon.isQtyQualified(unitList, qty))
                {
                    mocHistoryIcon.setVisibility(View.VISIBLE);
                    mocHistoryIcon.setBackgroundResource(R.mipmap.rv_row_moc_history);
                }
                else
                    mocHistoryIcon.setVisibility(View.GONE);
            }

            qtyEditTexts = new ArrayList<>();
            // The sort order sets the index that unitList, qtyEditTexts, unitPrices and
            // avgSalesParts share throughout the screen.
            Collections.sort(unitList, new DescendingRecordComparator());
            // The opening quantity is split greedily across units in list order. With units BOX
            // (numerator 12, denominator 1) and PC (1/1), 30 gives BOX int(30/12) = 2 with
            // remainder 30 % 12 = 6, then PC 6 with remainder 0.
            double unitQuantity = itemQuantity;
            displayQty = "";
            displayQtyUom = "";

            // The average sales quantity is formatted per unit and split on "/". The unit loop
            // then pairs the parts with units by index.
            if (transactionDetails.getPriority() > 0) {
                avgSalesString = UnitMeasureUtils.getDisplayQty(transactionDetails.getSummary(), transactionDetails.getPriority(), decimalPlaces, transactionDetails.getLevel());
                avgSalesParts = avgSalesString.split("/");
            }

            for (int index = 0; index < unitList.size(); index++) {
                final ItemUnit waypoint = unitList.get(index);
                double salesPriceValue = (basePrice * waypoint.getNumerator()) / waypoint.getDenominator();
                CommonUtils.formatNumber(salesPriceValue, AppConfig.getPriceDecimals());
                LinearLayout linearLayoutQty;
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // One row layout is inflated per unit with no parent view, and the read-only check
                // below decides whether it is attached.
                View rowView = inflater.inflate(R.layout.ll_input_qty, null);

                linearLayoutQty = (LinearLayout) rowView.findViewById(R.id.llQuantity);
                currentQtyEdit = (EditText) rowView.findViewById(R.id.etQuantity);
                final TextView unitDescText = (TextView) rowView.findViewById(R.id.txtUnitDesc);
                final TextView unitDescSmallText = (TextView) rowView.findViewById(R.id.txtUnitDescSamll);
                int quantity = (int) ((unitQuantity * waypoint.getDenominator()) / waypoint.getNumerator());
                unitQuantity = (unitQuantity * waypoint.getDenominator()) % waypoint.getNumerator();

                // Zero parts leave the field empty. Text is set here, before the TextWatcher is
                // attached, so filling the initial values does not trigger a recalculation.
                if (quantity > 0)
                    currentQtyEdit.setText(String.valueOf(quantity));

                unitPrices.add((basePrice * waypoint.getNumerator()) / waypoint.getDenominator());
                // Binds the field to its unit. The touch handlers and the label toggling read the
                // field back through the unit.
                waypoint.setInputField(currentQtyEdit);
                currentQtyEdit.setOnFocusChangeListener(this);

                currentQtyEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable finalUnitDescText) {
                        // Every edit rebuilds all totals from every quantity row rather than
                        // applying a delta, so the result never depends on the order in which the
                        // rows were edited.
                        try {
                            itemQuantity = 0;
                            altValue = 0;
                            displayQty = "";
                            displayQtyUom = "";
                            currentQtyEdit.setSelection(currentQtyEdit.getText().length());

                            // Each non-empty field adds entered * numerator / denominator. For
                            // example, 2 in BOX (12/1) and 6 in PC (1/1) give 2*12 + 6 = 30. Text
                            // that is not a whole number makes parseInt throw, and the catch
                            // leaves the totals only partly rebuilt.
                            for (int index = 0; index < qtyEditTexts.size(); index++) {
                                currentQtyEdit = qtyEditTexts.get(index);
                                ItemUnit waypoint = unitList.get(index);
                                double otherUomConFactor = 0;
                                double otherUomDefaultConFactor = 0;

                                // Looks up the unit named by AppConfig.otherUom and takes its
                                // numerator and denominator. When no unit matches, both stay 0.
                                if (!AppConfig.otherUom.equals("")) {
                                    for (ItemUnit unitRecord : unitList) {
                                        if (unitRecord.name.equals(AppConfig.otherUom)) {
                                            otherUomConFactor = unitRecord.numerator;
                                            otherUomDefaultConFactor = unitRecord.denominator;
                                            break;
                                        }
                                    }
                                }

                                if (currentQtyEdit.getText() != null && !currentQtyEdit.getText().toString().isEmpty()) {
                                    double userEnteredQty = Integer.parseInt(currentQtyEdit.getText().toString());

                                    itemQuantity = itemQuantity + ((userEnteredQty * waypoint.numerator) / waypoint.denominator);

                                    // Because && binds tighter than ||, the entry is added when
                                    // otherUom is set with a non-zero numerator, or when both
                                    // factors are non-zero. Each entry adds entered * denominator
                                    // / numerator of that unit to altValue.
                                    if (!AppConfig.otherUom.equals("") && otherUomConFactor != 0 || otherUomDefaultConFactor != 0 && otherUomConFactor != 0) {
                                        altValue = altValue + ((userEnteredQty * otherUomDefaultConFactor) / otherUomConFactor);
                                    }
                                }
                            }

                            double consFactorDef = 0;
                            double consFactor = 0;
                            double unitQuantity = itemQuantity;

                            // Rebuilds the display strings from the new total with the same greedy
                            // split used at setup. Zero parts are kept, so 30 over BOX(12/1) and
                            // PC(1/1) gives "2/6/" and "BOX/PC/" before the trailing slash is
                            // removed.
                            for (ItemUnit unitRec : unitList) {
                                String s = String.valueOf((int) ((unitQuantity * unitRec.denominator) / unitRec.numerator));
                                displayQty = displayQty + s;
                                displayQtyUom = displayQtyUom + unitRec.name;
                                displayQty = displayQty + "/";
                                displayQtyUom = displayQtyUom + "/";
                                unitQuantity = (unitQuantity * unitRec.denominator) % unitRec.numerator;

                                // Mode 1 takes its conversion from the unit whose name matches the
                                // default unit, ignoring case. Mode 2 uses unitFactor against a
                                // denominator of 1 when the base unit is present. In any other
                                // mode, consFactorDef stays 0 and soValue keeps its previous
                                // value.
                                if (AppConfig.soConversionMode == 1) {
                                    if (unitRec.name.equalsIgnoreCase(AppPreferences.defaultUom.toUpperCase())) {
                                        consFactorDef = unitRec.denominator;
                                        consFactor = unitRec.numerator;
                                    }
                                } else if (AppConfig.soConversionMode == 2) {
                                    if (unitRec.name.equalsIgnoreCase(baseUom)) {
                                        consFactor = unitFactor;
                                        consFactorDef = 1;
                                    }
                                }
                            }

                            // soValue is the total expressed in the chosen unit. For example, in
                            // mode 1 with a default unit of 12/1, a total of 30 gives 30 * 1 / 12
                            // = 2.5.
                            if (consFactorDef > 0)
                                soValue = (itemQuantity * consFactorDef) / consFactor;

                            // Removes the trailing "/" added after each unit. The empty check
                            // covers an empty unit list.
                            if (!displayQty.isEmpty()) {
                                displayQty = displayQty.substring(0, displayQty.length() - 1);
                                displayQtyUom = displayQtyUom.substring(0, displayQtyUom.length() - 1);
                            }

                            // unitPrice is the price per counted quantity, so a total of 30 at 2.5
                            // gives 75.
                            totalPrice = itemQuantity * unitPrice;
                            // waypoint here is the row's own unit captured from the setup loop.
                            // Its large label shows when the field is empty or "0", and its small
                            // label shows otherwise.
                            unitDescText.setVisibility(waypoint.inputField.getText().toString().isEmpty() || waypoint.inputField.getText().toString().equalsIgnoreCase("0") ? View.VISIBLE : View.GONE);
                            unitDescSmallText.setVisibility(unitDescText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                            totalPriceText.setText(AppConfig.currencySymbol + CommonUtils.formatDouble(CommonUtils.roundDecimal(totalPrice, 2)));
                        } catch (Exception exception) {
                            AppLogger.logException("AfterTextChanged", exception, "ProductDetailsActivity", true);
                        }
                    }
                });
                qtyEditTexts.add(currentQtyEdit);
                // Both the field and its container open the custom keypad for this row's unit.
                // Returning true consumes the touch, so the field does not react to it in the
                // usual way.
                View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        openKeypad(ProductDetailsActivity.this, waypoint.inputField, waypoint);
                        return true;
                    }
                };

                linearLayoutQty.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        openKeypad(ProductDetailsActivity.this, waypoint.inputField, waypoint);
                        return true;
                    }
                });

                // Clears any click listener on the container, so the touch listener alone handles
                // it.
                linearLayoutQty.setOnClickListener(null);
                currentQtyEdit.setOnTouchListener(onTouchListener);
                unitDescText.setVisibility(waypoint.getInputField().getText().toString().isEmpty() || waypoint.getInputField().getText().toString().equalsIgnoreCase("0") ? View.VISIBLE : View.GONE);
                unitDescSmallText.setVisibility(unitDescText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                android.widget.LinearLayout.LayoutParams params;
                // A single unit gets a fixed column width. Several units share the row width with
                // weight 0.5 each.
                if (unitList.size() == 1) {
                    params = new android.widget.LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.table_column_width), android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                } else
                    params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);

                final float scale = getResources().getDisplayMetrics().density;
                // 5dp converted to pixels with rounding. For example, density 2.0 gives int(10.5)
                // = 10 px for the right and bottom margins.
                int px = (int) (5 * scale + 0.5f);
                params.setMargins(0, 0, px, px);
                linearLayoutQty.setLayoutParams(params);
                unitDescText.setTextColor(getResources().getColor(R.color.black));
                unitDescSmallText.setTextColor(getResources().getColor(R.color.black));
                // The label shows the unit note, followed by the factor in brackets when numerator
                // / denominator exceeds 1. For example, 12/1 appends "(12)".
                unitDescText.setText(waypoint.note + (waypoint.getNumerator() / waypoint.getDenominator() > 1 ? "(" + CommonUtils.formatDouble(waypoint.getNumerator() / waypoint.getDenominator()) + ")" : ""));
                unitDescSmallText.setText(waypoint.note);

                // addView throws IllegalStateException for a view that already has a parent, so
                // any parent is detached first.
                if (linearLayoutQty.getParent() != null) {
                    ((ViewGroup) linearLayoutQty.getParent()).removeView(linearLayoutQty);
                }

                // In read-only mode, the input and price areas are hidden and the row is never
                // attached.
                if (SyncState.getInstance().isReadOnly()) {
                    inputUnitsLayout.setVisibility(View.GONE);
                    pricesLayout.setVisibility(View.GONE);
                } else {
                    inputUnitsLayout.setVisibility(View.VISIBLE);
                    inputUnitsLayout.addView(linearLayoutQty);
                    pricesLayout.setVisibility(View.VISIBLE);
                }

                // Non-zero average parts are joined with their unit notes. For example, parts "1"
                // and "4" with notes BOX and PC build "1BOX/4PC/", and the trailing slash is
                // removed below.
                if (avgSalesParts != null && index < avgSalesParts.length && !avgSalesParts[index].equals("0")) {
                    suggestionText = suggestionText + avgSalesParts[index] + waypoint.note + "/";
                }
            }

            if (transactionDetails.getPriority() > 0) {
                if (!suggestionText.isEmpty())
                    suggestionText = suggestionText.substring(0, suggestionText.length() - 1);

                averageSalesLayout.setVisibility(View.VISIBLE);
                // The suggestion text is followed by the label, the configured average invoice
                // count and the invoice label.
                averageSalesText.setText(suggestionText + " " + getResources().getString(R.string.Lbl_Suggest_Avg) + " " + AppConfig.getAverageInvoiceCount() + " " + getResources().getString(R.string.Lbl_Inv));
            } else {
                averageSalesLayout.setVisibility(View.GONE);
            }

            // With units present, the price shown is that of the first unit after the sort.
            // Otherwise it is basePrice, rounded to 2 decimals.
            if (unitPrices.size() == 0)
                itemPriceText.setText(String.valueOf(CommonUtils.roundDecimal(basePrice, 2)));
            else
                itemPriceText.setText(String.valueOf(CommonUtils.roundDecimal(unitPrices.get(0), 2)));

            totalPriceText.setText(AppConfig.currencySymbol + CommonUtils.formatDouble(totalPrice));
            descriptionText.setText(productDescription);
            // The owner value may hold several images separated by ";" with optional spaces. Only
            // the first one is loaded here, so "a.jpg ; b.jpg" loads "a.jpg".
            imageUrl = transactionDetails.getOwner();
            if (imageUrl != null) {
                final String[] imagesArr = imageUrl.split("\\s*;\\s*");
                if (imagesArr.length > 0 && !imagesArr[0].isEmpty())
                    imageUrl = imagesArr[0];
            }
            if (imageUrl != null && !imageUrl.isEmpty()) {
                ImageOptionsBase<ImageOptions> requestOptions = new ImageOptions();
                requestOptions.placeholder(R.drawable.category_default);
                // The Glide signature makes productImageKey part of the cache key, so a new key
                // reloads the image instead of showing a cached copy.
                requestOptions.signature(new TimestampSignature(productImageKey));
                requestOptions.centerCrop();
                requestOptions.dontAnimate();
                Glide.with(this).load(imageUrl).apply(requestOptions).into(thumbImage);
            } else {
                thumbImage.setImageDrawable(getResources().getDrawable(R.drawable.category_default));
            }
            // When getVisible is true, the out-of-stock label shows and the image is dimmed.
            // performOnTouch also keeps the keypad hidden for such items.
            if (transactionDetails.getVisible()) {
                findViewById(R.id.tv_outOfStock).setVisibility(View.VISIBLE);
                CommonUtils.dimImage(thumbImage);
            }
            // Passes the full image list and the image code to the enlarged-image dialog. An empty
            // first entry shows a message instead.
            thumbImage.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        final String[] imagesArr = transactionDetails.owner.split("\\s*;\\s*");
                        if (imagesArr == null || imagesArr[0].equalsIgnoreCase("")) {
                            Toast.makeText(ProductDetailsActivity.this, getResources().getString(R.string.TextMsg_For_EnlargedImag), Toast.LENGTH_LONG).show();
                            return;
                        }
                        final String imageName = transactionDetails.code;
                        FragmentManager fm = getSupportFragmentManager();
                        DialogFragment imageViewDialogFragment = ImageViewDialogFragment.newInstance(imagesArr, imageName);
                        imageViewDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
                        imageViewDialogFragment.show(fm, "ImageViewDlg");
                    } catch (Exception ex) {
                        AppLogger.logException("onImageClickClick", ex, "OrderHomeFragment", true);
                    }
                }
            });
            // The notes section shows only when the notes text is neither null nor empty.
            if (transactionDetails.getNotes() != null && !transactionDetails.getNotes().isEmpty()) {
                notesLayout.setVisibility(View.VISIBLE);
                productNotesText.setText(transactionDetails.getNotes());
            }
            else
                notesLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logError("initProductDetails", e, "ProductDetailsActivity");
        }
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        try {
            for (int index = 0; index < qtyEditTexts.size(); index++) {
                currentQtyEdit = qtyEditTexts.get(index);
            }
        } catch (Exception exception) {
            AppLogger.logException("onFocusChange", exception, "ProductDetailsActivity", true);
        }
    }

    /**
     * Hides the system keyboard for the field, focuses the field and hands it to performOnTouch,
     * so only the in-app keypad edits quantities.
     */
    public static void openKeypad(ProductDetailsActivity activity, EditText editText, ItemUnit waypoint) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            editText.requestFocus();
            activity.performOnTouch(editText, waypoint);
        } catch (Exception e) {
            AppLogger.logException("customKeyBoardOnTouch ", e, "OrderHomeDefaultAdapter", true);
        }
    }

    public final void performOnTouch(EditText clsEditText, ItemUnit clsUom) {
        try {
            // valueInput is the keypad's target field from the base activity. From here on, key
            // presses edit this row.
            valueInput = clsEditText;
            valueInput.setText(valueInput.getText());
            AppLogger.trace("onTouch valueInput", "ProductDetailsActivity", 2, "TRACE", false);
            // The keypad opens only in a started visit: the current customer's service status 2
            // (set by Start visit) and a non-zero visit status. Otherwise only the start-visit toast appears.
            if (sessionState.currentCustomerRecord != null && sessionState.currentCustomerRecord.serviceStatus == 2 && CustomerVisitDb.visitStatus != 0) {
                ImageButton copyHoQtyBtn = (ImageButton) findViewById(R.id.btnKeyPadCopyHoSmall);
                Button btnUnit = (Button) findViewById(R.id.btnKeyPadUnit);
                ImageButton backSpace = (ImageButton) findViewById(R.id.btnKeyPadBackSpace);
                ImageButton copySoQuantity;
                ImageButton copyUomQty;
                // A positive getCost (held order present) selects the small-button layout with
                // SO-copy and RO-copy buttons. Within it, visible order history uses the small
                // unit button together with the HO-copy button.
                if (transactionDetails.cost > 0){
                    if (orderHistoryLayout.getVisibility() == View.VISIBLE)
                    {
                        btnUnit = findViewById(R.id.btnKeyPadUnitSmall);
                        findViewById(R.id.btnKeyPadUnit).setVisibility(View.GONE);
                        copyHoQtyBtn.setVisibility(View.VISIBLE);
                    }
                    else {
                        copyHoQtyBtn.setVisibility(View.GONE);
                        btnUnit = findViewById(R.id.btnKeyPadUnit);
                        findViewById(R.id.btnKeyPadUnitSmall).setVisibility(View.GONE);
                    }
                    btnUnit.setVisibility(View.VISIBLE);
                    copySoQuantity = (ImageButton)findViewById(R.id.btnKeyPadCopySoSmall);
                    copySoQuantity.setVisibility(View.VISIBLE);
                    copyUomQty = (ImageButton) findViewById(R.id.btnKeyPadCopyRoSmall);
                    copyUomQty.setVisibility(View.VISIBLE);
                    copyUomQty.setBackgroundColor(themedResources.getColor(R.color.num_keyPad_clr, null));
                    findViewById(R.id.btnKeyPadSoCopy).setVisibility(View.GONE);
                    copyUomQty.setOnClickListener(new ProductSizeFillClickListener(this));
                } else {
                    // Without a held order, the full-size SO-copy button is used unless order
                    // history is visible. In that case the small SO-copy button is used beside the
                    // HO-copy button, and the RO-copy button is hidden.
                    copySoQuantity = (ImageButton) findViewById(R.id.btnKeyPadSoCopy);
                    copySoQuantity.setVisibility(View.VISIBLE);
                    copySoQuantity.setBackgroundColor(themedResources.getColor(R.color.num_keyPad_clr, null));
                    findViewById(R.id.btnKeyPadCopySoSmall).setVisibility(View.GONE);
                    if (orderHistoryLayout.getVisibility() == View.VISIBLE) {
                        copyHoQtyBtn.setVisibility(View.VISIBLE);
                        copySoQuantity = (ImageButton)findViewById(R.id.btnKeyPadCopySoSmall);
                        findViewById(R.id.btnKeyPadSoCopy).setVisibility(View.GONE);
                    }
                    else {
                        copyHoQtyBtn.setVisibility(View.GONE);
                        copySoQuantity = (ImageButton) findViewById(R.id.btnKeyPadSoCopy);
                        findViewById(R.id.btnKeyPadCopySoSmall).setVisibility(View.GONE);
                    }
                    btnUnit.setVisibility(View.VISIBLE);
                    copySoQuantity.setVisibility(View.VISIBLE);
                    findViewById(R.id.btnKeyPadUnitSmall).setVisibility(View.GONE);
                    findViewById(R.id.btnKeyPadCopyRoSmall).setVisibility(View.GONE);
                }

                // Wires the copy buttons and the backspace long-press to their listeners, each
                // given this activity.
                copySoQuantity.setOnClickListener(new ProductSplitFillClickListener(this));
                copyHoQtyBtn.setOnClickListener(new ProductQuantityFillClickListener(this));
                backSpace.setOnLongClickListener(new BackspaceLongClickListener(this));
                // Items flagged by getVisible never show the keypad, even though its buttons were
                // prepared above.
                if (transactionDetails.visible)
                    keypadLayout.setVisibility(View.GONE);
                else
                    keypadLayout.setVisibility(View.VISIBLE);
                // The unit button shows the touched unit's name and gets the selected colour,
                // overriding the default colour set just before.
                btnUnit.setText(clsUom.name);
                btnUnit.setBackgroundColor(themedResources.getColor(R.color.num_keyPad_clr, null));
                copyHoQtyBtn.setBackgroundColor(themedResources.getColor(R.color.num_keyPad_clr, null));
                copySoQuantity.setBackgroundColor(themedResources.getColor(R.color.num_keyPad_clr, null));
                menuLayout.setVisibility(View.VISIBLE);
                resetCalculation();
                // The keypad is brought to the front while the floating button and the bottom bar
                // are hidden. onBackPressed reverses this.
                keypadLayout.bringToFront();
                floatingButton.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                btnUnit.setBackgroundColor(getResources().getColor(R.color.keypad_key_selected));
                btnUnit.setOnClickListener(new ProductNextMatchClickListener(this, btnUnit));
            } else
                Toast.makeText(this, R.string.Msg_Start_Visit, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            AppLogger.logException("performOnTouch", e, "ProductDetailsActivity", true);
        }
    }

    /**
     * Commits the current quantity, value and display strings. The return flow stops after handing
     * its item to the return listener, so it never reaches the order dispatch.
     */
    public final void addToCart() {

        try {
            AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -addToCart", "ProductListViewPagerActivity", 1, "NAV", false);
            AppLogger.trace("AddtoCart with Qty:" + itemQuantity + ", DispQty:" + displayQty + ", DisplayQtyUOM:" + displayQtyUom + ",Value:" + totalPrice, "ProductListViewPagerActivity", 2, "TRACE", false);

            if (callingClass.equals("ReturnDamageSummaryActivity")) {
                CartItemData cartItem = new CartItemData();
                cartItem.itemId = itemId;
                cartItem.itemCode = itemNumber;
                cartItem.itemDescription = itemDescription;
                cartItem.quantity = itemQuantity;
                cartItem.displayQty = displayQty;
                cartItem.displayQtyUom = displayQtyUom;
                cartItem.value = totalPrice;
                cartItem.unitId = unitId;
                cartItem.category = transactionDetails.category;
                cartItem.reasonCode = returnDamageCode;
                cartItem.reasonDescription = returnDamageDesc;

                // The listener is whatever ReturnCartBus currently holds. initProductDetails
                // registered this activity with that bus.
                final ItemSubmitListener listener = (ItemSubmitListener) ReturnCartBus.getInstance().listener;
                if (listener != null) {
                    listener.onItemSubmit(cartItem);
                }
                return;
            }
            // In CartItem, itemNumber receives the numeric itemId, and itemCode receives the
            // string itemNumber.
            CartItem cartItem = new CartItem();
            cartItem.itemNumber = itemId;
            cartItem.itemCode = itemNumber;
            cartItem.itemDescription = itemDescription;
            cartItem.quantity = itemQuantity;
            cartItem.displayQty = displayQty;
            cartItem.displayQtyUom = displayQtyUom;
            cartItem.value  = totalPrice;
            cartItem.unitId = unitId;
            cartItem.entryMode = transactionDetails.category;
            cartItem.index = transactionDetails.index;
            cartItem.soValue = soValue;
            cartItem.altValue = altValue;

            //Dispatch event
            RouteDataHelper.getInstance().dispatchEvent(cartItem);

        } catch (Exception ex) {
            AppLogger.logException("addToCart", ex, "ProductDetailsActivity", true);
        }
    }

    @Override
    public final void onAddItemToCartSubmit(CartItem cartItem) {
        try {
            AppLogger.trace("onAddItemToCartSubmit - itemNumber:" + cartItem.itemNumber + " totalQty: "+ cartItem.quantity + " totalValue: "+ cartItem.value, "ProductListViewPagerActivity", 2, "TRACE", false);
            // While an order is being edited, setting the only held item to 0 shows the clear-cart
            // dialog instead of updating. getHeldOrderItemCountAlt must equal the submitted item
            // number for this case to apply.
            if ((AppPreferences.readIntPreference(this, "EditedOrder") > 0) && (new RouteVisitRepository(this).getHeldOrderItemCount(CustomerRepository.customerId) == 1) && (cartItem.quantity == 0)) {
                if (new RouteVisitRepository(this).getHeldOrderItemCountAlt(CustomerRepository.customerId) == cartItem.itemNumber) {
                    CommonUtils.showClearCartDialog(this);
                    return;
                }
            }

            // Writes the submitted line into the held order before any result is returned.
            DbOrderTransaction.updateHeldOrderItem(cartItem);

            // Set only by onAlertOk. It returns the quantity limits to the caller after
            // the held order has been updated.
            if (returnResultPending) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ItemDescription", itemDescription);
                returnIntent.putExtra("BaseUOM", baseUom);
                returnIntent.putExtra("ItemQuantity", itemQuantity);
                returnIntent.putExtra("MinOrderQty", minOrderQty);
                returnIntent.putExtra("MaxOrderQty", maxOrderQty);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        } catch (Exception ex) {
            AppLogger.logException("onAddItemToCartSubmit", ex, "ProductDetailsActivity", true);
        }
    }

    @Override
    public final void onItemSubmit(CartItemData cartReturn) {
        try {
            AppLogger.trace("onAddItemToReturnSubmit - itemNumber:" + cartReturn.itemId + " totalQty: "+ cartReturn.quantity + " totalValue: "+ cartReturn.value, "ProductListViewPagerActivity", 2, "TRACE", false);
            ApprovalRepository.saveReturnItem(cartReturn);
            if (returnResultPending) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception ex)
        {
            AppLogger.logException("onAddItemToReturnSubmit", ex, "ProductDetailsActivity", true);
        }

    }

    @Override
    public final void onBlockComplete(OrderHomeBlock OrderHomeBlock) {
        if (OrderHomeBlock != null) {
            try {
                OrderHomeDefaultAdapter productListCardAdapter = OrderHomeBlock.card.productAdapter;
                if (productListCardAdapter != null)
                {
                    if (productListCardAdapter.getItemCount() == 0)
                    {
                        OrderHomeBlock.actions.setVisibility(View.GONE);
                        OrderHomeBlock.container.setVisibility(View.GONE);
                    }
                    else
                    {
                        OrderHomeBlock.actions.setVisibility(View.VISIBLE);
                        OrderHomeBlock.container.setVisibility(View.VISIBLE);
                    }

                    if (OrderHomeBlock.card.productAdapter.getItemCount()  < OrderHomeBlock.count)
                    {
                        OrderHomeBlock.label.setVisibility(View.INVISIBLE);
                    }
                }

                // This check runs last and so decides the label. The label is hidden when the
                // category adapter has fewer items than count, and shown otherwise, including when
                // there is no category adapter.
                androidx.recyclerview.widget.RecyclerView.Adapter productListCartCardAdapter = OrderHomeBlock.card.categoryAdapter;
                if ((productListCartCardAdapter != null && productListCartCardAdapter.getItemCount() < OrderHomeBlock.count))
                {
                    OrderHomeBlock.label.setVisibility(View.INVISIBLE);
                }
                else
                {
                    OrderHomeBlock.label.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e)
            {
                AppLogger.logException("onCompleteFrag",e,"ProductDetailsActivity",true);
            }
        }
    }

    /**
     * Builds one OrderHomeBlock per row. The rank comes from ProductBlockType, and the child list
     * splits on ";". For example, "A;B" gives two tags, "A" gives one, and a null or empty value
     * leaves tags null. Any exception makes the method return null. The cursor is closed in every
     * case.
     */
    public static ArrayList loadProductBlocks() {
        ArrayList<OrderHomeBlock> productBlockList = new ArrayList<OrderHomeBlock>();
        Cursor cursor = null;
        try {
            AppLogger.trace("getProductBlockDetails", "ProductListViewPagerActivity", 2, "TRACE", false);
            cursor = DbOrderTransaction.getProductBlocks();
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    OrderHomeBlock item = new OrderHomeBlock();
                    int ranking = cursor.getInt(cursor.getColumnIndex("ProductBlockType"));
                    item.rank = ranking;
                    item.title = (cursor.getString(cursor.getColumnIndex("ProductBlockDescription")));
                    item.subtitle = (cursor.getString(cursor.getColumnIndex("ProductBlockDescriptionA")));
                    String blockChildList = cursor.getString(cursor.getColumnIndex("ChildProductBlockList"));

                    String[] childList = null;
                    if (blockChildList != null)
                    {
                        if (blockChildList.length() > 0){
                            if (blockChildList.contains(";"))
                            {
                                // String.split drops trailing empty strings, so "A;" yields the
                                // single tag "A".
                                childList = blockChildList.split(";");
                            }
                        else
                                childList = new String[]{blockChildList};

                        }
                    }
                    item.tags = childList;

                    productBlockList.add(item);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            productBlockList = null;
            AppLogger.logException("getProductBlockDetails", ex, "ProductDetailsActivity", true);
        }  finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return productBlockList;
    }

    /**
     * Sums the held order quantities of the current customer over all products that share the
     * given hierarchy code. COALESCE turns "no rows" into 0. Any failure, including a missing
     * current customer, is logged, and the method returns 0.
     */
    public static int getHeldQuantity(String hierarchyCode) {
        LinkedHashMap<String, String> tokens = new LinkedHashMap<>();

        try {
            tokens.put("\\?CustomerId", String.valueOf(SyncState.getInstance().currentCustomerRecord.customerId));
            // The hierarchy code is placed inside a quoted SQL literal, so quotes are escaped
            tokens.put("\\?HierarchyCode", hierarchyCode == null ? "" : hierarchyCode.replace("'", "''"));

            String query = "SELECT COALESCE(SUM(ItemQuantity), 0) FROM RtHeldOrder AS HO " +
                    "INNER JOIN RtProduct AS P ON HO.ItemNumber = P.ItemNumber " +
                    "WHERE HO.CustomerId = ?CustomerId AND P.HierarchyCode = '?HierarchyCode' ";

            // Substitutes the two tokens into the query text, in the LinkedHashMap's insertion
            // order.
            query = SalesDbAdapter.replaceTokens(query, tokens);

            String currentHeldQty  = SyncState.getInstance().getXsdDbAdapter().executeScalarString(query);

            // The scalar result comes back as text and is converted with CommonUtils.stringToInt.
            return CommonUtils.stringToInt(currentHeldQty);
        } catch (Exception ex) {
            AppLogger.logException("getTotalItemQuantity", ex, "OrderHomeDefaultAdapter", true);
        }

        return 0;
    }
}
