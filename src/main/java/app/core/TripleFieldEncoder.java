/*
 * Singleton TypeEncoder whose static block registers ProtoMessage entries for field tags 1 to 3
 * once at class initialization; encode never writes to the sink and always throws.
 */
package app.core;

import encoding.TypeEncoder;
import shared.ProtoRuntime;

public final class TripleFieldEncoder implements TypeEncoder {
  /**
   * Static initializers run in textual order, so this instance exists before the three
   * registrations run.
   */
  public static final TripleFieldEncoder INSTANCE = new TripleFieldEncoder();

  // Builds the descriptors for field tags 1 to 3; the results are not kept.
  static {
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(1, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(2, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(3, FieldEncoding.DEFAULT)));
  }

  @Override
  public final void encode(Object input, Object sink) {
    throw ProtoRuntime.unsupported(input);
  }
}
