package app.image;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * The options of a Glide image request (placeholder, signature, crop, ...), as the app's image
 * loaders type them: Glide's BaseRequestOptions.
 */
public abstract class ImageOptionsBase<T extends ImageOptionsBase<T>> extends BaseRequestOptions<T> {
}
