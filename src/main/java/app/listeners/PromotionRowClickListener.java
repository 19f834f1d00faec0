package app.listeners;

import java.util.ArrayList;

/**
 * Receives a tap on a row of a list held in an ArrayList: the row's position and the list.
 */
public interface PromotionRowClickListener {

    /** The row at position of items was tapped. */
    void onItemClick(int position, ArrayList items);
}
