/*
 * Pins three weightedSum values from the size table, and checks that every entry's id is its
 * 1-based position in entries.
 */
package tables;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SizeEntryTest {

    /** The DataMatrix reader takes a symbol's codeword count from weightedSum. */
    @Test
    public void weightedSumCountsEverySegmentAgainstTheGroupBase() {
        assertEquals(8, SizeEntry.entries[0].weightedSum);
        assertEquals(2178, SizeEntry.entries[23].weightedSum);
        assertEquals(77, SizeEntry.entries[29].weightedSum);
        for (int i = 0; i < SizeEntry.entries.length; i++) {
            assertEquals(i + 1, SizeEntry.entries[i].id);
        }
    }
}
