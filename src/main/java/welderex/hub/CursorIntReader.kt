package welderex.hub

import android.database.Cursor
import kotlin.jvm.internal.Ref

/**
 * 从 Cursor 第一行读取第一个 Int，写入 result.element
 */
internal class CursorIntReader(
    private val result: Ref.IntRef,
    private val cursor: Cursor,
) {
    /**
     * The Int is read from the cursor held by this class, not from the argument. An empty cursor
     * leaves result.element as it was.
     */
    operator fun invoke(autoCloseCursor: Cursor) {
        if (autoCloseCursor.moveToFirst()) {
            result.element = cursor.getInt(0)
        }
    }
}
