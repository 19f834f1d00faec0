package app.model2;

/**
 * A mandatory task of the customer's task plan that the visit checks before it can end: the task
 * and the days its last answer stays valid (-1 for ever).
 */
public final class PendingTask {
    public int taskId;
    public int responseValidityInDays;
    /** The task list's row: its title and text, flags and completion threshold, and the row state the list keeps. */
    public String title;
    public String description;
    public int important;
    public int systemTaskType;
    public int minCompletionThreshold;
    /** The task to go back to from TaskMain (the PrevTaskId extra); nothing fills it, so 0. */
    public int prevTaskId;
    public boolean hasTaskUrl;
    public String remarks;
    public int indicatorState;
}
