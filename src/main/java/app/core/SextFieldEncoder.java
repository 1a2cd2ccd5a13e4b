/*
 * Singleton TypeEncoder whose static block registers six ProtoMessage entries, field tags 1
 * through 6, each with FieldEncoding.DEFAULT, when the class initializes; encode performs no
 * encoding and always throws ProtoRuntime.unsupported for the input.
 */
package app.core;

import encoding.TypeEncoder;
import shared.ProtoRuntime;

public final class SextFieldEncoder implements TypeEncoder {
  /**
   * INSTANCE is created first and the six registrations follow, because static initializers run in
   * textual order; touching INSTANCE is what starts them.
   */
  public static final SextFieldEncoder INSTANCE = new SextFieldEncoder();

  // Builds the descriptors for field tags 1 to 6; the results are not kept.
  static {
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(1, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(2, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(3, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(4, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(5, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(6, FieldEncoding.DEFAULT)));
  }

  @Override
  public final void encode(Object input, Object sink) {
    throw ProtoRuntime.unsupported(input);
  }
}
