package app.measurement;

/**
 * Stand-in for the measurement library's internal supplier interface that the shrinker named
 * app.measurement.w2_2: one method that yields a value.
 */
public interface w2_2<T> {
    T a();
}
