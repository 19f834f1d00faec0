/*
 * Exit button on the login screen. It logs a navigation trace, sets RESULT_CANCELED and finishes
 * the login activity. The result is set before finish so that it is delivered to the caller.
 */
package app.ui.listeners;

import android.app.Activity;
import android.view.View;

import app.logging.AppLogger;

import com.evdenor.xnappsalesng.activities.LoginActivity;

public final class LoginExitClickListener implements View.OnClickListener {
    public final LoginActivity loginActivity;

    public LoginExitClickListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        AppLogger.trace("Application Exit", LoginActivity.class.getSimpleName(), 2, "NAV", false);
        loginActivity.setResult(Activity.RESULT_CANCELED);
        loginActivity.finish();
    }
}
