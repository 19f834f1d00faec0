/*
 * Binds a list of VisitSummaryRow records into recycled rows of one shared layout. Each holder
 * looks up its views once and records their starting text colours and visibilities before any bind
 * changes them. onBindViewHolder puts those saved values back and drops the boxes a collection row
 * added earlier, then fills the row by its metrics.first code. Because rows are recycled, this
 * restore step must run before the switch, or a row would keep state left by a different code.
 * METHOD_BOX_TAG is the shared marker that lets the restore step tell the added boxes apart from
 * the layout's own children.
 */
package app.ui2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.errors.ErrorReporter;
import app.model2.VisitSummaryRow;
import app.sales.SessionLoader;
import app.util.CommonUtils;
import app.view.ViewInflater;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

/**
 * Lays out each row according to metrics.first, which takes codes 26 to 30. What the collection
 * and visit-time rows change is put back first; each case then sets the views it uses. Any other
 * code leaves the rest of the row unchanged.
 */
public final class VisitDetailsAdapter extends RecyclerView.Adapter
{
    /**
     * Used for strings, colours and the views built for collection rows; inflation uses the
     * parent's own context through viewGroup.
     */
    public final Context context;

    /**
     * Kept as the caller's list, not a copy, so getItemCount and each bind see the list as it is
     * at that moment.
     */
    public final ArrayList<VisitSummaryRow> items;

    /**
     * A private identity marker: each box added for a collection row gets this exact object as its
     * tag, and the bind loop removes children by comparing tags with ==, so no view from the
     * layout file can match it.
     */
    private static final Object METHOD_BOX_TAG = new Object();


    public VisitDetailsAdapter(Context context, ArrayList<VisitSummaryRow> items)
    {
        this.context = context;
        this.items = items;
    }

