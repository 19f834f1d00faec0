/*
 * Centres the attendance sheet's map on the activity's latitude and longitude as they stand when
 * the map becomes ready, stores the map and that position on the activity, and adds a draggable
 * marker there. A MarkerDragListener gets this callback so it can reach the activity; with no fix
 * yet the map starts at 0,0.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public final class MapReadyCallback implements OnMapReadyCallback {

    public MapReadyCallback(AttendanceEntryActivity attendanceEntryActivity) {
        activity = attendanceEntryActivity;
    }

    public final AttendanceEntryActivity activity;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            AppLogger.trace("onMapReady " + activity.latitude + activity.longitude, "AttendanceEntryActivity", 2, "NAV", false);
            activity.currentLatLng = new LatLng(activity.latitude, activity.longitude);
            activity.googleMap = googleMap;
            // Animates to zoom 15.5, keeping the current tilt and bearing, and then jumps straight
            // to zoom 15 at the same point.
            CameraPosition cameraPosition =
                    new CameraPosition(activity.currentLatLng, 15.5f, googleMap.getCameraPosition().tilt,
                            activity.googleMap.getCameraPosition().bearing);
            // Remote failures come out unchecked and are caught and logged by the outer handler.
            activity.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), null);
            activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(activity.currentLatLng, 15.0f));
            // Registered before the marker is added, so drags of that marker reach the listener.
            MarkerDragListener markerDragListener = new MarkerDragListener(this, googleMap);
            googleMap.setOnMarkerDragListener(markerDragListener);
            // draggable marker at the current position
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(activity.currentLatLng);
            markerOptions.draggable(true);
            googleMap.addMarker(markerOptions);
        } catch (Exception e1) {
            AppLogger.logException("onMapReadyss", e1, "AttendanceEntryActivity", true);
        }
    }
}
