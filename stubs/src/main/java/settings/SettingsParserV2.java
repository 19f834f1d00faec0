// Stand-in for the crash reporter's settings transform for settings_version 2 and below (Firebase
// Crashlytics, not served here).
package settings;

public final class SettingsParserV2 extends SettingsParser {
}
