/*
 * Shows a list of printers in a RecyclerView, one row per index into two parallel lists of names
 * and addresses. Each bound row gets a PrinterRowClickListener holding the listener and that row's
 * position. The row whose index equals selectedPosition gets the selected background and every
 * other row the border background. This class never changes selectedPosition after construction,
 * so moving the highlight needs the field updated and the rows rebound.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;
import app.view.ViewInflater;

import java.util.ArrayList;

public final class BluetoothPrinterAdapter extends RecyclerView.Adapter {

    //	LISTENERS
    public final DocumentActionListener listener;

    //	LOCAL FIELDS
    public int selectedPosition = 0;

    /**
     * The two lists pair by index. Row count comes from printerNames only, so an address list
     * shorter than the names list makes get(position) fail in onBindViewHolder.
     */
    public ArrayList<String> printerNames = new ArrayList<>();
    public ArrayList<String> printerAddresses = new ArrayList<>();

//	CONSTRUCTOR

    public BluetoothPrinterAdapter(final ArrayList printerNames, final ArrayList printerAddress, final DocumentActionListener listener, final int selectedPosition) {
        // The given list references are stored as they are, replacing the empty defaults, so a
        // null names list can arrive here; getItemCount treats it as zero rows.
        this.printerNames = printerNames;
        this.printerAddresses = printerAddress;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = ViewInflater.inflate(parent, R.layout.btprinter_row, parent, false);
        return new BluetoothPrinterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            BluetoothPrinterViewHolder viewHolder = (BluetoothPrinterViewHolder) holder;
            viewHolder.name.setText(printerNames.get(position));
            viewHolder.address.setText(printerAddresses.get(position));
            // A new listener is made on each bind and holds the position of that bind, so a
            // recycled holder reports the position it was last bound to.
            viewHolder.itemView.setOnClickListener(new PrinterRowClickListener(listener, position));
            if (selectedPosition == position) {
                viewHolder.details.setBackgroundResource(R.drawable.selected_layout_bg);
            } else {
                viewHolder.details.setBackgroundResource(R.drawable.border_top_bottom);
            }
        } catch (Exception e) {
            // Any failure during the bind, such as a cast or index error, is logged and swallowed,
            // so the row is left partly bound rather than crashing the list.
            AppLogger.logException("onBindViewHolder", e, "OutletBalanceReportActivity", true);
        }
    }

    @Override
    public int getItemCount() {
        if (printerNames != null)
            return printerNames.size();
        return 0;
    }

//	VIEW HOLDER

    public final class BluetoothPrinterViewHolder extends RecyclerView.ViewHolder {

        //	VIEW ELEMENTS
        public final TextView name, address;
        public final LinearLayout details;

//	CONSTRUCTOR

        public BluetoothPrinterViewHolder(final View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.tvprintername);
            this.address = itemView.findViewById(R.id.tvprinteraddr);
            this.details = itemView.findViewById(R.id.llPrinterDetails);
        }
    }
}
