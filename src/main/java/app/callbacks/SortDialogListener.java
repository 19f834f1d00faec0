package app.callbacks;

/**
 * The host of the sort dialog: told that a sort order was applied, so that it lists again.
 */
public interface SortDialogListener {

    /** The chosen sort order was applied. */
    void onSortList();
}
