/*
 * Dismisses the image dialog, then passes its image type and main position to the host's capture
 * callback.
 */
package app.ui.listeners;

import android.view.View;

public final class CameraClickListener implements View.OnClickListener {

    public final ImageTaskFragment fragment;

    public CameraClickListener(ImageTaskFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onClick(View v) {
        fragment.dismiss();
        // listener is the host cast in onAttach and is set to null once the fragment detaches.
        fragment.listener.onCaptureRequested(fragment.imageType, fragment.mainPosition);
    }
}
