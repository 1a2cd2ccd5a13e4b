/*
 * Integer counting helpers: binomial computes n choose k, and countSequences adds up
 * binomial-based counts while walking the sizes array from the front, so every count it returns is
 * built from binomial calls.
 */
package app.core;

public abstract class Combinatorics {

  // n choose k, dividing as it goes to keep the intermediate product small.
  public static int binomial(int n, int k) {
    // Example binomial(5, 2): smaller is 2 and k becomes 3, so the loop gives 5/1 = 5, then 5*4/2
    // = 10, and stops when n reaches 3.
    int smaller = Math.min(n - k, k);
    k = n - k > k ? n - k : k;
    int result = 1;
    int denom = 1;
    while (n > k) {
      result = result * n;
      if (denom <= smaller) {
        result = result / denom;
        denom += 1;
      }
      n -= 1;
    }
    while (denom <= smaller) {
      result = result / denom;
      denom += 1;
    }
    return result;
  }

  public static int countSequences(int[] sizes, int min, boolean unsmudged) {
    int target = 0;
    for (int size : sizes) {
      target += size;
    }
    int accumulator = 0;
    int count = 0;
    for (int sizeIndex = 0, size = sizes.length; sizeIndex < size - 1; sizeIndex += 1) {
      // The bit for sizeIndex stays set only until the first length is tried, so accumulator is
      // zero exactly when every earlier size exceeded 1 and this is not the first length; only
      // then can the unsmudged correction apply.
      accumulator |= (1 << sizeIndex);
      int length;
      for (length = 1; length < sizes[sizeIndex]; length += 1) {
        int remaining = target - length;
        int total = binomial(remaining - 1, size - sizeIndex - 2);
        if (unsmudged
            && accumulator == 0
            && remaining - (size - sizeIndex - 1) >= size - sizeIndex - 1) {
          total -= binomial(remaining - (size - sizeIndex), size - sizeIndex - 2);
        }
        if (size - sizeIndex - 1 > 1) {
          for (int end = remaining - (size - sizeIndex - 2); end > min; end -= 1) {
            total -= (size - 1 - sizeIndex) * binomial(remaining - end - 1, size - sizeIndex - 3);
          }
        } else if (remaining > min) {
          total -= 1;
        }
        count += total;
        accumulator &= ~(1 << sizeIndex);
      }
      target -= length;
    }
    return count;
  }
}
