/*
 * Toggles password visibility on touch. A press on the right-hand drawable of passwordInput shows
 * the text and sets activity.unusedFlag. The next release while the flag is set hides the text
 * again, so the password shows only while pressed.
 */
package app.ui.listeners;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;

import com.evdenor.xnappsalesng.activities.LoginActivity;

public final class PasswordToggleTouchListener implements View.OnTouchListener {
    private final LoginActivity activity;

    /**
     * Initialises a new instance of {@link PasswordToggleTouchListener}.
     * @param activity   {@link LoginActivity} containing the password input.
     */
    public PasswordToggleTouchListener(LoginActivity activity){
        this.activity=activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Release is checked first. When the flag is set, the release is consumed and the input
        // goes back to masked characters.
        if (event.getAction() == MotionEvent.ACTION_UP&&activity.unusedFlag) {
            activity.unusedFlag=false;
            activity.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            return true;
        }
        else
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            // The touch counts only at or right of the drawable's left edge. For example, with a
            // right edge of 1000 and a drawable 60 wide, raw x must be at least 940.
            if (event.getRawX() >= (activity.passwordInput.getRight() - activity.passwordInput.getCompoundDrawables()[2].getBounds().width())&&!activity.unusedFlag) {
                // touch on the right-hand drawable: show the password as plain text
                activity.unusedFlag=true;
                activity.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                return true;
            } else
                return false;
        }
        // Moves and other events are not consumed, so the text field handles them normally.
        return false;
    }

}
