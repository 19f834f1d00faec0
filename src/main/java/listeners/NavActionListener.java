package listeners;

/**
 * The host of an AlertDialogFragment: told which button of the alert was pressed.
 */
public interface NavActionListener {

    /** OK on the logout alert; messageType is the alert's type (3 for logout). */
    void doLogOut(int messageType);

    /** OK on any other alert; messageType is the type the alert was made with. */
    void onAlertOk(int messageType);

    /** Cancel on the alert. */
    void onAlertCancel();
}
