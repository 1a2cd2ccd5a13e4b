/*
 * Provides a singleton encoder for a six-field message: its static initializer builds
 * default-encoding tag descriptors for fields 1 through 6, but encode writes nothing and always
 * throws.
 */
package app.core;

import encoders.Encoder;
import support.ProtoRuntime;

public final class MetricsEncoderConfig implements Encoder {
    public static final MetricsEncoderConfig INSTANCE = new MetricsEncoderConfig();

    // Property maps for fields 1 to 6 are built here but not kept.
    static {
        ProtoRuntime.discard(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(1, TagEncoding.DEFAULT)));
        ProtoRuntime.discard(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(2, TagEncoding.DEFAULT)));
        ProtoRuntime.discard(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(3, TagEncoding.DEFAULT)));
        ProtoRuntime.discard(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(4, TagEncoding.DEFAULT)));
        ProtoRuntime.discard(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(5, TagEncoding.DEFAULT)));
        ProtoRuntime.discard(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(6, TagEncoding.DEFAULT)));
    }

    @Override
    public final void encode(Object message, Object output) {
        // Whatever ProtoRuntime.fail returns for the message is thrown, so every use of this
        // encoder ends the encode call with that exception.
        throw ProtoRuntime.fail(message);
    }
}
