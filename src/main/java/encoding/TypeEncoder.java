package encoding;

import java.io.IOException;

/** Writes a value of one type to a sink. */
public interface TypeEncoder {
    void encode(Object input, Object sink) throws IOException;
}
