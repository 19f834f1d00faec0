/*
 * Print-button handler for a cursor row: it keeps the owning TransReportsAdapter, cursor and
 * position and passes the position and cursor to that adapter's listener's onPrintClick.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

public final class TransReportPrintClickListener implements View.OnClickListener {
    public final TransReportsAdapter owner;
    public final Cursor cursor;
    public final int position;

    public TransReportPrintClickListener(TransReportsAdapter adapter, Cursor cursor, int position) {
        this.owner = adapter;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        this.owner.listener.onPrintClick(this.position, this.cursor);
    }
}
