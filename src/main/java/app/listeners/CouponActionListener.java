package app.listeners;

/**
 * The host of CouponDetailsFragment: told that the coupon's apply button was pressed.
 */
public interface CouponActionListener {

    /** The apply button was pressed. */
    void onCouponAction();
}
