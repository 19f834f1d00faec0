package app.order;

public final class OrderCounter {
}
