/*
 * Holds a copied list of items with an integer code and an enabled flag that the constructor
 * always sets to false. Equality and hashing use only the items and the flag, so the code does not
 * affect them.
 */
package collection;

import java.util.ArrayList;

public final class ItemBatch {
    public final ArrayList items;
    public final boolean enabled;
    public final int code;

    public ItemBatch(int code, ArrayList list) {
        // The list is copied, so later changes to the caller's list do not show up in this batch.
        this.items = new ArrayList(list);
        this.code = code;
        this.enabled = false;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ItemBatch)) {
            return false;
        } else {
            ArrayList ownItems = this.items;
            // The code is ignored, so two batches with different codes but equal item lists are
            // equal.
            return ownItems.equals(((ItemBatch)other).items) && this.enabled == ((ItemBatch)other).enabled;
        }
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals, so equal batches always hash alike.
        return this.items.hashCode() ^ Boolean.valueOf(this.enabled).hashCode();
    }

    @Override
    public final String toString() {
        return "{ " + this.items + " }";
    }
}
