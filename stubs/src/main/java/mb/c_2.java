package mb;

import java.io.File;

/**
 * Stand-in for the crash-reporting library's file store (the shrinker named it mb.c_2): the
 * folder (b) where it keeps its files, such as its settings.
 */
public class c_2 {
    public final File b;

    public c_2(File folder) {
        this.b = folder;
    }
}
