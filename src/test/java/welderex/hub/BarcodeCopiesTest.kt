package welderex.hub

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.FormatException
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.oned.EAN13Writer
import com.google.zxing.oned.UPCAWriter
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Test

class BarcodeCopiesTest {
    /** The matrix drawn black on white, with [left] white columns before it, [width] wide in all. */
    private fun source(matrix: BitMatrix, width: Int = matrix.width, left: Int = 0, into: IntArray? = null): RGBLuminanceSource {
        val pixels = into ?: IntArray(width * matrix.height) { -1 }
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) if (matrix[x, y]) pixels[y * width + left + x] = 0xFF000000.toInt()
        return RGBLuminanceSource(width, matrix.height, pixels)
    }

    @Test
    fun dataMatrixWrittenIsReadBack() {
        val symbol = DataMatrixWriter().encode("Media 42", BarcodeFormat.DATA_MATRIX, 0, 0)
        val bits = Array(symbol.height) { y -> BooleanArray(symbol.width) { x -> symbol[x, y] } }
        assertEquals("Media 42", MatrixDecoder().decodeMatrix(bits).text)
    }

    @Test
    fun upcAIsReadAsItsDigitsAndOtherEan13IsRejected() {
        val upc = UPCAWriter().encode("012345678905", BarcodeFormat.UPC_A, 300, 60)
        assertEquals("012345678905", UpcAReader().decode(BinaryBitmap(HybridBinarizer(source(upc)))).text)

        val ean = EAN13Writer().encode("5901234123457", BarcodeFormat.EAN_13, 300, 60)
        try {
            UpcAReader().decode(BinaryBitmap(HybridBinarizer(source(ean))))
            throw AssertionError("an EAN-13 code not starting with 0 was read as UPC-A")
        } catch (expected: FormatException) {
        }
    }

    @Test
    fun severalQrCodesAreFoundAndPlacedInTheWholeImage() {
        val first = QRCodeWriter().encode("left", BarcodeFormat.QR_CODE, 200, 200)
        val second = QRCodeWriter().encode("right", BarcodeFormat.QR_CODE, 200, 200)
        val pixels = IntArray(600 * 200) { -1 }
        source(first, 600, 0, pixels)
        val image = BinaryBitmap(HybridBinarizer(source(second, 600, 400, pixels)))

        val found = MultiBarcodeReader(QRCodeReader()).decodeMultiple(image).associateBy { it.text }

        assertEquals(setOf("left", "right"), found.keys)
        assertEquals(true, found.getValue("right").resultPoints.all { it.x > 400 })
        assertEquals("left", BarcodeReader(MultiFormatReader()).decode(source(first)).text)
    }
}
