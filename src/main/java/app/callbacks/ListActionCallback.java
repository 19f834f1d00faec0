package app.callbacks;

import java.util.ArrayList;

/**
 * Receives a tap on a promotion row of a list held in an ArrayList.
 */
public interface ListActionCallback {

    /** The promotion row at position of items was tapped. */
    void onPromoItemClick(int position, ArrayList items);
}
