package menupiece;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One piece of the closed circular menu: a dot in its button's piece colour.
 */
public class MenuPiece extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MenuPiece(Context context, int color) {
        super(context);
        paint.setColor(color);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
