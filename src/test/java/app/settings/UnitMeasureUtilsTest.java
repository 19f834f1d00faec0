// Draft (push helper): goes to src/test/java/app/settings/UnitMeasureUtilsTest.java once UnitMeasureUtils.kt
// joins (kotlin.phase = process-sources) together with app.model2.TransactionItem/ItemUnit, app.sales.AppSettings,
// app.util.AppPreferences, app.sync.DescendingRecordComparator, the shared layer (SyncState, SalesDbAdapter,
// DbCommon) and the stand-ins the Kotlin file loads (requests.md, "FOR THE LEAD (push)").
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import app.model2.TransactionItem;
import app.model2.ItemUnit;
import app.sales.AppSettings;
import app.sales.AppDatabaseRule;
import app.util.AppPreferences;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitMeasureUtilsTest {

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private static TransactionItem itemWithUnits(int... sizes) {
        TransactionItem item = new TransactionItem();
        item.waypoints = new ArrayList<>();
        for (int size : sizes) {
            item.waypoints.add(new ItemUnit(size, "U" + size, size, 1, "U1"));
        }
        return item;
    }

    /**
     * Order taking's stock text (formatQuantity -> getAutoUomByItemCode): a base-unit quantity is
     * broken down over the item's units, largest first, each taking as many whole units as fit.
     */
    @Test
    public void stockQuantityBreaksDownOverTheItemsUnits() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        AppPreferences.appContext = context;
        AppPreferences.language = "English";
        database.db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, ItemTypeCode, IsBUOM, Numerator, Denominator, UnitsOfMeasure)"
                + " VALUES (11, 'SKU1', 1, 1, 1, 1, 'PC'), (12, 'SKU1', 1, 0, 6, 1, 'PACK'), (13, 'SKU1', 1, 0, 24, 1, 'CASE')");
        database.db.execSQL("INSERT INTO RtUOM (UnitsOfMeasure, UnitsOfMeasureA, MobileVisible) VALUES ('PC', 'PC', 1), ('PACK', 'PACK', 1), ('CASE', 'CASE', 1)");
        AppSettings.buomDisplayMode = 1;
        AppSettings.uomMode = 1;
        assertEquals("2/1/1", UnitMeasureUtils.getAutoUomByItemCode(context, "SKU1", 55));
        assertEquals("0/0/0", UnitMeasureUtils.getAutoUomByItemCode(context, "SKU1", 0));
        // With units off the quantity is only cut to a whole number.
        AppSettings.uomMode = 0;
        assertEquals("55", UnitMeasureUtils.getAutoUomByItemCode(context, "SKU1", 55.7));
    }

    /** The order screen's quantity text (getDisplayQty): a unit holds Numerator / Denominator base units. */
    @Test
    public void displayQuantityCountsUnitsByNumeratorOverDenominator() {
        AppSettings.buomDisplayMode = 1;
        database.db.execSQL("INSERT INTO RtProduct (ItemNumber, ItemCode, ItemTypeCode, IsBUOM, Numerator, Denominator, UnitsOfMeasure)"
                + " VALUES (21, 'RICE', 1, 1, 1, 1, 'KG'), (22, 'RICE', 1, 0, 25, 1, 'BAG'), (23, 'RICE', 1, 0, 1, 2, 'HALFKG')");
        // 53 kg: 2 bags of 25 kg, and the 3 kg left make 6 half-kilo packs.
        assertEquals("2/6/0", UnitMeasureUtils.getDisplayQty("RICE", 53, 21, 1));
    }

    /** A weekly quantity shows as whole largest units and what is left in the smallest unit. */
    @Test
    public void weekQuantityBreaksIntoLargestAndSmallestUnit() {
        AppSettings.uomMode = 1;
        String[] shown = UnitMeasureUtils.getWeekAutoUom(RuntimeEnvironment.getApplication(), itemWithUnits(24, 6, 1), 55);
        assertArrayEquals(new String[]{"2", "7"}, shown);
        // With units off the quantity stays one whole number.
        AppSettings.uomMode = 0;
        assertArrayEquals(new String[]{"55"}, UnitMeasureUtils.getWeekAutoUom(RuntimeEnvironment.getApplication(), itemWithUnits(24, 6, 1), 55.9));
    }

    /** A stock-take row's "2/5" quantities land on its units, largest first, and the base unit shows only as the display mode says. */
    @Test
    public void unitDetailsPairQuantitiesWithUnitsLargestFirst() {
        AppPreferences.language = "English";
        AppSettings.buomDisplayMode = 1;
        String[] columns = {"DisplayTotalQty", "BUOMItemNumber", "UnitsOfMeasure", "Numerator", "Denominator", "IsBUOM",
                "ItemNumber1", "UnitsOfMeasure1", "Numerator1", "Denominator1",
                "ItemNumber2", "UnitsOfMeasure2", "Numerator2", "Denominator2",
                "ItemNumber3", "UnitsOfMeasure3", "Numerator3", "Denominator3",
                "ItemNumber4", "UnitsOfMeasure4", "Numerator4", "Denominator4"};
        MatrixCursor row = new MatrixCursor(columns);
        row.addRow(new Object[]{"2/5", 11, "PC", 1, 1, 1, 11, "PC", 1, 1, 12, "BOX", 12, 1, 0, "", 0, 0, 0, "", 0, 0});
        row.moveToFirst();
        ArrayList<ItemUnit> units = UnitMeasureUtils.getUnitDetails(row);
        assertEquals(2, units.size());
        assertEquals("BOX", units.get(0).name);
        assertEquals("2", units.get(0).typeName);
        assertEquals("PC", units.get(1).name);
        assertEquals("5", units.get(1).typeName);
        // Mode 0 leaves the base unit out.
        AppSettings.buomDisplayMode = 0;
        row.moveToFirst();
        assertEquals(1, UnitMeasureUtils.getUnitDetails(row).size());
    }
}
