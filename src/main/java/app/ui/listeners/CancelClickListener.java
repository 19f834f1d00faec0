/*
 * Closes the image dialog with no other action when its cancel button is tapped.
 */
package app.ui.listeners;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {

    public final ImageTaskFragment fragment;

    public CancelClickListener(ImageTaskFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onClick(View v) {
        fragment.dismiss();
    }
}
