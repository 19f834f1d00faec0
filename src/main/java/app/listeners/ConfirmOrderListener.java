package app.listeners;

/**
 * The host of ConfirmOrderDlgFragment: told whether the user confirmed or declined.
 */
public interface ConfirmOrderListener {

    /** Confirmed the dialog of msgType. */
    void onConfirm(int msgType);

    /** Declined the dialog of msgType. */
    void onDecline(int msgType);
}
