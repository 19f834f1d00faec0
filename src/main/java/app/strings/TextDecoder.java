/*
 * Converts text to a record-separator form. A caret becomes the separator character, and text
 * without a caret is passed together with the separator to ViewInflater.concat.
 */
package app.strings;

import app.view.ViewInflater;

public final class TextDecoder {
    public static final String separator = new String(new byte[]{(byte) 30});

    static {
        new String(new byte[]{16});
        new String(new byte[]{31});
        new String(new byte[]{16, 72, 73});
        new String(new byte[]{16, 72, 83});
        new String(new byte[]{16, 87, 67});
        new String(new byte[]{16, 74, 67});
        new String(new byte[]{16, 74, 82});
        new String(new byte[]{30, 88, 65, 30, 74, 85, 70, 30, 88, 90});
    }

    /**
     * Null stays null. When any caret is present, every caret is replaced and nothing else is
     * added, so a^b becomes a, then the separator, then b.
     */
    public static String decode(String input) {
        if (input == null) {
            return null;
        }
        // '^' stands for the record separator character
        if (input.indexOf("^") != -1) {
            return input.replace('^', '\u001e');
        }
        return ViewInflater.concat(new StringBuilder(), separator, input);
    }

}
