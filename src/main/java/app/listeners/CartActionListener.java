package app.listeners;

import app.model2.OrderHomeBlock;

/**
 * The host of OrderHomeFragment: told when a block of the order screen has loaded.
 */
public interface CartActionListener {

    /** The block routeCard has loaded. */
    void onBlockComplete(OrderHomeBlock routeCard);
}
