/*
 * Copies the range from the route data's RangeMarker plugin once, at construction. range is null
 * when that plugin is absent.
 */
package app.features;

import android.util.Range;

import quirks.RangeMarker;

public final class RangeHolder {
    public final Range<Integer> range;

    public RangeHolder(RouteDataHelper routeDataHelper) {
        RangeMarker rangeMarker = (RangeMarker) routeDataHelper.getPluginOfType(RangeMarker.class);
        this.range = rangeMarker == null ? null : rangeMarker.range;
    }
}
