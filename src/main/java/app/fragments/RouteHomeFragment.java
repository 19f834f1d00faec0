/*
 * Builds one card of the route home dashboard, choosing its layout and content from the rank of
 * the PanelHolder given to newInstance. onCreate restores that holder and the full-data flag.
 * onCreateView then switches on rank to a loader that queries the local database through
 * SyncState, RouteDataHelper, RouteCustomerDao, CustomerQueries or PromotionRepository, and either
 * copies rows into list fields or hands a cursor straight to an adapter. Most loaders then report
 * the card to the host through homeListener.onCardLoaded. Banner cards share an auto-scroll
 * runnable and a page counter, which onDestroyView cancels along with the shared cursor field.
 * Each load method catches and logs its own exceptions, so a failed query leaves the card partly
 * filled instead of stopping the screen.
 */
package app.fragments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.activities.TransactionReportsActivity;
import com.evdenor.xnappsalesng.adapter.ClickableViewPager;
import com.evdenor.xnappsalesng.adapter.SlidingTabLayout;
import com.evdenor.xnappsalesng.common.WrapContentViewPager;
import com.evdenor.xnappsalesng.khz.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

import app.db2.DbCommon;
import app.features.RouteDataHelper;
import imagekeys.TimestampSignature;
import app.imaging.ImageOptions;
import app.image.ImageOptionsBase;
import app.listeners.BlockCallback;
import app.listeners.CustomerSelectListener;
import app.logging.AppLogger;
import app.model2.Contact;
import app.model2.CustomerRecord;
import app.model2.PanelHolder;
import app.model2.PartRecord;
import app.model2.SalesTarget;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerQueries;
import app.sales.CustomerSalesStats;
import app.sales.DailyReport;
import app.sales.PromotionRepository;
import app.sales.RouteCustomerDao;
import app.sales.TransactionRecord;
import app.ui2.RouteHomeBannerPagerAdapter;
import app.ui2.InvoiceListAdapter;
import app.ui2.MessageAdapter;
import app.ui2.OutletBalanceAdapter;
import app.ui2.PromotionsAdapter;
import app.ui2.RouteHomeHeaderAdapter;
import app.ui2.RouteKpiAdapter;
import app.ui2.RouteTransactionAdapter;
import app.ui2.SalesPerformanceAdapter;
import app.ui2.TodayRouteAdapter;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;

/**
 * RouteHome Fragment class to hold different kind of cards to display details in Outlet Cards
 */
