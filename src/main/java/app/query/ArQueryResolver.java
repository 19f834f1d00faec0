package app.query;

public final class ArQueryResolver {
}
