package com.google.android.gms.internal.measurement;

/*
 * Stand-in for an internal class of the Google measurement library that a code shrinker merged
 * into the app under this short name; no served jar names it. A supplier that asks its delegate once and keeps the value.
 */
public class x1_2<T> implements w1_2<T> {
    public final w1_2<T> delegate;
    public boolean initialized;
    public T value;

    public x1_2(w1_2<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized T a() {
        if (!initialized) {
            value = delegate.a();
            initialized = true;
        }
        return value;
    }
}
