/*
 * Decodes a Data Matrix symbol from a bit grid with ZXing types. The grid is read into a version
 * and a codeword stream, then split into blocks. Each block is repaired with Reed-Solomon over the
 * Data Matrix GF(256) field, and the data bytes are interleaved back into one array for
 * BitStreamDecoder.
 */
package welderex.hub;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.datamatrix.decoder.BitStreamDecoder;
import com.google.zxing.datamatrix.decoder.CodewordBlock;
import com.google.zxing.datamatrix.decoder.GridParser;
import com.google.zxing.datamatrix.decoder.Version;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

public final class MatrixDecoder {

  private final ReedSolomonDecoder rsDecoder;

  public MatrixDecoder() {
    this.rsDecoder = new ReedSolomonDecoder(GenericGF.DATA_MATRIX_FIELD_256);
  }

  /**
   * Corrects one block in place. The array holds data codewords followed by error-correction
   * codewords, so their count is length minus numDataCodewords. Bytes are widened with & 0xFF, so
   * -1 becomes 255, and a block beyond repair surfaces as ChecksumException.
   */
  private void correctBytes(byte[] codewordBytes, int numDataCodewords) throws ChecksumException {
    int numCodewords = codewordBytes.length;
    // First read into an array of ints
    int[] codewordsInts = new int[numCodewords];
    for (int i = 0; i < numCodewords; i++) {
      codewordsInts[i] = codewordBytes[i] & 0xFF;
    }
    int numECCodewords = codewordBytes.length - numDataCodewords;
    try {
      rsDecoder.decode(codewordsInts, numECCodewords);
    } catch (ReedSolomonException rse) {
      throw ChecksumException.getChecksumInstance();
    }
    // Copy back into array of bytes -- only need to worry about the bytes that were data
    // We don't care about errors in the error-correction codewords
    for (int i = 0; i < numDataCodewords; i++) {
      codewordBytes[i] = (byte) codewordsInts[i];
    }
  }

  public DecoderResult decode(BitMatrix bits) throws FormatException, ChecksumException {
    GridParser parser = new GridParser(bits);
    Version version = parser.readVersion();

    CodewordBlock[] dataBlocks = CodewordBlock.split(parser.readCodewords(), version);

    int totalBytes = 0;
    for (CodewordBlock dataBlock : dataBlocks) {
      totalBytes += dataBlock.getDataCount();
    }
    byte[] resultBytes = new byte[totalBytes];
    int resultOffset = 0;

    // Blocks were interleaved codeword by codeword, so data byte i of block b goes to i *
    // blockCount + b. With 2 blocks, block 0 fills 0, 2, 4 and block 1 fills 1, 3, 5.
    for (CodewordBlock dataBlock : dataBlocks) {
      byte[] codewordBytes = dataBlock.getCodewords();
      int numDataCodewords = dataBlock.getDataCount();

      correctBytes(codewordBytes, numDataCodewords);
      for (int i = 0; i < numDataCodewords; i++) {
        // De-interleave data bytes back into original order
        resultBytes[i * dataBlocks.length + resultOffset] = codewordBytes[i];
      }
      resultOffset++;
    }

    return BitStreamDecoder.decode(resultBytes);
  }

  /**
   * Each true cell of the image becomes a set bit in the BitMatrix.
   */
  public DecoderResult decodeMatrix(boolean[][] image) throws FormatException, ChecksumException {
    BitMatrix bits = BitMatrix.parse(image);
    return decode(bits);
  }
}
