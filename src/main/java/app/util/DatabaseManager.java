package app.util;

public final class DatabaseManager {
}
