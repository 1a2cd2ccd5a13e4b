/*
 * Wraps the Payload taken from a ValueHolder's value so it can serve as a key; equality defers to
 * EqualityChecks.equal on the payloads, and the hash comes from a one-element array.
 */
package app.core;

import common.EqualityChecks;
import model.ValueHolder;

import java.util.Arrays;

public final class KeyWrapper {
  public final Payload key;

  public KeyWrapper(ValueHolder input) {
    this.key = (Payload) input.value;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof KeyWrapper)) {
      return false;
    }
    KeyWrapper that = (KeyWrapper) o;
    return EqualityChecks.equal(this.key, that.key);
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[] {key});
  }
}
