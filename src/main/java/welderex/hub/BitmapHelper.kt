/*
 * Decodes, transforms, encodes and stores Android bitmaps: it downsamples images from bytes or
 * resources, corrects the rotation recorded in EXIF data, captures views, stacks and composes
 * share images, builds QR code bitmaps and saves images to files and the system gallery. All work
 * is done by stateless companion functions that share only the log tag. Several helpers build on
 * each other: getImageUri and loadRotatedBitmap go through rotateBitmap, saveImageToGallery writes
 * through saveBitmapAsPng and releases through recycleBitmap, and createQrCodeBitmap2 picks a QR
 * version and size before calling encodeQrCode. Several functions recycle the bitmap they are
 * given, so callers must not reuse it afterwards.
 */
package welderex.hub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter as QrMatrixWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

class BitmapHelper {

    /**
     * Members are called through the class name, as in BitmapHelper.rotateBitmap(...); no instance
     * state exists, so calls need no particular order.
     */
    companion object {
        //------------------------------------------------------------------------------------------

        private val tag by lazy { BitmapHelper::class.java.simpleName }

        //------------------------------------------------------------------------------------------

        private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            // Reads the dimensions filled in by a bounds-only decode, so it must run after a pass
            // with inJustDecodeBounds set.
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            // Images already within the requested size keep a sample size of 1 and are decoded at
            // full resolution.
            if (height > reqHeight || width > reqWidth) {
                val halfHeight = height / 2
                val halfWidth = width / 2

                // Doubles the factor while halving the image still leaves both sides at least as
                // large as requested, so the result is the largest power of two that keeps the
                // decoded image no smaller than the request. For example, 4000x3000 with a request
                // of 1000x750 gives halves of 2000x1500: a factor of 1 passes and becomes 2, a
                // factor of 2 passes (1000, 750) and becomes 4, and a factor of 4 fails (500), so
                // the result is 4.
                while (halfHeight / inSampleSize >= reqHeight &&
                    halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }
            return inSampleSize
        }

        //------------------------------------------------------------------------------------------

        // 将Bitmap转换成字节数组
        fun bitmapToByteArray(
            bitmap: Bitmap?,
            bitmapFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG, // PNG JPEG
            recycle: Boolean
        ): ByteArray? {

            // A null bitmap gives null, with nothing compressed and nothing recycled.
            if(bitmap == null) {
                return null
            }

            var opts = ByteArrayOutputStream()
            // Quality 100 is passed to compress; the encoded bytes are already in the stream, so
            // recycling right after this line still leaves them intact.
            bitmap.compress(bitmapFormat, 100, opts)
            if (recycle) {
                bitmap.recycle()
            }
            val buffer = opts.toByteArray()
            try {
                opts.close()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag,e)
            }
            return buffer
        }

        //------------------------------------------------------------------------------------------

