/*
 * Dispatches one navigation-drawer selection for a BaseNavigationActivity. The constructor
 * captures the activity, the selected item id, the menu and the item, and run() switches on that
 * id. Most entries log the tap and start one screen, sometimes with intent extras. Others first
 * check shared static state (CustomerVisitDb.visitStatus, the CustomerRepository customer fields,
 * DivisionSettings.blockedStatus and AppConfig flags) and show a toast or dialog instead of
 * navigating. Header entries such as reports, settings and info do not navigate; they expand or
 * collapse their child items. An id with no case falls to a lookup of norm compliance entries by
 * alphabetic shortcut.
 */
package app.ui.listeners;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.logging.AppLogger;

import app.util.AppPreferences;
import app.util.SyncState;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.DivisionSettings;
import app.sales.PromotionRepository;
import app.sales.RouteRepository;
import app.sales.RouteSettings;
import app.sales.SalesQueries;
import app.db2.DbCommon;
import app.model2.ListItem;

import com.evdenor.xnappsalesng.activities.AttendanceDashboardActivity;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.activities.ChangePasswordActivity;
import com.evdenor.xnappsalesng.activities.ClaimsPeriodActivity;
import com.evdenor.xnappsalesng.activities.ConfigActivity;
import com.evdenor.xnappsalesng.activities.CreatePJP;
import com.evdenor.xnappsalesng.activities.CustomerPromotionListActivity;
import com.evdenor.xnappsalesng.activities.CustomerSegmentActivity;
import com.evdenor.xnappsalesng.activities.CustomerServiceReqListActivity;
import com.evdenor.xnappsalesng.activities.DailyReportActivity;
import com.evdenor.xnappsalesng.activities.ELearningActivity;
import com.evdenor.xnappsalesng.activities.EmbeddedDashboardActivity;
import com.evdenor.xnappsalesng.activities.IncentiveDashboardActivity;
import com.evdenor.xnappsalesng.activities.MediaMainActivity;
import com.evdenor.xnappsalesng.activities.MessageActivity;
import com.evdenor.xnappsalesng.activities.ModifiedBillsReport;
import com.evdenor.xnappsalesng.activities.NormComplianceReport;
import com.evdenor.xnappsalesng.activities.OrderHierarchyListActivity;
import com.evdenor.xnappsalesng.activities.OrderHistoryListActivity;
import com.evdenor.xnappsalesng.activities.OrderRequestStatus;
import com.evdenor.xnappsalesng.activities.OutletBalanceReportActivity;
import com.evdenor.xnappsalesng.activities.PayoutDetailsReportActivity;
import com.evdenor.xnappsalesng.activities.QsDashboardActivity;
import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.activities.SalesAchievementReportActivity;
import com.evdenor.xnappsalesng.activities.SalesmanSurveyActivity;
import com.evdenor.xnappsalesng.activities.SyncReportActivity;
import com.evdenor.xnappsalesng.activities.TPRInfoActivity;
import com.evdenor.xnappsalesng.activities.TransactionReportsActivity;
import com.evdenor.xnappsalesng.activities.WareHouseStockActivity;
import com.evdenor.xnappsalesng.activities.WebViewActivity;
import com.evdenor.xnappsalesng.chat.ChatTabList;
import com.evdenor.xnappsalesng.khz.R;

import listeners.BlockCompleteListener;

import java.util.ArrayList;

/**
 * Holds one drawer selection as a Runnable, so the handling can run after construction on whatever
 * thread runs it. Each field is final and set once by the constructor; run() reads them but
 * changes only the activity's state.
 */
public final class NavMenuItemSelection implements Runnable {
    /**
     * Activity whose screens, dialogs, drawer and shared fields (currentActivityName,
     * sessionState, navigationView, pendingTag, selectedMenuItem, isSearchVisible) the cases read
     * or change.
     */
    public final BaseNavigationActivity activity;
    /**
     * Resource id matched by the switch in run(); an id with no case goes to the shortcut lookup
     * in the default branch.
     */
    public final int itemId;
    /**
     * Menu read by the reports and settings cases to learn whether a child entry is currently
     * visible. The visibility changes themselves go through navigationView's menu instead.
     */
    public final Menu menu;
    /**
     * Selected item. For the customer promotion and shop-by-category entries its title becomes the
     * activity's pendingTag. In the default branch its alphabetic shortcut picks the norm
     * compliance entry.
     */
    public final MenuItem menuItem;

    public NavMenuItemSelection(BaseNavigationActivity baseNavigationActivity, int itemId, Menu menu, MenuItem menuItem) {
        this.activity = baseNavigationActivity;
        this.itemId = itemId;
        this.menu = menu;
        this.menuItem = menuItem;
    }

