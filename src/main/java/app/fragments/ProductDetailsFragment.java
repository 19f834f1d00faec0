/*
 * Builds the view for one block of a product details screen. onCreate reads the block and item
 * from the arguments, and onCreateView picks a layout and loader by the block's rank. Banner ranks
 * go through getBanners, which turns promotion rows or the item's media key into BannerItem lists
 * for a paged adapter. Rank 1 also starts a Handler-driven auto-scroll that onDestroyView cancels.
 * Description ranks add a child fragment, the tab rank counts which sub-blocks have content, and
 * rank 10 fills eight weekly sales cells. Each loader logs and swallows its own exceptions, and an
 * empty block hides its container and the block's actions view.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evdenor.xnappsalesng.adapter.ClickableViewPager;
import com.evdenor.xnappsalesng.adapter.SlidingTabLayout;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.logging.AppLogger;
import app.model2.BannerItem;
import app.model2.OrderHomeBlock;
import app.model2.TransactionItem;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;
import app.settings.UnitMeasureUtils;
import app.ui2.OrderPagerAdapter;
import app.ui2.PromoBannerPagerAdapter;
import app.ui2.VideoPagerAdapter;
import app.util.AppPreferences;
import app.util.SyncState;

/**
 * Renders one product-details block chosen by searchBlock.rank: promotion or media banners (1, 2),
 * a rich description (3, 4), a tab block (7) or average weekly sales (10). Its inputs come from
 * the bundle read in onCreate.
 */
public class ProductDetailsFragment extends Fragment {

    /**
     * Its rank selects the layout and loader, and its actions view is hidden by whichever loader
     * finds nothing to show.
     */
    public OrderHomeBlock searchBlock;
    /**
     * Its summary keys the promotion and rich-description queries, its key is the single media
     * entry, and it feeds the weekly sales query and unit conversion.
     */
    public TransactionItem transactionDetails;
    public LinearLayout viewPagerLayout;
    public View rootView;
    /**
     * Assigned only for banner ranks, so onDestroyView has to check it for null before removing
     * callbacks.
     */
    public ClickableViewPager bannerPager;
    /**
     * Result of getBanners for ranks 1 and 2; stays null for every other rank.
     */
    public ArrayList<BannerItem> banners = null;
    public PromoBannerPagerAdapter bannerAdapter;
    public VideoPagerAdapter mediaAdapter;
    /**
     * Page index the auto-scroll step advances from. onPageSelected overwrites it on manual
     * swipes, so scrolling resumes from the page the user left.
     */
    public int currentPage = 0;
    /**
     * Milliseconds between auto-scroll steps, used for the first post and for every repost.
     */
    public final int autoScrollDelay = 2000;
    /**
     * Created only in setUpAutoScroll. The first step is queued here, but later steps are queued
     * on bannerPager, so cleanup removes the task from both.
     */
    public Handler handler;
    public Runnable autoScrollTask;
    /**
     * Count of tab sub-blocks with content, reset and recomputed by loadTabBlock, then passed to
     * the tab adapter.
     */
    public int tabCount = 0;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all inputs
     * travel in the arguments bundle instead.
     */
    public ProductDetailsFragment() {

    }

