/*
 * Runnable that launches CameraxImagePopUp for the camera activity reached through the callback's
 * enclosing handler, handing it that activity's imagePath under "captureImage"; request code 1 is
 * what the activity gets back with the popup's result.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.Intent;

public final class CameraPopupLauncher implements Runnable {

    public final CameraXActivity.CaptureHandler.ImageSavedCallback captureHolder;

    public CameraPopupLauncher(CameraXActivity.CaptureHandler.ImageSavedCallback captureHolder) {
        this.captureHolder = captureHolder;
    }

    // opens the preview of the captured image
    @Override
    public void run() {
        Intent cameraPopUp = new Intent(captureHolder.enclosing.cameraActivity, CameraxImagePopUp.class);
        cameraPopUp.putExtra("captureImage", captureHolder.enclosing.cameraActivity.imagePath);
        captureHolder.enclosing.cameraActivity.startActivityForResult(cameraPopUp, 1);
    }
}
