/*
 * Shows one summary card per VisitSummaryRow, where the row's first field selects the card type.
 * Types 21, 22 and 23 fill quantity, lines and amount; 24 builds a payment breakdown with a
 * settled amount; 25 shows minutes with a compliance text. SummaryViewHolder records the inflated
 * layout's starting text colors and visibilities, and every bind restores them before the
 * type-specific switch, so a recycled card drops changes made for another type. A type outside 21
 * to 25 gets only that restore step. Exceptions thrown while binding go to ErrorReporter.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.model2.VisitSummaryRow;
import app.sales.SessionLoader;
import app.util.CommonUtils;
import app.errors.ErrorReporter;
import app.view.ViewInflater;

import java.util.ArrayList;

/**
 * The adapter of the visit summary list view.
 * 1. Ordered lines and amount
 * 2. Invoiced lines and amount
 * 3. Returns lines and amount
 */
public final class VisitSummaryAdapter extends RecyclerView.Adapter {

	public final Context context;
	public final ArrayList<VisitSummaryRow> items;

	public VisitSummaryAdapter(Context context, ArrayList<VisitSummaryRow> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	@NonNull
	public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = ViewInflater.inflate(parent, R.layout.visit_summary_row, parent, false);
		return new SummaryViewHolder(itemView);
	}

	@Override
	public final int getItemCount() {
		return items.size();
	}

