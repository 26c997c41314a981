// Stand-in giving code outside ZXing the RSS-expanded GTIN and weight decoder of ZXing 3.5.3
// (AI01weightDecoder, package-private): a subclass reads the GTIN and the weight from the
// information bits; addWeightCode and checkWeight are its own.
package com.google.zxing.oned.rss.expanded.decoders;

import com.google.zxing.common.BitArray;

public abstract class AbstractDecoder extends AI01weightDecoder {
    protected AbstractDecoder(BitArray information) {
        super(information);
    }

    protected final void appendNumber(StringBuilder buf, int currentPos) {
        encodeCompressedGtin(buf, currentPos);
    }

    protected final void appendValue(StringBuilder buf, int currentPos, int weightSize) {
        encodeCompressedWeight(buf, currentPos, weightSize);
    }
}
