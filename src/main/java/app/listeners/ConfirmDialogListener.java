package app.listeners;

/**
 * The host of a CustomConfirmDialogFragment: told whether the user confirmed or cancelled, with
 * the confirmation type the dialog was made with.
 */
public interface ConfirmDialogListener {

    /** The user confirmed the dialog of this type. */
    void onConfirmOk(int confirmationType);

    /** The user cancelled the dialog of this type. */
    void onConfirmCancel(int confirmationType);
}
