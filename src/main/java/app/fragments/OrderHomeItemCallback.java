/*
 * A CursorCallback tied to the OrderHomeFragment that owns it; it stores only that reference.
 */
package app.fragments;

import app.callbacks.CursorCallback;

public final class OrderHomeItemCallback implements CursorCallback {
    public final OrderHomeFragment owner;

    public OrderHomeItemCallback(OrderHomeFragment owner) {
        this.owner = owner;
    }
}
