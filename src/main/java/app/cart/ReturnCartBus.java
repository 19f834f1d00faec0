package app.cart;

/**
 * Holds the screen that takes return and damage lines (an ItemSubmitListener): the screen in
 * front registers itself, and the adapters and the product details screen hand each submitted line
 * to it. One instance for the app, made on first use.
 */
public final class ReturnCartBus {
    public static ReturnCartBus instance;
    /**
     * The registered screen, or null while none is registered.
     */
    public Object listener;

    public static ReturnCartBus getInstance() {
        if (instance == null) {
            instance = new ReturnCartBus();
        }
        return instance;
    }

    /**
     * Replaces the screen registered before.
     */
    public final void register(Object listener) {
        this.listener = listener;
    }
}
