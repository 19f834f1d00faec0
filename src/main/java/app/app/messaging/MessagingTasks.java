/*
 * One stateless class that answers several callback interfaces, exposed as four static instances
 * that share no fields. a() returns C() from the object given by v6_2.l.a() as an Integer. apply
 * passes a message state on or returns zg.c_2.k, depending on its content kind. accept handles a
 * fetched sc.e response, and d builds FirebaseMessaging from a component container.
 */
package app.app.messaging;

import com.google.android.gms.internal.measurement.u6_2;
import com.google.android.gms.internal.measurement.v6_2;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;

import java.util.List;
import java.util.Locale;

import app.measurement.w2_2;

public final class MessagingTasks implements sg.c_2, sg.b_2, cb.f_2, w2_2 {
    public static final MessagingTasks function = new MessagingTasks();
    public static final MessagingTasks supplier = new MessagingTasks();
    public static final MessagingTasks consumer = new MessagingTasks();
    public static final MessagingTasks factory = new MessagingTasks();

    @Override
    public final Object a() {
        List list = y8.n_2.a_5;
        return Integer.valueOf((int) ((u6_2) v6_2.l.a()).C());
    }

    @Override
    public final Object apply(Object obj) {
        rc.b_2 state = (rc.b_2) obj;
        cc.n_2 content = state.p;
        // A missing content is replaced by the cc.n_2.p default, so content.p() below never runs
        // on null.
        if (content == null) {
            content = cc.n_2.p;
        }
        // Kinds 0 to 3 pass the state on as a single value; any other kind calls df.g_2.H() and
        // returns the constant zg.c_2.k.
        switch (o.z_2.b(content.p())) {
            case 0:
            case 1:
            case 2:
            case 3:
                return ng.h_2.d(state);
            default:
                df.g_2.H();
                return zg.c_2.k;
        }
    }

    @Override
    public final void accept(Object obj) {
        sc.e response = (sc.e) obj;
        String.format(Locale.US, "Successfully fetched %d messages from backend", Integer.valueOf(response.n.size()));
        df.g_2.I();
    }

    @Override
    public final Object d(cb.w_2 container) {
        // All six dependencies come from the same container through b, before any
        // FirebaseMessaging is built.
        wa.d_2 app = container.b(wa.d_2.class);
        FirebaseInstanceId instanceId = container.b(FirebaseInstanceId.class);
        pc.g_2 userAgent = container.b(pc.g_2.class);
        zb.i_2 heartBeat = container.b(zb.i_2.class);
        jc.d_2 installations = container.b(jc.d_2.class);
        i7.g_2 transportFactory = container.b(i7.g_2.class);
        // Falls back to the registrar's transport when none is given or "json" is not supported.
        if (transportFactory == null || !j7.a_2.d.contains(new i7.b_2("json"))) {
            transportFactory = new FirebaseMessagingRegistrar.b_2();
        }
        return new FirebaseMessaging(app, instanceId, userAgent, heartBeat, installations, transportFactory);
    }
}