    /**
     * The view type i is not used, so every row is inflated from visit_summary_row whatever its
     * code.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        var view = ViewInflater.inflate(viewGroup, R.layout.visit_summary_row, viewGroup, false);
        return new VisitSummaryRowHolder(view);
    }

    /**
     * Recycled holders may have been bound earlier with another code; for example, a holder used
     * for code 30 has its quantity label hidden, and without the restore below a later code 26
     * bind would keep it hidden.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // The cast holds because onCreateViewHolder only ever creates VisitSummaryRowHolder.
        var holder = (VisitSummaryRowHolder) viewHolder;
        try
        {
            // A position past the end of the list throws here and is handled by the catch, so the
            // row is left as it was before this bind.
            var metrics = items.get(position);
            var moduleNameTextview = holder.moduleNameView;
            var quantityTextLabel = holder.qtyLabel;
            var quantityValue = holder.qtyValue;
            var linesTextLabel = holder.linesLabel;
            var linesValue = holder.linesValue;
            var amountTextLabel = holder.amountLabel;
            var amountValue = holder.amountValue;
            // The row root, used for every code despite its name; the id lookups on it reach views
            // the holder does not keep.
            var visitTimeRow = holder.itemView;
            var cashLayout = holder.cashLayout;
            // Put back the layout state that the collection and visit-time rows change.
            visitTimeRow.findViewById(R.id.view1).setVisibility(View.VISIBLE);
            visitTimeRow.findViewById(R.id.linesTableRow).setVisibility(View.VISIBLE);
            visitTimeRow.findViewById(R.id.txtBreakUp).setVisibility(holder.breakUpVisibility);
            quantityTextLabel.setVisibility(View.VISIBLE);
            cashLayout.setVisibility(holder.cashVisibility);
            // The colours go back to the ColorStateList saved when the holder was created, which
            // undoes the green and grey set by codes 29 and 30.
            quantityValue.setTextColor(holder.qtyValueColors);
            linesValue.setTextColor(holder.linesValueColors);
            amountValue.setTextColor(holder.amountValueColors);
            // The loop walks backwards so that removing the child at c does not shift the children
            // not yet checked; with children [layout, box, box], indexes 2 and 1 are removed and 0
            // is kept.
            for (int c = cashLayout.getChildCount() - 1; c >= 0; c--) {
                if (cashLayout.getChildAt(c).getTag() == METHOD_BOX_TAG) cashLayout.removeViewAt(c);
            }
            // For 26, 27 and 28, note is the module name, label the quantity text, score the
            // amount and second the line count. Only the quantity and line labels differ; all
            // three use the Ordered amount label.
            switch (metrics.first)
            {
                case 26:
                    // The root visibility is not part of the restore step, so each case sets it
                    // itself.
                    visitTimeRow.setVisibility(View.VISIBLE);
                    // Only code 30 shows this image, so the order codes hide it explicitly.
                    visitTimeRow.findViewById(R.id.visitTimeImage).setVisibility(View.GONE);
                    visitTimeRow.findViewById(R.id.amountTableRow).setVisibility(View.VISIBLE);
                    moduleNameTextview.setText(metrics.note);
                    quantityTextLabel.setText(context.getString(R.string.Lbl_Text_Ordered_QTY));
                    amountTextLabel.setText(context.getString(R.string.Lbl_Text_Ordered_AMT));
                    linesTextLabel.setText(context.getString(R.string.Lbl_Text_Ordered_Lines));
                    quantityValue.setText(metrics.label);
                    // Amounts are formatted with the session's amountDecimals setting.
                    amountValue.setText(CommonUtils.formatNumber(metrics.score, SessionLoader.amountDecimals));
                    // The line count is written as plain digits, with no number formatting.
                    linesValue.setText(String.valueOf(metrics.second));
                    break;
                case 27:
                    visitTimeRow.setVisibility(View.VISIBLE);
                    visitTimeRow.findViewById(R.id.visitTimeImage).setVisibility(View.GONE);
                    visitTimeRow.findViewById(R.id.amountTableRow).setVisibility(View.VISIBLE);
                    moduleNameTextview.setText(metrics.note);
                    quantityTextLabel.setText(context.getString(R.string.Lbl_Text_Invoiced_QTY));
                    amountTextLabel.setText(context.getString(R.string.Lbl_Text_Ordered_AMT));
                    linesTextLabel.setText(context.getString(R.string.Lbl_Text_Invoiced_Lines));
                    quantityValue.setText(metrics.label);
                    amountValue.setText(CommonUtils.formatNumber(metrics.score, SessionLoader.amountDecimals));
                    linesValue.setText(String.valueOf(metrics.second));
                    break;
                case 28:
                    visitTimeRow.setVisibility(View.VISIBLE);
                    visitTimeRow.findViewById(R.id.visitTimeImage).setVisibility(View.GONE);
                    visitTimeRow.findViewById(R.id.amountTableRow).setVisibility(View.VISIBLE);
                    moduleNameTextview.setText(metrics.note);
                    quantityTextLabel.setText(context.getString(R.string.Lbl_Text_Returned_QTY));
                    amountTextLabel.setText(context.getString(R.string.Lbl_Text_Ordered_AMT));
                    linesTextLabel.setText(context.getString(R.string.Lbl_Text_Returned_Lines));
                    quantityValue.setText(metrics.label);
                    amountValue.setText(CommonUtils.formatNumber(metrics.score, SessionLoader.amountDecimals));
                    linesValue.setText(String.valueOf(metrics.second));
                    break;
                // Collection row: the total score goes in the quantity slot in green. One icon and
                // value are added per entry of the values map.
                case 29:
                    visitTimeRow.setVisibility(View.VISIBLE);
                    // Both this and the break-up text go back to their saved visibility on the
                    // next bind.
                    cashLayout.setVisibility(View.VISIBLE);
                    visitTimeRow.findViewById(R.id.txtBreakUp).setVisibility(View.VISIBLE);
                    moduleNameTextview.setText(metrics.note);
                    quantityTextLabel.setText(context.getString(R.string.LblText_Total));
                    // The green lasts only until the next bind, which resets it from
                    // qtyValueColors.
                    quantityValue.setTextColor(context.getResources().getColor(R.color.txt_green));
                    quantityValue.setText(CommonUtils.formatNumber(metrics.score, SessionLoader.amountDecimals));
                    // One box is added per key, so a map with keys D, C and PaidAmount adds three
                    // boxes, one of them hidden; each box carries the marker tag so the next bind
                    // removes it.
                    for(String key : metrics.values.keySet()){
                        var cashBody = new LinearLayout(context);
                        cashBody.setTag(METHOD_BOX_TAG);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(20, 10, 20, 10);
                        cashBody.setLayoutParams(lp);
                        cashBody.setOrientation(LinearLayout.VERTICAL);
                        cashBody.setGravity(Gravity.CENTER);
                        var methodImage = new ImageView(context);
                        // Raw pixels, not scaled by density. The margins above are raw pixels too.
                        int im = 50;
                        methodImage.setLayoutParams(new LinearLayout.LayoutParams(im, im));
                        var methodValueText = new TextView(context);
                        methodValueText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        methodValueText.setTextColor(context.getResources().getColor(R.color.txt_grey));
                        // The single-argument setTextSize reads the value in scaled pixels, unlike
                        // the raw-pixel icon size and margins.
                        methodValueText.setTextSize(12);
                        ((LinearLayout.LayoutParams) methodImage.getLayoutParams()).gravity = Gravity.CENTER;
                        ((LinearLayout.LayoutParams) methodValueText.getLayoutParams()).gravity = Gravity.CENTER;
                        // Only keys D, C and M get an icon and a value. Any other key, including
                        // PaidAmount, still adds a box, but it is hidden.
                        switch (key){
                            case "D":
                                methodImage.setImageResource(R.drawable.cash_icon);
                                methodValueText.setText(CommonUtils.formatNumber(metrics.values.get(key), SessionLoader.amountDecimals));
                                break;
                            case "C":
                                methodImage.setImageResource(R.drawable.cheque_icon);
                                methodValueText.setText(CommonUtils.formatNumber(metrics.values.get(key), SessionLoader.amountDecimals));
                                break;
                            case "M":
                                methodImage.setImageResource(R.drawable.mmt_collection);
                                methodValueText.setText(CommonUtils.formatNumber(metrics.values.get(key), SessionLoader.amountDecimals));
                                break;
                            default:
                                cashBody.setVisibility(View.GONE);
                                break;
                        }
                        // Both children are added even when the box itself is hidden, so every box
                        // has the same structure.
                        cashBody.addView(methodImage);
                        cashBody.addView(methodValueText);
                        cashLayout.addView(cashBody);
                    }

                    // The lines row is hidden for collections.
                    visitTimeRow.findViewById(R.id.linesTableRow).setVisibility(View.GONE);
                    visitTimeRow.findViewById(R.id.amountTableRow).setVisibility(View.VISIBLE);
                    // The amount row is reused here with a different label, while the lines row
                    // stays hidden.
                    amountTextLabel.setText(context.getString(R.string.Lbl_Text_Pending_Settled_Amount));
                    // The PaidAmount entry of the same map is shown as the pending settled amount.
                    amountValue.setText(CommonUtils.formatNumber(metrics.values.get("PaidAmount"), SessionLoader.amountDecimals));
                    // Only the local variable is repointed, so the grey colour lands on the amount
                    // text. The holder's linesValue field is untouched.
                    linesValue = amountValue;
                    linesValue.setTextColor(context.getResources().getColor(R.color.txt_grey));
                    break;
                // Visit-time row: second is shown as minutes in the quantity slot, and label as
                // geo-code compliance in green in the lines slot. The amount row is hidden.
                case 30:
                    visitTimeRow.setVisibility(View.VISIBLE);
                    moduleNameTextview.setText(metrics.note);
                    visitTimeRow.findViewById(R.id.visitTimeImage).setVisibility(View.VISIBLE);
                    // The divider is hidden for visit time and comes back through the restore step
                    // on the next bind.
                    visitTimeRow.findViewById(R.id.view1).setVisibility(View.GONE);
                    // Only the label is hidden; the quantity value still shows the minutes.
                    quantityTextLabel.setVisibility(View.GONE);
                    linesTextLabel.setText(context.getString(R.string.Lbl_Text_Geo_Code_Compliance));
                    visitTimeRow.findViewById(R.id.amountTableRow).setVisibility(View.GONE);
                    // The minutes value is joined with a space, so a second of 12 shows as 12
                    // followed by the localised minutes text.
                    quantityValue.setText(metrics.second + " " + context.getString(R.string.LblText_Mins));
                    linesValue.setText(metrics.label);
                    linesValue.setTextColor(context.getResources().getColor(R.color.txt_green));
                    break;
            }
        }
        catch (Exception e)
        {
            // Any failure is reported and the row stays partially bound.
            ErrorReporter.report(context, "onBindViewHolder", e, true);
        }
    }

    /**
     * The count is read from the shared list on each call, so it matches the list's current size.
     */
    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * An inner, non-static holder that also keeps the row's starting appearance, so each bind can
     * undo earlier changes without knowing which code the row had before.
     */
    public final class VisitSummaryRowHolder extends RecyclerView.ViewHolder
    {
        public final TextView moduleNameView;
        public final TextView qtyLabel;
        public final TextView qtyValue;
        public final TextView linesLabel;
        public final TextView linesValue;
        public final TextView amountLabel;
        public final TextView amountValue;
        public final LinearLayout cashLayout;
        /**
         * Captured only once, in the constructor, and read only by the adapter's restore step.
         */
        private final ColorStateList qtyValueColors, linesValueColors, amountValueColors;
        private final int cashVisibility, breakUpVisibility;

        public VisitSummaryRowHolder(View view)
        {
            super(view);
            moduleNameView = view.findViewById(R.id.moduleName);
            qtyLabel = view.findViewById(R.id.qtyLblTextview);
            qtyValue = view.findViewById(R.id.qtyValueTextview);
            linesLabel = view.findViewById(R.id.linesLblTextview);
            linesValue = view.findViewById(R.id.linesValueTextview);
            amountLabel = view.findViewById(R.id.amountLblTextview);
            amountValue = view.findViewById(R.id.amountValueTextview);
            cashLayout = view.findViewById(R.id.collectionCash);
            // These are read straight after inflation, before any bind changes them, so they hold
            // the colours set in the layout.
            qtyValueColors = qtyValue.getTextColors();
            linesValueColors = linesValue.getTextColors();
            amountValueColors = amountValue.getTextColors();
            cashVisibility = cashLayout.getVisibility();
            // Only the starting visibility of txtBreakUp is kept; bind finds the view by id each
            // time it needs it.
            breakUpVisibility = view.findViewById(R.id.txtBreakUp).getVisibility();
        }
    }
}
