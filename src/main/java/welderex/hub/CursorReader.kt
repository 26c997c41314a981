package welderex.hub

import android.database.Cursor

/**
 * Reads a cursor's columns by name.
 */
object CursorReader {
    /** A blob larger than this may not fit the cursor window that reads it back. */
    private const val SAFE_BLOB_SIZE = 1024 * 1024

    fun getBlob(c: Cursor, col: String): ByteArray? {
        val index = c.getColumnIndex(col)
        return if (index < 0 || c.isNull(index)) null else c.getBlob(index)
    }

    fun isOverSafeBlobSize(bytes: ByteArray): Boolean = bytes.size > SAFE_BLOB_SIZE
}
