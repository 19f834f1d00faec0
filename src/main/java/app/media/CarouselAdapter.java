package app.media;

import app.logging.AppLogger;

/**
 * A result handed back on the UI thread: the owner that produced it, what kind of result it is
 * and its value. Kind 26 is the import database download of BaseNavigationActivity, whose value
 * says whether the download and unpacking succeeded.
 */
public final class CarouselAdapter implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object value;

    public CarouselAdapter(Object owner, int kind, Object value) {
        this.owner = owner;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        if (kind == 26) {
            AppLogger.info("Import db downloaded: " + value, "BaseNavigation");
        }
    }
}
