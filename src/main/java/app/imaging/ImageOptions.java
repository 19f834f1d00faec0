package app.imaging;

import app.image.ImageOptionsBase;

/**
 * The options of one Glide image request, made empty and then set by the caller and handed to
 * RequestBuilder.apply.
 */
public class ImageOptions extends ImageOptionsBase<ImageOptions> {
}
