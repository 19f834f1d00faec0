/*
 * Holds the d0_2 model cache that SwitchFactory returns for its default id.
 */
package app.di;

import app.messaging.d0_2;

public final class ModelHolder {
    public final d0_2 modelCache;

    public ModelHolder(d0_2 modelCache) {
        this.modelCache = modelCache;
    }
}
