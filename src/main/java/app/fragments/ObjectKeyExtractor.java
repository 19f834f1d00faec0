package app.fragments;

import app.model2.LabeledPoint;

import java.util.function.Function;

/**
 * Maps a LabeledPoint to its name; any other input throws ClassCastException.
 */
public final class ObjectKeyExtractor implements Function {
    @Override
    public final Object apply(Object point) {
        return ((LabeledPoint) point).name;
    }
}
