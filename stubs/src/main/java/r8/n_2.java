// Stand-in for Play services location's client (shrunk name r8.n_2), which no served jar names:
// the features its service offers (n()), its connection check (r()) and its location state (C).
package r8;

import android.content.Context;

import com.google.android.gms.common.Feature;

public class n_2 implements b8.a_2.e {

    /** The features the connected service offers; null when it named none. */
    public Feature[] features;
    public final m_2 C;

    public n_2(Context context) {
        this.C = new m_2(new u_2(this, context));
    }

    public Feature[] n() {
        return features;
    }

    /** The client counts as connected once it is built, so there is nothing to wait for. */
    public void r() {
    }
}
