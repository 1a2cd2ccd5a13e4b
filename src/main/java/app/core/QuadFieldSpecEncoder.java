/*
 * Singleton TypeEncoder describing four ProtoMessage fields, tags 1 to 4, all with
 * FieldEncoding.DEFAULT, registered once during class initialization; its encode always throws, so
 * it never emits output.
 */
package app.core;

import encoding.TypeEncoder;
import shared.ProtoRuntime;

public final class QuadFieldSpecEncoder implements TypeEncoder {
  /**
   * Reading INSTANCE initializes the class and so triggers the registrations below, which run
   * after this instance is built.
   */
  public static final QuadFieldSpecEncoder INSTANCE = new QuadFieldSpecEncoder();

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
