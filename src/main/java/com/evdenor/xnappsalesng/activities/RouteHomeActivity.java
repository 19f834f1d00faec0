/*
 * Builds and runs the route home screen: an ordered list of dashboard blocks is read from the
 * xdAppScreenBlock rows, and most blocks are hosted in a RouteHomeFragment while the rank-14 block
 * is filled directly from computed sales figures. onCreate runs initVariables, then
 * addHeaderBlockIfMissing to fill blockList, then setRouteHomeBlocks, which stores each block's
 * frame, fragment, label and title row on its PanelHolder. onResume later swaps a fresh fragment
 * into each stored frame, and onCardLoaded, the BlockCallback method, uses those same holder
 * fields to show or hide a block by its item count. Around the blocks the activity restores or
 * clears saved module state in preferences, prompts for day start or end, beat selection and exit,
 * and starts GPS tracking with a shared sender thread when developer options are off.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.rabbitmq.ChatConsumer;
import app.rabbitmq.ReliablePublisher;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.CustomBlockBuilder;
import app.util.CustomizedFormBuilder;
import app.util.SyncState;

import app.sync.MessageSenderThread;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;
import app.sales.CustomerSalesStats;
import app.sales.RouteSettings;
import app.sales.SessionLoader;

import app.app.messaging.FileTypeClassifier;

import e5.LocationTracker;

import app.db2.DbCommon;

import app.fragments.RouteHomeFragment;

import app.listeners.BlockCallback;

import java.util.ArrayList;
import java.util.List;

import app.model2.ListRowHolder;
import app.model2.PanelHolder;

import app.ui.listeners.RouteHomeClickListener;

import app.promotion.RouteRepository;

/**
 * As the BlockCallback its onCardLoaded receives a PanelHolder from blockList. The activity keeps
 * blockList for its lifetime: setRouteHomeBlocks fills the views and fragment of each holder, and
 * onResume and onCardLoaded reuse them.
 */
public class RouteHomeActivity extends BaseNavigationActivity implements BlockCallback {

    /**
     * Request codes for startActivityForResult; onActivityResult treats both the same way, and
     * only beatSelectRequestCode is used to start an activity in this class.
     */
    public final int beatSelectRequestCode = 1;
    public final int refreshRequestCode = 2;

    /**
     * Blocks in SequenceNumber order, with a rank-1 block appended when none was loaded. It is
     * filled by addHeaderBlockIfMissing, which must run before setRouteHomeBlocks and onResume
     * read it.
     */
    public ArrayList<PanelHolder> blockList;
    /**
     * Holds the fragment most recently created by setRouteHomeBlocks or onResume; each block keeps
     * its own fragment in block.panel.
     */
    public RouteHomeFragment blockFragment;
    public Context appContext4;
    /**
     * Tracking publisher, created in onResume only while GPS tracking is on and developer options
     * are off; it is the one handed to the shared MessageSenderThread.
     */
    public ReliablePublisher routeDataSource;
    public LinearLayout blockContainer;
    /**
     * Built once in onCreate; onResume shows or dismisses it on every resume depending on the
     * developer option check.
     */
    public AlertDialog startupDialog;
    /**
     * Assigned in showExitDialog just before it is shown, so the Cancel listener dismisses this
     * same dialog.
     */
    public androidx.appcompat.app.AlertDialog optionsDialog;
    /**
     * Created in initVariables and reused for both load attempts of the rank-14 block and for
     * formatting its values in loadB2bRouteData.
     */
    public CustomizedFormBuilder b2bRouteRenderer;
    public ArrayList<ListRowHolder> b2bRouteItems;
    public LinearLayout b2bLayout;
    /**
     * Created in onResume under the same conditions as routeDataSource; its updates are removed
     * when exit is confirmed and in onDestroy.
     */
    public LocationTracker locationTracker;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            registerInstanceReceiver("RouteHomeActivity");
            DbCommon.getNormComplianceList(this);
            AppLogger.trace("onCreate ", "RouteHomeActivity", 2, "TRACE", false);

            // The items come from getSelectedMenuItems, so item 79 is only offered while
            // sessionState.currentStep is 0.
            setActionBar(getSelectedMenuItems(),
                    getResources().getString(R.string.title_activity_route_home_activity),
                    1, 25);

            // Order matters: initVariables finds blockContainer and creates b2bRouteRenderer,
            // addHeaderBlockIfMissing fills blockList, and setRouteHomeBlocks needs all three. If
            // any step throws, the rest of the try is skipped and only CurrentRouteKey is still
            // written.
            initVariables();
            addHeaderBlockIfMissing();
            setRouteHomeBlocks();

