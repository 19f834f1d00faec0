/*
 * Pairs a row layout with a mutable position and selection flag, ordered by position.
 */
package app.model2;

import android.widget.LinearLayout;

public final class RowEntry implements Comparable<RowEntry> {
    public RowEntry(LinearLayout rowView, int position) {
        this.rowView = rowView;
        this.position = position;
    }

    /**
     * Ascending by position: 2 compared with 5 gives -3, so the entry at 2 sorts first.
     */
    @Override
    public int compareTo(RowEntry rowEntry) {
        int compareToPosition = rowEntry.position;

        return position - compareToPosition;
    }

    public final LinearLayout rowView;
    public int position = 0;
    public boolean selected = false;
}
