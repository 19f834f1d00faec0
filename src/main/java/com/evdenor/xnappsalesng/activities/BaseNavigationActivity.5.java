package com.evdenor.xnappsalesng.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.google.android.material.navigation.NavigationView;
import com.evdenor.xnappsalesng.khz.BuildConfig;
import com.evdenor.xnappsalesng.khz.R;
import app.features.RouteDataHelper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import listeners.NavActionListener;
import app.logging.AppLogger;
import app.model2.ListItem;
import navigation.BaseActivity;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.DailyReport;
import app.sales.RouteSettings;
import app.sales.SyncRepository;
import app.util.SyncState;

/**
 * Abstract base for activities with the navigation drawer. It builds the menu per mode and routes
 * item clicks to screens.
 */
@SuppressWarnings("ConstantConditions")
public abstract class BaseNavigationActivity extends BaseActivity implements NavActionListener {

    /**
     * This list is static, so it is shared by every drawer. Its size limits how many placeholders
     * can be filled.
     */
    public static final ArrayList<ListItem> menuEntries                   = new ArrayList<>();
    public                 String          screenName                      = "";
    public                 boolean         gpsCheckDone                    = false;
    /**
     * Must be set before setNavigationViewMenu runs in mode 1 or 2, because both read it.
     */
    public                 SyncState       sessionState;
    public                 NavigationView  navigationView;
    public                 int[]           drawerIconIds;
    public                 TextView        headerTextView;
    public                 TextView        secondaryTitle;
    public                 ImageView       avatarImage;
    public static          double          longitude                  = 0;


