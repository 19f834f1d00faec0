package app.coroutine;

import coroutines.Continuation;
import coroutines.ContinuationInterceptor;
import coroutines.CoroutineContext;
import jvm.NullChecks;

public abstract class InterceptedContinuation extends AbstractContinuation {
    public transient Continuation<Object> intercepted;
    public final CoroutineContext _context;

    /**
     * Takes the context from the continuation. A null continuation leaves the context null, so
     * getContext then fails its null check.
     */
    public InterceptedContinuation(Continuation<Object> continuation) {
        this(continuation, continuation != null ? continuation.getContext() : null);
    }

    public InterceptedContinuation(Continuation<Object> continuation, CoroutineContext coroutineContext) {
        super(continuation);
        this._context = coroutineContext;
    }

    @Override
    public final CoroutineContext getContext() {
        CoroutineContext context = this._context;
        NullChecks.checkNotNull(context);
        return context;
    }

    @Override
    public final void releaseIntercepted() {
        Continuation<Object> continuation = this.intercepted;
        if (continuation != null && continuation != this) {
            CoroutineContext context = this._context;
            NullChecks.checkNotNull(context);
            int id = ContinuationInterceptor.id;
            CoroutineContext.Element element = context.get(ContinuationInterceptor.Key.INSTANCE);
            // Throws when the context holds no interceptor.
            NullChecks.checkNotNull(element);
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(continuation);
        }
        this.intercepted = CompletedContinuation.INSTANCE;
    }
}
