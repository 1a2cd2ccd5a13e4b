package encoders;

import java.io.IOException;

/** Where an Encoder writes a message's fields. */
public interface ValueWriter {
    ValueWriter write(ProtoField field, Object value) throws IOException;
}
