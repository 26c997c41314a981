package com.welderex.framework.api

import android.database.Cursor

/**
 * The framework's database facade.
 */
class WelderexAppDBApi {
    companion object {
        /** Runs [block] on a cursor that has rows; the cursor is closed afterwards either way. */
        fun safeQuery(cursor: Cursor?, block: (Cursor) -> Unit) {
            cursor ?: return
            try {
                if (cursor.count > 0) {
                    block(cursor)
                }
            } finally {
                cursor.close()
            }
        }
    }
}
