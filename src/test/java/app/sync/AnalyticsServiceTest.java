package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.EmbeddedDashboardActivity;
import com.evdenor.xnappsalesng.activities.QsDashboardActivity;
import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.activities.SKUNotPurchase;
import com.evdenor.xnappsalesng.khz.R;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.TreeSet;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.fragments.CategoryWiseMonthlyPieGraph;
import app.model2.ItemViewHolder;
import app.model2.CustomerRecord;
import app.sales.AppConfig;
import stubs.backend.BackendServer;

/**
 * The analytics service's screens from the app's start: with the report account and the dashboard
 * at start (dashboardMode 2), the report login after the first sync gives the token and fills the
 * embedded dashboard; the customer home then asks for the outlet's SKUs not bought.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {

    private LoggedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new LoggedInApp();
        app.server.analysts.put("analyst", "report-pw");
        // The analytics service's addresses point at this machine's stand-in; the rest as the
        // server's parameters would set them.
        String analytics = app.server.url().replaceAll("/$", "");
        AppConfig.reportBaseUrl = AppConfig.apiBaseUrl = AppConfig.skuApiBaseUrl = analytics;
        AppConfig.reportUserName = "analyst";
        AppConfig.reportPassword = "report-pw";
        AppConfig.dashboardMode = 2;
        app.server.tables.get("RtCustomer").add("CustomerID, CustomerCode, CustomerName", 7, "C7", "Corner Shop");
        app.server.tables.get("RtProduct").add("ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, CategoryCode1", 1, "P1", "Cola", "", "1")
                .add("ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, CategoryCode1", 2, "P2", "Chips", "", "2")
                .add("ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, CategoryCode1", 3, "P3", "Water", "", "1");
    }

    @After
    public void tearDown() {
        AppConfig.reportBaseUrl = AppConfig.apiBaseUrl = AppConfig.skuApiBaseUrl = "";
        AppConfig.reportUserName = AppConfig.reportPassword = "";
        AppConfig.dashboardMode = AppConfig.notPurchasedSkuMode = AppConfig.skuPurchaseMode = 0;
        app.stop();
    }

    private static String daysAgo(int days) {
        return LocalDate.now(ZoneOffset.UTC).minusDays(days).toString();
    }

    /** The slices that the dashboard's category tab draws for the month, as "label percent". */
    private static String categoryPie(EmbeddedDashboardActivity dashboard) {
        dashboard.findViewById(R.id.bottom_nav_category).performClick();
        ShadowLooper.idleMainLooper();
        CategoryWiseMonthlyPieGraph pie = null;
        for (Fragment fragment : dashboard.dashboard.getChildFragmentManager().getFragments()) {
            pie = fragment instanceof CategoryWiseMonthlyPieGraph ? (CategoryWiseMonthlyPieGraph) fragment : pie;
        }
        IPieDataSet slices = pie.pieChart.getData().getDataSet();
        TreeSet<String> drawn = new TreeSet<>();
        for (int i = 0; i < slices.getEntryCount(); i++) {
            PieEntry slice = slices.getEntryForIndex(i);
            drawn.add(slice.getLabel() + " " + Math.round(slice.getValue() * 10) / 10.0);
        }
        return drawn.toString();
    }

    /**
     * This month's order of 5 Cola (Drinks) and 3 Chips (Snacks): the dashboard that the start
     * opens draws, on its category tab, the month's pie of Drinks 62.5 and Snacks 37.5. With 2
     * Water (Drinks) added on the server, the screen's refresh fetches the figures again: 70 / 30.
     */
    @Test
    public void dashboardCategoryTabDrawsTheMonthsSalesByCategory() throws Exception {
        app.server.tables.get("RtProductCategory").add("CategoryNumber, CategoryDescription, CategoryType", 1, "Drinks", 1)
                .add("CategoryNumber, CategoryDescription, CategoryType", 2, "Snacks", 1);
        String today = daysAgo(0) + " 00:00:00";
        app.server.tables.get("RtCstTrnHeader").add("TransactionKey, CustomerID, TransactionType, VoidIndicator, TransactionDateTime, RouteNumber, VisitKey, TotalQuantity",
                1, 7, 1, 0, today, 31, 1, 8.0);
        BackendServer.Table lines = app.server.tables.get("RtCstTrnDetail").add("TransactionKey, TransactionType, ItemNumber, ItemQuantity", 1, 1, 1, 5.0)
                .add("TransactionKey, TransactionType, ItemNumber, ItemQuantity", 1, 1, 2, 3.0);
        app.login();

        Intent started = shadowOf(app.main).getNextStartedActivityForResult().intent;
        assertEquals(EmbeddedDashboardActivity.class.getName(), started.getComponent().getClassName());
        EmbeddedDashboardActivity dashboard = Robolectric.buildActivity(EmbeddedDashboardActivity.class, started).setup().get();
        assertEquals("[Drinks 62.5, Snacks 37.5]", categoryPie(dashboard));

        lines.add("TransactionKey, TransactionType, ItemNumber, ItemQuantity", 1, 1, 3, 2.0);
        dashboard.onToolbarMenuItemSelected(81);
        ShadowLooper.idleMainLooper();
        dashboard.findViewById(R.id.bottom_nav_top_sku).performClick();
        assertEquals("[Drinks 70.0, Snacks 30.0]", categoryPie(dashboard));
    }

    /**
     * The outlet bought Cola 45 days ago, Chips 60 days ago and Water 2 days ago: its home's SKUs
     * not bought block, and the screen its view-all opens, list Chips (60 days) then Cola (45).
     */
    @Test
    public void skusNotBoughtListTheOutletsLapsedProducts() throws Exception {
        AppConfig.notPurchasedSkuMode = 2;
        AppConfig.skuPurchaseMode = 2;
        app.server.tables.get("RtCustomerSalesHistory").add("CustomerID, ItemNumber, ItemQuantity, SalesDate", 7, 1, 4.0, daysAgo(45))
                .add("CustomerID, ItemNumber, ItemQuantity, SalesDate", 7, 2, 2.0, daysAgo(60))
                .add("CustomerID, ItemNumber, ItemQuantity, SalesDate", 7, 3, 1.0, daysAgo(2));
        app.login();

        CustomerRecord customer = new CustomerRecord();
        customer.customerId = 7;
        customer.customerName = "Corner Shop";
        CustomerHomeActivity home = Robolectric.buildActivity(CustomerHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerHomeActivity.class)
                        .putExtra("com.evdenor.xnappresales.customer.data", customer)).setup().get();
        ShadowLooper.idleMainLooper();

        ItemViewHolder block = null;
        for (ItemViewHolder item : home.blocks) {
            block = item.blockType == 22 ? item : block;
        }
        assertEquals(2, block.category.recyclerView.getAdapter().getItemCount());
        block.moreView.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SKUNotPurchase.class.getName(), opened.getComponent().getClassName());
        SKUNotPurchase list = Robolectric.buildActivity(SKUNotPurchase.class, opened).setup().get();
        RecyclerView rows = list.skuRecyclerView;
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("P2 60|P1 45", list.skuItems.get(0).code + " " + list.skuItems.get(0).days + "|"
                + list.skuItems.get(1).code + " " + list.skuItems.get(1).days);
    }

    /**
     * With the start going to the route home (dashboardMode 0), the drawer shows its dashboard item,
     * which opens the QuickSight dashboards, listing the two that the server offers.
     */
    @Test
    public void drawerDashboardItemListsTheServersQuickSightDashboards() throws Exception {
        AppConfig.dashboardMode = 0;
        app.server.dashboards.put("d1", new JSONObject().put("id", "d1").put("name", "Sales").put("lastPublished", "2026-12-01 09:00").put("url", "http://localhost/d1"));
        app.server.dashboards.put("d2", new JSONObject().put("id", "d2").put("name", "Stock").put("lastPublished", "2026-12-02 09:00").put("url", "http://localhost/d2"));
        app.login();

        RouteHomeActivity home = Robolectric.buildActivity(RouteHomeActivity.class,
                shadowOf(app.main).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(home.navigationView.getMenu().findItem(R.id.navEmbeddedDashboard).isVisible());
        home.navigationView.getMenu().performIdentifierAction(R.id.navEmbeddedDashboard, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(QsDashboardActivity.class.getName(), opened.getComponent().getClassName());
        QsDashboardActivity dashboards = Robolectric.buildActivity(QsDashboardActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(2, dashboards.dashboardRecycler.getAdapter().getItemCount());
    }
}
