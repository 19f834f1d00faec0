package app.listeners;

import app.model2.PanelHolder;

/**
 * The host of RouteHomeFragment: told when a card of the route home screen has loaded.
 */
public interface BlockCallback {

    /** The card block has loaded. */
    void onCardLoaded(PanelHolder block);
}
