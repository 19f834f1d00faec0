package com.evdenor.xnappsalesng.activities;

import android.app.AlertDialog;
import android.view.View;

/**
 * No on the failed visit-start geocode: closes the dialog and, with createNewVisit, opens the
 * customer's visit without the geocode.
 */
public final class GeoCodeCancelListener implements View.OnClickListener {

    public final int customerId;
    public final AlertDialog dialog;
    public final BaseNavigationActivity activity;
    public final boolean createNewVisit;

    public GeoCodeCancelListener(int customerId, AlertDialog dialog, BaseNavigationActivity activity, boolean createNewVisit) {
        this.customerId = customerId;
        this.dialog = dialog;
        this.activity = activity;
        this.createNewVisit = createNewVisit;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        if (createNewVisit) {
            activity.openCustomerVisit(customerId);
        }
    }
}
