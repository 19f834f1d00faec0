package app.callbacks;

/**
 * The host of ImageTaskFragment: told that the user chose to take a photo.
 */
public interface ImageTaskListener {

    /** Capture was chosen for an image of imageType, for the row at position. */
    void onCaptureRequested(int imageType, int position);
}
