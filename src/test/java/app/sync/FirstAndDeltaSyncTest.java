package app.sync;

import static app.sync.LoggedInApp.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.SyncState;

/**
 * The login and the syncs that the app itself starts, against the back-end stand-in: the first
 * sync brings the server's whole database, later ones what changed on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstAndDeltaSyncTest {

    private LoggedInApp app;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = new LoggedInApp();
        app.server.tables.get("RtCurrencyMaster").add("CurrencyID,CurrencyCode,CurrencySymbol", 1, "EUR", "E")
                .add("CurrencyID,CurrencyCode,CurrencySymbol", 2, "GBP", "L");
        app.server.tables.get("RtCustomer").add("CustomerID,CustomerCode,CustomerName", 501, "C501", "Corner Shop");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** After the login, MainActivity's sync replaces the empty database by the server's: its tables and rows. */
    @Test
    public void firstSyncAfterLoginBringsTheServersTablesAndRows() throws Exception {
        app.login();

        assertEquals("1|EUR|E;2|GBP|L;", rows("SELECT CurrencyID, CurrencyCode, CurrencySymbol FROM RtCurrencyMaster ORDER BY CurrencyID"));
        assertEquals("501|C501|Corner Shop;", rows("SELECT CustomerID, CustomerCode, CustomerName FROM RtCustomer"));
        // Every table of the server's schema, empty ones too, named in TableColumnDetails.
        assertEquals(app.server.tables.size() + ";", rows("SELECT COUNT(*) FROM TableColumnDetails"));
        assertEquals("0;", rows("SELECT COUNT(*) FROM RtCstTrnHeader"));
        // The next sync asks for what changed since this one.
        assertFalse(SyncState.getInstance().sessionId.isEmpty());
    }
}
