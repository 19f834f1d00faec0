/*
 * Handles the login button. It logs a trace, then either goes straight to
 * LoginActivity.checkPrerequisites or first shows a warning when the shared SyncState singleton is
 * locked. The warning offers only OK, which continues the same way, so login goes ahead in both
 * cases and the warning only adds a step. Exceptions raised while building or showing the dialog
 * are logged.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evdenor.xnappsalesng.activities.LoginActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.util.DebouncedViewClickListener;
import app.util.SyncState;
import app.logging.AppLogger;

public final class LoginClickListener extends DebouncedViewClickListener {

    public final LoginActivity activity;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleClick(View v) {
        LoginActivity activity = this.activity;
        try {
            AppLogger.trace("Login button click", "LoginActivity", 2, "TRACE", false);
            // SyncState.getInstance() is shared app state. Its locked flag is read at the moment
            // of the click.
            if (SyncState.getInstance().locked) {
                // Because the dialog can't be cancelled, back or an outside tap can't close it. OK
                // is the only way out, and it leads to the prerequisite check.
                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(activity.getString(R.string.Msg_Prompt))
                        .setMessage(activity.getString(R.string.Msg_Rooted_Warning))
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {

                            public final void onClick(
                                    DialogInterface dialog,
                                    int which) {

                                // This runs after handleClick has returned, so the surrounding
                                // try/catch does not cover it.
                                LoginActivity.checkPrerequisites(activity);
                            }

                        })
                        .show();
            } else {
                LoginActivity.checkPrerequisites(activity);
            }
        } catch (Exception ex) {
            AppLogger.logException("btnLoginClick", ex, "LoginActivity", true);
        }
    }
}
