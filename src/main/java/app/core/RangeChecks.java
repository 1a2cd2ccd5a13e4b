/*
 * Validates a half-open range fromIndex to toIndex within a given length: out-of-bounds ends throw
 * IndexOutOfBoundsException, reversed ends throw IllegalArgumentException, and bounds are checked
 * first, so fromIndex 0, toIndex 0 and length 0 pass.
 */
package app.core;

public abstract class RangeChecks {

  public static void checkFromToIndex(int fromIndex, int toIndex, int length) {
    if (fromIndex < 0 || toIndex > length) {
      throw new IndexOutOfBoundsException(
          "fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + length);
    }
    if (fromIndex > toIndex) {
      throw new IllegalArgumentException(
          "fromIndex: " + fromIndex + " > toIndex: " + toIndex);
    }
  }
}
