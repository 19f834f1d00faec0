package app.sales;

public final class DbOrderTransaction {
}
