package ui;

import android.widget.BaseExpandableListAdapter;

/**
 * Base of the expandable lists whose rows are read from the subclass's own list by position:
 * groups and children are identified by their positions and every child can be selected.
 */
public abstract class ExpandableAdapterBase extends BaseExpandableListAdapter {

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
