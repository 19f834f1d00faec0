package tax;

public final class BaseTaxCalculator {
}
