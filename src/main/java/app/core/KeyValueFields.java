package app.core;

import encoders.ProtoField;
import shared.ProtoRuntime;

/** The fields of a map entry: key under tag 1, value under tag 2. */
public abstract class KeyValueFields {
  public static final ProtoField KEY_FIELD =
      new ProtoField("key", ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(1, FieldEncoding.DEFAULT)));
  public static final ProtoField VALUE_FIELD =
      new ProtoField("value", ProtoRuntime.entry(ProtoMessage.class, new FieldDescriptor(2, FieldEncoding.DEFAULT)));
}
