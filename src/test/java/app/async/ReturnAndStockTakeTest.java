package app.async;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.StockTakeScreenActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.sales.CustomerVisitDb;
import app.sync.LoggedInApp;
import app.visit.CustomerVisitTest;

/**
 * Stock take from the visit, from the app's start (login, first sync, customer list, customer
 * home, Start visit) through the home's Stock panel: counts typed per location on the keypad are
 * held (RtHeldStock) for the visited customer, and saved rows go up after End visit.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnAndStockTakeTest {

    private LoggedInApp app;

    @After
    public void tearDown() {
        CustomerVisitDb.visitKey = CustomerVisitDb.visitStatus = CustomerVisitDb.visitState = 0;
        app.stop();
    }

    /**
     * Soap counted 5 at the first location (Shelf), then, tapped again, 12 at the next (Display):
     * both counts are held, total 17, and Done saves them in the visit's inventory row, not yet
     * sent (TransmitIndicator 0). Locations are the first five type-9 names; the sixth is dropped.
     * End visit's first upload carries the row to the server.
     */
    @Test
    public void countsAtTwoLocationsAreKept() throws Exception {
        app = new LoggedInApp();
        CustomerVisitTest.serveVisitOfCustomer5(app);
        app.server.tables.get("RtProduct").add("ItemNumber,ItemCode,ItemDescription,UnitsOfMeasure,MRP,StockTake,isActive,"
                + "IsBUOM,ItemTypeCode,SequenceNumber,Numerator,Denominator", 1, "SOAP", "Soap", "PC", 2, 1, 1, 1, 1, 1, 1, 1);
        for (String[] location : new String[][] {{"L1", "Shelf"}, {"L2", "Display"}, {"L3", "Store"}, {"L4", "End cap"},
                {"L5", "Cooler"}, {"L6", "Counter"}}) {
            app.server.tables.get("RtListSelection").add("ListTypeCode,ListIDCode,Description", 9, location[0], location[1]);
        }
        app.login();
        CustomerHomeActivity home = CustomerVisitTest.startVisitOfCustomer5(app);
        home.findViewById(R.id.menu_stock).performClick();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        StockTakeScreenActivity screen = Robolectric.buildActivity(StockTakeScreenActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Shelf", "Display", "Store", "End cap", "Cooler"), screen.locationCodes);

        count(screen, false, R.id.btnKeyPad5);
        count(screen, true, R.id.btnKeyPad1, R.id.btnKeyPad2);

        assertEquals("5|12|17;", LoggedInApp.rows("SELECT CAST(ShelfStockCase AS INTEGER), CAST(QtyLoc1Case AS INTEGER),"
                + " CAST(TotalQuantity AS INTEGER) FROM RtHeldStock"
                + " WHERE CustomerID = 5 AND ItemNumber = 1"));
        screen.findViewById(R.id.fabBtn).performClick();
        assertEquals("1|5|12|0;", LoggedInApp.rows("SELECT VisitKey, CAST(ShelfStockCase AS INTEGER), CAST(QtyLoc1Case AS INTEGER),"
                + " TransmitIndicator FROM RtCustomerInventory WHERE ItemNumber = 1"));

        CustomerVisitTest.endVisitWithoutSaleAndUpload(home);

        assertEquals("[1|1|5.0|12]", app.sent("RtCustomerInventory", "VisitKey", "ItemNumber", "ShelfStockCase", "QtyLoc1Case")
                .toString());
    }

    /** Taps Soap's row, moves to the next location if asked, types the keys and OK. */
    private static void count(StockTakeScreenActivity screen, boolean nextLocation, int... keys) {
        RecyclerView rows = screen.findViewById(R.id.rvStockTake);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        rows.getChildAt(0).performClick();
        if (nextLocation) {
            screen.findViewById(R.id.btnKeyPadLocation).performClick();
        }
        for (int key : keys) {
            screen.findViewById(key).performClick();
        }
        screen.findViewById(R.id.btnKeyPadOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
