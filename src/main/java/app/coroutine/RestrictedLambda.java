/*
 * Restricted-suspension lambda whose arity is 2 for every instance, whatever the caller passes. It
 * inherits the empty-context check from RestrictedContinuation. Like InterceptedLambda, toString
 * renders the lambda when no completion is set and uses the continuation form otherwise.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;

public abstract class RestrictedLambda extends RestrictedContinuation implements FunctionBase<Object> {
    public final int arity;

    public RestrictedLambda(Continuation continuation) {
        super(continuation);
        this.arity = 2;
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
