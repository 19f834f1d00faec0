/*
 * Works out the app language and locale code and returns a context configured for that locale. It
 * reads both values from preferences; if the stored language is missing or empty, it matches the
 * device display language against ConfigActivity's language tables, or falls back to English with
 * code EN. It then writes both values back and builds a configuration context for the locale. If
 * that step throws, it updates the given context's resources in place and returns that same
 * context.
 */
package app.sync;

import app.logging.AppLogger;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.util.AppPreferences;

import com.evdenor.xnappsalesng.activities.ConfigActivity;

import java.util.Arrays;
import java.util.Locale;

public final class LocaleHelper {

    public static Context setLocale(Context context) {

        String languageStr = "";
        String localeStr = "";

        try {
            AppPreferences.appContext = context;
            languageStr = AppPreferences.readStringPreference("LANGUAGE");
            localeStr = AppPreferences.readStringPreference("LANGUAGE_LOCALE");
            // Detection runs only when the stored language is missing or empty; a stored language
            // keeps whatever locale code was read with it, even an empty one.
            if (languageStr == null || languageStr.isEmpty()) {
                languageStr = Locale.getDefault().getDisplayLanguage().toUpperCase();
                // languageValues and languageLocales are used as parallel arrays, so a match at
                // index i takes its locale code from index i. contains needs an exact match on the
                // uppercased display name, even though the loop then compares ignoring case.
                if (ConfigActivity.languageValues != null
                        && Arrays.asList(ConfigActivity.languageValues).contains(languageStr)) {
                    for (int i = 0; i < ConfigActivity.languageValues.length; i++) {
                        if (ConfigActivity.languageValues[i].equalsIgnoreCase(languageStr)) {
                            localeStr = ConfigActivity.languageLocales[i];
                            break;
                        }
                    }
                } else {
                    AppPreferences.language = "English";
                    languageStr = "English";
                    localeStr = "EN";
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onAttach", ex, "LocaleHelper",true);
        }

        // Runs even when the block above threw, so whatever values had been reached by then are
        // saved and applied.
        try {
            AppPreferences.appContext = context;
            AppPreferences.language = languageStr;
            AppPreferences.writeStringPreference("LANGUAGE", languageStr);
            AppPreferences.writeStringPreference("LANGUAGE_LOCALE", localeStr);

            Configuration config = null;
            try {
                Locale locale = new Locale(localeStr);
                Locale.setDefault(locale);

                // Works on a copy of the current configuration, so the context's own configuration
                // object is left unchanged; the layout direction follows the locale, which lets
                // right-to-left languages mirror layouts.
                Configuration localeConfig = new Configuration(context.getResources().getConfiguration());
                localeConfig.setLocale(locale);
                localeConfig.setLayoutDirection(locale);
                config = localeConfig;
            } catch (Exception e) {
                AppLogger.logException("updateResources", e,
                        "LocaleHelper", true);
            }

            // If the block above failed, config is still null at this call; any exception thrown
            // here drops to the in-place update below.
            return context.createConfigurationContext(config);
        } catch (Exception ex) {
            AppLogger.logException("setLocale", ex, "LocaleHelper", true);

            // Use legacy method to update the context resources
            try {
                Locale locale = new Locale(localeStr);
                Locale.setDefault(locale);
                // The fallback changes the resources' own configuration and applies it with the
                // current display metrics, so the original context carries the new locale.
                Resources res = context.getResources();
                Configuration localeConfig = res.getConfiguration();
                localeConfig.locale = locale;
                localeConfig.setLayoutDirection(locale);
                DisplayMetrics dmetrics = res.getDisplayMetrics();
                res.updateConfiguration(localeConfig, dmetrics);
            } catch (Exception e) {
                AppLogger.logException("updateResourcesLegacy", e,
                        "LocaleHelper", true);
            }
        }
        // Reached only when the configuration-context path threw.
        return context;
    }

}
