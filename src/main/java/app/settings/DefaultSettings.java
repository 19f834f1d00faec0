package app.settings;

public final class DefaultSettings {
}
