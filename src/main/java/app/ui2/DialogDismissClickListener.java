/*
 * Closes the owning adapter's delete dialog on click; that dialog must exist by then, or the click
 * throws.
 */
package app.ui2;

import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final OrderSummaryAdapter owner;
    public DialogDismissClickListener(OrderSummaryAdapter adapter) { this.owner = adapter; }

    @Override
    public void onClick(View view) {
        owner.deleteDialog.dismiss();
    }
}
