/*
 * Copies the slash-separated parts of the activity's balance display into the unit quantity fields
 * in order. This happens only when at least one part differs from "0".
 */
package app.ui.listeners;

import android.view.View;

import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;

public final class ProductSplitFillClickListener implements android.view.View.OnClickListener {
    public final ProductDetailsActivity productActivity;

    public ProductSplitFillClickListener(ProductDetailsActivity activity) {
        super();
        productActivity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final String[] splits = productActivity.soBalanceDisplay.split("/");
        boolean nonZero = false;
        for (final String split : splits)
            if (!split.equals("0") || split.equals(""))
                nonZero = true;

        // Parts beyond the unit count are ignored, and units beyond the part count keep their
        // text. For example, "2/0" with three units fills only the first two.
        if (nonZero)
            for (int i = 0; i < this.productActivity.unitList.size(); i++)
                if (i < splits.length) {
                    this.productActivity.unitList.get(i).inputField.setText(splits[i]);
                    // Moves the cursor to the end of each filled field.
                    this.productActivity.unitList.get(i).inputField.setSelection(this.productActivity.unitList.get(i).inputField.getText().length());
                }

    }
}
