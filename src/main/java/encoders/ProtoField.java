package encoders;

import java.util.Map;

/** A message field: its name and its properties, keyed by property type. */
public final class ProtoField {

    public final String name;
    public final Map<Class<?>, Object> properties;

    public ProtoField(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }
}
