package welderex.hub;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.rss.expanded.decoders.AbstractDecoder;

import com.google.zxing.NotFoundException;

/**
 * <p>
 * Decoder for a 60-bit information field: a number after a 5-bit header,
 * followed by a 15-bit value starting at bit 45.
 * </p>
 */
abstract class NumericStringDecoder extends AbstractDecoder {
    private static final int FIRST_SEGMENT_BITS = 5;
    private static final int SECOND_SEGMENT_BITS = 15;

    @Override
    public String parseInformation() throws NotFoundException {
        // Any size other than exactly 60 bits is rejected as not found.
        if (getInformation().getSize() != 60) {
            throw NotFoundException.getNotFoundInstance();
        }
        StringBuilder numeric = new StringBuilder();
        appendNumber(numeric, FIRST_SEGMENT_BITS);
        // The value spans bits 45 to 59: 45 + 15 = 60, which is the full checked size.
        appendValue(numeric, 45,
                SECOND_SEGMENT_BITS);
        return numeric.toString();
    }

    NumericStringDecoder(BitArray information) {
        super(information);
    }
}
