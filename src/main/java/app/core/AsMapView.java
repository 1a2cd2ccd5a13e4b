package app.core;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/** The multimap as a map from each key to its values; delegate is the store. */
public final class AsMapView extends AbstractMap<Object, Object> {
  public final ListBackedMultimap multimap;
  public final Map<Object, Object> delegate;

  public AsMapView(ListBackedMultimap multimap, Map<Object, Object> delegate) {
    this.multimap = multimap;
    this.delegate = delegate;
  }

  @Override
  public Set<Map.Entry<Object, Object>> entrySet() {
    return delegate.entrySet();
  }
}
