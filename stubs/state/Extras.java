// Stand-in for androidx lifecycle's creation extras: the extras, in the order they were put.
package state;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Extras {

    public final Map<Object, Object> map = new LinkedHashMap<>();

    public Extras(int unused) {
    }
}
