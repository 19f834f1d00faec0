package app.sales;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.CustomerMessageFilterActivity;
import com.evdenor.xnappsalesng.activities.MediaMainActivity;
import com.evdenor.xnappsalesng.activities.MessageActivity;
import com.evdenor.xnappsalesng.activities.TransactionReportsActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.fragments.CustomerMessagesFragment;
import app.fragments.MediaVideoListFragment;

/**
 * Reports, media and messages as the drawer opens them: the transaction report's collection tab,
 * the media screen's video tab and the customer message filter.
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
     * The transaction reports (drawer: type 2) with an order of 999, a cash collection of 100 and
     * a cheque collection of 250.5: the collection tab lists the two collections and shows cash
     * 100.00, cheque 250.50 and total 350.50.
     */
    @Test
    public void collectionTabShowsCashAndChequeTotals() throws Exception {
        SQLiteDatabase db = database.db;
        db.execSQL("INSERT INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerNameA)"
                + " VALUES (7, 'C7', 'Corner Shop', '')");
        db.execSQL("INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, CustomerID, TransactionType,"
                + " VoidIndicator, TransactionDateTime, DocumentPrefix, DocumentNumber, BalanceDueAmount,"
                + " TotalDebitSales, TotalCreditSales, TotalQuantity)"
                + " VALUES (1, 1, 1, 7, 1, 0, '2026-01-02 09:00', 'SO', 1, 999, 999, 0, 3),"
                + " (1, 1, 2, 7, 3, 0, '2026-01-02 10:00', 'AR', 1, 100, 0, 0, 0),"
                + " (1, 1, 3, 7, 3, 0, '2026-01-02 11:00', 'AR', 2, 250.5, 0, 0, 0)");
        db.execSQL("INSERT INTO RtCCD (TransactionKey, TypeCode, Amount) VALUES (2, 1, 100), (3, 2, 250.5)");
        TransactionReportsActivity activity = Robolectric.buildActivity(TransactionReportsActivity.class,
                new Intent().putExtra("com.evdenor.xnappsalesng.intent_transaction_type", 2)).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs_layout_trans_reports)).getChildAt(0);

        tabs.getChildAt(TransactionReportsActivity.thirdTabIndex).performClick();
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.rv_TransReportsCollList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("100.00", text(activity, R.id.tvCashCount));
        assertEquals("250.50", text(activity, R.id.tvChequeCount));
        assertEquals("350.50", text(activity, R.id.tvTotalCount));
    }

    /**
     * The media screen as the drawer opens it (level 0) over four downloaded videos: Launch_1 and
     * Demo_2 are in the media master with no mapping, Promo_1 is mapped to customer category 5 (the
     * customer has none) and Old_3 is no longer in the master. The video tab lists the first two.
     */
    @Test
    public void mediaVideoTabListsTheVideosInEffect() throws Exception {
        SQLiteDatabase db = database.db;
        db.execSQL("INSERT INTO RTMediaMaster (MediaID, MediaName, VersionNo, DownloadPath, isMediaDownloaded, MediaType,"
                + " MediaLevel, CategoryCode1) VALUES (1, 'Launch', 1, 'http://media.invalid/launch.mp4', 1, 2, 0, NULL),"
                + " (2, 'Demo', 2, 'http://media.invalid/demo.mp4', 1, 2, 0, ''),"
                + " (3, 'Promo', 1, 'http://media.invalid/promo.mp4', 1, 2, 0, '5')");
        CustomerRepository.categoryCode1 = 0;
        File videos = new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(""), "Product Profile");
        videos.mkdirs();
        for (String name : new String[]{"Launch_1.mp4", "Demo_2.mp4", "Promo_1.mp4", "Old_3.mp4"}) {
            Files.write(new File(videos, name).toPath(), new byte[]{1});
        }

        MediaMainActivity activity = Robolectric.buildActivity(MediaMainActivity.class,
                new Intent().putExtra("MediaLevel", 0)).setup().get();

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
