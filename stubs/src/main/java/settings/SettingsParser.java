// Stand-in for the crash reporter's settings and their JSON transforms (Firebase Crashlytics, not
// served here). A parser for one settings_version, and the settings it reads: the JSON as given.
package settings;

import app.features.DatabaseQuery;

import org.json.JSONObject;

public abstract class SettingsParser {
    public JSONObject json;

    public SettingsParser parse(DatabaseQuery timeSource, JSONObject json) {
        this.json = json;
        return this;
    }
}
