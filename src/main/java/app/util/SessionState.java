package app.util;

public final class SessionState {
}
