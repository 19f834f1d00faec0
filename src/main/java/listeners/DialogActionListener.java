package listeners;

/**
 * The customer home screen: told that ending the visit was confirmed.
 */
public interface DialogActionListener {

    /** Ending the visit was confirmed. */
    void doneConfirmClick();
}
