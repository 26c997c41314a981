// Stand-in for ZXing 3.5.3's com.google.zxing.oned.EAN13Reader as a welderex.hub UPCEANReader:
// every step is done by ZXing's own EAN-13 reader.
package welderex.hub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.Ean13Middle;

import java.util.Map;

/**
 * A single ZXing EAN-13 reader, kept per instance, does all the work. decodeMiddle reaches that
 * reader's protected step through Ean13Middle.
 */
final class EAN13Reader extends UPCEANReader {
    private final com.google.zxing.oned.EAN13Reader reader = new com.google.zxing.oned.EAN13Reader();

    @Override
    public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        return reader.decodeRow(rowNumber, row, hints);
    }

    @Override
    public Result decodeRow(int rowNumber, BitArray row, int[] startGuardRange, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        return reader.decodeRow(rowNumber, row, startGuardRange, hints);
    }

    @Override
    protected int decodeMiddle(BitArray row, int[] startRange, StringBuilder resultString) throws NotFoundException {
        return Ean13Middle.decodeMiddle(reader, row, startRange, resultString);
    }

    @Override
    BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.EAN_13;
    }
}
