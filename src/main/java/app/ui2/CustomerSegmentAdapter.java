/*
 * Binds rows of a customer segment cursor to list rows that show the segment code and a
 * description. The description column is chosen by the app language. Row taps are forwarded,
 * together with the cursor and the bound position, to the listener given at construction.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.CursorItemClickListener;
import app.logging.AppLogger;
import app.view.ViewInflater;
import app.ui.listeners.CustomerSegmentClickListener;
import app.util.AppPreferences;

import com.evdenor.xnappsalesng.khz.R;

public final class CustomerSegmentAdapter extends CursorRecyclerAdapter {

    public final Context context;
    public final CursorItemClickListener listener;

    public CustomerSegmentAdapter(Context context, Cursor cursor,  CustomerSegmentClickListener customerSegmentClickListener) {
        super(context, cursor);
       this.context = context;
        this.listener = customerSegmentClickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SegmentViewHolder(ViewInflater.inflate(viewGroup, R.layout.row_customer_segment, viewGroup, false));
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder viewHolder, final Cursor cursor, final int position) {
        // A failure reading the code column is logged and ends the bind, so the description and
        // click listener keep whatever the recycled holder had.
        final SegmentViewHolder holder = (SegmentViewHolder) viewHolder;
        String language;
        try {
            holder.code.setText(cursor.getString(cursor.getColumnIndex("SegmentCode")));
            language = AppPreferences.language;
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "CustomerSegmentAdapter", true);
            return;
        }
        try {
            // Uses SegmentDescription when the language is null, empty or equal to the English
            // label text, and SegmentDescriptionA otherwise.
            holder.description.setText(cursor.getString(cursor.getColumnIndex((language == null || language.length() == 0 || AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) ? "SegmentDescription" : "SegmentDescriptionA")));
            // A new listener is set on every bind so that it captures this row's position together
            // with the shared cursor.
            holder.itemView.setOnClickListener(new CustomerSegmentRowClickListener(listener,cursor,position));
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "CustomerSegmentAdapter", true);
        }
    }

    public final class SegmentViewHolder extends RecyclerView.ViewHolder {
	    public final TextView code;
	    public final TextView description;
	
	    public SegmentViewHolder(final View view) {
	        super(view);
	        this.code = (TextView) view.findViewById(R.id.tvSegmentCode);
	        this.description = (TextView) view.findViewById(R.id.tvDescription);
	        LinearLayout mainLayout = view.findViewById(R.id.mainLayout);
	    }
	}
}
