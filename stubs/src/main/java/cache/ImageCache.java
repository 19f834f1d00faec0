package cache;

/**
 * Stand-in for the measurement service's clock, which the code names cache.ImageCache: now() in
 * milliseconds.
 */
public class ImageCache {
    public long now() {
        return System.currentTimeMillis();
    }
}
