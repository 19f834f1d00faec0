package app.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import com.evdenor.xnappsalesng.activities.ClaimsPeriodActivity;
import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.activities.DailyReportActivity;
import com.evdenor.xnappsalesng.activities.HotelClaimsActivity;
import com.evdenor.xnappsalesng.activities.ModifiedBillsReport;
import com.evdenor.xnappsalesng.activities.NormComplianceReport;
import com.evdenor.xnappsalesng.activities.OrderHomeActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.activities.TransactionReportsActivity;
import com.evdenor.xnappsalesng.activities.TransactionsActivity;
import com.evdenor.xnappsalesng.activities.TravelClaimsActivity;
import com.evdenor.xnappsalesng.khz.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.model2.ItemViewHolder;
import app.promotion.OrderCalculator;
import app.promotion.PromotionCalculation;
import app.promotion.RouteRepository;
import app.sync.LoggedInApp;
import app.util.CommonUtils;

/**
 * Jobs that named settings kept out of reach, from the app's start (login and first sync through
 * the back-end stand-in) through the item or panel that the setting now offers.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsBehindSettingsTest {

    private LoggedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new LoggedInApp();
        // The route in control, week 1, day 2: the route's parameters load for it.
        app.server.tables.get("RtRouteControl").add("LocationID,RouteKey,RouteNumber,RouteWeekNumber,RouteDayNumber", 1, 3, 31, 1, 2);
    }

    @After
    public void tearDown() {
        app.stop();
        RouteRepository.routeKey = RouteRepository.routeWeek = RouteRepository.routeDay = 0;
        RouteSettings.param220 = RouteSettings.param286 = RouteSettings.param387 = 0;
        RouteSettings.param310 = 1;
        PromotionCalculation.appliedPromotions.clear();
        CustomerRepository.customerId = CustomerRepository.isTaxable = 0;
        CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = 0;
        OrderCalculator.resetTotals();
        TravelClaimsActivity.claimList = null;
    }

    /**
     * The active customer's (status 1) home, its visit started, offers the Order panel: Biscuit 3 at
     * 12.50 and Tea 2 at 4.00 typed there, with 5% VAT for a taxable customer (220 at 1), come to
     * 45.50 + 2.275 tax on the summary, less 5 of plan 9's slabs (5 off an order of 40 to 99.99, 15
     * from 100, taken after tax: LP), and are saved as order 42 of the visit, due 42.78, with its
     * promotion in RtPromoDetail, which the drawer's daily report shows. Back on the home, a tap on
     * the order's row in its Transactions block (4) asks "Do you want to edit this order?" (No closes
     * it). Re-opened from the home's transactions (block 4's view all, the order's row, the same
     * question, Edit) and saved again unchanged, the order keeps its lines, totals and one promotion row.
     * With Biscuit 2 then held from the Order panel, the Transactions block's Edit asks to clear the
     * cart, which keeps the held line.
     */
    @Test
    public void orderTakenFromTheCustomerHomesOrderPanel() throws Exception {
        app.server.tables.get("RtCustomer").add("CustomerID,CustomerCode,CustomerName,CustomerStatus,IsTaxable,LocationID", 7, "C7",
                "Alpha Stores", 1, 1, 1);
        app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 220, "1");
        app.server.tables.get("RtRouteSequence").add("RouteKey,SequenceNumber,ServiceStatus,CustomerID,SequenceWeek,SequenceDay,BeatID",
                3, 1, 0, 7, 1, 2, 11);
        app.server.tables.get("RtSalesmanAttendance").add("RouteKey,AttendanceType,StartDate", 3, 1,
                CommonUtils.formatCurrentDate("yyyy-MM-dd") + " 08:00");
        app.server.tables.get("RtProduct").add("ItemNumber,ItemCode,ItemDescription,ShortDescription,UnitsOfMeasure,ItemPrice,"
                + "IsBUOM,TaxID,Numerator,Denominator,SequenceNumber,isActive,MobileStatus,ItemTypeCode", 7, "A7", "Biscuit", "Bisc",
                "EA", 12.5, 1, 1, 1, 1, 1, 1, 1, 1).add("ItemNumber,ItemCode,ItemDescription,ShortDescription,UnitsOfMeasure,"
                + "ItemPrice,IsBUOM,TaxID,Numerator,Denominator,SequenceNumber,isActive,MobileStatus,ItemTypeCode", 8, "A8", "Tea",
                "Tea", "EA", 4, 1, 1, 1, 1, 2, 1, 1, 1);
        app.server.tables.get("RtDivisions").add("DivisionID,DivisionCode,DivisionDescription", 1, "D1", "Foods");
        app.server.tables.get("RtTAXMaster").add("TaxID,TaxDescription,TaxPercentage", 1, "VAT", 5);
        app.server.tables.get("RtDocuments").add("DocumentName,DocumentNumber,DocumentPrefix,TransmitIndicator", "OrderPrefix", 41, "ORD", 0);
        app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 310, "0"); // promotions apply with no choice
        app.server.tables.get("RtPromotionControl").add("PromotionPlanNumber,PromotionCode,PromotionDescription,PromotionTypeCode,"
                + "QualificationGroup,AmountBasis,PromotionIndicator,ActiveIndicator,StartDate,EndDate,ConditionType", 9, "P9",
                "5 off an order of 40", 5, 3, 1, 1, 1, "2000-01-01", "2999-12-31", "LP");
        app.server.tables.get("RtCustomerPromotion").add("PromotionPlanNumber,CustomerID", 9, 7);
        app.server.tables.get("RtPromotionAssignment").add("PromotionPlanNumber,RangeLow,RangeHigh,PromotionAmount,ForEach,"
                + "RepeatingRange", 9, 40, 99.99, 5, 0, 0).add("PromotionPlanNumber,RangeLow,RangeHigh,PromotionAmount,ForEach,"
                + "RepeatingRange", 9, 100, 0, 15, 0, 0);
        app.server.tables.get("xdAppScreenTemplate").add("AppScreenTemplateID,ScreenType", 90, 1);
        app.server.tables.get("xdAppScreenBlock").add("AppScreenTemplateID,AppScreenBlockType,AppScreenBlockDescription,Status,"
                + "SequenceNumber,ItemLimit", 90, 4, "Transactions", 1, 1, 3);
        app.login();
        ActivityController<CustomerHomeActivity> visit = openCustomerHome();
        CustomerHomeActivity home = visit.get();

        home.findViewById(R.id.fabBtn).performClick(); // Start visit
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.menu_order).performClick();
        ShadowActivity.IntentForResult order = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(OrderHomeActivity.class.getName(), order.intent.getComponent().getClassName());
        OrderHomeActivity orderHome = OrderEntryTest.typeOrder("A", R.id.btnKeyPad3, R.id.btnKeyPad2);
        orderHome.findViewById(R.id.fabBtn).performClick();
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class,
                shadowOf(orderHome).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lines = summary.findViewById(R.id.rvOrderSummary);
        lines.measure(0, 0);
        lines.layout(0, 0, 1000, 3000);
        assertEquals("1.88|0.4", OrderEntryTest.text(lines.getChildAt(0), R.id.tvItemTax) + "|"
                + OrderEntryTest.text(lines.getChildAt(1), R.id.tvItemTax));
        View screen = summary.getWindow().getDecorView();
        assertEquals("45.5|2.27|5|:\t 42.78", OrderEntryTest.text(screen, R.id.tvGrossAmt) + "|" + OrderEntryTest.text(screen, R.id.tvTax)
                + "|" + OrderEntryTest.text(screen, R.id.tvDiscount) + "|" + OrderEntryTest.text(screen, R.id.tvTotalValue));
        OrderEntryTest.save(summary);

        String header = "1|1|42|5|47.775|2.275|5|42.78|2;";
        String headerSql = "SELECT COUNT(*), VisitKey, DocumentNumber, TotalQuantity, TotalDebitSales, TotalTaxes, NetOffAmount,"
                + " BalanceDueAmount, TotalLines FROM RtCstTrnHeader WHERE CustomerID = 7";
        String promotion = "1|3|1|1|0|9|5|5|P9;";
        String promotionSql = "SELECT COUNT(*), D.RouteKey, D.VisitKey, D.TransactionKey = H.TransactionKey, D.ItemNumber,"
                + " D.PromotionPlanNumber, D.PromotionTypeCode, D.PromotionAmount, D.PromotionCode FROM RtPromoDetail AS D, RtCstTrnHeader AS H";
        assertEquals(header, LoggedInApp.rows(headerSql));
        assertEquals("2|45.5;", LoggedInApp.rows("SELECT COUNT(*), SUM(ItemQuantity * ItemPrice) FROM RtCstTrnDetail"));
        assertEquals("0|42;", LoggedInApp.rows("SELECT (SELECT COUNT(*) FROM RtHeldOrder), DocumentNumber FROM RtDocuments"));
        assertEquals("1|3|1;", LoggedInApp.rows("SELECT COUNT(*), RouteKey, VisitKey FROM RtOrderComments"));
        assertEquals(promotion, LoggedInApp.rows(promotionSql));

        home.navigationView.getMenu().performIdentifierAction(R.id.nav_daily_reports, 0);
        DailyReportActivity report = Robolectric.buildActivity(DailyReportActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("5", OrderEntryTest.text(report.getWindow().getDecorView(), R.id.tvValueOffInvoicePromo));

        visit.pause().resume(); // back on the home, which lists the saved order in its Transactions block
        ShadowLooper.idleMainLooper();
        ItemViewHolder transactions = null;
        for (ItemViewHolder block : home.blocks) {
            transactions = block.blockType == 4 ? block : transactions;
        }
        RecyclerView latest = transactions.category.recyclerView;
        layout(latest);
        tap(latest.getChildAt(0));
        android.app.Dialog ask = ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to edit this order?", ((TextView) ask.findViewById(R.id.tvMessage)).getText().toString());
        ask.findViewById(R.id.btnCancel).performClick();
        tap(transactions.moreView);
        TransactionsActivity list = Robolectric.buildActivity(TransactionsActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        RecyclerView rows = list.findViewById(R.id.rvTransList);
        layout(rows);
        tap(rows.getChildAt(0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Do you want to edit this order?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        OrderSummaryActivity edited = Robolectric.buildActivity(OrderSummaryActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen = edited.getWindow().getDecorView();
        assertEquals("5|45.5|2.27|5|:\t 42.78", OrderEntryTest.text(screen, R.id.tvTotalQuantity) + "|" + OrderEntryTest.text(screen, R.id.tvGrossAmt)
                + "|" + OrderEntryTest.text(screen, R.id.tvTax) + "|" + OrderEntryTest.text(screen, R.id.tvDiscount) + "|"
                + OrderEntryTest.text(screen, R.id.tvTotalValue));
        OrderEntryTest.save(edited);
        assertEquals(header, LoggedInApp.rows(headerSql));
        assertEquals("2|45.5;", LoggedInApp.rows("SELECT COUNT(*), SUM(ItemQuantity * ItemPrice) FROM RtCstTrnDetail"));
        assertEquals(promotion, LoggedInApp.rows(promotionSql));

        tap(home.findViewById(R.id.menu_order)); // Biscuit 2 held in the visit's cart
        OrderEntryTest.typeOrder(Robolectric.buildActivity(OrderHomeActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get(), "A", R.id.btnKeyPad2);
        visit.pause().resume();
        latest = transactions.category.recyclerView;
        layout(latest);
        tap(latest.getChildAt(0));
        tap(ShadowAlertDialog.getLatestDialog().findViewById(R.id.btnOK));
        assertEquals("Do you want to clear the cart?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("7|7|2;", LoggedInApp.rows("SELECT CustomerID, ItemNumber, ItemQuantity FROM RtHeldOrder"));
    }

    /**
     * The route's parameters (location 387 at 0, the route's own 1) give the transaction report,
     * as the drawer opens it, its Order tab before the invoice, collection and return tabs.
     */
    @Test
    public void transactionReportShowsTheOrderTabThatTheRouteParameterTurnsOn() throws Exception {
        app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 387, "0");
        app.server.tables.get("RtRouteParameters").add("ParameterID,ParameterValue", 387, "1");
        app.login();

        TransactionReportsActivity report = Robolectric.buildActivity(TransactionReportsActivity.class,
                new Intent().putExtra("com.evdenor.xnappsalesng.intent_transaction_type", 2)).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) report.findViewById(R.id.sliding_tabs_layout_trans_reports)).getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.append(((TextView) tabs.getChildAt(i).findViewById(R.id.customText)).getText()).append('|');
        }
        assertEquals(report.getString(R.string.LblText_OrderTaken) + "|" + report.getString(R.string.LblText_Invoice) + "|"
                + report.getString(R.string.LblText_Collection) + "|" + report.getString(R.string.LblText_Return) + "|",
                titles.toString());
    }

    /**
     * With beats named by the route (286 at 1), the norm report as the drawer opens it lists the
     * customers of the beat picked second: South's Beta Mart, not North's Alpha Stores.
     */
    @Test
    public void normReportListsTheSecondBeatPicked() throws Exception {
        app.server.tables.get("RtLocationParameters").add("ParameterID,ParameterValue", 286, "1");
        app.server.tables.get("RtBeatMaster").add("BeatID,BeatCode,BeatName", 11, "B1", "North").add("BeatID,BeatCode,BeatName", 12, "B2", "South");
        app.server.tables.get("RtCustomer").add("CustomerID,CustomerCode,CustomerName", 7, "C7", "Alpha Stores")
                .add("CustomerID,CustomerCode,CustomerName", 8, "C8", "Beta Mart");
        app.server.tables.get("RtRouteSequence").add("CustomerID,SequenceWeek,SequenceDay,SequenceNumber,BeatID", 7, 1, 2, 1, 11)
                .add("CustomerID,SequenceWeek,SequenceDay,SequenceNumber,BeatID", 8, 1, 2, 2, 12);
        app.login();

        NormComplianceReport report = Robolectric.buildActivity(NormComplianceReport.class, new Intent()
                .putExtra("intent_norm_desc", "Must sell").putExtra("intent_norm_code", "MSL")).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the picker's 1.5 s double-tap guard
        report.findViewById(R.id.spinnerBeat).performClick();
        layout(report.beatListView);
        assertEquals("South", ((TextView) report.beatListView.getChildAt(1).findViewById(R.id.text_view)).getText().toString());
        report.beatListView.getChildAt(1).performClick();

        layout(report.normReportList);
        assertEquals(1, report.normReportList.getChildCount());
        assertEquals("Beta Mart", ((TextView) report.normReportList.getChildAt(0).findViewById(R.id.tvCustName)).getText().toString());
    }

    /**
     * Beat North runs on two working days of the route (WorkingDay 1 and 2): the unbilled SKUs
     * report as the drawer opens it lists ALL and North once in its beat picker.
     */
    @Test
    public void unbilledSkusBeatPickerListsABeatOfTwoWorkingDaysOnce() throws Exception {
        app.server.tables.get("RtBeatMaster").add("BeatID,BeatCode,BeatName", 11, "B1", "North");
        String sequence = "CustomerID,SequenceWeek,SequenceDay,SequenceNumber,BeatID,WorkingDay";
        app.server.tables.get("RtRouteSequence").add(sequence, 7, 1, 2, 1, 11, 1).add(sequence, 8, 1, 3, 2, 11, 2);
        app.login();
        RouteHomeActivity home = Robolectric.buildActivity(RouteHomeActivity.class).setup().get();

        home.navigationView.getMenu().performIdentifierAction(R.id.nav_mb_reports, 0);
        ModifiedBillsReport report = Robolectric.buildActivity(ModifiedBillsReport.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        tap(report.beatSpinner);
        layout(report.beatList);
        StringBuilder beats = new StringBuilder();
        for (int i = 0; i < report.beatList.getChildCount(); i++) {
            beats.append(((TextView) report.beatList.getChildAt(i).findViewById(R.id.text_view)).getText()).append('|');
        }
        assertEquals("ALL|North|", beats.toString());
    }

    /**
     * The drawer's Claims item opens the claim periods; the open period (claim 7, April) opens its
     * travel claim, whose 2026-04-02 round (31) takes a hotel bill of two nights for 300. Submit
     * posts claim 7 with that bill to the server, and on its answer the header and detail rows hold
     * it and the screen closes with RESULT_OK for the period screen.
     */
    @Test
    public void claimWithTwoHotelNightsFromTheDrawersClaimsItem() throws Exception {
        app.server.tables.get("RtSalesmanClaimHeader").add("SalesmanClaimID,ClaimPeriod,ClaimMonth,TotalHotelBillAmount,SubmitStatus",
                7, "1", "04/2026", 0, 0);
        app.server.tables.get("RtSalesmanClaimDetails").add("SalesmanClaimID,RoundKey,TravelDate,DistanceTravelled,DAAmount,TAAmount,"
                + "HotelBillAmount", 7, 31, "2026-04-02", "40", 100, 60, 0);
        app.server.tables.get("RptDailyActivityDetail").add("RoundKey,BeatName,VisitDate", 31, "North", "2026-04-02");
        app.server.tables.get("RptDailyActivityHeader").add("RoundKey,TotalDistanceTravelled", 31, 40);
        app.login();
        RouteHomeActivity home = Robolectric.buildActivity(RouteHomeActivity.class).setup().get();

        assertTrue(home.navigationView.getMenu().findItem(R.id.nav_claims).isVisible());
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_claims, 0);
        ClaimsPeriodActivity periods = Robolectric.buildActivity(ClaimsPeriodActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        tap(periods.periodRecyclerView.getChildAt(0));
        Intent open = shadowOf(periods).getNextStartedActivityForResult().intent;
        ActivityController<TravelClaimsActivity> controller = Robolectric.buildActivity(TravelClaimsActivity.class, open).setup();
        TravelClaimsActivity claims = controller.get();
        tap(claims.claimsRecycler.getChildAt(0).findViewById(R.id.tvAddClaim));
        HotelClaimsActivity hotel = Robolectric.buildActivity(HotelClaimsActivity.class,
                shadowOf(claims).getNextStartedActivity()).setup().get();
        hotel.spinnerTotalNight.setSelection(1);
        assertEquals("2", hotel.spinnerTotalNight.getSelectedItem());
        hotel.edtAmount.setText("300");
        hotel.tvBill1.setText("bill.pdf");
        hotel.uploadedPdf = "https://bills/7.pdf"; // what the bill's upload to the file bucket gives
        tap(hotel.findViewById(R.id.saveHotelClaimDataBtn));
        assertTrue(hotel.isFinishing());
        tap(claims.findViewById(R.id.submit));

        JSONObject bill = app.server.claims.get(7).getJSONArray("details").getJSONObject(0);
        assertEquals("300.0|https://bills/7.pdf|31", bill.getDouble("hotel_bill_amount")
                + "|" + bill.getString("hotel_bill_document_url") + "|" + bill.getString("round_key"));
        assertEquals("300|1|1;", LoggedInApp.rows("SELECT TotalHotelBillAmount, SubmitStatus, SubmitDate IS NOT NULL"
                + " FROM RtSalesmanClaimHeader"));
        assertEquals("300|2026-04-02;", LoggedInApp.rows("SELECT HotelBillAmount, HotelBillDate FROM RtSalesmanClaimDetails"));
        assertTrue(claims.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(claims).getResultCode());
        controller.destroy();
    }

    /** A tap once the views' 1.5 s tap guard has passed, and what it starts run through. */
    private static void tap(View view) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** The day's customer list as the route home opens it, and the customer's home that a tap on its row opens (its controller). */
    static ActivityController<CustomerHomeActivity> openCustomerHome() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomerSelectionActivity.class)
                .putExtra("WeekNumber", RouteRepository.routeWeek).putExtra("DayNumber", RouteRepository.routeDay)
                .putExtra("WorkingDay", RouteRepository.routeKeyStatus);
        CustomerSelectionActivity list = Robolectric.buildActivity(CustomerSelectionActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the rows' 1.5 s double-tap guard
        RecyclerView rows = list.findViewById(R.id.rv_unserviced);
        layout(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent visit = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CustomerHomeActivity.class, visit).setup();
    }
}
