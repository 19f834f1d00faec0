package com.google.android.gms.internal.measurement;

import java.io.Serializable;

/*
 * Stand-in for an internal class of the Google measurement library that a code shrinker merged
 * into the app under this short name; no served jar names it. The serializable form of the memoizing supplier x1_2.
 */
public final class y1_2<T> extends x1_2<T> implements Serializable {
    public y1_2(w1_2<T> delegate) {
        super(delegate);
    }
}
