package app.core;

/** The key type of a field's tag property in an Encoder's fields. */
public interface FieldTag {
}
