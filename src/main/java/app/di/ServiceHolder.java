/*
 * Groups the wa.d_2 app, FirebaseInstanceId and gc.a_2 metadata that ConfigFactory, EventFactory
 * and SwitchFactory read directly.
 */
package app.di;

import com.google.firebase.iid.FirebaseInstanceId;

public final class ServiceHolder {
    public final wa.d_2 firebaseApp;
    public final FirebaseInstanceId instanceId;
    public final gc.a_2 metadata;

    public ServiceHolder(wa.d_2 firebaseApp, FirebaseInstanceId instanceId, gc.a_2 metadata) {
        this.firebaseApp = firebaseApp;
        this.instanceId = instanceId;
        this.metadata = metadata;
    }
}
