/*
 * Closes the dialog it is attached to when pressed, leaving the activity open.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

public final class AssetSurveyDismissListener implements DialogInterface.OnClickListener{
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

}
