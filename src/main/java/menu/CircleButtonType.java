package menu;

/**
 * The kind of button the circular menu shows: a round button with only an image, with its text
 * inside the circle, or with its text under the circle.
 */
public enum CircleButtonType {
    SimpleCircle,
    TextInsideCircle,
    TextOutsideCircle
}
