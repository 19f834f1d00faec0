/*
 * One factory class serves four bindings, chosen by id and read from a module that get casts to
 * the type for that id. A module of the wrong type throws ClassCastException on the first get.
 */
package app.di;

import com.google.firebase.iid.FirebaseInstanceId;

import app.messaging.d0_2;

public final class SwitchFactory implements tf.b_2 {

    public final int id;
    public final Object module;

    public SwitchFactory(int id, Object module) {
        this.id = id;
        this.module = module;
    }

    @Override
    public final Object get() {
        int id = this.id;
        Object module = this.module;
        // The id selects which binding this factory provides
        switch (id) {
            case 0:
                ServiceHolder serviceHolder = (ServiceHolder) module;

                FirebaseInstanceId firebaseInstanceId = serviceHolder.instanceId;
                df.g_2.i(firebaseInstanceId, "Cannot return null from a non-@Nullable @Provides method");
                return firebaseInstanceId;
            case 1:
                ((ApplicationHolder) module).getClass();
                // Case 1 creates a new dc.k_2 on each call.
                return new dc.k_2();
            case 2:
                v8.b_2 hostModule = (v8.b_2) module;

                hostModule.getClass();
                // Case 2 always returns the same constant host string.
                return "firebaseinappmessaging.googleapis.com";
            default:
                ModelHolder modelHolder = (ModelHolder) module;

                d0_2 modelCache = modelHolder.modelCache;
                df.g_2.i(modelCache, "Cannot return null from a non-@Nullable @Provides method");
                return modelCache;
        }
    }
}
