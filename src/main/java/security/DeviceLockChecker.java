package security;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Tells whether the device is protected by a screen lock (PIN, pattern, password or biometrics).
 * MainActivity keeps the answer in the session at start.
 */
public final class DeviceLockChecker {

    public final Context context;

    public DeviceLockChecker(Context context) {
        this.context = context;
    }

    /**
     * True when a secure lock screen is set; false without one or when the keyguard service is
     * not there.
     */
    public boolean isLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isDeviceSecure();
    }
}
