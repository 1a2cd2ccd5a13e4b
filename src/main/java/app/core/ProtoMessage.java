package app.core;

/** The key type of a field's tag property in a TypeEncoder's descriptors. */
public interface ProtoMessage {
}
