package core;

import android.util.Log;

/**
 * Stand-in for the camera library's logger (the code names it core.CameraLog): log(message,
 * level) writes the message at that android.util.Log priority under the tag "CameraX".
 */
public final class CameraLog {
    public static void log(String message, int level) {
        Log.println(level, "CameraX", message);
    }
}
