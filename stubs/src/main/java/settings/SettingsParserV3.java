// Stand-in for the crash reporter's settings transform for settings_version 3 (Firebase
// Crashlytics, not served here).
package settings;

public final class SettingsParserV3 extends SettingsParser {
}
