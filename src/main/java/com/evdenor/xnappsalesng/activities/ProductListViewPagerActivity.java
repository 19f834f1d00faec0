/*
 * Shows a customer's products either as a single all-product list or as a tabbed pager with one
 * OrderHomeFragment per tab. The tabs come from intent extras: clicked home blocks, KPI norm
 * details or norms carousel items. Search text, the brand carousel, sorting and filter results all
 * set query parameters on productFragment, and refreshFragment then reloads it. In tab mode it
 * hands productFragment's new cursor to the current page. The last edited item's description,
 * unit, quantity and limits are kept here, and most navigation first passes them to
 * DbOrderTransaction.checkOrderQuantity. onCreate must run initProductList before building
 * headers, pages and the page listener, because those steps read the mode flags and lists it
 * fills.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.async.PdfGenerationTask;
import app.dialogs.CustomConfirmDialogFragment;
import app.features.RouteDataHelper;
import app.fragments.OrderHomeFragment;
import app.callbacks.CarouselActionListener;
import app.listeners.CartItemSubmitListener;
import app.listeners.ConfirmDialogListener;
import app.callbacks.SortDialogListener;
import app.model2.CartItem;
import app.model2.FilterItem;
import app.model2.HierarchyItem;
import app.model2.OrderHomeBlock;
import app.model2.NormCompliance;
import app.sales.AppConfig;
import app.sales.CustomerVisitDb;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.IntentIntegrator;
import app.settings.UnitMeasureUtils;
import app.fragments.NoOpPageListener;
import app.ui.listeners.ProductPageChangeListener;
import app.ui2.BrandAdapter;
import app.ui2.CarouselHeaderAdapter;
import app.ui2.OrderHomeDefaultAdapter;
import app.ui2.TabPagerAdapter;
import app.util.AppPreferences;
import app.util.BarcodeNavigator;
import app.util.CommonUtils;
import app.util.SyncState;
import app.sales.CustomerRepository;
import app.visit.RouteVisitRepository;

import com.evdenor.xnappsalesng.khz.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

        /**
         * Tab mode and all-product mode share one productFragment, which does the querying in both
         * modes, and the pager pages display its results.
         */
        public class ProductListViewPagerActivity extends BaseNavigationActivity  implements ConfirmDialogListener, SortDialogListener, CartItemSubmitListener {

    public EditText                searchEditText;
    public RouteVisitRepository    database;
    public RecyclerView            hierarchyCarousel;
    public ArrayList<String>       headerTitles;
    public ImageButton             clearTextButton;
    public boolean                 isMoreClicked = false;
    /**
     * Filled from the "MoreClicked" extra; index i is tab i, and refreshFragment and the brand
     * listener read the block at the pager's current item.
     */
    public ArrayList<OrderHomeBlock>    moreClickedItems;
    /**
     * Filled from the "KpisNormDetails" extra only when isFromKpisNorm is true; entry i supplies
     * tab i's binaryPosition.
     */
    public ArrayList<NormCompliance>     kpisNormDetails;
    /**
     * Filled from the "NormsCarousel" extra; refreshFragment reads binaryPosition of the entry at
     * the current page.
     */
    public ArrayList<FilterItem>   normsCarouselItems;
    public boolean                 isAllProductSearch = false;
    public NestedScrollView        allProductContainer;
    public OrderHomeFragment       productFragment;
    public ViewPager               productViewPager;
    public RecyclerView            headerRecyclerView;
    /**
     * Tab to show first, from the "MoreClickPosition" extra, default 0; onCreate applies it once
     * the pager adapter is set.
     */
    public int                     moreClickPosition;
    public CarouselHeaderAdapter   carouselHeaderAdapter;
    public CarouselActionListener  cCarouselHeaderClickListener;
    /**
     * Raw list of OrderHomeFragment pages built by buildProductFragments, parallel to
     * headerTitles; it stays null in all-product mode, which refreshFragment checks.
     */
    public ArrayList               fragmentList;
    /**
     * Boxed flag set only by getHeaderListFromNorms from the "isFromKpisNormDetail" extra.
     */
    public Boolean                 isFromKpisNorm;
    public String                  searchText = "";
    /**
     * The next five fields hold the last edited cart item, from onAddItemToCartSubmit or a request
     * 111 result. Each checkOrderQuantity call in this class receives them.
     */
    public String                  itemDescription;
    public String                  baseUOM;
    public double                  itemQuantity;
    public double                  maxOrderQty;
    public double                  minOrderQty;
    /**
     * True only on the norms path that is not from KPI details; it chooses the page-cursor swap
     * branch in refreshFragment and the page cursor in onConfirmOk.
     */
    public boolean                 isNormsCarousel = false;
    public BarcodeNavigator        cartHelper;
    /**
     * An empty string means no brand or hierarchy restriction; setupSearch sets it from the
     * intent's HierarchyItem and the brand carousel listener from the picked item.
     */
    public String                  hierarchyCode = "";
    public String                  parentHierarchyCode = "";
    /**
     * Both flags come from row counts in onCreate and select the toolbar menu ids, both there and
     * after a filter result.
     */
    public boolean                 hasRouteBook;
    public boolean                 hasHeldOrder;
    /**
     * filterSelected and coverageIndicator come from the filter screen's result (request 100);
     * they default to "" and 0, so there is no filter until one is returned.
     */
    public String  filterSelected="";
    public int     coverageIndicator=0;
    /**
     * Saved from the order summary result because the PDF task for request 15 runs in a later
     * onActivityResult call, after the POD screen returns.
     */
    public double  balanceDue=0.0;
    // Finishes this screen when the PDF broadcast arrives.
    public final BroadcastReceiver pdfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onCreate registers this receiver for this single action; the check still guards
            // against any other intent reaching it.
            if (intent.getAction().equals("com.evdenor.xnappsalesng.INTENT_ACTION_PDF")) {

                // The caller sees this screen as completed.
                ProductListViewPagerActivity.this.setResult(RESULT_OK);
                finish();
            }
        }
    };

       @Override
    public void onAddItemToCartSubmit(CartItem cartItem) {
        // Before saving, an edited order goes through the clear-cart dialog instead of an update
        // in one case. The held order must have exactly one item, the new quantity must be 0, and
        // getHeldOrderItemCountAlt must equal this itemNumber. For example, an edited order whose
        // only line, item 5012, is set to 0 shows the dialog and returns. Otherwise the item is
        // saved, its values are cached here and on cartHelper for later checks, and the lists
        // redraw.
        try {
            AppLogger.trace("onAddItemToCartSubmit - itemNumber:" + cartItem.itemNumber + " totalQty: " + cartItem.totalQty + " totalValue: " + cartItem.totalValue, "OrderHomeActivity", 2, "TRACE", false);
            // readIntPreference result above 0 marks an edited order; 0 or below skips the
            // clear-cart check entirely.
            int isEditedOrder = AppPreferences.readIntPreference(ProductListViewPagerActivity.this, "EditedOrder");
            if (isEditedOrder > 0) {
                long heldOrderItemCount = new RouteVisitRepository(ProductListViewPagerActivity.this).getHeldOrderItemCount(CustomerRepository.customerId);
                if (heldOrderItemCount == 1L && cartItem.totalQty == 0.0) {
                    long heldOrderItemCount_Alt = new RouteVisitRepository(ProductListViewPagerActivity.this).getHeldOrderItemCountAlt(CustomerRepository.customerId);
                    if (heldOrderItemCount_Alt == cartItem.itemNumber) {
                        CommonUtils.showClearCartDialog(ProductListViewPagerActivity.this);
                        return;
                    }
                }
            }
            // The database row is written before the cached values change, so a failing write
            // leaves the previous item's values in place for checkOrderQuantity.
            DbOrderTransaction.updateHeldOrderItem(cartItem);
            itemDescription = cartItem.itemDescription;
            baseUOM=cartItem.baseUOM;
            itemQuantity = cartItem.totalQty;
            minOrderQty = cartItem.minOrderQty;
            maxOrderQty = cartItem.maxOrderQty;
            // cartHelper keeps its own copy of the same five values, so both objects agree on the
            // last edited item.
            cartHelper.itemDescription = cartItem.itemDescription;
            cartHelper.baseUom = cartItem.baseUOM;
            cartHelper.orderQuantity = cartItem.totalQty;
            cartHelper.minOrderQty = cartItem.minOrderQty;
            cartHelper.maxOrderQty = cartItem.maxOrderQty;
            showCartCount();
            // The pager adapter redraws its pages in tab mode; in all-product mode only
            // productFragment's adapter is notified, and only when it exists.
            if (!isAllProductSearch) {
                if (productViewPager != null) {
                    productViewPager.getAdapter().notifyDataSetChanged();
                }
            } else {
                if (productFragment.productAdapter != null)
                    productFragment.productAdapter.notifyDataSetChanged();
            }
            // Clearing focus moves input away from the search field once the item is submitted.
            searchEditText.clearFocus();
        } catch (Exception e) {
            AppLogger.logException("onAddItemToCartSubmit", e, "OrderHomeActivity", true);
        }
    }
    public ArrayList buildProductFragments() {
        // Builds one page per header, in header order, so page i, headerTitles[i] and the source
        // list's entry i all match. Clicked blocks take priority, then KPI details, then norms
        // carousel items. ProductFilterActivity.selectedFilters is read once here, so later filter
        // changes reach the pages only through refreshFragment.
        ArrayList fragments = new ArrayList();

        if (isMoreClicked) {
            for (int i = 0; i < moreClickedItems.size(); i++) {
                OrderHomeFragment fragment = OrderHomeFragment
                        .newInstanceForBlock(moreClickedItems.get(i));
                fragments.add(fragment);
            }
        } else if (isFromKpisNorm) {
            for (int i = 0; i < kpisNormDetails.size(); i++) {
                OrderHomeFragment fragment = OrderHomeFragment
                        .newInstanceForBinaryPosition(kpisNormDetails.get(i).binaryPosition,ProductFilterActivity.selectedFilters);
                fragments.add(fragment);
            }
        } else {
            for (int i = 0; i < normsCarouselItems.size(); i++) {
                OrderHomeFragment fragment = OrderHomeFragment
                        .newInstanceForBinaryPosition(normsCarouselItems.get(i).binaryPosition,ProductFilterActivity.selectedFilters);
                fragments.add(fragment);
            }
        }
        return fragments;
    }
            @Override
            public int getContentLayoutId() {
                // Layout inflated by BaseNavigationActivity for this screen.
                return R.layout.activity_product_list_view_pager;
            }
    public ArrayList<String> getHeaderListFromMoreClick() {
        // Reads the clicked blocks and collects their titles as tab headers. If the extra is
        // missing, getSerializableExtra returns null and size() throws. The exception is logged,
        // and the method returns the new empty list, or a partial one if an item fails midway.
        try {
            AppLogger.trace("getViewPagerHeaderListFromMoreClick ", "ProductListViewPagerActivity", 2, "TRACE", false);
            headerTitles = new ArrayList<>();
            moreClickedItems = (ArrayList<OrderHomeBlock>) getIntent().getSerializableExtra("MoreClicked");
            for (int i = 0; i < moreClickedItems.size(); i++) {
                headerTitles.add(moreClickedItems.get(i).title);
            }
        } catch (Exception e) {
            AppLogger.logException("getViewPagerHeaderListFromMoreClick", e, "ProductListViewPagerActivity", true);
        }
        return headerTitles;

    }
    public ArrayList<String> getHeaderListFromNorms() {
        // Chooses between the KPI detail list and the norms carousel, based on the
        // "isFromKpisNormDetail" extra, which defaults to false. KPI headers use title, and
        // carousel headers use description. Only the carousel branch sets isNormsCarousel, which
        // later steers refreshFragment. Failures are logged and return whatever titles were added.
        try {
            AppLogger.trace("getViewPagerHeaderListFromNorms ", "ProductListViewPagerActivity", 2, "TRACE", false);
            headerTitles = new ArrayList<>();
            isFromKpisNorm = (Boolean) (getIntent()
                    .getBooleanExtra("isFromKpisNormDetail", false));
            if (isFromKpisNorm) {
                kpisNormDetails = (ArrayList<NormCompliance>) getIntent().getSerializableExtra("KpisNormDetails");
                for (int i = 0; i < kpisNormDetails.size(); i++) {
                    headerTitles.add(kpisNormDetails.get(i).title);
                }
            } else {
                isNormsCarousel = true;
                normsCarouselItems = (ArrayList<FilterItem>) getIntent().getSerializableExtra("NormsCarousel");
                for (int i = 0; i < normsCarouselItems.size(); i++) {
                    headerTitles.add(normsCarouselItems.get(i).description);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("getViewPagerHeaderListFromNorms", e, "ProductListViewPagerActivity", true);
        }
        return headerTitles;

    }

    public void setupCarouselHeaderClick() {
        // Wires three handlers: tab header clicks, the clear-text button and toolbar navigation.
        // It must run after initProductList, because it uses the pager, button and search field
        // created there, and before onCreate builds the header adapter, which takes
        // cCarouselHeaderClickListener.
        try {
            AppLogger.trace("carouselHeaderClickEvent ", "ProductListViewPagerActivity", 2, "TRACE", false);
            cCarouselHeaderClickListener = new CarouselActionListener() {
                @Override
                public void onClick(int position) {
                    // A negative position or the page already shown is ignored. A header click
                    // moves the pager without animation, then reloads with updateOrder true, so
                    // filter, coverage and hierarchy are reapplied for the new page.
                    if (position >= 0 && position != productViewPager.getCurrentItem()) {
                        productViewPager.setCurrentItem(position, false);
                        refreshFragment(true);
                    }
                }
            };
            clearTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.trace("Clear text button click ", "ProductListViewPagerActivity", 2, "TRACE", false);
                    // Clearing the text fires afterTextChanged, which re-runs the search with an
                    // empty string.
                    searchEditText.getText().clear();
                    clearTextButton.setVisibility(View.GONE);
                    // The all-product container stays visible only in all-product mode.
                    allProductContainer.setVisibility(isAllProductSearch ? View.VISIBLE : View.GONE);
                }

            });
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen closes with RESULT_OK only when checkOrderQuantity returns false
                    // for the cached item; a true result keeps the user here.
                    if(!DbOrderTransaction.checkOrderQuantity(ProductListViewPagerActivity.this, itemQuantity, maxOrderQty, minOrderQty, itemDescription,baseUOM)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException("carouselHeaderClickEvent", e, "ProductListViewPagerActivity", true);
        }
    }

    public void initProductList() {
        // Reads the mode flags from the intent, then prepares the parts each mode needs. In tab
        // mode it reads the headers, the starting tab, the horizontal header row and the pager. It
        // then sets up search, the keypad and the brand carousel. The pager adapter is not set
        // here; onCreate does that through initProductViewPager.
        try {
            AppLogger.trace("initProductList ", "ProductListViewPagerActivity", 2, "TRACE", false);
            // Registers this activity as RouteDataHelper's delegate.
            RouteDataHelper.getInstance().setDelegate(ProductListViewPagerActivity.this);
            LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.llSearchBar);
            mainLayout.setBackgroundColor(themedResources.getColor(R.color.ul_theme_background, null));
            // isAllProductSearch defaults to false, so an intent without the extra opens tab mode.
            isAllProductSearch = getIntent().getExtras().getBoolean("isAllProductSearch", false);

            database = new RouteVisitRepository(this);

            setFabIcon();

            showCartCount();
            if (!isAllProductSearch) {
                boolean isMore = getIntent().getExtras().getBoolean("isMore", false);
                // isMore chooses the header source, and buildProductFragments later makes the same
                // choice through isMoreClicked.
                isMoreClicked = isMore;
                if (isMore) {
                    headerTitles = getHeaderListFromMoreClick();
                } else {
                    headerTitles = getHeaderListFromNorms();
                }


                moreClickPosition = getIntent().getIntExtra("MoreClickPosition", 0);

                headerRecyclerView = (RecyclerView) findViewById(R.id.rvProductListHeader);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                headerRecyclerView.setLayoutManager(layoutManager);


                productViewPager = (ViewPager) findViewById(R.id.productListViewPager);
                // Keeps up to three pages on each side of the current one alive, so their
                // fragments and adapters survive while the user swipes.
                productViewPager.setOffscreenPageLimit(3);
                // A no-op listener is set here; onCreate adds ProductPageChangeListener once the
                // adapter exists.
                productViewPager.setOnPageChangeListener(new NoOpPageListener());
            }

            // setupSearch must run before initHierarchyCarousel, because it sets hierarchyCode and
            // parentHierarchyCode from the intent, and the carousel uses them for its where clause
            // and selected label.
            setupSearch();


            keypadLayout = (LinearLayout) this.findViewById(R.id.linKeypad);

            // Keypad buttons are laid out in the order of UnitMeasureUtils.sequence.
            initKeypadButtons(UnitMeasureUtils.sequence);
            showCartCount();


            initHierarchyCarousel();
        } catch (Exception e) {
            AppLogger.logException("initProductList", e, "ProductListViewPagerActivity", true);
        }
    }

    public void initProductViewPager() {
        // Runs only in tab mode. It needs the list filled by getHeaderListFromMoreClick or
        // getHeaderListFromNorms, because buildProductFragments reads it.
        try {
            AppLogger.trace("initProductViewPager ", "ProductListViewPagerActivity", 2, "TRACE", false);
            if (!isAllProductSearch) {
                fragmentList = buildProductFragments();
                TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentList);
                productViewPager.setAdapter(tabPagerAdapter);
            }
        } catch (Exception e) {
            AppLogger.logException("initProductViewPager", e, "ProductListViewPagerActivity", true);
        }
    }

    public void setupSearch() {
        // Binds the search views and creates productFragment in the all-product container.
        // productFragment is added even in tab mode, where the container is hidden, because
        // refreshFragment uses it to query and hands its cursor to the visible page. It then
        // attaches the search watcher and creates cartHelper with its scan and sort buttons.
        try {
            AppLogger.trace("mSearchProduct ", "ProductListViewPagerActivity", 2, "TRACE", false);
            searchEditText = (EditText) findViewById(R.id.etProductSearch);
            clearTextButton = (ImageButton) findViewById(R.id.btnClrText);
            allProductContainer = (NestedScrollView) findViewById(R.id.AllProductContainer);
            clearTextButton.setVisibility(View.GONE);


            FrameLayout flAllProductContainer = (FrameLayout) findViewById(R.id.flAllProductContainer);
            // productFragment is created only when this layout contains flAllProductContainer.
            if (flAllProductContainer != null) {
                //Brand filter of all product screen
                HierarchyItem brandSelectedHirerchy = (getIntent()
                        .getParcelableExtra("com.evdenor.xnappresales.orderlist.product"));

                // With a brand HierarchyItem in the intent, the fragment gets the brand's code and
                // the current search text as arguments. Without one, newInstanceWithFilter builds
                // it from the current filter selection.
                if (brandSelectedHirerchy != null) {
                    String masterDataUri = brandSelectedHirerchy.code;
                    hierarchyCode = brandSelectedHirerchy.code;
                    parentHierarchyCode = brandSelectedHirerchy.parentCode;
                    String currentSearchText = searchText;
                    OrderHomeFragment fragment = new OrderHomeFragment();
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("agr_fragment_searhtext", currentSearchText);
                        bundle.putString("agr_fragment_hierarchycode", masterDataUri);
                        bundle.putString("agr_fragment_searchtaggroup", "");
                        fragment.setArguments(bundle);
                    } catch (Exception e) {
                        AppLogger.logException("Instance", e, "OrderHomeFragment", true);
                    }
                    productFragment = fragment;
                } else {
                    productFragment = OrderHomeFragment.newInstanceWithFilter(null, -3, 1, ProductFilterActivity.selectedFilters);
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // A plain add with commit; the transaction is applied asynchronously, so
                // productFragment's views and adapter may not exist right after this call.
                fragmentTransaction.add(R.id.flAllProductContainer, productFragment);
                fragmentTransaction.commit();
                allProductContainer.setVisibility(isAllProductSearch ? View.VISIBLE : View.GONE);
            }


            searchEditText.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable editable) {

                    // This condition holds for any text, including an empty field, so every edit
                    // runs the block. This includes clearing the field.
                    if (editable.toString().length() > 0 || editable.toString().equalsIgnoreCase("")) {
                        clearTextButton.setVisibility(View.VISIBLE);
                        // The search runs only when checkOrderQuantity returns false for the
                        // cached item; otherwise the typed text is not applied.
                        if(!DbOrderTransaction.checkOrderQuantity(ProductListViewPagerActivity.this, itemQuantity, maxOrderQty, minOrderQty, itemDescription,baseUOM)) {
                            searchText = editable.toString();
                            // Line breaks are removed, and single quotes are doubled for use
                            // inside an SQL string literal, so O'Neil becomes O''Neil.
                            searchText = searchText.replace("\n", ""); //avoid line breaks
                            searchText = searchText.replace("'", "''");
                            AppLogger.info("Searched Product : " + searchText, "ProductListViewPagerActivity");
                            // For dbType 1, applyHierarchyParams takes the parameters. For other
                            // types they are copied straight onto the fragment and its adapter.
                            if (AppConfig.dbType == 1) {
                                productFragment.applyHierarchyParams(
                                        coverageIndicator,
                                        searchText,
                                        hierarchyCode,
                                        filterSelected);
                            } else {
                                OrderHomeFragment fragment = productFragment;
                                String currentSearchText = searchText;
                                String currentParentCode = parentHierarchyCode;
                                String currentHierarchyCode = hierarchyCode;
                                String currentFilter = filterSelected;
                                int currentCoverage = coverageIndicator;
                                try {
                                    fragment.parentHierarchyCode = currentParentCode;
                                    fragment.hierarchyCode = currentHierarchyCode;
                                    fragment.filterClause = currentFilter;
                                    // If productFragment has no adapter yet, the assignment below
                                    // throws. The catch logs it, and refreshFragment still runs
                                    // afterwards.
                                    OrderHomeDefaultAdapter listAdapter = fragment.productAdapter;
                                    listAdapter.hierarchyCode = currentHierarchyCode;
                                    listAdapter.parentHierarchyCode = currentParentCode;
                                    listAdapter.searchText = currentSearchText;
                                    listAdapter.filterSelected = currentFilter;
                                    listAdapter.coverageIndicator = currentCoverage;
                                } catch (Exception e) {
                                    AppLogger.logException("setParams", e, "OrderHomeFragment", true);
                                }
                            }



                            // false skips applySearchParams, so only the text and hierarchy values
                            // just set take effect.
                            refreshFragment(false);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
            // cartHelper exists only once setupSearch gets this far; onAddItemToCartSubmit writes
            // to it.
            cartHelper = new BarcodeNavigator(this);
            cartHelper.initScanButton();
            cartHelper.initSortButton();
        } catch (Exception e) {
            AppLogger.logException("mSearchProduct", e, "ProductListViewPagerActivity", true);
        }
    }
    public void refreshFragment(boolean updateOrder) {
        // Reloads productFragment and shows the result. With updateOrder true, filter, coverage
        // and hierarchy are reapplied first. Clicked-block and norms-carousel tabs get
        // productFragment's cursor swapped into the current page's adapter. All-product mode, KPI
        // tabs and an empty page list only refresh productFragment itself. Finally the keypad is
        // hidden and the floating button and cart count are restored.
        try {
            if(updateOrder) {
                productFragment.applySearchParams(filterSelected, coverageIndicator, hierarchyCode);
            }
            // The norms-carousel branch at the bottom runs only with tab mode, a non-empty page
            // list and isNormsCarousel all true; every other case enters this branch.
            if (isAllProductSearch || fragmentList == null || fragmentList.size() <= 0 || !isNormsCarousel) {
                if (!isAllProductSearch && fragmentList != null && fragmentList.size() > 0 && isMoreClicked) {
                    // In clicked-block tabs, productFragment reloads for the block at the current
                    // page; on page 2 it uses moreClickedItems.get(2).
                    productFragment.refreshProductsForBlock(moreClickedItems.get(productViewPager.getCurrentItem()));
                    Cursor refreshedCursor = productFragment.productAdapter.cursor;
                    OrderHomeFragment currentFragment = (OrderHomeFragment) fragmentList.get(productViewPager.getCurrentItem());
                    // The current page's adapter and productFragment's adapter now hold the same
                    // cursor object.
                    currentFragment.productAdapter.swapCursor(refreshedCursor);
                } else {
                    productFragment.refreshProductsForBlock(null);
                    productFragment.productAdapter.notifyDataSetChanged();
                }

            } else {

                // On page 2 the query uses normsCarouselItems.get(2).binaryPosition; the resulting
                // cursor is then shared with that page.
                productFragment.refreshProductList(normsCarouselItems.get(productViewPager.getCurrentItem()).binaryPosition);
                Cursor refreshedCursor = productFragment.productAdapter.cursor;
                OrderHomeFragment currentFragment = (OrderHomeFragment) fragmentList.get(productViewPager.getCurrentItem());
                currentFragment.productAdapter.swapCursor(refreshedCursor);

            }
            // An open keypad is closed after every refresh.
            if (keypadLayout.getVisibility() == View.VISIBLE) {
                keypadLayout.setVisibility(View.GONE);
            }
            if (floatingButton != null) {
                floatingButton.setVisibility(View.VISIBLE);
            }

            if (cartCountText != null) {
                showCartCount();
            }
        } catch (Exception e) {
            AppLogger.logException("refreshFragment", e, "ProductListViewPagerActivity", true);
        }
    }



            public void initHierarchyCarousel() {
        // Builds the horizontal brand carousel from the hierarchy level in AppConfig. The rows are
        // filtered by a where clause built from hierarchyCode at call time. An empty hierarchyCode
        // gives an empty clause and labels the selection "All". The clause is fixed here, so
        // picking a brand later does not rebuild the carousel list.
        hierarchyCarousel = findViewById(R.id.rvHierarchyCarousal);
        hierarchyCarousel.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        String whereCause = "";
        // For dbType 1 the clause is a prefix match. Code 'AB' gives " AND
        // SUBSTR(B.HierarchyCode,1, LENGTH('AB' )) LIKE 'AB' ". sqlEscapeString adds the
        // surrounding quotes and doubles any quote inside.
        if (AppConfig.dbType == 1) {
            if (!hierarchyCode.isEmpty()) {
                String quotedCode = DatabaseUtils.sqlEscapeString(hierarchyCode);
                whereCause = " AND SUBSTR(B.HierarchyCode,1, LENGTH(" + quotedCode + " )) LIKE " + quotedCode + " ";
            }
        } else {

            if (!hierarchyCode.isEmpty()) {
                String quotedCode = DatabaseUtils.sqlEscapeString(hierarchyCode);
                // The parent code is used only when it is set and differs from the code. Otherwise
                // the code itself stands in for it.
                boolean useParent = !parentHierarchyCode.isEmpty() && !parentHierarchyCode.equalsIgnoreCase(hierarchyCode);
                String quotedParent = useParent ? DatabaseUtils.sqlEscapeString(parentHierarchyCode) : quotedCode;
                // Take getCategoryLevel() as 2, secondCategoryLevel as 3, code 'X' and parent 'P'.
                // The result is " AND (P.CategoryCode2 = 'P' AND  P.CategoryCode3 = 'X')". Without
                // a distinct parent it is " AND (P.CategoryCode2 = 'X' OR  P.CategoryCode3 =
                // 'X')".
                if(AppConfig.secondCategoryLevel!=0) {
                    whereCause = " AND (P.CategoryCode" + AppConfig.getCategoryLevel() + " = " +
                            (useParent ? (quotedParent + " AND ") : (quotedCode + " OR ")) +
                            " P.CategoryCode" + AppConfig.secondCategoryLevel + " = " + quotedCode + ")";
                }else {
                    // With secondCategoryLevel 0, only the main level is compared, against the
                    // parent when used, otherwise against the code.
                    whereCause = " AND (P.CategoryCode" + AppConfig.getCategoryLevel() + " = " +
                            (useParent ? (quotedParent) : (quotedCode)) +
                            ")";
                }
            }
        }

        // A brand pick stores the new code and applies it with the current filter selection. In
        // tab mode with clicked blocks, the fragment and adapter fields are then set directly,
        // with an empty filter and the current page's block. Otherwise applyHierarchyParams runs
        // again with an empty filter, which replaces the filter from the first call. The list
        // reloads only when checkOrderQuantity returns false.
        BrandAdapter.OnBrandSelectedListener listener = item -> {
            hierarchyCode = item.code;

            productFragment.applyHierarchyParams(
                    coverageIndicator,
                    searchText,
                    hierarchyCode,
                    ProductFilterActivity.selectedFilters);
            if (isMoreClicked) {
                OrderHomeFragment fragment = productFragment;
                String currentSearchText = searchText;
                String currentHierarchyCode = hierarchyCode;
                int currentCoverage = coverageIndicator;
                // The block comes from the pager's current page, so this branch depends on tab
                // mode having set productViewPager.
                OrderHomeBlock block = moreClickedItems.get(productViewPager.getCurrentItem());
                try {
                    fragment.hierarchyCode = currentHierarchyCode;
                    fragment.filterClause = "";
                    fragment.searchBlock = block;
                    OrderHomeDefaultAdapter listAdapter = fragment.productAdapter;
                    // The adapter is skipped when it does not exist yet; the fragment fields are
                    // still set.
                    if (listAdapter != null) {
                        listAdapter.hierarchyCode = currentHierarchyCode;
                        listAdapter.searchText = currentSearchText;
                        listAdapter.filterSelected = "";
                        listAdapter.coverageIndicator = currentCoverage;
                        listAdapter.block = block;
                    }
                } catch (Exception e) {
                    AppLogger.logException("setParams", e, "OrderHomeFragment", true);
                }
            } else {
                productFragment.applyHierarchyParams(
                        coverageIndicator,
                        searchText,
                        hierarchyCode,
                        ""
                );
            }
            if (!DbOrderTransaction.checkOrderQuantity(ProductListViewPagerActivity.this, itemQuantity, maxOrderQty, minOrderQty, itemDescription, baseUOM)){
                refreshFragment(false);
            }
        };

        BrandAdapter adapter = new BrandAdapter(this, DbOrderTransaction.getHierarchyListByLevel(AppConfig.getCategoryLevel(), whereCause), listener, hierarchyCode.isEmpty() ? "All" : hierarchyCode);

        hierarchyCarousel.setAdapter(adapter);
    }

     /*
      Dialog to show copy screen
      */
           public void showCopyDialog(int position) {
        // Position 1 offers copying the SO and position 2 the RO; any other value shows nothing.
        // onConfirmOk and onConfirmCancel branch on the same values 1 and 2.
        try {
            DialogFragment myDialogFragment;
            if (position == 1) {
                AppLogger.trace("copyAllSO dialog", "ProductListViewPagerActivity", 2, "TRACE", false);
                myDialogFragment = CustomConfirmDialogFragment.newInstance(position, getString(R.string.LblText_Order), getString(R.string.Msg_CopySO), true);
                myDialogFragment.show(getSupportFragmentManager(), "dlgFragment");
            } else if (position == 2) {
                AppLogger.trace("copyAllRO dialog", "ProductListViewPagerActivity", 2, "TRACE", false);
                myDialogFragment = CustomConfirmDialogFragment.newInstance(position, getString(R.string.LblText_Order), getString(R.string.Msg_CopyRO), true);
                myDialogFragment.show(getSupportFragmentManager(), "dlgFragment");
            }
        } catch (Exception ex) {
            AppLogger.logException("showAlertDialog : SO/RO", ex, "ProductListViewPagerActivity", true);
        }
    }

     /*
     Sorts the product list again
     */
           @Override
    public void onSortList() {
        // true makes refreshFragment call applySearchParams before the reload, so the new sort
        // takes effect together with the current filter, coverage and hierarchy.
        try {
            AppLogger.info("SortList", "ProductListViewPagerActivity");
            refreshFragment(true);
        } catch (Exception ex) {
            AppLogger.logException("SortList", ex, "ProductListViewPagerActivity", true);
        }
    }

     /*
           Called when user cancels the SO/RO copy
           */
           @Override
    public void onConfirmCancel(int confirmType) {
        // Cancelling only writes a trace entry; no data changes.
        if (confirmType == 1) {
            AppLogger.trace("Cancel SO", "ProductListViewPagerActivity", 2, "TRACE", false);
        } else if (confirmType == 2) {
            AppLogger.trace("Cancel RO", "ProductListViewPagerActivity", 2, "TRACE", false);
        }
    }

     /*
           Called when user confirms to copy the SO/RO
            */
           @Override
    public void onConfirmOk(int confirmType) {
        // Type 1 copies the products in the list shown into held orders. It takes
        // productFragment's cursor, or in norms-carousel mode the cursor of the current page. Type
        // 2 copies through copyRoToHeldOrders without a cursor. Both reload the lists and update
        // the cart count. Any other type returns before showCartCount.
        if (confirmType == 1) {
            AppLogger.trace("Copy SO - Yes clicked", "ProductListViewPagerActivity", 2, "TRACE", false);
            Cursor cursor = productFragment.productAdapter.cursor;
            if(isNormsCarousel) {
                OrderHomeFragment currentFragment = (OrderHomeFragment) fragmentList.get(productViewPager.getCurrentItem());
                cursor = currentFragment.productAdapter.cursor;
            }
            DbOrderTransaction.insertHeldOrders(this,cursor);
            refreshFragment(true);
            // productViewPager stays null in all-product mode, so the page redraw is skipped
            // there.
            if (productViewPager != null) {
                productViewPager.getAdapter().notifyDataSetChanged();
            }
        } else if (confirmType == 2) {
            AppLogger.trace("Copy RO - Yes clicked", "ProductListViewPagerActivity", 2, "TRACE", false);
            DbOrderTransaction.copyRoToHeldOrders(this);
            refreshFragment(true);
            if (productViewPager != null) {
                productViewPager.getAdapter().notifyDataSetChanged();
            }
        } else {
            return;
        }
        showCartCount();
    }


    /*
        Called from toolbar, when user clicks on FILTER/OrderSummary/COPY_ALL
        */
           @Override
    public void onToolbarMenuItemSelected(int position) {
            // Toolbar ids: 1 opens the filter screen, 15, 22 and 26 open the order summary, and 23
            // and 24 ask to copy SO or RO. All other ids go to the base class.
            switch (position) {
                case 1:
                    // A true result blocks the filter screen, so the cached item's quantity must
                    // pass first.
                    boolean bFilterNotAllowed = DbOrderTransaction.checkOrderQuantity(this, itemQuantity, maxOrderQty, minOrderQty,itemDescription, baseUOM);
                    if (!bFilterNotAllowed) {
                        AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_FILTER clicked", "OrderHomeActivity", 2, "TRACE", false);
                        Intent myIntent = new Intent(this, ProductFilterActivity.class);
                        // Category or hierarchy codes are sent only when the base filterItems list
                        // is null or empty. dbType 0 sends loadCategoryFilterMap and any other
                        // type sends loadHierarchyCodes. The result arrives as request 100.
                        if (filterItems == null || filterItems.size() == 0) {
                            myIntent.putExtra("com.evdenor.xnappsalesng.intentdata.hierarchyCode", (AppConfig.dbType == 0) ? (Serializable) productFragment.loadCategoryFilterMap() : (Serializable) productFragment.loadHierarchyCodes());
                        }
                        myIntent.putExtra("com.evdenor.xnappsalesng.intentdata.callingclass", "ProductListViewPagerActivity");
                        startActivityForResult(myIntent, 100);

                    }
                    break;
                case 15:
                case 22:
                case 26:
                    // Without a customer or visit key, a visit is started instead. With a
                    // non-empty held order, the summary opens as request 10, provided
                    // checkOrderQuantity returns false. An empty cart only shows a message.
                    if (CustomerRepository.customerId == 0 || CustomerVisitDb.visitKey == 0) {
                        startVisitOperation();
                    } else if (database.getHeldOrderItemCount(CustomerRepository.customerId) > 0L) {
                        if (!DbOrderTransaction.checkOrderQuantity(this, itemQuantity, maxOrderQty, minOrderQty, itemDescription, baseUOM)) {
                            Intent summaryIntent = new Intent(this, OrderSummaryActivity.class);
                            startActivityForResult(summaryIntent, 10);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.Msg_EmptyCart), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 23:
                    AppLogger.trace("onToolBarMenuItemSelected -MENU_ITEM_COPY_ALL_SO ", "ProductListViewPagerActivity", 2, "TRACE", false);
                    // Copying needs both a customer and an active visit; otherwise the user is
                    // told to start a visit.
                    if (CustomerRepository.customerId != 0 && CustomerVisitDb.visitKey != 0) {
                        showCopyDialog(1);
                    } else {
                        Toast.makeText(ProductListViewPagerActivity.this, R.string.Msg_Start_Visit, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 24:
                    AppLogger.trace("onToolBarMenuItemSelected -MENU_ITEM_COPY_ALL_RO ", "ProductListViewPagerActivity", 2, "TRACE", false);
                    if (CustomerRepository.customerId != 0 && CustomerVisitDb.visitKey != 0) {
                        showCopyDialog(2);
                    } else {
                        Toast.makeText(ProductListViewPagerActivity.this, R.string.Msg_Start_Visit, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    super.onToolbarMenuItemSelected(position);
                    break;
            }
    }
            public void onBtnKeyPadCopy(View view) {

            }
            /**
             * Performs functionality of the Ok button of keypad.
             */
    @Override
    public void btnKeyPadOk(View view) {
        // The floating button and cart count are restored before the base class handles the keypad
        // OK.
        floatingButton.setVisibility(View.VISIBLE);
        showCartCount();
        super.btnKeyPadOk(view);
    }



    /**
     * Handles results of the barcode scan, filter, order summary, cart, POD capture
     * and ship-to address screens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches results by request code: barcode scans, 100 filter, 10 order summary, 111
        // item values, 15 POD capture and 16 ship-to address. Request 15 runs the PDF task
        // whatever its result code. Request 16 needs RESULT_OK before it starts the visit.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // parseActivityResult returns null for request codes that are not the scanner's, so
            // other results pass this block untouched.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null) {
                if (scanResult.getContents() == null) {
                    Toast.makeText(this,
                            getResources().getString(R.string.LblText_Order_Status_Cancelled),
                            Toast.LENGTH_LONG).show();
                } else {
                    // A new BarcodeNavigator, not the cartHelper field, opens the product matching
                    // the scanned contents.
                    BarcodeNavigator cartHelper = new BarcodeNavigator(this);
                    cartHelper.openProductByBarcode(scanResult.getContents());
                }
            }

            // The returned filter and coverage are stored, applied to productFragment and applied
            // once more by refreshFragment(true). The toolbar menu gets the same ids as in
            // onCreate.
            if (requestCode == 100 && resultCode == RESULT_OK) {
                filterSelected = data.getExtras().getString("com.evdenor.xnappsalesng.intentdata.filterSELECTED","");
                coverageIndicator = data.getExtras().getInt("com.evdenor.xnappsalesng.intentdata.CoverageIndicator",0);
                productFragment.applySearchParams(
                        filterSelected,
                        coverageIndicator,
                        hierarchyCode);
                setSelectedIds(!hasRouteBook && !hasHeldOrder ? Arrays.asList(1) :
                        Arrays.asList(23, 1, 24));
                refreshFragment(true);
            }else if (requestCode == 10 && resultCode == RESULT_OK) {
                refreshFragment(true);
                productFragment.productAdapter.notifyDataSetChanged();

                showCartCount();
                boolean summaryBackKey = false;
                boolean orderSaved = false;
                balanceDue = 0;
                if(data != null) {
                    summaryBackKey = data.getExtras().getBoolean("com.evdenor.xnappsalesng.intentdata.oredersummarybackkey", false);
                    orderSaved  = data.getBooleanExtra("com.evdenor.xnappsalesng.intentdata.orderSaved",false);
                    balanceDue  = data.getDoubleExtra("OrderSummaryTotalBalDueAmt",0);
                }
                if (orderSaved) {
                    // param312 1 opens the POD dialog and 2 opens the CapturePOD screen as request
                    // 15; any other value builds the PDF at once.
                    if(RouteSettings.param312 == 1){
                        startCapturePodDialog(balanceDue,false);
                    }else if(RouteSettings.param312 == 2){
                        Intent capturePODrequest = new Intent(this, CapturePOD.class);
                        capturePODrequest.putExtra("AssetPlacementRequest", false);
                        startActivityForResult(capturePODrequest, 15);
                    }else {
                        PdfGenerationTask pdfTask = new PdfGenerationTask(ProductListViewPagerActivity.this, balanceDue);
                        pdfTask.execute();
                    }
                } else if (!summaryBackKey) {
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
                // The values come straight from the returned extras. A missing "BaseUOM" or
                // "ItemDescription" becomes null, and missing numbers become 0.
                baseUOM = data.getStringExtra("BaseUOM");
                itemDescription = data.getStringExtra("ItemDescription");
                itemQuantity = data.getDoubleExtra("ItemQuantity",0);
                minOrderQty = data.getDoubleExtra("MinOrderQty", 0);
                maxOrderQty = data.getDoubleExtra("MaxOrderQty", 0);
                refreshFragment(true);
            }



            // balanceDue here is the value stored when the summary returned, before CapturePOD was
            // opened.
            if (requestCode == 15) {
                PdfGenerationTask pdfTask = new PdfGenerationTask(ProductListViewPagerActivity.this, balanceDue);
                pdfTask.execute();
            }


            if (resultCode == RESULT_OK && requestCode == 16) {
                // flag to say that address was selected.
                isShipToAddressSelected = true;
                // use the location picked on the ship-to address screen when enabled
                if (RouteSettings.param211 == 1 && AppConfig.shipToEnabled == 1) {
                    // The picked location replaces the current one only when either coordinate is
                    // non-zero; both at zero keeps the existing latitude and longitude.
                    if (CustomerShipToAddressActivity.pickedShipToLon != 0 || CustomerShipToAddressActivity.pickedShipToLat != 0){
                        latitude = CustomerShipToAddressActivity.pickedShipToLat;
                        longitude = CustomerShipToAddressActivity.pickedShipToLon;
                    }
                }
                // The visit starts after the address flag and any coordinates are set, so it uses
                // them.
                startVisitOperation();
            }

        } catch (Exception ex) {
            AppLogger.logException("onActivityResult", ex, "ProductListViewPagerActivity", true);
        }
    }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                // Setup order matters. The row counts choose the toolbar. initProductList fills
                // the mode flags, headers and views. setupCarouselHeaderClick creates the click
                // listener, which the header adapter needs. The pager adapter must be set before
                // the page listener and the starting tab. The PDF receiver is registered last.
                try {
                    super.onCreate(savedInstanceState);
                    registerInstanceReceiver("ProductListViewPagerActivity");
                    AppLogger.trace("onCreate ", "ProductListViewPagerActivity", 2, "TRACE", false);
                    // Each flag is true only when its table has at least one row.
                    hasRouteBook =  SyncState.getInstance().getDatabase().executeScalarInt("SELECT COUNT(*) From RtRouteBook") > 0;
                    hasHeldOrder = SyncState.getInstance().getDatabase().executeScalarInt("SELECT COUNT(*) From xoHeldOrder") > 0;

                    // Without route book or held order rows only id 1, the filter, is offered;
                    // otherwise ids 23, 1 and 24 are offered.
                    setActionBar(!hasRouteBook && !hasHeldOrder ? Arrays.asList(1) :
                            Arrays.asList(23, 1, 24),
                            getResources().getString(R.string.title_activity_ProductList), 0, 22);
                    initProductList();

                    setupCarouselHeaderClick();



                    try {
                        AppLogger.trace("initCarouselHeaderRow ", "ProductListViewPagerActivity", 2, "TRACE", false);
                        if (!isAllProductSearch) {
                            // Only tab mode has a header row. It shows headerTitles, and clicks
                            // move the pager through cCarouselHeaderClickListener.
                            carouselHeaderAdapter = new CarouselHeaderAdapter(headerTitles, cCarouselHeaderClickListener);
                            headerRecyclerView.setAdapter(carouselHeaderAdapter);
                        }
                    } catch (Exception e) {
                        AppLogger.logException("initCarouselHeaderRow", e, "ProductListViewPagerActivity", true);
                    }

                    initProductViewPager();

                    try {
                        AppLogger.trace("initViewPagerScroll ", "ProductListViewPagerActivity", 2, "TRACE", false);


                        if (!isAllProductSearch) {
                            ProductPageChangeListener cPageChangeListener = new ProductPageChangeListener(this);
                            productViewPager.addOnPageChangeListener(cPageChangeListener);
                            // The starting tab is chosen after the adapter exists; a call before
                            // that would have no pages to select.
                            productViewPager.setCurrentItem(moreClickPosition);
                        }
                    } catch (Exception e) {
                        AppLogger.logException("initViewPagerScroll", e, "ProductListViewPagerActivity", true);
                    }

                    // Registers the receiver so a PDF broadcast finishes this screen with
                    // RESULT_OK.
                    registerReceiver(pdfReceiver, new IntentFilter("com.evdenor.xnappsalesng.INTENT_ACTION_PDF"), null, null, Context.RECEIVER_EXPORTED);
                } catch (Exception ex) {
                    AppLogger.logException("onCreate", ex, "ProductListViewPagerActivity", true);
                }
            }
            @Override
    public void onDestroy() {
        // Both receivers registered during onCreate are removed. If either unregister throws, for
        // example because registration failed earlier, the exception is logged.
        super.onDestroy();

        try {
           unregisterReceiver(baseReceiver);
            unregisterReceiver(pdfReceiver);
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "ProductListViewPagerActivity", true);
        }
    }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent) {
        // With the keypad open, Back closes it and restores the floating button and count, but
        // only when checkOrderQuantity returns false. Otherwise Back finishes the screen.
        // Returning false reports every key, Back included, as not handled.
        try {
            AppLogger.trace("onKeyDown ", "ProductListViewPagerActivity", 2, "TRACE", false);
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (keypadLayout.getVisibility() == View.VISIBLE) {
                    if(!DbOrderTransaction.checkOrderQuantity(ProductListViewPagerActivity.this, itemQuantity, maxOrderQty, minOrderQty, itemDescription, baseUOM)) {
                        keypadLayout.setVisibility(View.GONE);
                        floatingButton.setVisibility(View.VISIBLE);
                        showCartCount();
                    }
                } else {
                    finish();
                    super.onBackPressed();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, "ProductListViewPagerActivity", true);
        }
        return false;
    }

            @Override
            public void onResume() {
        // The floating button icon and cart count are refreshed each time the screen returns,
        // since other screens such as the order summary can change the cart.
        super.onResume();
        setFabIcon();
        showCartCount();
    }
}
