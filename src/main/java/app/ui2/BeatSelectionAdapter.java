/*
 * Turns each beat row of a cursor into a selectable list row and counts that beat's outlets with a
 * separate database query. The row label is built from the week number and day name when
 * RouteSettings.beatMode is 0, or taken from the BeatName column otherwise; a positive WorkingDay
 * code is appended in brackets in both modes. The row at selectedPosition gets a highlighted
 * background with a themed stroke, and every other row gets a plain bordered one. Clicks go
 * through a RowClickListener to the beat listener, with the cursor and the bound position.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.CursorItemClickListener;
import app.logging.AppLogger;
import app.promotion.RouteRepository;
import app.sales.RouteSettings;
import app.ui.listeners.BeatItemClickListener;
import app.util.CommonUtils;
import app.util.SyncState;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.LinkedHashMap;

public final class BeatSelectionAdapter extends CursorRecyclerAdapter {

    public final Context context;

    public final CursorItemClickListener beatListener;

    /**
     * Read only in bindItem, so a new value shows only on rows bound after the change; as an int
     * field it starts at 0, so the first row is highlighted until it is set.
     */
    public int selectedPosition;

    public BeatSelectionAdapter(Context context, Cursor cursor, BeatItemClickListener beatListener) {
        super(context, cursor);
        this.context = context;
        this.beatListener = beatListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ViewInflater.inflate(parent, R.layout.row_beat_selection, parent, false);
        return new BeatViewHolder(itemView);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, int position) {

        int weekNo = cursor.getInt(cursor.getColumnIndex("SequenceWeek"));
        int day = cursor.getInt(cursor.getColumnIndex("SequenceDay"));
        String beatId = cursor.getString(cursor.getColumnIndex("BeatID"));
        // WorkingDay is stored as text and converted here; only a result above zero adds the
        // bracketed suffix.
        int workingDayCode = CommonUtils.stringToInt(cursor.getString(cursor.getColumnIndex("WorkingDay")));

        BeatViewHolder vh = (BeatViewHolder) holder;

        String weekName = this.context.getResources().getString(R.string.LblText_Week) + " " + weekNo;

        String weekDay = CommonUtils.convertDayToName(day);

        String beatName;
        // Example: with week 2 and working-day code 3 in mode 0, the name is the Week label, 2,
        // the day name and then (3); with code 0 the bracket is left off.
        if (RouteSettings.beatMode == 0) {
            if (workingDayCode <= 0) {
                beatName = weekName + " " + weekDay;
            } else {
                beatName = weekName + " " + weekDay + " (" + workingDayCode + ")";
            }
        } else {
            beatName = cursor.getString(cursor.getColumnIndex("BeatName"));
            if (workingDayCode > 0) {
                beatName = beatName + " (" + workingDayCode + ")";
            }
        }

        if (position == selectedPosition) {
            vh.rowLayout.setBackgroundResource(R.drawable.selected_layout_bg);
            // getCurrent resolves the drawable the background shows now, and the cast needs it to
            // be a GradientDrawable; the 3 dp stroke is converted with the system density, so
            // density 2.0 gives 6 px.
            GradientDrawable shape =  (GradientDrawable) vh.rowLayout.getBackground().getCurrent();
            shape.setStroke((int) (3 * Resources.getSystem().getDisplayMetrics().density), BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
        }
        else {
            // Recycled holders may still carry the highlight from an earlier position, so every
            // unselected row resets its background here.
            vh.rowLayout.setBackgroundResource(R.drawable.border_top_bottom);
        }

        vh.weekName.setText(weekName);
        vh.weekDay.setText(weekDay);
        vh.beatName.setText(beatName);

        // The keys are the placeholder names used in the query text, each written with a backslash
        // before the question mark.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Stays "0" when the query throws or returns no row.
        String strNumberOfOutlet = "0";
        Cursor rowOutlet = null;
        try {

            if (RouteSettings.beatMode == 0) {
                params.put("\\?SequenceWeek", String.valueOf(weekNo));
                params.put("\\?SequenceDay", String.valueOf(day));
                // Only customers that also exist in RtCustomer are counted, and only those with
                // CustomerStatus 1 unless showInactiveCustomers is nonzero.
                String strQuery = "SELECT COUNT(RS.CustomerID) AS NumberOfOutlet FROM RtRouteSequence AS RS" +
                        " INNER JOIN RtCustomer AS C ON RS.CustomerID = C.CustomerID" +
                        " WHERE RS.SequenceWeek = ?SequenceWeek AND RS.SequenceDay = ?SequenceDay" +
                        ((RouteSettings.showInactiveCustomers == 0) ? " AND C.CustomerStatus = 1" : "");
                rowOutlet = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(strQuery, params);
            } else {
                // The beat filter is added only in mode 1 with a nonzero RouteRepository.beatId;
                // other nonzero modes count by week and day alone, like mode 0.
                String setBeatID = ((RouteSettings.beatMode == 1 && RouteRepository.beatId != 0) ? (" AND RS.BeatID = " + beatId) : "");
                params.put("\\?SequenceWeek", String.valueOf(weekNo));
                params.put("\\?SequenceDay", String.valueOf(day));
                String strQuery = "SELECT COUNT(RS.CustomerID) AS NumberOfOutlet FROM RtRouteSequence AS RS" +
                        " INNER JOIN RtCustomer AS C ON RS.CustomerID = C.CustomerID" +
                        " WHERE RS.SequenceWeek = ?SequenceWeek AND RS.SequenceDay = ?SequenceDay" +
                        setBeatID +
                        ((RouteSettings.showInactiveCustomers == 0) ? " AND C.CustomerStatus = 1" : "");
                rowOutlet = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(strQuery, params);
            }

            if (rowOutlet != null && rowOutlet.moveToFirst()) {
                strNumberOfOutlet = String.valueOf(rowOutlet.getInt(rowOutlet.getColumnIndex("NumberOfOutlet")));
            }
        } catch (Exception ex) {
            // The failure is logged and binding goes on, so the row still shows with the count
            // "0".
            AppLogger.logException("getNumberOfOutlets", ex, "DbCommon", true);
        } finally {
            // Each bind opens its own result cursor, so it is closed here on success and on
            // failure.
            if (rowOutlet != null && !rowOutlet.isClosed())
                rowOutlet.close();
            params.clear();
        }

        vh.outletCount.setText(strNumberOfOutlet);
        vh.outletCount.setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));

        // A new listener is made on every bind, holding the position bound here rather than
        // reading it when clicked.
        RowClickListener touchListener = new RowClickListener(this.beatListener, cursor, position);
        vh.itemView.setOnClickListener(touchListener);
    }

    /**
     * Caches the row's views once per inflated layout so that binding does no lookups.
     */
    public final class BeatViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout rowLayout;

        public final TextView weekName;

        public final TextView weekDay;

        public final TextView beatName;

        public final TextView outletCount;

        public BeatViewHolder(View view) {
            super(view);
            rowLayout = view.findViewById(R.id.linBeatSelectionRow);
            ImageView imgMap = view.findViewById(R.id.imgMap);
            weekName = view.findViewById(R.id.tvWeekName);
            weekDay = view.findViewById(R.id.tvWeekDay);
            beatName = view.findViewById(R.id.tvBeatName);
            outletCount = view.findViewById(R.id.tvOutletCount);
            ImageView imgNext = view.findViewById(R.id.imgNext);
        }
    }

}
