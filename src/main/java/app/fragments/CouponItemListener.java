/*
 * Holds the owning CouponFragment and serves as the CouponCallback passed to its coupon adapters.
 */
package app.fragments;

import listeners.CouponCallback;

public final class CouponItemListener implements CouponCallback {
    public final CouponFragment fragment;

    public CouponItemListener(CouponFragment couponFragment) {
        this.fragment = couponFragment;
    }
}
