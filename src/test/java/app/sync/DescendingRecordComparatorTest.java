package app.sync;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

import app.model2.ItemUnit;

public class DescendingRecordComparatorTest {

    private static ItemUnit unit(String name, double numerator) {
        ItemUnit unit = new ItemUnit();
        unit.name = name;
        unit.numerator = numerator;
        return unit;
    }

    /**
     * An item's units are offered biggest first: the numerator (units per pack) orders them, and
     * only its whole part counts, so equal whole parts keep their order.
     */
    @Test
    public void ordersUnitsBiggestFirst() {
        ArrayList<ItemUnit> units = new ArrayList<>();
        units.add(unit("PCS", 1));
        units.add(unit("CASE", 24));
        units.add(unit("PACK6", 6.9));
        units.add(unit("PACK6B", 6.2));

        Collections.sort(units, new DescendingRecordComparator());

        assertEquals("CASE", units.get(0).name);
        assertEquals("PACK6", units.get(1).name);
        assertEquals("PACK6B", units.get(2).name);
        assertEquals("PCS", units.get(3).name);
    }
}
