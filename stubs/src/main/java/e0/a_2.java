package e0;

/**
 * Stand-in for the shrinker's merged class e0.a_2 (no served jar names it); here only the part the
 * app calls: a connection-proxy detector made with a kind (UnitMeasureUtils.createDefault makes
 * kind 12) that detects no proxy.
 */
public class a_2 implements wf.f1_2 {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }
}
