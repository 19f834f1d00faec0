/*
 * Holds a key and value string, plus a dirty flag that starts false.
 */
package app.model2;

public final class Preference {
    public String key;
    public boolean dirty = false;
    public String value;
}
