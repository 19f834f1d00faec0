package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.evdenor.xnappsalesng.activities.LoginActivity;
import com.evdenor.xnappsalesng.khz.R;

/**
 * Handles the {@link TextWatcher} logic for entering passwords.
 */
public final class PasswordTextWatcher implements TextWatcher {
    private final LoginActivity activity;

    /**
     * Initialises a new instance of {@link PasswordTextWatcher}.
     * @param activity   {@link LoginActivity} containing the password input.
     */
    public PasswordTextWatcher(LoginActivity activity){
        this.activity=activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s!=null) {
            if (s.toString().length() > 0)
                activity.passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_eye_drawable, 0);
            else
                activity.passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_pwd_drawble, 0);
        }
    }
}
