/*
 * Finds several barcodes in one image by running a single-barcode Reader on shrinking regions.
 * decodeMultiple starts decodeSegments on the whole image. Each call decodes one code, records it
 * unless its text was already found, then recurses into the strips left of, above, right of and
 * below that code's points. Offsets carry each crop's origin, so translateResult reports points in
 * the original image's coordinates.
 */
package welderex.hub;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.multi.MultipleBarcodeReader;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MultiBarcodeReader implements MultipleBarcodeReader {

  /**
   * Strips narrower than 100 pixels beyond the found code are not searched.
   */
  private static final int MIN_DIMENSION = 100;

  private final Reader reader;
  /**
   * Depths 0 to 4 are decoded, so there are at most five levels, and each level can branch four
   * ways.
   */
  private static final int MAX_DEPTH = 4;

  private void decodeSegments(BinaryBitmap image, Map<DecodeHintType, ?> hints,
                              List<Result> results, int xOffset, int yOffset, int currentDepth) {

    if (currentDepth > MAX_DEPTH) {
      return;
    }

    Result result;
    try {
      // Any ReaderException quietly ends this branch, so a region without a code adds nothing.
      result = reader.decode(image, hints);
    } catch (ReaderException re) {
      return;
    }

    boolean alreadyFound = false;
    // Duplicates are matched on text alone, so a code seen from several crops is stored once, with
    // the points from the first crop that found it.
    for (Result existingResult : results) {
      if (existingResult.getText().equals(result.getText())) {
        alreadyFound = true;
        break;
      }
    }

    if (!alreadyFound) {
      results.add(translateResult(result, xOffset, yOffset));
    }

    ResultPoint[] resultPoints = result.getResultPoints();
    if (resultPoints == null || resultPoints.length == 0) {
      return;
    }

    int width = image.getWidth();
    int height = image.getHeight();
    // Min starts at the image size and max at zero, so the first non-null point sets all four
    // bounds.
    float minX = width;
    float minY = height;
    float maxX = 0.0f;
    float maxY = 0.0f;
    for (ResultPoint point : resultPoints) {
      if (point == null) {
        continue;
      }

      float x = point.getX();
      float y = point.getY();
      if (x < minX) {
        minX = x;
      }
      if (y < minY) {
        minY = y;
      }
      if (x > maxX) {
        maxX = x;
      }
      if (y > maxY) {
        maxY = y;
      }
    }

    // Look for further barcodes in the regions left, above, right and below the found one
    if (minX > MIN_DIMENSION) {
      // Left and upper crops start at the current origin, so the offsets pass through unchanged.
      decodeSegments(image.crop(0,0,(int)minX,height), hints, results, xOffset, yOffset, currentDepth + 1);
    }
    if (minY > MIN_DIMENSION) {
      decodeSegments(image.crop(0,0,width,(int)minY), hints, results, xOffset, yOffset, currentDepth + 1);
    }
    if (maxX < width - MIN_DIMENSION) {
      // Right crop starts at maxX: with width 640 and maxX 400, since 400 < 540 a 240-wide crop is
      // searched and its points are shifted 400 further right.
      decodeSegments(image.crop((int)maxX,0,width - (int)maxX,height), hints, results, xOffset + (int)maxX, yOffset, currentDepth + 1);
    }
    if (maxY < height - MIN_DIMENSION) {
      decodeSegments(image.crop(0,(int)maxY,width,height - (int)maxY), hints, results, xOffset, yOffset + (int)maxY, currentDepth + 1);
    }
  }

  private static Result translateResult(Result result, int xOffset, int yOffset) {
    // Without points the result is returned as is; null points stay null in the copy.
    if (result.getResultPoints() == null) {
      return result;
    }
    ResultPoint[] oldResultPoints = result.getResultPoints();
    ResultPoint[] newPoints = new ResultPoint[oldResultPoints.length];
    for (int i = 0; i < oldResultPoints.length; i++) {
      ResultPoint oldPoint = oldResultPoints[i];
      if (oldPoint != null) {
        newPoints[i] = new ResultPoint(oldPoint.getX() + xOffset, oldPoint.getY() + yOffset);
      }
    }
    // The copy keeps the text, raw bytes, bit count, format, timestamp and metadata; only the
    // points move.
    Result newResult = new Result(result.getText(), result.getRawBytes(), result.getNumBits(), newPoints, result.getBarcodeFormat(), result.getTimestamp());
    newResult.putAllMetadata(result.getResultMetadata());
    return newResult;
  }

  public MultiBarcodeReader(Reader reader) {
    this.reader = reader;
  }

  @Override
  public Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException {
    return decodeMultiple(image, null);
  }

  @Override
  public Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException {
    List<Result> results = new ArrayList<>();
    decodeSegments(image, hints, results, 0, 0, 0);
    // No results is reported as NotFoundException rather than as an empty array.
    if (results.isEmpty()) {
      throw NotFoundException.getNotFoundInstance();
    }
    return results.toArray(new Result[results.size()]);
  }
}
