/*
 * Forwards a row click, through DebouncedViewClickListener's handleClick hook, to
 * DocumentActionListener.onItemClick with the position fixed when the listener was created.
 */
package app.ui2;

import android.view.View;

import app.util.DebouncedViewClickListener;
import app.callbacks.DocumentActionListener;

public final class TaskRowClickListener extends DebouncedViewClickListener {

	public final DocumentActionListener callback;
	public final int position;

	public TaskRowClickListener(DocumentActionListener listener, int position) {
		this.callback = listener;
		this.position = position;
	}

	@Override
	public final void handleClick(View view) {
		callback.onItemClick(position);
	}
}
