package com.google.android.gms.internal.measurement;

/*
 * Stand-in for an internal class of the Google measurement library that a code shrinker merged
 * into the app under this short name; no served jar names it. A set of measurement flags; this stand-in answers each with the flag's off/empty default.
 */
public class u6_2 {
    public Object I() {
        return Boolean.FALSE;
    }

    public Object H() {
        return Boolean.FALSE;
    }

    public long C() {
        return 0L;
    }

    public Object c() {
        return Boolean.FALSE;
    }

    public Object e() {
        return Boolean.FALSE;
    }
}
