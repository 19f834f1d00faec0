/*
 * Renders one block of a customer home screen, or a transaction report list. The factories put
 * arguments into a Bundle, onCreate copies them into fields, and onCreateView picks a layout and a
 * loader. With block details the choice follows blockType: banner pagers, a single image, the
 * profile photo or a RecyclerView list. Without them, a fragment made by newTransactionInstance
 * loads a transaction report. Most loaders fill their views from database cursors or JSON and then
 * call homeListener.onBlockLoaded. The shared cursor field is closed in onDestroyView, and print
 * results arrive through a broadcast registered in onAttach that updates print logs and rebuilds
 * the transaction list.
 */
package app.fragments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evdenor.xnappsalesng.activities.CollectionsActivity;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.CustomerProfilePhoto;
import com.evdenor.xnappsalesng.activities.OrderHistoryListActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.QPSAchievementActivity;
import com.evdenor.xnappsalesng.activities.QPSAchievementDetailsActivity;
import com.evdenor.xnappsalesng.adapter.ClickableViewPager;
import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui2.AchievementAdapter;
import app.ui2.CollectionOverdueAdapter;
import app.ui2.MessageAdapter;
import app.ui2.OrderHistoryAdapter;
import app.ui2.PromoBannerPagerAdapter;
import app.ui2.SalesPerformanceAdapter;
import app.ui2.SkuNotPurchaseAdapter;
import app.ui2.TransactionAdapter;
import app.constants.TransactionTypes;
import app.util.AppPreferences;
import app.util.AppConstants;
import app.util.SyncState;
import app.sales.AppConfig;
import app.sales.CollectionsDb;
import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;
import app.db2.DbCommon;
import app.customer.CustomerInfo;
import listeners.HomeActionListener;
import app.callbacks.ListActionCallback;
import listeners.OrderActionListener;
import app.logging.AppLogger;
import app.model2.BannerItem;
import app.model2.ImageItem;
import app.model2.ItemViewHolder;
import app.model2.PartRecord;
import app.model2.OrderHomeBlock;
import app.model2.SalesTarget;
import app.model2.SurveyRecord;
import app.model2.PromotionRecord;
import app.printer.PrintData;
import app.features.DatabaseQuery;
import app.receipt.DatabaseQueries;
import app.promotion.RouteRepository;

public class CustomerHomeFragment extends androidx.fragment.app.Fragment implements OrderActionListener, ListActionCallback {

    /**
     * Inflated in onCreateView; every loader finds its child views in it, so loaders run only
     * after inflation. When no branch inflates anything it stays null and onCreateView returns
     * null.
     */
    public View rootView;

    /**
     * List type read from arg_transaction_type: 1 loads order reports and 2 loads return-screen
     * reports; loadTransactionList leaves the cursor unchanged for any other value.
     */
    public int transactionType;

    public static int unusedCounter = 0;
    /**
     * Singleton session fetched in onCreateView; loadOrderHomeList and loadMultiBanner read it, so
     * it is null until the view is created.
     */
    public SyncState appSession;
    /**
     * Static, so a print result being handled in one instance blocks handling in every instance of
     * this fragment.
     */
    public static boolean printInProgress = false;

    /**
     * Compared with TransactionTypes.order to choose report queries and the return-screen flag. It
     * defaults to 1, but onCreate overwrites it from the arguments, where a missing key reads as
     * 0.
     */
    public int originalTransactionType = 1;

    /**
     * Adapters are kept per block type; each one is replaced whenever its loader runs again.
     */
    public SalesPerformanceAdapter targetAdapter;

    public SkuNotPurchaseAdapter skuAdapter;

    public OrderHistoryAdapter orderHistoryAdapter;

    public MessageAdapter messageAdapter;

    public AchievementAdapter promoAdapter;


    /**
     * Shared by the message, transaction and report lists; the loader that ran last owns it, and
     * onDestroyView closes it.
     */
    public Cursor cursor = null;

    /**
     * Filled by loadTargetData and handed to SalesPerformanceAdapter; it is cleared at the start
     * of every load so a reload never duplicates rows.
     */
    public final ArrayList<SalesTarget> targetList = new ArrayList<>();

    public final ArrayList<PartRecord> achievementList = new ArrayList<>();
    // Screen block details passed in the arguments
    public ItemViewHolder customerDetails;

    public RecyclerView recyclerView;

    public DatabaseQueries dataHelper;
    public static boolean isSecondaryMode;
    /**
     * When true, loadTargetData asks for every target with -1 instead of the block's itemLimit.
     */
    public boolean isFullData = false;

    /**
     * Set only by newTransactionInstance. With no block details it makes onCreateView load the
     * transaction list, and the print receiver uses it to choose how to reload.
     */
    public boolean isFromTransaction = false;
    /**
     * Built from the current customer's details before a transaction adapter is created, so the
     * adapter receives it; it stays null if building it throws.
     */
    public TransactionItemListener transactionItemClick;

    /**
     * Set in onAttach only when the host is a CustomerHomeActivity; each onBlockLoaded call is
     * skipped while it is null.
     */
    public HomeActionListener homeListener;

    public TransactionAdapter transactionAdapter;
    public CollectionOverdueAdapter collectionsAdapter;

    /**
     * Posts only the first auto-scroll step; later steps are posted on bannerPager, so stopping
     * has to remove the runnable from both.
     */
    public Handler autoScrollHandler;

    public Runnable autoScrollRunnable;
    /**
     * Coupons for block 15, or the coupons last read for a coupon child in loadMultiBanner.
     */
    public ArrayList<BannerItem> couponList = new ArrayList<>();
    public ArrayList<BannerItem> bannerList = new ArrayList<>();
    public PromoBannerPagerAdapter bannerAdapter;
    public AlertDialog restrictionDialog;

    /**
     * Shows couponList or bannerList, with its current page mirrored in bannerPosition.
     */
    public ClickableViewPager bannerPager;
    public LinearLayout bannerContainer; // The view pagerlayout


    //autoscroll mechanisim variables
    public final int autoScrollDelay=2000;
    /**
     * Page index that the auto-scroll runnable advances; onPageSelected keeps it equal to the page
     * shown, so the next step starts from a page the user swiped to.
     */
    public int bannerPosition=0;

    /**
     * Profile photo view for block 9; a click on it opens CustomerProfilePhoto.
     */
    public ImageView profileImage;




    /**
     * Builds a fragment with no block details, so onCreateView takes the transaction-list branch. param1 is
     * the list type (1 for order, 2 for return) and param2 is the original type compared with
     * TransactionTypes.order.
     */
    public static CustomerHomeFragment newTransactionInstance(int param1, int param2)
    {
        CustomerHomeFragment fragment = new CustomerHomeFragment();

        // If building the arguments fails, the failure is logged and the fragment is returned
        // without arguments, so onCreate leaves every field at its default.
        try {
            Bundle args = new Bundle();
            args.putBoolean("arg_is_from_transaction", true);
            args.putInt("arg_transaction_type", param1);
            args.putInt("arg_orginal_transaction_type", param2);
            fragment.setArguments(args);
        }catch (Exception exception)
        {
            AppLogger.logException("Instance",exception,"CustomerHomeFragment",true);
        }

        return  fragment;
    }

