package app.core;

/** The type of the keys that KeyWrapper wraps; equal keys make equal wrappers. */
public interface Payload {
}
