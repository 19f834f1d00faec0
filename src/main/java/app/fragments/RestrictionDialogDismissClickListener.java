/*
 * Closes whatever dialog is stored in fragment.restrictionDialog of the given
 * TransactionItemListener at the moment of the tap.
 */
package app.fragments;

import android.view.View;

import androidx.annotation.NonNull;

public final class RestrictionDialogDismissClickListener implements View.OnClickListener {

    // Fields.
    public final TransactionItemListener itemListener;


    /**
     * Constructor.
     */
    public RestrictionDialogDismissClickListener(@NonNull TransactionItemListener itemListener) {
        this.itemListener = itemListener;
    }


    @Override
    public void onClick(View v) {
        itemListener.fragment.restrictionDialog.dismiss();
    }

}
