/*
 * Builds one block of an order home screen as a fragment. Static factories pack a mode into the
 * argument bundle, onCreate copies it into fields, and onCreateView picks a layout and loader from
 * the block's rank, or the product list when no block is given. Banner and video blocks fill a
 * ViewPager from loadBannerItems, carousel blocks fill a horizontal RecyclerView, rank 17 fills a
 * four-column icon grid, and the other cases query products into OrderHomeDefaultAdapter. The
 * apply…Params methods copy filter and search values onto the fragment and the product adapter,
 * and the refresh methods then rerun the product query and swap the adapter's cursor. Cursors held
 * in fields are closed in onDestroy, and banner auto-scroll callbacks are removed in
 * onDestroyView.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evdenor.xnappsalesng.activities.OrderHomeActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;
import com.evdenor.xnappsalesng.activities.ProductFilterActivity;
import com.evdenor.xnappsalesng.adapter.ClickableViewPager;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.logging.AppLogger;
import app.listeners.CartActionListener;
import app.model2.BannerItem;
import app.model2.FilterItem;
import app.model2.OrderHomeBlock;
import app.sales.AppConfig;
import app.sales.DbOrderTransaction;
import app.ui2.CategoryCarouselAdapter;
import app.ui2.OrderHomeDefaultAdapter;
import app.ui2.PromoBannerPagerAdapter;
import app.ui2.SelectedHierarchyAdapter;
import app.ui2.VideoPagerAdapter;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;

public class OrderHomeFragment extends androidx.fragment.app.Fragment {
    public static double lastMaxValue;
    public static double lastMinValue;
    public static double lastRangeValue;
    public static String savedFilterText;
    public static String savedSearchText;
    public CategoryCarouselAdapter carouselAdapter;
    public PromoBannerPagerAdapter bannerAdapter;
    public VideoPagerAdapter videoAdapter;
    public OrderHomeDefaultAdapter productAdapter;
    public SelectedHierarchyAdapter categoryAdapter;
    /**
     * productCursor is set by the refresh methods and handed to the product adapter through
     * changeCursor; categoryCursor is opened by initCategoryIcons. Both are closed in onDestroy.
     */
    public Cursor productCursor, categoryCursor;
    public int pageIndex, displayMode;
    public RecyclerView carouselView, orderListView, categoryView;
    public LinearLayout carouselLayout;
    public LinearLayout.LayoutParams carouselParams;
    public LinearLayout bannerContainer;
    public LinearLayoutManager linearLayoutManager;
    /**
     * Created by startBannerAutoScroll. The handler only carries the first delayed run; later runs
     * are posted on bannerPager, which is why cleanup removes the runnable from both.
     */
    public Handler autoScrollHandler;
    public Runnable autoScrollRunnable;
    public View rootView;
    public ClickableViewPager bannerPager;
    public OrderHomeBlock searchBlock;
    public CartActionListener listener;
    public OrderHomeItemCallback carouselClickListener;
    public ProductDetailsLauncher orderClickListener;
    /**
     * Page the auto-scroll advances from. onPageSelected keeps it in step with swipes, so
     * auto-scroll resumes from the page the user chose.
     */
    public int currentBannerIndex = 0;
    /**
     * Milliseconds before the first auto-scroll and between later ones.
     */
    public final int autoScrollDelayMs = 2000;
    /**
     * Each load closes the previous cursor in these fields before replacing it, and onDestroy
     * closes whatever is left.
     */
    public Cursor normsCursor = null;
    public Cursor orderCursor = null;
    public ArrayList<BannerItem> bannerItems = null;
    /**
     * Passed to queryProductItems as its second argument by loadOrderHomeList. The apply…Params
     * methods overwrite it.
     */
    public String hierarchyCode = "";
    public String parentHierarchyCode = "";
    public String itemList = "";
    /**
     * The factories store -3 (block and binary-position forms), -2 (item list) or a caller value.
     * It is passed to the product query as the filter mode.
     */
    public int filterMode = 0;
    /**
     * 1 for the binary-position factory and 0 for the block factories. The item-list factory
     * stores nothing, so onCreate reads 0.
     */
    public int fragmentType = 0;
    public int productPageType = 0;
    public int columnCount = 1;
    public String searchText = "";
    public String filterLabel = "";
    public int binaryPosition = 0;
    public String filterClause = "";
    public String searchKeyword = "";
    /**
     * Only applyFilterParams sets this to true. Nothing in this class resets it.
     */
    public boolean filtersApplied = false;
    /**
     * loadCarouselHeaders appends to this list without clearing it first.
     */
    public final ArrayList<FilterItem> carouselHeaders = new ArrayList<>();
    /**
     * Forwarded to OrderHomeDefaultAdapter when the product list is built.
     */
    public boolean comeFromBtoB = false;

    /**
     * Builds a product list with no block and fragment type 1. The binary position and clause go
     * to the product query through onCreate. Its keys, including the "agr_" spelling, must match
     * the ones onCreate reads.
     */
    public static OrderHomeFragment newInstanceForBinaryPosition(int binaryPosition, String filterClause) {
        OrderHomeFragment fragment = new OrderHomeFragment();
        try {

            Bundle args = new Bundle();
            // Storing null leaves searchBlock null after onCreate, and onCreateView then takes the
            // default product-list path.
            args.putParcelable("arg_search_block_details", null);
            args.putInt("agr_filter_mode", -3);
            args.putInt("agr_fragment_type", 1);
            args.putInt("agr_product_page_type", 1);
            args.putInt("agr_product_binary_position", binaryPosition);
            args.putString("agr_filter_clause", filterClause);
            fragment.setArguments(args);

        } catch (Exception e) {
            // If putting arguments fails, the fragment is still returned. Without arguments,
            // onCreate keeps the field defaults.
            AppLogger.logException("Instance", e, "OrderHomeFragment", true);
        }
        return fragment;
    }

    /**
     * Stores only the filter mode -2, the item codes and the flag. Without a block, onCreateView
     * shows the default product list with fragment type and page type 0.
     */
    public static OrderHomeFragment newInstanceForItemList(String itemCodes, boolean isComeBtoB) {
        OrderHomeFragment fragment = new OrderHomeFragment();
        try {

            Bundle args = new Bundle();
            args.putInt("agr_filter_mode", -2);
            args.putString("arg_Item_List", itemCodes);
            args.putBoolean("arg_is_come_from_b_to_b", isComeBtoB);
            fragment.setArguments(args);
        } catch (Exception e) {
            AppLogger.logException("Instance", e, "OrderHomeFragment", true);
        }
        return fragment;
    }

    /**
     * A block factory with page type 1. The block's rank decides, in onCreateView, which layout
     * and loader are used.
     */
    public static OrderHomeFragment newInstanceForBlock(OrderHomeBlock block) {
        OrderHomeFragment fragment = new OrderHomeFragment();
        try {
            Bundle args = new Bundle();
            args.putParcelable("arg_search_block_details", block);
            args.putInt("agr_filter_mode", -3);
            args.putInt("agr_fragment_type", 0);
            args.putInt("agr_product_page_type", 1);
            fragment.setArguments(args);
        } catch (Exception e) {
            AppLogger.logException("Instance", e, "OrderHomeFragment", true);
        }
        return fragment;
    }

    /**
     * Like newInstanceForBlock, but the filter mode and page type come from the caller, and
     * filterText is stored under the clause key read into filterClause.
     */
    public static OrderHomeFragment newInstanceWithFilter(OrderHomeBlock block, int filterMode, int pageType, String filterText) {
        OrderHomeFragment fragment = new OrderHomeFragment();
        try {
            Bundle args = new Bundle();
            args.putParcelable("arg_search_block_details", block);
            args.putInt("agr_filter_mode", filterMode);
            args.putInt("agr_fragment_type", 0);
            args.putInt("agr_product_page_type", pageType);
            args.putString("agr_filter_clause", filterText);
            fragment.setArguments(args);
        } catch (Exception e) {
            AppLogger.logException("Instance", e, "OrderHomeFragment", true);
        }
        return fragment;
    }
    /**
     * Chooses a query by rank, then turns each row into a BannerItem using the columns that query
     * returns. A rank with no query leaves the cursor null, and the result is empty. A null block
     * throws inside the try, so the error is logged and an empty list is returned. If a row fails
     * mid-walk, the items added so far are returned. The cursor is always closed in finally.
     */
    public static ArrayList<BannerItem> loadBannerItems(OrderHomeBlock block) {
        ArrayList<BannerItem> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            switch (block.rank) {
                case 1:
                    cursor = DbOrderTransaction.getBannerCursor(block);
                    break;
                case 8:
                    cursor = DbOrderTransaction.getPromotionVideoUrl(block);
                    break;
                case 11:
                    cursor = DbOrderTransaction.getHierarchyVideoUrl(block);
                    break;
                case 15:
                    cursor = DbOrderTransaction.getSearchTagGroup(block.email, block);
                    break;
                case 16:
                    cursor = DbOrderTransaction.getMergeBannerImageDetails(block);
                    break;
            }
            if (cursor != null && cursor.moveToFirst()) {

                // Counts the kept rank-16 rows of block type 1, which is what each row's iLimit is
                // compared against.
                int count = 0;
                do {
                    BannerItem item = new BannerItem();
                    switch (block.rank) {
                        case 1:
                            item.imageUrl = cursor.getString(cursor.getColumnIndex("Thumbnail_promotionImageURL"));
                            item.modifiedDateTime = cursor.getString(cursor.getColumnIndex("ModifiedDateTime"));
                            item.planNumber = cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber"));

                            // Quota mode 1 reads the row's quota code and mode 0 sets it empty.
                            // Any other mode leaves BannerItem's default.
                            if (AppConfig.quotaMode == 1) {
                                item.promotionQuotaCode = cursor.getString(cursor.getColumnIndex("PromotionQuotaCode"));
                            } else if (AppConfig.quotaMode == 0) {
                                item.promotionQuotaCode = "";
                            }
                            break;

                        case 8:
                        case 11:
                            item.videoUrl = cursor.getString(cursor.getColumnIndex("VideoURL"));
                            break;

                        case 15:
                            item.imageUrl = cursor.getString(cursor.getColumnIndex("SearchTagBannerImage"));
                            item.modifiedDateTime = cursor.getString(cursor.getColumnIndex("ModifiedDateTime"));
                            item.searchTagCode = cursor.getString(cursor.getColumnIndex("SearchTagCode"));
                            // A null, empty or English language setting reads the base column. Any
                            // other language reads the column with the A suffix.
                            String description = ((AppPreferences.language == null || AppPreferences.language.length() == 0 ||
                                    AppPreferences.language.equalsIgnoreCase("English")) ?
                                    cursor.getString(cursor.getColumnIndex("SearchTagDescription")) :
                                    cursor.getString(cursor.getColumnIndex("SearchTagDescriptionA")));
                            item.description = description;
                            break;

                        case 16:
                            item.imageUrl = cursor.getString(cursor.getColumnIndex("Thumbnail_promotionImageURL"));
                            item.modifiedDateTime = cursor.getString(cursor.getColumnIndex("ModifiedDateTime"));
                            item.planNumber = cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber"));
                            item.promotionCode = cursor.getString(cursor.getColumnIndex("PromotionCode"));
                            item.description = cursor.getString(cursor.getColumnIndex("PromotionDescription"));
                            item.blockType = cursor.getInt(cursor.getColumnIndex("BlockType"));
                            // Promotion rows (block type 1) also get the promotion type, end date,
                            // qualification count and, in quota mode 1, the quota code. Rows of
                            // other block types keep only the common fields read above.
                            if (item.blockType == 1) {
                                double qualificationValue = cursor.getDouble(cursor.getColumnIndex("Threshold1"));
                                double quotaRemaining = cursor.getDouble(cursor.getColumnIndex("QuotaRemaining"));
                                double remainingQuotaA = cursor.getDouble(cursor.getColumnIndex("Threshold2"));
                                double promotionQuota = cursor.getDouble(cursor.getColumnIndex("PromotionQuota"));
                                item.promotionTypeCode = cursor.getInt(cursor.getColumnIndex("PromotionTypeCode"));
                                item.endDate = cursor.getString(cursor.getColumnIndex("EndDate"));
                                item.qualificationCount = cursor.getInt(cursor.getColumnIndex("QualificationCount"));
                                int rangeBasis = cursor.getInt(cursor.getColumnIndex("RangeBasis"));
                                double forEach = cursor.getDouble(cursor.getColumnIndex("ForEach"));
                                String proRata = cursor.getString(cursor.getColumnIndex("ProRata"));
                                double promotionAmount = cursor.getDouble(cursor.getColumnIndex("PromotionAmount"));
                                double assignementRangeHigh = cursor.getDouble(cursor.getColumnIndex("RangeHigh"));
                                double promotionQualificationValue = cursor.getDouble(cursor.getColumnIndex("QualificationValue"));
                                String strQualificationUOM;
                                if ((AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase("English"))) {
                                    strQualificationUOM = cursor.getString(cursor.getColumnIndex("QualificationUOM"));
                                    strQualificationUOM = cursor.getString(cursor.getColumnIndex("AssignmentUOM"));
                                } else {
                                    strQualificationUOM = cursor.getString(cursor.getColumnIndex("QualificationUOMA"));
                                    strQualificationUOM = cursor.getString(cursor.getColumnIndex("AssignmentUOMA"));
                                }
                                String strAutoBannerImage = cursor.getString(cursor.getColumnIndex("AutoBannerImg"));
                                String strAutoBannerDateTime = cursor.getString(cursor.getColumnIndex("AutoBannerDateTime"));
                                String strAutoBannerDescription = cursor.getString(cursor.getColumnIndex("AutoBannerDesc"));
                                String strAutoBannerColorCode = cursor.getString(cursor.getColumnIndex("AutoBannerColorCode"));
                                String strAutoBannerDescriptionA = cursor.getString(cursor.getColumnIndex("AutoBannerAssignDesc"));
                                int qualificationGroup = cursor.getInt(cursor.getColumnIndex("QualificationGroup"));
                                if (AppConfig.quotaMode == 1) {
                                    item.promotionQuotaCode = cursor.getString(cursor.getColumnIndex("PromotionQuotaCode"));
                                    String conditionType = cursor.getString(cursor.getColumnIndex("ConditionType"));
                                } else {
                                    item.promotionQuotaCode = "";
                                }
                                // Promotion rows beyond the row's own limit are skipped
                                int limit = cursor.getInt(cursor.getColumnIndex("iLimit"));
                                // In a do-while, continue jumps straight to moveToNext, so the row
                                // never reaches result.add and count is not raised. If every row
                                // has iLimit 2, rows at count 0 and 1 are kept and later ones are
                                // dropped. Because each row brings its own limit, a later row with
                                // limit 5 still passes at count 2.
                                if (count >= limit) {
                                    continue;
                                }
                                count++;
                            } else if (item.blockType == 15) {
                                item.searchTagCode = cursor.getString(cursor.getColumnIndex("SearchTagCode"));
                                item.description = ((AppPreferences.language == null || AppPreferences.language.length() == 0 ||
                                        AppPreferences.language.equalsIgnoreCase("English")) ?
                                        cursor.getString(cursor.getColumnIndex("PromotionDescription")) :
                                        cursor.getString(cursor.getColumnIndex("PromotionDescriptionA")));
                            }
                            break;

                        default:
                            // This continue also skips result.add, so a rank without a column
                            // mapping produces no item.
                            continue;
                    }

                    result.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getBannerDetails", e, "OrderHomeFragment", true);
        } finally {
            // Closing here covers both normal completion and the logged-exception path, because
            // callers only get the copied BannerItem fields.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            if (activity instanceof OrderHomeActivity ||
                    activity instanceof ProductDetailsActivity ||
                    activity instanceof OrderSummaryActivity) {
                this.listener = (CartActionListener) activity;
            }
        } catch (Exception e) {
            AppLogger.logException("onAttach", e, "OrderHomeFragment", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            if (getArguments() != null) {
                this.searchBlock = getArguments().getParcelable("arg_search_block_details");
                this.filterMode = getArguments().getInt("agr_filter_mode");
                this.fragmentType = getArguments().getInt("agr_fragment_type");
                this.productPageType = getArguments().getInt("agr_product_page_type");
                this.itemList = getArguments().getString("arg_Item_List");

                getArguments().getString("agr_fragment_searhtext");
                this.hierarchyCode = getArguments().getString("agr_fragment_hierarchycode");
                this.binaryPosition = getArguments().getInt("agr_product_binary_position");
                this.filterClause = getArguments().getString("agr_filter_clause");
                this.comeFromBtoB = getArguments().getBoolean("arg_is_come_from_b_to_b");
            }
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "OrderHomeFragment", true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {

            SyncState.getInstance();

            if (this.searchBlock == null) {
                rootView = layoutInflater.inflate(R.layout.orderhomefragment_layout_default, viewGroup, false);
                loadOrderHomeList();
            } else {
                switch (this.searchBlock.rank) {
                    case 1:
                    case 8:
                        rootView = layoutInflater.inflate(R.layout.banner_viewpager_layout, viewGroup, false);
                        loadBannerViewPager();
                        break;

                    case 10:
                    case 18:
                        rootView = layoutInflater.inflate(R.layout.category_carousel_layout, viewGroup, false);
                        loadCarousel(this.searchBlock);
                        break;

                    case 11:
                    case 15:
                    case 16:
                        rootView = layoutInflater.inflate(R.layout.banner_viewpager_layout, viewGroup, false);
                        loadBannerViewPager();
                        break;

                    case 17:
                        rootView = layoutInflater.inflate(R.layout.home_screen_selected_hierarchy, viewGroup, false);
                        // initCategoryIcons must run first, because it opens categoryCursor and
                        // finds categoryView, and loadCategoryIcons uses both.
                        initCategoryIcons();
                        loadCategoryIcons();
                        break;

                    default:
                        rootView = layoutInflater.inflate(R.layout.orderhomefragment_layout_default, viewGroup, false);
                        loadOrderHomeList();
                        break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onCreateView", e, "OrderHomeFragment", true);
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        if (autoScrollRunnable != null) {
            if (autoScrollHandler != null) {
                autoScrollHandler.removeCallbacks(autoScrollRunnable);
            }
            if (bannerPager != null) {
                bannerPager.removeCallbacks(autoScrollRunnable);
            }
        }
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {

            if ((normsCursor != null) && (!normsCursor.isClosed())) {
                normsCursor.close();
            }

            if ((orderCursor != null) && (!orderCursor.isClosed())) {
                orderCursor.close();
            }

            if ((productCursor != null) && (!productCursor.isClosed())) {
                productCursor.close();
            }

            if ((categoryCursor != null) && (!categoryCursor.isClosed())) {
                categoryCursor.close();
            }

        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "OrderHomeFragment", true);
        }
    }

    /**
     * Adds one FilterItem per row to carouselHeaders. The description column is chosen by
     * language, compared against the localized English label. Returns at once on a null or empty
     * cursor. The cursor is left after its last row and not closed, because loadCarousel keeps it
     * as normsCursor for the adapter.
     */
    public final void loadCarouselHeaders(Cursor headerCursor) {
        try {
            if (headerCursor == null || !headerCursor.moveToFirst()) return;
            String descColumn = (AppPreferences.language == null || AppPreferences.language.length() == 0 ||
                    AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) ? "Description" : "DescriptionA";
            do {
                FilterItem header = new FilterItem();
                // NormID is read as text and parsed. A non-numeric value throws, the error is
                // logged, and the headers added before that row stay in the list.
                header.categoryId = Integer.valueOf(headerCursor.getString(headerCursor.getColumnIndex("NormID")));
                header.categoryNumber = headerCursor.getString(headerCursor.getColumnIndex("Code"));
                header.categoryDescription = headerCursor.getString(headerCursor.getColumnIndex(descColumn));
                header.categoryCode = headerCursor.getString(headerCursor.getColumnIndex("ColorCode"));
                header.binaryPosition = headerCursor.getInt(headerCursor.getColumnIndex("BinaryPosition"));
                header.complianceDisplay = headerCursor.getInt(headerCursor.getColumnIndex("ComplianceDisplay"));
                int fontStyle = headerCursor.getInt(headerCursor.getColumnIndex("FontStyle"));

                if (header.categoryDescription == null || header.categoryDescription.length() == 0) {
                    header.categoryDescription = headerCursor.getString(headerCursor.getColumnIndex(descColumn));
                }
                carouselHeaders.add(header);
            } while (headerCursor.moveToNext());

        } catch (Exception e) {
            AppLogger.logException("getCarouselHeaderForProductView", e, "OrderHomeFragment", true);
        }
    }
    /**
     * Replaces the icon cursor for the block, hides the carousel border and gives
     * rvSelectedHierarchy a four-column grid. The adapter is attached later by loadCategoryIcons.
     */
    public final void initCategoryIcons() {
        try {

            if ((categoryCursor != null) && (!categoryCursor.isClosed())) {
                categoryCursor.close();
            }
            categoryCursor = DbOrderTransaction.getCategoryIconList(this.searchBlock);
            this.categoryView = (RecyclerView) this.rootView.findViewById(R.id.rvSelectedHierarchy);
            this.rootView.findViewById(R.id.rvCarouselBorder).setVisibility(View.GONE);

            getActivity();
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);

            categoryView.setLayoutManager(layoutManager);

        } catch (Exception e) {
            AppLogger.logException("initializeCategoriesIcon", e, "OrderHomeFragment", true);
        }
    }

    /**
     * Sets up the horizontal carousel for rank 10 or 18 and binds CategoryCarouselAdapter to
     * normsCursor. Other ranks leave normsCursor as it was. The padding is the dimension times
     * density, rounded: a dimension of 3 at density 2.0 gives (int)(6.5) = 6, so 6 px at the sides
     * and 12 px at top and bottom.
     */
    public final void loadCarousel(OrderHomeBlock block) {
        try {
            this.carouselView = (RecyclerView) rootView.findViewById(R.id.rvCarousel);
            this.carouselLayout = (LinearLayout) rootView.findViewById(R.id.llCarousel);
            this.carouselParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            float scale = getResources().getDisplayMetrics().density;
            float bannerWidth = getActivity().getResources().getDimension(R.dimen.xs_margin_L15_M10);
            float padding = getActivity().getResources().getDimension(R.dimen.xs_margin_L5_M3);
            int paddingPx = (int) ((padding * scale) + 0.5f);

            if (block.rank == 10) {
                if ((normsCursor != null) && (!normsCursor.isClosed())) {
                    normsCursor.close();
                }
                normsCursor = DbOrderTransaction.getCategoryCarouselCursor();
            } else if (block.rank == 18) {
                // An 'ALL' row followed by the norms at the block's binary positions
                LinkedHashMap params = new LinkedHashMap<>();
                Cursor cursor;
                try {
                    SyncState syncState = SyncState.getInstance();
                    // The map key puts a backslash before the question mark to match the
                    // ?strBinaryPos placeholder in the SQL. The value is the IN list that
                    // formatInClause builds from block.note.
                    params.put("\\?strBinaryPos", CommonUtils.formatInClause(block.note));
                    // The first SELECT repeats the constant ALL row (NormID 0, BinaryPosition -1)
                    // once per table row, and UNION's deduplication reduces it to one row. An
                    // empty RtNormDefinition therefore has no ALL row. ORDER BY Code sorts the
                    // whole union, so ALL is placed by its text among the other codes.
                    cursor = syncState.getDatabase()
                            .getRecordsWithParams("SELECT 0 as NormID , 'ALL' AS Code, 'ALL' AS Description, 'ALL' AS DescriptionA, '' AS ColorCode, -1 AS BinaryPosition, 0 AS ComplianceDisplay, 0 AS FontStyle  FROM RtNormDefinition  UNION SELECT NormID, Code, Description, DescriptionA, ColorCode, BinaryPosition, ComplianceDisplay, FontStyle  FROM RtNormDefinition WHERE  BinaryPosition IN (?strBinaryPos) ORDER BY Code",
                                    params);
                } catch (Exception e) {
                    AppLogger.logException("getNormsCarouselCursor", e, "DbOrderTransaction", true);
                    // A failed query leaves normsCursor null. loadCarouselHeaders then returns at
                    // once, and the adapter receives null.
                    cursor = null;
                }
                if ((normsCursor != null) && (!normsCursor.isClosed())) {
                    normsCursor.close();
                }
                normsCursor = cursor;
                loadCarouselHeaders(cursor);
            }

            getActivity();

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

            carouselView.setLayoutManager(layoutManager);
            carouselParams.setMargins(0, 0, 0, 0);
            carouselView.setLayoutParams(carouselParams);

            carouselView.setBackgroundColor(getActivity().getResources().getColor(R.color.graylight));
            carouselLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.graylight));

            carouselView.setPadding(paddingPx, paddingPx * 2, paddingPx, paddingPx * 2);

            try {
                // A new click callback bound to this fragment is created on each load and handed
                // to the adapter below.
                carouselClickListener = new OrderHomeItemCallback(OrderHomeFragment.this);
            } catch (Exception e) {
                AppLogger.logException("categoryCarouselItemClick", e, "OrderHomeFragment", true);
            }

            carouselAdapter = new CategoryCarouselAdapter(getActivity(),
                    normsCursor,
                    carouselClickListener,
                    block);
            carouselView.setAdapter(carouselAdapter);

        } catch (Exception e) {
            AppLogger.logException("loadCarouselData", e, "OrderHomeFragment", true);
        }
    }
    /**
     * Binds the grid to the cursor opened by initCategoryIcons. The listener is told the block is
     * complete before the adapter is attached.
     */
    public final void loadCategoryIcons() {
        try {
            androidx.fragment.app.FragmentActivity activity = getActivity();

            categoryAdapter = new SelectedHierarchyAdapter(activity, categoryCursor);
            int sequence = this.searchBlock.sequence;

            if (listener != null)
                listener.onBlockComplete(this.searchBlock);

            categoryView.setAdapter(categoryAdapter);

        } catch (Exception e) {
            AppLogger.logException("loadCategoriesIcon", e, "OrderHomeFragment", true);
        }
    }

    /**
     * Walks the product adapter's cursor and collects distinct category codes per level, in
     * first-seen order, under keys 1, 2 and 3. Level-1 codes A, B, A give [A, B]. The level-3 list
     * stays empty when level3Suffix is 0. Returns null when there is no adapter, cursor or row. If
     * a read throws mid-walk, the map exists but has no entries yet. The adapter's cursor is left
     * after its last row.
     */
    public final HashMap<Integer, ArrayList<String>> loadCategoryFilterMap() {
        HashMap<Integer, ArrayList<String>> categoryFilterMap = null;
        try {
            if (productAdapter != null && productAdapter.cursor != null && productAdapter.cursor.moveToFirst()) {

                ArrayList<String> code1 = new ArrayList<>();
                ArrayList<String> code2 = new ArrayList<>();
                ArrayList<String> code3 = new ArrayList<>();
                categoryFilterMap = new HashMap<>();

                do {
                    String categoryCode = productAdapter.cursor.getString(orderCursor.getColumnIndex("CategoryCode" + AppConfig.getLevel1Suffix()));
                    if (!code1.contains(categoryCode)) code1.add(categoryCode);

                    String categoryCode2 = productAdapter.cursor.getString(orderCursor.getColumnIndex("CategoryCode" + AppConfig.level2Suffix));
                    if (!code2.contains(categoryCode2)) code2.add(categoryCode2);

                    if (AppConfig.level3Suffix != 0) {
                        String categoryCode3 = productAdapter.cursor.getString(orderCursor.getColumnIndex("CategoryCode" + AppConfig.level3Suffix));
                        if (!code3.contains(categoryCode3)) code3.add(categoryCode3);
                    }
                } while (productAdapter.cursor.moveToNext());

                categoryFilterMap.put(1, code1);
                categoryFilterMap.put(2, code2);
                categoryFilterMap.put(3, code3);
            }
        } catch (Exception e) {
            AppLogger.logException("loadHierarchyFilters", e, "OrderHomeFragment", true);
        }
        return categoryFilterMap;
    }

    /**
     * Collects the distinct HierarchyCode values of the product adapter's rows in first-seen
     * order. Returns null when there are no rows. If a read throws, the partial list is returned.
     */
    public final ArrayList<String> loadHierarchyCodes() {
        ArrayList<String> classNames = null;
        try {
            if (productAdapter != null && productAdapter.cursor != null && productAdapter.cursor.moveToFirst()) {
                classNames = new ArrayList<>();
                do {
                    String className = productAdapter.cursor.getString(orderCursor.getColumnIndex("HierarchyCode"));
                    if (!classNames.contains(className)) {
                        classNames.add(className);
                    }
                } while (productAdapter.cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("loadHierarchyFilters", e, "OrderHomeFragment", true);
        }
        return classNames;
    }

    /**
     * Builds the product list. A block with sequence 1 on page type 0 gets a one-span grid with
     * orientation 0, which is horizontal, so products scroll in a single row. Every other case,
     * including no block, gets a vertical list.
     */
    public final void loadOrderHomeList() {
        try {
            this.orderListView = (RecyclerView)
                    rootView.findViewById(R.id.rvOrderHomeDefault);

            Context context = getActivity().getApplicationContext();
            linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            androidx.fragment.app.FragmentActivity activity = getActivity();
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1, 0, false);
            if (searchBlock != null &&
                    searchBlock.sequence == 1 &&
                    productPageType == 0)
                orderListView.setLayoutManager(gridLayoutManager);
            else
                orderListView.setLayoutManager(linearLayoutManager);
            try {
                orderClickListener = new ProductDetailsLauncher(OrderHomeFragment.this);
            } catch (Exception e) {
                AppLogger.logException("orderHomeClickEventHandler", e, "OrderHomeFragment", true);
            }
            // The previous product cursor is closed before it is replaced, so reloading does not
            // leave it open. The new cursor then belongs to the adapter and is closed in
            // onDestroy.
            if ((orderCursor != null) && (!orderCursor.isClosed())) {
                orderCursor.close();
            }
            // The arguments come from the fields filled by onCreate and the apply…Params methods.
            // The third slot is always empty here.
            orderCursor = DbOrderTransaction.queryProductItems(
                    searchBlock,
                    hierarchyCode,
                    "",
                    itemList,
                    filterMode,
                    filterClause,
                    searchKeyword,
                    filtersApplied,
                    fragmentType,
                    binaryPosition
            );
            productAdapter = new OrderHomeDefaultAdapter(
                    activity,
                    orderCursor,
                    orderClickListener,
                    searchBlock,
                    productPageType,
                    comeFromBtoB
            );
            // The block is reported complete before the adapter is attached. This matches
            // loadCategoryIcons.
            if (listener != null)
                listener.onBlockComplete(searchBlock);

            orderListView.setAdapter(productAdapter);

        } catch (Exception e) {
            AppLogger.logException("loadOrderHomeDefaultList", e, "OrderHomeFragment", true);
        }
    }

    /**
     * Fills the banner pager from loadBannerItems. Ranks 8 and 11 use the video adapter with its
     * own dots and no auto-scroll. Ranks 1, 15 and 16 use image banners with click handling and
     * auto-scroll. The banner is tall when any item has a valid image URL or a description longer
     * than 120 characters; for example, a 121-character description is enough.
     */
    public final void loadBannerViewPager() {
        try {
            bannerItems = loadBannerItems(searchBlock);
            bannerPager = rootView.findViewById(R.id.bannerViewPager);
            bannerContainer = rootView.findViewById(R.id.viewPagerLayout);
            TabLayout tabDotsLayout = rootView.findViewById(R.id.tabDots);
            TabLayout videoDotsLayout = rootView.findViewById(R.id.videoTabDots);
            boolean isLargeBanner = false;
            // The scan stops at the first qualifying item, since one is enough to make every page
            // tall.
            for (BannerItem item : bannerItems) {
                if ((item.imageUrl != null && URLUtil.isValidUrl(item.imageUrl)) ||
                        (item.description != null && item.description.length() > 120)) {
                    isLargeBanner = true;
                    break;
                }
            }
            int itemCount = 0;

            switch (searchBlock.rank) {
                case 8:
                case 11:
                    rootView.findViewById(R.id.vTOp).setVisibility(View.GONE);
                    rootView.findViewById(R.id.vBottom).setVisibility(View.GONE);
                    // Video pages are fragments, so they are managed by the child fragment manager
                    // and not the activity's.
                    getContext();
                    videoAdapter = new VideoPagerAdapter(getChildFragmentManager(), bannerItems);
                    bannerPager.setAdapter(videoAdapter);
                    itemCount = videoAdapter.getCount();
                    tabDotsLayout.setVisibility(View.GONE);
                    videoDotsLayout.setupWithViewPager(bannerPager, false);
                    break;

                case 1:
                case 15:
                case 16:
                    videoDotsLayout.setVisibility(View.GONE);
                    if (isLargeBanner) {
                        bannerPager.setLayoutParams(new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimension(R.dimen.xs_BannerHt_L230_M150)));
                    } else {
                        bannerPager.setLayoutParams(new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimension(R.dimen.xs_BannerHt_L115_M95)));
                    }

                    bannerAdapter = new PromoBannerPagerAdapter(getContext(), bannerItems, isLargeBanner);
                    bannerPager.setAdapter(bannerAdapter);
                    itemCount = bannerAdapter.getCount();
                    tabDotsLayout.setupWithViewPager(bannerPager, false);
                    try {
                        bannerPager.setOnItemClickListener(new OrderHomeBannerClickListener(OrderHomeFragment.this));
                    } catch (Exception e) {
                        AppLogger.logException("bannerViewPagerItemClick", e, "OrderHomeFragment", true);
                    }
                    // Must follow the adapter assignment, because the runnable reads
                    // bannerAdapter.getCount on every run.
                    startBannerAutoScroll();
                    break;
            }

            // With no pages, the container and the block's actions view are hidden, so an empty
            // query leaves no blank banner space.
            if (itemCount == 0) {
                bannerContainer.setVisibility(View.GONE);
                searchBlock.actions.setVisibility(View.GONE);
            } else {
                bannerContainer.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            AppLogger.logException("loadViewPagerDataItems", e, "OrderHomeFragment", true);
        }
    }

    /**
     * Reruns the product query with a null block and fragment type 1, using the values mirrored on
     * the adapter. When ProductFilterActivity.selectedFilters is non-empty it takes the place of
     * emptyHint. Does nothing if the list was never built.
     */
    public final void refreshProductList(int binaryPosition) {
        try {
            if (productAdapter != null) {
                productCursor = ProductFilterActivity.selectedFilters.isEmpty()
                        ? DbOrderTransaction.queryProductItems(
                        null,
                        productAdapter.pendingText,
                        productAdapter.emptyText,
                        productAdapter.emptyTextAlt,
                        productAdapter.orderMode,
                        productAdapter.emptyHint,
                        productAdapter.defaultText,
                        productAdapter.sampleFlag,
                        1,
                        binaryPosition
                )
                        : DbOrderTransaction.queryProductItems(
                        null,
                        productAdapter.pendingText,
                        productAdapter.emptyText,
                        productAdapter.emptyTextAlt,
                        productAdapter.orderMode,
                        ProductFilterActivity.selectedFilters,
                        productAdapter.defaultText,
                        productAdapter.sampleFlag,
                        1,
                        binaryPosition
                );

                productAdapter.changeCursor(productCursor);
            }
        } catch (Exception e) {
            AppLogger.logException("refreshViews", e, "OrderHomeFragment", true);
        }
    }

    /**
     * Requeries with the given block, the fragment's own type and binary position, and the
     * selected filters, then reports the block complete. The parameter shadows the field, so this
     * fragment's searchBlock is not changed.
     */
    public final void refreshProductsForBlock(OrderHomeBlock searchBlock) {
        try {
            if (productAdapter != null) {
                productCursor = DbOrderTransaction.queryProductItems(
                        searchBlock,
                        productAdapter.pendingText,
                        productAdapter.emptyText,
                        productAdapter.emptyTextAlt,
                        productAdapter.orderMode,
                        ProductFilterActivity.selectedFilters,
                        productAdapter.defaultText,
                        productAdapter.sampleFlag,
                        fragmentType,
                        binaryPosition
                );
                productAdapter.changeCursor(productCursor);

                if (listener != null)
                    listener.onBlockComplete(searchBlock);
            }
        } catch (Exception e) {
            AppLogger.logException("refreshViews", e, "OrderHomeFragment", true);
        }
    }

    /**
     * Each adapter field mirrors a fragment field by its slot in queryProductItems. pendingText
     * stands for hierarchyCode, emptyText for the third argument, emptyTextAlt for itemList,
     * orderMode for filterMode, emptyHint for filterClause and sampleFlag for filtersApplied.
     * Nothing is requeried here; a later refresh or load uses the new values.
     */
    public final void applyFilterParams(int productPageType, String filterText, String clause) {
        try {
            this.filtersApplied = true;
            this.filterClause = clause;
            this.hierarchyCode = filterText;
            if (productAdapter != null) {
                productAdapter.sampleFlag = true;
                productAdapter.emptyHint = clause;
                productAdapter.pendingText = filterText;
                productAdapter.visibleMode = productPageType;
            }
        } catch (Exception e) {
            AppLogger.logException("setParams", e, "OrderHomeFragment", true);
        }
    }

    /**
     * Like applyFilterParams, but it also sets the adapter's third query slot to hierarchyText and
     * leaves filtersApplied unchanged.
     */
    public final void applyHierarchyParams(int productPageType, String hierarchyText, String filterText, String clause) {
        try {
            this.hierarchyCode = filterText;
            this.filterClause = clause;
            if (productAdapter != null) {
                productAdapter.pendingText = filterText;
                productAdapter.emptyText = hierarchyText;
                productAdapter.emptyHint = clause;
                productAdapter.visibleMode = productPageType;
            }
        } catch (Exception e) {
            AppLogger.logException("setParams", e, "OrderHomeFragment", true);
        }
    }

    /**
     * Sets the item list and filter mode on both the fragment and the adapter, for the next query.
     */
    public final void applyItemListParams(String hierarchyText, int mode) {
        try {
            this.filterMode = mode;
            this.itemList = hierarchyText;
            if (productAdapter != null) {
                productAdapter.orderMode = mode;
                productAdapter.emptyTextAlt = hierarchyText;
            }
        } catch (Exception e) {
            AppLogger.logException("setParams", e, "OrderHomeFragment", true);
        }
    }

    /**
     * The first string goes to the clause slot and the last to the hierarchy slot, which is the
     * reverse of applyFilterParams's argument order.
     */
    public final void applySearchParams(String filterText, int productPageType, String clause) {
        try {
            this.filterClause = filterText;
            this.hierarchyCode = clause;
            if (productAdapter != null) {
                productAdapter.emptyHint = filterText;
                productAdapter.pendingText = clause;
                productAdapter.visibleMode = productPageType;
            }
        } catch (Exception e) {
            AppLogger.logException("setParams", e, "OrderHomeFragment", true);
        }
    }

    /**
     * Adds a page-change listener and schedules the first advance after the delay, using a Handler
     * on the calling thread's looper. Each call adds another listener and handler, so calling it
     * twice on one pager runs two independent chains.
     */
    public final void startBannerAutoScroll() {
        try {
            bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Settling removes pending runs from both the handler and the pager, because
                    // the first run is posted on autoScrollHandler and every later run on
                    // bannerPager. Nothing posts the runnable again afterwards, so auto-scroll
                    // stays stopped for the life of this view.
                    if (state == ViewPager.SCROLL_STATE_SETTLING) {
                        autoScrollHandler.removeCallbacks(autoScrollRunnable);
                        bannerPager.removeCallbacks(autoScrollRunnable);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    currentBannerIndex = position;
                }
            });
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps around at the last page, so three pages cycle 0, 1, 2, 0.
                    if (bannerAdapter.getCount() - 1 == currentBannerIndex) {
                        currentBannerIndex = 0;
                    } else {
                        currentBannerIndex++;
                    }
                    bannerPager.setCurrentItem(currentBannerIndex);
                    // Later runs are posted on the pager itself, so cleanup has to remove them
                    // from the view as well as the handler.
                    bannerPager.postDelayed(this, autoScrollDelayMs);
                }
            };
            autoScrollHandler = new Handler();
            autoScrollHandler.postDelayed(autoScrollRunnable, autoScrollDelayMs);
        } catch (Exception e) {
            AppLogger.logException("setUpAutoScroll", e, "OrderHomeFragment", true);
        }
    }
}
