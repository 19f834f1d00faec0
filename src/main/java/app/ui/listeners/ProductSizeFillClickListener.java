package app.ui.listeners;

import android.view.View;

import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;

public final class ProductSizeFillClickListener implements View.OnClickListener {
    public final ProductDetailsActivity productActivity;

    public ProductSizeFillClickListener(ProductDetailsActivity activity) {
        this.productActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        ProductDetailsActivity activity = productActivity;
        // alias (the held quantity text) is slash-separated, one entry per unit in unitList order; "2/0/5" fills
        // three fields with 2, 0 and 5. Extra entries are ignored and unmatched fields stay
        // untouched. split drops trailing empties, so "2//" fills only the first field.
        String[] sizeQuantities = activity.transactionDetails.alias.split("/");
        int sizeIndex = 0;
        while (sizeIndex < activity.unitList.size()) {
            if (sizeQuantities.length > sizeIndex) {
                activity.unitList.get(sizeIndex).inputField.setText(sizeQuantities[sizeIndex]);
                // Moves the cursor to the end of the filled text.
                activity.unitList.get(sizeIndex).inputField.
                    setSelection(activity.unitList.get(sizeIndex).inputField.getText().length());
            }
            sizeIndex++;
        }
    }
}
