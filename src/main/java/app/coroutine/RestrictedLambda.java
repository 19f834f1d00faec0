package app.coroutine;

import coroutines.Continuation;
import jvm.ArityFunction;
import jvm.LambdaRenderer;
import jvm.LambdaStringifier;
import jvm.NullChecks;

public abstract class RestrictedLambda extends RestrictedContinuation implements ArityFunction<Object> {
    public final int arity;

    public RestrictedLambda(Continuation continuation) {
        super(continuation);
        // Arity is fixed at 2, whatever continuation is passed.
        this.arity = 2;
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
