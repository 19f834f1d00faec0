package com.evdenor.xnappsalesng.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.sales.DbRouteVisitSummary;
import app.util.CommonUtils;

/**
 * Yes on the start-of-day / end-of-day prompt: closes it and starts (callingMethod 1) or ends
 * (2) the day once the location permission is there; without it the permission is asked with
 * request code 7, whose answer starts or ends the day the same way. Ending the day (not for a
 * sync) then opens the route summary where its block 7 is configured.
 */
public final class StartEndDayConfirmListener implements View.OnClickListener {

    public final int callingMethod;
    public final AlertDialog dialog;
    public final BaseNavigationActivity activity;
    public final boolean isEOD;

    public StartEndDayConfirmListener(int callingMethod, AlertDialog dialog, BaseNavigationActivity activity, boolean isEOD) {
        this.callingMethod = callingMethod;
        this.dialog = dialog;
        this.activity = activity;
        this.isEOD = isEOD;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        activity.pendingLocationMode = callingMethod;
        BaseNavigationActivity.isSyncRequired = isEOD;
        if (CommonUtils.arePermissionsGranted(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 7)) {
            activity.startOrEndDay(callingMethod, isEOD);
            if (callingMethod == 2 && !isEOD && DbRouteVisitSummary.checkRouteVisitSummaryBlockAvailable(7) > 0)
                activity.startActivity(new Intent(activity, RouteSummaryActivity.class));
        }
    }
}
