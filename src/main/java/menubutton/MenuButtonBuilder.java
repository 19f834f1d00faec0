package menubutton;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import menupiece.MenuPiece;

/**
 * What one button of the circular menu shows: its image, text, colours and the colour of its
 * piece. The menu makes the button from it when it opens; until then getButton() is null.
 */
public abstract class MenuButtonBuilder {
    public Drawable normalDrawable;
    /** The text's string resource, or 0 for none. */
    public int textRes;
    public int buttonColor = 0xFF3F51B5;
    public Rect imagePadding = new Rect();
    public int textColor = 0xFFFFFFFF;
    /** The piece colour, or null for the button colour. */
    public Integer pieceColor;
    /** The piece of this button on the closed menu, once the menu was built. */
    public MenuPiece piece;
    MenuButton button;

    /** The button made from this builder, or null while the menu has not made it. */
    public MenuButton getButton() {
        return button;
    }

    /** Makes the button and keeps it as this builder's button. */
    public MenuButton build(Context context) {
        button = createButton(context);
        return button;
    }

    protected abstract MenuButton createButton(Context context);
}
