/*
 * Captures two flags at construction and never refreshes them. One records whether the route data
 * carries a PreviewMarker plugin, the other whether the service registry returns a CameraMarker.
 */
package app.features;

import quirks.CameraMarker;
import quirks.PreviewMarker;
import quirks.ServiceRegistry;

public final class FeatureFlags {
    public final boolean hasSurfaceSupport;
    public final boolean hasCameraControl;

    public FeatureFlags(RouteDataHelper routeDataHelper) {
        this.hasSurfaceSupport = routeDataHelper.hasPluginOfType(PreviewMarker.class);
        this.hasCameraControl = ServiceRegistry.get(CameraMarker.class) != null;
    }
}