    /**
     * Block-details factory that also stores a photo URL string. It puts no original type, so
     * onCreate reads 0 for originalTransactionType instead of the field default 1.
     */
    public static CustomerHomeFragment newProfilePhotoInstance(ItemViewHolder itemViewHolder,String urlpath)
    {
        CustomerHomeFragment fragment = new CustomerHomeFragment();

        try {
            Bundle args = new Bundle();
            args.putParcelable("arg_customer_screen_bloch_details", itemViewHolder);
            args.putBoolean("arg_is_full_data",false);
            args.putString("arg_is_cust_profile_photo",urlpath);
            fragment.setArguments(args);
        }catch (Exception exception)
        {
            AppLogger.logException("Instance",exception,"CustomerHomeFragment",true);
        }

        return  fragment;
    }

    /**
     * Standard block factory: param1 holds the block details that select the layout in
     * onCreateView, param2 becomes isFullData, and the original type is fixed at 1.
     */
    public static CustomerHomeFragment newInstance(ItemViewHolder param1, boolean param2)
    {
        CustomerHomeFragment fragment = new CustomerHomeFragment();
        try {
            Bundle args = new Bundle();
            args.putParcelable("arg_customer_screen_bloch_details", param1);
            args.putBoolean("arg_is_full_data",param2);
            args.putInt("arg_orginal_transaction_type",1);
            fragment.setArguments(args);
        }catch (Exception e)
        {
            AppLogger.logException("Instance",e,"CustomerHomeFragment",true);
        }

        return  fragment;
    }

    @Override
    public final void onAttach(Activity context) {
        super.onAttach(context);

        try {
            // Only a CustomerHomeActivity host becomes the listener; with any other host
            // homeListener stays null and block loads go unreported.
            if (context instanceof CustomerHomeActivity) {
                this.homeListener = (HomeActionListener) context;
            }
            // Registering here means print results can arrive before onCreateView has built any
            // list; the code-2 handler returns early while transactionAdapter is still null.
            Context receiverContext = getContext();
            IntentFilter filter = new IntentFilter("com.evdenor.xnappsalesng.INTENT_ACTION_PRINT_RESULT");
            String permission = AppConstants.value;
            // Registered as exported with the app's receiver permission, so only senders holding that
            // permission reach printResultReceiver.
            receiverContext.registerReceiver(printResultReceiver, filter, permission, null, Context.RECEIVER_EXPORTED);
        }catch (Exception e)
        {
            AppLogger.logException("onAttach",e,"CustomerHomeFragment",true);
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The keys must match those written by the factories; a missing int reads as 0 and a
            // missing boolean as false.
            if (getArguments() != null) {
                customerDetails = getArguments().getParcelable("arg_customer_screen_bloch_details");
                OrderHomeBlock routeCard=getArguments().getParcelable("ARG_SEARCH_BLOCH_DETAILS");
                isFullData = getArguments().getBoolean("arg_is_full_data");
                String photo=getArguments().getString("arg_is_cust_profile_photo");
                isFromTransaction = getArguments().getBoolean("arg_is_from_transaction");
                transactionType=getArguments().getInt("arg_transaction_type");
                originalTransactionType = getArguments().getInt("arg_orginal_transaction_type");
                // None of the factories here put "param1", so it reads false unless the caller
                // adds it. Because the field is static, the last fragment to run onCreate sets it for
                // every instance.
                isSecondaryMode=getArguments().getBoolean("param1");
            }
        }catch (Exception e)
        {
            AppLogger.logException("onCreate",e,"CustomerHomeFragment",true);
        }
    }

