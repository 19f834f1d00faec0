package tax;

/**
 * The tax scheme of the route being worked, which chooses how promotions suggest and which
 * credit limit shows. Both stay 0 (no special scheme) until the route's scheme is loaded.
 */
public final class RouteTaxScheme {

    public static int mode;
    public static int taxType;

    private RouteTaxScheme() {
    }
}
