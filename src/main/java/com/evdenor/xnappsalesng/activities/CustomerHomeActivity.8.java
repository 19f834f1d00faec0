package com.evdenor.xnappsalesng.activities;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenor.xnappsalesng.khz.R;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.CustomBlockBuilder;
import app.util.CustomizedFormBuilder;
import app.util.SyncState;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.DbOrderTransaction;
import app.sales.DivisionSettings;
import app.sales.OrderTransaction;
import app.sales.RouteSettings;

import app.fragments.CustomerHomeFragment;

import app.ui.listeners.CustomerHomeClickListener;

import listeners.BlockCompleteListener;
import app.listeners.ConfirmDialogListener;
import listeners.EndVisitListener;
import listeners.HomeActionListener;
import listeners.ItemSelectListener;
import listeners.RetryListener;

import app.logging.AppLogger;

import app.listeners.MapReadyListener;

import app.sales.AppSettings;
import app.model2.ItemViewHolder;
import app.model2.ListRowHolder;

import app.visit.RouteVisitRepository;

import java.util.ArrayList;

public class CustomerHomeActivity extends BaseNavigationActivity implements HomeActionListener, MapReadyListener, ConfirmDialogListener, RetryListener, BlockCompleteListener, ItemSelectListener, EndVisitListener {
    public String currentCustomerCode;
    public AppSettings appSettings;
    public ArrayList<ItemViewHolder> blocks;
    public LinearLayout blocksContainer;
    public ProgressDialog downloadProgressDialog;
    public boolean statusFlag;
    public LinearLayout extraLayout;

    /**
     * Each fragment container takes the next id and the counter never resets, so containers from
     * later calls do not collide with earlier ones.
     */
    public int nextViewId = 1000;

