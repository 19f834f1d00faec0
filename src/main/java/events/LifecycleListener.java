/*
 * Receives start and stop lifecycle callbacks.
 */
package events;

public abstract interface LifecycleListener
{
	public abstract void onStart();

	public abstract void onStop();
}
