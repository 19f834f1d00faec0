package support;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the messaging library's handler of a service intent (the code names it
 * support.Lifecycle): enqueueIntent(intent) gives the task that finishes when it is handled.
 */
public interface Lifecycle {
    Task enqueueIntent(Intent intent);
}
