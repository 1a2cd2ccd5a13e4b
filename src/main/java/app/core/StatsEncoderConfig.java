/*
 * Provides a singleton encoder for a four-field message whose static block builds tag descriptors
 * for fields 1 to 4 with default encoding and whose encode method only throws.
 */
package app.core;

import encoders.Encoder;
import support.ProtoRuntime;

public final class StatsEncoderConfig implements Encoder {

    public static final StatsEncoderConfig INSTANCE = new StatsEncoderConfig();

    // Property maps for fields 1 to 4 are built here but not kept.
    static {
        ProtoRuntime.discard(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(1, TagEncoding.DEFAULT)));
        ProtoRuntime.discard(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(2, TagEncoding.DEFAULT)));
        ProtoRuntime.discard(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(3, TagEncoding.DEFAULT)));
        ProtoRuntime.discard(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(4, TagEncoding.DEFAULT)));
    }

    @Override
    public final void encode(Object message, Object output) {
        // The thrown exception is produced by ProtoRuntime.fail from the message, so no output is
        // ever written.
        throw ProtoRuntime.fail(message);
    }
}
