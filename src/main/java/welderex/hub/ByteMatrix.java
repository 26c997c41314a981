package welderex.hub;

import java.util.Arrays;

/**
 * Renders to a byte[][].
 */
public final class ByteMatrix {

  /**
   * Stored row by row: bytes[y][x].
   */
  private final byte[][] bytes;
  private final int width;
  private final int height;

  public ByteMatrix(int width, int height) {
    bytes = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  /**
   * Sets all bytes in the matrix to the given value.
   *
   * @param value value to set
   */
  public void fill(byte value) {
    for (byte[] aByte : bytes) {
      Arrays.fill(aByte, value);
    }
  }

  /**
   * @return a string representation of the matrix, using 0 for 0, 1 for 1, and space for any other value.
   */
  @Override
  public String toString() {
    // Two characters per cell plus a newline per row.
    StringBuilder result = new StringBuilder(2 * width * height + 2);
    for (int y = 0; y < height; y++) {
      byte[] bytesY = bytes[y];
      for (int x = 0; x < width; x++) {
        byte b = bytesY[x];
        switch (b) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          default:
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }

  public  byte get(int x, int y) {
    return bytes[y][x];
  }

  /**
   * This is the internal array, so writes to it change the matrix.
   */
  public byte[][] getArray() {
    return bytes;
  }

  /** @return the height of the matrix */
  public  int getHeight() {
    return height;
  }

  /** @return the width of the matrix */
  public  int getWidth() {
    return width;
  }
  public void set(int x, int y, byte value) {
    bytes[y][x] = value;
  }

  public void setInt(int x, int y, int value) {
    // Keeps only the low 8 bits. For example, 300 is stored as 44.
    bytes[y][x] = (byte) value;
  }

  public  void setBoolean(int x, int y, boolean value) {
    // Stores 1 or 0, the two values toString prints as digits.
    bytes[y][x] = (value ? (byte) 1 : 0);
  }

}