	@Override
	public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		final Context context = this.context;
		SummaryViewHolder viewHolder = (SummaryViewHolder) holder;
		try {
			VisitSummaryRow item = items.get(position);
			// The same VisitSummaryRow fields mean different things per type. For 21 to 23, label is the
			// quantity text, second the line count and score the amount. For 24, score is the
			// collection total. For 25, second is minutes and label the compliance text.
			int type = item.first;

			TextView moduleName = viewHolder.moduleName;
			TextView qtyLabel = viewHolder.qtyLabel;
			TextView qtyValue = viewHolder.qtyValue;
			TextView linesLabel = viewHolder.linesLabel;
			TextView linesValue = viewHolder.linesValue;
			TextView amountLabel = viewHolder.amountLabel;
			TextView amountValue = viewHolder.amountValue;
			LinearLayout collection_cash = viewHolder.collectionCash;

			View itemView = viewHolder.itemView;

			// Put back the layout state that the collection and geo compliance rows change.
			itemView.findViewById(R.id.view1).setVisibility(View.VISIBLE);
			itemView.findViewById(R.id.linesTableRow).setVisibility(View.VISIBLE);
			// Visibilities are restored to the values captured from the inflated layout, not to
			// fixed constants, so the XML decides the default.
			itemView.findViewById(R.id.txtBreakUp).setVisibility(viewHolder.breakUpVisibility);
			qtyLabel.setVisibility(View.VISIBLE);
			collection_cash.setVisibility(viewHolder.collectionCashVisibility);
			// Breakdown cells are created on every collection bind, so without clearing them a
			// recycled card would stack cells from earlier binds.
			collection_cash.removeAllViews();
			// Case 24 turns qtyValue green and amountValue grey, and case 25 turns linesValue
			// green; restoring the saved color lists undoes that on the next bind.
			qtyValue.setTextColor(viewHolder.qtyValueColors);
			linesValue.setTextColor(viewHolder.linesValueColors);
			amountValue.setTextColor(viewHolder.amountValueColors);

			switch (type) {
				case 21: // ordered
					// Each case sets the whole item visible itself, since the restore step above
					// does not touch the item's own visibility.
					itemView.setVisibility(View.VISIBLE);
					// The visit time icon and amount row are not restored above, so this case sets
					// both explicitly.
					itemView.findViewById(R.id.visitTimeImage).setVisibility(View.GONE);
					itemView.findViewById(R.id.amountTableRow).setVisibility(View.VISIBLE);
					moduleName.setText(item.note);
					qtyLabel.setText(context.getString(R.string.Lbl_Text_Ordered_QTY));
					amountLabel.setText(context.getString(R.string.Lbl_Text_Ordered_AMT));
					linesLabel.setText(context.getString(R.string.Lbl_Text_Ordered_Lines));
					qtyValue.setText(item.label);
					// Every amount in this adapter goes through formatNumber with
					// SessionLoader.amountDecimals, so all rows follow that one setting.
					String order_amt = CommonUtils.formatNumber(item.score, SessionLoader.amountDecimals);
					amountValue.setText(order_amt);
					linesValue.setText(String.valueOf(item.second));
					break;

				case 22: // invoiced
					itemView.setVisibility(View.VISIBLE);
					itemView.findViewById(R.id.visitTimeImage).setVisibility(View.GONE);
					itemView.findViewById(R.id.amountTableRow).setVisibility(View.VISIBLE);
					moduleName.setText(item.note);
					qtyLabel.setText(context.getString(R.string.Lbl_Text_Invoiced_QTY));
					amountLabel.setText(context.getString(R.string.Lbl_Text_Ordered_AMT));
					linesLabel.setText(context.getString(R.string.Lbl_Text_Invoiced_Lines));
					qtyValue.setText(item.label);
					String invoice_amt = CommonUtils.formatNumber(item.score, SessionLoader.amountDecimals);
					amountValue.setText(invoice_amt);
					linesValue.setText(String.valueOf(item.second));
					break;

				case 23: // returned
					itemView.setVisibility(View.VISIBLE);
					itemView.findViewById(R.id.visitTimeImage).setVisibility(View.GONE);
					itemView.findViewById(R.id.amountTableRow).setVisibility(View.VISIBLE);
					moduleName.setText(item.note);
					qtyLabel.setText(context.getString(R.string.Lbl_Text_Returned_QTY));
					amountLabel.setText(context.getString(R.string.Lbl_Text_Ordered_AMT));
					linesLabel.setText(context.getString(R.string.Lbl_Text_Returned_Lines));
					qtyValue.setText(item.label);
					String return_amt = CommonUtils.formatNumber(item.score, SessionLoader.amountDecimals);
					amountValue.setText(return_amt);
					linesValue.setText(String.valueOf(item.second));
					break;

				case 24: // collection
					itemView.setVisibility(View.VISIBLE);
					// The collection card shows the breakdown container and txtBreakUp, which the
					// restore step put back to their layout defaults.
					collection_cash.setVisibility(View.VISIBLE);
					itemView.findViewById(R.id.txtBreakUp).setVisibility(View.VISIBLE);
					moduleName.setText(item.note);
					qtyLabel.setText(context.getString(R.string.LblText_Total));
					qtyValue.setTextColor(context.getResources().getColor(R.color.txt_green));
					// The quantity slot is reused for the collection total from score, formatted
					// like the other amounts.
					qtyValue.setText(CommonUtils.formatNumber(item.score, SessionLoader.amountDecimals));

					// Each key of item.values gets one vertical cell with a 50 by 50 icon above
					// its formatted amount, added in the key iteration order of item.values.
					for (String next : item.values.keySet()) {
						// LinearLayout here is a local holding the new cell; it shares its name
						// with the class, and the calls on it below set up this cell.
						LinearLayout LinearLayout = new LinearLayout(context);
						LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						layout.setMargins(20, 10, 20, 10);
						LinearLayout.setLayoutParams(layout);
						LinearLayout.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.setGravity(Gravity.CENTER);
						ImageView img = new ImageView(context);
						img.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
						TextView txt = new TextView(context);
						txt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						txt.setTextColor(context.getResources().getColor(R.color.txt_grey));
						txt.setTextSize(12F);
						((LinearLayout.LayoutParams) img.getLayoutParams()).gravity = Gravity.CENTER;
						((LinearLayout.LayoutParams) txt.getLayoutParams()).gravity = Gravity.CENTER;
						switch (next) {
							case "D":
								img.setImageResource(R.drawable.cash_icon);
								txt.setText(CommonUtils.formatNumber(item.values.get("D"), SessionLoader.amountDecimals));
								break;
							case "C":
								img.setImageResource(R.drawable.cheque_icon);
								txt.setText(CommonUtils.formatNumber(item.values.get("C"), SessionLoader.amountDecimals));
								break;
							case "M":
								img.setImageResource(R.drawable.mmt_collection);
								txt.setText(CommonUtils.formatNumber(item.values.get("M"), SessionLoader.amountDecimals));
								break;
							// Any other key, such as the PaidAmount entry read further down, still
							// gets a cell, but it is set GONE so it takes no space. For values D
							// 100 and PaidAmount 40, one cash cell shows 100 and the amount row
							// shows 40.
							default:
								LinearLayout.setVisibility(View.GONE);
								break;
						}
						LinearLayout.addView(img);
						LinearLayout.addView(txt);
						collection_cash.addView(LinearLayout);
					}

					// The lines row is hidden for collections, and the amount row is relabelled to
					// show PaidAmount from the same values map in grey.
					itemView.findViewById(R.id.linesTableRow).setVisibility(View.GONE);
					itemView.findViewById(R.id.amountTableRow).setVisibility(View.VISIBLE);
					amountLabel.setText(context.getString(R.string.Lbl_Text_Pending_Settled_Amount));
					amountValue.setText(CommonUtils.formatNumber(item.values.get("PaidAmount"), SessionLoader.amountDecimals));
					amountValue.setTextColor(context.getResources().getColor(R.color.txt_grey));
					break;

				case 25: // geo code compliance
					itemView.setVisibility(View.VISIBLE);
					moduleName.setText(item.note);
					itemView.findViewById(R.id.visitTimeImage).setVisibility(View.VISIBLE);
					// Case 25 hides view1 and the quantity label and shows the visit time icon;
					// the restore step brings view1 and the label back for other types.
					itemView.findViewById(R.id.view1).setVisibility(View.GONE);
					qtyLabel.setVisibility(View.GONE);
					linesLabel.setText(context.getString(R.string.Lbl_Text_Geo_Code_Compliance));
					itemView.findViewById(R.id.amountTableRow).setVisibility(View.GONE);
					// Minutes come from second plus the localized minutes label, so second 12
					// shows 12 followed by a space and LblText_Mins.
					qtyValue.setText(item.second + " " + context.getString(R.string.LblText_Mins));
					// The compliance text from label goes in the lines value slot under the geo
					// code compliance label set above, in green.
					linesValue.setText(item.label);
					linesValue.setTextColor(context.getResources().getColor(R.color.txt_green));
					break;
			}
		} catch (Exception e) {
			ErrorReporter.report(context, "onBindViewHolder", e, true);
		}
	}

	/**
	 * Holds the card's views plus a snapshot of the starting colors and visibilities that
	 * onBindViewHolder restores on every bind.
	 */
	public final class SummaryViewHolder extends RecyclerView.ViewHolder {
		public final TextView moduleName, qtyLabel, qtyValue, linesLabel, linesValue, amountLabel, amountValue;
		public final LinearLayout collectionCash;
		private final ColorStateList qtyValueColors, linesValueColors, amountValueColors;
		private final int collectionCashVisibility, breakUpVisibility;

		public SummaryViewHolder(View itemView) {
			super(itemView);
			moduleName = itemView.findViewById(R.id.moduleName);
			qtyLabel = itemView.findViewById(R.id.qtyLblTextview);
			qtyValue = itemView.findViewById(R.id.qtyValueTextview);
			linesLabel = itemView.findViewById(R.id.linesLblTextview);
			linesValue = itemView.findViewById(R.id.linesValueTextview);
			amountLabel = itemView.findViewById(R.id.amountLblTextview);
			amountValue = itemView.findViewById(R.id.amountValueTextview);
			collectionCash = itemView.findViewById(R.id.collectionCash);
			// Read once in the constructor, straight after inflation and before any bind changes
			// them, so they hold the layout's own defaults.
			qtyValueColors = qtyValue.getTextColors();
			linesValueColors = linesValue.getTextColors();
			amountValueColors = amountValue.getTextColors();
			collectionCashVisibility = collectionCash.getVisibility();
			breakUpVisibility = itemView.findViewById(R.id.txtBreakUp).getVisibility();
		}
	}
}
