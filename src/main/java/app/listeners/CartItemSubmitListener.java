package app.listeners;

import app.model2.CartItem;

/**
 * An order screen: told when an item's quantities were entered and the item is to go into the
 * cart.
 */
public interface CartItemSubmitListener {

    /** cartItem was submitted for the cart. */
    void onAddItemToCartSubmit(CartItem cartItem);
}
