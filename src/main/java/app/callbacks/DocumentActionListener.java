package app.callbacks;

/**
 * Receives taps and long presses on a list row, by the row's position.
 */
public interface DocumentActionListener {

    /** The row at position was tapped. */
    void onItemClick(int position);

    /** The row at position was long-pressed. */
    void onItemLongClick(int position);
}
