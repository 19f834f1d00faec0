/*
 * Consumes every long click on its view, so nothing else handles it.
 */
package app.ui2;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override public final boolean onLongClick(View view) { return true; }
}
