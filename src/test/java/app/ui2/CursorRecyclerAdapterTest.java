/*
 * Tests CursorRecyclerAdapter through a minimal subclass that records each bind as
 * "position:Name". The customers helper builds a MatrixCursor whose _id values start at 100, so
 * row i has id 100 + i. The tests cover the row count and id lookup, moving the cursor before each
 * bind, replacing the cursor through changeCursor and swapCursor, and what the adapter does once
 * its cursor is deactivated.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CursorRecyclerAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Records the name column of each row it is asked to bind. */
    private static final class NameAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {
        /**
         * Binds are appended in call order, so the list's toString shows both the order and the
         * positions that were bound.
         */
        final ArrayList<String> bound = new ArrayList<>();

        NameAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
            // The recorded name shows which row the cursor sat on when bindItem ran; a missing
            // Name column would throw IllegalArgumentException.
            bound.add(position + ":" + cursor.getString(cursor.getColumnIndexOrThrow("Name")));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }
    }

    private static MatrixCursor customers(String... names) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "Name"});
        for (int i = 0; i < names.length; i++) {
            // The id is 100 plus the index: "Ann" gets 100, "Bob" 101 and "Cid" 102.
            cursor.addRow(new Object[] {100 + i, names[i]});
        }
        return cursor;
    }

    private static RecyclerView.ViewHolder holder() {
        // The holder belongs to no RecyclerView; the tests call onBindViewHolder on the adapter
        // directly.
        return new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) { };
    }

    /** A cursor list shows one row per cursor row, each bound from its own row with its _id. */
    @Test
    public void rowsAreBoundFromTheirCursorRow() {
        NameAdapter adapter = new NameAdapter(context, customers("Ann", "Bob", "Cid"));

        assertEquals(3, adapter.getItemCount());
        // Position 1 is "Bob" with _id 101, so getItemId reads the _id column of the row at that
        // position.
        assertEquals(101L, adapter.getItemId(1));
        adapter.onBindViewHolder(holder(), 2);
        adapter.onBindViewHolder(holder(), 0);

        // Binding position 2 before position 0 shows the adapter moves the cursor to each
        // requested position rather than stepping forward.
        assertEquals("[2:Cid, 0:Ann]", adapter.bound.toString());
    }

    /** A new result set replaces the old one: changeCursor closes it, swapCursor hands it back. */
    @Test
    public void replacingTheCursor() {
        MatrixCursor first = customers("Ann");
        MatrixCursor second = customers("Bob", "Cid");
        NameAdapter adapter = new NameAdapter(context, first);

        // changeCursor closes the cursor it replaces, while swapCursor below returns it still
        // open.
        adapter.changeCursor(second);
        assertTrue(first.isClosed());
        assertEquals(2, adapter.getItemCount());

        MatrixCursor third = customers("Dee");
        assertSame(second, adapter.swapCursor(third));
        assertFalse(second.isClosed());
        // Swapping in the cursor the adapter already holds returns null.
        assertNull(adapter.swapCursor(third));

        adapter.swapCursor(null);
        assertEquals(0, adapter.getItemCount());
        // With no cursor, the count is 0 and getItemId returns 0 rather than throwing.
        assertEquals(0L, adapter.getItemId(0));
    }

    /** Once its cursor is invalidated the list is empty and a late bind fails loudly. */
    @Test
    public void invalidatedCursorShowsNoRows() {
        MatrixCursor cursor = customers("Ann", "Bob");
        NameAdapter adapter = new NameAdapter(context, cursor);

        // deactivate invalidates the cursor without closing it.
        cursor.deactivate();

        assertEquals(0, adapter.getItemCount());
        try {
            adapter.onBindViewHolder(holder(), 0);
            fail("bound a row of an invalid cursor");
        } catch (IllegalStateException expected) {
            // The message comes from the invalid_cursor string resource, so it is compared with
            // the resolved string.
            assertEquals(context.getString(com.evdenor.xnappsalesng.khz.R.string.invalid_cursor), expected.getMessage());
        }
    }
}
