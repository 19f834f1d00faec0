package app.features;

public final class DatabaseQuery {
}
