/*
 * The callback runs on the executor the caller passes, and a failed write is reported through
 * onError.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's still capture use case (camera-core is not served here). There is no
 * camera device behind it: a capture writes a plain 640x480 picture of one solid colour as a
 * JPEG to the output file and reports it saved.
 */
public final class ImageCapture extends UseCase {

    public int targetRotation;

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
        public final File file;

        OutputFileResults(File file) {
            this.file = file;
        }
    }

    public static final class OutputFileOptions {
        public final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public void takePicture(final OutputFileOptions options, Executor executor, final OnImageSavedCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                    picture.eraseColor(Color.DKGRAY);
                    try (FileOutputStream out = new FileOutputStream(options.file)) {
                        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    callback.onImageSaved(new OutputFileResults(options.file));
                } catch (Exception e) {
                    callback.onError(new ImageCaptureException("Capture failed", e));
                }
            }
        });
    }

    public static final class Builder {
        private int targetRotation;

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public ImageCapture build() {
            ImageCapture capture = new ImageCapture();
            // Rotation is only stored: takePicture writes the same upright picture for any value,
            // while CameraX uses it to orient saved images.
            capture.targetRotation = targetRotation;
            return capture;
        }
    }
}
