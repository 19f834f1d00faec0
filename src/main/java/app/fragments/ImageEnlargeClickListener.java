/*
 * Opens the image belonging to a customer page in a frameless dialog when the enlarge icon is
 * clicked. If the image URL is empty, it shows a long toast instead.
 */
package app.fragments;

import android.view.View;
import android.widget.Toast;

import com.evdenor.xnappsalesng.khz.R;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.dialogs.ImageViewDialogFragment;
import app.util.DebouncedViewClickListener;

/**
 * Handles click event for enlarge image icon on customer page.
 */
public final class ImageEnlargeClickListener extends DebouncedViewClickListener {

    public final String imageUrl;
    public final String caption;
    public final CustomerHomeFragment fragment;

    public ImageEnlargeClickListener(CustomerHomeFragment customerHomeFragment, String url, String imageCaption) {
        this.fragment = customerHomeFragment;
        this.imageUrl = url;
        this.caption = imageCaption;
    }

    @Override
    public void handleClick(View v) {
        // The dialog takes an array of URLs, so the single URL is wrapped in a one-element array.
        String[] urls = new String[1];
        urls[0] = imageUrl;
        // An empty URL means there is no image to show, so the else branch only informs the user.
        if (!imageUrl.isEmpty()) {
            FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
            DialogFragment fragmentDlg = ImageViewDialogFragment.newInstance(urls, caption);
            // STYLE_NO_FRAME with theme 0 keeps the default theme while removing the dialog frame.
            fragmentDlg.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
            fragmentDlg.show(fm, "ImageViewDlg");
        } else {
            // The text comes from the host fragment's resources, so the fragment must still be
            // attached to its activity.
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.TextMsg_For_EnlargedImagforWelcome), Toast.LENGTH_LONG).show();
        }
    }
}
