package surface;

/**
 * Stand-in for the camera library's surface whose creation can wait until it is needed (the code
 * names it surface.DeferrableSurface): close() marks it closed, and closing twice does nothing more.
 */
public class DeferrableSurface {
    public boolean closed;

    public void close() {
        closed = true;
    }
}
