// Stand-in for Play services location's feature list (shrunk name u8.z_2), which no served jar
// names: a (the last-location lookup that takes an attribution tag).
package u8;

import com.google.android.gms.common.Feature;

public final class z_2 {

    public static final Feature a = new Feature("get_last_location_with_attribution_tag", 1L);

    private z_2() {
    }
}
