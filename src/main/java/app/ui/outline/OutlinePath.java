package app.ui.outline;

/**
 * A path that a PathProvider adds an outline to.
 */
public class OutlinePath {
}
