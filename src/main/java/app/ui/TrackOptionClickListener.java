package app.ui;

import android.view.View;

/**
 * position must be a valid index into the adapter's e array.
 */
public final class TrackOptionClickListener implements View.OnClickListener {
    public final androidx.media3.ui.c_2.d_2 adapter;
    public final int position;

    public TrackOptionClickListener(androidx.media3.ui.c_2.d_2 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        androidx.media3.ui.c_2.d_2 alertDialog = this.adapter;
        int old = alertDialog.f;
        int newPosition = position;
        androidx.media3.ui.c_2 controlView = alertDialog.this$0;
        // Clicking the option already selected skips b, but the window is still dismissed.
        if (newPosition != old) {
            androidx.media3.ui.c_2.b(controlView, alertDialog.e[newPosition]);
        }

        controlView.u.dismiss();
    }
}