    /**
     *  For first initialization of Loading Fragment screens(Order siblings)
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before any branch because the loaders called below read appSession.
        try {
            appSession = SyncState.getInstance();
            dataHelper = new DatabaseQueries();

            // With block details the layout follows blockType. Without them only a
            // newTransactionInstance fragment inflates anything; any other case returns null and
            // no view is shown.
            if(customerDetails!=null){
                //inflate the activity screen block wise to load banner,target,order_sibling,target
                switch (customerDetails.blockType){
                    // Block 20 is a pager built from several child blocks; block 15 is a pager of
                    // usable coupons only.
                    case 20:
                        rootView = inflater.inflate(R.layout.banner_viewpager_layout, container, false);
                        loadMultiBanner();
                        break;
                        case 15:
                        rootView = inflater.inflate(R.layout.banner_viewpager_layout, container, false);
                        int position=customerDetails.itemLimit;

                        loadCouponBanner();
                        break;

                    // Block 19 shows a single image at the large banner height, centred at its
                    // natural size.
                    case 19:
                            rootView = inflater.inflate(R.layout.cust_outlet_photo_home_fragment, container, false);

                            // The block height is fixed to the xs_BannerHt_L230_M150 dimension,
                            // replacing the height the layout file gives.
                            rootView.getLayoutParams().height=(int) getResources().getDimension(R.dimen.xs_BannerHt_L230_M150);

                            rootView.setBackgroundColor(getResources().getColor(R.color.white));

                        ImageView welcomeImageView = rootView.findViewById(R.id.ivCustProfilePhoto);


                            // The root must be a LinearLayout for the cast below; the image keeps
                            // its own size and sits in the centre.
                            welcomeImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                            welcomeImageView.setScaleType(ImageView.ScaleType.CENTER);
                            ((LinearLayout) rootView).setGravity(Gravity.CENTER);

                            // placeholder image and a time based signature
                            RequestOptions options = new RequestOptions();
                            options.placeholder(R.drawable.ic_default_banner);
                            // The signature is the current time, so Glide treats every load as a
                            // new key and never serves an earlier cached copy for this block.
                            options.signature(new ObjectKey(Long.valueOf(System.currentTimeMillis())));


                        // mediaUrl is loaded only if it is non-null, non-empty and a well-formed
                        // URL. Otherwise the block is reported loaded at once, because nothing
                        // will be fetched; a valid URL gets no onBlockLoaded call from this
                        // branch.
                        boolean isValidUrl= customerDetails.mediaUrl != null && !customerDetails.mediaUrl.isEmpty() && URLUtil.isValidUrl(customerDetails.mediaUrl);


                        if(isValidUrl)
                            {
                                Context context=requireContext();
                                Glide.with(context).load(customerDetails.mediaUrl).apply(options).into(welcomeImageView);
                            }
                        else
                        {
                            if(homeListener != null)
                            {
                                homeListener.onBlockLoaded(customerDetails);
                            }
                        }
                        // The enlarge listener receives empty strings, never null, when the URL is
                        // invalid or the description is missing.
                        String urlpath=isValidUrl?customerDetails.mediaUrl:"";
                        String imageTitle=customerDetails.blockDescription != null ? customerDetails.blockDescription :"";
                        try {
                            welcomeImageView.setOnClickListener(new ImageEnlargeClickListener(this,urlpath,imageTitle));
                        }catch (Exception e)
                        {
                            AppLogger.logException("welcomeImageViewClick",e,"CustomerHomeFragment",true);
                        }
                            break;

                    // Blocks 2, 4, 6, 8, 10, 16 and 22 share one list layout; loadOrderHomeList
                    // chooses the adapter from the same blockType.
                    case 8:
                    case 10:
                        rootView = inflater.inflate(R.layout.orderhomefragment_layout_default, container, false);
                        loadOrderHomeList(customerDetails);
                        break;
                    case 2:
                    case 4:
                        rootView = inflater.inflate(R.layout.orderhomefragment_layout_default, container, false);
                        loadOrderHomeList(customerDetails);
                        break;
                    case 6:
                        rootView = inflater.inflate(R.layout.orderhomefragment_layout_default, container, false);
                        loadOrderHomeList(customerDetails);
                        break;
                    case 16:
                        rootView = inflater.inflate(R.layout.orderhomefragment_layout_default, container, false);
                        loadOrderHomeList(customerDetails);
                        break;
                    case 22:
                        rootView = inflater.inflate(R.layout.orderhomefragment_layout_default, container, false);
                        loadOrderHomeList(customerDetails);
                        break;
                    // Block 9 shows the customer photo with memory and disk caching turned off, so
                    // a newly taken photo appears on the next load.
                    case 9:
                        rootView = inflater.inflate(R.layout.cust_outlet_photo_home_fragment, container, false);
                        profileImage = rootView.findViewById(R.id.ivCustProfilePhoto);
                        String customerPhotoPath=CustomerRepository.getCustomerImagePath();
                        RequestOptions photoOptions = new RequestOptions();
                        photoOptions.placeholder(R.drawable.category_default);
                        photoOptions.skipMemoryCache(true);
                        photoOptions.diskCacheStrategy(DiskCacheStrategy.NONE);

                        boolean isUrl= customerPhotoPath != null && !customerPhotoPath.isEmpty() && URLUtil.isValidUrl(customerPhotoPath);


                        if(isUrl) {
                            Glide.with(getContext())
                                    .load(customerPhotoPath)
                                    .apply(photoOptions)
                                    .into(profileImage);
                        }
                        else {

                            // A path that is not a valid URL is loaded as a local file. A null
                            // path throws in new File; the outer catch logs it, and the click
                            // listener is never set.
                            Glide.with(getContext()).load(Uri.fromFile(new File(customerPhotoPath))).apply(photoOptions).into(profileImage);
                        }
                        profileImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens CustomerProfilePhoto with fromWhere set to customerhome.
                                startActivity(new Intent(getActivity(), CustomerProfilePhoto.class).putExtra("fromWhere", "customerhome"));
                            }
                        });
                        break;
                    // Other block types inflate nothing, so rootView keeps its earlier value,
                    // which is null on first creation.
                    default:

                        break;
                }
            }
            else
            {
                // The item listener is built before loadTransactionList so that the adapter
                // receives it.
                if(isFromTransaction) {
                    rootView = inflater.inflate(R.layout.orderhomefragment_layout_default, container, false);
                    try {
                        // Customer details are read through PrintData for the static current
                        // customer ID.
                        CustomerInfo customerInfo = PrintData.getInstance().loadCustomerDetails(CustomerRepository.customerId);
                        TransactionItemListener itemListener = transactionItemClick = new TransactionItemListener(this,customerInfo);
                    }catch (Exception e)
                    {
                        AppLogger.logException("initTransactionItemClick",e,"CustomerHomeFragment",true);
                    }
                    loadTransactionList(transactionType);
                }

            }

        }
        catch (Exception exception)
        {
            AppLogger.logException("onCreateView",exception,"CustomerHomeFragment",true);
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        AppLogger.info("onDestroyView","CustomerHomeFragment");
        try {
            // The printer connection is a static object on DatabaseQueries, so this closes
            // whatever connection it currently holds.
            if (DatabaseQueries.bluetoothPrinter != null)
                DatabaseQueries.bluetoothPrinter.closeConnection();

            // Closes only the cursor currently in the field; an adapter built on it is not used
            // after the view is gone.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }


        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "CustomerHomeFragment", true);
        }
    }

    /**
     * Returns usable coupons only for block types 15 and 20; any other type, or null details,
     * gives an empty list. The cursor is closed in finally, after its rows have been copied into
     * new BannerItems.
     */
    public static ArrayList loadBannerCoupons(ItemViewHolder customerDetails)
    {
        ArrayList list=new ArrayList();
        Cursor cursor=null;

        AppLogger.info("getBannerDetails","CustomerHomeFragment");

        try{
            if(customerDetails!=null) {
                if(customerDetails.blockType==15 || customerDetails.blockType==20)
                {
                    cursor = DbOrderTransaction.getUsableCoupons();
                    list = cursorToCoupons(cursor);
                }

            }
        }catch (Exception e)
        {
            AppLogger.logException("getBannerDetails",e,"CustomerHomeFragment",true);
        }

        finally {

            if(cursor!=null&&!cursor.isClosed())
                cursor.close();
        }

        return list;
    }

    /**
     * Builds one BannerItem per row; a null or empty cursor gives an empty list. The cursor is
     * left after its last row, and closing it is up to the caller.
     */
    public static ArrayList cursorToCoupons(Cursor cursor)
    {
        ArrayList<BannerItem>list = new ArrayList<BannerItem>();

        if (cursor != null && cursor.moveToFirst()) {
            do {

               BannerItem item = new BannerItem();

                String imagepath = cursor.getString(cursor.getColumnIndex("CouponBannerURL"));
                item.imageUrl = imagepath;
                item.modifiedDateTime = cursor.getString(cursor.getColumnIndex("ModifiedDateTime"));
                item.couponNumber = cursor.getInt(cursor.getColumnIndex("CouponNumber"));
                item.couponTypeCode = cursor.getInt(cursor.getColumnIndex("CouponTypeCode"));
                item.description = cursor.getString(cursor.getColumnIndex("CouponDescription"));
                cursor.getInt(cursor.getColumnIndex("CouponType"));
                // With promotionQuotaEnabled 1 the quota code comes from PromotionQuotaCode, and
                // with 0 it is set to empty; any other value leaves quotaCode untouched here.
                if (AppConfig.promotionQuotaEnabled == 1)
                    item.quotaCode = cursor.getString(cursor.getColumnIndex("PromotionQuotaCode"));
                else if (AppConfig.promotionQuotaEnabled == 0)
                    item.quotaCode = "";

                list.add(item);

            } while (cursor.moveToNext());
        }

        return list;
    }

