/*
 * Multimap base that builds its asMap and entries views lazily over the ListBackedMultimap store
 * and caches them, and defines equals, hashCode and toString through the asMap view, so two
 * multimaps are equal when their key-to-values maps are equal.
 */
package app.core;

import java.util.Map;
import java.util.Set;

@SuppressWarnings("SuspiciousMethodCalls")
public abstract class MultimapBase {
  public transient EntriesView entriesCache;
  public transient ValuesView valuesCache;
  public transient AsMapView asMapCache;

  public MultimapBase() {}

  public final Map asMap() {
    AsMapView result = asMapCache;
    if (result == null) {
      // The cast means these views work only when this object is a ListBackedMultimap; any other
      // subclass gets ClassCastException.
      ListBackedMultimap multimap = (ListBackedMultimap) this;
      return asMapCache = new AsMapView(multimap, multimap.store);
    }
    return result;
  }

  public final Set entries() {
    EntriesView result = entriesCache;
    if (result == null) {
      ListBackedMultimap multimap = (ListBackedMultimap) this;
      return entriesCache = new EntriesView(multimap, multimap.store);
    }
    return result;
  }

  @Override
  public final boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof MultimapBase)) {
      return false;
    }
    MultimapBase that = (MultimapBase) object;
    return this.asMap().equals(that.asMap());
  }

  @Override
  public final int hashCode() {
    return ((AsMapView) asMap()).delegate.hashCode();
  }

  @Override
  public final String toString() {
    return ((AsMapView) asMap()).delegate.toString();
  }

  public MultimapBase(int ignored) {}
}
