package welderex.hub

import android.database.Cursor

/**
 * Reads a cursor's columns by name.
 */
object CursorReader {
    /** A blob larger than this may not fit the cursor window that reads it back. */
    private const val SAFE_BLOB_SIZE = 1024 * 1024

    /**
     * Null when the column is absent (getColumnIndex gives -1) or holds SQL NULL.
     */
    fun getBlob(c: Cursor, col: String): ByteArray? {
        val index = c.getColumnIndex(col)
        return if (index < 0 || c.isNull(index)) null else c.getBlob(index)
    }

    /**
     * The limit is 1024 * 1024 = 1048576 bytes; a blob of exactly that size is not over it.
     */
    fun isOverSafeBlobSize(bytes: ByteArray): Boolean = bytes.size > SAFE_BLOB_SIZE

    /** The column's text; null when the column is missing or null. */
    fun readString(c: Cursor, col: String): String? {
        val index = c.getColumnIndex(col)
        return if (index < 0 || c.isNull(index)) null else c.getString(index)
    }

    /**
     * Null, not 0, for a missing or null column, unlike readLong.
     */
    fun readInt(c: Cursor, col: String): Int? {
        val index = c.getColumnIndex(col)
        return if (index < 0 || c.isNull(index)) null else c.getInt(index)
    }

    /** The column's number; 0 when the column is missing or null. */
    fun readLong(c: Cursor, col: String): Long {
        val index = c.getColumnIndex(col)
        return if (index < 0 || c.isNull(index)) 0 else c.getLong(index)
    }
}
