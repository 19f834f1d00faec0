package app.listeners;

import android.database.Cursor;

/**
 * Receives a tap on a row of a cursor-backed list: the row's position and the list's cursor.
 */
public interface CursorItemClickListener {

    /** The row at position was tapped; cursor is the list's cursor. */
    void onItemClick(int position, Cursor cursor);
}