    /**
     * Handles the selection and returns from inside the case it matches; every branch ends in a
     * return, so no case falls into the next. Toasts, dialogs, menu visibility and startActivity
     * calls here all act on the activity's UI.
     */
    @Override // java.lang.Runnable
    public final void run() {
        Intent intent;
        // Attendance is queried before the switch on every selection, but only the task entry uses
        // the result.
        boolean attendanceMarked = true;
        if (!DbCommon.isAttendanceMarked()) {
            attendanceMarked = false;
        }
        int itemId = this.itemId;
        BaseNavigationActivity baseNavigationActivity = this.activity;
        Menu menu = this.menu;
        MenuItem menuItem = this.menuItem;
        // Cases are keyed by drawer item resource ids; since each branch returns on its own, the
        // order of the cases has no effect.
        switch (itemId) {
            case R.id.navEmbeddedDashboard:
                AppLogger.info("onToolBarMenuItemSelected - NAV_ITEM_EMBEDDED_DASHBOARD", "OnToolbarClickListener");
                // Only a qsDashboardEnabled value of exactly 1 opens the QS dashboard; any other
                // value, 0 included, falls back to the embedded dashboard.
                if (AppConfig.qsDashboardEnabled == 1) {
                    intent = new Intent(baseNavigationActivity, QsDashboardActivity.class);
                } else {
                    intent = new Intent(baseNavigationActivity, EmbeddedDashboardActivity.class);
                }
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_advanced:
                AppLogger.log("NAV_ITEM_SUB_ADVANCED:: onNavItemSelected", "BaseNavigation", "TRACE");
                // Blocks advanced settings while a customer visit is open (visitStatus above 0)
                // and the user is on the customer or order home screen. Change password, config
                // and import DB use the same test. Example: visitStatus 1 on OrderHomeActivity
                // shows the end-visit toast, while visitStatus 1 on RouteHomeActivity goes on to
                // the password dialog.
                if (CustomerVisitDb.visitStatus > 0 && (baseNavigationActivity.currentActivityName.equals("CustomerHomeActivity") || baseNavigationActivity.currentActivityName.equals("OrderHomeActivity"))) {
                    Toast.makeText(baseNavigationActivity.getApplicationContext(), baseNavigationActivity.getResources().getString(R.string.PrintLable_EndVisitNotDone), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    BaseNavigationActivity.showConfigPasswordDialog(baseNavigationActivity);
                    return;
                }
            case R.id.nav_attendance:
                AppLogger.info("onToolBarMenuItemSelected - NAV_ITEM_ATTENDANCE", "OnToolbarClickListener");
                // drawerLayout is checked for null before use, and an open drawer is closed before
                // the attendance dashboard starts; the PJP and task image entries do the same.
                DrawerLayout drawerLayout = baseNavigationActivity.drawerLayout;
                if (drawerLayout != null && drawerLayout.isOpen()) {
                    baseNavigationActivity.drawerLayout.close();
                }
                intent = new Intent(baseNavigationActivity, AttendanceDashboardActivity.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_cb_reports:
                AppLogger.log("NAV_ITEM_SUB_CB_REPORT:: onNavItemSelected", "BaseNavigation", "TRACE");
                // Builds the intent from the base context rather than from the activity; the
                // modified bills entry does the same.
                intent = new Intent(baseNavigationActivity.getBaseContext(), OutletBalanceReportActivity.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_change_password:
                AppLogger.log("NAV_ITEM_CHANGE_PASSWORD:: onNavItemSelected", "BaseNavigation", "TRACE");
                // Same open-visit guard as the advanced entry: an open visit on customer or order
                // home stops the password screen from opening.
                if (CustomerVisitDb.visitStatus > 0 && (baseNavigationActivity.currentActivityName.equals("CustomerHomeActivity") || baseNavigationActivity.currentActivityName.equals("OrderHomeActivity"))) {
                    Toast.makeText(baseNavigationActivity.getApplicationContext(), baseNavigationActivity.getResources().getString(R.string.PrintLable_EndVisitNotDone), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    intent = new Intent(baseNavigationActivity, ChangePasswordActivity.class);
                    baseNavigationActivity.startActivity(intent);
                    return;
                }
            case R.id.nav_chat:
                intent = new Intent(baseNavigationActivity, ChatTabList.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_checklist:
                AppLogger.info("onToolBarMenuItemSelected - NAV_ITEM_CHECK_LIST", "OnToolbarClickListener");
                // Counts checklist rows through the shared database adapter. A failed query is
                // logged under the route repository's class name and leaves the count at 0.
                SyncState syncState = SyncState.getInstance();
                Intent surveyIntent = new Intent(baseNavigationActivity, SalesmanSurveyActivity.class);
                int surveyCount = 0;
                try {
                    surveyCount = (int) syncState.getXsdDbAdapter().executeScalarLong(SalesQueries.checklistCountQuery());
                } catch (Exception e) {
                    AppLogger.logException("getSalesManSurveyCount", e, RouteRepository.class.getSimpleName(), true);
                }
                // A positive count, for example 3 saved checklist rows, starts the survey with
                // EDITCHEKLIST set to true.
                if (surveyCount > 0) {
                    surveyIntent.putExtra("EDITCHEKLIST", true);
                } else {
                    surveyCount = 0;
                    try {
                        surveyCount = (int) syncState.getXsdDbAdapter().executeScalarLong(SalesQueries.checklistCountQuery());
                    } catch (Exception e) {
                        AppLogger.logException("getSalesManSurveyCount", e, RouteRepository.class.getSimpleName(), true);
                    }
                    if (surveyCount == 0) {
                        surveyIntent.putExtra("EDITCHEKLIST", false);
                    }
                }
                baseNavigationActivity.startActivity(surveyIntent);
                return;
            case R.id.nav_claims:
                AppLogger.info("onToolBarMenuItemSelected - NAV_ITEM_CLAIMS", "OnToolbarClickListener");
                intent = new Intent(baseNavigationActivity, ClaimsPeriodActivity.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_config:
                AppLogger.log("NAV_ITEM_SUB_CONFIG:: onNavItemSelected", "BaseNavigation", "TRACE");
                if (CustomerVisitDb.visitStatus > 0 && (baseNavigationActivity.currentActivityName.equals("CustomerHomeActivity") || baseNavigationActivity.currentActivityName.equals("OrderHomeActivity"))) {
                    Toast.makeText(baseNavigationActivity.getApplicationContext(), baseNavigationActivity.getResources().getString(R.string.PrintLable_EndVisitNotDone), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    intent = new Intent(baseNavigationActivity, ConfigActivity.class);
                    baseNavigationActivity.startActivity(intent);
                    return;
                }
            case R.id.nav_customer_promotion:
                try {
                    // The title is stored in pendingTag before any check, so it stays set even
                    // when the inactive-customer toast or the clear-cart dialog stops navigation.
                    baseNavigationActivity.pendingTag = menuItem.getTitle().toString();
                    AppLogger.info("onToolBarMenuItemSelected - MENU_ITEM_CUSTOMER_PROMOTION", "OnToolbarClickListener");
                    // Clears the shared fullSync flag before the checks. The promotion entry under
                    // info opens the same list activity but sets the flag to true and skips the
                    // customer checks.
                    SyncState.getInstance().fullSync = false;
                    // Rejects an inactive customer (status 0) that has no pre-sold orders, and any
                    // customer whose division is blocked. Example: status 0 with 2 pre-sold orders
                    // passes, while status 0 with none, or blockedStatus 1 for any status, shows
                    // the inactive-customer toast. countPreSoldOrders runs only when the status is
                    // 0.
                    if ((CustomerRepository.customerStatus == 0 && CustomerRepository.countPreSoldOrders(baseNavigationActivity.getBaseContext(), CustomerRepository.customerId) == 0) || DivisionSettings.blockedStatus == 1) {
                        Toast.makeText(baseNavigationActivity, baseNavigationActivity.getResources().getString(R.string.Msg_InActive_Customer), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The held order is checked only on the customer home screen. A held order of
                    // type 1 makes the activity show its clear-cart dialog instead of opening
                    // promotions. Any other type resets the isSampleOrder preference to 0 before
                    // launch.
                    if (baseNavigationActivity.currentActivityName.equals("CustomerHomeActivity")) {
                        int heldOrderType = DbCommon.getHeldOrderType(CustomerRepository.customerId);
                        if (heldOrderType == 1) {
                            baseNavigationActivity.showClearCartDialog();
                            return;
                        } else {
                            AppPreferences.writeIntPreference("isSampleOrder", 0);
                            intent = new Intent(baseNavigationActivity, CustomerPromotionListActivity.class);
                        }
                    } else {
                        intent = new Intent(baseNavigationActivity, CustomerPromotionListActivity.class);
                    }
                    baseNavigationActivity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    AppLogger.logException("NAV_ITEM_CUSTOMER_PROMOTION : Exception ", e, "BaseNavigation", true);
                    return;
                }
            case R.id.nav_customer_segment:
                AppLogger.info("onToolBarMenuItemSelected - MENU_ITEM_CUSTOMER_SEGMENT", "OnToolbarClickListener");
                intent = new Intent(baseNavigationActivity, CustomerSegmentActivity.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_daily_reports:
                AppLogger.log("NAV_ITEM_SUB_DAILY_REPORTS:: onNavItemSelected", "BaseNavigation", "TRACE");
                intent = new Intent(baseNavigationActivity, DailyReportActivity.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_damage_policy:
                AppLogger.log("NAV_ITEM_DAMAGE_POLICY_URL:: onNavItemSelected", "BaseNavigation", "TRACE");
                intent = new Intent(baseNavigationActivity, WebViewActivity.class);
                // The WebView screen takes a display label in SelectedURL and the address to load
                // in WebViewURL; the delivery policy and FAQ entries use the same pair of extras
                // with their own AppConfig addresses.
                intent.putExtra("SelectedURL", "Damage Policy");
                intent.putExtra("WebViewURL", AppConfig.damagePolicyUrl);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_delivery_policy:
                AppLogger.log("NAV_ITEM_DELIVERY_POLICY_URL:: onNavItemSelected", "BaseNavigation", "TRACE");
                intent = new Intent(baseNavigationActivity, WebViewActivity.class);
                intent.putExtra("SelectedURL", "Delivery Policy");
                intent.putExtra("WebViewURL", AppConfig.deliveryPolicyUrl);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_elearning:
                AppLogger.info("onToolBarMenuItemSelected - NAV_ITEM_E_LEARNING", "OnToolbarClickListener");
                intent = new Intent(baseNavigationActivity, ELearningActivity.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_end_day:
                // Only session step 1 opens the start/end-day dialog, with first argument 2 and
                // both flags false; logout passes the same 2 with a true last flag when it forces
                // the end of day. Any other step only shows the already-done toast.
                if (baseNavigationActivity.sessionState.currentStep == 1) {
                    baseNavigationActivity.showStartOrEndDayDialog(2, false, false);
                } else {
                    Toast.makeText(baseNavigationActivity, baseNavigationActivity.getResources().getString(R.string.Msg_EndDay_AlreadyDone), Toast.LENGTH_SHORT).show();
                }
                // The step is read again after the dialog call. Step 0 or 2 hides the end-day
                // entry; step 1 leaves it as it was. The navigation view is then invalidated so
                // the change is redrawn.
                int currentStep = baseNavigationActivity.sessionState.currentStep;
                if (currentStep == 0 || currentStep == 2) {
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_end_day).setVisible(false);
                }
                baseNavigationActivity.navigationView.invalidate();
                return;
            case R.id.nav_faq:
                AppLogger.log("NAV_ITEM_FAQ_URL:: onNavItemSelected", "BaseNavigation", "TRACE");
                intent = new Intent(baseNavigationActivity, WebViewActivity.class);
                intent.putExtra("SelectedURL", "FAQ");
                intent.putExtra("WebViewURL", AppConfig.faqUrl);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_home:
                AppLogger.log("NAV_ITEM_HOME:: onNavItemSelected", "BaseNavigation", "TRACE");
                try {
                    // Finishing the add-customer screen takes it off the back stack before home is
                    // handled. An exception here is logged and does not stop the rest of the case.
                    if (baseNavigationActivity.currentActivityName.equals("AddNewCustomerActivity")) {
                        baseNavigationActivity.finish();
                    }
                } catch (Exception e) {
                    AppLogger.logException("NAV_ITEM_HOME - Click", e, "BaseNavigation", true);
                }
                // With a visit open on customer home, the activity handles the request through
                // BlockCompleteListener.onBlockComplete instead of leaving. The cast throws
                // ClassCastException if the activity does not implement that interface. Otherwise
                // the CurrentAppModule preference is reset to 0 and route home is started.
                if (CustomerVisitDb.visitStatus > 0 && baseNavigationActivity.currentActivityName.equals("CustomerHomeActivity")) {
                    baseNavigationActivity.navigationListener = (BlockCompleteListener) baseNavigationActivity;
                    baseNavigationActivity.navigationListener.onBlockComplete();
                    return;
                } else {
                    AppPreferences.writeIntPreference("CurrentAppModule", 0);
                    intent = new Intent(baseNavigationActivity, RouteHomeActivity.class);
                    baseNavigationActivity.startActivity(intent);
                    return;
                }
            case R.id.nav_import_db:
                AppLogger.log("NAV_ITEM_SUB_IMPORT_DB:: onNavItemSelected", "BaseNavigation", "TRACE");
                if (CustomerVisitDb.visitStatus > 0 && (baseNavigationActivity.currentActivityName.equals("CustomerHomeActivity") || baseNavigationActivity.currentActivityName.equals("OrderHomeActivity"))) {
                    Toast.makeText(baseNavigationActivity.getApplicationContext(), baseNavigationActivity.getResources().getString(R.string.PrintLable_EndVisitNotDone), Toast.LENGTH_LONG).show();
                    return;
                }
                // Static helper that takes the activity; it is reached only when no visit is open
                // on customer or order home.
                BaseNavigationActivity.startDbImport(baseNavigationActivity);
                return;
            case R.id.nav_incentive:
                AppLogger.info("onToolBarMenuItemSelected - MENU_ITEM_INCENTIVE", "OnToolbarClickListener");
                intent = new Intent(baseNavigationActivity, IncentiveDashboardActivity.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_info:
                AppLogger.log("NAV_ITEM_INFO:: onNavItemSelected", "BaseNavigation", "TRACE");
                // Flips isSearchVisible, which this case uses as the expanded state of the info
                // group. The up-arrow action view marks it expanded and the down arrow marks it
                // collapsed.
                baseNavigationActivity.isSearchVisible = !baseNavigationActivity.isSearchVisible;
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_info).setActionView(baseNavigationActivity.isSearchVisible ? R.layout.nav_menu_up_arrow : R.layout.nav_menu_down_arrow);
                // Promotions follow the toggle only when config is unlocked or the user is on
                // route home or customer selection; elsewhere the entry keeps its current
                // visibility.
                if (BaseNavigationActivity.isConfigUnlocked() || baseNavigationActivity.currentActivityName.equals("RouteHomeActivity") || baseNavigationActivity.currentActivityName.equals("CustomerSelectionActivity")) {
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_promotion).getActionView().setVisibility(baseNavigationActivity.isSearchVisible ? View.VISIBLE : View.GONE);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_promotion).setVisible(baseNavigationActivity.isSearchVisible);
                }
                // Warehouse stock follows the toggle with no further condition.
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_whstock).getActionView().setVisibility(baseNavigationActivity.isSearchVisible ? View.VISIBLE : View.GONE);
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_whstock).setVisible(baseNavigationActivity.isSearchVisible);
                // Fetches TPR promotions with empty search terms and keeps only the row count,
                // closing the cursor right after counting. With 0 rows the TPR entry is hidden
                // even when expanding; with 1 or more it follows the toggle.
                Cursor tprCursor = new PromotionRepository(0).getTprPromoListBySearch("", "");
                int tprCount = tprCursor.getCount();
                tprCursor.close();
                if (tprCount > 0) {
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_tpr).getActionView().setVisibility(baseNavigationActivity.isSearchVisible ? View.VISIBLE : View.GONE);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_tpr).setVisible(baseNavigationActivity.isSearchVisible);
                } else {
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_tpr).getActionView().setVisibility(View.GONE);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_tpr).setVisible(false);
                }
                // Media follows the toggle only while isMediaAvailable(0, 0) is true. Otherwise it
                // is hidden on both expand and collapse.
                if (DbCommon.isMediaAvailable(0, 0)) {
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_media).getActionView().setVisibility(baseNavigationActivity.isSearchVisible ? View.VISIBLE : View.GONE);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_media).setVisible(baseNavigationActivity.isSearchVisible);
                    return;
                }
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_media).getActionView().setVisibility(View.GONE);
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
                return;
            case R.id.nav_kpi_reports:
                AppLogger.info("NAV_ITEM_KPI_REPORTS:: onNavItemSelected", "OnToolbarClickListener");
                // Only shelfwatchEnabled equal to 1 makes the activity call the KPI API. Any other
                // value leaves the entry doing nothing beyond the log line.
                if (AppConfig.shelfwatchEnabled == 1) {
                    baseNavigationActivity.callShelfwatchKpiApi();
                    return;
                }
                return;
            case R.id.nav_logout:
                AppLogger.info("onToolBarMenuItemSelected - NAV_ITEM_LOGOUT", "OnToolbarClickListener");
                // Logout becomes a forced end of day only when all four hold: the feature flag is
                // 1, a time is configured, the day is in progress (step 1), and isTimeAfterCurrent
                // accepts the configured time. The isEmpty test comes first, so an empty time
                // never reaches isTimeAfterCurrent. If any condition fails, the normal logout
                // dialog is shown.
                if (AppConfig.forceEndDayEnabled == 1 && !AppConfig.forceEndDayTime.isEmpty() && baseNavigationActivity.sessionState.currentStep == 1 && BaseNavigationActivity.isTimeAfterCurrent(AppConfig.forceEndDayTime)) {
                    baseNavigationActivity.showStartOrEndDayDialog(2, false, true);
                    return;
                } else {
                    BaseNavigationActivity.showLogOutDialog(baseNavigationActivity);
                    return;
                }
            case R.id.nav_mb_reports:
                AppLogger.log("NAV_ITEM_SUB_MB_REPORT:: onNavItemSelected", "BaseNavigation", "TRACE");
                intent = new Intent(baseNavigationActivity.getBaseContext(), ModifiedBillsReport.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_media:
                AppLogger.log("NAV_ITEM_SUB_MEDIA:: onNavItemSelected", "BaseNavigation", "TRACE");
                intent = new Intent(baseNavigationActivity, MediaMainActivity.class);
                intent.putExtra("MediaLevel", 0);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_notification:
                AppLogger.log("NAV_ITEM_Notification:: onNavItemSelected", "BaseNavigation", "TRACE");
                intent = new Intent(baseNavigationActivity, MessageActivity.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_order_history:
                AppLogger.info("onToolBarMenuItemSelected - MENU_ITEM_CUSTOMER_ORDER_HISTORY", "OnToolbarClickListener");
                // Same customer gate as customer promotion, split into two branches that show the
                // same toast. The first catches an inactive customer with no pre-sold orders, the
                // second a blocked division.
                if (CustomerRepository.customerStatus == 0 && CustomerRepository.countPreSoldOrders(baseNavigationActivity.getBaseContext(), CustomerRepository.customerId) == 0) {
                    Toast.makeText(baseNavigationActivity, baseNavigationActivity.getResources().getString(R.string.Msg_InActive_Customer), Toast.LENGTH_SHORT).show();
                    return;
                } else if (DivisionSettings.blockedStatus == 1) {
                    Toast.makeText(baseNavigationActivity, baseNavigationActivity.getResources().getString(R.string.Msg_InActive_Customer), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    intent = new Intent(baseNavigationActivity, OrderHistoryListActivity.class);
                    // This boolean extra is what separates order history (true) from return
                    // history (false); both open the same list activity.
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromorderhistory", true);
                    baseNavigationActivity.startActivity(intent);
                    return;
                }
            case R.id.nav_order_status:
                AppLogger.info("onToolBarMenuItemSelected - MENU_ITEM_ORDER_STATUS", "OnToolbarClickListener");
                intent = new Intent(baseNavigationActivity, OrderRequestStatus.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_pd_reports:
                AppLogger.log("NAV_ITEM_SUB_PAYOUT_REPORT:: onNavItemSelected", "BaseNavigation", "TRACE");
                intent = new Intent(baseNavigationActivity, PayoutDetailsReportActivity.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_pjp:
                AppLogger.info("onToolBarMenuItemSelected - NAV_ITEM_PJP", "OnToolbarClickListener");
                DrawerLayout pjpDrawerLayout = baseNavigationActivity.drawerLayout;
                if (pjpDrawerLayout != null && pjpDrawerLayout.isOpen()) {
                    baseNavigationActivity.drawerLayout.close();
                }
                intent = new Intent(baseNavigationActivity, CreatePJP.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_promotion:
                try {
                    AppLogger.log("NAV_ITEM_SUB_PROMOTION : onNavItemSelected ", "BaseNavigation", "TRACE");
                    // Sets the shared fullSync flag to true and opens the list with no customer
                    // checks, unlike the customer promotion entry. Any exception is logged and the
                    // selection is dropped.
                    SyncState.getInstance().fullSync = true;
                    intent = new Intent(baseNavigationActivity, CustomerPromotionListActivity.class);
                    baseNavigationActivity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    AppLogger.logException("NAV_ITEM_SUB_PROMOTION : Exception ", e, "BaseNavigation", true);
                    return;
                }
            case R.id.nav_reports:
                AppLogger.log("NAV_ITEM_REPORTS:: onNavItemSelected", "BaseNavigation", "TRACE");
                // Takes the daily reports child's current visibility as the expanded state of the
                // reports group and keeps that item in selectedMenuItem; showReports is its
                // inverse. Example: daily reports hidden gives showReports true, the up arrow, and
                // each child below made visible.
                baseNavigationActivity.selectedMenuItem = menu.findItem(R.id.nav_daily_reports);
                boolean showReports = !baseNavigationActivity.selectedMenuItem.isVisible();
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_reports).setActionView(showReports ? R.layout.nav_menu_up_arrow : R.layout.nav_menu_down_arrow);
                // Sync reports is toggled only while isFirstLaunch is set; otherwise it keeps its
                // visibility.
                if (BaseNavigationActivity.isFirstLaunch) {
                    // Each entry needs an action view, or getActionView() returns null and the
                    // call fails outside any catch.
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_sync_reports).getActionView().setVisibility(showReports ? View.VISIBLE : View.GONE);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_sync_reports).setVisible(showReports);
                }
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_daily_reports).getActionView().setVisibility(showReports ? View.VISIBLE : View.GONE);
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_daily_reports).setVisible(showReports);
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_tr_reports).getActionView().setVisibility(showReports ? View.VISIBLE : View.GONE);
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_tr_reports).setVisible(showReports);
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_sa_reports).getActionView().setVisibility(showReports ? View.VISIBLE : View.GONE);
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_sa_reports).setVisible(showReports);
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_cb_reports).getActionView().setVisibility(showReports ? View.VISIBLE : View.GONE);
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_cb_reports).setVisible(showReports);
                // Payout details joins the toggle only when payoutReportEnabled is 1; otherwise it
                // keeps its visibility.
                if (AppConfig.payoutReportEnabled == 1) {
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_pd_reports).getActionView().setVisibility(showReports ? View.VISIBLE : View.GONE);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_pd_reports).setVisible(showReports);
                }
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_mb_reports).getActionView().setVisibility(showReports ? View.VISIBLE : View.GONE);
                baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_mb_reports).setVisible(showReports);
                // Also toggles the extra drawer items listed in drawerIconIds. These are addressed
                // with getItem, which takes a position in the menu rather than a resource id. Each
                // position has its own try block, so one failure is logged and the remaining
                // positions are still processed.
                for (int index = 0; index < baseNavigationActivity.drawerIconIds.length; index++) {
                    try {
                        baseNavigationActivity.navigationView.getMenu().getItem(baseNavigationActivity.drawerIconIds[index]).getActionView().setVisibility(showReports ? View.VISIBLE : View.GONE);
                        baseNavigationActivity.navigationView.getMenu().getItem(baseNavigationActivity.drawerIconIds[index]).setVisible(showReports);
                    } catch (Exception e) {
                        AppLogger.logException("onNavItemSelected :: inside for loop of nArrayItemIds", e, "BaseNavigation", true);
                    }
                }
                return;
            case R.id.nav_return_history:
                AppLogger.info("onToolBarMenuItemSelected - MENU_ITEM_CUSTOMER_ORDER_HISTORY", "OnToolbarClickListener");
                // Same customer gate as customer promotion in a single condition. Passing it opens
                // the order history list in its return-history form.
                if ((CustomerRepository.customerStatus == 0 && CustomerRepository.countPreSoldOrders(baseNavigationActivity.getBaseContext(), CustomerRepository.customerId) == 0) || DivisionSettings.blockedStatus == 1) {
                    Toast.makeText(baseNavigationActivity, baseNavigationActivity.getResources().getString(R.string.Msg_InActive_Customer), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    intent = new Intent(baseNavigationActivity, OrderHistoryListActivity.class);
                    intent.putExtra("com.evdenor.xnappsalesng.intentdata.fromorderhistory", false);
                    baseNavigationActivity.startActivity(intent);
                    return;
                }
            case R.id.nav_sa_reports:
                AppLogger.log("NAV_ITEM_SUB_SA_REPORTS:: onNavItemSelected", "BaseNavigation", "TRACE");
                intent = new Intent(baseNavigationActivity, SalesAchievementReportActivity.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_service_request:
                AppLogger.info("onToolBarMenuItemSelected - MENU_ITEM_REQUEST_OR_FEEDBACK", "OnToolbarClickListener");
                intent = new Intent(baseNavigationActivity, CustomerServiceReqListActivity.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_settings:
                AppLogger.log("NAV_ITEM_SETTINGS:: onNavItemSelected", "BaseNavigation", "TRACE");
                // Settings expands or collapses only when no visit is open or the screen is not
                // customer, order or incentive home; the other guards leave out incentive home.
                // The expanded state is read from the config child. Example: config hidden gives
                // showSettings true and reveals config, advanced, change password and import DB.
                if (CustomerVisitDb.visitStatus <= 0 || (!baseNavigationActivity.currentActivityName.equals("CustomerHomeActivity") && !baseNavigationActivity.currentActivityName.equals("OrderHomeActivity") && !baseNavigationActivity.currentActivityName.equals("IncentiveHomeActivity"))) {
                    baseNavigationActivity.selectedMenuItem = menu.findItem(R.id.nav_config);
                    boolean showSettings = !baseNavigationActivity.selectedMenuItem.isVisible();
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_settings).setActionView(showSettings ? R.layout.nav_menu_up_arrow : R.layout.nav_menu_down_arrow);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_config).getActionView().setVisibility(showSettings ? View.VISIBLE : View.GONE);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_config).setVisible(showSettings);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_advanced).getActionView().setVisibility(showSettings ? View.VISIBLE : View.GONE);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_advanced).setVisible(showSettings);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_change_password).getActionView().setVisibility(showSettings ? View.VISIBLE : View.GONE);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_change_password).setVisible(showSettings);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_import_db).getActionView().setVisibility(showSettings ? View.VISIBLE : View.GONE);
                    baseNavigationActivity.navigationView.getMenu().findItem(R.id.nav_import_db).setVisible(showSettings);
                    return;
                } else {
                    // With a visit open on one of those three screens, the activity handles the
                    // request through onBlockComplete, as the home entry does.
                    baseNavigationActivity.navigationListener = (BlockCompleteListener) baseNavigationActivity;
                    baseNavigationActivity.navigationListener.onBlockComplete();
                    return;
                }
            case R.id.nav_shopByCategory:
                // Stores the title as pendingTag first, then applies the same held-order rule as
                // customer promotion. It opens the category hierarchy instead, with no
                // customer-status gate and no try block.
                baseNavigationActivity.pendingTag = menuItem.getTitle().toString();
                AppLogger.log("NAV_ITEM_SHOP_BY_CATEGORY:: onNavItemSelected " + baseNavigationActivity.currentActivityName, "BaseNavigation", "TRACE");
                if (baseNavigationActivity.currentActivityName.equals("CustomerHomeActivity")) {
                    int heldOrderType = DbCommon.getHeldOrderType(CustomerRepository.customerId);
                    if (heldOrderType == 1) {
                        baseNavigationActivity.showClearCartDialog();
                        return;
                    } else {
                        AppPreferences.writeIntPreference("isSampleOrder", 0);
                        intent = new Intent(baseNavigationActivity, OrderHierarchyListActivity.class);
                    }
                } else {
                    intent = new Intent(baseNavigationActivity, OrderHierarchyListActivity.class);
                }
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_sync_reports:
                AppLogger.log("NAV_ITEM_SUB_SYNC_REPORTS: onNavItemSelected", "BaseNavigation", "TRACE");
                // Shows the end-visit toast on order home whatever the visit status, and on
                // customer home only while a visit is open. In all other cases the sync report
                // opens.
                if ((CustomerVisitDb.visitStatus > 0 && baseNavigationActivity.currentActivityName.equals("CustomerHomeActivity")) || baseNavigationActivity.currentActivityName.equals("OrderHomeActivity")) {
                    Toast.makeText(baseNavigationActivity.getApplicationContext(), baseNavigationActivity.getResources().getString(R.string.PrintLable_EndVisitNotDone), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    baseNavigationActivity.startActivity(new Intent(baseNavigationActivity, SyncReportActivity.class));
                    return;
                }
            case R.id.nav_task:
                // If attendance is not yet marked, the user is sent to daily attendance and
                // nothing else happens; the log line is written only once attendance is marked.
                if (!attendanceMarked) {
                    baseNavigationActivity.startDailyAttendance();
                    return;
                }
                AppLogger.log("NAV_ITEM_TASK:: onNavItemSelected", "BaseNavigation", "TRACE");
                // Any non-zero visitStatus opens the task list. A status of 0 asks to start a
                // visit, with the dialog titled by the task label.
                if (CustomerVisitDb.visitStatus != 0) {
                    BaseNavigationActivity.openTaskList(baseNavigationActivity);
                    return;
                } else {
                    baseNavigationActivity.showStartVisitDialog(baseNavigationActivity.getResources().getString(R.string.LblText_Task));
                    return;
                }
            case R.id.nav_task_image:
                AppLogger.info("NAV_ITEM_TASK_IMAGES:: onNavItemSelected", "OnToolbarClickListener");
                // A visitStatus of 0 asks for a visit first. A non-zero status goes on to the
                // shelfwatch check, and with shelfwatchEnabled other than 1 nothing more happens.
                if (CustomerVisitDb.visitStatus == 0) {
                    baseNavigationActivity.showStartVisitDialog(baseNavigationActivity.getResources().getString(R.string.MenuTxt_Task_Image));
                    return;
                }
                if (AppConfig.shelfwatchEnabled == 1) {
                    DrawerLayout taskDrawerLayout = baseNavigationActivity.drawerLayout;
                    if (taskDrawerLayout != null && taskDrawerLayout.isOpen()) {
                        taskDrawerLayout.close();
                    }
                    // The callback carries the customer id. It is encoded as a whole with
                    // Uri.encode so that its own query separators stay inside the callback_url
                    // parameter of the outer address.
                    String callbackUrl = "https://sync.example/sw_customerhome?" + CustomerRepository.customerId;
                    String encodedCallbackUrl = Uri.encode(callbackUrl);
                    // Builds the outer query from shared customer and route fields. Store name,
                    // shop type and shop hierarchy go through Uri.encode, while customer code,
                    // category id and salesman code are appended unchanged. Shop type and shop
                    // hierarchy are the descriptions for levels 3 and 4 of the customer's
                    // hierarchy code, passed as the strings "3" and "4".
                    baseNavigationActivity.openExternalApp(AppConfig.shelfwatchUrl + "?dest=task&store_id=" + CustomerRepository.customerCode + "&category_id=" + AppConfig.shelfwatchCategoryId + "&store_name=" + Uri.encode(CustomerRepository.customerName) + "&rep_id=" + RouteSettings.salesmanCode + "&shop_type=" + Uri.encode(DbCommon.getHierarchyDescriptionByLevel(baseNavigationActivity.getApplicationContext(), CustomerRepository.hierarchyCode, String.valueOf(3))) + "&shop_hierarchy=" + Uri.encode(DbCommon.getHierarchyDescriptionByLevel(baseNavigationActivity.getApplicationContext(), CustomerRepository.hierarchyCode, String.valueOf(4))) + "&callback_url=" + encodedCallbackUrl);
                    return;
                }
                return;
            case R.id.nav_todays_transaction:
                AppLogger.info("onToolBarMenuItemSelected - NAV_ITEM_TODAYS_TRANSACTION", "OnToolbarClickListener");
                intent = new Intent(baseNavigationActivity, TransactionReportsActivity.class);
                // Transaction type 1 opens today's transactions; the transaction reports entry
                // opens the same activity with type 2.
                intent.putExtra("com.evdenor.xnappsalesng.intent_transaction_type", 1);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_tpr:
                AppLogger.log("NAV_ITEM_SUB_WH_TPR:: onNavItemSelected", "BaseNavigation", "TRACE");
                intent = new Intent(baseNavigationActivity, TPRInfoActivity.class);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_tr_reports:
                AppLogger.log("NAV_ITEM_SUB_TR_REPORTS:: onNavItemSelected", "BaseNavigation", "TRACE");
                intent = new Intent(baseNavigationActivity, TransactionReportsActivity.class);
                intent.putExtra("com.evdenor.xnappsalesng.intent_transaction_type", 2);
                baseNavigationActivity.startActivity(intent);
                return;
            case R.id.nav_whstock:
                AppLogger.log("NAV_ITEM_SUB_WH_STOCK:: onNavItemSelected", "BaseNavigation", "TRACE");
                intent = new Intent(baseNavigationActivity, WareHouseStockActivity.class);
                baseNavigationActivity.startActivity(intent);
                return;
            default:
                // Norm compliance entries are matched by the selected item's alphabetic shortcut
                try {
                    // Walks the indexes up to the length of drawerIconIds and compares the
                    // selected item's alphabetic shortcut with the shortcut of the menuEntries
                    // item at each index. Each match starts the norm compliance report with that
                    // entry's description and code. Any exception inside the loop is logged and
                    // ends the selection.
                    for (int index = 0; index < baseNavigationActivity.drawerIconIds.length; index++) {
                        char alphabeticShortcut = menuItem.getAlphabeticShortcut();
                        ArrayList<ListItem> menuEntries = BaseNavigationActivity.menuEntries;
                        if (alphabeticShortcut == menuEntries.get(index).shortcut) {
                            baseNavigationActivity.startActivity(new Intent(baseNavigationActivity, NormComplianceReport.class).putExtra("intent_norm_desc", menuEntries.get(index).description).putExtra("intent_norm_code", menuEntries.get(index).code));
                        }
                    }
                    return;
                } catch (Exception e) {
                    AppLogger.logException("inArrayItemIds : Exception ", e, "BaseNavigation", true);
                    return;
                }
        }
    }
}
