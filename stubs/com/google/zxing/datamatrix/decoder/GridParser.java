// Stand-in giving code outside ZXing its Data Matrix bit matrix parser (BitMatrixParser,
// package-private in ZXing 3.5.3): the symbol's version and its codewords.
package com.google.zxing.datamatrix.decoder;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;

public final class GridParser {
    private final BitMatrixParser parser;

    public GridParser(BitMatrix bits) throws FormatException {
        parser = new BitMatrixParser(bits);
    }

    public Version readVersion() {
        return parser.getVersion();
    }

    public byte[] readCodewords() throws FormatException {
        return parser.readCodewords();
    }
}
