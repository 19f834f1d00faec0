package listeners;

/**
 * Marks the listener that a coupon list's rows report to; its users reach the fragment through the
 * implementing class.
 */
public interface CouponCallback {
}
