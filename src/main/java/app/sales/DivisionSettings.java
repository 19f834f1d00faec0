package app.sales;

public final class DivisionSettings {
}
