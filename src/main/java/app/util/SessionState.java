package app.util;

/** The session's way to the app-wide state (the login, the route and the database). */
public final class SessionState {

    private SessionState() {
    }

    public static SyncState getInstance() {
        return SyncState.getInstance();
    }
}
