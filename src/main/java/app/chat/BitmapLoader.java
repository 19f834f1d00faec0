package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.evdenor.xnappsalesng.khz.R;

/**
 * Loads the chat screens' avatars and attachment previews as bitmaps, scaled down so that a list
 * of them stays small in memory.
 */
public class BitmapLoader {
    /** Longest side, in pixels, of a loaded preview. */
    private static final int MAX_SIZE = 256;

    public final Context context;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * A drawable resource as a bitmap (avatars and status dots).
     */
    public Bitmap loadBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * The preview of an image file; null when the file can't be decoded.
     */
    public BitmapDrawable loadDrawable(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The placeholder shown while an attachment is not downloaded yet.
     */
    public BitmapDrawable loadDefaultDrawable() {
        return new BitmapDrawable(context.getResources(), loadBitmap(R.drawable.action_image));
    }

    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (width / (sample * 2) >= MAX_SIZE && height / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        return sample;
    }
}
