package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's point on the earth (play-services-maps, which no registry
 * here serves): a latitude and a longitude in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
