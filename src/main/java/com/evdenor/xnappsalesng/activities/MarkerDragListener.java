package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import d8.o_2;

public final class MarkerDragListener implements v8.a_2.b_2 {
    public MarkerDragListener(MapReadyCallback mapReadyCallback, v8.a_2 googleMap) {
        this.mapReadyCallback = mapReadyCallback;
        this.googleMap = googleMap;
    }

    public final MapReadyCallback mapReadyCallback;

    public final v8.a_2 googleMap;

    @Override
    public void a() {
    }

    /**
     * keep the dropped marker position and move the camera to it
     */
    @Override
    public void b(x8.c_2 marker) {
        // Coordinates are written first, so a failed camera move below cannot lose them. Done
        // saves these values.
        try {

            mapReadyCallback.activity.latitude = marker.a().k;
            mapReadyCallback.activity.longitude = marker.a().l;
        } catch (Exception e) {
            AppLogger.logException("onMarkerDragEnd", e, "MapDialogFragment", true);
        }
        // The camera follows the dropped marker.
        LatLng position = marker.a();
        l8.b_2 cameraUpdate;
        try {
            w8.a_2 cameraFactory = wa.a_2.u;
            o_2.j(cameraFactory, "CameraUpdateFactory is not initialized");
            cameraUpdate = cameraFactory.H(position);
            o_2.i(cameraUpdate);
        } catch (RemoteException e) {
            throw new x8.g_2(e);
        }
        try {
            googleMap.a.L(cameraUpdate);
        } catch (RemoteException e) {
            throw new x8.g_2(e);
        }
    }

    @Override
    public void c() {
    }
}
