/*
 * Receives change notifications for an element, one callback per visual property (opacity, fill,
 * stroke, text, icon, z-index, rotation, title), plus one when it is opened and one when it is
 * removed. Each callback passes the affected element and, where one exists, the new value.
 */
package events;

import app.progress.FillStyle;
import app.progress.IconStyle;
import app.progress.ProgressListener;
import app.progress.StrokeStyle;
import app.progress.TextStyle;

public abstract interface ElementChangeListener
{
	public abstract void onOpacityChanged(ProgressListener element, float opacity);

	public abstract void onFillChanged(ProgressListener element, FillStyle fill);

	public abstract void onStrokeChanged(ProgressListener element, StrokeStyle stroke);

	public abstract void onTextChanged(ProgressListener element, TextStyle text);

	public abstract void onIconChanged(ProgressListener element, IconStyle icon);

	public abstract void onZIndexChanged(ProgressListener element, float zIndex);

	public abstract void onRotationChanged(ProgressListener element, float rotation);

	public abstract void onTitleChanged(ProgressListener element, String title);

	public abstract void onOpen(ProgressListener element);

	public abstract void onRemoved(ProgressListener element);
}
