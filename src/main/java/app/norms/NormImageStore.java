package app.norms;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where each downloaded merchandising norm image lies on the device, by its norm key.
 */
public final class NormImageStore {
    private static final String PREFERENCES = "NormImages";

    public static void saveImagePath(Context context, String normKey, String path) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putString(normKey, path).apply();
    }

    /** The saved path of the norm's image, or null when none was downloaded. */
    public static String getImagePath(Context context, String normKey) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(normKey, null);
    }
}
