package app.fragments;

import app.model2.PieSlice;

import java.util.function.Function;

/**
 * Maps a PieSlice to its name; any other input throws ClassCastException.
 */
public final class ObjectKeyExtractor implements Function {
    @Override
    public final Object apply(Object point) {
        return ((PieSlice) point).name;
    }
}
