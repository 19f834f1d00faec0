/*
 * Shows each report as a half-month period row and attaches a click listener to every bound row.
 * onCreateViewHolder inflates claims_period_row into a ClaimsPeriodRowHolder. onBindViewHolder
 * reads the report at that position and builds a day-range label from its count (1 or 2) and its
 * "MM/yyyy" style source. Any failure during binding goes to ErrorReporter instead of propagating.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.errors.ErrorReporter;
import app.model2.Report;
import app.util.CommonUtils;
import app.view.ViewInflater;

import com.evdenor.xnappsalesng.khz.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class ClaimsPeriodAdapter extends RecyclerView.Adapter
{
    public final Context context;
    /**
     * The caller's list itself is held, so getItemCount and binding follow later changes to it
     * once the adapter is notified.
     */
    public final ArrayList<Report> periods;
    public final PeriodClickListener listener;

    public ClaimsPeriodAdapter(Context context, ArrayList<Report> dateList, PeriodClickListener listener)
    {
        periods = dateList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return periods.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // The cast holds because onCreateViewHolder only ever creates ClaimsPeriodRowHolder
        // instances.
        ClaimsPeriodRowHolder holder = (ClaimsPeriodRowHolder) viewHolder;
        try
        {
            Report report = periods.get(position);
            // month stays empty when source is null or empty; otherwise the text before the first
            // slash is parsed as a month number, and a non-numeric part throws
            // NumberFormatException into the catch.
            String month = "";
            if (report.source != null && !report.source.isEmpty())
            {
                month = CommonUtils.getMonthName(Integer.parseInt(report.source.split("/")[0]));
            }

            TextView periodLabel = holder.periodLabel;
            // Count 1 labels days 1 to 15; any count other than 1 or 2 leaves the label untouched,
            // so a reused row keeps the text it last showed.
            if (report.count == 1)
            {
                String dateRange = "1 " + month + " - 15 " + month;
                periodLabel.setText(dateRange);
            }
            else if (report.count == 2)
            {
                // The whole source is parsed only to learn the month's length, so a February in a
                // leap year gives maxDay 29 and a label ending in "29 " plus the month; an
                // unparsable source throws into the catch.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
                Date formattedDate = sdf.parse(report.source);
                if (formattedDate != null)
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(formattedDate);
                    int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    String dateRange = "16 " + month + " - " + maxDay + " " + month;
                    periodLabel.setText(dateRange);
                }
            }
            // The listener captures this position and report at bind time.
            holder.itemView.setOnClickListener(new OpenClaimsClickListener(this, position, report));
        }
        catch (Exception e)
        {
            // A failure skips every later step, including setting the row's click listener.
            ErrorReporter.report(context, "onBindViewHolder", e, true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        var view = ViewInflater.inflate(parent, R.layout.claims_period_row, parent, false);
        return new ClaimsPeriodRowHolder(view);
    }

    /**
     * Marks the periods screen's click handler; a row click opens the claims through context.
     */
    public interface PeriodClickListener
    {

    }

    public final class ClaimsPeriodRowHolder extends RecyclerView.ViewHolder
    {
        public final TextView periodLabel;

        public ClaimsPeriodRowHolder(View view)
        {
            super(view);
            periodLabel = view.findViewById(R.id.tvClaimsPeriod);
        }
    }
}