public class RouteHomeFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back;
     * changing one without the other loses the arguments.
     */
    private static final String ARG_ROUTE_HOME_DETAILS = "arg_route_home_details";
    private static final String ARG_IS_FULL_DATA = "arg_is_full_data";

    /**
     * Banner pager for the rank 7 and rank 21 cards; it stays null on the other cards, which is
     * why onDestroyView checks it before removing callbacks.
     */
    public ClickableViewPager bannerViewPager;

    public RouteHomeBannerPagerAdapter bannerAdapter;

    public RouteKpiAdapter routeKpiAdapter;

    public SalesPerformanceAdapter targetAdapter;

    public RouteHomeHeaderAdapter routeHeaderAdapter;

    public RouteTransactionAdapter transactionAdapter;
    /**
     * Adapters for the single-list cards; each one is set only by the loader for its own rank and
     * stays null on every other card.
     */
    public TodayRouteAdapter todayRouteAdapter;
    public InvoiceListAdapter deliveryAdapter;
    public MessageAdapter messageAdapter;
    /**
     * Static, so every instance of this fragment shares one list; loadTodayTransaction clears it
     * before building the transaction card's adapter over it.
     */
    public static final ArrayList<Contact> transactionItems = new ArrayList<>();
    /**
     * Banners for the rank 21 card; loadMultiBanners replaces it with a new list on each call.
     */
    public ArrayList<TransactionRecord> bannerItems;
    public View rootView;
    public LinearLayout bannerContainer;
    public RecyclerView recyclerView;
    /**
     * Shared by several loaders. The balance and customer loaders close it in their finally
     * blocks, while the message and promotion loaders leave it open until onDestroyView().
     */
    public Cursor cursor;

    /**
     * Header row model for the rank 1 card; loadRouteHeaderData fills it, and updateHeaderCard or
     * addEmptyHeader supply or replace its single row.
     */
    public final ArrayList<PartRecord> headerItems = new ArrayList<>();
    /**
     * Targets shown by the rank 2 and 9 cards; the second list holds rows whose TargetGroup
     * differs from their name.
     */
    public final ArrayList<SalesTarget> targetItems = new ArrayList<>();
    public final ArrayList<SalesTarget> otherTargetItems = new ArrayList<>();

    /**
     * autoScrollHandler posts the first auto-scroll step and autoScrollTask then reposts itself on
     * the pager, so stopping the rotation needs both queues cleared.
     */
    public Handler autoScrollHandler;
    public Runnable autoScrollTask;
    /**
     * Milliseconds between banner advances, used both for the first post and for every repost.
     */
    public final int autoScrollDelay = 2000;
    /**
     * Index of the banner on screen; onPageSelected keeps it in step with swipes and
     * autoScrollTask advances it.
     */
    public int bannerPage = 0;
    public TransactionListener transactionListener;

    /**
     * Promotions for the rank 7 card; loadCustPromoList clears and refills this same list object.
     */
    public final ArrayList<TransactionRecord> promotionItems = new ArrayList<>();
    public PromotionsAdapter promotionAdapter;
    public WrapContentViewPager reportsViewPager;
    public PromotionRepository promotionQuery;
    /**
     * Current promotion being read by a banner or list loader; loadRemainingQuota writes its quota
     * figures into this field, so it must point at the row being processed when that method runs.
     */
    public TransactionRecord promo;
    public PanelHolder routeHomeDetails;

    /**
     * Set by RouteHomeBeatItem just before openCustomerHome reads it.
     */
    public CustomerRecord selectedCustomer;

    /**
     * Set only when the host is RouteHomeActivity and stays null otherwise, which is why most
     * loaders check it before calling onCardLoaded.
     */
    public BlockCallback homeListener;
    /**
     * Created in onCreateView before any loader runs; loadCustomerDetails calls through it.
     */
    public RouteCustomerDao customerQuery;
    public OutletBalanceAdapter balanceAdapter;
    /**
     * When true, the route header loader and the KPI query ignore the card's rowCount limit.
     */
    public boolean fullData = false;
    /**
     * Static tab positions written by loadTabs and read by loadReportTabs; -1 marks an absent tab,
     * and being static they are shared by every instance, so the latest loadTabs call sets them
     * for all.
     */
    public static int firstTabIndex = 0;
    public static int secondTabIndex = 0;
    public static int thirdTabIndex = 0;
    /**
     * Number of report tabs, at least 1 after a completed loadTabs run and 0 if it failed early.
     */
    public int tabCount = 0;

    /**
     * Stores the details and the full-data flag under the keys onCreate reads back. A failure while
     * building the arguments is logged, and the fragment is still returned.
     */
    public static RouteHomeFragment newInstance(PanelHolder routeHomeDetails, boolean fullData) {
        RouteHomeFragment fragment = new RouteHomeFragment();
        try {
            Bundle args = new Bundle();
            args.putParcelable(ARG_ROUTE_HOME_DETAILS, routeHomeDetails);
            args.putBoolean(ARG_IS_FULL_DATA, fullData);
            fragment.setArguments(args);
        } catch (Exception e) {
            AppLogger.logException("Instance", e, "RouteHomeFragment", true);
        }
        return fragment;
    }

    /**
     * Keeps the host as homeListener only when it is a RouteHomeActivity; if that activity did not
     * implement BlockCallback the cast would throw and be logged, leaving homeListener null.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof RouteHomeActivity)
                homeListener = (BlockCallback) activity;
        } catch (Exception e) {
            AppLogger.logException("onAttach", e, "RouteHomeFragment", true);
        }
    }


    /**
     * Restores the arguments written by newInstance; without arguments routeHomeDetails stays null
     * and onCreateView builds no view at all. A RouteRepository is created and loadRouteControl
     * run on each create that has arguments.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                routeHomeDetails = getArguments().getParcelable(ARG_ROUTE_HOME_DETAILS);
                fullData = getArguments().getBoolean(ARG_IS_FULL_DATA);
                RouteRepository routeRepository = new RouteRepository(getContext(), 4);
                routeRepository.loadRouteControl();
            }
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "RouteHomeFragment", true);
        }
    }

    /**
     * Inflates the default card layout and passes control to the loader for routeHomeDetails.rank;
     * ranks 7, 19 and 21 replace it with their own layout. A null routeHomeDetails returns a null
     * view, an exception returns whatever rootView holds by then, and a rank without a case gets
     * the default layout with nothing loaded.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (routeHomeDetails != null) {
                // The default layout holds the rvRouteHomeDefault list that most loaders look up,
                // so it must be inflated before the switch.
                rootView = inflater.inflate(R.layout.fragment_route_home, container, false);
                customerQuery = new RouteCustomerDao();
                // Ranks 1, 2 and 9 share the target loader; loadHeaderData picks the adapter by
                // rank, and loadRouteHeaderData asks RouteDataHelper for the other target set when
                // rank is 9.
                switch (routeHomeDetails.rank) {
                    case 1:
                    case 2:
                    case 9:
                        loadHeaderData();
                        break;
                    case 3:
                        loadTodayRoute();
                        break;
                    case 4:
                        loadTodayTransaction();
                        break;
                    case 5:
                        // The normalised title is not used further
                        routeHomeDetails.title.toUpperCase().trim();
                        loadReportTabs();
                        break;
                    case 6:
                        loadMessages();
                        break;
                    case 7:
                        // Route Outlet Banner Design
                        routeHomeDetails.columnCount = 1;
                        rootView = inflater.inflate(R.layout.banner_viewpager_layout, container, false);
                        loadCustPromoList();
                        break;
                    case 8:
                        loadCustomerBalanceReport();
                        break;
                    case 17:
                        loadDeliveryInfoData();
                        break;
                    case 19:
                        // Outlet Profile Photo
                        rootView = inflater.inflate(R.layout.cust_outlet_photo_home_fragment, container, false);
                        // Fixes the card to the tall banner height, the same dimension the banner
                        // loaders use when content has images or long text.
                        rootView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.xs_BannerHt_L230_M150);
                        rootView.setBackgroundColor(getResources().getColor(R.color.white));
                        ImageView ivCustOutletPhoto = rootView.findViewById(R.id.ivCustProfilePhoto);
                        ivCustOutletPhoto.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                        ivCustOutletPhoto.setScaleType(ImageView.ScaleType.CENTER);
                        ((LinearLayout) rootView).setGravity(17);
                        ImageOptionsBase<ImageOptions> options = new ImageOptions();
                        options.placeholder(R.drawable.ic_default_banner);
                        options.signature(new TimestampSignature(System.currentTimeMillis()));
                        // Loads the footer as an image only when it is non-empty and URLUtil
                        // accepts it as a URL; otherwise the view is left without an image and the
                        // card is reported loaded at once. On the Glide path this code does not
                        // call onCardLoaded.
                        if (routeHomeDetails.footer != null && !routeHomeDetails.footer.isEmpty() && URLUtil.isValidUrl(routeHomeDetails.footer)) {
                            Context context = requireContext();
                            Glide.with(context).load(routeHomeDetails.footer).apply(options).into(ivCustOutletPhoto);
                        } else {
                            if (homeListener != null)
                                homeListener.onCardLoaded(routeHomeDetails);
                        }
                        break;
                    case 20:
                        recyclerView = rootView.findViewById(R.id.rvRouteHomeDefault);
                        Context context20 = getActivity().getApplicationContext();
                        int spanCount = 2;
                        // Two-column grid for the KPI tiles.
                        GridLayoutManager layoutManager20 = new GridLayoutManager(getActivity(), spanCount);
                        recyclerView.setLayoutManager(layoutManager20);
                        Cursor kpiCursor;
                        // -1 removes the row limit
                        int itemLimit = fullData ? -1 : routeHomeDetails.rowCount;
                        LinkedHashMap<String, String> kpiParams = new LinkedHashMap<>();
                        try {
                            // The map keys name the ?RouteNumber and ?ItemLimit placeholders in
                            // the SQL text, and both values are passed as strings.
                            kpiParams.put("\\?RouteNumber", String.valueOf(RouteRepository.routeNumber));
                            kpiParams.put("\\?ItemLimit", String.valueOf(itemLimit));
                            kpiCursor = SyncState.getInstance().getXsdDbAdapter()
                                    .getRecordsWithParams("SELECT KPIName, KPINameA, KPIValue FROM RtRouteKPI WHERE RouteNumber = ?RouteNumber ORDER BY SequenceNumber LIMIT ?ItemLimit ",
                                            kpiParams);
                        } catch (Exception e) {
                            AppLogger.logException("getRouteKPIData", e, RouteDataHelper.class.getSimpleName(), true);
                            kpiCursor = null;
                        }
                        // A cursor with rows goes to the adapter and is not closed here. A failed or empty
                        // query leaves the grid without an adapter, but the card is still reported
                        // loaded.
                        if (kpiCursor != null && kpiCursor.getCount() > 0) {
                            routeKpiAdapter = new RouteKpiAdapter(getActivity(), kpiCursor);
                            recyclerView.setAdapter(routeKpiAdapter);
                        } else if (kpiCursor != null) {
                            kpiCursor.close();
                        }
                        if (homeListener != null)
                            homeListener.onCardLoaded(routeHomeDetails);
                        break;
                    case 21:
                        // Main Banner with Multiple Features
                        rootView = inflater.inflate(R.layout.banner_viewpager_layout, container, false);
                        // The whole PanelHolder is passed because loadMultiBanners reads its
                        // status as the block ID list and its rowCount as the banner cap.
                        loadMultiBanners(routeHomeDetails);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onCreateView", e, "RouteHomeFragment", true);
        }
        return rootView;
    }

    /**
     * Stops the banner auto-scroll and closes the shared cursor field if a loader left it open.
     */
    @Override
    public final void onDestroyView() {
        // The first step sits on autoScrollHandler and later steps on the pager itself, so the
        // task is removed from both queues; otherwise it could keep running against a destroyed
        // view.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacks(autoScrollTask);
        }
        if (bannerViewPager != null) {
            bannerViewPager.removeCallbacks(autoScrollTask);
        }
        super.onDestroyView();
        // Closed after super.onDestroyView and only when a loader left it open, since the balance
        // and customer loaders close it themselves.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Opens customer home for selectedCustomer, which must be set first; RouteHomeBeatItem does
     * this, and a null selection throws inside the try and is only logged. Sales data is loaded
     * and the beat id refreshed before the activity starts, and the customer id is saved as the
     * CurrentCustomerID preference after startActivity returns.
     */
    public final void openCustomerHome() {
        try {
            AppLogger.trace("TodayRouteOnItemClick", "RouteHomeFragment", 2, "NAV", false);
            CustomerSalesStats customerData = new CustomerSalesStats();
            Context context = getContext();
            customerData.loadCustomerSaleData(selectedCustomer.customerId);
            // Refreshes the static beat id in RouteRepository from the database before navigating.
            RouteRepository.beatId = DbCommon.getCurrentBeatId();
            Intent customerHomeDetails = new Intent(context, CustomerHomeActivity.class);
            // The selected record goes to customer home as an intent extra under this key.
            customerHomeDetails.putExtra("com.evdenor.xnappresales.customer.data", selectedCustomer);
            startActivity(customerHomeDetails);
            AppPreferences.writeIntPreference("CurrentCustomerID", selectedCustomer.customerId);
        } catch (Exception e) {
            AppLogger.logException("TodayRouteOnItemClick", e, "RouteHomeFragment", true);
        }
    }

    /**
     * Supplies a header row of zeros when no target produced one, so the header adapter has a row
     * to show; the first value is 0 whichever display mode is set, and the status color is green.
     */
    public final void addEmptyHeader() {
        try {
            PartRecord pHeaderItem = new PartRecord();
            pHeaderItem.first = CommonUtils.formatNumber(AppConfig.displayMode == 1 ? 0 : 0, 0);
            pHeaderItem.second = CommonUtils.formatNumber(0, 0);
            pHeaderItem.third = CommonUtils.formatNumber(0, 0) + "%";
            pHeaderItem.rank = getResources().getColor(R.color.green_status);
            headerItems.add(pHeaderItem);
        } catch (Exception e) {
            AppLogger.logException("getRouteHeaderData", e, "RouteHomeFragment", true);
        }
    }

    /**
     * Rebuilds the single header row from the invoice-type target at cTargetIndex, an index into
     * targetItems, and writes the recomputed figures back onto that target. The metric type
     * decides what counts as achieved, the target's scale decides the third column, and the color
     * always comes from the month percentage against the target's threshold radius.
     */
    public final void updateHeaderCard(int cTargetIndex, long totalTargetAchieved, long targetMonthAchieved, double primaryTarget, double targetMonthVal) {
        String targetAchievedStr;
        String targetMonthAchievedStr;
        double targetAchieved;
        double targetAchievedPercent;
        double targetAchievedMonth;
        // Clearing first makes this row replace any Sales or zero row built earlier.
        headerItems.clear();
        // Throws on an index out of range; the caller passes the position of the first
        // invoice-type target it found, which is in range.
        SalesTarget lineData = targetItems.get(cTargetIndex);
        PartRecord pHeaderItem = new PartRecord();
        // Display mode 1 shows the threshold month target as the headline figure; any other mode
        // shows the full target.
        double numrer = AppConfig.displayMode == 1 ? lineData.thresholdMonthTarget : lineData.width;
        pHeaderItem.first = CommonUtils.formatNumber(numrer, 0);
        long OrderCount = 0;
        try {
            // Sum of balance due over non-void transactions of types 1 and 2; a failed query
            // leaves 0. Only metric type 3 adds it.
            OrderCount = SyncState.getInstance().getXsdDbAdapter()
                    .executeScalarLong("SELECT COALESCE(SUM(BalanceDueAmount), 0) AS OrderCount FROM RtCstTrnHeader WHERE VoidIndicator = 0 AND TransactionType IN (1,2)");
        } catch (Exception ex) {
            AppLogger.logException("getTotalOrderCount", ex, "RouteHome", true);
        }
        // Example for type 2: total 600 and month 150 with primaryTarget 1000 and targetMonthVal
        // 500 give achieved 750, percent 75 and month percent 150.
        if (AppConfig.headerMetricType == 1) {
            targetAchieved = totalTargetAchieved;
            targetAchievedStr = CommonUtils.formatNumber(targetAchieved, 0);
            // A zero primaryTarget sets both percentages to 0.
            if (primaryTarget != 0) {
                targetAchievedPercent = (targetAchieved / primaryTarget) * 100;
                targetAchievedMonth = (targetAchieved / targetMonthVal) * 100;
            } else {
                targetAchievedPercent = 0;
                targetAchievedMonth = 0;
            }
        } else if (AppConfig.headerMetricType == 2) {
            targetAchieved = totalTargetAchieved + targetMonthAchieved;
            targetAchievedStr = CommonUtils.formatNumber(targetAchieved, 0);
            if (primaryTarget != 0) {
                targetAchievedPercent = (targetAchieved / primaryTarget) * 100;
                targetAchievedMonth = (targetAchieved / targetMonthVal) * 100;
            } else {
                targetAchievedPercent = 0;
                targetAchievedMonth = 0;
            }
        } else if (AppConfig.headerMetricType == 3) {

            // Type 3 also adds the order balance, and formats with formatDouble instead of
            // formatNumber.
            targetAchieved = totalTargetAchieved + targetMonthAchieved + (double) OrderCount;
            targetAchievedStr = CommonUtils.formatDouble(targetAchieved);
            if (primaryTarget != 0) {
                targetAchievedPercent = (targetAchieved / primaryTarget) * 100;
                targetAchievedMonth = (targetAchieved / targetMonthVal) * 100;
            } else {
                targetAchievedPercent = 0;
                targetAchievedMonth = 0;
            }
        } else if (AppConfig.headerMetricType == 4) {
            // Type 4 adds the gross order sales total taken with flag false and subtracts the one
            // taken with flag true.
            targetAchieved = totalTargetAchieved + targetMonthAchieved + RouteDataHelper.getTotalGrossOrderSales(false)
                    - RouteDataHelper.getTotalGrossOrderSales(true);
            targetAchievedStr = CommonUtils.formatNumber(targetAchieved, 0);
            if (primaryTarget != 0) {
                targetAchievedPercent = (targetAchieved / primaryTarget) * 100;
                targetAchievedMonth = (targetAchieved / targetMonthVal) * 100;
            } else {
                targetAchievedPercent = 0;
                targetAchievedMonth = 0;
            }
        } else {
            // Any other metric type shows 0 with both percentages at 0.
            targetAchievedStr = "0";
            targetAchieved = 0;
            targetAchievedPercent = 0;
            targetAchievedMonth = 0;
        }
        // Scale 1 shows the achieved amount, scale 2 shows Pass or Fail from the month percentage
        // against the radius, and other scales show the percent of primaryTarget; a percent of 75
        // shows as 75%.
        if (lineData.scale == 1) {
            targetMonthAchievedStr = CommonUtils.formatNumber(targetAchieved, 0);
            lineData.kind = targetAchievedMonth >= lineData.radius ? getResources().getColor(R.color.green_status) : getResources().getColor(R.color.red_status);
        } else if (lineData.scale == 2) {
            targetMonthAchievedStr = (targetAchievedMonth >= lineData.radius) ? getString(R.string.LblText_Pass) : getString(R.string.LblText_Fail);
            lineData.kind = targetAchievedMonth >= lineData.radius ? getResources().getColor(R.color.green_status) : getResources().getColor(R.color.red_status);
        } else {
            targetMonthAchievedStr = CommonUtils.formatNumber(targetAchievedPercent, 0) + "%";
            lineData.kind = targetAchievedMonth >= lineData.radius ? getResources().getColor(R.color.green_status) : getResources().getColor(R.color.red_status);
        }
        pHeaderItem.second = targetAchievedStr;
        pHeaderItem.third = targetMonthAchievedStr;
        pHeaderItem.rank = lineData.kind;
        headerItems.add(pHeaderItem);
        // Remaining target, floored at 0: achieved 1200 against a target of 1000 leaves 0, not
        // -200.
        double residualValue = primaryTarget - targetAchieved;
        if (residualValue < 0) {
            residualValue = 0;
        }
        // Both language branches rename every target except one named Value to the localized Sales
        // label.
        if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
            if (!lineData.name.trim().equalsIgnoreCase("Value")) {
                lineData.name = getString(R.string.LblText_Sales);
            }
        } else {
            if (!lineData.name.trim().equalsIgnoreCase("Value")) {
                lineData.name = getString(R.string.LblText_Sales);
            }
        }
        // Writes the recomputed values back onto the target, so the performance card shows the
        // same figures as the header.
        lineData.x = targetAchieved;
        lineData.weight = (int) Math.round(targetAchievedPercent);
        lineData.y = (int) Math.round(targetAchievedMonth);
        lineData.height = residualValue;
    }

    /**
     * Reads the route dashboard targets into targetItems, otherTargetItems and headerItems,
     * clearing all three first so a reload does not duplicate rows. Open-order rows only feed the
     * month total, invoice-type rows set the header totals, grouped rows go to the secondary list,
     * and the rest are kept as plain targets, with TLS rows topped up from today's order lines.
     * The header row then comes from a Sales row, a zero row or, when an invoice-type target was
     * kept, updateHeaderCard, and its fourth column is set from the header display type.
     */
    public final void loadRouteHeaderData() {
        try {
            int cTargetIndex = -1;
            long totalTargetAchieved = 0l;
            long targetMonthAchieved = 0l;
            double primaryTarget = 0;
            double targetMonthVal = 0;
            targetItems.clear();
            headerItems.clear();
            otherTargetItems.clear();
            // Rank 9 asks RouteDataHelper for the set chosen by flag 1; the other ranks use flag
            // 0.
            Cursor targetCursor = RouteDataHelper.getRouteDashboardTarget(routeHomeDetails.rank == 9 ? 1 : 0);
            if (targetCursor != null) {
                if (targetCursor.moveToFirst()) {
                    do {
                        SalesTarget lineData = new SalesTarget();
                        lineData.name = targetCursor.getString(targetCursor.getColumnIndexOrThrow("TargetName"));
                        lineData.x = targetCursor.getDouble(targetCursor.getColumnIndexOrThrow("TargetAchieved"));
                        lineData.y = Math.round(targetCursor.getDouble(targetCursor.getColumnIndexOrThrow("PercentageAchieved")));
                        // As read here, y holds the overall percentage and weight the month
                        // percentage; the TLS branch and updateHeaderCard recompute both from
                        // Target and TillDateTarget.
                        lineData.weight = Math.round(targetCursor.getFloat(targetCursor.getColumnIndexOrThrow("PercentageAchievedMonth")));
                        lineData.scale = targetCursor.getInt(targetCursor.getColumnIndexOrThrow("DisplayIndicator"));
                        lineData.label = targetCursor.getString(targetCursor.getColumnIndexOrThrow("TargetGroup"));
                        lineData.radius = Math.round(targetCursor.getDouble(targetCursor.getColumnIndexOrThrow("Threshold1")));
                        lineData.monthTarget = targetCursor.getDouble(targetCursor.getColumnIndexOrThrow("MonthTarget"));
                        lineData.tag = targetCursor.getString(targetCursor.getColumnIndexOrThrow("KPIIndicator"));
                        double DailyTarget = targetCursor.getDouble(targetCursor.getColumnIndexOrThrow("DailyAchievement"));
                        // Year balance left after the achieved and daily amounts: MonthTarget
                        // 1000, achieved 600 and daily 100 give 300, and any overshoot gives 0.
                        // BigDecimal.valueOf keeps the subtraction decimal, so 0.3 minus 0.1 gives
                        // 0.2 rather than 0.19999999999999998.
                        if ((lineData.x + DailyTarget) <= lineData.monthTarget) {
                            BigDecimal bd3 = BigDecimal.valueOf(lineData.monthTarget).subtract(BigDecimal.valueOf(lineData.x + DailyTarget));
                            lineData.height = bd3.doubleValue();
                        } else {
                            lineData.height = 0;
                        }
                        lineData.width = targetCursor.getDouble(targetCursor.getColumnIndexOrThrow("Target"));
                        lineData.depth = targetCursor.getDouble(targetCursor.getColumnIndexOrThrow("TillDateTarget"));
                        lineData.thresholdMonthTarget = targetCursor.getDouble(targetCursor.getColumnIndexOrThrow("ThresholdMonthTarget"));
                        lineData.thresholdBalance = targetCursor.getDouble(targetCursor.getColumnIndexOrThrow("ThresholdBalance"));
                        lineData.color = targetCursor.getString(targetCursor.getColumnIndexOrThrow("HistoryIndicator"));
                        lineData.layer = targetCursor.getInt(targetCursor.getColumnIndexOrThrow("NoOfDecimals"));

                        // Color Coding = GREEN or RED related Threshold
                        lineData.kind = lineData.y >= lineData.radius ? getResources().getColor(R.color.green_status) : getResources().getColor(R.color.red_status);
                        String targetNameOther = lineData.name.trim();
                        // Open-order rows are not listed; their achieved value becomes the month
                        // amount that updateHeaderCard adds for metric types 2 to 4.
                        if (targetNameOther.equalsIgnoreCase("SalesOpenOrder") || targetNameOther.equalsIgnoreCase("Sales OpenOrder")) {
                            targetMonthAchieved = Math.round(lineData.x);
                        } else if (targetNameOther.equalsIgnoreCase("SalesInvoice") || targetNameOther.equalsIgnoreCase("Sales Invoice") || targetNameOther.equalsIgnoreCase("Value")) {
                            // Invoice-type rows set the header totals. cTargetIndex here holds a
                            // percentage, not a list index: TillDateTarget 450 over MonthTarget
                            // 1000 gives 45, later shown as 45% when the display type is 0.
                            totalTargetAchieved = Math.round(lineData.x);
                            primaryTarget = Math.round(lineData.width);
                            targetMonthVal = Math.round(lineData.depth);
                            double tillDateTarget = lineData.monthTarget;
                            double reportVal = (targetMonthVal / tillDateTarget) * 100;
                            cTargetIndex = (int) Math.round(reportVal);
                            targetItems.add(lineData);
                            // Without full data, ranks other than 1 stop reading once rowCount
                            // targets are kept; the break also skips the Sales header check below
                            // for that row, and the cursor is still closed after the loop.
                            if (!fullData && routeHomeDetails.rank != 1 && targetItems.size() >= routeHomeDetails.rowCount) {
                                break;
                            }
                        } else if (lineData.label != null && !lineData.label.isEmpty() && !lineData.label.equalsIgnoreCase(lineData.name)) {
                            // A non-empty TargetGroup that differs from the name marks a secondary
                            // target for the performance card's second list.
                            otherTargetItems.add(lineData);
                        } else {
                            // TLS and TLSD rows add today's count of order lines (quantity above
                            // 0, not free goods, not void) to the achieved value, then recompute
                            // both percentages and the balance from the new total.
                            if (targetNameOther.equalsIgnoreCase("TLS") || targetNameOther.equalsIgnoreCase("TLSD")) {
                                int px_tlsd = 0;
                                double finalX = 0;
                                try {
                                    String query = "SELECT COALESCE(COUNT(CTD.ItemNumber), 0) AS TLSD" + " FROM RtCstTrnHeader CTH" + " INNER JOIN RtCstTrnDetail CTD" + " ON CTH.RouteKey = CTD.RouteKey" + " AND CTH.VisitKey = CTD.VisitKey" + " AND CTH.TransactionKey = CTD.TransactionKey" + " WHERE CTH.TransactionType = 1" + " AND CTD.TransactionType = 1" + " AND CTH.VoidIndicator = 0" + " AND CTD.ItemQuantity > 0" + " AND CTD.IsFreeGood = 0";
                                    px_tlsd = (int) SyncState.getInstance().getXsdDbAdapter().executeScalarLong(query);
                                } catch (Exception ex) {
                                    AppLogger.logException("getTotalOrderCount", ex, "RouteHome", true);
                                }
                                double addtlsd = px_tlsd;
                                // Example: achieved 40 plus 10 lines, with Target 200 and
                                // TillDateTarget 100, gives 50 achieved, weight 25 and y 50;
                                // negative percentages are floored at 0.
                                finalX = lineData.x + addtlsd;
                                lineData.x = finalX;
                                double newy = finalX / lineData.width * 100;
                                lineData.weight = (int) Math.round(newy < 0 ? 0 : newy);
                                // Today Target
                                double DailyTarget1 = lineData.depth;
                                newy = finalX / DailyTarget1 * 100;
                                lineData.y = (int) Math.round(newy < 0 ? 0 : newy);

                                // Year Target Balance
                                if (lineData.height > addtlsd) {
                                    lineData.height = lineData.height - addtlsd;
                                } else {
                                    lineData.height = 0;
                                }
                            }
                            targetItems.add(lineData);
                            if (!fullData && routeHomeDetails.rank != 1 && targetItems.size() >= routeHomeDetails.rowCount) {
                                break;
                            }
                        }
                        // Only the first Sales row, matched by name or by KPI tag, builds the
                        // header; later ones are ignored.
                        if (headerItems.size() == 0) {
                            if (targetNameOther.equalsIgnoreCase("Sales") || (lineData.tag != null && lineData.tag.equalsIgnoreCase("SALES"))) {
                                PartRecord pHeaderItem = new PartRecord();
                                double numrer = AppConfig.displayMode == 1 ? lineData.thresholdMonthTarget : lineData.width;
                                pHeaderItem.first = CommonUtils.formatNumber(numrer, 0);
                                pHeaderItem.second = CommonUtils.formatNumber(lineData.x, 0);
                                // Same three display scales as updateHeaderCard, but using the
                                // percentages read from the cursor: y for Pass or Fail and weight
                                // for the percent.
                                if (lineData.scale == 1) {
                                    pHeaderItem.third = CommonUtils.formatNumber(lineData.x, 0);
                                } else if (lineData.scale == 2) {
                                    pHeaderItem.third = lineData.y >= lineData.radius ? getString(R.string.LblText_Pass) : getString(R.string.LblText_Fail);
                                } else {
                                    pHeaderItem.third = CommonUtils.formatNumber(lineData.weight, 0) + "%";
                                }
                                pHeaderItem.rank = lineData.kind;
                                headerItems.add(pHeaderItem);
                            }
                        }
                    } while (targetCursor.moveToNext());
                }
                // Closed after the loop, including when a break ended it early.
                targetCursor.close();
            }
            // Guarantees one header row before its fourth column is set below.
            if (headerItems != null && headerItems.size() == 0) {
                addEmptyHeader();
            }
            // Finds the position of the first invoice-type target in targetItems and rebuilds the
            // header from it, replacing any Sales or zero row.
            Iterator<SalesTarget> targetIterator = targetItems.iterator();
            int cTargetIndex1 = 0;
            while (targetIterator.hasNext()) {
                SalesTarget targetDetails = targetIterator.next();
                String targetNameInvoice = targetDetails.name.trim();
                if (targetNameInvoice.equalsIgnoreCase("SalesInvoice") || targetNameInvoice.equalsIgnoreCase("Sales Invoice") || targetNameInvoice.equalsIgnoreCase("Value")) {
                    updateHeaderCard(cTargetIndex1, totalTargetAchieved, targetMonthAchieved, primaryTarget, targetMonthVal);
                    break;
                }
                cTargetIndex1++;
            }

            // Today Achived Target
            Calendar calendar = Calendar.getInstance();
            // Month progress over a 24-day month, capped at 100: day 12 gives 50, and day 30 gives
            // 125, which is capped to 100.
            int todayTarget = (calendar.get(Calendar.DAY_OF_MONTH) * 100) / 24;
            if (todayTarget > 100)
                todayTarget = 100;
            if (todayTarget <= 0) {
                todayTarget = 1;
            }
            if (headerItems != null && headerItems.size() > 0) {
                // Display type 0 shows the invoice percentage from above, or the day-based value
                // when no invoice row was read; types other than 0, 1 and 2 leave the fourth
                // column unset.
                if (AppConfig.headerDisplayType == 0) {
                    // Today ThrstPending as percentage
                    if (cTargetIndex == -1) {
                        cTargetIndex = todayTarget;
                    }
                    headerItems.get(0).fourth = String.valueOf(cTargetIndex) + "%";
                } else if (AppConfig.headerDisplayType == 1) {
                    // Today ThrstPending as value
                    headerItems.get(0).fourth = String.valueOf(RouteDataHelper.countDaysWithoutSundays());
                } else if (AppConfig.headerDisplayType == 2) {
                    // Today Target as percentage
                    headerItems.get(0).fourth = String.valueOf(todayTarget) + "%";
                }
            }
        } catch (Exception e) {
            AppLogger.logException("getRouteHeaderData", e, "RouteHomeFragment", true);
        }
    }

    /**
     * Builds the outlet balance list for the current route week and day. buildOutletBalanceList
     * closes the cursor itself, and the finally block covers an exception thrown before that. An
     * empty cursor yields a null list, which goes to the adapter unchanged, and on the normal path
     * the card is reported loaded whether or not rows came back.
     */
    public final void loadCustomerBalanceReport() {
        try {
            recyclerView = rootView.findViewById(R.id.rvRouteHomeDefault);
            Context context = getActivity().getApplicationContext();
            int orientation = LinearLayoutManager.VERTICAL;
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), orientation, false);
            recyclerView.setLayoutManager(layoutManager);
            // Kept in the shared cursor field; the finally below closes it, so this loader does
            // not leave it for onDestroyView.
            cursor = new CustomerQueries().getCustomerDetails(RouteRepository.routeWeek, RouteRepository.routeDay, routeHomeDetails);
            if (cursor != null) {
                boolean outletBalance = true;
                ArrayList<CustomerRecord> customerList = buildOutletBalanceList(cursor);
                balanceAdapter = new OutletBalanceAdapter(customerList, outletBalance);
                recyclerView.setAdapter(balanceAdapter);
            }
            if (homeListener != null)
                homeListener.onCardLoaded(routeHomeDetails);
        } catch (Exception e) {
            AppLogger.logException("loadCustomerBalanceReport", e, "RouteHomeFragment", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the route's customers for the current week and day, one record per row, and closes the
     * shared cursor field in the finally block. A failed name lookup is logged per customer and
     * the record is still added; a failure elsewhere returns the rows read so far.
     */
    public final ArrayList<CustomerRecord> loadCustomerDetails() {
        ArrayList<CustomerRecord> customerList = new ArrayList<>();
        try {
            cursor = customerQuery.getCustomerListCursor(RouteRepository.routeWeek, RouteRepository.routeDay,
                    routeHomeDetails, "");
            // An empty result gives an empty list, not null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CustomerRecord customerData = new CustomerRecord();
                    customerData.sequenceNumber = cursor.getInt(cursor.getColumnIndexOrThrow("SequenceNumber"));
                    customerData.serviceStatus = cursor.getInt(cursor.getColumnIndexOrThrow("ServiceStatus"));
                    customerData.customerId = cursor.getInt(cursor.getColumnIndexOrThrow("CustomerID"));
                    customerData.customerCode = cursor.getString(cursor.getColumnIndexOrThrow("CustomerCode"));
                    customerData.customerName = cursor.getString(cursor.getColumnIndexOrThrow("CustomerName"));
                    customerData.address1 = cursor.getString(cursor.getColumnIndexOrThrow("Address1"));
                    customerData.address2 = cursor.getString(cursor.getColumnIndexOrThrow("Address2"));
                    customerData.address3 = cursor.getString(cursor.getColumnIndexOrThrow("Address3"));
                    customerData.hierarchyCode = cursor.getString(cursor.getColumnIndexOrThrow("HierarchyCode"));
                    // Category level 0 falls back to CategoryCode1 and secondary level 0 to
                    // CategoryCode2; a level of 3 reads CategoryCode3.
                    customerData.categoryCode1 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode" + ((
                            AppConfig.categoryLevel == 0) ? 1 : AppConfig.categoryLevel)));
                    customerData.categoryCode2 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode" + ((AppConfig.secondaryCategoryLevel
                            != 0) ? AppConfig.secondaryCategoryLevel : 2)));
                    customerData.categoryCode3 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode3"));
                    customerData.categoryCode4 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode4"));
                    customerData.categoryCode5 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode5"));
                    customerData.categoryCode6 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode6"));
                    customerData.categoryCode7 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode7"));
                    customerData.categoryCode8 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode8"));
                    customerData.categoryCode9 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode9"));
                    customerData.categoryCode10 = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryCode10"));
                    customerData.customerStatus = cursor.getInt(cursor.getColumnIndexOrThrow("CustomerStatus"));
                    customerData.isOutletVerified = cursor.getInt(cursor.getColumnIndexOrThrow("IsOutletVerified"));
                    customerData.disablePromotionCalculation = cursor.getInt(cursor.getColumnIndexOrThrow("DisablePromotionCalculation"));
                    customerData.customerLocationId = cursor.getInt(cursor.getColumnIndexOrThrow("LocationID"));
                    try {
                        // Legacy hierarchy mode 0 looks names up by category code, level and the
                        // customer's location; any other mode takes both names from the hierarchy
                        // code at the two configured levels.
                        if (AppConfig.legacyHierarchyMode == 0) {
                            customerData.categoryDescription1 = DbCommon.getCategoryName(String.valueOf(customerData.categoryCodeA), AppConfig.categoryLevel, customerData.customerLocationId);
                            customerData.categoryDescription2 = DbCommon.getCategoryName(String.valueOf(customerData.categoryCodeB), AppConfig.secondaryCategoryLevel, customerData.customerLocationId);
                        } else {
                            customerData.categoryDescription1 = DbCommon.getHierarchyName(getActivity().getApplicationContext(), customerData.hierarchyCode, String.valueOf(AppConfig.categoryLevel));
                            customerData.categoryDescription2 = DbCommon.getHierarchyName(getActivity().getApplicationContext(), customerData.hierarchyCode, String.valueOf(AppConfig.secondaryCategoryLevel));
                        }
                    } catch (Exception ex) {
                        AppLogger.logException("loadCustomerDetails1", ex, "RouteHomeFragment", true);
                    }
                    customerList.add(customerData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("loadCustomerDetails", e, "RouteHomeFragment", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return customerList;
    }

    /**
     * Shows the tab strip and builds the report pager, whose page count comes from loadTabs and
     * whose row limit comes from the card's rowCount. loadTabs must run before the adapter is
     * made, because it sets tabCount.
     */
    public final void loadReportTabs() {
        try {
            new DailyReport();
            loadTabs();
            rootView.findViewById(R.id.Tabs_report_Layout).setVisibility(View.VISIBLE);
            reportsViewPager = rootView.findViewById(R.id.viewpager_reportsHome);
            reportsViewPager.addOnPageChangeListener(new NoOpPageChangeListener());
            SlidingTabLayout tabSales = rootView.findViewById(R.id.sliding_tabs_layout_reports);
            LimitedReportPagerAdapter adapter = new LimitedReportPagerAdapter(getChildFragmentManager(), getContext(),
                    tabCount, routeHomeDetails.rowCount);
            reportsViewPager.setAdapter(adapter);
            tabSales.setDividerColors(getResources().getColor(android.R.color.black));
            // The selected-tab color comes from the themed resources held by
            // BaseNavigationActivity.
            int color = BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null);
            tabSales.setSelectedIndicatorColors(color);
            tabSales.customTabLayoutId = R.layout.custom_tab;
            tabSales.customTabTextViewId = R.id.customText;
            tabSales.setViewPager(reportsViewPager);
            tabSales.setOnPageChangeListener(new EmptyPageChangeListener());
            try {
                // After a completed loadTabs run firstTabIndex is 0, so the first tab is selected;
                // all three are -1 only when loadTabs failed before assigning them.
                if (firstTabIndex != -1)
                    reportsViewPager.setCurrentItem(firstTabIndex);
                else if (secondTabIndex != -1)
                    reportsViewPager.setCurrentItem(secondTabIndex);
                else if (thirdTabIndex != -1)
                    reportsViewPager.setCurrentItem(thirdTabIndex);
            } catch (Exception ex) {
                AppLogger.logException("setCurrentTab", ex, "TransactionReports", true);
            }

        } catch (Exception e) {
            AppLogger.logException("initVariables", e, getClass().getSimpleName(), true);
        }
    }


    /**
     * Lists today's orders with status 9 joined to their customers. SQLite evaluates 'now' in UTC,
     * so the day compared is the UTC date. With rows, the cursor goes to the adapter and stays
     * open for it, and the card is not reported here; with no rows or a failed query, the card is
     * reported loaded at once.
     */
    public final void loadDeliveryInfoData() {
        Cursor todayDeliveryCursor = null;
        try {
            String sql = "SELECT RC.CustomerID AS CustomerID, " + "RC.CustomerName AS CustomerName, RC.CustomerNameA AS CustomerNameA, " + "RC.Address1 AS Address1, RC.Address2 AS Address2, RC.Address3 AS Address3, " + "RC.City AS City, RC.State AS State, RC.Zip AS Zip, " + "ROH.HHTOrderNo AS InvoiceNumber, ROH.OrderDate AS OrderDate, " + "ROH.InvoiceDate AS InvoiceDate, ROH.OrderStatus AS Status " + "FROM RtCustomer AS RC " + "INNER JOIN RtOrderHistory AS ROH on ROH.CustomerID = RC.CustomerID " + " WHERE ROH.OrderStatus = 9 " + "AND (strftime('%Y-%m-%d', date(ROH.InvoiceDate)) = strftime('%Y-%m-%d', 'now'))";
            todayDeliveryCursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(sql);
        } catch (Exception ex) {
            AppLogger.logException("getRouteDashboardDeliveryInfo", ex, "DbOrderTransaction", true);
        }
        try {
            if (todayDeliveryCursor != null) {
                recyclerView = rootView.findViewById(R.id.rvRouteHomeDefault);
                Context context = getActivity().getApplicationContext();
                int orientation = LinearLayoutManager.VERTICAL;
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), orientation, false);
                recyclerView.setLayoutManager(layoutManager);
                if (todayDeliveryCursor.getCount() > 0) {
                    InvoiceListAdapter.InvoiceItemCallback invoiceItemClickListener = new InvoiceListAdapter.InvoiceItemCallback() {
                        @Override
                        public void onItemClick(int position, Cursor c) {
                            // Moves the adapter's cursor to the tapped row before reading
                            // CustomerID from it.
                            c.moveToPosition(position);
                            Context ctx = RouteHomeFragment.this.getContext();
                            RouteRepository routeData = new RouteRepository(ctx, 4);
                            routeData.setWeekAndDay();
                            // The beat id is refreshed only when setWeekAndDay found both a week
                            // and a day.
                            if (RouteRepository.routeWeek != 0 && RouteRepository.routeDay != 0) {
                                RouteRepository.beatId = DbCommon.getCurrentBeatId();
                            }
                            int mCustomerId = c.getInt(c.getColumnIndexOrThrow("CustomerID"));
                            AppPreferences.writeIntPreference("CurrentCustomerID", mCustomerId);
                            int appModule = 11;
                            AppPreferences.writeIntPreference("CurrentAppModule", appModule);
                            Intent intent = new Intent(RouteHomeFragment.this.getActivity(), CustomerSelectionActivity.class);
                            intent.putExtra("WeekNumber", RouteRepository.routeWeek);
                            intent.putExtra("DayNumber", RouteRepository.routeDay);
                            intent.putExtra("WorkingDay", RouteRepository.routeKeyStatus);
                            intent.putExtra("comingFrom", "RouteHomeActivity");
                            // Started for a result with request code 2.
                            RouteHomeFragment.this.startActivityForResult(intent, 2);
                        }
                    };

                    deliveryAdapter = new InvoiceListAdapter(getContext(), todayDeliveryCursor, invoiceItemClickListener);
                } else {
                    homeListener.onCardLoaded(routeHomeDetails);
                }
                // On the empty path no adapter is created here, so whatever deliveryAdapter
                // already holds is set.
                recyclerView.setAdapter(deliveryAdapter);
            } else {
                homeListener.onCardLoaded(routeHomeDetails);
            }
        } catch (Exception e) {
            AppLogger.logException("loadDeliveryInfoData ", e, "RouteHomeFragment", true);
        }
    }

    /**
     * Fills the header lists and shows them: rank 1 gets the header row adapter, and ranks 2 and 9
     * get the performance adapter over the kept and secondary targets. loadRouteHeaderData must
     * finish before the adapter is built, since both read the same lists.
     */
    public final void loadHeaderData() {
        try {
            recyclerView = rootView.findViewById(R.id.rvRouteHomeDefault);
            Context context = getActivity().getApplicationContext();
            int orientation = LinearLayoutManager.VERTICAL;
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), orientation, false);
            recyclerView.setLayoutManager(layoutManager);
            loadRouteHeaderData();
            RecyclerView.Adapter adapter;
            if (routeHomeDetails.rank == 1) {
                routeHeaderAdapter = new RouteHomeHeaderAdapter(getActivity(), headerItems);
                adapter = routeHeaderAdapter;
            } else {
                targetAdapter = new SalesPerformanceAdapter(getActivity(), targetItems, otherTargetItems,
                        false);
                adapter = targetAdapter;
            }
            recyclerView.setAdapter(adapter);
            if (homeListener != null)
                homeListener.onCardLoaded(routeHomeDetails);

        } catch (Exception e) {
            AppLogger.logException("loadHeaderData", e, "RouteHomeFragment", true);
        }
    }

    /**
     * The message cursor goes to the adapter and stays open until onDestroyView() closes it. A null cursor
     * leaves the list without an adapter.
     */
    public final void loadMessages() {
        try {
            recyclerView = rootView.findViewById(R.id.rvRouteHomeDefault);
            Context context = getActivity().getApplicationContext();
            int orientation = LinearLayoutManager.VERTICAL;
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), orientation, false);
            recyclerView.setLayoutManager(layoutManager);
            cursor = RouteDataHelper.getRouteMessages(routeHomeDetails);
            if (cursor != null) {
                messageAdapter = new MessageAdapter(getActivity(), cursor,
                        false, false);
                recyclerView.setAdapter(messageAdapter);
            }
            if (homeListener != null)
                homeListener.onCardLoaded(routeHomeDetails);

        } catch (Exception e) {
            AppLogger.logException("loadMessage", e, "RouteHomeFragment", true);
        }
    }

    /**
     * Builds the multi-banner card from the screen blocks whose IDs are in status, in sequence
     * order. Block type 7 adds promotions that pass the quota check, type 19 adds media URLs, and
     * other types add nothing. A null status shows nothing and does not report the card.
     */
    public final void loadMultiBanners(PanelHolder customDetails) {
        try {
            bannerItems = new ArrayList<>();
            bannerViewPager = rootView.findViewById(R.id.bannerViewPager);
            bannerContainer = rootView.findViewById(R.id.viewPagerLayout);
            TabLayout tabIndicator = rootView.findViewById(R.id.tabDots);
            TabLayout tabPlayIndicator = rootView.findViewById(R.id.videoTabDots);
            tabPlayIndicator.setVisibility(View.GONE);
            promotionQuery = new PromotionRepository(0);
            Cursor cursor = null;
            Cursor ItemCursor = null;
            // status holds the block ID list that is substituted into the IN clause.
            if (customDetails.status != null) {
                LinkedHashMap<String, String> sqlParams = new LinkedHashMap<>();
                try {
                    String sql = "SELECT AppScreenBlockType, ItemLimit, SequenceNumber," + "AppScreenBlockID FROM xdAppScreenBlock WHERE AppScreenBlockID IN (?SearchBlockID) ORDER BY SequenceNumber ";
                    sqlParams.put("\\?SearchBlockID", customDetails.status);
                    cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(sql, sqlParams);
                    if (cursor != null && cursor.moveToFirst()) {
                        int cIndex = 0;
                        do {
                            // cIndex counts banners added, not blocks, and is checked once per
                            // block, so one block can pass rowCount: with rowCount 3, a first
                            // block of 5 items gives 5 banners and every later block is skipped.
                            if (cIndex < customDetails.rowCount) {
                                int eType = cursor.getInt(cursor.getColumnIndexOrThrow("AppScreenBlockType"));
                                int cardId = cursor.getInt(cursor.getColumnIndexOrThrow("AppScreenBlockID"));
                                int iLimit = 5;
                                // An ItemLimit of 0 or below falls back to 5 items per block.
                                if (cursor.getInt(cursor.getColumnIndexOrThrow("ItemLimit")) > 0) {
                                    iLimit = cursor.getInt(cursor.getColumnIndexOrThrow("ItemLimit"));
                                }
                                // The previous block's item cursor is closed before the variable
                                // is reused; the finally block closes the last one.
                                if (ItemCursor != null && !ItemCursor.isClosed()) {
                                    ItemCursor.close();
                                }
                                switch (eType) {
                                    case 7:
                                        // Promotions {Banner Images}
                                        ItemCursor = promotionQuery.getPromotionList(0, iLimit, 0, "");
                                        if (ItemCursor != null && ItemCursor.moveToFirst()) {
                                            do {
                                                promo = new TransactionRecord();
                                                promo.recordId = ItemCursor.getInt(ItemCursor.getColumnIndexOrThrow("PromotionPlanNumber"));
                                                promo.note = ItemCursor.getString(ItemCursor.getColumnIndexOrThrow("ModifiedDateTime"));
                                                promo.productName = ItemCursor.getString(ItemCursor.getColumnIndexOrThrow("PromotionDescription"));
                                                // Read but not stored
                                                ItemCursor.getString(ItemCursor.getColumnIndexOrThrow("ConditionType"));
                                                promo.unitOfMeasure = ItemCursor.getString(ItemCursor.getColumnIndexOrThrow("PromotionType"));
                                                promo.freeQuantity =
                                                        ItemCursor.getInt(ItemCursor.getColumnIndexOrThrow("PromotionTypeCode"));
                                                promo.packSize =
                                                        ItemCursor.getInt(ItemCursor.getColumnIndexOrThrow("RangeBasis"));
                                                promo.batchNumber =
                                                        ItemCursor.getString(ItemCursor.getColumnIndexOrThrow("Qualification"));
                                                // Read but not stored
                                                ItemCursor.getInt(ItemCursor.getColumnIndexOrThrow("QualificationGroup"));
                                                promo.quantity =
                                                        ItemCursor.getInt(ItemCursor.getColumnIndexOrThrow("AssignmentGroup"));
                                                promo.productCode = ItemCursor.getString(ItemCursor.getColumnIndexOrThrow("PromotionCode"));
                                                promo.taxRate = ItemCursor.getString(ItemCursor.getColumnIndexOrThrow("EndDate"));
                                                promo.remark = ItemCursor.getString(ItemCursor.getColumnIndexOrThrow("PromotionImageURL"));
                                                try {
                                                    promo.uomLabel =
                                                            ItemCursor.getString(ItemCursor.getColumnIndexOrThrow("PromotionQuotaCode"));
                                                    promo.focFlag =
                                                            ItemCursor.getInt(ItemCursor.getColumnIndexOrThrow("AllowPromotionQuota"));
                                                    promo.taxType =
                                                            ItemCursor.getInt(ItemCursor.getColumnIndexOrThrow("DisplayType"));
                                                    // Read but not stored
                                                    ItemCursor.getInt(ItemCursor.getColumnIndexOrThrow("MinimumSKU"));
                                                    ItemCursor.getString(ItemCursor.getColumnIndexOrThrow("PromotionMechanics"));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                //Get Quota Details on Promotion
                                                if (promo.focFlag != 0) {
                                                    loadRemainingQuota(promo.uomLabel, promo.recordId, promo.taxType);
                                                    if (DbCommon.isQuotaAvailable(promo.price, promo.discount, promo.recordId, promo.uomLabel)) {
                                                        bannerItems.add(promo);
                                                        cIndex++;
                                                    }
                                                } else {
                                                    bannerItems.add(promo);
                                                    cIndex++;
                                                }
                                            } while (ItemCursor.moveToNext());
                                        }
                                        break;

                                    case 19:
                                        // Block media images
                                        ItemCursor = DbCommon.getBlockMediaCursor(cardId, 0, iLimit);
                                        if (ItemCursor != null && ItemCursor.moveToFirst()) {
                                            do {
                                                promo = new TransactionRecord();
                                                promo.remark = ItemCursor.getString(ItemCursor.getColumnIndexOrThrow("AppScreenBlockMediaURL"));
                                                promo.note = String.valueOf(new TimestampSignature(Long.valueOf(System.currentTimeMillis())));
                                                bannerItems.add(promo);
                                                cIndex++;
                                            } while (ItemCursor.moveToNext());
                                        }
                                        break;
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    AppLogger.logException("loadMultiBanners::switch case", e, "RouteHomeFragment", true);
                } finally {
                    // Must be closed to avoid memory leaks
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    if (ItemCursor != null && !ItemCursor.isClosed()) {
                        ItemCursor.close();
                    }
                }

                // Default Layout For Image Banner Scenario
                boolean longText = false;
                // Any banner with an image URL or a description over 120 characters switches the
                // whole pager to the tall height; media items carry their URL in remark.
                for (TransactionRecord record : bannerItems) {
                    if ((record.remark != null && URLUtil.isValidUrl(record.remark)) || (record.productName != null && record.productName.length() > 120)) {
                        longText = true;
                        break;
                    }
                }
                if (longText) {
                    bannerViewPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.xs_BannerHt_L230_M150)));
                } else {
                    bannerViewPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.xs_BannerHt_L115_M95)));
                }

                // The click listener receives the same list object that was passed to the adapter.
                bannerAdapter = new RouteHomeBannerPagerAdapter(getContext(), bannerItems);
                bannerViewPager.setAdapter(bannerAdapter);
                ArrayList<TransactionRecord> localImages = bannerItems;
                try {
                    bannerViewPager.setOnItemClickListener(new RouteHomeBannerClickListener(this, localImages));
                } catch (Exception e) {
                    AppLogger.logException("bannerViewPagerItemClick", e, "RouteHomeFragment", true);
                }

                // Auto-scroll is set up before the empty check, so it is posted even when no
                // banner was found.
                setUpAutoScroll();
                // Setting ViewPager for bannerViewPager Indicators
                int itemCount = bannerAdapter.getCount();
                tabIndicator.setupWithViewPager(bannerViewPager, false);
                if (itemCount == 0) {
                    bannerContainer.setVisibility(View.GONE);
                } else {
                    bannerContainer.setVisibility(View.VISIBLE);

                }
                // Reported loaded after the pager and dots are set, whether or not any banner was
                // found.
                if (homeListener != null)
                    homeListener.onCardLoaded(customDetails);
            }
        } catch (Exception e) {
            AppLogger.logException("loadMultiBanners", e, "RouteHomeFragment", true);
        }
    }

    /**
     * Copies balance rows into records and closes the cursor it is given in the finally block, so
     * callers must not read it afterwards. A null or empty cursor returns null, not an empty list.
     */
    public final ArrayList<CustomerRecord> buildOutletBalanceList(Cursor cal) {
        ArrayList<CustomerRecord> customerList = null;
        String fieldCustName = "CustomerNameA";
        String customerNameAlt = "CustomerName";
        try {
            // English, or no language set, shows CustomerName with CustomerNameA as the local
            // name; any other language swaps the two columns.
            if (AppPreferences.language == null || AppPreferences.language.length() == 0
                    || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                fieldCustName = "CustomerName";
                customerNameAlt = "CustomerNameA";
            }

            if (cal != null && cal.moveToFirst()) {
                customerList = new ArrayList<>();
                do {
                    CustomerRecord customerData = new CustomerRecord();
                    customerData.customerId = cal.getInt(cal.getColumnIndex("CustomerID"));
                    customerData.customerCode = cal.getString(cal.getColumnIndex("CustomerCode"));
                    customerData.customerName = cal.getString(cal.getColumnIndex(fieldCustName));
                    customerData.localCustomerName = cal.getString(cal.getColumnIndex(customerNameAlt));
                    customerData.address1 = cal.getString(cal.getColumnIndex("Address1"));
                    customerData.balanceAmount = cal.getDouble(cal.getColumnIndex("BalanceAmount"));
                    customerData.lastInvoiceDate = cal.getString(cal.getColumnIndex("InvoiceDate"));
                    // A missing primary name falls back to the local name, which is itself
                    // replaced by an empty string when null.
                    if (customerData.localCustomerName == null)
                        customerData.localCustomerName = "";
                    if (customerData.customerName == null || customerData.customerName.length() == 0)
                        customerData.customerName = customerData.localCustomerName;
                    customerList.add(customerData);
                } while (cal.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("loadOutletBalanceList", e, "RouteHomeFragment", true);
        } finally {
            if (cal != null && !cal.isClosed()) {
                cal.close();
            }
        }
        return customerList;
    }

    /**
     * Loads up to rowCount promotions and shows them as an auto-scrolling banner when columnCount
     * is 1, or as a list otherwise. The local variable refers to the same list as the field. The
     * banner path does not report the card, while the list path does.
     */
    public final void loadCustPromoList() {
        ArrayList<TransactionRecord> promotionItems = this.promotionItems;
        try {
            TabLayout tabIndicator;
            if (routeHomeDetails.columnCount == 1) {
                bannerViewPager = rootView.findViewById(R.id.bannerViewPager);
                bannerContainer = rootView.findViewById(R.id.viewPagerLayout);
                tabIndicator = rootView.findViewById(R.id.tabDots);
                TabLayout tabPlayIndicator = rootView.findViewById(R.id.videoTabDots);
                tabPlayIndicator.setVisibility(View.GONE);
            } else {
                recyclerView = rootView.findViewById(R.id.rvRouteHomeDefault);
                Context context = getActivity().getApplicationContext();
                int orientation = LinearLayoutManager.VERTICAL;
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), orientation, false);
                recyclerView.setLayoutManager(layoutManager);
                tabIndicator = null;
            }

            try {
                AppLogger.trace("loadCustPromoList", "RouteHomeFragment", 2, "TRACE", false);
                promotionQuery = new PromotionRepository(0);
                cursor = promotionQuery.getPromotionList(0, routeHomeDetails.rowCount, 0, "");
                // Cleared after the query and before reading, so a reload does not duplicate
                // promotions.
                promotionItems.clear();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                promo = new TransactionRecord();
                                promo.recordId = cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber"));
                                promo.note = cursor.getString(cursor.getColumnIndex("ModifiedDateTime"));
                                promo.productName = cursor.getString(cursor.getColumnIndex("PromotionDescription"));
                                // Read but not stored
                                cursor.getString(cursor.getColumnIndex("ConditionType"));
                                promo.unitOfMeasure = cursor.getString(cursor.getColumnIndex("PromotionType"));
                                promo.freeQuantity = cursor.getInt(cursor.getColumnIndex("PromotionTypeCode"));
                                promo.packSize = cursor.getInt(cursor.getColumnIndex("RangeBasis"));
                                promo.batchNumber = cursor.getString(cursor.getColumnIndex("Qualification"));
                                // Read but not stored
                                cursor.getInt(cursor.getColumnIndex("QualificationGroup"));
                                promo.quantity = cursor.getInt(cursor.getColumnIndex("AssignmentGroup"));
                                promo.productCode = cursor.getString(cursor.getColumnIndex("PromotionCode"));
                                promo.taxRate = cursor.getString(cursor.getColumnIndex("EndDate"));
                                promo.remark = cursor.getString(cursor.getColumnIndex("PromotionImageURL"));
                                // Quota fields sit in an inner try; if one fails, the error is
                                // printed and the promotion goes on with the fields read up to
                                // that point.
                                try {
                                    promo.uomLabel = cursor.getString(cursor.getColumnIndex("PromotionQuotaCode"));
                                    promo.focFlag = cursor.getInt(cursor.getColumnIndex("AllowPromotionQuota"));
                                    promo.taxType = cursor.getInt(cursor.getColumnIndex("DisplayType"));
                                    // Read but not stored
                                    cursor.getInt(cursor.getColumnIndex("MinimumSKU"));
                                    cursor.getString(cursor.getColumnIndex("PromotionMechanics"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                //Get Quota Details on Promotion
                                if (promo.focFlag != 0) {
                                    loadRemainingQuota(promo.uomLabel, promo.recordId, promo.taxType);
                                    if (DbCommon.isQuotaAvailable(promo.price, promo.discount, promo.recordId, promo.uomLabel)) {
                                        promotionItems.add(promo);
                                    }
                                } else {
                                    promotionItems.add(promo);
                                }
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        AppLogger.logException("loadCustPromoList", e, "RouteHomeFragment", true);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException("loadCustPromoList", e, "RouteHomeFragment", true);
            }
            // Nothing is shown or reported when the promotion query returned null.
            if (cursor != null) {
                if (routeHomeDetails.columnCount == 1) {
                    boolean longText = false;
                    for (TransactionRecord record : promotionItems) {
                        if ((record.remark != null && URLUtil.isValidUrl(record.remark)) || record.productName.length() > 120) {
                            longText = true;
                            break;
                        }
                    }
                    if (longText) {
                        bannerViewPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.xs_BannerHt_L230_M150)));
                    } else {
                        bannerViewPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.xs_BannerHt_L115_M95)));
                    }

                    bannerAdapter = new RouteHomeBannerPagerAdapter(getContext(), promotionItems);
                    bannerViewPager.setAdapter(bannerAdapter);
                    ArrayList<TransactionRecord> promotionItemsL = promotionItems;
                    try {
                        bannerViewPager.setOnItemClickListener(new RouteHomeBannerClickListener(this, promotionItemsL));
                    } catch (Exception e) {
                        AppLogger.logException("bannerViewPagerItemClick", e, "RouteHomeFragment", true);
                    }
                    setUpAutoScroll();
                    // Setting ViewPager for bannerViewPager Indicators
                    int itemCount = bannerAdapter.getCount();
                    // tabIndicator was looked up on this path, since columnCount 1 selected the
                    // banner views above.
                    tabIndicator.setupWithViewPager(bannerViewPager, false);
                    if (itemCount == 0) {
                        bannerContainer.setVisibility(View.GONE);
                    } else {
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    promotionAdapter = new PromotionsAdapter(getContext(), promotionItems, null);
                    recyclerView.setAdapter(promotionAdapter);
                    if (homeListener != null)
                        homeListener.onCardLoaded(routeHomeDetails);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("loadMessage", e, "RouteHomeFragment", true);
        }
    }

    /**
     * Fills promo.price and promo.discount from the remaining-quota rows; with several rows the
     * last one wins, and with none the previous values stay. promo must already hold the promotion
     * being checked. The product group lookup for promo.quantity is queried and closed, but
     * nothing from it is stored.
     */
    public final void loadRemainingQuota(String promoType, int promotionNo, int ruleType) {
        try {
            Cursor remCursor = promotionQuery.getRemQuota(promoType, promotionNo, ruleType);
            try {
                if (remCursor != null) {
                    if (remCursor.moveToFirst()) {
                        do {
                            promo.price = remCursor.getDouble(remCursor.getColumnIndex("PromotionQuota"));
                            promo.discount = remCursor.getDouble(remCursor.getColumnIndex("PromotionAchieved"));
                        } while (remCursor.moveToNext());
                    }
                    remCursor.close();
                }

                Cursor typeCursor = promotionQuery.getPromoProductGroup(promo.quantity, false);
                if (typeCursor != null) {
                    if (typeCursor.moveToFirst()) {
                        // Read but not stored
                        typeCursor.getString(6);
                    }
                    typeCursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            AppLogger.logException("loadRemQuota", e, "RouteHomeFragment", true);
        }
    }

    /**
     * Sales Tab Control
     */
    public final void loadTabs() {
        try {
            // The first tab always exists; a primary and a secondary report tab follow when
            // DailyReport has reports for 0 and 1. Example: both present give tabCount 3 with
            // indices 0, 1 and 2; only the secondary gives tabCount 2, secondTabIndex -1 and
            // thirdTabIndex 1. If hasReports throws, tabCount stays 0 and all indices stay -1.
            tabCount = 0;
            firstTabIndex = -1;
            secondTabIndex = -1;
            thirdTabIndex = -1;
            boolean hasPrimary, hasSecondary;
            hasPrimary = DailyReport.hasReports(0);
            hasSecondary = DailyReport.hasReports(1);
            tabCount++;
            firstTabIndex = tabCount - 1;
            if (hasPrimary) {
                tabCount++;
                secondTabIndex = tabCount - 1;

            }
            if (hasSecondary) {
                tabCount++;
                thirdTabIndex = tabCount - 1;

            }
        } catch (Exception e) {
            AppLogger.logException("loadTabs", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Shows today's route customers from loadCustomerDetails, with a row tap going through
     * RouteHomeBeatItem to openCustomerHome. The card is reported loaded before the adapter is
     * attached.
     */
    public final void loadTodayRoute() {
        try {
            View mainLayout = rootView.findViewById(R.id.llMainLayout);
            // setPadding takes pixel values, not dp.
            mainLayout.setPadding(0, 4, 0, 5);
            recyclerView = rootView.findViewById(R.id.rvRouteHomeDefault);
            ArrayList<CustomerRecord> customerList;
            Context context = getActivity().getApplicationContext();
            int orientation = LinearLayoutManager.VERTICAL;
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), orientation, false);
            recyclerView.setLayoutManager(layoutManager);
            customerList = loadCustomerDetails();
            // A row tap reaches this fragment through RouteHomeBeatItem (BeatItemClickListener).
            todayRouteAdapter = new TodayRouteAdapter(customerList, new RouteHomeBeatItem(this));
            if (homeListener != null)
                homeListener.onCardLoaded(routeHomeDetails);
            recyclerView.setAdapter(todayRouteAdapter);
        } catch (Exception e) {
            AppLogger.logException("loadTodayRoute", e, "RouteHomeFragment", true);
        }
    }

    /**
     * Builds the transaction card over the shared static transactionItems, cleared first. Route
     * types 4, 3 and 14 load invoice reports and other types load order reports, and collections
     * and returns are loaded for every type. View all opens the transaction reports screen with
     * transaction type 2; row taps do nothing.
     */
    public final void loadTodayTransaction() {
        try {
            recyclerView = rootView.findViewById(R.id.rvRouteHomeDefault);
            Context context = getActivity().getApplicationContext();
            int orientation = LinearLayoutManager.VERTICAL;
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), orientation, false);
            recyclerView.setLayoutManager(layoutManager);
            transactionItems.clear();
            RouteDataHelper routeDataHelper = new RouteDataHelper(getActivity());
            if (RouteRepository.routeType == 4
                    || RouteRepository.routeType == 3
                    || RouteRepository.routeType == 14) {
                routeDataHelper.loadInvoiceReports(routeHomeDetails);
            } else {
                routeDataHelper.loadOrderReports(routeHomeDetails);
            }
            routeDataHelper.loadCollectionsReport(routeHomeDetails);
            routeDataHelper.loadReturnsReports(routeHomeDetails);
            transactionListener = new TransactionListener() {
                @Override
                public void onItemClick(int row) {

                }

                @Override
                public void onViewAllClick(int position) {
                    Context context = RouteHomeFragment.this.getActivity();
                    Intent intent = new Intent(context, TransactionReportsActivity.class);
                    intent.putExtra("com.evdenor.xnappsalesng.intent_transaction_type", 2);
                    RouteHomeFragment.this.startActivity(intent);
                }
            };

            transactionAdapter = new RouteTransactionAdapter(transactionListener, transactionItems);
            recyclerView.setAdapter(transactionAdapter);
            if (homeListener != null) {
                homeListener.onCardLoaded(routeHomeDetails);
            }
        } catch (Exception e) {
            AppLogger.logException("loadTodayTransaction", e, "RouteHomeFragment", true);
        }

    }

    /**
     * Adds a page listener and starts the banner rotation; each call adds one more listener to the
     * pager and builds a new autoScrollTask.
     */
    public final void setUpAutoScroll() {
        try {
            bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public final void onPageScrollStateChanged(int state) {
                    // settling after a user swipe
                    if (state == ViewPager.SCROLL_STATE_SETTLING) {
                        autoScrollHandler.removeCallbacks(autoScrollTask);
                        bannerViewPager.removeCallbacks(autoScrollTask);
                    }
                }

                @Override
                public final void onPageSelected(int pos) {
                    bannerPage = pos;
                }
            });
            autoScrollTask = new Runnable() {
                @Override
                public void run() {
                    // Wraps to the first page after the last one: with 3 banners, page 2 goes to 0
                    // and page 0 goes to 1.
                    if (bannerAdapter.getCount() - 1 == bannerPage) {
                        bannerPage = 0;
                    } else {
                        bannerPage++;
                    }
                    // Reposted on the pager rather than on the handler, which is why onDestroyView
                    // removes it from both.
                    bannerViewPager.setCurrentItem(bannerPage);
                    //Re-run callback
                    bannerViewPager.postDelayed(this, autoScrollDelay);
                }
            };

            // Run callback to start AutoPlay
            autoScrollHandler = new Handler();
            // Handler() binds to the calling thread's looper, the main thread here, so the first
            // step runs on the UI thread after autoScrollDelay.
            autoScrollHandler.postDelayed(autoScrollTask, autoScrollDelay);
        } catch (Exception e) {
            AppLogger.logException("setUpAutoScroll", e, "RouteHomeFragment", true);
        }
    }
    /**
     * The today-route rows' handler: a row tap (app.ui2.BeatItemClickListener) runs the beat and
     * visit-sequence checks on this fragment before it opens customer home.
     */
    public static final class RouteHomeBeatItem implements CustomerSelectListener {
        public final RouteHomeFragment fragment;

        public RouteHomeBeatItem(RouteHomeFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Stores the tapped record on the fragment first, because openCustomerHome reads
         * selectedCustomer instead of taking it as an argument; position is not used.
         */
        public void onCustomerSelect(int position, CustomerRecord data) {
            fragment.selectedCustomer = data;
            fragment.openCustomerHome();
        }
    }
}
