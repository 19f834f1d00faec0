/*
 * Adapts the file browser's entries to list rows. Each row is a single TextView showing the
 * entry's name, with its icon drawn to the left. Padding and icon size both scale from one 8 dp
 * value.
 */
package filelist;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the file browser's entries (listItems, FileEntry) as rows of icon and name.
 */
public class FileListAdapter extends BaseAdapter {
    public final Context context;
    /**
     * The list is raw, but getView casts every item to FileEntry, so only FileEntry objects may be
     * added.
     */
    public List listItems = new ArrayList();

    public FileListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; otherwise a new one is built.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        FileEntry entry = (FileEntry) listItems.get(position);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setText(entry.name);
        if (entry.icon != null) {
            entry.icon.setBounds(0, 0, padding * 4, padding * 4);
        }
        // A null icon clears any drawable left over from a recycled row.
        row.setCompoundDrawables(entry.icon, null, null, null);
        return row;
    }
}
