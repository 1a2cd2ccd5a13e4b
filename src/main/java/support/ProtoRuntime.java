package support;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ProtoRuntime {

    /** A property map holding one property. */
    public static Map<Class<?>, Object> mapOf(Class<?> type, Object property) {
        return Collections.singletonMap(type, property);
    }

    public static Map<Class<?>, Object> unmodifiableCopy(Map<Class<?>, Object> properties) {
        return Collections.unmodifiableMap(new HashMap<>(properties));
    }

    /** Takes a built value that is not kept. */
    public static void discard(Object value) {
    }

    /** The exception for a message that this encoder does not write. */
    public static UnsupportedOperationException fail(Object message) {
        return new UnsupportedOperationException(
            "Cannot encode " + (message == null ? "null" : message.getClass().getName()));
    }
}
