/*
 * Fills an order row's unit input fields with suggested quantities when the copy button is
 * clicked. The holder's ohDisplayQty and averageSalesDisplayQty strings are split on "/", and part
 * i goes to unit i. AppConfig decides whether the HO value, the trend value or the trend times
 * units-per-case is used, and the cursor is then moved to the end of the text. Any exception is
 * logged and stops the loop, so fields already filled keep their new text.
 */
package app.ui2;

import android.view.View;

import app.logging.AppLogger;
import app.sales.AppConfig;

public final class CopyHoClickListener implements View.OnClickListener {

    public final OrderHomeDefaultAdapter.ItemViewHolder owner;

    public CopyHoClickListener(OrderHomeDefaultAdapter.ItemViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        OrderHomeDefaultAdapter.ItemViewHolder holder = owner;
        try {
            AppLogger.trace("onClick CopyHO " , "OrderHomeDefaultAdapter", 2, "TRACE", false);

            String[] arrSplitHO = holder.ohDisplayQty.split("/");
            String[] arrSplitTrend = holder.averageSalesDisplayQty.split("/");

            for (int i = 0; i < holder.units.size(); i++) {
                // Units with no matching HO part are left as they are.
                if (i < arrSplitHO.length) {
                    if (AppConfig.unitConversionEnabled > 0) {
                        String strHoRecommendation;
                        if (AppConfig.unitsPerCase > 0) {
                            // Example: trend "2/5" with unitsPerCase 12 sets unit 0 to 24 and unit
                            // 1 to 60; a non-numeric part throws and ends in the catch below.
                            strHoRecommendation = String.valueOf(Integer.parseInt(arrSplitTrend[i]) * AppConfig.unitsPerCase);
                            holder.units.get(i).inputField.setText(strHoRecommendation);
                        } else {
                            // With conversion on but no units per case, the trend part is used
                            // when averageSales is positive and the HO part otherwise.
                            if (holder.averageSales > 0) {
                                strHoRecommendation = arrSplitTrend[i];
                            } else {
                                strHoRecommendation = arrSplitHO[i];
                            }
                            holder.units.get(i).inputField.setText(strHoRecommendation);
                        }
                        holder.units.get(i).inputField
                                .setSelection(holder.units.get(i).inputField.getText().length());
                    } else {
                        // With conversion off, the HO part is copied unchanged.
                        holder.units.get(i).inputField.setText(arrSplitHO[i]);
                        holder.units.get(i).inputField
                                .setSelection(holder.units.get(i).inputField.getText().length());
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("Button Copy HO Click" , ex, "OrderHomeDefaultAdapter",
                    true);
        }
    }

}
