/*
 * Dismisses the login activity's exit dialog when the attached view is clicked. The dialog is read
 * from the activity at click time, not stored here.
 */
package app.ui.listeners;

import android.view.View;

import com.evdenor.xnappsalesng.activities.LoginActivity;

public final class LoginDismissClickListener implements View.OnClickListener {
	public final LoginActivity loginActivity;
	
	public LoginDismissClickListener( final LoginActivity activity ) {
        this.loginActivity = activity;
    }

    @Override
    public final void onClick(final View view) {
		this.loginActivity.exitDialog.dismiss();
    }
}
