package welderex.hub;

import cn.telleto.android.digitize.app.DigitizeApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's file paths and file operations.
 */
public final class DbPathUtil {

    private DbPathUtil() {
    }

    /** The prefix of a database log line for the given step. */
    public static String getLogPrefix(int step) {
        // Step 3 gives "db[3]".
        return "db[" + step + "]";
    }

    /** The path of the named database in the app's database directory, which is made if missing. */
    public static String getDbName(String dbName) {
        File file = DigitizeApplication.getAppContext().getDatabasePath(dbName);
        File dir = file.getParentFile();
        // Null only when the directory is missing and cannot be made; an existing directory is
        // used as it is.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return file.getPath();
    }

    /** Whether a new database can be made at the path: an unreadable file there is removed first. */
    public static boolean canCreate(String dbPath) {
        File file = new File(dbPath);
        // Any file already at the path is deleted before the parent directory is checked, so a
        // false result may still have removed it.
        return (!file.exists() || file.delete()) && file.getParentFile() != null && file.getParentFile().canWrite();
    }

    /** A database file that exists and is not plain SQLite (whose files begin with its header). */
    public static boolean isEncryptedDb(String dbPath) {
        File file = new File(dbPath);
        // A missing or empty file counts as not encrypted.
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        byte[] header = new byte[16];
        try (InputStream in = new FileInputStream(file)) {
            // A file that gives fewer than 16 bytes, or whose start is not the SQLite header text
            // "SQLite format 3", counts as encrypted.
            return in.read(header) < 16 || !new String(header, StandardCharsets.US_ASCII).startsWith("SQLite format 3");
        } catch (IOException e) {
            // A read failure also counts as encrypted.
            return true;
        }
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles gives null for a plain file, so files skip the loop. Children go first because
        // only an empty directory can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child that fails to delete is ignored here; the directory's own delete then
                // fails and the call returns false.
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** The app's cache folder, ending in a separator. */
    public static String getCacheDirPath() {
        // The trailing separator lets callers append names directly.
        return DigitizeApplication.getAppContext().getCacheDir().getPath() + File.separator;
    }

    /** The app's data directory, ending in a separator. */
    public static String getDataPath() {
        return DigitizeApplication.getAppContext().getFilesDir().getPath() + File.separator;
    }

    /** The file's text (UTF-8); null when it can't be read. */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return StringUtil.readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes the cached sounds (the cache's audio folder). */
    public static void clearSoundCache() {
        delete(getCacheDirPath() + PathConstants.audioDir);
    }

    /** Deletes the cached pictures, which the image loader keeps at the top of the cache folder. */
    public static void clearPictureCache() {
        // Only plain files directly in the cache folder are deleted; subfolders such as the audio
        // one stay.
        File[] files = new File(getCacheDirPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /** Deletes the words looked up. */
    public static void clearHistory() {
        MemoDao.clearHistory();
    }

    public static void clearAllCache() {
        clearSoundCache();
        clearPictureCache();
        clearHistory();
    }

    /** Where a downloaded package name plus extension is kept; when temp, its file while downloading. */
    public static String buildFilePath(String name, String extension, boolean temp) {
        File dir = new File(getDataPath() + PathConstants.downloadDir);
        // The mkdirs result is not checked; a folder that already exists is fine.
        dir.mkdirs();
        // Name "x" with ".zip" gives ".../x.zip"; with temp, the temp extension is appended after
        // that.
        return dir.getPath() + File.separator + name + (extension == null ? "" : extension) + (temp ? PathConstants.tempExt : "");
    }

    /** Where offline dictionary packages are unpacked. */
    public static String getDictDir() {
        return getDataPath() + "dict/";
    }

    /** The bytes free where the app keeps its files. */
    public static long getFreeSpace() {
        // Usable space is what this app may write, which can be less than the disk's free space.
        return new File(getDataPath()).getUsableSpace();
    }

    /** The file's length; 0 when there is no such file. */
    public static long getFileLength(String path) {
        // File.length() is 0 for a missing file, so no exists check is needed.
        return path == null ? 0 : new File(path).length();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Deletes everything in the folder, and keeps the folder. */
    public static void clearDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Subfolders are removed with everything in them; only dir itself stays.
                delete(child);
            }
        }
    }
}
