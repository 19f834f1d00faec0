package app.fragments;

import android.view.View;

import androidx.annotation.NonNull;

public final class DismissDialogClickListener2 implements View.OnClickListener {

    // Fields.
    public final TransactionItemListener itemListener;


    /**
     * Constructor.
     */
    public DismissDialogClickListener2(@NonNull TransactionItemListener itemListener) {
        this.itemListener = itemListener;
    }


    @Override
    public void onClick(View v) {
        // Dismisses whatever dialog the fragment currently holds in restrictionDialog, so that
        // field must already be set.
        itemListener.fragment.restrictionDialog.dismiss();
    }

}
