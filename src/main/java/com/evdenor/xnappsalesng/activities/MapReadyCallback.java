package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import d8.o_2;

/**
 * Publishes the map to the activity and centres it on the activity's coordinates, which are 0.0,
 * 0.0 if no fix has arrived yet. The camera is placed at zoom 15.5, then updated to 15.0 on the
 * same point.
 */
public final class MapReadyCallback implements v8.c_2 {
    public MapReadyCallback(AttendanceEntryActivity attendanceEntryActivity) {
        activity = attendanceEntryActivity;
    }

    public final AttendanceEntryActivity activity;

    @Override
    public void F(v8.a_2 googleMap) {
        try {
            AppLogger.trace("onMapReady " + activity.latitude + activity.longitude, "AttendanceEntryActivity", 2, "NAV", false);
            activity.currentLatLng = new LatLng(activity.latitude, activity.longitude);
            activity.googleMap = googleMap;

            CameraPosition cameraPosition =
                    new CameraPosition(activity.currentLatLng, 15.5f, googleMap.d().m, activity.googleMap.d().n);
            v8.a_2 map = activity.googleMap;
            l8.b_2 cameraUpdate;
            // Remote failures are rethrown unchecked, then caught and logged by the outer handler.
            try {
                w8.a_2 cameraFactory = wa.a_2.u;
                o_2.j(cameraFactory, "CameraUpdateFactory is not initialized");
                cameraUpdate = cameraFactory.g0(cameraPosition);
                o_2.i(cameraUpdate);
            } catch (RemoteException e) {
                throw new x8.g_2(e);
            }
            try {
                map.a.q0(cameraUpdate, null);
            } catch (RemoteException e) {
                throw new x8.g_2(e);
            }
            activity.googleMap.c(wa.a_2.b0(activity.currentLatLng, 15.0f));
            // After a drag ends, the activity's coordinates change, and those are what done saves.
            MarkerDragListener markerDragListener = new MarkerDragListener(this, googleMap);
            w8.b_2 mapDelegate = googleMap.a;
            try {
                mapDelegate.c0(new v8.f_2(markerDragListener));
            } catch (RemoteException e) {
                throw new x8.g_2(e);
            }
            // draggable marker at the current position
            x8.d_2 markerOptions = new x8.d_2();
            markerOptions.t(activity.currentLatLng);
            markerOptions.q = true;
            googleMap.a(markerOptions);
        } catch (Exception e1) {
            AppLogger.logException("onMapReadyss", e1, "AttendanceEntryActivity", true);
        }
    }
}
