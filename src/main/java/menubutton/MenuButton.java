package menubutton;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import menu.CircleButtonType;

/**
 * One button of the open circular menu: a coloured circle with an image and a text, made from a
 * MenuButtonBuilder. While it is pressed it is highlighted (drawn a little darker).
 */
public class MenuButton extends LinearLayout {
    public Drawable normalDrawable;
    public int textRes;
    public int buttonColor;
    public int textColor;
    public int pieceColor;
    public Rect imagePadding;
    public CircleButtonType buttonType;
    public boolean highlighted;
    public final ImageView imageView;
    public final TextView textView;
    private final GradientDrawable shape = new GradientDrawable();

    public MenuButton(Context context, MenuButtonBuilder builder, CircleButtonType buttonType) {
        super(context);
        this.buttonType = buttonType;
        normalDrawable = builder.normalDrawable;
        textRes = builder.textRes;
        buttonColor = builder.buttonColor;
        textColor = builder.textColor;
        pieceColor = builder.pieceColor != null ? builder.pieceColor : builder.buttonColor;
        imagePadding = builder.imagePadding;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(11);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        shape.setShape(buttonType == CircleButtonType.SimpleCircle || buttonType == CircleButtonType.TextInsideCircle
                || buttonType == CircleButtonType.TextOutsideCircle ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        setBackground(shape);
        if (imagePadding != null) {
            imageView.setPadding(imagePadding.left, imagePadding.top, imagePadding.right, imagePadding.bottom);
        }
        imageView.setImageDrawable(normalDrawable);
        refreshNormalText();
        applyCircleColor();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        highlighted = pressed;
        applyCircleColor();
        refreshHighlightedImage();
        refreshHighlightedText();
    }

    /** Shows the image again (a highlighted button shows the same image). */
    public void refreshHighlightedImage() {
        imageView.setImageDrawable(normalDrawable);
    }

    /** Shows the text again (a highlighted button shows the same text). */
    public void refreshHighlightedText() {
        refreshNormalText();
    }

    /** Shows textRes in textColor; no text for 0. */
    public void refreshNormalText() {
        textView.setText(textRes != 0 ? getResources().getString(textRes) : "");
        textView.setTextColor(textColor);
    }

    /** Fills the circle with buttonColor, darker while highlighted. */
    public void applyCircleColor() {
        shape.setColor(highlighted ? darker(buttonColor) : buttonColor);
    }

    /** Fills a button that is not a circle with buttonColor, darker while highlighted. */
    public void applyShapeColor() {
        applyCircleColor();
    }

    private static int darker(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return (color & 0xFF000000) | ((r * 3 / 4) << 16) | ((g * 3 / 4) << 8) | (b * 3 / 4);
    }
}
