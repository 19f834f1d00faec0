package app.listeners;

/**
 * Marks the return summary screen for its list; nothing calls through this type.
 */
public interface ReturnDamageSummaryHost {
}
