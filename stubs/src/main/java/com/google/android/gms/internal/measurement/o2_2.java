package com.google.android.gms.internal.measurement;

/*
 * Stand-in for an internal class of the Google measurement library that a code shrinker merged
 * into the app under this short name; no served jar names it. An immutable byte string: o() is its length, f(i) its byte at i.
 */
public abstract class o2_2 {
    public abstract byte f(int index);

    public abstract int o();
}
