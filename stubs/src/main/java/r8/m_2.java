// Stand-in for Play services location's client state (shrunk name r8.m_2), which no served jar
// names: the service binding (a) that answers location lookups.
package r8;

public final class m_2 {

    public final u_2 a;

    public m_2(u_2 service) {
        this.a = service;
    }
}
