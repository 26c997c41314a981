package cn.telleto.android.digitize.dictionary;

import android.content.Context;

import java.io.File;

/**
 * Finds a file the app already has by its name: in its private files, its external files or its
 * cache, in any folder below them.
 */
public class LocalFileSearch {

    private static final LocalFileSearch INSTANCE = new LocalFileSearch();

    public static LocalFileSearch getInstance() {
        return INSTANCE;
    }

    /** The path of the first file so named, or "" when there is none. */
    public String searchForFilePath(Context context, String fileName) {
        // Searched in this order and the first match wins. getExternalFilesDir can return null
        // when external storage is unavailable; find treats a null folder as empty.
        File[] roots = {context.getFilesDir(), context.getExternalFilesDir(null), context.getCacheDir()};
        for (File root : roots) {
            File found = find(root, fileName);
            if (found != null) {
                return found.getPath();
            }
        }
        return "";
    }

    private File find(File dir, String fileName) {
        // A null folder, or one listFiles can't read, yields nothing.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            // Depth-first in listFiles order, which is unspecified, so with several files of the
            // same name, which one is found isn't fixed.
            File found = child.isDirectory() ? find(child, fileName) : (child.getName().equals(fileName) ? child : null);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Keeps nothing open between searches, so there is nothing to close. */
    public void closeLocalFile() {
    }
}
