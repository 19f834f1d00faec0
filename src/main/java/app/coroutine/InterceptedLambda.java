/*
 * Suspend lambda built on InterceptedContinuation that also reports a parameter count, fixed at
 * construction, through FunctionBase. toString renders the lambda's signature while
 * getCompletion() is null and uses the continuation's own form otherwise.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;

public abstract class InterceptedLambda extends InterceptedContinuation implements FunctionBase<Object> {
    /**
     * Value returned by getArity. It is set once by the constructor.
     */
    public final int arity;

    public InterceptedLambda(int arity, Continuation<Object> continuation) {
        super(continuation);
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }


    @Override
    public final String toString() {
        String text;
        if (getCompletion() == null) {
            text = Reflection.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(text, "renderLambdaToString(...)");
        } else {
            text = super.toString();
        }
        return text;
    }
}
