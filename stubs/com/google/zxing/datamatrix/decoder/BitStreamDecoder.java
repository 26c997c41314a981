// Stand-in giving code outside ZXing its Data Matrix bit stream parser (DecodedBitStreamParser,
// package-private in ZXing 3.5.3): the corrected data bytes decoded to text.
package com.google.zxing.datamatrix.decoder;

import com.google.zxing.FormatException;
import com.google.zxing.common.DecoderResult;

public final class BitStreamDecoder {
    private BitStreamDecoder() {
    }

    public static DecoderResult decode(byte[] bytes) throws FormatException {
        return DecodedBitStreamParser.decode(bytes);
    }
}
