/*
 * Provides spinner rows from two string arrays: one holds drawable resource ids written as decimal
 * text and the other holds labels. The constructor stores its list argument as iconNames and its
 * icons argument as txtNames, so callers pass ids first and labels second. The row count comes
 * from the labels. A null id array gives text-only rows.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdenor.xnappsalesng.khz.R;

public final class SettingsSpinnerAdapter extends BaseAdapter {

    public final String[] iconNames;
    public final String[] txtNames;
    public final LayoutInflater inflater;

//        CONSTRUCTOR

    public SettingsSpinnerAdapter(final Context context, final String[] list, final String[] icons) {
        iconNames = list;
        txtNames = icons;
        inflater = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        // When iconNames is not null, it must have at least as many entries as txtNames, or
        // getView fails on index i.
        return txtNames.length;
    }

    @Override
    public Object getItem(int i) {
        // No item objects or ids are provided: getItem is null and getItemId is 0 for every row.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call and the recycled view passed in is not reused.
        view = inflater.inflate(R.layout.custom_spinner_items, null);
        ImageView images = view.findViewById(R.id.IvSettingsSpinner);
        TextView names = view.findViewById(R.id.TxtSettingsSpinner);

        if (iconNames != null) {
            images.setVisibility(View.VISIBLE);
            // Each icon entry must be an integer resource id in text form, or parseInt throws
            // NumberFormatException.
            images.setImageResource(Integer.parseInt(iconNames[i]));
        } else {
            images.setVisibility(View.GONE);
            // With no icon, the label gets 18 pixels of left padding.
            names.setPadding(18, 0, 0, 0);
        }
        names.setText(txtNames[i]);

        return view;
    }
}
