// Stand-in for Play services' Api (shrunk name b8.a_2), which no served jar names: only its
// nested Client interface (e), the type of the client handed to a remote call.
package b8;

public final class a_2 {

    /** A connected client of a Play services API. */
    public interface e {
    }
}
