package app.util;

import core.AppSettings2;

/**
 * The session (the login, the route and the database) under the name some screens use: the
 * app-wide state is a SessionState (SyncState extends DbCommon extends this), so a screen may
 * hold it as one.
 */
public class SessionState extends AppSettings2 {

    public SessionState() {
        super();
    }

    public static SyncState getInstance() {
        return SyncState.getInstance();
    }
}