        fun encodeQrCode(content: String?, width: Int, height: Int, version: Int): Bitmap? {
            // A null content gives null. Any encoding failure, such as content that does not fit
            // the chosen version, is logged and also yields null.
            if(content == null) {
                return null
            }

            var bitmap: Bitmap? = null
            val qrMatrixWriter = QrMatrixWriter()
            try {
                val hints = HashMap<EncodeHintType, Any?>()

                // The version is forced rather than chosen by the encoder, which fixes the module
                // grid for a given version. Error correction is level M, and the quiet-zone margin
                // is one module.
                hints[EncodeHintType.QR_VERSION] = version
                hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M // L M Q H
                hints[EncodeHintType.MARGIN] = 1

                val bitMatrix = qrMatrixWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints)

                // The bit matrix is turned into the returned image by MatrixToBitmap.
                bitmap = MatrixToBitmap().toBitmap(bitMatrix)
            } catch (e: Exception) {
                WelderexLogApi.exception(tag,e)
            }
            return bitmap
        }

        //------------------------------------------------------------------------------------------

        fun decodeSampledByteArray(dataList: ByteArray?, reqWidth: Int, reqHeight: Int): Bitmap? {
            if(dataList == null) {
                return null
            }

            // Two decode passes: the first only fills outWidth and outHeight without allocating
            // pixels, and the second decodes for real with the computed sample size.
            // inJustDecodeBounds must be reset to false, or the second pass would also return no
            // pixels.
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(dataList, 0, dataList.size, options)

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
            options.inJustDecodeBounds = false
            // BitmapFactory returns null here when the bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(dataList, 0, dataList.size, options)
        }

        //------------------------------------------------------------------------------------------

        fun decodeSampledResource(resources: Resources, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap {
            // Uses the same two-pass bounds-then-decode approach as decodeSampledByteArray, but
            // reads from a drawable resource.
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(resources, resId, options)

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeResource(resources, resId, options)
        }

        //------------------------------------------------------------------------------------------

        fun readExifRotation(path: String?): Int {
            // Returns the clockwise rotation, in degrees, needed to show the image upright. A null
            // path, a missing tag (read as the default value 1), or any other orientation value,
            // including the mirrored ones, gives 0.
            if(path == null) {
                return 0
            }

            var degrees = 0
            try {
                val exifInterface = ExifInterface(path)

                val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)

                when(orientation) {
                    // The EXIF orientation values 3, 6 and 8 map to 180, 90 and 270 degrees.
                    3 -> degrees = 180
                    6 -> degrees = 90
                    8 -> degrees = 270
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return degrees
        }

        //------------------------------------------------------------------------------------------

        fun getImageUri(activity: Activity, path: String?): Uri? {
            if(path == null) {
                return null
            }

            val degree = readExifRotation(path)

            var imageUri: Uri

            // A rotated photo is decoded in full, rotated (which recycles the decoded original),
            // and inserted into MediaStore as a new image. Its content URI is then returned,
            // instead of a file URI to the unrotated file.
            if(degree != 0) {
                val originalBitmap = BitmapFactory.decodeFile(path)
                val bitmap = rotateBitmap(originalBitmap, degree)
                val pathToStoredBitmap = MediaStore.Images.Media.insertImage(activity.contentResolver, bitmap, null, null)
                imageUri = Uri.parse(pathToStoredBitmap)
            } else {
                val file = File(path)
                imageUri = Uri.fromFile(file)
            }

            return imageUri
        }

        //------------------------------------------------------------------------------------------

        fun captureViewBitmap(v: View?): Bitmap? {
            if(v == null) {
                return null
            }

            var bitmap: Bitmap? = null

            try {
                // A WebView is measured with an UNSPECIFIED spec of size 0 so that it reports its
                // full content size. It is then laid out at that size before drawing, so the
                // capture covers more than the visible area.
                if(v is WebView) {
                    v.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0))
                    v.layout(0, 0, v.measuredWidth, v.measuredHeight)

                    v.isDrawingCacheEnabled = true
                    v.buildDrawingCache()
                    // The canvas wraps the new bitmap, and v.draw renders the view into it at its
                    // measured size.
                    bitmap = Bitmap.createBitmap(v.measuredWidth, v.measuredHeight, Bitmap.Config.ARGB_8888)
                    val bigCanvas = Canvas(bitmap)
                    val paint = Paint()
                    bigCanvas.drawBitmap(bitmap, 0f, v.measuredHeight.toFloat(), paint)
                    v.draw(bigCanvas)

                    v.isDrawingCacheEnabled = false
                    v.destroyDrawingCache()
                } else {
                    // Other views are not re-measured: the capture uses their current measured
                    // size, so the view must already have been laid out.
                    v.isDrawingCacheEnabled = true
                    v.buildDrawingCache()
                    bitmap = Bitmap.createBitmap(v.measuredWidth, v.measuredHeight, Bitmap.Config.ARGB_8888)
                    val bigCanvas = Canvas(bitmap)
                    val paint = Paint()
                    bigCanvas.drawBitmap(bitmap, 0f, v.measuredHeight.toFloat(), paint)
                    v.draw(bigCanvas)

                    v.isDrawingCacheEnabled = false
                    v.destroyDrawingCache()
                }
            }catch (e: Exception) {
                WelderexLogApi.exception(tag,e)
            }

            return bitmap
        }

        //------------------------------------------------------------------------------------------

        fun recycleBitmap(bitmap: Bitmap?) {
            // Already-recycled bitmaps are skipped, so calling this more than once on the same
            // bitmap is harmless.
            if (bitmap == null || bitmap.isRecycled) {
                return
            }
            bitmap.recycle()
        }

        //------------------------------------------------------------------------------------------

        fun rotateBitmap(originalBitmap: Bitmap?, degree: Int): Bitmap? {
            if(originalBitmap == null) {
                return null
            }

            val matrix = Matrix()
            matrix.postRotate(degree.toFloat())

            // The filter flag smooths pixels when the rotation is not a multiple of 90 degrees.
            // For 90 or 270 degrees, width and height swap in the result.
            val bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.width, originalBitmap.height, matrix, true)

            // The source is recycled after the copy is made, so callers must use only the returned
            // bitmap.
            if(!originalBitmap.isRecycled) {
                originalBitmap.recycle()
            }
            return bitmap
        }

        //------------------------------------------------------------------------------------------

        fun loadRotatedBitmap(path: String?, degree: Int) : Bitmap? {

            if(path == null) {
                return null
            }

            // decodeFile yields null for an unreadable file, and rotateBitmap then passes that
            // null through.
            val originalBitmap = BitmapFactory.decodeFile(path)

            return rotateBitmap(originalBitmap,degree)
        }

        //------------------------------------------------------------------------------------------

        fun saveBitmapAsPng(bitmap: Bitmap?, imagePath: String): Boolean {
            // Returns false for a null or recycled bitmap. It also returns false for any
            // IOException while opening or writing the file, and true once the compressed PNG is
            // written.
            if (bitmap == null || bitmap.isRecycled) {
                return false
            }

            try {
                val fos = FileOutputStream(imagePath)
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos)
                fos.close()
            } catch (e: IOException) {
                WelderexLogApi.exception(tag,e)
                return false
            }
            return true
        }

        //------------------------------------------------------------------------------------------

        fun saveImageToGallery(bitmap: Bitmap?): Boolean {
            if (bitmap == null) {
                return false
            }

            var result = true
            try {
                // The file name is the current time in milliseconds plus .png, placed in the app's
                // image storage directory.
                val fileName = WelderexAppFileApi.getFileStoragePath("image/") + System.currentTimeMillis() + ".png"

                // 首先保存图片
                val file = File(fileName)

                WelderexLogApi.error(tag, "saveImageToGallery file=" + file.absoluteFile)

                val filePath = file.absolutePath

                // The remaining steps run only if the file was written.
                result = saveBitmapAsPng(bitmap,filePath)

                if(result) {
                    val application = AppBaseApplication.Companion

                    // 其次把文件插入到系统媒体库
                    MediaStore.Images.Media.insertImage(application.getInstance().contentResolver, bitmap, file.name, null)

                    // 最后通知图库更新
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val uri = Uri.fromFile(file)
                    intent.data = uri
                    application.getInstance().sendBroadcast(intent)
                }

            } catch (e: Exception) {
                result = false
                WelderexLogApi.exception(tag,e)
            } finally {
                // The bitmap is recycled on every path, including success and failure, so the
                // caller's bitmap is unusable after this call.
                recycleBitmap(bitmap)
            }

            return result
        }

        //------------------------------------------------------------------------------------------

        fun createQrCodeBitmap2(btnContent: String?): Bitmap? {
            // Null or empty content gives null.
            if(btnContent == null || btnContent.isEmpty()) {
                return null
            }

            val v = qrVersionForLength(btnContent.length)
            // The size grows by 10 dp per version step around 170 dp at version 10. For example,
            // version 8 gives 150, version 10 gives 170 and version 14 gives 210. That value is
            // converted with dip2px, scaled by 0.75, then divided by the display density below (1
            // when metrics are unavailable) and truncated to whole pixels.
            var dip = WelderexAppUiApi.dip2px((v - 10) * 10 + 170F) * 0.75f

            val resources = AppBaseApplication.Companion.getInstance().resources
            val densityDpi: DisplayMetrics? = resources?.displayMetrics
            val denstiyDpi = if(densityDpi != null) {
                densityDpi.density
            } else {
                1F
            }

            val scaleSize = (dip / denstiyDpi).toInt()

            WelderexLogApi.error(tag,"createQrCodeBitmap() length="+btnContent.length+" version="+v+"  scaleSize="+scaleSize)

            // The same size is used for width and height, so the QR bitmap is square.
            return encodeQrCode(btnContent, scaleSize, scaleSize, v)
        }

        //------------------------------------------------------------------------------------------

        fun stackBitmapsVertically(vararg bitmaps: Bitmap): Bitmap? {
            var width = 0
            var height = 0

            // Height is the sum of all parts. With no parts, both sizes stay 0, and
            // Bitmap.createBitmap throws for a zero size.
            for (part in bitmaps) {
                width = part.width
                height += part.height
            }

            // Create bitmap to compose individual bitmaps.
            val composite = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(composite)

            var nextStart = 0
            // Each part is drawn at the left edge, directly below the previous one, at a running
            // offset.
            for (part in bitmaps) {
                canvas.drawBitmap(part, 0f, nextStart.toFloat(), null)
                nextStart += part.height
            }

            return composite
        }

        //------------------------------------------------------------------------------------------

        fun composeShareImage(mContext: Context, logo: Bitmap?, qrContent: Bitmap?, invitationCode: Bitmap?): Bitmap? {
            // The QR image and the invitation code are both required. The logo is optional and
            // only changes the top band and its own overlay.
            if(qrContent == null || invitationCode == null) {
                return null
            }

            val w = qrContent.width
            // A logo gets a band of 80 dp above the QR image; the canvas holds the band, the QR
            // image and the invitation code.
            val qrTop = if (logo == null) 0 else DpConverter.dpToPx(mContext, 80F)
            val h = qrTop + qrContent.height + invitationCode.height

            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

            // The canvas is filled white first, so the band above the QR image and any area the
            // parts do not cover stay white.
            bitmap.eraseColor(ContextCompat.getColor(mContext, android.R.color.white))

            val canvas = Canvas(bitmap)

            canvas.drawBitmap(qrContent, 0f, qrTop.toFloat(), null)

            val margin = DpConverter.dpToPx(mContext, 8F)

            // The logo sits in the top-right corner, inset by an 8 dp margin from the top and
            // right edges.
            logo?.let { canvas.drawBitmap(it, (w-logo.width-margin).toFloat(),margin.toFloat(), null) }

            // The invitation code is placed right below the QR image.
            canvas.drawBitmap(invitationCode, 0f, (qrTop + qrContent.height).toFloat(), null)

            return bitmap
        }

        //------------------------------------------------------------------------------------------

        private fun qrVersionForLength(length: Int) = when {
            // Maps content length to a QR version: lengths below 152 use version 8, each following
            // threshold raises the version by one, and 331 or more uses version 14. For example,
            // length 200 falls under 213 and gives version 10.
            length < 152 -> 8
            length < 180 -> 9
            length < 213 -> 10
            length < 251 -> 11
            length < 287 -> 12
            length < 331 -> 13
            else -> 14
        }

        //------------------------------------------------------------------------------------------
    }
}
