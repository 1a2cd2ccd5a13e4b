package shared;

import java.util.Map;

public abstract class ProtoRuntime {

    /** A property map holding one property. */
    public static Map<Class<?>, Object> entry(Class<?> type, Object property) {
        return support.ProtoRuntime.mapOf(type, property);
    }

    /** Takes a built value that is not kept. */
    public static void register(Object value) {
        support.ProtoRuntime.discard(value);
    }

    /** The exception for an input that this encoder does not write. */
    public static UnsupportedOperationException unsupported(Object input) {
        return support.ProtoRuntime.fail(input);
    }
}
