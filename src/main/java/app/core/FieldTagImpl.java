package app.core;

/** A field's tag and encoding, kept under FieldTag. */
public final class FieldTagImpl implements FieldTag {
    public final int tag;
    public final TagEncoding encoding;

    public FieldTagImpl(int tag, TagEncoding encoding) {
        this.tag = tag;
        this.encoding = encoding;
    }
}
