package listeners;

/**
 * The host of EndVisitCheckListFragment: told that the user confirmed ending the visit.
 */
public interface EndVisitListener {

    /** OK was pressed on the end-visit check list. */
    void onEndVisitConfirmed();
}
