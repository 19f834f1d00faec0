/*
 * Moves an order row's unit button to the next unit in the holder's list, wrapping from the last
 * unit back to the first. Along with the label, it moves focus to that unit's quantity field and
 * records the field as the activity's valueInput. It also shows that unit's price, plus the LPAT
 * price when unitPriceMode is 1. units, unitPrices and unitLpatPrices are read with the same
 * index, so their entries must line up.
 */
package app.ui2;

import android.view.View;
import android.widget.Button;

import app.sales.AppConfig;
import app.sales.SessionLoader;
import app.util.CommonUtils;
import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;

public final class OrderUnitButtonClickListener implements View.OnClickListener {
    public final OrderHomeDefaultAdapter.ItemViewHolder holder;
    public final Button button;
    public final BaseNavigationActivity activity;

    public OrderUnitButtonClickListener(Button button, OrderHomeDefaultAdapter.ItemViewHolder holder, BaseNavigationActivity activity) {
        this.button = button;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BaseNavigationActivity activity = (BaseNavigationActivity) this.activity;
        Button button = this.button;
        OrderHomeDefaultAdapter.ItemViewHolder holder = this.holder;
        try {
            AppLogger.trace("onClick UnitButton ", "OrderHomeDefaultAdapter", 2, "TRACE", false);
            String unit = button.getText().toString();
            int nextIndex;
            // With one unit or none there is nothing to switch to, so the click does nothing.
            if(holder.units.size() > 1){
                // The loop does not stop at a match, and unit keeps the old label. So every entry
                // that matches it case-insensitively runs the switch, and the last one decides the
                // result.
                for (int i = 0; i < holder.units.size(); i++) {
                    if (unit.equalsIgnoreCase(holder.units.get(i).name)) {
                        String nextUnit;
                        // Wrap-around example: with units A, B, C and the button showing C, i is
                        // 2, so nextIndex becomes 0 and the label changes to A.
                        if (i == holder.units.size() - 1) {
                            nextUnit = holder.units.get(0).name;
                            nextIndex = 0;
                        } else {
                            nextIndex = i + 1;
                            nextUnit = holder.units.get(nextIndex).name;
                        }
                        holder.units.get(nextIndex).inputField.requestFocus();
                        activity.valueInput = holder.units.get(nextIndex).inputField;
                        // Places the cursor after the existing text so typing appends to it.
                        activity.valueInput.setSelection(activity.valueInput.getText().length());
                        holder.itemPriceText.setText(String.valueOf(
                                CommonUtils.roundDecimal(holder.unitPrices.get(
                                        nextIndex), 2)));

                        if (AppConfig.unitPriceMode == 1) {
                            // When no LPAT prices were loaded this is skipped, and the previous
                            // LPAT text stays.
                            if (holder.unitLpatPrices.size() > 0) {
                                holder.inclTaxLpatValueText.setText(CommonUtils.formatDouble(CommonUtils.roundDecimal(
                                        holder.unitLpatPrices.get(nextIndex), SessionLoader.amountDecimals)));
                            }
                        }

                        button.setText(nextUnit);
                    }
                }
            }
        } catch (Exception exp) {
            AppLogger.logException("Button Unit click", exp,
                    "OrderHomeDefaultAdapter", true);
        }
    }
}
