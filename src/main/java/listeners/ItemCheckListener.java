package listeners;

import java.util.ArrayList;

/**
 * Told when a row of a selectable list (the promotions to apply) is checked or unchecked.
 */
public interface ItemCheckListener {

    /** The row at position of list was tapped; the listener flips its selection. */
    void onItemChecked(int position, ArrayList list);
}
