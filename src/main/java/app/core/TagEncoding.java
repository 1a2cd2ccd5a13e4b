/*
 * Lists the encodings a FieldTagImpl can carry; DEFAULT is its sole constant.
 */
package app.core;

public enum TagEncoding {
    DEFAULT
}
