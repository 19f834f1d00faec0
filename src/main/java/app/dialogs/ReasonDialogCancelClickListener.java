/*
 * Click handler that only dismisses the given reason dialog, without calling its reason listener.
 */
package app.dialogs;

import android.view.View;

public final class ReasonDialogCancelClickListener implements View.OnClickListener{
    public final ReasonCustomConfirmDialog fragment;

    public ReasonDialogCancelClickListener(ReasonCustomConfirmDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }
}
