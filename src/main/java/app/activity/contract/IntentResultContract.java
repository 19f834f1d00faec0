package app.activity.contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.a_2;

/**
 * Passes a caller-built Intent through unchanged and returns the raw intent with its result code.
 */
public final class IntentResultContract extends ActivityResultContract<Intent, a_2> {

    @Override
    public final Intent createIntent(ComponentActivity context, Intent input) {
        return input;
    }

    @Override
    public final a_2 parseResult(Intent intent, int resultCode) {
        // The intent may be null. It is wrapped as received.
        return new a_2(intent, resultCode);
    }
}
