/*
 * Wraps the single Application reference that factories such as SwitchFactory receive as their
 * module object.
 */
package app.di;

import android.app.Application;

public final class ApplicationHolder {
    public final Application application;

    public ApplicationHolder(Application application) {
        this.application = application;
    }
}
