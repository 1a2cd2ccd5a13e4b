/*
 * Checks that field encoders pass each field to a value writer in tag order, and that a set of
 * encoders refuse every input. Both anonymous writers log each field as "name@tag=value" into the
 * shared written list, so one list shows the order of writes across both writer interfaces. JUnit
 * 4 makes a new instance for each test method, so the list starts empty in each test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import encoders.ProtoField;
import encoding.EncoderLookupException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EncoderTest {

    final List<Object> written = new ArrayList<>();

    final encoders.ValueWriter writer = new encoders.ValueWriter() {
        @Override
        public encoders.ValueWriter write(ProtoField field, Object value) {
            // The tag comes from the field's FieldTag property, cast to FieldTagImpl; returning
            // this lets an encoder chain its writes.
            written.add(field.name + "@" + ((FieldTagImpl) field.properties.get(FieldTag.class)).tag + "=" + value);
            return this;
        }
    };

    final encoding.ValueWriter sink = new encoding.ValueWriter() {
        @Override
        public encoding.ValueWriter add(ProtoField field, Object value) {
            // This writer reads the tag from the ProtoMessage property instead, cast to
            // FieldDescriptor, because the encoding package's writer annotates fields differently.
            written.add(field.name + "@" + ((FieldDescriptor) field.properties.get(ProtoMessage.class)).tag + "=" + value);
            return this;
        }
    };

    @Test
    public void writesFieldsInTagOrder() throws Exception {
        ErrorCodeEncoder.INSTANCE.encode(new ErrorInfo(7), writer);
        LogEventKey key = new LogEventKey();
        LogEventEncoder.INSTANCE.encode(new LogEventRecord(key, 3, "stats"), writer);
        // A map entry is written as key with tag 1, then value with tag 2, which gives "key@1=k"
        // and "value@2=v".
        new MapEntryEncoder(0).encode(new AbstractMap.SimpleEntry<>("k", "v"), sink);
        // The list order is the order of the calls, so tags 1, 2, 3 of the log event show it is
        // written in ascending tag order.
        assertEquals(List.of("errorCode@1=7", "logEventKey@1=" + key, "eventCount@2=3",
            "inferenceDurationStats@3=stats", "key@1=k", "value@2=v"), written);
        // With argument 1 and a plain String the encoder finds no encoder for the type, and the
        // exception message names java.lang.String.
        assertEquals("Couldn't find encoder for type java.lang.String",
            assertThrows(EncoderLookupException.class, () -> new MapEntryEncoder(1).encode("x", sink)).getMessage());
    }

    @Test
    public void rejectingEncodersThrowForEveryInput() {
        // The encoders mix both interfaces, which is why the loop below checks for
        // encoding.TypeEncoder before falling back to encoders.Encoder.
        Object[] encoders = {DualFieldEncoder.INSTANCE, TripleFieldEncoder.INSTANCE, QuadFieldEncoder.INSTANCE,
            QuadFieldSpecEncoder.INSTANCE, QuintFieldEncoder.INSTANCE, SextFieldEncoder.INSTANCE,
            UndecimFieldEncoder.INSTANCE, EventEncoderConfig.INSTANCE, MetricsEncoderConfig.INSTANCE,
            StatsEncoderConfig.INSTANCE};
        for (Object encoder : encoders) {
            // null, a wrong type and a real ErrorInfo together show that the refusal does not
            // depend on the input.
            for (Object input : new Object[] {null, "x", new ErrorInfo(1)}) {
                assertThrows(UnsupportedOperationException.class, () -> {
                    if (encoder instanceof encoding.TypeEncoder) {
                        ((encoding.TypeEncoder) encoder).encode(input, sink);
                    } else {
                        ((encoders.Encoder) encoder).encode(input, writer);
                    }
                });
            }
        }
        // Nothing was logged, so each encoder throws before it writes any field.
        assertEquals(List.of(), written);
    }
}
