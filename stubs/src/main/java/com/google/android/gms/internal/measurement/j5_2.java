package com.google.android.gms.internal.measurement;

/*
 * Stand-in for an internal class of the Google measurement library that a code shrinker merged
 * into the app under this short name; no served jar names it. The app only creates one (UnitMeasureUtils.FLAG_DEFAULTS).
 */
public final class j5_2 {
}
