/*
 * Singleton TypeEncoder that registers ProtoMessage entries for field tags 1 to 5 in a static
 * block, once per class load; encode throws for every input and leaves the sink untouched.
 */
package app.core;

import encoding.TypeEncoder;
import shared.ProtoRuntime;

public final class QuintFieldEncoder implements TypeEncoder {
  /**
   * Static initializers run top to bottom, so INSTANCE exists before any of the five
   * registrations; the first access to INSTANCE is what runs them.
   */
  public static final QuintFieldEncoder INSTANCE = new QuintFieldEncoder();

  // Builds the descriptors for field tags 1 to 5; the results are not kept.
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
  }

  @Override
  public final void encode(Object input, Object sink) {
    throw ProtoRuntime.unsupported(input);
  }
}