    /**
     * Runs after rootView is inflated because it binds rvOrderHomeDefault. Each listed block type
     * gets its own adapter; an unlisted type gets none but is still reported loaded.
     */
    public final void loadOrderHomeList(ItemViewHolder customerDetails) {
        try {
            // Initialize the RecyclerView
            recyclerView = rootView.findViewById(R.id.rvOrderHomeDefault);
            // getActivity() has to be non-null; on a detached fragment this throws and the block
            // is logged as failed.
            Context context = getActivity().getApplicationContext();
            LinearLayoutManager cursorLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(cursorLayoutManager);

            switch(customerDetails.blockType){

                case 8:
                    // The sort order is stored on the shared session before the history adapter is
                    // built.
                    appSession.transactionSortOrder=1;
                   // Case 8: order history limited to itemLimit rows for the tab currently
                   // selected in OrderHistoryListActivity, with item clicks coming back to
                   // onOrderItemClick.
                   orderHistoryAdapter=new OrderHistoryAdapter(getContext(), new CustomerRepository(3).getOrderHistory("", customerDetails.itemLimit, OrderHistoryListActivity.orderHistoryTab),this,true, OrderHistoryListActivity.orderHistoryTab);

                    recyclerView.setAdapter(orderHistoryAdapter);
                    break;
                case 10:
                    // Case 10: achievements for the session's current customer, with clicks going
                    // to onPromoItemClick.
                    promoAdapter = new AchievementAdapter(DatabaseQuery.getAchievements(appSession.currentCustomerRecord.customerId, customerDetails.itemLimit), this);
                        recyclerView.setAdapter(promoAdapter);
                        break;
                // Case 6: at most itemLimit messages for the session's current customer.
                case 6:

                    // Stored in the cursor field so that onDestroyView closes it.
                    cursor=CustomerRepository.getCustomerMessages(String.valueOf(appSession.currentCustomerRecord.customerId), customerDetails.itemLimit);
                    messageAdapter=new MessageAdapter(getActivity(),cursor,Boolean.TRUE,false);
                    recyclerView.setAdapter(messageAdapter);
                    break;
                case 16:
                    // Case 16: static settings on CollectionsDb and CollectionsActivity are set
                    // before the pending-invoice query and remain set afterwards.
                    CollectionsDb.queryType=3;
                    CollectionsActivity.overdueOnly=true;
                    getActivity();
                    SyncState.getInstance();
                    Cursor pendingCursor=CollectionsDb.getPendingInvoices(customerDetails.itemLimit);
                    collectionsAdapter=new CollectionOverdueAdapter(getActivity(),pendingCursor);
                    recyclerView.setAdapter(collectionsAdapter);
                    break;
                case 2:
                    // Case 2: loadTargetData refills targetList first, so the adapter starts with
                    // current rows.
                    loadTargetData();

                    targetAdapter = new SalesPerformanceAdapter(getActivity(), targetList,null,true);
                    recyclerView.setAdapter(targetAdapter);
                    break;

               // Case 22 relies on recyclerView already being set above, because
               // loadSkuNotPurchased attaches its adapter to it.
               case 22:

                   //code for SKU not purchased
                   loadSkuNotPurchased(customerDetails.itemLimit);
                   break;

                case 4:
                    try {
                        // Case 4 builds the click listener before the adapter, which takes it at
                        // construction; a failure leaves it null or at its earlier value.
                        CustomerInfo customerInfo = PrintData.getInstance().loadCustomerDetails(CustomerRepository.customerId);
                        transactionItemClick = new TransactionItemListener(this,customerInfo);
                    }catch (Exception e)
                    {
                        AppLogger.logException("initTransactionItemClick",e,"CustomerHomeFragment",true);
                    }

                    // list of Sales Transaction

                    cursor = DbCommon.getOrderReportCursor(customerDetails.itemLimit);

                    // List type 1 and original type 1, the same values the print receiver uses
                    // when it rebuilds this block.
                    transactionAdapter=new TransactionAdapter(getActivity(),cursor, 1, transactionItemClick, 1);
                    recyclerView.setAdapter(transactionAdapter);
                    break;
            }
            // Reached for every block type, including types the switch does not handle.
            if (homeListener != null) {
                homeListener.onBlockLoaded(this.customerDetails);

            }

        } catch (Exception e) {
            AppLogger.logException("loadOrderHomeDefaultList", e, "CustomerHomeFragment", true);
        }
    }
    /**
     * Runs after bannerPager and bannerAdapter are set. Each call adds another page listener and
     * starts a new runnable chain.
     */
    public final void setUpAutoScroll() {

        try {
            AppLogger.info("setUpAutoScroll", "CustomerHomeFragment");

            bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Nothing to do here
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Settling stops auto-scroll for good. Nothing shown here posts the
                    // runnable again afterwards.
                    if (state == ViewPager.SCROLL_STATE_SETTLING) {
                        autoScrollHandler.removeCallbacks(autoScrollRunnable);
                        bannerPager.removeCallbacks(autoScrollRunnable);
                    }
                }

                @Override
                public void onPageSelected(int position) {

                    // Keeps bannerPosition equal to the page shown, whether the change came from a
                    // swipe or from the runnable.
                    bannerPosition=position;

                }
            });
            autoScrollRunnable = new Runnable() {

                @Override
                public void run() {

                    // Wraps to the first page after the last one. With bannerAdapter.getCount() of 3 the
                    // pages go 0, 1, 2, 0, 1. With no adapter the position only increases.
                    if(bannerAdapter != null && (bannerAdapter.getCount() - 1) == bannerPosition)
                    {
                        bannerPosition=0;
                    }
                    else
                    {
                    bannerPosition++;
                    }
                    bannerPager.setCurrentItem(bannerPosition);
                    // Each step reposts itself on the pager after autoScrollDelay, 2000 ms, so the
                    // single handler post below starts an ongoing chain.
                    bannerPager.postDelayed(this, autoScrollDelay);
                }
            };

            // A Handler made here uses the calling thread's looper; from onCreateView that is the
            // main thread, so every step changes the pager on the UI thread.
            autoScrollHandler = new Handler();
            autoScrollHandler.postDelayed(autoScrollRunnable, autoScrollDelay);

        } catch (Exception e) {
            AppLogger.logException("setUpAutoScroll", e, "CustomerHomeFragment", true);
        }
    }

    /**
     * Coupon pager for block 15. The banner height, dots, item clicks and auto-scroll are set up
     * only when at least one coupon exists.
     */
    public final void loadCouponBanner() {

        try {

            bannerPager = rootView.findViewById(R.id.bannerViewPager);
            bannerContainer = rootView.findViewById(R.id.viewPagerLayout);
            TabLayout viewPagerTabLayout = rootView.findViewById(R.id.tabDots);
            TabLayout videoTabDots = rootView.findViewById(R.id.videoTabDots);
            // Only the dot tabs are used here; the video dots stay hidden.
            videoTabDots.setVisibility(View.GONE);


            AppLogger.info("setUpDataForCouponBlock", "CustomerHomeFragment");
            // The block details are passed on so that loadBannerCoupons sees type 15 and runs the
            // coupon query.
            couponList= loadBannerCoupons(customerDetails);
            bannerAdapter = new PromoBannerPagerAdapter(getContext(), couponList,false);

            AppLogger.info("setUpDataForCouponBlock() ", " "+couponList.size());
            if (couponList.size() > 0)
            {

                // Set true when any coupon has a valid image URL or a description longer than 120
                // characters; it chooses the taller height. For example, a coupon with a
                // 150-character description and no URL gets xs_BannerHt_L230_M150.
                boolean hasLongDescriptions = false;
                for (BannerItem coupon : couponList) {

                        String imagePath=coupon.imageUrl;

                    if (imagePath != null && URLUtil.isValidUrl(imagePath)){
                        hasLongDescriptions = true;
                        break;
                    }

                    if (coupon.description != null && coupon.description.length() > 120) {
                        hasLongDescriptions = true;
                        break;
                    }
                }

                    // onCreateView calls this method only for type 15, so this branch runs
                    // whenever coupons exist.
                    if (customerDetails != null && customerDetails.blockType == 15) {
                        videoTabDots.setVisibility(View.GONE);
                        if (hasLongDescriptions) {
                            bannerPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.xs_BannerHt_L230_M150)));
                        } else {
                            bannerPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.xs_BannerHt_L115_M95)));
                        }


                        bannerPager.setAdapter(bannerAdapter);
                        // One dot per page, tied to the pager with autoRefresh off, so the dots
                        // are not rebuilt when the adapter changes.
                        viewPagerTabLayout.setupWithViewPager(bannerPager, false);
                        bannerViewPagerItemClick(couponList);

                        setUpAutoScroll();

                    }
                }

                // An empty coupon list hides the whole banner container.
                if (bannerAdapter != null && bannerAdapter.getCount() == 0)
                {
                    bannerContainer.setVisibility(View.GONE);
                }
                else
                {
                    bannerContainer.setVisibility(View.VISIBLE);
                }

            if (homeListener != null) {
                homeListener.onBlockLoaded(customerDetails);
            }

        } catch (Exception e) {
            AppLogger.logException("loadViewPagerDataItems", e, "CustomerHomeFragment", true);
        }
    }

    // Loads the customer target data from the database into SalesTarget objects
    public final void loadTargetData() {
        // A local cursor that shadows the field, so this query is closed here and never reached by
        // onDestroyView.
        Cursor cursor =null;
        try {
            targetList.clear();
            achievementList.clear();
            String targetColumn = "TargetName";
            // Full data asks for every target with -1; otherwise at most the block's itemLimit
            // rows.
            if (isFullData)
                cursor = CustomerRepository.getRouteDashboardTargets(-1);
            else
                cursor = CustomerRepository.getRouteDashboardTargets(customerDetails.itemLimit);

            String lang = AppPreferences.language;
            // Any language set other than English reads names from TargetNameA; no language, or
            // English, keeps TargetName.
            if (lang != null && lang.length() != 0 && !AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                targetColumn = "TargetNameA";
            if (cursor != null) {
                //setting values form cursor to SalesTarget object
                if (cursor.moveToFirst()) {
                    do {
                        SalesTarget model = new SalesTarget();
                        model.name = cursor.getString(cursor.getColumnIndexOrThrow(targetColumn));
                        model.y = cursor.getDouble(cursor.getColumnIndexOrThrow("TargetAchieved"));
                        // Percentages are rounded to whole numbers, so 84.6 becomes 85.
                        model.x = Math.round(cursor.getDouble(cursor.getColumnIndexOrThrow("PercentageAchieved")));
                        model.weight = Math.round(cursor.getFloat(cursor.getColumnIndexOrThrow("PercentageAchievedMonth")));
                        model.scale =cursor.getInt(cursor.getColumnIndexOrThrow("DisplayIndicator"));
                        model.label =cursor.getString(cursor.getColumnIndexOrThrow("TargetGroup"));
                        model.radius = Math.round(cursor.getDouble(cursor.getColumnIndexOrThrow("Threshold1")));

                        model.height =cursor.getDouble(cursor.getColumnIndexOrThrow("Balance"));
                        model.width =cursor.getDouble(cursor.getColumnIndexOrThrow("Target"));
                        model.depth=cursor.getDouble(cursor.getColumnIndexOrThrow("TillDateTarget"));
                        model.thresholdMonthTarget=cursor.getDouble(cursor.getColumnIndexOrThrow("ThresholdMonthTarget"));
                        model.thresholdBalance=cursor.getDouble(cursor.getColumnIndexOrThrow("ThresholdBalance"));
                        model.color = cursor.getString(cursor.getColumnIndexOrThrow("HistoryIndicator"));


                        // Compares the rounded achievement with the rounded first threshold: x 85
                        // with radius 80 gives green, x 79 gives red, and equal values count as
                        // green.
                        model.kind=model.x >= model.radius ? getResources().getColor(R.color.green_status):getResources().getColor(R.color.red_status) ;

                        model.monthTarget=cursor.getDouble(cursor.getColumnIndexOrThrow("MonthTarget"));
                        model.layer = cursor.getInt(cursor.getColumnIndexOrThrow("NoOfDecimals"));
                        // The remaining-visit count is queried again for every target row.
                        model.angle=DbCommon.getVisitRemaining();
                        targetList.add(model);
                    } while (cursor.moveToNext());

                }
                cursor.close();

            }
        } catch (Exception e) {
            AppLogger.logException("getCustomerTargetData", e, "RouteHomeFragment", true);
        }
    }

    /**
     * Builds the report list for newTransactionInstance fragments and for the print receiver. Type
     * 1 loads order reports and type 2 return-screen reports; any other type keeps whatever cursor
     * the field already holds.
     */
    public final void loadTransactionList(int transactionType){
        try{
            recyclerView = rootView.findViewById(R.id.rvOrderHomeDefault);
            Context context = getActivity().getApplicationContext();
            LinearLayoutManager cursorLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(cursorLayoutManager);

            if (transactionType == 1)
            {
                //from order Screen
                cursor=originalTransactionType==TransactionTypes.order?DbCommon.getOrderReportCursor(-1) :DbCommon.getOrderReport();
            } else if (transactionType==2)
            {
                //from Return Screen
                if (originalTransactionType == TransactionTypes.order) {
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    try {
                        AppLogger.trace("getTransOdrTknReports", "TransactionReportsOrder", 2, "TRACE", false);
                        // The key matches the ?RouteKey placeholder text in the SQL below and is
                        // filled with the current route key.
                        params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
                        // For each transaction, TotalQty sums quantities, TLSD counts item lines,
                        // and NetOffAmount adds line promotions to the header net-off. COALESCE
                        // turns empty sums into 0, and CustomerNameA falls back to CustomerName
                        // when it is empty or null.
                        cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams("SELECT CTH.TransactionKey AS TransactionKey, CTH.VisitKey AS VisitKey, C.CustomerName AS CustomerName, C.CustomerID AS CustomerID, CTH.OrderDeliveryDate AS OrderDeliveryDate, CASE WHEN (C.CustomerNameA = '' OR C.CustomerNameA IS NULL) THEN C.CustomerName ELSE C.CustomerNameA END AS CustomerNameA , C.CustomerCode AS CustomerCode, COALESCE(SUM(CTD.ItemQuantity),0) AS TotalQty, COALESCE(COUNT(CTD.ItemNumber),0) AS TLSD, CTH.BalanceDueAmount  AS Amount, COALESCE(SUM(CTD.ItemQuantity * CTD.ItemTotalPromotion) + CTH.NetOffAmount,0) AS NetOffAmount, COALESCE(SUM(CTD.DefaultUOMQuantity),0) AS DefaultUOMQuantity, CTH.DocumentNumber AS DocumentNumber, (CTH.DocumentPrefix ||'-'|| CTH.DocumentNumber) AS DocPrefixNumber, CTH.BalanceDueAmount AS BalanceDueAmount, CTH.TotalTaxes AS TotalTaxes, CTH.OrderType AS OrderType FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID WHERE CTH.TransactionType IN (1,12) AND CTD.TransactionType = 1 AND CTH.VoidIndicator = 0 AND CTD.ItemQuantity > 0  AND CTH.RouteKey = ?RouteKey AND CTD.IsFreeGood = 0 GROUP BY CTH.TransactionKey, CTH.VisitKey, C.CustomerName, C.CustomerNameA, CTH.BalanceDueAmount, CTH.NetOffAmount ORDER BY CTH.VisitKey ", params);
                    } catch (Exception e) {
                        AppLogger.logException("getTransOdrTknReports", e, DbCommon.class.getSimpleName(), true);
                        // A failed query leaves a null cursor, and the adapter is built without a
                        // data source.
                        cursor = null;
                    }
                } else {
                    // In any other original type, the return-screen rows come from
                    // getTransReturnsReports.
                    cursor = DbCommon.getTransReturnsReports();
                }
            }

            // Secondary mode uses the six-argument adapter constructor; the flag is static and was
            // set by the last onCreate.
            if (isSecondaryMode) {
                transactionAdapter=new TransactionAdapter(getActivity(),cursor,transactionType,transactionItemClick, originalTransactionType, isSecondaryMode);
            } else {
                transactionAdapter=new TransactionAdapter(getActivity(),cursor,transactionType,transactionItemClick, originalTransactionType);
            }

            recyclerView.setAdapter(transactionAdapter);
        }catch (Exception e)
        {
            AppLogger.logException("loadTransaction",e,"CustomerHomeFragment",true);
        }
    }


    /**
     * Block 20 builds one pager from the child blocks listed in childSearchList, in SequenceNumber
     * order, taking coupons from coupon children and images from smart-banner children.
     */
    public final void loadMultiBanner(){

        try
        {
            AppLogger.info("loadMultiBanner","CustomerHomeFragment");

            bannerPager = rootView.findViewById(R.id.bannerViewPager);
            //initialise pagerList
            bannerList = new ArrayList<>();
            bannerContainer = rootView.findViewById(R.id.viewPagerLayout);
            TabLayout viewPagerTabLayout = rootView.findViewById(R.id.tabDots);
            TabLayout videoTabDots=rootView.findViewById(R.id.videoTabDots);
            videoTabDots.setVisibility(View.GONE);

            // Without childSearchList no query runs and bannerList stays empty.
            if (customerDetails.childSearchList != null) {

                Cursor cursor = null;
                Cursor cursorBlock = null;

                try {
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    // The child ID list replaces the ?SearchBlockID placeholder inside IN (...).
                    params.put("\\?SearchBlockID", customerDetails.childSearchList);

                    String query = "SELECT AppScreenBlockType, ItemLimit, SequenceNumber,AppScreenBlockID FROM xdAppScreenBlock WHERE AppScreenBlockID IN (?SearchBlockID) ORDER BY SequenceNumber ";

                    cursor = appSession.getXsdDbAdapter().getRecordsWithParams(query, params);

                    if (cursor != null && cursor.moveToFirst()) {
                        //Loop to get block type from sibling
                        int addBlockSize = 0;
                        do {

                            // The limit is checked only before each child row, so one child can
                            // push the count past itemLimit. With itemLimit 3, a coupon child of
                            // size 5 that has 7 coupons adds 5 items, and every later child is
                            // skipped.
                            if (addBlockSize < customerDetails.itemLimit) {

                                int blockType = cursor.getInt(cursor.getColumnIndexOrThrow("AppScreenBlockType"));

                                int appScreenBlockID= cursor.getInt(cursor.getColumnIndexOrThrow("AppScreenBlockID"));

                                    // A child ItemLimit of 0 or less means 5 items from that
                                    // child.
                                    int size = cursor.getInt(cursor.getColumnIndexOrThrow("ItemLimit")) > 0 ? cursor.getInt(cursor.getColumnIndexOrThrow("ItemLimit")) : 5;
                                String url;
                                switch (blockType) {
                                     case 15:
                                        // Called with the parent block, whose type 20 passes
                                        // loadBannerCoupons' 15/20 check; the coupon query runs
                                        // again for each coupon child.
                                        couponList=loadBannerCoupons(customerDetails);
                                        for (int i = 0; i < couponList.size() && i < size; i++) {

                                            bannerList.add(couponList.get(i));

                                            addBlockSize++;

                                        }
                                        break;

                                    case 19:

                                        // The previous child's cursor is closed before a new one
                                        // replaces it, and the finally block closes the last one.
                                        if (cursorBlock != null && !cursorBlock.isClosed())
                                            cursorBlock.close();
                                        cursorBlock=DbCommon.getSmartBannerCursor(appScreenBlockID,1,size);

                                        if (cursorBlock != null && cursorBlock.moveToFirst()) {
                                            do {
                                                BannerItem bannerItem = new BannerItem();

                                                url = cursorBlock.getString(cursorBlock.getColumnIndexOrThrow("AppScreenBlockMediaURL"));
                                                bannerItem.imageUrl = url;

                                                //modifieddatetime
                                                Long date=System.currentTimeMillis();
                                                // modifiedDateTime is made from an ObjectKey over
                                                // the current time, so it differs on every load.
                                                ObjectKey timestamp = new ObjectKey(date);
                                                bannerItem.modifiedDateTime = String.valueOf(timestamp);

                                                bannerList.add(bannerItem);

                                                addBlockSize++;


                                            } while (cursorBlock.moveToNext());
                                        }
                                        break;


                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    AppLogger.logException("loadMultiBanners::switch case", e, "CustomerHomeFragment", true);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    if (cursorBlock != null && !cursorBlock.isClosed()) {
                        cursorBlock.close();
                    }
                }

            }

            // Same height rule as loadCouponBanner: a valid image URL or a description over 120
            // characters chooses the taller height. Here the flag is also passed to the adapter.
            if (bannerList.size() > 0)
            {

                boolean hasLongDescriptions = false;
                for (BannerItem product : bannerList) {
                    String imagePath=product.imageUrl;

                    if (imagePath != null && URLUtil.isValidUrl(imagePath)){
                        hasLongDescriptions = true;
                        break;
                    }

                    if (product.description != null && product.description.length() > 120) {
                        hasLongDescriptions = true;
                        break;
                    }
                }
                    videoTabDots.setVisibility(View.GONE);
                    if (hasLongDescriptions) {
                        bannerPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.xs_BannerHt_L230_M150)));
                    } else {
                        bannerPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.xs_BannerHt_L115_M95)));
                    }



                    bannerAdapter = new PromoBannerPagerAdapter(getContext(), bannerList, hasLongDescriptions);

                    bannerPager.setAdapter(bannerAdapter);

                    viewPagerTabLayout.setupWithViewPager(bannerPager, false);
                    bannerViewPagerItemClick(bannerList);



                    setUpAutoScroll();

                }


            // With an empty bannerList no adapter is built here, so bannerAdapter keeps its
            // earlier value; while that value is null the container stays visible.
            if (bannerAdapter != null && bannerAdapter.getCount() == 0)
            {
                bannerContainer.setVisibility(View.GONE);
            }
            else
            {
                bannerContainer.setVisibility(View.VISIBLE);
            }
            if (homeListener != null) {

               homeListener.onBlockLoaded(customerDetails);
            }


        }
        catch (Exception e)
        {
            AppLogger.logException("loadMultiBanner",e,"CustomerHomeFragment",true);
        }

    }

    /**
     * Pager item clicks go to CustomerHomeBannerClickListener with the same list the adapter
     * shows, so a click position maps to the matching item.
     */
    private void bannerViewPagerItemClick(ArrayList<BannerItem> itemArrayList) {

        try {
            AppLogger.info("bannerViewPagerItemClick", "CustomerHomeFragment");
            bannerPager.setOnItemClickListener(new CustomerHomeBannerClickListener(this,itemArrayList));
        } catch (Exception e) {
            AppLogger.logException("bannerViewPagerItemClick", e, "CustomerHomeFragment", true);
        }

    }

    // region Order History Click
    // for forward data to Summary screen
    // when clicked on Order/Return Item List
    @Override
    public void onOrderItemClick(int position, ArrayList list) {

        // The list has to hold SurveyRecord items. The internal document number is used both for
        // the division check and for the summary screen.
        int oKey=0;

        oKey = ((SurveyRecord) list.get(position)).internalDocumentNo;

        boolean isItemExist = DbCommon.hasHistoryOtherDivision(CustomerRepository.customerId, oKey, OrderHistoryListActivity.orderHistoryTab);

        // An order with history in another division shows the restriction dialog and opens
        // nothing.
        if(isItemExist){
            showRestrictionDialog();
        }
        else {
            Intent intent = new Intent(getContext(), OrderSummaryActivity.class);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromorderhistory", true);
            // Marked as coming from the return screen whenever the original type is not the order
            // type.
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromreturnscreen", originalTransactionType != TransactionTypes.order);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.documentno", ((SurveyRecord) list.get(position)).internalDocumentNo);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.SapNo", ((SurveyRecord) list.get(position)).sapNo);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.orderstatus", ((SurveyRecord) list.get(position)).orderStatus);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.orderNo", ((SurveyRecord) list.get(position)).orderNo);

            startActivityForResult(intent, 0);
        }
    }

    /**
     * One-button alert built from custom_alert_dlg; the cancel button is hidden, and each button
     * only dismisses the dialog.
     */
    public final void showRestrictionDialog() {
        try {

            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());

            View view=getLayoutInflater().inflate(R.layout.custom_alert_dlg,null);
            TextView tvTitle= view.findViewById(R.id.tvTitle);
            TextView tvMessage= view.findViewById(R.id.tvMessage);
            tvTitle.setText(getResources().getString(R.string.LblText_alert));

            tvMessage.setText(getResources().getString(R.string.MsgTxt_Item_With_Different_Divison));


            Button btnOK =  view.findViewById(R.id.btnOK);
            Button btnCancel =  view.findViewById(R.id.btnCancel);
            btnOK.setText(getString(R.string.LblText_OK));
            btnCancel.setVisibility(View.GONE);


            //begin styling
            GradientDrawable drawable = (GradientDrawable) btnOK.getBackground().getCurrent();


            alertDialog.setView(view);

            // The listeners need the created dialog, so they are attached after create and before
            // show.
            AlertDialog dialog = alertDialog.create();
            btnOK.setOnClickListener(new OkDismissListener(dialog));

            btnCancel.setOnClickListener(new CancelDismissListener(dialog));
            dialog.show();

        } catch (Exception e) {
            AppLogger.logException("dialogForEditTransactionRestriction", e, "CustomerHomeFragment", true);
        }
    }

    // region List Action Result
    @Override
    public void onPromoItemClick(int position, ArrayList promoData) {

        //when the click on the list item in QPS Achievement Active Promotion List
        try {

            // The list has to hold PromotionRecord items; the trace logs the description of the
            // clicked promotion.
            AppLogger.trace("onQPSPromoItemClick:" + ((PromotionRecord) promoData.get(position)).promotionDescription, "QPSAchievementList" , 2, "TRACE", false);
            Intent intent = new Intent(getContext(), QPSAchievementDetailsActivity.class);
            // The details screen reads the plan from the static QPSAchievementActivity.promoList:
            // it holds this block's plans, which position indexes.
            QPSAchievementActivity.promoList = promoData;
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.PromoPlanNumber", QPSAchievementActivity.promoList.get(position).promotionPlanNumber);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.QuotaCode", QPSAchievementActivity.promoList.get(position).promotionQuotaCode);
            intent.putExtra("AllowQuota", QPSAchievementActivity.promoList.get(position).allowPromotionQuota);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.PromoTypeCode", QPSAchievementActivity.promoList.get(position).promotionTypeCode);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.CustomerID", CustomerRepository.customerId);
            startActivity(intent);
        } catch (Exception exception) {
            AppLogger.logException("onQPSPromoItemClick", exception, "QPSAchievementList", true);
        }

    }

    /**
     * Reads dashboard JSON with getDashboardData(6, -1) and shows up to count SKUs with their
     * product images. recyclerView has to be set before this runs.
     */
    public final void loadSkuNotPurchased(int count)
    {
        Cursor cursor=null;
        try{
            AppLogger.trace("initSKUNotPurchased ", "CustomerHomeFragment", 2, "TRACE", false);

            String jsonData = DbCommon.getDashboardData(6, -1);
            // An empty string means there is no data, and no adapter is set.
            if (!jsonData.equals(""))
            {
                ArrayList<ImageItem> skuList = new ArrayList<ImageItem>();
                try
                {
                    JSONArray jsonArray = new JSONArray(jsonData);
                    AppLogger.trace("initSKUNotPurchased jsonArray: " + jsonArray.length(), "CustomerHomeFragment", 2, "TRACE", false);
                    // At most count entries are shown: 12 JSON entries with count 5 give 5 items.
                    int length = Math.min(jsonArray.length(), count);

                    for (int j = 0; j < length; j++)
                    {
                        JSONObject object = jsonArray.getJSONObject(j);
                        // Each entry needs all five keys. A missing key throws JSONException,
                        // which ends the loop and keeps the items read so far.
                        String productCode = object.getString("item_code");
                        String productName = object.getString("item_desc");
                        String productNameA = object.getString("item_desc_a");
                        int daysCount = object.getInt("days");
                        String lastOrderDate = object.getString("last_modifed_Date_time");

                        // The previous product's cursor is closed before the next query; finally
                        // closes the last one.
                        if (cursor != null && !cursor.isClosed())
                            cursor.close();
                        cursor = DbCommon.getProductImageCursor(productCode);

                        // Initialize product properties
                        String imageUrl = "";
                        String thumbImageUrl = "";

                        // Loop through the cursor if it's not null and contains data
                        if (cursor != null && cursor.moveToFirst()) {
                            // When a product has several image rows, the last row's URLs are kept;
                            // with no rows both URLs stay empty.
                            do {
                                imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("ProductImageURL"));
                                thumbImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("Thumbnail_ProductImageURL"));
                            } while (cursor.moveToNext());
                        }

                        // Add product to the image list
                        skuList.add(new ImageItem(productCode, daysCount, lastOrderDate, productName, productNameA, imageUrl, thumbImageUrl));
                    }

                }
                catch (JSONException je)
                {
                    AppLogger.logException("initSKUNotPurchased - JSONdata", je, "CustomerHomeFragment", true);
                }

                // The adapter is set even when parsing stopped part way, and it shows whatever was
                // read.
                skuAdapter = new SkuNotPurchaseAdapter(getActivity(), skuList);
                recyclerView.setAdapter(skuAdapter);
                // Sort the list by days since the last order in descending order
                Collections.sort(skuList, new ItemComparator());

            }

        }
        catch (Exception e)
        {
            AppLogger.logException("initSKUNotPurchased",e,"CustomerHomeFragment",true);
        }

        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }
    /**
     * Orders items by days since the last order, largest first: days 30, 7 and 45 sort as 45, 30,
     * 7.
     */
    public final class ItemComparator  implements Comparator<ImageItem> {
        @Override
        public int compare(ImageItem item1, ImageItem item2) {
            return Integer.compare(item2.days, item1.days);// Descending order
        }
    }

    // Views
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters through the activity; unregistering a receiver that is not registered
            // throws, and that is caught and logged.
            getActivity().unregisterReceiver(printResultReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "CustomerHomeFragment", true);
        }
    }

    /**
     * Receives print results on the action registered in onAttach. The extras must hold the document
     * number and the print status.
     */
    public final BroadcastReceiver printResultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the print-result action filtered in onAttach is handled.
            if (intent.getAction().equalsIgnoreCase("com.evdenor.xnappsalesng.INTENT_ACTION_PRINT_RESULT"))
            {
                // A broadcast with an empty document number is ignored.
                if (!intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_DOCUMENT_NUMBER").equalsIgnoreCase(""))
                {
                    // printInProgress is static and set here, and nothing in this fragment sets it
                    // false again. Once one broadcast is handled, later broadcasts are skipped by
                    // every instance.
                    if (!printInProgress)
                    {
                        printInProgress = true;
                        // Codes 0, 1 and 3 report connection or print errors, 2 means completed, 4
                        // to 7 report Bluetooth and pairing problems, and any other code shows
                        // nothing.
                        int code = intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_PRINT_STATUS");
                        String docNo = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_DOCUMENT_NUMBER");
                        if (code == 0) {
                            Toast.makeText(getActivity(), getString(R.string.Msg_ConnectionError), Toast.LENGTH_LONG).show();
                        }
                        else if (code == 1) {
                            Toast.makeText(getActivity(), getString(R.string.Msg_PrintError), Toast.LENGTH_LONG).show();
                        }
                        else if (code == 3) {
                            Toast.makeText(getActivity(), getString(R.string.Msg_Unabletoconnect), Toast.LENGTH_LONG).show();
                        }
                        else if (code == 2) {
                            if (docNo != null) {
                                // Several documents arrive joined by '|': "A1|B2" updates both
                                // print logs. The toast sits inside the loop, so it shows once per
                                // piece, empty pieces included; "A1||B2" updates 2 logs and shows
                                // 3 toasts.
                                String[] DocumentArr = docNo.split("\\|");
                                for (String eachDoc : DocumentArr) {
                                       if (!eachDoc.equals("") && eachDoc.length() > 0)
                                        DbCommon.updatePrintLog(eachDoc);

                                    Toast.makeText(getActivity(), getString(R.string.Msg_PrintCompleted), Toast.LENGTH_LONG).show();
                                }
                            }

                            // Only a block that lists transactions reloads its list, built as
                            // it was first: a report tab by loadTransactionList, the customer's
                            // Transactions block (4) as loadOrderHomeList builds it.
                            if (transactionAdapter == null)
                                return;
                            // The old cursor is closed only after the new adapter is set, and only
                            // when it was replaced; loadTransactionList with a type other than 1
                            // or 2 keeps the same cursor, which has to stay open.
                            Cursor oldCursor = cursor;
                            if (isFromTransaction) {
                                loadTransactionList(transactionType);
                            } else {
                                // customerDetails is non-null here, because outside transaction
                                // mode only block 4 creates transactionAdapter.
                                cursor = DbCommon.getOrderReportCursor(customerDetails.itemLimit);
                                transactionAdapter = new TransactionAdapter(getActivity(), cursor, 1, transactionItemClick, 1);
                                recyclerView.setAdapter(transactionAdapter);
                            }
                            if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed())
                                oldCursor.close();

                        } else if (code == 4) {
                            Toast.makeText(getActivity(), getString(R.string.Msg_Bluetoothnotsuppored), Toast.LENGTH_LONG).show();
                        } else if (code == 5) {
                            Toast.makeText(getActivity(), getString(R.string.Msg_NopairedPrinter), Toast.LENGTH_LONG).show();
                        } else if (code == 6) {
                            // The device id is put in front of the not-paired message.
                            Toast.makeText(getActivity(), SyncState.getInstance().deviceId + getString(R.string.Msg_Notpairedlist), Toast.LENGTH_LONG).show();
                        } else if (code == 7) {
                            Toast.makeText(getActivity(), getString(R.string.Msg_SendMsgtoprinter), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    };




}//main class end