    /**
     * Builds the drawer menu. Mode 1 inflates the route drawer, and any other value inflates the
     * customer drawer. Mode 2 also applies the customer-segment rule. Any exception is logged and
     * swallowed, which leaves the menu as far as it got.
     */
    public final void setNavigationViewMenu(int nav_mode) {

        try {
            navigationView = findViewById(R.id.nav_view);
            // The menu is cleared before inflating so repeated calls replace the items instead of
            // adding duplicates.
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
                // End of day stays visible only when its mode is non-zero and the current step is
                // neither 0 nor 2. sessionState must be assigned before a mode 1 call.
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
                // Reads the fifth character (index 4) of the param275 string as a digit, and only
                // '1' shows return history. For example, "00001" gives 1, so the item is visible.
                // A string shorter than five characters throws, and the outer catch ends the
                // setup.
                if (Character.getNumericValue(RouteSettings.getParam275().charAt(4)) == 1) {
                    navigationView.getMenu().findItem(R.id.nav_return_history).setVisible(true);
                } else {
                    navigationView.getMenu().findItem(R.id.nav_return_history).setVisible(false);
                }

                // The segment item is hidden when its mode is 0, when the session is marked
                // completed, or when the route type is 8. The same check is repeated after the
                // common setup.
                if (nav_mode == 2) {
                    if (AppConfig.getCustomerSegmentMode() == 0
                            || sessionState.completedFlag
                            || (RouteRepository.getRouteType() == 8)) {
                        navigationView.getMenu().findItem(R.id.nav_customer_segment).setVisible(false);
                    }
                }

                // Service requests of the current customer
                SyncState syncState = SyncState.getInstance();
                int customerId = CustomerRepository.getCustomerId();
                LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();
                Cursor cursorServiceRequest;
                try {
                    // The key is an escaped form of the ?CustomerId placeholder in the SQL text
                    // below. The key and the SQL text must change together.
                    queryParams.put("\\?CustomerId", String.valueOf(customerId));
                    cursorServiceRequest = syncState.getXsdDbAdapter().query("SELECT * FROM xdServiceRequest WHERE CustomerID = ?CustomerId", queryParams);
                } catch (Exception ex) {
                    AppLogger.logException("getRequestList", ex, SyncRepository.class.getSimpleName(), true);
                    cursorServiceRequest = null;
                } finally {
                    // The parameter map is cleared whether the query succeeds or fails.
                    queryParams.clear();
                }
                // Service requests are offered only when the current customer has at least one row
                // in xdServiceRequest.
                if (cursorServiceRequest.getCount() == 0)
                    navigationView.getMenu().findItem(R.id.nav_service_request).setVisible(false);

                // KPI reports are hidden in both branches. A non-zero KPI mode only decides
                // whether task images are shown.
                if (AppConfig.getKpiReportMode() != 0) {
                    navigationView.getMenu().findItem(R.id.nav_kpi_reports).setVisible(false);
                    navigationView.getMenu().findItem(R.id.nav_task_image).setVisible(true);
                } else {
                    navigationView.getMenu().findItem(R.id.nav_kpi_reports).setVisible(false);
                    navigationView.getMenu().findItem(R.id.nav_task_image).setVisible(false);

                }
            }

            // This section applies to both the route and the customer menu.
            if (navigationView != null) { // common menu


                // These three get the down-arrow layout as their action view. The one on
                // nav_settings is later used as the popup anchor.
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



                // Every fixed item below needs an action view containing navItemIcon and
                // navItemTitle. If either is missing, the lookup fails and the outer catch stops
                // the remaining setup. avatarImage and headerTextView are reused as scratch fields
                // and end up pointing at the last item filled.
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

                // The label switches to the general reports title when either report kind 0 or 1
                // exists.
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
                // FragmentByPost runs only when there are menu entries to place.
                if (menuEntries != null && menuEntries.size() > 0)
                    FragmentByPost(nav_mode);
                // drawerIconIds is sized by menuEntries, so the layout must not hold more
                // empty-title items than menuEntries has entries; one more placeholder makes
                // drawerIconIds[count] throw, and the outer catch then ends the setup before the
                // selection listener is attached.
                drawerIconIds = new int[menuEntries.size()];
                int count = 0;

                // Items with an empty title are filled from menuEntries and hidden
                int menuCount = 0;
                // The menu size does not change inside this loop because items are only hidden,
                // never removed, so menuCount always equals itemCount.
                for (int itemCount = 0; itemCount < navigationView.getMenu().size(); itemCount++) {
                    // An empty title marks a placeholder. Its title is set to null afterwards, and
                    // the label is moved into the action view instead.
                    if (navigationView.getMenu().getItem(menuCount).getTitle() != null && navigationView.getMenu().getItem(menuCount).getTitle().toString().isEmpty()) {

                        navigationView.getMenu().getItem(menuCount).setActionView(R.layout.nav_menu_item);
                        navigationView.getMenu().getItem(menuCount).setTitle(null);

                        avatarImage = navigationView.getMenu().getItem(menuCount).getActionView().findViewById(R.id.navItemIcon);
                        headerTextView = navigationView.getMenu().getItem(menuCount).getActionView().findViewById(R.id.navItemTitle);

                        // drawerIconIds[k] holds the menu index of the k-th placeholder, and that
                        // placeholder shows menuEntries[k]. For example, placeholders at indices 3
                        // and 7 give {3, 7}; index 3 shows entry 0 and index 7 shows entry 1.
                        drawerIconIds[count] = menuCount;
                        // This loop only picks menuEntries.get(count). When count reaches
                        // menuEntries.size(), the icon and label are left unset.
                        for (int i = 0; i < menuEntries.size(); i++) {
                            if (count == i) {
                                avatarImage.setBackgroundResource(R.mipmap.ic_reports);

                                headerTextView.setText(menuEntries.get(i).getLabel());
                                navigationView.getMenu().getItem(menuCount).setAlphabeticShortcut(menuEntries.get(i).getShortcut());

                                break;
                            }
                        }
                        // Placeholders are always hidden here, so any code that wants one shown
                        // has to make it visible after this method runs.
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
                        // A null intent means the case handled itself, for example with the popup,
                        // logout or an alert, and no activity is started.
                        Intent settingIntent = null;
                        switch (menuItem.getItemId()) {

                            case R.id.nav_attendance:
                                settingIntent = new Intent(BaseNavigationActivity.this, AttendanceActivity.class);
                                break;
                            case R.id.nav_settings:
                                // The popup is anchored to the nav_settings action view set up
                                // earlier with the down-arrow layout. Changing that action view
                                // moves or breaks the anchor.
                                PopupMenu popup = new PopupMenu(BaseNavigationActivity.this, navigationView.getMenu().findItem(menuItem.getItemId()).getActionView());

                                //Creating the instance of PopupMenu
                                popup.getMenuInflater().inflate(R.menu.activity_navigation_drawer_settings, popup.getMenu());

                                if (!AppConfig.getEnableAdvancedSetting()) {
                                    popup.getMenu().findItem(R.id.action_advanced_settings).setVisible(false);
                                }
                                if (BuildConfig.DEBUG) {
                                    popup.getMenu().findItem(R.id.action_db_settings).setVisible(false);
                                } else {
                                    popup.getMenu().findItem(R.id.action_db_settings).setVisible(false);
                                }

                                //registering popup with OnMenuItemClickListener
                                popup.setOnMenuItemClickListener(component -> {
                                    // Both intents are built on every click, but only the one for
                                    // the chosen item is started.
                                    Intent intent1 = new Intent(BaseNavigationActivity.this, AppSettingsActivity.class);
                                    intent1.putExtra("type", "settings");
                                    Intent intent2 = new Intent(BaseNavigationActivity.this, AppSettingsActivity.class);
                                    intent2.putExtra("type", "advanced");
                                    intent2.putExtra("isDetailView", false);
                                    switch (component.getItemId()) {
                                        case R.id.action_settings:
                                            // The app-scope IS_LOGIN_APP_SETTINGS flag is set to
                                            // false before every way into AppSettingsActivity from
                                            // the drawer, including nav_advanced.
                                            Pref.getInstance(BaseNavigationActivity.this, Pref.Scope.APP).setPreference(C.IS_LOGIN_APP_SETTINGS, false);
                                            startActivity(intent1);
                                            return true;
                                        case R.id.action_advanced_settings:
                                            Pref.getInstance(BaseNavigationActivity.this, Pref.Scope.APP).setPreference(C.IS_LOGIN_APP_SETTINGS, false);
                                            startActivity(intent2);
                                            return true;
                                        case R.id.action_db_settings:
                                            showDatabaseProgress();
                                            return true;
                                    }
                                    return false;
                                });
                                popup.show();
                                break;
                            case R.id.nav_faq:
                                settingIntent = new Intent(BaseNavigationActivity.this, HtmlViewerActivity.class);
                                String faq = AppConfig.getFaqUrl();
                                settingIntent.putExtra("baseUrl", faq);
                                settingIntent.putExtra("screenName", getResources().getString(R.string.LblMenu_item_faq));
                                break;
                            case R.id.nav_damage_policy:
                                settingIntent = new Intent(BaseNavigationActivity.this, HtmlViewerActivity.class);
                                String damage_policy = AppConfig.getDamagePolicyUrl();
                                settingIntent.putExtra("baseUrl", damage_policy);
                                settingIntent.putExtra("screenName", getResources().getString(R.string.LblMenu_item_damage_policeis));
                                break;
                            case R.id.nav_delivery_policy:
                                settingIntent = new Intent(BaseNavigationActivity.this, HtmlViewerActivity.class);
                                String delivery_policy = AppConfig.getDeliveryPolicyUrl();
                                // Only the delivery policy passes a menuTitle extra.
                                settingIntent.putExtra("menuTitle", "Policy");
                                settingIntent.putExtra("baseUrl", delivery_policy);
                                settingIntent.putExtra("screenName", getResources().getString(R.string.LblMenu_item_delivery_policeis));
                                break;
                            case R.id.nav_daily_reports:
                                settingIntent = new Intent(BaseNavigationActivity.this, ReportsHomeActivity.class);
                                break;
                            case R.id.nav_sync_reports:
                                settingIntent = new Intent(BaseNavigationActivity.this, SyncReportActivity.class);
                                break;
                            case R.id.nav_tr_reports:
                                settingIntent = new Intent(BaseNavigationActivity.this, TrReportHomeActivity.class);
                                break;
                            case R.id.nav_sa_reports:
                                settingIntent = new Intent(BaseNavigationActivity.this, SARReportHomeActivity.class);
                                break;
                            case R.id.nav_cb_reports:
                                settingIntent = new Intent(BaseNavigationActivity.this, ReportsHomeActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(ReportsHomeActivity.TITLE, getString(R.string.TitleText_OutletBalanceReport));
                                // Each sub id is the report id times 100 plus a suffix. For
                                // example, 1101 * 100 + 2 = 110102, 1102 * 100 + 1 = 110201 and
                                // 1103 * 100 + 1 = 110301. The pair must match what
                                // ReportsHomeActivity expects.
                                bundle.putInt(ReportsHomeActivity.REPORT_ID, 1101);
                                bundle.putInt(ReportsHomeActivity.REPORT_SUB_ID, 110102);
                                settingIntent.putExtras(bundle);
                                break;
                            case R.id.nav_pd_reports:
                                settingIntent = new Intent(BaseNavigationActivity.this, ReportsHomeActivity.class);
                                Bundle bundle1 = new Bundle();
                                bundle1.putSerializable(ReportsHomeActivity.TITLE, getString(R.string.LblMenu_payout_details_Reports));
                                bundle1.putInt(ReportsHomeActivity.REPORT_ID, 1102);
                                bundle1.putInt(ReportsHomeActivity.REPORT_SUB_ID, 110201);
                                settingIntent.putExtras(bundle1);
                                break;
                            case R.id.nav_mb_reports:
                                settingIntent = new Intent(BaseNavigationActivity.this, ReportsHomeActivity.class);
                                Bundle bundle2 = new Bundle();
                                bundle2.putSerializable(ReportsHomeActivity.TITLE, getString(R.string.MenuBtnText_Unbilled_Skus));
                                bundle2.putInt(ReportsHomeActivity.REPORT_ID, 1103);
                                bundle2.putInt(ReportsHomeActivity.REPORT_SUB_ID, 110301);
                                settingIntent.putExtras(bundle2);
                                break;
                            case R.id.nav_config:
                                settingIntent = new Intent(BaseNavigationActivity.this, ConfigurationActivity.class);
                                break;
                            case R.id.nav_advanced:
                                // Same flag reset as in the settings popup, so both paths into
                                // advanced settings leave the preference in the same state.
                                Pref.getInstance(BaseNavigationActivity.this, Pref.Scope.APP).setPreference(C.IS_LOGIN_APP_SETTINGS, false);
                                settingIntent = new Intent(BaseNavigationActivity.this, AppSettingsActivity.class);
                                settingIntent.putExtra("type", "advanced");
                                settingIntent.putExtra("isDetailView", false);
                                break;
                            case R.id.nav_logout:
                                // Replaces the sessionState field with the current singleton, so
                                // later redraws also see this instance.
                                sessionState = SyncState.getInstance();
                                try {
                                    // The logout and end-of-day cases use the same rule. Any of
                                    // the four listed steps, or isDayEndable, runs the custom
                                    // logout procedure. An opened data set goes through
                                    // VersionInfo.logout. Any other step only shows a message.
                                    if ((sessionState.getCurrentStep() == AppConstants.STATE_DATA_SENDING_COMPLETED ||
                                            sessionState.getCurrentStep() == AppConstants.STATE_DATA_RECEIVING_COMPLETED ||
                                            sessionState.getCurrentStep() == AppConstants.STATE_DATA_RECEIVING_SHIORPNGINPROGRESS ||
                                            sessionState.getCurrentStep() == AppConstants.STATE_DATA_SENDING_FAILED ||
                                            RouteDataHelper.isDayEndable())) {
                                        // The boolean passed on tells the procedure whether a
                                        // selection of procedure ids exists.
                                        if (sessionState.selectedProcedureIdArray != null)
                                            sessionState.invokeLogoutCustomProcedure(sessionState, true);
                                        else
                                            sessionState.invokeLogoutCustomProcedure(sessionState, false);
                                    } else if (sessionState.getCurrentStep() == AppConstants.STATE_DATA_SET_OPENED) {
                                        VersionInfo.logout(BaseNavigationActivity.this, sessionState);
                                    } else {
                                        AlertUtility.displayInformationMessage(BaseNavigationActivity.this, null, Localization.getString("LblNoReceivedMerchandiseAllocationForTheDay"));
                                    }

                                } catch (Exception ex) {
                                    // A failure during logout is logged, and the drawer stays as
                                    // it is.
                                    AppLogger.logException("Logout", ex, "barPopup", true);
                                }
                                break;
                            case R.id.nav_shopByCategory:
                                ShopByCategoryHelper.setScreenName(getResources().getString(R.string.btn_text_shop));
                                settingIntent = new Intent(BaseNavigationActivity.this, ShopByCategoryActivity.class);
                                settingIntent.putExtra("screen_title", getResources().getString(R.string.btn_text_shop));
                                settingIntent.putExtra("key", "001");
                                break;
                            case R.id.nav_order_history:
                                settingIntent = new Intent(BaseNavigationActivity.this, OrderHistoryActivity.class);
                                break;
                            case R.id.nav_todays_transaction:
                                settingIntent = new Intent(BaseNavigationActivity.this, TodaysTransactionActivity.class);
                                break;
                            case R.id.nav_customer_segment:
                                settingIntent = new Intent(BaseNavigationActivity.this, CustomerSegmentationActivity.class);
                                break;
                            case R.id.nav_return_history:
                                settingIntent = new Intent(BaseNavigationActivity.this, ReturnHistoryActivity.class);
                                break;

                            case R.id.nav_service_request:
                                settingIntent = new Intent(BaseNavigationActivity.this, ServiceRequestActivity.class);
                                break;
                            case R.id.nav_kpi_reports:
                                goToNoBopAlert();
                                break;
                            case R.id.nav_task_image:
                                settingIntent = new Intent(BaseNavigationActivity.this, TaskImagesActivity.class);
                                break;
                            case R.id.nav_customer_promotion:
                                settingIntent = new Intent(BaseNavigationActivity.this, CustomerPromotionActivity.class);
                                break;
                            case R.id.nav_order_status:
                                settingIntent = new Intent(BaseNavigationActivity.this, OdrStatusListActivity.class);
                                break;
                            case R.id.nav_incentive:
                                IncentiveHelper.setScreenName(getResources().getString(R.string.btn_text_incentive));
                                settingIntent = new Intent(BaseNavigationActivity.this, IncentiveActivity.class);
                                settingIntent.putExtra("key", "001");
                                break;
                            case R.id.nav_notification:
                                settingIntent = new Intent(BaseNavigationActivity.this, NotificationActivity.class);
                                break;
                            case R.id.nav_info:
                                settingIntent = new Intent(BaseNavigationActivity.this, BlogListActivity.class);
                                settingIntent.putExtra("key", "002");
                                break;
                            case R.id.nav_chat:
                                settingIntent = new Intent(BaseNavigationActivity.this, ChatActivity.class);
                                break;
                            case R.id.nav_media:
                                settingIntent = new Intent(BaseNavigationActivity.this, MediaActivity.class);
                                break;
                            case R.id.nav_elearning:
                                settingIntent = new Intent(BaseNavigationActivity.this, ELearningActivity.class);
                                break;
                            case R.id.nav_pjp:
                                settingIntent = new Intent(BaseNavigationActivity.this, RouteTypeWiseCustomerListActivity.class);
                                break;
                            case R.id.nav_change_password:
                                settingIntent = new Intent(BaseNavigationActivity.this, ChangePasswordActivity.class);
                                break;
                            case R.id.nav_whstock:
                                // The restart flag is cleared before the warehouse screen opens.
                                W2p.isRestartAlloc = false;
                                settingIntent = new Intent(BaseNavigationActivity.this, WarehouseActivity.class);
                                break;
                            case R.id.nav_tpr:
                                // The TPR list is opened first, then the row at
                                // AllocListItemPosition is updated.
                                goToTPRList();
                                TargetRepository.updateTPRRowData(TPRMainActivity.AllocListItemPosition);
                                break;
                            case R.id.nav_promotion:
                                settingIntent = new Intent(BaseNavigationActivity.this, PromotionActivity.class);
                                break;
                            case R.id.nav_end_day:

                                try {
                                    sessionState = SyncState.getInstance();
                                    if ((sessionState.getCurrentStep() == AppConstants.STATE_DATA_SENDING_COMPLETED ||
                                            sessionState.getCurrentStep() == AppConstants.STATE_DATA_RECEIVING_COMPLETED ||
                                            sessionState.getCurrentStep() == AppConstants.STATE_DATA_RECEIVING_SHIORPNGINPROGRESS ||
                                            sessionState.getCurrentStep() == AppConstants.STATE_DATA_SENDING_FAILED ||
                                            RouteDataHelper.isDayEndable())) {
                                        if (sessionState.selectedProcedureIdArray != null)
                                            sessionState.invokeLogoutCustomProcedure(sessionState, true);
                                        else
                                            sessionState.invokeLogoutCustomProcedure(sessionState, false);

                                    } else if (sessionState.getCurrentStep() == AppConstants.STATE_DATA_SET_OPENED) {
                                        VersionInfo.logout(BaseNavigationActivity.this, sessionState);
                                    } else {
                                        AlertUtility.displayInformationMessage(BaseNavigationActivity.this, null, Localization.getString("LblNoReceivedMerchandiseAllocationForTheDay"));
                                    }

                                } catch (Exception ex) {
                                    AppLogger.logException("Logout", ex, "barPopup", true);
                                }
                                break;
                        }
                        // Only cases that built an intent switch screens. The current activity is
                        // finished so it does not stay underneath. The popup, logout, KPI and TPR
                        // cases keep it open.
                        if (settingIntent != null) {
                            startActivity(settingIntent);
                            finish();
                        }
                        // Returning false tells NavigationView not to show the item as selected.
                        // setChecked above still marks it checked.
                        return false;
                    }
                });

                // Only an empty URL hides the item. A null URL leaves it visible.
                if (AppConfig.getDamagePolicyUrl() != null && AppConfig.getDamagePolicyUrl().isEmpty())
                    navigationView.getMenu().findItem(R.id.nav_damage_policy).setVisible(false);

                if (AppConfig.getDeliveryPolicyUrl().isEmpty())
                    navigationView.getMenu().findItem(R.id.nav_delivery_policy).setVisible(false);

                // Same rule as the damage policy: an empty URL hides the item, and null does not.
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

                // Incentives are hidden when there is no incentive data.
                if (RouteDataHelper.getIncentiveDataCount() == 0) {
                    navigationView.getMenu().findItem(R.id.nav_incentive).setVisible(false);
                }

                // The null check is needed because nav_attendance exists only in the route menu.
                if (AppConfig.getAttendanceMode() == 0 && navigationView.getMenu().findItem(R.id.nav_attendance) != null) {
                    navigationView.getMenu().findItem(R.id.nav_attendance).setVisible(false);
                }

                // E-learning is shown only when xdMobileELearningMaster has at least one row.
                if (SyncState.getInstance().getXsdDbAdapter().queryCount("SELECT COUNT(*) FROM xdMobileELearningMaster") == 0)
                    navigationView.getMenu().findItem(R.id.nav_elearning).setVisible(false);

                // nav_pjp also exists only in the route menu, hence the null check.
                if (AppConfig.getPjpMode() == 0 && navigationView.getMenu().findItem(R.id.nav_pjp) != null)
                    navigationView.getMenu().findItem(R.id.nav_pjp).setVisible(false);


            }


        } catch (Exception ex) {
            // Logs the failure. Items after the failing step keep their layout defaults, and the
            // selection listener may be missing.
            AppLogger.logError("setNavigationViewMenu", ex, "BaseNavigation");
        }

    }

}
