package app.state;

public final class AppState {
}
