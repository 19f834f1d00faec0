package filelist;

import android.graphics.drawable.Drawable;

/**
 * One row of the attachment file browser: a file or folder name with its icon. Entries sort by
 * name, ignoring case.
 */
public class FileEntry implements Comparable<FileEntry> {
    public final String name;
    public final Drawable icon;

    public FileEntry(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }

    @Override
    public int compareTo(FileEntry other) {
        return name.compareToIgnoreCase(other.name);
    }
}
