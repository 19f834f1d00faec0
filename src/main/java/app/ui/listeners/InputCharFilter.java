package app.ui.listeners;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * InputFilter for EditText. If any character in the incoming range is outside the allowed set, the
 * whole insertion is rejected.
 */
public final class InputCharFilter implements InputFilter {
    private final int mode;              // 1 = upper-case letters, digits and punctuation; otherwise lower-case letters too

    public InputCharFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for(int i = start; i < end; i++) {
            char c = source.charAt(i);
            String allowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@#$%^&*()-_=+[]{};:\'\",<.>/?";
            // In mode 1, lower-case letters are rejected. Typing or pasting "Ab1" is dropped
            // entirely because of the "b".
            if (this.mode == 1) {
                allowedChars="ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@#$%^&*()-_=+[]{};:\'\",<.>/?";
            }
            // reject the input on any character outside the allowed set, whitespace excepted
            if (allowedChars.indexOf(c) == -1 && !Character.isWhitespace(c)) {
                return "";
            }
        }
        return null;
    }
}
