/*
 * Starts OTP login through a debounced click, except when a password login is already in progress.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.LoginActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class OtpLoginClickListener extends DebouncedViewClickListener {
    private final LoginActivity activity;
    public OtpLoginClickListener(LoginActivity activity){
        this.activity=activity;
    }

    @Override
    public void handleClick(View v) {
        // All four conditions must hold to block OTP: login status 1, a non-empty temporary token,
        // and a password prompt already shown. Any one of them failing lets loginWithOtp run.
        if (activity.loginStatus==1&&activity.tempTokenId!=null&&!activity.tempTokenId.isEmpty()&&activity.otpPasswordPrompted){
            Toast.makeText(activity,activity.getResources().getString(R.string.Msg_requestPasswordLogin),Toast.LENGTH_SHORT).show();
            return;
        }
        activity.loginWithOtp();
    }
}
