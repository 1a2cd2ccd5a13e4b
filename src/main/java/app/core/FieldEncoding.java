/*
 * Lists the encodings a FieldDescriptor can carry; DEFAULT is its sole constant.
 */
package app.core;

public enum FieldEncoding {
  DEFAULT
}
