/*
 * Click listener that dismisses the AlertDialog given at construction whenever the view it is
 * attached to is clicked.
 */
package app.fragments;

import android.app.AlertDialog;
import android.view.View;

public class DismissDialogListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DismissDialogListener(AlertDialog pdialog) {

        dialog = pdialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
    }
}
