/*
 * Fills each unit quantity field of the product screen from slash-separated values, in unit order.
 * Depending on the suggested-quantity settings, the values come from the transaction bookmark or
 * the average-sales string. After filling a field, it moves that field's cursor to the end.
 */
package app.ui.listeners;

import android.view.View;

import app.sales.AppConfig;
import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;

public final class ProductQuantityFillClickListener implements View.OnClickListener {
	public final ProductDetailsActivity quantityProductActivity;
	
	public ProductQuantityFillClickListener( final ProductDetailsActivity activity ) {
		super();
		this.quantityProductActivity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		final String[] units = quantityProductActivity.transactionDetails.bookmark.split("/");
		final String[] avgSales = quantityProductActivity.avgSalesString.split("/");
		
		for (int i = 0; i < quantityProductActivity.unitList.size(); i++) {
			// A unit is filled only if the bookmark has a value at its index. When suggestion mode
			// is on, either an average must exist at that index or both the multiplier and the
			// priority must be zero or less. Example: mode on, multiplier 2, averages "3/5" give 6
			// and 10 for the first two units. A non-numeric average makes Integer.parseInt throw.
			if (i < units.length && (AppConfig.suggestedQtyMode <= 0 || i < avgSales.length
					|| (AppConfig.suggestedQtyMultiplier <= 0 && quantityProductActivity.transactionDetails.priority <= 0)))
			    if (AppConfig.suggestedQtyMode > 0){
					// Suggested quantity is the average sales, optionally multiplied
					if (AppConfig.suggestedQtyMultiplier > 0)
						quantityProductActivity.unitList.get(i).inputField.setText(String.valueOf(Integer.parseInt(avgSales[i]) * AppConfig.suggestedQtyMultiplier));
					else
						quantityProductActivity.unitList.get(i).inputField.setText(quantityProductActivity.transactionDetails.priority > 0 ? avgSales[i] : units[i]);
					// Setting the selection to the text length puts the cursor after the filled
					// value.
					quantityProductActivity.unitList.get(i).inputField.setSelection(quantityProductActivity.unitList.get(i).inputField.getText().length());
				} else {
					// With suggestion mode off, the bookmark part is copied unchanged.
					quantityProductActivity.unitList.get(i).inputField.setText(units[i]);
					quantityProductActivity.unitList.get(i).inputField.setSelection(quantityProductActivity.unitList.get(i).inputField.getText().length());
				}
		}
	}
}
