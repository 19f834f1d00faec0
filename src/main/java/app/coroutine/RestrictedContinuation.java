/*
 * Continuation base for coroutines with restricted suspension, which always run with an empty
 * context. The constructor rejects any completion whose context is not EmptyCoroutineContext with
 * an IllegalArgumentException. A null completion is accepted.
 */
package app.coroutine;

import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class RestrictedContinuation extends BaseContinuationImpl {
    public RestrictedContinuation(Continuation<Object> continuation) {
        super(continuation);
        if (continuation != null) {
            CoroutineContext context = continuation.getContext();
            if (context != EmptyCoroutineContext.INSTANCE) {
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
            }
        }
    }

    /**
     * Always the empty context, which matches the check in the constructor.
     */
    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
