/*
 * Declares a factory that builds a CarouselAdapter from a TimestampHolder.
 */
package app.model;

import app.media.CarouselAdapter;

public interface FormatterProvider {

    CarouselAdapter createFormatter(TimestampHolder holder);
}
