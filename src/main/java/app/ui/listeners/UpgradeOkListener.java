package app.ui.listeners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * OK on the new-version message: opens the app's page in the store app, or in the browser when no
 * store app is there (as the upgrade dialog fragment does).
 */
public final class UpgradeOkListener implements View.OnClickListener {

    public final Activity activity;

    public UpgradeOkListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String appPackageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
