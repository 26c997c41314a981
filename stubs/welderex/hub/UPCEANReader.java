// Stand-in for ZXing 3.5.3's com.google.zxing.oned.UPCEANReader, whose getBarcodeFormat() is
// package-private there, so no reader outside ZXing's package can extend it: a one-dimensional
// reader that finds the start guard, decodes the middle digits and names its format.
package welderex.hub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;

import java.util.Map;

abstract class UPCEANReader extends OneDReader {
    /**
     * Abstract here; ZXing's UPCEANReader implements this decode itself.
     */
    public abstract Result decodeRow(int rowNumber, BitArray row, int[] startGuardRange, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException;

    protected abstract int decodeMiddle(BitArray row, int[] startRange, StringBuilder resultString)
            throws NotFoundException;

    abstract BarcodeFormat getBarcodeFormat();
}
