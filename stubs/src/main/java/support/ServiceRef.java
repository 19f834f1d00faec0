// Stand-in for a pending bind request of Firebase's service connection (firebase-iid internals
// that no served jar names): the task that is completed when the request is done.
package support;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ServiceRef {
    public final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
}
