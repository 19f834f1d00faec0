/*
 * Base RecyclerView adapter that serves rows from a Cursor. It moves the cursor onto each row and
 * then has the subclass's bindItem draw it. A DataSetObserver registered on the current cursor
 * sets the valid flag on change or invalidation and refreshes the list. swapCursor moves that
 * observer to a new cursor, and changeCursor also closes the old one. While the cursor is null or
 * invalid, count and ids read as zero, but binding throws.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;

public abstract class CursorRecyclerAdapter<ViewHolder extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<ViewHolder> {
    public final CursorDataObserver observer;
    public final Context context;
    /**
     * False when there is no cursor or after the cursor reports invalidation; set back to true by
     * onChanged or by swapping in a non-null cursor.
     */
    public boolean valid;
    public Cursor cursor;
    /**
     * Column index of "_id", used by getItemId; -1 when there is no cursor or no such column.
     */
    public int idColumn;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        // A null cursor starts invalid with idColumn -1. A cursor without an "_id" column also
        // gets -1, here and in swapCursor.
        valid = cursor != null;
        idColumn = valid ? cursor.getColumnIndex("_id") : -1;
        observer = new CursorDataObserver();
        if (cursor != null) {
            cursor.registerDataSetObserver(observer);
        }
    }

    /**
     * Closes the replaced cursor. If the same cursor is passed again, swapCursor returns null and
     * nothing is closed.
     */
    public final void changeCursor(Cursor cursor) {
        Cursor old = this.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    public abstract void bindItem(ViewHolder holder, Cursor cursor, int position);

    @Override
    public int getItemCount() {
        int count = 0;
        try {
            if (valid && cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            AppLogger.logException("getItemCount", e, "CursorRecyclerViewAdapter", true);
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        if (valid && cursor != null) {
            if (cursor.moveToPosition(position)) {
                return cursor.getLong(idColumn);
            } else {
                // A move that fails, such as a position past the last row, yields id 0.
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int i) {
        if (!valid) {
            // Binding while invalid throws instead of drawing stale data; a failed move throws
            // with the position appended to the message.
            throw new IllegalStateException(context.getResources().getString(R.string.invalid_cursor));
        }
        if (!cursor.moveToPosition(i)) {
            throw new IllegalStateException(context.getResources().getString(R.string.move_cursor_to_position) + i);
        }
        // The cursor is already on row i, so subclasses read the current row rather than moving it
        // themselves.
        bindItem(holder, cursor, i);
    }

    // Replaces the cursor and returns the previous one without closing it
    public final Cursor swapCursor(Cursor cursor) {

        Cursor oldCursor = null;
        try {
            if (cursor == this.cursor) {
                // Passing the current cursor is a no-op: nothing is unregistered, no refresh
                // happens and null is returned.
                return null;
            }
            oldCursor = this.cursor;
            if (this.cursor != null && observer != null) {
                // Unregistering first stops the old cursor's changes from refreshing this adapter
                // after the swap.
                this.cursor.unregisterDataSetObserver(observer);
            }
            this.cursor = cursor;
            if (this.cursor != null) {
                if (observer != null) {
                    cursor.registerDataSetObserver(observer);
                }
                idColumn = cursor.getColumnIndex("_id");
                valid = true;
            } else {
                idColumn = -1;
                valid = false;
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            // If a step throws, the error is logged and the old cursor is still returned when it
            // had already been captured.
            AppLogger.logException("swapCursor", e, "swapcursor", true);
        }
        return oldCursor;
    }

    /**
     * Shares the adapter's valid flag and triggers a full refresh on either event.
     */
    public final class CursorDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            valid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            valid = false;
            notifyDataSetChanged();
        }
    }
}
