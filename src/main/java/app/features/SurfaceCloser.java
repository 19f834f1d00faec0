/*
 * Decides once, from which plugins are present in two sets of route data, whether deferrable
 * surfaces must be force-closed. It closes them later on request. The surface marker is read from
 * the second argument, and the session and capture markers from the first.
 */
package app.features;

import core.CameraLog;

import java.util.List;

import quirks.CaptureMarker;
import quirks.SessionMarker;
import quirks.SurfaceMarker;

import surface.DeferrableSurface;

public final class SurfaceCloser {
    public final boolean hasDeferredSurface;
    public final boolean hasSessionTarget;
    public final boolean hasCaptureRequest;

    public SurfaceCloser(RouteDataHelper routeDataHelper, RouteDataHelper routeDataHelper2) {
        this.hasDeferredSurface = routeDataHelper2.hasPluginOfType(SurfaceMarker.class);
        this.hasSessionTarget = routeDataHelper.hasPluginOfType(SessionMarker.class);
        this.hasCaptureRequest = routeDataHelper.hasPluginOfType(CaptureMarker.class);
    }

    /**
     * When any of the three flags is set, closes every surface in the list and then logs once. A
     * null list, or no flags set, does nothing.
     */
    public final void closeSurfaces(List<DeferrableSurface> list) {
        boolean needsClose;
        if (this.hasDeferredSurface || this.hasSessionTarget || this.hasCaptureRequest) {
            needsClose = true;
        } else {
            needsClose = false;
        }
        if (needsClose && list != null) {
            for (DeferrableSurface deferrableSurface : list) {
                deferrableSurface.close();
            }
            CameraLog.log("ForceCloseDeferrableSurface", 3);
        }
    }
}
