package app.shape;

import app.ui.outline.OutlinePath;

/**
 * Adds the outline of an edge or corner, at the given position, to a path.
 */
public interface PathProvider {
    void buildPath(float x, float y, OutlinePath path);
}
