/*
 * Shows aging records with formatted amounts and dates, a type icon chosen by documentType, and a
 * tick for checked records, and lets the caller narrow the list with a text query. items is the
 * list being displayed and is the same object the caller passed in. allItems is a separate copy
 * taken at construction, and filter draws from it. Row clicks go to a CollectionCheckClickListener
 * given the adapter, position, record and holder, and setChecked updates the checked flags that
 * the next bind turns into the tick icon. showResetDialog asks a yes/no question and hands the
 * answers to ResetDataYesListener and ResetNoDialogListener.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.model2.AgingRecord;
import app.sales.AppConfig;
import app.util.CommonUtils;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.activities.CollectionsActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class CollectionsAdapter extends RecyclerView.Adapter<CollectionsAdapter.RowViewHolder> {
    /**
     * Snapshot of the records at construction, so records added to the caller's list later are not
     * in it and filter cannot show them.
     */
    public ArrayList<AgingRecord> allItems;
    public CollectionsActivity activity;
    public Context context;
    /**
     * Same list object the caller passed in, so the clear and add calls in filter change the
     * caller's list too.
     */
    public ArrayList<AgingRecord> items;

    public final class RowViewHolder extends RecyclerView.ViewHolder {
        public final TextView balanceAmount;
        public final ImageView checkIcon;
        public final TextView collectionAmount;
        public final TextView dueDate;
        public final ImageView invoiceTypeIcon;
        public final TextView invoiceAmount;
        public final TextView invoiceDate;
        public final TextView invoiceNumber;
        public final LinearLayout rootLayout;
        public final TextView paidAmount;

        public RowViewHolder(View view) {
            super(view);
            this.invoiceNumber = (TextView) view.findViewById(R.id.tvInvoiceNumber);
            this.invoiceAmount = (TextView) view.findViewById(R.id.tvInvoiceAmount);
            this.paidAmount = (TextView) view.findViewById(R.id.tvPaid);
            this.collectionAmount = (TextView) view.findViewById(R.id.tvCollection);
            this.balanceAmount = (TextView) view.findViewById(R.id.tvBalance);
            this.invoiceDate = (TextView) view.findViewById(R.id.tvInvoiceDate);
            this.dueDate = (TextView) view.findViewById(R.id.tvDueDate);
            this.checkIcon = (ImageView) view.findViewById(R.id.ivCheck);
            this.invoiceTypeIcon = (ImageView) view.findViewById(R.id.ivInvoiceType);
            this.rootLayout = (LinearLayout) view.findViewById(R.id.llRoot);
        }
    }

    /**
     * All constructor steps share one try. With a null items list, addAll throws and is logged,
     * leaving allItems empty and activity null.
     */
    public CollectionsAdapter(Context context, ArrayList<AgingRecord> items) {
        try {
            this.context = context;
            this.items = items;
            this.allItems = new ArrayList<>();
            this.allItems.addAll(items);
            // Runs last, so a context that is not a CollectionsActivity throws here after context,
            // items and allItems are already set, and activity stays null.
            this.activity = (CollectionsActivity) context;
        } catch (Exception e) {
            AppLogger.logException("CollectionsAdapter", e, "CollectionAdapter", true);
        }
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RowViewHolder(ViewInflater.inflate(viewGroup, R.layout.row_collections, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RowViewHolder rowViewHolder, int i) {
        boolean checked = false;
        try {
            AgingRecord agingRecord = this.items.get(i);
            // Example: prefix "INV" and number 123 display as "INV-123", the same form that filter
            // searches.
            rowViewHolder.invoiceNumber.setText(agingRecord.invoicePrefix + "-" + agingRecord.invoiceNumber);
            rowViewHolder.invoiceAmount.setText(AppConfig.currencySymbol + " " + CommonUtils.formatDouble(agingRecord.totalInvoiceAmount));
            rowViewHolder.invoiceDate.setText(CommonUtils.getFormattedDate(agingRecord.invoiceDate, new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true));
            // An empty dueDate clears the due date. It must not be null, since equals
            // is called on it.
            if (!agingRecord.dueDate.equals("")) {
                rowViewHolder.dueDate.setText(CommonUtils.getFormattedDate(agingRecord.dueDate, new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true));
            } else {
                rowViewHolder.dueDate.setText("");
            }
            rowViewHolder.paidAmount.setText(CommonUtils.formatDouble(agingRecord.paidAmount));
            // amountText is shown exactly as stored, unlike the paid and balance columns, which go
            // through formatDouble.
            rowViewHolder.collectionAmount.setText(agingRecord.amountText);
            rowViewHolder.balanceAmount.setText(CommonUtils.formatDouble(agingRecord.balanceAmount));
            // documentType 1 to 5 picks the record-type icon. Any other value hides the icon.
            rowViewHolder.invoiceTypeIcon.setVisibility(View.VISIBLE);
            switch (agingRecord.documentType) {
                case 1:
                    rowViewHolder.invoiceTypeIcon.setBackgroundResource(R.drawable.lv_icon_payment);
                    break;
                case 2:
                    rowViewHolder.invoiceTypeIcon.setBackgroundResource(R.drawable.lv_icon_pending_invoice);
                    break;
                case 3:
                    rowViewHolder.invoiceTypeIcon.setBackgroundResource(R.drawable.lv_icon_sales_return);
                    break;
                case 4:
                    rowViewHolder.invoiceTypeIcon.setBackgroundResource(R.drawable.lv_icon_debit_note);
                    break;
                case 5:
                    rowViewHolder.invoiceTypeIcon.setBackgroundResource(R.drawable.lv_icon_credit_note);
                    break;
                default:
                    // INVISIBLE, so the icon keeps its space in the row.
                    rowViewHolder.invoiceTypeIcon.setVisibility(View.INVISIBLE);
                    break;
            }
            // The listener keeps the position and holder from this bind.
            rowViewHolder.rootLayout.setOnClickListener(new CollectionCheckClickListener(this, i, agingRecord, rowViewHolder));
            if (agingRecord.checked) {
                checked = true;
            }
            // The tick mirrors checked. checked starts false, so unselected records get the plain
            // icon.
            rowViewHolder.checkIcon.setBackgroundResource(checked ? R.drawable.ic_invoice_tick : R.drawable.ic_invoice);
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "CollectionAdapter", true);
        }
    }

    @Override
    public final int getItemCount() {
        // Counts the filtered list, not allItems.
        return this.items.size();
    }

    /**
     * Case-insensitive substring match on "invoicePrefix-invoiceNumber" in the default locale. For
     * example, "inv-12" matches prefix "INV" with number 123. An empty string restores every record. A null
     * query throws before items is cleared, so the list is left as it was.
     */
    public final void filter(String query) {
        try {
            String lowerCase = query.toLowerCase(Locale.getDefault());
            // The list is rebuilt from allItems on each call, so filters do not narrow each other:
            // filtering by "12" and then by "1" still searches every record.
            this.items.clear();
            if (lowerCase.length() == 0) {
                this.items.addAll(this.allItems);
            } else {
                // Walking allItems keeps the matches in their original order.
                Iterator<AgingRecord> it = this.allItems.iterator();
                while (it.hasNext()) {
                    AgingRecord next = it.next();
                    StringBuilder sb = new StringBuilder();
                    sb.append(next.invoicePrefix);
                    sb.append("-");
                    sb.append(next.invoiceNumber);
                    if (sb.toString().toLowerCase(Locale.getDefault()).contains(lowerCase)) {
                        this.items.add(next);
                    }
                }
            }
            // Any part of the list may have changed, so a full refresh is used instead of per-item
            // notifications.
            notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logException("filter", e, "CollectionAdapter", true);
        }
    }

    public final void showResetDialog() {
        try {
            Context context = this.context;
            // The title, message and button labels all come from string resources, and only the
            // Yes listener receives this adapter.
            new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(context.getResources().getString(R.string.TitleText_Collections)).setMessage(context.getResources().getString(R.string.Msg_DeselectResetData)).setPositiveButton(context.getResources().getString(R.string.Msg_Yes), new ResetDataYesListener(this)).setNegativeButton(context.getResources().getString(R.string.Msg_No), new ResetNoDialogListener()).show();
        } catch (Exception e) {
            AppLogger.logException("resetDialog", e, "CollectionAdapter", true);
        }
    }

    /**
     * Sets the flag on item i, then on the first entry with the same invoice number and prefix. That entry
     * is i itself unless an earlier duplicate exists. An empty list returns with no change, and an
     * out-of-range i throws, which is logged.
     */
    public final void setChecked(int i, boolean checked) {
        try {
            if (this.items.size() <= 0) {
                return;
            }
            this.items.get(i).checked = checked;
            // Example: items 0 and 2 are both INV-5. setChecked(2, true) sets item 2, then the
            // scan stops at item 0 and sets it too, while any later INV-5 rows keep their old
            // flag.
            int j = 0;
            while (true) {
                if (j >= this.items.size()) {
                    return;
                }
                if (this.items.get(i).invoiceNumber == this.items.get(j).invoiceNumber && this.items.get(i).invoicePrefix.equals(this.items.get(j).invoicePrefix)) {
                    this.items.get(j).checked = checked;
                    return;
                }
                j++;
            }
        } catch (Exception e) {
            // A null invoicePrefix on item i also throws, at the equals call, and is logged here.
            AppLogger.logException("setCheckBoxData", e, "CollectionAdapter", true);
        }
    }
}
