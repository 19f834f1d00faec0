package app.fragments;

import app.model2.PieSlice;

import java.util.function.ToDoubleFunction;

/**
 * Maps a PieSlice to its x value; other inputs throw ClassCastException.
 */
public final class ObjectDoubleExtractor implements ToDoubleFunction {
    @Override
    public final double applyAsDouble(Object point) {
        return ((PieSlice) point).x;
    }
}
