package app.coroutine;

import coroutines.Continuation;
import jvm.ArityFunction;
import jvm.LambdaRenderer;
import jvm.LambdaStringifier;
import jvm.NullChecks;

public abstract class InterceptedLambda extends InterceptedContinuation implements ArityFunction<Object> {
    public final int arity;

    /**
     * Arity comes from the caller; the context comes from the continuation.
     */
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
        // Without a completion the lambda renders itself; with one, the inherited text is used.
        if (this.completion == null) {
            LambdaStringifier.factory.getClass();
            text = LambdaRenderer.render(this);
            NullChecks.checkNotNullValue(text, "renderLambdaToString(...)");
        } else {
            text = super.toString();
        }
        return text;
    }
}
