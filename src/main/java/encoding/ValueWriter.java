package encoding;

import encoders.ProtoField;

import java.io.IOException;

/** Where a TypeEncoder writes the fields of a value. */
public interface ValueWriter {
    ValueWriter add(ProtoField field, Object value) throws IOException;
}
