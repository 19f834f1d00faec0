/*
 * Returns a PieSlice's y as the value to sum per category; any other object type throws
 * ClassCastException.
 */
package app.fragments;

import app.model2.PieSlice;

import java.util.function.ToDoubleFunction;

public class YearlyAmountExtractor implements ToDoubleFunction {
    @Override
    public double applyAsDouble(Object point) {
        return ((PieSlice) point).y;
    }
}
