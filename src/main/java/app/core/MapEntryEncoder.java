/*
 * Encodes a Map.Entry into a ValueWriter as two fields, the key under KEY_FIELD and then the value
 * under VALUE_FIELD; dummy picks the behaviour, and only 0 is handled.
 */
package app.core;

import encoding.EncoderLookupException;
import encoding.TypeEncoder;
import encoding.ValueWriter;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements TypeEncoder {
  public final int dummy;

  public MapEntryEncoder(int dummy) {
    this.dummy = dummy;
  }

  @Override
  public final void encode(Object input, Object sink) throws IOException {
    switch (dummy) {
      case 0:
        {
          Map.Entry entry = (Map.Entry) input;
          ValueWriter writer = (ValueWriter) sink;
          writer.add(KeyValueFields.KEY_FIELD, entry.getKey());
          writer.add(KeyValueFields.VALUE_FIELD, entry.getValue());
          break;
        }
      default:
        // Any other dummy value throws EncoderLookupException naming the input's class, so input
        // must be non-null here too.
        throw new EncoderLookupException(
            "Couldn't find encoder for type " + input.getClass().getCanonicalName());
    }
  }
}
