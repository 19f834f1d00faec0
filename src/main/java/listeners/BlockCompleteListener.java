package listeners;

/**
 * A screen that a visit keeps open: told when the navigation menu asks to leave it while the
 * visit runs, so that it ends or refuses that itself.
 */
public interface BlockCompleteListener {

    /** Leaving the screen was asked for during a visit. */
    void onBlockComplete();
}
