package com.google.android.gms.internal.measurement;

/*
 * Stand-in for an internal class of the Google measurement library that a code shrinker merged
 * into the app under this short name; no served jar names it. The holder of one flag set: l.a() yields it (u6_2).
 */
public final class v6_2 implements w1_2<u6_2> {
    public static final v6_2 l = new v6_2();
    public final w1_2<u6_2> flags = new x1_2<>(u6_2::new);

    @Override
    public u6_2 a() {
        return flags.a();
    }
}
