package listeners;

import java.util.ArrayList;

/**
 * Receives a tap on an order row of a list held in an ArrayList.
 */
public interface OrderActionListener {

    /** The order row at position of items was tapped. */
    void onOrderItemClick(int position, ArrayList items);
}
