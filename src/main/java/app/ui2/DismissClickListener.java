/*
 * Closes the owning ReturnDamageSummaryAdapter's dialog on click; that dialog must already be set.
 */
package app.ui2;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final ReturnDamageSummaryAdapter owner;

    public DismissClickListener(ReturnDamageSummaryAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dialog.dismiss();
    }
}
