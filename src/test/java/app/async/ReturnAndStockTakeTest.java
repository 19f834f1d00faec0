package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.evdenor.xnappsalesng.activities.ReturnDamageActivity;
import com.evdenor.xnappsalesng.activities.StockTakeScreenActivity;

import app.model2.Leg;
import app.sales.CustomerRepository;
import app.sales.AppDatabaseRule;
import app.util.AppConstants;
import app.util.SyncState;

/**
 * The loads that the return and damage screen and the stock take screen start on creation
 * (ReturnDamageTask, StockTakeTask), run as the activities start them, over the tables sync fills.
 * Customer 5 is visited; customer 9's rows must not show.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnAndStockTakeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        SyncState state = SyncState.getInstance();
        state.hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
        CustomerRepository.customerId = 5;
        // The tasks' background work runs at once, on the starting thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        db.execSQL("INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description)"
                + " VALUES (8, 'D1', 'Damaged'), (51, 'R9', 'Recall'), (6, 'N1', 'Closed'),"
                + " (9, 'L1', 'Shelf'), (9, 'L2', 'Display'), (9, 'L3', 'Store'), (9, 'L4', 'End cap'),"
                + " (9, 'L5', 'Cooler'), (9, 'L6', 'Counter')");
        db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, UnitsOfMeasure, MRP, StockTake, IsActive,"
                + " ISBUOM, ItemTypeCode, SequenceNumber) VALUES (1, 'SOAP', 'Soap', 'PC', 2, 1, 1, 1, 1, 1),"
                + " (2, 'TEA', 'Tea', 'PC', 3, 1, 1, 1, 1, 2)");
        db.execSQL("INSERT INTO RtHeldReturn (CustomerID, ItemNumber, ItemQuantity, ItemDisplayQty, ReasonCode, ReasonDesc)"
                + " VALUES (5, 2, 4, '4', 'D1', 'Damaged'), (9, 1, 7, '7', 'R9', 'Recall')");
        db.execSQL("INSERT INTO RtHeldStock (CustomerID, ItemNumber, TotalQuantity) VALUES (5, 1, 6), (9, 2, 99)");
        db.execSQL("INSERT INTO HstCustomerInventory (CustomerID, ItemNumber, TotalQuantity) VALUES (5, 2, 3)");
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        CustomerRepository.customerId = 0;
        AppConstants.defaultText = "";
    }

    /**
     * Stock take lists the active products in sequence with the visited customer's counts: Soap's
     * held count 6 (customer 9's 99 stay out), Tea's last count 3 from the history. Locations are
     * the first five type-9 names; the sixth is dropped.
     */
    @Test
    public void stockTakeLoadsCountsPerItemAndFirstFiveLocations() {
        StockTakeScreenActivity activity = Robolectric.buildActivity(StockTakeScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        Cursor c = activity.cursorAdapter.cursor;
        assertEquals(2, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("SOAP", c.getString(c.getColumnIndexOrThrow("ItemCode")));
        assertEquals(6, c.getDouble(c.getColumnIndexOrThrow("TotalQuantity")), 0);
        assertEquals(0, c.getDouble(c.getColumnIndexOrThrow("Qty")), 0);
        assertTrue(c.moveToNext());
        assertEquals("TEA", c.getString(c.getColumnIndexOrThrow("ItemCode")));
        assertEquals(0, c.getDouble(c.getColumnIndexOrThrow("TotalQuantity")), 0);
        assertEquals(3, c.getDouble(c.getColumnIndexOrThrow("Qty")), 0);

        assertEquals(Arrays.asList("Shelf", "Display", "Store", "End cap", "Cooler"), activity.locationCodes);
        assertEquals(activity.locationCodes, activity.cursorAdapter.titles);
    }
}
