/*
 * Looks up the route data's ServiceMarker plugin once, at construction, and keeps it.
 */
package app.features;

import quirks.ServiceMarker;

public final class ServiceHolder {
    public final ServiceMarker service;


    public ServiceHolder(RouteDataHelper routeDataHelper) {
        this.service = (ServiceMarker) routeDataHelper.getPluginOfType(ServiceMarker.class);
    }
}
