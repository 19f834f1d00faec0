/*
 * Shows collection rows in a RecyclerView. Each row is a map keyed by the header strings: serial
 * number, reference number and amount. onCreateViewHolder inflates the row layout, and the holder
 * looks up its three text views once. onBindViewHolder reads the map at the position and reformats
 * the amount.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.logging.AppLogger;
import app.util.CommonUtils;
import app.view.ViewInflater;

public final class MmtCollectionAdapter extends RecyclerView.Adapter {

    /**
     * These strings are also the map keys each row must use, so renaming one changes which value
     * is read.
     */
    public final String[] headers = new String[]{"Sr.", "Reference No", "Amount"};
    public ArrayList<HashMap<String, String>> rows;

    public MmtCollectionAdapter(ArrayList<HashMap<String, String>> mmtList) {
        try {
            rows = mmtList;
        } catch (Exception exp) {
            AppLogger.logException("MMTAdapter",
                    exp,MmtCollectionAdapter.class.getSimpleName(), true);
        }
    }

    @Override
    public int getItemCount() {
        // rows is taken as is from the constructor, so a null list throws here.
        return this.rows.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        var mmtHolder = (MmtCollectionViewHolder) viewHolder;
        try {
            var row = this.rows.get(position);
            // String.valueOf turns a missing key into the text "null" instead of failing.
            mmtHolder.serialText.setText(String.valueOf(row.get(headers[0])));
            mmtHolder.referenceText.setText(String.valueOf(row.get(headers[1])));
            // The stored amount text is parsed and then formatted again, so the shown value
            // follows formatDouble, not the original string.
            double amount = CommonUtils.stringToDouble(row.get(headers[2]));
            mmtHolder.amountText.setText(CommonUtils.formatDouble(amount));
        } catch (Exception exc) {
            AppLogger.logException("onBindViewHolder", exc, MmtCollectionAdapter.class.getSimpleName(), true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var view = ViewInflater.inflate(parent, R.layout.row_mmt_collection, parent, false);
        return new MmtCollectionViewHolder(view);
    }

    public final class MmtCollectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView serialText;
        public final TextView referenceText;
        public final TextView amountText;

        public MmtCollectionViewHolder(View view) {
            super(view);
            serialText = (TextView) view.findViewById(R.id.tvSerNo);
            referenceText = (TextView) view.findViewById(R.id.tvRefNo);
            amountText = (TextView) view.findViewById(R.id.tvAmount);
        }
    }
}
