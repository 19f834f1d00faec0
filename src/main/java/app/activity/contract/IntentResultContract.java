/*
 * Passes the caller's Intent through unchanged and wraps whatever comes back, result code plus
 * Intent, in an ActivityResult, with no synchronous shortcut.
 */
package app.activity.contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;

public final class IntentResultContract extends ActivityResultContract<Intent, ActivityResult> {

    @Override
    public final Intent createIntent(ComponentActivity context, Intent input) {
        return input;
    }

    @Override
    public final ActivityResult parseResult(Intent intent, int resultCode) {
        return new ActivityResult(resultCode, intent);
    }
}
