package com.welderex.framework.api

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import com.welderex.framework.base.AppBaseApplication
import welderex.hub.JsonCheck
import welderex.hub.NetworkUtils
import welderex.hub.StringUtil
import java.io.File
import java.io.RandomAccessFile
import java.security.MessageDigest

/**
 * The framework's file facade: hands on to the hub's file helpers.
 */
class WelderexAppFileApi {
    companion object {
        fun isFileExist(path: String?): Boolean = NetworkUtils.fileExists(path)

        fun deleteFileOrDir(path: String?): Boolean = NetworkUtils.deleteFileOrDir(path)

        /** The text of an asset, or null when it can't be read. */
        fun getAssetFileText(path: String): String? =
            StringUtil.readAssetFile(AppBaseApplication.getContext(), path)

        /** A folder of the app's private storage, made when missing, ending in a separator: "<files>/data/". */
        fun getFileStoragePath(sub: String): String =
            File(AppBaseApplication.getContext().filesDir, sub).apply { mkdirs() }.path + File.separator

        /** The app's folder for downloads on external storage, or null when there is none. */
        fun getExternalDownloadDir(): String? =
            AppBaseApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path

        /** Copies an asset to a file; false when the asset can't be read or written. */
        fun copyAssetsFile(assetPath: String, destPath: String): Boolean =
            JsonCheck.readAssetBytes(assetPath)?.let { NetworkUtils.writeBytesToFile(destPath, it) != null } ?: false

        /**
         * A quick fingerprint of a file or an asset: the MD5 of its length and of [sampleSize]
         * bytes from its start, middle and end. "" when it can't be read.
         */
        fun getFileQuickHash(ctx: Context, file: File? = null, assetPath: String? = null, sampleSize: Int): String {
            return try {
                val bytes = when {
                    file != null -> RandomAccessFile(file, "r").use { f ->
                        sample(f.length(), sampleSize) { offset, buffer ->
                            f.seek(offset)
                            f.readFully(buffer)
                        }
                    }
                    assetPath != null -> ctx.assets.open(assetPath).use { it.readBytes() }.let { all ->
                        sample(all.size.toLong(), sampleSize) { offset, buffer ->
                            System.arraycopy(all, offset.toInt(), buffer, 0, buffer.size)
                        }
                    }
                    else -> return ""
                }
                StringUtil.bytesToHex(MessageDigest.getInstance("MD5").digest(bytes))
            } catch (e: Exception) {
                ""
            }
        }

        private fun sample(length: Long, size: Int, read: (Long, ByteArray) -> Unit): ByteArray {
            val out = java.io.ByteArrayOutputStream()
            out.write(length.toString().toByteArray())
            val n = minOf(size.toLong(), length).toInt()
            for (offset in longArrayOf(0, (length - n) / 2, length - n)) {
                val buffer = ByteArray(n)
                read(offset, buffer)
                out.write(buffer)
            }
            return out.toByteArray()
        }

        /** The bitmap compressed in [format]; the bitmap is recycled after when [recycle]. */
        fun getBitmapBytes(bitmap: Bitmap, format: Bitmap.CompressFormat, recycle: Boolean): ByteArray {
            val out = java.io.ByteArrayOutputStream()
            bitmap.compress(format, 100, out)
            if (recycle) bitmap.recycle()
            return out.toByteArray()
        }

        /** The file's name, without its folders. */
        fun getFileName(path: String): String = File(path).name
    }
}
