package listeners;

import android.database.Cursor;

/**
 * Receives the taps on a transaction list: a row, its print button and the print-count area.
 */
public interface CollectionListener {

    /** The row at position was tapped; cursor is the list's cursor. */
    void onItemClick(int position, Cursor cursor);

    /** The print-count area was tapped. */
    void onListUpdated();

    /** The print button of the row at position was tapped; cursor is the list's cursor. */
    void onPrintClick(int position, Cursor cursor);
}
