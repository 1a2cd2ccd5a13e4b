/*
 * Encodes an ErrorInfo message by writing its errorCode value to the output writer as one field
 * tagged 1 with default encoding, through a single shared stateless instance.
 */
package app.core;

import encoders.Encoder;
import encoders.ProtoField;
import encoders.ValueWriter;
import java.io.IOException;
import support.ProtoRuntime;

public final class ErrorCodeEncoder implements Encoder {

    public static final ErrorCodeEncoder INSTANCE = new ErrorCodeEncoder();

    public static final ProtoField ERROR_CODE;

    static {
        ERROR_CODE = new ProtoField("errorCode", ProtoRuntime.unmodifiableCopy(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(1, TagEncoding.DEFAULT))));
    }

    @Override
    public final void encode(Object message, Object output) throws IOException {
        ((ValueWriter) output).write(ERROR_CODE, ((ErrorInfo) message).errorCode);
    }
}
