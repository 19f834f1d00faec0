/*
 * Pairs a fixed group id with a list of filter items; the list passed to the constructor replaces
 * the empty default.
 */
package app.model2;

import java.util.ArrayList;

public final class CategoryGroup {
    public ArrayList<FilterItem> categories = new ArrayList<>();
    public final int groupId;

    public CategoryGroup(int groupId, ArrayList<FilterItem> categories){
        this.groupId = groupId;
        this.categories = categories;
    }
}
