package com.evdenor.xnappsalesng.activities;

import android.app.AlertDialog;
import android.view.View;

/**
 * Retry on the failed visit-start geocode: closes the dialog and takes a new GPS fix; with
 * createNewVisit the visit starts once the fix is there.
 */
public final class GeoCodeRetryListener implements View.OnClickListener {

    public final int customerId;
    public final AlertDialog dialog;
    public final BaseNavigationActivity activity;
    public final boolean createNewVisit;

    public GeoCodeRetryListener(int customerId, AlertDialog dialog, BaseNavigationActivity activity, boolean createNewVisit) {
        this.customerId = customerId;
        this.dialog = dialog;
        this.activity = activity;
        this.createNewVisit = createNewVisit;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        activity.startVisitOnGps = createNewVisit;
        activity.isAcquiringGps = true;
        activity.startGpsCapturing("", false, false, false);
    }
}
