/*
 * When a marker drag ends, writes the dropped position into the activity's latitude and longitude,
 * which the Done button saves, and recentres the camera on it. The drag start and in-progress drag
 * events are ignored, so the coordinates change only on release.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class MarkerDragListener implements GoogleMap.OnMarkerDragListener {

    public MarkerDragListener(MapReadyCallback mapReadyCallback, GoogleMap googleMap) {
        this.mapReadyCallback = mapReadyCallback;
        this.googleMap = googleMap;
    }

    public final MapReadyCallback mapReadyCallback;
    public final GoogleMap googleMap;

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    /**
     * keep the dropped marker position and move the camera to it
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        try {
            mapReadyCallback.activity.latitude = marker.getPosition().latitude;
            mapReadyCallback.activity.longitude = marker.getPosition().longitude;
        } catch (Exception e) {
            AppLogger.logException("onMarkerDragEnd", e, "MapDialogFragment", true);
        }
        // The camera move happens even if updating the activity's coordinates failed and was
        // logged.
        LatLng position = marker.getPosition();
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }
}