            if (AppConfig.alertsEnabled == 1) {
                // The log tag, the salesman's chat id, is built from the company's and the route's
                // codes, for example "T1" and "R31" give "T1_R31". It is set before the thread
                // starts so the consumer receives it.
                SyncState.logTag = AppConfig.tenantCode + "_" + RouteSettings.routeCode;
                // The consumer is built and connected on a new thread so its connect call does not
                // run on the main thread; the activity itself is passed as the last constructor
                // argument.
                new Thread(() -> {
                    Object chatKind = FileTypeClassifier.getInstance().chatKind;
                    ChatConsumer LC = new ChatConsumer(AppConfig.rabbitHost, AppConfig.rabbitPort, AppConfig.rabbitUsername, AppConfig.rabbitPassword, AppConfig.rabbitVirtualHost, AppConfig.rabbitExchange, SyncState.logTag, RouteHomeActivity.this);
                    LC.connect();
                }).start();
            }
            // The dialog is created on every onCreate but shown here only when GPS tracking is on
            // and developer options are enabled; onResume re-checks developer options without the
            // GPS condition.
            startupDialog = CommonUtils.showDeveloperOptionDisabledDialog(this);
            if (RouteSettings.gpsTrackingMode > 0 && CommonUtils.isDeveloperOptionEnabled(this)) {
                if (!startupDialog.isShowing())
                    startupDialog.show();
            }

            if (!AppState.appMasterUpdated)
                sendBroadcast(new Intent("com.evdenor.xnappselfie.intentaction.AppMasterUpdated"));
            navigationView.getMenu().findItem(R.id.nav_order_status).setVisible(false);
            // Saved module, customer and visit are cleared when the app is not up to date and the
            // latest version reported is 0 or 1. Otherwise a saved module is resumed only for the
            // same route: a nonzero module with saved route key 0, or 7 against a current key of
            // 7, reopens beat selection, while 7 against 9 clears the state.
            if (!CommonUtils.isAppVersionUpToDate(this) && (SessionLoader.getLatestApkVersion() == 1 || SessionLoader.getLatestApkVersion() == 0)) {
                AppPreferences.writeIntPreference("CurrentAppModule", 0);
                AppPreferences.writeIntPreference("CurrentCustomerID", 0);
                AppPreferences.writeIntPreference("CurrentVisitKey", 0);
            } else {
                int _appModule = AppPreferences.readIntPreference(this, "CurrentAppModule");
                int _routeKey = AppPreferences.readIntPreference(this, "CurrentRouteKey");
                AppLogger.trace("OnCreate: App Module:" + _appModule + ", module routeKey:" + _routeKey + " new routekey:" + RouteRepository.routeKey, "RouteHome", 2, "NAV", false);
                if (_appModule != 0 && (_routeKey == 0 || _routeKey == RouteRepository.routeKey)) {
                    AppLogger.trace("OnCreate: App Module: loading from route home ", "RouteHome", 2, "NAV", false);
                    showBeatSelectionOrPjpPrompt();
                } else {
                    AppLogger.trace("OnCreate: App Module: RouteKey changed: ", "RouteHome", 2, "NAV", false);
                    AppPreferences.writeIntPreference("CurrentAppModule", 0);
                    AppPreferences.writeIntPreference("CurrentCustomerID", 0);
                    AppPreferences.writeIntPreference("CurrentVisitKey", 0);
                }
            }

