/*
 * Singleton TypeEncoder whose static block registers ProtoMessage entries for field tags 1 through
 * 4 when the class first initializes; encode never writes and always throws
 * ProtoRuntime.unsupported for the input.
 */
package app.core;

import encoding.TypeEncoder;
import shared.ProtoRuntime;

public final class QuadFieldEncoder implements TypeEncoder {
  /**
   * INSTANCE is assigned before the static block runs, because static initializers run in textual
   * order.
   */
  public static final QuadFieldEncoder INSTANCE = new QuadFieldEncoder();

  // Builds the descriptors for field tags 1 to 4; the results are not kept.
  static {
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(1, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(2, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(3, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(4, FieldEncoding.DEFAULT)));
  }

  @Override
  public final void encode(Object input, Object sink) {
    throw ProtoRuntime.unsupported(input);
  }
}
