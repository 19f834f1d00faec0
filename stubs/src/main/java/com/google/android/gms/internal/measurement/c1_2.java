package com.google.android.gms.internal.measurement;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Stand-in for the measurement library's loader of flag values from a content provider (the
 * shrinker named it c1_2): the resolver (a), the provider's address (b) and the columns read (h:
 * key, value).
 */
public class c1_2 {
    public static final String[] h = {"key", "value"};
    public final ContentResolver a;
    public final Uri b;

    public c1_2(ContentResolver resolver, Uri uri) {
        this.a = resolver;
        this.b = uri;
    }
}
