/*
 * Lists cheque collections in a RecyclerView, one row per map in rows. Each map is read through
 * the fixed keys in headers: serial number, cheque number, date and amount, in that order. The
 * date and the amount are reformatted before display.
 */
package app.ui2;

import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.sales.SessionLoader;
import app.util.CommonUtils;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.khz.R;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChequeAdapter extends RecyclerView.Adapter<ChequeAdapter.ChequeViewHolder> {

    public ArrayList<HashMap<String, String>> rows;
    /**
     * onBindViewHolder uses these keys by index, so reordering this array changes which value
     * lands in which column.
     */
    public final String[] headers = new String[] {"Sr.", "ChequeNo", "Date", "Amount"};

    public ChequeAdapter(ArrayList<HashMap<String, String>> values) {
        try {
            rows = values;
        } catch (Exception e) {
            AppLogger.logException("ChequeAdapter", e, "ChequeAdapter", true);
        }
    }

    @Override
    public ChequeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.row_cheque_collection, parent, false);
        return new ChequeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChequeViewHolder holder, int position) {
        final String[] names = headers;
        try {
            HashMap<String, String> row = rows.get(position);
            // String.valueOf turns a missing key into the text "null" instead of failing.
            holder.serNoText.setText(String.valueOf(row.get(names[0])));
            holder.chequeNoText.setText(String.valueOf(row.get(names[1])));
            // The stored date is rewritten in the session's date format. The amount string is
            // parsed to a double and then formatted, so the display does not depend on how the
            // amount was stored.
            holder.dateText.setText(CommonUtils.getFormattedDate(row.get(names[2]), SessionLoader.dateFormat, false));
            holder.amountText.setText(CommonUtils.formatDouble(CommonUtils.stringToDouble(row.get(names[3]))));
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "ChequeAdapter", true);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public final class ChequeViewHolder extends RecyclerView.ViewHolder {

        public final TextView serNoText;
        public final TextView chequeNoText;
        public final TextView dateText;
        public final TextView amountText;

        public ChequeViewHolder(View view) {
            super(view);
            serNoText = view.findViewById(R.id.tvSerNo);
            chequeNoText = view.findViewById(R.id.tvChequeNo);
            dateText = view.findViewById(R.id.tvDate);
            amountText = view.findViewById(R.id.tvAmount);
        }
    }
}
