package app.fragments;

import app.model2.LabeledPoint;

import java.util.function.ToDoubleFunction;

/**
 * Maps a LabeledPoint to its x value; other inputs throw ClassCastException.
 */
public final class ObjectDoubleExtractor implements ToDoubleFunction {
    @Override
    public final double applyAsDouble(Object point) {
        return ((LabeledPoint) point).x;
    }
}
