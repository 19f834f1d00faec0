/*
 * Shows a photo captured elsewhere, read from the file path in the "captureImage" intent extra,
 * and lets the user keep or discard it. Ok hands the same path back with RESULT_OK. Cancel and the
 * back key both delete the file before the screen closes, so only a kept image stays on disk. The
 * path is stored in a field when the screen is created, and the button handlers and back handling
 * all use it later.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;

import app.util.DebouncedViewClickListener;

import java.io.File;

public class CameraxImagePopUp extends BaseNavigationActivity {

    public ImageView previewImage;
    /**
     * Set once from the intent in onCreate and read by the back handler and both button handlers.
     */
    public String imagePath;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_camerax_image_pop_up;
    }

    @Override
    public final void onBackPressed() {
        // The file is deleted after the superclass back handling runs, so leaving with back
        // discards the capture just as Cancel does.
        super.onBackPressed();
        File file = new File(imagePath);
        file.delete();
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            previewImage = findViewById(R.id.imageViewCamerax);
            imagePath = getIntent().getStringExtra("captureImage");
            RequestOptions imageOptions = new RequestOptions();
            imageOptions = imageOptions.placeholder(R.drawable.category_default);
            // Memory and disk caching are both turned off, so a new capture written to a path
            // already loaded is read from disk again instead of showing a cached bitmap.
            imageOptions = imageOptions.skipMemoryCache(true);
            imageOptions = imageOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(this)
                    .load(Uri.fromFile(new File(imagePath)))
                    .apply(imageOptions)
                    .into(previewImage);

            findViewById(R.id.btnOk).setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public final void handleClick(View view) {
                    Intent resultIntent = new Intent();
                    // The caller gets back the same extra key and path it sent, which marks the
                    // image as kept.
                    resultIntent.putExtra("captureImage", imagePath);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    Toast.makeText(CameraxImagePopUp.this, getResources().getString(R.string.MsgText_ImgSaved), Toast.LENGTH_SHORT).show();
                }
            });

            findViewById(R.id.btnCancel).setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public final void handleClick(View view) {
                    // Cancel removes the file and returns no result, so the caller never receives
                    // a path.
                    new File(imagePath).delete();
                    finish();
                }
            });
        } catch (Exception e) {
            // Any failure while setting up the screen is logged, and the screen stays open without
            // its handlers.
            AppLogger.logException("onCreate", e, getClass().getSimpleName(), true);
        }
    }

}
