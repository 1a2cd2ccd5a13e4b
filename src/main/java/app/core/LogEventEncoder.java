/*
 * Encodes a LogEventRecord into a ValueWriter as three fields, its log event key, event count and
 * inference duration stats, tagged 1, 2 and 3 with default encoding. The field descriptors are
 * built once in the static initializer and reused by the shared INSTANCE, so encoding keeps no
 * per-call state.
 */
package app.core;

import encoders.Encoder;
import encoders.ProtoField;
import encoders.ValueWriter;
import java.io.IOException;
import support.ProtoRuntime;

public final class LogEventEncoder implements Encoder {

    public static final LogEventEncoder INSTANCE = new LogEventEncoder();

    public static final ProtoField LOG_EVENT_KEY;

    public static final ProtoField EVENT_COUNT;

    public static final ProtoField INFERENCE_DURATION_STATS;

    static {
        LOG_EVENT_KEY = new ProtoField("logEventKey", ProtoRuntime.unmodifiableCopy(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(1, TagEncoding.DEFAULT))));
        EVENT_COUNT = new ProtoField("eventCount", ProtoRuntime.unmodifiableCopy(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(2, TagEncoding.DEFAULT))));
        INFERENCE_DURATION_STATS = new ProtoField("inferenceDurationStats", ProtoRuntime.unmodifiableCopy(ProtoRuntime.mapOf(FieldTag.class, new FieldTagImpl(3, TagEncoding.DEFAULT))));
    }

    @Override
    public final void encode(Object message, Object output) throws IOException {
        // Both casts throw ClassCastException if the caller passes another message or writer type.
        LogEventRecord record = (LogEventRecord) message;
        ValueWriter valueWriter = (ValueWriter) output;
        valueWriter.write(LOG_EVENT_KEY, record.logEventKey);
        valueWriter.write(EVENT_COUNT, record.eventCount);
        valueWriter.write(INFERENCE_DURATION_STATS, record.inferenceDurationStats);
    }
}
