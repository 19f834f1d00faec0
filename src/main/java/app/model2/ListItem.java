package app.model2;

/**
 * An extra entry of the navigation drawer (a norm compliance report): the menu item id it gets,
 * the label it shows, the alphabetic shortcut that finds it again when it is picked, and the
 * norm's code and description that the report opens with.
 */
public final class ListItem {
    public int itemId;
    public String label;
    public char shortcut;
    public String code;
    public String description;

    public String getLabel() {
        return label;
    }

    public char getShortcut() {
        return shortcut;
    }
}
