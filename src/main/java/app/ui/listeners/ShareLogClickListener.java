/*
 * Login-screen button that passes the login activity to CommonUtils.shareLog for sharing the log.
 * The listener keeps no other state.
 */
package app.ui.listeners;

import android.view.View;

import app.util.CommonUtils;

import com.evdenor.xnappsalesng.activities.LoginActivity;

public final class ShareLogClickListener implements View.OnClickListener {
    public final LoginActivity loginActivity;

    public ShareLogClickListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        CommonUtils.shareLog(loginActivity);
    }
}
