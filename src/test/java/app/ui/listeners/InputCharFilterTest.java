package app.ui.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class InputCharFilterTest {

    /**
     * The new-customer form's fields: mode 1 takes upper-case letters, digits, punctuation and
     * spaces only, other modes lower-case letters too. A typed or pasted text with one character
     * outside the set is dropped whole (""), and an accepted one is kept as typed (null).
     */
    @Test
    public void acceptsOnlyTheModesCharacters() {
        InputCharFilter upper = new InputCharFilter(1);
        InputCharFilter any = new InputCharFilter(0);

        assertNull(upper.filter("AB 12-/?", 0, 8, null, 0, 0));
        assertEquals("", upper.filter("ABc", 0, 3, null, 0, 0));
        assertNull(any.filter("Abc 1", 0, 5, null, 0, 0));
        assertEquals("", any.filter("ab~", 0, 3, null, 0, 0));
        // Only the inserted range start..end is checked.
        assertNull(upper.filter("xAy", 1, 2, null, 0, 0));
    }
}
