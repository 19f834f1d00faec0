/*
 * Opens the tapped media row's image enlarged in a frameless ImageViewDialogFragment. The row is a
 * string map taken from the fragment's mediaItems. The map's value under columnKeys[1] becomes the
 * single image URL, and its value under columnKeys[0] is the dialog's second argument.
 */
package app.fragments;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import app.callbacks.DocumentActionListener;
import app.dialogs.ImageViewDialogFragment;
import app.logging.AppLogger;

/**
 * Row taps of the media image list: a tapped image opens enlarged in ImageViewDialogFragment,
 * as the customer page's enlarge icon does.
 */
public final class MediaClickListener implements DocumentActionListener {
    public final MediaMenuFragment fragment;

    public MediaClickListener(MediaMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position) {
        // Any failure, such as a position outside mediaItems or a fragment without an activity, is
        // logged instead of thrown.
        try {
            HashMap<String, String> item = fragment.mediaItems.get(position);
            DialogFragment dialog = ImageViewDialogFragment.newInstance(
                    new String[]{item.get(fragment.columnKeys[1])}, item.get(fragment.columnKeys[0]));
            dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
            dialog.show(fragment.getActivity().getSupportFragmentManager(), "ImageViewDlg");
        } catch (Exception e) {
            AppLogger.logException("onItemClick", e, MediaClickListener.class.getSimpleName(), true);
        }
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onItemLongClick(int position) {
    }
}
