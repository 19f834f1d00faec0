package support;

import android.content.Intent;

import java.util.concurrent.Callable;

/**
 * Stand-in for the messaging library's step that hands an intent to the service (the code names it
 * support.IntentTask): call() gives the intent back once it is handled.
 */
public class IntentTask implements Callable<Intent> {
    public final Intent intent;

    public IntentTask(Intent intent) {
        this.intent = intent;
    }

    @Override
    public Intent call() {
        return intent;
    }
}
