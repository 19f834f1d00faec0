package runtime;

/**
 * Stand-in for the coroutine library base class that app.coroutine.base.BaseContinuation extends
 * (the code names it runtime.BaseCoroutine; no served jar has that name). It adds nothing.
 */
public abstract class BaseCoroutine<T> {
}
