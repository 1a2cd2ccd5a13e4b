/*
 * Provides a singleton encoder whose static setup builds tag descriptors for three fields, while
 * every call to encode throws instead of writing output.
 */
package app.core;

import encoders.Encoder;
import support.ProtoRuntime;

public final class EventEncoderConfig implements Encoder {

    public static final EventEncoderConfig INSTANCE = new EventEncoderConfig();

    // Property maps for fields 1 to 3 are built here but not kept.
    static {
        ProtoRuntime.discard(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(1, TagEncoding.DEFAULT)));
        ProtoRuntime.discard(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(2, TagEncoding.DEFAULT)));
        ProtoRuntime.discard(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(3, TagEncoding.DEFAULT)));
    }

    @Override
    public final void encode(Object message, Object output) {
        // The exception thrown is the one ProtoRuntime.fail builds from the given message.
        throw ProtoRuntime.fail(message);
    }
}
