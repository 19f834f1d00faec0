package app.util;

/** The screens' way to the app's database: the app-wide state that holds it. */
public final class DatabaseManager {

    private DatabaseManager() {
    }

    public static SyncState getInstance() {
        return SyncState.getInstance();
    }
}
