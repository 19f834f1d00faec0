package app.business;

public final class ReturnTransactionBl {
}
