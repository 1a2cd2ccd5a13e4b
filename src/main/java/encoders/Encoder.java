package encoders;

import java.io.IOException;

/** Writes a message's fields to an output. */
public interface Encoder {
    void encode(Object message, Object output) throws IOException;
}
