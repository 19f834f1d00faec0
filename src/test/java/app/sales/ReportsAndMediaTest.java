package app.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.CustomerMessageFilterActivity;
import com.evdenor.xnappsalesng.activities.MediaMainActivity;
import com.evdenor.xnappsalesng.activities.MessageActivity;
import com.evdenor.xnappsalesng.activities.QPSAchievementActivity;
import com.evdenor.xnappsalesng.activities.QPSAchievementDetailsActivity;
import com.evdenor.xnappsalesng.activities.RouteHomeActivity;
import com.evdenor.xnappsalesng.activities.VideoViewActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.fragments.CustomerMessagesFragment;
import app.fragments.MediaVideoListFragment;
import app.fragments.PromotionListFragment2;
import app.fragments.QualificationFragment;
import app.model2.ItemViewHolder;
import app.model2.PromotionRecord;
import app.sales.CustomerRepository;
import app.sync.LoggedInApp;
import app.util.SyncState;
import app.visit.CustomerVisitTest;
import stubs.s3.S3Server;

/**
 * Reports, media and messages as the drawer opens them: the media screen's video tab and the
 * customer message filter; the customer home's QPS achievements.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsAndMediaTest {

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    /**
     * The media screen as the drawer opens it (level 0) after the login's sync and the media
     * download it offers (the files on the S3 server): Launch_1 and Demo_2 are in the media master
     * with no mapping, Promo_1 is mapped to customer category 5 (the customer has none) and Old_3,
     * left on the device, is no longer in the master. The video tab lists the first two; a tap on
     * a row starts the player with that row's downloaded file.
     */
    @Test
    public void mediaVideoTabListsTheVideosInEffectAndPlaysOne() throws Exception {
        S3Server s3 = new S3Server(0).start();
        LoggedInApp app = new LoggedInApp();
        String columns = "MediaID,MediaName,VersionNo,DownloadPath,isMediaDownloaded,MediaType,MediaLevel,CategoryCode1";
        app.server.tables.get("RTMediaMaster").add(columns, 1, "Launch", "1", s3.url() + "/files/launch.mp4", "0", 2, 0, null)
                .add(columns, 2, "Demo", "2", s3.url() + "/files/demo.mp4", "0", 2, 0, "")
                .add(columns, 3, "Promo", "1", s3.url() + "/files/promo.mp4", "0", 2, 0, "5");
        // An e-learning module's video not yet on the device makes the login offer the media download.
        app.server.tables.get("xdMobileELearningMaster").add("ModuleID,ModuleName,MediaURL", 1, "Intro", s3.url() + "/files/intro.mp4");
        for (String name : new String[]{"launch", "demo", "promo"}) {
            s3.objects.put("/files/" + name + ".mp4", name.getBytes());
        }
        File videos = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "Product Profile");
        videos.mkdirs();
        Files.write(new File(videos, "Old_3.mp4").toPath(), new byte[]{1});
        app.login();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next;
        do {
            next = shadowOf(app.main).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(RouteHomeActivity.class.getName()));
        RouteHomeActivity home = Robolectric.buildActivity(RouteHomeActivity.class, next).setup().get();
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_media, 0);

        MediaMainActivity activity = Robolectric.buildActivity(MediaMainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        MediaVideoListFragment videoTab = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MediaVideoListFragment) {
                videoTab = (MediaVideoListFragment) fragment;
            }
        }
        assertEquals(2, videoTab.recyclerView.getAdapter().getItemCount());
        assertEquals("[Demo_2.mp4, Launch_1.mp4]", new java.util.TreeSet<>(java.util.Arrays.asList(
                videoTab.videoItems.get(0).get("Name"), videoTab.videoItems.get(1).get("Name"))).toString());
        assertEquals(activity.getString(R.string.FooterText_TotalVideos) + " 2",
                ((TextView) videoTab.rootView.findViewById(R.id.tvTotalVideosCount)).getText().toString());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the rows' 1.5 s double-tap guard
        layout(videoTab.recyclerView);
        videoTab.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        File file = new File(videos, videoTab.videoItems.get(0).get("Name"));
        assertEquals(file.getAbsolutePath(), play.getStringExtra("INTENT_FILE_PATH"));
        assertEquals(file.getName().startsWith("Demo") ? "demo" : "launch", new String(Files.readAllBytes(file.toPath())));
        app.stop();
        s3.stop();
    }

    /**
     * QPS plans of customer 5 (plan 7, "Buy 10 cases, get 1 free", quota 10, 4 achieved) and of
     * customer 6 (plan 9), and customer 5's non-QPS promotion 905 (QPSMode 0) ahead of them, in
     * customer 5's visit: the home's promotions block (item limit 6) lists plan 7 alone and a tap
     * on it opens its details, which show its description; so does the plan of the block's View
     * all, the QPS achievements.
     */
    @Test
    public void qpsPlanDetailsShowItsDescription() throws Exception {
        LoggedInApp app = new LoggedInApp();
        CustomerVisitTest.serveVisitOfCustomer5(app);
        app.server.tables.get("xdAppScreenBlock").add("AppScreenTemplateID,AppScreenBlockType,AppScreenBlockDescription,Status,"
                + "SequenceNumber,ItemLimit", 90, 10, "Promotions", 1, 2, 6);
        String plan = "PromotionPlanNumber,PromotionCode,PromotionDescription,PromotionTypeCode,QPSMode";
        app.server.tables.get("RtPromotionControl").add(plan, 905, "LP-SOAP", "Soap bundle", 1, 0)
                .add(plan, 7, "QPS7", "Buy 10 cases, get 1 free", 1, 1)
                .add(plan, 9, "QPS9", "Buy 5 crates", 1, 1);
        app.server.tables.get("RtCustomerPromotion").add("PromotionPlanNumber,CustomerID", 905, 5)
                .add("PromotionPlanNumber,CustomerID,PromotionQuota,PromotionAchieved", 7, 5, 10.0, 4.0)
                .add("PromotionPlanNumber,CustomerID", 9, 6);
        app.login();
        CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);

        RecyclerView block = null;
        for (ItemViewHolder each : home.blocks) {
            block = each.blockType == 10 ? each.category.recyclerView : block;
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the rows' 1.5 s double-tap guard
        layout(block);
        assertEquals(1, block.getAdapter().getItemCount());
        block.getChildAt(0).performClick();
        assertEquals("Buy 10 cases, get 1 free", text(Robolectric.buildActivity(QPSAchievementDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get(), R.id.txtDesc));

        viewAllOfBlock(home.blocksContainer, 10).performClick();
        QPSAchievementActivity qps = Robolectric.buildActivity(QPSAchievementActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        layout(qps.recyclerView);
        View row = qps.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Buy 10 cases, get 1 free", ((TextView) row.findViewById(R.id.tvPromotionDescription)).getText().toString());
        row.performClick();
        QPSAchievementDetailsActivity details = Robolectric.buildActivity(QPSAchievementDetailsActivity.class,
                shadowOf(qps).getNextStartedActivity()).setup().get();

        assertEquals("Buy 10 cases, get 1 free", text(details, R.id.txtDesc));
        CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
        app.stop();
    }

    /**
     * Customer 5's QPS plan 7 qualifies from 1,000 (its range row's min shows "1,000"): a long
     * press on that min opens the plan's qualification with 1000 as the quantity.
     */
    @Test
    public void qpsRangeLongPressTakesTheMinWithItsThousandsSeparator() {
        SQLiteDatabase db = database.db;
        db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionCode, PromotionDescription,"
                + " PromotionTypeCode, QualificationGroup, QPSMode) VALUES (7, 'QPS7', 'Buy 1000 cases', 1, 3, 1)");
        db.execSQL("INSERT INTO RtProductGroup (GroupNumber, ItemNumber) VALUES (3, 101)");
        db.execSQL("INSERT INTO RtPromotionAssignment (PromotionPlanNumber, RangeLow, RangeHigh, PromotionAmount,"
                + " RepeatingRange) VALUES (7, 1000, 0, 50, 0)");
        db.execSQL("INSERT INTO RtCustomerPromotion (PromotionPlanNumber, CustomerID) VALUES (7, 5)");
        CustomerRepository.customerId = 5; // as customer 5's visit sets it
        QPSAchievementActivity qps = Robolectric.buildActivity(QPSAchievementActivity.class).setup().get();
        qps.onPromoItemClick(0, QPSAchievementActivity.promoList);
        QPSAchievementDetailsActivity details = Robolectric.buildActivity(QPSAchievementDetailsActivity.class,
                shadowOf(qps).getNextStartedActivity()).setup().get();
        PromotionListFragment2 ranges = null;
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            ranges = fragment instanceof PromotionListFragment2 ? (PromotionListFragment2) fragment : ranges;
        }
        TextView min = ranges.adapter.getView(0, null, ranges.listView).findViewById(R.id.tv1);
        assertEquals("1,000", min.getText().toString());

        min.performLongClick();

        assertEquals(1000, QPSAchievementDetailsActivity.achievedQty);
        CustomerRepository.customerId = 0;
    }

    /** A QPS promotion's products by its quota code (the details' assignment tab): Q7 assigns group 4, item A1. */
    @Test
    public void productGroupsOfAQuotaCodeHoldItsAssignmentGroupsItems() {
        SQLiteDatabase db = database.db;
        db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionQuotaCode, AssignmentGroup) VALUES (7, 'Q7', 4), (8, 'Q8', 5)");
        db.execSQL("INSERT INTO RtProductGroup (GroupNumber, ItemNumber, Quantity) VALUES (4, 1, 2), (5, 2, 1)");
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, isActive) VALUES (1, 'A1', 1), (2, 'A2', 1)");

        try (Cursor groups = new PromotionRepository().getPromoProductGroupByQuotaCode("Q7", false)) {
            assertTrue(groups.moveToFirst());
            assertEquals(1, groups.getCount());
            assertEquals("A1", groups.getString(groups.getColumnIndex("ItemCode")));
        }
    }

    /** A QPS promotion's slabs by its quota code (the details' slab list): Q7's plan 7 has slabs from 100 and 200. */
    @Test
    public void slabsOfAQuotaCodeAreItsPlansRanges() {
        SQLiteDatabase db = database.db;
        db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionQuotaCode, RangeBasis) VALUES (7, 'Q7', 1), (8, 'Q8', 1)");
        db.execSQL("INSERT INTO RtPromotionAssignment (PromotionPlanNumber, RangeLow, PromotionAmount) VALUES (7, 200, 15), (7, 100, 5), (8, 50, 1)");

        try (Cursor slabs = new PromotionRepository().getPromoRangeWithQuotaCode("Q7")) {
            assertEquals(2, slabs.getCount());
            assertTrue(slabs.moveToFirst());
            assertEquals(100, slabs.getDouble(slabs.getColumnIndex("RangeLow")), 1e-9);
        }
    }

    /**
     * A qualification group of product category 2 (group 3, plan 7 of quota Q7) lists the category's
     * base-unit products, by group number and by quota code alike.
     */
    @Test
    public void categoryQualificationListsTheCategorysProducts() {
        SQLiteDatabase db = database.db;
        db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionQuotaCode, QualificationGroup) VALUES (7, 'Q7', 3)");
        db.execSQL("INSERT INTO RtProductGroup (GroupNumber, ItemNumber, ProductCategoryNumber, Quantity) VALUES (3, 0, 2, 1)");
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, CategoryCode1, IsBUOM, ItemTypeCode, isActive) VALUES (1, 'C1', 2, 1, 1, 1), (2, 'D2', 5, 1, 1, 1)");

        try (Cursor byGroup = new PromotionRepository().getCategoryQualificationProductGroup(3, 2, "");
             Cursor byQuota = new PromotionRepository().getCategoryQualificationProductGroup(0, 2, "Q7")) {
            assertTrue(byGroup.moveToFirst());
            assertEquals("C1", byGroup.getString(byGroup.getColumnIndex("ItemCode")));
            assertTrue(byQuota.moveToFirst());
            assertEquals("C1", byQuota.getString(byQuota.getColumnIndex("ItemCode")));
        }
    }

    /**
     * A promotion's qualification groups with hierarchy promotions (group 3: item A1 and hierarchy B)
     * list the item and the base-unit products under B.
     */
    @Test
    public void qualificationGroupWithHierarchyListsItsItemAndHierarchyProducts() {
        SQLiteDatabase db = database.db;
        SyncState.getInstance().promotionAtHierarchyLevel = true;
        db.execSQL("INSERT INTO RtProductGroup (GroupNumber, ItemNumber, ProductHierarchyCode, Quantity) VALUES (3, 1, NULL, 2), (3, 0, 'B', 2)");
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, HierarchyCode, IsBUOM, ItemTypeCode) VALUES (1, 'A1', 'A01', 1, 1), (2, 'B2', 'B01', 1, 1)");
        db.execSQL("INSERT INTO xdProductHierarchy (Hierarchy_Code, Parent_Hierarchy, Hierarchy_Name) VALUES ('B01', 'B', 'Beverages')");

        try (Cursor groups = new PromotionRepository().getPromoProductGroup(3, true)) {
            StringBuilder codes = new StringBuilder();
            while (groups.moveToNext()) {
                codes.append(groups.getString(groups.getColumnIndex("ItemCode"))).append(';');
            }
            assertEquals("A1;B2;", codes.toString());
        }
        SyncState.getInstance().promotionAtHierarchyLevel = false;
    }

    /** A QPS promotion's qualification tab (plan 7, code P7, quota Q7) finds its group 3's item A1 by the quota code. */
    @Test
    public void qualificationTabListsTheGroupOfThePromotionsQuotaCode() {
        SQLiteDatabase db = database.db;
        db.execSQL("INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionCode, PromotionQuotaCode, QualificationGroup) VALUES (7, 'P7', 'Q7', 3)");
        db.execSQL("INSERT INTO RtProductGroup (GroupNumber, ItemNumber, Quantity) VALUES (3, 1, 2)");
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, isActive) VALUES (1, 'A1', 1)");
        PromotionRecord promotion = new PromotionRecord();
        promotion.promotionPlanNumber = 7;
        promotion.promotionCode = "P7";
        promotion.promotionQuotaCode = "Q7";
        QPSAchievementActivity.promoList.add(promotion);

        QualificationFragment tab = new QualificationFragment();
        Robolectric.buildActivity(FragmentActivity.class).setup().get()
                .getSupportFragmentManager().beginTransaction().add(tab, null).commitNow();

        assertEquals(1, tab.items.size());
        assertEquals("A1", tab.items.get(0).code);
        QPSAchievementActivity.promoList.clear();
    }

    /** The View all of the customer home's block of that type (its tag is the block). */
    private static View viewAllOfBlock(ViewGroup parent, int blockType) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getTag() instanceof ItemViewHolder && ((ItemViewHolder) child.getTag()).blockType == blockType) {
                return child;
            }
            View found = child instanceof ViewGroup ? viewAllOfBlock((ViewGroup) child, blockType) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Messages to two customers: the filter screen opened from the messages screen lists both;
     * ticking the second and Done narrow the customers' message tab to that customer's message.
     */
    @Test
    public void messageFilterNarrowsToOneCustomer() throws Exception {
        SQLiteDatabase db = database.db;
        db.execSQL("INSERT INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerNameA)"
                + " VALUES (3, 'C3', 'Alpha Store', ''), (7, 'C7', 'Beta Mart', '')");
        db.execSQL("INSERT INTO RtCustomerMessages (MessageID, MessageDescription, ReadStatus)"
                + " VALUES (1, 'Pay the due', 0), (2, 'New stock', 0)");
        db.execSQL("INSERT INTO RtCustomerMessagesMapping (MessageID, CustomerID, EndDate, ModifiedDateTime)"
                + " VALUES (1, 3, '2999-01-01', '2026-01-02 09:00:00'),"
                + " (2, 7, '2999-01-01', '2026-01-02 10:00:00')");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ViewGroup tabs = messages.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        CustomerMessagesFragment customerTab = null;
        for (Fragment fragment : messages.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomerMessagesFragment) {
                customerTab = (CustomerMessagesFragment) fragment;
            }
        }
        assertEquals(2, customerTab.messageList.getAdapter().getItemCount());

        messages.onToolbarMenuItemSelected(1);
        CustomerMessageFilterActivity filter = Robolectric.buildActivity(CustomerMessageFilterActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        layout(filter.messageRecyclerView);
        assertEquals(2, filter.messageRecyclerView.getAdapter().getItemCount());
        filter.messageRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox).performClick();
        filter.findViewById(R.id.fabBtn).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("7", shadowOf(filter).getResultIntent()
                .getStringExtra("com.evdenor.xnappsalesng.intentdata.filterSELECTED"));
        assertEquals(1, customerTab.messageList.getAdapter().getItemCount());
        assertEquals(1, customerTab.messageCursor.getCount());
        customerTab.messageCursor.moveToFirst();
        assertEquals("New stock", customerTab.messageCursor.getString(customerTab.messageCursor.getColumnIndex("Message")));
    }
}
