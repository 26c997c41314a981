package welderex.hub;

import com.google.zxing.Dimension;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a BitMatrix.
 */
public final class DataMatrixWriter implements Writer {

  /**
   * Encode the given data to data Matrix. Using default parameters.
   *
   * @param msg                The data to encode
   * @param format             The format to use
   * @param widthHint          The preferred width in pixels
   * @param heightHint         The preferred height in pixels
   * @return {@link BitMatrix} representing encoded barcode image
   */
  @Override
  public BitMatrix encode(String msg, BarcodeFormat format, int widthHint, int heightHint) {
    return encode(msg, format, widthHint, heightHint, null);
  }

  /**
   * Encode the given data to data Matrix. Supports the options available via {@code EncodeHintType}
   *
   * @param contents           The data to encode
   * @param format             The format to use
   * @param width      The preferred width in pixels
   * @param height     The preferred height in pixels
   * @param hints      Additional parameters to supply to the encoder
   * @return {@link BitMatrix} representing encoded barcode image
   */
  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {

    // contents must be non-null. A zero width or height is allowed and yields the symbol at its
    // natural size.
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.DATA_MATRIX) {
      throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
    }

    if (width < 0 || height < 0) {
      throw new IllegalArgumentException(
          "Requested dimensions can't be negative: " + width + 'x' + height);
    }

    // Try to get force shape & min / max size
    SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
    Dimension minSize = null;
    Dimension maxSize = null;
    // Each hint is optional. Absent hints leave the shape at FORCE_NONE and the size bounds null,
    // and a hint of the wrong type fails its cast.
    if (hints != null) {
      SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
      if (requestedShape != null) {
        shape = requestedShape;
      }
      minSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
      if (minSize == null) {
        minSize = null;
      }
      maxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
      if (maxSize == null) {
        maxSize = null;
      }
    }

    //1. step: Data encodation
    String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);

    // The lookup uses the length of the high-level output, so it must follow that step.
    SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);

    //2. step: ECC generation
    String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

    //3. step: Module placement in Matrix
    DefaultPlacement placement =
        new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
    placement.place();

    //4. step: low-level encoding
    return buildMatrix(placement, symbolInfo, width, height);
  }

  /**
   * Builds a matrix of bits from the DataMatrix placement.
   * <p>
   * Uses the output of placement algorithm and adds the quite zone around the matrix.
   *
   * @param str   A placement from which to build the matrix
   * @param symbolInfo The symbol info to encode
   * @return The bits
   */
  private static BitMatrix buildMatrix(DefaultPlacement str,
                                       SymbolInfo symbolInfo,
                                       int reqWidth,
                                       int reqHeight) {
    int matrixWidth = symbolInfo.getSymbolDataWidth();
    int matrixHeight = symbolInfo.getSymbolDataHeight();
    ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

    // matrixX and matrixY are cursors into the output, kept apart from x and y because border
    // modules are inserted between data modules.
    int matrixY = 0;

    for (int y = 0; y < matrixHeight; y++) {
      // Fill the top edge with alternate 0 / 1
      int matrixX;
      if ((y % symbolInfo.matrixHeight) == 0) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
          matrix.setBoolean(matrixX, matrixY, (x % 2) == 0);
          matrixX++;
        }
        matrixY++;
      }
      matrixX = 0;
      for (int x = 0; x < matrixWidth; x++) {
        // Fill the left edge with full 1
        if ((x % symbolInfo.matrixWidth) == 0) {
          matrix.setBoolean(matrixX, matrixY, true);
          matrixX++;
        }
        matrix.setBoolean(matrixX, matrixY, str.getBit(x, y));
        matrixX++;
        // Fill the right edge with alternate 0 / 1
        if ((x % symbolInfo.matrixWidth) == (symbolInfo.matrixWidth - 1)) {
          matrix.setBoolean(matrixX, matrixY, (y % 2) == 0);
          matrixX++;
        }
      }
      matrixY++;
      // Fill the bottom edge with full 1
      if ((y % symbolInfo.matrixHeight) == (symbolInfo.matrixHeight - 1)) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
          matrix.setBoolean(matrixX, matrixY, true);
          matrixX++;
        }
        matrixY++;
      }
    }

    return placeMatrix(matrix, reqWidth, reqHeight);
  }

  // Takes the matrix and adds required whitespace (QuietZone) around it
  private static BitMatrix placeMatrix(ByteMatrix matrix, int reqWidth, int reqHeight) {
    int matrixWidth = matrix.getWidth();
    int matrixHeight = matrix.getHeight();

    // Apply scale
    int desiredWidth = Math.max(reqWidth, matrixWidth);
    int desiredHeight = Math.max(reqHeight, matrixHeight);
    // Scale is the largest whole factor that fits both sides, and the symbol is then centred.
    // Example: a 12x12 symbol in 100x50 gets scale min(8, 4) = 4, a 48x48 image, and offsets 26
    // and 1.
    int scale = Math.min(desiredWidth / matrixWidth, desiredHeight / matrixHeight);

    int offsetX = (desiredWidth - matrixWidth * scale) / 2;
    int offsetY = (desiredHeight - matrixHeight * scale) / 2;
    BitMatrix output;

    // Fallback to no padding
    if (reqHeight >= matrixHeight && reqWidth >= matrixWidth) {
      output = new BitMatrix(reqWidth, reqHeight);
    } else {
      // If either requested side is smaller than the symbol, scale is already 1 and the output is
      // exactly the symbol size.
      output = new BitMatrix(matrixWidth, matrixHeight);
      offsetX = 0;
      offsetY = 0;
    }

    output.clear();

    for (int matrixY = 0, outputY = offsetY; matrixY < matrixHeight; matrixY++, outputY += scale) {
      for (int matrixX = 0, outputX = offsetX; matrixX < matrixWidth; matrixX++, outputX += scale) {
        // Each set module becomes a scale by scale block.
        if (matrix.get(matrixX, matrixY) == 1) {
          output.setRegion(outputX, outputY, scale, scale);
        }
      }
    }
    return output;
  }

}
