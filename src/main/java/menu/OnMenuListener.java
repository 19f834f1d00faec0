package menu;

/**
 * Told which button of the circular menu was tapped.
 */
public interface OnMenuListener {

    /** The button at index (the order the buttons were added in) was tapped. */
    void onClicked(int index);
}
