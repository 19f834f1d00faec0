// Stand-in for Play services' RemoteCall (shrunk name c8.m_2), which no served jar names: the call
// run against a connected client, which completes the task source it is handed.
package c8;

public interface m_2 {

    void c(b8.a_2.e client, Object taskSource);
}
