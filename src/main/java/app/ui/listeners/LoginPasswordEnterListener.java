package app.ui.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.evdenor.xnappsalesng.activities.LoginActivity;
import com.evdenor.xnappsalesng.khz.R;

/**
 * Key listener that starts the login checks when Enter is pressed.
 */
public final class LoginPasswordEnterListener implements View.OnKeyListener {

    public final LoginActivity activity;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public LoginPasswordEnterListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Enter released in the password field runs the checks and returns false, so the event is not
            // consumed. Enter on any other view is consumed with no action.
            switch (v.getId()) {
                case R.id.etPassword:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        LoginActivity.checkPrerequisites(activity);
                    }
                    return false;
                default:
                    return true;
            }
        }
        return false;
    }
}
