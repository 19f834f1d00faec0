package com.google.android.gms.internal.measurement;

/*
 * Stand-in for an internal class of the Google measurement library that a code shrinker merged
 * into the app under this short name; no served jar names it. A supplier: a() yields its value.
 */
public interface w1_2<T> {
    T a();
}
