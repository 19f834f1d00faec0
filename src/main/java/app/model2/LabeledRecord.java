package app.model2;

/**
 * Plain holder; strings start null and position starts 0.
 */
public final class LabeledRecord {
    public String label;
    public String value;
    public String hint;
    public String group;
    public int position;
    public String note;

    /* A task response: the parent task is element 0 of the list that saveTaskResponses gets. */
    public int taskId;
    public String remarks;
    public String taskUrl;
    public String thumbnailUrl;
    /** A task instruction (TaskBase): its text in the chosen language, and in the other one. */
    public String description;
    public String altDescription;
}