            // The isEmpty checks come first so isTimeAfterCurrent is only called with a configured
            // time. Step 0 can lead to dialog kind 1 and step 1 to kind 2; at most one of them is
            // shown.
            if (AppConfig.startEndDayEnabled == 1 && !AppConfig.startDayTime.isEmpty() && sessionState.currentStep == 0 && BaseNavigationActivity.isTimeAfterCurrent(AppConfig.startDayTime)) {
                showStartOrEndDayDialog(1, true, false);
            } else if (AppConfig.startEndDayEnabled == 1 && !AppConfig.endDayTime.isEmpty() && sessionState.currentStep == 1 && BaseNavigationActivity.isTimeAfterCurrent(AppConfig.endDayTime)) {
                showStartOrEndDayDialog(2, false, false);
            }

        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "RouteHomeActivity", true);
        }
        // Written outside the try so it runs even when onCreate fails; the next onCreate compares
        // its saved route key against this value.
        AppPreferences.writeIntPreference("CurrentRouteKey", RouteRepository.routeKey);
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_route_home;
    }

    /**
     * blockContainer is the parent that setRouteHomeBlocks clears and refills; a failure here is
     * only logged, and the later steps then fail on their own and log too.
     */
    private void initVariables() {

        try {
            appContext4 = getApplicationContext();
            blockContainer = findViewById(R.id.llRouteHomeCustomFrag);
            b2bRouteRenderer = new CustomizedFormBuilder(this, 10);

        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "RouteHomeActivity", true);
        }
    }

    /**
     * Ensures a rank-1 block exists so the header fragment is always created. The added block gets
     * the localized header captions and goes to the end of the list, so it follows every loaded
     * block in the render order.
     */
    public final void addHeaderBlockIfMissing() {
        try {

            blockList = loadRouteScreenBlocks();

            boolean headerFound = false;
            for (PanelHolder block : blockList) {
                if (block.rank == 1) {
                    headerFound = true;
                    break;
                }
            }

            if (!headerFound) {
                // Create and configure the missing block
                PanelHolder headerBlock = new PanelHolder();
                headerBlock.rank = 1;
                headerBlock.subtitle = getResources().getString(R.string.lb_txt_header);
                headerBlock.caption = getResources().getString(R.string.lb_txt_headerA);

                // Add the missing block to the list
                blockList.add(headerBlock);
            }
        } catch (Exception ex) {
            AppLogger.logException("getCustomList", ex, "RouteHomeActivity", true);
        }
    }

    /**
     * Reads the active blocks of the template whose ScreenType is 0 into PanelHolders, in
     * SequenceNumber order. A failed query, or no matching template, leaves the list empty, and
     * the method never returns null.
     */
    public final ArrayList<PanelHolder> loadRouteScreenBlocks() {
        ArrayList<PanelHolder> blocks = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The CASE makes the alternate description fall back to AppScreenBlockDescription when
            // it is empty or NULL, and COALESCE turns a NULL FormCode into an empty string, so
            // title is never NULL from this query.
            String queryString = "SELECT AppScreenBlockType, AppScreenBlockDescription, CASE WHEN (AppScreenBlockDescriptionA = '' OR AppScreenBlockDescriptionA IS NULL) THEN AppScreenBlockDescription ELSE AppScreenBlockDescriptionA END AS AppScreenBlockDescriptionA, ItemLimit, Orientation, Status, " +
                    "COALESCE(FormCode,'') As FormCode, AppScreenBlockSubType, AppScreenBlockMediaURL,ChildSearchBlockList " +
                    "FROM xdAppScreenBlock AS ASB WHERE Status = 1 " +
                    "AND AppScreenTemplateID = (SELECT AppScreenTemplateID FROM xdAppScreenTemplate WHERE ScreenType = 0 ) ORDER BY SequenceNumber";
            try {
                cursor = SyncState.getInstance().getDatabase().getRecordsByQuery(queryString);
            } catch (Exception e) {
                AppLogger.logException("getRouteScreenBlocks", e, "DbOrderTransaction", true);
            }

            // moveToFirst is false for an empty result, which skips the loop.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PanelHolder holder = new PanelHolder();
                    holder.rank = cursor.getInt(cursor.getColumnIndex("AppScreenBlockType"));
                    holder.subtitle = cursor.getString(cursor.getColumnIndex("AppScreenBlockDescription"));
                    holder.caption = cursor.getString(cursor.getColumnIndex("AppScreenBlockDescriptionA"));
                    holder.columnCount = cursor.getInt(cursor.getColumnIndex("Orientation"));
                    holder.title = cursor.getString(cursor.getColumnIndex("FormCode"));

                    int limit = cursor.getInt(cursor.getColumnIndex("ItemLimit"));
                    // A limit of 0 or less becomes 5: ItemLimit 8 gives rowCount 8, and ItemLimit
                    // 0 gives 5. rowCount is the threshold onCardLoaded uses for the label, and
                    // the row count passed to the rank-14 data load.
                    holder.rowCount = (limit > 0) ? limit : 5;

                    int sub = cursor.getInt(cursor.getColumnIndex("AppScreenBlockSubType"));

                    holder.footer = cursor.getString(cursor.getColumnIndex("AppScreenBlockMediaURL"));
                    // Only rank-21 blocks read ChildSearchBlockList, and its ';' separators become
                    // commas, so "12;15" becomes "12,15". For other ranks or a NULL column, status
                    // is left unset.
                    if (holder.rank == 21 && !cursor.isNull(cursor.getColumnIndex("ChildSearchBlockList"))) {
                        holder.status = cursor.getString(cursor.getColumnIndex("ChildSearchBlockList")).replace(";", ",");
                    }

                    int status = cursor.getInt(cursor.getColumnIndex("Status"));
                    if (status == 1) {
                        blocks.add(holder);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getRouteScreenBlockDetails", e, "RouteHomeActivity", true);
        } finally {
            // Closing in finally releases the cursor even when a column getter throws partway
            // through the rows.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return blocks;
    }

    /**
     * Builds the toolbar ids for setActionBar in onCreate and setSelectedIds in onResume, so the
     * list is recomputed on each resume. Id 79 is added only while start and end of day is enabled
     * and currentStep is 0, and id 4 only when DbCommon.isMediaAvailable(0, 1) holds. On an
     * exception, the ids added so far are returned.
     */
    public final List<Integer> getSelectedMenuItems() {
        ArrayList<Integer> items = new ArrayList<>();
        try {
            if (AppConfig.startEndDayEnabled == 1 && sessionState.currentStep == 0) {
                items.add(79);
            }
            if (DbCommon.isMediaAvailable(0, 1))
                items.add(4);
        } catch (Exception ex) {
            AppLogger.logException("initOptionMenuItems", ex, "RouteHomeActivity", true);
        }
        return items;
    }

    @Override
    public final void onToolbarMenuItemSelected(int selectedMenuType) {
        // Ids 25, 4 and 79 are handled here; any other id goes to the base class.
        switch (selectedMenuType) {
            case 25:
                showBeatSelectionOrPjpPrompt();
                break;
            case 4:
                AppLogger.info("onToolBarMenuItemSelected - MENU_ITEM_MEDIA", "RouteHomeActivity");
                Intent mediaIntent = new Intent(RouteHomeActivity.this, MediaMainActivity.class);
                mediaIntent.putExtra("MediaLevel", 1);
                startActivity(mediaIntent);
                break;
            case 79:
                // currentStep is read again at click time because it can change after the menu was
                // built; once it is no longer 0, a toast is shown instead of the dialog.
                if (sessionState.currentStep == 0)
                    showStartOrEndDayDialog(1, false, false);
                else
                    Toast.makeText(this, getResources().getString(R.string.Msg_StartDay_AlreadyDone), Toast.LENGTH_SHORT).show();
                break;
            default:
                super.onToolbarMenuItemSelected(selectedMenuType);
                break;
        }
    }

    /**
     * Counts the route-sequence rows whose InRoutePlan is not -1; a NULL InRoutePlan counts as 0,
     * so such rows are included. With no rows, a non-cancelable dialog leads to CreatePJP.
     * Otherwise BeatSelectionActivity is started with beatSelectRequestCode, and its result is
     * handled in onActivityResult. If the query fails, nothing is shown.
     */
    public final void showBeatSelectionOrPjpPrompt() {
        try {
            AppLogger.trace("fab:: setOnClickListener", "RouteHomeActivity", 2, "TRACE", false);

            Cursor cursor;
            try {
                // Fetch beat details
                cursor = SyncState.getInstance().getDatabase().getRecordsByQuery("SELECT DISTINCT RS.SequenceWeek AS SequenceWeek, RS.SequenceDay AS SequenceDay, BM.BeatID AS BeatID, BM.BeatCode AS BeatCode, BM.BeatName AS BeatName, RS.WorkingDay AS WorkingDay FROM RtRouteSequence AS RS LEFT OUTER JOIN RtBeatMaster AS BM ON BM.BeatID = RS.BeatID WHERE COALESCE (InRoutePlan, 0) != -1 ORDER BY SequenceWeek, SequenceDay, BM.BeatCode, BM.BeatName, RS.WorkingDay");
            } catch (Exception ex) {
                AppLogger.logException("getBeatDetails", ex, "DbCommon", true);
                cursor = null;
            }

            if (cursor == null)
                return;
            int beatCount = cursor.getCount();
            // Only the row count is needed, so the cursor is closed at once.
            cursor.close();

            if (beatCount == 0) {
                // Create PJP dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(RouteHomeActivity.this);
                builder.setMessage(getResources().getString(R.string.msgPJPNotAvailable))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Dismiss the dialog and start the CreatePJP activity
                                dialog.dismiss();
                                startActivity(new Intent(RouteHomeActivity.this, CreatePJP.class));
                            }
                        });

                AlertDialog startPJPDialog = builder.create();
                startPJPDialog.show();
            } else {
                // Start the BeatSelectionActivity
                startActivityForResult(new Intent(RouteHomeActivity.this, BeatSelectionActivity.class), beatSelectRequestCode);
            }
        } catch (Exception ex) {
            AppLogger.logException("setEventHandlers", ex, "RouteHomeActivity", true);
        }
    }

    /**
     * Replaces b2bLayout with a fresh vertical layout for the rank-14 block. It is created before
     * the try, so b2bLayout is non-null even if the styling throws.
     */
    public final void setupRouteB2bLayout() {
        b2bLayout = new LinearLayout(this);

        try {
            AppLogger.trace(" setRouteB2bLayout", getClass().getSimpleName(), 2, "NAV", false);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            b2bLayout.setPadding(12, 0, 12, 12);
            llp.setMargins(0, 0, 0, 30);
            b2bLayout.setLayoutParams(llp);
            b2bLayout.setOrientation(LinearLayout.VERTICAL);
            b2bLayout.setBackgroundColor(getResources().getColor(R.color.graylight));
            b2bLayout.setGravity(Gravity.CENTER_VERTICAL);

        } catch (Exception ex) {
            AppLogger.logException("setRouteB2bLayout", ex, "RouteHomeActivity", true);

        }

    }

    /**
     * Rebuilds blockContainer from blockList. The switch sets three flags per rank: loadFragment
     * hosts a RouteHomeFragment in a new FrameLayout, showViewMore keeps the label visible, and
     * collapseLayout keeps the title row out of the container and hides its text. Rank 14 gets
     * b2bLayout instead of a fragment, and unlisted ranks get no views at all. Each handled block
     * receives panel, label and actions, and fragment blocks also get container, which onResume
     * and onCardLoaded read later.
     */
    public final void setRouteHomeBlocks() {
        try {
            blockContainer.removeAllViews();
            // blockIndex counts every block, skipped ones included, because it is incremented
            // before the switch; it is passed to createTitleLayout.
            int blockIndex = -1;
            // Frame ids start at 1000 and grow by one per fragment block, so each frame has its
            // own id for the add here and the replace in onResume. The first two fragment blocks
            // get 1000 and 1001.
            int viewId = 1000;
            LinearLayout header;
            for (PanelHolder block : blockList) {
                int rank = block.rank;
                blockIndex++;
                // imageURL holds the label text shown to the right of the title; it is empty for
                // the ranks whose label is hidden.
                String imageURL;
                boolean loadFragment;
                boolean showViewMore;
                boolean collapseLayout;
                switch (rank) {
                    case 1:
                        collapseLayout = true;
                        showViewMore = false;
                        loadFragment = true;
                        imageURL = "";
                        break;
                    case 14:
                        collapseLayout = false;
                        showViewMore = true;
                        loadFragment = false;
                        imageURL = getResources().getString(R.string.LblText_ViewMore);
                        break;
                    case 2:
                    case 9:
                    case 20:
                        collapseLayout = false;
                        showViewMore = true;
                        loadFragment = true;
                        imageURL = getResources().getString(R.string.LblText_ViewMore);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 17:
                        collapseLayout = false;
                        showViewMore = true;
                        loadFragment = true;
                        imageURL = getResources().getString(R.string.LblText_ViewAll);
                        break;
                    case 6:
                        collapseLayout = false;
                        showViewMore = true;
                        loadFragment = true;
                        imageURL = getResources().getString(R.string.LblText_ViewAllMsg);
                        break;
                    case 19:
                    case 21:
                        collapseLayout = false;
                        showViewMore = false;
                        loadFragment = true;
                        imageURL = "";
                        break;
                    default:
                        // Block types without a layout here are skipped
                        continue;
                }

                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

                FrameLayout layout = null;
                if (loadFragment) {
                    layout = new FrameLayout(this);
                    layout.setId(viewId++);
                    // The header frame has no bottom margin, while every other fragment frame gets
                    // a bottom margin of 30.
                    if (block.rank == 1)
                        flp.setMargins(0, 0, 0, 0);
                    else
                        flp.setMargins(0, 0, 0, 30);
                    layout.setLayoutParams(flp);
                    // container and panel are kept on the block because onResume replaces the
                    // fragment in block.container, and onCardLoaded reads block.panel and
                    // toggles block.container.
                    block.container = layout;
                    blockFragment = RouteHomeFragment.newInstance(block, false);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(layout.getId(), blockFragment);
                    // commit schedules the transaction, so the fragment attaches after this method
                    // returns; block.panel holds it from this point on, before any data is loaded.
                    fragmentTransaction.commit();
                    block.panel = blockFragment;
                }

                CustomBlockBuilder cf = new CustomBlockBuilder(this);
                header = cf.createTitleLayout(blockIndex);

                TextView tv = cf.createDefaultTextView();
                // A null, empty or English language setting uses subtitle; any other language uses
                // caption.
                String title = (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(AppConstants.LANG_ENGLISH)) ? block.subtitle : block.caption;
                tv.setText(CustomBlockBuilder.capitalizeWords(title));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
                lp.setMargins(0, 0, 0, 0);
                tv.setLayoutParams(lp);

                TextView txtMore = new TextView(this);

                txtMore.setTextSize(12);
                txtMore.setPadding(0, 12, 12, 12);
                txtMore.setTextColor(getResources().getColor(R.color.NG_Dim));
                // Both the tag and the click listener carry the block, so a click can reach the
                // block whose label was pressed.
                txtMore.setTag(block);
                txtMore.setText(imageURL);
                // The icon follows the label text: the ViewMore text gets ic_view_more, and
                // anything else, empty text included, gets ic_view_all.
                if (imageURL.equals(getResources().getString(R.string.LblText_ViewMore)))
                    txtMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_more, 0);
                else
                    txtMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_view_all, 0);
                txtMore.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                txtMore.setLayoutParams(lpa);
                block.label = txtMore;

                // For the header block the title row is never added to the screen. block.actions
                // is still set so that onCardLoaded can change its visibility without a null
                // reference.
                if (!collapseLayout) {
                    header.addView(tv);
                    header.addView(txtMore);
                    blockContainer.addView(header);
                }
                block.actions = header;

                if (!loadFragment) {
                    if (block.rank == 14) {
                        setupRouteB2bLayout();
                        blockContainer.addView(b2bLayout);
                        // The data is first loaded with the block's FormCode, uppercased and
                        // trimmed. Only an empty, non-null result triggers the second load with
                        // "B2B_ROUTE_DASHBOARD"; a null result skips it.
                        b2bRouteItems = b2bRouteRenderer.loadRouteCustomizedData(this, b2bLayout, block.title.toUpperCase().trim(), block.rowCount, false);
                        if (b2bRouteItems != null && b2bRouteItems.size() == 0)
                            b2bRouteItems = b2bRouteRenderer.loadRouteCustomizedData(this, b2bLayout, "B2B_ROUTE_DASHBOARD", block.rowCount, false);
                        loadB2bRouteData(b2bRouteItems, b2bRouteRenderer);
                        // When there are no items, b2bLayout is hidden. The title row is already
                        // in the container, so collapseLayout and showViewMore are changed here so
                        // that the steps below hide both its text and its label.
                        if (b2bRouteItems == null || b2bRouteItems.size() == 0) {
                            b2bLayout.setVisibility(View.GONE);
                            collapseLayout = true;
                            showViewMore = false;
                        }
                    }
                } else {
                    blockContainer.addView(layout);
                }

                if (collapseLayout)
                    tv.setVisibility(View.GONE);

                if (!showViewMore)
                    block.label.setVisibility(View.GONE);

                try {
                    txtMore.setOnClickListener(new RouteHomeClickListener(this, txtMore, block));
                } catch (Exception e) {
                    AppLogger.logException("txtMoreClickEventHandler", e, "RouteHomeActivity", true);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("setRouteHomeBlock", ex, "RouteHomeActivity", true);
        }
    }

    /**
     * Fills each row of the rank-14 block. A row with no tooltip shows its extraText. Otherwise
     * the tooltip is a ':'-separated list of tokens, and each token is replaced by a computed
     * value and joined into one message. The bill, outlet and line counts are read once before the
     * loop and shared by every row, while the other values are fetched per token. A row whose
     * message ends up empty is hidden.
     */
    public final void loadB2bRouteData(ArrayList<ListRowHolder> b2bRouteItems, CustomizedFormBuilder b2bRouteRenderer) {
        try {

            double incompletedOrders = CustomerSalesStats.getMtdBillCountDifference(this, -1);
            double outletCount = 0;
            try {
                // The distinct customer count is the denominator for the active and repeat
                // percentages. If the query fails it stays 0, and those tokens show "0(0%)".
                outletCount = SyncState.getInstance().getDatabase().executeScalarLong("SELECT COUNT(DISTINCT CustomerID) FROM xoRetailerInfo ");
            } catch (Exception ex) {
                AppLogger.logException("getOutletCount", ex, getClass().getSimpleName(), true);
            }

            double currentQuotesCount = CustomerSalesStats.getMtdLinesCountDifference(this, -1);
            String tmpMsg;
            double tmpVal = 0;
            for (ListRowHolder tmpDTO : b2bRouteItems) {

                if (tmpDTO.tooltip == null || tmpDTO.tooltip.equals("")) {
                    tmpMsg = tmpDTO.extraText;
                } else {
                    tmpMsg = "";
                    String replaceString = tmpDTO.tooltip;
                    // For example, "B2B_RT_BILL_COUNT:B2B_RT_LINES_COUNT" gives two tokens; a
                    // token not in the switch yields an empty value.
                    String[] fields = replaceString.split(":");

                    for (int i = 0; i < fields.length; i++) {
                        String replaceValue = "";

                        switch (fields[i]) {
                            case "B2B_RT_ACTUAl_MTD":
                                replaceValue = CommonUtils.formatNumber(CustomerSalesStats.getMtdActualSalesDifference(this, -1), SessionLoader.amountDecimals);
                                break;
                            case "B2B_RT_BILL_COUNT":
                                replaceValue = String.valueOf((int) incompletedOrders);
                                break;
                            case "B2B_RT_ACTIVE":
                                tmpVal = 0;
                                if (outletCount > 0) {
                                    // 30 active customers out of 120 outlets gives 30 / 120 * 100
                                    // = 25, shown as the count followed by the formatted 25 and a
                                    // percent sign in parentheses. The division is done in double
                                    // because outletCount is a double.
                                    tmpVal = RouteRepository.getActiveCustomersThisMonth(this) / outletCount * 100;
                                    replaceValue = (int) RouteRepository.getActiveCustomersThisMonth(this) + " (" + CommonUtils.formatDouble(tmpVal) + "%)";
                                } else {
                                    replaceValue = "0(0%)";
                                }

                                break;
                            case "B2B_RT_REPEAT":
                                tmpVal = 0;
                                if (outletCount > 0) {
                                    // Works like the active figure, but the text has no space
                                    // before the parenthesis.
                                    tmpVal = RouteRepository.getRepeatOrderCount(this) / outletCount * 100;
                                    replaceValue = (int) RouteRepository.getRepeatOrderCount(this) + "(" + CommonUtils.formatDouble(tmpVal) + "%)";
                                } else {
                                    replaceValue = "0(0%)";
                                }
                                break;
                            case "B2B_RT_LINES_COUNT":
                                replaceValue = CommonUtils.formatDouble(currentQuotesCount);
                                break;
                            case "B2B_RT_AVG_LINE_PER_BILL":
                                // 45 lines over 15 bills gives 3; with no bills the value is "0",
                                // so nothing is divided by zero.
                                if (incompletedOrders > 0) {
                                    tmpVal = currentQuotesCount / incompletedOrders;
                                    replaceValue = CommonUtils.formatDouble(tmpVal);
                                } else {
                                    replaceValue = "0";
                                }
                                break;
                            case "B2B_RT_ONLINE_BILLS":
                                replaceValue = RouteRepository.getRtOnLineBillsSummary(this);
                                break;
                            case "B2B_RT_ENROLLED":
                                replaceValue = RouteRepository.getB2bEnrolledSummary(this);
                                break;
                            case "B2B_RT_OUTLET":
                                replaceValue = String.valueOf((int) RouteRepository.getB2bOutletCount(this));
                                break;
                            case "B2B_RT_NO_OF_STORE":
                                replaceValue = RouteRepository.getNoOfStoresSummary(this);
                                break;
                        }

                        // A null from the repository methods is treated as an empty value.
                        if (replaceValue == null)
                            replaceValue = "";

                        if (!replaceValue.equals("")) {
                            // Non-empty values go through formatValue, except in rows with
                            // position 5, which keep the raw text.
                            if (tmpDTO.position != 5) {
                                replaceValue = b2bRouteRenderer.formatValue(tmpDTO, replaceValue);
                            }
                        }

                        // The separator is added only when both the message so far and this value
                        // are non-empty, so empty tokens leave no stray separators.
                        if (!tmpMsg.equals("")) { //Dont put separator if previous message is empty
                            if (!replaceValue.equals("")) { //Dont put separator if this message is empty
                                tmpMsg = tmpMsg + CustomizedFormBuilder.getSeparator(tmpDTO.labelText);
                            }
                        }

                        // A showZero of "1" turns an empty value into "0". This happens after the
                        // separator check, so that "0" is appended with no separator before it.
                        if (replaceValue.length() == 0) {
                            if (tmpDTO.showZero != null && tmpDTO.showZero.equalsIgnoreCase("1")) {
                                replaceValue = "0";
                            }
                        }

                        tmpMsg = tmpMsg + replaceValue;
                    }
                }

                if (tmpMsg.equals("")) {
                    tmpDTO.container.setVisibility(View.GONE);
                    continue;
                }
                // Only rows with spanCount 0 get the text, and their container must be a TextView
                // for the cast.
                if (tmpDTO.spanCount == 0) {
                    TextView tv = (TextView) tmpDTO.container;
                    tv.setText(tmpMsg);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("loadB2bRouteData", ex, "RouteHomeActivity", true);
        }
    }

    /**
     * Both request codes, whatever their resultCode, clear the saved module, customer and visit
     * and flag AppState for a refresh. The base class is called first.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == beatSelectRequestCode || requestCode == refreshRequestCode) {
                AppPreferences.writeIntPreference("CurrentAppModule", 0);
                AppPreferences.writeIntPreference("CurrentCustomerID", 0);
                AppPreferences.writeIntPreference("CurrentVisitKey", 0);
                AppState.setRefreshRequired(true);
            }
        } catch (Exception ex) {
            AppLogger.logException("onActivityResult", ex, "RouteHomeActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // All three are checked because confirming exit may already have cleared the manager
            // and the tracker.
            if (locationTracker != null && locationTracker.locationManager != null && locationTracker.locationListener != null) {
                locationTracker.locationManager.removeUpdates(locationTracker.locationListener);
            }
            unregisterReceiver(baseReceiver);
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "RouteHomeActivity", true);
        }
    }

    /**
     * The back key never reaches the superclass. When the end-day conditions from onCreate hold
     * for step 1, it opens dialog kind 2 with its last argument set to true; otherwise it opens
     * the exit dialog, and in both cases it returns false. Other keys go to super, and so does any
     * key after an exception.
     */
    @Override
    public final boolean onKeyDown(int key_code, KeyEvent event) {
        try {
            if (key_code == KeyEvent.KEYCODE_BACK) {
                if (AppConfig.startEndDayEnabled == 1 && !AppConfig.endDayTime.isEmpty() && sessionState.currentStep == 1 && BaseNavigationActivity.isTimeAfterCurrent(AppConfig.endDayTime)) {
                    showStartOrEndDayDialog(2, false, true);
                } else {
                    showExitDialog();
                }
                return false;
            }
            return super.onKeyDown(key_code, event);
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, "Filters", true);
            return super.onKeyDown(key_code, event);
        }
    }

    /**
     * Shows a confirmation built from custom_alert_dlg. OK stops location updates, sets RESULT_OK
     * and finishes the activity; Cancel dismisses the dialog through optionsDialog.
     */
    public final void showExitDialog() {

        try {
            AppLogger.trace("Application Exit", "RouteHomeActivity", 2, "NAV", false);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(RouteHomeActivity.this);

            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custom_alert_dlg, null);
            TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
            TextView tvMessage = dialogView.findViewById(R.id.tvMessage);

            tvTitle.setText(getResources().getString(R.string.LblText_alert));
            tvMessage.setText(getResources().getString(R.string.MsgText_application_exit_message));

            Button okButton = dialogView.findViewById(R.id.btnOK);
            Button cancelButton = dialogView.findViewById(R.id.btnCancel);
            ((GradientDrawable) okButton.getBackground().getCurrent()).setColor(themedResources.getColor(R.color.NeutralBtnColor, null));
            ((GradientDrawable) cancelButton.getBackground().getCurrent()).setColor(themedResources.getColor(R.color.NeutralBtnColor, null));
            builder.setView(dialogView);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.trace("Application Exit", "RouteHomeActivity", 2, "NAV", false);
                    // Location updates stop once the exit is confirmed, before the activity
                    // finishes.
                    if (locationTracker != null) {
                        if (locationTracker.locationManager != null && locationTracker.locationListener != null) {
                            locationTracker.locationManager.removeUpdates(locationTracker.locationListener);
                            // Clearing the manager and the tracker lets onDestroy skip
                            // removeUpdates for this tracker.
                            locationTracker.locationManager = null;
                        }
                        locationTracker = null;
                    }
                    RouteHomeActivity.this.setResult(RESULT_OK);
                    RouteHomeActivity.this.finish();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // optionsDialog is assigned below, before show, so it refers to this dialog by
                    // the time a click can happen.
                    optionsDialog.dismiss();
                }
            });

            optionsDialog = builder.create();
            optionsDialog.show();
        } catch (Exception ex) {
            AppLogger.logException("exitTheApplication", ex, "RouteHomeActivity", true);
        }
    }

    /**
     * Each resume re-registers the receiver, recomputes the toolbar ids, swaps in a fresh fragment
     * per block, and then sets up tracking.
     */
    @Override
    public final void onResume() {
        super.onResume();

        registerInstanceReceiver("RouteHomeActivity");
        setSelectedIds(getSelectedMenuItems());
        try {
            AppLogger.trace("refreshView", "RouteHomeActivity", 2, "TRACE", false);

            if (blockList != null && blockList.size() > 0) {
                for (PanelHolder block : blockList) {
                    // A block whose label reads ViewLess is recreated with true as the second
                    // argument; every other block, including one with no label, gets false. The
                    // label text therefore carries that state across resumes.
                    if (block.label == null || !block.label.getText().toString().equalsIgnoreCase(getResources().getString(R.string.LblText_ViewLess))) {
                        blockFragment = RouteHomeFragment.newInstance(block, false);
                    } else {
                        blockFragment = RouteHomeFragment.newInstance(block, true);
                    }
                    // Only fragment blocks have a container; replace swaps the fragment inside the
                    // frame that setRouteHomeBlocks created, whose id stays the same.
                    if (block.container != null) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(block.container.getId(), blockFragment);
                        fragmentTransaction.commit();
                    }
                    block.panel = blockFragment;
                }
            }

        } catch (Exception ex) {
            AppLogger.logException("refreshView", ex, "RouteHomeActivity", true);
        }
        updateNotificationBadge();

        // Developer options are checked again on every resume. When they are off, the dialog is
        // dismissed and, with GPS tracking enabled, a location tracker and tracking publisher
        // are created when this activity does not hold them yet.
        if (CommonUtils.isDeveloperOptionEnabled(this)) {
            if (!startupDialog.isShowing())
                startupDialog.show();
        } else {
            startupDialog.dismiss();
            if (RouteSettings.gpsTrackingMode > 0) {
                if (locationTracker == null)
                    locationTracker = new LocationTracker(this, true);
                if (routeDataSource == null)
                    routeDataSource = new ReliablePublisher(AppConfig.trackingServerHost,
                            AppConfig.trackingServerPort,
                            AppConfig.trackingUserName,
                            AppConfig.trackingPassword,
                            AppConfig.trackingVirtualHost,
                            AppConfig.trackingQueueName);
            }
        }

        if (RouteSettings.gpsTrackingMode > 0) {
            // One shared sender thread is kept across activities. It is created once a tracking
            // publisher exists and started only when not alive, while its database is replaced
            // on every resume.
            if (MessageSenderThread.instance == null && routeDataSource != null) {
                MessageSenderThread.instance = new MessageSenderThread(routeDataSource);
            }
            MessageSenderThread.database = new RouteRepository(this, 3);
            Thread thread = MessageSenderThread.instance;
            // The isAlive check keeps start from being called on a thread that is already running,
            // which would throw IllegalThreadStateException.
            if (thread != null && !thread.isAlive()) {
                thread.start();
            }
        }
    }

    // Callback from fragment when data load completes
    @Override
    public final void onCardLoaded(PanelHolder block) {

        if (block == null)
            return;

        try {
            // The count comes from the first adapter set on the fragment, checked in a fixed
            // order. bannerAdapter counts only for rank 21, and with no adapter the count is 0.
            int itemCount = 0;
            if (block.panel.routeHeaderAdapter != null) {
                itemCount = block.panel.routeHeaderAdapter.getItemCount();
            } else if (block.panel.targetAdapter != null) {
                itemCount = block.panel.targetAdapter.getItemCount();
            } else if (block.panel.todayRouteAdapter != null) {
                itemCount = block.panel.todayRouteAdapter.getItemCount();
            } else if (block.panel.transactionAdapter != null) {
                itemCount = block.panel.transactionAdapter.getItemCount();
            } else if (block.panel.messageAdapter != null) {
                itemCount = block.panel.messageAdapter.getItemCount();
            } else if (block.panel.balanceAdapter != null) {
                itemCount = block.panel.balanceAdapter.getItemCount();
            } else if (block.panel.promotionAdapter != null) {
                itemCount = block.panel.promotionAdapter.getItemCount();
            } else if (block.panel.deliveryAdapter != null) {
                itemCount = block.panel.deliveryAdapter.getItemCount();
            } else if (block.panel.routeKpiAdapter != null) {
                itemCount = block.panel.routeKpiAdapter.getItemCount();
            } else if (block.panel.bannerAdapter != null && block.rank == 21) {
                itemCount = block.panel.bannerAdapter.getCount();
            } else {
                itemCount = 0;
            }

            // With zero items both the title row and the frame are hidden; with any items both are
            // shown.
            if (itemCount == 0) {
                block.actions.setVisibility(View.GONE);
                block.container.setVisibility(View.GONE);
            } else {
                block.actions.setVisibility(View.VISIBLE);
                block.container.setVisibility(View.VISIBLE);
            }

            // Hide "View More" if item count below threshold
            if (itemCount < block.rowCount) {
                // INVISIBLE keeps the label's space in the row. With rowCount 5, a fragment with 3
                // items hides the label and one with 5 keeps it; nothing here makes it visible
                // again.
                block.label.setVisibility(View.INVISIBLE);
            }

            // Media block: show only if its media URL is valid
            if (block.rank == 19) {
                // For rank 19 this check alone decides visibility and overrides the item-count
                // result: an empty or invalid footer hides the block even when it has items.
                if (block.footer != null && !block.footer.isEmpty() && URLUtil.isValidUrl(block.footer)) {
                    block.actions.setVisibility(View.VISIBLE);
                    block.container.setVisibility(View.VISIBLE);
                } else {
                    block.actions.setVisibility(View.GONE);
                    block.container.setVisibility(View.GONE);
                }
            }

        } catch (Exception ex) {
            AppLogger.logException("onCompleteFrag", ex, "RouteHomeActivity", true);
        }
    }
}
