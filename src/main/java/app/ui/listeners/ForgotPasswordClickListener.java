/*
 * Opens the forgot-password screen from the login screen. Each accepted click logs a NAV trace and
 * starts the screen. The click handling is done in handleClick, which overrides the one in
 * DebouncedViewClickListener.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.evdenor.xnappsalesng.activities.ForgotPasswordActivity;
import com.evdenor.xnappsalesng.activities.LoginActivity;

import app.util.DebouncedViewClickListener;
import app.logging.AppLogger;

public final class ForgotPasswordClickListener extends DebouncedViewClickListener {

    public final LoginActivity activity;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public ForgotPasswordClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleClick(View v) {
        AppLogger.trace("ForgotPassword", "LoginActivity", 2,
                "NAV", false);

        // The login activity is not finished, so pressing back on the new screen returns to login.
        activity.startActivity(new Intent(activity,
                ForgotPasswordActivity.class));
    }
}
