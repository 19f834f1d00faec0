/*
 * Click handler for a track option row. It selects the adapter's entry at position when that
 * position differs from the adapter's current index f, and always closes the window afterwards.
 */
package app.ui;

import android.view.View;

public final class TrackOptionClickListener implements View.OnClickListener {
    public final androidx.media3.ui.c_2.d_2 adapter;
    public final int position;

    public TrackOptionClickListener(androidx.media3.ui.c_2.d_2 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        int old = adapter.f;
        androidx.media3.ui.c_2 controlView = adapter.this$0;
        // Clicking the option that is already current skips c_2.b but still dismisses the window.
        if (position != old) {
            androidx.media3.ui.c_2.b(controlView, adapter.e[position]);
        }

        controlView.u.dismiss();
    }
}
