package app.callbacks;

/**
 * Receives a tap on a page title of the product carousel header, by the page's position.
 */
public interface CarouselActionListener {

    /** The header of the page at position was tapped. */
    void onClick(int position);
}
