/*
 * Runnable that shows a long toast with the share-log failure message, using the context held by
 * the given LogShareCallback; Toast needs a looper thread such as the main one.
 */
package app.sync;

import android.content.Context;
import android.widget.Toast;

import com.evdenor.xnappsalesng.khz.R;

public final class LogShareFailureToast implements Runnable {

    public final LogShareCallback callback;


    public LogShareFailureToast(LogShareCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = callback.context;
        Toast.makeText(
                context,
                context.getResources().getString(R.string.Msg_ShareLogFailed),
                Toast.LENGTH_LONG
        ).show();
    }
}
