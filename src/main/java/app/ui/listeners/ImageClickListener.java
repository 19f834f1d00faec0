/*
 * Marks a document as the pending capture on AddNewCustomerActivity and opens ImageViewer for the
 * row's header text.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import app.model2.ListRowHolder;
import com.evdenor.xnappsalesng.activities.AddNewCustomerActivity;
import com.evdenor.xnappsalesng.activities.ImageViewer;

/**
 * Opens the image viewer for the row's label.
 */
public final class ImageClickListener implements View.OnClickListener {

    public final AddNewCustomerActivity activity;
    public final ListRowHolder item;

    public ImageClickListener(AddNewCustomerActivity activity, ListRowHolder item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Document is flagged pending and photo cleared before the viewer opens, so both flags
        // hold these values when the result comes back.
        activity.isDocumentPending = true;
        activity.isPhotoPending = false;
        Intent intent = new Intent(activity, ImageViewer.class);
        intent.putExtra("ImageLabel", item.headerText);
        // Request code 14 identifies this viewer's result in the activity's onActivityResult.
        activity.startActivityForResult(intent, 14);
    }
}