    public final void recalculatePricingDetails() {
        //updateProductPromotionDetails
        AppSettings settings = this.appSettings;
        try {
            String promotionUpdate = "UPDATE RtProductPromotionDetails Set CustomerID = " + settings.customerId
                    + " Where PromotionPlanNumber In(";
            String query = promotionUpdate
                    + "Select DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber FROM RtPromotionControl AS A INNER JOIN RtCustomerPromotionMapping AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber  WHERE (B.CustomerID = "
                    + settings.customerId + " OR B.CustomerID IS NULL)  AND (B.CustomerHierarchyCode LIKE SUBSTR(" + CommonUtils.toSqlString(settings.customerHierarchyCode)
                    + ", 1, length(B.CustomerHierarchyCode)) OR B.CustomerHierarchyCode IS NULL) AND (B.CategoryCode1 = "
                    + settings.categoryCode1 + " OR B.CategoryCode1 IS NULL)  AND (B.CategoryCode2 = " + settings.categoryCode2
                    + " OR B.CategoryCode2 IS NULL)  AND (B.CategoryCode3 = " + settings.categoryCode3
                    + " OR B.CategoryCode3 IS NULL)  AND (B.CategoryCode4 = " + settings.categoryCode4
                    + " OR B.CategoryCode4 IS NULL)  AND (B.CategoryCode5 = " + settings.categoryCode5
                    + " OR B.CategoryCode5 IS NULL)  AND (B.CategoryCode6 = " + settings.categoryCode6
                    + " OR B.CategoryCode6 IS NULL)  AND (B.CategoryCode7 = " + settings.categoryCode7
                    + " OR B.CategoryCode7 IS NULL)  AND (B.CategoryCode8 = " + settings.categoryCode8
                    + " OR B.CategoryCode8 IS NULL)  AND (B.CategoryCode9 = " + settings.categoryCode9
                    + " OR B.CategoryCode9 IS NULL))";
            if (query != null && !query.equals("")) {
                SyncState.getInstance().getXsdDbAdapter().execSQL(query);
            }
        } catch (Exception e) {
            // A failed promotion update is only logged; price recalculation below still runs.
            AppLogger.logException("updateProductPromotionDetails", e, "DbPromotionCalculation", true);
        }

        AppLogger.trace("Before recalculatePricingDetails with: " + 0 + "," +
                sessionState.selectedIndex + "," +
                CustomerRepository.customerPricingKey + "," +
                sessionState.pageSize + "," +
                CustomerRepository.customerPriceLevel + "," +
                sessionState.currentRoute + "," +
                CustomerRepository.taxId + "," +
                sessionState.lastRowCount + "," +
                CustomerRepository.isTaxable, "CustomerHomeActivity", 2, "TRACE", false);

        // Prices are rebuilt only when the pricing key or price level differs from the values
        // cached in sessionState, so repeat visits with the same pair skip the work.
        if (sessionState.selectedIndex != CustomerRepository.customerPricingKey || sessionState.pageSize != CustomerRepository.customerPriceLevel) {
            AppLogger.info("Recalculating Price ", "CustomerHomeActivity");
            Cursor cursor = null, divisionCursor = null;
            SQLiteStatement statement = null;
            try {
                AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -recalculatePricingDetails", "SyncMethods", 1, "NAV", false);
                // Level 0 reads DefaultDebitPrice; any other level reads the column named after
                // it, e.g. level 3 reads PriceLevel3.
                String whichPrice = CustomerRepository.customerPriceLevel == 0 ? "DefaultDebitPrice" : ("PriceLevel" + CustomerRepository.customerPriceLevel);
                String useMultipleUnit = AppConfig.sellingUom;
                double multipleUnitFactor;
                int numerator, denominator;

                divisionCursor = DivisionSettings.getDivisionCursor();

                cursor = DbOrderTransaction.getItemPriceDetails(whichPrice, CustomerRepository.customerPricingKey, useMultipleUnit);
                // All row updates share one transaction, which endTransaction in the finally block
                // closes.
                SyncState.getInstance().getXsdDbAdapter().beginTransaction();
                AppLogger.info("RecalculatePricingDetails with:" + 0 + "," + AppConfig.pricingSummary, "SyncMethods");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int itemNumber = cursor.getInt(cursor.getColumnIndex("ItemNumber"));
                        int promotionTypeCode = cursor.getInt(cursor.getColumnIndex("PromotionTypeCode"));
                        double promotionAmount = cursor.getDouble(cursor.getColumnIndex("PromotionAmount"));
                        double defaultDebitPrice = cursor.getDouble(cursor.getColumnIndex("DefaultDebitPrice"));
                        int numerator1 = cursor.getInt(cursor.getColumnIndex("Numerator"));
                        int denominator1 = cursor.getInt(cursor.getColumnIndex("Denominator"));
                        cursor.getInt(cursor.getColumnIndex("TaxID"));

                        // Type 1 is a fixed deduction, but only when it does not exceed the price;
                        // any other type, or a larger amount, is taken as a percentage. Price 100,
                        // type 1, amount 10 gives 90; price 50, type 1, amount 60 falls through to
                        // 50 - 50*60/100 = 20.
                        if ((promotionTypeCode == 1) && (defaultDebitPrice >= promotionAmount))
                            defaultDebitPrice -= promotionAmount;
                        else
                            defaultDebitPrice -= (defaultDebitPrice * promotionAmount) / 100;

                        // SellingUOMItemPrice is numerator * price / denominator, taken before
                        // markup. Price 90 with 12/1 gives 1080, and a 10% markup then sets
                        // ItemPrice to 99 but leaves 1080. In double arithmetic a zero denominator
                        // gives Infinity or NaN, not an exception.
                        if (!useMultipleUnit.isEmpty()) {
                            numerator = numerator1;
                            denominator = denominator1;
                            multipleUnitFactor = ((double) numerator * defaultDebitPrice) / denominator;
                        } else
                            multipleUnitFactor = defaultDebitPrice;

                        // calculate markup amount
                        defaultDebitPrice = defaultDebitPrice + ((CustomerRepository.markupPercentage / 100.0) * defaultDebitPrice);

                        try {
                            // The statement is compiled and closed per row. A failing row is
                            // logged and skipped, so the loop continues with the next item.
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
                // Reached even when single rows failed, since those errors are caught inside the
                // loop; only an exception outside the row loop leaves the transaction unmarked.
                SyncState.getInstance().getXsdDbAdapter().setTransactionSuccessful();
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
            // The cache is refreshed even when the recalculation above threw, so a failed run is
            // not repeated until the pricing key or price level changes.
            sessionState.selectedIndex = CustomerRepository.customerPricingKey;
            sessionState.pageSize = CustomerRepository.customerPriceLevel;
            sessionState.currentRoute = CustomerRepository.taxId;
            sessionState.lastRowCount = CustomerRepository.isTaxable;
        }
        AppLogger.trace("After recalculatePricingDetails ", "CustomerHomeActivity", 2, "TRACE", false);
    }

    //region *----------------------------**** WIDGETS & VARIABLES *****-----------------------------**
    public ArrayList<ListRowHolder> blockList;
    public LinearLayout profileContainer, b2bContainer;
    public TextView currentMoreView;
    public ItemViewHolder currentBlock;
    public CustomizedFormBuilder blockHelper;
    public CustomerHomeFragment blockFragment;
    public double balance = 0.0;
    //endregion


    //region *----------------------------****  CUSTOM BLOCKS METHODS *****-----------------------------**

    public final void refreshView() {
        try {
            AppLogger.trace("refreshView", "CustomerHomeActivity", 2, "TRACE", false);
            //Reload the dynamic content if blocks are assigned!
            if (blocks != null && blocks.size() > 0) {
                Bitmap currentProfile = loadCustomerProfileBitmap();

                //Refresh data for all the blocks
                for (ItemViewHolder currentBlock : blocks) {
                    //Reload profile image
                    if (currentProfile != null && currentBlock.itemType == 9 && currentBlock.container != null) {
                        //Refresh the profile photo block only if we have successfully captured the image!
                        blockFragment = CustomerHomeFragment.newProfilePhotoInstance(currentBlock, this.currentCustomerCode);
                        // replace() needs the container id set in createCustomBlocks, hence the
                        // container null check.
                        this.getSupportFragmentManager().beginTransaction().replace(currentBlock.container.getId(), blockFragment).commit();
                        currentBlock.category = blockFragment;
                    }

                    // Type 4 blocks are rebuilt on every refresh; other types keep their
                    // fragments.
                    if (currentBlock.itemType == 4 && currentBlock.container != null) {
                        blockFragment = CustomerHomeFragment.newInstance(currentBlock, false);
                        this.getSupportFragmentManager().beginTransaction().replace(currentBlock.container.getId(), blockFragment).commit();
                        currentBlock.category = blockFragment;
                    }
                }
            }

            // FAB, cart count and menu are refreshed even when no blocks are assigned.
            setFabIcon();
            showCartCount();
            setSelectedIds(this.buildOptionMenuItems());
        } catch (Exception e) {
            AppLogger.logException("refreshView", e, "CustomerHomeActivity", true);
        }
    }

    public final void setAutoNoSales() {
        String message = "";
        try {
            AppLogger.trace("setAutoNoSales", this.getClass().getSimpleName(), 2, "NAV", false);
            int customerId = CustomerRepository.customerId;
            int visitKey = CustomerVisitDb.visitKey;

            RouteVisitRepository visitRepository = new RouteVisitRepository(this);
            // The existing no-sale check runs before the sale and no-sale states are read below.
            visitRepository.checkNoSalesTransaction(customerId, visitKey);

            boolean salesDone = visitRepository.isSalesDone(customerId, visitKey);
            boolean noSalesDone = visitRepository.hasNoSalesTransaction(CustomerRepository.customerId, visitKey);

            // An automatic no-sale header is written only when this visit has neither a sale nor a
            // no-sale, and only when RouteSettings.param283 is 1.
            if (!salesDone && !noSalesDone) {
                if (RouteSettings.param283 == 1) {
                    OrderTransaction noSalesTransaction = new OrderTransaction();
                    // Type 4 marks the header as a no-sale transaction.
                    noSalesTransaction.transactionType = 4;
                    noSalesTransaction.divisionId = DivisionSettings.divisionId;
                    noSalesTransaction.noSaleReasonCode = visitRepository.getNoSaleReasonCode();

                    noSalesTransaction.insertTransactionHeader(customerId);
                }
            }

            message = "setAutoNoSales Customer ID: " + customerId + " Sales: " + salesDone + " NoSales: " + noSalesDone;
        } catch (Exception e) {
            AppLogger.logException("setAutoNoSales", e, this.getClass().getSimpleName(), true);
        } finally {
            // Runs in the finally block, so an exception still produces a trace, with an empty
            // message.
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
        String moreLabel;
        try {
            if (this.blocks != null && this.blocks.size() > 0) {
                for (ItemViewHolder item : this.blocks) {
                    moreLabel = "";
                    boolean showMore = false;
                    boolean needCustomLayout = false;
                    boolean hideTitle = false;
                    switch (item.itemType) {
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
                        // Any other type gets no header, container or click handler.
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
                    if (needCustomLayout) {
                        // Create the fragment container for blocks with dynamic content
                        contentLayout = new FrameLayout(this);
                        // Every container needs a distinct id, because fragment transactions look
                        // their container up by id.
                        contentLayout.setId(nextViewId);
                        contentLayoutParams.setMargins(0, 0, 0, 30);
                        contentLayout.setLayoutParams(contentLayoutParams);
                        item.container = contentLayout;
                        nextViewId++;

                        //Add content layout to the fragment manager
                        //Generate Dynamic Fragment
                        blockFragment = CustomerHomeFragment.newInstance(item, false);
                        // commit() is asynchronous, so the container only has to be in the layout
                        // by the time the transaction runs; the addView below does that.
                        getSupportFragmentManager().beginTransaction().add(contentLayout.getId(), blockFragment, null).commit();
                        item.category = blockFragment;
                    }

                    //Create title layout
                    LinearLayout headerLayout = createTitleLayout(this);
                    TextView blockTitle = new CustomBlockBuilder(this).createDefaultTextView();
                    // The default title is used when no language is set or it is the default
                    // language; otherwise the localized title.
                    if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(AppConstants.DEFAULT_LANGUAGE)) {
                        blockTitle.setText(new CustomBlockBuilder(this).capitalizeWords(item.defaultTitle));
                    } else
                        blockTitle.setText(new CustomBlockBuilder(this).capitalizeWords(item.localizedTitle));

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

                    // The header is attached only when the title is not hidden at this point.
                    // Types 7 and 13 may hide the title later, which hides the text and the more
                    // icon but keeps the header.
                    if (!hideTitle) {
                        headerLayout.addView(blockTitle);
                        headerLayout.addView(blockMoreIcon);
                        this.blocksContainer.addView(headerLayout);
                    }
                    item.rowLayout = headerLayout;

                    if (needCustomLayout) {
                        // Add the container to the main content in order
                        this.blocksContainer.addView(contentLayout);
                    } else if (item.itemType == 7) {
                        // The outlet info layout is set up before profileContainer is filled
                        // below.
                        setOutletInfoLayout();
                        currentBlock = item;
                        currentMoreView = blockMoreIcon;
                        blockList = blockHelper.loadRouteCustomizedData(this, profileContainer, item.itemName.toUpperCase().trim(), item.sectionIndex, false);
                        // When no blocks exist for this section name, the generic CUSTOMER_PROFILE
                        // list is loaded instead.
                        if (blockList != null && blockList.size() == 0)
                            //Default list name to be used if we do not find Blocks with given sectioncode
                            blockList = blockHelper.loadRouteCustomizedData(this, profileContainer, "CUSTOMER_PROFILE", item.sectionIndex, false);

                        this.initializeAndLoadProfileData();
                        loadCustomerHistory();
                        loadHeaderFooterData();
                        // With no profile rows the container is hidden and the title and more icon
                        // are suppressed.
                        if (blockList == null || blockList.size() == 0) {
                            profileContainer.setVisibility(View.GONE);
                            hideTitle = true;
                            showMore = false;
                        }

                        blockList.clear();
                    } else if (item.itemType == 13) {
                        setCustomerB2bLayout();
                        // The container is added to the page before it is filled, so its position
                        // follows the block order.
                        this.blocksContainer.addView(b2bContainer);

                        blockList = blockHelper.loadRouteCustomizedData(this, b2bContainer, item.itemName.toUpperCase().trim(), item.sectionIndex, false);
                        // When no blocks exist for this section name, the generic
                        // B2B_CUSTOMER_DASHBOARD list is loaded instead.
                        if (blockList != null && blockList.size() == 0)
                            //Default list name to be used if we do not find Blocks with given sectioncode
                            blockList = blockHelper.loadRouteCustomizedData(this, b2bContainer, "B2B_CUSTOMER_DASHBOARD", item.sectionIndex, false);

                        loadB2bCustomerData(blockList, blockHelper);
                        if (blockList == null || blockList.size() == 0) {
                            b2bContainer.setVisibility(View.GONE);
                            hideTitle = true;
                            showMore = false;
                        }
                    } else if (item.itemType == 1) {
                        loadHeaderFooterData();
                    } else if (item.itemType == 5) {
                        //Disable the title layout
                        headerLayout.setVisibility(View.GONE);
                    } else if (item.itemType == 9) {
                        contentLayout = new FrameLayout(this);
                        // Type 9 builds its own container, since it is not flagged for a custom
                        // layout above, and takes the next id.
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

                    if (!showMore)
                        item.moreView.setVisibility(View.GONE);

                    try {
                        // The listener is attached even when the icon is hidden. A failure here is
                        // logged without stopping the other blocks.
                        blockMoreIcon.setOnClickListener(new CustomerHomeClickListener(this, blockMoreIcon, item));
                    } catch (Exception e) {
                        AppLogger.logException("txtMoreClickEventHandler", e, "CustomerHomeActivity", true);
                    }
                }
            }
        } catch (Exception e) {
            // An exception outside the inner try stops the loop, so the remaining blocks are not
            // built.
            AppLogger.logException("customBlocks", e, "CustomerHomeActivity", true);
        }
    }
    //endregion

}
