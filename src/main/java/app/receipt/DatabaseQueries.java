package app.receipt;

public final class DatabaseQueries {
}
