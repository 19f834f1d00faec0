/*
 * Base for suspend-function continuations that carry a coroutine context and may be wrapped by an
 * interceptor. The context is fixed at construction and comes from the completion continuation
 * unless one is passed in. getContext and releaseIntercepted both require it to be non-null.
 * releaseIntercepted hands whatever was stored in intercepted back to the context's interceptor,
 * then marks the slot as completed.
 */
package app.coroutine;

import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.CompletedContinuation;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class InterceptedContinuation extends BaseContinuationImpl {
    /**
     * Wrapped form of this continuation. It is null until set and becomes the completed marker
     * after release. It is transient, so it is not serialized.
     */
    public transient Continuation<Object> intercepted;
    public final CoroutineContext _context;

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
        Intrinsics.checkNotNull(context);
        return context;
    }

    @Override
    public final void releaseIntercepted() {
        Continuation<Object> continuation = this.intercepted;
        // There is nothing to release when nothing was intercepted or when the stored wrapper is
        // this continuation itself.
        if (continuation != null && continuation != this) {
            CoroutineContext context = this._context;
            Intrinsics.checkNotNull(context);
            CoroutineContext.Element element = context.get(ContinuationInterceptor.Key);
            Intrinsics.checkNotNull(element);
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(continuation);
        }
        // Marks the slot as finished whether or not anything was released.
        this.intercepted = CompletedContinuation.INSTANCE;
    }
}