    /**
     * Reads the search block and transaction record from the bundle held in getArguments(). With no bundle both
     * stay null, and a failure is logged rather than thrown.
     */
    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        try {
            AppLogger.info("onCreate", "ProductDetailsFragment");
            Bundle bundle = getArguments();
            if (bundle != null) {
                // A key missing from the bundle leaves the field null. A null searchBlock makes
                // onCreateView return no view.
                searchBlock = bundle.getParcelable("arg_search_block_details");
                transactionDetails = bundle.getParcelable("arg_transaction_details");
            }
        } catch (Exception exception) {
            AppLogger.logException("onCreate", exception, "ProductDetailsFragment", true);
        }
    }

    /**
     * Ranks other than 1, 2, 3, 4, 7 and 10, a null block, or an exception thrown before inflation
     * all return null, leaving the fragment without a view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            SyncState.getInstance();
            if (searchBlock != null) {
                // Ranks 1 to 4 share the banner layout. The rich description loader hides the
                // pager parts of it rather than inflating a separate layout.
                switch (searchBlock.rank) {
                    case 1:
                    case 2:
                        // rootView is assigned before each loader runs, because every loader finds
                        // its views through it.
                        rootView = inflater.inflate(R.layout.banner_viewpager_layout, container, false);
                        loadProductViewPagerItems();
                        break;
                    case 3:
                    case 4:
                        rootView = inflater.inflate(R.layout.banner_viewpager_layout, container, false);
                        loadRichDescription();
                        break;
                    case 7:
                        rootView = inflater.inflate(R.layout.sliding_tabs_block, container, false);
                        loadTabBlock();
                        break;
                    case 10:
                        rootView = inflater.inflate(R.layout.average_weekly_sales_row, container, false);
                        loadAverageWeeklySales();
                        break;
                }
            }
        } catch (Exception exception) {
            AppLogger.logException("onCreateView", exception, "ProductDetailsFragment", true);
        }
        return rootView;
    }

    /**
     * Returns the banner list for a banner block. Rank 1 gives one item per promotion row for the
     * item's summary, rank 2 gives at most one item carrying the transaction key, and any other
     * rank gives an empty list. If a read throws, the rows collected before the failure are still
     * returned, and the finally block closes an open cursor.
     */
    public final ArrayList<BannerItem> getBanners(OrderHomeBlock card) {
        ArrayList<BannerItem> banners1 = new ArrayList<>();
        Cursor cursor = null;
        try {
            AppLogger.info("getProductDetailsBanner", "ProductDetailsFragment");
            switch (card.rank) {
                case 1:
                    AppLogger.info("getBannerDetails::PRODUCT_DETAILS_SCREEN_PROMOTION", "ProductDetailsFragment");
                    cursor = DbOrderTransaction.getPromotionDetailsByItem(transactionDetails.summary);
                    break;
                case 2:
                    AppLogger.info("getBannerDetails::PRODUCT_DETAILS_SCREEN_MEDIA", "ProductDetailsFragment");
                    // A null or empty key yields an empty list. The media pager then reports zero
                    // pages and the whole block is hidden.
                    if (transactionDetails.key != null && !transactionDetails.key.isEmpty()) {
                        BannerItem bannerDetails = new BannerItem();
                        bannerDetails.key = transactionDetails.key;
                        banners1.add(bannerDetails);
                    }
                    break;
            }
            // Only rank 1 assigns a cursor, so for rank 2 the loop never runs. An empty cursor
            // makes moveToFirst false and leaves the list as it is.
            if (cursor != null && cursor.moveToFirst())
                do {
                    BannerItem bannerDetails = new BannerItem();
                    switch (card.rank) {
                        case 1:
                            // Any non-empty language other than English, compared
                            // case-insensitively, reads the A-suffixed column. For example
                            // "Deutsch" reads PromotionDescriptionA, while "english", an empty
                            // value or null reads PromotionDescription.
                            String promoDesc = AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase("English") ? "PromotionDescriptionA" : "PromotionDescription";
                            bannerDetails.imageUrl = cursor.getString(cursor.getColumnIndex("PromotionImageURL"));
                            bannerDetails.planNumber = cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber"));
                            // Mode 1 copies the row's quota code and mode 0 forces an empty
                            // string. Any other mode leaves quotaCode at BannerItem's initial
                            // value.
                            if (AppConfig.quotaCodeMode == 1)
                                bannerDetails.quotaCode = cursor.getString(cursor.getColumnIndex("PromotionQuotaCode"));
                            else if (AppConfig.quotaCodeMode == 0)
                                bannerDetails.quotaCode = "";
                            bannerDetails.modifiedDateTime = cursor.getString(cursor.getColumnIndex("ModifiedDateTime"));
                            bannerDetails.code = cursor.getString(cursor.getColumnIndex("PromotionCode"));
                            bannerDetails.description = cursor.getString(cursor.getColumnIndex(promoDesc));
                            String conditionType = cursor.getString(cursor.getColumnIndex("ConditionType"));
                            double threshold1 = cursor.getDouble(cursor.getColumnIndex("Threshold1"));
                            double quotaRemaining = cursor.getDouble(cursor.getColumnIndex("QuotaRemaining"));
                            double threshold2 = cursor.getDouble(cursor.getColumnIndex("Threshold2"));
                            double quota = cursor.getDouble(cursor.getColumnIndex("PromotionQuota"));
                            bannerDetails.typeCode = cursor.getInt(cursor.getColumnIndex("PromotionTypeCode"));
                            bannerDetails.endDate = cursor.getString(cursor.getColumnIndex("EndDate"));
                            bannerDetails.qualificationCount = cursor.getInt(cursor.getColumnIndex("QualificationCount"));
                            int rangeBasis = cursor.getInt(cursor.getColumnIndex("RangeBasis"));
                            double forEach = cursor.getDouble(cursor.getColumnIndex("ForEach"));
                            String proRate = cursor.getString(cursor.getColumnIndex("ProRata"));
                            double amount = cursor.getDouble(cursor.getColumnIndex("PromotionAmount"));
                            double rangeHigh = cursor.getDouble(cursor.getColumnIndex("RangeHigh"));
                            double qualificationValue = cursor.getDouble(cursor.getColumnIndex("QualificationValue"));
                            String qualificationUOM = AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase("English") ? cursor.getString(cursor.getColumnIndex("QualificationUOMA")) : cursor.getString(cursor.getColumnIndex("QualificationUOM"));
                            String assignUOM = AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase("English") ? cursor.getString(cursor.getColumnIndex("AssignmentUOMA")) : cursor.getString(cursor.getColumnIndex("AssignmentUOM"));
                            if ((bannerDetails.imageUrl == null || bannerDetails.imageUrl.isEmpty() || !URLUtil.isValidUrl(bannerDetails.imageUrl)) && bannerDetails.qualificationCount != 0) {
                                String autoBanner = cursor.getString(cursor.getColumnIndex("AutoBannerImg"));
                                String autoBannerDate = cursor.getString(cursor.getColumnIndex("AutoBannerDateTime"));
                                String autoBannerDesc = cursor.getString(cursor.getColumnIndex("AutoBannerDesc"));
                                String autoBannerColor = cursor.getString(cursor.getColumnIndex("AutoBannerColorCode"));
                                String autoBannerAssign = cursor.getString(cursor.getColumnIndex("AutoBannerAssignDesc"));
                            }
                            int qualificationGroup = cursor.getInt(cursor.getColumnIndex("QualificationGroup"));
                            // Each promotion row adds exactly one item, so for rank 1 the banner
                            // count equals the row count.
                            banners1.add(bannerDetails);
                            break;
                        case 2:
                            break;
                    }
                } while (cursor.moveToNext());
        } catch (Exception exception) {
            // Logged rather than thrown, so callers always get a list and never have to handle a
            // null result.
            AppLogger.logException("getProductDetailsBanner", exception, "ProductDetailsFragment", true);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return banners1;
    }

    /**
     * Reads the first row of the customer's sales cursor for this item and fills eight week cells
     * and eight unit cells, one pair per SalesQuantity1 to SalesQuantity8 column. An empty cursor
     * shows 0 in all sixteen cells. A null cursor leaves the layout as inflated.
     */
    public final void loadAverageWeeklySales() {
        Cursor cursor = null;
        try {
            AppLogger.info("loadAverageWeeKlySales", "ProductDetailsFragment");
            String customerId = String.valueOf(CustomerRepository.getCustomerId());
            String prefix = transactionDetails.getPrefix();
            // The query is keyed by the current customer id as text, the item's page number and
            // its prefix.
            cursor = DbOrderTransaction.getCustomerItemSalesCursor(customerId, transactionDetails.getPageNumber(), prefix);
            TextView tvWeek1 = rootView.findViewById(R.id.tvWeek1);
            TextView tvWeek2 = rootView.findViewById(R.id.tvWeek2);
            TextView tvWeek3 = rootView.findViewById(R.id.tvWeek3);
            TextView tvWeek4 = rootView.findViewById(R.id.tvWeek4);
            TextView tvWeek5 = rootView.findViewById(R.id.tvWeek5);
            TextView tvWeek6 = rootView.findViewById(R.id.tvWeek6);
            TextView tvWeek7 = rootView.findViewById(R.id.tvWeek7);
            TextView tvWeek8 = rootView.findViewById(R.id.tvWeek8);

            TextView tvWeekUOM1 = rootView.findViewById(R.id.tvWeek11);
            TextView tvWeekUOM2 = rootView.findViewById(R.id.tvWeek22);
            TextView tvWeekUOM3 = rootView.findViewById(R.id.tvWeek33);
            TextView tvWeekUOM4 = rootView.findViewById(R.id.tvWeek44);
            TextView tvWeekUOM5 = rootView.findViewById(R.id.tvWeek55);
            TextView tvWeekUOM6 = rootView.findViewById(R.id.tvWeek66);
            TextView tvWeekUOM7 = rootView.findViewById(R.id.tvWeek77);
            TextView tvWeekUOM8 = rootView.findViewById(R.id.tvWeek88);

            View weekLine1 = rootView.findViewById(R.id.tvWeekLine1);
            View weekLine2 = rootView.findViewById(R.id.tvWeekLine2);
            View weekLine3 = rootView.findViewById(R.id.tvWeekLine3);
            View weekLine4 = rootView.findViewById(R.id.tvWeekLine4);
            View weekLine5 = rootView.findViewById(R.id.tvWeekLine5);
            View weekLine6 = rootView.findViewById(R.id.tvWeekLine6);
            View weekLine7 = rootView.findViewById(R.id.tvWeekLine7);
            View weekLine8 = rootView.findViewById(R.id.tvWeekLine8);

            if (cursor != null) {
                // With no rows every cell shows 0, and the block below is skipped because
                // moveToFirst returns false.
                if (cursor.getCount() == 0) {
                    tvWeek1.setText("0");
                    tvWeek2.setText("0");
                    tvWeek3.setText("0");
                    tvWeek4.setText("0");
                    tvWeek5.setText("0");
                    tvWeek6.setText("0");
                    tvWeek7.setText("0");
                    tvWeek8.setText("0");
                    tvWeekUOM1.setText("0");
                    tvWeekUOM2.setText("0");
                    tvWeekUOM3.setText("0");
                    tvWeekUOM4.setText("0");
                    tvWeekUOM5.setText("0");
                    tvWeekUOM6.setText("0");
                    tvWeekUOM7.setText("0");
                    tvWeekUOM8.setText("0");
                }
                if (cursor.moveToFirst()) {
                    double weekSale1 = cursor.getDouble(cursor.getColumnIndex("SalesQuantity1"));
                    // Each week's quantity is converted separately against the same item. Index 0
                    // of the returned array becomes that week's value text, and index 1, when
                    // present, its unit text.
                    String[] averageWeekSale1 = UnitMeasureUtils.getWeekAutoUom(getContext(), transactionDetails, weekSale1);
                    double weekSale2 = cursor.getDouble(cursor.getColumnIndex("SalesQuantity2"));
                    String[] averageWeekSale2 = UnitMeasureUtils.getWeekAutoUom(getContext(), transactionDetails, weekSale2);
                    double weekSale3 = cursor.getDouble(cursor.getColumnIndex("SalesQuantity3"));
                    String[] averageWeekSale3 = UnitMeasureUtils.getWeekAutoUom(getContext(), transactionDetails, weekSale3);
                    double weekSale4 = cursor.getDouble(cursor.getColumnIndex("SalesQuantity4"));
                    String[] averageWeekSale4 = UnitMeasureUtils.getWeekAutoUom(getContext(), transactionDetails, weekSale4);
                    double weekSale5 = cursor.getDouble(cursor.getColumnIndex("SalesQuantity5"));
                    String[] averageWeekSale5 = UnitMeasureUtils.getWeekAutoUom(getContext(), transactionDetails, weekSale5);
                    double weekSale6 = cursor.getDouble(cursor.getColumnIndex("SalesQuantity6"));
                    String[] averageWeekSale6 = UnitMeasureUtils.getWeekAutoUom(getContext(), transactionDetails, weekSale6);
                    double weekSale7 = cursor.getDouble(cursor.getColumnIndex("SalesQuantity7"));
                    String[] averageWeekSale7 = UnitMeasureUtils.getWeekAutoUom(getContext(), transactionDetails, weekSale7);
                    double weekSale8 = cursor.getDouble(cursor.getColumnIndex("SalesQuantity8"));
                    String[] averageWeekSale8 = UnitMeasureUtils.getWeekAutoUom(getContext(), transactionDetails, weekSale8);

                    tvWeek1.setText(averageWeekSale1[0]);
                    tvWeek2.setText(averageWeekSale2[0]);
                    tvWeek3.setText(averageWeekSale3[0]);
                    tvWeek4.setText(averageWeekSale4[0]);
                    tvWeek5.setText(averageWeekSale5[0]);
                    tvWeek6.setText(averageWeekSale6[0]);
                    tvWeek7.setText(averageWeekSale7[0]);
                    tvWeek8.setText(averageWeekSale8[0]);
                    // A result of two or more elements with a null unit hides that week's unit
                    // cell and divider line. A one-element result falls to the else branch and
                    // shows an empty unit cell.
                    if (averageWeekSale1.length > 1 && averageWeekSale1[1] == null) {
                        tvWeekUOM1.setVisibility(View.GONE);
                        weekLine1.setVisibility(View.GONE);
                    } else {
                        tvWeekUOM1.setVisibility(View.VISIBLE);
                        tvWeekUOM1.setText(averageWeekSale1.length > 1 ? averageWeekSale1[1] : "");
                    }
                    if (averageWeekSale2.length > 1 && averageWeekSale2[1] == null) {
                        tvWeekUOM2.setVisibility(View.GONE);
                        weekLine2.setVisibility(View.GONE);
                    } else {
                        tvWeekUOM2.setVisibility(View.VISIBLE);
                        tvWeekUOM2.setText(averageWeekSale2.length > 1 ? averageWeekSale2[1] : "");
                    }
                    if (averageWeekSale3.length > 1 && averageWeekSale3[1] == null) {
                        tvWeekUOM3.setVisibility(View.GONE);
                        weekLine3.setVisibility(View.GONE);
                    } else {
                        tvWeekUOM3.setVisibility(View.VISIBLE);
                        tvWeekUOM3.setText(averageWeekSale3.length > 1 ? averageWeekSale3[1] : "");
                    }
                    if (averageWeekSale4.length > 1 && averageWeekSale4[1] == null) {
                        tvWeekUOM4.setVisibility(View.GONE);
                        weekLine4.setVisibility(View.GONE);
                    } else {
                        tvWeekUOM4.setVisibility(View.VISIBLE);
                        tvWeekUOM4.setText(averageWeekSale4.length > 1 ? averageWeekSale4[1] : "");
                    }
                    if (averageWeekSale5.length > 1 && averageWeekSale5[1] == null) {
                        tvWeekUOM5.setVisibility(View.GONE);
                        weekLine5.setVisibility(View.GONE);
                    } else {
                        tvWeekUOM5.setVisibility(View.VISIBLE);
                        tvWeekUOM5.setText(averageWeekSale5.length > 1 ? averageWeekSale5[1] : "");
                    }
                    if (averageWeekSale6.length > 1 && averageWeekSale6[1] == null) {
                        tvWeekUOM6.setVisibility(View.GONE);
                        weekLine6.setVisibility(View.GONE);
                    } else {
                        tvWeekUOM6.setVisibility(View.VISIBLE);
                        tvWeekUOM6.setText(averageWeekSale6.length > 1 ? averageWeekSale6[1] : "");
                    }
                    if (averageWeekSale7.length > 1 && averageWeekSale7[1] == null) {
                        tvWeekUOM7.setVisibility(View.GONE);
                        weekLine7.setVisibility(View.GONE);
                    } else {
                        tvWeekUOM7.setVisibility(View.VISIBLE);
                        tvWeekUOM7.setText(averageWeekSale7.length > 1 ? averageWeekSale7[1] : "");
                    }
                    if (averageWeekSale8.length > 1 && averageWeekSale8[1] == null) {
                        tvWeekUOM8.setVisibility(View.GONE);
                        weekLine8.setVisibility(View.GONE);
                    } else {
                        tvWeekUOM8.setVisibility(View.VISIBLE);
                        tvWeekUOM8.setText(averageWeekSale8.length > 1 ? averageWeekSale8[1] : "");
                    }
                    // A one-element result for week 1 means no unit part was returned. If the
                    // client code contains "UL", all eight unit cells are set to 0; otherwise only
                    // the first unit cell is set to -1.
                    if (averageWeekSale1.length == 1) {
                        if (AppConfig.getClientCode().contains("UL")) {
                            tvWeekUOM1.setText("0");
                            tvWeekUOM2.setText("0");
                            tvWeekUOM3.setText("0");
                            tvWeekUOM4.setText("0");
                            tvWeekUOM5.setText("0");
                            tvWeekUOM6.setText("0");
                            tvWeekUOM7.setText("0");
                            tvWeekUOM8.setText("0");
                        } else
                            tvWeekUOM1.setText("-1");
                    }
                    // When the first week's value text equals -1, compared case-insensitively, all
                    // eight divider lines are hidden together, not only the first.
                    if (tvWeekUOM1.getText().toString() == null || tvWeek1.getText().toString().equalsIgnoreCase("-1")) {
                        rootView.findViewById(R.id.tvWeekLine1).setVisibility(View.GONE);
                        rootView.findViewById(R.id.tvWeekLine2).setVisibility(View.GONE);
                        rootView.findViewById(R.id.tvWeekLine3).setVisibility(View.GONE);
                        rootView.findViewById(R.id.tvWeekLine4).setVisibility(View.GONE);
                        rootView.findViewById(R.id.tvWeekLine5).setVisibility(View.GONE);
                        rootView.findViewById(R.id.tvWeekLine6).setVisibility(View.GONE);
                        rootView.findViewById(R.id.tvWeekLine7).setVisibility(View.GONE);
                        rootView.findViewById(R.id.tvWeekLine8).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception exception) {
            // Logged with logError, unlike the other loaders; the finally block still closes the
            // cursor.
            AppLogger.logError("loadAverageWeeKlySales", exception, "ProductDetailsFragment");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Binds the banners for searchBlock to bannerPager. Rank 1 uses the promotion adapter with dot
     * indicators, click handling and auto-scroll. Rank 2 uses a child-fragment media adapter with
     * its own dot row and hides the top and bottom views. When the adapter reports zero pages, the
     * pager container and the block's actions are hidden.
     */
    public final void loadProductViewPagerItems() {
        try {
            AppLogger.info("loadProductViewPagerItems", "ProductDetailsFragment");
            banners = getBanners(searchBlock);
            bannerPager = rootView.findViewById(R.id.bannerViewPager);
            viewPagerLayout = rootView.findViewById(R.id.viewPagerLayout);
            TabLayout tabDots = rootView.findViewById(R.id.tabDots);
            TabLayout tabDots2 = rootView.findViewById(R.id.videoTabDots);
            // One banner with a valid image URL, or with a description longer than 120 characters,
            // switches the whole pager to the taller height. For example, a single 121-character
            // description among short ones is enough.
            boolean isLongBannerText = false;
            for (BannerItem banner : banners) {
                if ((banner.imageUrl != null && URLUtil.isValidUrl(banner.imageUrl)) || (banner.description != null && banner.description.length() > 120)) {
                    isLongBannerText = true;
                    break;
                }
            }
            int count = 0;
            switch (searchBlock.rank) {
                case 1:
                    tabDots2.setVisibility(View.GONE);
                    FrameLayout.LayoutParams params;
                    // Width -1 is MATCH_PARENT. The height comes from one of two dimension
                    // resources chosen by the flag above, and the same flag is passed to the
                    // adapter.
                    if (isLongBannerText)
                        params = new FrameLayout.LayoutParams(-1, (int) getResources().getDimension(R.dimen.xs_BannerHt_L230_M150));
                    else
                        params = new FrameLayout.LayoutParams(-1, (int) getResources().getDimension(R.dimen.xs_BannerHt_L115_M95));
                    bannerPager.setLayoutParams(params);
                    bannerAdapter = new PromoBannerPagerAdapter(getContext(), banners, isLongBannerText);
                    bannerPager.setAdapter(bannerAdapter);
                    count = bannerAdapter.getCount();
                    // With autoRefresh false, the dot tabs are built once from the current adapter
                    // and are not rebuilt if the adapter's data changes later.
                    tabDots.setupWithViewPager(bannerPager, false);
                    // Click wiring has its own try, so a failure here is logged and auto-scroll
                    // still starts.
                    try {
                        AppLogger.info("bannerViewPagerItemClick", "ProductDetailsFragment");
                        bannerPager.setOnItemClickListener(new BannerClickListener(this));
                    } catch (Exception exception) {
                        AppLogger.logException("bannerViewPagerItemClick", exception, "ProductDetailsFragment", true);
                    }
                    // Must run after bannerAdapter and bannerPager are set, because the scroll
                    // step reads both.
                    setUpAutoScroll();
                    break;
                case 2:
                    rootView.findViewById(R.id.vTOp).setVisibility(View.GONE);
                    rootView.findViewById(R.id.vBottom).setVisibility(View.GONE);
                    // The child fragment manager ties the media page fragments to this fragment's
                    // lifecycle.
                    FragmentManager fragmentManager = getChildFragmentManager();
                    getContext();
                    mediaAdapter = new VideoPagerAdapter(fragmentManager, banners);
                    bannerPager.setAdapter(mediaAdapter);
                    count = mediaAdapter.getCount();
                    tabDots.setVisibility(View.GONE);
                    tabDots2.setupWithViewPager(bannerPager, false);
                    break;
            }
            // count stays 0 when the rank is neither 1 nor 2 or the adapter is empty. In that case
            // both the pager container and searchBlock.actions are hidden.
            if (count == 0) {
                viewPagerLayout.setVisibility(View.GONE);
                searchBlock.actions.setVisibility(View.GONE);
            } else
                viewPagerLayout.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            AppLogger.logException("loadProductViewPagerItems", exception, "ProductDetailsFragment", true);
        }
    }

    /**
     * Shows a rich description inside the shared banner layout, after hiding the pager and both
     * dot rows. Rank 3 adds a ProductDescriptionFragment carrying richDesc1. Rank 4 adds a
     * ProductRichDescriptionFragment carrying richDesc2. A missing or empty text leaves hideView
     * true, which hides the container and the block's actions.
     */
    public final void loadRichDescription() {
        try {
            AppLogger.info("loadRichDesc", "ProductDetailsFragment");
            HashMap<String, String> data = DbOrderTransaction.getProductRichDescriptions(transactionDetails.summary);
            rootView.findViewById(R.id.bannerViewPager).setVisibility(View.GONE);
            rootView.findViewById(R.id.tabDots).setVisibility(View.GONE);
            rootView.findViewById(R.id.videoTabDots).setVisibility(View.GONE);
            viewPagerLayout = rootView.findViewById(R.id.viewPagerLayout);
            boolean hideView = true;
            switch (searchBlock.rank) {
                case 3:
                    if (data.get("richDesc1") != null && !data.get("richDesc1").isEmpty()) {
                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        String desc = data.get("richDesc1");
                        Fragment mContent = new ProductDescriptionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("arg_ItemDescription", desc);
                        mContent.setArguments(bundle);
                        // operation 1 adds the fragment to the container
                        fragmentTransaction.add(R.id.frame_layout, mContent);
                        // commit schedules the transaction, so the child fragment is attached
                        // after this method returns, not immediately.
                        fragmentTransaction.commit();
                        hideView = false;
                    }
                    break;
                case 4:
                    if (data.get("richDesc2") != null && !data.get("richDesc2").isEmpty()) {
                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        // Unlike rank 3, rank 4 uses viewPagerLayout's own id as the container, so
                        // that view needs an id in the layout.
                        int containerId = viewPagerLayout.getId();
                        String desc = data.get("richDesc2");
                        Fragment mContent = new ProductRichDescriptionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("arg_Itemdes", desc);
                        mContent.setArguments(bundle);
                        fragmentTransaction.add(containerId, mContent);
                        fragmentTransaction.commit();
                        hideView = false;
                    }
                    break;
            }
            // Any rank other than 3 or 4 also leaves hideView true and hides the block.
            if (hideView) {
                viewPagerLayout.setVisibility(View.GONE);
                searchBlock.actions.setVisibility(View.GONE);
            } else
                viewPagerLayout.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            AppLogger.logException("loadRichDesc", exception, "ProductDetailsFragment", true);
        }
    }

    /**
     * Checks which tab sub-blocks of searchBlock have content, numbers those in order through
     * their priority field, and binds the list and count to an OrderPagerAdapter on the sliding
     * tab strip. Rank 1 needs at least one promotion row, rank 2 a non-empty media key, and ranks
     * 3 and 4 non-empty rich descriptions. Sub-blocks with any other rank never get a tab.
     */
    public final void loadTabBlock() {
        try {
            AppLogger.info("loadTabBlock", "ProductDetailsFragment");
            SlidingTabLayout tabLayout = rootView.findViewById(R.id.sliding_tab);
            ViewPager viewPager = rootView.findViewById(R.id.tabBlockViewPager);
            // Reset so that a repeated call does not add to an earlier count.
            tabCount = 0;
            ArrayList<OrderHomeBlock> cardTabs = DbOrderTransaction.getTabBlockDetails(searchBlock);
            HashMap<String, String> data = DbOrderTransaction.getProductRichDescriptions(transactionDetails.summary);
            for (int i = 0; i < cardTabs.size(); i++) {
                OrderHomeBlock tabDetails = cardTabs.get(i);
                boolean hasTab = false;
                switch (tabDetails.rank) {
                    case 1: //Promotion
                        // The cursor is opened only to test for a first row and is closed right
                        // after the test.
                        Cursor cursor = DbOrderTransaction.getPromotionDetailsByItem(transactionDetails.summary);
                        if (cursor != null && cursor.moveToFirst())
                            hasTab = true;
                        if (cursor != null && !cursor.isClosed())
                            cursor.close();
                        break;
                    case 2: //Media
                        if (transactionDetails.key != null && !transactionDetails.key.isEmpty())
                            hasTab = true;
                        break;
                    case 3: //RichDesc1
                        if (data.get("richDesc1") != null && !data.get("richDesc1").isEmpty())
                            hasTab = true;
                        break;
                    case 4: //RichDesc2
                        if (data.get("richDesc2") != null && !data.get("richDesc2").isEmpty())
                            hasTab = true;
                        break;
                }
                // Tabs with content get consecutive priorities 0, 1, 2 and so on; empty ones get
                // -1. For example, ranks 1, 3, 2 where only 1 and 2 have content give priorities
                // 0, -1, 1 and a tabCount of 2.
                if (hasTab) {
                    tabDetails.priority = tabCount;
                    tabCount++;

                } else
                    tabDetails.priority = -1;
            }
            // When no tab has content, the actions and the whole tab section are hidden and no
            // adapter is set.
            if (tabCount == 0) {
                searchBlock.actions.setVisibility(View.GONE);
                rootView.findViewById(R.id.tabLayoutMain).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.tabLayoutMain).setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = getChildFragmentManager();
                getContext();
                // The adapter receives the tab count, the list with its priorities, the media key
                // and both description texts read above.
                viewPager.setAdapter(new OrderPagerAdapter(fragmentManager, tabCount, cardTabs, transactionDetails.key, data.get("richDesc1"), data.get("richDesc2")));
                tabLayout.setDividerColors(getResources().getColor(android.R.color.black));
                tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.ul_theme_background));
                // These ids are assigned before setViewPager, so they are in place when the strip
                // is bound to the pager.
                tabLayout.customTabLayoutId = R.layout.custom_tab;
                tabLayout.customTabTextViewId = R.id.customText;
                tabLayout.setViewPager(viewPager);
                tabLayout.setOnPageChangeListener(new NoOpPageListener());
            }
        } catch (Exception exception) {
            AppLogger.logException("loadTabBlock", exception, "ProductDetailsFragment", true);
        }
    }

    /**
     * Starts auto-scroll for the rank 1 banner pager. A page listener keeps currentPage in step
     * with manual swipes and cancels pending steps when the pager settles. A Runnable moves
     * forward one page every autoScrollDelay milliseconds and wraps to the first page.
     */
    public final void setUpAutoScroll() {
        try {
            AppLogger.info("setUpAutoScroll", "ProductDetailsFragment");
            bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // stop auto scrolling once the pager starts settling
                    if (state == 2) {
                        // The first step is queued on handler and repeats are queued on the pager,
                        // so the task is removed from both. Only the task reposts itself, so
                        // nothing else restarts the loop afterwards.
                        handler.removeCallbacks(autoScrollTask);
                        bannerPager.removeCallbacks(autoScrollTask);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeping currentPage in step here makes the next automatic step continue from
                    // whatever page is showing.
                    currentPage = position;
                }
            });
            autoScrollTask = new Runnable() {
                @Override
                public void run() {
                    // When currentPage reaches bannerAdapter.getCount() - 1 it wraps to 0. With c() = 3
                    // and a start at 0, the sequence is 1, 2, 0, 1 and so on.
                    if (bannerAdapter.getCount() - 1 == currentPage)
                        currentPage = 0;
                    else
                        currentPage = currentPage + 1;
                    bannerPager.setCurrentItem(currentPage);
                    // Each run queues the next one on the pager, so the loop continues until the
                    // callbacks are removed.
                    bannerPager.postDelayed(this, autoScrollDelay);
                }
            };
            // new Handler() binds to the current thread's Looper, which is the main thread because
            // view creation runs there.
            handler = new Handler();
            handler.postDelayed(autoScrollTask, autoScrollDelay);
        } catch (Exception exception) {
            AppLogger.logException("setUpAutoScroll", exception, "ProductDetailsFragment", true);
        }
    }

    /**
     * Removes the pending auto-scroll task from both queues before the view is torn down, so no
     * step touches a destroyed pager. The null checks cover ranks that never set up auto-scroll.
     */
    @Override
    public void onDestroyView() {
        if (handler != null)
            handler.removeCallbacks(autoScrollTask);
        if (bannerPager != null)
            bannerPager.removeCallbacks(autoScrollTask);
        super.onDestroyView();
    }

}
