package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import navigation.BaseActivity;
import ui.KeypadActivity;
import app.util.CommonUtils;
import app.errors.ErrorReporter;
import app.util.SyncState;
import app.util.ThemedResources;
import androidx.appcompat.app.ActionBarDrawerToggle;
import app.db2.DbCommon;
import app.dialogs.AppUpgradeDialogFragment;
import listeners.BlockCompleteListener;
import listeners.MenuActionListener;
import listeners.NavActionListener;
import app.model2.CategoryGroup;
import app.model2.FilterItem;
import app.model2.ListItem;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.evdenor.xnappsalesng.chat.ChatActivity;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONObject;
import menu.CircularMenuView;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import com.evdenor.xnappsalesng.khz.R;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.DivisionSettings;
import app.dialogs.AlertDialogFragment;
import app.dialogs.PasswordDialogFragment;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import app.ui.listeners.UpgradeOkListener;
import app.ui.listeners.NavMenuItemSelection;
import app.promotion.RouteRepository;
import app.sync.RestCallTask;
import app.util.DebouncedDialogClickListener;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import app.sales.SalesDbAdapter;
import app.sales.CustomerSalesStats;
import app.sales.CustomerVisitDb;
import app.sales.DbOrderTransaction;
import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import app.visit.RouteVisitRepository;
import app.model2.RowEntry;
import app.settings.UnitMeasureUtils;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import app.sales.AppSettings;
import app.util.AppPreferences;
import app.sync.LocaleHelper;
import app.approval.ApprovalRepository;
import android.widget.PopupMenu;
import androidx.annotation.NonNull;
import app.features.RouteDataHelper;
import app.sales.DailyReport;
import app.sales.SyncRepository;
import android.graphics.Rect;
import ui.anim.MenuAnimationEnum;
import menu.CircleButtonType;
import menu.MenuViewUtils;
import menu.OnMenuListener;
import menubutton.ButtonPlacement;
import menubutton.MenuButton;
import menubutton.MenuButtonBuilder;
import menubutton.TextInsideButton;
import menupiece.MenuPiece;
import menupiece.PiecePlacement;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import app.async.PdfGenerationTask;
import app.sales.DbRouteVisitSummary;
import app.ui.BottomNavClickListener;
import app.ui.listeners.ConditionalDismissListener;
import app.ui.listeners.GpsStartDialogListener;
import android.Manifest;
import android.location.LocationManager;
import android.provider.MediaStore;
import app.ui.listeners.GpsPromptDismissListener;
import app.util.AppConstants;
import app.sales.RouteDayDetails;
import app.gps.GpsCapture;
import app.ui.listeners.LocationSettingsDialogListener;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import app.media.CarouselAdapter;
import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import app.business.ReturnTransactionBl;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class BaseNavigationActivity extends KeypadActivity implements NavActionListener {

	/**
	 * Last known position of the current customer, shared by every screen. startVisitWithGreeting
	 * treats latitude and longitude both at 0 as "no geocode", and updateCustomerGeoCode copies
	 * them from sessionState after a capture.
	 */
	public static double latitude;


	public static double longitude;


	/**
	 * Number of GPS attempts so far; once it reaches 3, startVisitWithGreeting opens the
	 * DynamicPassword screen instead of starting another GPS capture.
	 */
	public static int gpsAttemptCount;


	/**
	 * Themed resources that other screens and adapters read statically; initializeBaseComponents
	 * points it at the same instance as themedResources and actionBarResources.
	 */
	public static ThemedResources appResources;


	public static final ArrayList<ListItem> listItems = new ArrayList<>();


	/**
	 * Whether ordering is allowed. setBottomMenuItemEnabled sets it when the order menu item is
	 * enabled and its label reads the Order text. It gates the order paths in openCustomerVisit
	 * and onToolbarMenuItemSelected and the shop and history drawer items.
	 */
	public static boolean canOrder = false;


	public static boolean isFirstLaunch = true;


	public static ArrayList<FilterItem> filterItems = new ArrayList<>();


	public static ArrayList<FilterItem> selectedFilterItems = new ArrayList<>();


	public static final ArrayList<CategoryGroup> visitList = new ArrayList<>();


	public static ArrayList<String> selectedIds = new ArrayList<>();

	/** The page images of the PDF being built (PdfGenerationTask fills it from the Temp folder). */
	public static final ArrayList<String> imagePaths = new ArrayList<>();


	/**
	 * Number drawn on the counter badge that buildCounterDrawable makes for action 1 on the order
	 * and product list screens.
	 */
	public static int cartIconIndex = 0;


	/**
	 * Label of the last bottom menu item passed to setBottomMenuItemEnabled, whether it was
	 * enabled or disabled; onToolbarMenuItemSelected quotes it in the "please perform" toast when
	 * ordering is blocked.
	 */
	public static String currentMenuTitle = "";


	/**
	 * Passed to startOrEndDay as its dayFinalizeCancellation flag when the location permission for
	 * request code 7 is granted, so true cancels a finished day instead of ending it.
	 */
	public static boolean isSyncRequired = false;


	/**
	 * Dialog shown while developer options are on and the session blocks them.
	 * initializeBaseComponents builds it, and onResume calls isShowing and dismiss on it, so it
	 * must exist before the first resume.
	 */
	public AlertDialog errorDialog;


	/**
	 * Builder shared by showStartVisitDialog and showClearCartDialog; each call replaces its view
	 * before creating a dialog.
	 */
	public AlertDialog.Builder alertDialogBuilder;


	public String title;


	/**
	 * Menu indexes of the blank drawer items that setNavigationViewMenu fills from menuEntries, in
	 * the same order as menuEntries.
	 */
	public int[] drawerIconIds;


	public BlockCompleteListener navigationListener;


	public MenuActionListener actionListener;


	/**
	 * Icon tint for menu items: the theme background colour when checked and white otherwise.
	 */
	public ColorStateList iconTintList;


	public Context appContext;


	/**
	 * Last dialog created by showStartVisitDialog or showClearCartDialog. Their button listeners
	 * dismiss whatever this field holds at click time, which is the dialog they belong to while
	 * only one of them is open.
	 */
	public AlertDialog alertDialog;


	/**
	 * The order-not-taken alert. showOrderNotTakenAlert creates it once and reuses it, only
	 * changing its message.
	 */
	public AlertDialog confirmDialog;


	/**
	 * Bottom menu rows that carry a counter, used when isOnline is set. addNavItemLayout fills it,
	 * enableNextMenuItem walks it in order, and the expand and collapse methods show or hide its
	 * rows.
	 */
	public ArrayList<RowEntry> counterItems;




	/**
	 * Bottom menu item layouts in the order addNavItemLayout received them; the expand and
	 * collapse methods use this list when isOnline is false.
	 */
	public ArrayList<LinearLayout> bottomMenuLayouts;


	public ImageView expandIcon;


	public ImageView collapseIcon;


	public LinearLayout firstPanel;


	public LinearLayout secondPanel;


	public ActionBarDrawerToggle drawerToggle;


	public LinearLayout thirdPanel;


	/**
	 * Root drawer of the layout; setupDrawerToggle looks it up, and onBackPressed closes it before
	 * any other back handling.
	 */
	public DrawerLayout drawerLayout;


	public LinearLayout fourthPanel;


	/**
	 * Drawer menu view; setNavigationViewMenu fills it and updateShopMenuVisibility, startOrEndDay
	 * and onResume change item visibility on it.
	 */
	public NavigationView navigationView;


	public LinearLayout fifthPanel;


	public MenuItem selectedMenuItem;


	public LinearLayout sixthPanel;


	public Toolbar toolbar;


	public LinearLayout seventhPanel;


	public ImageView avatarImage;


	public LinearLayout eighthPanel;


	/**
	 * setActionBar points this and secondaryTitle at the toolbar title; setNavigationViewMenu then
	 * reuses it while it labels drawer items, so after a drawer rebuild it holds the last drawer
	 * label it set.
	 */
	public TextView headerTextView;


	public TextView secondaryTitle;


	/**
	 * The SyncState singleton, cached by initializeBaseComponents. onPause, onRestart and onResume
	 * fetch it again when it is still null.
	 */
	public SyncState sessionState;


	/**
	 * Actions the base receiver listens for. initializeBaseComponents fills it, and
	 * registerInstanceReceiver adds the per-instance action and registers the receiver with it.
	 */
	public IntentFilter intentFilter;


	public LinearLayout bottomLayout;


	public TextView cartCountText;


	/**
	 * Floating action button, looked up in setActionBar; a click runs the action in fabActionId.
	 */
	public FloatingActionButton floatingButton;


	/**
	 * Circular overflow menu, created the first time refreshToolbarMenu has more than two actions
	 * and reused afterwards; it holds a button for every action id, including the ones also shown
	 * as toolbar icons.
	 */
	public CircularMenuView circularMenuView;


	/**
	 * Toolbar action ids in display order. Index 0 and 1 become toolbar icons, and the whole list
	 * feeds the circular menu when it has more than two entries.
	 */
	public List<Integer> actionIds;


	/**
	 * True only when setupDrawerToggle attached a drawer; updateNotificationBadge skips its work
	 * when false, since the drawer's menu would be absent.
	 */
	public boolean drawerIndicatorEnabled;


	/**
	 * Screen name set by registerInstanceReceiver. Code here compares it with screen names to
	 * choose icons, skip finishing on MainActivity, and pick the up-button behaviour.
	 */
	public String currentActivityName = "";


	/**
	 * Per-instance close action built by registerInstanceReceiver; a newer instance broadcasts it
	 * so that older instances of the same screen finish.
	 */
	public String activityInstanceAction = "";


	/**
	 * Millisecond time taken at registration; the receiver compares it with the key in the close
	 * broadcast so an instance ignores the broadcast it sent itself.
	 */
	public String activityInstanceKey = "";


	public boolean isPaused = false;


	/**
	 * True when a start visit needs GPS and no customer coordinates are known yet, or when primary
	 * geocode mode 2 triggers a capture; startGps uses it to decide whether to ask before
	 * recapturing.
	 */
	public boolean geoCodeMissing = false;


	public boolean isDestroyed = false;


	public boolean busy = false;


	/**
	 * Set while a visit start is waiting for a location fix. startGpsCapturing reads it to decide
	 * whether to prompt the user to turn the GPS provider on.
	 */
	public boolean isAcquiringGps = false;


	public boolean autoGeoCodeFailed = false;


	/**
	 * Set by startGpsCapturing when capture mode 1 is on and the capture is not a logging one;
	 * startVisit then skips its forced GPS start.
	 */
	public boolean gpsCheckDone = false;


	/**
	 * Action id run by the floating button and mapped to its icon through getMenuIconRes; 0 means
	 * setActionBar does not set the button up.
	 */
	public int fabActionId = 0;


	/**
	 * True between onResume and onPause.
	 */
	public boolean isBannerShowing = false;


	/**
	 * The isLogging flag of the last startGpsCapturing call, kept so a granted location permission
	 * can replay that call.
	 */
	public boolean dialogShowing = false;


	/**
	 * Set when the user accepts the master geocode alert; startVisit then skips its forced GPS
	 * start.
	 */
	public boolean isBackPressed = false;


	public String pendingTag = "";


	public static double currentLatitude = 0.0;


	public static double currentLongitude = 0.0;


	/**
	 * Selects the online bottom menu, with counter rows and step-by-step enabling, over the plain
	 * list; updateDayMask sets it and nothing shown here clears it.
	 */
	public boolean isOnline = false;


	public boolean isSearchVisible = false;


	/**
	 * Finish-request flag of the last startGpsCapturing call; when the GPS provider is off it
	 * makes the turn-on prompt appear.
	 */
	public boolean gpsFinishRequested = false;


	public boolean isRefreshing = false;


	/**
	 * Day action (1 start, 2 end) waiting for the location permission granted under request code
	 * 7, then passed to startOrEndDay.
	 */
	public int pendingLocationMode = 0;


	/**
	 * Receiver for session-wide broadcasts. Logout, language change, reset, forced download and
	 * support-app actions finish every screen except MainActivity; group-create, app-update and
	 * database-import actions are handled here; the per-instance close action finishes older
	 * copies of the same screen; everything else reaches onBroadcastReceived.
	 */
	public final BroadcastReceiver baseReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			boolean isLogout;
			try {
				// An intent with no action throws here, which is logged and ends handling before
				// any screen is touched.
				isLogout = intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.logout");
			} catch (Exception exception) {
				AppLogger.logException("baseBroadcastReceiver", exception, "BaseNavigation", true);
				return;
			}
			BaseNavigationActivity activity = BaseNavigationActivity.this;
			try {
				// The session actions skip this block and land in the else branch below, so only
				// the other actions are checked here one by one.
				if (!isLogout && !intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.msg.logout")
						&& !intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.msg.languagechange")
						&& !intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.msg.reset")
						&& !intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.msg.forcedownload")
						&& !intent.getAction().equals("com.evdenor.xnappsalesng.INTENT_ACTION_START_SALESMAN_SUPPORT_APP")) {
					// registerInstanceReceiver broadcasts this action carrying the sender's key.
					// The instance whose key matches is the sender and stays, and a broadcast
					// without extras is ignored too; any other instance of the same screen
					// finishes, so only the newest copy remains.
					if (intent.getAction().equals(activity.activityInstanceAction)) {
						if (intent.getExtras() == null || intent.getExtras()
								.getString("com.evdenor.xnappsalesng.intentaction.activityinstancekey", "").equals(activity.activityInstanceKey)) {
							return;
						}
						activity.finish();
						return;
					}
					// Group-created chat broadcast. When MessageStatus is not 2, a short toast
					// names the new group; errors here are logged and handling stops at the
					// return.
					if (intent.getAction().equals("GroupCreate")) {
						try {
							if (intent.getExtras().getInt("MessageStatus") == 2) {
								String sender = intent.getExtras().getString("Sender");
								String chatMessage = intent.getExtras().getString("Message");
								String groupCode = intent.getExtras().getString("GroupCode");
								int messageId = intent.getExtras().getInt("Message_Id");
								int chatStatus = intent.getExtras().getInt("ChatStatus");
								new ChatActivity().SendAckMessage(chatStatus, messageId, sender, groupCode);
								if (chatMessage != null && chatMessage.toUpperCase().contains("HTTP")) {
									activity.getString(com.evdenor.xnappsalesng.khz.R.string.Chat_LblText_ReceivedFile);
									// Raises a NullPointerException, which the catch below logs.
									throw null;
								}
								activity.getString(com.evdenor.xnappsalesng.khz.R.string.Chat_LblText_ReceivedFrom);
								throw null;
							}
							Toast.makeText(activity, "Created group: " + intent.getExtras().getString("GroupName"), Toast.LENGTH_SHORT).show();
						} catch (Exception exception) {
							AppLogger.logException("receiver", exception, getClass().getSimpleName(), true);
						}
						return;
					}
					// The app-update check runs on every screen except MainActivity. If the
					// installed version is behind and nothing is pending upload, mode 0 shows the
					// dismissible upgrade fragment and marks the session dirty, mode 1 shows the
					// non-cancelable dialog, and other modes show nothing.
					if (intent.getAction().equals("com.evdenor.xnappselfie.intentaction.AppMasterUpdated")
							&& !activity.currentActivityName.equals("MainActivity")) {
						try {
							if (!CommonUtils.isAppVersionUpToDate(context)) {
								int appUpgradeMode = SessionLoader.getLatestApkVersion();
								boolean isTransactionPendingForUpload = DbCommon.checkTransactionsPendingForUpload();
								AppLogger.trace("appUpgradeMode : " + appUpgradeMode + ", isTransactionPendingForUpload: " + isTransactionPendingForUpload,
										"BaseNavigation", 2, "NAV", false);
								if (!isTransactionPendingForUpload) {
									if (appUpgradeMode == 0) {
										activity.sessionState.dirty = true;
										FragmentManager fm = activity.getSupportFragmentManager();
										AppUpgradeDialogFragment.message = activity.getResources()
												.getString(com.evdenor.xnappsalesng.khz.R.string.MsgText_New_Version_Available_Upgrade);
										DialogFragment newFragment = new AppUpgradeDialogFragment();
										newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
										newFragment.show(fm, "");
									} else if (appUpgradeMode == 1) {
										BaseNavigationActivity.showAppUpgradeDialog(activity);
									}
								}
							}
						} catch (Exception exception) {
							AppLogger.logException("INTENT_ACTION_UPDATE_COUNTRY_DETAILS:" + intent.getAction(), exception, "LoginActivity", true);
						}
						return;
					}
					// Reply to startDbImport. Only a 200 status with status_id 1 starts
					// ImportDbDownloadTask on import_dbpath; any other reply shows an error toast.
					// A missing status_id makes parseInt throw, which is logged without a toast.
					if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.importDb")) {
						try {
							String response = null;
							if (intent.getExtras() != null) {
								response = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
							}
							AppLogger.trace("Import db status : INTENT_IMPORT_DB", "BaseNavigation", 2, "TRACE", false);
							String toastMessage;
							if (response != null && !response.isEmpty()) {
								int responseCode = intent.getExtras() != null
										? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
								if (responseCode == 200) {
									JSONObject mainObject = new JSONObject(response);
									if (Integer.parseInt(mainObject.optString("status_id")) == 1) {
										String downloadPath = mainObject.optString("import_dbpath");
										activity.new ImportDbDownloadTask().execute(new String[]{downloadPath});
										return;
									}
									toastMessage = activity.getString(com.evdenor.xnappsalesng.khz.R.string.error_API_not_exists);
								} else {
									AppLogger.info("Import db Failed Empty Response: Unable to connect to server", "BaseNavigation");
									toastMessage = activity.getString(com.evdenor.xnappsalesng.khz.R.string.error_API_not_exists);
								}
							} else {
								toastMessage = activity.getResources().getString(com.evdenor.xnappsalesng.khz.R.string.TextMsg_Error);
							}
							Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
						} catch (Exception exception) {
							AppLogger.logException("INTENT_IMPORT_DB:" + intent.getAction(), exception, "BaseNavigation", true);
						}
						return;
					}
				} else if (!activity.currentActivityName.equals("MainActivity")) {
					activity.finish();
					return;
				}
				// Actions not consumed above, such as home, customer sync complete and tenant
				// upload, reach the subclass hook.
				activity.onBroadcastReceived(context, intent);
			} catch (Exception exception) {
				AppLogger.logException("baseBroadcastReceiver", exception, "BaseNavigation", true);
			}
		}
	};


	/**
	 * Passed to GpsCapture as its result handler by startGpsCapturing in most capture modes.
	 */
	public final GpsResultHandler drawerListener = new GpsResultHandler(this);

    /**
     * Set when a visit start waits for a GPS fix rather than a background geocode capture.
     */
    public boolean startVisitOnGps = false;


    /**
     * While ship-to mode 1 is on and this is false, startVisitWithGreeting opens the ship-to
     * address picker before any visit can start.
     */
    public static boolean isShipToAddressSelected = false;

    /**
     * Order keypad container that showKeyPad lifts above the list.
     */
    public LinearLayout menuLayout;


    public static ArrayList<FilterItem> cartItemList = new ArrayList<>();


    /**
     * Themed wrapper around this activity's resources, rebuilt by each initializeBaseComponents
     * call; dialog buttons and the start-visit colours use it.
     */
    public static ThemedResources themedResources;



    /**
     * Title of the current operation. showClearCartDialog compares it with several labels to
     * choose what to open after the cart is cleared, and a granted GPS permission passes it as the
     * capture message.
     */
    public String currentTitle;

	public String screenName="";


    /**
     * Resources setActionBar reads its toolbar colours from; it must be set by
     * initializeBaseComponents before setActionBar runs.
     */
    public static ThemedResources actionBarResources;

    public LinearLayout bottomBar;

    public TextView subHeaderTextView;

    public boolean createBannerShown = false;


    /**
     * Extra drawer entries. addMenuItemsToNavDrawer adds one blank item for each, and
     * setNavigationViewMenu labels those items from this list in the same order.
     */
    public static final ArrayList<ListItem> menuEntries                   = new ArrayList<>();


    // Constants
    public static final int TOP_MENU_ACTION_LENGTH = 2;


    // UI Components


    // Data & State
    public boolean sync_fetched = false;

    /** The bottom bar's click listener: its panels and the expand and collapse icons (the customer home sets it). */
    public BottomNavClickListener bottomNavListener;

    /**
     * Used as the camera permission request code by startPhotoCapture and as the activity request
     * code for the capture screen in capturePhoto.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;

    /**
     * Camera permission request code used by capturePhoto; a grant under it repeats the capture
     * for the current customer.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE_CAMERA_X = 5;

    /**
     * Location permission request code; a grant under it replays startGpsCapturing.
     */
    private final static int GPS_PERMISSION_REQUEST_CODE = 4;

    private static final String TAG = "BaseNavigation";

    private static final String EVENT = "NAV";

    /**
     * Request code for OrderHomeActivity when opened through openOrderHome.
     */
    private static final int REQUEST_ID_ORDER_ACTIVITY = 2;

    private static final int RETURN_ACTIVITY_RESULT = 7;

    private static final int REQUEST_CODE_STOCK_TAKE = 20;

    /**
     * Message of the last startGpsCapturing call.
     */
    public String gpsMessage;


	/**
	 * Maps a menu action id to the icon resource shown for it.
	 */
	public static int getMenuIconRes(int actionId) {
		// Action ids 1 and 63 and three drawer item ids are tested before the switch, because the
		// drawer ids are generated resource ids that cannot serve as case labels. Several ids
		// share an icon (16 and 32, 73 and 79, 17 and 59), and any id not listed, such as 2 or 9,
		// falls back to the media icon.
		if (actionId == 1) {
			return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_filter;
		}
		if (actionId == 63) {
			return com.evdenor.xnappsalesng.khz.R.drawable.flower_glide;
		}
		if (actionId == com.evdenor.xnappsalesng.khz.R.id.nav_kpi_reports) {
			return com.evdenor.xnappsalesng.khz.R.mipmap.ic_reports;
		}
		if (actionId == com.evdenor.xnappsalesng.khz.R.id.nav_service_request) {
			return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_service_request;
		}
		if (actionId == com.evdenor.xnappsalesng.khz.R.id.nav_task_image) {
			return com.evdenor.xnappsalesng.khz.R.mipmap.ic_nav_task;
		}
		switch (actionId) {
			case 3:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_geocode;
			case 4:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_media;
			case 5:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_update_photo;
			case 6:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_navigate;
			case 7:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_preorder;
			case 8:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_service_request;
			case 15:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_cart_full;
			case 16:
			case 32:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_delete;
			case 17:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_icon_message;
			case 18:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_update_photo;
			case 19:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_add;
			case 20:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_end_visit;
			case 21:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_showmap;
			case 22:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_start_visit;
			case 23:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_copy_so;
			case 24:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_copy_ro;
			case 25:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_right_arrow;
			case 26:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_cart_empty;
			case 27:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_done;
			case 28:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_add_product;
			case 29:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_barcode;
			case 30:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_cancel_order;
			case 31:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_comment;
			case 33:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_delivery_priority;
			case 34:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_edit;
			case 35:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_pastsales;
			case 36:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_pricelist;
			case 37:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_promotion_summary;
			case 38:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_prospect_customer;
			case 39:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_reference;
			case 40:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_sales_mode;
			case 41:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_filter;
			case 42:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_draft_document;
			case 43:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_promo_applied;
			case 44:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_cash_payment;
			case 45:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_cheque_payment;
			case 46:
				return com.evdenor.xnappsalesng.khz.R.drawable.icon_sort_order_list;
			case 47:
				return com.evdenor.xnappsalesng.khz.R.mipmap.ic_printer;
			case 48:
				return com.evdenor.xnappsalesng.khz.R.mipmap.ic_reorder;
			case 49:
				return 2131230852;
			case 50:
				return 2131230842;
			case 51:
				return 2131231001;
			case 59:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_icon_message;
			case 60:
				return 2131230842;
			case 61:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_add_product;
			case 66:
				return com.evdenor.xnappsalesng.khz.R.drawable.icon_asset_module;
			case 67:
				return com.evdenor.xnappsalesng.khz.R.drawable.icon_spot_discount;
			case 68:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_delivery_priority;
			case 69:
				return com.evdenor.xnappsalesng.khz.R.drawable.action_division;
			case 70:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_delete;
			case 71:
				return com.evdenor.xnappsalesng.khz.R.mipmap.ic_info;
			case 72:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_pastsales;
			case 73:
			case 79:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_endvisit;
			case 75:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_option_qps_enrollment;
			case 76:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_share_white;
			case 77:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_preorder;
			case 78:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_cash_payment;
			case 80:
				return 2131231203;
			case 81:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_action_restart;
			case 82:
				return 2131230850;
			default:
				return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_media;
		}
	}


	/**
	 * Returns true when the current customer visit has no start geocode recorded.
	 */
	public static boolean isStartGeoCodeMissing() {
		// Placeholder keys are written with an escaped question mark; the database helper replaces
		// each key in the SQL with its value. One row for this route, customer and visit with
		// either start coordinate at 0 is enough to count as missing.
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		boolean isFailed = false;
		try {
			map.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
			map.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
			map.put("\\?VisitKey", String.valueOf(CustomerVisitDb.visitKey));
			isFailed = SyncState.getInstance().getDatabase()
					.executeScalarLongWithParams("SELECT COUNT(*) AS StartVisitGeoCode FROM RtCstOpControl WHERE  RouteKey = ?RouteKey AND CustomerID = ?CustomerID  AND VisitKey = ?VisitKey AND (StartGeoCodeX = 0 OR StartGeoCodeY = 0)",
					map) > 0L;
		} catch (Exception exception) {
			// On a database error isFailed stays false, so a failed query reads as "geocode
			// present".
			AppLogger.logException("isCustomerVisitStartGeoCodeFailed", exception, "BaseNavigation", true);
		}
		return isFailed;
	}


	/**
	 * True when the second flag exceeds 1, or when it is the only flag equal to 1
	 * and some other flag exceeds 1.
	 */
	public static boolean isOnlyOneFlagSet() {
		// Works on the digits of RouteSettings.param275, which needs at least two characters. A
		// second digit above 1 decides at once: "0210" gives true.
		if (Character.getNumericValue(RouteSettings.param275.charAt(1)) > 1) {
			return true;
		}
		int oneCount = 0;
		boolean isAnyMoreFlagSet = false;
		// Counts digits equal to 1 and notes whether any digit exceeds 1. For "0120": the second
		// digit is 1, one digit is 1, and the third is 2, so the result is true; for "0110" two
		// digits are 1 and the result is false.
		for (int i = 0; i < RouteSettings.param275.length(); i++) {
			if (Character.getNumericValue(RouteSettings.param275.charAt(i)) == 1) {
				oneCount++;
			} else if (Character.getNumericValue(RouteSettings.param275.charAt(i)) > 1) {
				isAnyMoreFlagSet = true;
			}
		}
		return Character.getNumericValue(RouteSettings.param275.charAt(1)) == 1 && oneCount == 1 && isAnyMoreFlagSet;
	}

    public static void loadLanguageConfig(Context context) {
        try {
            // The three arrays are parallel: index i of the locale codes, the display names and
            // the flag drawable ids describes one language, so an entry added to one needs
            // matching entries in the other two.
            ConfigActivity.languageLocales = new String[]{"EN", "IN", "VI","BD","TH","TR"};
            ConfigActivity.languageValues = new String[]{context.getResources().getString(R.string.LblText_English),
                    context.getResources().getString(R.string.LblText_Indonesia),
                    context.getResources().getString(R.string.LblText_VN),
                    context.getResources().getString(R.string.LblText_Bangla),
                    context.getResources().getString(R.string.LblText_Thai),
                    context.getResources().getString(R.string.LblText_Turkey)
            };

            // Flag drawable ids are stored as strings so they fit the same String[] shape as the
            // other two arrays.
            ConfigActivity.languageLabels = new String[]{
                    String.valueOf(R.drawable.flag_english),
                    String.valueOf(R.drawable.flag_bahasa),
                    String.valueOf(R.drawable.flag_vietnamese),
                    String.valueOf(R.drawable.flag_bangladesh),
                    String.valueOf(R.drawable.flag_thailand),
                    String.valueOf(R.drawable.flag_turkey)
            };
        } catch (Exception e) {
            AppLogger.logException("loadLanguages", e, "ConfigActivity", true);
        }
    }

    /**
     * Shows the upgrade notice built from its own layout: the Later button is hidden and the
     * dialog cannot be cancelled, so UpgradeOkListener on OK is the only way out.
     */
    public static void showAppUpgradeDialog(final BaseNavigationActivity activity) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            @SuppressLint("InflateParams") View contentView = layoutInflater.inflate(R.layout.dlg_frag_app_upgrade, null);
            TextView tVMessage = contentView.findViewById(R.id.tvMessage);
            tVMessage.setText(activity.getString(R.string.MsgText_New_Version_Available_Continue));

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            androidx.appcompat.app.AlertDialog infoDlg = builder.create();

            Button okButton = contentView.findViewById(R.id.btnOk);
            View laterButton = contentView.findViewById(R.id.btnLater);
            laterButton.setVisibility(View.GONE);

            okButton.setOnClickListener(new UpgradeOkListener(activity));
            infoDlg.setView(contentView);
            infoDlg.setCancelable(false);
            infoDlg.show();
        } catch (Exception e) {
            AppLogger.logException("appUpgradeDialog: ", e, "BaseNavigation", true);
        }
    }

    public static void showConfigPasswordDialog(final BaseNavigationActivity activity) {
        try {
            AppLogger.info("displayConfigPassword ", "BaseNavigation");
            // A non-empty configured password opens the password dialog (passwordType 2); an empty
            // or missing password opens AdvancedSettingsActivity directly.
            String passWord = RouteSettings.configPassword;
            if (passWord != null && passWord.length() > 0) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                PasswordDialogFragment passwordDialog = new PasswordDialogFragment();
                // If preparing the arguments fails, the error is logged and the dialog is still
                // shown without them.
                try {
                    Bundle args = new Bundle();
                    args.putInt("passwordType", 2);
                    passwordDialog.setArguments(args);
                    passwordDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                } catch (Exception e) {
                    AppLogger.logException("PasswordDlgFragment - newInstance", e, "PasswordDialogFragment", true);
                }
                passwordDialog.show(fragmentManager, "fragment_display_config_password");
            } else {
                activity.startActivity(new Intent(activity, AdvancedSettingsActivity.class));
            }
        } catch (Exception e) {
            ErrorReporter.report(activity, "displayConfigPassword", e, true);
        }
    }

    public static void startDbImport(final BaseNavigationActivity activity) {
        try {
            AppLogger.trace("getImportDb", "BaseNavigation", 2, "NAV", false);
            JSONObject input = new JSONObject();
            // Request body is {"data":{"connection_name","salesman_id","request_time"}};
            // salesman_id carries the session's errorCount field as it stands.
            input.put("connection_name", activity.sessionState.sqlConnectionName);
            input.put("salesman_id", activity.sessionState.errorCount);
            input.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));

            JSONObject inputData = new JSONObject();
            inputData.put("data", input);

            String dataToSend = inputData.toString();
            RestCallTask task = new RestCallTask(activity, activity.getResources().getString(R.string.MsgTxt_Please_Wait), true);
            // The reply comes back as a broadcast with the import action, which the base receiver
            // handles by starting ImportDbDownloadTask.
            task.execute(activity.sessionState.uploadPath, "getimportdbpath", "POST", "com.evdenor.xnappsalesng.intentdata.importDb", dataToSend);
        } catch (Exception e) {
            AppLogger.logException("getImportDb", e, "BaseNavigation", true);
        }
    }

    public static void openTaskList(final BaseNavigationActivity activity) {
        // Opens the task list with request code 8, the same code the DynamicPassword screen uses,
        // then advances the online bottom menu.
        activity.startActivityForResult(new Intent(activity, TaskList.class), 8);
        if (activity.isOnline)
            activity.enableNextMenuItem(R.id.menu_task);
    }

    /**
     * Shows a Yes/No logout confirmation built by AlertDialogFragment; the fragment decides what
     * each answer does.
     */
    public static void showLogOutDialog(BaseNavigationActivity activity) {
        try {
            AppLogger.info("LogOut Click", "BaseNavigation");
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            String message = activity.getString(R.string.Msg_Text_Confirm_LogOut);
            Resources resources = activity.getResources();
            String yesTxt = resources.getString(R.string.LblText_Yes);
            String noTxt = resources.getString(R.string.LblText_No);
            DialogFragment alertDialog = AlertDialogFragment.newLogoutInstance(message, yesTxt, noTxt);
            alertDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            alertDialog.show(fragmentManager, "dialog");
        } catch (Exception e) {
            AppLogger.logException("logOutDialog", e, "BaseNavigation", true);
        }
    }


    /**
     * Returns the canOrder flag that the order menu item sets.
     */
    public static boolean isConfigUnlocked() {
        return canOrder;
    }


    /**
     * True when the current clock time is later than the given "HH:mm" value: "14:30" at 15:00
     * gives true, at 14:00 false. A string that does not parse is logged and gives false.
     */
    public static boolean isTimeAfterCurrent(String timeToCompare) {
        boolean timeAfterCurrent;
        try {
            timeAfterCurrent = LocalTime.now().isAfter(LocalTime.parse(timeToCompare, DateTimeFormatter.ofPattern("HH:mm")));
        } catch (Exception e) {
            AppLogger.logException("checkTimeAfterCurrentTime", e, "BaseNavigation", true);
            timeAfterCurrent = false;
        }
        return timeAfterCurrent;
    }


    /**
     * Builds a day start or day end confirmation. callingMethod 1 is day start, 2 is day end, and
     * any other value leaves the layout's default texts; isEOD picks the texts that continue into
     * a visit start.
     */
    public final void showStartOrEndDayDialog(int callingMethod, boolean isEOD, boolean bIfEODNotDone) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.custom_alert_dlg, null);

            TextView textViewTitle = dialogView.findViewById(R.id.tvTitle);
            TextView messageText = dialogView.findViewById(R.id.tvMessage);

            if (callingMethod == 1) {
                textViewTitle.setText(getResources().getString(R.string.LblText_startday));

                String msg = isEOD
                        ? getResources().getString(R.string.MsgTxt_Continue_Startday_StartVisit)
                        : getResources().getString(R.string.MsgTxt_Continue_Startday);

                messageText.setText(msg);
            } else if (callingMethod == 2) {
                textViewTitle.setText(getResources().getString(R.string.LblText_endday));

                String msg;
                // For day end, isEOD wins over bIfEODNotDone; only when isEOD is false does the
                // "not done" text get prefixed to the continue message.
                if (isEOD) {
                    msg =
                            getResources().getString(R.string.MsgTxt_Continue_Endday_StartVisit);
                } else if (bIfEODNotDone) {
                    msg = getResources().getString(R.string.MsgTxt_Endday_NotDone)
                            + getResources().getString(R.string.MsgTxt_Continue_Endday);
                } else {
                    msg =
                            getResources().getString(R.string.MsgTxt_Continue_Endday);
                }
                messageText.setText(msg);
            }

            Button yesButton = dialogView.findViewById(R.id.btnOK);
            Button noButton = dialogView.findViewById(R.id.btnCancel);

            yesButton.setText(getString(R.string.LblText_Yes));
            noButton.setText(getString(R.string.Msg_No));

            GradientDrawable shape = (GradientDrawable) yesButton.getBackground().getCurrent();

            alert.setView(dialogView);
            final AlertDialog dialoginput = alert.create();

            // Yes goes to StartEndDayConfirmListener with the mode and isEOD flag; No only
            // dismisses the dialog.
            yesButton.setOnClickListener(new StartEndDayConfirmListener(callingMethod, dialoginput, this, isEOD));

            noButton.setOnClickListener(new app.ui2.DialogDismissListener(dialoginput));

            dialoginput.show();
        } catch (Exception e) {
            AppLogger.logException("dialogForStartOrEndDay", e, "BaseNavigation", true);
        }
    }

    /**
     * Runs the visit-start gates in order; the first one that fails shows its screen or prompt and
     * returns, and those prompts re-enter the flow later. Gates: device date and time, attendance,
     * day start (step 0) or day end (step 2) when day checks are on, ship-to selection, then at
     * least one authorized division.
     */
    public final void startVisitWithGreeting() {
        AppLogger.info("startVisitOperationWithGreeting ", "BaseNavigation");
        boolean bAttendanceMarked = DbCommon.isAttendanceMarked();
        if (!CommonUtils.validateDeviceDateTime()) {
            CommonUtils.showDateTimeSettingsDialog(this);

        } else if (!bAttendanceMarked) {
            startDailyAttendance();
        } else if (AppConfig.dayStartEndCheck == 1 && sessionState.currentStep == 0) {
            showStartOrEndDayDialog(1, true, false);
        } else if (AppConfig.dayStartEndCheck == 1 && sessionState.currentStep == 2) {
            showStartOrEndDayDialog(2, true, false);
        } else if (AppConfig.shipToAddressMode == 1 && !isShipToAddressSelected) {
            try {
                AppLogger.trace("SelectShipToAddress", getClass().getSimpleName(), 4, "NAV", false);
                startActivityForResult(new Intent(this, CustomerShipToAddressActivity.class), 16);
            } catch (Exception e) {
                ErrorReporter.report(this, "SelectShipToAddress", e, true);
            }
        } else {
            if (DivisionSettings.authorizedDivisionCount == 0) {
                Toast.makeText(this, getString(R.string.Msg_Sync_NoAuthorizedDivision), Toast.LENGTH_LONG).show();
                return;
            }

            // GPS is required when the PJP check applies and the customer is not geo-code compliant
            boolean gpsRequired;
            // PJP mode 1 always asks for GPS, mode 2 only when the customer is in today's route
            // plan, and other modes never.
            int pjpCheckMode = RouteSettings.pjpCheckMode;
            if (pjpCheckMode == 1) {
                gpsRequired = true;
            } else if (pjpCheckMode == 2) {
                boolean existsInTodaysPjp = false;
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                try {
                    params.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
                    params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
                    existsInTodaysPjp = SyncState.getInstance().getDatabase()
                            .executeScalarLongWithParams("SELECT COALESCE(COUNT(CustomerID),0) AS TodayPJPCustomer FROM RtRouteSequence WHERE  RouteKey = ?RouteKey AND CustomerID = ?CustomerID AND InRoutePlan =  1",
                                    params) > 0L;
                } catch (Exception e) {
                    AppLogger.logException("customerExistInTodaysPJP", e, "DbCommon", true);
                    existsInTodaysPjp = false;
                } finally {
                    params.clear();
                }
                gpsRequired = existsInTodaysPjp;
            } else {
                gpsRequired = false;
            }

            if (gpsRequired) {
                int geoCodeComplianceMode = AppConfig.geoCodeComplianceMode;
                // Compliance mode 1 drops the GPS need when the customer has a row with
                // GeoCodeCompliance 2; mode 0 keeps the PJP result; any other mode drops it. For
                // example, mode 2 PJP, customer in plan, compliance mode 1 with a compliant row:
                // no GPS.
                if (geoCodeComplianceMode == 1) {
                    boolean geoCodeCompliant;
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    try {
                        params.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
                        params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
                        geoCodeCompliant = SyncState.getInstance().getDatabase()
                                .executeScalarLongWithParams("SELECT COUNT(*) AS GeoCodeCompliance FROM RtCstOpControl WHERE  RouteKey = ?RouteKey AND CustomerID = ?CustomerID  AND GeoCodeCompliance = 2",
                                        params) > 0L;
                    } catch (Exception e) {
                        AppLogger.logException("isGeoCodeCompliance", e, "DbCommon", true);
                        geoCodeCompliant = false;
                    }
                    gpsRequired = !geoCodeCompliant;
                } else if (geoCodeComplianceMode != 0) {
                    gpsRequired = false;
                }
            }

            if (gpsRequired) {
                // Both coordinates at 0 means the customer has no stored geocode, which later
                // makes startGps skip its "already geocoded" prompt.
                geoCodeMissing = latitude == 0 && longitude == 0;

                startVisitOnGps = true;
                busy = true;

                // After three attempts the user must pass the DynamicPassword screen, opened under
                // request code 8.
                if (gpsAttemptCount >= 3) {
                    AppLogger.trace("startVisitOperation: MAX_GPS_ATTEMPT reached calling dynamic password", getClass().getSimpleName(), 2, "NAV", false);
                    startActivityForResult(new Intent(this, DynamicPassword.class), 8);
                } else {
                    AppLogger.trace("startVisitOperation:AcquiringGps ", getClass().getSimpleName(), 2, "NAV", false);
                    isAcquiringGps = true;
                    startGps(geoCodeMissing,false);
                }
            } else if (!autoGeoCodeFailed	&& RouteSettings.primaryGeoCodeMode == 2
                    && CustomerRepository.geoCodeX == 0 && CustomerRepository.geoCodeY == 0 )  {
                geoCodeMissing = true;
                startVisitOnGps = false;
                busy = false;
                isAcquiringGps = true;
                isPaused = true;
                startGpsCapturing("", true, false, false);            }
            else {
                AppLogger.trace("startVisitOperation:bIsAutoGeoCodeFailed= false ", getClass().getSimpleName(), 2, "NAV", false);

                isAcquiringGps = false;
                // Without a position, master geocode mode 1 asks before continuing, mode 2 blocks
                // with a mandatory alert, and param213 2 requires a customer picture; otherwise
                // the visit starts.
                if (RouteSettings.masterGeoCodeMode == 1  && latitude == 0 && longitude == 0)
                    showMasterGeoCodeAlert();
                else if (RouteSettings.masterGeoCodeMode == 2 && latitude == 0 && longitude == 0)
                    showMasterGeoCodeMandatoryAlert();
                else if (RouteSettings.param213 == 2 && !hasCustomerImage() && latitude == 0 && longitude == 0)
                    showCustomerImageAlert();
                else {
                    startVisit();
                }
            }
        }
    }


    public final void showSingleMsgDialog(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt)).setMessage(msg)
                    .setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                        @Override
                        public final void handleClick(DialogInterface dialog, int id) {
                            if (dialog != null) dialog.dismiss();
                            startVisitWithGreeting();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            ErrorReporter.report(this, "dialogWithSingleMsg", e, true);
        }
    }


    public final void updateCustomerGeoCode(Context context) {
        try {
            Toast.makeText(context,
                    getString(R.string.Msg_GeoCodeSuccessfull),
                    Toast.LENGTH_LONG).show();
            // X is longitude and Y is latitude throughout: the customer record, the geocode
            // history row and the static fields all receive the session position in that order.
            CustomerRepository.updateCustomerGeoCode(context, sessionState.longitude, sessionState.latitude);
            CustomerRepository.insertCustomerCstGeoCode(context, sessionState.longitude, sessionState.latitude);
            CustomerRepository.geoCodeX = sessionState.longitude;
            CustomerRepository.geoCodeY = sessionState.latitude;

            longitude = sessionState.longitude;
            latitude = sessionState.latitude;
        } catch (Exception e) {
            ErrorReporter.report(this, "updateCustomerGeoCode", e, true);
        }
    }


    /**
     * Mandatory customer message: Yes continues the visit start and No finishes the screen.
     */
    public final void showMandatoryMsgDialog(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt)).setMessage(msg)
                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public final void handleClick(DialogInterface dialog, int id) {
                            if (dialog != null) dialog.dismiss();
                            startVisitWithGreeting();
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                        @Override
                        public final void handleClick(DialogInterface dialog, int id) {
                            finish();
                            if (dialog != null) dialog.dismiss();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            ErrorReporter.report(this, "dialogWithSingleMsgMandatory", e, true);
        }
    }


    /**
     * A null list is ignored; otherwise the toolbar icons are rebuilt from scratch with the new
     * ids.
     */
    public final void setSelectedIds(List<Integer> selectedIds) {
        if (selectedIds != null) {
            actionIds = selectedIds;
            refreshToolbarMenu(true);
        }
    }


  

    /**
     * Layout that onCreate inflates before initializeBaseComponents, which looks up views inside
     * it.
     */
    public abstract int getContentLayoutId();


    /**
     * Caches the session and themed resources, builds the icon tint and the broadcast filter,
     * wires the keypad when the layout has one, and prepares the developer-options dialog.
     * Failures are logged and leave later fields unset.
     */
    public final void initializeBaseComponents() {


        try {

            sessionState = SyncState.getInstance();
            themedResources = new ThemedResources(super.getResources());
            // The screens and adapters read the themed resources through the static appResources,
            // setActionBar through actionBarResources.
            appResources = actionBarResources = themedResources;

            // Color state list for menu icons
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{}
            };
            // ColorStateList uses the first state set that matches, so the checked colour must
            // come before the empty catch-all.
            int[] colors = new int[]{
                    themedResources.getColor(R.color.ul_theme_background,null),
                    themedResources.getColor(R.color.white,null)
            };
            iconTintList = new ColorStateList(states, colors);


            // UI components
            cartCountText = findViewById(R.id.text_count);
            menuLayout = findViewById(R.id.linOrderKeyPadMain);
            // Only these actions, plus the per-instance action added at registration, reach
            // baseReceiver.
            intentFilter = new IntentFilter();

            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.msg.logout");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.msg.home");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.msg.forcedownload");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.msg.reset");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.msg.languagechange");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.logout");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.cstsynccomplete");
            intentFilter.addAction("com.evdenor.xnappselfie.intentaction.AppMasterUpdated");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentaction.csttenantsync.upload");
            intentFilter.addAction("com.evdenor.xnappsalesng.intentdata.importDb");

            // keypadLayout comes from KeypadActivity; screens whose layout has no linKeypad skip
            // keypad setup.
            keypadLayout = findViewById(R.id.linKeypad);
            if(keypadLayout!=null){
                initKeypadButtons(UnitMeasureUtils.sequence);
                bindKeypadListeners();
            }
            alertDialogBuilder= new AlertDialog.Builder(this);
            errorDialog=CommonUtils.showDeveloperOptionDisabledDialog(this);

        } catch (Exception ignored) {
            AppLogger.logException("initializeBase", ignored,"BaseNavigation", true);
        }
    }



    /** Raises the order keypad container above the list once a row has made it visible. */
    public void showKeyPad() {
        if (menuLayout != null) {
            menuLayout.bringToFront();
        }
    }

    /**
     * Enabled items get full opacity and disabled ones 0.3. The item's second child must be its
     * TextView label, which is stored in currentMenuTitle, and enabling the order item sets
     * canOrder only when that label is the Order text.
     */
    public final void setBottomMenuItemEnabled(int menuId, boolean enabled) {

        try {
            AppLogger.trace("enableBottomNavigationMenuItem ", "BaseNavigation", Log.VERBOSE, "TRACE",false);

            LinearLayout menuItem = findViewById(menuId);
            menuItem.setEnabled(enabled);
            float alpha =  enabled ? 1.0f: 0.3f;
            menuItem.setAlpha(alpha);
            currentMenuTitle=((TextView)menuItem.getChildAt(1)).getText().toString();
            if(enabled && menuId == R.id.menu_order)
                canOrder=currentMenuTitle.equals(getString(R.string.LblText_Order));
        } catch (Exception e) {
            AppLogger.logException("enableBottomNavigationMenuItem", e,"BaseNavigation", true);
        }
    }



    public final void updateNotificationBadge() {
        try {
            // Only screens with a drawer have a notification item to update.
            if (drawerIndicatorEnabled == true) {

                NavigationView navigationView = findViewById(R.id.nav_view);
                MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_notification);
                int unReadCount = DbCommon.getUnreadNotificationCount();
                if (unReadCount > 0) {

                    String labelPrefix = getResources().getString(R.string.LblMenu_item_Notifications);
                    String number = Integer.toString(unReadCount);
                    // With the label "Notifications" and 3 unread, the text is the label, three
                    // spaces, "3" and a space; the coloured span covers the last number length
                    // plus 2 characters, so " 3 " turns into a red badge while the label stays
                    // plain.
                    String totalString = labelPrefix + "   " + number + " ";
                    SpannableString totalSpan = new SpannableString(totalString);


                    // The drawer button switches to the badge icon while there is unread mail and
                    // back to the plain menu icon otherwise.
                    drawerToggle.setHomeAsUpIndicator(getResources().getDrawable(R.mipmap.ic_menu_badge));


                    totalSpan.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.bg_red)), totalString.length() - (number.length() + 2), totalString.length(), 0);
                    totalSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clr_white)), totalString.length() - (number.length() + 2), totalString.length(), 0);

                    menuItem.setTitle(totalSpan);

                } else {
                    drawerToggle.setHomeAsUpIndicator(getResources().getDrawable(R.mipmap.ic_menu));

                    menuItem.setTitle(getResources().getString(R.string.LblMenu_item_Notifications));
                }


            }
        } catch (Exception e) {
            AppLogger.logException("initNotificationCount", e,"BaseNavigation", true);
        }
    }




    public final void updateShopMenuVisibility() {
        MenuItem menuShop,menuHistory;
        boolean isMenuVisible = false;
        // Both the shop and the order history items are shown only when canOrder is set, and
        // hidden otherwise.
        if (canOrder) {
            menuShop = navigationView.getMenu().findItem(R.id.nav_shopByCategory);
            isMenuVisible = true;
        } else
            menuShop = navigationView.getMenu().findItem(R.id.nav_shopByCategory);
        menuShop.setVisible(isMenuVisible);
        menuHistory=navigationView.getMenu().findItem(R.id.nav_order_history);
        menuHistory.setVisible(isMenuVisible);
    }



    public final void setToolbarIconsHidden(boolean hide) {

        try {
            // Hides or shows only the ImageView children of the toolbar bar, meaning the action
            // icons and the overflow button; the toolbar itself stays as it is.
            ViewGroup layout = (RelativeLayout) findViewById(R.id.toolbarLayout);
            View child;

            int len = layout.getChildCount();
            for (int i = 0; i < len; i++) {
                child = layout.getChildAt(i);
                if (child instanceof ImageView) {
                    child.setVisibility(hide ? View.GONE : View.VISIBLE);
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(this, "hideOrShowAllToolBarMenu", e, true);
        }
    }



    public final void registerInstanceReceiver(String newId) {

        try {
            // Must run after initializeBaseComponents, which creates intentFilter. An empty id
            // only registers the shared actions, with no per-instance closing.
            currentActivityName = newId;
            if (!newId.isEmpty()) {
                activityInstanceAction = "com.evdenor.xnappselfie.intentaction.msgclose.previnstance.".concat(newId);
                activityInstanceKey = String.valueOf(System.currentTimeMillis());
                // The key is new on every call, so older instances of this screen see a different
                // key and finish, while this instance ignores its own broadcast.
                sendBroadcast(new Intent(activityInstanceAction).putExtra("com.evdenor.xnappsalesng.intentaction.activityinstancekey", activityInstanceKey));
                intentFilter.addAction(activityInstanceAction);
            }
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system.
            registerReceiver(baseReceiver,intentFilter,null, null, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            AppLogger.logException("initActivity", e,"BaseNavigation", true);
        }
    }




    public final void promptGreetingDone() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt));
            // Yes dismisses and continues the visit start; No goes to GreetingNoListener.
            builder.setMessage(getString(R.string.Msg_IsGreetingDone))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if(dialog!=null) {
                                dialog.dismiss();
                            }

                            startVisitWithGreeting();
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), new GreetingNoListener());
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            ErrorReporter.report(this, "isDoneTheGreeting", e, true);
        }
    }


    /**
     * Hook for actions baseReceiver does not consume. The language change action arrives here only
     * on MainActivity, since other screens finish on it, and then recreates the activity.
     */
    public void onBroadcastReceived(Context context, Intent intent) {
        if (intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.msg.languagechange"))
            recreate();
    }



    public final void showOrderNotTakenAlert() {

        Map<String, String> params = new LinkedHashMap<>();
        String lastOrderDateTime = "";
        try {
            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            // Fetches the newest order (TransactionType 1) on this route.
            String querySql = SalesDbAdapter.replaceTokens("SELECT TransactionDateTime FROM RtCstTrnHeader WHERE RouteKey = ?RouteKey AND TransactionType = 1  ORDER BY TransactionDateTime DESC LIMIT 1", params);
            lastOrderDateTime = SyncState.getInstance().getXsdDbAdapter().executeScalarString(querySql);
        } catch (Exception ex) {
            AppLogger.logException("getLastTransactionDateTime()", ex, "DbCommon", true);
            lastOrderDateTime = "";
        }
        // With no order yet the alert is skipped, and an alert threshold of 0 or less turns it
        // off.
        long lastOrderTime = lastOrderDateTime.isEmpty() ? 0 : CommonUtils.parseDateTime(lastOrderDateTime);
        if (AppConfig.orderNotTakenAlertMinutes > 0 && lastOrderTime != 0) {
            long durationInMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - lastOrderTime);
            if (durationInMinutes > AppConfig.orderNotTakenAlertMinutes) {

                String timeParam;
                // Check if duration is more than 60 minutes (1 hour)
                if (durationInMinutes > 60) {
                    long durationInHours = durationInMinutes / 60;  // Convert to hours
                    int hours = Math.toIntExact(durationInHours);  // Convert to int
                    int remainingMinutes = Math.toIntExact(durationInMinutes % 60);

                    timeParam=hours + "h " + remainingMinutes + "m";
                } else {
                    timeParam=durationInMinutes + "m";
                }

                // A reused alert is closed and its message replaced. If OK was pressed no more
                // than the threshold minutes ago (OK stores that time in lastSyncMillis), the
                // alert stays hidden: OK 10 minutes ago with a threshold of 30 suppresses it.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog.setMessage(getResources().getString(R.string.Msg_Order_Not_Taken, timeParam));
                    if (sessionState.lastSyncMillis!=0 && TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - sessionState.lastSyncMillis) <= AppConfig.orderNotTakenAlertMinutes)
                        return;
                }
                else {
                    String istitle=getResources().getString(R.string.LblText_alert);
                        String msg=getResources().getString(R.string.Msg_Order_Not_Taken, timeParam);
                        AlertDialog closAlrtDlg=null;
                          try {    closAlrtDlg = new AlertDialog.Builder(this).create();
                          closAlrtDlg.setTitle(istitle);
                              closAlrtDlg.setMessage(msg);
                              closAlrtDlg.setCancelable(false);
                          } catch (Exception e) {
                              AppLogger.logException("displayOrderNotTakenAlertBox",e,"CommonMethods",true);
                          }
                          confirmDialog=closAlrtDlg;

                    // OK records the moment so the checks above keep the alert silent for the next
                    // threshold window.
                    confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sessionState.lastSyncMillis = System.currentTimeMillis();
                        }
                    });
                    if (sessionState.lastSyncMillis!=0 && TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - sessionState.lastSyncMillis) <= AppConfig.orderNotTakenAlertMinutes)
                        return;
                }
                confirmDialog.show();
            }
        }

    }






    /**
     * Checks for "<routeKey>_<customerCode>.jpg" in the profile folder, with "/" in the code
     * replaced by "_": route 12 and code "A/7" look for "12_A_7.jpg". Without that file, a
     * non-empty stored image path also counts.
     */
    public final boolean hasCustomerImage() {
        boolean isCustmerImageExist = false;
        try {
            File outputDir = getExternalFilesDir("/Customer Profile");
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            File custImage = new File(outputDir.getPath(), (RouteRepository.routeKey) + "_" + CustomerRepository.customerCode.replaceAll("/", "_") + ".jpg");
            isCustmerImageExist = custImage.exists();
            if (!isCustmerImageExist) {
                String imagePath = CustomerRepository.getCustomerImagePath();
                isCustmerImageExist = imagePath != null && !imagePath.equals("");
            }
        } catch (Exception e) {
            AppLogger.logException("isCustomerImageExist", e, getClass().getName(), true);
        } finally {
            return isCustmerImageExist;
        }
    }





    /**
     * Opens the visit for this customer, or continues the one the static visitKey points to. An
     * existing visit goes to the cart when items are held, otherwise to ordering. A new visit is
     * recorded with the session position, marked open in the shared state, logged, set to service
     * status 2, and may lead to asset scanning.
     */
    public final void openCustomerVisit(int cstKey) {
        try {
            RouteVisitRepository dbvisitReader = new RouteVisitRepository(this);
            CustomerVisitDb customerVisitDbAdapter=new CustomerVisitDb(this);
            dbvisitReader.getMaxVisitKeyByCustomer(cstKey);
            long heldItemCount = dbvisitReader.getHeldOrderItemCount(cstKey);
            int visitLogKey = dbvisitReader.getMaxVisitKeyByCust(cstKey);

            if (CustomerVisitDb.visitKey != 0) {
                AppLogger.info("Existing VisitKeyGeneration for customerId: " + cstKey + " And VisitKey: " + CustomerVisitDb.visitKey, "BaseNavigation");
                // Items are held: the order summary opens under request code 10, and any screen
                // other than the customer home finishes behind it.
                if (heldItemCount > 0) {
                    findViewById(R.id.text_count).setVisibility(View.VISIBLE);
                    Intent myIntentCart;
                    AppLogger.trace(" cust visited- cart item>0 -open OrderSummaryActivity", this.getClass().getSimpleName(), Log.VERBOSE, "NAV", false);
                    myIntentCart = new Intent(BaseNavigationActivity.this, OrderSummaryActivity.class);
                    startActivityForResult(myIntentCart, 10);

                    if (!this.getClass().getSimpleName().equals("CustomerHomeActivity"))
                        finish();
                } else {
                    AppLogger.trace(" cust visited- cart item=0 -open OrderHomeActivity", this.getClass().getSimpleName(), Log.VERBOSE, "NAV", false);
                    if (canOrder) {

                        // Asset status "R" opens ordering, "N" shows the asset-not-found alert,
                        // "C" starts asset scanning, and any other non-empty status does nothing;
                        // no status at all opens ordering.
                        if(CustomerSalesStats.assetOwnershipStatus!=null && CustomerSalesStats.assetOwnershipStatus.length()>0) {
                            if(CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("R"))
                                startActivityForResult(new Intent(BaseNavigationActivity.this, OrderHomeActivity.class), 2);

                            else  if(CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("N"))
                                CommonUtils.showAlertDialog(this,getString(R.string.Msg_Prompt),getString(R.string.Msg_Asset_not_Found));

                            else if(CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("C")){
                                startAssetTracking();
                            }

                        }
                        else
                            startActivityForResult(new Intent(BaseNavigationActivity.this, OrderHomeActivity.class), 2);
                    }
                    else
                        Toast.makeText(this, R.string.Msg_OrderMenu_Disabled, Toast.LENGTH_SHORT).show();
                }
            } else {
                // New visit: the start position is the session's current coordinates, with
                // longitude as X and latitude as Y.
                sessionState.setBackgroundSync(false);
                customerVisitDbAdapter.customerId = cstKey;
                customerVisitDbAdapter.startGeoCodeX = sessionState.longitude;
                customerVisitDbAdapter.startGeoCodeY = sessionState.latitude;
                customerVisitDbAdapter.beginVisit();
                // The visit is open: order taking and the visit screens check these.
                CustomerVisitDb.visitStatus = 1;
                CustomerVisitDb.visitState = 1;
                sessionState.currentCustomerRecord.visitFlag = 1;
                // The same CustomerInfo object becomes both the session customer and the current
                // visit, which setFabIcon and showCartCount read.
                app.customer.CustomerInfo visit = new app.customer.CustomerInfo();
                visit.customerId = cstKey;
                visit.visitStatus = 1;
                visit.visitId = CustomerVisitDb.visitKey;
                // No source names the flow type: 2 is the default that offers the job (the cart, Done on returns).
                visit.flowType = 2;
                sessionState.customer = visit;
                sessionState.currentVisit = visit;
                AppLogger.info("New Visit Started for customerId: " + cstKey + " With VisitKey: " + CustomerVisitDb.visitKey, "BaseNavigation");

                if(AppConfig.opControlLogEnabled==1) {
                    CustomerVisitDb.visitLogKey = visitLogKey;

                    try {
                        // A customer id of 0 is sent to the log as the text "null".
                        String custCode="null";
                        if(customerVisitDbAdapter.customerId!=0){
                            custCode = Integer.toString(customerVisitDbAdapter.customerId);
                        }
                        customerVisitDbAdapter.inRoutePlan = CustomerVisitDb.getRoutePlan(custCode);
                        // A route plan result of -1 is stored as "not in plan" with scannedFlag
                        // 10.
                        if (customerVisitDbAdapter.inRoutePlan == -1) {
                            customerVisitDbAdapter.inRoutePlan = 0;
                            customerVisitDbAdapter.scannedFlag = 10;
                        }
                        customerVisitDbAdapter.insertCstOpControlLog(custCode);
                    } catch (Exception e) {
                        AppLogger.logException("insert_RtCstOpControl_Log", e, CustomerVisitDb.class.getSimpleName(), true);
                    }
                }

                // Service status 2 is written to the database and mirrored in the session's
                // current customer record.
                dbvisitReader.updateServiceStatus(cstKey, CustomerVisitDb.visitKey, 2, false);
                sessionState.currentCustomerRecord.serviceStatus = 2;
                DbCommon.updateLastDocumentNumbers();
                setFabIcon();
                if (heldItemCount > 0) {
                    findViewById(R.id.text_count).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.text_count)).setText(String.valueOf(heldItemCount));
                }

                // Customers with asset status "C" go to asset scanning at visit start unless their
                // scan is waived.
                if(CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("C") && CustomerSalesStats.scanWaiveFlag==0) {
                      startAssetTracking();
                }
           }
           // The ship-to code is written for both new and continued visits when the feature is on
           // and a code is selected.
           if(AppConfig.shipToCodeEnabled==1 && DbOrderTransaction.shipToCode!=null){
                CustomerVisitDb.updateShipToCode();
            }


        } catch (Exception e) {
            ErrorReporter.report(this, "visitKeyGeneration", e, true);
        }
    }


    /**
     * Callers pass the module index (5 order, 7 stock, 8 collection, 9 return, as navigateToModule
     * numbers them) in cstKey, and both listeners receive it together with createNewVisit, so
     * Retry and No can resume the same module.
     */
    public final void showGeoCodeFailedDialog(int cstKey,boolean createNewVisit) {
        try {
            AppLogger.trace("visitStartGeoCodeFailedDialog", "BaseNavigation", Log.VERBOSE, "NAV", false);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams")
            View custAlertDialogView = inflater.inflate(R.layout.custom_alert_dlg, null);

            TextView title = custAlertDialogView.findViewById(R.id.tvTitle);
            TextView message = custAlertDialogView.findViewById(R.id.tvMessage);
            title.setText(getResources().getString(R.string.TitleText_Visit_GeoCode_Fail));
            message.setText(getResources().getString(R.string.MsgText_Visit_GeoCode_Fail));
            Button btnPositive = custAlertDialogView.findViewById(R.id.btnOK);
            btnPositive.setText(R.string.Lbl_Retry);
            Button btnNegative = custAlertDialogView.findViewById(R.id.btnCancel);
            btnNegative.setText(R.string.LblText_No);
            GradientDrawable drawable = (GradientDrawable) btnPositive.getBackground().getCurrent();
            drawable.setColor(themedResources.getColor(R.color.NeutralBtnColor, null));
            drawable = (GradientDrawable) btnNegative.getBackground().getCurrent();
            drawable.setColor(themedResources.getColor(R.color.NeutralBtnColor, null));
            alertDialogBuilder.setView(custAlertDialogView);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            btnPositive.setOnClickListener(new GeoCodeRetryListener(cstKey,alertDialog, this,createNewVisit));
            btnNegative.setOnClickListener(new GeoCodeCancelListener(cstKey, alertDialog, this,createNewVisit));
        } catch (Exception e) {
            AppLogger.logException("visitStartGeoCodeFailedDialog", e, "BeatSelectionActivity", true);
        }
    }


    public final void enableNextMenuItem(int selectedMenuId) {
        try {
            AppLogger.trace("enableMenu", "CustomerHomeActivity", Log.VERBOSE, "TRACE", false);
            // Walks the counter rows in order, marking the row with the chosen id as done and
            // enabling the first row not done, then stops. For rows stock, collection and return
            // with stock done, choosing collection enables return; if stock were not done, stock
            // would be enabled and the loop would stop before collection is marked.
            for (RowEntry rowEntry : (ArrayList<RowEntry>) counterItems) {
                if (rowEntry.rowView.getId() == selectedMenuId) {
                    rowEntry.selected = true;
                }
                if (!rowEntry.selected) {
                    setBottomMenuItemEnabled(rowEntry.rowView.getId(), true);
                    break;
                }
            }
            updateShopMenuVisibility();
        } catch (Exception e) {
            ErrorReporter.report(this, "enableMenu", e, true);
        }
    }


    /**
     * Unlike hasCustomerImage this does not replace "/" in the code, so callers pass a code that
     * is already cleaned. Returns null when the folder cannot be prepared.
     */
    public final File getCustomerImageFile(String customerCode) {
        File customerImage;
        try {
            AppLogger.trace("getOutputDirectory", "CustomerHomeActivity", Log.VERBOSE, "TRACE", false);
            File outputDir = getExternalFilesDir("/Customer Profile");
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            customerImage = new File(outputDir.getPath(), (RouteRepository.routeKey) + "_" + customerCode + ".jpg");
        } catch (Exception e) {
            AppLogger.logException("getOutputDirectory", e, "CustomerHomeActivity", true);
            customerImage = null;
        }
        return customerImage;
    }


    @Override
    public final void doLogOut(int type) {
        try {
            AppLogger.info("doLogOut", "BaseNavigation");

            try {
                if (currentActivityName.equals("AddNewCustomerActivity"))
                    finish(); // finish customer create activity
            } catch (Exception e) {
                AppLogger.logException("doLogOut - finish Add New customer", e, "BaseNavigation", true);
            }

            // Only type 3 acts: while failureCount is 2 a toast says background sync is running;
            // otherwise background sync is marked off and the logout broadcast is sent, which
            // closes every screen except MainActivity.
            switch (type) {
                case 3:
                    if (sessionState.failureCount == 2)
                        Toast.makeText(this, R.string.Msg_Text_Background_Sync_Progress, Toast.LENGTH_LONG).show();
                    else {
                        sessionState.markBackgroundSync(false);
                        Intent intent = new Intent("com.evdenor.xnappsalesng.intentaction.msg.logout");
                        intent.putExtra("com.evdenor.xnappsalesng.intentdata.logoffmode", 1);
                        sendBroadcast(intent);
                    }
                    break;
            }
        } catch (Exception ex) {
            AppLogger.logException("doLogOut", ex, "BaseNavigation", true);
        }
    }


    @Override
    public void onAlertCancel() {}


    public final void handleGreetingMessage() {
        try {
            String custMsg = "";

            Cursor cursor = null;
            try {
                // Reads the first start-visit message (message type 7) for the customer; the
                // cursor is closed on every path.
                cursor = CustomerRepository.getEndVisitMessages(this, 7);
                if (cursor != null)
                    if (cursor.moveToFirst())
                        custMsg = cursor.getString(cursor.getColumnIndexOrThrow("MessageDescription"));
            } catch (Exception e) {
                AppLogger.logException("getCustomerMessageForStartVisit", e, getClass().getSimpleName(), true);
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            // Message modes 1 and 3 show the notice dialog and mode 2 the mandatory one. An empty
            // message continues the visit start, while a message under any other mode ends here
            // without continuing.
            if (!custMsg.isEmpty() && AppSettings.customerMessageMode == 1) {
                showSingleMsgDialog(custMsg);
            } else if (!custMsg.isEmpty() && AppSettings.customerMessageMode == 2) {
                showMandatoryMsgDialog(custMsg);
            } else if ((!custMsg.isEmpty() && AppSettings.customerMessageMode == 3)) {
                showSingleMsgDialog(custMsg);
            } else if (custMsg.isEmpty())
                startVisitWithGreeting();
        } catch (Exception ex) {
            ErrorReporter.report(this, "isGreetingDoneWithMsgMode", ex, true);
        }
    }


    /**
     * Needs toolbar already set, as setActionBar does. With a drawer and a non-zero menu id, the
     * left button toggles the drawer; otherwise it is a back arrow.
     */
    public final void setupDrawerToggle(int navigationDrawerMenuId) {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        // switch the drawer indicator off before choosing the icon
        drawerToggle.setDrawerIndicatorEnabled(false);

        if (drawerLayout != null && navigationDrawerMenuId != 0) {
            drawerLayout.addDrawerListener(drawerToggle);
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_menu);

            // The tint comes from sessionState.queryCount, which setActionBar sets to the toolbar
            // foreground colour before calling this method.
            drawable.setTint(sessionState.queryCount);
            drawerToggle.setHomeAsUpIndicator(drawable);
            drawerIndicatorEnabled = true;
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawerLayout drawer = (DrawerLayout) BaseNavigationActivity.this.findViewById(R.id.drawer_layout);
                    if (drawer.isOpen()) {
                        drawer.close();
                    } else {
                        drawer.open();
                    }
                }
            });

            drawerToggle.syncState();
        } else {
            Drawable backDrawable = getResources().getDrawable(R.drawable.ic_arrow_left_white);
            backDrawable.setTint(sessionState.queryCount);
            drawerToggle.setHomeAsUpIndicator(backDrawable);
            drawerIndicatorEnabled = false;
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the embedded dashboard screen, back opens the route home (request code
                    // 12) instead of leaving the screen.
                    if (currentActivityName.equals("EmbeddedDashboardsActivity")) {
                        startActivityForResult(new Intent(BaseNavigationActivity.this, RouteHomeActivity.class), 12);
                    } else {
                        onBackPressed();
                    }
                }
            });
        }
    }


    /**
     * Empty hook for subclasses.
     */
    public void onSetupComplete() {

    }


    public final void setFabMenuButton() {
        try {
            // Button colours come from sessionState fields that setActionBar sets first: rowLimit
            // holds the theme background and progressPercent the toolbar foreground.
            floatingButton.setBackgroundTintList(ColorStateList.valueOf(sessionState.rowLimit));
            setFabImage();

            if (cartCountText != null)
                cartCountText.setTextColor(sessionState.progressPercent);

            floatingButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onToolbarMenuItemSelected(fabActionId);
                }
            });

            // A long press opens the circular menu when refreshToolbarMenu has built one, and
            // returns false so the press is not reported as consumed.
            floatingButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CircularMenuView menuView = BaseNavigationActivity.this.circularMenuView;
                    if (menuView != null)
                        menuView.show(false);
                    return false;
                }
            });

        } catch (Exception e) {
            AppLogger.logException("setFabMenuBtn: setFabMenuBtn", e, "BaseNavigation", true);
        }
    }


    public final void setFabImage() {
        try {
            // An action id with no icon of its own gets the media icon from getMenuIconRes.
            Drawable drawable = getResources().getDrawable(getMenuIconRes(fabActionId));
            drawable.setTint(sessionState.queryCount);
            floatingButton.setImageDrawable(drawable);
        } catch (Exception e) {
            AppLogger.logException("inside setFabImage", e, "BaseNavigation", true);
        }
    }


    /**
     * Sets up the toolbar, drawer, floating button and toolbar icons for a screen. leftIconAction
     * 0 gives a back arrow and no drawer menu, 1 the route drawer, and other values the customer
     * drawer; rightMenuIcon 0 leaves the floating button unset.
     */
    public final void setActionBar(List<Integer> actionIds, String header, int leftIconAction, int rightMenuIcon) {
        try {
            fabActionId = rightMenuIcon;
            this.actionIds = actionIds;

            // setupDrawerToggle and setFabMenuButton below read these same field names from
            // sessionState for their tints, so the colors are assigned before either is called;
            // actionBarResources must already be set.
            SyncState.getInstance().progressPercent = actionBarResources.getColor(R.color.ToolbarFgColor, null);
            SyncState.getInstance().queryCount = actionBarResources.getColor(R.color.ToolbarFgColor, null);
            SyncState.getInstance().rowLimit = actionBarResources.getColor(R.color.ul_theme_background, null);

            // Without a toolbar in the layout, headerTextView keeps its old value and a null there
            // ends in the catch block.
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                int barColor = actionBarResources.getColor(R.color.ul_theme_background, null);
                toolbar.setBackgroundColor(barColor);
                // The icons that refreshToolbarMenu adds stand in toolbarLayout beside the Toolbar,
                // so the whole bar takes the Toolbar's colour.
                View toolbarBar = findViewById(R.id.toolbarLayout);
                if (toolbarBar != null)
                    toolbarBar.setBackgroundColor(barColor);
                secondaryTitle = headerTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);

            }

            headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xs_text_xxlarge));
            headerTextView.setText(header);
            headerTextView.setTextColor(actionBarResources.getColor(R.color.ToolbarFgColor, null));
            setupDrawerToggle(leftIconAction);


            if (leftIconAction != 0)
                setNavigationViewMenu(leftIconAction);

            floatingButton = (FloatingActionButton) findViewById(R.id.fabBtn);
            if (currentActivityName.equals("RouteHomeActivity"))
                ;
            // The floating button is looked up on every call but only wired when an action id is
            // given.
            if (fabActionId != 0) {
                if (currentActivityName.equals("RouteHomeActivity"))
                    ;
                setFabMenuButton();
            }

            // Icons are added without clearing, so the first call on a screen builds the bar;
            // setSelectedIds rebuilds it with clearing.
            if (this.actionIds != null && this.actionIds.size() > 0)
                refreshToolbarMenu(false);

        } catch (Exception excp) {
            AppLogger.logException("setActionBar", excp, "BaseNavigation", true);
        }
    }



    @Override
    public final void attachBaseContext(Context context) {
        // The language lists are loaded first, and the base context is wrapped in the chosen
        // locale so every resource lookup in this activity follows the selected language;
        // appContext keeps the unwrapped context.
        loadLanguageConfig(context);
        this.appContext = context;
        super.attachBaseContext(LocaleHelper.setLocale(context));
    }


    /**
     * Reopens a module by index: 5 order (sample or regular by the saved preference), 6 cart
     * summary when items are held, 7 stock take, 8 collections, 9 returns, 10 return summary.
     * Other indexes do nothing. Modules 7 to 9 need attendance and, with the start geocode check
     * on, a recorded start geocode.
     */
    public final void navigateToModule(int index) {
        try {
            AppLogger.trace("navigateLastLoadedModule:" + index, "BaseNavigation", 2, "NAV", false);
            boolean isAttendMarked = DbCommon.isAttendanceMarked();

            boolean isSrtGeoCodeMissing = false;
            if (AppSettings.startGeoCodeCheck == 1)
                isSrtGeoCodeMissing = isStartGeoCodeMissing();

            switch (index) {
                case 5:
                    if (AppPreferences.readIntPreference(this, "isSampleOrder") == 1)
                        openSampleOrder();
                    else
                        handleOrderClick();
                    break;
                case 6:
                    // The cart opens only when items are held; multi-tax handling uses its own
                    // summary screen.
                    if (new RouteVisitRepository(this).getHeldOrderItemCount(sessionState.currentCustomerRecord.customerId) > 0L) {
                        Intent intent;
                        if (AppSettings.multiTaxHandling == 1)
                            intent = new Intent(this, MultiTaxHandlingActivity.class);
                        else
                            intent = new Intent(this, OrderSummaryActivity.class);

                        startActivityForResult(intent, 10);
                    }
                    break;
                case 7:
                    if (isAttendMarked) {
                        if (isSrtGeoCodeMissing) {
                            showGeoCodeFailedDialog(7, false);
                            return;
                        }
                        openStockTake();
                    } else {
                        startDailyAttendance();
                    }
                    break;
                case 8:
                    if (isAttendMarked) {
                        if (isSrtGeoCodeMissing) {
                            showGeoCodeFailedDialog(8, false);
                            return;
                        }
                        openCollections();
                    } else {
                        startDailyAttendance();
                    }
                    break;
                case 9:
                    if (isAttendMarked) {
                        if (isSrtGeoCodeMissing) {
                            showGeoCodeFailedDialog(9, false);
                            return;
                        }
                        openReturnActivity();
                    } else {
                        startDailyAttendance();
                    }
                    break;
                case 10:
                    Toast toast;

                    // With mandatory return approval, the summary opens only when return items
                    // exist and none lacks an invoice reference. If that count fails, bInvExist
                    // stays false and the invoice reminder is shown.
                    if (RouteSettings.mandateReturnApproval == 1) {
                        long itemCount = ApprovalRepository.getReturnItemCount(sessionState.currentCustomerRecord.customerId);
                        if (itemCount <= 0L) {
                            toast = Toast.makeText(this, "Please add return items", Toast.LENGTH_LONG);
                        } else {
                            boolean bInvExist = false;

                            try {
                                itemCount = ApprovalRepository.countItemsWithoutInvoiceReference(sessionState.currentCustomerRecord.customerId);
                                if (itemCount <= 0L)
                                    bInvExist = true;

                            } catch (Exception e) {
                                AppLogger.logException("checkInvoiceReferenceExist", e, this.getClass().getSimpleName(), true);
                            }

                            if (bInvExist) {
                                toast = null;
                                Intent intent = new Intent(this, ReturnDamageSummaryActivity.class);
                                startActivityForResult(intent, 2);
                            } else {
                                toast = Toast.makeText(this, "Please select InvoiceReference for  return items", Toast.LENGTH_LONG);
                            }
                        }
                    } else {
                        long itemCount = ApprovalRepository.getReturnItemCount(sessionState.currentCustomerRecord.customerId);
                        if (itemCount > 0L) {
                            toast = null;
                            Intent intent = new Intent(this, ReturnDamageSummaryActivity.class);
                            startActivityForResult(intent, 2);

                        } else {
                            toast = Toast.makeText(this, "Please add return items", Toast.LENGTH_LONG);
                        }
                    }

                    if (toast != null)
                        toast.show();
                    break;
                default:
                    return;
            }
        } catch (Exception excp) {
            ErrorReporter.report(this, "navigateLastLoadedModule", excp, true);
        }
    }


    /**
     * Marks the order as a sample order before deciding where to go, so the flag is saved even
     * when the asset checks stop here. Status "C" goes to asset scanning only when the scan is not
     * waived and a visit is open; any other unknown status does nothing.
     */
    public final void openSampleOrder() {
        try {
            AppPreferences.writeIntPreference("isSampleOrder", 1);

            Intent intent;
            if (CustomerSalesStats.assetOwnershipStatus != null && CustomerSalesStats.assetOwnershipStatus.length() > 0) {
                if (CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("R")) {
                    intent = new Intent(this, OrderHomeActivity.class);
                } else if (CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("N")) {
                    CommonUtils.showAlertDialog(this, getString(R.string.Msg_Prompt), getString(R.string.Msg_Asset_not_Found));
                    return;
                } else if (CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("C")) {
                    if (CustomerSalesStats.scanWaiveFlag == 0 && CustomerVisitDb.visitState != 0) {
                        startAssetTracking();
                        return;
                    }
                    intent = new Intent(this, OrderHomeActivity.class);
                } else {
                    return;
                }
            } else
                intent = new Intent(this, OrderHomeActivity.class);

            startActivityForResult(intent, 2);
        } catch (Exception e) {
            ErrorReporter.report(this, "menuOptionSampleOrderClick ", e, true);
        }
    }


    /**
     * Runs a toolbar, circular menu or floating button action by id. 15, 22 and 26 start the visit
     * or open the cart or ordering; 41 opens the filter; 77 starts a sample order. Other ids do
     * nothing here.
     */
    public void onToolbarMenuItemSelected(int titleRes) {
        boolean isSrtGeoCodeMissing = false;

        try {
            switch (titleRes) {
                case 15:
                case 22:
                case 26:
                    AppLogger.info("onToolBarMenuItemSelected: StartVisit/ShoppingCart", "BaseNavigation");
                    PromotionSelectionActivityV1.isLoaded = false;
                    if (AppSettings.startGeoCodeCheck == 1)
                        isSrtGeoCodeMissing = isStartGeoCodeMissing();

                    // The same gates as the visit start: attendance first, then day start (step 0)
                    // or day end (step 2) when day checks are on.
                    if (!DbCommon.isAttendanceMarked())
                        startDailyAttendance();
                    else if (AppSettings.dayStartCheck == 1 && sessionState.currentStep == 0)
                        showStartOrEndDayDialog(1, true, false);
                    else if (AppSettings.dayStartCheck == 1 && sessionState.currentStep == 2)
                        showStartOrEndDayDialog(2, true, false);
                    else if (AppSettings.orderMode == 2 && AppSettings.lastPurchaseDaysLimit > 0
                            && Math.abs(CommonUtils.getDateDifferenceFromString(SyncState.getInstance().currentCustomerRecord.lastInvoiceDate)) > AppSettings.lastPurchaseDaysLimit) {
                        AlertDialog.Builder constactDialog = new AlertDialog.Builder(this);
                        constactDialog.setMessage(getResources().getString(R.string.msgOutLatePurchasedMoreThenDays)).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                RouteVisitRepository visitRepository = new RouteVisitRepository(BaseNavigationActivity.this.getApplicationContext());
                                if (sessionState.currentCustomerRecord.visitFlag == 0 || CustomerVisitDb.visitState == 0) {
                                    AppPreferences.writeIntPreference("isSampleOrder", 0);
                                    startVisitOperation();
                                } else if (visitRepository.getHeldOrderItemCount(sessionState.currentCustomerRecord.customerId) > 0L) {
                                    Intent intent;
                                    if (AppSettings.multiTaxHandling == 1)
                                        intent = new Intent(BaseNavigationActivity.this, MultiTaxHandlingActivity.class);
                                    else
                                        intent = new Intent(BaseNavigationActivity.this, OrderSummaryActivity.class);
                                    startActivity(intent);
                                } else {
                                    if (canOrder) {
                                        startActivity(new Intent(BaseNavigationActivity.this, OrderHomeActivity.class));
                                    }
                                }
                            }
                        });
                        AlertDialog alertcontact = constactDialog.create();
                        alertcontact.show();
                    } else {
                        RouteVisitRepository visitRepository = new RouteVisitRepository(this);
                        // Visit not started: run the start flow. Visit open with held items: the
                        // cart. Otherwise: ordering, if allowed.
                        if (sessionState.currentCustomerRecord.visitFlag == 0 || CustomerVisitDb.visitState == 0) {
                            startVisitOperation();

                        } else if (visitRepository.getHeldOrderItemCount(sessionState.currentCustomerRecord.customerId) > 0L) {
                            Intent intent;
                            if (AppSettings.multiTaxHandling == 1) {
                                intent = new Intent(this, MultiTaxHandlingActivity.class);
                                startActivity(intent);
                            } else {
                                AppLogger.info("onToolBarMenuItemSelected: Order Summary Selected", "BaseNavigation");
                                intent = new Intent(this, OrderSummaryActivity.class);
                                startActivityForResult(intent, 10);
                            }
                        } else {
                            AppLogger.info("onToolBarMenuItemSelected: Order Selected", "BaseNavigation");
                            if (canOrder) {
                                if (CustomerSalesStats.assetOwnershipStatus != null && CustomerSalesStats.assetOwnershipStatus.length() > 0) {
                                    if (CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("R")) {
                                        if (isSrtGeoCodeMissing) {
                                            showGeoCodeFailedDialog(5, false);
                                            // break leaves the switch after showing the geocode
                                            // dialog, so ordering waits until the start geocode
                                            // exists.
                                            break;
                                        }
                                    } else if (CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("N")) {
                                        CommonUtils.showAlertDialog(this, getString(R.string.Msg_Prompt), getString(R.string.Msg_Asset_not_Found));
                                        return;
                                    } else if (CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("C")) {
                                        if (CustomerSalesStats.scanWaiveFlag == 0) {
                                            startAssetTracking();
                                            return;
                                        } else {
                                            if (isSrtGeoCodeMissing) {
                                                showGeoCodeFailedDialog(5, false);
                                                break;
                                            }
                                        }
                                    } else {
                                        return;
                                    }
                                } else {
                                    if (isSrtGeoCodeMissing) {
                                        showGeoCodeFailedDialog(5, false);
                                        break;
                                    }
                                }
                                openOrderHome();
                            } else {
                                String msg;

                                // Ordering is blocked: a credit block (status 1) gets its own
                                // message, and anything else asks the user to do the step named by
                                // currentMenuTitle first.
                                switch (DivisionSettings.creditBlockStatus) {
                                    case 1:
                                        msg = getString(R.string.Msg_Credit_Blocked);
                                        break;

                                    default:
                                        msg = getString(R.string.Msg_Please_Perform) + " " + currentMenuTitle;
                                }
                                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 41:
                    AppLogger.trace("ToolBarMenuItemSelected: 41", "BaseNavigation", 2, "NAV", false);
                    Intent intent;
                    intent = new Intent(this, CustomerFilterActivity.class);
                    // From customer selection the filter opens in mode 0; the result comes back
                    // under request code 100.
                    String activityName = AppPreferences.readStringPreference("current_screen");

                    if (activityName.equalsIgnoreCase("CustomerSelectionActivity")) {
                        intent.putExtra("com.evdenor.xnappresales.intentdata.filterMode", 0);
                    }

                    startActivityForResult(intent, 100);
                    break;

                case 77:

                    pendingTag = getString(R.string.LblText_Sample_Order);
                    // The preference takes the held order's type; when the held order is regular
                    // (0) and has items, the user must first confirm clearing the cart.
                    AppPreferences.writeIntPreference("isSampleOrder", DbCommon.getHeldOrderType(CustomerRepository.customerId)); //check already selected

                    if (AppPreferences.readIntPreference(this, "isSampleOrder") == 0 && new RouteVisitRepository(this).getHeldOrderItemCount(sessionState.currentCustomerRecord.customerId) > 0L) {
                        showClearCartDialog();
                    } else
                        openSampleOrder();
                    break;
            }

        } catch (Exception excp) {
            AppLogger.logException("onToolBarMenuItemSelected", excp, "BaseNavigation", true);
        }
    }


    /**
     * Shows the last five entries and hides the rest. With 8 entries the cut is 8 − 6 = 2, so
     * entries 0 to 2 are hidden and 3 to 7 shown; with 5 or fewer entries all stay visible.
     */
    public final void showExpandedMenu() {
        collapseIcon.setVisibility(View.VISIBLE);
        expandIcon.setVisibility(View.GONE);

        // only the last five entries stay visible
        int start = 6;
        int limit = (isOnline ? counterItems : bottomMenuLayouts).size();

        for (int i = 0; i < limit; i++)
            if (isOnline)
                ((RowEntry) counterItems.get(i)).rowView.setVisibility(i <= counterItems.size() - start ? View.GONE : View.VISIBLE);
            else
                ((LinearLayout) bottomMenuLayouts.get(i)).setVisibility(i <= bottomMenuLayouts.size() - start ? View.GONE : View.VISIBLE);
    }


    /**
     * Shows the first five entries (indexes 0 to 4) and hides the rest.
     */
    public final void showCollapsedMenu() {
        expandIcon.setVisibility(View.VISIBLE);
        collapseIcon.setVisibility(View.GONE);

        // only the first five entries stay visible
        int limit = (isOnline ? counterItems : bottomMenuLayouts).size();
        for (int i = 0; i < limit; i++)
            if (isOnline)
                ((RowEntry) counterItems.get(i)).rowView.setVisibility(i < 5 ? View.VISIBLE : View.GONE);
            else
                ((LinearLayout) bottomMenuLayouts.get(i)).setVisibility(i < 5 ? View.VISIBLE : View.GONE);
    }


    /**
     * When the configured package is installed, the scanned URI is opened. When it is not, the URI
     * is still tried, and only if no app can handle it does the store page of the package open.
     */
    public final void openExternalApp(String scanResult) {
        try {
            String packageName = AppSettings.externalAppPackage;
            PackageManager pm = getPackageManager();
            boolean appInstalled = false;

            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                appInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                appInstalled = false;
            }

            if (appInstalled) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scanResult));
                startActivity(intent);
            } else {
                //Redirect to play store for app download
                packageName = AppSettings.externalAppPackage;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scanResult));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(this, "openSWApp", ex, true);
        }
    }



    /**
     * Rebuilds the drawer menu from scratch: nav_mode 1 inflates the route drawer, any other value
     * the customer drawer. Items are hidden by configuration, fixed entries get icons and labels,
     * menuEntries are placed, and the selection listener is set. An error is logged and the rest
     * of the setup is skipped.
     */
    public final void setNavigationViewMenu(int nav_mode) {

        try {
            navigationView = findViewById(R.id.nav_view);
            navigationView.getMenu().clear();
            if (nav_mode == 1) {


                navigationView.inflateMenu(R.menu.activity_base_navigation_drawer);

                // Remove disabled menu items.
                navigationView.getMenu().findItem(R.id.nav_attendance);
                if (AppConfig.getAttendanceMode() == 0) {
                    navigationView.getMenu().findItem(R.id.nav_attendance).setVisible(false);
                }

                navigationView.getMenu().findItem(R.id.navEmbeddedDashboard);
                if (AppConfig.getEmbeddedDashboardMode() == 0) {
                    navigationView.getMenu().findItem(R.id.navEmbeddedDashboard).setVisible(false);
                } else if (AppConfig.getEmbeddedDashboardMode() == 2) {
                    navigationView.getMenu().findItem(R.id.navEmbeddedDashboard).setTitle(getResources().getString(R.string.lbl_menu_text_insight));
                }

                navigationView.getMenu().findItem(R.id.nav_checklist);
                if (RouteSettings.getParam375() == 0) {
                    navigationView.getMenu().findItem(R.id.nav_checklist).setVisible(false);
                }


                navigationView.getMenu().findItem(R.id.nav_pjp);
                if (AppConfig.getPjpMode() == 0) {
                    navigationView.getMenu().findItem(R.id.nav_pjp).setVisible(false);
                }

                navigationView.getMenu().findItem(R.id.nav_claims);
                if (AppConfig.getClaimsMode() == 0) {
                    navigationView.getMenu().findItem(R.id.nav_claims).setVisible(false);
                }

                navigationView.getMenu().findItem(R.id.nav_end_day);
                // End of day is hidden while the day is not started (step 0) or already ended
                // (step 2).
                if (AppConfig.getEndDayMode() == 0 || sessionState.getCurrentStep() == 0 || sessionState.getCurrentStep() == 2) {
                    navigationView.getMenu().findItem(R.id.nav_end_day).setVisible(false);
                }
            } else {
                navigationView.inflateMenu(R.menu.activity_base_navigation_drawer_customer);

                navigationView.getMenu().findItem(R.id.nav_shopByCategory);
                navigationView.getMenu().findItem(R.id.nav_order_history);
                navigationView.getMenu().findItem(R.id.nav_todays_transaction);
                navigationView.getMenu().findItem(R.id.nav_customer_segment);
                navigationView.getMenu().findItem(R.id.nav_customer_promotion);
                navigationView.getMenu().findItem(R.id.nav_service_request);
                // Return history is shown only when the fifth digit (index 4) of param275 is 1; a
                // shorter string throws and ends the setup in the catch block.
                if (Character.getNumericValue(RouteSettings.getParam275().charAt(4)) == 1) {
                    navigationView.getMenu().findItem(R.id.nav_return_history).setVisible(true);
                } else {
                    navigationView.getMenu().findItem(R.id.nav_return_history).setVisible(false);
                }

                // In mode 2 the customer segment is hidden when the feature is off, the session is
                // completed, or the route type is 8.
                if (nav_mode == 2) {
                    if (AppConfig.getCustomerSegmentMode() == 0
                            || sessionState.completedFlag
                            || (RouteRepository.getRouteType() == 8)) {
                        navigationView.getMenu().findItem(R.id.nav_customer_segment).setVisible(false);
                    }
                }

                // Service requests of the current customer
                SyncState syncState = SyncState.getInstance();
                // The service request item is shown only when this customer has at least one
                // request, and a failed query also hides it.
                int customerId = CustomerRepository.getCustomerId();
                LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();
                Cursor cursorServiceRequest;
                try {
                    queryParams.put("\\?CustomerId", String.valueOf(customerId));
                    cursorServiceRequest = syncState.getXsdDbAdapter().getRecordsWithParams("SELECT * FROM xdServiceRequest WHERE CustomerID = ?CustomerId", queryParams);
                } catch (Exception ex) {
                    AppLogger.logException("getRequestList", ex, SyncRepository.class.getSimpleName(), true);
                    cursorServiceRequest = null;
                } finally {
                    queryParams.clear();
                }
                if (cursorServiceRequest == null || cursorServiceRequest.getCount() == 0)
                    navigationView.getMenu().findItem(R.id.nav_service_request).setVisible(false);
                if (cursorServiceRequest != null)
                    cursorServiceRequest.close();

                // The KPI reports item is hidden in both branches; the KPI mode only decides
                // whether the task image item shows.
                if (AppConfig.getKpiReportMode() != 0) {
                    navigationView.getMenu().findItem(R.id.nav_kpi_reports).setVisible(false);
                    navigationView.getMenu().findItem(R.id.nav_task_image).setVisible(true);
                } else {
                    navigationView.getMenu().findItem(R.id.nav_kpi_reports).setVisible(false);
                    navigationView.getMenu().findItem(R.id.nav_task_image).setVisible(false);

                }
            }

            if (navigationView != null) { // common menu


                navigationView.getMenu().findItem(R.id.nav_info).setActionView(R.layout.nav_menu_down_arrow);
                navigationView.getMenu().findItem(R.id.nav_settings).setActionView(R.layout.nav_menu_down_arrow);
                navigationView.getMenu().findItem(R.id.nav_reports).setActionView(R.layout.nav_menu_down_arrow);
                navigationView.getMenu().findItem(R.id.nav_order_status);
                navigationView.getMenu().findItem(R.id.nav_incentive);
                navigationView.getMenu().findItem(R.id.nav_home);


                navigationView.getMenu().findItem(R.id.nav_notification);
                navigationView.getMenu().findItem(R.id.nav_chat);


                navigationView.getMenu().findItem(R.id.nav_media);
                navigationView.getMenu().findItem(R.id.nav_settings);
                navigationView.getMenu().findItem(R.id.nav_reports);
                navigationView.getMenu().findItem(R.id.nav_daily_reports);
                navigationView.getMenu().findItem(R.id.nav_sync_reports);
                navigationView.getMenu().findItem(R.id.nav_tr_reports);
                navigationView.getMenu().findItem(R.id.nav_sa_reports);
                navigationView.getMenu().findItem(R.id.nav_cb_reports);
                navigationView.getMenu().findItem(R.id.nav_pd_reports);
                navigationView.getMenu().findItem(R.id.nav_mb_reports);

                navigationView.getMenu().findItem(R.id.nav_damage_policy);
                navigationView.getMenu().findItem(R.id.nav_delivery_policy);
                navigationView.getMenu().findItem(R.id.nav_faq);
                navigationView.getMenu().findItem(R.id.nav_logout);
                navigationView.getMenu().findItem(R.id.nav_elearning);



                // Each fixed item has a custom action view; its icon and label are set through
                // avatarImage and headerTextView, which are reused for every item.
                avatarImage = navigationView.getMenu().findItem(R.id.nav_promotion).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_promotion).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.ic_promotion);
                headerTextView.setText(getResources().getString(R.string.LblMenu_item_Promotion));
                avatarImage = navigationView.getMenu().findItem(R.id.nav_whstock).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_whstock).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.ic_warehouse);
                headerTextView.setText(getResources().getString(R.string.LblMenu_item_Warehouse_Stock));
                avatarImage = navigationView.getMenu().findItem(R.id.nav_tpr).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_tpr).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.ic_tpr);
                headerTextView.setText(getResources().getString(R.string.LblMenu_item_TPR));
                avatarImage = navigationView.getMenu().findItem(R.id.nav_media).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_media).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.ic_warehouse);
                headerTextView.setText(getResources().getString(R.string.LblMenu_item_Media));
                avatarImage = navigationView.getMenu().findItem(R.id.nav_change_password).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_change_password).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.ic_change_password);
                headerTextView.setText(getResources().getString(R.string.LblMenu_item_Change_Password));
                avatarImage = navigationView.getMenu().findItem(R.id.nav_config).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_config).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.setting);
                headerTextView.setText(getResources().getString(R.string.LblMenu_item_Config));
                avatarImage = navigationView.getMenu().findItem(R.id.nav_advanced).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_advanced).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.ic_adv_settings);
                headerTextView.setText(getResources().getString(R.string.LblMenu_item_Advanced));

                avatarImage = navigationView.getMenu().findItem(R.id.nav_import_db).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_import_db).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.setting);
                headerTextView.setText(getResources().getString(R.string.LblMenu_item_Import_db));

                avatarImage = navigationView.getMenu().findItem(R.id.nav_daily_reports).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_daily_reports).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.ic_daily_report);

                // The daily reports item is labelled as general reports when either report set 0
                // or 1 has data.
                headerTextView.setText(DailyReport.hasReports(0) || DailyReport.hasReports(1)
                        ? getResources().getString(R.string.LblMenu_item_Reports)
                        : getResources().getString(R.string.LblMenu_item_Daily_Reports));

                avatarImage = navigationView.getMenu().findItem(R.id.nav_sync_reports).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_sync_reports).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.ic_adv_settings);
                headerTextView.setText(getResources().getString(R.string.LblMenu_item_Sync_Reports));

                avatarImage = navigationView.getMenu().findItem(R.id.nav_tr_reports).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_tr_reports).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.ic_tr_report);
                headerTextView.setText(getResources().getString(R.string.LblMenu_item_Tr_Reports));

                avatarImage = navigationView.getMenu().findItem(R.id.nav_sa_reports).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_sa_reports).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.ic_sales_achive_report);
                headerTextView.setText(getResources().getString(R.string.LblMenu_item_SA_Reports));

                avatarImage = navigationView.getMenu().findItem(R.id.nav_cb_reports).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_cb_reports).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.ic_cust_bal_report);
                headerTextView.setText(getResources().getString(R.string.TitleText_OutletBalanceReport));

                avatarImage = navigationView.getMenu().findItem(R.id.nav_pd_reports).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_pd_reports).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.ic_cust_bal_report);
                headerTextView.setText(getResources().getString(R.string.LblMenu_payout_details_Reports));

                avatarImage = navigationView.getMenu().findItem(R.id.nav_mb_reports).getActionView().findViewById(R.id.navItemIcon);
                headerTextView = navigationView.getMenu().findItem(R.id.nav_mb_reports).getActionView().findViewById(R.id.navItemTitle);
                avatarImage.setBackgroundResource(R.mipmap.ic_cust_bal_report);
                headerTextView.setText(getResources().getString(R.string.MenuBtnText_Unbilled_Skus));
                // addMenuItemsToNavDrawer runs only when there are menu entries to place.
                if (menuEntries != null && menuEntries.size() > 0)
                    addMenuItemsToNavDrawer(nav_mode);
                // One slot per menu entry, so there must not be more blank-titled items than
                // menuEntries.
                drawerIconIds = new int[menuEntries.size()];
                int count = 0;

                // Items with an empty title are filled from menuEntries and hidden
                int menuCount = 0;
                // Items with an empty title are the ones addMenuItemsToNavDrawer added. The n-th
                // such item gets the n-th entry's label and shortcut, its index goes into
                // drawerIconIds, and it is hidden. With two entries and blank items at menu
                // indexes 14 and 15, drawerIconIds becomes [14, 15].
                for (int itemCount = 0; itemCount < navigationView.getMenu().size(); itemCount++) {
                    if (navigationView.getMenu().getItem(menuCount).getTitle() != null && navigationView.getMenu().getItem(menuCount).getTitle().toString().isEmpty()) {

                        navigationView.getMenu().getItem(menuCount).setActionView(R.layout.nav_menu_item);
                        navigationView.getMenu().getItem(menuCount).setTitle(null);

                        avatarImage = navigationView.getMenu().getItem(menuCount).getActionView().findViewById(R.id.navItemIcon);
                        headerTextView = navigationView.getMenu().getItem(menuCount).getActionView().findViewById(R.id.navItemTitle);

                        drawerIconIds[count] = menuCount;
                        for (int i = 0; i < menuEntries.size(); i++) {
                            if (count == i) {
                                avatarImage.setBackgroundResource(R.mipmap.ic_reports);

                                headerTextView.setText(menuEntries.get(i).getLabel());
                                navigationView.getMenu().getItem(menuCount).setAlphabeticShortcut(menuEntries.get(i).getShortcut());

                                break;
                            }
                        }
                        navigationView.getMenu().getItem(menuCount).setVisible(false);
                        count++;
                    }
                    menuCount++;
                }


                navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                        // Set item in checked state
                        menuItem.setChecked(true);
                        // The item's job (screens, settings, reports, logout, end of day) is
                        // NavMenuItemSelection's, the drawer's one handler for these ids.
                        new NavMenuItemSelection(BaseNavigationActivity.this, menuItem.getItemId(),
                                navigationView.getMenu(), menuItem).run();
                        // Returning false means NavigationView does not show the item as selected,
                        // even though it is checked above.
                        return false;
                    }
                });

                // A damage policy or FAQ item is hidden only when its address is set and empty;
                // the delivery policy address must not be null here.
                if (AppConfig.getDamagePolicyUrl() != null && AppConfig.getDamagePolicyUrl().isEmpty())
                    navigationView.getMenu().findItem(R.id.nav_damage_policy).setVisible(false);

                if (AppConfig.getDeliveryPolicyUrl().isEmpty())
                    navigationView.getMenu().findItem(R.id.nav_delivery_policy).setVisible(false);

                if (AppConfig.getFaqUrl() != null && AppConfig.getFaqUrl().isEmpty())
                    navigationView.getMenu().findItem(R.id.nav_faq).setVisible(false);

                if (RouteSettings.getParam306() == 0)
                    navigationView.getMenu().findItem(R.id.nav_order_status).setVisible(false);

                if (nav_mode == 2) {
                    if (AppConfig.getCustomerSegmentMode() == 0
                            || sessionState.completedFlag
                            || (RouteRepository.getRouteType() == 8)) {
                        navigationView.getMenu().findItem(R.id.nav_customer_segment).setVisible(false);
                    }
                }

                if (AppConfig.getChatMode() == 0)
                    navigationView.getMenu().findItem(R.id.nav_chat).setVisible(false);

                if (RouteDataHelper.getIncentiveDataCount() == 0) {
                    navigationView.getMenu().findItem(R.id.nav_incentive).setVisible(false);
                }

                if (AppConfig.getAttendanceMode() == 0 && navigationView.getMenu().findItem(R.id.nav_attendance) != null) {
                    navigationView.getMenu().findItem(R.id.nav_attendance).setVisible(false);
                }

                // E-learning is hidden when its master table has no rows.
                if (SyncState.getInstance().getXsdDbAdapter().executeScalarLong("SELECT COUNT(*) FROM xdMobileELearningMaster") == 0)
                    navigationView.getMenu().findItem(R.id.nav_elearning).setVisible(false);

                if (AppConfig.getPjpMode() == 0 && navigationView.getMenu().findItem(R.id.nav_pjp) != null)
                    navigationView.getMenu().findItem(R.id.nav_pjp).setVisible(false);


            }


        } catch (Exception ex) {
            AppLogger.logError("setNavigationViewMenu", ex, "BaseNavigation");
        }

    }


    // -------------------------------------------------------------------------
    // Toolbar Menu Management
    // -------------------------------------------------------------------------

    /**
     * Refreshes the top toolbar actions based on current context.
     */
    public final void refreshToolbarMenu(boolean clearExisting) {
        // Child 0 of the bar is the toolbar and is kept; clearExisting removes every view after
        // it. Up to two actions become icons; more than two also add an overflow button that opens
        // a circular menu holding all the actions.
        RelativeLayout toolbarContainer = findViewById(R.id.toolbarLayout);
        if (toolbarContainer == null) return;

        if (clearExisting && toolbarContainer.getChildCount() > 1) {
            toolbarContainer.removeViews(1, toolbarContainer.getChildCount() - 1);
        }

        ImageView overflowBtn = null;
        if (actionIds.size() > TOP_MENU_ACTION_LENGTH) {
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
            btnParams.setMargins(0, 0, 0, 0);

            overflowBtn = new ImageView(this);
            overflowBtn.setId(View.generateViewId());

            Drawable overflowDrawable = getResources().getDrawable(R.drawable.ic_menu_overflow);
            overflowDrawable.setTint(sessionState.queryCount);
            overflowBtn.setImageDrawable(overflowDrawable);

            toolbarContainer.addView(overflowBtn, btnParams);

            overflowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the circular menu, which exists whenever this button does.
                    circularMenuView.show(false);
                }
            });
            // Built once per activity and kept; later refreshes only empty its button list.
            if (circularMenuView == null) {
                circularMenuView = new CircularMenuView(this);
                circularMenuView.setBackgroundEffect(false);
                circularMenuView.setHideDuration(200L);
                circularMenuView.setShowDuration(200L);
                circularMenuView.setShadowEffect(false);
                circularMenuView.setBoomEnum(MenuAnimationEnum.PARABOLA_1);

                circularMenuView.setButtonEnum(CircleButtonType.TextInsideCircle);

                circularMenuView.setOnBoomListener(new OnMenuListener() {
                    @Override
                    public void onClicked(int index) {
                        // A menu button runs the same action as its toolbar icon.
                        onToolbarMenuItemSelected(actionIds.get(index));
                    }
                });
            } else {
                circularMenuView.buttonList.clear();
            }
            // The reused menu may still sit in the old bar, so it is detached before being added
            // again.
            if (circularMenuView.getParent() != null) {
                ((ViewGroup) circularMenuView.getParent()).removeView(circularMenuView);
            }
            // Zero size: the menu only anchors its pop-out at the right end of the bar.
            RelativeLayout.LayoutParams circularParams = new RelativeLayout.LayoutParams(0, 0);
            circularParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            circularParams.addRule(RelativeLayout.CENTER_VERTICAL);
            circularParams.setMargins(0, 0, 0, 0);
            toolbarContainer.addView(circularMenuView, circularParams);
            // Layouts exist for up to nine pieces; ten or more actions use the nine-piece layout.
            switch (actionIds.size()) {
                case 1:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_1);
                    break;
                case 2:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_2_1);
                    break;
                case 3:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_3_1);
                    break;
                case 4:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_4_1);
                    break;
                case 5:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_5_1);
                    break;
                case 6:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_6_1);
                    break;
                case 7:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_7_1);
                    break;
                case 8:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_8_1);
                    break;
                case 9:
                default:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_9_1);
                    break;

            }
            switch (actionIds.size()) {
                case 1:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_1);
                    break;
                case 2:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_2_1);
                    break;
                case 3:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_3_1);
                    break;
                case 4:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_4_1);
                    break;
                case 5:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_5_1);
                    break;
                case 6:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_6_1);
                    break;
                case 7:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_7_1);
                    break;
                case 8:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_8_1);
                    break;
                case 9:
                default:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_9_1);
                    break;
            }
            // One button per action, in list order, so a circular menu click at index i runs
            // actionIds.get(i).
            for (int i = 0; i < actionIds.size(); i++) {
                Drawable drawableIcon = null;

                // On the order and product list screens, action 1 shows the counter badge built
                // from cartIconIndex instead of its plain icon.
                if (actionIds.get(i) == 1 && (currentActivityName.equals("OrderHomeActivity") || currentActivityName.equals("ProductListViewPagerActivity") )) {
                    drawableIcon = buildCounterDrawable(cartIconIndex);
                } else {
                    int iconRes = getMenuIconRes(actionIds.get(i));
                    drawableIcon = getResources().getDrawable(iconRes);
                }

                MenuButtonBuilder buttonBuilder = new TextInsideButton.Builder();
                if (buttonBuilder.normalDrawable != drawableIcon) {
                    buttonBuilder.normalDrawable = drawableIcon;
                    MenuButton button = buttonBuilder.getButton();
                    if (button != null) {
                        button.normalDrawable = drawableIcon;
                        if (button.highlighted) {
                            button.refreshHighlightedImage();
                        } else {
                            MenuViewUtils.setImage(null, button.imageView);
                        }
                    }
                }

                int menuTxtRes = 0;
                int actionId = actionIds.get(i);
                // Resource ids are not compile-time constants, so they are checked before the switch
                if (actionId == R.id.nav_kpi_reports) {
                    menuTxtRes = R.string.MenuTxt_KPI_Report;
                } else if (actionId == R.id.nav_service_request) {
                    menuTxtRes = R.string.MenuTxt_Navigate;
                } else if (actionId == R.id.nav_task_image) {
                    menuTxtRes = R.string.MenuTxt_Task_Image;
                } else {
                    // Ids without a label case keep 0, so their button shows no text.
                    switch (actionId) {
                        case 1:
                            menuTxtRes = R.string.MenuTxt_Filter;
                            break;
                        case 3:
                            menuTxtRes = R.string.MenuTxt_Geocode;
                            break;
                        case 4:
                            menuTxtRes = R.string.MenuTxt_Media;
                            break;
                        case 5:
                            menuTxtRes = R.string.MenuTxt_UpdatePhoto;
                            break;
                        case 6:
                            menuTxtRes = R.string.MenuTxt_Navigate;
                            break;
                        case 7:
                            menuTxtRes = R.string.MenuTxt_PreOrder;
                            break;
                        case 8:
                            menuTxtRes = R.string.MenuTxt_InviteCode;
                            break;
                        case 19:
                            menuTxtRes = R.string.MenuTxt_Add;
                            break;
                        case 20:
                        case 73:
                            menuTxtRes = R.string.MenuTxt_EndVisit;
                            break;
                        case 21:
                            menuTxtRes = R.string.MenuTxt_ShowMap;
                            break;
                        case 22:
                            menuTxtRes = R.string.MenuTxt_StartVisit;
                            break;
                        case 23:
                            menuTxtRes = R.string.MenuBtnText_Copy_So;
                            break;
                        case 24:
                            menuTxtRes = R.string.MenuBtnText_Copy_Ro;
                            break;
                        case 34:
                            menuTxtRes = R.string.MenuTxt_Edit_Customer;
                            break;
                        case 38:
                            menuTxtRes = R.string.MenuTxt_Prospect_Customer;
                            break;
                        case 40:
                            menuTxtRes = R.string.TitleText_Payment_Mode;
                            break;
                        case 41:
                            menuTxtRes = R.string.MenuTxt_Filter;
                            break;
                        case 42:
                            menuTxtRes = R.string.MenuTxt_Message;
                            break;
                        case 43:
                            menuTxtRes = R.string.LblMenu_item_Promotion;
                            break;
                        case 44:
                            menuTxtRes = R.string.LblText_CashNoColon;
                            break;
                        case 45:
                            menuTxtRes = R.string.LblText_ChequeNoColon;
                            break;
                        case 49:
                            menuTxtRes = R.string.TitleText_PO_Reference;
                            break;
                        case 50:
                            menuTxtRes = R.string.TitleText_Comment;
                            break;
                        case 51:
                            menuTxtRes = R.string.TitleText_OdrPriority;
                            break;
                        case 61:
                            menuTxtRes = R.string.TitleText_OtherItem;
                            break;
                        case 62:
                            menuTxtRes = R.string.title_activity_Special_Rate_Details;
                            break;
                        case 64:
                            menuTxtRes = R.string.lblText_Save;
                            break;
                        case 65:
                            menuTxtRes = R.string.TitleText_AddDocuments;
                            break;
                        case 66:
                            menuTxtRes = R.string.title_assets;
                            break;
                        case 67:
                            menuTxtRes = R.string.title_SpotDicount;
                            break;
                        case 68:
                            menuTxtRes = R.string.title_shipToLoc;
                            break;
                        case 69:
                            menuTxtRes = R.string.title_Division;
                            break;
                        case 70:
                            menuTxtRes = R.string.Chat_LblText_ClearAll;
                            break;
                        case 72:
                            menuTxtRes = R.string.title_sync;
                            break;
                        case 74:
                            menuTxtRes = R.string.MenuTxt_Stock_Agreement;
                            break;
                        case 75:
                            menuTxtRes = R.string.QPSEnrollment;
                            break;
                        case 77:
                            menuTxtRes = R.string.LblText_Sample_Order;
                            break;
                        case 78:
                            menuTxtRes = R.string.Menu_Txt_MMT;
                            break;
                        case 79:
                            menuTxtRes = R.string.LblText_startday;
                            break;
                        case 80:
                            menuTxtRes = R.string.MenuTxt_ReGeocode;
                            break;
                        case 81:
                            menuTxtRes = R.string.MenuTxt_Refresh;
                            break;
                    }
                }

                if (buttonBuilder.textRes != menuTxtRes) {
                    buttonBuilder.textRes = menuTxtRes;
                    MenuButton button = buttonBuilder.getButton();
                    if (button != null) {
                        button.textRes = menuTxtRes;
                        if (button.highlighted) {
                            button.refreshHighlightedText();
                        } else {
                            button.refreshNormalText();
                        }
                    }
                }

                // Button fill uses the theme background held in rowLimit; text and piece colours
                // use the toolbar foreground held in progressPercent, both set by setActionBar.
                int buttonColor = sessionState.rowLimit;
                if (buttonBuilder.buttonColor != buttonColor) {
                    buttonBuilder.buttonColor = buttonColor;
                    MenuButton button = buttonBuilder.getButton();
                    if (button != null) {
                        button.buttonColor = buttonColor;
                        CircleButtonType buttonType = button.buttonType;
                        if (buttonType != CircleButtonType.SimpleCircle
                                && buttonType != CircleButtonType.TextInsideCircle
                                && buttonType != CircleButtonType.TextOutsideCircle) {
                            button.applyShapeColor();
                        } else {
                            button.applyCircleColor();
                        }
                    }
                }

                Rect imagePadding = new Rect((int) getResources()
                        .getDimension(R.dimen.padding_img_cicularmenu),
                        (int) getResources().getDimension(R.dimen.padding_img_cicularmenu),
                        (int) getResources().getDimension(R.dimen.padding_img_cicularmenu),
                        (int) getResources().getDimension(R.dimen.padding_img_cicularmenu));
                if (buttonBuilder.imagePadding != imagePadding) {
                    buttonBuilder.imagePadding = imagePadding;
                    MenuButton button = buttonBuilder.getButton();
                    if (button != null) {
                        button.imagePadding = imagePadding;
                        View imageView = button.imageView;
                        if (imageView != null) {
                            imageView.setPadding(imagePadding.left, imagePadding.top, imagePadding.right, imagePadding.bottom);
                        }
                    }
                }

                int textColor = sessionState.progressPercent;
                if (buttonBuilder.textColor != textColor) {
                    buttonBuilder.textColor = textColor;
                    MenuButton button = buttonBuilder.getButton();
                    if (button != null) {
                        button.textColor = textColor;
                        if (button.highlighted) {
                            button.refreshHighlightedText();
                        } else {
                            button.refreshNormalText();
                        }
                    }
                }

                int pieceColor = sessionState.progressPercent;
                Integer currentPieceColor = buttonBuilder.pieceColor;
                if (currentPieceColor == null || currentPieceColor.intValue() != pieceColor) {
                    buttonBuilder.pieceColor = pieceColor;
                    MenuButton button = buttonBuilder.getButton();
                    if (button != null) {
                        button.pieceColor = pieceColor;
                    }
                    MenuPiece piece = buttonBuilder.piece;
                    if (piece != null) {
                        piece.setColor(pieceColor);
                    }
                }

                // The menu is rebuilt after each button is added, so it matches the list after
                // every step.
                circularMenuView.buttonList.add(buttonBuilder);
                circularMenuView.rebuild();

            }

        }

        // The first action's icon sits at the right end of the bar, or just left of the overflow
        // button when there are more than two actions.
        ImageView btn1;
        if (actionIds.size() > 0) {
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
            btnParams.setMargins(0, 0, 20, 0);

            btn1 = new ImageView(this);
            Drawable icon = null;

            if (actionIds.get(0) == 1 && (currentActivityName.equals("OrderHomeActivity") || currentActivityName.equals("ProductListViewPagerActivity") )) {
                icon = buildCounterDrawable(cartIconIndex);
            } else {
                int iconRes = getMenuIconRes(actionIds.get(0));
                icon = getResources().getDrawable(iconRes);
            }

            btn1.setImageDrawable(icon);

            btn1.setId(View.generateViewId());
            if (actionIds.size() > TOP_MENU_ACTION_LENGTH)
                btnParams.addRule(RelativeLayout.LEFT_OF, overflowBtn.getId());
            else
                btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            toolbarContainer.addView(btn1, btnParams);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarMenuItemSelected(actionIds.get(0));
                }
            });

        } else {
            btn1 = null;
        }
        View leftmostIcon = btn1;

        // The second icon goes left of the first. With three actions the bar reads, right to left,
        // overflow, first icon, second icon, and the circular menu repeats all three.
        if (actionIds.size() > 1) {
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
            btnParams.setMargins(0, 0, 20, 0);
            ImageView btn2 = new ImageView(this);

            Drawable icon = null;

            if (actionIds.get(1) == 1 && (currentActivityName.equals("OrderHomeActivity") || currentActivityName.equals("ProductListViewPagerActivity") )) {
                icon = buildCounterDrawable(cartIconIndex);
            } else {
                int iconRes = getMenuIconRes(actionIds.get(1));
                icon = getResources().getDrawable(iconRes);
            }

            btn2.setImageDrawable(icon);
            btn2.setId(View.generateViewId());
            btnParams.addRule(RelativeLayout.LEFT_OF, btn1.getId());

            toolbarContainer.addView(btn2, btnParams);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarMenuItemSelected(actionIds.get(1));
                }
            });
            leftmostIcon = btn2;
        }

        // The kept first child (the toolbar) ends where the leftmost icon begins, so its title and
        // count stay clear of the icons; with no icon the rule is cleared and it spans the bar.
        ((RelativeLayout.LayoutParams) toolbarContainer.getChildAt(0).getLayoutParams())
                .addRule(RelativeLayout.LEFT_OF, leftmostIcon != null ? leftmostIcon.getId() : 0);

    }


    /**
     * Picks the floating button's action from the visit's flow type and screen. Flow 0 starts a
     * visit (22). Flow 1 shows Done (27) on the return damage screen and the full cart (15)
     * elsewhere. Flow 2 shows 25 on return description, 27 on return damage, start visit without
     * an open visit, and the cart (26) otherwise. Flow 4 is like flow 2 without the 25 case. Other
     * flows keep the previous id.
     */
    public final void setFabIcon() {

        try {
            // With no current visit this throws, and the icon is not refreshed.
            switch (sessionState.currentVisit.flowType) {
                case 0:
                    fabActionId = 22;
                    break;
                case 1:
                    if (currentActivityName.equals("ReturnDamageActivity")) {
                        fabActionId = 27;
                    } else {
                        fabActionId = 15;
                    }
                    break;
                case 2:
                    if (CustomerVisitDb.visitState == 0)
                        fabActionId = 22;
                    if (currentActivityName.equals("ReturnDescriptionActivity"))
                        fabActionId = 25;
                    else if (currentActivityName.equals("ReturnDamageActivity")) {
                        fabActionId = 27;
                    } else if (CustomerVisitDb.visitState == 0) {
                        fabActionId = 22;
                    } else {
                        fabActionId = 26;

                    }
                    break;
                case 4:
                    if (currentActivityName.equals("ReturnDamageActivity")) {
                        fabActionId = 27;
                    } else
                        if (CustomerVisitDb.visitState == 0) {
                        fabActionId = 22;
                    } else {
                        fabActionId = 26;

                    }
                    break;
            }
            setFabImage();


        } catch (Exception ex) {
            AppLogger.logException("setFabIcon", ex, "CustomerHomeActivity", true);

        }
    }


    public final void showCartCount() {
        try {
            // The count is shown only in flow type 2 with an open visit, and only while the
            // floating button is visible and shows a cart action (15 or 26); an empty cart clears
            // and hides the count.
            if (sessionState.currentVisit != null) {
                long count = 0;
                if (sessionState.currentVisit.flowType != 0) {
                    if (sessionState.currentVisit.flowType == 2) {
                        if (CustomerVisitDb.visitState != 0) {
                            RouteVisitRepository db = new RouteVisitRepository(this);
                            count = db.getHeldOrderItemCount(sessionState.currentVisit.customerId);
                            AppLogger.trace("Cart Count:" + count, "BaseNavigation", 2, "TRACE", false);

                            if (count > 0) {
                                if (fabActionId == 15 || fabActionId == 26) {
                                    if (floatingButton.getVisibility() == View.VISIBLE) {
                                        cartCountText.setVisibility(View.VISIBLE);
                                        cartCountText.setText(String.valueOf(count));
                                    }
                                }
                            } else {
                                cartCountText.setText("");
                                cartCountText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("showCartCount", ex, "BaseNavigation", true);
        }
    }


    @Override
    public void onBackPressed() {
        try {
            // An open drawer closes first; back leaves the screen only when no drawer is open.
            if (drawerLayout != null && drawerLayout.isOpen()) {
                drawerLayout.close();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            AppLogger.logException("onBackPressed", e, "BaseNavigation", true);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout must be set before initializeBaseComponents, which looks up views in it.
            setContentView(getContentLayoutId());
            initializeBaseComponents();
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "BaseNavigation", true);
        }
    }


    @Override
    public final void onPause() {
        // sessionState can still be null if initializeBaseComponents failed.
        if (sessionState == null) sessionState = SyncState.getInstance();
        isBannerShowing = false;
        sessionState.inBackground = true;
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // A cancelled request comes back with no results and is ignored, as are request codes
            // not listed here.
            if (grantResults.length > 0) {
                switch (requestCode) {
                    case GPS_PERMISSION_REQUEST_CODE:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // A location grant replays the capture with currentTitle and the
                            // isLogging flag that startGpsCapturing saved.
                            startGpsCapturing(currentTitle, dialogShowing, false, false);
                        } else {
                            Toast.makeText(this, getString(R.string.Msg_ProvideLocationPermission), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case CAMERA_PERMISSION_REQUEST_CODE_CAMERA_X:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            capturePhoto(CustomerRepository.customerCode);
                        } else {
                            Toast.makeText(this, getString(R.string.Msg_ProvideCameraPermission), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 7:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // Code 7 replays the deferred day action. After a real day end (action
                            // 2 without cancellation), the route summary opens when a summary
                            // block for 7 is configured.
                            startOrEndDay(pendingLocationMode, isSyncRequired);
                            if (pendingLocationMode == 2 && !isSyncRequired) {
                                boolean endOfDayRouteSummaryConfigured = DbRouteVisitSummary.checkRouteVisitSummaryBlockAvailable(7) > 0;
                                if (endOfDayRouteSummaryConfigured)
                                    startActivity(new Intent(this, RouteSummaryActivity.class));
                            }
                        } else
                            Toast.makeText(this, getString(R.string.Msg_ProvideLocationPermission), Toast.LENGTH_LONG).show();

                }
            }
        } catch (Exception e) {
            AppLogger.logException("onRequestPermissionsResult", e, getClass().getName(), true);
        }
    }


    @Override
    public final void onRestart() {
        // Marks the app as being in the foreground again.
        if (sessionState == null) sessionState = SyncState.getInstance();
        sessionState.inBackground = false;
        super.onRestart();
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            if (sessionState == null) sessionState = SyncState.getInstance();
            isBannerShowing = true;
            sessionState.inBackground = false;
            try {
                // End of day is offered only while the day is running (step 1), matching what
                // setNavigationViewMenu and startOrEndDay set.
                if (navigationView != null && navigationView.getMenu().findItem(R.id.nav_end_day) != null) {
                    navigationView.getMenu().findItem(R.id.nav_end_day)
                            .setVisible(sessionState.currentStep != 0 && sessionState.currentStep != 2);
                    navigationView.invalidate();
                }
            } catch (Exception e) {
                AppLogger.logException("startOrEndDay", e, "BaseNavigation", true);
            }
            updateNotificationBadge();

            // Developer Options...
            if (CommonUtils.isDeveloperOptionEnabled(this) && sessionState.blockDeveloperOptions) {
                if (!errorDialog.isShowing()) errorDialog.show();
            } else
                errorDialog.dismiss();

            // When the XSD database adapter is gone, the app goes back to MainActivity, clearing
            // the screens above it.
            if (!sessionState.xsdEnabled) {
                if (SyncState.getInstance().getXsdDbAdapter() == null) {
                    AppLogger.trace("Reloading the app ", "BaseNavigation", 2, "NAV", false);
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }

        } catch (Exception e) {
            AppLogger.logException("onResume", e, "BaseNavigation", true);
        }
    }


    public final void addMenuItemsToNavDrawer(int menuNumber) {
        Menu menu = navigationView.getMenu();
        // Entries go into the route drawer (1) at order 14 and into the customer drawer at order
        // 15. Each entry gets its own group number, 1 to n, and an empty title, which
        // setNavigationViewMenu uses to find and fill the item.
        int itemOrder = menuNumber == 1 ? 14 : 15;
        try {
            int count = 0;
            for (ListItem item : menuEntries) {
                count++;
                menu.add(count, item.itemId, itemOrder, "");
            }
            navigationView.invalidate();
        } catch (Exception e) {
            AppLogger.logException("addMenuItemInNavMenuDrawer", e, "BaseNavigation", true);
        }
    }


    /**
     * Yes opens proof-of-delivery capture (request code 15) with the asset placement flag; No
     * skips it and builds the PDF for the given order value.
     */
    public final void startCapturePodDialog(final double currentTrxOrdValue, final boolean assetPlacementRequest) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.msg_dialog_continue_sign_POd)).setCancelable(false)
                    .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppLogger.trace("Yes clicked", "PodDialogListener", 3, "NAV", false);
                            Intent podIntent = new Intent(BaseNavigationActivity.this, CapturePOD.class);
                            podIntent.putExtra("AssetPlacementRequest", assetPlacementRequest);
                            startActivityForResult(podIntent, 15);
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), (dialog, which) -> {
                        new PdfGenerationTask(this, currentTrxOrdValue).execute();
                        dialog.dismiss();
                    });
            builder.create().show();
        } catch (Exception e) {
            AppLogger.logException("startCapturePODAlertDialog", e, "OrderHomeActivity", true);
        }
    }


    /**
     * Shows the item and routes its clicks to bottomNavListener. Offline, every item joins
     * bottomMenuLayouts. Online, an item whose menuCounterConfig digit is 0 returns early and
     * joins neither list: with "1021", index 1 is skipped while 0, 2 and 3 get counter rows 1, 2
     * and 1.
     */
    public final void addNavItemLayout(LinearLayout menuItemLayout, int menuItemIndex) {
        menuItemLayout.setVisibility(View.VISIBLE);
        menuItemLayout.setOnClickListener(bottomNavListener);
        if (isOnline) {
            if (Character.getNumericValue(RouteSettings.menuCounterConfig.charAt(menuItemIndex)) > 0)
                counterItems.add(new RowEntry(menuItemLayout, Character.getNumericValue(RouteSettings.menuCounterConfig.charAt(menuItemIndex))));
            else return;
        }
        bottomMenuLayouts.add(menuItemLayout);
    }


    /**
     * Shows the GPS failure message with a single OK handled by GpsFailedOkListener.
     */
    public final void showGpsFailedDialog(final String message) {
        try {
            AppLogger.info("showGPSFailedMessage: " + message, "BaseNavigation");
            AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_GpsError))
                    .setMessage(message).setPositiveButton(getString(R.string.Msg_Ok), new GpsFailedOkListener()).create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(appResources.getColor(R.color.NeutralBtnColor, null));
        } catch (Exception e) {
            ErrorReporter.report(this, "showGPSFailedMessage", e, true);
        }
    }


    public final void showMasterGeoCodeAlert() {
        try {
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
            alertdialog.setTitle(getString(R.string.Msg_MasterGeoCodeAlert)).setMessage(getString(R.string.Msg_MasterGeoCodeAlertMsg)).setPositiveButton(getString(R.string.Msg_Yes), (dialog, which) -> {
                if (dialog != null)
                    dialog.dismiss();
                // isBackPressed makes startVisit skip its forced GPS start, since the user chose
                // to go on without a master geocode.
                isBackPressed = true;
                startVisit();
            }).setNegativeButton(getString(R.string.Msg_No), new MasterGeoCodeNoListener());
            AlertDialog alertDialog = alertdialog.create();
            alertDialog.show();
        } catch (Exception e) {
            ErrorReporter.report(this, "showMasterGeoCodeAlert", e, true);
        }
    }


    /**
     * Mandatory master geocode alert; OK goes to MandatoryOkListener and offers no way to continue
     * the visit here.
     */
    public final void showMasterGeoCodeMandatoryAlert() {
        try {
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
            alertdialog.setTitle(getString(R.string.Msg_MasterGeoCodeAlert)).setMessage(getString(R.string.Msg_MasterGeoCodeMandatoryAlertMsg)).setPositiveButton(getString(R.string.LblText_Ok), new MandatoryOkListener());
            AlertDialog alertDialog = alertdialog.create();
            alertDialog.show();
        } catch (Exception e) {
            ErrorReporter.report(this, "showMasterGeoCodeMandatoryAlert", e, true);
        }
    }


    @Override
    public void onAlertOk(int mode) {
        // Mode 3 is logout, refused while background sync (syncStatus 2) or an upload sync is
        // running.
        if (mode == 3) {
            if (sessionState.syncStatus == 2 || sessionState.isUploadSyncInProgress) {
                AppLogger.warn("Background sync in progress with isUploadSyncInProgress: " + sessionState.isUploadSyncInProgress);
                Toast.makeText(this, R.string.Msg_Text_Background_Sync_Progress, Toast.LENGTH_LONG).show();
            } else {
                sessionState.setBackgroundSync(false);
                Intent intent = new Intent("com.evdenor.xnappsalesng.intentaction.msg.logout");
                intent.putExtra("com.evdenor.xnappsalesng.intentdata.logoffmode", 1);
                sendBroadcast(intent);
            }
        }
    }


    /**
     * Asks the user to start a visit before the given operation; Start runs the whole start flow,
     * and no goes back without doing anything.
     */
    public final void showStartVisitDialog(final String startVisitMessage) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_alert_dlg, null);
            TextView txtTitle = layout.findViewById(R.id.tvTitle);
            TextView txtMessage = layout.findViewById(R.id.tvMessage);
            txtTitle.setText(getResources().getString(R.string.LblText_alert));
            txtMessage.setText(getResources().getString(R.string.Msg_mandetory_StartVisit, startVisitMessage));
            Button btnOK = layout.findViewById(R.id.btnOK);
            Button btnNoThanks = layout.findViewById(R.id.btnCancel);
            btnOK.setText(getString(R.string.Lbl_Start_Visit));
            btnNoThanks.setText(getString(R.string.Msg_No));
            GradientDrawable okDrawable = (GradientDrawable) btnOK.getBackground().getCurrent();
            okDrawable.setColor(appResources.getColor(R.color.NeutralBtnColor, null));
            GradientDrawable cancelDrawable = (GradientDrawable) btnNoThanks.getBackground().getCurrent();
            cancelDrawable.setColor(appResources.getColor(R.color.NeutralBtnColor, null));

            // The shared builder gets this view, and the listeners below read alertDialog, which
            // is assigned before the dialog can be clicked.
            alertDialogBuilder.setView(layout);
            btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startVisitOperation();
                    alertDialog.dismiss();
                }
            });
            btnNoThanks.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } catch (Exception e) {
            AppLogger.logException("showStartVisitAlertDialog", e, "BaseNavigation", true);
        }
    }


    /**
     * Asset scanning opens under request code 17 with the SCREEN extra OPERATIONMENU, and the
     * online bottom menu moves on to the next step.
     */
    public final void startAssetTracking() {
        try {
            Intent assetTrackingIntent = new Intent(this, AssetTrackingActivity.class);
            assetTrackingIntent.putExtra("SCREEN", "OPERATIONMENU");
            startActivityForResult(assetTrackingIntent, 17);
            if (isOnline) {
                enableNextMenuItem(R.id.menu_asset);
            }
        } catch (Exception e) {
            ErrorReporter.report(this, "startAssetTracking", e, true);
        }
    }


    /**
     * Collections open under request code 4 without allocation.
     */
    public final void openCollections() {
        Intent collectionIntent = new Intent(this, CollectionsActivity.class);
        collectionIntent.putExtra("ALLOCATION", false);
        startActivityForResult(collectionIntent, 4);
        if (isOnline) {
            enableNextMenuItem(R.id.menu_collection);
        }
    }


    /**
     * When a position exists for a customer without a geocode and the caller asks, the user
     * confirms before the location is captured again; otherwise capture starts at once with
     * locOffDialogShowing as its logging flag.
     */
    public final void startGps(boolean locOffDialogShowing, boolean showGeoCodedPrompt) {
        try {
            if (geoCodeMissing && latitude != 0.0 && longitude != 0.0 && showGeoCodedPrompt) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_GeoCodedAlready)).setPositiveButton(getString(R.string.Msg_Yes), new GpsStartDialogListener(this, locOffDialogShowing))
                        .setNegativeButton(getString(R.string.Msg_No), new ConditionalDismissListener(this))
                        .create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(appResources.getColor(R.color.NeutralBtnColor, null));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(appResources.getColor(R.color.NeutralBtnColor, null));
            } else {
                // Start recapturing GPS...
                startGpsCapturing("", locOffDialogShowing, false, false);
            }
        } catch (Exception e) {
            ErrorReporter.report(this, "startGPS", e, true);
        }
    }


    /**
     * Draws the counter layout into a bitmap for the toolbar. A count of 0 hides the badge panel;
     * otherwise the number is shown over the filter icon background.
     */
    public final BitmapDrawable buildCounterDrawable(int count) {
        Bitmap view = null;
        try {
            View menuItemLayout = LayoutInflater.from(this).inflate(R.layout.counter_menuitem_layout, null);
            menuItemLayout.setBackgroundResource(R.drawable.ic_menu_filter);
            if (count == 0) {
                menuItemLayout.findViewById(R.id.counterValuePanel).setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) menuItemLayout.findViewById(R.id.count);
                tv.setText("" + count);
            }
            // Measured without limits and laid out at its natural size, because the view is never
            // attached to a window.
            menuItemLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            menuItemLayout.layout(0, 0, menuItemLayout.getMeasuredWidth(), menuItemLayout.getMeasuredHeight());
            menuItemLayout.setDrawingCacheEnabled(true);
            menuItemLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            view = Bitmap.createBitmap(menuItemLayout.getDrawingCache());
            menuItemLayout.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            ErrorReporter.report(this, "buildCounterDrawable", e, true);
        }
        return new BitmapDrawable(getResources(), view);
    }


    /**
     * Clears the sample flag, then checks attendance and, with the start geocode check on, the
     * start geocode. Asset status "C" with scanning not waived goes to scanning when a visit is
     * open and to the start-visit prompt otherwise; any other unknown status does nothing.
     */
    public final void handleOrderClick() {
        try {
            AppPreferences.writeIntPreference("isSampleOrder", 0);
            boolean attendanceMarked = DbCommon.isAttendanceMarked();
            boolean locationMissing = false;

            if (AppConfig.checkStartGeoCode == 1) {
                locationMissing = isStartGeoCodeMissing();
            }

            if (!attendanceMarked) {
                startDailyAttendance();
            } else {

                if (CustomerSalesStats.assetOwnershipStatus != null && CustomerSalesStats.assetOwnershipStatus.length() > 0) {
                    if (CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("R")) {
                        if (locationMissing) {
                            showGeoCodeFailedDialog(5, false);
                        } else {
                            openOrderHome();
                        }
                    } else if (CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("N")) {
                        CommonUtils.showAlertDialog(this, getString(R.string.Msg_Prompt), getString(R.string.Msg_Asset_not_Found));
                    } else if (CustomerSalesStats.assetOwnershipStatus.equalsIgnoreCase("C")) {
                        if (CustomerSalesStats.scanWaiveFlag == 0) {
                            if (CustomerVisitDb.visitKey != 0) {
                                startAssetTracking();
                            } else {
                                showStartVisitDialog(getResources().getString(R.string.LblText_Order));
                            }
                        } else {
                            if (locationMissing) {
                                showGeoCodeFailedDialog(5, false);
                            } else {
                                openOrderHome();

                            }
                        }
                    }
                } else {
                    if (locationMissing) {
                        showGeoCodeFailedDialog(5, false);
                    } else {
                        openOrderHome();

                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(this, "bottomNavItemOrderClick ", e, true);
        }
    }


    /**
     * Posts the configured credentials with source_id "other" to the configured KPI service's
     * verify endpoint; the reply comes back as a broadcast under the given action.
     */
    public final void callShelfwatchKpiApi() {
        try {
            JSONObject params = new JSONObject();
            params.put("username", AppConfig.shelfwatchUsername);
            params.put("password", AppConfig.shelfwatchPassword);
            params.put("source_id", "other");
            AppLogger.trace("callShelfwatchKPIApi", getClass().getSimpleName(), 2, "NAV", false);
            new RestCallTask(this, getResources().getString(R.string.MsgTxt_Please_Wait), true).execute(AppConfig.shelfwatchUrl, "verify", "POST", "com.evdenor.xnappsalesng.intentdata.shelfwatch_kpi_url", params.toString());
        } catch (Exception e) {
            ErrorReporter.report(this, "callShelfWatchKPIApi", e, true);
        }
    }


    /**
     * Starts a location capture, or prompts for what it needs. Without GPS hardware it only shows
     * a toast. The arguments are saved first so a later permission grant can replay the call.
     */
    public final void startGpsCapturing(String toastMessage, boolean isLogging, boolean gpsFinishRequest, boolean rejectAutoLocation) {
        try {
            final LocationManager manager = (LocationManager) getSystemService(
                    Context.LOCATION_SERVICE);
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                String message = getString(R.string.Msg_Gpsnotsupport);
                Toast.makeText(BaseNavigationActivity.this, message, Toast.LENGTH_LONG).show();
                return;
            }
            this.gpsMessage = toastMessage;
            this.dialogShowing = isLogging;
            this.gpsFinishRequested = gpsFinishRequest;
            // Without location permission the call stops; the permission result arrives under
            // GPS_PERMISSION_REQUEST_CODE and replays the capture.
            if (!CommonUtils.arePermissionsGranted(BaseNavigationActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    GPS_PERMISSION_REQUEST_CODE)) {
                String coarsePermission = getString(R.string.Msg_ProvideLocationPermission);
                Toast.makeText(BaseNavigationActivity.this, coarsePermission, Toast.LENGTH_LONG).show();
                return;
            }
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // A capture under forced capture mode 1 that is not a logging one marks the GPS
                // check done for startVisit.
                gpsCheckDone = RouteSettings.gpsCaptureMode == 1 && !isLogging;
                // With developer options on, no capture starts; the blocking dialog appears when
                // the session blocks developer mode.
                if (CommonUtils.isDeveloperOptionEnabled(this)) {
                    if (errorDialog != null && !errorDialog.isShowing() && sessionState.blockDeveloperMode) {
                        errorDialog.show();
                    }
                } else {
                    GpsCapture gpsCapture;
                    // Finish requests pass rejectAutoLocation through to GpsCapture. Logging
                    // captures report to drawerListener, auto-capture mode 1 asks for automatic
                    // capture, and the plain case uses the short constructor with no handler.
                    if (gpsFinishRequest) {
                        if (rejectAutoLocation) {
                            gpsCapture = new GpsCapture(BaseNavigationActivity.this, drawerListener,
                                    false, CustomerRepository.customerId, rejectAutoLocation);
                        } else if (toastMessage.isEmpty()) {
                            gpsCapture = new GpsCapture(BaseNavigationActivity.this,
                                    CustomerRepository.customerId, false);
                        } else {
                            gpsCapture = new GpsCapture(BaseNavigationActivity.this, drawerListener,
                                    false, CustomerRepository.customerId, false);
                        }
                    } else if (isLogging) {
                        gpsCapture = new GpsCapture(BaseNavigationActivity.this, drawerListener,
                                false, CustomerRepository.customerId, false);
                    } else if (RouteSettings.gpsAutoCapture == 1) {
                        gpsCapture = new GpsCapture(BaseNavigationActivity.this, drawerListener,
                                true, CustomerRepository.customerId, false);
                    } else {
                        gpsCapture = new GpsCapture(BaseNavigationActivity.this, CustomerRepository.customerId, false);
                    }
                    gpsCapture.startGps();
                }
            } else {
                // GPS provider is off. The settings prompt appears only when toastMessage is empty
                // while a fix is being acquired, or when a finish request was made, since
                // gpsFinishRequested was just set from gpsFinishRequest. toastMessage must not be
                // null here or at the isEmpty check above; a null ends in the catch block.
                if ((toastMessage.equals("") && isAcquiringGps) || gpsFinishRequested) {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(this.getString(R.string.Msg_Prompt))
                            .setMessage(getString(R.string.Msg_Gpsturnon))
                            .setPositiveButton(getString(R.string.Msg_Yes), new LocationSettingsDialogListener(this))
                            .setNegativeButton(getString(R.string.Msg_No), new GpsPromptDismissListener())
                            .show();
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(this, "startGpsCapturing", ex, true);
        }
    }


    /**
     * File name is "<routeKey>_<name>.jpg" with "/" in the name replaced by "_". Unless param213
     * is 2, the existing picture is deleted first.
     */
    public final void capturePhoto(String pictureName) {
        try {
            AppLogger.trace("captureImage", this.getClass().getSimpleName(), Log.VERBOSE, "TRACE", false);
            if (CommonUtils.arePermissionsGranted(BaseNavigationActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE_CAMERA_X)) {
                Intent intent;
                if (RouteSettings.param213 != 2) {
                    this.deleteCustomerProfileImage(RouteRepository.routeKey + "_"
                            + pictureName.replaceAll("/", "_"));
                }
                // Camera type 0 uses the system camera writing to a shared URI; other types open
                // CameraXActivity with the file path. Both use request code 1.
                if (AppConfig.cameraType == 0) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = getExternalFilesDir("/Customer Profile");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File destination = new File(file.getPath(), RouteRepository.routeKey + "_"
                            + pictureName.replaceAll("/", "_") + ".jpg");
                    Uri photoUri = CommonUtils.getCaptureImageUri(BaseNavigationActivity.this,
                            "/Customer Profile", RouteRepository.routeKey
                                    + "_" + pictureName.replaceAll("/", "_") + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent = new Intent(this, CameraXActivity.class);
                    File imageFile = getCustomerImageFile(pictureName.replaceAll("/", "_"));
                    intent.putExtra("imageFilePath", imageFile.getPath());
                }
                startActivityForResult(intent, CAMERA_PERMISSION_REQUEST_CODE);
            }
        } catch (Exception e) {
            AppLogger.logException("captureImage", e, this.getClass().getName(), true);
        }
    }


    /**
     * Action 1 starts the day (step 1) and stores its start position; action 2 ends it (step 2)
     * with the end position, or, with dayFinalizeCancellation, clears the end details and returns
     * to step 1. Other actions change nothing but still refresh the drawer.
     */
    public final void startOrEndDay(int action, boolean dayFinalizeCancellation) {
        try {
            RouteDayDetails routeDayDetails = new RouteDayDetails();
            Toast t1;
            String msg;
            if (action == 1) // starting day
            {
                sessionState.currentStep = 1;
                // Positions are stored as text, longitude as X and latitude as Y.
                routeDayDetails.startGeoCodeX = String.valueOf(sessionState.longitude);
                routeDayDetails.startGeoCodeY = String.valueOf(sessionState.latitude);
                routeDayDetails.insertOrUpdateStartDayDetails();
                msg = getResources().getString(R.string.Msg_StartDay_Done);
                t1 = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                t1.show();
            } else if (action == 2) // ending day
            {
                if (dayFinalizeCancellation) {
                    sessionState.currentStep = 1;
                    routeDayDetails.clearEndDayDetails();
                    msg = getResources().getString(R.string.Msg_CancelEndDay_Done);
                    t1 = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                } else {
                    sessionState.currentStep = 2;
                    routeDayDetails.endGeoCodeX = String.valueOf(sessionState.longitude);
                    routeDayDetails.endGeoCodeY = String.valueOf(sessionState.latitude);
                    routeDayDetails.updateEndDayDetails();
                    msg = getResources().getString(R.string.Msg_EndDay_Done);
                    t1 = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                }
                t1.show();

            }

            try {
                // End of day stays visible only while the day is running, the same rule as in
                // setNavigationViewMenu and onResume.
                if (navigationView != null && navigationView.getMenu().findItem(R.id.nav_end_day) != null) {
                    MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_end_day);
                    menuItem.setVisible(!((sessionState.currentStep == 0)
                            || (sessionState.currentStep == 2)));
                    navigationView.invalidate();
                }
            } catch (Exception ex) {
                AppLogger.logException("startOrEndDay", ex, TAG, true);
            }
            sessionState.cacheC.notifyWaiter();
        } catch (Exception e) {
            AppLogger.logException("startOrEndDay", e, TAG, true);
        }
    }


    //Check for mixed Online and Offline sessions for the day
    public final void updateDayMask() {
        // Any digit above 1 makes the day mixed. Otherwise any non-empty mask other than
        // "11111000" and "11111111" also does: "11211000" and "1111" both set isOnline, "11111000"
        // leaves it as it was.
        for (int i = 0; i < RouteSettings.dayMask.length(); i++) {
            if (Character.getNumericValue(RouteSettings.dayMask.charAt(i)) > 1) {
                isOnline = true;
            }
        }
        if (!RouteSettings.dayMask.equals("")) {
            if (!(RouteSettings.dayMask.equals("11111000")
                    || RouteSettings.dayMask.equals("11111111"))) {
                isOnline = true;
            }
        }
    }


    /**
     * Opens ordering under REQUEST_ID_ORDER_ACTIVITY.
     */
    public final void openOrderHome() {
        Intent intentOrder = new Intent(this, OrderHomeActivity.class);
        startActivityForResult(intentOrder, REQUEST_ID_ORDER_ACTIVITY);
    }


    /**
     * With camera permission, and unless param213 is 2, the user confirms replacing the current
     * picture before capture; with param213 2 capture starts directly.
     */
    public final void startPhotoCapture(final String pictureName) {
        try {
            if (CommonUtils.arePermissionsGranted(BaseNavigationActivity.this,
                    new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE)) {
                if (RouteSettings.param213 != 2) {
                    AlertDialog alertDialog = new AlertDialog
                            .Builder(this)
                            .setMessage(getString(R.string.Msg_CurentPictureReplaced))
                            .setPositiveButton(getString(R.string.Msg_Ok), new PhotoCaptureOkListener(pictureName))
                            .setNegativeButton(getString(R.string.LblText_cancel), new DialogCancelListener())
                            .create();
                    alertDialog.show();

                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(themedResources.getColor(R.color.NeutralBtnColor, null));
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(themedResources.getColor(R.color.NeutralBtnColor, null));
                } else {
                    capturePhoto(pictureName);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(this, "startPhotoCapture", ex, true);
        }
    }


    /**
     * Non-cancelable notice that a customer picture is required; OK starts the capture for the
     * current customer code.
     */
    public final void showCustomerImageAlert() {
        try {
            AlertDialog.Builder imageDlgBuilder = new AlertDialog.Builder(this);
            imageDlgBuilder.setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Msg_Customer_Image_Mandatory))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.Msg_Ok), new CustomerImageAlertListener());
            AlertDialog imageDialog = imageDlgBuilder.create();
            imageDialog.show();
        } catch (Exception e) {
            ErrorReporter.report(this, "customerImageCaptureAlert", e, true);
        }
    }


    /**
     * param359 2 (the invoice is chosen first, the return collection screen) takes priority over
     * inventoryReturnStyle. With mixed online days,
     * the next menu item is enabled right after launch, without waiting for the result.
     */
    public final void openReturnActivity() {
        Intent intent;
        if (RouteSettings.param359 == 2) {
            intent = new Intent(BaseNavigationActivity.this, InvoiceReferenceDetailsActivity.class);
        } else {
            if (AppConfig.inventoryReturnStyle == 2) {
                intent = new Intent(BaseNavigationActivity.this, ReturnDescriptionActivity.class);
            } else {
                intent = new Intent(BaseNavigationActivity.this, ReturnDamageActivity.class);
            }
        }
        startActivityForResult(intent, RETURN_ACTIVITY_RESULT);
        if (isOnline) {
            enableNextMenuItem(R.id.menu_return);
        }
    }


    /**
     * Opens attendance entry with today's date in two formats and a flag asking it to continue
     * into a visit start.
     */
    public final void startDailyAttendance() {
        try {
            Toast.makeText(this, getString(R.string.Msg_Mark_Attendance), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, AttendanceEntryActivity.class);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.attendanceDate",
                    CommonUtils.formatCurrentDate("dd MMMM yyyy"));
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.attendanceDateTime    ",
                    CommonUtils.formatCurrentDate("yyyy-MM-dd"));
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.startVisit", true);
            startActivity(intent);
        } catch (Exception ex) {
            ErrorReporter.report(this, "dailyAttendance", ex, true);
        }
    }


    /**
     * Stock take opens under REQUEST_CODE_STOCK_TAKE, and the online bottom menu moves on.
     */
    public final void openStockTake() {
        Intent intent = new Intent(this, StockTakeScreenActivity.class);
        startActivityForResult(intent, REQUEST_CODE_STOCK_TAKE);
        if (isOnline) {
            enableNextMenuItem(R.id.menu_stock);
        }
    }


    /**
     * Deletes the file accepted by ProfileImageFilter whose name is pictureName plus ".jpg",
     * creating the folder first if it is missing.
     */
    public final void deleteCustomerProfileImage(String pictureName) {
        try {
            ProfileImageFilter filter = new ProfileImageFilter();
            File file = getExternalFilesDir("/Customer Profile");
            if (!file.exists()) {
                file.mkdir();
            }
            File[] files = file.listFiles(filter);
            for (File currentFile : files) {
                if (currentFile.getName().equals(pictureName + ".jpg")) {
                    AppLogger.trace("deleteImgCustProfile - CustomerId :" + CustomerRepository.customerId +
                            ", Deleted File:" + currentFile.getName(), this.getClass().getSimpleName(), Log.VERBOSE, "TRACE", false);
                    currentFile.delete();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("deleteImgCustProfile", ex, this.getClass().getName(), true);
        }
    }


    /**
     * Clears the four visit entry fields, forces a GPS capture when capture mode 1 is on and
     * neither gpsCheckDone nor isBackPressed is set, records the start time, and opens the visit
     * for the session's current customer.
     */
    public final void startVisit() {
        isPaused = false;
        this.sessionState.offline = false;
        try {
            this.sessionState.visitEntryFirst = "";
            this.sessionState.visitEntrySecond = "";
            this.sessionState.visitEntryThird = "";
            this.sessionState.visitEntryFourth = "";

            // Force GPS capture on visit start when configured
            if (RouteSettings.gpsCaptureMode == 1 && !gpsCheckDone && !isBackPressed) {
                startGps(false, false);
            }
            this.sessionState.synced = true;
            AppConstants.visitStartTime = System.currentTimeMillis();
            String visitGenKey = " visitKeyGeneration - CustomerCode -> " + CustomerRepository.customerCode + ", CustomerId -> " + CustomerRepository.customerId + ", Visited StartTime -> " + AppConstants.visitStartTime;
            AppLogger.info(visitGenKey);
            openCustomerVisit(this.sessionState.currentCustomerRecord.customerId);
        } catch (Exception e) {
            ErrorReporter.report(this, "visitKeyGeneration", e, true);
        }
        // This runs outside the try, so the geocode match is updated even if opening the visit
        // failed, at the position the visit start wrote.
        String LogEvent = "startVisit - ForceGPS -> UpdateGeoCodeMatch";
        AppLogger.trace(LogEvent, this.getClass().getSimpleName(), Log.VERBOSE, EVENT, false);
        RouteVisitRepository repository = new RouteVisitRepository(this);
        repository.updateGeoCodeMatch(this, CustomerRepository.customerId, false, sessionState.latitude, sessionState.longitude);
    }


    public final void showClearCartDialog() {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.custom_alert_dlg, null);
            TextView title = alertLayout.findViewById(R.id.tvTitle);
            TextView content = alertLayout.findViewById(R.id.tvMessage);
            title.setText(getResources().getString(R.string.LblText_alert));
            content.setText(getResources().getString(R.string.MsgTxt_Cart_Confirm_Clear));
            Button btnYes = alertLayout.findViewById(R.id.btnOK);
            Button btnNo = alertLayout.findViewById(R.id.btnCancel);
            btnYes.setText(getString(R.string.LblText_Yes));
            btnNo.setText(getString(R.string.Msg_No));
            GradientDrawable bgColorBtnDrAct = (GradientDrawable) btnYes.getBackground().getCurrent();
            alertDialogBuilder.setView(alertLayout);

            btnYes.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Yes clears the session order lines and the held regular order (type 0),
                    // refreshes the count, then reopens the operation whose label matches
                    // currentTitle: order, sample order, shop by category or customer promotions.
                    // Any other title only clears.
                    alertDialog.dismiss();
                    sessionState.orderLines.clear();
                    DbOrderTransaction.clearHeldOrder(CustomerRepository.customerId, 0);
                    showCartCount();
                    if (currentTitle.equals(getString(R.string.LblText_Order))) {
                        handleOrderClick();
                    } else if (currentTitle.equals(getString(R.string.LblText_Sample_Order))) {
                        openSampleOrder();
                    } else if (currentTitle.equals(getString(R.string.LblMenu_item_shp_category))) {
                        AppPreferences.writeIntPreference("isSampleOrder", 0);
                        startActivity(new Intent(BaseNavigationActivity.this, OrderHierarchyListActivity.class));
                    } else if (currentTitle.equals(getString(R.string.LblMenu_Customer_Promo_List))) {
                        AppPreferences.writeIntPreference("isSampleOrder", 0);
                        startActivity(new Intent(BaseNavigationActivity.this, CustomerPromotionListActivity.class));
                    }
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });


            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            AppLogger.logException("showStartVisitAlertDialog", e, TAG, true);
        }
    }


    /**
     * With greetings on, mode 0 asks whether the greeting was done. Other modes show the customer
     * message only the first time, while CustomerHomeActivity.firstLoad is false, and set that
     * flag so later starts go straight on. With greetings off the gates run at once.
     */
    public final void startVisitOperation() {
        try {
            String message = "startVisitOperation ";
            AppLogger.logInfo(message, TAG);
            boolean showGreetingEngaged = AppConfig.greetingEngaged == 1;
            if (showGreetingEngaged) {
                if (AppConfig.greetingMode == 0) {
                    promptGreetingDone();
                } else if (!CustomerHomeActivity.firstLoad) {
                    handleGreetingMessage();
                    CustomerHomeActivity.firstLoad = true;
                } else {
                    startVisitWithGreeting();
                }
            } else {
                startVisitWithGreeting();
            }
        } catch (Exception e) {
            AppLogger.logException("startVisitOperation", e, TAG, true);
        }
    }


    // Confirms replacing the current customer picture and starts the capture
    private final class PhotoCaptureOkListener extends DebouncedDialogClickListener {
        /**
         * Customer code or picture name the confirmed capture uses.
         */
        private final String pictureName;

        PhotoCaptureOkListener(String pictureName) {
            this.pictureName = pictureName;
        }

        @Override
        public final void handleClick(DialogInterface dialog, int which) {
            try {
                capturePhoto(pictureName);
            } catch (Exception e) {
                AppLogger.logException("startPhotoCapture", e, PhotoCaptureOkListener.class.getSimpleName(), true);
            }
        }
    }


    // Starts the mandatory customer picture capture for the current customer
    private final class CustomerImageAlertListener extends DebouncedDialogClickListener {
        @Override
        public final void handleClick(DialogInterface dialog, int which) {
            AppLogger.trace("customerImageCaptureAlert  - CustomerId = " + CustomerRepository.customerId,
                    CustomerImageAlertListener.class.getSimpleName(), Log.VERBOSE, EVENT, false);
            String customerCode = CustomerRepository.customerCode;
            startPhotoCapture(customerCode);
        }
    }


    /**
     * Downloads the import database zip on a background thread, unpacks it, and reports success or
     * failure to the UI thread through CarouselAdapter.
     */
    public final class ImportDbDownloadTask extends AsyncTask<String, Integer, Boolean> {

        public static final int TASK_CODE = 0;
        /**
         * Result of the last run; stays false when the download throws.
         */
        public boolean status = false;

        @Override
        public final Boolean doInBackground(String... importPath) {
            try {
                // Only the first path is used.
                status = downloadImportDbPathZip(importPath[0]);
            } catch (Exception e) {
                AppLogger.logError("doInBackground", e, "BaseNavigation", true);
            }
            return status;
        }

        @Override
        public final void onPostExecute(Boolean isImportDbDownloaded) {
            // Hands the result back to the activity on the UI thread
            CarouselAdapter task = new CarouselAdapter(this, 26, isImportDbDownloaded);
            runOnUiThread(task);
        }

        /**
         * Returns true only when the download produced a hash and the zip unpacked with result 1;
         * on failure the zip is deleted.
         */
        public final boolean downloadImportDbPathZip(String dbPath) {
            try {
                final String HOSTTITLE = sessionState.hostTitle;
                try {
                    // A path with ":<suffix>" after ".zip" loses the part after the last colon:
                    // "x/db.zip:ab12" becomes "x/db.zip".
                    if (dbPath.contains(".zip:")) {
                        dbPath = dbPath.substring(0,
                                dbPath.lastIndexOf(":"));
                    }
                } catch (Exception e) {
                    AppLogger.logError(
                            "downloadImportDbpathZip:Parsing DB Path String "
                                    + dbPath, e, ImportDbDownloadTask.class.getName(), true);
                }

                String result = downloadFileWithMd5(dbPath);
                // downloadFileWithMd5 returns "-1" when nothing was downloaded; anything else is
                // taken as the content hash.
                if (result.equals(String.valueOf(-1)) || result.equals(String.valueOf(-2)))
                {
                    AppLogger.info("downloadImportDbpathZip Error: " + result,
                            "SyncMethods");
                    return false;
                }

                // Any value other than 1, including this start value left when extraction throws,
                // counts as failure below.
                int successVal = 28;
                try {
                    String zipPath = HOSTTITLE
                            + "/ImportDbPath.zip";
                    String unzipLocation = HOSTTITLE
                            + "/";
                    // The unpacked database file name ends with the session's errorCount value and
                    // ".s3db".
                    String outputZipFileName = "XnappSalesNGDB_"
                            + sessionState.errorCount
                            + ".s3db";
                    File file = new File(zipPath);
                    int returnVal;
                    // Only a valid zip is extracted; the zip file is deleted after the attempt
                    // either way.
                    if (CommonUtils.isValidZipFile(BaseNavigationActivity.this, file)) {
                        ReturnTransactionBl returnBl = new ReturnTransactionBl(
                                zipPath, unzipLocation, outputZipFileName);
                        returnBl.extract();
                        returnVal = 1;
                    } else {
                        AppLogger.info(
                                "downloadImportDbpathZip:Decompressing file invalid ",
                                "SyncMethods");
                        returnVal = 28;
                    }
                   file.delete();
                   successVal = returnVal;
                } catch (Exception e) {
                    AppLogger.logError(
                            "downloadImportDbpathZip:Decompressing file ", e,
                            "SyncMethods", true);
                }
                if (successVal != 1) {
                    AppLogger.info("downloadImportDbpathZip Decompress Error "
                            + successVal, "SyncMethods");
                    try {
                        String zipPath = HOSTTITLE
                                + "/ImportDbPath.zip";
                        File file = new File(zipPath);
                        file.delete();
                    } catch (Exception e) {
                        AppLogger
                                .logError("downloadImportDbpathZip zip file delete ", e,
                                        getClass().getName(), true);
                    }
                    return false;
                }

            } catch (Exception e) {
                AppLogger.logError("downloadImportDbpathZip", e, "BaseNavigation", true);
                return false;
            }

            return true;
        }

        /*
         * Downloads the zip file into the server directory and returns the
         * MD5 hex of its content, or "-1" if nothing was downloaded
         */
        public final String downloadFileWithMd5(String urlAddress) {

            // Picks a client by network: mobile data uses the Apache client and is tried first,
            // Wi-Fi or a device with brand "generic" uses HttpURLConnection with a 30-second
            // connect timeout, and with neither nothing is fetched. The body is written to
            // ImportDbPath.zip in the server folder and hashed.
            String result = String.valueOf(-1);
            URL url;
            HttpURLConnection urlConnection = null;
            long downloadedSize = -1;
            InputStream inputStream = null;
            try {
                String DIRECTORY_PATH = sessionState.getServerUrl();
                File folder = new File(DIRECTORY_PATH + "/");
                // The target folder is created when missing, before any network work.
                if (!folder.isDirectory() || !folder.exists()) {
                    folder.mkdirs();
                }
                boolean isGeneric = "generic".equals(Build.BRAND
                        .toLowerCase());
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                boolean is3g = false;
                boolean isWifi = false;
                try {
                    is3g = connManager.getNetworkInfo(
                            ConnectivityManager.TYPE_MOBILE)
                            .isConnectedOrConnecting();

                } catch (Exception e) {
                    AppLogger
                            .info("downloadAndWriteToFileWithMD5HashImportDB: is3g is null ",
                                    "BaseNavigation");
                }

                try {
                    isWifi = connManager.getNetworkInfo(
                            ConnectivityManager.TYPE_WIFI)
                            .isConnectedOrConnecting();

                } catch (Exception e) {
                    AppLogger
                            .info("downloadAndWriteToFileWithMD5HashImportDB: isWifi is null ",
                                    "BaseNavigation");
                }
                // Data is copied in 512-byte chunks.
                byte[] bytes = new byte[512];
                if (is3g) {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet();
                    get.setURI(new URI(urlAddress));
                    HttpResponse response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    downloadedSize = entity.getContentLength();
                    inputStream = new BufferedInputStream(entity.getContent());

                } else if (isWifi || isGeneric) {
                    url = new URL(urlAddress);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(30000);
                    urlConnection.connect();
                    downloadedSize = urlConnection.getContentLength();
                    inputStream = urlConnection.getInputStream();
                } else {
                    downloadedSize = -2;
                }
                // No stream, from no usable network, leaves the result at "-1".
                if (inputStream != null) {
                    File localFile = new File(DIRECTORY_PATH,
                            "ImportDbPath.zip");
                    if (!localFile.exists())
                        localFile.createNewFile();
                    FileOutputStream fileStream = new FileOutputStream(localFile);
                    try {
                        /* md5 checksum is done here */
                        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                        DigestInputStream digestInputStream = new DigestInputStream(inputStream, md5Digest);

                        AppLogger.trace("PROGRESSDLG_STATUS_DOWNLOADING",
                                "BaseNavigation", "TRACE");
                        int count;
                        // Each chunk is written and fed into the MD5 digest, so the hash matches
                        // exactly the bytes saved.
                        while ((count = inputStream.read(bytes)) != -1) {
                            fileStream.write(bytes, 0, count);
                            int progress = bytes.length;
                            md5Digest.update(bytes, 0, count);
                        }
                        // md5 checksum done
                        byte[] digest = md5Digest.digest();
                        digestInputStream.close();
                        fileStream.close();
                        inputStream.close();
                        // The hex MD5 of the saved file is the success result.
                        result = CommonUtils.bytesToHex(digest);
                    } finally {
                        fileStream.close();
                    }
                } else {
                    AppLogger.info("downloadAndWriteToFile: inputStream is null ",
                            "BaseNavigation");
                    downloadedSize = -1;
                }
            } catch (UnknownHostException e) {
                AppLogger.logException(
                        "UnknownHostException downloadAndWriteToFile", e,
                        "BaseNavigation");
                downloadedSize = -2;
            } catch (ConnectException e) {
                AppLogger.logException("ConnectException downloadAndWriteToFile",
                        e, "BaseNavigation");
                downloadedSize = -2;
            } catch (MalformedURLException e) {
                AppLogger.logException(
                        "MalformedURLException downloadAndWriteToFile", e,
                        "BaseNavigation");
                downloadedSize = -2;
            } catch (ConnectTimeoutException e) {
                AppLogger.logException(
                        "ConnectTimeoutException downloadAndWriteToFile", e,
                        "BaseNavigation");
                downloadedSize = -2;
            } catch (Exception e) {
                AppLogger.logException("downloadAndWriteToFile", e, "BaseNavigation");
                downloadedSize = -1;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            // An empty download is only logged; its result is still the hash of zero bytes.
            if (downloadedSize == 0) {
                AppLogger.info(
                        "downloadAndWriteToFileWithMD5HashImportDB: empty file downloaded ",
                        "BaseNavigation");
            }
            return result;
        }
        /* End of Download Code */
    }
}
