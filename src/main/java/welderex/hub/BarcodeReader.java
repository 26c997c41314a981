/*
 * Decodes a barcode from a ZXing LuminanceSource by binarizing it with HybridBinarizer, wrapping
 * it in a BinaryBitmap and passing it to the wrapped Reader. As a ResultPointCallback it also
 * gathers candidate points reported during a decode. The points are cleared at the start of each
 * decode and read back as a copy through getResults.
 */
package welderex.hub;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

/**
 * This implementation can detect and decode a barcode image from a bitmap.
 */
public class BarcodeReader implements ResultPointCallback {

    /**
     * Points reported through foundPossibleResultPoint since the last decode started.
     */
    private List<ResultPoint> results;

    private Reader reader;

    /**
     * The reader to decode the image.
     */
    public BarcodeReader(Reader reader) {
        this.results = new ArrayList<>();
        this.reader = reader;
    }

    protected Result decodeInternal(BinaryBitmap image) {

        // Points from an earlier decode are dropped so getResults covers only this attempt.
        results.clear();

        Result result = null;

        try {
            // decodeWithState reuses the hints and format readers already set on a
            // MultiFormatReader instead of setting them again for each call.
            if (reader instanceof MultiFormatReader) {
                result = ((MultiFormatReader) reader).decodeWithState(image);
            } else {
                result = reader.decode(image);
            }
        } catch (Exception e) {
            // a failed decode yields null
        } finally {
            // Reset runs on success and on failure, so reader state does not carry into the next
            // image.
            reader.reset();
        }

        return result;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        results.add(point);
    }

    /**
     * Locates and decodes a barcode in a LuminanceSource image.
     */
    public Result decode(LuminanceSource bitmap) {
        BinaryBitmap image = buildBitmapInput(bitmap);
        return decodeInternal(image);
    }

    public List<ResultPoint> getResults() {
        return new ArrayList<>(results);
    }

    protected Reader getReader() {
        return reader;
    }

    protected BinaryBitmap buildBitmapInput(LuminanceSource bitmap) {
        HybridBinarizer source = new HybridBinarizer(bitmap);
        return new BinaryBitmap(source);
    }
}
