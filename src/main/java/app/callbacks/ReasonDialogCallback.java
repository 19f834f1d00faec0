package app.callbacks;

/**
 * The host of ReasonCustomConfirmDialog: told which reason the user submitted.
 */
public interface ReasonDialogCallback {

    /** reason (the chosen or typed text) and its code were submitted. */
    void onReasonSelected(String reason, String reasonCode);
}
