package menu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import menubutton.ButtonPlacement;
import menubutton.MenuButton;
import menubutton.MenuButtonBuilder;
import menupiece.MenuPiece;
import menupiece.PiecePlacement;
import ui.anim.MenuAnimationEnum;

/**
 * A menu of round buttons, one for each builder in buttonList. Closed, it shows a small dot for
 * each button on its own place; show() opens it over the whole screen with the buttons on a
 * circle. A tap on a button closes it and tells the OnMenuListener the button's index; a tap
 * beside the buttons only closes it.
 */
public class CircularMenuView extends FrameLayout {

    /** The buttons, in the order their indexes are told. */
    public final ArrayList<MenuButtonBuilder> buttonList = new ArrayList<>();

    private boolean backgroundEffect = true;
    private boolean shadowEffect = true;
    private long showDuration = 300L;
    private long hideDuration = 300L;
    private MenuAnimationEnum boomEnum = MenuAnimationEnum.PARABOLA_1;
    private CircleButtonType buttonEnum = CircleButtonType.SimpleCircle;
    private PiecePlacement piecePlaceEnum = PiecePlacement.DOT_1;
    private ButtonPlacement buttonPlaceEnum = ButtonPlacement.SC_1;
    private OnMenuListener listener;
    private final LinearLayout pieceRow;
    private FrameLayout openLayer;

    public CircularMenuView(Context context) {
        super(context);
        pieceRow = new LinearLayout(context);
        pieceRow.setGravity(Gravity.CENTER);
        addView(pieceRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** With true, the screen is dimmed behind the open menu. */
    public void setBackgroundEffect(boolean backgroundEffect) {
        this.backgroundEffect = backgroundEffect;
    }

    /** With true, the open menu's buttons cast a shadow. */
    public void setShadowEffect(boolean shadowEffect) {
        this.shadowEffect = shadowEffect;
    }

    /** How long opening takes, in milliseconds. */
    public void setShowDuration(long showDuration) {
        this.showDuration = showDuration;
    }

    /** How long closing takes, in milliseconds. */
    public void setHideDuration(long hideDuration) {
        this.hideDuration = hideDuration;
    }

    public void setBoomEnum(MenuAnimationEnum boomEnum) {
        this.boomEnum = boomEnum;
    }

    public void setButtonEnum(CircleButtonType buttonEnum) {
        this.buttonEnum = buttonEnum;
    }

    public void setPiecePlaceEnum(PiecePlacement piecePlaceEnum) {
        this.piecePlaceEnum = piecePlaceEnum;
        rebuild();
    }

    public void setButtonPlaceEnum(ButtonPlacement buttonPlaceEnum) {
        this.buttonPlaceEnum = buttonPlaceEnum;
    }

    public void setOnBoomListener(OnMenuListener listener) {
        this.listener = listener;
    }

    /** Makes the pieces of the closed menu again from buttonList (as many as piecePlaceEnum says). */
    public void rebuild() {
        pieceRow.removeAllViews();
        int size = dp(4);
        int count = Math.min(piecePlaceEnum.count, buttonList.size());
        for (int i = 0; i < count; i++) {
            MenuButtonBuilder builder = buttonList.get(i);
            MenuPiece piece = new MenuPiece(getContext(),
                    builder.pieceColor != null ? builder.pieceColor : builder.buttonColor);
            builder.piece = piece;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(1, 1, 1, 1);
            pieceRow.addView(piece, params);
        }
    }

    /** True while the menu is open. */
    public boolean isOpen() {
        return openLayer != null;
    }

    /**
     * Opens the menu over the screen with one button for each builder (as many as
     * buttonPlaceEnum says), on a circle around the screen's centre; immediately skips the
     * animation.
     */
    public void show(boolean immediately) {
        ViewGroup screen = screenRoot();
        if (screen == null || openLayer != null || buttonList.isEmpty()) {
            return;
        }
        openLayer = new FrameLayout(getContext());
        openLayer.setBackgroundColor(backgroundEffect ? 0x66000000 : Color.TRANSPARENT);
        openLayer.setClickable(true);
        openLayer.setOnClickListener(v -> hide(false));
        int count = Math.min(buttonPlaceEnum.count, buttonList.size());
        int buttonSize = dp(76);
        int radius = count == 1 ? 0 : dp(110);
        for (int i = 0; i < count; i++) {
            MenuButton button = buttonList.get(i).build(getContext());
            if (shadowEffect) {
                button.setElevation(dp(4));
            }
            double angle = -Math.PI / 2 + 2 * Math.PI * i / count;
            LayoutParams params = new LayoutParams(buttonSize, buttonSize, Gravity.CENTER);
            button.setTranslationX((float) (radius * Math.cos(angle)));
            button.setTranslationY((float) (radius * Math.sin(angle)));
            final int index = i;
            button.setOnClickListener(v -> {
                hide(false);
                if (listener != null) {
                    listener.onClicked(index);
                }
            });
            openLayer.addView(button, params);
        }
        screen.addView(openLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (!immediately) {
            openLayer.setAlpha(0f);
            openLayer.animate().alpha(1f).setDuration(showDuration).start();
            for (int i = 0; i < openLayer.getChildCount(); i++) {
                View button = openLayer.getChildAt(i);
                button.setScaleX(0f);
                button.setScaleY(0f);
                button.animate().scaleX(1f).scaleY(1f).setDuration(showDuration).start();
            }
        }
    }

    /** Closes the open menu; immediately skips the animation. */
    public void hide(boolean immediately) {
        final FrameLayout layer = openLayer;
        if (layer == null) {
            return;
        }
        openLayer = null;
        final ViewGroup parent = (ViewGroup) layer.getParent();
        if (immediately || parent == null) {
            if (parent != null) {
                parent.removeView(layer);
            }
            return;
        }
        layer.animate().alpha(0f).setDuration(hideDuration).withEndAction(() -> parent.removeView(layer)).start();
    }

    private ViewGroup screenRoot() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return ((Activity) context).findViewById(android.R.id.content);
        }
        return null;
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
