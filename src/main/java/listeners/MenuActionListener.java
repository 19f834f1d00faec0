package listeners;

/**
 * Marks the navigation screen's menu action handler; nothing calls through this type.
 */
public interface MenuActionListener {
}
