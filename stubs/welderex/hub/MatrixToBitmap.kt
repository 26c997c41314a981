// Stand-in for zxing-android-embedded's BarcodeEncoder.createBitmap (com.journeyapps, not served
// here): a bit matrix drawn as a bitmap, black where a bit is set and white elsewhere.
package welderex.hub

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.common.BitMatrix

class MatrixToBitmap {
    fun toBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                pixels[y * width + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }
}
