package app.sales;

public final class AppSettings {
}
