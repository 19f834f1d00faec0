// Stand-in for Play services location's fused location client (shrunk name u8.a_2), which no
// served jar names: only the attribution tag (b) that it hands on to the last-location lookup.
package u8;

public class a_2 {

    public String b;

    public a_2(String attributionTag) {
        this.b = attributionTag;
    }
}
