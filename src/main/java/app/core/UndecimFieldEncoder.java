/*
 * Singleton TypeEncoder whose static block registers eleven ProtoMessage entries, field tags 1
 * through 11, each with FieldEncoding.DEFAULT, when the class first initializes. encode performs
 * no encoding: every call throws what ProtoRuntime.unsupported builds from the input.
 */
package app.core;

import encoding.TypeEncoder;
import shared.ProtoRuntime;

public final class UndecimFieldEncoder implements TypeEncoder {
  /**
   * INSTANCE is assigned before the static block runs, since static initializers execute top to
   * bottom; the first read of INSTANCE therefore triggers all eleven registrations.
   */
  public static final UndecimFieldEncoder INSTANCE = new UndecimFieldEncoder();

  // Builds the descriptors for field tags 1 to 11; the results are not kept.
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
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(7, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(8, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(9, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(10, FieldEncoding.DEFAULT)));
    ProtoRuntime.register(
        ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(11, FieldEncoding.DEFAULT)));
  }

  @Override
  public final void encode(Object input, Object sink) {
    // Every call ends in this throw: sink is never read or written, and input is used only to
    // build the exception.
    throw ProtoRuntime.unsupported(input);
  }
}
