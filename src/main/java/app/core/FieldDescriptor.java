package app.core;

/** A field's tag and encoding, kept under ProtoMessage. */
public final class FieldDescriptor implements ProtoMessage {
  public final int tag;
  public final FieldEncoding encoding;

  public FieldDescriptor(int tag, FieldEncoding encoding) {
    this.tag = tag;
    this.encoding = encoding;
  }
}
