package app.coroutine;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyContext;

public abstract class RestrictedContinuation extends AbstractContinuation {
    public RestrictedContinuation(Continuation<Object> continuation) {
        super(continuation);
        // A non-null completion must carry the empty context, or construction throws
        // IllegalArgumentException.
        if (continuation != null) {
            CoroutineContext context = continuation.getContext();
            if (context != EmptyContext.INSTANCE) {
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
            }
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyContext.INSTANCE;
    }
}
