/*
 * Lists customers with code, name, a joined address, a selection checkbox and a monthly-cycle
 * marker, and narrows the list by a text query. The list passed in becomes the shown list itself.
 * A copy taken at construction serves as the full set that filter reads from and refills the shown
 * list with. Checkbox changes go through a per-position listener, and the marker shows only when
 * the customer's history date falls in the monthly cycle as DbCommon judges it.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;
import app.logging.AppLogger;
import app.model2.CustomerRecord;
import app.view.ViewInflater;

import java.util.ArrayList;
import java.util.Locale;

public final class CustomerSelectionAdapter extends RecyclerView.Adapter {
    /**
     * The caller's own list, shown on screen; filter clears and refills it, so the caller sees the
     * same changes.
     */
    public final ArrayList<CustomerRecord> items;
    /**
     * Full set that filter reads from: a separate list filled once in the constructor, so records
     * added to items afterwards are lost at the next filter call.
     */
    public final ArrayList<CustomerRecord> filteredItems;

    public CustomerSelectionAdapter(ArrayList<CustomerRecord> customerDetailsArrayList) {
        items = customerDetailsArrayList;
        filteredItems = new ArrayList<>();
        filteredItems.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ViewInflater.inflate(parent, R.layout.add_existing_customer_row, parent, false);
        return new CustomerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        CustomerViewHolder holder = (CustomerViewHolder) viewHolder;
        try {
            TextView customerCodeTextView = holder.codeText;
            TextView cstAddressTextView = holder.addressText;
            CompoundButton checkBox = holder.checkBox;
            ImageView cycleIndicator = holder.cycleIndicator;

            customerCodeTextView.setText(items.get(position).customerCode);
            holder.nameText.setText(items.get(position).customerName);
            // address2 is added after a comma when non-null and non-empty; a null address1 prints
            // as the word null.
            cstAddressTextView.setText(items.get(position).address1 + (items.get(position).address2 != null && !items.get(position).address2.isEmpty() ? ", " + items.get(position).address2 : ""));
            // At most one of address3 and address4 is appended, address4 only when address3 is
            // blank. For example, address1 Main St, empty address2, address3 of spaces and
            // address4 Town give Main St, Town.
            if (items.get(position).address3 != null && items.get(position).address3.trim().length() > 0)
                cstAddressTextView.append(", " + items.get(position).address3);
            else if (items.get(position).address4 != null && items.get(position).address4.trim().length() > 0)
                cstAddressTextView.append(", " + items.get(position).address4);

            // The listener is replaced before setChecked, so restoring this row's state cannot
            // reach the record a recycled holder showed before; the new listener still fires if
            // the state changes.
            checkBox.setOnCheckedChangeListener(new CheckboxCheckedListener(this, position));
            checkBox.setChecked(items.get(position).selected);

            // Monthly cycle indicator
            String cycleDate = items.get(position).historyDocumentDate;
            // The marker is hidden in every other case, including a null or empty date, so a
            // recycled holder never keeps an earlier row's marker.
            if (cycleDate != null && !cycleDate.isEmpty()) {
                boolean isInCurrentCycle = DbCommon.isDocumentDateInMonthlyCycle(cycleDate);
                if (isInCurrentCycle) {
                    cycleIndicator.setVisibility(View.VISIBLE);
                } else {
                    cycleIndicator.setVisibility(View.GONE);
                }
            } else {
                cycleIndicator.setVisibility(View.GONE);
            }

        } catch (Exception exc) {
            AppLogger.logException("onBindViewHolder", exc, "CustomerSelectionActivity", true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Matching is case-insensitive, using the default locale, against name, code or alternateName. An
     * empty query restores every row. charText and each record's name, code and alternateName must be
     * non-null or this throws.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing before refilling means the shown list is rebuilt from filteredItems on every
        // call, not narrowed from the last result.
        items.clear();
        if (charText.length() == 0) {
            items.addAll(filteredItems);
        } else {
            for (CustomerRecord customer : filteredItems) {
                if (customer.customerName.toLowerCase(Locale.getDefault()).contains(charText) ||
                        customer.customerCode.toLowerCase(Locale.getDefault()).contains(charText) ||
                        customer.alternateName.toLowerCase(Locale.getDefault()).contains(charText))
                    items.add(customer);
            }
        }
        // A full refresh, since any number of rows may have come or gone.
        notifyDataSetChanged();
    }

    public final class CustomerViewHolder extends RecyclerView.ViewHolder {
        public final TextView codeText;
        public final TextView nameText;
        public final TextView addressText;
        public final CheckBox checkBox;
        public final ImageView cycleIndicator;

        public CustomerViewHolder(View itemView) {
            super(itemView);
            codeText = itemView.findViewById(R.id.txtCustomerCode);
            nameText = itemView.findViewById(R.id.txtCustomerName);
            addressText = itemView.findViewById(R.id.txtCstAddress);
            checkBox = itemView.findViewById(R.id.checkbox);
            cycleIndicator = itemView.findViewById(R.id.ivMonthlyCycleIndicator);
        }
    }
}
