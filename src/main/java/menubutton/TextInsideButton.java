package menubutton;

import android.content.Context;

import menu.CircleButtonType;

/**
 * A circular menu button with its text inside the circle, under the image.
 */
public class TextInsideButton extends MenuButton {

    public TextInsideButton(Context context, MenuButtonBuilder builder) {
        super(context, builder, CircleButtonType.TextInsideCircle);
    }

    /** Describes a TextInsideButton. */
    public static class Builder extends MenuButtonBuilder {
        @Override
        protected MenuButton createButton(Context context) {
            return new TextInsideButton(context, this);
        }
    }
}
