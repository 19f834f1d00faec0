/*
 * Two stateless instances of one class: a() returns e() of the object given by v6_2.l.a(), and
 * accept calls df.g_2.I().
 */
package app.app.messaging;

import com.google.android.gms.internal.measurement.u6_2;
import com.google.android.gms.internal.measurement.v6_2;

import io.reactivex.functions.Consumer;

import java.util.List;

import app.measurement.w2_2;

public final class SyncStatusTask implements Consumer, w2_2 {
    public static final SyncStatusTask supplier = new SyncStatusTask();
    public static final SyncStatusTask consumer = new SyncStatusTask();

    @Override
    public final Object a() {
        List list = y8.n_2.a_5;
        return ((u6_2) v6_2.l.a()).e();
    }

    @Override
    public final void accept(Object obj) {
        // A non-Boolean input fails this cast with ClassCastException.
        Boolean value = (Boolean) obj;
        df.g_2.I();
    }
}
