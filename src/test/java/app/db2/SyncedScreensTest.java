package app.db2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.ClaimsPeriodActivity;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.activities.SalesAchievementReportActivity;
import com.evdenor.xnappsalesng.activities.SalesAchievementReportFilterActivity;
import com.evdenor.xnappsalesng.activities.TPRInfoActivity;
import com.evdenor.xnappsalesng.activities.TPRInfoFilterActivity;
import com.evdenor.xnappsalesng.activities.TravelClaimsActivity;
import com.evdenor.xnappsalesng.activities.WareHouseStockActivity;
import com.evdenor.xnappsalesng.khz.R;
import com.google.android.material.chip.ChipGroup;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.fragments.RouteHomeFragment;
import app.model2.CustomerRecord;
import app.sales.CustomerSalesStats;
import app.sync.LoggedInApp;
import stubs.backend.BackendServer;

/**
 * Screens opened after the app's own first sync, reading the server's tables with the columns and
 * types the app's SQL names: the customer home's customer info, the TPR list's search and filter,
 * the sales achievement report's filter and a claim period.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncedScreensTest {

    private LoggedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new LoggedInApp();
    }

    @After
    public void tearDown() {
        app.stop();
        TPRInfoFilterActivity.categoryFilters.clear();
        TPRInfoFilterActivity.brandFilters.clear();
        SalesAchievementReportFilterActivity.primaryFilterItems.clear();
        SalesAchievementReportFilterActivity.secondaryFilterItems.clear();
    }

    /**
     * Customer 7's info row (owner type 2, assets at the customer) and sales summary row: the
     * customer home, opened as the customer list opens it, holds the owner type.
     */
    @Test
    public void customerHomeHoldsTheOwnerTypeOfTheServersRow() throws Exception {
        table("RtCustomer").add("CustomerID,CustomerCode,CustomerName,CustomerStatus", 7, "C7", "Alpha Stores", 1);
        table("RtCustomerInfo").add("CustomerID,OutletOwnerType,AssetOwnershipStatus,MinimumOrderValue", 7, 2, "C", 250.0);
        table("RptCustomerInformation").add("CustomerID,MTDSales", 7, 99.0);
        routeHome();
        CustomerRecord customer = new CustomerRecord();
        customer.customerId = 7;

        Robolectric.buildActivity(CustomerHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), CustomerHomeActivity.class)
                .putExtra("com.evdenor.xnappresales.customer.data", customer)).setup();

        assertEquals("2 C 250.0", CustomerSalesStats.outletOwnerType + " " + CustomerSalesStats.assetOwnershipStatus + " "
                + CustomerSalesStats.minimumOrderValue);
    }

    /**
     * The drawer's TPR list shows both promoted products; "tea" narrows it to the tea, and, the
     * search cleared, ticking the first category (Bath) in its filter narrows it to the soap.
     */
    @Test
    public void tprSearchAndFilterNarrowToOneOfTwo() throws Exception {
        TPRInfoActivity tpr = tprListOfTwo();
        assertEquals("Total count: 2", text(tpr, R.id.tvItemCount));

        tpr.searchField.setText("tea");
        tpr.filteredCursor.moveToFirst();
        assertEquals("Total count: 1 TEA1", text(tpr, R.id.tvItemCount) + " " + tpr.filteredCursor.getString(tpr.filteredCursor.getColumnIndex("ItemCode")));

        tpr.searchField.setText("");
        tpr.onToolbarMenuItemSelected(1);
        Intent open = shadowOf(tpr).getNextStartedActivityForResult().intent;
        TPRInfoFilterActivity filter = Robolectric.buildActivity(TPRInfoFilterActivity.class, open).setup().get();
        ChipGroup categories = filter.findViewById(R.id.cgCustomerFilter1);
        for (int i = 0; i < 100 && categories.getChildCount() == 0; i++) {
            Thread.sleep(20); // the screen's loader thread, then its post to the main looper
            ShadowLooper.idleMainLooper();
        }
        tap(categories.getChildAt(0));
        tap(filter.findViewById(R.id.btnDone));
        shadowOf(tpr).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        tpr.filteredCursor.moveToFirst();
        assertEquals("Total count: 1 SOAP1", text(tpr, R.id.tvItemCount) + " " + tpr.filteredCursor.getString(tpr.filteredCursor.getColumnIndex("ItemCode")));
    }

    /** A search of two words in the drawer's TPR list, "tea pack", narrows it to the tea. */
    @Test
    public void tprSearchOfTwoWordsNarrowsToOne() throws Exception {
        TPRInfoActivity tpr = tprListOfTwo();

        tpr.searchField.setText("tea pack");
        assertEquals("Total count: 1", text(tpr, R.id.tvItemCount));
    }

    /** The drawer's warehouse stock lists both products; "tea 1", its last word with a digit, narrows it to the tea. */
    @Test
    public void warehouseStockSearchEndingInADigitNarrowsToOne() throws Exception {
        twoProductsInTwoCategories();
        table("RtWarehouseInventory").add("ItemNumber,Quantity", 101, 4.0).add("ItemNumber,Quantity", 102, 6.0);
        RouteHomeActivity home = routeHome();
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_whstock, 0);
        WareHouseStockActivity stock = Robolectric.buildActivity(WareHouseStockActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Warehouse count 2", text(stock, R.id.tvWareHouseStockItemCount));

        stock.searchEdit.setText("tea 1");
        assertEquals("Warehouse count 1", text(stock, R.id.tvWareHouseStockItemCount));
    }

    /** The sales achievement report lists both products sold; ticking Drinks in its filter leaves the tea (3 x 4). */
    @Test
    public void salesAchievementFilterNarrowsToOneOfTwo() throws Exception {
        twoProductsInTwoCategories();
        table("RtCstTrnHeader").add("RouteKey,VisitKey,TransactionKey,TransactionType,CustomerID,VoidIndicator", 3, 1, 9, 2, 7, 0);
        table("RtCstTrnDetail").add("RouteKey,VisitKey,TransactionKey,TransactionType,ItemNumber,ItemQuantity,ItemPrice", 3, 1, 9, 2, 101, 2, 10.0)
                .add("RouteKey,VisitKey,TransactionKey,TransactionType,ItemNumber,ItemQuantity,ItemPrice", 3, 1, 9, 2, 102, 3, 4.0);
        RouteHomeActivity home = routeHome();
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_sa_reports, 0);
        SalesAchievementReportActivity report = Robolectric.buildActivity(SalesAchievementReportActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Total lines: 2", text(report, R.id.tvOrdersTaken));

        report.onToolbarMenuItemSelected(1);
        Intent open = shadowOf(report).getNextStartedActivityForResult().intent;
        SalesAchievementReportFilterActivity filter = Robolectric.buildActivity(SalesAchievementReportFilterActivity.class, open).setup().get();
        tap(((ChipGroup) filter.findViewById(R.id.cgCustomerFilter1)).getChildAt(1));
        tap(filter.findViewById(R.id.btnDone));
        shadowOf(report).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        assertEquals("Total lines: 1 Total value: 12", text(report, R.id.tvOrdersTaken) + " " + text(report, R.id.tvTotalValue));
    }

    /** With "tea" searched in the sales achievement report, back clears the search and the report stays open on both products. */
    @Test
    public void salesAchievementBackClearsTheSearchFirst() throws Exception {
        twoProductsInTwoCategories();
        table("RtCstTrnHeader").add("RouteKey,VisitKey,TransactionKey,TransactionType,CustomerID,VoidIndicator", 3, 1, 9, 2, 7, 0);
        table("RtCstTrnDetail").add("RouteKey,VisitKey,TransactionKey,TransactionType,ItemNumber,ItemQuantity,ItemPrice", 3, 1, 9, 2, 101, 2, 10.0)
                .add("RouteKey,VisitKey,TransactionKey,TransactionType,ItemNumber,ItemQuantity,ItemPrice", 3, 1, 9, 2, 102, 3, 4.0);
        RouteHomeActivity home = routeHome();
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_sa_reports, 0);
        SalesAchievementReportActivity report = Robolectric.buildActivity(SalesAchievementReportActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        report.searchEditText.setText("tea");
        assertEquals("Total lines: 1", text(report, R.id.tvOrdersTaken));

        report.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("false, Total lines: 2", report.isFinishing() + ", " + text(report, R.id.tvOrdersTaken));
    }

    /**
     * The open claim of April 2026 ("04/2026", claim 7) lists its two days; Submit posts them to
     * the server, and its answer marks the claim submitted.
     */
    @Test
    public void claimPeriodListsItsDaysAndSubmits() throws Exception {
        table("RtSalesmanClaimHeader").add("SalesmanClaimID,ClaimPeriod,ClaimMonth,TotalHotelBillAmount,SubmitStatus", 7, "1", "04/2026", 0.0, 0);
        table("RtSalesmanClaimDetails").add("SalesmanClaimID,RoundKey,TravelDate,DistanceTravelled,DAAmount,TAAmount", 7, 31, "2026-04-02", "40", 100.0, 60.0)
                .add("SalesmanClaimID,RoundKey,TravelDate,DistanceTravelled,DAAmount,TAAmount", 7, 32, "2026-04-03", "25", 100.0, 30.0);
        table("RptDailyActivityDetail").add("RoundKey,BeatName,VisitDate", 31, "North", "2026-04-02")
                .add("RoundKey,BeatName,VisitDate", 32, "South", "2026-04-03");
        table("RptDailyActivityHeader").add("RoundKey,TotalDistanceTravelled", 31, 40).add("RoundKey,TotalDistanceTravelled", 32, 25);
        RouteHomeActivity home = routeHome();
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_claims, 0);
        ClaimsPeriodActivity periods = Robolectric.buildActivity(ClaimsPeriodActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        tap(periods.periodRecyclerView.getChildAt(0));
        TravelClaimsActivity claims = Robolectric.buildActivity(TravelClaimsActivity.class,
                shadowOf(periods).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("For Period 04 2026, 2 days", text(claims, R.id.tvSelectedPeriod) + ", " + claims.claimsRecycler.getAdapter().getItemCount() + " days");

        tap(claims.findViewById(R.id.submit));

        JSONObject sent = app.server.claims.get(7);
        assertEquals("31 32", sent.getJSONArray("details").getJSONObject(0).getString("round_key") + " "
                + sent.getJSONArray("details").getJSONObject(1).getString("round_key"));
        assertEquals("1;", LoggedInApp.rows("SELECT SubmitStatus FROM RtSalesmanClaimHeader WHERE SalesmanClaimID = 7"));
    }

    /**
     * The route home's targets block shows a TLS target of 10 with 2 achieved and 3 lines ordered
     * since as (2 + 3) / 10 = 50%.
     */
    @Test
    public void tlsTargetCountsTheOrderedLinesOnce() throws Exception {
        table("xdAppScreenTemplate").add("AppScreenTemplateID,ScreenType", 60, 0);
        table("xdAppScreenBlock").add("AppScreenTemplateID,AppScreenBlockType,AppScreenBlockDescription,Status,"
                + "SequenceNumber,ItemLimit", 60, 2, "Targets", 1, 1, 5);
        table("RtRouteTarget").add("TargetName,MonthTarget,TillDateTarget,TargetAchieved,DailyAchievement,Threshold1,"
                + "DisplayIndicator,SequenceNumber", "TLS", 10.0, 5.0, 2.0, 0.0, 100.0, 0, 1);
        table("RtCstTrnHeader").add("RouteKey,VisitKey,TransactionKey,TransactionType,CustomerID,VoidIndicator", 3, 1, 9, 1, 7, 0);
        String line = "RouteKey,VisitKey,TransactionKey,TransactionType,ItemNumber,ItemQuantity,IsFreeGood";
        table("RtCstTrnDetail").add(line, 3, 1, 9, 1, 101, 2, 0).add(line, 3, 1, 9, 1, 102, 1, 0).add(line, 3, 1, 9, 1, 103, 4, 0);
        RouteHomeActivity home = routeHome();
        RecyclerView targets = null;
        for (Fragment block : home.getSupportFragmentManager().getFragments()) {
            if (block instanceof RouteHomeFragment && ((RouteHomeFragment) block).routeHomeDetails.rank == 2) {
                targets = ((RouteHomeFragment) block).recyclerView;
            }
        }
        targets.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        targets.layout(0, 0, 480, 800);

        assertEquals("(50%)", ((TextView) targets.getChildAt(0).findViewById(R.id.tvAchPercentage)).getText().toString());
    }

    /** Soap (101, category 11 Bath) and tea (102, category 12 Drinks), categories of type 1. */
    private void twoProductsInTwoCategories() {
        String columns = "ItemNumber,ItemCode,ItemDescription,isActive,IsBUOM,CategoryCode1,CategoryCode2,SequenceNumber";
        table("RtProduct").add(columns, 101, "SOAP1", "Soap bar", 1, 1, "11", "21", 1).add(columns, 102, "TEA1", "Tea pack", 1, 1, "12", "22", 2);
        table("RtProductCategory").add("CategoryNumber,CategoryDescription,CategoryType", 11, "Bath", 1)
                .add("CategoryNumber,CategoryDescription,CategoryType", 12, "Drinks", 1);
    }

    /** Logs in; the first sync brings the server's rows and the launcher opens the route home. */
    /** Both products promoted (TPR), and the drawer's TPR list opened after the app's sync. */
    private TPRInfoActivity tprListOfTwo() throws Exception {
        twoProductsInTwoCategories();
        table("RtTPRDetails").add("ItemNumber,PromotionAmount,PromotionTypeCode", 101, 5.0, 1)
                .add("ItemNumber,PromotionAmount,PromotionTypeCode", 102, 7.5, 2);
        RouteHomeActivity home = routeHome();
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_tpr, 0);
        TPRInfoActivity tpr = Robolectric.buildActivity(TPRInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        return tpr;
    }

    private RouteHomeActivity routeHome() throws Exception {
        app.login();
        return Robolectric.buildActivity(RouteHomeActivity.class, shadowOf(app.main).getNextStartedActivity()).setup().get();
    }

    private BackendServer.Table table(String name) {
        return app.server.tables.get(name);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A tap once the views' 1.5 s tap guard has passed, and what it starts run through. */
    private static void tap(View view) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
