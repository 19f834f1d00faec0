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
import app.util.CommonUtils;
import app.util.SyncState;
import app.util.ThemedResources;
import controller.DialogController;
import app.db2.DbCommon;
import app.dialogs.AppUpgradeDialogFragment;
import listeners.BlockCompleteListener;
import listeners.MenuActionListener;
import listeners.NavActionListener;
import app.model2.CategoryGroup;
import app.model2.FilterItem;
import app.model2.ListItem;
import route.CurrentRoute;
import services.ServiceHandle;
import settings.CurrentCustomer;
import settings.CurrentVisit;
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

/**
 * Base for activities with the navigation drawer. Its static fields are shared by every subclass
 * instance for the life of the process. Instance fields hold per-screen UI and state.
 */
public abstract class BaseNavigationActivity extends BaseActivity implements NavActionListener {

	public static double latitude;

	public static double longitude;

	public static int gpsAttemptCount;

	public static ThemedResources themedResources;

	public static final ArrayList<ListItem> listItems = new ArrayList<>();

	public static boolean canOrder = false;

	public static boolean isFirstLaunch = true;

	public static ArrayList<FilterItem> filterItems = new ArrayList<>();

	public static ArrayList<FilterItem> selectedFilterItems = new ArrayList<>();

	public static final ArrayList<CategoryGroup> categoryGroups = new ArrayList<>();

	public static ArrayList<String> selectedIds = new ArrayList<>();

	public static int cartIconIndex = 0;

	public static String currentMenuTitle = "";

	public static boolean isSyncRequired = false;

	public AlertDialog errorDialog;

	public AlertDialog.Builder alertDialogBuilder;

	public String title;

	public int[] drawerIconIds;

	public BlockCompleteListener navigationListener;

	public MenuActionListener actionListener;

	public ColorStateList iconTintList;

	public Context appContext;

	public AlertDialog alertDialog;

	public AlertDialog confirmDialog;

	public ArrayList counterItems;

	public ServiceHandle serviceHandle;

	public ArrayList bottomMenuLayouts;

	public ImageView expandIcon;

	public ImageView collapseIcon;

	public LinearLayout firstPanel;

	public LinearLayout secondPanel;

	public DialogController dialogController;

	public LinearLayout thirdPanel;

	public DrawerLayout drawerLayout;

	public LinearLayout fourthPanel;

	public NavigationView navigationView;

	public LinearLayout fifthPanel;

	public MenuItem selectedMenuItem;

	public LinearLayout sixthPanel;

	public Toolbar toolbar;

	public LinearLayout seventhPanel;

	public ImageView avatarImage;

	public LinearLayout eighthPanel;

	public TextView headerTextView;

	public TextView secondaryTitle;

	public SyncState sessionState;

	public IntentFilter intentFilter;

	public LinearLayout bottomLayout;

	public TextView cartCountText;

	public FloatingActionButton floatingButton;

	public CircularMenuView circularMenuView;

	public List<Integer> actionIds;

	public boolean drawerIndicatorEnabled;

	public String currentActivityName = "";

	public String activityInstanceAction = "";

	public String activityInstanceKey = "";

	public boolean isPaused = false;

	public boolean geoCodeMissing = false;

	public boolean isDestroyed = false;

	public boolean busy = false;

	public boolean isAcquiringGps = false;

	public boolean autoGeoCodeFailed = false;

	public boolean gpsCheckDone = false;

	public int fabActionId = 0;

	public boolean isBannerShowing = false;

	public boolean dialogShowing = false;

	public boolean isBackPressed = false;

	public String pendingTag = "";

	public double currentLatitude = 0.0;

	public double currentLongitude = 0.0;

	public boolean isOnline = false;

	public boolean isSearchVisible = false;

	public boolean isUpgradeRequired = false;

	public boolean isRefreshing = false;

	public int pendingLocationMode = 0;

