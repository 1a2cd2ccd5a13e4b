/*
 * Singleton TypeEncoder whose static block registers ProtoMessage entries for field tags 1 and 2
 * once, when the class initializes; encode writes nothing and always throws what
 * ProtoRuntime.unsupported returns.
 */
package app.core;

import encoding.TypeEncoder;
import shared.ProtoRuntime;

public final class DualFieldEncoder implements TypeEncoder {
  public static final DualFieldEncoder INSTANCE = new DualFieldEncoder();

  // Builds the descriptors for field tags 1 and 2; the results are not kept.
  static {
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(1, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(2, FieldEncoding.DEFAULT)));
  }

  @Override
  public final void encode(Object input, Object sink) {
    throw ProtoRuntime.unsupported(input);
  }
}
