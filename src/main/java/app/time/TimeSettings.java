package app.time;

/**
 * Time display settings loaded with the location parameters (AppConfig, parameter 583).
 */
public final class TimeSettings {
    /** 12 for a 12-hour clock, 1 otherwise. */
    public static int hourFormat = 1;
}
