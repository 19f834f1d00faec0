// Stand-in for Material's password-toggle end icon (TextInputLayout), which the code shrinker merged
// into the app: app.ui.MultiActionClickListener (its mode 2) switches editText between hidden and
// shown text and then asks for the toggle's state to be refreshed.
package app.input;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public class PasswordToggleHelper {
    public EditText editText;
    /** True while the password shows as plain text. */
    public boolean passwordVisible;

    public PasswordToggleHelper(EditText editText) {
        this.editText = editText;
    }

    public void refreshToggleState() {
        passwordVisible = editText != null
                && !(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
