/*
 * Empty generic base that adds nothing to BaseCoroutine; subclasses choose T.
 */
package app.coroutine.base;

import runtime.BaseCoroutine;

public abstract class BaseContinuation<T> extends BaseCoroutine<T> {
}
