/*
 * Reads UPC-A barcodes by passing every decode to an EAN-13 reader and converting its result. A
 * UPC-A code is an EAN-13 code whose first digit is 0, so toUpcA accepts only results that start
 * with '0', drops that digit and reports the format as UPC_A; any other leading digit raises
 * FormatException.
 */
package welderex.hub;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import java.util.Map;

public final class UpcAReader extends UPCEANReader {
    private final UPCEANReader eanReader = new EAN13Reader();

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, FormatException {
        return toUpcA(this.eanReader.decode(image, hints));
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
        return toUpcA(this.eanReader.decode(image));
    }

    @Override
    public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints) throws NotFoundException, FormatException, ChecksumException {
        return toUpcA(this.eanReader.decodeRow(rowNumber, row, hints));
    }

    @Override
    protected int decodeMiddle(BitArray row, int[] startGuardRange, StringBuilder resultString) throws NotFoundException {
        // Not converted: the digits written to resultString still include the leading EAN-13
        // digit.
        return this.eanReader.decodeMiddle(row, startGuardRange, resultString);
    }

    @Override
    public Result decodeRow(int rowNumber, BitArray row, int[] startGuardPattern, Map<DecodeHintType, ?> hints) throws NotFoundException, FormatException, ChecksumException {
        return toUpcA(this.eanReader.decodeRow(rowNumber, row, startGuardPattern, hints));
    }

    @Override
    BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.UPC_A;
    }

    /**
     * Example: "0123456789012" becomes "123456789012", while "4006381333931" is rejected. Only the
     * text and the result points carry over, and the raw bytes are set to null.
     */
    private static Result toUpcA(Result result) throws FormatException {
        String eanText = result.getText();
        if (eanText.charAt(0) != '0') {
            throw FormatException.getFormatInstance();
        } else {
            String upcText = eanText.substring(1);
            return new Result(upcText, (byte[]) null, result.getResultPoints(), BarcodeFormat.UPC_A);
        }
    }
}
