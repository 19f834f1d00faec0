package app.model2;

/**
 * A mandatory task of the customer's task plan that the visit checks before it can end: the task
 * and the days its last answer stays valid (-1 for ever).
 */
public final class PendingTask {
    public int taskId;
    public int responseValidityInDays;
}
