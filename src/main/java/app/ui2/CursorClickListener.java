package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.util.DebouncedViewClickListener;

/**
 * Row click handler that keeps the cursor and position given at bind time and forwards both to the
 * adapter's item listener.
 */
public final class CursorClickListener extends DebouncedViewClickListener {

    public final CursorItemAdapter adapter;

    public final Cursor cursor;

    public final int position;

    public CursorClickListener(CursorItemAdapter adapter, Cursor cursor, int position) {
        this.adapter = adapter;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public final void onViewClick(View view) {
        this.adapter.itemClickListener.onItemClick(this.position, this.cursor);
    }
}
