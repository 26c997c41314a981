package welderex.hub;

import com.google.zxing.DecodeHintType;

import java.util.Map;

/**
 * Maps a set of decoding hints to the reader that applies them.
 */
public interface HintDecoder {
    /**
     * @param hints decoding hints
     * @return a {@link BarcodeReader} for the given hints
     */
    BarcodeReader decode( Map<DecodeHintType, ?> hints);
}