	/**
	 * Order matters. The five session-wide actions are checked first: they finish every screen
	 * except MainActivity, which gets them through onBroadcastReceived. The instance, GroupCreate,
	 * AppMasterUpdated and importDb actions are consumed here, except AppMasterUpdated on
	 * MainActivity, which is forwarded. Any other action is forwarded too.
	 */
	public final BroadcastReceiver baseReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			boolean isLogout;
			try {
				// A broadcast with a null action throws here. It is logged and dropped before
				// anything else runs.
				isLogout = intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.logout");
			} catch (Exception exception) {
				AppLogger.logException("baseBroadcastReceiver", exception, "BaseNavigation", true);
				return;
			}
			BaseNavigationActivity activity = BaseNavigationActivity.this;
			try {
				if (!isLogout && !intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.msg.logout")
						&& !intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.msg.languagechange")
						&& !intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.msg.reset")
						&& !intent.getAction().equals("com.evdenor.xnappsalesng.intentaction.msg.forcedownload")
						&& !intent.getAction().equals("com.evdenor.xnappsalesng.INTENT_ACTION_START_SALESMAN_SUPPORT_APP")) {
					// A broadcast carrying this screen's instance action finishes it only when the
					// sender's key differs. The screen that sent it, with the same key, stays
					// open. One with no extras is ignored.
					if (intent.getAction().equals(activity.activityInstanceAction)) {
						if (intent.getExtras() == null || intent.getExtras()
								.getString("com.evdenor.xnappsalesng.intentaction.activityinstancekey", "").equals(activity.activityInstanceKey)) {
							return;
						}
						activity.finish();
						return;
					}
					// If extras are null, getExtras().getInt throws. The catch below logs it and
					// no toast is shown.
					if (intent.getAction().equals("GroupCreate")) {
						try {
							if (intent.getExtras().getInt("MessageStatus") == 2) {
								String sender = intent.getExtras().getString("Sender");
								String chatMessage = intent.getExtras().getString("Message");
								String groupCode = intent.getExtras().getString("GroupCode");
								int messageId = intent.getExtras().getInt("Message_Id");
								int chatStatus = intent.getExtras().getInt("ChatStatus");
								new ChatActivity().sendAckMessage(chatStatus, messageId, sender, groupCode);
								if (chatMessage != null && chatMessage.toUpperCase().contains("HTTP")) {
									activity.getString(com.evdenor.xnappsalesng.khz.R.string.Chat_LblText_ReceivedFile);
									// Raises a NullPointerException, which the catch below logs.
									throw null;
								}
								activity.getString(com.evdenor.xnappsalesng.khz.R.string.Chat_LblText_ReceivedFrom);
								throw null;
							}
							// Reached only when MessageStatus is not 2.
							Toast.makeText(activity, "Created group: " + intent.getExtras().getString("GroupName"), Toast.LENGTH_SHORT).show();
						} catch (Exception exception) {
							AppLogger.logException("receiver", exception, getClass().getSimpleName(), true);
						}
						return;
					}
					// On MainActivity this action falls through to the importDb check and is then
					// forwarded to onBroadcastReceived.
					if (intent.getAction().equals("com.evdenor.xnappselfie.intentaction.AppMasterUpdated")
							&& !activity.currentActivityName.equals("MainActivity")) {
						try {
							if (!CommonUtils.isAppVersionUpToDate(context)) {
								int appUpgradeMode = SessionLoader.getLatestApkVersion();
								boolean isTransactionPendingForUpload = DbCommon.checkTransactionsPendingForUpload();
								AppLogger.trace("appUpgradeMode : " + appUpgradeMode + ", isTransactionPendingForUpload: " + isTransactionPendingForUpload,
										"BaseNavigation", 2, "NAV", false);
								// No upgrade prompt is shown while transactions are still waiting
								// for upload. Mode 0 marks the session dirty and shows the dialog
								// fragment. Mode 1 uses showAppUpgradeDialog. Any other mode does
								// nothing.
								if (!isTransactionPendingForUpload) {
									if (appUpgradeMode == 0) {
										activity.sessionState.dirty = true;
										FragmentManager fm = activity.getSupportFragmentManager();
										// The message is a static field, so it is assigned before
										// the fragment is created and shown.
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
					if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.importDb")) {
						try {
							String response = null;
							if (intent.getExtras() != null) {
								response = intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
							}
							AppLogger.trace("Import db status : INTENT_IMPORT_DB", "BaseNavigation", 2, "TRACE", false);
							String toastMessage;
							// Outcomes: a null or empty response shows TextMsg_Error. A non-200
							// status, or status_id other than 1, shows error_API_not_exists. On
							// success it returns early and no toast is shown.
							if (response != null && !response.isEmpty()) {
								// A missing status extra reads as 0, which takes the non-200
								// branch.
								int responseCode = intent.getExtras() != null
										? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
								if (responseCode == 200) {
									JSONObject mainObject = new JSONObject(response);
									// optString returns "" for a missing status_id. parseInt then
									// throws NumberFormatException, which is logged, and no toast
									// appears.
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
				activity.onBroadcastReceived(context, intent);
			} catch (Exception exception) {
				AppLogger.logException("baseBroadcastReceiver", exception, "BaseNavigation", true);
			}
		}
	};

	public final NavigationDrawerListener drawerListener = new NavigationDrawerListener(this);

	/**
	 * Maps a menu action id to the icon resource shown for it.
	 */
	public static int getMenuIconRes(int actionId) {
		if (actionId == 1) {
			return com.evdenor.xnappsalesng.khz.R.drawable.ic_menu_filter;
		}
		if (actionId == 63) {
			return com.evdenor.xnappsalesng.khz.R.drawable.flower_glide;
		}
		// The resource-id comparisons run before the switch. A resource id equal to one of the
		// numeric cases below would return the icon chosen here instead.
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
	public static boolean isCustomerVisitStartGeoCodeFailed() {
		// Each key is the ?Name token in the SQL, with the '?' backslash-escaped. A LinkedHashMap
		// keeps the insertion order.
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		boolean isFailed = false;
		try {
			map.put("\\?CustomerID", String.valueOf(CurrentCustomer.customerId));
			map.put("\\?RouteKey", String.valueOf(CurrentRoute.routeKey));
			map.put("\\?VisitKey", String.valueOf(CurrentVisit.visitKey));
			// A visit counts as failed when either coordinate is exactly 0, not only when both
			// are. If no row matches, the count is 0 and the result is false.
			isFailed = SyncState.getInstance().getDatabase()
					.queryCount("SELECT COUNT(*) AS StartVisitGeoCode FROM RtCstOpControl WHERE  RouteKey = ?RouteKey AND CustomerID = ?CustomerID  AND VisitKey = ?VisitKey AND (StartGeoCodeX = 0 OR StartGeoCodeY = 0)",
					map) > 0L;
		} catch (Exception exception) {
			// On any query error the visit is reported as not failed.
			AppLogger.logException("isCustomerVisitStartGeoCodeFailed", exception, "BaseNavigation", true);
		}
		return isFailed;
	}

	/**
	 * True when the second flag exceeds 1, or when it is the only flag equal to 1
	 * and some other flag exceeds 1.
	 */
	public static boolean isOnlyOneFlagSet() {
		// Requires param275 to have at least two characters. A shorter or null value throws here
		// and is not caught. getNumericValue gives -1 for non-digits and 10 or more for letters,
		// so a letter at position 1 also returns true.
		if (Character.getNumericValue(RouteSettings.param275.charAt(1)) > 1) {
			return true;
		}
		int oneCount = 0;
		boolean isAnyMoreFlagSet = false;
		// The count includes position 1 itself. oneCount == 1 therefore means position 1 holds the
		// only 1.
		for (int i = 0; i < RouteSettings.param275.length(); i++) {
			if (Character.getNumericValue(RouteSettings.param275.charAt(i)) == 1) {
				oneCount++;
			} else if (Character.getNumericValue(RouteSettings.param275.charAt(i)) > 1) {
				isAnyMoreFlagSet = true;
			}
		}
		// Examples: "0102" gives true (one 1, and a 2 elsewhere). "0110" gives false (two 1s).
		// "0100" gives false (nothing above 1). "0300" returns true at the first check.
		return Character.getNumericValue(RouteSettings.param275.charAt(1)) == 1 && oneCount == 1 && isAnyMoreFlagSet;
	}
}
