/*
 * Base contract for a typed activity request: createIntent builds the launch Intent, parseResult
 * turns the reply into output, and getSynchronousResult can answer without launching.
 */
package app.activity.contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;

public abstract class ActivityResultContract<I, O> {
    public abstract Intent createIntent(ComponentActivity context, I input);

    public static final class SynchronousResult<T> {
        public final T value;

        public SynchronousResult(T value) {
            this.value = value;
        }
    }

    /**
     * Returns null unless overridden, meaning no immediate answer exists and the Intent must be
     * launched.
     */
    public SynchronousResult getSynchronousResult(ComponentActivity context, I input) {
        return null;
    }

    public abstract O parseResult(Intent intent, int resultCode);
}
