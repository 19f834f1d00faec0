package app.sales;

public final class CustomerState {
}
