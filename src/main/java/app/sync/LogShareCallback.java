package app.sync;

import android.content.Context;

/**
 * Work of the log sharing that runs off the UI thread; LogShareFailureToast reads its context to
 * tell the user when sharing failed.
 */
public abstract class LogShareCallback implements Runnable {
    public final Context context;

    public LogShareCallback(Context context) {
        this.context = context;
    }
}
