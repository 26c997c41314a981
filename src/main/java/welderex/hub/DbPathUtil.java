package welderex.hub;

import java.io.File;

/**
 * The app's file paths and file operations.
 */
public final class DbPathUtil {

    private DbPathUtil() {
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
