package com.welderex.framework.api

import android.database.Cursor
import com.welderex.log.api.WelderexLogApi
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The framework's database facade.
 */
class WelderexAppDBApi {
    companion object {
        /** Runs [block] on a cursor that has rows; the cursor is closed afterwards either way. */
        fun safeQuery(cursor: Cursor?, block: (Cursor) -> Unit) {
            // For a null cursor the block never runs and there is nothing to close.
            cursor ?: return
            try {
                // An empty cursor skips the block but is still closed. The block gets the cursor
                // before its first row and must move it itself.
                if (cursor.count > 0) {
                    block(cursor)
                }
            } finally {
                cursor.close()
            }
        }
    
        /** The app databases' key from its parts; null when a part is missing. */
        fun generateDbKey(deviceId: String?, appId: String?, uid: String?, version: String?, salt: String?): String? {
            // Any missing part gives null rather than a key built from the text "null".
            if (deviceId == null || appId == null || uid == null || version == null || salt == null) return null
            // The parts are joined with no separator before hashing.
            return WelderexAppStringApi.getMD5String(deviceId + appId + uid + version + salt)
        }

        /** A cached word's data as stored: gzipped, then encrypted under a key made from its uwid. */
        fun encryptWordData(data: ByteArray?, uwid: String?): ByteArray? {
            if (data == null || uwid == null) return null
            val zipped = ByteArrayOutputStream()
            // close() comes before toByteArray(), as only closing writes the gzip trailer.
            GZIPOutputStream(zipped).apply { write(data); close() }
            // Null when no key could be made from the uwid.
            return wordCipher(Cipher.ENCRYPT_MODE, uwid)?.doFinal(zipped.toByteArray())
        }

        /** The word's data back from [encryptWordData]; null when it can't be read. */
        fun decryptWordData(data: ByteArray?, uwid: String?): ByteArray? {
            if (data == null || uwid == null) return null
            return try {
                val zipped = wordCipher(Cipher.DECRYPT_MODE, uwid)?.doFinal(data) ?: return null
                GZIPInputStream(ByteArrayInputStream(zipped)).readBytes()
            } catch (e: Exception) {
                WelderexLogApi.exception("WelderexAppDBApi", e)
                null
            }
        }

        private fun wordCipher(mode: Int, uwid: String): Cipher? {
            // The first 16 characters become a 16-byte AES-128 key, as long as they are
            // single-byte characters.
            val key = WelderexAppStringApi.getMD5String(uwid)?.substring(0, 16) ?: return null
            return Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(mode, SecretKeySpec(key.toByteArray(), "AES")) }
        }
    

        fun isCursorNotEmpty(cursor: Cursor?): Boolean = cursor != null && cursor.count > 0

        fun closeCursor(cursor: Cursor?) {
            try {
                // A failure in close is logged, not thrown.
                cursor?.close()
            } catch (e: Exception) {
                WelderexLogApi.exception("WelderexAppDBApi", e)
            }
        }

        /** Ends the transaction: it is committed if it was marked successful, else rolled back. */
        fun commitTransaction(db: org.sqlite.database.sqlite.SQLiteDatabase?) = welderex.hub.DatabaseHelper.endTransactionSafely(db)
    }
}
