// Stand-in giving code outside ZXing the middle-part decoding of ZXing 3.5.3's EAN13Reader
// (decodeMiddle is protected there): the 13 digits between the guards and where they end.
package com.google.zxing.oned;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

public final class Ean13Middle {
    private Ean13Middle() {
    }

    public static int decodeMiddle(EAN13Reader reader, BitArray row, int[] startRange, StringBuilder result)
            throws NotFoundException {
        return reader.decodeMiddle(row, startRange, result);
    }
}
