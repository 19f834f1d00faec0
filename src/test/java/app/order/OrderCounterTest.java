/*
 * Tests OrderCounter's static document counters, which are loaded from RtDocuments and written
 * back to it. setUp points the shared SyncState at a fresh temporary folder. It seeds an order row
 * with prefix ORD and number 41, an SR row with number 7 and a NULL prefix, and one store
 * location. Each test calls initialize() before reading or changing the counters, so the static
 * fields start from these rows rather than from an earlier test.
 */
package app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.AppDatabaseRule;
import app.util.SyncState;

/** Document numbering read from and written back to RtDocuments. */
@RunWith(RobolectricTestRunner.class)
public class OrderCounterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        SyncState state = SyncState.getInstance();
        // SyncState is a singleton, so this assignment is seen by all code that reads hostTitle
        // during the test.
        state.hostTitle = folder.getRoot().getAbsolutePath();
        db = database.db;
        db.execSQL("INSERT INTO RtDocuments (DocumentName, DocumentNumber, DocumentPrefix, TransmitIndicator)"
                + " VALUES ('OrderPrefix', 41, 'ORD', 0), ('SRPrefix', 7, NULL, 0)");
        db.execSQL("INSERT INTO RtLocationDetails (LocationCode) VALUES ('S01')");
    }


    @Test
    public void initializeReadsEachKindAndTreatsNullPrefixAsNone() {
        OrderCounter.initialize();

        assertEquals(41, OrderCounter.counter);
        assertEquals(41, OrderCounter.orderSequence);
        assertEquals("ORD", OrderCounter.orderPrefix);
        assertEquals(7, OrderCounter.srCount);
        // A NULL prefix in the table comes back as an empty string, not null, and hasSrPrefix then
        // reports false.
        assertEquals("", OrderCounter.srPrefix);
        assertFalse(OrderCounter.hasSrPrefix());
        assertEquals("S01", OrderCounter.storeCode);
    }

    @Test
    public void persistCounterStoresTheHigherOrderCountAndMarksForUpload() {
        OrderCounter.initialize();
        // The counter is 43 and the order count 45; persisting must keep the higher value, 45, in
        // memory and in the row.
        OrderCounter.counter = 43;
        OrderCounter.orderCount = 45;

        OrderCounter.persistCounter("OrderPrefix");

        assertEquals(45, OrderCounter.counter);
        assertEquals(45, OrderCounter.documentNumber);
        Cursor c = db.rawQuery("SELECT DocumentNumber, TransmitIndicator FROM RtDocuments"
                + " WHERE DocumentName = 'OrderPrefix'", null);
        try {
            assertTrue(c.moveToFirst());
            assertEquals(45, c.getInt(0));
            // A TransmitIndicator of 2 on the written row marks it for upload.
            assertEquals(2, c.getInt(1));
        } finally {
            c.close();
        }
        Cursor sr = db.rawQuery("SELECT TransmitIndicator FROM RtDocuments"
                + " WHERE DocumentName = 'SRPrefix'", null);
        try {
            assertTrue(sr.moveToFirst());
            // The SR row keeps 0, so persisting the order counter touches only the row it names.
            assertEquals(0, sr.getInt(0));
        } finally {
            sr.close();
        }
    }
}
