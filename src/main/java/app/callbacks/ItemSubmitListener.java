package app.callbacks;

import app.model2.CartItemData;

/**
 * A return or damage screen: told when a line's quantities were entered and it is to be saved.
 */
public interface ItemSubmitListener {

    /** item was submitted. */
    void onItemSubmit(CartItemData item);
}
