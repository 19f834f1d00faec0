/*
 * Interpolates packed ARGB colours one channel at a time for property animations, finishing the
 * change within the first half of the fraction range. INSTANCE is a shared instance, which is
 * possible because the evaluator keeps no state.
 */
package ui.anim;

import android.animation.TypeEvaluator;

public final class ArgbEvaluator implements TypeEvaluator {
    public static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    @Override public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // The colour reaches the end value at half of the animation.
        float vv = fraction * 2;

        if (vv > 1) { vv = 1; }
        if (vv < 0) { vv = 0; }

        // Each channel is start + (int)(vv * (end - start)), truncated toward zero. For example,
        // red from 0 to 255 at fraction 0.25 gives vv 0.5 and a red value of 127.
        return ((startA + (int) (vv * (endA - startA))) << 24)
            | ((startR + (int) (vv * (endR - startR))) << 16)
            | ((startG + (int) (vv * (endG - startG))) << 8)
            | (startB + (int) (vv * (endB - startB)));
    }
}
