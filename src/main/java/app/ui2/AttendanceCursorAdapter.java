/*
 * Binds attendance rows from a cursor into a RecyclerView. Each row shows its start and end as a
 * range in "hh:mm a - hh:mm a" form, and the row at selectedPosition is highlighted.
 * CursorRecyclerAdapter moves the cursor onto the row before it calls bindItem, so bindItem reads
 * the StartDate and EndDate columns of the current row. Row taps go to AttendanceRowClickListener
 * with the click listener, the cursor and the row position.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.listeners.CursorItemClickListener;
import app.logging.AppLogger;
import app.view.ViewInflater;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AttendanceCursorAdapter extends CursorRecyclerAdapter<AttendanceCursorAdapter.AttendanceViewHolder> {
    public final Context context;
    public final CursorItemClickListener listener;
    /**
     * Row drawn in colorPrimary. It starts at 0, so the first row is highlighted until something
     * else sets this field.
     */
    public int selectedPosition;
    /**
     * Shared scratch values that every bind overwrites; after binding they hold the last bound
     * row's times, not per-row state.
     */
    public String startTime, endTime;

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type.
        return 0;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public AttendanceCursorAdapter(Context context, Cursor cursor, CursorItemClickListener listener) {
        super(context, cursor);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ViewInflater.inflate(parent, R.layout.attendance_main_adapter, parent, false);
        return new AttendanceViewHolder(v);
    }

    @Override
    public void bindItem(AttendanceViewHolder holder, Cursor cursor, int position) {
        String endDate, startDate;
        TextView headView;
        Context safeContext = context;

        try {
            headView = holder.headView;
            startDate = cursor.getString(cursor.getColumnIndex("StartDate"));
            endDate = cursor.getString(cursor.getColumnIndex("EndDate"));

            // Stored dates must match "yyyy-MM-dd HH:mm". A stored time of 14:05 is shown as
            // "02:05" with the default locale's PM marker.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

            // The time range and highlight are only shown when both dates are present
            if (startDate != null && endDate != null) {
                // Both are reset to blank first, so a parse failure never shows the previous row's
                // times. If the start parses and the end does not, the text becomes the start time
                // followed by " - ".
                startTime = "";
                endTime = "";
                try {
                    Date date = formatter.parse(startDate);
                    SimpleDateFormat dateAndTimeInAmPmFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    startTime = dateAndTimeInAmPmFormat.format(date);


                    date = formatter.parse(endDate);
                    dateAndTimeInAmPmFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    endTime = dateAndTimeInAmPmFormat.format(date);

                } catch (ParseException e) {
                    e.printStackTrace();
                    AppLogger.logException("onBindViewHolder", e, "DailyReportActivity", true);

                }
                headView.setText(startTime + " - " + endTime);

                // Only the row whose position equals selectedPosition gets the primary colour;
                // every other row, and any row missing a date, is dimmed.
                headView.setTextColor(position == selectedPosition ? safeContext.getResources().getColor(R.color.colorPrimary) : safeContext.getResources().getColor(R.color.NG_Dim));
            } else {
                headView.setText("");
                headView.setTextColor(safeContext.getResources().getColor(R.color.NG_Dim));
            }

            // A new listener is attached on every bind, replacing the one the recycled view
            // carried, and it captures this bind's position.
            holder.itemView.setOnClickListener(new AttendanceRowClickListener(listener, cursor, position));
        } catch (Exception e) {
            // Any other failure, such as a column lookup that throws, is logged, and the row keeps
            // whatever text it had from an earlier bind.
            AppLogger.logException("onBindViewHolder", e, "DailyReportActivity", true);
        }
    }

    /**
     * Caches the header TextView, so each bind skips the findViewById lookup.
     */
    public final class AttendanceViewHolder extends RecyclerView.ViewHolder {
        public final TextView headView;

        public AttendanceViewHolder(View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.tvAttendanceHead);
        }
    }
}
